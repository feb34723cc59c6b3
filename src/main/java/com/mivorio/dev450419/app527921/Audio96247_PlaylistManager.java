/*
 * Serves playlist load, expand and save requests sequentially as an IntentService, announcing
 * results and errors through broadcasts. Loading goes through PlaylistCache and keeps the playlist
 * only if its timestamp is within a maximum age; a failed load is reported as ERROR_LOADING.
 * Expanding feeds the current playlist's details and four parallel string-array resources to
 * PlaylistExpander and can save the result through PlaylistCache. The current playlist lives in a
 * static field, and each status is committed to shared preferences for static queries.
 * onStartCommand handles CANCEL immediately by setting a flag and cancelling the store and
 * expander.
 */
package com.mivorio.dev450419.app527921;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio96247_PlaylistManager extends IntentService
{

	/**
	 * Separate preferences file for this manager, holding the STATUS entry shared between
	 * setStatus and getStatus.
	 */
	private static final String SHARED_PREFS = "com.mivorio.dev450419.app527921.Audio96247.PlaylistManager";
	/**
	 * Per-manager prefix for actions and broadcast names; only the extras below share a prefix
	 * with other managers.
	 */
	public static final String INTENT_PREFIX = "com.mivorio.dev450419.app527921.Audio96247.PlaylistManager.";
	// extras share one prefix across all playlist managers
	private static final String EXTRA_PREFIX = "com.mivorio.dev450419.app527921.PlaylistManager.";
	private static final String ACTION_CANCEL = INTENT_PREFIX + "action.CANCEL";
  private static final String ACTION_EXPAND = INTENT_PREFIX + "action.EXPAND";
  private static final String ACTION_LOAD   = INTENT_PREFIX + "action.LOAD";
  private static final String ACTION_SAVE   = INTENT_PREFIX + "action.SAVE";
  private static final String ACTION_ERROR  = INTENT_PREFIX + "broadcast.ERROR";
  private static final String ACTION_EXPANDED = INTENT_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_LOADED = INTENT_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String ACTION_NOT_LOADED = INTENT_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
  private static final String ACTION_SAVED  = INTENT_PREFIX + "broadcast.PLAYLIST_SAVED";
  public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	public static final String EXTRA_FILENAME        = EXTRA_PREFIX + "extra.FILENAME";
	public static final String EXTRA_STATUS          = EXTRA_PREFIX + "extra.STATUS";
	/**
	 * Read as a long; zero or a negative value disables the age test in loadPlaylist.
	 */
	public static final String EXTRA_MAX_AGE_MILLIS     = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS"; 
	public static final String EXTRA_FILES_RES_ID    = EXTRA_PREFIX + "extra.FILES_RES_ID";
  public static final String EXTRA_TITLES_RES_ID    = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
  public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
  public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
  
  // kept static so the playlist outlives the service instance
  private static Playlist currentPlaylist;
  /**
   * Returns null until a load or expand succeeds or setCurrentPlaylist sets it.
   */
  static Playlist getPlaylist() {return currentPlaylist;}
  
  /**
   * Each load or save installs a new cache here; volatile because the main thread cancels it in
   * onStartCommand and onDestroy while the worker thread uses it.
   */
  private volatile PlaylistCache    store;
  private volatile PlaylistExpander expander;
  /**
   * Becomes true only through a CANCEL intent in onStartCommand; onHandleIntent checks it after
   * loading and before expanding.
   */
  private volatile boolean cancelled;
  /**
   * Mirrors the last status passed to setStatus; error and NOT_LOADED broadcasts send its name.
   */
  private volatile PlaylistStatus status;
  
  public Audio96247_PlaylistManager(){
  	super("Audio96247_PlaylistManager");
  	status = PlaylistStatus.UNKNOWN;
  }

  /**
   * Returns null unless the cached playlist is fresh. The status set here tells why; when the
   * store reports cancelled, the caller's LOADING is left as is, and a failed load gives ERROR_LOADING.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis)
  {
    Playlist playlist = null;
    store = new PlaylistCache();
    try { 
      if (store != null) {
        // Captured before the load starts, so load time counts toward the playlist's age.
        long now = System.currentTimeMillis();

        store.load(this, filename);
        if (!(store.isCancelled() || store.isFailed())) {
          long age = now - store.timestamp;
          // Example: maxAgeMillis 3600000 (one hour) and a timestamp 4000000 ms old gives STALE; a
          // timestamp later than now gives a negative age, also STALE; maxAgeMillis 0 skips the
          // test.
          boolean isStale = maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis);
          if (isStale) {
            setStatus(PlaylistStatus.STALE);
          }
          else {
            playlist = store.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          }
        }
        else if (!store.isCancelled()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      }
    } catch (FileNotFoundException e) {
      setStatus(PlaylistStatus.NOT_FOUND);
    } catch (IOException e) {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_LOADING);
    }
    return playlist;
  }
  
  /**
   * Reads the persisted status so callers need no running service; UNKNOWN when no STATUS entry
   * exists. valueOf throws IllegalArgumentException if the stored name is not a PlaylistStatus
   * constant.
   */
  static PlaylistStatus getStatus(ContextWrapper context)
  {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;
    
    SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, 0);
    if (prefs != null && prefs.contains("STATUS")) {
      String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
      return PlaylistStatus.valueOf(statusName);
    }
    return result;
  }

  static void setCurrentPlaylist(Playlist playlist)
	{
	  currentPlaylist = playlist;
  }
  
  /**
   * Rejects a null playlist or a null or empty filename with ERROR_SAVING and an error broadcast;
   * otherwise saves through a new PlaylistCache and broadcasts SAVED, or ERROR_SAVING on
   * IOException.
   */
  private void savePlaylist(Playlist playlist, String filename)
	{
    if (playlist == null || filename == null || "".equals(filename)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
      return;
    }
    
    setStatus(PlaylistStatus.SAVING);

    store = new PlaylistCache(playlist);
    if (store == null) {return;}
    try {
    	store.save(this, filename);
      
      setStatus(PlaylistStatus.SAVED);
      Intent intent = new Intent();
      intent.setAction(ACTION_SAVED);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra(EXTRA_FILENAME, filename);
      sendBroadcast(intent);
    } catch (IOException e) {
        e.printStackTrace();
      	setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
  }

  /**
   * The field and the preferences change together; commit blocks until written so static readers
   * in other components see the change at once.
   */
  private void setStatus(PlaylistStatus status)
  {
    this.status = status;
    SharedPreferences prefs = getSharedPreferences(SHARED_PREFS, 0);
    if (prefs != null) {
  	  SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
    	  editor.putString("STATUS", status.name());
  	  editor.commit();
      }
    }
  }
  
  /**
   * The broadcast reads the status field, so callers set the status first; filename and playlist
   * id are added only when non-null.
   */
  private void broadcastError(String filename, String playlistId)
  {
  	Intent mmIntent = new Intent();
  	mmIntent.setAction(ACTION_ERROR);
  	mmIntent.addCategory(Intent.CATEGORY_DEFAULT);
  	mmIntent.putExtra(EXTRA_STATUS, status.name());
  	if (filename != null) {
  	  mmIntent.putExtra(EXTRA_FILENAME, filename);
  	}
  	if (playlistId != null) {
      mmIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
  	}
    sendBroadcast(mmIntent);
  }
  
  static boolean isExpanding(ContextWrapper context)
  {
    return getStatus(context) == PlaylistStatus.EXPANDING; 
  }

  static boolean isLoadingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus status = getStatus(context);
    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING; 
  }

  static boolean isSavingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus status = getStatus(context);
    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING; 
  }
  
  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public void onDestroy() {
    // Loads in progress are cancelled on destroy, but a store that is saving is left alone so the
    // write can complete.
    if (status != PlaylistStatus.SAVING && store != null && (store.isPending() || store.isRunning())) {
      store.state = TaskState.CANCELLED;
    }
    if(expander != null && (expander.isPending() || expander.isRunning())) { 
      expander.cancel();
    }
    super.onDestroy();
  }
    
  /**
   * Runs on the IntentService worker thread, handling queued intents one at a time, so the
   * branches below never run concurrently here.
   */
  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_LOAD.equals(action)) {
      	setStatus(PlaylistStatus.LOADING);
      	String filename = intent.getStringExtra(EXTRA_FILENAME);
      	// default maximum age: one day
      	long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLIS, 86400000L);
      	if (filename == null || "".equals(filename)) { 
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
       	else {
          Playlist playlist = loadPlaylist(filename, maxAgeMillis);
          // Cancellation takes precedence over the load result: even a fresh playlist is dropped
          // and CANCELLED_LOADING is reported.
          if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) { 
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          }
          else if (playlist != null) {
          	if (playlist != null) {
              Intent mmIntent = new Intent();
              mmIntent.setAction(ACTION_LOADED);
              mmIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // Setting the static playlist before broadcasting lets receivers read it through
              // getPlaylist when the broadcast arrives.
              setCurrentPlaylist(playlist);
              mmIntent.putExtra(EXTRA_FILENAME, filename);
              sendBroadcast(mmIntent);
          	}
          }
          else {
          	Intent mmIntent = new Intent();
            mmIntent.setAction(ACTION_NOT_LOADED);
            mmIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Sends the status loadPlaylist left, such as STALE, NOT_FOUND or ERROR_LOADING, so
            // receivers learn why no playlist came back.
            mmIntent.putExtra(EXTRA_STATUS, status.name());
            mmIntent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(mmIntent);
          }
      	} 
      }
      else if (ACTION_EXPAND.equals(action)) {
      	setStatus(PlaylistStatus.EXPANDING);
        Playlist source      = currentPlaylist;
        if (source != null) {
          String sourceId      = source.getId();
        	// All four extras must name string-array resources, read as parallel track lists; an
        	// absent extra reads as 0, which is no resource.
        	int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          String filename = intent.getStringExtra(EXTRA_FILENAME);
          // Only an empty filename turns saving off; a null one with the flag set leads to an
          // ERROR_SAVING from savePlaylist after the expansion is broadcast.
          boolean saveExpandedPlaylist = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
          Playlist dest = null;
        	// A cancel that arrived before expansion starts leaves the current playlist untouched
        	// and reports CANCELLED_EXPANDING with the source id.
        	if (cancelled) {
        		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        		broadcastError(null, source.getId());
        		return;
        	}
          else if (source != null) {
            Resources res = getResources();
            if (res != null) {
              expander = new PlaylistExpander(source.getId(), source.getTitle());
              if (expander != null) {
                String[] files        = res.getStringArray(filesResId);
                String[] titles  = res.getStringArray(titlesResId);
                String[] descriptions = res.getStringArray(descsResId);
                String[] types        = res.getStringArray(typesResId);
                // The expander starts from the source id and title, takes its description, artist,
                // album and artwork, then adds the tracks from the arrays.
                dest = expander
                  .withDescription(source.getDescription()).with(source.getArtist()).with(source.getAlbum())
                  .with(source.getArtwork()).addTracks(files, titles, descriptions, types)
                  .expand();
              }
            }
          }
          if (expander != null && expander.isCancelled()) { 
    		    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    		    broadcastError(null, sourceId);
    		  }
          else if (dest != null) {
            setStatus(PlaylistStatus.EXPANDED);
            if (dest != null) {
              Intent mmIntent = new Intent();
              mmIntent.setAction(ACTION_EXPANDED);
              mmIntent.addCategory(Intent.CATEGORY_DEFAULT);
              setCurrentPlaylist(dest);
              mmIntent.putExtra(EXTRA_PLAYLIST_ID, dest.getId());
              sendBroadcast(mmIntent);
            }
            // The save runs after EXPANDED is broadcast, so the status afterward is SAVED or
            // ERROR_SAVING rather than EXPANDED.
            if (saveExpandedPlaylist) {savePlaylist(dest, filename);}
          }
          else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, sourceId);
          }
        }
        else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      } 
      else if (ACTION_SAVE.equals(action)) {
        // savePlaylist repeats SAVING only once its argument checks pass; a failed check sets
        // ERROR_SAVING directly.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
      }
      else if (ACTION_CANCEL.equals(action)) {
        // handled in onStartCommand
      }
    }
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // CANCEL must be handled here on the main thread because onHandleIntent would see it only
    // after queued work finishes. The store is cancelled even mid-save, unlike in onDestroy.
    boolean isStopping = intent != null ? ACTION_CANCEL.equals(intent.getAction()) : false;
    if (isStopping) {
      cancelled = true;
      if (store != null) {
        store.state = TaskState.CANCELLED;
      }
      if (expander != null) {
        expander.cancel();
      }
      stopSelf();
    }
    // The CANCEL intent is still passed on and queued, and onHandleIntent does nothing with it.
    return super.onStartCommand(intent, flags, startId);
  }

}
