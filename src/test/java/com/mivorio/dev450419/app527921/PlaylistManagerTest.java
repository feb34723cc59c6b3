/*
 * Tests check the per-screen playlist manager services and Playlist navigation. A receiver records
 * the expand, save, load and error broadcasts of all four screens' managers as the action's last
 * word, with the STATUS extra appended when present. deliver clears the record, starts a manager
 * with a request intent and polls the main looper until the expected event arrives or ten seconds
 * pass. A manager's playlist is set and read through its static accessors, so a save and a later
 * load can be compared without any screen.
 */
package com.mivorio.dev450419.app527921;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Parcel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    private static final String P = "com.mivorio.dev450419.app527921.";
    /**
     * Prefix of every manager extra, including STATUS and FILENAME.
     */
    private static final String EXTRA = P + "PlaylistManager.extra.";

    private Application app;
    /** Broadcasts of the managers as "BROADCAST" or "BROADCAST:STATUS", in order. */
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter();
        // The default category lets broadcasts that carry it still match the filter.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String screen : new String[] {"Audio94265", "Audio95629", "Audio96050", "Audio96068"}) {
            for (String b : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
                filter.addAction(P + screen + ".PlaylistManager.broadcast." + b);
            }
        }
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                String status = intent.getStringExtra(EXTRA + "STATUS");
                // For example, "...broadcast.PLAYLIST_NOT_LOADED" with status STALE is recorded as
                // "PLAYLIST_NOT_LOADED:STALE".
                events.add(action.substring(action.lastIndexOf('.') + 1) + (status != null ? ":" + status : ""));
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Test
    public void expandSaveAndLoadThroughTheExpandableScreensManager() throws Exception {
        assertTrue(Playlist.isExpandable(app, R.array.Audio96068_track_types, R.array.Audio96068_track_files));
        assertFalse(Playlist.isExpandable(app, R.array.Audio95629_track_types, R.array.Audio95629_track_files));
        // The screen hands over an empty playlist and the arrays to expand it from.
        Audio96068_PlaylistManager.setPlaylist(new PlaylistExpander(app).setName("Audio96068/playlist_527921_450419_96068").build());
        Intent expand = request("Audio96068", "EXPAND");
        expand.putExtra(EXTRA + "FILES_RES_ID", R.array.Audio96068_track_files);
        expand.putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio96068_track_titles);
        expand.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio96068_track_descriptions);
        expand.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio96068_track_types);
        // EXPAND fills the manager's playlist from the four resource arrays and then broadcasts
        // PLAYLIST_EXPANDED.
        deliver(Audio96068_PlaylistManager.class, expand, "PLAYLIST_EXPANDED");
        Playlist expanded = Audio96068_PlaylistManager.getPlaylist();
        assertEquals("Audio96068/playlist_527921_450419_96068", expanded.getId());
        assertEquals(Arrays.asList(app.getResources().getStringArray(R.array.Audio96068_track_files)), uris(expanded));
        // The fourth item keeps its REMOTE type after expansion.
        assertEquals(TrackType.REMOTE, expanded.getItem(3).getTrackType());

        deliver(Audio96068_PlaylistManager.class, file(request("Audio96068", "SAVE"), "Audio96068_playlist.json"), "PLAYLIST_SAVED");
        // Clearing the playlist means the load must rebuild it from the file.
        Audio96068_PlaylistManager.setPlaylist(null);
        Intent load = file(request("Audio96068", "LOAD"), "Audio96068_playlist.json");
        deliver(Audio96068_PlaylistManager.class, load, "PLAYLIST_LOADED");
        Playlist loaded = Audio96068_PlaylistManager.getPlaylist();
        // A file just saved loads with the status FRESH.
        assertEquals(PlaylistStatus.FRESH, Audio96068_PlaylistManager.getStatus(app));
        assertTrue(loaded.isSamePlaylist(expanded));
        assertEquals(uris(expanded), uris(loaded));
        assertEquals(expanded.getItem(3).getTitle(), loaded.getItem(3).getTitle());
        assertEquals(expanded.getItem(3).getTrackType(), loaded.getItem(3).getTrackType());
    }

    @Test
    public void loadReportsMissingStaleAndUnnamedFiles() throws Exception {
        // Nothing was saved for this screen, so the load reports NOT_FOUND.
        deliver(Audio94265_PlaylistManager.class, file(request("Audio94265", "LOAD"), "Audio94265_playlist.json"), "PLAYLIST_NOT_LOADED:NOT_FOUND");

        Audio95629_PlaylistManager.setCurrentPlaylist(arrayPlaylist());
        deliver(Audio95629_PlaylistManager.class, file(request("Audio95629", "SAVE"), "Audio95629_playlist.json"), "PLAYLIST_SAVED");
        // Waiting 5 ms makes the file older than the 1 ms maximum age set below, so the load
        // reports STALE.
        Thread.sleep(5);
        Intent load = file(request("Audio95629", "LOAD"), "Audio95629_playlist.json").putExtra(EXTRA + "MAX_AGE_MILLISECS", 1L);
        deliver(Audio95629_PlaylistManager.class, load, "PLAYLIST_NOT_LOADED:STALE");

        // An empty file name ends in ERROR with status ERROR_LOADING, which the manager also
        // stores.
        deliver(Audio96050_PlaylistManager.class, file(request("Audio96050", "LOAD"), ""), "ERROR:ERROR_LOADING");
        assertEquals(PlaylistStatus.ERROR_LOADING, Audio96050_PlaylistManager.getStoredStatus(app));
    }

    @Test
    public void nextAndPreviousAtTheEndsFollowTheRepeatMode() {
        Playlist list = arrayPlaylist();
        list.setCurrentIndex(2);
        // With repeat off, a manual advance from the last index fails, and previous from 0 fails
        // and stays on 0.
        assertFalse(list.advance(PlaylistAdvanceMode.MANUAL));
        list.setCurrentIndex(0);
        assertFalse(list.previous());
        assertEquals(0, list.getCurrentIndex());

        list.setRepeatMode(RepeatMode.ONE_TRACK);
        // One-track repeat keeps an automatic advance on 0, but a manual advance still moves from
        // 0 to 1 and still fails at the end.
        assertTrue(list.advance(PlaylistAdvanceMode.AUTOMATIC));
        assertEquals(0, list.getCurrentIndex());
        assertTrue(list.advance(PlaylistAdvanceMode.MANUAL));
        assertEquals(1, list.getCurrentIndex());
        list.setCurrentIndex(2);
        assertFalse(list.advance(PlaylistAdvanceMode.MANUAL));

        list.setRepeatMode(RepeatMode.ALL_TRACKS);
        // All-track repeat wraps forward from 2 to 0 and backward from 0 to 2.
        assertTrue(list.advance(PlaylistAdvanceMode.AUTOMATIC));
        assertEquals(0, list.getCurrentIndex());
        assertTrue(list.previous());
        assertEquals(2, list.getCurrentIndex());
    }

    @Test
    public void shufflePlaysEveryItemOnce() {
        Playlist list = arrayPlaylist();
        list.setPlayOrder(PlayOrder.SHUFFLE);
        list.shuffle();
        HashSet<Integer> played = new HashSet<Integer>();
        // Advancing until it returns false must visit each index once; add returns false on a
        // repeat.
        while (list.advance(PlaylistAdvanceMode.AUTOMATIC)) {
            assertTrue(played.add(list.getCurrentIndex()));
        }
        assertEquals(new HashSet<Integer>(Arrays.asList(0, 1, 2)), played);
        // Shuffling changes only the play order; the items keep their order in the list.
        assertEquals(Arrays.asList("low_a.wav", "low_d.wav", "low_g.wav"), uris(list));
    }

    @Test
    public void audioItemSurvivesAParcel() {
        AudioItem item = arrayPlaylist().getItem(1);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(item, 0);
        // Rewinding to the start lets the item be read back from the beginning of the parcel.
        parcel.setDataPosition(0);
        AudioItem copy = parcel.readParcelable(AudioItem.class.getClassLoader());
        assertTrue(copy.isSameAs(item));
        assertEquals(item.getTitle(), copy.getTitle());
        assertEquals(item.getDescription(), copy.getDescription());
        assertEquals(item.getTrackType(), copy.getTrackType());
        // Two empty items never count as the same item.
        assertFalse(AudioItem.empty().isSameAs(AudioItem.empty()));
    }

    private Playlist arrayPlaylist() {
        return new PlaylistExpander(app).setName("Audio94265/playlist_527921_450419_94265")
                .setTrackResources(app, R.array.Audio94265_track_files, R.array.Audio94265_track_titles,
                        R.array.Audio94265_track_descriptions, R.array.Audio94265_track_types)
                .build();
    }

    private Intent request(String screen, String action) throws ClassNotFoundException {
        // The manager class is found by name from the screen, so the request works for any of the
        // four screens.
        return new Intent(P + screen + ".PlaylistManager.action." + action, null, app, Class.forName(P + screen + "_PlaylistManager"));
    }

    private static Intent file(Intent intent, String filename) {
        return intent.putExtra(EXTRA + "FILENAME", filename);
    }

    private static List<String> uris(Playlist list) {
        List<String> uris = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            uris.add(list.getItem(i).getUri());
        }
        return uris;
    }

    /** Starts the manager with the intent, as Android would, and waits for its broadcast. */
    private void deliver(Class<? extends Service> type, Intent intent, String event) throws InterruptedException {
        // Clearing first means only broadcasts from this start can satisfy the wait.
        events.clear();
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 10000;
        while (!events.contains(event)) {
            if (System.currentTimeMillis() > end) {
                fail("no " + event + " in " + events);
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
