/*
 * Handles LOAD, EXPAND, SAVE and CANCEL intents for playlists on an IntentService worker thread.
 * LOAD accepts a cached file only if it is younger than a maximum age, EXPAND builds a full
 * playlist from the static current playlist plus string-array resources, and SAVE writes the
 * current playlist to a file. Every step writes a PlaylistStatus to a volatile field and to a
 * private preferences file read by the static helpers, and every outcome is broadcast.
 * onStartCommand intercepts CANCEL on the main thread and flags the active cache task and builder.
 * EXPAND requires a current playlist set earlier.
 */
package com.mivorio.dev450419.app527921;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio95375_PlaylistManager extends IntentService
{
    /**
     * Preferences file and key where updateStatus persists the status name and where readStatus
     * looks for it.
     */
    private static final String PREF_FILE = "com.mivorio.dev450419.app527921.Audio95375.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * Written by onStartCommand on the main thread and read by the worker thread, hence volatile.
     * It is never cleared, so after one CANCEL every later LOAD or EXPAND on this instance reports
     * a cancellation.
     */
    private volatile boolean cancelled;
    /**
     * Cache task for the current load or save. Other threads may set its state to CANCELLED
     * through onStartCommand or onDestroy.
     */
    private volatile PlaylistCache playlistFile;
    /**
     * Builder of the last EXPAND on this instance. The LOAD branch also checks it when deciding
     * whether a load was cancelled.
     */
    private volatile PlaylistBuilder builder;

    /**
     * Static, so it survives across service instances. LOAD and EXPAND assign it on the worker
     * thread, and EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;
    /**
     * Latest status. Broadcasts carry this field's name, and onDestroy checks it so that a save is
     * left running.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio95375_PlaylistManager() {
        super("Audio95375_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the playlist only when the cache loads and is fresh, and null otherwise. The time is
     * taken before load, so the load duration is not counted in the age. Example with the default
     * threshold of 86,400,000 ms: a timestamp 5 hours old gives an age of 18,000,000 and FRESH,
     * while one 2 days old gives 172,800,000 and STALE. A threshold of zero or less disables the
     * check, and a timestamp in the future gives a negative age, which is STALE. A cancelled or
     * failed cache writes no status, so LOADING remains.
     */
    private Playlist loadPlaylist(String filename, long staleThresholdMillisecs) {
        Playlist result = null;
        playlistFile = new PlaylistCache();
        if (playlistFile != null) {
            try {
                long now = System.currentTimeMillis();
                playlistFile.load(this, filename);
                if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
                    long age = now - playlistFile.timestamp;

                    if (staleThresholdMillisecs <= 0 || (age >= 0 && age <= staleThresholdMillisecs)) {
                        result = playlistFile.getPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                    } else {
                        updateStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is caught before the broader IOException, so a missing
                // file yields NOT_FOUND instead of ERROR_LOADING.
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Works from any ContextWrapper because it reads only the preferences file. It returns UNKNOWN
     * when nothing has been stored. An unknown stored name makes Enum.valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            String statusName = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(statusName);
        }
        return result;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saves to the named file and broadcasts PLAYLIST_SAVED on success. A null playlist, a null or
     * empty filename, or an IOException all leave saveFailed true, which leads to ERROR_SAVING and
     * an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String save4Later) {
        boolean saveFailed = true;
        if (playlist != null && save4Later != null && ! "".equals(save4Later)) {
            updateStatus(PlaylistStatus.SAVING);
            playlistFile = new PlaylistCache(playlist);
            if (playlistFile == null) return;
            try {
                playlistFile.save(this, save4Later);
                saveFailed = false;
                updateStatus(PlaylistStatus.SAVED);
                Intent broadcast = new Intent();
                broadcast.setAction("com.mivorio.dev450419.app527921.Audio95375.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.FILENAME", save4Later);
                sendBroadcast(broadcast);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (saveFailed) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(save4Later, null);
        }

    }

    /**
     * The field is updated before the preferences are. commit writes synchronously, so a
     * readStatus call made after this returns sees the new status.
     */
    private void updateStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor =  prefs.edit();
            if (editor != null) {
                editor.putString(PREF_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Reads the status field for its extra, so callers set the status first, as all callers in
     * this class do. A null filename or id is left out of the intent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev450419.app527921.Audio95375.PlaylistManager.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
            broadcast.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null)
            broadcast.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(broadcast);
    }

    /**
     * These helpers compare against the persisted status, which reflects the last step any
     * instance recorded.
     */
    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Cancels unfinished work at teardown. The builder is cancelled only while it is running or
     * pending.
     */
    @Override
    public void onDestroy() {
        // a save in progress is left to finish
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null && (playlistFile.isRunning() || playlistFile.isPending()))
                playlistFile.state = TaskState.CANCELLED;
        }
        if (builder != null && (builder.isRunning() || builder.isPending()))
            builder.cancel();
        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     * When all requests have been handled, the IntentService stops itself,
     * so you should not call {@link #stopSelf}.
     *
     * @param intent The value passed to {@link
     *               android.content.Context#startService(Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // When the MAX_AGE extra is missing, the threshold defaults to
            // AlarmManager.INTERVAL_DAY, which is one day in milliseconds.
            if ("com.mivorio.dev450419.app527921.Audio95375.PlaylistManager.action.LOAD".equals(action)) {
                updateStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.FILENAME");
                final long staleThresholdMillisecs = intent.getLongExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.MAX_AGE_MILLISECS", AlarmManager.INTERVAL_DAY);

                // An absent or empty filename fails before any file is touched.
                if (filename == null || "".equals(filename)) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, staleThresholdMillisecs);
                    // Cancellation wins over a returned playlist, so a cancel arriving during the
                    // load reports CANCELLED_LOADING.
                    if (cancelled
                            || (playlistFile != null && playlistFile.isCancelled())
                            || (builder != null && builder.isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.mivorio.dev450419.app527921.Audio95375.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The current playlist changes only on a successful load. The
                            // broadcast carries just the filename.
                            currentPlaylist = playlist;
                            broadcast.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcast);
                        }
                    } else {
                        // No playlist and no cancel: the status extra says why, as NOT_FOUND,
                        // STALE, ERROR_LOADING, or LOADING when the cache failed without throwing.
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.mivorio.dev450419.app527921.Audio95375.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.STATUS", status.name());
                        broadcast.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcast);
                    }
                }
            } else if ("com.mivorio.dev450419.app527921.Audio95375.PlaylistManager.action.EXPAND".equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);
                // Uses the current playlist as a skeleton, copying its metadata into a new builder
                // and adding tracks from four string arrays.
                Playlist playlistSkeleton = currentPlaylist;
                if (playlistSkeleton != null) {
                    String playlistId = playlistSkeleton.getId();
                    Playlist playlist = null;
                    // Missing resource-id extras default to 0, which matches no resource.
                    int resIdFiles = intent.getIntExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.FILES_RES_ID", 0);
                    int resIdTitles = intent.getIntExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int resIdDescriptions = intent.getIntExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int resIdTrackTypes = intent.getIntExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    String filename = intent.getStringExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.FILENAME");
                    // Only an empty filename is excluded, so a null filename still lets the save
                    // run. savePlaylist then rejects the null filename with ERROR_SAVING.
                    boolean saveAfterExpanding = (!"".equals(filename))
                            && intent.getBooleanExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // On cancel this reports once and builds nothing. The status check below then
                    // keeps the outcome from being reported a second time.
                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistSkeleton.getId());
                    } else if (playlistSkeleton != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            builder = new PlaylistBuilder(playlistSkeleton.getId(), playlistSkeleton.getTitle());
                            if (builder != null) {
                                // A missing resource throws Resources.NotFoundException. Catching
                                // it leaves playlist null, which becomes ERROR_EXPANDING below.
                                try {
                                String[] filenames = resources.getStringArray(resIdFiles);
                                String[] titles = resources.getStringArray(resIdTitles);
                                String[] details = resources.getStringArray(resIdDescriptions);
                                String[] trackTypes = resources.getStringArray(resIdTrackTypes);
                                playlist = builder
                                        .setDescription(playlistSkeleton.getDescription())
                                        .setImageUrl(playlistSkeleton.getImageUrl())
                                        .setAuthor(playlistSkeleton.getAuthor())
                                        .setCategory(playlistSkeleton.getCategory())
                                        .addTracks(filenames, titles, details, trackTypes)
                                        .build();
                                } catch (Resources.NotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // Reaching this branch with this status only happens through the cancel path
                    // above, since updateStatus was last called with EXPANDING.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported above.
                    } else if (builder != null && builder.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        updateStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.mivorio.dev450419.app527921.Audio95375.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the skeleton, so a later SAVE writes
                            // the full track list.
                            currentPlaylist = playlist;
                            broadcast.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcast);
                        }
                        // The save follows the PLAYLIST_EXPANDED broadcast. The status moves from
                        // EXPANDED to SAVING, and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // There is no current playlist to expand, so the error broadcast has neither a
                    // filename nor a playlist id.
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev450419.app527921.Audio95375.PlaylistManager.action.SAVE".equals(action)) {
                // SAVING is written before validation so that onDestroy leaves the cache task
                // alone. Invalid input ends in ERROR_SAVING inside savePlaylist.
                updateStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist,
                        intent.getStringExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.FILENAME"));
            } else if ("com.mivorio.dev450419.app527921.Audio95375.PlaylistManager.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so CANCEL can interrupt an intent
     * already being handled on the worker. stopSelf requests that the service stop. The CANCEL
     * intent still goes to super and reaches onHandleIntent, where it does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.mivorio.dev450419.app527921.Audio95375.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (playlistFile != null)
                playlistFile.state = TaskState.CANCELLED;
            if (builder != null)
                builder.cancel();
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
