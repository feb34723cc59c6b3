/*
 * Re-raises each change or invalidation of the observed data on the view's adapter, after the base
 * class handling.
 */
package com.mivorio.dev450419.app527921;

import android.database.DataSetObserver;

final class ChooserDataObserver extends DataSetObserver {
	
	private final ActivityChooserView view;
	
	ChooserDataObserver (ActivityChooserView view) {
		this.view = view;
	}
	
    public void onChanged() {
        super.onChanged();
        view.adapter.notifyDataSetChanged();
    }

    public void onInvalidated() {
        super.onInvalidated();
        view.adapter.notifyDataSetInvalidated();
    }
}
