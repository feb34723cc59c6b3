/*
 * A chained builder: each setter stores one tag value and returns the builder, and build() passes
 * the builder to the TrackInfo constructor.
 */
package com.mivorio.dev450419.app527921;

/**
 * Collects the tags MediaMetadataRetriever reads, then builds the TrackInfo.
 */
final class MetadataBuilder {
    /**
     * Package-private so TrackInfo can read them; a tag that is never set stays null.
     */
    String title;
    String artist;
    String album;
    String year;
    String duration;
    String genre;

    MetadataBuilder title(final String value) {
        title = value;
        return this;
    }

    MetadataBuilder artist(final String value) {
        artist = value;
        return this;
    }

    MetadataBuilder album(final String value) {
        album = value;
        return this;
    }

    MetadataBuilder year(final String value) {
        year = value;
        return this;
    }

    MetadataBuilder duration(final String value) {
        duration = value;
        return this;
    }

    MetadataBuilder genre(final String value) {
        genre = value;
        return this;
    }

    /**
     * Each call creates a new TrackInfo from the values as they are now, so the builder can be
     * reused.
     */
    TrackInfo build() {
        return new TrackInfo(this);
    }
}
