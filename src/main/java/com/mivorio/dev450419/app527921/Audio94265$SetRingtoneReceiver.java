/*
 * Listens for the ringtone service's set and error broadcasts on the activity's behalf. onReceive
 * matches both action names and takes no step for either.
 */
package com.mivorio.dev450419.app527921;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94265$SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * The activity registers this receiver in onStart and unregisters it in onStop.
     */
    final Audio94265 activity;

    public Audio94265$SetRingtoneReceiver(Audio94265 activity) {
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
