/*
 * Tests the two background metadata readers: MetadataExtractTask reads from an AssetFileDescriptor
 * and TrackInfoLoader reads from a path, and both report one TrackInfo to a TrackInfoCallback4.
 * Robolectric's ShadowMediaMetadataRetriever returns only what has been registered for a
 * DataSource, so each test registers the artist, album and year under exactly the source the task
 * will open. AsyncTask work is routed to a paused executor, so nothing runs until run() drains it
 * and idles the main looper, where the results reach the callback.
 */
package com.mivorio.dev450419.app527921;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoLoaderTest {
    /** A sound the app ships, opened the way the screens open a playlist's asset: folder/name. */
    private static final String ASSET = "Audio94265/low_a.wav";
    /**
     * Holds submitted tasks until runAll, then runs them in the order they were submitted, which
     * fixes the order of the delivered results.
     */
    private final PausedExecutorService executor = new PausedExecutorService();
    private final List<TrackInfo> delivered = new ArrayList<TrackInfo>();
    private final TrackInfoCallback4 callback = new TrackInfoCallback4() {
        @Override
        public void onTrackInfo(TrackInfo info) {
            delivered.add(info);
        }
    };

    /**
     * The registration is keyed by the data source, so a task that opens a different path or
     * descriptor range gets none of these tags.
     */
    private static void tag(DataSource source) {
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Artist");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
    }

    /**
     * Background work must run first, because each result is only posted to the main looper when
     * its task finishes.
     */
    private void run() {
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertTags(TrackInfo info) {
        assertEquals("Artist", info.getArtist());
        assertEquals("Album", info.getAlbum());
        assertEquals("1999", info.getYear());
    }

    @Test
    public void metadataExtractTaskReadsAnAssetsTags() throws Exception {
        // The override must come before execute, or the task would run on the default executor.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets().openFd(ASSET);
        // The key uses the descriptor's start offset and length because an asset is a slice of a
        // larger file, matching how the task opens it.
        tag(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()));

        new MetadataExtractTask(callback).execute(afd);
        run();

        assertEquals(1, delivered.size());
        assertTags(delivered.get(0));
    }

    @Test
    public void trackInfoLoaderReadsAFilesTagsOrNothing() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(executor);
        File file = File.createTempFile("track", ".mp3");
        file.deleteOnExit();
        tag(DataSource.toDataSource(file.getPath()));
        File unreadable = File.createTempFile("broken", ".mp3");
        unreadable.deleteOnExit();
        // Opening this path throws, which sends the loader down its failure path.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(unreadable.getPath()),
                new IllegalArgumentException("unreadable"));

        new TrackInfoLoader(callback).execute(file.getPath());
        new TrackInfoLoader(callback).execute(unreadable.getPath());
        // A task cancelled before it runs delivers nothing, so three loaders give two results.
        new TrackInfoLoader(callback).execute(file.getPath()).cancel(true);
        run();

        assertEquals(2, delivered.size());
        assertTags(delivered.get(0));
        // assertSame requires the shared TrackInfo.empty() instance itself on failure, not a new
        // empty object.
        assertSame(TrackInfo.empty(), delivered.get(1));
    }
}
