/*
 * Broadcast receiver that the audio activity registers for the ringtone service's completion and
 * error actions; it reads each intent's action and compares it with those two names.
 */
package com.mivorio.dev450419.app527921;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio96068$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio96068 activity;

	public Audio96068$SetRingtoneReceiver(Audio96068 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev450419.app527921.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev450419.app527921.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
