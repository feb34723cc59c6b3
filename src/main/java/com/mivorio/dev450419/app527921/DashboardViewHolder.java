/*
 * Per-row holder stored in a dashboard row's tag, so getView reuses the thumbnail, title and
 * subtitle views without searching for them again.
 */
package com.mivorio.dev450419.app527921;

import android.widget.ImageView;
import android.widget.TextView;

final class DashboardViewHolder {
   int position;
   ImageView thumbnailView;
   TextView titleView;
   TextView subtitleView;

   DashboardViewHolder() {
      super();
      TextView noText = null;
      this.titleView = noText;
      this.subtitleView = noText;
      ImageView noImage = null;
      this.thumbnailView = noImage;
      this.position = 0;
   }
}
