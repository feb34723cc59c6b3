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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a background thread.
 */
public class Audio94265_PlaylistManager extends IntentService {

    // Definition of actions
    // - LOAD: used to load the selected playlist
    // - CANCEL: used to cancel the loading or expanding of a playlist
    // - EXPAND: used to expand the downloaded or selected playlist
    // - SAVE: used to save the downloaded or selected playlist
    protected static final String ACTION_CANCEL = "com.mivorio.dev450419.app527921.Audio94265.PlaylistManager.action.CANCEL";
    /**
     * Actions and broadcasts carry the Audio94265 segment, so requests and results for this
     * manager are kept apart from other managers' intents.
     */
    protected static final String ACTION_EXPAND = "com.mivorio.dev450419.app527921.Audio94265.PlaylistManager.action.EXPAND";
    protected static final String ACTION_LOAD = "com.mivorio.dev450419.app527921.Audio94265.PlaylistManager.action.LOAD";
    protected static final String ACTION_SAVE = "com.mivorio.dev450419.app527921.Audio94265.PlaylistManager.action.SAVE";

    // Definition of extras
    // - DESCRIPTIONS_RES_ID: use to pass the resource id of the string
    //   array with the audio descriptions
    // - FILENAME: used to pass the name of the file to be loaded or saved
    // - FILES_RES_ID: use to pass the resource id of the string array with
    //   the audio files
    // - MAX_AGE_MILLISECS: used to pass the maximum age, expressed in
    //   milliseconds, of a playlist when loading
    // - PLAYLIST_ID: used to pass the id of a playlist
    // - SAVE_AFTER_EXPANDING: used on expanding to save the downloaded
    //   playlist to a file, passing the filename in the FILENAME extra
    // - STATUS: used to pass the status of the playlist manager
    // - TITLES_RES_ID: use to pass the resource id of the string array
    //   with the audio titles
    // - TRACK_TYPES_RES_ID: use to pass the resource id of the string array
    //   with the audio track types
    protected static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev450419.app527921.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    /**
     * Extra keys carry no Audio94265 segment, so they are the same strings
     * Audio94267_PlaylistManager uses.
     */
    protected static final String EXTRA_FILENAME = "com.mivorio.dev450419.app527921.PlaylistManager.extra.FILENAME";
    protected static final String EXTRA_FILES_RES_ID = "com.mivorio.dev450419.app527921.PlaylistManager.extra.FILES_RES_ID";
    protected static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev450419.app527921.PlaylistManager.extra.MAX_AGE_MILLISECS";
    protected static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev450419.app527921.PlaylistManager.extra.PLAYLIST_ID";
    protected static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev450419.app527921.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    protected static final String EXTRA_STATUS = "com.mivorio.dev450419.app527921.PlaylistManager.extra.STATUS";
    protected static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev450419.app527921.PlaylistManager.extra.TITLES_RES_ID";
    protected static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev450419.app527921.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    // Definition of broadcasts
    // - PLAYLIST_EXPANDED: used to broadcast that a playlist has been
    //   expanded
    // - PLAYLIST_LOADED: used to broadcast that a playlist has been loaded
    // - PLAYLIST_NOT_LOADED: used to broadcast that a playlist has not
    //   been loaded
    // - PLAYLIST_SAVED: used to broadcast that a playlist has been saved
    // - ERROR: used to broadcast that an error has occurred
    protected static final String BROADCAST_ERROR = "com.mivorio.dev450419.app527921.Audio94265.PlaylistManager.broadcast.ERROR";
    protected static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev450419.app527921.Audio94265.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    protected static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev450419.app527921.Audio94265.PlaylistManager.broadcast.PLAYLIST_LOADED";
    protected static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev450419.app527921.Audio94265.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    protected static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev450419.app527921.Audio94265.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /**
     * Static, so one playlist is shared by every instance of this class in the process and
     * outlives a single run of the service. LOAD and EXPAND write it; EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Fields here are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent runs on the worker thread. This flag is set only by CANCEL and never reset
     * here, so every request this instance handles after a cancel is reported as cancelled.
     */
    private volatile boolean cancelled;
    private volatile PlaylistExpander expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistCache playlistFile;

    /**
     * This is the implementation of the IntentService
     */
    public Audio94265_PlaylistManager() {
        super("Audio94265_PlaylistManager");
    }

    /**
     * Get the current playlist
     *
     * @return the current playlist (null if not available)
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Read current status of the PlaylistManager
     *
     * @param ctx the caller context
     * @return  the status of the PlaylistManager
     */
    static PlaylistStatus readStatus (ContextWrapper ctx) {
        // Status lives in a preferences file named after Audio94265, separate from other managers.
        // A missing key reads as UNKNOWN.
        PlaylistStatus operationStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = null;

        // Get shared preferences for managing status
        prefs = ctx.getSharedPreferences("com.mivorio.dev450419.app527921.Audio94265.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            // Get the PlaylistManager status
            if (prefs.contains("STATUS")) {
                String s = prefs.getString("STATUS",
                        PlaylistStatus.UNKNOWN.name());
                // Stored strings come from setStatus as PlaylistStatus names, so valueOf maps them
                // back. Renaming an enum constant would make an older stored value throw
                // IllegalArgumentException.
                operationStatus =
                        PlaylistStatus.valueOf(s);

            }
        }
        return operationStatus;
    }

    /**
     * Set the curent playlist
     *
     * @param pl the playlist to set as the current one
     */
    static void setCurrentPlaylist (Playlist pl) {
        currentPlaylist = pl;
    }

    /**
     * Check if expanding a playlist
     *
     * @param ctx the caller context
     * @return true if expanding a playlist; false otherwise
     */
    static boolean isExpanding(ContextWrapper ctx) {
        // Reads the persisted status, which stays as last written until the next setStatus, even
        // after the service has stopped.
        return readStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    /**
     * Check if loading or expanding a playlist
     *
     * @param ctx the caller context
     * @return true if loading or expanding a playlist; false otherwise
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus s = readStatus(ctx);
        return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
    }

    /**
     * Check if saving or expanding a playlist
     *
     * @param ctx the caller context
     * @return true if saving or expanding a playlist; false otherwise
     */
    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus s = readStatus(ctx);
        return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
    }

    /**
     * Called when the IntentService is created
     */
    @Override
    public void onCreate(){
        super.onCreate();
    }

    /**
     * Called when the IntentService is destroyed.
     */
    @Override
    public void onDestroy() {
        // While saving, the cache task is left running so a save in progress is not cut off when
        // the service is destroyed. A load in progress is cancelled.
        if (status != PlaylistStatus.SAVING) {
            // Not saving, therefore cancel any loading still in progress
            if (playlistFile != null && (playlistFile.isPending()
                    || playlistFile.isRunning())) {
                // Cancel the work in progress
                playlistFile.state = TaskState.CANCELLED;
            }
        }

        if (expander != null  && (expander.isPending() || expander.isRunning())) {
            // Cancel the work in progress
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Handle the request to start the Playlist Manager
     *
     * @param intent the intent describing the action to perform
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        long maxAge = 0L;
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Set status as "loading a playlist"
                setStatus(PlaylistStatus.LOADING);

                // Extract the required parameters (default maximum age: one day)
                String fileName = intent.getStringExtra(
                        EXTRA_FILENAME);
                // The default 86400000 ms is 24 × 60 × 60 × 1000, one day. A value of 0 or less
                // turns off the age check in loadPlaylist.
                maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000L);

                Playlist result = null;
                if (fileName != null && !"".equals(fileName)) {
                    // Load the playlist
                    result = loadPlaylist(fileName, maxAge);

                    // Any of three signals discards the result: the cancelled flag from
                    // onStartCommand, a cancelled cache task, or a cancelled expander left from an
                    // EXPAND handled earlier by this instance.
                    if (!cancelled &&
                            (playlistFile == null || !playlistFile.isCancelled()) &&
                            (expander == null || !expander.isCancelled())) {
                        // Broadcast the results
                        if (result != null) {
                            if (result != null) {
                                // Create an intent to broadcast the results
                                Intent resultIntent = new Intent();
                                // The playlist is stored before the broadcast is sent, so a
                                // receiver calling getCurrentPlaylist() already sees it.
                                resultIntent.setAction(
                                        BROADCAST_PLAYLIST_LOADED);
                                resultIntent.addCategory(
                                        Intent.CATEGORY_DEFAULT);
                                // Store the loaded playlist; callers read it
                                // via getCurrentPlaylist() upon receiving the
                                // broadcast
                                Audio94265_PlaylistManager.setCurrentPlaylist(result);
                                // Add the name of the loaded playlist file
                                resultIntent.putExtra(EXTRA_FILENAME, fileName);
                                // Send the broadcast
                                sendBroadcast(resultIntent);
                            }
                        }
                        else {
                            // Create an intent to broadcast the error
                            Intent resultIntent = new Intent();
                            // Reached when loading was not cancelled but gave no playlist.
                            // EXTRA_STATUS tells why: STALE, NOT_FOUND, ERROR_LOADING, or still
                            // LOADING when the cache reported a failure without throwing.
                            resultIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Add status to the intent
                            resultIntent.putExtra(EXTRA_STATUS, status.name());
                            // Add the name of the loaded playlist file
                            resultIntent.putExtra(EXTRA_FILENAME, fileName);
                            // Send the broadcast
                            sendBroadcast(resultIntent);
                        }
                    }
                    else {
                        // Set the status as "loading cancelled"
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        // A cancelled load goes out as BROADCAST_ERROR with CANCELLED_LOADING, not
                        // as PLAYLIST_NOT_LOADED.
                        broadcastError(fileName, null);
                    }
                }
                else {
                    // Error: the provided fileName is invalid
                    // Set the status as "error"
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }

            }
            else if (ACTION_EXPAND.equals(action)) {
                // Set status as "expanding a playlist"
                setStatus(PlaylistStatus.EXPANDING);

                // Get currently loaded or downloaded playlist
                Playlist downloadedPlaylist =
                        Audio94265_PlaylistManager.getCurrentPlaylist();
                if (downloadedPlaylist != null) {
                    // Kept apart from result so error broadcasts after a failed or cancelled
                    // expansion still name the source playlist.
                    String srcPlaylistID = downloadedPlaylist.getId();

                    // Extract parameters
                    int fileIDS = intent.getIntExtra(
                            EXTRA_FILES_RES_ID, 0);
                    int titleIDS = intent.getIntExtra(
                            EXTRA_TITLES_RES_ID, 0);
                    int descIDS = intent.getIntExtra(
                            EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesIDS = intent.getIntExtra(
                            EXTRA_TRACK_TYPES_RES_ID, 0);
                    String fileName = intent.getStringExtra(
                            EXTRA_FILENAME);
                    boolean saveAfterExpand = false;
                    // An empty name turns saving off here. A null name with the flag set still
                    // reaches savePlaylist, which reports ERROR_SAVING.
                    if (!"".equals(fileName) && intent.getBooleanExtra(
                            EXTRA_SAVE_AFTER_EXPANDING, false)) {
                        saveAfterExpand = true;
                    }

                    Playlist result = null;

                    // A cancel seen before expansion builds no expander and reports
                    // CANCELLED_EXPANDING with the source id.
                    if (cancelled) {
                        // Set status as "expanding cancelled"
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, downloadedPlaylist.getId());
                        return;
                    }
                    else if (downloadedPlaylist != null) {
                        // Expand the playlist
                        Resources res = getResources();
                        // The expander is stored in the field before building, so onStartCommand
                        // or onDestroy can cancel it while build() runs.
                        if (res != null) {
                            // Create a playlist expander
                            expander = new PlaylistExpander(downloadedPlaylist.getId(),
                                    downloadedPlaylist.getTitle());
                            // Each of the four resource ids read below must name a string array.
                            // The default 0 is not a valid resource id, and getStringArray throws
                            // Resources.NotFoundException for it.
                            if (expander != null) {
                                // Get arrays
                                String[] files = res.getStringArray(fileIDS);
                                String[] titles = res.getStringArray(titleIDS);
                                String[] descs = res.getStringArray(descIDS);
                                String[] types = res.getStringArray(trackTypesIDS);

                                result = expander.setDescription(
                                        downloadedPlaylist.getDescription()).setImage(
                                        downloadedPlaylist.getImage()).setLink(
                                        downloadedPlaylist.getLink()).setCategory(
                                        downloadedPlaylist.getCategory()).addTracks(
                                        files, titles, descs, types).build();

                            }
                        }
                    }

                    // Checked before the result, so a playlist finished just as a cancel arrived
                    // is dropped and never becomes the current playlist.
                    if (expander != null && expander.isCancelled()) {
                        // Notify the completion status
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, srcPlaylistID);
                    }
                    else if (result != null) {
                        // Notify the completion status
                        setStatus(PlaylistStatus.EXPANDED);

                        // Broadcast the results
                        if (result != null) {
                            // Create an intent to broadcast the results
                            Intent resultIntent = new Intent();
                            resultIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Store the expanded playlist; callers read it
                            // via getCurrentPlaylist() upon receiving the
                            // broadcast
                            Audio94265_PlaylistManager.setCurrentPlaylist(result);
                            // Add the ID of the expanded playlist
                            resultIntent.putExtra(EXTRA_PLAYLIST_ID, result.getId());
                            // Send the broadcast
                            sendBroadcast(resultIntent);
                        }
                        // Saving runs after the EXPANDED broadcast, so receivers get that first
                        // and then a separate PLAYLIST_SAVED or ERROR broadcast.
                        if (saveAfterExpand) {
                            // Save the expanded playlist
                            savePlaylist(result, fileName);
                        }
                    }
                    else {
                        // Error: the playlist could not be expanded
                        // Set the status as "error"
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, srcPlaylistID);
                    }
                }
                else {
                    // Error: no playlist to expand is available
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // EXPAND needs a playlist already set by a LOAD or an earlier EXPAND in this
                    // process. Otherwise the error carries neither file name nor id.
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // Set status as "saving the downloaded playlist"
                setStatus(PlaylistStatus.SAVING);

                // Extract the required parameters
                String fileName = intent.getStringExtra(
                        EXTRA_FILENAME);
                Playlist downloadedPlaylist =
                        Audio94265_PlaylistManager.getCurrentPlaylist();
                // Saves whatever the static current playlist holds; if that is null, the result is
                // ERROR_SAVING and an error broadcast.
                savePlaylist(downloadedPlaylist, fileName);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }

        }
    }

    /**
     * Called when the service is started
     *
     * @param intent the intent describing the action to handle
     * @param flags additional flags
     * @param startId the start ID of the service request
     * @return the request result
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // onStartCommand runs on the main thread before the intent joins the queue. A CANCEL
            // therefore takes effect while onHandleIntent is still busy, instead of waiting behind
            // earlier work.
            if (ACTION_CANCEL.equals(action)) {
                // Cancellation of the work is requested
                // Setting cancelled to true makes onHandleIntent report
                // the pending work as cancelled
                cancelled = true;
                if (playlistFile != null) {
                    // Cancel the work in progress
                    playlistFile.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    // Cancel the expanding in progress
                    expander.cancel();
                }
                stopSelf();
            }
        }

        // The CANCEL intent is still passed on and queued; when it reaches onHandleIntent it
        // matches no work and does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Every error broadcast carries the status set just before the call. File name and playlist id
     * are added only when non-null.
     */
    private void broadcastError(String fileName, String playlistID) {
        // Create an intent to broadcast the results
        Intent resultIntent = new Intent();
        resultIntent.setAction(BROADCAST_ERROR);
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Add status to the intent
        resultIntent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            // Add the name of the loaded playlist file
            resultIntent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistID != null) {
            // Add the playlist ID of the expanding playlist
            resultIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }
        // Send the broadcast
        sendBroadcast(resultIntent);
    }

    /**
     * Returns null on every failure and on a stale file, leaving the reason in status. The cache
     * task is stored in the field first so CANCEL can reach it during load().
     */
    private Playlist loadPlaylist(String fileName, long maxAge) {
        Playlist downloadedPlaylist = null;
        // Load the playlist
        playlistFile = new PlaylistCache();
        if (playlistFile != null) {
            // Load the playlist from local cache
            try {
                // Taken before load() so the time spent reading the file does not count toward its
                // age.
                long now = System.currentTimeMillis();
                // A missing file surfaces as FileNotFoundException and becomes NOT_FOUND; any
                // other IOException becomes ERROR_LOADING. The narrower catch must stay first, as
                // Java requires for a subclass.
                playlistFile.load(this, fileName);
                if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
                    // Playlist successfully loaded
                    // If provided, check the age of the file containing the
                    // downloaded playlist
                    long age = now -
                            playlistFile.timestamp;
                    // A negative age, where timestamp is later than now, also counts as stale.
                    // Example: with maxAge 86400000 and timestamp 90000000 ms before now, age
                    // is 90000000, so the status is STALE and no playlist is returned.
                    if (maxAge > 0L && (age < 0L || age > maxAge)) {
                        // The playlist file is available but
                        // older than the specified maximum age
                        // Set the status as "expired playlist"
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        // The playlist file is available but
                        // not older than the specified maximum age
                        // Build the Playlist object
                        downloadedPlaylist = playlistFile.toPlaylist(this);
                        // Set the status as "playlist load"
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            }
            catch(FileNotFoundException fe) {
                // File not found
                // Set status as "playlist not found"
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e1) {
                // Error
                e1.printStackTrace();
                // Set status as "playlist not loaded"
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return downloadedPlaylist;
    }

    private void savePlaylist(Playlist pl, String fileName) {
        // A null playlist, or a null or empty file name, fails at once with ERROR_SAVING. The
        // error broadcast carries the name only when it is non-null.
        if (pl != null && fileName != null && !"".equals(fileName)) {
            // Save the result if required
            setStatus(PlaylistStatus.SAVING);
            // Replacing the field with the save task lets onDestroy see it and, with status
            // SAVING, leave it running.
            playlistFile = new PlaylistCache(pl);
            if (playlistFile != null) {
                // Save the playlist to local cache
                try {
                    playlistFile.save(this, fileName);
                    // SAVED is written before the broadcast, so a receiver calling readStatus()
                    // sees the final state.
                    setStatus(PlaylistStatus.SAVED);

                    // Broadcast the caching result
                    Intent saveIntent = new Intent();
                    saveIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    saveIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Add the name of the saved playlist file
                    saveIntent.putExtra(EXTRA_FILENAME, fileName);
                    // Send the broadcast
                    sendBroadcast(saveIntent);
                }
                catch (IOException e2) {
                    e2.printStackTrace();
                    // Set status as "playlist not saved"
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(fileName, null);
                }
            }
        }
        else {
            // Set status as "playlist not saved"
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    /**
     * The field is updated first, since broadcasts from this instance read it. The name is then
     * persisted so other components can query it through readStatus().
     */
    private void setStatus(PlaylistStatus operationStatus) {
        status = operationStatus;

        SharedPreferences prefs = null;

        // Get shared preferences for managing status
        prefs = getSharedPreferences("com.mivorio.dev450419.app527921.Audio94265.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            // Update status of the PlaylistManager
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("STATUS",
                        operationStatus.name());
                // commit() writes synchronously, so the status is stored before any broadcast that
                // follows. It is called only from the worker thread.
                edit.commit();
            }
        }
    }
}
