/*
 * Clears the activity's showingTrackInfo flag when the dialog is cancelled, for example with the
 * back key, so the info is no longer marked as shown.
 */
package com.mivorio.dev450419.app527921;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener 
{
	final Audio96016 activity;
	
	DialogCancelListener(Audio96016 activity) { this.activity = activity; }
	
	@Override
	public final void onCancel(DialogInterface dialog) { activity.showingTrackInfo = false; }
}
