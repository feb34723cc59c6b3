/*
 * List activity that shows a playlist built from the app's track resource arrays and drives an
 * audio service that plays it. On create it either asks the playlist manager service to load or
 * expand a cached copy of the playlist or builds it in place; manager, audio-service and ringtone
 * broadcasts reach it through receivers registered in onStart and removed in onStop, which also
 * bind and unbind the audio service. List clicks, player buttons and both menus become intents
 * started on the audio, cache, ringtone or manager services. Repeat and shuffle modes persist in
 * shared preferences, the list scroll position in the activity's own preferences, and the
 * track-info dialog's texts and pending fetch in the saved instance state. Many fields are
 * package-visible because the receivers and helper runnables read and write them directly.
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

/**
 * The main activity for the audio files.
 */
public class Audio95629 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Shared by every instance; used only to tell from the "button_grid" setting whether the action
     * bar's home button shows as up.
     */
    private static ThemeHelper buttonGridHelper = new ThemeHelper();

    /**
     * Returned by getLogTag for callers that log under this activity's tag.
     */
    private static final String TAG = "Audio95629";

    /**
     * Handed to the audio service's setDebug when the service is bound.
     */
    private static boolean debugEnabled = true;

    
    /**
     * Dialog ids passed to showDialog; onCreateDialog builds each dialog once, and onPrepareDialog
     * fills the track info or starts the fetch each time one is shown.
     */
    private static final int DIALOG_ABOUT_ID = 0;
    static final int DIALOG_TRACK_INFO_ID = 2;
    static final int DIALOG_FETCH_TRACK_INFO = 3;
    
    /**
     * Cache file named in every load, save and expand request to the playlist manager; all three
     * must use the same name for a saved playlist to be found again.
     */
    private static final String CACHE_PLAYLIST_FILENAME = "Audio95629_playlist.json";
    
    /**
     * -1 means the theme id is not resolved yet; onCreate asks ActionBarHelper for it only in that
     * case, and onStart reapplies it.
     */
    int themeId = -1;
    
    /**
     * Refreshed in onStart from the stream-type preference.
     */
    private StreamType playerType = StreamType.STREAM;

    /**
     * Preference file holding the repeat and shuffle modes; the list scroll position and player
     * state are written to getPreferences instead, a separate store.
     */
    private static final String PREFS_NAME ="com.mivorio.dev450419.app527921.AudioActivity";
    
    /**
     * Created and registered in onStart, unregistered and set back to null in onStop, so a null
     * value means not registered.
     */
    private Audio95629$PlaylistManagerReceiver playlistManagerReceiver;
    
    /**
     * Color string parsed by ColorParser for the track title text in onCreate.
     */
    private static final String COOL_GRAY = "#bebebe"; 
    
    /**
     * Cancelled and cleared in onStop and in unregisterCachedTrackReceiver.
     */
    private PlaylistCacheSyncTask metadataTask;
    
    /**
     * Body of the track info dialog inflated in onCreateDialog; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Vertical scroll offset of the dialog's scroll view, saved with the instance state, read back
     * in onCreate and reset to 0 by refreshAlbumArt.
     */
    int trackInfoScrollY;
    /**
     * Texts for the track info dialog, set by setTrackInfo and kept across restarts through the
     * instance state; a null or empty value hides its row in onPrepareDialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Track whose info is being fetched: set before the fetch dialog opens, cleared when the fetch
     * ends or fails, and saved as a Parcelable so a recreated activity can resume the fetch.
     */
    AudioItem trackBeingFetched;
    /**
     * Loader currently fetching track info; cancelled in onDestroy and cleared when the result is
     * handed on.
     */
    Cancelable infoTask;
    
    
    /**
     * Last URI passed to saveLastStationPlayed and compared by isNewHtml; volatile, so a write on
     * one thread is seen by reads on another.
     */
    volatile String lastBad7Html;
    
    /**
     * Whether the track resources need expanding by the playlist manager; decides between a cache
     * load and building the list in place, and whether onStop saves and onRestart reloads.
     */
    private boolean playlistExpandable;
    /**
     * When set, updatePlaylistAdapter starts track 0 once a service and playlist exist and then
     * clears it; onCreate starts with it false.
     */
    boolean needsPlaylistSync;
    /**
     * True between onRetainNonConfigurationInstance and the next onPause.
     */
    private boolean retainingConfig;

    /**
     * List view state saved in onSaveInstanceState, read in onRestoreInstanceState and applied
     * once in onResume.
     */
    private Parcelable listState;
    
    /**
     * Bundle keys for the instance state saved in onSaveInstanceState and read in onCreate.
     */
    private static final String KEY_LASTBAD7HTML = "LastBad7Html";
    
    private static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
    
    private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    
    /**
     * Refresh item of the options menu; null before the menu is built and when the menu has no
     * refresh action.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request made before the menu existed, so onCreateOptionsMenu can show it
     * once the refresh item is found; also kept across restarts.
     */
    private boolean progressActionPending;
    /**
     * Whether onCreateOptionsMenu keeps the refresh item; set for expandable playlists.
     */
    private boolean needRefreshAction;

    // States
    boolean showingTrackInfo;
    
    /**
     * Added to list view positions to get playlist indexes, and subtracted to turn a playlist
     * index back into a row.
     */
    private int playlistOffset;
    /**
     * Playlist shown by the list; replaced by the manager receiver when a load or expansion
     * finishes.
     */
    Playlist playlist;
    
    CacheStore prefetchTask;
        
    // Controls
    SeekBar seekBar;
    /**
     * View references looked up lazily with findViewById and reused; onStop clears trackTitleView
     * and seekBar so they are found again next time.
     */
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    
    /**
     * Last text set as the track title, kept even when the view is missing, saved with the
     * instance state and compared with the no-track string by the receivers.
     */
    String statusText;
    
    /**
     * Bound audio service; null until the connection supplies it and again after onDestroy, so
     * every use checks it.
     */
    AudioService audioService;
    private Audio95629$AudioServiceReceiver audioServiceReceiver;
    boolean ready;
    
    /**
     * Cache service reference; when null, downloads and deletes are sent to it as intents instead
     * of direct calls.
     */
    AudioCacheService audioCacheService;
    
    private Audio95629$SetRingtoneReceiver ringtoneReceiver;

    /**
     * Keys in the activity preferences: list position and top offset, and from savePlaybackState
     * the playlist state name and current index.
     */
    private static final String CURRENT_LIST_INDEX = "listIndex";
    private static final String CURRENT_LIST_TOP = "listTop";
    private static final String PLAYER_STATE = "playerState";
    private static final String CURRENT_TRACK = "currentTrack";

    /**
     * Keys in PREFS_NAME holding the enum names of the play order and repeat mode.
     */
    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String REPEAT_MODE = "REPEAT_MODE";

    /**
     * Single toast reused by showToast so a new message replaces the one on screen instead of
     * queueing behind it.
     */
    private Toast toast = null;

    /**
     * Cleared in onStop; playTrack binds when it is false and refreshes the seek bar when it is
     * true.
     */
    boolean serviceBound = false;
    /**
     * Set before each bindService call and cleared in onStop, so onStart does not issue a second
     * bind while one is pending.
     */
    private boolean bindRequested = false;

    /**
     * Switches for the ringtone, notification, alarm and share context items, checked both when
     * the menu is built and when an item is chosen.
     */
    private boolean ringtoneAllowed = true;
    private boolean notificationAllowed = true;
    private boolean alarmAllowed = true;
    private boolean shareAllowed = true;

    /**
     * Whether onCreateOptionsMenu keeps the share action or removes it.
     */
    private boolean shareMenuEnabled = true;

    boolean dialogShowing = false;

    /**
     * Handler of the thread that creates the activity; track info results are posted to it so they
     * run after the current callback returns.
     */
    private final Handler handler = new Handler();

    /**
     * Rotation of the default display, read at the end of onCreate; -1 until then.
     */
    private int rotation = -1;

    /**
     * Connections for the audio and cache services; audioConnection is the one passed to
     * bindService in onStart and playTrack and to unbindService in onStop.
     */
    private ServiceConnection audioConnection = new PlaybackServiceConnection(this);
    
    private ServiceConnection cacheConnection = new CacheServiceConnection2(this);
    
    /**
     * Runs ToggleVisibilityRunnable periodically; started in the paused state and stopped, with
     * the time view made visible, when playback runs, prepares or stops.
     */
    PeriodicRunner progressBarHelper = new PeriodicRunner(new ToggleVisibilityRunnable(this));
    
    /**
     * Posted on the seek bar one second after refreshSeekBar while the service is playing.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable2(this);
    
    ////////////////////////////////////////////////////////////////////////
    /**
     * Builds the label for a track that will appear in the playlist.
     * 
     * @param track the track
     * @return the label
     */
    private String buildTrackLabel(final AudioItem track) {
        // Stays empty for a null track, so the result is then the listening-to text with an empty
        // argument.
        String resolved = "";
        if (track != null) {
            resolved = track.getTitle();
            // With a title, the artist, album and year are appended in parentheses,
            // comma-separated, skipping empty ones. Example: title "Song", artist "A", empty
            // album, year "1999" give "Song (A, 1999)"; with all three empty no parentheses are
            // added.
            if (resolved != null && resolved.length() > 0) {
                boolean hasDisc = false, hasTrack = false, hasMedia = false;
                String disc = track.getArtist();
                String trk = track.getAlbum();
                String media = track.getYear();
                hasDisc = (disc != null) && (disc.length() > 0);
                hasTrack = (trk != null) && (trk.length() > 0);
                hasMedia = (media != null) && (media.length() > 0);
                if (hasDisc || hasTrack || hasMedia) {
                    resolved += " (";
                    if (hasDisc) {
                        resolved += disc;
                        if (hasTrack) {
                            resolved += ", " + trk;
                        }
                        if (hasMedia) {
                            resolved += ", " + media;
                        }
                    } else if (hasTrack) {
                        resolved += trk;
                        if (hasMedia) {
                            resolved += ", " + media;
                        }
                    } else if (hasMedia) {
                        resolved += media;
                    }
                    resolved += ")";
                }
                // Items that ask for it get their URI appended after a space, for example "Song
                // (A) " followed by the URI.
                if (track.shouldAppendUri()) {
                    if (resolved.length() > 0) {
                        resolved += " ";
                    }
                    resolved += track.getUri();
                }
            } else {
                // Without a title the URI becomes the label, or an empty string when the URI is
                // also missing or empty.
                String resolvedUri = track.getUri();
                if (resolvedUri != null && resolvedUri.length() > 0) {
                    resolved = track.getUri();
                } else {
                    resolved = "";
                }
            }
        }
        // Every path ends in the listening_to format string with the label as its argument.
        return getString(R.string.listening_to, resolved);
    }

    ////////////////////////////////////////////////////////////////////////
    private void setRingtone(final int position, final int type) {
        // Setting a sound needs mounted external storage; otherwise a toast names the sound type
        // through ringtoneTypeName.
        final String status = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            if (playlist != null) {
                AudioItem track = null;
                // An out-of-range position leaves track null, which reports that the selected item
                // could not be read.
                if (playlist.isValidIndex(position)) {
                    track = playlist.getItem(position);
                }
                if (track != null) {
                    // Live streams cannot become a ringtone, notification or alarm sound; the
                    // toast names the requested type.
                    if (track.getTrackType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (isCellPhone() || (type != RingtoneManager.TYPE_RINGTONE)) {
                        // Ringtones need a phone, while notification and alarm sounds are allowed
                        // on any device; the service receives the item, the playlist folder and
                        // the type, and its results come back through the ringtone receiver.
                        Intent rt = new Intent(this, SetRingtoneService.class);
                        rt.putExtra("com.mivorio.dev450419.app527921.SetRingtoneService.AUDIO_ITEM", track);
                        rt.putExtra("com.mivorio.dev450419.app527921.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        rt.putExtra("com.mivorio.dev450419.app527921.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(rt);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    ////////////////////////////////////////////////////////////////////////
    private void loadPlaylist(final long maxAge) {
        // Asks the manager to load the cached playlist file if it is no older than maxAge
        // milliseconds; the result arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED at the
        // manager receiver, which expands the playlist on failure.
        Intent mgr = new Intent(
                "com.mivorio.dev450419.app527921.Audio95629.PlaylistManager.action.LOAD", null,
                this, Audio95629_PlaylistManager.class);
        mgr.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.FILENAME", CACHE_PLAYLIST_FILENAME);
        mgr.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(mgr);
    }

    ////////////////////////////////////////////////////////////////////////
    void updatePlaylistAdapter(final ListView list) {
        // A null list view means nothing to bind, so neither the adapter nor the pending sync is
        // touched.
        if (list != null) {
            if (getListAdapter() == null) {
                // The first call creates the adapter; later calls swap the playlist into the same
                // adapter, and the cast requires it to be a PlaylistAdapter.
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio95629));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences settings = getPreferences(0);
            if (settings != null) {
                // Restores the scroll position written by savePlaybackState: first visible row and
                // its pixel offset from the top, both 0 when nothing was saved.
                int currentIndex = settings.getInt(CURRENT_LIST_INDEX, 0);
                int currentTop = settings.getInt(CURRENT_LIST_TOP, 0);
                getListView().setSelectionFromTop(currentIndex, currentTop);
            }
            // A pending sync starts track 0 when the service is stopped, or paused on another
            // playlist; a service paused on this playlist is left to resume. The flag is cleared
            // once a playlist and service exist, whichever way this goes.
            if (needsPlaylistSync && (playlist != null) && (audioService != null)) {
                boolean playlistMatch = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped()
                        || (audioService.isPaused() && !playlistMatch)) {
                    playTrack(0);
                }
                needsPlaylistSync = false;
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////
    void startMetadataFetch(final AudioItem track, final LoadedTrack loaded) {
        // Marks the fetch as finished first, then posts the display step so it runs after the
        // current callback instead of inside it.
        infoTask = null;
        trackBeingFetched = null;
        if (handler != null) {
            handler.post(new ShowLoadedTrackRunnable(this, track, loaded));
        }
    }

    ////////////////////////////////////////////////////////////////////////
    /**
     * Fills in the track info fields from the track and its loaded stream metadata.
     */
    final void setTrackInfo(final AudioItem track, final LoadedTrack loaded) {
        // Compared by reference with the shared empty value; a null or empty load gives the track
        // title alone and no stream summary.
        if ((loaded != null) && (loaded != LoadedTrack.empty())) {
            String newline = System.getProperty("line.separator");
            if (loaded.getSongTitle().length() > 0) {
                // Example: track title "Radio" and song title "Tune" give "Radio", a blank line,
                // then "Tune".
                trackInfoTitle = track.getTitle() + newline + newline + loaded.getSongTitle();
            } else {
                trackInfoTitle = track.getTitle();
            }
            // Stream summary, one item per line: online if getStatus is non-zero, then
            // current/unique listeners, peak, max and bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(loaded.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(loaded.getCurrentListeners()),
                            Integer.valueOf(loaded.getUniqueListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(loaded.getPeakListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(loaded.getMaxListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(loaded.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = track.getTitle();
            trackInfoShoutcast = "";
        }
        // These three are cleared on every call, so onPrepareDialog hides their rows; after this
        // call only the title, stream summary and description can show.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = track.getDescription();
    }

    ////////////////////////////////////////////////////////////////////////
    /**
     * Whether the cache service holds a downloaded file for the given URI.
     */
    final boolean isCached(final String uri) {
        // Needs a bound cache service and a non-empty URI; the path comes from the cache service
        // and only the file's existence is checked.
        return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    ////////////////////////////////////////////////////////////////////////
    void updateShuffleIndicator(final PlayOrder mode) {
        // The indicator may be absent from the layout, in which case nothing changes; unrecognized
        // modes draw the off icon.
        ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            switch (mode) {
                case SHUFFLE:
                    // Shuffle (random order) mode.
                    shuffle.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_on));
                    break;
                case SEQUENTIAL:
                    // Sequential mode, the default.
                    shuffle.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
                default:
                    // Unrecognized mode.
                    shuffle.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////
    private void setShuffleMode(final PlayOrder mode, final String toast) {
        // The activity playlist is reshuffled every time shuffle is chosen, even if it was already
        // shuffling.
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist serviceList = null;
        if (audioService != null) {
            serviceList = audioService.getPlaylist();
        }
        // The service's list gets the same order; it is reshuffled only when no activity playlist
        // exists or its order differs from the activity playlist's.
        if (serviceList != null) {
            serviceList.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                if ((playlist == null) || !serviceList.hasSameOrder(playlist)) {
                    serviceList.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        // Stored as the enum name; getShuffleMode reads it back with PlayOrder.valueOf.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE, mode.name());
                editor.commit();
            }
        }
        // Menu callers pass null and get no toast; the shuffle button passes a message.
        if ((toast != null) && (toast.length() > 0)) {
            showToast(toast);
        }
    }

    ////////////////////////////////////////////////////////////////////////
    void updateRepeatIndicator(final RepeatMode mode) {
        // One icon per mode; unrecognized modes and a missing view are treated as in
        // updateShuffleIndicator.
        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            switch (mode) {
                case ONE_TRACK:
                    // Repeat current song mode.
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case OFF:
                    // Repeat off mode, the default.
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ALL_TRACKS:
                    // Repeat all mode.
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    // Unrecognized mode.
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }

    }

    ////////////////////////////////////////////////////////////////////////
    private void setRepeatMode(final RepeatMode mode, final String toast) {
        // The mode goes to the service, the playlist, the indicator and the preferences, so all
        // agree even when no service or playlist exists yet.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE, mode.name());
                editor.commit();
            }
        }
        if ((toast != null) && (toast.length() > 0)) {
            showToast(toast);
        }
    }

    ////////////////////////////////////////////////////////////////////////
    /**
     * @param showPlaying    whether to show the pause button; only honoured
     *                       while this playlist is the one being played.
     */
    void updatePlayPauseButtons(final boolean showPlaying) {
        // Exactly one button is shown: pause only when playing is requested and this playlist is
        // the one the service plays, play otherwise. Buttons are looked up once and cached.
        boolean resolved = showPlaying && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (resolved) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (resolved) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////
    boolean isNewHtml(final String html) {
        // False for null; true when the URI differs from the one last recorded by
        // saveLastStationPlayed, including when none was recorded.
        return html != null && !html.equals(lastBad7Html);
    }

    ////////////////////////////////////////////////////////////////////////
    private void showToast(final String text) {
        // Null or empty text is ignored; otherwise the shared toast is created once and its text
        // replaced.
        if ((text != null) && (text.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////
    void playTrack(int offset) {
        // The index is set on the playlist before it is handed to the service, so the service
        // starts from the chosen track.
        if (playlist != null) {
            playlist.setCurrentIndex(offset);
        }
        // Requires a list adapter to be set; the item comes from the adapter at this index, and a
        // null item stops here without touching the service.
        AudioItem track = (AudioItem) getListAdapter().getItem(offset);

        if (track != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                // Disables auto-resume, then starts the service's play action with the chosen
                // index as an extra.
                audioService.setAutoResume(false);
                Intent player = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                player.putExtra("com.mivorio.dev450419.app527921.extra.TRACK_INDEX", offset);
                startService(player);
                // Make sure onPause/onResume rebuild the views
                trackTitleView = null;
                // If we aren't bound yet, bind, otherwise we're bound so setup the seek bar.
                if (!serviceBound) {
                    // A pending bind is recorded so onStart does not bind again; when already
                    // bound, the seek bar is refreshed at once.
                    bindRequested = true;
                    bindService(player, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    refreshSeekBar();
                }
            }
        }
    }
    
    ////////////////////////////////////////////////////////////////////////
    private void setTotalTime(String text) {
        // Looked up once and cached, like the current time view; a missing view drops the text.
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }
 
    ////////////////////////////////////////////////////////////////////////
    private String ringtoneTypeName(int type) {
        // Maps the three RingtoneManager types to labels; any other type throws
        // IllegalArgumentException.
        String result = "";
        switch (type) {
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
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return result;
    }

    ////////////////////////////////////////////////////////////////////////
    final void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    ////////////////////////////////////////////////////////////////////////
    final void expandPlaylist() {
        // The manager intent uses the application context as its component context.
        Intent mgr = new Intent(
                "com.mivorio.dev450419.app527921.Audio95629.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio95629_PlaylistManager.class);
        // Builds an empty named playlist carrying the stored modes; the manager fills it from the
        // resource arrays passed below and, with SAVE_AFTER_EXPANDING, writes it to the cache
        // file.
        Playlist list = new PlaylistExpander(this)
            .setName("Audio95629/playlist_527921_450419_95629")
            .setUpdateMode(PlaylistUpdateMode.AUTOMATIC)
            .setPlayOrder(getShuffleMode())
            .setRepeatMode(getRepeatMode())
            .setOwnerClass(this.getClass().getName())
            .build();
        if (list != null) {
            // The manager takes the playlist from its static slot, so it must be set before the
            // service is started.
            Audio95629_PlaylistManager.setCurrentPlaylist(list);
            mgr.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio95629_track_files);
            mgr.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio95629_track_titles);
            mgr.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio95629_track_descriptions);
            mgr.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio95629_track_types);
            mgr.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.FILENAME",
                    CACHE_PLAYLIST_FILENAME);
            mgr.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(mgr);
            // The spinner stays until PLAYLIST_EXPANDED or an expansion error reaches the manager
            // receiver.
            showProgressAction();
        } else {
            // When the builder returns null, the adapter is rebound to the current playlist so the
            // list still shows.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updatePlaylistAdapter(getListView());
        }
    }

    ////////////////////////////////////////////////////////////////////////
    final void setTrackTitle(final String title) {
        // statusText is updated even without the view, so the title survives in the instance state
        // and the receivers' checks stay correct.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }
    
    ////////////////////////////////////////////////////////////////////////
    final RepeatMode getRepeatMode() {
        RepeatMode repeat = null;
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        if (settings != null) {
            // Stored name with OFF as default; valueOf throws for a stored name that is not a
            // constant, so the fallbacks below apply only when no preferences object is returned.
            repeat = RepeatMode.valueOf(settings.getString(REPEAT_MODE, RepeatMode.OFF.name()));
        }
        if (repeat == null) {
            if (playlist != null) {
                repeat = playlist.getRepeatMode();
            } else if (audioService != null) {
                repeat = audioService.getRepeatMode();
            } else {
                repeat = RepeatMode.OFF;
            }
        }
        return repeat;
    }

    ////////////////////////////////////////////////////////////////////////
    final PlayOrder getShuffleMode() {
        PlayOrder shuffle = null;
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        if (settings != null) {
            // Same scheme as getRepeatMode with SEQUENTIAL as the default.
            shuffle = PlayOrder.valueOf(settings.getString(PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
        }
        if (shuffle == null) {
            if (playlist != null) {
                shuffle = playlist.getPlayOrder();
            } else if (audioService != null) {
                shuffle = audioService.getPlayOrder();
            } else {
                shuffle = PlayOrder.SEQUENTIAL;
            }
        }
        return shuffle;
    }
    
    ////////////////////////////////////////////////////////////////////////
    private void savePlaybackState() {
        // The first visible row and its top offset in pixels; with no child view the offset is
        // saved as 0.
        int currentIndex = getListView().getFirstVisiblePosition();
        View topView = getListView().getChildAt(0);
        int currentTop = (topView == null) ? 0 : topView.getTop();

        SharedPreferences settings = getPreferences(0);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt(CURRENT_LIST_INDEX, currentIndex);
                editor.putInt(CURRENT_LIST_TOP, currentTop);
                // The playlist's state name and current index are stored alongside only when a
                // playlist exists.
                if (playlist != null) {
                    editor.putString(PLAYER_STATE, playlist.getState().name());
                    editor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////
    final boolean isPlayingPlaylist() {
        // isSamePlaylist can hold for two instances of the same playlist, which is why the manager
        // receiver tests equals separately.
        return (audioService != null)
                && (playlist != null)
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    ////////////////////////////////////////////////////////////////////////
    private boolean isCellPhone() {
        // A missing telephony manager counts as a phone; only PHONE_TYPE_NONE rules it out.
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return (tm == null)
                || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }
    
    ////////////////////////////////////////////////////////////////////////
    private Intent buildShareIntent() {
        String shareTitle = "";
        // With a current service track, the share text is the now-playing text, skipped when empty
        // or the no-track label, plus the URI for items that ask for it.
        if ((audioService != null) && audioService.hasCurrentTrack()) {
            String nowPlaying = audioService.getNowPlayingText();
            if ((nowPlaying != null) && (nowPlaying.length() > 0)
                    && !nowPlaying.equals(getString(R.string.no_track))) {
                shareTitle = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem item = audioService.getCurrentItem();
            if ((item != null) && item.shouldAppendUri()) {
                if (shareTitle.length() > 0) {
                    shareTitle += " ";
                }
                shareTitle += item.getUri();
            }
        } else {
            // Without a service track, the playlist's current item is labelled by buildTrackLabel,
            // if the playlist has a current index.
            if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                AudioItem track = playlist.getCurrentItem();
                shareTitle = buildTrackLabel(track);
            }
        }
        // An empty result falls back to the action bar title in the listening-to text.
        if (shareTitle.length() == 0) {
            shareTitle = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(android.content.Intent.EXTRA_TEXT, shareTitle);
        return share;
    }
    
    ////////////////////////////////////////////////////////////////////////
    private void showProgressAction() {
        // Before the menu exists there is no refresh item, so the request is kept in
        // progressActionPending for onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressActionPending = false;
        } else {
            progressActionPending = true;
        }
    }

    ////////////////////////////////////////////////////////////////////////
    final void hideProgressAction() {
        // Also drops a pending request, so a menu built later does not show the spinner.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressActionPending = false;
    }

    ////////////////////////////////////////////////////////////////////////
    /**
     * Refresh the seek bar current position and total time.
     * 
     * Schedules the current time updates if the audio is playing.
     */
    final void refreshSeekBar() {
        // Looked up again on every call because onStop clears the reference.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // The bar is disabled unless this playlist is the one the service plays.
            if ((audioService != null) && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasCurrentTrack()) {
                    // Duration from the service, in milliseconds, sets the bar's range.
                    int total = audioService.getDuration();
                    seekBar.setMax(total);
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int current = audioService.getPosition();
                    // -1 means the service has no position; it shows as 0 and 0:00, as does a
                    // total of -1.
                    if (current != -1) {
                        seekBar.setProgress(current);
                        setCurrentTime(TimeFormatter.format(current));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    total = audioService.getDuration();
                    if (total != -1) {
                        setTotalTime(TimeFormatter.format(total));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Schedules the next position update one second later, only while playing.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A fresh listener is set on each refresh, then the buttons follow the service's
                // playing state.
                seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }
    
    ////////////////////////////////////////////////////////////////////////
    final void savePlaylist() {
        Intent mgr = new Intent(
                "com.mivorio.dev450419.app527921.Audio95629.PlaylistManager.action.SAVE",
                null, this, Audio95629_PlaylistManager.class);
        mgr.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.FILENAME", CACHE_PLAYLIST_FILENAME);
        // As with expansion, the manager reads the playlist from the static slot set just before
        // the service starts.
        Audio95629_PlaylistManager.setCurrentPlaylist(playlist);
        startService(mgr);        
    }

    ////////////////////////////////////////////////////////////////////////
    static String formatTime(final int millis) {
        return TimeFormatter.format(millis);
    }

    ////////////////////////////////////////////////////////////////////////
    static String getLogTag() {
        return TAG;
    }

    ////////////////////////////////////////////////////////////////////////
    static boolean getRequestCode() {
        // Returns the debug flag handed to the service's setDebug.
        return debugEnabled;
    }

    ////////////////////////////////////////////////////////////////////////
    final void playbackPaused() {
        // As the Paused state broadcast does: the current time starts blinking.
        if (progressBarHelper != null) {
            progressBarHelper.start();
        }
    }

    ////////////////////////////////////////////////////////////////////////
    final void prunePlaylist() {
        // Rebinding also reapplies the saved scroll position and any pending sync.
        updatePlaylistAdapter(getListView());
    }

    ////////////////////////////////////////////////////////////////////////
    final void sortPlaylist() {
        // Cancels a pending start of track 0 in updatePlaylistAdapter.
        needsPlaylistSync = false;
    }

    ////////////////////////////////////////////////////////////////////////
    final void updateOfflineUI() {
        // Once bound, the indicators show the stored modes.
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    ////////////////////////////////////////////////////////////////////////
    final void unregisterCachedTrackReceiver() {
        // Without the cache service the cache-derived row states are stale.
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        // Redraws the rows after the task is dropped; the cast requires a BaseAdapter.
        BaseAdapter adapter = (BaseAdapter) getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    ////////////////////////////////////////////////////////////////////////
    final void unregisterCancelOnGetInfoUnlockReceiver() {
        trackBeingFetched = null;
    }

    ////////////////////////////////////////////////////////////////////////
    final void setPlaybackActive() {
        infoTask = null;
    }

    ////////////////////////////////////////////////////////////////////////
    final void refreshAlbumArt() {
        // A newly shown track opens at the top of the info dialog.
        trackInfoScrollY = 0;
    }

    ////////////////////////////////////////////////////////////////////////
    final void initTrackInfo(final AudioItem track, final LoadedTrack loaded) {
        setTrackInfo(track, loaded);
    }

    ////////////////////////////////////////////////////////////////////////
    final void saveLastStationPlayed(final String uri) {
        // Later isNewHtml calls for this URI return false, so a repeated fetch for it skips the
        // HTML loader.
        lastBad7Html = uri;
    }

    ////////////////////////////////////////////////////////////////////////
    final void play(final AudioItem track, final LoadedTrack loaded) {
        startMetadataFetch(track, loaded);
    }

    ////////////////////////////////////////////////////////////////////////
    final boolean isItemInUse(final String uri) {
        // Same test as isCached: a non-empty URI whose cached file exists.
        return isCached(uri);
    }
   
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    ////////////////////////////////////////////////////////////////
    @Override
    public void onBackPressed() {
        // The helper runs before the default handling finishes the activity.
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    ////////////////////////////////////////////////////////////////
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // The service is pointed at this playlist before play, so play acts on the
                    // list shown here; the index is the playlist's current one, or 0 without a
                    // playlist.
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent play = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int pos = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    play.putExtra("com.mivorio.dev450419.app527921.extra.TRACK_INDEX", pos);
                    play.putExtra("com.mivorio.dev450419.app527921.extra.PLAYER_TYPE", 0);
                    startService(play);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // When the service plays this list, the service moves to the previous track;
                // otherwise only the local cursor moves and the list redraws to show it.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    // Same as previous but forward, using the MANUAL advance mode on the local
                    // playlist.
                    playlist.advance(PlaylistAdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggle based on the stored mode: SEQUENTIAL becomes SHUFFLE, anything else
                // becomes SEQUENTIAL, each with a toast.
                if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeat = getRepeatMode();
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, showing a toast for the
                // new mode.
                switch (repeat) {
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }
    
    ////////////////////////////////////////////////////////////////
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean success = true;

        // onCreateContextMenu uses the list row as item id and the action as group id.
        final int trackOffset = item.getItemId();
        // -1 means no track
        if (trackOffset != -1) {
            // Example: playlistOffset 0 and list row 3 give playlist index 3.
            int position = playlistOffset + trackOffset;
            switch (item.getGroupId()) {
                // Groups 1 to 3 set the ringtone, notification and alarm sound, each only if its
                // switch allows it.
                case 1:
                    if (ringtoneAllowed) {
                        setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationAllowed) {
                        setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmAllowed) {
                        setRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareAllowed) {
                        Intent share = null;
                        if (playlist != null) {
                            AudioItem track = null;
                            // The track at the computed index; a null result shows an error toast
                            // and no share starts.
                            track = playlist.getItem(position);
                            if (track != null) {
                                String shareTitle = buildTrackLabel(track);
                                if (shareTitle.length() == 0) {
                                    shareTitle = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this, themeId));
                                }
                                share = new Intent(android.content.Intent.ACTION_SEND);
                                share.setType("text/plain");
                                share.putExtra(android.content.Intent.EXTRA_TEXT, shareTitle);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (share != null) {
                            startActivity(share);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(position);
                        if (track != null) {
                            // Both kinds record the track and open the progress dialog;
                            // onPrepareDialog then picks the HTML or metadata loader.
                            if (track.getTrackType().isLiveStream()) {
                                // load HTML instead of metadata
                                trackBeingFetched = track;
                                // Show progress dialog while loading
                                showDialog(DIALOG_FETCH_TRACK_INFO);
                            } else {
                                // load metadata now
                                trackBeingFetched = track;
                                // Show progress dialog while loading
                                showDialog(DIALOG_FETCH_TRACK_INFO);
                            }
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(position);
                        // Only downloadable, non-live items: the bound cache service is called
                        // directly, otherwise an intent starts it. Group 11 asks for autoplay,
                        // group 12 below does not.
                        if ((track != null) && track.isDownloadable() && !track.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(track.getUri(), false, true);
                            } else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev450419.app527921.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev450419.app527921.extra.FROM_URI", track.getUri());
                                intent.putExtra("com.mivorio.dev450419.app527921.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(position);
                        if ((track != null) && track.isDownloadable() && !track.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(track.getUri(), false, false);
                            } else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev450419.app527921.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev450419.app527921.extra.FROM_URI", track.getUri());
                                intent.putExtra("com.mivorio.dev450419.app527921.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; without it nothing happens.
                    if ((playlist != null) && (audioCacheService != null)) {
                        AudioItem track = playlist.getItem(position);
                        if (track != null) {
                            audioCacheService.cancelDownload(track.getUri());
                        }
                    }
                    break;
                // Groups 14 and 15 both play the track at this index.
                case 14:
                    playTrack(position);
                    break;
                case 15:
                    playTrack(position);
                    break;
                case 16:
                    // Pause (16) and stop (17) act only when the row is the current track of the
                    // playlist the service plays.
                    if ((audioService != null)
                            && (playlist != null)
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getPauseAction(), null, this,
                                audioService.getClass()));
                    }
                    break;
                case 17:
                    if ((audioService != null)
                            && (playlist != null)
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getStopAction(), null, this,
                                audioService.getClass()));
                    }
                    break;
                case 18:
                    // Rewind: the current track also seeks to 0; for any track, the cache's stored
                    // progress is reset when the cache service is bound; the list redraws only
                    // when something changed.
                    boolean handled = false;
                    if ((audioService != null) && (playlist != null)) {
                        boolean playlistMatch = playlist.isSamePlaylist(audioService.getPlaylist());
                        if (playlistMatch && playlist.isCurrentIndex(position)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(position), 0);
                            }
                            handled = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(position), 0);
                            handled = true;
                        }
                        if (handled) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(position);
                        if (track != null) {
                            if (audioCacheService != null) {
                                // Deletes the cached file directly, or through a DELETE intent
                                // when the cache service is not bound.
                                audioCacheService.deleteCached(track.getUri());
                            } else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev450419.app527921.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev450419.app527921.extra.FROM_URI", track.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    // Unknown groups go to the superclass, whose result is returned directly.
                    return super.onContextItemSelected(item);
            }
        } else {
            // Item id -1 marks no track, so the superclass decides.
            success = super.onContextItemSelected(item);
        }
        return success;
    }
    
    ////////////////////////////////////////////////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        ViewStub inflateable;
        
        // Start of player control setup

        inflateable = (ViewStub) findViewById(R.id.music_controls);
        if (inflateable != null) {
            inflateable.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated controls keep the id from their own layout, so lookups by
            // R.id below find them.
            inflateable.setInflatedId(View.NO_ID);
            View controls = inflateable.inflate();
            if (controls == null) {
                inflateable.setVisibility(View.GONE);
            } else {
                TextView trackLabel = (TextView) controls.findViewById(R.id.track_title);
                if (trackLabel != null) {
                    // An unparsable color leaves the title's default color.
                    try {
                        trackLabel.setTextColor(ColorParser.parseHexColor(COOL_GRAY));
                    } catch (IllegalArgumentException logAndIgnore) { }
                }
            }
        }
        
        // Play, pause, previous, next and both mode boxes all route clicks to onClick.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        
        ImageButton prev = (ImageButton) findViewById(R.id.prev);
        if (prev != null) {
            prev.setOnClickListener(this);
        }

        ImageButton next = (ImageButton) findViewById(R.id.next);
        if (next != null) {
            next.setOnClickListener(this);
        }

        View shuffle = findViewById(R.id.indicator_shuffle_box);
        if (shuffle != null) {
            shuffle.setOnClickListener(this);
        }

        View repeat = findViewById(R.id.indicator_repeat_box);
        if (repeat != null) {
            repeat.setOnClickListener(this);
        }

        // End of player control setup
        
        // Start of theme setup

        if (themeId == -1) {
            // Resolved once per instance, then reused by onStart.
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            // The home button's up mode follows the button_grid setting through the shared helper.
            ActionBarHelper.setupHomeButton(bar, false, buttonGridHelper.shouldUseHomeAsUp(this, "button_grid"));
            ActionBarHelper.applyTheme(this, bar, themeId);        
        }
        
        // Setup List View stuff
        
        ListView view = getListView();
        // Long-press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(view);
        
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio95629_background_image);
        }
        
        View frost = findViewById(R.id.background_frosting);
        if (frost != null) {
            frost.setBackgroundColor(0x7F333333);
        }
        
        boolean restoringTrackInfo = false;
        
        // Restore state if any
        if (savedInstanceState != null) {
            // Restores the dialog state, the pending fetch and the title from the saved instance.
            showingTrackInfo = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
            lastBad7Html = savedInstanceState.getString(KEY_LASTBAD7HTML);
            trackBeingFetched = savedInstanceState.getParcelable(KEY_GETTING_TRACK_INFO);
            // A pending fetch or an open info dialog means track info is being restored, which
            // changes the cache age below.
            restoringTrackInfo = (trackBeingFetched != null) || showingTrackInfo;
            
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            
            // Spinner and refresh flags are restored for the menu that is built later.
            progressActionPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        // A newly created activity does not auto-start track 0.
        needsPlaylistSync = false;


        // When the manager is already loading or expanding, its broadcast will deliver the
        // playlist, so no new request is sent.
        if (!Audio95629_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio95629_track_types, 
                    R.array.Audio95629_track_files);
            if (playlistExpandable) {
                // Set before the menu is created so the refresh action is available
                needRefreshAction = true;
                // Accept any cached playlist while track info is being restored
                long maxAge = (!showingTrackInfo && !restoringTrackInfo) ? 86400000L : 0L;
                // 86400000 ms is 24 hours.
                loadPlaylist(maxAge);
            } else {
                // Resources that need no expansion are built straight into the playlist and bound
                // right away.
                playlist = new PlaylistExpander(this)
                    .setName("Audio95629/playlist_527921_450419_95629")
                    .setTrackResources(this, R.array.Audio95629_track_files,
                            R.array.Audio95629_track_titles,
                            R.array.Audio95629_track_descriptions,
                            R.array.Audio95629_track_types)
                    .setUpdateMode(PlaylistUpdateMode.AUTOMATIC)
                    .setPlayOrder(getShuffleMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwnerClass(this.getClass().getName())
                    .build();
                updatePlaylistAdapter(view);
            }
        } else {
            // The playlist manager is still loading or expanding; its broadcast
            // will deliver the playlist
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio95629_track_types, 
                        R.array.Audio95629_track_files);
                // Only on a fresh start; a restored instance keeps the flags it saved.
                needRefreshAction = playlistExpandable;
            }
            if (Audio95629_PlaylistManager.isExpanding(this)) {
                // Make sure indeterminate progress action appears.
                showProgressAction();
            }
        }

        // When the volume rocker is pressed, we want to control music
        // volume, in case music is playing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The lifecycle helper receives the content layout.
        ActivityLifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        WindowHelper.setup(this);
        
        // Rotation of the default display at creation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    ////////////////////////////////////////////////////////////////
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Add the item options.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The menu appears only for a valid playlist index.
        int position = playlistOffset + info.position;
        if ((playlist != null) && playlist.isValidIndex(position)) {
             AudioItem track = playlist.getItem(position);
            // This is an existing track, create item context menu.
            if (track != null) {
                // Set the title to the item title
                menu.setHeaderTitle(track.getTitle());
                // The item id is the list row, not the playlist index; onContextItemSelected adds
                // playlistOffset back.
                menu.add(6, info.position, android.view.Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                // Set the title to generic "tracks" title
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Only offer if we support setting a ringtone and the platform allows it
            if (ringtoneAllowed && isCellPhone()) {
                // Ringtone only on phones, the same test setRingtone applies.
                menu.add(1, info.position, android.view.Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(2, info.position, android.view.Menu.NONE,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, info.position, android.view.Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            // Only offer if share intent allowed
            if (shareAllowed) {
                menu.add(4, info.position, android.view.Menu.NONE, R.string.audio_context_menu_share);
            } 
        } 
    }

    ////////////////////////////////////////////////////////////////
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dlg;
        switch (id) {
            case DIALOG_FETCH_TRACK_INFO:
                {
                    // Indeterminate progress dialog; cancelling it goes to
                    // CancelTaskOnCancelListener95629.
                    dlg = new ProgressDialog(this);
                    ((ProgressDialog) dlg).setMessage(getString(R.string.getting_track_info));
                    ((ProgressDialog) dlg).setIndeterminate(true);
                    ((ProgressDialog) dlg).setOnCancelListener(new CancelTaskOnCancelListener95629(this));
                }
                break;
                
            case DIALOG_TRACK_INFO_ID:
                {
                    // Inflate our UI from its XML layout description.
                    LayoutInflater factory = LayoutInflater.from(this);
                    // Inflated only when the dialog is created; onPrepareDialog refills it each
                    // time it is shown.
                    trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                    // OK and cancel each go to a listener bound to this activity.
                    dlg = new AlertDialog.Builder(this)
                            .setTitle(R.string.track_info_dialog_title)
                            .setView(trackInfoView)
                            .setPositiveButton(android.R.string.ok,
                                               new ClearFlagOnClickListener95629(this))
                            .setOnCancelListener(new ClearFlagOnCancelListener95629(this))
                            .create();
                }
                break;
                
            case DIALOG_ABOUT_ID:
                dlg = AboutDialogFactory.createAboutDialog(this);
                break;
                
            default:
                dlg = super.onCreateDialog(id);
        }
        return dlg; 
    }

    ////////////////////////////////////////////////////////////////
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        
        // If enabled, setup share action
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = 
                        (ShareActionProvider) item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    // The share intent reflects the track at the moment the menu is created.
                    provider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only when needed; a spinner requested before the menu existed
        // is shown now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressActionPending) {
                showProgressAction();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }

    ////////////////////////////////////////////////////////////////
    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        
        AudioService audio = audioService;
        // Stops a running info loader and drops references to the service and the background
        // image.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        trackBeingFetched = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    ////////////////////////////////////////////////////////////////
    @Override
    protected void onListItemClick(ListView lv, View v, int position, long id) {
        // Index within current UI
        int trackIndex = playlistOffset + position;
        // Negative indexes are skipped; others start playback of that playlist index.
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(lv, v, position, id);
    }

    ////////////////////////////////////////////////////////////////
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = true;
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            case R.id.refresh:
                // Saves the list position before re-expanding, so updatePlaylistAdapter can
                // restore it afterwards.
                savePlaybackState();
                expandPlaylist();
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(PlayOrder.SHUFFLE, null);
                // handled false lets ActionBarHelper and the superclass also see these items after
                // the mode is set.
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    // Repeat items count as handled only when a playlist exists.
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                    if (isPlayingPlaylist() && service.hasCurrentTrack()) {
                        // Row equals the service's index minus the offset; break skips the
                        // no-track toast.
                        getListView().setSelection(service.getPlaylist().getCurrentIndex() - playlistOffset);
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            default:
                handled = false;
                break;
        }
        // Short-circuit: later handlers run only when earlier ones decline.
        success = handled || ActionBarHelper.handleOptionsItem(this, item) 
                || super.onOptionsItemSelected(item);
        return success;
    }

    ////////////////////////////////////////////////////////////////
    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        // Saves the list position and player state each time the activity pauses.
        savePlaybackState();
        retainingConfig = false;
    }

    ////////////////////////////////////////////////////////////////
    @Override
    protected void onPrepareDialog(int id, Dialog dlg) {
        super.onPrepareDialog(id, dlg);
        if (id == DIALOG_TRACK_INFO_ID) {
            // Each field row, meaning heading, separator line and text, shows only when its text
            // is non-empty and is hidden otherwise.
            if (showingTrackInfo && (trackInfoView != null)) {
                TextView title;
                title = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (title != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        title.setText(trackInfoTitle);
                    } else {
                        title.setText(getString(R.string.track_has_no_title));
                    }
                }
                View heading = null;
                View space = null;
                TextView artist;
                heading = trackInfoView.findViewById(R.id.artist_heading);
                space = trackInfoView.findViewById(R.id.artist_line);
                artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (space != null) {
                        space.setVisibility(View.VISIBLE);
                    }
                    if (artist != null) {
                        artist.setText(trackInfoArtist);
                        artist.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (space != null) {
                        space.setVisibility(View.GONE);
                    }
                    if (artist != null) {
                        artist.setVisibility(View.GONE);
                    }
                }
                
                heading = trackInfoView.findViewById(R.id.album_heading);
                space = trackInfoView.findViewById(R.id.album_line);
                TextView value;
                value = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (space != null) {
                        space.setVisibility(View.VISIBLE);
                    }
                    if (value != null) {
                        value.setText(trackInfoAlbum);
                        value.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (space != null) {
                        space.setVisibility(View.GONE);
                    }
                    if (value != null) {
                        value.setVisibility(View.GONE);
                    }
                }
                
                heading = trackInfoView.findViewById(R.id.year_heading);
                space = trackInfoView.findViewById(R.id.year_line);
                value = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (space != null) {
                        space.setVisibility(View.VISIBLE);
                    }
                    if (value != null) {
                        value.setText(trackInfoYear);
                        value.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (space != null) {
                        space.setVisibility(View.GONE);
                    }
                    if (value != null) {
                        value.setVisibility(View.GONE);
                    }
                }
                
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                space = trackInfoView.findViewById(R.id.shoutcast_line);
                value = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (space != null) {
                        space.setVisibility(View.VISIBLE);
                    }
                    if (value != null) {
                        value.setText(trackInfoShoutcast);
                        value.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (space != null) {
                        space.setVisibility(View.GONE);
                    }
                    if (value != null) {
                        value.setVisibility(View.GONE);
                    }
                }
                
                heading = trackInfoView.findViewById(R.id.description_heading);
                space = trackInfoView.findViewById(R.id.description_line);
                value = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (space != null) {
                        space.setVisibility(View.VISIBLE);
                    }
                    if (value != null) {
                        value.setText(trackInfoDescription);
                        value.setVisibility(View.VISIBLE);
                        final ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scroller != null) {
                           // Scroll restore is posted so it runs after the new text is laid out.
                           scroller.post(new ScrollToPositionRunnable95629(this, scroller));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (space != null) {
                        space.setVisibility(View.GONE);
                    }
                    if (value != null) {
                        value.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_FETCH_TRACK_INFO) {
            AudioItem track = trackBeingFetched;
            if (track != null) {
                // Start the metadata or HTML task
                if (track.getTrackType().isLiveStream()) {
                    // Live streams: a URI not yet recorded starts the HTML loader; a recorded one
                    // goes straight to display with empty metadata.
                    if (isNewHtml(track.getUri())) {
                        trackBeingFetched = track;
                        PlaybackErrorHandler95629 listener = new PlaybackErrorHandler95629(this, track);
                        HtmlLoader loader = new HtmlLoader(listener);
                        infoTask = loader;
                        loader.execute(track.getUri());
                    } else {
                        startMetadataFetch(track, LoadedTrack.empty());
                    }
                } else {
                    trackBeingFetched = track;
                    TrackInfoLoadedListener95629 listener = new TrackInfoLoadedListener95629(this, track);
                    // Asset tracks are read from an asset file descriptor rather than by URI.
                    if (track.isAsset()) {
                        MetadataExtractTask extractor = new MetadataExtractTask(listener);
                        infoTask = extractor;
                        try {
                            String trackName = track.getUri();
                            // Assets are opened under the playlist folder. Example: folder "audio"
                            // and URI "a.mp3" give "audio/a.mp3"; no playlist leaves the URI as is.
                            String assetPath = playlist != null ? playlist.getFolder() : null;
                            if ((assetPath != null) && !"".equals(assetPath)) {
                                trackName = assetPath + "/" + trackName;
                            }
                            extractor.execute(getAssets().openFd(trackName));
                        } catch (IOException e) {
                            // When the asset cannot be opened, the fetch ends and the track info
                            // is applied from the item alone through the handler.
                            e.printStackTrace();
                            infoTask = null;
                            trackBeingFetched = null;
                            if (handler != null) {
                                handler.post(new ApplyTrackInfoRunnable95629(this, track));
                            }
                        }
                    } else {
                        // Other tracks are loaded by URI in the background.
                        TrackInfoLoader loader = new TrackInfoLoader(listener);
                        infoTask = loader;
                        loader.execute(track.getUri());
                    }
                }
            } else if (handler != null) {
                // Post so it occurs after the dialog appears, so the progress dialog can
                // be dismissed
                handler.post(new ShowTrackInfoErrorRunnable95629(this));
            }
        }
    }
    
    ////////////////////////////////////////////////////////////////
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each time the menu is shown, the submenu entry matching the stored mode is checked.
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                // Set the checked state on the sub-menu items
                PlayOrder mode = getShuffleMode();
                if (mode == PlayOrder.SEQUENTIAL) {
                    item = submenu.findItem(R.id.shuffle_mode_off);
                } else {
                    // Show Shuffle mode if not sequential
                    item = submenu.findItem(R.id.shuffle_mode_on);
                }
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        // Unrecognized repeat modes check the off entry.
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                // Set the checked state on the sub-menu items
                RepeatMode mode = getRepeatMode();
                int id;
                switch (mode) {
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    default:
                        id = R.id.repeat_mode_off;
                        break;
                }
                item = submenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        
        return super.onPrepareOptionsMenu(menu);
    }

    ////////////////////////////////////////////////////////////////
    @Override
    protected void onRestart() {
        super.onRestart();
        // After an expansion the playlist is expanded again; after a save, a cached copy up to 24
        // hours old is loaded.
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Audio95629_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    ////////////////////////////////////////////////////////////////
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        listState = state.getParcelable("listState");
    }

    ////////////////////////////////////////////////////////////////
    @Override
    protected void onResume() {
        super.onResume();
        // Applied once, then dropped so a later resume does not jump back.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

    ////////////////////////////////////////////////////////////////
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    ////////////////////////////////////////////////////////////////
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        listState = getListView().onSaveInstanceState();
        state.putParcelable("listState", listState);
        // The pending fetch is saved so onCreate can resume it; the scroll offset is saved only
        // while the dialog shows.
        if (trackBeingFetched != null) {
            state.putParcelable(KEY_GETTING_TRACK_INFO, trackBeingFetched);
        }
        state.putString(KEY_LASTBAD7HTML, lastBad7Html);
        state.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                state.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);

        state.putBoolean("StartProgressWhenActionReady", progressActionPending);
        state.putBoolean("NeedRefreshAction", needRefreshAction);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);
        state.putString("StatusText", statusText);
    }

    ////////////////////////////////////////////////////////////////
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // The broadcasts come from this app only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Not exported on API 33 and later, so only this app can deliver the broadcasts.
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    ////////////////////////////////////////////////////////////////
    @Override
    protected void onStart() {
        super.onStart();
        
        ActivityLifecycleHelper.onStart(this);
        
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
        // Read on each start, so a changed preference takes effect when the activity returns.
        playerType = PodcastPreferences.getStreamType(this);

        // Bind to audio Service
        if (!serviceBound && !bindRequested) {
            // Binds with the START action; audioConnection receives the service.
            bindRequested = true;
            Intent bind = new Intent("com.mivorio.dev450419.app527921.audio.action.START", null, this,
                    AudioService.class);
            bind.putExtra("com.mivorio.dev450419.app527921.extra.PLAYER_TYPE", 0);
            bindService(bind, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Register receiver for audio service broadcasts
        if (audioServiceReceiver == null) {
            // Each receiver is registered only when null, so a repeated onStart without onStop
            // does not register it twice.
            IntentFilter filter = new IntentFilter("com.mivorio.dev450419.app527921.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev450419.app527921.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev450419.app527921.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev450419.app527921.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev450419.app527921.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio95629$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerAppReceiver(audioServiceReceiver, filter);
            }
        }

        // Register receiver that handles ringtone setting
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev450419.app527921.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev450419.app527921.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio95629$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerAppReceiver(ringtoneReceiver, filter);
            }
        }

        // Register receiver that handles playlist manager broadcasts
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev450419.app527921.Audio95629.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev450419.app527921.Audio95629.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev450419.app527921.Audio95629.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev450419.app527921.Audio95629.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev450419.app527921.Audio95629.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio95629$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerAppReceiver(playlistManagerReceiver, filter);
            }
        }
        
        // Update button and seek bar if playing
        refreshSeekBar();
    }

    ////////////////////////////////////////////////////////////////
    @Override
    protected void onStop() {
        super.onStop();

        // Make sure cache is persisted
        if (playlistExpandable && !Audio95629_PlaylistManager.isSavingOrExpanding(this)) {
            // The cache is saved unless the manager is already saving or expanding.
            savePlaylist();
        }
        // Also cancels any metadata task still running.
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }

        // Unbind from the audio service
        if (serviceBound) {
            // Both flags reset so the next onStart binds again.
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        
        // Unregister receivers
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        
        // Views cleared so they are looked up again next time.
        trackTitleView = null;
        seekBar = null;
        
        hideProgressAction();
        ActivityLifecycleHelper.onStop(this);
    }

    ////////////////////////////////////////////////////////////////
    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
