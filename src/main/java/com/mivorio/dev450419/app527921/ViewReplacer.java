package com.mivorio.dev450419.app527921;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ViewReplacer {
    /**
     * Replace a view layout with one from layout xml.
     *
     * WARNING! - newly added view has different layout params!  You'll need to configure it.
     *
     * @param v The view to remove and replace.
     * @param layoutResourceId The resource id of the replacement layout.
     * @return The new view on success, or null.
     */
    public static View replaceWithLayout(View v, int layoutResourceId) {
        if (v == null)
            return null;

        LayoutInflater inflater = (LayoutInflater)v.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null)
            return null;

        // A view without a parent has nothing to be replaced within, so nothing is removed.
        ViewGroup vg = (ViewGroup)v.getParent();
        if (vg == null)
            return null;

        // The index is taken before removal so the new view lands in the same position among its
        // siblings.
        int index = vg.indexOfChild(v);

        vg.removeView(v);

        // With attachToRoot false, vg only shapes the layout params, so addView below adds the
        // view once.
        View newV = inflater.inflate(layoutResourceId, vg, false);

        vg.addView(newV, index);

        return newV;
    }
}
