/*
 * Clears the activity's dialogShown flag when a dialog is cancelled, so the dialog is no longer
 * recorded as shown.
 */
package com.mivorio.dev450419.app527921;

import android.content.DialogInterface;

final class DialogCancelListener252 implements DialogInterface.OnCancelListener {

	final Audio96252 activity;
	
	DialogCancelListener252(final Audio96252 a) {
		
		activity = a;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		
		activity.dialogShown = false;
	}
}
