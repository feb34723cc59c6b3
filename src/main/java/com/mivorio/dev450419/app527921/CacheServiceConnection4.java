/*
 * Receives the cache service's bind callbacks for an Audio96040 player. On connect it stores the
 * service taken from the binder, marks it bound and asks it to load the player's cache file. On
 * disconnect it clears the bound flag before calling the player's helpers.
 */
package com.mivorio.dev450419.app527921;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4
    implements ServiceConnection
{

    final Audio96040 player;

    CacheServiceConnection4(Audio96040 audio96040)
    {
        player = audio96040;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder holding an AudioCacheService, or these casts throw
        // ClassCastException.
        player.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        player.cacheServiceBound = true;
        player.cacheService.requestLoad("Audio96040_cache.dat");
        Audio96040.access$4800();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        player.cacheServiceBound = false;
        Audio96040.access$7800(player);
        Audio96040.access$4800();
    }
}
