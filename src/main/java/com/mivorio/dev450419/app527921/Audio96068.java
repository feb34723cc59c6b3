/*
 * Lists a playlist of audio tracks and acts as the front end of a bound playback service, showing
 * a seek bar, times, play/pause buttons, and shuffle and repeat indicators. onCreate either builds
 * the playlist from resource arrays or, when it is expandable, asks a playlist manager service to
 * load or expand it; receivers registered in onStart install the result, and attachPlaylist hands
 * it to the playback service. User actions reach the service as intents, while its broadcasts come
 * back through the receivers to update the controls. Play order and repeat mode persist in shared
 * preferences and are read back on each use, and the list scroll position is saved in onPause and
 * restored by updateList. The context menu sets sounds, shares, loads track info behind a progress
 * dialog and manages cached downloads.
 */
package com.mivorio.dev450419.app527921;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio96068 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Returned unchanged by refreshStatus.
	 */
	private static final String TAG = "Audio96068";
	/**
	 * Created together with the activity on the main thread, so runnables posted from
	 * showTrackInfo and onPrepareDialog run on that thread.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Stays -1 until onCreate reads the default display's rotation.
	 */
	private int displayRotation = -1;

	/**
	 * Shared by all instances; onCreate asks it whether the home button should act as up.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * -1 means no theme has been chosen yet; onCreate fills it from ActionBarHelper once, and
	 * onStart reuses it.
	 */
	int themeIndex = -1;

	// Player controls
	private ImageButton playButton;
	/**
	 * Button references are looked up lazily wherever they are used, so each use tolerates null.
	 */
	private ImageButton pauseButton;
	/**
	 * Package-visible so the service receiver can drive it; onStop sets it to null, and
	 * updateSeekBar or the receiver finds it again.
	 */
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private ImageView backgroundImage;
	private TextView trackTitleView;

	/**
	 * Bound in onStart or playTrack and unbound in onStop; serviceBound and serviceBindRequested
	 * track its state.
	 */
	private ServiceConnection playerConnection = new AudioServiceConnection(this);
	
	private ServiceConnection cacheConnection = new CacheServiceConnection5(this);
	
	/** True if the options menu needs to have an entry to refresh the 
	 * playlist. */
	private boolean needRefreshAction;
	
	/**
	 * Null until the options menu keeps its refresh entry; while it is null, showProgress falls
	 * back to startProgressWhenReady.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * True when the track resources must be expanded by the playlist manager; the playlist is then
	 * loaded from and saved to a JSON file rather than built in onCreate.
	 */
	private boolean playlistExpandable;
	/**
	 * Added to list positions to get playlist indexes; this class never assigns it, so it is 0 and
	 * the two indexes match.
	 */
	private int firstIndex;

	// Ringtone / Alarm / Notification configuration
	private StreamType streamType = StreamType.STREAM;
	/**
	 * These flags gate which context menu entries are offered and whether a matching selection
	 * acts.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationSoundEnabled = true;
	private boolean alarmSoundEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = true;

	/**
	 * Package-visible; this class only reads it and clears it in onDestroy, so its uses here check
	 * it first, directly or through isPlayingPlaylist.
	 */
	AudioService audioService;
	/**
	 * Optional: context menu actions call it directly when it is present and otherwise send
	 * intents to AudioCacheService.
	 */
	AudioCacheService audioCacheService;
	/**
	 * Replaced wholesale when the playlist manager reports a loaded or expanded playlist; it may
	 * be null until then.
	 */
	Playlist playlist;
	
	private Audio96068$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio96068$AudioServiceReceiver audioServiceReceiver;

	/**
	 * True if updateList() should start the first track when the service
	 * is stopped or paused on another playlist.
	 */
	boolean reloadPending;
	
	private Audio96068$SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * One toast is reused, so a new message replaces the text on screen instead of queuing behind
	 * it.
	 */
	private Toast toast = null;
	
	/** Cleared again after a call to unbindService(). */
	boolean serviceBound = false;

	/**
	 * Set to true before a call to bindService() is attempted so as to avoid
	 * trying to bind to the service multiple times. 
	 */
	private boolean serviceBindRequested = false;
	
	/**
	 * List scroll state held between onRestoreInstanceState and onResume, then cleared so it is
	 * applied only once.
	 */
	private Parcelable listState;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause resets it.
	 */
	private boolean configChanging;
	
	/**
	 * Saved and restored across recreation; onPrepareDialog fills the info dialog only while it is
	 * true.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	/**
	 * Scroll offset of the info dialog's text, captured in onSaveInstanceState and reset to 0 by
	 * refreshTrackInfo.
	 */
	int trackInfoScrollY;
	
	/**
	 * The six texts below are filled by setTrackInfo, saved with the instance state, and shown as
	 * sections of dialog 2 that hide when empty.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Returned by getSavedPosition; nothing in this class changes it.
	 */
	private static boolean defaultFlag = true;
	/**
	 * Cancelled and cleared in onStop and in clearCacheState.
	 */
	private Cancelable trackInfoTask;
	boolean trackInfoLoading = false;
	/**
	 * Item whose info dialog 3 should load; it is kept in the saved state so a recreated activity
	 * can resume the request.
	 */
	AudioItem pendingTrackItem;
	/**
	 * The running info loader; it is cancelled in onDestroy and cleared once its result reaches
	 * showTrackInfo.
	 */
	Cancelable trackInfoLoader;
	/**
	 * volatile, so a value written on one thread is seen by the others; isNewTrackHtml compares
	 * against it, and it is saved under the LastBad7Html key.
	 */
	volatile String lastBadHtml;
	
	/** Status text shown in the track title view. It is saved so that it
	 * can be restored when the activity is recreated.
	 */
	String statusText;
	
	CacheStore pendingPlaylistLoader;
	
	/**
	 * Remembers a showProgress call made before the refresh menu item existed; onCreateOptionsMenu
	 * replays it.
	 */
	private boolean startProgressWhenReady;
	
	boolean serviceRunning;

	/** Started while playback is paused, stopped otherwise. */
	PeriodicRunner progressIndicator = new PeriodicRunner(new BlinkRunnable3(this));

	/**
	 * Posted on the seek bar one second after updateSeekBar while the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable4(this);

	
	/**
	 * Builds the share text for one item. If the name is blank, the URI is used instead. Otherwise
	 * the non-blank year, album and artist follow the name in parentheses, e.g. name "Song", no
	 * year, album "A", artist "B" gives "Song (A, B)". Items other than assets also get their URI
	 * appended after a space. A null item leaves the inserted text empty.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String result = "";
		
		if (item != null) {
			// A non-empty title wins; otherwise the URI alone is used, with neither the details
			// nor the URI suffix.
			result = item.getTitle();
			if (result == null || result.length() <= 0) {
				// No name. If there is a URI, use that.
				result = item.getUri();
				if (result == null || result.length() <= 0) {
					result = "";
				} else {
					result = item.getUri();
				}
			} else {
				// There is a name. Build the now playing text starting
				// with the name and then add the details that are not blank. 
				String videoTitle = item.getYear();
				// videoTitle holds the item's year, so details appear in year, album, artist
				// order; for example, year "1999" and artist "B" give "Song (1999, B)".
				boolean hasVideoTitle = (videoTitle != null && videoTitle.length() > 0);
				String videoAlbum = item.getAlbum();
				boolean hasVideoAlbum = (videoAlbum != null && videoAlbum.length() > 0);
				String videoArtist = item.getArtist();
				boolean hasVideoArtist = (videoArtist != null && videoArtist.length() > 0);
				if (hasVideoTitle || hasVideoAlbum || hasVideoArtist) {
					result += " (";
					if (hasVideoTitle) {
						result += videoTitle;
						if (hasVideoAlbum) {
							result += ", " + videoAlbum;
						}
						if (hasVideoArtist) {
							result += ", " + videoArtist;
						}
					} else if (hasVideoAlbum) {
						result += videoAlbum;
						if (hasVideoArtist) {
							result += ", " + videoArtist;
						}
					} else if (hasVideoArtist) {
						result += videoArtist;
					}
					result += ")";					
				}
				
				// When the item asks for it, the URI follows after one space, for example "Song
				// (A, B) uri".
				if (item.shouldAppendUri()) {
					if (result.length() > 0)
						result += " ";
					
					result += item.getUri();
				}
			}
		}

		// Callers receive the formatted listening_to string, not the bare text built above.
		return getString(R.string.listening_to, result);
	}

	/**
	 * Start service to set a ringtone, notification, or alarm sound.
	 * @param position The index of the track to set as a sound.
	 * @param ringtoneType One of these RingtoneManager types:
	 *        {@link RingtoneManager#TYPE_RINGTONE},
	 *        {@link RingtoneManager#TYPE_NOTIFICATION}, or
	 *        {@link RingtoneManager#TYPE_ALARM}. 
	 */
	private void setAsSound(int position, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		// Sound files need mounted external storage; without it, only a toast naming the sound
		// type appears.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				// Out-of-range positions yield null and the could-not-get-item toast instead of an
				// exception.
				AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
				if (item != null) {
					// Live streams cannot become a sound, and a ringtone also needs a device with
					// telephony (see isPhone).
					if (item.getTrackType().isLiveStream()) {
						String msg = getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType));
						Toast.makeText(this, msg, Toast.LENGTH_LONG).show();						
					} else if (!isPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show(); 
					} else {
						// SetRingtoneService receives the item, the playlist's folder and the
						// type; SetRingtoneReceiver listens for its RINGTONE_SET and ERROR
						// actions.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev450419.app527921.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev450419.app527921.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev450419.app527921.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String msg = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType));
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}		
	}
	
    /**
     * Asks the playlist manager service to load the saved JSON playlist, passing maxAgeMillis as
     * its max-age extra; onCreate passes one day (24*60*60*1000 = 86,400,000 ms) or 0.
     * PlaylistManagerReceiver installs a LOADED result and answers NOT_LOADED with expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
		// Might be there is a saved playlist to load.
		Intent intent = new Intent("com.mivorio.dev450419.app527921.Audio96068.PlaylistManager.action.LOAD", null, this, Audio96068_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.FILENAME", "Audio96068_playlist.json");
		intent.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
    }
    
    /**
     * Shows the current playlist in the list, restores the scroll position that savePosition
     * stored, and runs any pending reload; nothing happens for a null list.
     */
    void updateList(ListView list) {
		if (list != null) {
			// The first call creates the adapter; later calls swap the new playlist into the
			// existing adapter, so the list keeps the same adapter.
			if (getListAdapter() == null) {
				// Create a new adapter that will render the list of tracks
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio96068);
			       setListAdapter(adapter);
			} else { 
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
            
          // Defaults of 0 and 0 put the first row at the top when nothing was saved.
          SharedPreferences prefs = getPreferences(0);
          if (prefs != null) {
              int position = prefs.getInt("listIndex", 0);
              int top = prefs.getInt("listTop", 0);
              
              ListView listView = getListView(); 
              listView.setSelectionFromTop(position, top);
          }
          
          // Starts track 0 only if the service is stopped, or is paused on a different playlist;
          // either way the flag is cleared so the reload runs once.
          if (reloadPending && playlist != null && audioService != null) {
              boolean playlistContainsService = playlist.isSamePlaylist(audioService.getPlaylist());
              if (audioService.isStopped() || (audioService.isPaused() && !playlistContainsService)) {
                  playTrack(0);
              }
              reloadPending = false;
          }
	}
	}

	/**
	 * Static so the receivers can call it with the activity; it does nothing without a connected
	 * service or a playlist, and otherwise keeps the service's current track while switching the
	 * service to the new playlist.
	 */
	static void attachPlaylist(Audio96068 audio, Playlist playlist) {
		if (audio.audioService != null && playlist != null) {
			// Re-attach the audio service to new playlist, preserving the index
			// if the same item is playing or attempting to locate the current
			// item otherwise.
			Playlist servicePlaylist = audio.audioService.getPlaylist();
			if (servicePlaylist != null) {
				if (!servicePlaylist.equals(audio.playlist)) {
                    // A service playlist that differs from the activity's and is not the same list
                    // as the new one is left in place, and the new playlist is not attached.
                    if (!servicePlaylist.isSamePlaylist(playlist)) {
                        return;
                    }
					// The service's own index is trusted only if its item still matches the
					// service's current item; otherwise that item is searched in the new playlist,
					// first as an item, then by URI. For example, index 2 holding another item
					// with the current item found at 4 sets the new index to 4; not found gives
					// -1, which leaves the index unchanged.
					int servicePlaylistIndex = servicePlaylist.getCurrentIndex();
					if (servicePlaylistIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(servicePlaylistIndex), audio.audioService.getCurrentItem())) {
						AudioItem oldServiceItem = audio.audioService.getCurrentItem();
						if (oldServiceItem != null) {
							servicePlaylistIndex = playlist.indexOf(oldServiceItem);
							if (servicePlaylistIndex == -1) {
								servicePlaylistIndex = playlist.indexOfUri(oldServiceItem.getUri());
							}
						} else {
							servicePlaylistIndex = -1;
						}
					}
					if (playlist.isValidIndex(servicePlaylistIndex)) {
						playlist.setCurrentIndex(servicePlaylistIndex);
					}
				}
				// The new playlist also takes over the service's playback state.
				playlist.setState(audio.audioService.getState());
			}
			audio.audioService.setPlaylist(playlist);
			audio.audioService.refreshPlaylist();
		}		
	}

	/**
	 * Fills the info dialog texts from the item and, for streams, from its fetched metadata.
	 */
	void setTrackInfo(AudioItem item, LoadedTrack metadata) {
		// empty() is compared by identity, so only that shared instance counts as having no
		// metadata.
		if (metadata != null && metadata != LoadedTrack.empty()) {
			String newline = System.getProperty("line.separator");
			// With a song title, the title reads: item title, a blank line, then the song title.
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Status reads online for any non-zero value, followed by listener, peak, max and
			// bitrate lines joined with the platform line separator.
			trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStatus() != 0
						? getString(R.string.metadata_status_online)
						: getString(R.string.metadata_status_offline))
				.append(newline)
				.append(getString(R.string.metadata_current_listeners,
						metadata.getCurrentListeners(), metadata.getUniqueListeners()))
				.append(newline)
				.append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
				.append(newline)
				.append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
				.append(newline)
				.append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
				.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared, so those dialog sections stay hidden.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the loader and the pending item, so the request counts as finished and is not saved
	 * again, then posts the display step to the handler's thread.
	 */
	private void showTrackInfo(AudioItem item, LoadedTrack metadata) {
		trackInfoLoader = null;
		pendingTrackItem = null;
		if (handler != null) {
			handler.post(new AudioPlayerPlayRunnable(this, item, metadata));
		}
	}

	/**
	 * Any order other than SHUFFLE shows the off icon; nothing happens if the indicator is not in
	 * the layout.
	 */
	void updateShuffleIcon(PlayOrder playOrder) {
		ImageView icon = (ImageView)findViewById(R.id.indicator_shuffle);
		if (icon != null) {
			switch (playOrder) {
			case SEQUENTIAL:
				icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the order to the activity playlist and to the service's playlist, persists it, and
	 * toasts the message if it is non-empty; menu callers pass null to skip the toast.
	 */
	private void setPlaylistMode(PlayOrder playOrder, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(playOrder);
			// The service playlist is reshuffled only when there is no activity playlist, or when
			// hasSameOrder reports that its order differs from it.
			if (playOrder == PlayOrder.SHUFFLE && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIcon(playOrder);
		SharedPreferences settings = getSharedPreferences("com.mivorio.dev450419.app527921.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playOrder.name());
				// commit writes the value to disk before returning; getPlaylistMode reads it back
				// on every call.
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	void updateRepeatIcon(RepeatMode repeatMode) {
		ImageView icon = (ImageView)findViewById(R.id.indicator_repeat);
		if (icon != null) {
			switch (repeatMode) {
			case OFF:
				icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Same pattern as setPlaylistMode for the repeat mode, stored under REPEAT_MODE; both the
	 * service and the activity playlist receive the mode.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIcon(repeatMode);
		SharedPreferences settings = getSharedPreferences("com.mivorio.dev450419.app527921.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
    
	/**
	 * Exactly one of play and pause is visible: pause only while isPlaying is true and the service
	 * is on this playlist, so playback of another playlist still shows play.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean isMusicPlaying = isPlaying && isPlayingPlaylist();
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			if (isMusicPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);				
			}
		}
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			if (isMusicPlaying) {
				pauseButton.setVisibility(View.VISIBLE);				
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only with a cache service, a non-empty URI, and an existing file at the cache path for
	 * that URI.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * True for a URI that differs from the one last recorded by loadTrackInfo; null counts as not
	 * new.
	 */
	private boolean isNewTrackHtml(String html) {
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * Makes position current and asks the service to play it, binding first if needed; without a
	 * connected service only the playlist index moves.
	 */
	private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem)getListAdapter().getItem(position);
        if (item == null)
            return;
		if (audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			// Explicit plays turn off the service's auto-resume before the play intent is sent.
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev450419.app527921.extra.TRACK_INDEX", position);
			startService(intent);
			
			// Dropping the title view reference makes the next updateSeekBar reset the title from
			// the service, because it does so only while the reference is null.
			trackTitleView = null;
			
			// The same play intent binds the service when no binding exists; otherwise the seek
			// bar is refreshed at once.
			if (!serviceBound) {
                serviceBindRequested = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}
	
	
	private void showToast(String msg) {
		// Null or empty text shows nothing.
		if (msg != null && msg.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name; any other value throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int ringtoneType) {
		String result = "";
		
		switch (ringtoneType) {
		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		
		return result;
	}

	/**
	 * The view is found lazily and cached; calls made before the layout contains it do nothing.
	 */
	private void setTimeTotal(String text) {
		if (timeTotalView == null) {
			timeTotalView = (TextView)findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(text);
		}
	}
	
	final void setTimeCurrent(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * Requests a fresh expansion of the track resource arrays. The skeleton playlist goes into the
	 * manager's static slot before the EXPAND intent is sent with the save-after-expanding flag,
	 * and the refresh spinner runs until PlaylistManagerReceiver hides it on EXPANDED or
	 * ERROR_EXPANDING.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev450419.app527921.Audio96068.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio96068_PlaylistManager.class);
		Playlist playlist = new PlaylistExpander(this)
			.setName("Audio96068/playlist_527921_450419_96068")
			.setUpdateMode(PlaylistUpdateMode.AUTOMATIC)
			.setPlayOrder(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwnerClass(getClass().getName())
		.build();
		if (playlist != null) {
			Audio96068_PlaylistManager.setPlaylist(playlist);
			intent.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.FILES_RES_ID", R.array.Audio96068_track_files);
			intent.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio96068_track_titles);
			intent.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio96068_track_descriptions);
			intent.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio96068_track_types);
			intent.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.FILENAME", "Audio96068_playlist.json");
			intent.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			
			// Start the refresh indicator in the action bar
			showProgress();			
		} else {
			// If the builder fails, a toast appears and the list is refreshed with the existing
			// playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}
	
	final void setTrackTitle(String text) {
		// Store off the string separately so that it can be restored when
		// the activity is recreated after a configuration change.
		statusText = text;
		
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}
	
	/**
	 * The playlist travels through the manager's static slot rather than the intent, so it is set
	 * before the service is started.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev450419.app527921.Audio96068.PlaylistManager.action.SAVE", null, this, Audio96068_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.FILENAME", "Audio96068_playlist.json");
		Audio96068_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// ActivityLifecycleHelper is told before the default back handling runs.
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Reads the persisted repeat mode, defaulting to OFF when none is stored. valueOf throws on an
	 * unknown stored name and never returns null, so the playlist and service fallbacks run only
	 * if getSharedPreferences returned null.
	 */
	final RepeatMode getRepeatMode() {
	    RepeatMode repeatMode = null;
		SharedPreferences settings = getSharedPreferences("com.mivorio.dev450419.app527921.AudioActivity", Context.MODE_PRIVATE);
        if (settings != null) {
            repeatMode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
	}

   /**
    * Same lookup for the play order under PLAYLIST_MODE, defaulting to SEQUENTIAL.
    */
   final PlayOrder getPlaylistMode() {
       PlayOrder playOrder = null;
        SharedPreferences settings = getSharedPreferences("com.mivorio.dev450419.app527921.AudioActivity", Context.MODE_PRIVATE);
        if (settings != null) {
            playOrder = PlayOrder.valueOf(settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (playOrder == null) {
            if (playlist != null) {
                playOrder = playlist.getPlayOrder();
            } else if (audioService != null) {
                playOrder = audioService.getPlayOrder();
            } else {
                playOrder = PlayOrder.SEQUENTIAL;
            }
        }
        return playOrder;
    }

    /**
     * Stores the first visible row and its top offset (row 12 scrolled 30 px up gives 12 and -30),
     * which updateList passes to setSelectionFromTop; it also stores the playlist's state name and
     * current index.
     */
    private void savePosition() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        
        SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }        
    }

	/**
	 * Package-visible test used across the receivers: true only when a service and a playlist both
	 * exist and isSamePlaylist matches them.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Stops the blink and leaves the time visible; it does nothing until the time view has been
	 * found.
	 */
	void stopTimeBlink() {
		if (progressIndicator != null && timeCurrentView != null) {
			progressIndicator.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Routes control button taps; play, pause and stop go to the service as intents, and each does
	 * nothing without a service.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int viewId = v.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Play resumes at the playlist's current index, or at 0 without a playlist.
					intent.putExtra("com.mivorio.dev450419.app527921.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev450419.app527921.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (viewId == R.id.prev) {
				// Previous and next go to the service when it plays this playlist; otherwise only
				// the activity playlist's index moves and the rows redraw.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if(playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
			} else if (viewId == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
                    playlist.advance(PlaylistAdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
			} else if (viewId == R.id.indicator_shuffle_box) {
                // Shuffle toggles between the two orders; repeat cycles OFF, ONE_TRACK, ALL_TRACKS
                // and back to OFF, each with a toast.
                PlayOrder order = getPlaylistMode();
                if (order == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }				
			} else if (viewId == R.id.indicator_repeat_box) {
                RepeatMode repeat = getRepeatMode();
                switch (repeat) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                    
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                    
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                }
			}
		}
	}

	/**
	 * The menu item id carries the list position and the group id carries the action, as set in
	 * onCreateContextMenu; an id of -1 goes straight to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		
		int listIndex = item.getItemId();
		if (listIndex != -1) {
			handled = true;
		} else {
			return super.onContextItemSelected(item);
		}
		
		// firstIndex turns the row position into a playlist index.
		int pageIndex = firstIndex + listIndex;
		switch (item.getGroupId()) {
		case 1: // Set as ringtone
			if (ringtoneEnabled) {
				setAsSound(pageIndex, RingtoneManager.TYPE_RINGTONE);
			}
			break;

		case 2: // Set as notification sound
			if (notificationSoundEnabled) {
				setAsSound(pageIndex, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;

		case 3: // Set as alarm sound
			if (alarmSoundEnabled) {
				setAsSound(pageIndex, RingtoneManager.TYPE_ALARM);
			}
			break;

		case 4: {// Share...
			if (shareEnabled) {
				Intent intent = null;
				
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(pageIndex);
					if (audioItem != null) {
						String nowPlaying = buildNowPlayingText(audioItem);
			        	if (nowPlaying.length() == 0) {
			        		nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
			        	}
			        	intent = new Intent(Intent.ACTION_SEND);
			        	intent.setType("text/plain");
			        	intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
					} else {
						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				
				if (intent != null) {
					startActivity(intent);
				}
			}
			break;
		}
		
		case 6:  {	// Show track info
			if (playlist != null) {
				AudioItem pageItem = playlist.getItem(pageIndex);
				if (pageItem != null) {
					pageItem.getTrackType().isLiveStream();
					// Dialog 3 shows a spinner, and its onPrepareDialog starts loading info for
					// pendingTrackItem.
					pendingTrackItem = pageItem;
					showDialog(3);
				}
			} 
			break;
		}
				
		case 11: {	// Save to phone and play
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(pageIndex);
				// Only downloadable, non-live items are fetched: the bound cache service is called
				// directly, or else an intent starts AudioCacheService. Groups 11 and 12 differ
				// only in the autoplay flag.
				if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
					if (audioCacheService != null) {
						audioCacheService.download(audioItem.getUri(), false, true);
					} else {
						Intent intent;
						intent = new Intent("com.mivorio.dev450419.app527921.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.mivorio.dev450419.app527921.extra.FROM_URI", audioItem.getUri());
						intent.putExtra("com.mivorio.dev450419.app527921.extra.AUTOPLAY", true);
						startService(intent);
					}
				}
			}
			break;
		}
				
		case 12: {	// Save to phone
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(pageIndex);
				if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
					if (audioCacheService != null) {
						audioCacheService.download(audioItem.getUri(), false, false);
					} else {
						Intent intent;
						intent = new Intent("com.mivorio.dev450419.app527921.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.mivorio.dev450419.app527921.extra.FROM_URI", audioItem.getUri());
						intent.putExtra("com.mivorio.dev450419.app527921.extra.AUTOPLAY", false);
						startService(intent);
					}
				}
			}
			break;
		}
		
		case 13:
			if (playlist != null && audioCacheService != null) {
				AudioItem audioItem = playlist.getItem(pageIndex);
				if (audioItem != null) {
					// Cancelling needs the bound cache service; without it the selection is
					// ignored.
					audioCacheService.cancelDownload(audioItem.getUri());
				}
			}
			break;
		
		case 14: // Play
            // Groups 14 and 15 both start the row's track.
            playTrack(pageIndex);
			break;
		
		case 15: // Play
            playTrack(pageIndex);
			break;
		
		case 16:// Pause
            // Pause and stop act only when the row is the current track of the playlist the
            // service plays.
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) 
                    && playlist.isCurrentIndex(pageIndex)) {
                    audioService.refreshPlaylist();
                    audioService.setAutoResume(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
			break;
		
		case 17: // Stop
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) 
                    && playlist.isCurrentIndex(pageIndex)) {
                    audioService.refreshPlaylist();
                    audioService.setAutoResume(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
			break;
		
		case 18:
		{
			if (audioService != null && playlist != null) {
				boolean changed = false;
				// For the current track of the played playlist, the service also seeks to 0; any
				// other row only has its cached progress reset, which needs the cache service.
				if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(pageIndex)) {
					audioService.refreshPlaylist();
					audioService.setAutoResume(false);
					audioService.seekTo(0);
					if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemUri(pageIndex), 0);
					}
					changed = true;
				} else if (audioCacheService != null) {
					audioCacheService.setProgress(playlist.getItemUri(pageIndex), 0);
					changed = true;
				}
				// Rows redraw only if something was reset.
				if (changed) {
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;
		}

		case 19: {
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(pageIndex);
				if (audioItem != null) {
					// Deletes the cached copy directly, or through a DELETE intent when the cache
					// service is not bound.
					if (audioCacheService != null) {
						audioCacheService.deleteCached(audioItem.getUri());
					} else {
						Intent intent = new Intent("com.mivorio.dev450419.app527921.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.mivorio.dev450419.app527921.extra.FROM_URI", audioItem.getUri());
						startService(intent);
					}
				}
			}
			break;
		}

		default:
			handled = super.onContextItemSelected(item);
			break;
		}
		
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
			// 0xffffffff is -1, the value of View.NO_ID, so the inflated controls keep the ids
			// from their own layout.
			stub.setInflatedId(0xffffffff);
            View inflated = stub.inflate();
            if (inflated == null) {
                // Hide the music controls altogether
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView)inflated.findViewById(R.id.track_title);
                if (titleView != null) {
                    // An unparsable color leaves the layout's default text color.
                    try {
                        int titleColor = ColorParser.parseHexColor("#bebebe");
                        titleView.setTextColor(titleColor);
                    } catch (IllegalArgumentException ex) {
                    }
                }
            }
		}

		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);

		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
        	if (pauseButton != null)
		    pauseButton.setOnClickListener(this);

		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null)
			prevButton.setOnClickListener(this);

		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null)
			nextButton.setOnClickListener(this);
		
		View v;
		v = findViewById(R.id.indicator_shuffle_box);
		if (v != null)
		    v.setOnClickListener(this);
		
		v = findViewById(R.id.indicator_repeat_box);
		if (v != null)
		    v.setOnClickListener(this);
		
		// The theme is resolved once per activity instance.
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId(this);
		}
		final ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActionBarHelper.setupHomeButton(bar, false, 
					themeHelper.shouldUseHomeAsUp(this, "button_grid"));
			ActionBarHelper.applyTheme(this, bar, themeIndex);
		}
		
		ListView list = getListView();
		registerForContextMenu(list);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio96068_background_image);
        }

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // ARGB color: alpha 0x7f, about half opacity, over dark gray 0x333333.
            frosting.setBackgroundColor(0x7f333333);
        }
    
		boolean trackInfoPending = false;
		// See if we have saved info of "getting track info"
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoPending = showingTrackInfo || pendingTrackItem != null; 
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle"); 
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// The saved status text is shown at once, before any service broadcast arrives.
			if (statusText != null)
				setTrackTitle(statusText);
			
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");			
		}
		
		reloadPending = false;
		
		// When the playlist manager is idle, an expandable playlist is requested from its saved
		// file; otherwise the playlist is built directly from the four resource arrays and shown.
		if (!Audio96068_PlaylistManager.isLoadingOrExpanding(this)) {
			// The playlist manager is not busy with this playlist
			playlistExpandable = 
                Playlist.isExpandable(this, R.array.Audio96068_track_types, R.array.Audio96068_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
                // Saved playlists up to one day old (86,400,000 ms) are accepted; while track info
                // is showing or pending, the limit is 0.
                loadPlaylist(!showingTrackInfo && !trackInfoPending ? 24L*60*60*1000 : 0);
			} else {
		      // Build the playlist from the supplied arrays
		      playlist = new PlaylistExpander(this)
		          .setName("Audio96068/playlist_527921_450419_96068")
		          .setTrackResources(this, R.array.Audio96068_track_files, R.array.Audio96068_track_titles, R.array.Audio96068_track_descriptions, R.array.Audio96068_track_types)
		          .setUpdateMode(PlaylistUpdateMode.AUTOMATIC)
		           .setPlayOrder(getPlaylistMode())
		           .setRepeatMode(getRepeatMode())
		      .setOwnerClass(getClass().getName())
		      .build();
		    updateList(list);
			}
		} else {
			// Activity is being re-created while playlist is still loading/expanding
			if (savedInstanceState == null) {
				// With the manager busy, its broadcast installs the playlist later; the expandable
				// flags are recomputed only on a fresh start, because saved state carries them
				// otherwise.
				playlistExpandable = needRefreshAction = 
					Playlist.isExpandable(this, R.array.Audio96068_track_types, R.array.Audio96068_track_files);
			}
			
			// An expansion already in progress shows the refresh spinner now, or once the menu
			// exists.
			if (Audio96068_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}
		
		// Give the user access to the volume controls right away
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityLifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

	    WindowHelper.setup(this);
	    
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		// Entries are added only for a valid playlist index; each uses its action as group id and
		// the row position as item id, which onContextItemSelected decodes.
		int pageIndex = info.position + firstIndex;
		if (playlist != null && playlist.isValidIndex(pageIndex)) {
			AudioItem pageItem = playlist.getItem(pageIndex);
			
			if (pageItem != null) {
				menu.setHeaderTitle(pageItem.getTitle());

				// Track info is offered only when the row has an item; the ringtone entry also
				// needs telephony.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			if (ringtoneEnabled && isPhone()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
		return;
	}

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case ActionBarHelper.DIALOG_ABOUT_ID:
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;

        case 2: {
            // The info view is kept in trackInfoView so that onPrepareDialog and
            // onSaveInstanceState can reach its fields.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            AlertDialog trackInfoDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new AudioPlayerClickListener(this))
                .setOnCancelListener(new AudioPlayerCancelListener(this))
                .create();
            dialog = trackInfoDialog;
            break;
            }
            
        case 3: {
            // Dialog 3 is an indeterminate spinner; its cancel listener handles the user
            // dismissing a load.
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new AudioPlayerTaskCancelListener(this));
            }
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share provider receives an intent built from the state at the time the menu is
		// created.
		if (shareActionEnabled) {
			MenuItem shareItem = 
					menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
            menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item stays only when the playlist can be refreshed; a spinner requested
		// earlier starts now.
		if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();

		AudioService service = this.audioService;
		// A running info loader is cancelled so it no longer reports to this instance; the service
		// reference and the background drawables are then dropped.
		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		pendingTrackItem = null;
		audioService = null;
		
		if (backgroundImage != null) {
	        backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
	}

    @Override
    protected void onListItemClick(ListView list, View v, int position, long id) {
        int pageIndex = firstIndex + position;
        // Negative indexes are ignored; any other index starts that track.
        if (pageIndex >= 0) {
            playTrack(pageIndex);
        }
        super.onListItemClick(list, v, position, id);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;

	    switch (item.getItemId()) {
	    case R.id.stop:
        	if (audioService != null)
        		startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
	    	handled = true;
	    	break;

        case R.id.refresh:
            savePosition();
            expandPlaylist();
            handled = true;
            break;

        case R.id.share: 
        	Intent intent = createShareIntent();
        	startActivity(intent);
            handled = true;
            break;

        // Shuffle choices leave handled false, so the item is also passed to ActionBarHelper and
        // the superclass.
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlayOrder.SHUFFLE, null);
            handled = false;
            break;

        case R.id.shuffle_mode_off:
            setPlaylistMode(PlayOrder.SEQUENTIAL, null);
            handled = false;
            break;

        case R.id.repeat_mode_off:
            // Repeat choices act only with a playlist; otherwise they fall through to the helpers.
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            } else {
                handled = false;
            }
            break;

        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            } else {
                handled = false;
            }
            break;

        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            } else {
                handled = false;
            }
            break;

        case R.id.goto_current_track:
            if (playlist != null) {
                AudioService service = audioService;
                // Scrolls to the service's current track when the service plays this playlist;
                // otherwise a toast says there is no current track.
                if (isPlayingPlaylist() && service.hasCurrentTrack()) {
                    getListView().setSelection(service.getPlaylist().getCurrentIndex() - firstIndex);
                    handled = true;
                    break;
                }
            }
            
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
            
		default:
            handled = false;
            break;
	    }
	
	    if (!handled) {
	    	handled = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
        }

        return handled;
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		// The list position is saved on every pause so that the next updateList can restore it.
		savePosition();
		this.configChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		// Dialog 2 fills each section: a heading, rule and text are shown together only when the
		// text is non-empty, so an empty artist hides all three artist views.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView view = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (view != null) {
					// An empty title shows the track_has_no_title text instead.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						view.setText(trackInfoTitle);
					} else {
						view.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View header = trackInfoView.findViewById(R.id.artist_heading);
				View rule = trackInfoView.findViewById(R.id.artist_line);
				view = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (header != null) header.setVisibility(View.VISIBLE);
					if (rule != null) rule.setVisibility(View.VISIBLE);
					if (view != null) {
						view.setText(trackInfoArtist);
						view.setVisibility(View.VISIBLE);
					}
				} else {
					if (header != null) header.setVisibility(View.GONE);
					if (rule != null) rule.setVisibility(View.GONE);
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
				
				header = trackInfoView.findViewById(R.id.album_heading);
				rule = trackInfoView.findViewById(R.id.album_line);
				view = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (header != null) header.setVisibility(View.VISIBLE);
					if (rule != null) rule.setVisibility(View.VISIBLE);
					if (view != null) {
						view.setText(trackInfoAlbum);
						view.setVisibility(View.VISIBLE);
					}
				} else {
					if (header != null) header.setVisibility(View.GONE);
					if (rule != null) rule.setVisibility(View.GONE);
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
				
				header = trackInfoView.findViewById(R.id.year_heading);
				rule = trackInfoView.findViewById(R.id.year_line);
				view = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (header != null) header.setVisibility(View.VISIBLE);
					if (rule != null) rule.setVisibility(View.VISIBLE);
					if (view != null) {
						view.setText(trackInfoYear);
						view.setVisibility(View.VISIBLE);
					}
				} else {
					if (header != null) header.setVisibility(View.GONE);
					if (rule != null) rule.setVisibility(View.GONE);
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
				
				header = trackInfoView.findViewById(R.id.shoutcast_heading);
				rule = trackInfoView.findViewById(R.id.shoutcast_line);
				view = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (header != null) header.setVisibility(View.VISIBLE);
					if (rule != null) rule.setVisibility(View.VISIBLE);
					if (view != null) {
						view.setText(trackInfoShoutcast);
						view.setVisibility(View.VISIBLE);
					}
				} else {
					if (header != null) header.setVisibility(View.GONE);
					if (rule != null) rule.setVisibility(View.GONE);
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
				
				header = trackInfoView.findViewById(R.id.description_heading);
				rule = trackInfoView.findViewById(R.id.description_line);
				view = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (header != null) header.setVisibility(View.VISIBLE);
					if (rule != null) rule.setVisibility(View.VISIBLE);
					if (view != null) {
						view.setText(trackInfoDescription);
						view.setVisibility(View.VISIBLE);

						ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scroller != null) {
							// Restoring the scroll offset is posted to the scroll view rather than
							// done at once.
							scroller.post(new AudioPlayerScrollRunnable(this, scroller));
						}
					}
				} else {
					if (header != null) header.setVisibility(View.GONE);
					if (rule != null) rule.setVisibility(View.GONE);
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Dialog 3 starts the loader for pendingTrackItem; that loader's callback later
			// produces the info.
			AudioItem item = pendingTrackItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
				    // A live stream whose URI matches the last recorded one is shown at once with
				    // empty metadata; other streams are fetched by HtmlLoader.
				    if (!isNewTrackHtml(item.getUri())) {
				        showTrackInfo(item, LoadedTrack.empty());
				    } else {
	                    pendingTrackItem = item;
	                    AudioPlayerPlaybackListener hposListener = new AudioPlayerPlaybackListener(this, item);
	                    HtmlLoader task = new HtmlLoader(hposListener);
	                    trackInfoLoader = task;
                        task.execute(item.getUri());
				    }
				} else {
	                pendingTrackItem = item;
	                AudioPlayerTrackInfoCallback listener = new AudioPlayerTrackInfoCallback(this, item);
					// Assets are opened from the app's assets, prefixed with the playlist folder
					// when one is set; for example, folder "a" and URI "b.mp3" give "a/b.mp3".
					if (item.isAsset()) {
						MetadataExtractTask extractTask = new MetadataExtractTask(listener);
						trackInfoLoader = extractTask;
						try {
						    String name = item.getUri();
						    String folder = playlist != null ? playlist.getFolder() : null;
						    if (folder != null && !"".equals(folder)) {
						        name = folder + "/" + name;
						    }

						    AssetFileDescriptor afd = getAssets().openFd(name);

							extractTask.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoLoader = null;
							pendingTrackItem = null;
							
							if (handler != null) {
							    handler.post(new AudioPlayerStartRunnable(this, item));
							}
						}
					} else {
					    // Other tracks are loaded by URI through TrackInfoLoader.
					    TrackInfoLoader trackLoader = new TrackInfoLoader(listener);
						trackInfoLoader = trackLoader;
						trackLoader.execute(item.getUri());
					}
				}
			} else {
				// Without a pending item, a toast runnable is posted instead.
				if (handler != null) {
				    handler.post(new AudioPlayerToastRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu entries that match the stored play order and repeat mode; any
		// unmatched repeat mode checks repeat off.
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu shuffleSubmenu = shuffleItem != null ? shuffleItem.getSubMenu() : null;				
			if (shuffleSubmenu != null) {
				MenuItem variantItem = shuffleSubmenu.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (variantItem != null) {
					variantItem.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu repeatSubmenu = repeatItem != null ? repeatItem.getSubMenu() : null;
			if (repeatSubmenu != null) {
			    RepeatMode mode = getRepeatMode();
				int repeatId;
			    switch (mode) {
			    case OFF:
			    	repeatId = R.id.repeat_mode_off;
			        break;
			        
			    case ONE_TRACK:
			    	repeatId = R.id.repeat_mode_single;
			        break;
			        
			    case ALL_TRACKS:
			    	repeatId = R.id.repeat_mode_all;
			        break;
	            
	            default:
	            	repeatId = R.id.repeat_mode_off;
	                break;
			    }
				MenuItem variantItem = repeatSubmenu.findItem(repeatId);
				if (variantItem != null) {
					variantItem.setChecked(true);
				}				
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// For expandable playlists, reruns the manager step implied by its status: EXPANDED
		// expands again, and SAVED reloads with a one-day (86,400,000 ms) limit.
		if (playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
			
			PlaylistStatus state = Audio96068_PlaylistManager.getStatus(this);
			
			if (state == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (state == PlaylistStatus.SAVED) {
			    loadPlaylist(24L*3600L*1000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume applies it to the list.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume(); 
		// The saved list scroll state is applied once and then dropped.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityLifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		this.configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The keys written here must match the ones onCreate reads back.
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		// If track info is queued to be loaded, we need to preserve
		// the audio item
		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		
		// If the track info dialog is visible, preserve the track info
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
	    // The dialog's scroll offset is captured only while the dialog is showing.
	    if (showingTrackInfo && trackInfoView != null) {
			View v = trackInfoView.findViewById(R.id.scrollview);
			if (v != null) {
				trackInfoScrollY = v.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
	    }
	    
	    // Always preserve the most recent track info data
	    outState.putString("TrackInfoTitle", trackInfoTitle);
	    outState.putString("TrackInfoAlbum", trackInfoAlbum);
	    outState.putString("TrackInfoArtist", trackInfoArtist);
	    outState.putString("TrackInfoYear", trackInfoYear);
	    outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
	    outState.putString("TrackInfoDescription", trackInfoDescription);

	    // Preserve the refresh actionbar view state
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		// Remember the status text.
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifecycleHelper.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
		streamType = PodcastPreferences.getStreamType(this);
		// Binding is requested only once: serviceBindRequested stays true until onStop unbinds, so
		// repeated starts do not bind again.
		if (!serviceBound && !serviceBindRequested) {
		    serviceBindRequested = true;
			Intent serviceIntent = new Intent("com.mivorio.dev450419.app527921.audio.action.START", null, this, AudioService.class);
			serviceIntent.putExtra("com.mivorio.dev450419.app527921.extra.PLAYER_TYPE", 0);
			bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is registered only while its field is null; onStop unregisters and clears
		// it, so each start and stop pair registers it once.
		if (audioServiceReceiver == null) {
            // Start listening for service state changes
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev450419.app527921.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev450419.app527921.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev450419.app527921.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev450419.app527921.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev450419.app527921.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio96068$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerAppReceiver(audioServiceReceiver, intentFilter);
            }
		}
		
		if (setRingtoneReceiver == null) {
	        // Start listening for set-as-sound completion intents.
	        IntentFilter intentFilter = new IntentFilter("com.mivorio.dev450419.app527921.SetRingtoneService.RINGTONE_SET");
	        intentFilter.addAction("com.mivorio.dev450419.app527921.SetRingtoneService.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        setRingtoneReceiver = new Audio96068$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerAppReceiver(setRingtoneReceiver, intentFilter);
            }
	    }

		if (playlistManagerReceiver == null) {
	        // Start listening for playlist load state changes
	        IntentFilter intentFilter = new IntentFilter("com.mivorio.dev450419.app527921.Audio96068.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        intentFilter.addAction("com.mivorio.dev450419.app527921.Audio96068.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        intentFilter.addAction("com.mivorio.dev450419.app527921.Audio96068.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        intentFilter.addAction("com.mivorio.dev450419.app527921.Audio96068.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        intentFilter.addAction("com.mivorio.dev450419.app527921.Audio96068.PlaylistManager.broadcast.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        playlistManagerReceiver = new Audio96068$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerAppReceiver(playlistManagerReceiver, intentFilter);
            }
	    }
		
		// Refreshes the seek bar from whatever state the service is in now.
		updateSeekBar();
	}
	
	/**
	 * The receivers take only this app's broadcasts. From API 33 on that is said with
	 * RECEIVER_NOT_EXPORTED, which API 34 requires.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable) {
			// An expandable playlist is saved unless the manager is already saving or expanding
			// it.
			if (!Audio96068_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
        // Unbinding resets both flags so that the next onStart binds again.
        if (serviceBound) {
			unbindService(playerConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

		if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
		}
		
		if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
		}
		
		// View references are dropped and found again on next use.
		trackTitleView = null;
		seekBar = null;
		hideProgress();
        ActivityLifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		if (audioService != null) {
		}
	}
	
	/**
	 * Text priority: the service's now-playing text, if prepared and not the no_track text, plus
	 * the URI for items other than assets; then the playlist's current item; then the app title.
	 */
	private Intent createShareIntent() {
		// Share the now playing text.
    	String nowPlaying = "";

    	if (audioService != null && audioService.hasCurrentTrack()) {
    		String trackName = audioService.getNowPlayingText();
    		if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
    			nowPlaying = getString(R.string.listening_to, trackName);
    		}
    		AudioItem item = audioService.getCurrentItem();
    		if (item != null) {
	    		if (item.shouldAppendUri()) {
	    			if (nowPlaying.length() > 0) 
	    				nowPlaying += " ";
	    			nowPlaying += item.getUri();
	    		}
    		}
    	} else if (playlist != null && playlist.getCurrentIndex() != -1) {
    		nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
    	}
    	// Falls back to the app title in the listening_to format when nothing else produced text.
    	if (nowPlaying.length() == 0) {
    		nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
    	}
    	Intent intent = new Intent(Intent.ACTION_SEND);
    	intent.setType("text/plain");
    	intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return intent;
	}

	/**
	 * A missing telephony manager counts as a phone; only PHONE_TYPE_NONE means no telephony.
	 */
	private boolean isPhone() {
		TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Shows the indeterminate spinner in the refresh item, or remembers the request until
	 * onCreateOptionsMenu provides the item.
	 */
	private void showProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}
	
	/**
	 * Also cancels a deferred request, so a later menu creation does not show the spinner.
	 */
	final void hideProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}
	
	/**
	 * Syncs the seek bar, times, title and play/pause buttons with the service; the bar is enabled
	 * only while the service plays this playlist.
	 */
	final void updateSeekBar() {
		// Looked up on every call because onStop clears the field.
		seekBar = (SeekBar)findViewById(R.id.seekbar);

		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack()) {
					// The bar's range is the track duration, so positions from the service map
					// onto it directly.
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null)
						setTrackTitle(audioService.getNowPlayingText());
					int position = audioService.getPosition();
					// -1 means no position and shows 0:00; a -1 duration likewise shows 0:00 as
					// the total.
					if (position != -1) {
						seekBar.setProgress(position);
						setTimeCurrent(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTimeTotal(TimeFormatter.format(duration));
					} else {
						setTimeTotal("0:00");
					}

					if (audioService.isPlaying()) {
						// While playing, progressUpdater runs one second later to keep the bar
						// moving.
						seekBar.postDelayed(progressUpdater , 1000);
					}
				} else {
					seekBar.setProgress(0);	
				}
				// A fresh listener is attached on each call.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener5(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Static wrapper around TimeFormatter.format.
	 */
	static String formatTime(int ms) {
		return TimeFormatter.format(ms);
	}

	/**
	 * Returns the TAG constant.
	 */
	static String refreshStatus() {
		return TAG;
	}

	/**
	 * The service's debug flag, handed to AudioService.setDebug on every connect.
	 */
	static boolean getSavedPosition() {
		return defaultFlag;
	}

	/**
	 * A service found paused on connect starts the blinking of the current time.
	 */
	static void restorePausedState(Audio96068 audio) {
		if (audio.progressIndicator != null) audio.progressIndicator.start();
	}

	/**
	 * Runs the pending reload in updateList, which restores the list position and may start the
	 * first track; applyPendingReload then clears the flag.
	 */
	static void applyPendingPlaylist(Audio96068 audio) {
		audio.updateList(audio.getListView());
	}

	/**
	 * Clears the flag that makes updateList start the first track.
	 */
	static void applyPendingReload(Audio96068 audio) {
		audio.reloadPending = false;
	}

	/**
	 * After connecting, the indicators show the stored play order and repeat mode.
	 */
	static void refreshUi(Audio96068 audio) {
		audio.updateShuffleIcon(audio.getPlaylistMode());
		audio.updateRepeatIcon(audio.getRepeatMode());
	}

	/**
	 * Without the cache service the cache sync stops and the rows are redrawn.
	 */
	static void clearCacheState(Audio96068 audio) {
		if (audio.trackInfoTask != null) {
			audio.trackInfoTask.cancel(true);
			audio.trackInfoTask = null;
		}
		BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Drops the item awaiting track info, so it is no longer saved with the instance state.
	 */
	static void clearTrackInfo(Audio96068 audio) {
		audio.pendingTrackItem = null;
	}

	/**
	 * Marks that no info loader is running.
	 */
	static void resetTrackInfoLoader(Audio96068 audio) {
		audio.trackInfoLoader = null;
	}

	/**
	 * A newly shown track opens at the top; AudioPlayerScrollRunnable scrolls to trackInfoScrollY.
	 */
	static void refreshTrackInfo(Audio96068 audio) {
		audio.trackInfoScrollY = 0;
	}

	/**
	 * Static access to setTrackInfo for callbacks.
	 */
	static void applyTrackInfo(Audio96068 audio, AudioItem item, LoadedTrack metadata) {
		audio.setTrackInfo(item, metadata);
	}

	/**
	 * Remembers the stream whose page was last fetched, so isNewTrackHtml skips fetching it again.
	 */
	static void loadTrackInfo(Audio96068 audio, String uri) {
		audio.lastBadHtml = uri;
	}

	/**
	 * The stream loader's result: posts the runnable that shows it.
	 */
	static void showTrackInfo(Audio96068 audio, AudioItem item, LoadedTrack metadata) {
		audio.showTrackInfo(item, metadata);
	}
}
