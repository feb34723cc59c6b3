/*
 * Collects a playlist's id, tracks and settings through chained setters, then build copies them
 * into a new Playlist. All setters must be called before build, because build reads the fields
 * without a lock. Tracks from resources become AudioItem objects as they are added, so a bad type
 * name fails in the setter, not in build.
 */
package com.mivorio.dev450419.app527921;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist from its tracks, given as four parallel string arrays of files, titles,
 * descriptions and track type names (TrackType constants). build() runs on a playlist manager's
 * worker thread while cancel() may come from the main thread: the state is volatile, and build()
 * changes it only under the lock that cancel() takes, so a cancel is never overwritten. A
 * cancelled build returns null.
 */
public class PlaylistExpander {

    /**
     * Changed only inside synchronized code; volatile lets the unlocked check in the track loop
     * see a cancel.
     */
    private volatile TaskState state = TaskState.PENDING;
    private String id;
    private final String title;
    private final List<AudioItem> tracks = new ArrayList<AudioItem>();
    /**
     * Defaults used when no setter is called: AUTOMATIC updates, SEQUENTIAL order and repeat OFF.
     */
    private PlaylistUpdateMode updateMode = PlaylistUpdateMode.AUTOMATIC;
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private String ownerClass;
    private String description;
    private String image;
    private String link;
    private String category;
    private String author;
    private String options;
    private long created;
    private long lastModified;

    /**
     * For a screen building its playlist; the id comes from setName.
     */
    public PlaylistExpander(Context context) {
        // The context is not stored; id and title start null.
        this(null, null);
    }

    public PlaylistExpander(String id, String title) {
        this.id = id;
        this.title = title;
    }

    PlaylistExpander setName(String id) {
        this.id = id;
        return this;
    }

    PlaylistExpander setTrackResources(Context context, int filesArray, int titlesArray,
            int descriptionsArray, int trackTypesArray) {
        Resources res = context.getResources();
        // The four resource arrays must be parallel, because addTracks reads them by the same
        // index.
        return addTracks(res.getStringArray(filesArray), res.getStringArray(titlesArray),
                res.getStringArray(descriptionsArray), res.getStringArray(trackTypesArray));
    }

    PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
        // Loops over files.length, so every other array needs at least that many entries: files of
        // 3 and titles of 2 throw ArrayIndexOutOfBoundsException at i = 2. Extra entries are
        // ignored, and an unknown type name makes valueOf throw IllegalArgumentException.
        for (int i = 0; i < files.length; i++) {
            tracks.add(new AudioItem(files[i], titles[i], descriptions[i], TrackType.valueOf(trackTypes[i])));
        }
        return this;
    }

    PlaylistExpander addTracks(List<AudioItem> items) {
        // Appended in order after any tracks added before.
        tracks.addAll(items);
        return this;
    }

    PlaylistExpander setUpdateMode(PlaylistUpdateMode updateMode) {
        this.updateMode = updateMode;
        return this;
    }

    PlaylistExpander setPlayOrder(PlayOrder playOrder) {
        this.playOrder = playOrder;
        return this;
    }

    PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    PlaylistExpander setOwnerClass(String ownerClass) {
        this.ownerClass = ownerClass;
        return this;
    }

    PlaylistExpander setDescription(String description) {
        this.description = description;
        return this;
    }

    PlaylistExpander setImage(String image) {
        this.image = image;
        return this;
    }

    PlaylistExpander setLink(String link) {
        this.link = link;
        return this;
    }

    PlaylistExpander setCategory(String category) {
        this.category = category;
        return this;
    }

    PlaylistExpander setAuthor(String author) {
        this.author = author;
        return this;
    }

    PlaylistExpander setOptions(String options) {
        this.options = options;
        return this;
    }

    PlaylistExpander setCreated(long created) {
        this.created = created;
        return this;
    }

    PlaylistExpander setLastModified(long lastModified) {
        this.lastModified = lastModified;
        return this;
    }

    /**
     * Makes the playlist, or returns null when cancelled.
     */
    Playlist build() {
        // Checking and setting RUNNING under the lock means a cancel either comes first and is
        // seen here, or comes later and is seen by a later check.
        synchronized (this) {
            if (state == TaskState.CANCELLED) {
                return null;
            }
            state = TaskState.RUNNING;
        }
        Playlist playlist = new Playlist(id, title);
        for (AudioItem item : tracks) {
            // An unlocked check of the volatile state, so a cancel stops adding tracks early.
            if (state == TaskState.CANCELLED) {
                return null;
            }
            playlist.add(item);
        }
        playlist.updateMode = updateMode;
        playlist.setPlayOrder(playOrder);
        playlist.setRepeatMode(repeatMode);
        playlist.ownerClass = ownerClass;
        playlist.description = description;
        playlist.image = image;
        playlist.link = link;
        playlist.category = category;
        playlist.author = author;
        playlist.options = options;
        playlist.created = created;
        playlist.lastModified = lastModified;
        // Shuffle runs last, once every track and setting is in place.
        if (playOrder == PlayOrder.SHUFFLE) {
            playlist.shuffle();
        }
        // The final check and the FINISHED write share cancel's lock, so a cancel that lands
        // before this point still makes build return null and is never replaced by FINISHED.
        synchronized (this) {
            if (state == TaskState.CANCELLED) {
                return null;
            }
            state = TaskState.FINISHED;
        }
        return playlist;
    }

    synchronized void cancel() {
        // A build already past its final check keeps FINISHED overwritten here but still returns
        // its playlist.
        state = TaskState.CANCELLED;
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    boolean isPending() {
        return state == TaskState.PENDING;
    }

    boolean isRunning() {
        return state == TaskState.RUNNING;
    }
}
