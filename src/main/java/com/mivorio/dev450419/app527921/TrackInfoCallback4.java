/*
 * Single-method callback through which a finished tag read hands over its TrackInfo.
 */
package com.mivorio.dev450419.app527921;

/**
 * Receives the tags read by MetadataExtractTask or TrackInfoLoader.
 */
public interface TrackInfoCallback4 {
    void onTrackInfo(TrackInfo info);
}
