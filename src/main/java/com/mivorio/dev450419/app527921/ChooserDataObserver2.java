/*
 * Forwards each data set change from the chooser's model to a static ActivityChooserView method,
 * passing the chooser view it was built with.
 */
package com.mivorio.dev450419.app527921;

import android.database.DataSetObserver;

final class ChooserDataObserver2 extends DataSetObserver {
   final ActivityChooserView chooserView;

   ChooserDataObserver2(ActivityChooserView view) {
      this.chooserView = view;
   }

   public final void onChanged() {
      super.onChanged();
      ActivityChooserView.access$2800(this.chooserView);
   }
}
