/*
 * Loads, expands and saves a playlist on the service's worker thread, driven by LOAD, EXPAND, SAVE
 * and CANCEL action intents, and reports each outcome through broadcasts. The playlist being
 * worked on lives in a static field that is shared through getCurrentPlaylist and
 * setCurrentPlaylist: LOAD fills it, EXPAND reads it and replaces it with a rebuilt copy, and SAVE
 * writes it to a file. Every status change is written to private shared preferences, so the static
 * helpers can report progress from any context without a service instance. CANCEL is handled in
 * onStartCommand on the main thread. It sets a flag and cancels the active cache or expander, and
 * the worker checks both after its current step.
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

public class Audio96276_PlaylistManager extends IntentService {

    /**
     * Holds the cache for the current load or save and is replaced on each call. It is volatile
     * because onStartCommand and onDestroy read it on the main thread while the worker thread
     * assigns it.
     */
    private volatile PlaylistCache fileStore;
    private volatile PlaylistExpander expander;
    /**
     * Holds the last status passed to setStatus. broadcastError and the NOT_LOADED broadcast send
     * this value, so setStatus must run before them.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only a CANCEL intent sets this, and nothing in this class clears it. For the rest of this
     * service instance, a later LOAD ends as CANCELLED_LOADING and a later EXPAND returns early.
     */
    private volatile boolean cancelled;

    /**
     * This field is static, so it outlives any single service instance and is visible to other
     * classes through the static accessors.
     */
    private static Playlist currentPlaylist;

    public Audio96276_PlaylistManager() {
        super("Audio96276_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the cached playlist only when it loaded and is fresh enough. A stale, failed,
     * cancelled or missing file returns null, and the reason is left in status. A maxAgeInMillis
     * of zero or less turns the age check off.
     */
    private Playlist loadPlaylist(String filename, long maxAgeInMillis) {

        Playlist newPlaylist = null;
        fileStore = new PlaylistCache();
        if (fileStore != null) {
            try {
                // The time is read before the load, so the time spent loading does not count
                // toward the file's age.
                long currentTimeInMillis = System.currentTimeMillis();
                fileStore.load(this, filename);
                if (!fileStore.isCancelled() && !fileStore.isFailed()) {
                    long ageInMillis = currentTimeInMillis - fileStore.timestamp;
                    // A negative age, meaning a timestamp in the future, also counts as stale. For
                    // example, with the default maxAge of 86,400,000 and a file saved 90,000,000
                    // ms ago, the status is STALE and null is returned.
                    if (maxAgeInMillis > 0 && (ageInMillis < 0 || ageInMillis > maxAgeInMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        newPlaylist = fileStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (fileStore.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e1) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e2) {
                e2.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return newPlaylist;
    }

    /**
     * Returns UNKNOWN when no status has ever been stored. Enum valueOf throws
     * IllegalArgumentException if the stored text names no PlaylistStatus constant.
     */
    static PlaylistStatus getStoredStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // This preferences name and the STATUS key must match the ones setStatus writes.
        SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev450419.app527921.Audio96276.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Audio96276_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty name, skips straight to ERROR_SAVING. An IOException
     * from save also ends as ERROR_SAVING, in both cases with an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        boolean success = false;

        if (playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            fileStore = new PlaylistCache(playlist);
            if (fileStore != null) {
                try {
                    fileStore.save(this, fileName);
                    setStatus(PlaylistStatus.SAVED);
                    success = true;

                    // The saved broadcast goes out only after save returns without throwing, and
                    // it carries only the file name.
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.mivorio.dev450419.app527921.Audio96276.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.FILENAME", fileName);
                    sendBroadcast(broadcast);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        if (!success) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    /**
     * commit() writes synchronously, so the stored status is on disk before any broadcast that
     * follows, and receivers calling getStoredStatus see it.
     */
    private void setStatus(PlaylistStatus setStatus) {
        status = setStatus;

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev450419.app527921.Audio96276.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Null arguments are left out of the intent, so receivers must treat the FILENAME and
     * PLAYLIST_ID extras as optional.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev450419.app527921.Audio96276.PlaylistManager.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null) {
            broadcast.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            broadcast.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcast);
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = getStoredStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStoredStatus(context);
        // EXPANDING counts for both isLoading and isSaving, so either query reports true during an
        // expand.
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStoredStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish. A pending or running load is cancelled by writing
        // its state field directly.
        if (status != PlaylistStatus.SAVING
                && fileStore != null && (fileStore.isPending() || fileStore.isRunning())) {
            fileStore.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread one intent at a time, so the LOAD, EXPAND and SAVE branches
        // never overlap each other.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev450419.app527921.Audio96276.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filesDir = intent.getStringExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.FILENAME");
                // The default is 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day.
                final long maxAgeInMillis = intent.getLongExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        24 * 60 * 60 * 1000);

                if (filesDir != null && !"".equals(filesDir)) {
                    Playlist playlist = loadPlaylist(filesDir, maxAgeInMillis);

                    // The cancellation checks come first, so even a playlist that loaded
                    // successfully is discarded once CANCEL has arrived.
                    if (cancelled
                            || (fileStore != null && fileStore.isCancelled())
                            || (expander != null && expander.isCancelled())
                            ) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filesDir, null);
                    }
                    else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.mivorio.dev450419.app527921.Audio96276.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist changes only on success. The broadcast carries
                            // just the file name, so receivers fetch the playlist through
                            // getCurrentPlaylist.
                            currentPlaylist = playlist;
                            broadcast.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.FILENAME", filesDir);
                            sendBroadcast(broadcast);
                        }
                    }
                    else {
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.mivorio.dev450419.app527921.Audio96276.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status sent here is usually STALE, NOT_FOUND or ERROR_LOADING. It is
                        // FRESH if the cache loaded but getPlaylist returned null.
                        broadcast.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.STATUS", status.name());
                        broadcast.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.FILENAME", filesDir);
                        sendBroadcast(broadcast);
                    }
                }
                else {
                    // Reached when the FILENAME extra is null or empty.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filesDir, null);
                }
            }
            else if ("com.mivorio.dev450419.app527921.Audio96276.PlaylistManager.action.EXPAND".equals(action)){
                setStatus(PlaylistStatus.EXPANDING);

                Playlist currentPlaylist = getCurrentPlaylist();
                String playlistId = null;
                String[] audioFiles = null;
                String[] itemTitles = null;
                String[] itemDescs = null;
                String[] itemTypes = null;
                String fileName = null;
                boolean saveAfterExpanding = false;
                if (currentPlaylist != null) {
                    playlistId = currentPlaylist.getId();
                    // Each resource id defaults to 0. getStringArray with id 0 throws
                    // Resources.NotFoundException, which is caught below and leaves newPlaylist
                    // null, giving ERROR_EXPANDING.
                    int audioFilesResId = intent.getIntExtra(
                            "com.mivorio.dev450419.app527921.PlaylistManager.extra.FILES_RES_ID",
                            0);
                    int itemTitlesResId = intent.getIntExtra(
                            "com.mivorio.dev450419.app527921.PlaylistManager.extra.TITLES_RES_ID",
                            0);
                    int itemDescsResId = intent.getIntExtra(
                            "com.mivorio.dev450419.app527921.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            0);
                    int itemTypesResId = intent.getIntExtra(
                            "com.mivorio.dev450419.app527921.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            0);
                    fileName = intent.getStringExtra(
                            "com.mivorio.dev450419.app527921.PlaylistManager.extra.FILENAME");

                    // A null fileName passes this test. The save flag can then be true, and
                    // savePlaylist answers with ERROR_SAVING.
                    if (!"".equals(fileName)) {
                        saveAfterExpanding = intent.getBooleanExtra(
                                "com.mivorio.dev450419.app527921.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                false);
                    }

                    Playlist newPlaylist = null;
                    // This early return leaves the status at CANCELLED_EXPANDING and skips any
                    // save.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                        return;
                    } else if (currentPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistExpander(
                                    currentPlaylist.getId(),
                                    currentPlaylist.getTitle());
                            if (expander != null) {
                                try {
                                audioFiles = resources.getStringArray(
                                        audioFilesResId);
                                itemTitles = resources.getStringArray(
                                        itemTitlesResId);
                                itemDescs = resources.getStringArray(
                                        itemDescsResId);
                                itemTypes = resources.getStringArray(
                                        itemTypesResId);

                                // Copies the description, image, updated time and display options
                                // from the current playlist, then adds tracks built from the four
                                // string arrays.
                                newPlaylist = expander
                                        .setDescription(currentPlaylist.getDescription())
                                        .setImageUrl(currentPlaylist.getImageUrl())
                                        .setUpdatedTime(currentPlaylist.getUpdatedTime())
                                        .setDisplayOptions(currentPlaylist.getDisplayOptions())
                                        .addTracks(audioFiles, itemTitles, itemDescs, itemTypes)
                                        .build();
                                } catch (Resources.NotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // Cancellation again wins over a built result, as in LOAD.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (newPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (newPlaylist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.mivorio.dev450419.app527921.Audio96276.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced before the broadcast is sent, so
                            // receivers calling getCurrentPlaylist get the expanded playlist.
                            Audio96276_PlaylistManager.currentPlaylist = newPlaylist;
                            broadcast.putExtra(
                                    "com.mivorio.dev450419.app527921.PlaylistManager.extra.PLAYLIST_ID",
                                    newPlaylist.getId());
                            sendBroadcast(broadcast);
                        }

                        // The save runs after the EXPANDED broadcast, so the status moves on to
                        // SAVING and then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(newPlaylist, fileName);
                        }

                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    // Reached when no playlist has been loaded or set. The error broadcast then
                    // carries neither a file name nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ("com.mivorio.dev450419.app527921.Audio96276.PlaylistManager.action.SAVE".equals(action)) {
                // Saves whatever the shared field holds at this moment. If nothing has been loaded
                // or set, the result is ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist,
                        intent.getStringExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.FILENAME"));
            }
            else if ("com.mivorio.dev450419.app527921.Audio96276.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as each intent arrives, so CANCEL takes effect while the worker
        // is still busy. Every intent, CANCEL included, is still passed to super, which queues it
        // for onHandleIntent.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev450419.app527921.Audio96276.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (fileStore != null) {
                    fileStore.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf() without a start id asks for the service to stop even if other intents
                // are queued, which leads to onDestroy.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

}
