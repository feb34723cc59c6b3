/*
 * Runs on the IntentService worker thread as the write half of AudioCacheLoader. It flattens the
 * map with writeToParcel and stores the bytes from Parcel.marshall(), which the loader later
 * unmarshalls. The outcome goes out only as a broadcast.
 */
package com.mivorio.dev450419.app527921;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE map, as its parcel, to the app's private file FILENAME, then broadcasts
 * SAVED, or ERROR when the file cannot be written. Both carry FILENAME.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.mivorio.dev450419.app527921.extra.FILENAME");
        AudioCacheMap cache = intent.getParcelableExtra("com.mivorio.dev450419.app527921.extra.AUDIO_CACHE");
        String event = "SAVED";
        Parcel parcel = Parcel.obtain();
        try {
            cache.writeToParcel(parcel, 0);
            FileOutputStream out = openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                out.write(parcel.marshall());
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // A failed write deletes the file, so no half-written file is left for the loader to
            // parse. The next load then finds no file and yields an empty map.
            deleteFile(filename);
            event = "ERROR";
        } finally {
            parcel.recycle();
        }
        Intent i = new Intent("com.mivorio.dev450419.app527921.AudioCacheSaver.broadcast." + event);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.mivorio.dev450419.app527921.extra.FILENAME", filename);
        sendBroadcast(i);
    }
}
