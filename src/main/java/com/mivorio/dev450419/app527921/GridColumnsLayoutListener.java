/*
 * One-shot global layout listener that sizes the dashboard grid from its laid-out width. It sets 3
 * columns above 1000 pixels and 2 otherwise: 1080 gives 3, while 720 or exactly 1000 gives 2.
 */
package com.mivorio.dev450419.app527921;

import android.view.ViewTreeObserver;
import android.widget.GridView;

final class GridColumnsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
   final Dashboard_000 dashboard;

   GridColumnsLayoutListener(Dashboard_000 dashboard) {
      this.dashboard = dashboard;
   }

   // Once laid out, picks the column count from the grid's width.
   public final void onGlobalLayout() {
      GridView grid = (GridView)this.dashboard.findViewById(R.id.gridview);
      if(grid != null) {
         StringBuilder message = (new StringBuilder()).append("Aprox width is ");
         int width = grid.getWidth();
         message.append(width);
         ViewTreeObserver observer = grid.getViewTreeObserver();
         // Removed on the first pass that finds the grid, so later layouts don't reset the
         // columns. If the grid is missing, the listener stays registered and tries again on the
         // next pass.
         observer.removeGlobalOnLayoutListener(this);
         int gridWidth = grid.getWidth();
         if(gridWidth > 1000) {
            grid.setNumColumns(3);
         } else {
            grid.setNumColumns(2);
         }
      }

   }
}
