/*
 * Robolectric tests of the Audio95629 tone screen, run against live AudioService and
 * AudioCacheService instances. Each test calls open itself, so it can first seed asset tags,
 * stored preferences or a local server. Context menus are built by calling the screen's own
 * callbacks, and an item is picked by group id; the assertions tie group 1 to ringtone, 2 to
 * notification, 3 to alarm, 4 to share and 6 to track info. deliver passes recorded service starts
 * on, executor.runAll finishes background reads, and idle moves the main looper clock.
 */
package com.mivorio.dev450419.app527921;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;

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
public class Audio95629Test {
    private static final String P = "com.mivorio.dev450419.app527921.";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds AsyncTasks until runAll, so a test can cancel a dialog before its read finishes.
     */
    private final PausedExecutorService executor = new PausedExecutorService();
    /**
     * A single controller, so deliver feeds the same service the screen is bound to.
     */
    private ServiceController<AudioService> service;
    private ActivityController<Audio95629> controller;
    private Audio95629 screen;

    /** Opens the screen as the dashboard does, with the host binding AudioService for it. */
    private void open() {
        // Every track reports 4000 ms, which shows as 0:04 and becomes the seek bar's maximum.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(4000, 0));
        // Set before the screen is built, so its tasks queue on the paused executor.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioCacheService.class),
                Robolectric.buildService(AudioCacheService.class).create().get().onBind(null));
        // Created without an intent. Its binder is registered so that the screen's bindService
        // connects to this instance.
        service = Robolectric.buildService(AudioService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                service.get().onBind(new Intent()));
        controller = Robolectric.buildActivity(Audio95629.class).setup();
        screen = controller.get();
        idle(0);
    }

    private void idle(int ms) {
        // A value of 0 runs only the tasks already due; larger values advance time by that many
        // milliseconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Hands the intents the screen started to AudioService and SetRingtoneService, as Android would. */
    private void deliver() {
        // Drains every recorded service start in order; starts aimed at other components are
        // consumed and ignored.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (AudioService.class.getName().equals(i.getComponent().getClassName())) {
                service.withIntent(i).startCommand(0, 1);
            } else if (SetRingtoneService.class.getName().equals(i.getComponent().getClassName())) {
                // A fresh SetRingtoneService is built for each intent, and its onHandleIntent runs
                // synchronously here.
                Robolectric.buildService(SetRingtoneService.class, i).create().get().onHandleIntent(i);
            }
        }
        idle(0);
    }

    private View view(int id) {
        return screen.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
        deliver();
    }

    /** Long-presses a row and picks the context menu's item of that group, if offered. */
    private boolean contextItem(int group, int position) {
        // No long press is simulated: onCreateContextMenu fills a fresh menu from a menu info
        // whose position alone chooses the row, with no row view.
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        screen.onCreateContextMenu(menu, screen.getListView(), new AdapterContextMenuInfo(null, position, 0));
        // Only the first item of the group is picked. The result is false when the menu lacks that
        // group, and otherwise whatever onContextItemSelected returns, which lets tests check
        // whether an item was offered.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                return screen.onContextItemSelected(menu.getItem(i));
            }
        }
        return false;
    }

    private String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The title of the sound set as the default of this type. */
    private void assertTitle(int type, String title) {
        // Resolves the current default URI for the type and reads its TITLE column; a missing row
        // makes moveToFirst fail.
        Cursor row = app.getContentResolver().query(RingtoneManager.getActualDefaultRingtoneUri(app, type),
                new String[] { MediaStore.Audio.Media.TITLE }, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals(title, row.getString(0));
        row.close();
    }

    private String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void rowTapPlaysAndTheButtonsDriveTheService() {
        open();
        ListView list = screen.getListView();
        assertEquals(3, list.getAdapter().getCount());
        // Adapter items are AudioItems, and row 1 is Middle E.
        assertEquals("Middle E", ((AudioItem) list.getAdapter().getItem(1)).getTitle());

        shadowOf(list).performItemClick(1);
        deliver();
        assertTrue(service.get().isPlaying());
        assertEquals("Middle E", text(R.id.track_title));
        assertEquals("0:04", text(R.id.time_total));
        assertEquals(View.GONE, view(R.id.play).getVisibility());

        click(R.id.pause);
        assertTrue(service.get().isPaused());
        assertEquals(View.VISIBLE, view(R.id.play).getVisibility());
        // While paused, time_current turns invisible after 500 ms and visible again after another
        // 500 ms.
        idle(500);
        assertEquals(View.INVISIBLE, view(R.id.time_current).getVisibility());
        idle(500);
        assertEquals(View.VISIBLE, view(R.id.time_current).getVisibility());
        // A screen that binds to the paused service blinks too.
        controller.recreate();
        screen = controller.get();
        idle(500);
        assertEquals(View.INVISIBLE, view(R.id.time_current).getVisibility());

        click(R.id.play);
        assertTrue(service.get().isPlaying());
        // next moves from row 1 to row 2, Middle G, and prev goes back.
        click(R.id.next);
        assertEquals("Middle G", text(R.id.track_title));
        click(R.id.prev);
        assertEquals("Middle E", text(R.id.track_title));
    }

    @Test
    public void seekBarSeeksAndTheTimeFollows() {
        open();
        shadowOf(screen.getListView()).performItemClick(0);
        deliver();
        SeekBar seekBar = (SeekBar) view(R.id.seekbar);
        assertEquals(4000, seekBar.getMax());
        // fromUser true makes the screen seek the service to 2500 ms. The label shows whole
        // seconds, so it reads 0:02, then 0:03 after one more second.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2500, true);
        idle(0);
        assertEquals(2500, service.get().getPosition());
        assertEquals("0:02", text(R.id.time_current));
        idle(1000);
        assertEquals("0:03", text(R.id.time_current));
    }

    @Test
    public void shuffleAndRepeatFromIndicatorsAndMenuAreStored() {
        // Stored before open with commit, which writes synchronously, so the screen reads
        // ALL_TRACKS when it starts.
        app.getSharedPreferences(P + "AudioActivity", Context.MODE_PRIVATE).edit()
                .putString("REPEAT_MODE", "ALL_TRACKS").commit();
        open();
        ImageView repeat = (ImageView) view(R.id.indicator_repeat);
        assertEquals(R.drawable.ic_indicator_repeat_all, shadowOf(repeat.getDrawable()).getCreatedFromResId());

        click(R.id.indicator_shuffle_box);
        assertEquals(app.getString(R.string.audio_shuffle_is_on), latestToast());
        assertEquals(PlayOrder.SHUFFLE, service.get().getPlayOrder());
        ImageView shuffle = (ImageView) view(R.id.indicator_shuffle);
        assertEquals(R.drawable.ic_indicator_shuffle_on, shadowOf(shuffle.getDrawable()).getCreatedFromResId());
        // From ALL_TRACKS, the next step of the cycle is OFF.
        click(R.id.indicator_repeat_box);
        assertEquals(app.getString(R.string.repeat_is_off), latestToast());
        assertEquals(RepeatMode.OFF, service.get().getRepeatMode());

        shadowOf(screen).clickMenuItem(R.id.repeat_mode_single);
        shadowOf(screen).clickMenuItem(R.id.shuffle_mode_off);
        SharedPreferences prefs = app.getSharedPreferences(P + "AudioActivity", 0);
        assertEquals("ONE_TRACK", prefs.getString("REPEAT_MODE", null));
        assertEquals("SEQUENTIAL", prefs.getString("PLAYLIST_MODE", null));
        // A fresh MenuBuilder is inflated through onCreatePanelMenu and prepared with a null view,
        // so the checks see which items the screen marks as checked.
        MenuBuilder menu = new MenuBuilder(screen);
        assertTrue(screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
        screen.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        assertTrue(menu.findItem(R.id.repeat_mode_single).isChecked());
        assertTrue(menu.findItem(R.id.shuffle_mode_off).isChecked());
        // This screen's options menu has no refresh item.
        assertNull(menu.findItem(R.id.refresh));
    }

    @Test
    public void trackInfoShowsTheAssetsTagsAndStaysOpenAcrossARotation() throws Exception {
        // Keys data sources by offset alone, so the app's own open of middle_e.wav matches this
        // one and gets the added tags.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        AssetFileDescriptor afd = app.getAssets().openFd("Audio95629/middle_e.wav");
        DataSource tagged = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        ShadowMediaMetadataRetriever.addMetadata(tagged, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Artist");
        ShadowMediaMetadataRetriever.addMetadata(tagged, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        open();
        // The info item opens a waiting dialog while the read for row 0 sits on the paused
        // executor.
        contextItem(6, 0);
        Dialog fetching = ShadowDialog.getLatestDialog();
        // The dialog is cancelled before runAll. Once the read finishes and its result is posted,
        // no new dialog appears and the cancelled one stays hidden.
        fetching.cancel();
        executor.runAll();
        idle(0);
        assertTrue(ShadowDialog.getLatestDialog() == fetching && !fetching.isShowing());

        // Row 1 is Middle E, whose tags were added above.
        contextItem(6, 1);
        executor.runAll();
        idle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Middle E", dialogText(dialog, R.id.title_text));
        assertEquals("Artist", dialogText(dialog, R.id.artist_text));
        assertEquals("1999", dialogText(dialog, R.id.year_text));
        assertEquals("A plain note at 330 Hz", dialogText(dialog, R.id.description_text));

        // The selected row must survive the recreate below.
        screen.getListView().setSelection(2);
        controller.recreate();
        screen = controller.get();
        idle(0);
        assertEquals(2, screen.getListView().getSelectedItemPosition());
        // Android shows the saved managed dialog again after the recreate; Robolectric's does not.
        screen.showDialog(2);
        Dialog again = ShadowDialog.getLatestDialog();
        // showDialog builds a new dialog instance, and the screen fills it again with Middle E's
        // tags.
        assertTrue(again != dialog && again.isShowing());
        assertEquals("Middle E", dialogText(again, R.id.title_text));
        assertEquals("Artist", dialogText(again, R.id.artist_text));
    }

    @Test
    public void liveStreamInfoShowsTheStatisticsOfItsPage() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            // The fields sit inside html and body tags, which the parsing has to pass over.
            byte[] body = "<html><body>5,1,9,32,4,128,Song</body></html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            // Closing the body stream ends the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            open();
            String uri = "http://127.0.0.1:" + server.getAddress().getPort() + "/;";
            // The shipped playlist holds tones only: a live stream joins it here.
            screen.playlist.add(new AudioItem(uri, "Radio", "", TrackType.STREAM));
            contextItem(6, 3);
            executor.runAll();
            // runAll fetches the page while the server still runs, and idle then shows the dialog.
            idle(0);
        } finally {
            server.stop(0);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Dialog lines are joined with the platform line separator, which is read here to match.
        String nl = System.getProperty("line.separator");
        assertEquals("Radio" + nl + nl + "Song", dialogText(dialog, R.id.title_text));
        String stats = dialogText(dialog, R.id.shoutcast_text);
        // Checked through the app's own format strings: 5 fills in the current listeners and 4 the
        // unique ones, and the text ends with the 128 bitrate line.
        assertTrue(stats, stats.startsWith(app.getString(R.string.metadata_status_online) + nl
                + app.getString(R.string.metadata_current_listeners, 5, 4)));
        assertTrue(stats, stats.endsWith(app.getString(R.string.metadata_bitrate, 128)));
    }

    @Test
    public void contextMenuSetsSoundsAndSharesTheTrack() {
        open();
        // With storage removed, the item only shows a toast naming the sound type.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        contextItem(2, 0);
        assertEquals(app.getString(R.string.unable_to_set_no_external_storage, app.getString(R.string.notification_sound)),
                latestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Once storage is mounted, row 0 becomes the notification sound and row 1 the alarm after
        // deliver.
        contextItem(2, 0);
        contextItem(3, 1);
        deliver();
        assertTitle(RingtoneManager.TYPE_NOTIFICATION, "Middle C");
        assertTitle(RingtoneManager.TYPE_ALARM, "Middle E");

        // With the default phone type, the ringtone item is offered and handled. After switching
        // to PHONE_TYPE_NONE the group is absent, so contextItem returns false, and the ringtone
        // that gets set is the one queued first.
        assertTrue(contextItem(1, 2));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        assertFalse(contextItem(1, 2));
        deliver();
        assertTitle(RingtoneManager.TYPE_RINGTONE, "Middle G");

        // Group 4 shares row 2 as text.
        contextItem(4, 2);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Middle G", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * A small screen, so rows can be scrolled out of view.
     */
    @Test
    @Config(qualifiers = "w320dp-h240dp")
    public void optionsMenuSharesGoesToTheTrackStopsAndGoesHome() {
        open();
        ListView list = screen.getListView();
        shadowOf(list).performItemClick(2);
        deliver();
        // clickMenuItem returns true when the screen handled the item.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.share));
        assertEquals("Listening to Middle G",
                shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        // Middle G's row is scrolled out of sight; the item brings it back.
        list.setSelection(0);
        idle(0);
        assertTrue(list.getLastVisiblePosition() < 2);
        // Cleared so that the zero count proves no toast was shown.
        ShadowToast.reset();
        assertTrue(shadowOf(screen).clickMenuItem(R.id.goto_current_track));
        idle(0);
        assertEquals(2, list.getSelectedItemPosition());
        assertEquals(0, ShadowToast.shownToastCount());
        // Stop resets the time to 0:00 and shows play; after it there is no current track to go
        // to.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.stop));
        deliver();
        assertTrue(service.get().isStopped());
        assertEquals("0:00", text(R.id.time_current));
        assertEquals(View.VISIBLE, view(R.id.play).getVisibility());
        assertTrue(shadowOf(screen).clickMenuItem(R.id.goto_current_track));
        assertEquals(app.getString(R.string.no_current_track), latestToast());
        assertTrue(shadowOf(screen).clickMenuItem(R.id.about));
        // The about dialog shows the app version view.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.app_version).isShown());
        assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
        assertEquals(Dashboard_000.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Going home starts the dashboard but leaves this screen unfinished.
        assertFalse(screen.isFinishing());
    }
}
