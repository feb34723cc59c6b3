package com.mivorio.dev450419.app527921;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for caching updates.
 */
public class Audio95629$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Stays null unless assigned directly, since the class declares no constructor.
     */
    Audio95629 activity;

    ////////////////////////////////////////////////////////////////
    /**
     * Receive notifications from the audio caching service.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Audio95629 act = activity;
    }

}
