/*
 * Opens one source with MediaMetadataRetriever off the main thread and turns its tags into a
 * TrackInfo through MetadataExtractTask.buildTrackInfo. It then posts the result to the listener
 * on the main thread unless the task was cancelled.
 */
package com.mivorio.dev450419.app527921;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Reads the tags of a track that is not an asset: a file path, a file:// URI or an http URL.
 * MetadataExtractTask does the same for assets.
 */
public final class TrackInfoLoader extends AsyncTask<String, Void, TrackInfo> implements Cancelable {
    private TrackInfoCallback4 listener;

    public TrackInfoLoader(final TrackInfoCallback4 callback) {
        listener = callback;
    }

    /**
     * @return the tags of params[0], or TrackInfo.empty() when it cannot be read.
     */
    @Override
    protected final TrackInfo doInBackground(final String... params) {
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(params[0]);
            return MetadataExtractTask.buildTrackInfo(retriever);
        } catch (final RuntimeException e) {
            e.printStackTrace();
        } finally {
            // Runs on both paths, so the retriever is released even after a failed read.
            try {
                retriever.release();
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        return TrackInfo.empty();
    }

    @Override
    protected final void onCancelled() {
        // A cancelled load delivers nothing.
        listener = null;
    }

    @Override
    protected final void onPostExecute(final TrackInfo info) {
        // The null check also covers a listener that onCancelled has already cleared.
        if (!isCancelled() && listener != null) {
            listener.onTrackInfo(info);
        }
    }
}
