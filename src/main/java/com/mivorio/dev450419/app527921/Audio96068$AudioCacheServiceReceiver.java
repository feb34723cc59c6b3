/*
 * Broadcast receiver tied to the audio list activity through a package-visible field that code in
 * the same package can set.
 */
package com.mivorio.dev450419.app527921;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio96068$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio96068 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (activity != null) {
		}
	}
}
