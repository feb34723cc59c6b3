/*
 * Robolectric tests drive AudioCacheService against a local HTTP server and check the cache's
 * files, item states and broadcasts. setUp starts the server on a free loopback port and registers
 * a receiver that turns every cache broadcast into a short string in events. Each test starts the
 * cache service, which queues its own start of a worker service such as FileDownloader,
 * AudioCacheSaver or AudioCacheLoader. deliver hands that queued start to a new worker, and
 * waitFor idles the main looper until the expected event arrives. The tests then compare the
 * recorded order of events and check the cached and temporary files on disk.
 */
package com.mivorio.dev450419.app527921;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Package prefix from which every action and extra name in these tests is built.
     */
    private static final String P = "com.mivorio.dev450419.app527921.";
    /**
     * Body the server sends; a finished download must equal it byte for byte.
     */
    private static final byte[] TONE = "RIFF tone bytes".getBytes();

    private Application app;
    private HttpServer server;
    private String base;
    /** The cache service's broadcasts as "EVENT" or "STATUS_CHANGE:STATE", in order. */
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port; base is built afterwards from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A pool lets the slow handler run without blocking other exchanges on the same server.
        server.setExecutor(Executors.newCachedThreadPool());
        // One write of TONE as audio for the ordinary download.
        server.createContext("/tone.wav", new Serve("audio/x-wav", 1));
        // Same bytes labelled as HTML, so the service should refuse the type.
        server.createContext("/page", new Serve("text/html; charset=utf-8", 1));
        // 500 writes 20 ms apart take about 10 seconds, long enough for a cancel to arrive while
        // the transfer is still running.
        server.createContext("/slow.wav", new Serve("audio/x-wav", 500));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        IntentFilter filter = new IntentFilter();
        // IntentFilter matches whole action strings, so each broadcast suffix needs its own
        // action.
        for (String e : new String[] {"DOWNLOADING", "DOWNLOADED", "ERROR", "DELETED", "SAVED", "LOADED", "STATUS_CHANGE"}) {
            filter.addAction(P + "AudioCache.broadcast." + e);
        }
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Strips the shared prefix, so "...AudioCache.broadcast.DOWNLOADED" is recorded as
                // "DOWNLOADED".
                String event = intent.getAction().substring((P + "AudioCache.broadcast.").length());
                // Status changes keep their new state, for example "STATUS_CHANGE:QUEUED", so the
                // tests can check the order of states.
                events.add("STATUS_CHANGE".equals(event) ? event + ":" + intent.getStringExtra(P + "extra.STATUS") : event);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @After
    public void tearDown() {
        // Delay 0 stops the server at once; a slow handler still writing then fails, and the catch
        // swallows that.
        server.stop(0);
    }

    /** Serves TONE `times` times over, 20 ms apart after the first. */
    private static final class Serve implements HttpHandler {
        final String type;
        final int times;

        Serve(String type, int times) {
            this.type = type;
            this.times = times;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", type);
            // Length 0 sends a chunked body of unknown size, so the client reads until the
            // exchange closes.
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = exchange.getResponseBody();
            try {
                for (int i = 0; i < times; i++) {
                    out.write(TONE);
                    out.flush();
                    // Only the multi-write handler pauses; a single write returns at once.
                    if (times > 1) {
                        Thread.sleep(20);
                    }
                }
            } catch (IOException | InterruptedException e) {
                // the client went away
            } finally {
                // Closing ends the chunked body, including after a client disconnect.
                exchange.close();
            }
        }
    }

    private Intent cacheIntent(String action, String uri) {
        // An explicit component sends the intent to AudioCacheService whatever its action is.
        Intent i = new Intent(P + "AudioCache.action." + action, null, app, AudioCacheService.class);
        i.putExtra(P + "extra.FROM_URI", uri);
        return i;
    }

    /** Delivers the next service start the app made, as Android would, to a new service of its class. */
    private <T extends android.app.Service> ServiceController<T> deliver(Class<T> type) {
        // Takes the oldest start still queued on the application, so the assertion fails if the
        // service started some other class first.
        Intent next = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, type), next.getComponent());
        // Flags 0 and start id 1, as the first start a new service receives.
        return Robolectric.buildService(type, next).create().startCommand(0, 1);
    }

    private void waitFor(String event) throws InterruptedException {
        // Ten seconds of polling before the test fails with the events seen so far.
        long end = System.currentTimeMillis() + 10000;
        while (!events.contains(event)) {
            if (System.currentTimeMillis() > end) {
                fail("no " + event + " in " + events);
            }
            Thread.sleep(10);
            // The receiver runs on the main looper, so events grows only when the looper is idled.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void setNetwork(NetworkInfo info) {
        // A null active network makes the service see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    @Test
    public void downloadStoresTheFileAndEndsDownloaded() throws Exception {
        String uri = base + "/tone.wav";
        Intent download = cacheIntent("DOWNLOAD", uri).putExtra(P + "extra.AUTOPLAY", true);
        // The DOWNLOAD start sets the item's status and queues a FileDownloader start, which
        // deliver then runs.
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class, download).create().startCommand(0, 1).get();
        deliver(FileDownloader.class);
        waitFor("DOWNLOADED");

        // Queued, then downloading with its event, then downloaded with its event; nothing else
        // may come between them.
        assertEquals(Arrays.asList("STATUS_CHANGE:QUEUED", "STATUS_CHANGE:DOWNLOADING", "DOWNLOADING",
                "STATUS_CHANGE:DOWNLOADED", "DOWNLOADED"), events);
        assertArrayEquals(TONE, Files.readAllBytes(new File(cache.getFilePath(uri)).toPath()));
        // A finished download leaves no temporary file behind.
        assertFalse(new File(cache.getTempPath(uri)).exists());
        assertEquals(CacheState.DOWNLOADED, cache.getStatus(uri));
        assertTrue(cache.isCached(uri));
    }

    @Test
    public void audioServicePlaysTheCachedFileOfADownloadedItem() throws Exception {
        String uri = base + "/tone.wav";
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class, cacheIntent("DOWNLOAD", uri)).create().startCommand(0, 1).get();
        deliver(FileDownloader.class);
        waitFor("DOWNLOADED");
        // The host knows the media of the cached file only; the URL would not play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cache.getFilePath(uri)), new MediaInfo(1000, 0));
        // When AudioService binds to the cache, it gets this service's binder and so sees the
        // download just made.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioCacheService.class), cache.onBind(null));

        ServiceController<AudioService> player = Robolectric.buildService(AudioService.class).create();
        // Idling runs the bind callback before the playlist is handed over.
        shadowOf(Looper.getMainLooper()).idle();
        Playlist playlist = new Playlist("cache", "Cache");
        playlist.add(new AudioItem(uri, "Tone", "", TrackType.REMOTE));
        player.get().setPlaylist(playlist);
        player.get().refreshPlaylist();
        Intent play = new Intent(player.get().getPlayAction(), null, app, AudioService.class);
        play.putExtra(P + "extra.TRACK_INDEX", 0);
        // The play intent carries index 0, the only item.
        player.withIntent(play).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(player.get().isPlaying());
        assertFalse(player.get().isStreaming());
    }

    @Test
    public void refusedMimeTypeGivesErrorAndNoFile() throws Exception {
        String uri = base + "/page";
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class, cacheIntent("DOWNLOAD", uri)).create().startCommand(0, 1).get();
        deliver(FileDownloader.class);
        // The HTML content type must end in ERROR.
        waitFor("ERROR");

        assertEquals(CacheState.ERROR, cache.getStatus(uri));
        assertFalse(cache.isCached(uri));
        // Neither a final nor a temporary file may remain after a refused type.
        assertFalse(new File(cache.getFilePath(uri)).exists());
        assertFalse(new File(cache.getTempPath(uri)).exists());
    }

    @Test
    public void cancelStopsADownload() throws Exception {
        String uri = base + "/slow.wav";
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class, cacheIntent("DOWNLOAD", uri)).create().startCommand(0, 1).get();
        // The downloader is kept because the cancel has to reach the same running instance.
        FileDownloader downloader = deliver(FileDownloader.class).get();
        // Waiting for DOWNLOADING makes the cancel arrive in the middle of the slow transfer.
        waitFor("DOWNLOADING");

        cache.cancelDownload(uri);
        // cancelDownload queues a FileDownloader start, which the test checks and then hands to
        // the running downloader with start id 2.
        Intent cancel = shadowOf(app).getNextStartedService();
        assertEquals(P + "FileDownloader.action.CANCEL", cancel.getAction());
        downloader.onStartCommand(cancel, 0, 2);
        waitFor("STATUS_CHANGE:CANCELLED");

        assertEquals(CacheState.CANCELLED, cache.getStatus(uri));
        // The cancelled transfer must never report DOWNLOADED.
        assertFalse(events.contains("DOWNLOADED"));
        assertFalse(new File(cache.getFilePath(uri)).exists());
        assertFalse(new File(cache.getTempPath(uri)).exists());
    }

    @Test
    public void deleteRemovesTheFileOnlyWithNetwork() throws Exception {
        String uri = base + "/tone.wav";
        ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class).create();
        AudioCacheService cache = controller.get();
        // The flag and an empty file at the cache path give delete an item to remove.
        cache.setFlag(uri, true);
        File file = new File(cache.getFilePath(uri));
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();

        setNetwork(null);
        cache.onStartCommand(cacheIntent("DELETE", uri), 0, 1);
        // No event is expected here, so the test waits a fixed time, runs pending work and checks
        // that nothing changed.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(file.exists());
        assertFalse(events.contains("DELETED"));

        // A connected Wi-Fi network, which should let the same DELETE go through.
        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Start id 2 because this is the service's second start.
        cache.onStartCommand(cacheIntent("DELETE", uri), 0, 2);
        waitFor("DELETED");

        assertFalse(file.exists());
        assertFalse(cache.isCached(uri));
        // After deletion the item is back in READY.
        assertEquals(CacheState.READY, cache.getStatus(uri));
    }

    @Test
    public void savedCacheMapLoadsBackEqual() throws Exception {
        AudioCacheService first = Robolectric.buildService(AudioCacheService.class).create().get();
        // The first item has a size, a state, a flag and a target path; the second has only a
        // status, so the saved map holds both kinds of entry.
        first.updateItem("http://a/1.wav", 40, CacheState.DOWNLOADED);
        first.setFlag("http://a/1.wav", true);
        first.setTargetPath("http://a/1.wav", "/x/1.tmp");
        first.setStatus("http://a/2.wav", CacheState.QUEUED);
        Intent save = new Intent(P + "AudioCache.action.SAVE_CACHE", null, app, AudioCacheService.class);
        // The save and the later load use the same file name.
        save.putExtra(P + "extra.FILENAME", "Audio96068_cache.dat");
        first.onStartCommand(save, 0, 1);
        // SAVE_CACHE makes the service start AudioCacheSaver, which writes the map and broadcasts
        // SAVED.
        deliver(AudioCacheSaver.class);
        waitFor("SAVED");

        // A new service starts with its own map, so its items can only come from the file.
        AudioCacheService second = Robolectric.buildService(AudioCacheService.class).create().get();
        // requestLoad queues an AudioCacheLoader start, which reads the file and broadcasts
        // LOADED.
        second.requestLoad("Audio96068_cache.dat");
        deliver(AudioCacheLoader.class);
        waitFor("LOADED");

        for (String key : new String[] {"http://a/1.wav", "http://a/2.wav"}) {
            CacheItem saved = first.getItem(key);
            CacheItem loaded = second.getItem(key);
            assertTrue(second.hasItem(key));
            // The items are compared field by field: id, state, valid and name.
            assertEquals(saved.id, loaded.id);
            assertEquals(saved.state, loaded.state);
            assertEquals(saved.valid, loaded.valid);
            assertEquals(saved.name, loaded.name);
        }
        // The loaded map reports its changes as the service's own did.
        second.setStatus("http://a/2.wav", CacheState.READY);
        // A STATUS_CHANGE with READY shows that the loaded map broadcasts its changes.
        waitFor("STATUS_CHANGE:READY");
    }
}
