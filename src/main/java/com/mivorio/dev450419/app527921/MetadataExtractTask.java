package com.mivorio.dev450419.app527921;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Background task that extracts embedded metadata from a media file.
 */
public final class MetadataExtractTask extends AsyncTask
		implements CancelableOperation {
	/**
	 * Receiver for the extracted metadata.
	 */
	private TrackInfoCallback4 listener;

	/**
	 * Creates the metadata extraction task.
	 *
	 * @param resultHandler Callback receiving the extracted metadata.
	 */
    public MetadataExtractTask(final TrackInfoCallback4 resultHandler) {
        listener = resultHandler;
    }

	@Override
    protected final Object doInBackground(final Object... params) {
		return extractMetadata((AssetFileDescriptor) params[0]);
    }

	@Override
    protected final void onCancelled() {
		// Clearing the listener drops the reference to the receiver once the task is cancelled.
		listener = null;
    }

	/**
	 * Reports the resulting metadata.
	 *
	 * @param trackInfo Extracted metadata.
	 */
	@Override
    protected final void onPostExecute(final Object trackInfo) {
		TrackInfo track = (TrackInfo) trackInfo;
		// Delivers only when the task is not cancelled and a listener remains.
		if (!isCancelled() && listener != null) {
			listener.onTrackInfo(track);
		}
    }

	/**
	 * Extracts the track metadata from the first descriptor.
	 * @param params Input descriptors; only the first is read.
	 * @return Extracted meta data, or an empty result on failure.
	 */
	private static TrackInfo extractMetadata(final AssetFileDescriptor... params) {
		final MediaMetadataRetriever retriever;
		retriever = new MediaMetadataRetriever();

		// Only the first descriptor is read. A null one yields TrackInfo.empty() without reading
		// anything.
		if (params[0] != null) {
			try {
				final AssetFileDescriptor param;
				param = params[0];
				// Offset and length limit reading to this asset's slice of the shared file
				// descriptor.
				retriever.setDataSource(param.getFileDescriptor(), param.getStartOffset(), param.getLength());
				return buildTrackInfo(retriever);
			} catch (final IllegalArgumentException e) {
				// Extraction failures are printed and fall through to the empty result.
				e.printStackTrace();
			} catch (final RuntimeException e) {
				e.printStackTrace();
			} finally {
				// finally runs after the builder's return value is computed, so every
				// extractMetadata call finishes before release.
				try {
					retriever.release();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}
		return TrackInfo.empty();
	}

	/**
	 * Reads the tags of the retriever's data source; TrackInfoLoader reads other sources the same way.
	 */
	static TrackInfo buildTrackInfo(final MediaMetadataRetriever retriever) {
		// Artist falls back to album artist when absent. Any field may still be null if the file
		// lacks that tag.
		return new MetadataBuilder()
                        .title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                        .artist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                        .album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                        .year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                        .duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                        .genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                        .build();
	}

}
