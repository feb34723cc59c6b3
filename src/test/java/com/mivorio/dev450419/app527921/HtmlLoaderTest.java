/*
 * Tests check HtmlLoader, an AsyncTask that fetches a stream's status page and reports the result
 * through PlaybackCallback. AsyncTask work is sent to a paused executor, so load runs the
 * background part synchronously, and deliver idles the main looper to run the callback part. The
 * local server answers only /7.html, with page or a 404, and records the User-Agent. calls records
 * the callbacks in order and loaded keeps each delivered track.
 */
package com.mivorio.dev450419.app527921;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class HtmlLoaderTest {
    /**
     * Holds background tasks until runAll, so the tests decide when the fetch happens.
     */
    private final PausedExecutorService executor = new PausedExecutorService();
    private final List<String> calls = new ArrayList<String>();
    private final List<LoadedTrack> loaded = new ArrayList<LoadedTrack>();
    private final PlaybackCallback callback = new PlaybackCallback() {
        @Override
        public void onTrackLoaded(LoadedTrack track) {
            calls.add("loaded");
            loaded.add(track);
        }

        @Override
        public void onError(String url, int code) {
            calls.add("error " + code + " " + url);
        }
    };
    private HttpServer server;
    /** The 7.html page the server sends; null gives a 404. */
    private String page;
    private String userAgent;

    @Before
    public void startServer() throws Exception {
        // Sends AsyncTask background work to the paused executor for the rest of the test.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            userAgent = exchange.getRequestHeaders().getFirst("User-Agent");
            if (page == null) {
                // Length -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = page.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String streamUri() {
        // The server serves only /7.html, so a parsed result shows that the loader requested that
        // page on the stream's host and port.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3";
    }

    private HtmlLoader load(String uri) {
        HtmlLoader loader = new HtmlLoader(callback);
        loader.execute(uri);
        // The fetch has finished here, but its results wait on the main looper until deliver.
        executor.runAll();
        return loader;
    }

    private void deliver() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void statusPageGivesTheStreamStatus() {
        page = "<HTML><meta http-equiv=\"Pragma\" content=\"no-cache\"></head>"
                + "<body>12,1,30,100,9,128,Artist - Song, Live</body></html>";
        load(streamUri());
        deliver();

        assertEquals(Arrays.asList("loaded"), calls);
        LoadedTrack track = loaded.get(0);
        assertEquals(12, track.getCurrentListeners());
        assertEquals(1, track.getStatus());
        assertEquals(30, track.getPeakListeners());
        assertEquals(100, track.getMaxListeners());
        assertEquals(9, track.getUniqueListeners());
        assertEquals(128, track.getBitrate());
        assertEquals("Artist - Song, Live", track.getSongTitle());
        assertTrue(userAgent.startsWith("Mozilla"));
    }

    @Test
    public void failuresReportTheirCodeThenNoStatus() throws Exception {
        String uri = streamUri();
        page = null;
        // Three failures in a row: a 404, a page with no status, and a refused connection.
        load(uri);
        page = "<html><body>not a status</body></html>";
        load(uri);
        int closedPort;
        // The socket is closed as soon as its port is known, so nothing listens there and the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        String refused = "http://127.0.0.1:" + closedPort + "/";
        load(refused);
        // A single idle delivers all three loads' callbacks in the order the loads ran.
        deliver();

        // Each failure reports its code (-1 for the 404, -3 for the non-status page, -2 for the
        // refused connection) and is followed by a "loaded" callback.
        assertEquals(Arrays.asList("error -1 " + uri, "loaded", "error -3 " + uri, "loaded",
                "error -2 " + refused, "loaded"), calls);
        for (LoadedTrack track : loaded) {
            // Every failure hands over the same shared empty track.
            assertSame(LoadedTrack.empty(), track);
        }
    }

    @Test
    public void cancelledLoadDeliversNothing() {
        page = "<body>1,1,1,1,1,64,Song</body>";
        HtmlLoader loader = load(streamUri());
        // Cancelling after the fetch but before delivery must suppress both callbacks.
        loader.cancel(true);
        deliver();

        assertEquals(new ArrayList<String>(), calls);
    }
}
