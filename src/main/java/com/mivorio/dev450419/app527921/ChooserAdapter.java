/*
 * List adapter for an ActivityChooserView's popup, reading activities from an IntentTargetModel.
 * It can hide the model's default activity, caps the visible rows at maxActivityCount and can
 * append a "see all" footer row. getCount, getItemViewType, getItem and getView all depend on the
 * same three flags, so the index shift in getItem must match the count reduction in getCount. The
 * flag setters notify observers only when a value changes, while setDataModel always notifies.
 */
package com.mivorio.dev450419.app527921;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class ChooserAdapter extends BaseAdapter {
   final ActivityChooserView chooserView;
   private IntentTargetModel dataModel;
   private boolean showDefaultActivity;
   private boolean showFooter;
   private boolean highlightFirst;
   /**
    * Cap on activity rows, not counting the footer; it starts at 4.
    */
   private int maxActivityCount;

   private ChooserAdapter(ActivityChooserView view) {
      this.maxActivityCount = 4;
      this.showDefaultActivity = true;
      this.chooserView = view;
   }

   ChooserAdapter(ActivityChooserView view, byte unused) {
      this(view);
   }

   // Widest item when all activities are shown.
   public final int measureContentWidth() {
      // The cap is lifted so getCount covers every activity, and restored before returning. The
      // footer row is measured too when it is shown.
      int savedMaxCount = this.maxActivityCount;
      this.maxActivityCount = Integer.MAX_VALUE;
      View itemView = null;
      int maxWidth = 0;
      int i = 0;
      // Both specs are mode 0 (UNSPECIFIED) with size 0, so each row reports its natural width.
      int widthSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
      int heightSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
      int count = this.getCount();

      while(i < count) {
         // The previous row goes back in as convertView, so getView can rebind it instead of
         // inflating a new one.
         itemView = this.getView(i, itemView, (ViewGroup)null);
         itemView.measure(widthSpec, heightSpec);
         maxWidth = Math.max(maxWidth, itemView.getMeasuredWidth());
         ++i;
      }

      this.maxActivityCount = savedMaxCount;
      return maxWidth;
   }

   public final void setMaxActivityCount(int maxCount) {
      if(this.maxActivityCount != maxCount) {
         this.maxActivityCount = maxCount;
         this.notifyDataSetChanged();
      }

   }

   public final void setDataModel(IntentTargetModel model) {
      // The old model is read through the chooser view's adapter field, not this.dataModel, and is
      // unhooked only while the view is shown.
      IntentTargetModel oldModel = this.chooserView.adapter.dataModel;
      if(oldModel != null) {
         ActivityChooserView view = this.chooserView;
         if(view.isShown()) {
            DataSetObserver observer = this.chooserView.modelDataSetObserver;

            // An IllegalStateException from unregistering is swallowed, so the new model is still
            // installed.
            try {
               oldModel.unregisterObserver(observer);
            } catch (IllegalStateException e) {
               ;
            }
         }
      }

      this.dataModel = model;
      if(model != null) {
         ActivityChooserView view = this.chooserView;
         if(view.isShown()) {
            DataSetObserver observer = this.chooserView.modelDataSetObserver;
            model.registerObserver(observer);
         }
      }

      // Always notifies, even when the same model is set again.
      this.notifyDataSetChanged();
   }

   public final void setShowFooter(boolean show) {
      if(this.showFooter != show) {
         this.showFooter = show;
         this.notifyDataSetChanged();
      }

   }

   /**
    * Both flags change together, with one notification if either differs.
    */
   public final void setDefaultState(boolean showDefault, boolean highlight) {
      if(this.showDefaultActivity != showDefault || this.highlightFirst != highlight) {
         this.showDefaultActivity = showDefault;
         this.highlightFirst = highlight;
         this.notifyDataSetChanged();
      }

   }

   public final ResolveInfo getDefaultActivity() {
      return this.dataModel.getDefaultActivity();
   }

   public final int getActivityCount() {
      return this.dataModel.getActivityCount();
   }

   public final int getMaxActivityCount() {
      return this.maxActivityCount;
   }

   public final IntentTargetModel getDataModel() {
      return this.dataModel;
   }

   public final boolean isShowDefaultActivity() {
      return this.showDefaultActivity;
   }

   /**
    * Requires a non-null dataModel. Example: 6 activities with the default hidden and present, cap
    * 4, footer on gives 6-1=5, then min(5,4)=4, then 5 with the footer.
    */
   public final int getCount() {
      int count = this.dataModel.getActivityCount();
      if(!this.showDefaultActivity) {
         ResolveInfo defaultActivity = this.dataModel.getDefaultActivity();
         if(defaultActivity != null) {
            int withoutDefault = count + -1;
            count = withoutDefault;
         }
      }

      int shown = Math.min(count, this.maxActivityCount);
      if(this.showFooter) {
         int withFooter = shown + 1;
         shown = withFooter;
      }

      return shown;
   }

   public final Object getItem(int position) {
      ResolveInfo info;
      switch(this.getItemViewType(position)) {
      case 0:
         int index;
         // Hiding the default shifts lookups by one, so position 0 reads model index 1. This
         // matches the single entry dropped in getCount.
         if(!this.showDefaultActivity) {
            ResolveInfo defaultActivity = this.dataModel.getDefaultActivity();
            if(defaultActivity != null) {
               index = position + 1;
               info = this.dataModel.getResolveInfo(index);
               return info;
            }
         }

         index = position;
         info = this.dataModel.getResolveInfo(index);
         break;
      case 1:
         // The footer row has no ResolveInfo.
         info = null;
         break;
      default:
         throw new IllegalArgumentException();
      }

      return info;
   }

   public final long getItemId(int position) {
      return (long)position;
   }

   public final int getViewTypeCount() {
      return 3;
   }

   /**
    * With the footer on, only the last position, getCount()-1, is type 1 (footer); every other
    * position is type 0 (activity).
    */
   public final int getItemViewType(int position) {
      byte type;
      if(this.showFooter) {
         int lastPosition = this.getCount() + -1;
         if(position == lastPosition) {
            type = 1;
            return type;
         }
      }

      type = 0;
      return type;
   }

   public final View getView(int position, View convertView, ViewGroup parent) {
      switch(this.getItemViewType(position)) {
      case 0:
         // A recycled view is rebound only if it has the list-item id. The footer, whose id is set
         // to 1, is never reused as an activity row.
         if(convertView == null || convertView.getId() != R.id.abs__list_item) {
            ActivityChooserView itemOwner = this.chooserView;
            LayoutInflater itemInflater = LayoutInflater.from(itemOwner.getContext());
            convertView = itemInflater.inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
         }

         ActivityChooserView owner = this.chooserView;
         PackageManager packageManager = owner.context.getPackageManager();
         View itemView = convertView;
         int iconId = R.id.abs__icon;
         ImageView iconView = (ImageView)itemView.findViewById(iconId);
         ResolveInfo info = (ResolveInfo)this.getItem(position);
         // Icon and label are loaded from the PackageManager on every bind.
         Drawable icon = info.loadIcon(packageManager);
         iconView.setImageDrawable(icon);
         View labelParent = convertView;
         int titleId = R.id.abs__title;
         TextView titleView = (TextView)labelParent.findViewById(titleId);
         CharSequence label = info.loadLabel(packageManager);
         titleView.setText(label);
         // Activated is set in both branches, so a recycled row does not keep an old highlight.
         // Row 0 is highlighted only when the default is shown and highlighting is on.
         if(ActivityChooserView.supportsActivatedState) {
            if(this.showDefaultActivity && position == 0 && this.highlightFirst) {
               boolean activated = true;
               convertView.setActivated(activated);
               break;
            }

            boolean notActivated = false;
            convertView.setActivated(notActivated);
         }
         break;
      case 1:
         // The footer gets id 1 so later calls recognise and reuse it. Its "see all" text is set
         // only when it is first inflated.
         if(convertView == null || convertView.getId() != 1) {
            ActivityChooserView footerOwner = this.chooserView;
            LayoutInflater footerInflater = LayoutInflater.from(footerOwner.getContext());
            convertView = footerInflater.inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
            convertView.setId(1);
            int footerTitleId = R.id.abs__title;
            TextView footerTitle = (TextView)convertView.findViewById(footerTitleId);
            ActivityChooserView textOwner = this.chooserView;
            int seeAllId = R.string.activity_chooser_view_see_all;
            String seeAll = textOwner.context.getString(seeAllId);
            footerTitle.setText(seeAll);
         }
         break;
      default:
         throw new IllegalArgumentException();
      }

      return convertView;
   }
}
