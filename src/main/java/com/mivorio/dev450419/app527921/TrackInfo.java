/*
 * Immutable set of a track's text tags, copied field by field from a MetadataBuilder. Because an
 * instance never changes after construction, a single empty instance can be shared by every read
 * that fails.
 */
package com.mivorio.dev450419.app527921;

/**
 * Tags read from a track. Any of them may be null when the file lacks that tag.
 */
public final class TrackInfo {
    private static final TrackInfo EMPTY = new MetadataBuilder().build();

    private final String title;
    private final String artist;
    private final String album;
    private final String year;
    private final String duration;
    private final String genre;

    /**
     * Package-private, so instances come from the builder. Later changes to the builder's fields
     * do not reach an object that is already built.
     */
    TrackInfo(final MetadataBuilder builder) {
        title = builder.title;
        artist = builder.artist;
        album = builder.album;
        year = builder.year;
        duration = builder.duration;
        genre = builder.genre;
    }

    /**
     * @return the result of a read that found nothing: every tag null.
     */
    public static TrackInfo empty() {
        return EMPTY;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }
}
