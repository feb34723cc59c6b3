/*
 * Tests SetRingtoneService by building the intent the app builds, running onHandleIntent directly
 * on a service that Robolectric creates, and taking the last broadcast it sent as the result. A
 * success is checked through RingtoneManager's stored default for the type and through the
 * MediaStore row it points at: the type flag, the title, the parent directory of the file and the
 * file's bytes. The playlist comes from PlaylistExpander, and the expected sound is read from the
 * asset at folder/uri. Failures must send the error action and leave the earlier default
 * untouched.
 */
package com.mivorio.dev450419.app527921;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    // The playlist Audio94265 builds from its resource arrays.
    private Playlist playlist() {
        return new PlaylistExpander(app)
                .setName("Audio94265/playlist_527921_450419_94265")
                .setTrackResources(app, R.array.Audio94265_track_files, R.array.Audio94265_track_titles,
                        R.array.Audio94265_track_descriptions, R.array.Audio94265_track_types)
                .build();
    }

    // Delivers the intent Audio94265.setAsSound builds, and returns the service's broadcast.
    private Intent setAsSound(AudioItem item, String folder, int type) {
        Intent intent = new Intent(app, SetRingtoneService.class);
        // These extra keys are spelled out in full and must match the service's keys character for
        // character, or the service gets no item, folder or type.
        intent.putExtra("com.mivorio.dev450419.app527921.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.mivorio.dev450419.app527921.SetRingtoneService.AUDIO_FOLDER", folder);
        intent.putExtra("com.mivorio.dev450419.app527921.SetRingtoneService.RINGTONE_TYPE", type);
        // create() attaches the service to the application; calling onHandleIntent here runs the
        // work on the test thread, so its broadcast exists as soon as the call returns.
        Robolectric.buildService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The shadow's broadcast list grows across calls in one test, so the last entry is this
        // call's: on the third loop pass it is index 2 if each call sends one broadcast.
        return sent.get(sent.size() - 1);
    }

    /**
     * Drains the stream in 4096-byte chunks until read returns -1, then closes it; a 10000-byte
     * file is read as 4096, 4096 and 1808 bytes.
     */
    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void eachTypeBecomesTheDefaultOfThatType() throws Exception {
        Playlist playlist = playlist();
        AudioItem item = playlist.getItem(0);
        // The expected bytes come from the same asset path, folder/uri, that the service must
        // copy.
        byte[] sound = read(app.getAssets().open(playlist.getFolder() + "/" + item.getUri()));
        // The three arrays line up by index: a ringtone type, the MediaStore flag column that
        // marks it, and the public directory its copy must land in.
        int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
        String[] flags = { MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_ALARM };
        String[] dirs = { Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_ALARMS };
        ContentResolver resolver = app.getContentResolver();
        for (int i = 0; i < types.length; i++) {
            Intent result = setAsSound(item, playlist.getFolder(), types[i]);
            assertEquals("com.mivorio.dev450419.app527921.SetRingtoneService.RINGTONE_SET", result.getAction());

            Uri entry = RingtoneManager.getActualDefaultRingtoneUri(app, types[i]);
            Cursor row = resolver.query(entry, new String[] { flags[i], MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.DATA }, null, null, null);
            assertTrue(row.moveToFirst());
            // The flag column must read 1, meaning the row is marked as this type of sound.
            assertEquals(1, row.getInt(0));
            assertEquals(item.getTitle(), row.getString(1));
            File file = new File(row.getString(2));
            row.close();
            // For i = 2 the copy must sit directly under a directory named
            // Environment.DIRECTORY_ALARMS.
            assertEquals(dirs[i], file.getParentFile().getName());
            assertArrayEquals(sound, read(new FileInputStream(file)));
        }
    }

    @Test
    public void theDevicesNotificationSoundIsReadThroughItsProvider() throws Exception {
        // The fourth item of this playlist does not copy an asset: the alarm ends up holding the
        // bytes written below into the device's notification entry, so its source is resolved
        // through the stored notification default and the ContentResolver.
        AudioItem item = new PlaylistExpander(app)
                .setName("Audio96068/playlist_527921_450419_96068")
                .setTrackResources(app, R.array.Audio96068_track_files, R.array.Audio96068_track_titles,
                        R.array.Audio96068_track_descriptions, R.array.Audio96068_track_types)
                .build().getItem(3);
        // The device's notification sound, as the host's MediaStore and settings hold it.
        ContentResolver resolver = app.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, "chime.ogg");
        values.put(MediaStore.Audio.Media.RELATIVE_PATH, Environment.DIRECTORY_NOTIFICATIONS);
        Uri deviceSound = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // Only byte equality is checked later, so this short payload need not be playable.
        byte[] sound = { 'O', 'g', 'g', 'S', 1, 2, 3 };
        OutputStream out = resolver.openOutputStream(deviceSound);
        out.write(sound);
        out.close();
        // Making the new entry the notification default is what lets the service find the device's
        // sound.
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION, deviceSound);

        assertEquals("com.mivorio.dev450419.app527921.SetRingtoneService.RINGTONE_SET",
                setAsSound(item, "Audio96068", RingtoneManager.TYPE_ALARM).getAction());
        Cursor row = resolver.query(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM),
                new String[] { MediaStore.Audio.Media.DATA }, null, null, null);
        assertTrue(row.moveToFirst());
        File file = new File(row.getString(0));
        row.close();
        assertArrayEquals(sound, read(new FileInputStream(file)));
    }

    @Test
    public void missingAssetSendsErrorAndKeepsTheDefault() {
        // A default set beforehand, which a failed run must not overwrite.
        Uri before = Uri.parse("content://media/external/audio/media/7");
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM, before);
        // No asset exists under the folder "missing", so the copy fails before any default is
        // changed.
        Intent result = setAsSound(playlist().getItem(0), "missing", RingtoneManager.TYPE_ALARM);
        assertEquals("com.mivorio.dev450419.app527921.SetRingtoneService.ERROR", result.getAction());
        // The message key uses a different prefix from the action names, and both must match the
        // service exactly.
        assertTrue(result.hasExtra("com.mivorio.dev450419.app527921.extra.ERROR_MESSAGE"));
        assertEquals(before, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
    }
}
