/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome both as a broadcast and as a status kept in SharedPreferences. LOAD
 * reads a playlist through PlaylistCache, accepts it only when it is young enough, and puts it in
 * the static currentPlaylist. EXPAND builds a fuller playlist from currentPlaylist plus four
 * string-array resources through PlaylistExpander. SAVE writes currentPlaylist to a file. EXPAND
 * and SAVE therefore need a prior LOAD, or a setCurrentPlaylist call. CANCEL is acted on in
 * onStartCommand, and it reaches the request in progress through the volatile fields.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio96018_PlaylistManager extends IntentService {
	
	/**
	 * The cache of the current load or save, replaced by each one. It is volatile because
	 * onStartCommand and onDestroy read and cancel it on the main thread while onHandleIntent uses
	 * it on the worker thread.
	 */
	private volatile PlaylistCache fileStore;
	/**
	 * Set only by EXPAND and kept afterwards, so a later LOAD's cancellation check also looks at
	 * the last expander.
	 */
	private volatile PlaylistExpander expander; 
	/**
	 * The last status passed to setStatus. broadcastError and the not-loaded broadcast send its
	 * name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by CANCEL in onStartCommand and never cleared in this class, so any later LOAD or EXPAND
	 * handled by this instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	
	private static Playlist currentPlaylist;	//working copy of the current playlist, static so that it can be reached from outwith the class.
	
	public Audio96018_PlaylistManager() {
		super("Audio96018_PlaylistManager");
	}
	
	/**
	 * Returns a playlist only when the load neither threw nor was cancelled or failed, and the
	 * data is young enough. Otherwise it returns null, with status NOT_FOUND, ERROR_LOADING or
	 * STALE when one of those applies.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		fileStore = new PlaylistCache();
		if(fileStore != null) {
			
			try {
				// The clock is read before the load, so time spent reading the file does not add
				// to the measured age.
				long loadTime = System.currentTimeMillis();
		    	fileStore.load(this, filename);
				if(!fileStore.isCancelled() && !fileStore.hasFailed()) {
					long ageMillis = loadTime - fileStore.timestamp;
					// A maxAge of zero or less accepts any age. A negative age, meaning a
					// timestamp later than the load start, counts as stale. Example: maxAge
					// 86400000 and a timestamp 90000000 ms before loadTime give an age above the
					// limit, so STALE is set.
					if(maxAge <= 0 || (ageMillis >= 0 && ageMillis <= maxAge)) {
						playlist = fileStore.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Reads the same preferences file and key that setStatus writes, and returns UNKNOWN when
	 * nothing has been stored yet. valueOf throws IllegalArgumentException for a stored string
	 * that is not a constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev450419.app527921.Audio96018.PlaylistManager", Context.MODE_PRIVATE);
		if(prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	/**
	 * The static field outlives any one service instance and is shared with every caller in the
	 * process.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		if(intent != null) {
			final String action = intent.getAction();
			// LOAD: an absent or empty filename gives ERROR_LOADING and an error broadcast without
			// touching the cache.
			if ("com.mivorio.dev450419.app527921.Audio96018.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.FILENAME");
				// Defaults to 86400000 ms, which is 24 × 60 × 60 × 1000, one day.
				final long maxAge = intent.getLongExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if(filename != null && !"".equals(filename)) {
					final Playlist playlist = loadPlaylist(filename, maxAge);
				    // Cancellation is checked after the load returns, since a CANCEL may arrive
				    // during it. Any one of the three flags turns the result into
				    // CANCELLED_LOADING, even when a playlist was read.
				    if(!cancelled && (fileStore == null || !fileStore.isCancelled()) && (expander == null || !expander.isCancelled())) {
				    	if(playlist != null) {
							// broadcast intent to notify that playlist has been loaded
							if(playlist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("com.mivorio.dev450419.app527921.Audio96018.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Stored before sendBroadcast, so receivers can fetch it with
								// getCurrentPlaylist.
								setCurrentPlaylist(playlist);	//store current playlist for future use
								broadcastIntent.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(broadcastIntent);
							}		    		
				    	} else {
					    	// A null result that was not cancelled. The status extra tells
					    	// receivers why.
					    	Intent notLoadedIntent = new Intent();
					    	notLoadedIntent.setAction("com.mivorio.dev450419.app527921.Audio96018.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					    	notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					    	notLoadedIntent.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.STATUS", status.name());	//resulting status
					    	notLoadedIntent.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.FILENAME", filename);
					    	sendBroadcast(notLoadedIntent);
				    	}
				    } else {
				    	setStatus(PlaylistStatus.CANCELLED_LOADING);
				    	broadcastError(filename, null);
				    }
				} else {
			    	setStatus(PlaylistStatus.ERROR_LOADING);
			    	broadcastError(filename, null);
				}
			} else if("com.mivorio.dev450419.app527921.Audio96018.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// The static field is read once here, so every later step uses the same base
				// playlist.
				final Playlist basePlaylist = currentPlaylist;
				if(basePlaylist != null) {
					String playlistId = basePlaylist.getId();
					Resources res = getResources();
					Playlist expandedPlaylist = null;
					// The four resource ids default to 0 when the extra is absent.
					final int filesResId = intent.getIntExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descrResId = intent.getIntExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String outFilename = intent.getStringExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.FILENAME");
					// A null outFilename passes this check, and savePlaylist then reports
					// ERROR_SAVING for it.
					boolean saveAfterExpansion = !"".equals(outFilename) && intent.getBooleanExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					// Checked before any resources are read. This return skips the result handling
					// below.
					if(cancelled) {
				    	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				    	broadcastError(null, basePlaylist.getId()); //no filename but we have a playlist id
				    	return;
					} else if(basePlaylist != null && res != null) {
						expander = new PlaylistExpander(basePlaylist.getId(), basePlaylist.getTitle());
						if(expander != null) {
							String[] files = res.getStringArray(filesResId);
							String[] titles = res.getStringArray(titlesResId);
							String[] descriptions = res.getStringArray(descrResId);
							String[] trackTypes = res.getStringArray(trackTypesResId);
							expandedPlaylist = expander.setDescription(basePlaylist.getDescription())
										.setAuthor(basePlaylist.getAuthor())
										.setImage(basePlaylist.getImage())
								        .setCategory(basePlaylist.getCategory())
								        .addTracks(files, titles, descriptions, trackTypes)
								        .build();
						}
					}
					
					// A cancel that lands during the build wins over any result it produced.
					if(expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if(expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if(expandedPlaylist != null) {
							// broadcast intent to notify that playlist has been expanded
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev450419.app527921.Audio96018.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(expandedPlaylist);	//store current playlist for future use
							broadcastIntent.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(broadcastIntent);
						}
						// savePlaylist moves the status on to SAVING and then SAVED or
						// ERROR_SAVING, replacing EXPANDED.
						if(saveAfterExpansion) { //try and save the playlist if we have a filename, whether or not the expanded playlist was broadcasted or not.
							savePlaylist(expandedPlaylist, outFilename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev450419.app527921.Audio96018.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = currentPlaylist;	//the current working copy of the playlist
				final String outputFilename = intent.getStringExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.FILENAME");
				// A null currentPlaylist or a missing filename ends in ERROR_SAVING inside
				// savePlaylist.
				savePlaylist(playlist, outputFilename);
			} else if("com.mivorio.dev450419.app527921.Audio96018.PlaylistManager.action.CANCEL".equals(action)) {
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// IntentService calls onStartCommand on the main thread before queueing the intent, so
		// CANCEL reaches work that is already running. super still queues it, and it ends in the
		// empty CANCEL branch of onHandleIntent.
		if(intent != null && "com.mivorio.dev450419.app527921.Audio96018.PlaylistManager.action.CANCEL".equals(intent.getAction())) { //short-circuit the queue
	    	cancelled = true;
			if(fileStore != null) {
				fileStore.state = TaskState.CANCELLED;
			}
			if(expander != null) {
				expander.cancel();
			}
			stopSelf();
		} 
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		// A load in progress is cancelled here, but a save is left alone while the status is
		// SAVING.
		if(status != PlaylistStatus.SAVING && fileStore != null && (fileStore.isRunning() || fileStore.isPending())) { //anything except saving
			fileStore.state = TaskState.CANCELLED;
		}
		if(expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Saves the given playlist under filename and reports SAVED or ERROR_SAVING by broadcast. A
	 * null playlist or an absent or empty filename fails before any file work.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if(playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Replaces fileStore, so a CANCEL or onDestroy during the save acts on this cache.
			fileStore = new PlaylistCache(playlist);
			try {
				if(fileStore != null) {
					fileStore.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent savedIntent = new Intent();
					savedIntent.setAction("com.mivorio.dev450419.app527921.Audio96018.PlaylistManager.broadcast.PLAYLIST_SAVED");
					savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					savedIntent.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(savedIntent);
				}
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}
	
	/**
	 * commit writes synchronously, so readStatus in other components sees the new value as soon as
	 * this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev450419.app527921.Audio96018.PlaylistManager", Context.MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Callers set the status first, because the error broadcast carries the current status name.
	 * Filename and playlist id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
    	Intent errorIntent = new Intent();
    	errorIntent.setAction("com.mivorio.dev450419.app527921.Audio96018.PlaylistManager.broadcast.ERROR");
    	errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	errorIntent.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.STATUS", status.name());	//resulting status which caused the error
    	if(filename != null) {
    		errorIntent.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.FILENAME", filename);
    	}
    	if(playlistId != null) {
    		errorIntent.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    	}
		sendBroadcast(errorIntent);
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Counts EXPANDING as loading too.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}
	
	/**
	 * Counts EXPANDING as saving too, since an EXPAND may end with a save.
	 */
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

}
