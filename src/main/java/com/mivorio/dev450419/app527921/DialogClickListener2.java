/*
 * Clears showingTrackInfo when a dialog button is pressed; the which argument is ignored, so every
 * button has the same effect.
 */
package com.mivorio.dev450419.app527921;

import android.content.DialogInterface;

final class DialogClickListener2 implements DialogInterface.OnClickListener 
{
	final Audio96016 activity;
	
	DialogClickListener2(Audio96016 activity) { this.activity = activity; }
	
	@Override
	public final void onClick(DialogInterface dialog, int which) { activity.showingTrackInfo = false; }
}
