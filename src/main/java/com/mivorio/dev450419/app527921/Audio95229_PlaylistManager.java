/*
 * Runs playlist loading, expansion and saving as queued jobs on a background worker thread, and
 * reports each outcome through broadcasts and a status name kept in shared preferences.
 * onHandleIntent sends a load through loadPlaylist and a PlaylistCache, an expand through a
 * PlaylistExpander fed by four string-array resources, and a save through savePlaylist. A loaded
 * or expanded playlist goes into a static field, and expand and save requests act on that field. A
 * cancel request is handled in onStartCommand on the main thread, which flags the cache or
 * expander that the worker is using.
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

public class Audio95229_PlaylistManager extends IntentService {

    /**
     * Actions of the four requests that onHandleIntent understands; a caller puts one of them on
     * the intent that starts the service.
     */
    public static final String ACTION_LOAD_PLAYLIST = "com.mivorio.dev450419.app527921.Audio95229.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND_PLAYLIST = "com.mivorio.dev450419.app527921.Audio95229.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE_PLAYLIST = "com.mivorio.dev450419.app527921.Audio95229.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.mivorio.dev450419.app527921.Audio95229.PlaylistManager.action.CANCEL";

    /**
     * FILENAME names the cache file for load and save and is sent back in the result broadcasts;
     * MAX_AGE_MILLISECS sets how old a loaded cache may be.
     */
    public static final String EXTRA_FILENAME = "com.mivorio.dev450419.app527921.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev450419.app527921.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Resource IDs of the four string arrays that an expand request turns into entries; each one
     * defaults to 0 when absent.
     */
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev450419.app527921.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev450419.app527921.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev450419.app527921.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev450419.app527921.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev450419.app527921.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Actions of the result broadcasts; every one of them carries Intent.CATEGORY_DEFAULT.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev450419.app527921.Audio95229.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev450419.app527921.Audio95229.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev450419.app527921.Audio95229.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev450419.app527921.Audio95229.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev450419.app527921.Audio95229.PlaylistManager.broadcast.ERROR";

    /**
     * PLAYLIST_ID goes on expand results and expand errors; STATUS holds the name of the
     * PlaylistStatus at the moment a NOT_LOADED or ERROR broadcast is sent.
     */
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev450419.app527921.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.mivorio.dev450419.app527921.PlaylistManager.extra.STATUS";

    private static final String LOG_TAG = "Audio95229_PlaylistManager";

    /**
     * Static, so the result of one job outlives this service instance and can be read later by
     * callers and by expand and save requests.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because the worker thread replaces these objects while onStartCommand and onDestroy
     * read them on the main thread to cancel running work.
     */
    private volatile PlaylistCache playlistCache;
    private volatile PlaylistExpander expander;
    /**
     * Only a cancel request sets this, and it then stays true for the rest of this service
     * instance's life.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status passed to setStatus; getStatus reads the persisted copy
     * instead.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio95229_PlaylistManager() {
        super(LOG_TAG);
    }

    /**
     * Reads the cache file and returns its playlist only when the cache is fresh; otherwise it
     * returns null and leaves the reason in the status. Age is measured from a time taken before
     * load. With the default limit of 86400000 ms, a cache stamped at 1000 and checked at 90000000
     * has an age of 89999000 and is STALE. A negative age, meaning a timestamp in the future, is
     * also stale, and a maxAgeMillisecs of 0 or less turns the check off. If the cache ends up
     * cancelled or still running, no status is set, so the status stays LOADING.
     */
    private Playlist loadPlaylist(String file, long maxAgeMillisecs) {
        Playlist playlist = null;
        playlistCache = new PlaylistCache();
        if (playlistCache != null) {
            try {
                long now = System.currentTimeMillis();
                playlistCache.load(this, file);
                if (!playlistCache.isCancelled() && !playlistCache.isRunning()) {
                    long age = now - playlistCache.timestamp;
                    if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistCache.read(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException ex) {
                // A missing file is an expected result, so only other read errors print a stack
                // trace.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the persisted status through any ContextWrapper, such as an activity, so code outside
     * the service can see it. Mode 0 is Context.MODE_PRIVATE, which is the same file that
     * setStatus writes, and UNKNOWN is returned when nothing has been stored yet.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev450419.app527921.Audio95229.PlaylistManager", 0);
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * Writes the playlist to the named file through a new PlaylistCache and broadcasts
     * PLAYLIST_SAVED on success. A null playlist, a null or empty file name, or an IOException all
     * end in ERROR_SAVING and an error broadcast that carries the file name. The return after the
     * success broadcast keeps the success path from reaching those lines.
     */
    private void savePlaylist(Playlist playlist, String file) {
        if (playlist != null && file != null && !"".equals(file)) {
            setStatus(PlaylistStatus.SAVING);
            playlistCache = new PlaylistCache(playlist);
            if (playlistCache == null) {
                return;
            }
            try {
                playlistCache.save(this, file);
                setStatus(PlaylistStatus.SAVED);
                Intent playlistBroadcastIntent = new Intent();
                playlistBroadcastIntent.setAction(Audio95229_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
                playlistBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                playlistBroadcastIntent.putExtra(EXTRA_FILENAME, file);
                sendBroadcast(playlistBroadcastIntent);
                return;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(file, null);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * All three checks read the persisted status, so from outside the service they reflect the
     * last setStatus call.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Lets callers supply the playlist that a later expand or save request will use, without
     * loading one first.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Marks a cache that is loading or saving as cancelled, and cancels a running or building
     * expander. The cache state is left untouched while the status is SAVING.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if (playlistCache != null && (playlistCache.isLoading() || playlistCache.isSaving())) {
                playlistCache.state = CacheState.CANCELLED;
            }
        }
        if (expander != null && (expander.isRunning() || expander.isBuilding())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread as each request arrives, before it is queued, so a cancel reaches
     * work the worker thread is still doing. The cancel intent is still passed to super and
     * queued, and onHandleIntent does nothing with it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistCache != null) {
                    playlistCache.state = CacheState.CANCELLED;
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
     * This gets invoked on a separate thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // A load sets LOADING first and ends in one of three broadcasts: ERROR when cancelled
            // or when the file name is missing, LOADED with the playlist stored, or NOT_LOADED
            // carrying the status that loadPlaylist left, such as STALE, NOT_FOUND, ERROR_LOADING
            // or still LOADING.
            if (ACTION_LOAD_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                Playlist playlist = null;
                final String file = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000);
                if (file != null && !"".equals(file)) {
                    playlist = loadPlaylist(file, maxAgeMillisecs);
                    // A cancel outranks any playlist that was read, so a cancelled load never
                    // replaces currentPlaylist.
                    if (cancelled ||
                            (playlistCache != null && playlistCache.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(file, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent playlistBroadcastIntent = new Intent();
                                playlistBroadcastIntent.setAction(Audio95229_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
                                playlistBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Stored before the broadcast is sent, so receivers that call
                                // getCurrentPlaylist already get the new playlist.
                                currentPlaylist = playlist;
                                playlistBroadcastIntent.putExtra(EXTRA_FILENAME, file);
                                sendBroadcast(playlistBroadcastIntent);
                            }
                        } else {
                            Intent playlistBroadcastIntent = new Intent();
                            playlistBroadcastIntent.setAction(Audio95229_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
                            playlistBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status here is whatever loadPlaylist set, which tells receivers
                            // why nothing was loaded.
                            playlistBroadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            playlistBroadcastIntent.putExtra(EXTRA_FILENAME, file);
                            sendBroadcast(playlistBroadcastIntent);
                        }
                    }
                } else {
                    // A null or empty file name skips loading altogether.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(file, null);
                }
            } else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
                // An expand rebuilds the current playlist with extra entries and publishes the
                // result as the new current playlist, optionally saving it afterwards.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                Playlist current = currentPlaylist;
                if (current != null) {
                    String playlistId = current.getId();
                    // getStringArray throws for an ID that names no string array, so callers must
                    // supply all four IDs.
                    int fileListResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titleListResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionListResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypeListResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String file = intent.getStringExtra(EXTRA_FILENAME);
                    // A null file name still passes this test; savePlaylist then rejects it and
                    // reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(file) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel received earlier ends the request here, before any expander is
                    // built.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, current.getId());
                        return;
                    } else {
                        if (current != null) {
                            Resources res = this.getResources();
                            if (res != null) {
                                // The expander starts from the current playlist's ID and title,
                                // copies its name, album, artist and genre, and then adds entries
                                // built from the four arrays.
                                expander = new PlaylistExpander(current.getId(), current.getTitle());
                                if (expander != null) {
                                    String[] files = res.getStringArray(fileListResId);
                                    String[] titles = res.getStringArray(titleListResId);
                                    String[] descriptions = res.getStringArray(descriptionListResId);
                                    String[] trackTypes = res.getStringArray(trackTypeListResId);
                                    playlist = expander.setName(current.getName())
                                            .setAlbum(current.getAlbum())
                                            .setArtist(current.getArtist())
                                            .setGenre(current.getGenre())
                                            .addEntries(files, titles, descriptions, trackTypes)
                                            .build();
                                }
                            }
                        }
                    }
                    // onStartCommand may have cancelled the expander during build, so this is
                    // checked before a returned playlist is published.
                    if ((expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent playlistBroadcastIntent = new Intent();
                            playlistBroadcastIntent.setAction(Audio95229_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
                            playlistBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before the broadcast, so receivers already see the expanded
                            // playlist.
                            currentPlaylist = playlist;
                            playlistBroadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(playlistBroadcastIntent);
                        }
                        // The save runs after the EXPANDED broadcast, so receivers get EXPANDED
                        // first and then either SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, file);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no current playlist there is nothing to expand, and the error carries
                    // neither a file name nor an ID.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever currentPlaylist holds; when it is null, savePlaylist reports
                // ERROR_SAVING.
                Playlist playlist = currentPlaylist;
                String file = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, file);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Updates the field and commits to shared preferences synchronously, so a getStatus call made
     * after this returns sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev450419.app527921.Audio95229.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends BROADCAST_ERROR with the current status name, so callers set the status before calling
     * this. The file name and ID are added only when they are not null.
     */
    private void broadcastError(String file, String playlistId) {
        Intent playlistBroadcastIntent = new Intent();
        playlistBroadcastIntent.setAction(Audio95229_PlaylistManager.BROADCAST_ERROR);
        playlistBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        playlistBroadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (file != null) {
            playlistBroadcastIntent.putExtra(EXTRA_FILENAME, file);
        }
        if (playlistId != null) {
            playlistBroadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(playlistBroadcastIntent);

    }
}
