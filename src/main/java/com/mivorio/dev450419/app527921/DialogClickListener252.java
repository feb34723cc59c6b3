/*
 * Clears dialogShown on any dialog button click, whichever button it was, so the dialog is no
 * longer recorded as shown.
 */
package com.mivorio.dev450419.app527921;

import android.content.DialogInterface;

final class DialogClickListener252 implements DialogInterface.OnClickListener {

	final Audio96252 activity;
	
	DialogClickListener252(final Audio96252 a) {
		
		activity = a;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		
		activity.dialogShown = false;
	}
}
