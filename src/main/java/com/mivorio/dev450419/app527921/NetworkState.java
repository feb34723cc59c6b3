/*
 * Static checks of the active network, made through a context kept in a static field. init() must
 * run before either check, or context is null and the check throws NullPointerException.
 */
package com.mivorio.dev450419.app527921;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The network checks of the audio cache and its sync tasks, read from the device's
 * ConnectivityManager. AudioCacheService.onCreate hands over the context.
 */
final class NetworkState {
    /**
     * Set once by init(); it holds the application context, which lives as long as the process.
     */
    private static Context context;

    private NetworkState() {
    }

    static void init(Context c) {
        // Taking the application context means that a caller passing an activity does not keep
        // that activity in the static field.
        context = c.getApplicationContext();
    }

    private static NetworkInfo activeNetwork() {
        // Asked again on every call, so each check sees the current network.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /** Whether any network is connected. */
    static boolean isAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /** Whether the connected network is Wi-Fi. */
    static boolean isWifi() {
        NetworkInfo info = activeNetwork();
        // A network of a different type, such as mobile data, returns false even when it is
        // connected.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
