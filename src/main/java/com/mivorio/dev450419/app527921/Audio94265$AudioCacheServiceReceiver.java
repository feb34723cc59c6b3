/*
 * A broadcast receiver whose onReceive only reads its activity field into a local variable and
 * changes nothing.
 */
package com.mivorio.dev450419.app527921;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94265$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio94265 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio94265 activity = this.activity;
    }
}
