/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * Each step's PlaylistStatus is recorded in a private SharedPreferences file, and results go out
 * as broadcasts. onHandleIntent dispatches on the action: LOAD reads a file through PlaylistCache
 * and keeps it only if it is young enough, EXPAND rebuilds the current playlist with
 * PlaylistExpander from four string-array resources, and SAVE writes the current playlist through
 * PlaylistCache. The static currentPlaylist carries a playlist from one request to the next.
 * CANCEL is acted on in onStartCommand on the main thread by setting volatile fields that the
 * worker checks.
 */
package com.mivorio.dev450419.app527921;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio95534_PlaylistManager extends IntentService {

	/**
	 * Last status written by writeStatus. broadcastError and the NOT_LOADED broadcast copy its
	 * name and onDestroy reads it, so it must be written before those run.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Assigned by loadPlaylist and savePlaylist on the worker thread and read by onStartCommand
	 * and onDestroy on the main thread, hence volatile. It keeps the last cache object after the
	 * work ends.
	 */
	private volatile PlaylistCache playlistCache;
	private volatile PlaylistExpander expander;
	/**
	 * Set only by a CANCEL intent and never cleared on this instance. After it is set, a later
	 * LOAD with a filename ends as CANCELLED_LOADING, and a later EXPAND with a current playlist
	 * ends as CANCELLED_EXPANDING.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Static, so it outlives instances. LOAD and EXPAND replace it on success, EXPAND and SAVE
	 * read it, and setCurrentPlaylist lets other code supply the playlist to expand or save.
	 */
	private static Playlist currentPlaylist;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	public Audio95534_PlaylistManager() {
		super("Audio95534_PlaylistManager");
	}
	
	/**
	 * Returns null unless a fresh playlist was read. Status on return is FRESH, STALE, NOT_FOUND
	 * or ERROR_LOADING, or still LOADING when the cache reports cancelled.
	 */
	private Playlist loadPlaylist(String playlistFilename, long maxPlaylistAgeMillisecs) {
		Playlist playlist = null;
		// The field is assigned before load runs, so a CANCEL arriving during the read marks this
		// same cache object.
		playlistCache = new PlaylistCache();
		if (playlistCache != null) {
			try {
				// The clock is read before loading, so the age is measured from the start of the
				// read.
				long now = System.currentTimeMillis();
				playlistCache.load(Audio95534_PlaylistManager.this, playlistFilename);
				if (playlistCache.isCancelled() || playlistCache.isFailed()) {
					// A cancelled load writes nothing and leaves LOADING in place; onHandleIntent
					// then reports the cancellation itself.
					if (!playlistCache.isCancelled()) {
						writeStatus(PlaylistStatus.ERROR_LOADING);
					}
				}
				else {
					long ageMillisecs = now - playlistCache.timestampMillis;
					// A non-positive maximum turns the age check off. With the one-day default of
					// 86,400,000 ms, a cache stamped 90,000,000 ms before now gives STALE. A
					// timestamp in the future gives a negative age and is also STALE.
					if (maxPlaylistAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxPlaylistAgeMillisecs)) {
						writeStatus(PlaylistStatus.STALE);
					}
					else {
						playlist = playlistCache.getPlaylist(Audio95534_PlaylistManager.this);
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
	 * Rejects a null playlist or a null or empty filename with ERROR_SAVING and an error
	 * broadcast. Otherwise it wraps the playlist in a new PlaylistCache, saves it and broadcasts
	 * PLAYLIST_SAVED with the filename.
	 */
	private void savePlaylist(Playlist playlist, String playlistFilename) {
		if (playlist == null || playlistFilename == null || "".equals(playlistFilename)) {
			writeStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(playlistFilename, null);
			return;
		}

		writeStatus(PlaylistStatus.SAVING);
		
    	// From here on, onDestroy and a CANCEL see this save cache rather than any earlier load
    	// cache.
    	playlistCache = new PlaylistCache(playlist);
		if (playlistCache != null) {
			try {
				playlistCache.save(Audio95534_PlaylistManager.this, playlistFilename);
				writeStatus(PlaylistStatus.SAVED);
				Intent broadcastPlaylistSaved = new Intent();
				broadcastPlaylistSaved.setAction(Audio95534_PlaylistManager.ACTION_BROADCAST_PLAYLIST_SAVED);
				broadcastPlaylistSaved.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastPlaylistSaved.putExtra(Audio95534_PlaylistManager.EXTRA_FILENAME, playlistFilename);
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
     * Updates the in-memory field, then persists the enum name under STATUS. commit writes
     * synchronously, so readStatus in another component sees the new value once this returns.
     */
    private void writeStatus(PlaylistStatus status) {
    	this.status = status;
    	SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev450419.app527921.Audio95534.PlaylistManager", 0);
    	if (sharedPreferences != null) {
    		SharedPreferences.Editor editor = sharedPreferences.edit();
    		if (editor != null) {
    			editor.putString(PLAYLIST_MANAGER_STATUS, status.name());
	    		editor.commit();
    		}
    	}
    }
	
	/**
	 * Gives UNKNOWN when nothing has been stored yet. valueOf throws IllegalArgumentException if
	 * the stored text is not a PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.mivorio.dev450419.app527921.Audio95534.PlaylistManager", 0);
    	if (sharedPreferences != null && sharedPreferences.contains(PLAYLIST_MANAGER_STATUS)) {
    		String statusName = sharedPreferences.getString(PLAYLIST_MANAGER_STATUS, PlaylistStatus.UNKNOWN.name());
    		status = PlaylistStatus.valueOf(statusName);
    	}
    	return status;
	}
	
    /**
     * Each extra is left out when its argument is null. The status sent is whatever writeStatus
     * stored last, so callers write the error status first.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent broadcastError = new Intent();
        broadcastError.setAction(Audio95534_PlaylistManager.ACTION_BROADCAST_ERROR);
        broadcastError.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastError.putExtra(Audio95534_PlaylistManager.EXTRA_STATUS, status.name());
        if (fileName != null) {
        	broadcastError.putExtra(Audio95534_PlaylistManager.EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
        	broadcastError.putExtra(Audio95534_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastError);
    }
    
    
	/**
	 * Runs on the single worker thread, so requests are handled in arrival order and never overlap
	 * each other.
	 */
	@Override
    protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action)) {
				writeStatus(PlaylistStatus.LOADING);
				
				final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
				// Default maximum age is 1000 * 60 * 60 * 24 = 86,400,000 ms, one day. This is
				// computed in int and fits without overflow.
				final long maxPlaylistAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, (1000 * 60 * 60 * 24));
				
				Playlist playlist = null;
				if (playlistFilename == null || "".equals(playlistFilename)) {
					writeStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(playlistFilename, null);
				}
				else {
					playlist = loadPlaylist(playlistFilename, maxPlaylistAgeMillisecs);
					// Cancellation is checked after loadPlaylist returns, so a read that finished
					// is still reported as cancelled if CANCEL arrived during it. A cancelled
					// expander left in the field from an earlier EXPAND also counts here.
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
						    broadcastPlaylistLoaded.setAction(Audio95534_PlaylistManager.ACTION_BROADCAST_PLAYLIST_LOADED);
						    broadcastPlaylistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
						    currentPlaylist = playlist;
						    broadcastPlaylistLoaded.putExtra(Audio95534_PlaylistManager.EXTRA_FILENAME, playlistFilename);
						    sendBroadcast(broadcastPlaylistLoaded);							
						}
					}
					else {
				        Intent broadcastPlaylistNotLoaded = new Intent();
				        broadcastPlaylistNotLoaded.setAction(Audio95534_PlaylistManager.ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
				        broadcastPlaylistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
				        // The status here is STALE, NOT_FOUND or ERROR_LOADING, because a
				        // cancelled cache takes the branch above. Receivers use it to tell why no
				        // playlist arrived.
				        broadcastPlaylistNotLoaded.putExtra(Audio95534_PlaylistManager.EXTRA_STATUS, status.name());
				        broadcastPlaylistNotLoaded.putExtra(Audio95534_PlaylistManager.EXTRA_FILENAME, playlistFilename);
				        sendBroadcast(broadcastPlaylistNotLoaded);
					}
				}
			}
			
			else if (ACTION_EXPAND.equals(action)) {
				writeStatus(PlaylistStatus.EXPANDING);

				Playlist playlist = null;
				String playlistId;
				// Snapshot of the shared playlist. The expanded result replaces it only when
				// expansion succeeds.
				final Playlist unexpandedPlaylist = currentPlaylist;
				if (unexpandedPlaylist != null) {
					playlistId = unexpandedPlaylist.getId();
					// A missing resource-id extra gives 0, which is not a valid resource id, so
					// getStringArray throws Resources.NotFoundException for it.
					final int filesResourceId = intent.getIntExtra(
                            EXTRA_FILES_RES_ID, 0);
                    final int titlesResourceId = intent.getIntExtra(
                            EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResourceId = intent.getIntExtra(
                            EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResourceId = intent.getIntExtra(
                            EXTRA_TRACK_TYPES_RES_ID, 0);
					String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename still passes this test; savePlaylist then reports
					// ERROR_SAVING for it.
					boolean savePlaylist = !"".equals(playlistFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					// Captured once so that a cancellation reported before expanding is not
					// reported a second time in the checks below.
					final boolean cancelledBeforeExpanding = cancelled;
					if (cancelledBeforeExpanding) {

						writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedPlaylist.getId());
					}
					else if (unexpandedPlaylist != null) {
						final Resources resources = getResources();
						if (resources != null) {
							// Stored in the field before expand runs, so a CANCEL on the main
							// thread can cancel it mid-expansion.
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
					
					// Outcomes in order: cancelled before starting, cancelled during expansion, a
					// built playlist, and otherwise ERROR_EXPANDING.
					if (cancelledBeforeExpanding) {
						// Already reported above.
					}
					else if (expander != null && expander.isCancelled()) {
						writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (playlist != null) {
						writeStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							// Tell receivers we have a new expanded playlist.
						    Intent broadcastPlaylistExpanded = new Intent();
						    broadcastPlaylistExpanded.setAction(Audio95534_PlaylistManager.ACTION_BROADCAST_PLAYLIST_EXPANDED);
						    broadcastPlaylistExpanded.addCategory(Intent.CATEGORY_DEFAULT);
						    currentPlaylist = playlist;
						    broadcastPlaylistExpanded.putExtra(Audio95534_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.getId());
						    sendBroadcast(broadcastPlaylistExpanded);	
						}
						// The save runs after the EXPANDED broadcast and overwrites the status
						// with SAVED or ERROR_SAVING.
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
				// savePlaylist writes the status again, either as SAVING or as ERROR_SAVING when
				// the playlist or filename is missing.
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
     * Called on the main thread for every intent before it is queued. This lets CANCEL take effect
     * at once instead of waiting behind the request being handled.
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
    	// The CANCEL intent is still passed on and queued, where onHandleIntent does nothing with
    	// it.
    	return super.onStartCommand(intent, flags, startId);
    }
	
	@Override 
	public void onCreate() {
		// Nothing to do.
		super.onCreate();
	}
	
	/**
	 * While the status is SAVING, the cache is not marked cancelled. The expander is cancelled
	 * whenever it is still pending or running.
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
	public static final String ACTION_LOAD = "com.mivorio.dev450419.app527921.Audio95534.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.mivorio.dev450419.app527921.Audio95534.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.mivorio.dev450419.app527921.Audio95534.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.mivorio.dev450419.app527921.Audio95534.PlaylistManager.action.CANCEL";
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
	        "com.mivorio.dev450419.app527921.Audio95534.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = 
            "com.mivorio.dev450419.app527921.Audio95534.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_BROADCAST_PLAYLIST_SAVED =
            "com.mivorio.dev450419.app527921.Audio95534.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = 
            "com.mivorio.dev450419.app527921.Audio95534.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	// Broadcast error: use EXTRA_STATUS, EXTRA_FILENAME and EXTRA_PLAYLIST_ID as appropriate.
	public static final String ACTION_BROADCAST_ERROR = 
            "com.mivorio.dev450419.app527921.Audio95534.PlaylistManager.broadcast.ERROR";

	/*
	 * Queries
	 */
	static boolean isExpanding(ContextWrapper wrapper) {
		// These queries read the persisted status, so they work from any component holding a
		// ContextWrapper and report the last status written, even when no instance is running.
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
