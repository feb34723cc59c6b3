/*
 * Clears dialogShown on any dialog button click, whichever button it was, so the dialog is no
 * longer recorded as shown.
 */
package com.mivorio.dev450419.app527921;

import android.content.DialogInterface;

final class DialogClickListener247 implements DialogInterface.OnClickListener {

	final Audio96247 activity;
	
	DialogClickListener247(final Audio96247 a) {
		
		activity = a;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		
		activity.dialogShown = false;
	}
}
