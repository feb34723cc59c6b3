/*
 * Runs on the IntentService worker thread. It reads the whole file into memory and rebuilds the
 * map from its parcel bytes through AudioCacheMap.CREATOR. The result goes out only as a
 * broadcast, so callers listen for LOADED or ERROR instead of waiting on a return value.
 */
package com.mivorio.dev450419.app527921;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the cache map from the app's private file FILENAME, as AudioCacheSaver wrote it, and
 * broadcasts LOADED with it as AUDIO_CACHE. A file not written yet loads as an empty map; one that
 * cannot be read gives ERROR. Both carry FILENAME.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.mivorio.dev450419.app527921.extra.FILENAME");
        Intent i = new Intent("com.mivorio.dev450419.app527921.AudioCacheLoader.broadcast.LOADED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.mivorio.dev450419.app527921.extra.FILENAME", filename);
        Parcel parcel = Parcel.obtain();
        try {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            FileInputStream in = openFileInput(filename);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    data.write(buffer, 0, count);
                }
            } finally {
                in.close();
            }
            byte[] bytes = data.toByteArray();
            parcel.unmarshall(bytes, 0, bytes.length);
            // The position is set back to 0 so that createFromParcel reads from the first byte,
            // which holds the entry count.
            parcel.setDataPosition(0);
            i.putExtra("com.mivorio.dev450419.app527921.extra.AUDIO_CACHE", AudioCacheMap.CREATOR.createFromParcel(parcel));
        } catch (FileNotFoundException e) {
            i.putExtra("com.mivorio.dev450419.app527921.extra.AUDIO_CACHE", new AudioCacheMap());
        } catch (IOException | RuntimeException e) {
            // Any read or parse failure turns the action into ERROR and leaves AUDIO_CACHE unset;
            // the parcel is still recycled in finally.
            i.setAction("com.mivorio.dev450419.app527921.AudioCacheLoader.broadcast.ERROR");
        } finally {
            parcel.recycle();
        }
        sendBroadcast(i);
    }
}
