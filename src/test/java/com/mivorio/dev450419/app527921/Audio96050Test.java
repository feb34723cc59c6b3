/*
 * Drives the Audio96050 player screen under Robolectric against a live AudioService instance. It
 * covers the playlist rows, the transport buttons, the seek bar and the paused blink, the stored
 * shuffle and repeat modes, track info from asset tags and from a local HTTP stream page, setting
 * sound types, and sharing. setUp registers both bound services before the activity starts, so
 * every bind the screen and the service make finds a real binder. Each user action goes through a
 * helper that ends in deliver, so assertions run only after started intents and posted UI work
 * have been handled. Background loads go to a paused executor and wait there until a test calls
 * runAll.
 */
package com.mivorio.dev450419.app527921;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;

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

@RunWith(RobolectricTestRunner.class)
public class Audio96050Test {
    /**
     * Used for the bind shadows, for the queue of started services and for shared preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tasks queued here run only when a test calls runAll, so a track info load stays pending
     * until then.
     */
    private final PausedExecutorService executor = new PausedExecutorService();
    /**
     * The one AudioService instance: deliver hands it command intents and the tests read playback
     * state from it.
     */
    private ServiceController<AudioService> audio;
    private ActivityController<Audio96050> controller;
    private Audio96050 screen;

    @Before
    public void setUp() {
        // The host knows every track as 1:30 long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(90000, 0));
        // Installed before the activity starts, so any task the screen launches during setup is
        // held too.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // The cache service that AudioService binds in onCreate, then AudioService that the screen binds.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioCacheService.class),
                Robolectric.buildService(AudioCacheService.class).create().get().onBind(null));
        // The service is created before its binder is registered, so the screen binds to this
        // exact instance and audio.get() sees the state the screen drives.
        audio = Robolectric.buildService(AudioService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                audio.get().onBind(new Intent()));
        // As the dashboard's cell starts it.
        controller = Robolectric.buildActivity(Audio96050.class,
                new Intent(app, Audio96050.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup();
        screen = controller.get();
        // Each test starts with the screen's startup intents handled and the looper idle.
        deliver();
    }

    private void idle(int ms) {
        // Advances the main looper's clock, running every delayed post due in that window, such as
        // time updates and blink toggles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // Plays Android's part for the services the screen starts.
    private void deliver() {
        // The queue is polled again after each intent, so services started while one is handled
        // are delivered in the same pass.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            String name = i.getComponent().getClassName();
            // Intents whose action ends in START are consumed without delivery, since setUp
            // already created and bound the service; every other action reaches onStartCommand.
            if (name.equals(AudioService.class.getName()) && !i.getAction().endsWith("START")) {
                audio.withIntent(i).startCommand(0, 1);
            } else if (name.equals(SetRingtoneService.class.getName())) {
                // Runs the intent synchronously on the test thread, so a changed sound setting is
                // visible as soon as deliver returns; intents for any other service are dropped.
                Robolectric.buildService(SetRingtoneService.class, i).create().get().onHandleIntent(i);
            }
        }
        // Runs the UI updates posted by the handled commands.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        deliver();
    }

    private void menu(int id) {
        // Goes through the activity's options item handling, as a tap on the item would.
        shadowOf(screen).clickMenuItem(id);
        deliver();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    // Long-press on a row, then the context menu's entry of that group.
    private void context(int position, int group) {
        // Fills the row's context menu, then selects every item whose group id matches; if several
        // items share the group, each is selected in turn.
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        ListView list = screen.getListView();
        // The row's position is passed as both position and id.
        screen.onCreateContextMenu(menu, list,
                new AdapterView.AdapterContextMenuInfo(list.getChildAt(position), position, position));
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getGroupId() == group) {
                screen.onContextItemSelected(item);
            }
        }
        deliver();
    }

    private int icon(int id) {
        // Turns an indicator's current image back into the drawable resource it was created from.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String title() {
        // Reads the title straight from the service's current item, so it needs a track to be
        // current.
        return audio.get().getCurrentItem().getTitle();
    }

    @Test
    public void showsThePlaylistAndARowTapPlaysIt() {
        ListView list = screen.getListView();
        assertEquals(3, list.getAdapter().getCount());
        // The first row is built by the adapter directly rather than taken from the laid-out
        // children.
        assertEquals("High C", text(list.getAdapter().getView(0, null, list), R.id.row_title));
        // Tapping row 1 plays the second track; deliver hands the play command to the service.
        shadowOf(list).performItemClick(1);
        deliver();
        assertEquals(PlaybackState.Playing, audio.get().getState());
        assertEquals("High E", title());
        assertEquals("High E", text(R.id.track_title));
        // The 90000 ms from the media info provider formats as 1:30.
        assertEquals("1:30", text(R.id.time_total));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void controlsDriveTheService() {
        // With no track chosen, play starts the first one.
        click(R.id.play);
        assertEquals("High C", title());
        click(R.id.pause);
        assertEquals(PlaybackState.Paused, audio.get().getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        click(R.id.play);
        assertEquals(PlaybackState.Playing, audio.get().getState());
        // Two nexts from High C reach High G, the third row; prev then steps back one.
        click(R.id.next);
        click(R.id.next);
        assertEquals("High G", title());
        click(R.id.prev);
        assertEquals("High E", title());
        // Stop is an options menu item, not a button; afterwards the title is empty and the time
        // reads 0:00.
        menu(R.id.stop);
        assertEquals(PlaybackState.Stopped, audio.get().getState());
        assertEquals("", text(R.id.track_title));
        assertEquals("0:00", text(R.id.time_current));
    }

    @Test
    public void seekBarSeeksAndTheTimeBlinksWhilePaused() {
        shadowOf(screen.getListView()).performItemClick(0);
        deliver();
        // After 2500 ms of looper time, the current time reads 0:02.
        idle(2500);
        assertEquals("0:02", text(R.id.time_current));
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        // The maximum equals the 90000 ms duration, so progress is measured in milliseconds.
        assertEquals(90000, seekBar.getMax());
        // fromUser is true, as a drag would report it; the screen passes the seek on to the
        // service.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 60000, true);
        deliver();
        assertEquals(60000, audio.get().getPosition());
        assertEquals("1:00", text(R.id.time_current));
        click(R.id.pause);
        View time = screen.findViewById(R.id.time_current);
        // While paused, the time toggles every 500 ms: it is hidden after the first half-second
        // and shown again after the next.
        idle(500);
        assertEquals(View.INVISIBLE, time.getVisibility());
        idle(500);
        assertEquals(View.VISIBLE, time.getVisibility());
        click(R.id.play);
        // Resuming shows the time at once, whatever phase the blink was in.
        assertEquals(View.VISIBLE, time.getVisibility());
        // A screen that binds to a paused track blinks its time too.
        click(R.id.pause);
        // recreate builds a new activity instance, so screen must be fetched again and deliver run
        // before the new screen has bound and learned the paused state.
        controller.recreate();
        screen = controller.get();
        deliver();
        idle(500);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.time_current).getVisibility());
    }

    @Test
    public void shuffleAndRepeatFromIndicatorsAndMenuAreStored() {
        // Each tap toggles shuffle and shows a toast naming the new mode.
        click(R.id.indicator_shuffle_box);
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        assertEquals(PlayOrder.SHUFFLE, audio.get().getPlayOrder());
        click(R.id.indicator_shuffle_box);
        assertEquals("Shuffle is off", ShadowToast.getTextOfLatestToast());
        // The repeat box cycles through one track, all tracks and off, in that order, as the
        // toasts show.
        click(R.id.indicator_repeat_box);
        assertEquals("Repeating the current track", ShadowToast.getTextOfLatestToast());
        click(R.id.indicator_repeat_box);
        assertEquals("Repeating all tracks", ShadowToast.getTextOfLatestToast());
        assertEquals(RepeatMode.ALL_TRACKS, audio.get().getRepeatMode());
        click(R.id.indicator_repeat_box);
        assertEquals("Repeat is off", ShadowToast.getTextOfLatestToast());
        // Menu items set a mode directly instead of cycling it.
        menu(R.id.repeat_mode_single);
        assertEquals(RepeatMode.ONE_TRACK, audio.get().getRepeatMode());
        menu(R.id.shuffle_mode_on);
        assertEquals(PlayOrder.SHUFFLE, audio.get().getPlayOrder());
        // Modes are stored in the AudioActivity preferences file, with enum names as values.
        assertEquals("ONE_TRACK", app.getSharedPreferences(
                "com.mivorio.dev450419.app527921.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", null));
        // A new screen shows the stored modes.
        controller.recreate();
        screen = controller.get();
        deliver();
        // The recreated screen builds its indicators from the stored values.
        assertEquals(R.drawable.ic_indicator_repeat_one, icon(R.id.indicator_repeat));
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(R.id.indicator_shuffle));
    }

    private View infoDialog() {
        // Fails unless the newest dialog is showing; the returned scroll view holds the info
        // fields.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog().findViewById(R.id.scrollview);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void trackInfoShowsTheAssetsTagsAndRotationKeepsItAndTheListPosition() throws Exception {
        // The landscape qualifier applies from the next recreate on; row 1 at the top is the list
        // position that must survive both the rotation and a fresh start.
        RuntimeEnvironment.setQualifiers("+land");
        controller.recreate();
        screen = controller.get();
        screen.getListView().setSelectionFromTop(1, 0);
        // The host's retriever knows the tags of the asset file the screen opens.
        AssetFileDescriptor afd = app.getAssets().openFd("Audio96050/high_e.wav");
        // The key depends only on the offset, so metadata added for this descriptor also matches
        // the one the screen opens for the same asset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Sox");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2024");
        // Group 6 on row 1 asks for its track info; runAll completes the load and deliver shows
        // the dialog.
        context(1, 6);
        executor.runAll();
        deliver();
        View info = infoDialog();
        assertEquals("High E", text(info, R.id.title_text));
        assertEquals("Sox", text(info, R.id.artist_text));
        // No album tag was added, so the album heading is hidden.
        assertEquals(View.GONE, info.findViewById(R.id.album_heading).getVisibility());
        // The description is asserted without any retriever tag behind it.
        assertEquals("A bright beep at 1319 Hz", text(info, R.id.description_text));
        // After the rotation, the dialog again shows the loaded tags.
        controller.recreate();
        deliver();
        assertEquals("2024", text(infoDialog(), R.id.year_text));
        assertEquals(1, controller.get().getListView().getFirstVisiblePosition());
        // The screen opened again shows the list where it was left.
        controller.pause().stop().destroy();
        assertEquals(1, Robolectric.buildActivity(Audio96050.class).setup().get().getListView().getFirstVisiblePosition());
    }

    @Test
    public void trackInfoOfALiveStreamShowsItsStatistics() throws Exception {
        // Port 0 makes the system pick a free port on loopback.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            // Per the assertions, 12 maps to listeners, 30 to peak, 100 to the limit, 9 to unique
            // listeners, 128 to the bitrate and Song to the title.
            byte[] body = "<body>12,1,30,100,9,128,Song</body>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // The screen's own tracks are assets; a stream's info comes from its server's 7.html.
            String uri = "http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3";
            // The field is replaced directly with a one-track STREAM playlist pointing at the
            // local server.
            screen.playlist = new PlaylistExpander(app).setName("Audio96050/stream").addTracks(new String[] { uri },
                    new String[] { "Radio" }, new String[] { "" }, new String[] { "STREAM" }).build();
            context(0, 6);
            executor.runAll();
            deliver();
        } finally {
            // The server stops even if the load throws; the dialog is read afterwards, since the
            // page has already been fetched.
            server.stop(0);
        }
        View info = infoDialog();
        // The title joins the track name and the streamed song, with a blank line between them.
        assertEquals("Radio\n\nSong", text(info, R.id.title_text));
        assertEquals("Stream is online\nListeners: 12 (9 unique)\nPeak listeners: 30\nListener limit: 100\n"
                + "Bitrate: 128 kbit/s", text(info, R.id.shoutcast_text));
        // The track's description is empty, so its heading is hidden.
        assertEquals(View.GONE, info.findViewById(R.id.description_heading).getVisibility());
    }

    @Test
    public void setsATrackAsEachSoundTypeOnlyWithStorage() {
        // types[group - 1] maps context groups 1, 2 and 3 to ringtone, notification and alarm.
        int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
        // With no storage mounted, group 3 shows a toast and leaves the alarm sound unset.
        context(1, 3);
        assertEquals("Cannot set the alarm sound: no storage is mounted.", ShadowToast.getTextOfLatestToast());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With storage mounted, each group sets its own sound type.
        for (int group = 1; group <= 3; group++) {
            context(1, group);
            assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, types[group - 1]));
        }
    }

    @Test
    @Config(qualifiers = "w320dp-h240dp")
    public void sharesTheTrackAndWhatIsPlayingAndGoesToIt() {
        // With nothing playing, the item only shows a toast.
        menu(R.id.goto_current_track);
        assertEquals("No current track", ShadowToast.getTextOfLatestToast());
        // Group 4 on row 2 shares that row's track even though nothing is playing.
        context(2, 4);
        Intent shared = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("Listening to High G", shared.getStringExtra(Intent.EXTRA_TEXT));
        ListView list = screen.getListView();
        shadowOf(list).performItemClick(2);
        deliver();
        // The options menu share names the playing track.
        menu(R.id.share);
        assertEquals("Listening to High G", shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        // High G's row is scrolled out of sight; the item brings it back.
        list.setSelection(0);
        deliver();
        assertTrue(list.getLastVisiblePosition() < 2);
        ShadowToast.reset();
        menu(R.id.goto_current_track);
        // The item selects the current track's row and shows no toast.
        assertEquals(2, list.getSelectedItemPosition());
        assertEquals(0, ShadowToast.shownToastCount());
        menu(R.id.about);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Home starts the dashboard activity.
        menu(android.R.id.home);
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(Dashboard_000.class.getName(), home.getComponent().getClassName());
    }
}
