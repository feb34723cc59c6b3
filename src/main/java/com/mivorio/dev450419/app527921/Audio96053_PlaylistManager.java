/*
 * Handles playlist load, expand and save requests sequentially on the IntentService worker thread,
 * choosing the work by intent action. The playlist produced by a load or expand lives in the
 * static currentPlaylist, which later expand and save requests take as their input. Every stage is
 * mirrored into the status field and a private preferences file that the static helpers query from
 * other components, and each outcome is announced by a broadcast. A cancel request is caught on
 * the main thread in onStartCommand and reaches the worker through volatile fields and the
 * cancelled state of the current cache or expander.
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

public class Audio96053_PlaylistManager extends IntentService {

    /**
     * Extra keys use PREFIX while action and broadcast names use servicePrefix, so receivers must
     * match each by its own prefix.
     */
    private static final String PREFIX                             = "com.mivorio.dev450419.app527921.PlaylistManager";
    private static final String servicePrefix                      = "com.mivorio.dev450419.app527921.Audio96053.PlaylistManager";
    /**
     * Preferences file holding only the STATUS key here, shared by setStatus and getStoredStatus.
     */
    private static final String PREFNAME                           = "com.mivorio.dev450419.app527921.Audio96053.PlaylistManager";
    private static final String STATUS                             = "STATUS";
    private static final String EXTRA_FILENAME                     = PREFIX + ".extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS            = PREFIX + ".extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID                  = PREFIX + ".extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS                       = PREFIX + ".extra.STATUS";
    private static final String EXTRA_FILES_RES_ID                 = PREFIX + ".extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID                = PREFIX + ".extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID          = PREFIX + ".extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID           = PREFIX + ".extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING         = PREFIX + ".extra.SAVE_AFTER_EXPANDING";
    /**
     * Three actions are processed in onHandleIntent; CANCEL takes effect in onStartCommand before
     * queueing.
     */
    private static final String ACTION_LOAD_PLAYLIST               = servicePrefix + ".action.LOAD";
    private static final String ACTION_EXPAND_PLAYLIST             = servicePrefix + ".action.EXPAND";
    private static final String ACTION_SAVE_PLAYLIST               = servicePrefix + ".action.SAVE";
    private static final String ACTION_CANCEL_PLAYLIST_TASKS       = servicePrefix + ".action.CANCEL";
    /**
     * All broadcasts use CATEGORY_DEFAULT; ERROR and NOT_LOADED include the status name as it
     * stands when sent.
     */
    private static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED    = servicePrefix + ".broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_BROADCAST_PLAYLIST_LOADED        = servicePrefix + ".broadcast.PLAYLIST_LOADED";
    private static final String ACTION_BROADCAST_PLAYLIST_EXPANDED      = servicePrefix + ".broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_BROADCAST_PLAYLIST_SAVED         = servicePrefix + ".broadcast.PLAYLIST_SAVED";
    private static final String ACTION_BROADCAST_PLAYLIST_ERROR         = servicePrefix + ".broadcast.ERROR";

    /**
     * Static, so it outlives a single request: a LOAD leaves it for a later EXPAND or SAVE and for
     * same-process callers of getCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onStartCommand and onDestroy write these on the main thread while
     * onHandleIntent reads them on the worker thread.
     */
    private volatile boolean cancelled;
    private volatile PlaylistExpander playlistExpander;
    /**
     * A new cache replaces this on each load and save, so cancellation reaches the latest one.
     */
    private volatile PlaylistCache playlistCache;
    /**
     * Mirror of the persisted stage read by the broadcasts, so setStatus has to come before any
     * broadcast that reports it.
     */
    private volatile PlaylistStatus status                         = PlaylistStatus.UNKNOWN;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    // To test whether the Playlist Manager Service is running, check the latest status
    // When it runs the first time, it should always set the initial stage at the start
    // of the method onHandleIntent.
    static PlaylistStatus getStoredStatus(final ContextWrapper context) {
        // Stays UNKNOWN when the preferences hold no STATUS key yet.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        final SharedPreferences prefs = context.getSharedPreferences(PREFNAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS)) {
            // valueOf requires the stored text to be a PlaylistStatus constant name, which
            // setStatus guarantees by writing name().
            status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    private void setStatus(final PlaylistStatus status) {
        // Set before persisting, so the same thread's next broadcast reports it even when
        // preferences are unavailable.
        this.status = status;

        final SharedPreferences prefs = getSharedPreferences(PREFNAME, Context.MODE_PRIVATE);

        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(STATUS, status.name());
                // commit blocks until written, so a status query made after it returns reads this
                // stage.
                editor.commit();
            }
        }
    }

    /**
     * Manage playlist loading, expanding and saving in a background service
     */
    public Audio96053_PlaylistManager() {
        // This name is given to the IntentService worker thread.
        super("Audio96053_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Invoked on the worker thread for each queued intent in turn; a null intent or an unknown
     * action is ignored and status stays as it was.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        String filename = null;

        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD_PLAYLIST.equals(action)) {
                // Persisting LOADING first lets isLoadingOrExpanding report the read while it
                // happens.
                setStatus(PlaylistStatus.LOADING);
                String playlistId = null;
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // default maximum age is one day
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                // No filename means immediate ERROR_LOADING; playlistId is always null in this
                // branch, so the error broadcast carries at most the filename.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, playlistId);
                    return;
                }

                Playlist playlist = null;

                // After this call status is FRESH, STALE, NOT_FOUND or ERROR_LOADING, or still
                // LOADING if the cache was cancelled or failed; only FRESH yields a playlist.
                playlist = loadPlaylist(filename, maxAge);

                // Checked after reading, so a cancel during the read gives CANCELLED_LOADING even
                // when a playlist came back, and currentPlaylist is not replaced.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, playlistId);
                } else if ((playlistCache == null || !playlistCache.isCancelled()) && (playlistExpander == null || !playlistExpander.isCancelled())) {
                    if (playlist != null) {
                        if (playlist != null) {
                            final Intent bcastIntent = new Intent();
                            bcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
                            bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before sending so a LOADED receiver reading getCurrentPlaylist
                            // sees the new playlist.
                            setCurrentPlaylist(playlist);
                            bcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(bcastIntent);
                        }
                    } else {
                        // The status extra tells receivers whether the file was missing, stale or
                        // unreadable.
                        final Intent bcastIntent = new Intent();
                        bcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
                        bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        bcastIntent.putExtra(EXTRA_STATUS, status.name());
                        bcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(bcastIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, playlistId);
                }
            } else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
                // EXPANDING is persisted before the resources are read.
                setStatus(PlaylistStatus.EXPANDING);

                // Use the previously loaded playlist
                final Playlist playlist = getCurrentPlaylist();

                // Expansion needs a playlist from an earlier load or expand; otherwise it ends in
                // ERROR_EXPANDING with no filename or id.
                if (playlist != null) {
                    final String playlistId = playlist.getId();
                    // Each resource id extra defaults to 0 when absent and selects a string array
                    // read below.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving follows only when the flag is set and the filename is not the empty
                    // string; a null filename gets through here and savePlaylist then reports
                    // ERROR_SAVING.
                    final boolean saveAfterExpanding = !("".equals(filename)) && intent
                        .getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist playlistExpanded = null;

                    // A cancel seen before building returns early with CANCELLED_EXPANDING and the
                    // playlist id.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else {
                        if (playlist != null) {
                            final Resources res = getResources();

                            if (res != null) {
                                // Held in the field so a cancel from onStartCommand or onDestroy
                                // can reach it while it builds.
                                playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getTitle());

                                if (playlistExpander != null) {
                                    final String[] paths = res.getStringArray(filesResId);
                                    final String[] titles = res.getStringArray(titlesResId);
                                    final String[] descriptions = res.getStringArray(descriptionsResId);
                                    final String[] trackTypes = res.getStringArray(trackTypesResId);

                                    // Passes the current playlist's description, image URL, tracks
                                    // and author to the builder, then adds tracks from the four
                                    // resource arrays; a null result from build ends in
                                    // ERROR_EXPANDING.
                                    playlistExpanded =
                                        playlistExpander.setDescription(playlist.getDescription()).with(playlist.getImageUrl()).with(playlist.getTracks()).with(playlist.getAuthor())
                                            .addTracks(paths, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }

                    // If the expander was cancelled, any built result is dropped and
                    // CANCELLED_EXPANDING is reported.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlistExpanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlistExpanded != null) {
                            final Intent bcastIntent = new Intent();
                            bcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
                            bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before broadcasting the id, so EXPANDED receivers get the
                            // expanded playlist.
                            setCurrentPlaylist(playlistExpanded);
                            bcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistExpanded.getId());
                            sendBroadcast(bcastIntent);
                        }

                        // The save runs after the EXPANDED broadcast, moving status on to SAVED or
                        // ERROR_SAVING with its own broadcast.
                        if (saveAfterExpanding) {
                            savePlaylist(playlistExpanded, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE_PLAYLIST.equals(action)) {
                // SAVING is set here and in savePlaylist, so an invalid request still passes
                // through SAVING before ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL_PLAYLIST_TASKS.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Reads the file into a fresh PlaylistCache and builds a Playlist from it only when its age is
     * acceptable; otherwise returns null with the reason in status.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {
        Playlist playlist = null;

        // Stored before reading so a concurrent cancel can mark this cache CANCELLED.
        playlistCache = new PlaylistCache();

        if (playlistCache != null) {
            try {
                // Captured before the read, so age counts from when the load began.
                final long currentTime = System.currentTimeMillis();
                playlistCache.readFromFile(Audio96053_PlaylistManager.this, filename);

                // A cancelled or failed cache sets no new stage, leaving LOADING, and returns
                // null.
                if (!playlistCache.isCancelled() && !playlistCache.isFailed()) {
                    final long age = currentTime - playlistCache.timestamp;

                    // If playlist is too old, set the status to STALE
                    // A maxAge of 0 indicates no timeout
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    // otherwise deserialise it
                    else {
                        playlist = playlistCache.readPlaylist(Audio96053_PlaylistManager.this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (final FileNotFoundException e) {
                // Caught ahead of its superclass IOException, so a missing file reports NOT_FOUND
                // rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Writes the playlist to the named file and broadcasts SAVED; a null playlist, a null or empty
     * filename, or an IOException all reach ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Stored in the field so onDestroy sees it; onDestroy leaves it alone while status is
            // SAVING.
            playlistCache = new PlaylistCache(playlist);

            if (playlistCache == null) {
                return;
            }

            try {
                playlistCache.writeToFile(Audio96053_PlaylistManager.this, filename);
                setStatus(PlaylistStatus.SAVED);
                final Intent bcastIntent = new Intent();
                bcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
                bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                bcastIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(bcastIntent);

                // Skips the error tail, which is reached only by rejected input or a failed write.
                return;
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Adds filename and playlist id only when non-null, so receivers must cope with either being
     * absent.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent bcastIntent = new Intent();
        bcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_ERROR);
        bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bcastIntent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            bcastIntent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            bcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        sendBroadcast(bcastIntent);
    }


    /**
     * Based on the persisted stage, so callers need no service reference; after a finished stage
     * such as FRESH or SAVED, all three return false.
     */
    static boolean isExpanding(final ContextWrapper context) {
        return getStoredStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = getStoredStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = getStoredStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * On the main thread before queueing: a CANCEL sets the flag, marks the live cache and
     * expander, and requests a stop, yet the intent is still passed on and later ignored by
     * onHandleIntent.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null && ACTION_CANCEL_PLAYLIST_TASKS.equals(intent.getAction())) {
            cancelled = true;
            if (playlistCache != null) {
                playlistCache.state = TaskState.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            // The stop leads to onDestroy, which again cancels tasks still pending or running.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A pending or running cache is cancelled unless status is SAVING, so an in-progress write
        // is allowed to complete.
        if (status != PlaylistStatus.SAVING && playlistCache != null && (playlistCache.isPending() || playlistCache
            .isRunning())) {
            playlistCache.state = TaskState.CANCELLED;
        }

        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander
            .isRunning())) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }
}
