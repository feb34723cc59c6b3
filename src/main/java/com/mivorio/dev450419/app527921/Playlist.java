/*
 * A playlist keeps its items in display order and a separate list of item indexes for shuffled
 * play. itemAt and positionOf translate between a play position and an item index according to the
 * play order, and advance and previous step through play positions. currentIndex is always an item
 * index, or -1 when nothing is selected. startRound swaps the current item to the front of the
 * shuffle order whenever a new round begins.
 */
package com.mivorio.dev450419.app527921;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An ordered list of tracks with a current index, a play order and a repeat mode. Instances
 * come from PlaylistExpander.build() and PlaylistCache.toPlaylist(). The items stay in the
 * order they are shown; shuffling changes only the order in which they are played.
 */
public class Playlist {

    private final String id;
    private final String title;
    /**
     * Display order; only add() changes it, and it always appends.
     */
    private final List<AudioItem> items = new ArrayList<AudioItem>();
    /**
     * Item indexes in the order they are played while the play order is SHUFFLE.
     */
    private final List<Integer> shuffleOrder = new ArrayList<Integer>();
    /**
     * -1 means no current item.
     */
    private int currentIndex = -1;
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    /**
     * Read by setCurrentIndex to decide whether picking the same track starts a new round.
     */
    private PlaybackState state = PlaybackState.Stopped;
    PlaylistUpdateMode updateMode;
    String ownerClass;
    // Metadata, copied from one playlist to the next when a playlist manager expands it.
    String description;
    String image;
    String link;
    String category;
    String author;
    String options;
    long created;
    long lastModified;

    Playlist(String id, String title) {
        // A null id becomes "", so isSamePlaylist and getFolder never see null.
        this.id = (id != null) ? id : "";
        this.title = (title != null) ? title : "";
    }

    /**
     * A playlist is expandable when one of its tracks is not an asset. Such a track lives
     * outside the app, so the list is expanded by the playlist manager, kept in a file for a day
     * and can be refreshed; a list of assets only is fixed and built directly from the arrays.
     */
    static boolean isExpandable(Context context, int trackTypesArray, int trackFilesArray) {
        Resources res = context.getResources();
        String[] types = res.getStringArray(trackTypesArray);
        String[] files = res.getStringArray(trackFilesArray);
        // Only pairs present in both arrays are checked, so extra entries in the longer array are
        // ignored.
        for (int i = 0; i < files.length && i < types.length; i++) {
            if (!TrackType.valueOf(types[i]).isLocal()) {
                return true;
            }
        }
        return false;
    }

    void add(AudioItem item) {
        // The new index joins the end of the shuffle order, so a track added after shuffle() plays
        // last in shuffled order until the next shuffle.
        shuffleOrder.add(items.size());
        items.add(item);
    }

    String getId() {
        return id;
    }

    String getTitle() {
        return title;
    }

    /**
     * The asset folder of the playlist's asset tracks: the id up to its last '/', so playlist
     * "Audio95629/playlist_1" keeps its sounds in assets/Audio95629.
     */
    String getFolder() {
        int slash = id.lastIndexOf('/');
        // An id without '/' gives "", meaning the assets root.
        return (slash >= 0) ? id.substring(0, slash) : "";
    }

    int size() {
        return items.size();
    }

    boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    AudioItem getItem(int index) {
        // An index out of range gives null instead of throwing, and getItemUri does the same.
        return isValidIndex(index) ? items.get(index) : null;
    }

    String getItemUri(int index) {
        return isValidIndex(index) ? items.get(index).getUri() : null;
    }

    List<AudioItem> getTracks() {
        return items;
    }

    /**
     * Compares with isSameAs and returns the first match; indexOfUri below compares exact URI
     * strings instead.
     */
    int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSameAs(item)) {
                return i;
            }
        }
        return -1;
    }

    int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            // Returns the first item whose URI is equal; -1 when none matches.
            if (items.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Another track, or any track while nothing plays, is the user's pick: a round starts with it.
     * The same track while one plays is the player following the order.
     */
    void setCurrentIndex(int index) {
        int previous = currentIndex;
        // An index out of range clears the selection to -1, and startRound then leaves the order
        // unchanged.
        currentIndex = isValidIndex(index) ? index : -1;
        // Picking track 2 while track 2 plays keeps the order; picking it again while Stopped
        // moves it to the front of the order.
        if (currentIndex != previous || state == PlaybackState.Stopped) {
            startRound();
        }
    }

    boolean isCurrentIndex(int index) {
        return index != -1 && index == currentIndex;
    }

    AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    PlayOrder getPlayOrder() {
        return playOrder;
    }

    void setPlayOrder(PlayOrder playOrder) {
        this.playOrder = playOrder;
    }

    RepeatMode getRepeatMode() {
        return repeatMode;
    }

    void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    /**
     * Draws a new random play order; every item is played once per round, and the round starts
     * with the current track.
     */
    void shuffle() {
        // setPlayOrder never draws a new order; only this method does.
        Collections.shuffle(shuffleOrder);
        startRound();
    }

    /**
     * The current track swaps places with the first of the play order, so the round starts with it
     * and every other track follows once.
     */
    private void startRound() {
        if (currentIndex != -1) {
            // With shuffleOrder [2,0,1] and current item 1, indexOf finds position 2, and the swap
            // gives [1,0,2]. The shuffle order is changed even in SEQUENTIAL mode, where itemAt
            // ignores it.
            Collections.swap(shuffleOrder, 0, shuffleOrder.indexOf(currentIndex));
        }
    }

    /**
     * True when the other playlist plays its items in the same order as this one.
     */
    boolean hasSameOrder(Playlist other) {
        // Compares the item indexes at each play position, not the items themselves; lists of
        // different sizes never match.
        if (other == null || other.size() != size()) {
            return false;
        }
        for (int position = 0; position < size(); position++) {
            // These are int indexes, so != compares values.
            if (itemAt(position) != other.itemAt(position)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Moves to the next track in play order. Repeating one track keeps the current track, but
     * only when a track ended (AUTOMATIC), not for the user's next button. At the last track it
     * wraps to the first only when repeating all tracks. Returns false when it did not move.
     */
    boolean advance(PlaylistAdvanceMode mode) {
        if (items.isEmpty()) {
            return false;
        }
        if (currentIndex == -1) {
            // With no current track, play starts at play position 0: item 0, or the first index of
            // the shuffle order.
            currentIndex = itemAt(0);
            return true;
        }
        // Repeat-one keeps the current item only for AUTOMATIC advances; a manual next still moves
        // on.
        if (mode == PlaylistAdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK) {
            return true;
        }
        // In SEQUENTIAL mode the position is the index itself; in SHUFFLE it is the index's place
        // in the shuffle order, so with [1,0,2] and current item 0 the next item is 2.
        int position = positionOf(currentIndex) + 1;
        if (position >= items.size()) {
            if (repeatMode != RepeatMode.ALL_TRACKS) {
                return false;
            }
            // With three items, current item 2 and ALL_TRACKS in SEQUENTIAL mode, position 3 wraps
            // to 0 and item 0 becomes current.
            position = 0;
        }
        currentIndex = itemAt(position);
        return true;
    }

    /**
     * Moves to the previous track in play order, wrapping from the first to the last only when
     * repeating all tracks. Returns false when it did not move.
     */
    boolean previous() {
        if (items.isEmpty()) {
            return false;
        }
        if (currentIndex == -1) {
            currentIndex = itemAt(0);
            return true;
        }
        // There is no repeat-one case here, so previous always moves back, even while repeating
        // one track.
        int position = positionOf(currentIndex) - 1;
        if (position < 0) {
            if (repeatMode != RepeatMode.ALL_TRACKS) {
                return false;
            }
            position = items.size() - 1;
        }
        currentIndex = itemAt(position);
        return true;
    }

    private int itemAt(int position) {
        // Maps a play position to an item index; position must be in 0..size()-1.
        return (playOrder == PlayOrder.SHUFFLE) ? shuffleOrder.get(position) : position;
    }

    private int positionOf(int index) {
        // In SHUFFLE mode this returns -1 for an index that is not in the shuffle order.
        return (playOrder == PlayOrder.SHUFFLE) ? shuffleOrder.indexOf(index) : index;
    }

    /**
     * Same playlist means the same id; the items may differ, e.g. after a refresh.
     */
    boolean isSamePlaylist(Playlist other) {
        // Only the ids are compared, so a refreshed copy with different items still counts as the
        // same playlist.
        return other != null && id.equals(other.id);
    }

    PlaybackState getState() {
        return state;
    }

    void setState(PlaybackState state) {
        this.state = state;
    }

    String getDescription() {
        return description;
    }

    String getImage() {
        return image;
    }

    String getLink() {
        return link;
    }

    String getCategory() {
        return category;
    }

    String getAuthor() {
        return author;
    }

    String getOptions() {
        return options;
    }

    long getCreated() {
        return created;
    }

    long getLastModified() {
        return lastModified;
    }
}
