/*
 * Grid adapter for a dashboard whose titles and subtitles come from string-array resources. Each
 * row's thumbnail comes from an IconLoader's cache, or is queued for the loader's background
 * thread. getView inflates a row only when none is recycled and keeps its views in a
 * DashboardViewHolder tag. It tags the thumbnail with the row position and gives the loader a
 * TagGuardedImageTarget for that position. releaseResources recycles the icons array and the
 * loader's icon array; updateResources asks the loader to reload that array from new resources.
 */
package com.mivorio.dev450419.app527921;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public final class DashboardAdapter extends BaseAdapter {
   private TypedArray icons;
   private String[] titles;
   private String[] subtitles;
   /**
    * Secondary color from resources, or the constant -16743231 when the resource is missing or
    * Resources is null.
    */
   private int fallbackColor;
   /**
    * Stays null when the context has no Resources.
    */
   private IconLoader imageLoader = null;
   private Bitmap placeholder = null;
   private final boolean showSubtitle;
   protected final LayoutInflater inflater;
   private final Context context;
   protected int rowLayout;
   protected int thumbnailId;
   protected int titleId;
   protected int subtitleId;

   public DashboardAdapter(Context context) {
      LayoutInflater layoutInflater = LayoutInflater.from(context);
      this.inflater = layoutInflater;
      this.rowLayout = R.layout.mivorio_dashboard_buttongrid_row;
      this.thumbnailId = R.id.dashboard_thumbnail;
      this.titleId = R.id.dashboard_title;
      this.subtitleId = R.id.dashboard_subtitle;
      this.showSubtitle = true;
      this.context = context;
      // The adapter needs a Context with non-null Resources, because titles, subtitles and the
      // loader are set only in this branch.
      Resources resources = this.context.getResources();
      if(resources != null) {
         String[] titleArray = resources.getStringArray(R.array.activity_000_titles);
         this.titles = titleArray;
         String[] subtitleArray = resources.getStringArray(R.array.activity_000_subtitles);
         this.subtitles = subtitleArray;
         Context cacheContext = this.context;
         LruIconCache iconCache = new LruIconCache(cacheContext);
         Context loaderContext = this.context;
         IconLoader loader = new IconLoader(iconCache, loaderContext);
         this.imageLoader = loader;

         int color;
         // getColor throws NotFoundException for a missing id; it is caught so construction still
         // succeeds.
         try {
            color = resources.getColor(R.color.secondary_color);
         } catch (Resources.NotFoundException e) {
            color = -16743231;
         }

         this.fallbackColor = color;
      } else {
         this.fallbackColor = -16743231;
      }

   }

   public final void releaseResources() {
      if(this.icons != null) {
         this.icons.recycle();
      }

      if(this.imageLoader != null) {
         this.imageLoader.recycleIconArray();
      }
   }

   /**
    * Does nothing if the context, its Resources or the loader is missing.
    */
   public final void updateResources(Context context) {
      if(context != null && this.imageLoader != null) {
         Resources resources = context.getResources();
         if(resources != null) {
            IconLoader loader = this.imageLoader;
            loader.reloadIconArray(resources);
         }
      }

   }

   /**
    * Row count follows the titles array, and subtitles are indexed by the same position, so they
    * must be at least as long.
    */
   public final int getCount() {
      return this.titles.length;
   }

   public final Object getItem(int position) {
      return null;
   }

   /**
    * Positions serve as ids. These are stable because neither array is reassigned after
    * construction.
    */
   public final long getItemId(int position) {
      return (long)position;
   }

   public final boolean hasStableIds() {
      return true;
   }

   public final View getView(int position, View convertView, ViewGroup parent) {
      if(convertView == null) {
         int layout = this.rowLayout;
         LayoutInflater layoutInflater = this.inflater;
         View row = layoutInflater.inflate(layout, parent, false);
         // If inflation yields null, nothing is bound and null is returned.
         if(row != null) {
            DashboardViewHolder newHolder = new DashboardViewHolder();
            int titleViewId = this.titleId;
            TextView title = (TextView)row.findViewById(titleViewId);
            newHolder.titleView = title;
            int subtitleViewId = this.subtitleId;
            TextView subtitle = (TextView)row.findViewById(subtitleViewId);
            newHolder.subtitleView = subtitle;
            int thumbnailViewId = this.thumbnailId;
            ImageView thumbnail = (ImageView)row.findViewById(thumbnailViewId);
            newHolder.thumbnailView = thumbnail;
            row.setTag(newHolder);
         }

         convertView = row;
      }

      if(convertView != null) {
         DashboardViewHolder holder = (DashboardViewHolder)convertView.getTag();
         if(holder != null) {
            Drawable icon = null;
            if(holder.thumbnailView != null) {
               ImageView thumbnail = holder.thumbnailView;
               // The target is bound to this position, and the thumbnail's tag is set to the same
               // position before any request is queued.
               TagGuardedImageTarget target = new TagGuardedImageTarget(thumbnail, position);
               Integer positionTag = Integer.valueOf(position);
               holder.thumbnailView.setTag(positionTag);
               IconLoader loader = this.imageLoader;
               // Use the cached icon if there is one, otherwise queue it for background loading.
               cached: {
                  // A cache hit that returns a null drawable still queues a load.
                  if(loader.iconCache.hasIcon(position)) {
                     icon = loader.iconCache.getIcon(position);
                     if(icon != null) {
                        break cached;
                     }
                  }

                  byte unusedMarker = 0;
                  IconRequest request = new IconRequest(loader, unusedMarker);
                  request.position = position;
                  request.callback = target;
                  loader.pendingIcons.add(request);
                  // A never-started loader thread is started. A terminated one is replaced with a
                  // new Thread on the same runnable, since a Java thread cannot be restarted. A
                  // thread in any other state is left alone.
                  Thread.State threadState = loader.loaderThread.getState();
                  Thread.State newState = Thread.State.NEW;
                  if(threadState == newState) {
                     loader.loaderThread.start();
                  } else {
                     threadState = loader.loaderThread.getState();
                     newState = Thread.State.TERMINATED;
                     if(threadState == newState) {
                        Thread thread = new Thread(loader.loaderRunnable);
                        loader.loaderThread = thread;
                        loader.loaderThread.start();
                     }
                  }

                  icon = null;
               }

               // A cached icon is shown at once and the position tag is cleared. Otherwise the
               // image is blanked, so a recycled row does not show the previous row's icon.
               if(icon != null) {
                  ImageView iconView = holder.thumbnailView;
                  iconView.setImageDrawable(icon);
                  holder.thumbnailView.setTag(null);
               } else {
                  ImageView iconView = holder.thumbnailView;
                  Bitmap noBitmap = null;
                  iconView.setImageBitmap(noBitmap);
               }
            }

            if(holder.subtitleView != null) {
               String subtitleText = this.subtitles[position];
               TextView subtitle = holder.subtitleView;
               subtitle.setText(subtitleText);
               // Visibility 0 is VISIBLE and 8 is GONE, so an empty subtitle takes no space in the
               // row.
               if(this.showSubtitle && !subtitleText.equals("")) {
                  TextView shownSubtitle = holder.subtitleView;
                  int visible = 0;
                  shownSubtitle.setVisibility(visible);
               } else {
                  TextView hiddenSubtitle = holder.subtitleView;
                  int gone = 8;
                  hiddenSubtitle.setVisibility(gone);
               }
            }

            if(holder.titleView != null) {
               TextView title = holder.titleView;
               String titleText = this.titles[position];
               title.setText(titleText);
            }
         }
      }

      return convertView;
   }
}
