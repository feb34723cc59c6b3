/*
 * Runs load, expand and save requests for playlists one after another on the IntentService worker
 * thread. It writes each step's PlaylistStatus to a private preferences file and sends broadcasts
 * to report outcomes. onHandleIntent dispatches by action: LOAD reads through PlaylistCache and
 * accepts the result only within a maximum age, EXPAND rebuilds currentPlaylist with
 * PlaylistExpander from string-array resources, and SAVE writes currentPlaylist back. The static
 * currentPlaylist is the hand-off point between requests and other code. CANCEL is handled on the
 * main thread in onStartCommand, which sets volatile fields the worker thread checks between
 * steps.
 */
package com.mivorio.dev450419.app527921;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio95572_PlaylistManager extends IntentService {

	/**
	 * Mirrors the last value given to writeStatus. The error and NOT_LOADED broadcasts copy it,
	 * and onDestroy tests it for SAVING.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Written on the worker thread and read by onStartCommand and onDestroy on the main thread,
	 * hence volatile. It holds whichever cache ran last.
	 */
	private volatile PlaylistCache playlistCache;
	private volatile PlaylistExpander expander;
	/**
	 * Set by CANCEL and not reset for the life of this instance. Later LOAD and EXPAND requests on
	 * the same instance are then reported as cancelled.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Shared static playlist: a successful LOAD or EXPAND replaces it, and EXPAND and SAVE take
	 * their input from it.
	 */
	private static Playlist currentPlaylist;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	public Audio95572_PlaylistManager() {
		super("Audio95572_PlaylistManager");
	}
	
	/**
	 * Returns a playlist only when the cache read succeeds and is young enough. Otherwise it
	 * returns null, with the status left as STALE, NOT_FOUND, ERROR_LOADING or the caller's
	 * LOADING.
	 */
	private Playlist loadPlaylist(String playlistFilename, long maxPlaylistAgeMillisecs) {
		Playlist playlist = null;
		// Assigned before load starts so that a CANCEL on the main thread reaches the cache doing
		// the read.
		playlistCache = new PlaylistCache();
		if (playlistCache != null) {
			try {
				long now = System.currentTimeMillis();
				playlistCache.load(Audio95572_PlaylistManager.this, playlistFilename);
				// Neither a cancelled nor a failed read writes a status, so LOADING set by
				// onHandleIntent stays in place.
				if (playlistCache.isCancelled() || playlistCache.isFailed()) {
					// Nothing to do.
				}
				else {
					long ageMillisecs = now - playlistCache.timestampMillis;
					// A maximum of zero or less skips the check. For example, with a maximum of
					// 86,400,000 ms, an age of 100,000,000 ms is STALE and an age of 1,000 ms is
					// FRESH. A negative age, from a timestamp later than now, is STALE.
					if (maxPlaylistAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxPlaylistAgeMillisecs)) {
						writeStatus(PlaylistStatus.STALE);
					}
					else {
						playlist = playlistCache.getPlaylist(Audio95572_PlaylistManager.this);
						writeStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch (FileNotFoundException fnfe) {
				writeStatus(PlaylistStatus.NOT_FOUND);
			} 
			catch (IOException ioe) {
				ioe.printStackTrace();
				writeStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * A null playlist or a null or empty name ends in ERROR_SAVING and an error broadcast.
	 * Otherwise it saves through a fresh PlaylistCache, then writes SAVED and broadcasts
	 * PLAYLIST_SAVED.
	 */
	private void savePlaylist(Playlist playlist, String playlistFilename) {
		if (playlist == null || playlistFilename == null || "".equals(playlistFilename)) {
			writeStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(playlistFilename, null);
			return;
		}

		writeStatus(PlaylistStatus.SAVING);
		
    	// Replaces any load cache, so cancellation in onStartCommand and onDestroy now targets
    	// this save.
    	playlistCache = new PlaylistCache(playlist);
		if (playlistCache != null) {
			try {
				playlistCache.save(Audio95572_PlaylistManager.this, playlistFilename);
				writeStatus(PlaylistStatus.SAVED);
				Intent broadcastPlaylistSaved = new Intent();
				broadcastPlaylistSaved.setAction(Audio95572_PlaylistManager.ACTION_BROADCAST_PLAYLIST_SAVED);
				broadcastPlaylistSaved.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastPlaylistSaved.putExtra(Audio95572_PlaylistManager.EXTRA_FILENAME, playlistFilename);
		        sendBroadcast(broadcastPlaylistSaved);
			}
	        catch (IOException ioe) {
	            ioe.printStackTrace();
				writeStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(playlistFilename, null);
				return;
	        }
		}
	}
	
    /**
     * The field is updated first; commit then stores the enum name synchronously so that
     * readStatus elsewhere sees it once this returns.
     */
    private void writeStatus(PlaylistStatus status) {
    	this.status = status;
    	SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev450419.app527921.Audio95572.PlaylistManager", 0);
    	if (sharedPreferences != null) {
    		SharedPreferences.Editor editor = sharedPreferences.edit();
    		if (editor != null) {
    			editor.putString(PLAYLIST_MANAGER_STATUS, status.name());
	    		editor.commit();
    		}
    	}
    }
	
	/**
	 * Returns UNKNOWN if the STATUS key was never written. A stored name that is not a
	 * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.mivorio.dev450419.app527921.Audio95572.PlaylistManager", 0);
    	if (sharedPreferences != null && sharedPreferences.contains(PLAYLIST_MANAGER_STATUS)) {
    		String statusName = sharedPreferences.getString(PLAYLIST_MANAGER_STATUS, PlaylistStatus.UNKNOWN.name());
    		status = PlaylistStatus.valueOf(statusName);
    	}
    	return status;
	}
	
    /**
     * Each optional extra is added only when its argument is non-null. EXTRA_STATUS copies the
     * current field, so callers write the error status first.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent broadcastError = new Intent();
        broadcastError.setAction(Audio95572_PlaylistManager.ACTION_BROADCAST_ERROR);
        broadcastError.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastError.putExtra(Audio95572_PlaylistManager.EXTRA_STATUS, status.name());
        if (fileName != null) {
        	broadcastError.putExtra(Audio95572_PlaylistManager.EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
        	broadcastError.putExtra(Audio95572_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastError);
    }
    
    
	/**
	 * Handled on one worker thread, so a second request waits until this one returns.
	 */
	@Override
    protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action)) {
				writeStatus(PlaylistStatus.LOADING);
				
				final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
				// One day: 1000 * 60 * 60 * 24 = 86,400,000 ms, small enough for the int
				// arithmetic.
				final long maxPlaylistAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, (1000 * 60 * 60 * 24));
				
				Playlist playlist = null;
				if (playlistFilename == null || "".equals(playlistFilename)) {
					writeStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(playlistFilename, null);
				}
				else {
					playlist = loadPlaylist(playlistFilename, maxPlaylistAgeMillisecs);
					// Checked after the read, so CANCEL arriving during loadPlaylist turns even a
					// successful read into CANCELLED_LOADING. The expander test also picks up a
					// cancelled expander kept from an earlier EXPAND.
					if (cancelled 
							|| (playlistCache != null && playlistCache.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						writeStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(playlistFilename, null);
					}
					else if (playlist != null) {
						if (playlist != null) {
							// Tell receivers we have a new playlist.
						    Intent broadcastPlaylistLoaded = new Intent();
						    broadcastPlaylistLoaded.setAction(Audio95572_PlaylistManager.ACTION_BROADCAST_PLAYLIST_LOADED);
						    broadcastPlaylistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
						    currentPlaylist = playlist;
						    broadcastPlaylistLoaded.putExtra(Audio95572_PlaylistManager.EXTRA_FILENAME, playlistFilename);
						    sendBroadcast(broadcastPlaylistLoaded);							
						}
					}
					else {
				        Intent broadcastPlaylistNotLoaded = new Intent();
				        broadcastPlaylistNotLoaded.setAction(Audio95572_PlaylistManager.ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
				        broadcastPlaylistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
				        // After a failed read that was not cancelled, this status is still
				        // LOADING, because loadPlaylist wrote nothing. NOT_FOUND, STALE and
				        // ERROR_LOADING arrive here too.
				        broadcastPlaylistNotLoaded.putExtra(Audio95572_PlaylistManager.EXTRA_STATUS, status.name());
				        broadcastPlaylistNotLoaded.putExtra(Audio95572_PlaylistManager.EXTRA_FILENAME, playlistFilename);
				        sendBroadcast(broadcastPlaylistNotLoaded);
					}
				}
			}
			
			else if (ACTION_EXPAND.equals(action)) {
				writeStatus(PlaylistStatus.EXPANDING);

				Playlist playlist = null;
				String playlistId;
				// Taken once, so the source playlist stays fixed even if currentPlaylist is
				// replaced during expansion.
				final Playlist unexpandedPlaylist = currentPlaylist;
				if (unexpandedPlaylist != null) {
					playlistId = unexpandedPlaylist.getId();
					// Each id defaults to 0 when its extra is absent, and getStringArray throws
					// Resources.NotFoundException for 0.
					final int filesResourceId = intent.getIntExtra(
                            EXTRA_FILES_RES_ID, 0);
                    final int titlesResourceId = intent.getIntExtra(
                            EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResourceId = intent.getIntExtra(
                            EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResourceId = intent.getIntExtra(
                            EXTRA_TRACK_TYPES_RES_ID, 0);
					String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this check, so savePlaylist later ends in
					// ERROR_SAVING.
					boolean savePlaylist = !"".equals(playlistFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					// Ends the request here with its own CANCELLED_EXPANDING report, so the checks
					// below never see this case.
					if (cancelled) {

						writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedPlaylist.getId());
						return;
					}
					else if (unexpandedPlaylist != null) {
						final Resources resources = getResources();
						if (resources != null) {
							// Kept in the field before expansion begins so that onStartCommand and
							// onDestroy can cancel it while it runs.
							expander = new PlaylistExpander(unexpandedPlaylist.getId(), unexpandedPlaylist.getName());
							if (expander != null) {
								// Build the expanded playlist from the string array resources.
								final String[] expanderFiles = resources.getStringArray(filesResourceId);
								final String[] expanderTitles = resources.getStringArray(titlesResourceId);
								final String[] expanderDescriptions = resources.getStringArray(descriptionsResourceId);
								final String[] expanderTrackTypes = resources.getStringArray(trackTypesResourceId);
								playlist = expander.withTracks(unexpandedPlaylist.getTracks())
										.withOptions(unexpandedPlaylist.getOptions())
										.withSettings(unexpandedPlaylist.getSettings())
										.withAttributes(unexpandedPlaylist.getAttributes())
								    	.expand(expanderFiles, expanderTitles, expanderDescriptions, expanderTrackTypes)
										.build();
							}
						}
					}
					
					// A cancellation during expansion takes priority over a built playlist. With
					// no playlist and no cancellation, the outcome is ERROR_EXPANDING.
					if (expander != null && expander.isCancelled()) {
						writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (playlist != null) {
						writeStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							// Tell receivers we have a new expanded playlist.
						    Intent broadcastPlaylistExpanded = new Intent();
						    broadcastPlaylistExpanded.setAction(Audio95572_PlaylistManager.ACTION_BROADCAST_PLAYLIST_EXPANDED);
						    broadcastPlaylistExpanded.addCategory(Intent.CATEGORY_DEFAULT);
						    currentPlaylist = playlist;
						    broadcastPlaylistExpanded.putExtra(Audio95572_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.getId());
						    sendBroadcast(broadcastPlaylistExpanded);	
						}
						// Runs after the EXPANDED broadcast and rewrites the status as SAVED or
						// ERROR_SAVING.
						if (savePlaylist) {
							savePlaylist(playlist, playlistFilename);
						}
					}
					else {
						writeStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					writeStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}

			else if (ACTION_SAVE.equals(action)) {
				// savePlaylist writes SAVING again, or ERROR_SAVING when currentPlaylist or the
				// filename is missing.
				writeStatus(PlaylistStatus.SAVING);

				final Playlist playlist = currentPlaylist;
				String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, playlistFilename);
			}
			
			else if (ACTION_CANCEL.equals(action)) {
			}
		}
	}
	
    /**
     * The system calls this on the main thread for each intent before queuing it. CANCEL therefore
     * acts at once instead of waiting for the request in progress.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// A cancel request stops any work in progress and the service itself.
    	if (intent != null) {
    		final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
	    		cancelled = true;
	    		if (playlistCache != null) {
	    			playlistCache.state = TaskState.CANCELLED;
	    		}
	    		if (expander != null) {
	    			expander.cancel();
	    		}
	    		stopSelf();	    		
			}
    	}
    	// The CANCEL intent is still passed on and queued, and onHandleIntent takes no action for
    	// it.
    	return super.onStartCommand(intent, flags, startId);
    }
	
	@Override 
	public void onCreate() {
		// Nothing to do.
		super.onCreate();
	}
	
	/**
	 * A cache is left running while the status is SAVING. A pending or running expander is
	 * cancelled regardless of status.
	 */
	@Override
	public void onDestroy() {
		// Cancel if we can still do so.
		if (status != PlaylistStatus.SAVING) {
			if (playlistCache != null 
					&& (playlistCache.isPending() 
						|| playlistCache.isRunning())) {
				playlistCache.state = TaskState.CANCELLED;
			}
		}
		if (expander != null 
				&& (expander.isPending() 
					|| expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	// Status preferences
    private static final String PLAYLIST_MANAGER_STATUS = "STATUS";
	
	// Commands
	public static final String ACTION_LOAD = "com.mivorio.dev450419.app527921.Audio95572.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.mivorio.dev450419.app527921.Audio95572.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.mivorio.dev450419.app527921.Audio95572.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.mivorio.dev450419.app527921.Audio95572.PlaylistManager.action.CANCEL";
	// Extras for ACTION_LOAD
	public static final String EXTRA_FILENAME = 
	        "com.mivorio.dev450419.app527921.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = 
            "com.mivorio.dev450419.app527921.PlaylistManager.extra.MAX_AGE_MILLISECS";
	// Extras for ACTION_EXPAND
	public static final String EXTRA_FILES_RES_ID =
            "com.mivorio.dev450419.app527921.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID =
            "com.mivorio.dev450419.app527921.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.mivorio.dev450419.app527921.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.mivorio.dev450419.app527921.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = 
            "com.mivorio.dev450419.app527921.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	// For EXTRA_FILENAME with ACTION_SAVE see above
	public static final String EXTRA_STATUS = 
	        "com.mivorio.dev450419.app527921.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID =
            "com.mivorio.dev450419.app527921.PlaylistManager.extra.PLAYLIST_ID";
	
	// Broadcasts
	public static final String ACTION_BROADCAST_PLAYLIST_LOADED = 
	        "com.mivorio.dev450419.app527921.Audio95572.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = 
            "com.mivorio.dev450419.app527921.Audio95572.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_BROADCAST_PLAYLIST_SAVED =
            "com.mivorio.dev450419.app527921.Audio95572.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = 
            "com.mivorio.dev450419.app527921.Audio95572.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	// Broadcast error: use EXTRA_STATUS, EXTRA_FILENAME and EXTRA_PLAYLIST_ID as appropriate.
	public static final String ACTION_BROADCAST_ERROR = 
            "com.mivorio.dev450419.app527921.Audio95572.PlaylistManager.broadcast.ERROR";

	/*
	 * Queries
	 */
	static boolean isExpanding(ContextWrapper wrapper) {
		// Reads the persisted status rather than the field, so any component with a ContextWrapper
		// can ask, whether or not an instance is alive.
		return readStatus(wrapper) == PlaylistStatus.EXPANDING;
	}
	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		final PlaylistStatus status = readStatus(wrapper);
		return 	status == PlaylistStatus.LOADING 
					|| status == PlaylistStatus.EXPANDING; 
	}
	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		final PlaylistStatus status = readStatus(wrapper);
		return 	status == PlaylistStatus.SAVING 
					|| status == PlaylistStatus.EXPANDING; 
	}
}
