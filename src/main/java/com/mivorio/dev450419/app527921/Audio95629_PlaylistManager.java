/*
 * Handles playlist load, expand and save requests one at a time on a background worker, and
 * reports each outcome through broadcasts and a status that is kept in a field and also persisted
 * to shared preferences. A LOAD reads a cached playlist from a file, rejects it if it is older
 * than a maximum age, and publishes it as the static current playlist. An EXPAND rebuilds that
 * current playlist with tracks taken from string-array resources, and a SAVE writes the current
 * playlist back to a file. A CANCEL is caught in onStartCommand before it is queued; it sets
 * volatile flags and cancels the active cache or expander so the worker can see it mid-request.
 * Other components check progress through the static status helpers, which read the persisted
 * value rather than the instance field.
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

public class Audio95629_PlaylistManager extends IntentService
{
    /**
     * Outgoing broadcast actions are this prefix plus ".PLAYLIST_LOADED", ".PLAYLIST_NOT_LOADED",
     * ".PLAYLIST_EXPANDED", ".PLAYLIST_SAVED" or ".ERROR".
     */
    public static final String BROADCAST_PREFIX = "com.mivorio.dev450419.app527921.Audio95629.PlaylistManager.broadcast";
	/**
	 * Incoming request actions are this prefix plus ".LOAD", ".EXPAND", ".SAVE" or ".CANCEL".
	 */
	private static final String ACTION_PREFIX = "com.mivorio.dev450419.app527921.Audio95629.PlaylistManager.action";
	/**
	 * Prefix for every extra key, both in incoming requests and in outgoing broadcasts.
	 */
	public static final String EXTRA_PREFIX = "com.mivorio.dev450419.app527921.PlaylistManager.extra";
	/**
	 * Name of the private preferences file that holds the last status name under the key "STATUS".
	 */
	public static final String PREFERENCE_CLASS_NAME = "com.mivorio.dev450419.app527921.Audio95629.PlaylistManager";
	/**
	 * One day in milliseconds (24 × 60 × 60 × 1000), used when a LOAD request has no max-age
	 * extra.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;
	
	/**
	 * Mirrors the persisted status for this instance; onDestroy reads it, and its name is copied
	 * into error and not-loaded broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so a loaded or expanded playlist outlives the service instance and stays the input
	 * for later EXPAND and SAVE requests.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread, while the worker
	 * assigns and uses the cache and expander.
	 */
	private volatile PlaylistCache cache = null;
	private volatile PlaylistExpander expander = null;
	/**
	 * Only a CANCEL sets this, and nothing resets it in the same instance, so any later LOAD or
	 * EXPAND in that instance also reports cancellation.
	 */
	private volatile boolean cancelled = false;
	
    static Playlist getCurrentPlaylist()
    {
    	return currentPlaylist;
    }    
    
    /**
     * Reads the persisted status, so any context can see it even after the service has stopped;
     * returns UNKNOWN if nothing has been stored yet.
     */
    static PlaylistStatus getStatus(ContextWrapper context)
    {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;      
    
    	SharedPreferences pref = context.getSharedPreferences(PREFERENCE_CLASS_NAME, Context.MODE_PRIVATE);
		if (pref != null && pref.contains("STATUS"))
		{
			status = PlaylistStatus.valueOf(pref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;           
    }

    public Audio95629_PlaylistManager()
    {
        super("Audio95629_PlaylistManager");
    }
    
    @Override
    public void onCreate()
    {
    	super.onCreate();
    }
    
    /**
     * Interrupts a pending or running cache task only when no save is in progress, so a save can
     * finish; an expansion is cancelled in either case.
     */
    @Override
    public void onDestroy()
    {
    	// If we are not saving, see if we need to interrupt loading
    	if (status != PlaylistStatus.SAVING)
    	{
    		if (this.cache != null && (this.cache.isPending() || this.cache.isRunning()))
    			this.cache.state = TaskState.CANCELLED;
    	}
    
    	// If we are expanding, see if we need to interrupt
    	if (this.expander != null && (this.expander.isPending() || this.expander.isRunning()))
    	{
    		this.expander.cancel();
    	}
    	
    	super.onDestroy();
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time in arrival order; each branch
     * first sets a starting status so the static helpers report work in progress.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            
            if ((ACTION_PREFIX + ".LOAD").equals(action))
            {
            	setStatus(PlaylistStatus.LOADING);
            	
            	Playlist playlist = null;

            	final String filename = intent.getStringExtra(EXTRA_PREFIX + ".FILENAME");
            	final long maxAgeMillis = intent.getLongExtra(EXTRA_PREFIX + ".MAX_AGE_MILLISECS", DEFAULT_MAX_AGE_MILLISECS);  
            	
            	// A missing or empty filename fails at once and never touches the cache.
            	if (filename == null || "".equals(filename))
            	{
            		setStatus(PlaylistStatus.ERROR_LOADING);
            		broadcastError(filename, null);          		
            	}
            	else
            	{   
            		playlist = loadPlaylist(filename, maxAgeMillis);
            		
            		// A CANCEL can arrive while loadPlaylist is blocked, so the flag and both
            		// tasks are checked after it returns; the expander here is whatever an earlier
            		// EXPAND left in this instance.
            		if (!cancelled && (this.cache == null || !this.cache.isCancelled()) &&
            				(this.expander == null || !this.expander.isCancelled()))
            		{
                		if (playlist != null)
                		{
                    		if (playlist != null)
                			{
	            				Intent localIntent = new Intent();
	            				localIntent.setAction(Audio95629_PlaylistManager.BROADCAST_PREFIX + ".PLAYLIST_LOADED");
	            				localIntent.addCategory(Intent.CATEGORY_DEFAULT);
	            			
	            				Audio95629_PlaylistManager.currentPlaylist = playlist;
	            				
	            				localIntent.putExtra(EXTRA_PREFIX + ".FILENAME", filename);
	                        	sendBroadcast(localIntent);
                			}
                		}
                		else
                		{
               				// A null playlist here means STALE, NOT_FOUND or ERROR_LOADING, or a
               				// cache that reported failure without throwing, which leaves the
               				// status at LOADING; the status extra tells these cases apart.
               				Intent localIntent = new Intent();
               				localIntent.setAction(Audio95629_PlaylistManager.BROADCAST_PREFIX + ".PLAYLIST_NOT_LOADED");
               				localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                			localIntent.putExtra(EXTRA_PREFIX + ".STATUS", status.name());
                			localIntent.putExtra(EXTRA_PREFIX + ".FILENAME", filename);                			
                        	sendBroadcast(localIntent);             			
                		}
            		}
            		else
            		{
	            		setStatus(PlaylistStatus.CANCELLED_LOADING);
	            		broadcastError(filename, null);
            		}
            	}
            }
            else if ((ACTION_PREFIX + ".EXPAND").equals(action))
            {
            	setStatus(PlaylistStatus.EXPANDING);
            	
            	String playlistId = null;
            	Playlist playlist = null;
            	// A local snapshot, so the whole expansion uses one reference even if the static
            	// field is replaced meanwhile.
            	Playlist currentPlaylist = Audio95629_PlaylistManager.currentPlaylist;
            	  	
            	if (currentPlaylist != null)
            	{
            		playlistId = currentPlaylist.getId();
            		            		
                	// A missing resource-id extra reads as 0; all four ids must name string-array
                	// resources for getStringArray to return them.
                	final int filesResId = intent.getIntExtra(EXTRA_PREFIX + ".FILES_RES_ID", 0);
                	final int titlesResId = intent.getIntExtra(EXTRA_PREFIX + ".TITLES_RES_ID", 0);
                	final int descriptionsResId = intent.getIntExtra(EXTRA_PREFIX + ".DESCRIPTIONS_RES_ID", 0);
                	final int trackTypesResId = intent.getIntExtra(EXTRA_PREFIX + ".TRACK_TYPES_RES_ID", 0);
                	final String filename = intent.getStringExtra(EXTRA_PREFIX + ".FILENAME");
                	// A null filename passes this check, and savePlaylist then rejects it with
                	// ERROR_SAVING.
                	final boolean savePlaylistAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_PREFIX + ".SAVE_AFTER_EXPANDING", false));

            		// Checked before any resources are read, so a CANCEL received while this
            		// request was queued ends it early.
            		if (cancelled)
            		{
            			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	            		broadcastError(null, currentPlaylist.getId());
	            		return;
            		}
            		else
            		{
	            		if (currentPlaylist != null)
	                	{
		            		Resources res = getResources();
		            		if (res != null)
		            		{
			            		this.expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getTitle());
			            		if (this.expander != null)
			            		{
					            	final String[] files = res.getStringArray(filesResId);
					            	final String[] titles = res.getStringArray(titlesResId);
					            	final String[] descriptions = res.getStringArray(descriptionsResId);
					            	final String[] trackTypes = res.getStringArray(trackTypesResId);
						            
					            	// Builds a new playlist with the current id and title, copies
					            	// the description, creation time, image and options, and
					            	// appends the tracks from the four arrays.
					            	playlist = this.expander.setDescription(currentPlaylist.getDescription()).setCreated(currentPlaylist.getCreated()).setImage(currentPlaylist.getImage()).setOptions(currentPlaylist.getOptions()).addTracks(files, titles, descriptions, trackTypes).build();
			            		}
		            		}
	                	}
            		}
            		
	            	// Cancellation takes priority over a built result, because onStartCommand can
	            	// cancel the expander while build runs.
	            	if (this.expander != null && this.expander.isCancelled())
	            	{
	            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	            		broadcastError(null, playlistId);
	            	}
	            	else if (playlist != null)
	            	{
	            		setStatus(PlaylistStatus.EXPANDED);
	            		        		
	            		if (playlist != null)
	        			{
		    				Intent localIntent = new Intent();
		    				localIntent.setAction(Audio95629_PlaylistManager.BROADCAST_PREFIX + ".PLAYLIST_EXPANDED");
		    				localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		    			
		    				// Replacing the static playlist makes the expanded one the input for
		    				// later SAVE and EXPAND requests.
		    				Audio95629_PlaylistManager.currentPlaylist = playlist;
		
		    				localIntent.putExtra(EXTRA_PREFIX + ".PLAYLIST_ID", playlist.getId());
		                	sendBroadcast(localIntent);
	        			}            		
	            		
	            		// savePlaylist moves the status to SAVING and then to SAVED or
	            		// ERROR_SAVING, so after a save the final status comes from the save, not
	            		// EXPANDED.
	            		if (savePlaylistAfterExpanding)
	            			savePlaylist(playlist, filename);
	            	}
	            	else
	            	{
	            		setStatus(PlaylistStatus.ERROR_EXPANDING);
	            		broadcastError(null, playlistId);
	            	}
            	}
            	else
            	{
            		// With no current playlist there is nothing to expand, so the error carries
            		// neither a filename nor an id.
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null, null);
            	}
            }
            else if ((ACTION_PREFIX + ".SAVE").equals(action))
            {
            	setStatus(PlaylistStatus.SAVING);
            	// Always saves the static current playlist; while it is null, savePlaylist reports
            	// ERROR_SAVING.
            	final Playlist playlist = Audio95629_PlaylistManager.currentPlaylist;
            	final String filename = intent.getStringExtra(EXTRA_PREFIX + ".FILENAME");
            	
            	savePlaylist(playlist, filename);
            }
            else if ((ACTION_PREFIX + ".CANCEL").equals(action))
            {
            	// Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread for each intent before it is queued, which lets a CANCEL reach a
     * request the worker is already handling; the CANCEL itself is still queued and later ignored
     * by onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
    	if (intent != null)
    	{
    		String action = intent.getAction();
    		if ((ACTION_PREFIX + ".CANCEL").equals(action))
    		{
    			this.cancelled = true;
    			if (this.cache != null)
    				this.cache.state = TaskState.CANCELLED;
    			if (this.expander != null)
    				this.expander.cancel();
    			
    			// stopSelf with no start id stops the service whatever is still queued, which
    			// leads to onDestroy and its cancellations.
    			stopSelf();
    		}
    	}
    	
    	return super.onStartCommand(intent, flags, startId);
    }	
 
    /**
     * Returns the cached playlist only when it loaded without failure or cancellation and is
     * fresh; every other outcome returns null and is recorded only in the status.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis)
    {
    	Playlist playlist = null;
    	
    	long age = 0;
    	
		this.cache = new PlaylistCache();
		
		if (this.cache != null)
		{
			long timestamp = 0;
    	
			try
			{
				// The clock is read before the file is loaded, so reading time does not add to the
				// computed age.
				timestamp = System.currentTimeMillis();
				this.cache.load(this, filename);
	            
				if (!this.cache.isCancelled() && !this.cache.isFailed())
				{
					age = timestamp - this.cache.timestamp;
	            
					// A max age of zero or less turns the check off; otherwise a cache stamped in
					// the future, or older than the limit, is stale. With the default 86400000, a
					// cache saved 90000000 ms earlier gives STALE, and one saved 3600000 ms
					// earlier gives FRESH.
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						playlist = this.cache.toPlaylist(this);
	            
						setStatus(PlaylistStatus.FRESH);					
					}
				}
			}
			catch (FileNotFoundException notFoundEx) {
				// FileNotFoundException is a subclass of IOException, so it has to be caught first
				// for NOT_FOUND to be reported on its own.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
    	
	    return playlist;
    }
 
    /**
     * Needs a non-null playlist and a non-empty filename; a rejected input or an IOException
     * leaves success false, and the single block at the end then reports ERROR_SAVING with the
     * filename.
     */
    private void savePlaylist(final Playlist playlist, final String filename)
    {
    	boolean success = false;
    	
    	if (playlist != null && filename != null && !"".equals(filename))
    	{
    		setStatus(PlaylistStatus.SAVING);
    		
    		this.cache = new PlaylistCache(playlist);
    		
    		if (this.cache != null)
    		{
    	    	try
    	    	{
        			this.cache.save(this, filename);
        			setStatus(PlaylistStatus.SAVED);
    				
        			Intent localIntent = new Intent();
        			localIntent.setAction(Audio95629_PlaylistManager.BROADCAST_PREFIX + ".PLAYLIST_SAVED");
        			localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        			localIntent.putExtra(EXTRA_PREFIX + ".FILENAME", filename);
            		sendBroadcast(localIntent);
            		
            		success = true;
    	    	}
    	        catch (IOException ex)
    	        {
    				ex.printStackTrace();
    	        }
    		}
    	}
    	
    	if (!success)
    	{
    		setStatus(PlaylistStatus.ERROR_SAVING);
    		broadcastError(filename, null);
    	}
    }
             
    /**
     * Updates the field and writes the status name synchronously with commit, so the static
     * helpers in other components see the new value once this returns.
     */
    private void setStatus(PlaylistStatus status)
    {
    	this.status = status;
    	
		SharedPreferences pref = getSharedPreferences(PREFERENCE_CLASS_NAME, Context.MODE_PRIVATE);
		if (pref != null)
		{
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null)
			{
				editor.putString("STATUS", status.name());
				editor.commit();
				
			}
		}
    }
    
    private void broadcastError(String filename, String playlistId)
    {
		Intent localIntent = new Intent();
		localIntent.setAction(Audio95629_PlaylistManager.BROADCAST_PREFIX + ".ERROR");
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Sends whatever status the caller has just set, so every caller sets its error status
		// before calling this.
		localIntent.putExtra(EXTRA_PREFIX + ".STATUS", status.name());
		if (filename != null)
			localIntent.putExtra(EXTRA_PREFIX + ".FILENAME", filename);
		if (playlistId != null)
			localIntent.putExtra(EXTRA_PREFIX + ".PLAYLIST_ID", playlistId);
        sendBroadcast(localIntent);
    }

    /**
     * Like the two helpers below, this compares the persisted status, which keeps its last value
     * after the service stops.
     */
    static boolean isExpanding(ContextWrapper context)
    {
			return (getStatus(context) == PlaylistStatus.EXPANDING);
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
		PlaylistStatus status = getStatus(context);
		
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }
    
    static boolean isSavingOrExpanding(ContextWrapper context)
    {
		PlaylistStatus status = getStatus(context);
		
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Lets other components install the playlist that later EXPAND and SAVE requests operate on.
     */
    static void setCurrentPlaylist( Playlist currentPlaylist )
    {
            Audio95629_PlaylistManager.currentPlaylist = currentPlaylist;
    }

}
