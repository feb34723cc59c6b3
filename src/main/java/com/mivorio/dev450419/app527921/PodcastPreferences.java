/*
 * Reads the player type from one private preferences file shared with the screens.
 */
package com.mivorio.dev450419.app527921;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the player settings from the screens' shared mode file, where PLAYLIST_MODE and
 * REPEAT_MODE are stored the same way.
 */
final class PodcastPreferences {
    /**
     * The stored player type under PLAYER_TYPE, by its enum name; STREAM while none is stored.
     */
    static StreamType getStreamType(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev450419.app527921.AudioActivity", Context.MODE_PRIVATE);
        // An unknown stored name makes valueOf throw IllegalArgumentException instead of falling
        // back to STREAM.
        return StreamType.valueOf(prefs.getString("PLAYER_TYPE", StreamType.STREAM.name()));
    }
}
