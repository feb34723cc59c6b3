/*
 * Holds one track's URI, title, description and type, with any null replaced by an empty string or
 * ASSET, so these getters never return null. Identity is by URI through isSameAs, and the shared
 * EMPTY item never matches anything. artist, album and year are set only when an item is read from
 * a parcel.
 */
package com.mivorio.dev450419.app527921;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. Items are equal when their URIs are; the URI is the asset file name
 * for an asset, otherwise the URL.
 */
public class AudioItem implements Parcelable {

    /**
     * Stands for "no item": it is the same as no other item, itself included.
     */
    private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.ASSET);

    private final String uri;
    private final String title;
    private final String description;
    private final TrackType trackType;
    private String artist = "";
    private String album = "";
    private String year = "";

    AudioItem(String uri, String title, String description, TrackType trackType) {
        this.uri = (uri != null) ? uri : "";
        this.title = (title != null) ? title : "";
        this.description = (description != null) ? description : "";
        this.trackType = (trackType != null) ? trackType : TrackType.ASSET;
    }

    static AudioItem empty() {
        return EMPTY;
    }

    /**
     * Null-safe: two nulls are the same, a null and an item are not.
     */
    static boolean isSame(AudioItem a, AudioItem b) {
        return (a == null) ? (b == null) : a.isSameAs(b);
    }

    boolean isSameAs(AudioItem other) {
        // EMPTY is checked by reference, so a separate item whose URI is empty still matches
        // another item with an empty URI.
        return other != null && this != EMPTY && other != EMPTY && uri.equals(other.uri);
    }

    String getUri() {
        return uri;
    }

    String getTitle() {
        return title;
    }

    String getDescription() {
        return description;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }

    TrackType getTrackType() {
        return trackType;
    }

    boolean isAsset() {
        return trackType == TrackType.ASSET;
    }

    /**
     * A sound outside the app can be downloaded; an asset or a live stream cannot.
     */
    boolean isDownloadable() {
        return trackType == TrackType.REMOTE;
    }

    /**
     * A shared "listening to" text names the URL too, unless the track is an asset, whose file
     * name means nothing outside the app.
     */
    boolean shouldAppendUri() {
        return !isAsset();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in CREATOR: URI, title, description, type name,
        // then artist, album and year.
        dest.writeString(uri);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(trackType.name());
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(year);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // The type travels as its constant name; valueOf throws IllegalArgumentException for a
            // name that TrackType does not have.
            AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(),
                    TrackType.valueOf(in.readString()));
            // These three are read after construction, because the constructor takes no such
            // arguments, and they are read in the order they were written.
            item.artist = in.readString();
            item.album = in.readString();
            item.year = in.readString();
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
