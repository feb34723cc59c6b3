/*
 * Handles playlist requests on a background worker: LOAD reads a cached playlist file and discards
 * it when it is past a maximum age, EXPAND appends tracks from string-array resources to the
 * shared current playlist and can save the result, and SAVE writes the current playlist to a file.
 * Each step stores a PlaylistStatus in a field and in private SharedPreferences, where the static
 * query methods find it. Outcomes are broadcast with the file name, playlist id or status as
 * extras. CANCEL is intercepted in onStartCommand on the main thread and flags the active loader
 * or expander, which the worker checks afterwards.
 */
package com.mivorio.dev450419.app527921;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService passes queued intents to onHandleIntent one after another on one worker thread, so
 * LOAD, EXPAND and SAVE do not overlap within an instance.
 */
public class Audio96273_PlaylistManager extends IntentService {
	/**
	 * Set on the main thread in onStartCommand and read on the worker thread, hence volatile; it
	 * is never reset for this instance.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistCache loader;
	private volatile PlaylistExpander expander;
	/**
	 * Static, so it survives between service instances and is shared through getCurrentPlaylist
	 * and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist = null;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Yields a playlist only for a successful load of a file that is young enough; otherwise null,
	 * with the cause stored as status, or with the status untouched when the loader was cancelled.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMilliSecs) {
		Playlist playlist = null;
		loader = new PlaylistCache();
		if(loader != null) {
			try {
				long now = System.currentTimeMillis();
				loader.load(this, fileName);
				if(!loader.isCancelled() && !loader.hasFailed()) {
					long ageMilliSecs = now - loader.timestamp;
					// A maxAgeMilliSecs of zero or less disables the check. With the one-day
					// default 86400000, an age of 90000000 ms exceeds it and gives STALE and null;
					// a future timestamp makes the age negative and is STALE too.
					if(maxAgeMilliSecs > 0 &&
						(ageMilliSecs < 0L || ageMilliSecs > maxAgeMilliSecs)) {
						updateStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.toPlaylist(this);
						updateStatus(PlaylistStatus.FRESH);
					}
				} else if(loader.hasFailed()) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException extends IOException, so it is caught first to report
				// NOT_FOUND separately from other read failures.
				updateStatus(PlaylistStatus.NOT_FOUND);				
			} catch (IOException e) {
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Uses the persisted status rather than the field, so code outside the service can read it;
	 * returns UNKNOWN when nothing is stored, and valueOf throws if the stored name matches no
	 * constant.
	 */
	static PlaylistStatus readStatus(final ContextWrapper cw) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = cw.getSharedPreferences(
				"com.mivorio.dev450419.app527921.Audio96273." +
					"PlaylistManager", 0);
		if(preferences != null && preferences.contains("STATUS")) {
			status = PlaylistStatus.valueOf(preferences.getString("STATUS", 
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static void setCurrentPlaylist(final Playlist _currentPlaylist) {
		currentPlaylist = _currentPlaylist;
	}
	
	/**
	 * Produces a single outcome: PLAYLIST_SAVED after a successful write, or status ERROR_SAVING
	 * with an ERROR broadcast after an IOException or for a null playlist or a null or empty name.
	 */
	private void savePlaylist(final Playlist playlist, final String fileName) {
		boolean error = true;
		if(playlist != null && fileName != null && !"".equals(fileName)) {
			updateStatus(PlaylistStatus.SAVING);
			loader = new PlaylistCache(playlist);
			if(loader != null) {
				try {
					loader.save(this, fileName);
					error = false;
					updateStatus(PlaylistStatus.SAVED);
				} catch(IOException e) {
					e.printStackTrace();
					error = true;
				}
			}
			if (error) {
				updateStatus(PlaylistStatus.ERROR_SAVING);
			} else {
				Intent intent = new Intent();
				intent.setAction("com.mivorio.dev450419.app527921.Audio96273." +
					"PlaylistManager.broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra( "com.mivorio.dev450419.app527921." +
						"PlaylistManager.extra.FILENAME", fileName);
				sendBroadcast(intent);
				return;
			}
		} else {
			error = true;
			updateStatus(PlaylistStatus.ERROR_SAVING);
		}
		if(error) {
			broadcastError(fileName, null);
		}
	}

	private void updateStatus(final PlaylistStatus _status) {
		status = _status;
		SharedPreferences preferences = getSharedPreferences(
			"com.mivorio.dev450419.app527921.Audio96273."+
				"PlaylistManager", 0);
		if(preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if(editor != null) {
				editor.putString("STATUS",status.name());
				// commit is synchronous, so the status is stored before the caller moves on,
				// unlike apply.
				editor.commit();
			}
		}
	}

	/**
	 * The status extra is taken when the broadcast is built, so it holds the most recent
	 * updateStatus value; null arguments leave their extras out.
	 */
	private void broadcastError(final String fileName, final String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev450419.app527921.Audio96273." +
			"PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra( "com.mivorio.dev450419.app527921." +
				"PlaylistManager.extra.STATUS", status.name());
		if (fileName != null) {
			intent.putExtra( "com.mivorio.dev450419.app527921." +
				"PlaylistManager.extra.FILENAME", fileName);
		}
		if (playlistId != null) {
			intent.putExtra( "com.mivorio.dev450419.app527921." +
				"PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(intent);
	}

	/**
	 * Shows only what updateStatus last stored, even when the service is no longer running.
	 */
	static boolean isExpanding(final ContextWrapper cw) {
		return readStatus(cw) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(final ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(final ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING;
	}

	public Audio96273_PlaylistManager() {
		super("Audio96273_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * A load still pending or running is flagged cancelled except while the status is SAVING, so a
	 * write in progress is not interrupted; an active expansion is cancelled.
	 */
	@Override
	public void onDestroy() {
		if(status != PlaylistStatus.SAVING && 
			loader != null &&
			(loader.isPending() || loader.isRunning())) {
			loader.state = TaskState.CANCELLED;
		}
		if(expander != null &&
			(expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	} 
	
	/**
	 * Runs on the worker thread; each action first stores its in-progress status so the static
	 * checks report it during the work.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null) {
			Playlist playlist = null;
			final String action = intent.getAction();
			if(("com.mivorio.dev450419.app527921.Audio96273." +
				"PlaylistManager.action.LOAD").equals(action)) {
				updateStatus(PlaylistStatus.LOADING);
				boolean error = false;
						final String fileName = intent.getStringExtra(
								"com.mivorio.dev450419.app527921." +
									"PlaylistManager.extra.FILENAME");
						// default maximum cache age: one day
						final long maxAgeMilliSecs = intent.getLongExtra(
								"com.mivorio.dev450419.app527921." +
									"PlaylistManager.extra.MAX_AGE_MILLISECS",
									86400000L);
						// A missing or empty FILENAME only sets the error flag, which leads to
						// ERROR_LOADING and an ERROR broadcast below.
						if(fileName != null &&
							!"".equals(fileName)) {
							playlist = loadPlaylist(fileName, 
									maxAgeMilliSecs);
											
						    // The flag and the expander field remain from earlier intents in this
						    // instance, so a cancel issued during an earlier task also ends this
						    // load.
						    if(cancelled ||
						    		(loader != null &&
						    			loader.isCancelled()) ||
						    		(expander != null &&
						    			expander.isCancelled())) {
								updateStatus(PlaylistStatus.CANCELLED_LOADING);
								broadcastError(fileName, null);
						    } else {	    	
								if(playlist != null) {
									if(playlist != null) {
										Intent broadcastIntent = new Intent();
										broadcastIntent.setAction(
											"com.mivorio.dev450419.app527921.Audio96273." +
												"PlaylistManager.broadcast.PLAYLIST_LOADED");
										broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
										currentPlaylist = playlist;
										broadcastIntent.putExtra(
												"com.mivorio.dev450419.app527921." +
													"PlaylistManager.extra.FILENAME", 
												fileName);
										sendBroadcast(broadcastIntent);
									}
								} else {
									// Null without cancellation means STALE, NOT_FOUND or
									// ERROR_LOADING, and the status extra tells the receiver
									// which.
									Intent broadcastIntent = new Intent();
									broadcastIntent.setAction(
											"com.mivorio.dev450419.app527921.Audio96273." +
												"PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
									broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
									broadcastIntent.putExtra(
											"com.mivorio.dev450419.app527921." +
												"PlaylistManager.extra.STATUS", 
								    			status.name());
									broadcastIntent.putExtra( "com.mivorio.dev450419.app527921." +
			                				"PlaylistManager.extra.FILENAME", 
			                    					fileName);
									sendBroadcast(broadcastIntent);
								}
						    }	
						} else {
							error = true;
						}
						if(error) {
							updateStatus(PlaylistStatus.ERROR_LOADING);
							broadcastError(fileName, null);
						}	
			} else if(("com.mivorio.dev450419.app527921.Audio96273." +
				"PlaylistManager.action.EXPAND").equals(action)) {
				updateStatus(PlaylistStatus.EXPANDING);
				String currentPlaylistId = null;
				boolean error = false;
				// Works only on a playlist already set by LOAD, a previous EXPAND or
				// setCurrentPlaylist; with none the result is ERROR_EXPANDING.
				final Playlist currentPlaylist = getCurrentPlaylist();
				if(currentPlaylist != null) {
					currentPlaylistId = currentPlaylist.getId();
					final int filesResId = intent.getIntExtra(
							"com.mivorio.dev450419.app527921." +
								"PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra(
							"com.mivorio.dev450419.app527921." +
								"PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionResId = intent.getIntExtra(
							"com.mivorio.dev450419.app527921." +
								"PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra(
							"com.mivorio.dev450419.app527921." +
								"PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
							final String fileName = intent.getStringExtra(
									"com.mivorio.dev450419.app527921." +
										"PlaylistManager.extra.FILENAME");
					// A null file name passes here and is rejected later by savePlaylist with
					// ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(fileName) && 
								intent.getBooleanExtra(
										"com.mivorio.dev450419.app527921." +
											"PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					Playlist expandedPlaylist = null;
					if(cancelled) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.getId());
						return;
					} else if (currentPlaylist != null) {
						final Resources resources = getResources();
						if(resources != null) {
							expander =  new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getTitle());
							if(expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								// Copies the current playlist's tracks, shuffle and repeat modes
								// and playback position, then appends tracks from the four
								// resource arrays; any absent id extra defaults to 0.
								expandedPlaylist = expander.setTracks(currentPlaylist.getTracks())
												.setShuffleMode(currentPlaylist.getShuffleMode())
												.setRepeatMode(currentPlaylist.getRepeatMode())
												.setPlaybackPosition(currentPlaylist.getPlaybackPosition())
												.addTracks(files, titles, descriptions, trackTypes)
												.build();
							}
						}
					}
					// Tested after build since a CANCEL on the main thread can flag the expander
					// during building.
					if(expander != null && expander.isCancelled()) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylistId);
					} else {
						if(expandedPlaylist != null) {
							updateStatus(PlaylistStatus.EXPANDED);
							if(expandedPlaylist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(
									"com.mivorio.dev450419.app527921.Audio96273.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The shared playlist is replaced before broadcasting, and any
								// save runs afterwards, so PLAYLIST_EXPANDED reaches receivers
								// before PLAYLIST_SAVED.
								Audio96273_PlaylistManager.currentPlaylist = expandedPlaylist;
								broadcastIntent.putExtra(
										"com.mivorio.dev450419.app527921." +
											"PlaylistManager.extra.PLAYLIST_ID", 
											expandedPlaylist.getId());
								sendBroadcast(broadcastIntent);
							}
							if(saveAfterExpanding) {
								savePlaylist(expandedPlaylist, fileName);
							}
						} else {
							error = true;
						}
					}
				} else {
					error = true;
				}
				if(error) {
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, currentPlaylistId);
				}
			} else if(("com.mivorio.dev450419.app527921.Audio96273." +
					"PlaylistManager.action.SAVE").equals(action)) {
				// savePlaylist sets SAVING again on its own and reports ERROR_SAVING when no
				// current playlist exists.
				updateStatus(PlaylistStatus.SAVING);
				savePlaylist(getCurrentPlaylist(), 
						intent.getStringExtra("com.mivorio.dev450419.app527921." +
                				"PlaylistManager.extra.FILENAME"));
			} else if(("com.mivorio.dev450419.app527921.Audio96273." +
				"PlaylistManager.action.CANCEL").equals(action)) {
			}
		}
	}

	/**
	 * Called on the main thread for each start request before the intent is queued, which lets
	 * CANCEL reach work the worker is still doing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null && ("com.mivorio.dev450419.app527921.Audio96273." +
			"PlaylistManager.action.CANCEL").equals(intent.getAction())) {
			cancelled = true;
			if(loader != null) {
				loader.state = TaskState.CANCELLED;
			}
			if(expander != null) {
				expander.cancel();
			}
			// stopSelf asks the service to stop, after which onDestroy cancels any loader or
			// expander still pending or running.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
