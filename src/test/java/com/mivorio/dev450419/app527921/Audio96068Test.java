/*
 * Exercises the Audio96068 player screen, whose playlist lives in a file handled by
 * Audio96068_PlaylistManager. On start the screen asks for LOAD, and when no file exists it asks
 * for EXPAND, which builds and saves the playlist. deliver stands in for Android, passing each
 * started intent in order to AudioService, the playlist manager or SetRingtoneService. It idles
 * the main looper between intents, so a reply posted by one can start the next. The options menu
 * is built through the panel callbacks, so checked states and action views come from the screen's
 * own prepare code. Tests that load track info install a paused executor, so the wait dialog can
 * be checked or cancelled before the load runs.
 */
package com.mivorio.dev450419.app527921;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;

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

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Audio96068Test {
    /**
     * Package prefix used for action names and the preferences file name.
     */
    private static final String P = "com.mivorio.dev450419.app527921.";
    /**
     * Set in setUp, and used for bind shadows, the started-service queue, preferences and the
     * files directory.
     */
    private Application app;
    private ServiceController<AudioService> player;
    private AudioService service;
    private ActivityController<Audio96068> controller;
    private Audio96068 screen;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The host knows every track as five seconds long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(5000, 0));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioCacheService.class),
                Robolectric.buildService(AudioCacheService.class).create().get().onBind(null));
        // One START intent both creates the service and is passed to onBind, so the screen's bind
        // returns this instance's binder.
        Intent bind = new Intent(P + "audio.action.START", null, app, AudioService.class);
        player = Robolectric.buildService(AudioService.class, bind).create();
        service = player.get();
        // Registered before the activity is built, since the screen binds during setup.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(bind));
        controller = Robolectric.buildActivity(Audio96068.class).setup();
        screen = controller.get();
        // No saved playlist yet: LOAD finds none, the screen asks for EXPAND, which also saves.
        deliver();
    }

    // Plays Android's part for the started services: each gets its intents, in order.
    private void deliver() {
        // Idles first, so work the screen posted runs before the queue is read; the loop's update
        // clause idles after every intent, so services that intent leads to starting are queued
        // before the next poll.
        idle();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; idle()) {
            String name = i.getComponent().getClassName();
            if (name.equals(AudioService.class.getName())) {
                // Unlike the other player's test, every AudioService intent is delivered here,
                // START included.
                player.withIntent(i).startCommand(0, 1);
            } else if (name.equals(Audio96068_PlaylistManager.class.getName())) {
                // A fresh instance handles each intent synchronously, so a saved file or a posted
                // reply exists when the next intent is polled.
                Robolectric.buildService(Audio96068_PlaylistManager.class, i).create().get().onHandleIntent(i);
            } else if (name.equals(SetRingtoneService.class.getName())) {
                Robolectric.buildService(SetRingtoneService.class, i).create().get().onHandleIntent(i);
            }
        }
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void elapse(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        deliver();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    // The options menu as Android builds it for the action bar.
    private Menu optionsMenu() {
        // onCreatePanelMenu fills the menu, then onPreparePanel sets checked states from the
        // screen's current modes; a returned menu reflects only the state at the time it was
        // built.
        Menu menu = new MenuBuilder(screen);
        screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        screen.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    private void select(Menu menu, int id) {
        // Goes through onMenuItemSelected, the path an action bar tap takes.
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
        deliver();
    }

    // The row's context menu item with the given title, selected as Android would.
    private void contextItem(int row, int title) {
        // Items are matched by their title string, so the test follows the menu's labels rather
        // than their group ids.
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        View view = screen.getListView().getChildAt(row);
        // The row index is passed as both position and id.
        screen.onCreateContextMenu(menu, screen.getListView(), new AdapterView.AdapterContextMenuInfo(view, row, row));
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().equals(screen.getString(title))) {
                screen.onContextItemSelected(menu.getItem(i));
            }
        }
        deliver();
    }

    private SharedPreferences modes() {
        // The same preferences file the other player screen stores its modes in.
        return app.getSharedPreferences(P + "AudioActivity", Context.MODE_PRIVATE);
    }

    @Test
    public void expandsSavesReloadsAndRefreshesThePlaylist() {
        // Four rows, the last being the device's notification sound.
        assertEquals(4, screen.getListView().getAdapter().getCount());
        View row = screen.getListAdapter().getView(3, null, screen.getListView());
        assertEquals("This Device's Notification Sound", text(row, R.id.row_title));
        // The same instance: the screen hands its playlist to the service.
        assertSame(screen.playlist, service.getPlaylist());
        // EXPAND saved the playlist under the app's files directory.
        assertTrue(new File(app.getFilesDir(), "Audio96068_playlist.json").exists());

        Menu menu = optionsMenu();
        MenuItem refresh = menu.findItem(R.id.refresh);
        // Selected without deliver, so the refresh action view can be checked while the reload is
        // still pending.
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, refresh);
        assertNotNull(refresh.getActionView());
        Playlist before = screen.playlist;
        deliver();
        // The manager's reply clears the action view and brings a new playlist instance with the
        // same four rows.
        assertNull(refresh.getActionView());
        assertNotSame(before, screen.playlist);
        assertEquals(4, screen.getListView().getAdapter().getCount());

        // Back on the screen, the saved playlist is loaded again.
        controller.stop();
        deliver();
        controller.restart();
        assertEquals(P + "Audio96068.PlaylistManager.action.LOAD", shadowOf(app).peekNextStartedService().getAction());
        before = screen.playlist;
        deliver();
        assertNotSame(before, screen.playlist);
        assertSame(screen.playlist, service.getPlaylist());
        assertEquals(4, screen.getListView().getAdapter().getCount());
    }

    @Test
    public void rowTapButtonsAndSeekBarDriveTheService() {
        shadowOf(screen.getListView()).performItemClick(1);
        deliver();
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals("Second Chime", service.getCurrentItem().getTitle());
        assertEquals("Second Chime", text(R.id.track_title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals("0:05", text(R.id.time_total));

        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        // Only the looper is idled, yet the service already holds the new position, so the seek
        // needs no started intent.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1000, true);
        idle();
        assertEquals(1000, service.getPosition());
        assertEquals("0:01", text(R.id.time_current));

        click(R.id.pause);
        assertEquals(PlaybackState.Paused, service.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        View time = screen.findViewById(R.id.time_current);
        // While paused the time blinks every 500 ms: hidden, then shown again.
        elapse(500);
        assertEquals(View.INVISIBLE, time.getVisibility());
        elapse(500);
        assertEquals(View.VISIBLE, time.getVisibility());

        click(R.id.play);
        assertEquals(PlaybackState.Playing, service.getState());
        // Resumed at 0:01, one more second of looper time shows 0:02.
        elapse(1000);
        assertEquals("0:02", text(R.id.time_current));
        // From Second Chime, next reaches Third; two prevs then reach First.
        click(R.id.next);
        assertEquals("Third Chime", service.getCurrentItem().getTitle());
        click(R.id.prev);
        click(R.id.prev);
        assertEquals("First Chime", service.getCurrentItem().getTitle());

        // Stop shows the play button again and resets the time to 0:00.
        select(optionsMenu(), R.id.stop);
        assertEquals(PlaybackState.Stopped, service.getState());
        assertEquals("0:00", text(R.id.time_current));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void shuffleAndRepeatFromIndicatorsAndMenu() {
        click(R.id.indicator_shuffle_box);
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        // A tap on the shuffle box stores PLAYLIST_MODE right away.
        assertEquals("SHUFFLE", modes().getString("PLAYLIST_MODE", null));
        assertEquals(PlayOrder.SHUFFLE, service.getPlayOrder());
        ImageView shuffle = (ImageView) screen.findViewById(R.id.indicator_shuffle);
        assertEquals(R.drawable.ic_indicator_shuffle_on, shadowOf(shuffle.getDrawable()).getCreatedFromResId());

        click(R.id.indicator_repeat_box);
        assertEquals("Repeating the current track", ShadowToast.getTextOfLatestToast());
        assertEquals(RepeatMode.ONE_TRACK, service.getRepeatMode());

        // A menu built after the indicator taps shows the same modes checked.
        Menu menu = optionsMenu();
        assertTrue(menu.findItem(R.id.repeat_mode_single).isChecked());
        assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
        // One menu is reused for both selections; each selection stores its mode and updates the
        // service.
        select(menu, R.id.repeat_mode_all);
        select(menu, R.id.shuffle_mode_off);
        assertEquals("ALL_TRACKS", modes().getString("REPEAT_MODE", null));
        assertEquals("SEQUENTIAL", modes().getString("PLAYLIST_MODE", null));
        assertEquals(RepeatMode.ALL_TRACKS, service.getRepeatMode());
        assertEquals(PlayOrder.SEQUENTIAL, service.getPlayOrder());
        ImageView repeat = (ImageView) screen.findViewById(R.id.indicator_repeat);
        assertEquals(R.drawable.ic_indicator_repeat_all, shadowOf(repeat.getDrawable()).getCreatedFromResId());

        // The stored modes come back with the next playlist.
        select(optionsMenu(), R.id.refresh);
        assertEquals(RepeatMode.ALL_TRACKS, screen.playlist.getRepeatMode());
    }

    @Test
    public void contextMenuShowsTrackInfoSetsSoundsAndShares() throws Exception {
        AssetFileDescriptor afd = app.getAssets().openFd("Audio96068/chime_one.wav");
        // The host tells an asset by its place in the package, however it is opened.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        DataSource asset = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_ARTIST, "An Artist");
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_YEAR, "2001");
        // Installed only now, so only tasks started from here on are held until runAll.
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);

        // Cancelling the wait drops the load; no info follows.
        contextItem(1, R.string.audio_context_menu_track_info);
        Dialog waiting = ShadowDialog.getLatestDialog();
        waiting.cancel();
        executor.runAll();
        idle();
        assertSame(waiting, ShadowDialog.getLatestDialog());

        // Row 0 loads fully: the title from the playlist, artist and year from the retriever, and
        // the missing album hidden.
        contextItem(0, R.string.audio_context_menu_track_info);
        executor.runAll();
        idle();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("First Chime", text(info.getWindow().getDecorView(), R.id.title_text));
        assertEquals("An Artist", text(info.getWindow().getDecorView(), R.id.artist_text));
        assertEquals("2001", text(info.getWindow().getDecorView(), R.id.year_text));
        assertEquals(View.GONE, info.findViewById(R.id.album_text).getVisibility());

        // The open dialog and the list survive a rotation.
        controller.recreate();
        screen = controller.get();
        deliver();
        // Android then reopens its managed dialog; Robolectric's activity shadow leaves that to us.
        screen.showDialog(2);
        assertNotSame(info, ShadowDialog.getLatestDialog());
        info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("An Artist", text(info.getWindow().getDecorView(), R.id.artist_text));
        assertEquals(4, screen.getListView().getAdapter().getCount());

        // A rotation while an asset's info loads: Android reopens the wait before the playlist
        // is back, and the info still follows.
        contextItem(0, R.string.audio_context_menu_track_info);
        controller.recreate();
        screen = controller.get();
        screen.showDialog(3);
        executor.runAll();
        deliver();
        info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("First Chime", text(info.getWindow().getDecorView(), R.id.title_text));

        // Setting a sound needs mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        contextItem(1, R.string.audio_context_menu_notification_sound);
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));

        // Sharing row 2 names its track in an ACTION_SEND text.
        contextItem(2, R.string.audio_context_menu_share);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Third Chime", share.getStringExtra(Intent.EXTRA_TEXT));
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
        // Held so the fetch runs only in runAll, while the server is still up.
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        try {
            // The shipped tracks are not streams; a stream's info comes from its server's 7.html.
            String uri = "http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3";
            // The field is replaced directly with a one-track STREAM playlist pointing at the
            // local server.
            screen.playlist = new PlaylistExpander(app).setName("Audio96068/stream").addTracks(new String[] { uri },
                    new String[] { "Radio" }, new String[] { "" }, new String[] { "STREAM" }).build();
            contextItem(0, R.string.audio_context_menu_track_info);
            executor.runAll();
            idle();
        } finally {
            // Stops the server even if the load throws; the dialog is read afterwards, since the
            // page has already been fetched.
            server.stop(0);
        }
        View info = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Radio\n\nSong", text(info, R.id.title_text));
        assertEquals("Stream is online\nListeners: 12 (9 unique)\nPeak listeners: 30\nListener limit: 100\n"
                + "Bitrate: 128 kbit/s", text(info, R.id.shoutcast_text));
    }

    @Test
    @Config(qualifiers = "w320dp-h240dp")
    public void optionsMenuSharesGoesToTrackAboutAndHome() {
        Menu menu = optionsMenu();
        // With nothing playing, the item only shows a toast.
        select(menu, R.id.goto_current_track);
        assertEquals("No current track", ShadowToast.getTextOfLatestToast());
        ListView list = screen.getListView();
        // Plays row 2, so share and goto both have a current track.
        shadowOf(list).performItemClick(2);
        deliver();
        select(menu, R.id.share);
        assertEquals("Listening to Third Chime", shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        // Third Chime's row is scrolled out of sight; the item brings it back.
        list.setSelection(0);
        idle();
        assertTrue(list.getLastVisiblePosition() < 2);
        ShadowToast.reset();
        // The item selects the current track's row and shows no toast.
        select(menu, R.id.goto_current_track);
        assertEquals(2, list.getSelectedItemPosition());
        assertEquals(0, ShadowToast.shownToastCount());

        select(menu, R.id.about);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Home is not part of the built menu, so a standalone item with that id is passed in.
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(Dashboard_000.class.getName(), home.getComponent().getClassName());
    }
}
