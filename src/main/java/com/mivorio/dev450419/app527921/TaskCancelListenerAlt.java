/*
 * On dialog cancel, calls cancel(true) on loadTask, scrolls to the current track, releases
 * keep-screen-on and removes dialog 3; a null loadTask makes it do nothing.
 */
package com.mivorio.dev450419.app527921;

import android.content.DialogInterface;

final class TaskCancelListenerAlt implements DialogInterface.OnCancelListener {
	final Audio94267 audio;
	TaskCancelListenerAlt(Audio94267 audio94267) {
		audio=audio94267;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if(audio.loadTask!=null) {
			audio.loadTask.cancel(true);
			audio.scrollCurrentTrackPlaylist();
			audio.releaseKeepScreenOn();
			audio.removeDialog(3);
			
		}
		
	}
}
