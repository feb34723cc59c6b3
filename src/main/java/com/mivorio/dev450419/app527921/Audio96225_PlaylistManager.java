/*
 * Takes playlist load, expand and save requests in turn on an IntentService worker thread and
 * announces each result with a broadcast Intent. Loading reads a saved file through PlaylistCache
 * and accepts it only within a maximum age. Expanding combines the loaded Playlist with four
 * string-array resources through PlaylistExpander. Saving writes the current Playlist through
 * PlaylistCache. The static currentPlaylist links these steps: load and expand fill it, and expand
 * and save consume it. Status is kept in a field and in its own SharedPreferences file, and
 * cancellation crosses from the main thread through volatile fields.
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

/**
 * An {@link android.app.IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio96225_PlaylistManager extends IntentService {

    /**
     * Most recent value passed to setStatus. It supplies EXTRA_STATUS to error and NOT_LOADED
     * broadcasts and tells onDestroy whether a save is running. The fields are volatile because
     * the main thread writes them in onStartCommand while the worker thread reads them.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Current load or save task. It is replaced on each loadPlaylist or savePlaylist call, and
     * cancel requests act on it.
     */
    private volatile PlaylistCache playlistStorage;
    private volatile PlaylistExpander playlistExpander;
    /**
     * Once true it stays true for this instance. Later load and expand requests then end as
     * cancelled; saves ignore it.
     */
    private volatile boolean cancelled;

    // The current Playlist
    private static Playlist currentPlaylist;

    /**
     * Static, so it is shared by the whole process and survives the service instance being
     * destroyed. Load and expand store into it; expand and save take from it.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist pl) {
        currentPlaylist = pl;
    }

    /**
     * IntentService gives its worker thread this name.
     */
    public Audio96225_PlaylistManager() {
        super("Audio96225_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Executes on the worker thread with Intents taken strictly one after another, so no two
     * requests of this service overlap. An Intent with no known action is ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Load the saved playlist.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Falls back to DEFAULT_MAX_AGE when absent. A value of 0 or below disables the
                // age check in loadPlaylist.
                long maxage = intent.getLongExtra(EXTRA_MAX_AGE, DEFAULT_MAX_AGE);
                if (filename != null && !"".equals(filename)) {
                    // Null means stale, not found or unreadable, with the reason in status. When
                    // the cache reports cancelled or failed without throwing, status stays
                    // LOADING.
                    Playlist pl = loadPlaylist(filename, maxage);
                    // Check if we have been cancelled or interrupted.
                    if (cancelled
                            || (playlistStorage != null
                                && playlistStorage.isCancelled())
                            || (playlistExpander != null
                                && playlistExpander.isCancelled())) {
                        // Cancelled or interrupted.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        // Even a successfully read Playlist is dropped here. currentPlaylist is
                        // left unchanged and receivers get BROADCAST_ERROR with CANCELLED_LOADING.
                        broadcastError(filename, null);
                    }
                    else if (pl != null) {
                        if (pl != null) {
                            // Broadcast PLAYLIST_LOADED with new playlist.
                            Intent bcIntent = new Intent();
                            bcIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set ahead of sendBroadcast so that receivers calling
                            // getCurrentPlaylist get the new Playlist; only the filename travels
                            // in the Intent. Status is still FRESH.
                            setCurrentPlaylist(pl);
                            bcIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(bcIntent);
                        }
                    }
                    else {
                        // Broadcast PLAYLIST_NOT_LOADED.
                        Intent bcIntent = new Intent();
                        bcIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The reason for receivers: STALE, NOT_FOUND, ERROR_LOADING, or LOADING if
                        // the cache failed without an exception.
                        bcIntent.putExtra(EXTRA_STATUS, status.name());
                        bcIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(bcIntent);
                    }
                }
                else {
                    // Null or empty filenames fail before any file is touched. A null filename
                    // means the error broadcast has no EXTRA_FILENAME.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                // Expand the currently loaded reference Playlist.
                setStatus(PlaylistStatus.EXPANDING);
                // Works on whatever the last successful load or expand stored.
                Playlist reference = getCurrentPlaylist();
                if (reference != null) {
                    String pl_id = reference.getId();
                    // All four ids are needed. A missing extra defaults to 0, and
                    // Resources.getStringArray throws Resources.NotFoundException for an id that
                    // does not exist.
                    int fileRid = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titleRid = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descRid = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypeRid = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveit = false;
                    // Needs the EXTRA_SAVE_AFTER_EXPANDING flag and a filename that is not empty.
                    // A null filename with the flag set still sets saveit, which savePlaylist
                    // turns into ERROR_SAVING.
                    if (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
                        // Save expanded playlist.
                        saveit = true;
                    }
                    Playlist pl = null;
                    // A cancel received before expansion begins ends the request immediately,
                    // before any PlaylistExpander is made.
                    if (cancelled) {
                        // Explicitly cancelled.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, reference.getId());
                        return;
                    }
                    else if (reference != null) {
                        // Retrieve application Resources.
                        Resources rsrcs = getResources();
                        if (rsrcs != null) {
                            // Stored in the field so that onStartCommand or onDestroy can call
                            // cancel() on it while build() is in progress.
                            playlistExpander = new PlaylistExpander(reference.getId(), reference.getTitle());
                            if (playlistExpander != null) {
                                // Retrieve track data arrays from App resources.
                                String[] filenames = rsrcs.getStringArray(fileRid);
                                String[] titles = rsrcs.getStringArray(titleRid);
                                String[] descriptions = rsrcs.getStringArray(descRid);
                                String[] trackTypes = rsrcs.getStringArray(trackTypeRid);
                                // Expand the loaded reference playlist using data from the App Resources.
                                pl = playlistExpander.setDescription(reference.getDescription())
                                        .setCategory(reference.getCategory())
                                        .setImage(reference.getImage())
                                        .setFlags(reference.getFlags())
                                        .addTracks(filenames, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // Check if we have been cancelled or interrupted.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        // Cancelled or interrupted.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // Tested after build(), so a cancel during expansion discards any Playlist
                        // produced.
                        broadcastError(null, pl_id);
                    }
                    else if (pl != null) {
                        // Broadcast PLAYLIST_EXPANDED with new Playlist.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (pl != null) {
                            Intent bcIntent = new Intent();
                            bcIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded Playlist replaces the reference before the broadcast
                            // goes out, and any later expand builds on it.
                            setCurrentPlaylist(pl);
                            bcIntent.putExtra(EXTRA_PLAYLIST_ID, pl.getId());
                            sendBroadcast(bcIntent);
                        }
                        // Check if we also need to save the expanded Playlist.
                        if (saveit) {
                            // Happens after the EXPANDED broadcast. The save sends its own
                            // PLAYLIST_SAVED or ERROR broadcast, and status moves on to SAVED or
                            // ERROR_SAVING.
                            savePlaylist(pl, filename);
                        }
                    }
                    else {
                        // Broadcast ERROR_EXPANDING.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        // Reached when getResources() or build() returned null.
                        broadcastError(null, pl_id);
                    }
                }
                else {
                    // No reference Playlist to expand.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // Without a reference there is no playlist id, so only the status is sent.
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // Save the current Playlist.
                setStatus(PlaylistStatus.SAVING);
                // Uses currentPlaylist as it stands. With nothing loaded yet, savePlaylist ends in
                // ERROR_SAVING.
                Playlist topl = getCurrentPlaylist();
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(topl, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Request to cancel Playlist loading and expanding was already handled in onStartCommand().
            }
        }
    }

    /**
     * Called on the main thread for each start request, ahead of queuing, so a cancel is seen
     * while the worker is still handling an earlier Intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Handle cancel asap that way we can try to stop any ongoing load/expand task.
        if (intent != null) {
            // Even the cancel Intent is handed to super below and queued, and it later hits the
            // empty ACTION_CANCEL branch.
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // The flag stops requests that have not begun. The state change and cancel() stop
                // tasks already under way.
                cancelled = true;
                if (playlistStorage != null) {
                    playlistStorage.state = TaskState.CANCELLED;
                }
                if (playlistExpander != null) {
                    // Cancel the expansion of this playlist.
                    playlistExpander.cancel();
                }
                // Stops the service, after which onDestroy cancels any task still pending or
                // running.
                stopSelf();
            }
        }
        // Let the start request run to completion.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * While status is SAVING the storage task is not touched so the save can complete. Otherwise
     * it is cancelled only if pending or running, and a pending or running expansion is cancelled
     * in any status.
     */
    @Override
    public void onDestroy() {
        if (!(status == PlaylistStatus.SAVING)) {
            // Unless a Playlist is being saved, cancel any pending or running storage task.
            if (playlistStorage != null) {
                if (playlistStorage.isPending() || playlistStorage.isRunning()) {
                    // Cancel the storage task.
                    playlistStorage.state = TaskState.CANCELLED;
                }
            }
        }
        // If we are currently Expanding a Playlist, also cancel that.
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            // Cancel the expansion of this playlist.
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Uses the stored status instead of a field, so callers need only a ContextWrapper, not the
     * service instance.
     */
    static boolean isExpanding(ContextWrapper cntxt)
    {
        return getStatus(cntxt) == PlaylistStatus.EXPANDING;
    }

    /**
     * Only LOADING and EXPANDING count. Finished states such as FRESH, STALE or EXPANDED return
     * false.
     */
    static boolean isLoadingOrExpanding(ContextWrapper cntxt)
    {
        PlaylistStatus status = getStatus(cntxt);
        return status == PlaylistStatus.LOADING
               || status == PlaylistStatus.EXPANDING;
    }

    /**
     * During an expand that also saves, status passes EXPANDING, EXPANDED, then SAVING, so this
     * returns false for the moment status is EXPANDED.
     */
    static boolean isSavingOrExpanding(ContextWrapper cntxt)
    {
        PlaylistStatus status = getStatus(cntxt);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    // SharedPreferences Mode.
    private static final int SHARED_PREFS_MODE = Context.MODE_PRIVATE;

    // Default maximum age of a saved playlist before it is considered stale: 24 hours.
    public static final long DEFAULT_MAX_AGE = (long) 24*60*60*1000;

    // PlaylistManager request actions:
    private static final String ACTION_LOAD = "com.mivorio.dev450419.app527921.Audio96225.PlaylistManager.action.LOAD";
    /**
     * These actions and the broadcasts carry the Audio96225 segment, but the extra keys below are
     * the same strings used by Audio96112_PlaylistManager.
     */
    private static final String ACTION_EXPAND = "com.mivorio.dev450419.app527921.Audio96225.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev450419.app527921.Audio96225.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.mivorio.dev450419.app527921.Audio96225.PlaylistManager.action.CANCEL";

    public static final String EXTRA_FILENAME = "com.mivorio.dev450419.app527921.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev450419.app527921.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev450419.app527921.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev450419.app527921.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev450419.app527921.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev450419.app527921.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_MAX_AGE = "com.mivorio.dev450419.app527921.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_STATUS = "com.mivorio.dev450419.app527921.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev450419.app527921.PlaylistManager.extra.PLAYLIST_ID";

    // PlaylistManager broadcast Intents:
    public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev450419.app527921.Audio96225.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev450419.app527921.Audio96225.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev450419.app527921.Audio96225.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev450419.app527921.Audio96225.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev450419.app527921.Audio96225.PlaylistManager.broadcast.ERROR";


    /**
     * Yields a Playlist only for an uncancelled, successful and fresh load. Any other outcome
     * yields null, with status explaining why.
     */
    private Playlist loadPlaylist(String filename, long maxage) {

        Playlist pl = null;

        playlistStorage = new PlaylistCache();
        if (playlistStorage != null) {
            try {
                // Read before load() so that reading time does not add to the measured age.
                long now = System.currentTimeMillis();
                playlistStorage.load(this, filename);
                if (!playlistStorage.isCancelled() && !playlistStorage.hasFailed()) {
                    // Example: maxage 86,400,000 and a timestamp 100,000,000 ms before now give a
                    // diff above maxage, so the result is STALE and null. A future timestamp gives
                    // a negative diff and is STALE as well.
                    long diff = now - playlistStorage.timestamp;
                    if (maxage > 0 && (diff < 0 || diff > maxage)) {
                        // The load Playlist was stale.
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        // The load Playlist was NOT stale.
                        pl = playlistStorage.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException fnf) {
                // Must come before the IOException clause because FileNotFoundException is a
                // subclass; otherwise NOT_FOUND would never be reported.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return pl;
    }

    // Shared preferences used to store the status of the playlist.
    private static final String SHARED_PREFS_NAME = "com.mivorio.dev450419.app527921.Audio96225.PlaylistManager";

    // Shared preferences key used to store the status of the current playlist operation.
    private static final String KEY_STATUS = "STATUS";

    /**
     * Gives UNKNOWN when no status was stored. This class keeps a prefs file separate from
     * Audio96112_PlaylistManager's, so the two report independently, and valueOf accepts the
     * pls.name() strings setStatus writes.
     */
    static PlaylistStatus getStatus(ContextWrapper cw)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Load the status from the shared preference store.
        SharedPreferences prefs = cw.getSharedPreferences(SHARED_PREFS_NAME, SHARED_PREFS_MODE);
        if (prefs != null && prefs.contains(KEY_STATUS)) {
            String statdesc = prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statdesc);
        }
        return status;
    }

    /**
     * A null Playlist, a null or empty filename, or an IOException all end in ERROR_SAVING with
     * BROADCAST_ERROR. Only success returns early after PLAYLIST_SAVED.
     */
    private void savePlaylist(Playlist pl, String filename) {
        if (pl != null) {
            if (filename != null && !"".equals(filename)) {
                setStatus(PlaylistStatus.SAVING);
                // Overwrites any load task held in playlistStorage. onDestroy then finds this save
                // task and, with status SAVING, leaves it running.
                playlistStorage = new PlaylistCache(pl);
                if (playlistStorage == null) {
                    return;
                }
                // Save this Playlist to file storage.
                try {
                    playlistStorage.save(this, filename);
                    // Stored before the broadcast so that a receiver reading the status finds
                    // SAVED.
                    setStatus(PlaylistStatus.SAVED);
                    // Broadcast PLAYLIST_SAVED.
                    Intent bcIntent = new Intent();
                    bcIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    bcIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(bcIntent);
                    return;
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        // Something went WRONG.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Keeps the field, read by this instance, and the SharedPreferences value, read by the static
     * helpers, in step. The blocking commit() runs only from worker-thread paths, so the main
     * thread does not wait on the write.
     */
    private void setStatus(PlaylistStatus pls) {
        // Store the PlaylistStatus.
        status = pls;
        // Save the latest status in the shared prefs.
        SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, SHARED_PREFS_MODE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(KEY_STATUS, pls.name());
                // Commit synchronously.
                editor.commit();
            }
        }
    }

    /**
     * The status name is read from the field, so the caller must store the failure status before
     * calling. Filename and id appear only when not null, so receivers must handle their absence.
     */
    private void broadcastError(String filename, String pl_id) {
        // Broadcast ERROR.
        Intent bcIntent = new Intent();
        bcIntent.setAction(BROADCAST_ERROR);
        bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bcIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            bcIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (pl_id != null) {
            bcIntent.putExtra(EXTRA_PLAYLIST_ID, pl_id);
        }
        sendBroadcast(bcIntent);
    }
}
