/*
 * Keeps an in-memory audio cache map and acts as a CacheStore by forwarding each interface call to
 * it, with neutral defaults once the map is gone. Downloads, cache saving and cache loading each
 * run in a separate service started by intent (FileDownloader, AudioCacheSaver, AudioCacheLoader).
 * Their outcomes come back as broadcasts to three receivers registered in onCreate, which update
 * item states and re-broadcast them under this service's own AudioCache actions. Saves and loads
 * are coordinated through shared fields: the file being saved or loaded, the file the current map
 * came from, and a load deferred until the current map has been written back.
 */
package com.mivorio.dev450419.app527921;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Callers holding this service can use it directly as the cache, because every CacheStore method
 * goes through the cache field, whichever map it currently holds.
 */
public class AudioCacheService extends Service implements CacheStore {

    /**
     * Each receiver is null until onCreate registers it, and is set back to null by onDestroy, so
     * the null checks keep a receiver from being registered or unregistered twice.
     */
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;

    /**
     * Set to true when a saver or loader service is started, and back to false by the matching
     * receiver on any outcome, or by onCreate and onDestroy.
     */
    boolean saving, loading;
    /**
     * The file whose save or load is in flight. It serves two purposes: a repeat request for the
     * same file is skipped, and a completion broadcast naming any other file is ignored by the
     * receivers. It is null until onCreate sets it to "".
     */
    String savingFileName, loadingFileName;
    /**
     * The file the current map was loaded from, set when the loader reports LOADED. requestLoad
     * and onDestroy write the map back to this file, and an empty value means no file has been
     * loaded yet.
     */
    String pendingSaveFileName = "";
    /**
     * A load that must wait until the current map has been saved; the saver receiver starts it
     * once the save ends, whatever the outcome.
     */
    String pendingLoadFileName = "";

    CacheListener listener;
    /**
     * Replaced in onCreate if it is null or AudioCacheMap.EMPTY, replaced again by the map the
     * loader sends back, and set to null in onDestroy.
     */
    CacheStore cache = new AudioCacheMap();

    /**
     * Skipped when the name is empty, when there is no map, or when the same file is already being
     * saved. Example: while "a.dat" is saving, saveCache("a.dat") does nothing, but
     * saveCache("b.dat") starts a second save and takes over savingFileName.
     */
    private void saveCache (String filename) {
        if (filename != null && filename.length() > 0 && cache != null && !filename.equals(savingFileName)) {
            Intent i = new Intent (this, AudioCacheSaver.class);
            // The cast requires the current map to be an AudioCacheMap; any other CacheStore here
            // would throw ClassCastException.
            i.putExtra("com.mivorio.dev450419.app527921.extra.AUDIO_CACHE", (AudioCacheMap)cache);
            i.putExtra("com.mivorio.dev450419.app527921.extra.FILENAME", filename);
            // The flag and name are set before startService, so a SAVED, CANCELLED or ERROR
            // broadcast for this file finds a matching savingFileName.
            saving = true;
            savingFileName = filename;
            this.startService(i);
        }
    }
    /**
     * Re-announces a finished download under this service's action, carrying the source name, the
     * local path and the autoplay flag. FileDownloaderReceiver calls it.
     */
    final void broadcastDownloaded (String downloadedFileName, String localFileName, boolean autoplay) {
        Intent i = new Intent ();
        i.setAction ("com.mivorio.dev450419.app527921.AudioCache.broadcast.DOWNLOADED");
        i.addCategory (Intent.CATEGORY_DEFAULT);
        i.putExtra("com.mivorio.dev450419.app527921.extra.FROM_URI", downloadedFileName);
        i.putExtra("com.mivorio.dev450419.app527921.extra.TO_PATH", localFileName);
        i.putExtra("com.mivorio.dev450419.app527921.extra.AUTOPLAY", autoplay);
        sendBroadcast(i);
    }
    private final Handler handler = new Handler ();

    /**
     * From API 33 (TIRAMISU), the overload taking RECEIVER_NOT_EXPORTED keeps other apps from
     * delivering to these receivers. Older releases lack that overload, so the two-argument form
     * is used there.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * This and each getter below delegate to the map. When cache is null, as after onDestroy, they
     * return CacheItem.empty(), "", false or CacheState.NONE instead of throwing.
     */
    @Override
    public final CacheItem getItem(String fileName) {
        if (cache != null) {
            return cache.getItem(fileName);
        }
        return CacheItem.empty();
    }

    @Override
    public final String getDirectory() {
        if (cache != null) {
            return cache.getDirectory();
        }
        return "";
    }

    /**
     * Only stored on the service; the map's own listener is set in onCreate and by the loader
     * receiver.
     */
    @Override
    public final void setListener(CacheListener listener) {
        this.listener = listener;
    }

    /**
     * This and the other setters do nothing while cache is null, so calls made after onDestroy are
     * dropped.
     */
    @Override
    public final void setProgress(String fileName, int progress) {
        if (cache != null) {
            cache.setProgress(fileName, progress);
        }
    }

    @Override
    public final void updateItem(String fileName, int progress, CacheState status) {
        if (cache != null) {
            cache.updateItem(fileName, progress, status);
        }
    }

    @Override
    public final void setStatus(String fileName, CacheState status) {
        if (cache != null) {
            cache.setStatus(fileName, status);
        }
    }

    @Override
    public final void setTargetPath(String fileName, String targetPath) {
        if (cache != null) {
            cache.setTargetPath(fileName, targetPath);
        }
    }

    @Override
    public final void setFlag(String fileName, boolean cacheFlag) {
        if (cache != null) {
            cache.setFlag(fileName, cacheFlag);
        }
    }

    @Override
    public final boolean hasItem(String fileName) {
        if (cache != null) {
            return cache.hasItem(fileName);
        }
        return false;
    }
    @Override
    public final boolean isCached(String fileName) {
        if (cache != null) {
            return cache.isCached(fileName);
        }
        return false;
    }
    @Override
    public final CacheState getStatus(String fileName) {
        if (cache != null) {
            return cache.getStatus(fileName);
        }
        return CacheState.NONE;
    }

    @Override
    public final String getFilePath(String fileName) {
        if (cache != null) {
            return cache.getFilePath(fileName);
        }
        return "";
    }

    @Override
    public final String getCacheName(String fileName) {
        if (cache != null) {
            return cache.getCacheName(fileName);
        }
        return "";
    }

    @Override
    public final String getTempPath(String fileName) {
        if (cache != null) {
            return cache.getTempPath(fileName);
        }
        return "";
    }

    /**
     * Returns false for a null or empty name, or when there is no map. A download starts when
     * reDownload is set or the item is not cached. Example: if isCached("x") is true, the file
     * exists and reDownload is false, the item becomes READY, ALREADY_IN_CACHE is broadcast and
     * true is returned without touching the network.
     */
    public final boolean download (String fileName, boolean reDownload, boolean autoplay) {
        if (cache != null && fileName != null && fileName.length() > 0) {
            if (reDownload || !cache.isCached(fileName)) {
                return downloadFile(fileName, autoplay);
            } else {
                String filePath = cache.getFilePath(fileName);
                // The cached flag lives in the map, so the file can be missing on disk even while
                // the flag is set. In that case it is fetched again.
                File f = new File(filePath);
                if (!f.exists()) {
                    return downloadFile (fileName, autoplay);
                } else {
                    // The READY status is set before the broadcast goes out, so listeners reacting
                    // to ALREADY_IN_CACHE already see READY in the map.
                    cache.setStatus(fileName, CacheState.READY);
                    Intent i = new Intent();
                    i.setAction("com.mivorio.dev450419.app527921.AudioCache.broadcast.ALREADY_IN_CACHE");
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.putExtra("com.mivorio.dev450419.app527921.extra.FROM_URI", fileName);
                    i.putExtra("com.mivorio.dev450419.app527921.extra.TO_PATH", filePath);
                    i.putExtra("com.mivorio.dev450419.app527921.extra.AUTOPLAY", autoplay);
                    sendBroadcast (i);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * With no network, returns false and leaves the item's state unchanged. Otherwise the item is
     * marked QUEUED and the FileDownloader service is started; further progress arrives through
     * FileDownloaderReceiver.
     */
    private boolean downloadFile(String fileName, boolean autoplay) {
        if (NetworkState.isAvailable()) {
            cache.setStatus(fileName, CacheState.QUEUED);
            File f = new File (cache.getDirectory());
            // The result is ignored; mkdirs returns false when the directory already exists, and
            // that case needs no handling.
            f.mkdirs();
            String tempPath = cache.getTempPath(fileName);
            // The temp path is recorded as the target before getFilePath is read for TO_PATH
            // below.
            cache.setTargetPath(fileName, tempPath);
            Intent i = new Intent(this, FileDownloader.class);
            i.putExtra("com.mivorio.dev450419.app527921.extra.FROM_URI", fileName);
            i.putExtra("com.mivorio.dev450419.app527921.extra.TO_PATH", cache.getFilePath(fileName));
            // The downloader gets an audio Accept header, overwrite off, and text/html listed as
            // an unacceptable MIME type for it to check against the response.
            i.putExtra("com.mivorio.dev450419.app527921.extra.ACCEPT_HEADER", "audio/*");
            i.putExtra("com.mivorio.dev450419.app527921.extra.AUTOPLAY", autoplay);
            i.putExtra("com.mivorio.dev450419.app527921.extra.OVERWRITE", false);
            ArrayList<String> mimeTypes = new ArrayList<String> ();
            mimeTypes.add("text/html");
            i.putStringArrayListExtra("com.mivorio.dev450419.app527921.extra.UNACCEPTABLE_MIME_TYPES", mimeTypes);
            this.startService(i);
            return true;
        } else {
            return false;
        }
    }

    /**
     * A bare ERROR broadcast whose FILE extra is empty. The save and load receivers use it, and so
     * does the download receiver when no message came with the error.
     */
    final void broadcastError () {
        Intent i = new Intent ();
        i.setAction("com.mivorio.dev450419.app527921.AudioCache.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra ("com.mivorio.dev450419.app527921.extra.FILE", "");
        sendBroadcast(i);
    }

    /**
     * Tells listeners that a cache file finished loading and that the map has already been
     * replaced.
     */
    final void broadcastLoaded(String fileName) {
        Intent i = new Intent ();
        i.setAction("com.mivorio.dev450419.app527921.AudioCache.broadcast.LOADED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra ("com.mivorio.dev450419.app527921.extra.FILENAME", fileName);
        sendBroadcast(i);
    }

    final void broadcastSaved(String fileName) {
        Intent i = new Intent ();
        i.setAction("com.mivorio.dev450419.app527921.AudioCache.broadcast.SAVED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra ("com.mivorio.dev450419.app527921.extra.FILENAME", fileName);
        sendBroadcast(i);
    }
    /**
     * Used both for a cancelled save and a cancelled load; only the FILENAME extra tells them
     * apart.
     */
    final void broadcastCancelled(String fileName) {
        Intent i = new Intent ();
        i.setAction("com.mivorio.dev450419.app527921.AudioCache.broadcast.CANCELLED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra ("com.mivorio.dev450419.app527921.extra.FILENAME", fileName);
        sendBroadcast(i);
    }
    final void broadcastDownloading (String downloadedFileName, String localFileName) {
        Intent i = new Intent ();
        i.setAction ("com.mivorio.dev450419.app527921.AudioCache.broadcast.DOWNLOADING");
        i.addCategory (Intent.CATEGORY_DEFAULT);
        i.putExtra("com.mivorio.dev450419.app527921.extra.FROM_URI", downloadedFileName);
        i.putExtra("com.mivorio.dev450419.app527921.extra.TO_PATH", localFileName);
        sendBroadcast(i);
    }
    /**
     * The status travels as its enum name string, which a receiver can turn back into a value with
     * CacheState.valueOf.
     */
    final void broadcastStatusChange (String key, CacheState status) {
        Intent i = new Intent ();
        i.setAction ("com.mivorio.dev450419.app527921.AudioCache.broadcast.STATUS_CHANGE");
        i.addCategory (Intent.CATEGORY_DEFAULT);
        i.putExtra ("com.mivorio.dev450419.app527921.extra.STATUS", status.name());
        i.putExtra ("com.mivorio.dev450419.app527921.extra.FILE", key);
        sendBroadcast(i);
    }
    /**
     * Same ERROR action as broadcastError, but with the message and the item key in separate
     * extras.
     */
    final void broadcastErrorMessage (String key, String message) {
        Intent i = new Intent ();
        i.setAction("com.mivorio.dev450419.app527921.AudioCache.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra ("com.mivorio.dev450419.app527921.extra.ERROR_MESSAGE", message);
        i.putExtra ("com.mivorio.dev450419.app527921.extra.FILE", key);
        sendBroadcast(i);
    }
    /**
     * The ERROR broadcast whose FILE extra holds the given string; the download receiver passes
     * its error message in as that string.
     */
    final void broadcastErrorFile (String filePath) {
        Intent i = new Intent ();
        i.setAction("com.mivorio.dev450419.app527921.AudioCache.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra ("com.mivorio.dev450419.app527921.extra.FILE", filePath);
        sendBroadcast(i);
    }
    /**
     * Uses the same FROM_URI and TO_PATH keys as the download broadcasts, so one listener can read
     * both kinds.
     */
    final void broadcastDeleted(String fileName, String filePath) {
        Intent i = new Intent ();
        i.setAction("com.mivorio.dev450419.app527921.AudioCache.broadcast.DELETED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra ("com.mivorio.dev450419.app527921.extra.FROM_URI", fileName);
        i.putExtra ("com.mivorio.dev450419.app527921.extra.TO_PATH", filePath);
        sendBroadcast (i);
    }

    /**
     * Handles three cases. If no file has been loaded, the load starts at once. If another file is
     * loaded, say "a.dat" with "b.dat" requested, then "b.dat" becomes the pending load and
     * "a.dat" is saved. If the requested file is already loaded, nothing is reloaded and any
     * pending load is dropped.
     */
    public final void requestLoad (String filename) {
        if (filename != null && filename.length() > 0) {
            if (pendingSaveFileName == null || pendingSaveFileName.length() == 0) {
                loadCache(filename);
            } else if (!filename.equals (pendingSaveFileName)) {
                // the current cache is saved first; the load follows once saving ends
                pendingLoadFileName = filename;
                // If "a.dat" is already saving, saveCache skips the call, and the pending load
                // then waits for that earlier save's broadcast.
                saveCache(pendingSaveFileName);
            } else {
                pendingLoadFileName = "";
            }
        }
    }

    /**
     * Skipped when the same file is already loading or when there is no map, so no load starts
     * after onDestroy.
     */
    final void loadCache (String filename) {
        if (filename != null && filename.length() > 0 && cache != null && !filename.equals(loadingFileName)) {
            Intent i = new Intent (this, AudioCacheLoader.class);
            i.putExtra("com.mivorio.dev450419.app527921.extra.FILENAME", filename);
            loading = true;
            loadingFileName = filename;
            this.startService(i);
            // This call fulfils a deferred load for the same file, so that load is cleared here so
            // it does not run a second time.
            if (filename.equals (pendingLoadFileName)) {
                pendingLoadFileName = "";
            }
        }
    }

    @Override
    public void onCreate() {
        // NetworkState is set up before any download or delete asks whether the network is
        // available.
        NetworkState.init(this);
        // directory is a static field, so the "audio" folder under the app cache dir applies to
        // every AudioCacheMap instance, including maps that arrive later from the loader.
        AudioCacheMap.directory = new File(getCacheDir(), "audio").getPath();
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap();
        }
        // Attached to the starting map; a map that arrives through LOADED gets a CacheLoadListener
        // instead.
        cache.setListener(new CacheEventListener (this));
        // The null checks keep a repeated onCreate from registering a second receiver of the same
        // kind.
        if (downloaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev450419.app527921.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev450419.app527921.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.mivorio.dev450419.app527921.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev450419.app527921.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerAppReceiver(downloaderReceiver, intentFilter);
            }
        }
        if (saverReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev450419.app527921.AudioCacheSaver.broadcast.SAVED");
            intentFilter.addAction("com.mivorio.dev450419.app527921.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev450419.app527921.AudioCacheSaver.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, intentFilter);
                // The save and load state is reset only when the receiver that clears it is being
                // registered.
                saving = false;
                savingFileName = "";
            }
        }
        if (loaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev450419.app527921.AudioCacheLoader.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev450419.app527921.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev450419.app527921.AudioCacheLoader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver (this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, intentFilter);
                loading = false;
                loadingFileName = "";
            }
        }
    }

    /**
     * The receivers are unregistered first, so no late broadcast reaches a service whose map is
     * about to be nulled. The saver therefore cannot report back to this instance about the final
     * save.
     */
    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFileName = "";
        }
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFileName = "";
        }
        // Writes the loaded map back to its file; this does nothing when no file was loaded, since
        // saveCache rejects an empty name. It must run before cache is nulled, because saveCache
        // needs the map.
        saveCache (pendingSaveFileName);
        if (cache != null) {
            cache.setListener(null);
        }
        // From here on, the CacheStore methods return defaults and the setters do nothing.
        cache = null;
    }

    @Override
    public IBinder onBind (Intent intent) {
        // A new ServiceBinder wrapping this service is returned for every bind.
        return new ServiceBinder(this);
    }

    /**
     * Dispatches on the intent action. START and SET_ITEM do nothing beyond making sure the
     * service is running. SAVE_CACHE and LOAD_CACHE fall back to the default cache file name when
     * none is given.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action.equals("com.mivorio.dev450419.app527921.AudioCache.action.START")) {
        } else if (action.equals("com.mivorio.dev450419.app527921.AudioCache.action.SAVE_CACHE")) {
            String filename = intent.getStringExtra("com.mivorio.dev450419.app527921.extra.FILENAME");
            if (filename == null || filename.length() == 0) {
                filename = "com.mivorio.dev450419.app527921_cache.dat";
            }
            saveCache(filename);
        } else if (action.equals("com.mivorio.dev450419.app527921.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.mivorio.dev450419.app527921.extra.FILENAME");
            if (filename == null || filename.length() == 0) {
                filename = "com.mivorio.dev450419.app527921_cache.dat";
            }
            loadCache (filename);
        } else if (action.equals("com.mivorio.dev450419.app527921.AudioCache.action.SET_ITEM")) {
        } else if (action.equals("com.mivorio.dev450419.app527921.AudioCache.action.DOWNLOAD")) {
            String filename = intent.getStringExtra("com.mivorio.dev450419.app527921.extra.FROM_URI");
            boolean redownload = intent.getBooleanExtra("com.mivorio.dev450419.app527921.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.mivorio.dev450419.app527921.extra.AUTOPLAY", false);
            download (filename, redownload, autoplay);
        } else if (action.equals("com.mivorio.dev450419.app527921.AudioCache.action.DELETE")) {
            String filename = intent.getStringExtra("com.mivorio.dev450419.app527921.extra.FROM_URI");
            deleteCached (filename);
        }
        // With START_NOT_STICKY, the system does not recreate a killed service with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind, rather than onBind, when clients bind
        // again after all have unbound.
        return true;
    }

    /**
     * Only an item in DOWNLOADING state gets a CANCEL sent to FileDownloader; QUEUED and every
     * other state are left alone. The result arrives as a CANCELLED broadcast, which sets the
     * item's state.
     */
    public final void cancelDownload(String fileName) {
        if (cache != null && fileName != null && fileName.length() > 0) {
            CacheState state = cache.getStatus(fileName);
            if (state != CacheState.QUEUED) {
                if (state == CacheState.DOWNLOADING) {
                    Intent i = new Intent("com.mivorio.dev450419.app527921.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                    i.putExtra("com.mivorio.dev450419.app527921.extra.FROM_URI", fileName);
                    this.startService(i);
                }
            }
        }
    }

    /**
     * Returns false when the name is empty, there is no map, the network is unavailable, or the
     * item is not cached. A cached item returns true even when its path is empty and nothing is
     * deleted.
     */
    public final boolean deleteCached(String fileName) {
        if (cache != null && fileName != null && fileName.length() > 0 && NetworkState.isAvailable()) {
            if (cache.isCached(fileName)) {
                String filePath = cache.getFilePath (fileName);
                if (filePath != null && filePath.length () > 0) {
                    File f = new File(filePath);
                    // An existing file is removed by a FileDeleteTask, with FileCheckCallback
                    // handling the outcome for this item. A file already missing only needs the
                    // flag cleared and the state set to READY.
                    if (f.exists ()) {
                        (new FileDeleteTask (new FileCheckCallback (this, fileName, filePath))).execute(filePath);
                    } else {
                        cache.setFlag(fileName, false);
                        cache.setStatus(fileName, CacheState.READY);
                    }
                }
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Turns FileDownloader broadcasts into item state changes and AudioCache broadcasts. Files the
     * map does not hold are ignored.
     */
    public static class FileDownloaderReceiver extends BroadcastReceiver {

        final AudioCacheService service;

        public FileDownloaderReceiver(AudioCacheService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev450419.app527921.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev450419.app527921.extra.FROM_URI");
                // service.cache is read without a null check. onDestroy unregisters this receiver
                // before it nulls the map.
                if (fileName != null && fileName.length() > 0 && service.cache.hasItem(fileName)) {
                    String localFileName = intent.getStringExtra("com.mivorio.dev450419.app527921.extra.TO_PATH");
                    service.cache.setStatus(fileName, CacheState.DOWNLOADING);
                    service.broadcastDownloading(fileName, localFileName);
                }
            }
            if ("com.mivorio.dev450419.app527921.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String downloadedFileName = intent.getStringExtra("com.mivorio.dev450419.app527921.extra.FROM_URI");
                if (downloadedFileName != null && downloadedFileName.length() > 0 && service.cache.hasItem(downloadedFileName)) {
                    String localFileName = intent.getStringExtra("com.mivorio.dev450419.app527921.extra.TO_PATH");
                    // The cached flag is set before the DOWNLOADED status, so the item already
                    // counts as cached when the status changes.
                    service.cache.setFlag(downloadedFileName, true);
                    service.cache.setStatus(downloadedFileName, CacheState.DOWNLOADED);
                    boolean autoplay = intent.getBooleanExtra("com.mivorio.dev450419.app527921.extra.AUTOPLAY", false);
                    service.broadcastDownloaded(downloadedFileName, localFileName, autoplay);
                }
            }  else if ("com.mivorio.dev450419.app527921.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String downloadedFileName = intent.getStringExtra("com.mivorio.dev450419.app527921.extra.FROM_URI");
                if (downloadedFileName != null && downloadedFileName.length() > 0 && service.cache.hasItem(downloadedFileName)) {
                    service.cache.setStatus(downloadedFileName, CacheState.CANCELLED);
                }
            }  else if ("com.mivorio.dev450419.app527921.FileDownloader.broadcast.ERROR".equals(action)) {
                String downloadedFileName = intent.getStringExtra("com.mivorio.dev450419.app527921.extra.FROM_URI");
                if (downloadedFileName != null && downloadedFileName.length() > 0 && service.cache.hasItem(downloadedFileName)) {
                    service.cache.setStatus(downloadedFileName, CacheState.ERROR);
                    String errorMessage = intent.getStringExtra("com.mivorio.dev450419.app527921.extra.ERROR_MESSAGE");
                    // A non-empty message from the downloader is forwarded through
                    // broadcastErrorFile; otherwise the bare error broadcast is sent.
                    if (errorMessage != null && errorMessage.length() > 0) {
                        service.broadcastErrorFile(errorMessage);
                    } else {
                        service.broadcastError();
                    }
                }
            }
        }
    }

    /**
     * Each of SAVED, CANCELLED and ERROR clears the save state and then starts any deferred load,
     * so a failed or cancelled save does not hold back the load. A broadcast for a file other than
     * savingFileName is ignored.
     */
    public static class AudioCacheSaverReceiver extends BroadcastReceiver {

        final AudioCacheService service;

        public AudioCacheSaverReceiver(AudioCacheService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev450419.app527921.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev450419.app527921.extra.FILENAME");
                if (fileName != null && fileName.equals(service.savingFileName)) {
                    service.broadcastSaved(fileName);
                    service.saving = false;
                    service.savingFileName = "";
                    if (service.pendingLoadFileName != null && service.pendingLoadFileName.length() > 0) {
                        // loadCache clears pendingLoadFileName itself when the names match; it is
                        // cleared again here either way.
                        service.loadCache(service.pendingLoadFileName);
                        service.pendingLoadFileName = "";
                    }
                }
            } else  if ("com.mivorio.dev450419.app527921.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev450419.app527921.extra.FILENAME");
                if (fileName != null && fileName.equals(service.savingFileName)) {
                    service.broadcastCancelled(fileName);
                    service.saving = false;
                    service.savingFileName = "";
                    if (service.pendingLoadFileName != null && service.pendingLoadFileName.length() > 0) {
                        service.loadCache(service.pendingLoadFileName);
                        service.pendingLoadFileName = "";
                    }
                }
            } else  if ("com.mivorio.dev450419.app527921.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev450419.app527921.extra.FILENAME");
                if (fileName != null && fileName.equals(service.savingFileName)) {
                    service.broadcastError();
                    service.saving = false;
                    service.savingFileName = "";
                    if (service.pendingLoadFileName != null && service.pendingLoadFileName.length() > 0) {
                        service.loadCache(service.pendingLoadFileName);
                        service.pendingLoadFileName = "";
                    }
                }
            }
        }
    }

    /**
     * A broadcast whose file is not the one being loaded is ignored. Only LOADED changes the map;
     * CANCELLED and ERROR leave both the old map and pendingSaveFileName as they were.
     */
    public static class AudioCacheLoaderReceiver extends BroadcastReceiver {

        final AudioCacheService service;

        public AudioCacheLoaderReceiver(AudioCacheService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev450419.app527921.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev450419.app527921.extra.FILENAME");
                if (fileName != null && fileName.equals(service.loadingFileName)) {
                    // The loaded file becomes the target for saving back, used by a later
                    // requestLoad for another file and by onDestroy.
                    service.pendingSaveFileName = fileName;
                    // The map from the loader replaces the current one outright, and the earlier
                    // map and its listener are dropped.
                    service.cache = intent.getParcelableExtra("com.mivorio.dev450419.app527921.extra.AUDIO_CACHE");
                    if (fileName.equals(service.pendingLoadFileName)) {
                        service.pendingLoadFileName = "";
                    }
                    service.cache.setListener(new CacheLoadListener(this));
                    // LOADED is broadcast while loading is still true; the flags are cleared only
                    // after listeners are notified.
                    service.broadcastLoaded(fileName);
                    service.loading = false;
                    service.loadingFileName = "";
                }
            } else  if ("com.mivorio.dev450419.app527921.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev450419.app527921.extra.FILENAME");
                if (fileName != null && fileName.equals(service.loadingFileName)) {
                    service.broadcastCancelled(fileName);
                    service.loading = false;
                    service.loadingFileName = "";
                }
            } else  if ("com.mivorio.dev450419.app527921.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev450419.app527921.extra.FILENAME");
                if (fileName != null && fileName.equals(service.loadingFileName)) {
                    service.broadcastError();
                    service.loading = false;
                    service.loadingFileName = "";
                }
            }
        }
    }
}
