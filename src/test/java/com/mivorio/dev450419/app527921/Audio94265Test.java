/*
 * Robolectric tests that drive the Audio94265 playlist screen against live AudioService and
 * AudioCacheService instances. setUp fakes track durations and one asset's tags, parks AsyncTask
 * work on a paused executor, binds both services and starts the screen. Robolectric only records
 * started services, so deliver hands those intents to the services, and background tag or page
 * reads finish only when executor.runAll is called. Assertions then read the service state, views,
 * toasts, dialogs, preferences and started activities.
 */
package com.mivorio.dev450419.app527921;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.InetSocketAddress;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Audio94265Test {
    /**
     * Package prefix shared by the intent action in setUp and the preferences file name read by
     * pref.
     */
    private static final String P = "com.mivorio.dev450419.app527921.";
    /**
     * AsyncTasks queue here instead of running, so a test chooses when background reads finish by
     * calling runAll.
     */
    private final PausedExecutorService executor = new PausedExecutorService();
    private Application app;
    /**
     * Kept so that deliver sends start commands to the same instance the screen binds to.
     */
    private ServiceController<AudioService> player;
    private AudioService service;
    private ActivityController<Audio94265> controller;
    private Audio94265 screen;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The host knows every track as two seconds long, and Low A's file as tagged.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(2000, 0));
        // Keys a data source by its offset alone. The descriptor opened here and the one the app
        // opens for the same asset therefore compare equal, and the tags match.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        AssetFileDescriptor afd = app.getAssets().openFd("Audio94265/low_a.wav");
        DataSource lowA = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        ShadowMediaMetadataRetriever.addMetadata(lowA, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Artist");
        ShadowMediaMetadataRetriever.addMetadata(lowA, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        afd.close();
        // Set before the screen exists, so its tasks land on the paused executor.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // The cache service that AudioService binds in onCreate, and AudioService for the screen.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioCacheService.class),
                Robolectric.buildService(AudioCacheService.class).create().get().onBind(null));
        // The same intent, carrying the package-prefixed START action, is used both to create and
        // to bind the service.
        Intent bind = new Intent(P + "audio.action.START", null, app, AudioService.class);
        player = Robolectric.buildService(AudioService.class, bind).create();
        service = player.get();
        // Registered after create, so the screen's bindService gets this instance's binder rather
        // than a new service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                service.onBind(bind));
        controller = Robolectric.buildActivity(Audio94265.class).setup();
        screen = controller.get();
        // Runs the main-thread work posted while binding, so every test starts with a connected
        // screen.
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void elapse(int ms) {
        // Moves the main looper's clock, which runs timed work such as the time updates and the
        // paused blink.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // Plays Android's part for the started services: AudioService and SetRingtoneService run them.
    private void deliver() {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(AudioService.class.getName())) {
                // Runs onStartCommand on the bound instance with flags 0 and start id 1.
                player.withIntent(i).startCommand(0, 1);
            } else if (i.getComponent().getClassName().equals(SetRingtoneService.class.getName())) {
                // Each ringtone request gets a fresh service, whose onHandleIntent runs
                // synchronously on the test thread.
                Robolectric.buildService(SetRingtoneService.class, i).create().get().onHandleIntent(i);
            }
        }
        // Lets callbacks posted by the services reach the screen before the assertions run.
        idle();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        deliver();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return screen.findViewById(id).getVisibility();
    }

    private int icon(int id) {
        // Compares indicator images by the drawable resource they were created from, so they can
        // be matched against R.drawable ids.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String pref(String key) {
        return app.getSharedPreferences(P + "AudioActivity", Context.MODE_PRIVATE).getString(key, null);
    }

    // Long-presses the first row shown and picks the context menu entry at this position.
    private void contextMenu(int entry) {
        ListView list = screen.getListView();
        // Opens the context menu of row 0, which Robolectric shows as an AlertDialog holding a
        // list.
        list.showContextMenuForChild(list.getChildAt(0));
        idle();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(entry);
        // Finishes any tag or stream read the chosen entry started, then delivers started
        // services, so callers can assert straight away.
        executor.runAll();
        deliver();
    }

    private String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private String sharedText() {
        // Takes the next started activity off the queue, so each call consumes one share.
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        return share.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void showsThePlaylistAndPlaysATappedRow() {
        ListView list = screen.getListView();
        assertEquals(3, list.getAdapter().getCount());
        // A null convertView makes the adapter inflate a fresh row for position 2.
        TextView title = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.row_title);
        assertEquals("Low G", title.getText().toString());

        shadowOf(list).performItemClick(1);
        deliver();
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals("Low D", service.getCurrentItem().getTitle());
        assertEquals("Low D", text(R.id.track_title));
        assertEquals(View.VISIBLE, visibility(R.id.pause));
        assertEquals(View.GONE, visibility(R.id.play));
        // The provider's 2000 ms shows as 0:02.
        assertEquals("0:02", text(R.id.time_total));
    }

    @Test
    public void controlsAndMenuStopDriveTheServiceAndTheSeekBarSeeks() {
        // With nothing chosen yet, play starts the first track, Low A.
        click(R.id.play);
        assertEquals("Low A", service.getCurrentItem().getTitle());
        elapse(1000);
        assertEquals("0:01", text(R.id.time_current));

        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        // Passing fromUser true makes the screen treat this as a drag and seek the service to 200
        // ms. The label shows whole seconds, so 200 ms reads 0:00.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 200, true);
        idle();
        assertEquals(200, service.getPosition());
        assertEquals("0:00", text(R.id.time_current));

        click(R.id.pause);
        assertEquals(PlaybackState.Paused, service.getState());
        assertEquals(View.VISIBLE, visibility(R.id.play));
        // While paused the current time blinks.
        elapse(500);
        // The blink toggles visibility every 500 ms.
        assertEquals(View.INVISIBLE, visibility(R.id.time_current));
        elapse(500);
        assertEquals(View.VISIBLE, visibility(R.id.time_current));

        click(R.id.next);
        assertEquals("Low D", service.getCurrentItem().getTitle());
        click(R.id.prev);
        assertEquals("Low A", service.getCurrentItem().getTitle());
        // clickMenuItem does not go through click, so deliver is called by hand to pass on the
        // stop intent.
        shadowOf(screen).clickMenuItem(R.id.stop);
        deliver();
        assertEquals(PlaybackState.Stopped, service.getState());
        assertEquals("0:00", text(R.id.time_current));
        assertEquals(View.VISIBLE, visibility(R.id.play));
    }

    @Test
    public void shuffleAndRepeatFromIndicatorsAndMenu() {
        click(R.id.indicator_shuffle_box);
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        assertEquals("SHUFFLE", pref("PLAYLIST_MODE"));
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(R.id.indicator_shuffle));
        assertEquals(PlayOrder.SHUFFLE, service.getPlayOrder());

        // Each click advances the repeat mode from OFF to ONE_TRACK to ALL_TRACKS and back to OFF,
        // with a toast at every step.
        click(R.id.indicator_repeat_box);
        assertEquals("Repeating the current track", ShadowToast.getTextOfLatestToast());
        assertEquals(RepeatMode.ONE_TRACK, service.getRepeatMode());
        click(R.id.indicator_repeat_box);
        assertEquals("Repeating all tracks", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_indicator_repeat_all, icon(R.id.indicator_repeat));
        click(R.id.indicator_repeat_box);
        assertEquals("Repeat is off", ShadowToast.getTextOfLatestToast());
        assertEquals("OFF", pref("REPEAT_MODE"));

        // Menu items set a mode directly instead of cycling, and they update the indicator, the
        // preference and the service.
        shadowOf(screen).clickMenuItem(R.id.shuffle_mode_off);
        assertEquals("SEQUENTIAL", pref("PLAYLIST_MODE"));
        assertEquals(R.drawable.ic_indicator_shuffle_off, icon(R.id.indicator_shuffle));
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_single);
        assertEquals("ONE_TRACK", pref("REPEAT_MODE"));
        assertEquals(RepeatMode.ONE_TRACK, service.getRepeatMode());
    }

    @Test
    public void contextMenuShowsTagsSetsSoundsAndShares() {
        // Setting sounds needs mounted external storage, so it is mounted before the menu opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Entry 0 opens the track info dialog.
        contextMenu(0);
        assertEquals("Low A", dialogText(R.id.title_text));
        assertEquals("Artist", dialogText(R.id.artist_text));
        assertEquals("1999", dialogText(R.id.year_text));
        assertEquals("A deep hum at 110 Hz", dialogText(R.id.description_text));
        // No album tag was added, so the album row is hidden.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.album_text).getVisibility());

        // Entries 1 to 3 set the track, in this order, as ringtone, notification sound and alarm.
        int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
        for (int i = 0; i < types.length; i++) {
            contextMenu(1 + i);
            assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, types[i]));
        }

        contextMenu(4);
        assertEquals("Listening to Low A", sharedText());
    }

    @Test
    public void trackInfoOfALiveStreamShowsItsStatistics() throws Exception {
        // Port 0 lets the system pick a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            // The assertions below pair these fields with the dialog: 12 with listeners, 30 with
            // peak, 100 with the limit, 9 with unique listeners, 128 with the bitrate and Song
            // with the title.
            byte[] body = "<body>12,1,30,100,9,128,Song</body>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // The shipped tracks are assets; a stream's info comes from its server's 7.html.
            String uri = "http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3";
            // Replaces the whole playlist with one STREAM item, so row 0 is the stream.
            screen.playlist = new PlaylistExpander(app).setName("Audio94265/stream").addTracks(new String[] { uri },
                    new String[] { "Radio" }, new String[] { "" }, new String[] { "STREAM" }).build();
            // Kept inside the try because contextMenu's runAll performs the page request, and the
            // server must still be running then.
            contextMenu(0);
        } finally {
            server.stop(0);
        }
        // The title joins the track name and the song with a blank line.
        assertEquals("Radio\n\nSong", dialogText(R.id.title_text));
        assertEquals("Stream is online\nListeners: 12 (9 unique)\nPeak listeners: 30\nListener limit: 100\n"
                + "Bitrate: 128 kbit/s", dialogText(R.id.shoutcast_text));
    }

    /**
     * A small screen, so not every row fits and scrolling can be checked.
     */
    @Test
    @Config(qualifiers = "w320dp-h240dp")
    public void optionsMenuSharesGoesToTheTrackShowsAboutAndGoesHome() {
        shadowOf(screen).clickMenuItem(R.id.goto_current_track);
        assertEquals("No current track", ShadowToast.getTextOfLatestToast());
        shadowOf(screen).clickMenuItem(R.id.share);
        // With no track playing, share names the playlist, Low Tones, instead.
        assertEquals("Listening to Low Tones", sharedText());
        ListView list = screen.getListView();
        shadowOf(list).performItemClick(2);
        deliver();
        shadowOf(screen).clickMenuItem(R.id.share);
        assertEquals("Listening to Low G", sharedText());

        // Low G's row is scrolled out of sight; the item brings it back.
        list.setSelection(0);
        idle();
        assertTrue(list.getLastVisiblePosition() < 2);
        // Cleared so the count below proves that going to the track showed no toast.
        ShadowToast.reset();
        shadowOf(screen).clickMenuItem(R.id.goto_current_track);
        idle();
        assertEquals(2, list.getSelectedItemPosition());
        assertEquals(0, ShadowToast.shownToastCount());

        shadowOf(screen).clickMenuItem(R.id.about);
        assertEquals("About Tone Player", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
        shadowOf(screen).clickMenuItem(android.R.id.home);
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(Dashboard_000.class.getName(), home.getComponent().getClassName());
    }

    /**
     * Shuffle is switched on first, so the test can check that the rotation keeps it.
     */
    @Test
    @Config(qualifiers = "w320dp-h240dp")
    public void rotationKeepsTheListPositionTheInfoAndTheModes() {
        click(R.id.indicator_shuffle_box);
        ListView list = screen.getListView();
        list.setSelection(2);
        idle();
        int first = list.getFirstVisiblePosition();
        // Selecting row 2 scrolled the list away from the top.
        assertTrue(first > 0);
        contextMenu(0);
        String title = dialogText(R.id.title_text);

        // Adds the land qualifier, so recreate builds a landscape configuration.
        RuntimeEnvironment.setQualifiers("+land");
        // recreate replaces the activity, so screen must be fetched again from the controller.
        controller.recreate();
        screen = controller.get();
        idle();
        assertEquals(first, screen.getListView().getFirstVisiblePosition());
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(R.id.indicator_shuffle));
        // Android restores the managed dialog that was open; the screen fills it again.
        screen.showDialog(2);
        assertEquals(title, dialogText(R.id.title_text));
    }
}
