/*
 * Handles each request on the IntentService worker thread, one at a time. onHandleIntent maps the
 * requested type to a public folder and a MediaStore flag column. It then opens the sound and
 * writes a copy while inserting a MediaStore row flagged for that type only. Last, it sets the new
 * row's URI as the system default. Any exception along the way, including an unknown type, ends
 * the request with an ERROR broadcast that carries the exception text.
 */
package com.mivorio.dev450419.app527921;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Sets a track as ringtone, notification or alarm sound. The list screens start it with the item,
 * the playlist's asset folder and one of the three RingtoneManager types. The sound is copied to
 * the public Ringtones, Notifications or Alarms folder, added to the MediaStore and made the
 * default of its type; RINGTONE_SET or ERROR (with the reason) is broadcast afterwards.
 */
public class SetRingtoneService extends IntentService {

    // Definition of extras
    static final String EXTRA_AUDIO_ITEM = "com.mivorio.dev450419.app527921.SetRingtoneService.AUDIO_ITEM";
    static final String EXTRA_AUDIO_FOLDER = "com.mivorio.dev450419.app527921.SetRingtoneService.AUDIO_FOLDER";
    static final String EXTRA_RINGTONE_TYPE = "com.mivorio.dev450419.app527921.SetRingtoneService.RINGTONE_TYPE";

    // Definition of broadcasts
    static final String BROADCAST_RINGTONE_SET = "com.mivorio.dev450419.app527921.SetRingtoneService.RINGTONE_SET";
    static final String BROADCAST_ERROR = "com.mivorio.dev450419.app527921.SetRingtoneService.ERROR";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing item extra gives null, and item.getUri below then throws, which the catch
        // turns into an ERROR broadcast.
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        // A missing type reads as 0, which matches none of the three RingtoneManager types and
        // ends in IllegalArgumentException.
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, 0);
        try {
            String directory;
            String column;
            // column records which of the three flags is written true; the other two are written
            // false below.
            if (type == RingtoneManager.TYPE_RINGTONE) {
                directory = Environment.DIRECTORY_RINGTONES;
                column = MediaStore.Audio.Media.IS_RINGTONE;
            } else if (type == RingtoneManager.TYPE_NOTIFICATION) {
                directory = Environment.DIRECTORY_NOTIFICATIONS;
                column = MediaStore.Audio.Media.IS_NOTIFICATION;
            } else if (type == RingtoneManager.TYPE_ALARM) {
                directory = Environment.DIRECTORY_ALARMS;
                column = MediaStore.Audio.Media.IS_ALARM;
            } else {
                throw new IllegalArgumentException("Unknown ringtone type " + type);
            }

            // Open the sound: an asset as folder + "/" + uri (the uri alone when the folder is
            // empty), a content URI of the device through its provider, which also gives its type,
            // any other track from its URL. The type of the others follows the name's extension.
            String uri = item.getUri();
            // name serves as file name, display name and fallback title; a uri of sounds/bell.mp3
            // gives bell.mp3.
            String name = Uri.parse(uri).getLastPathSegment();
            // A name whose extension MimeTypeMap does not know gives a null type.
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    MimeTypeMap.getFileExtensionFromUrl(name));
            InputStream in;
            if (item.isAsset()) {
                in = getAssets().open(folder != null && !"".equals(folder) ? folder + "/" + uri : uri);
            } else if ("content".equals(Uri.parse(uri).getScheme())) {
                Uri content = Uri.parse(uri);
                // A default sound of the settings is read as the sound it points at.
                int defaultType = RingtoneManager.getDefaultType(content);
                // getDefaultType returns -1 for a URI that is not one of the settings' default
                // URIs, so such a URI is read as it is.
                if (defaultType != -1) {
                    content = RingtoneManager.getActualDefaultRingtoneUri(this, defaultType);
                }
                mimeType = getContentResolver().getType(content);
                in = getContentResolver().openInputStream(content);
            } else {
                in = new URL(uri).openStream();
            }
            Uri sound;
            try {
                String title = item.getTitle();
                ContentValues values = new ContentValues();
                // A null or empty title falls back to name.
                values.put(MediaStore.Audio.Media.TITLE, title != null && title.length() > 0 ? title : name);
                values.put(MediaStore.Audio.Media.MIME_TYPE, mimeType);
                // Exactly one of these three flags is true, the one matching column, and the copy
                // is not marked as music.
                values.put(MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_RINGTONE.equals(column));
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_NOTIFICATION.equals(column));
                values.put(MediaStore.Audio.Media.IS_ALARM, MediaStore.Audio.Media.IS_ALARM.equals(column));
                values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                // Copy it into the public folder of its type and add it to the MediaStore. From
                // Android 10 the MediaStore makes the file in that folder and the copy is written
                // through it; before, the file is written directly and added by its path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
                    values.put(MediaStore.Audio.Media.RELATIVE_PATH, directory);
                    sound = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                    copy(in, getContentResolver().openOutputStream(sound));
                } else {
                    File dir = Environment.getExternalStoragePublicDirectory(directory);
                    // Its result is not checked: it returns false for a folder that already
                    // exists.
                    dir.mkdirs();
                    // A file of the same name already in that folder is overwritten by the
                    // FileOutputStream.
                    File file = new File(dir, name);
                    copy(in, new FileOutputStream(file));
                    values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
                    sound = getContentResolver().insert(
                            MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
                }
            } finally {
                // copy closes the output itself; this finally closes the input on every path,
                // including a failed write or insert.
                in.close();
            }
            // A null URI from insert means no row was added; it is reported as an IOException so
            // the ERROR broadcast names the file.
            if (sound == null) {
                throw new IOException("The MediaStore did not add " + name);
            }

            // A failure here reaches the catch after the copy and its MediaStore row already
            // exist.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
            broadcast(BROADCAST_RINGTONE_SET, null);
        } catch (Exception e) {
            e.printStackTrace();
            broadcast(BROADCAST_ERROR, e.toString());
        }
    }

    /**
     * Reads until end of stream in 8192-byte chunks and always closes out; closing in the leaves
     * it to the caller.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            out.close();
        }
    }

    private void broadcast(String action, String errorMessage) {
        Intent resultIntent = new Intent(action);
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // setPackage limits delivery to this app's receivers.
        resultIntent.setPackage(getPackageName());
        // Only ERROR carries a message; RINGTONE_SET is sent with null and gets no extra.
        if (errorMessage != null) {
            resultIntent.putExtra("com.mivorio.dev450419.app527921.extra.ERROR_MESSAGE", errorMessage);
        }
        sendBroadcast(resultIntent);
    }
}
