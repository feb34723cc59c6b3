/*
 * On dialog cancel, calls cancel(true) on loadTask, scrolls to the current track, releases
 * keep-screen-on and removes dialog 3; a null loadTask makes it do nothing.
 */
package com.mivorio.dev450419.app527921;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener {
	final Audio94265 audio;
	TaskCancelListener(Audio94265 audio94265) {
		audio=audio94265;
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
