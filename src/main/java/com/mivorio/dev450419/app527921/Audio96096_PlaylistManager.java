/*
 * An IntentService that loads, expands and saves one shared playlist on its worker thread and
 * reports each outcome by broadcast. onHandleIntent dispatches on the intent action: LOAD reads a
 * playlist through a new PlaylistStore and checks its age, EXPAND rebuilds the current playlist
 * with tracks from string-array resources through a PlaylistExpander, and SAVE writes the current
 * playlist through a new PlaylistStore. The playlist lives in a static field, so EXPAND and SAVE
 * work on whatever an earlier LOAD or setPlaylist left there. Every status change is also written
 * to private SharedPreferences, where the static getStatus and is* helpers read it. CANCEL is
 * caught in onStartCommand on the main thread, which flags the service and cancels the task in
 * progress.
 */
package com.mivorio.dev450419.app527921;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio96096_PlaylistManager extends IntentService {

    /**
     * Actions of the broadcasts sent back to receivers; every broadcast built here also carries
     * CATEGORY_DEFAULT.
     */
    private static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev450419.app527921.Audio96096.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ACTION_PLAYLIST_LOADED = "com.mivorio.dev450419.app527921.Audio96096.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_ACTION_PLAYLIST_SAVED = "com.mivorio.dev450419.app527921.Audio96096.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev450419.app527921.Audio96096.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ACTION_ERROR = "com.mivorio.dev450419.app527921.Audio96096.PlaylistManager.broadcast.ERROR";

    /**
     * Actions accepted by onHandleIntent; CANCEL does its work in onStartCommand instead, because
     * onHandleIntent only sees it after the queued work ahead of it.
     */
    private static final String ACTION_LOAD = "com.mivorio.dev450419.app527921.Audio96096.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.mivorio.dev450419.app527921.Audio96096.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.mivorio.dev450419.app527921.Audio96096.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.mivorio.dev450419.app527921.Audio96096.PlaylistManager.action.CANCEL";

    /**
     * The public keys are shared with callers and receivers: FILENAME appears both in requests and
     * in LOADED, NOT_LOADED, SAVED and error broadcasts, and STATUS carries a PlaylistStatus name.
     * These strings are identical to the extra keys of Audio96068_PlaylistManager.
     */
    public static final String EXTRA_FILENAME = "com.mivorio.dev450419.app527921.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev450419.app527921.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_STATUS = "com.mivorio.dev450419.app527921.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev450419.app527921.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev450419.app527921.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev450419.app527921.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev450419.app527921.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev450419.app527921.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev450419.app527921.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * The status is stored under this key as a PlaylistStatus constant name, which getStatus turns
     * back into the enum. This preferences file is separate from the one
     * Audio96068_PlaylistManager uses.
     */
    private static final String SHARED_PREF_FILENAME = "com.mivorio.dev450419.app527921.Audio96096.PlaylistManager";
    private static final String SHARED_PREF_KEY_STATUS = "STATUS";

    /**
     * Static, so the playlist outlives each short-lived service instance and is shared with every
     * caller in the process through getPlaylist and setPlaylist.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * runs on the worker thread, and both sides read these fields. They hold the task now in
     * progress so that a cancel can reach it.
     */
    private volatile PlaylistStore playlistStore;
    private volatile PlaylistExpander expander;

    /**
     * status mirrors the last setStatus value and is what broadcasts report. cancelled is only
     * ever set to true, so once CANCEL arrives, every later LOAD or EXPAND handled by the same
     * instance reports a cancellation.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;


    /**
     * Null until a LOAD returns a fresh playlist, an EXPAND succeeds, or a caller sets one.
     */
    static Playlist getPlaylist() {
        return currentPlaylist;
    }


    static void setPlaylist(final Playlist aPlaylist) {
        currentPlaylist = aPlaylist;
    }


    /**
     * Reads the persisted status, so any context can check it without reaching the service
     * instance.
     */
    static boolean isLoadingOrExpanding(ContextWrapper c) {
        PlaylistStatus s = getStatus(c);
        return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
    }


    static boolean isSavingOrExpanding(ContextWrapper c) {
        PlaylistStatus s = getStatus(c);
        return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
    }


    static boolean isExpanding(ContextWrapper c) {
        return getStatus(c) == PlaylistStatus.EXPANDING;
    }


    /**
     * Returns UNKNOWN when no status has been written yet. Otherwise the stored name must match a
     * PlaylistStatus constant, because valueOf throws on an unknown name.
     */
    static PlaylistStatus getStatus(ContextWrapper c) {
        PlaylistStatus rtn = PlaylistStatus.UNKNOWN;
        SharedPreferences pref = c.getSharedPreferences(SHARED_PREF_FILENAME, Context.MODE_PRIVATE);
        if (pref != null && pref.contains(SHARED_PREF_KEY_STATUS)) {
            final String name = pref.getString(SHARED_PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
            rtn = PlaylistStatus.valueOf(name);
        }
        return rtn;
    }


    /**
     * commit writes synchronously on the calling thread, so a getStatus call made after this
     * returns sees the new value.
     */
    private void setStatus(final PlaylistStatus aStatus) {
        status = aStatus;
        SharedPreferences pref = getSharedPreferences(SHARED_PREF_FILENAME, Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor edt = pref.edit();
            if (edt != null) {
                edt.putString(SHARED_PREF_KEY_STATUS, aStatus.name());
                edt.commit();
            }
        }
    }


    /**
     * The name is given to IntentService for its worker thread.
     */
    public Audio96096_PlaylistManager() {
        super("Audio96096_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * A store is left running while the status is SAVING, so a write in progress is not cut off. A
     * load still pending or running is cancelled by setting its PlaylistStoreState directly. An
     * expander is cancelled whatever the status.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if (playlistStore != null) {
                if (playlistStore.isPending() || playlistStore.isRunning()) {
                    playlistStore.state = PlaylistStoreState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Runs on the IntentService worker thread, one queued intent at a time, so the branches never
     * overlap within one instance.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Playlist pl;

        if (intent != null) {
            final String action = intent.getAction();

            // loadPlaylist moves the status from LOADING to FRESH, STALE, NOT_FOUND or
            // ERROR_LOADING. The branches below turn that into a LOADED, NOT_LOADED or error
            // broadcast.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Default maximum age is one day
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // A missing filename yields an error broadcast with no FILENAME extra, because
                // broadcastError skips null values.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    pl = loadPlaylist(filename, maxAge);
                    // Report a cancellation if the service or any running task was cancelled
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        // loadPlaylist returns non-null only for FRESH. The playlist is stored
                        // before the broadcast, so a receiver can read it at once through
                        // getPlaylist.
                        if (pl != null) {
                            if (pl != null) {
                                Intent i = new Intent();
                                i.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                setPlaylist(pl);
                                i.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(i);
                            }
                        } else {
                            // The STATUS extra lets receivers tell STALE, NOT_FOUND and
                            // ERROR_LOADING apart.
                            Intent i = new Intent();
                            i.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            i.putExtra(EXTRA_STATUS, status.name());
                            i.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(i);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // The current static playlist is the base. Its id, title, description, image URL
                // and dates are copied into a new builder, and the tracks come from four
                // string-array resources.
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist upl = Audio96096_PlaylistManager.getPlaylist();
                if (upl != null) {
                    final String uid = upl.getId();
                    // These ids must name string arrays supplied by the caller. Each defaults to 0
                    // when the extra is absent.
                    final int fileResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titleResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypeResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfterwards = false;
                    // A non-empty filename lets the caller request a save after the expansion. A
                    // null filename also passes this test, in which case savePlaylist ends in
                    // ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterwards = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    // Cancellation is checked before the expander is built. Returning here skips
                    // the save as well.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, upl.getId());
                        return;
                    } else {
                        Resources r = getResources();
                        if (r == null) {
                            pl = null;
                        } else {
                            expander = new PlaylistExpander(upl.getId(), upl.getTitle());
                            if (expander == null) {
                                pl = null;
                            } else {
                                String[] files = r.getStringArray(fileResId);
                                String[] titles = r.getStringArray(titleResId);
                                String[] descriptions = r.getStringArray(descResId);
                                String[] trackTypes = r.getStringArray(trackTypeResId);
                                // The four arrays are handed to addTracks together, and build
                                // produces the expanded playlist.
                                pl = expander.withDescription(upl.getDescription()).withImageUrl(upl.getImageUrl()).withCreationDate(upl.getCreationDate()).withLastModified(upl.getLastModified()).addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Checked after building because a cancel from the main thread can land while
                    // build runs. A cancelled expander discards any playlist it built.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, uid);
                    } else {
                        // On success the expanded playlist replaces the static one, and EXPANDED
                        // is broadcast with its id. The optional save then sends its own SAVED or
                        // error broadcast and moves the status past EXPANDED.
                        if (pl != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            if (pl != null) {
                                Intent i = new Intent();
                                i.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                setPlaylist(pl);
                                i.putExtra(EXTRA_PLAYLIST_ID, pl.getId());
                                sendBroadcast(i);
                            }
                            if (saveAfterwards) {
                                savePlaylist(pl, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, uid);
                        }
                    }
                } else {
                    // With no current playlist there is no id to report, so the error carries
                    // neither extra.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist rejects a null playlist or empty filename with ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                pl = Audio96096_PlaylistManager.getPlaylist();
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(pl, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Nothing to do
            } else {
                // No action! Do nothing
            }
        }
    }

    /**
     * Runs on the main thread before super queues the intent, so a cancel takes effect even while
     * the worker is busy. The CANCEL intent is still queued and ignored in onHandleIntent.
     * stopSelf leads on to onDestroy.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = PlaylistStoreState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The time is taken before load, so the age is measured from the start of the request.
     * Example: with maxAge 86400000 and a timestamp 90000000 ms before thisTime, age exceeds
     * maxAge, which gives STALE and a null result. A timestamp later than thisTime gives a
     * negative age, which is also STALE.
     */
    private Playlist loadPlaylist(final String aFilename, final long aMaxAge) {
        Playlist rtn = null;
        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                long thisTime = System.currentTimeMillis();
                playlistStore.load(this, aFilename);
                // If the store is cancelled but has not failed, the status stays LOADING and null
                // is returned. The caller then reports CANCELLED_LOADING.
                if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
                    long age = thisTime - playlistStore.timestamp; // Make sure it's not stale
                    if (aMaxAge <= 0 || age >= 0 && age <= aMaxAge) {
                        rtn = playlistStore.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (playlistStore.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (final FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return rtn;
    }

    /**
     * The new store replaces playlistStore, so a CANCEL can still reach the save. onDestroy, by
     * contrast, leaves it alone while the status is SAVING.
     */
    private void savePlaylist(final Playlist aPlaylist, final String aFilename) {
        if (aPlaylist == null || aFilename == null || "".equals(aFilename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(aFilename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStore(aPlaylist);
            if (playlistStore == null) {
                return;
            } else {
                try {
                    playlistStore.save(this, aFilename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent i = new Intent();
                    i.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.putExtra(EXTRA_FILENAME, aFilename);
                    sendBroadcast(i);
                } catch (final IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(aFilename, null);
                }
            }
        }
    }

    /**
     * The status extra is read from the field, so callers must call setStatus before this.
     * Filename and id are added only when non-null.
     */
    private void broadcastError(final String aFilename, final String aPlaylistId) {
        Intent i = new Intent();
        i.setAction(BROADCAST_ACTION_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_STATUS, status.name());
        if (aFilename != null) {
            i.putExtra(EXTRA_FILENAME, aFilename);
        }
        if (aPlaylistId != null) {
            i.putExtra(EXTRA_PLAYLIST_ID, aPlaylistId);
        }
        sendBroadcast(i);
    }
}
