package com.mivorio.dev450419.app527921;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the results of setting a ringtone.
 */
public class Audio95629$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio95629 activity;
    
    ////////////////////////////////////////////////////////////////
    public Audio95629$SetRingtoneReceiver(
            Audio95629 act) {
        activity = act;
    }
        
    ////////////////////////////////////////////////////////////////
    @Override
    public void onReceive(Context context, Intent intent) {
        // Both broadcasts are accepted without any visible effect. No message is shown when
        // SetRingtoneService reports success or failure.
        String action = intent.getAction();
        if ("com.mivorio.dev450419.app527921.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing to do when the ringtone has been set
        } else if ("com.mivorio.dev450419.app527921.SetRingtoneService.ERROR".equals(action)) {
            // Errors are not reported here
        }
    }

}
