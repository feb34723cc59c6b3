/*
 * Drives a list screen for one playlist with play, pause, previous, next, seek, shuffle and repeat
 * controls, and hands playback to a bound AudioService through start intents and direct calls. The
 * playlist is either built at once from resource arrays or, when those resources are expandable,
 * loaded, expanded and saved by Audio96050_PlaylistManager. The manager reports back through
 * broadcasts that PlaylistManagerReceiver turns into list refreshes and service hand-offs. onStart
 * binds the service and registers the three receivers and onStop undoes both, so service
 * broadcasts reach the views only while the activity is started. Shuffle and repeat modes live in
 * a shared preferences file read by getPlaylistMode and getRepeatMode. Track details are fetched
 * while dialog 3 shows, then kept in the trackInfo fields that onPrepareDialog renders in dialog
 * 2.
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
 * List activity that is also the click listener for the play, pause, previous, next, shuffle-box
 * and repeat-box views wired in onCreate. onClick dispatches on view id, so a new control needs
 * both a listener registration in onCreate and a branch in onClick.
 */
public class Audio96050 extends SherlockListActivity implements View.OnClickListener {
    private static final String TAG = "Audio96050";
    /**
     * Returned unchanged by getPlaybackMode; no code in this class assigns it.
     */
    private static boolean debugEnabled = true;
    /**
     * One helper shared by all instances; onCreate asks it whether the home button should act as
     * up.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * Action bar theme id, where -1 means not yet resolved; onCreate resolves it only while it is
     * still -1, so a value set earlier is kept.
     */
    int actionBarTheme = -1;

    /**
     * Whether the track info content is being shown. onPrepareDialog fills dialog 2 only when it
     * is true, and onCreate treats a restored true like an info fetch in progress, which makes the
     * playlist load accept no cached age.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * URI of the live stream whose page was last fetched, set through selectItem and compared by
     * isNewHtml; volatile makes a write from another thread visible to the UI thread. It survives
     * recreation under the LastBad7Html key.
     */
    volatile String lastHtml;
    /**
     * Item whose details are being fetched; non-null means a fetch is pending. That is why
     * onSaveInstanceState stores it and onCreate reads it back to decide whether info was in
     * progress; showTrackInfo and clearTrackInfo set it back to null.
     */
    AudioItem trackInfoItem;
    /**
     * Loader currently fetching track details, kept so onDestroy can cancel it; showTrackInfo and
     * resetLoadingState drop the reference once the fetch has reported.
     */
    Cancelable infoTask;
    /**
     * These six strings are written by setTrackInfo and rendered row by row in onPrepareDialog,
     * where an empty value hides its row (the title shows a fallback instead). They are saved and
     * restored with the instance state so the dialog content survives recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the info dialog's scroll view; captured in onSaveInstanceState while the
     * info shows and reset to 0 by resetTrackInfo.
     */
    int trackInfoScrollY;

    /**
     * Refreshed from PodcastPreferences in each onStart.
     */
    private StreamType playerType = StreamType.STREAM;
    /**
     * One Toast reused by showToast, so a new message replaces the text of the previous one
     * instead of creating another toast.
     */
    private Toast toast = null;
    /**
     * List scroll state: saved in onSaveInstanceState, read back in onRestoreInstanceState, then
     * applied and cleared in onResume once the list is ready.
     */
    private Parcelable listState;
    /**
     * Refresh action item, or null when the options menu has not been created or the refresh item
     * was removed; showRefreshProgress checks it to decide between showing progress now and
     * deferring.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when progress was requested before refreshMenuItem existed; onCreateOptionsMenu replays
     * the request. It is saved across recreation as StartProgressWhenActionReady.
     */
    private boolean progressPending;

    /**
     * Whether the options menu keeps its refresh item; onCreate sets it when the playlist is
     * expandable.
     */
    private boolean needRefreshAction;
    /**
     * True when the track resource arrays describe a playlist the manager has to expand; it gates
     * the save in onStop and the reload in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Asks the next refreshList to consider auto-playing track 0. onCreate clears it, and
     * refreshList and refreshPlaylistAdapter clear it again.
     */
    boolean pendingPlaylistRefresh;
    /**
     * Set true in onRetainNonConfigurationInstance and false in onPause.
     */
    private boolean retainingInstance;

    /**
     * Display rotation recorded at the end of onCreate, or -1 when no display was returned.
     */
    private int lastRotation = -1;

    /**
     * Playlist shown by the list. It is replaced wholesale when the manager broadcasts a loaded or
     * expanded playlist, and compared with the service's playlist to decide whether the controls
     * reflect playback.
     */
    Playlist playlist;
    /**
     * Bound playback service; null until the connection delivers it, and null again after
     * onDestroy.
     */
    AudioService audioService;
    /**
     * serviceBound marks a live binding that onStop must undo; serviceBindRequested keeps onStart
     * and playTrack from issuing a second bindService while one is pending.
     */
    boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    /**
     * Cache service when bound; the download and delete context actions fall back to start intents
     * to AudioCacheService when it is null.
     */
    AudioCacheService cacheService;
    boolean cacheServiceBound;

    /**
     * Receivers are created and registered in onStart only while null, and unregistered and nulled
     * in onStop, so the null test keeps a receiver from being registered twice.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Sync task cancelled by onStop and by clearCacheState.
     */
    private CacheSyncTaskCopy pendingTask;

    /**
     * These flags gate which context menu entries onCreateContextMenu adds and which of them
     * onContextItemSelected acts on; shareProviderEnabled instead decides whether the action bar
     * share item keeps its ShareActionProvider.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = true;

    CacheStore cacheStore;

    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * View references are looked up lazily and cached; onStop nulls seekBar and trackTitleView so
     * they are looked up again after the activity restarts.
     */
    SeekBar seekBar;
    private TextView totalTimeView;
    TextView currentTimeView;
    private TextView trackTitleView;

    /**
     * Offset added to ListView positions to get playlist indexes, and subtracted when scrolling to
     * the service's current track.
     */
    private int listOffset;
    boolean deferredLoad = false;
    /**
     * Last text put in the title view; saved as StatusText and compared with the no_track string
     * when playback stops.
     */
    String statusText;

    /**
     * Created on the thread that builds the activity, so runnables posted to it run on that
     * thread's looper; the track info result runnables go through it.
     */
    private final Handler handler = new Handler();
    /**
     * Both connections receive this activity; serviceConnection is the one used for each bind and
     * unbind of AudioService in this class.
     */
    private ServiceConnection serviceConnection = new PlayerConnection(this);
    private ServiceConnection secondServiceConnection = new CacheConnection(this);

    /**
     * Blinking of the elapsed time while paused; started on the Paused broadcast and stopped on
     * Preparing, Playing and Stopped.
     */
    PeriodicRunner periodicRunner = new PeriodicRunner(new ArrowBlinkRunnable(this));
    /**
     * Posted by updateSeekBar one second ahead while the service is playing.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable3(this);

    /**
     * Builds the share text for an item: the title with a parenthesised list of the non-empty
     * artist, album and year, optionally followed by the URI, formatted into listening_to. With
     * title Song, no artist, album Live and year 1999 the text is Song (Live, 1999). Without a
     * title the URI alone is used, and with no URI or no item an empty string is formatted.
     */
    private String buildListeningText(AudioItem audioItem) {
        String text;
        if (audioItem != null) {
            text = audioItem.getTitle();
            if (text != null && text.length() > 0) {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Parentheses are added only when at least one detail exists, so a bare title
                // stays bare; the branches put commas only between parts that are present.
                if (hasArtist || hasAlbum || hasYear) {
                    String details = text + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasYear) {
                        details = details + year;
                    }
                    text = details + ")";
                }
                // Items flagged to append their URI get it after a single space.
                if (audioItem.shouldAppendUri()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + audioItem.getUri();
                }
            } else {
                String uri = audioItem.getUri();
                if (uri != null && uri.length() > 0) {
                    text = audioItem.getUri();
                } else {
                    text = "";
                }
            }
        } else {
            text = "";
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index resolves to
     * an item, the item is not a live stream and, for ringtones, the device has telephony; the
     * first failed check shows a toast. When all pass, SetRingtoneService does the work, and its
     * result broadcasts are what SetRingtoneReceiver listens for.
     */
    private void setRingtone(int index, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AudioItem item = null;
            if (playlist != null) {
                // An invalid index leaves item null, which falls through to the could-not-get-item
                // toast.
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    // Live streams are rejected for all three sound types.
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream,
                                        getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!isPhoneDevice() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                   } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev450419.app527921.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev450419.app527921.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.mivorio.dev450419.app527921.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast
                            .makeText(this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(type)), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing the largest acceptable
     * age in milliseconds; onCreate passes 0 while track info is involved and a day otherwise. The
     * answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and PlaylistManagerReceiver starts
     * an expansion on the latter.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent serviceIntent = new Intent("com.mivorio.dev450419.app527921.Audio96050.PlaylistManager.action.LOAD");
        serviceIntent.setClass(this, Audio96050_PlaylistManager.class);
        serviceIntent.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.FILENAME",
                "Audio96050_playlist.json");
        serviceIntent.putExtra(
                "com.mivorio.dev450419.app527921.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(serviceIntent);
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps in the current playlist,
     * then scrolls to the row and offset saveListPosition stored in this activity's preferences,
     * defaulting to row 0 at offset 0. The listView argument is only tested for null; the scroll
     * goes through getListView.
     */
    private void refreshList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio96050);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter pa = (PlaylistAdapter) getListAdapter();
                if (pa != null) {
                    pa.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int pos = prefs.getInt("listIndex", 0);
                int y = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(pos, y);
            }

            // A pending refresh auto-plays track 0 only when the service is stopped, or is paused
            // on a playlist other than this one. The flag is cleared whether or not playback
            // starts.
            if (pendingPlaylistRefresh && playlist != null
                    && audioService != null) {
                // isSamePlaylist tells whether a paused service is paused on this list; if it is,
                // the pause is left alone rather than replaced by track 0.
                boolean isPlaylistLoaded = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped()
                        || (audioService.isPaused() && !isPlaylistLoaded)) {
                    playTrack(0);
                }
                pendingPlaylistRefresh = false;
            }
        }
    }

    // Fills the track info fields from the item and its stream metadata.
    void setTrackInfo(AudioItem item, LoadedTrack info) {
        // LoadedTrack.empty() is compared by identity, so only that empty instance or null takes
        // the plain branch. With metadata, a song title goes two line separators below the item
        // title, and the stream block lists online or offline (a non-zero status means online),
        // current and unique listeners, peak, maximum and bitrate on separate lines.
        if (info != null && info != LoadedTrack.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(info.getCurrentListeners()),
                            Integer.valueOf(info.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(info.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(info.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(info.getBitrate())))
                    .toString();
        } else {
            // Without metadata the title is the item's own and the stream block is empty, which
            // hides that row in the dialog.
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are reset on each call, so onPrepareDialog hides those rows; only
        // the title, stream block and description can show.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Marks the fetch finished by clearing the task and the pending item, then posts
     * PlayTrackRunnable2 with the result, so the dialog update runs later on the handler's looper
     * thread.
     */
    private void showTrackInfo(AudioItem item, LoadedTrack info) {
        infoTask = null;
        trackInfoItem = null;
        PlayTrackRunnable2 runnable = new PlayTrackRunnable2(this, item, info);
        if (handler != null)
            handler.post(runnable);
    }

    /**
     * Sets the shuffle icon from the order; any order other than SHUFFLE shows the off icon.
     */
    private void updateShuffleIndicator(PlayOrder playOrder) {
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (playOrder) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the order to the activity's playlist and to the service's playlist, shuffling when
     * shuffle is turned on, then updates the icon, persists the order name under PLAYLIST_MODE and
     * shows msg when it is non-empty.
     */
    private void setPlaylistMode(PlayOrder playOrder, String msg) {
        if (playlist != null) {
            playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist svcPlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (svcPlaylist != null) {
            svcPlaylist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                if (playlist == null || !svcPlaylist.hasSameOrder(playlist)) {
                    // Shuffle the service playlist only if its order
                    // differs from the activity playlist
                    svcPlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(playOrder);
        // Same preferences file that getPlaylistMode and getRepeatMode read; commit writes
        // synchronously, so the next read sees the new mode.
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev450419.app527921.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playOrder.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0)
            showToast(msg);
    }

    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (repeatMode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Sets the mode on the service and the activity playlist independently, then the icon, then
     * persists the name under REPEAT_MODE; a null or empty msg shows no toast, which is how the
     * options menu calls it.
     */
    private void setRepeatMode(RepeatMode repeatMode, String msg) {
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev450419.app527921.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0)
            showToast(msg);
    }

    /**
     * When both buttons exist exactly one is visible: pause while the service is playing and holds
     * this activity's playlist, play otherwise, so playback of another playlist still shows play.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean showAsPlaying = isPlaying && isPlayingCurrentPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showAsPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showAsPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True when the cache service is bound, the URI is non-empty and the file the cache service
     * maps that URI to exists on disk.
     */
    boolean isTrackCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * Null counts as not new, and so does a URI equal to the last fetched one; onPrepareDialog
     * then shows empty info instead of fetching the page again.
     */
    private boolean isNewHtml(String html) {
        boolean rc = false;
        if (html != null) {
            rc = !html.equals(this.lastHtml);
        }
        return rc;
    }

    /**
     * Moves the activity's cursor to index, hands the playlist to the service and starts that
     * index through the play action with autoresume off; nothing is sent when the adapter returns
     * no item or the service is absent. Clearing trackTitleView makes the next updateSeekBar look
     * the view up and set its text from the service. Without a binding a bind is requested;
     * otherwise the seek bar refreshes at once.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(
                index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoResume(false);
            Intent serviceIntent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            serviceIntent.putExtra("com.mivorio.dev450419.app527921.extra.TRACK_INDEX", index);
            startService(serviceIntent);
            this.trackTitleView = null;
            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(serviceIntent, serviceConnection,
                        Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    // Hands the loaded playlist to the service, keeping the service's current track selected.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // When the service holds this activity's playlist object, index matching is skipped and
        // only the state is copied. A service playlist that is neither that object nor the same
        // list makes the method return without handing anything over.
        if (audioService != null && newPlaylist != null) {
            Playlist svcPlaylist = audioService.getPlaylist();
            if (svcPlaylist != null) {
                if (!svcPlaylist.equals(playlist)) {
                    if (!svcPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept if its item matches the service's current item;
                    // otherwise that current item is looked up in the new list, first as an item
                    // and then by URI. Example: service index -1 with its current item at position
                    // 2 of the new list selects 2; if neither lookup finds it, -1 fails
                    // isValidIndex and the new list keeps its own index.
                    int trackIndex = svcPlaylist.getCurrentIndex();
                    if (trackIndex == -1 || !AudioItem.isSame(svcPlaylist.getItem(trackIndex),
                            audioService.getCurrentItem())) {
                        AudioItem serviceItem = audioService.getCurrentItem();
                        if (serviceItem != null) {
                            trackIndex = newPlaylist.indexOf(serviceItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(serviceItem.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The playback state is copied only when the service already has a playlist; with
                // none, the new playlist is handed over without it.
                newPlaylist.setState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent
            intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // Lets ActivityLifecycleHelper see the back press before super finishes the activity.
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    private void showToast(String msg) {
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
     * Dispatches on the clicked view's id. Play, pause and stop go to the service as start
     * intents; previous and next go to the service only when it holds this playlist and otherwise
     * just move the activity's cursor; the two indicator boxes toggle modes with a toast.
     */
    public void onClick(View view) {
        if (view != null) {
            Intent serviceIntent;
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    serviceIntent = new Intent(
                            audioService.getPlayAction(),
                            null,
                            this,
                            audioService.getClass());
                    // With no playlist the index sent is 0; PLAYER_TYPE 0 is the same value
                    // onStart sends.
                    int index = playlist != null ? playlist.getCurrentIndex() : 0;
                    serviceIntent.putExtra("com.mivorio.dev450419.app527921.extra.TRACK_INDEX", index);
                    serviceIntent.putExtra(
                            "com.mivorio.dev450419.app527921.extra.PLAYER_TYPE",
                            0);
                    startService(serviceIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    serviceIntent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(serviceIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    serviceIntent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(serviceIntent);
                }
            } else if (id == R.id.prev) {
                // When the service holds another playlist, previous only moves the highlighted row
                // and redraws, without starting playback; next below works the same way.
                if (isPlayingCurrentPlaylist()) {
                    serviceIntent = new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass());
                    startService(serviceIntent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (this.isPlayingCurrentPlaylist()) {
                    serviceIntent = new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass());
                    startService(serviceIntent);
                } else {
                    if (playlist != null) {
                        playlist.advance(PlaylistAdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any order other than SEQUENTIAL counts as on, so a press turns it off.
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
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

    /**
     * Menu item ids carry the raw ListView position set in onCreateContextMenu and group ids
     * select the action; an id of -1 goes to super. listOffset is added here because the id was
     * stored without it.
     */
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean rc = true;
        int index = item.getItemId();
        if (index != -1) {
            index += listOffset;
            // Group ids match the ones added in onCreateContextMenu
            switch (item.getGroupId()) {
                // Groups 1 to 3 set the row as ringtone, notification or alarm sound, each still
                // subject to its enable flag.
                case 1:
                    if (ringtoneEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setRingtone(index,
                                RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                // Group 4 shares the row's listening text through ACTION_SEND; a missing playlist
                // or item shows a toast and sends nothing.
                case 4:
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String listeningText = buildListeningText(audioItem);
                                if (listeningText.length() == 0) {
                                    listeningText = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this, actionBarTheme));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, listeningText);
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
                // Group 6 records the row as the pending info item and opens dialog 3, whose
                // onPrepareDialog starts the fetch.
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            trackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                // Groups 11 and 12 download a downloadable, non-live track with autoplay on and
                // off respectively; a bound cache service is called directly, otherwise
                // AudioCacheService is started with the same choice in its AUTOPLAY extra.
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.download(audioItem.getUri(), false, true);
                                } else {
                                    Intent intent = new Intent(
                                            "com.mivorio.dev450419.app527921.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev450419.app527921.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.mivorio.dev450419.app527921.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.download(audioItem.getUri(), false, false);
                                } else {
                                    Intent intent = new Intent("com.mivorio.dev450419.app527921.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev450419.app527921.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.mivorio.dev450419.app527921.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; without it this group does nothing.
                case 13:
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                // Groups 14 and 15 both start playback of the row.
                case 14:
                    playTrack(index);
                    break;
                case 15:
                    playTrack(index);
                    break;
                // Groups 16 and 17 pause or stop only when the row is the current track of the
                // same playlist the service holds; other rows are ignored.
                case 16:
                    if (audioService != null && playlist != null) {
                        boolean selectCurrentItem = false;
                        boolean playlistsMatch = playlist.isSamePlaylist(audioService.getPlaylist());
                        if (playlistsMatch && playlist.isCurrentIndex(index)) {
                            selectCurrentItem = true;
                        }
                        if (selectCurrentItem) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean selectCurrentItem = false;
                        boolean playlistsMatch = playlist.isSamePlaylist(audioService.getPlaylist());
                        if (playlistsMatch && playlist.isCurrentIndex(index)) {
                            selectCurrentItem = true;
                        }
                        if (selectCurrentItem) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                // Group 18 rewinds: for the current track it seeks the service to 0 and clears
                // cached progress; for another row it only clears cached progress, which needs the
                // cache service. Rows redraw when either happened.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean changed = false;
                        boolean selectCurrentItem = false;
                        boolean playlistsMatch = playlist.isSamePlaylist(audioService.getPlaylist());
                        if (playlistsMatch && playlist.isCurrentIndex(index)) {
                            selectCurrentItem = true;
                        }
                        if (selectCurrentItem) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(index), 0);
                            }
                            changed = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(index), 0);
                            changed = true;
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                // Group 19 deletes the cached copy directly, or through a DELETE intent to
                // AudioCacheService when the cache service is not bound.
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteCached(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev450419.app527921.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev450419.app527921.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    rc = super.onContextItemSelected(item);
                    break;
            }
        } else {
            rc = super.onContextItemSelected(item);
        }
        return rc;
    }

    /**
     * Builds the screen in order: inflate the controls, wire click listeners, set up the action
     * bar, register the list for context menus, draw the background, restore saved fields, then
     * obtain the playlist. If the manager is already loading or expanding, its broadcast delivers
     * the playlist instead of this method.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            // An inflated id of -1 (View.NO_ID) lets the inflated layout keep its own root id.
            viewStub.setInflatedId(-1);
            View customPanel = viewStub.inflate();
            if (customPanel == null) {
                viewStub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView) customPanel.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        trackTitle.setTextColor(ColorParser.parseHexColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // keep the layout's text color
                    }
                }
            }
        }

        // Play and pause are cached in fields because updatePlayPauseButtons toggles them;
        // previous, next and the boxes only need listeners.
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

        ImageButton button;
        if ((button = (ImageButton) findViewById(R.id.prev)) != null) {
            button.setOnClickListener(this);
        }
        if ((button = (ImageButton) findViewById(R.id.next)) != null) {
            button.setOnClickListener(this);
        }

        View box;
        if ((box = findViewById(R.id.indicator_shuffle_box)) != null) {
            box.setOnClickListener(this);
        }
        if ((box = findViewById(R.id.indicator_repeat_box)) != null) {
            box.setOnClickListener(this);
        }

        if (actionBarTheme == -1) {
            actionBarTheme = ActionBarHelper.getThemeId((Context) this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupHomeButton(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, actionBarTheme);
        }

        ListView listView = getListView();
        // Long presses on rows open the menu built by onCreateContextMenu.
        registerForContextMenu(listView);

        this.backgroundImage = (ImageView)findViewById(R.id.background_image);
        ImageView bgImage = backgroundImage;
        if (bgImage != null) {
            ImageLoader.loadImage(bgImage, getResources(), R.drawable.audio96050_background_image);
        }

        View bgFrosting = findViewById(R.id.background_frosting);
        if (bgFrosting != null) {
            bgFrosting.setBackgroundColor(0x7F333333);
        }

        boolean gettingInfo = false;
        // A restored pending item or a restored showingTrackInfo both count as info in progress,
        // which below makes the playlist load accept no cached age.
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.lastHtml = savedInstanceState.getString("LastBad7Html");
            this.trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.trackInfoItem != null) {
                gettingInfo = true;
            } else {
                gettingInfo = this.showingTrackInfo;
            }
            this.trackInfoTitle = savedInstanceState
                    .getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState
                    .getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState
                    .getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState
                    .getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState
                    .getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt(
                    "TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            // A restored status text goes back into the title view right away.
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
            this.progressPending = savedInstanceState
                    .getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState
                    .getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState
                    .getBoolean("PlaylistIsExpandable");
        }

        // Cleared before any refreshList call below, so a recreated activity does not auto-play
        // track 0.
        this.pendingPlaylistRefresh = false;
        // With the manager idle, expandable resources start a load from the saved file; otherwise
        // the playlist is built from the four resource arrays and shown at once.
        if (!Audio96050_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio96050_track_types,
                    R.array.Audio96050_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // Reload right away while track info is shown, else allow a day-old playlist
                loadPlaylist(showingTrackInfo || gettingInfo ? 0
                        : 86400000L);
            } else {
                // Built with the stored order and repeat mode, so the first display already
                // matches the indicators.
                this.playlist = new PlaylistExpander(this).setName(
                        "Audio96050/playlist_527921_450419_96050")
                        .setTrackResources(
                                this,
                                R.array.Audio96050_track_files,
                                R.array.Audio96050_track_titles,
                                R.array.Audio96050_track_descriptions,
                                R.array.Audio96050_track_types)
                        .setUpdateMode(PlaylistUpdateMode.AUTOMATIC)
                        .setPlayOrder(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwnerClass(this.getClass().getName()).build();
                refreshList(listView);
            }
        } else {
            // On a fresh start expandability is computed here; after recreation the restored flags
            // are kept.
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio96050_track_types,
                        R.array.Audio96050_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            // An expansion already running shows progress, deferred through progressPending until
            // the menu exists.
            if (Audio96050_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityLifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        WindowHelper.setup(this);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        if (d != null) {
            this.lastRotation = d.getRotation();
        }
    }

    /**
     * Builds the row menu only for a valid playlist index. Each item id is the raw ListView
     * position without listOffset, and its group id names the action for onContextItemSelected: 6
     * info, 1 ringtone, 2 notification, 3 alarm, 4 share. The ringtone entry also needs a
     * telephony-capable device.
     */
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = adapterInfo.position;
        index += listOffset;

        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6,
                        adapterInfo.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && isPhoneDevice()) {
                menu.add(1,
                        adapterInfo.position, 0,
                        R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) {
                menu.add(2,
                        adapterInfo.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(3, adapterInfo.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, adapterInfo.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 2 inflates the track info view and keeps it in trackInfoView, which onPrepareDialog
     * fills; dialog 3 is an indeterminate progress dialog whose cancel listener is
     * CancelTaskListener2. The about id comes from its factory and other ids from super.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case ActionBarHelper.DIALOG_ABOUT_ID:
                return AboutDialogFactory.createAboutDialog(this);
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(this.trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogClickListener3(this))
                        .setOnCancelListener(new DialogCancelListener2(this))
                        .create();
            case 3:
                ProgressDialog loadingDialog = new ProgressDialog(this);
                loadingDialog.setMessage(getString(R.string.getting_track_info));
                loadingDialog.setIndeterminate(true);
                loadingDialog.setOnCancelListener(new CancelTaskListener2(this));
                return loadingDialog;
        }
        return super.onCreateDialog(id);
    }

    /**
     * Inflates the audio menu and then the default menu into the same Menu. The share item either
     * gets a ShareActionProvider seeded with the current share intent or is removed. The refresh
     * item is kept and remembered only when needRefreshAction holds, and a progress request made
     * before the menu existed is replayed now.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareProviderEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider sap = (ShareActionProvider) shareMenuItem.getActionProvider();
                if (sap != null) {
                    sap.setShareHistoryFileName("share_history.xml");
                    sap.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running info loader, drops the pending item and the service reference, and clears
     * the background image's drawables so the view no longer references them.
     */
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService svc = this.audioService;
        if (this.infoTask != null) {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }
        this.trackInfoItem = null;
        this.audioService = null;
        ImageView iv = this.backgroundImage;
        if (iv != null) {
            iv.setImageDrawable(null);
            iv.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    /**
     * Offsets the position into a playlist index and plays it; negative indexes are ignored.
     */
    protected void onListItemClick(ListView listView, View view, int position,
                                   long id) {
        int index = position;
        index += listOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Handled items set processed; anything unhandled goes to ActionBarHelper and then super. The
     * shuffle entries change the mode but leave processed false, so they also pass through those
     * handlers. goto_current_track scrolls to the service's current index minus listOffset when
     * the service holds this playlist and has a track, and otherwise shows no_current_track.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    Intent serviceIntent = new Intent(
                            this.audioService.getStopAction(), null, this,
                            this.audioService.getClass());
                    startService(serviceIntent);
                }
                processed = true;
                break;
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                processed = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                processed = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // Repeat entries need an activity playlist; without one they stay unhandled and
                // fall through.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    processed = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    processed = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    processed = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService svc = this.audioService;
                    if (isPlayingCurrentPlaylist() && svc.hasCurrentTrack()) {
                        getListView().setSelection(svc.getPlaylist().getCurrentIndex() - listOffset);
                        processed = true;
                        break;
                    }
                }
                Toast.makeText(
                        this,
                        R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                processed = true;
                break;
            default:
                break;
        }

        if (!processed && ActionBarHelper.handleOptionsItem(this, item)) {
            processed = true;
        }
        if (!processed) {
            processed = super.onOptionsItemSelected(item);
        }
        return processed;
    }

    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        // Saves the list position and current track on each pause, so refreshList can restore
        // them.
        saveListPosition();
        this.retainingInstance = false;
    }

    /**
     * Dialog 2 copies the trackInfo fields into the inflated view, showing each heading, divider
     * and text group only when its text is non-empty. Dialog 3 picks a loader for trackInfoItem by
     * track kind and starts it; each loader reports through a callback or the handler.
     */
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        View artistHeading;
        View artistLine;
        TextView artistText;
        View albumHeading;
        View albumLine;
        TextView albumText;
        View yearHeading;
        View yearLine;
        TextView yearText;
        View shoutcastHeading;
        View shoutcastLine;
        TextView shoutcastText;
        View descriptionHeading;
        View descriptionLine;
        TextView descriptionText;
        switch (id) {
            case 2:
                // Nothing is filled until showingTrackInfo is true and the dialog view exists.
                if (this.showingTrackInfo && this.trackInfoView != null) {
                    TextView titleText = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                            titleText.setText(this.trackInfoTitle);
                        } else {
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                    artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                    artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                    if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null) {
                            artistText.setText(this.trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistText != null) {
                            artistText.setVisibility(View.GONE);
                        }
                    }
                    albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                    albumLine = this.trackInfoView.findViewById(R.id.album_line);
                    albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                    if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null) {
                            albumText.setText(this.trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumText != null) {
                            albumText.setVisibility(View.GONE);
                        }
                    }
                    yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                    yearLine = this.trackInfoView.findViewById(R.id.year_line);
                    yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                    if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null) {
                            yearText.setText(this.trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    }
                    shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                    shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                    shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                    if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setText(this.trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }
                    descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                    descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                    descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                    if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setText(this.trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            // The scroll is posted so it runs after the new text is laid out and
                            // the scroll range is known.
                            ScrollView trackInfoScrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                            if (trackInfoScrollView != null) {
                                trackInfoScrollView.post(new ScrollToRunnable3(this, trackInfoScrollView));
                            }
                        }
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case 3:
                // Live streams fetch their page with HtmlLoader unless it is the page last
                // fetched; asset tracks read metadata from the asset file descriptor; other tracks
                // go to TrackInfoLoader by URI.
                AudioItem audioItem = this.trackInfoItem;
                if (audioItem != null) {
                    if (audioItem.getTrackType().isLiveStream()) {
                        if (isNewHtml(audioItem.getUri())) {
                            trackInfoItem = audioItem;
                            PlaybackErrorListener playbackErrorListener = new PlaybackErrorListener(this, audioItem);
                            HtmlLoader htmlLoader = new HtmlLoader(playbackErrorListener);
                            this.infoTask = htmlLoader;
                            htmlLoader.execute(audioItem.getUri());
                        } else {
                            showTrackInfo(audioItem, LoadedTrack.empty());
                        }
                    } else {
                        this.trackInfoItem = audioItem;
                        TrackInfoCallback3 tasCallback = new TrackInfoCallback3(this, audioItem);
                        if (audioItem.isAsset()) {
                            MetadataExtractTask metadataTask = new MetadataExtractTask(tasCallback);
                            this.infoTask = metadataTask;
                            try {
                                String assetName = audioItem.getUri();
                                String folder = playlist != null ? playlist.getFolder() : null;
                                String uriSt;
                                // An asset path is the playlist folder and the name joined by a
                                // slash, so folder sounds and asset a.mp3 give sounds/a.mp3; an
                                // empty or missing folder uses the name alone.
                                if (folder != null && !"".equals(folder)) {
                                    uriSt = folder + "/" + assetName;
                                } else {
                                    uriSt = assetName;
                                }
                                metadataTask.execute(getAssets().openFd(uriSt));
                            } catch (IOException e) {
                                e.printStackTrace();
                                this.infoTask = null;
                                this.trackInfoItem = null;
                                ShowTrackInfoRunnable2 errorRunnable = new ShowTrackInfoRunnable2(this, audioItem);
                                if (handler != null)
                                    handler.post(errorRunnable);
                            }
                        } else {
                            TrackInfoLoader trackInfoLoader = new TrackInfoLoader(tasCallback);
                            this.infoTask = trackInfoLoader;
                            trackInfoLoader.execute(audioItem.getUri());
                        }
                    }
                } else {
                    // With no pending item, for instance after a restore without one,
                    // UnableToGetInfoRunnable is posted.
                    UnableToGetInfoRunnable errorRunnable = new UnableToGetInfoRunnable(this);
                    if (handler != null)
                        handler.post(errorRunnable);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
     * is prepared.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item;
        SubMenu submenu;
        if ((item = menu.findItem(R.id.shuffle_mode)) != null) {
            if ((submenu = item.getSubMenu()) != null) {
                MenuItem subitem = submenu.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (subitem != null)
                    subitem.setChecked(true);
            }
        }
        if ((item = menu.findItem(R.id.repeat_mode)) != null) {
            if ((submenu = item.getSubMenu()) != null) {
                RepeatMode repeatMode = getRepeatMode();
                int id;
                switch (repeatMode) {
                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    default:
                        id = R.id.repeat_mode_off;
                        break;
                }
                MenuItem subitem = submenu.findItem(id);
                if (subitem != null)
                    subitem.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists react: a stored EXPANDED status expands again, SAVED reloads the
     * file accepting a day-old copy, and any other status leaves the playlist as it is.
     */
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus plStatus = Audio96050_PlaylistManager.getStoredStatus(this);
            if (plStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (plStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is only stored here; onResume applies it once the list is ready.
        this.listState = savedInstanceState.getParcelable("listState");
    }

    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes the keys that onCreate and onRestoreInstanceState read back. The pending item is
     * written only when non-null, and the scroll offset only while showingTrackInfo holds and the
     * view exists; otherwise onCreate falls back to 0.
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        this.listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", this.listState);
        if (trackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", this.trackInfoItem);
        }
        savedInstanceState.putString("LastBad7Html", this.lastHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View sv = this.trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                this.trackInfoScrollY = sv.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", this.trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", this.trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", this.trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", this.trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady",
                this.progressPending);
        savedInstanceState.putBoolean("NeedRefreshAction",
                this.needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable",
                this.playlistExpandable);
        savedInstanceState.putString("StatusText",
                this.statusText);
    }

    /**
     * From Android 13 a runtime receiver must declare whether it is exported;
     * RECEIVER_NOT_EXPORTED limits these receivers to broadcasts from this app, while older
     * releases use the two-argument call.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Starts the binding to AudioService unless one exists or is pending, registers whichever of
     * the service, ringtone and playlist manager receivers are not registered yet, and refreshes
     * the seek bar; onStop reverses the binding and the registrations.
     */
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), actionBarTheme);
        playerType = PodcastPreferences.getStreamType(this);
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent newIntent = new Intent("com.mivorio.dev450419.app527921.audio.action.START", null,
                    this, AudioService.class);
            newIntent.putExtra("com.mivorio.dev450419.app527921.extra.PLAYER_TYPE",
                    0);
            bindService(newIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            // Service broadcasts for state, now playing text, position, track change and error,
            // all delivered to AudioServiceReceiver.
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev450419.app527921.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev450419.app527921.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev450419.app527921.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev450419.app527921.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev450419.app527921.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerAppReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev450419.app527921.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev450419.app527921.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerAppReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            // Manager broadcasts for loaded, not loaded, saved, expanded and error.
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev450419.app527921.Audio96050.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev450419.app527921.Audio96050.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev450419.app527921.Audio96050.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev450419.app527921.Audio96050.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev450419.app527921.Audio96050.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerAppReceiver(playlistManagerReceiver, filter);
            }
        }
        updateSeekBar();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * sync task, unbinds if bound, unregisters the three receivers, and clears cached views and
     * refresh progress.
     */
    protected void onStop() {
        super.onStop();
        if (playlistExpandable) {
            if (!Audio96050_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        if (serviceBound) {
            unbindService(serviceConnection);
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
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityLifecycleHelper.onStop(this);
    }

    protected void onUserLeaveHint() {
        AudioService svc = this.audioService;
    }

    /**
     * Prefers the service's now playing text, ignoring the no_track placeholder, with the current
     * item's URI appended when the item asks for that. Without a service track it describes the
     * activity playlist's current item, and an empty result falls back to the app title formatted
     * into listening_to.
     */
    private Intent createShareIntent() {
        String listeningText = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String nowPlayingTitle = audioService.getNowPlayingText();
            if (nowPlayingTitle != null && nowPlayingTitle.length() > 0
                    && !nowPlayingTitle.equals(getString(R.string
                    .no_track))) {
                listeningText = getString(R.string.listening_to, nowPlayingTitle);
            }
            AudioItem iacDetail = audioService.getCurrentItem();
            if (iacDetail != null && iacDetail.shouldAppendUri()) {
                if (listeningText.length() > 0) {
                    listeningText += " ";
                }
                listeningText += iacDetail.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem playlistItem = playlist.getCurrentItem();
            listeningText = buildListeningText(playlistItem);
        }

        if (listeningText.length() == 0) {
            listeningText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, actionBarTheme));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, listeningText);
        return intent;
    }

    /**
     * With the refresh item available the progress view replaces it now; otherwise progressPending
     * asks onCreateOptionsMenu to do it later.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.progressPending = false;
        } else {
            this.progressPending = true;
        }
    }

    /**
     * Also cancels a deferred progress request.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Looks the seek bar up again on each call and enables it only while the service holds this
     * playlist. Then it shows duration and position, formats both times (a -1 from the service
     * shows 0:00), schedules progressUpdater a second later while playing, reattaches the listener
     * and syncs the play and pause buttons; without a current track the bar resets to 0.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasCurrentTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is set only when trackTitleView is null, as after playTrack or
                    // onStop.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int currentPosition = audioService.getPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormatter.format(currentPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBarListener4(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Builds a playlist shell with the stored modes but no track resources, registers it as the
     * manager's current playlist and sends the four resource array ids, so the manager expands
     * them and saves the result to the JSON file. The result arrives as PLAYLIST_EXPANDED or as an
     * ERROR with ERROR_EXPANDING, and both hide the progress shown here. If the shell cannot be
     * built, the current list is redrawn.
     */
    final void expandPlaylist() {
        Intent serviceIntent = new Intent("com.mivorio.dev450419.app527921.Audio96050.PlaylistManager.action.EXPAND");
        serviceIntent.setClass(getApplicationContext(), Audio96050_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this).setName("Audio96050/playlist_527921_450419_96050")
                .setUpdateMode(PlaylistUpdateMode.AUTOMATIC)
                .setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwnerClass(getClass().getName());
        Playlist newPlaylist = expander.build();
        if (newPlaylist != null) {
            Audio96050_PlaylistManager.setCurrentPlaylist(newPlaylist);
            serviceIntent.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio96050_track_files);
            serviceIntent.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio96050_track_titles);
            serviceIntent.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio96050_track_descriptions);
            serviceIntent.putExtra(
                    "com.mivorio.dev450419.app527921.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio96050_track_types);
            serviceIntent.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.FILENAME",
                    "Audio96050_playlist.json");
            serviceIntent.putExtra(
                    "com.mivorio.dev450419.app527921.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(serviceIntent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            ListView listView = getListView();
            refreshList(listView);
        }
    }

    /**
     * The intent carries only the file name; the playlist itself is passed through
     * setCurrentPlaylist, which therefore comes before startService.
     */
    final void savePlaylist() {
        Intent serviceIntent = new Intent(
                "com.mivorio.dev450419.app527921.Audio96050.PlaylistManager.action.SAVE", null, this,
                Audio96050_PlaylistManager.class);
        serviceIntent.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.FILENAME",
                "Audio96050_playlist.json");
        Audio96050_PlaylistManager.setCurrentPlaylist(playlist);
        startService(serviceIntent);
    }

    /**
     * Records the text in statusText even when the view cannot be found, so it is still saved and
     * compared later.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    private void setTotalTime(String total) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null)
            totalTimeView.setText(total);
    }

    final void setCurrentTime(String elapsed) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(elapsed);
        }
    }

    /**
     * Only the ringtone, notification and alarm types have names; any other type throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        String typeName;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }

    /**
     * A missing telephony manager counts as a phone, so only a device reporting PHONE_TYPE_NONE is
     * treated as having none.
     */
    private boolean isPhoneDevice() {
        TelephonyManager manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Reports whether the service and the activity hold the same playlist according to
     * isSamePlaylist; it does not check whether playback is running.
     */
    final boolean isPlayingCurrentPlaylist() {
        boolean result = (audioService != null && playlist != null);
        if (result) {
            Playlist plService = audioService.getPlaylist();
            result = playlist.isSamePlaylist(plService);
        }
        return result;
    }

    /**
     * Reads the stored name, defaulting to SEQUENTIAL when none is stored; PlayOrder.valueOf
     * throws for a name it does not know. The playlist, service and SEQUENTIAL fallbacks are
     * reached only when the preferences object is null.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder result = null;
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev450419.app527921.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            String playOrderStr = prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
            result = PlayOrder.valueOf(playOrderStr);
        }
        if (result == null) {
            if (playlist != null) {
                result = playlist.getPlayOrder();
            } else if (audioService != null) {
                result = audioService.getPlayOrder();
            } else {
                result = PlayOrder.SEQUENTIAL;
            }
        }
        return result;
    }

    /**
     * Same scheme as getPlaylistMode for REPEAT_MODE, with OFF as the default.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode result = null;
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev450419.app527921.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            String repeatModeStr = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
            result = RepeatMode.valueOf(repeatModeStr);
        }
        if (result == null) {
            if (playlist != null) {
                result = playlist.getRepeatMode();
            } else if (audioService != null) {
                result = audioService.getRepeatMode();
            } else {
                result = RepeatMode.OFF;
            }
        }
        return result;
    }

    /**
     * Stores the first visible row and its top edge so setSelectionFromTop can restore the exact
     * scroll; row 5 scrolled 20 pixels above the top saves 5 and -20, and an empty list saves
     * offset 0. The playlist's state and current index are stored too when a playlist exists.
     */
    private void saveListPosition() {
        int pos = getListView().getFirstVisiblePosition();
        int y = 0;
        View childView = getListView().getChildAt(0);
        if (childView == null) {
            y = 0;
        } else {
            y = childView.getTop();
        }
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", pos);
                editor.putInt("listTop", y);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Static wrapper around TimeFormatter.format for a time in milliseconds.
     */
    static String formatTime(int ms) {
        return TimeFormatter.format(ms);
    }

    /**
     * Fills the track info fields. Not the private two-argument showTrackInfo, which posts
     * PlayTrackRunnable2, the runnable that calls this.
     */
    static void showTrackInfo(Audio96050 activity, AudioItem item, LoadedTrack info) {
        activity.setTrackInfo(item, info);
    }

    /**
     * Delegates to isTrackCached, which needs the cache service to be bound.
     */
    static boolean shouldKeepCached(Audio96050 activity, String uri) {
        return activity.isTrackCached(uri);
    }

    /**
     * Static access to the private showTrackInfo, which clears the fetch state and posts the
     * result.
     */
    static void showLoadedTrack(Audio96050 activity, AudioItem item, LoadedTrack info) {
        activity.showTrackInfo(item, info);
    }

    /**
     * Returns the class's log tag constant.
     */
    static String refreshControls() {
        return TAG;
    }

    /**
     * Remembers the stream whose page was last fetched, so isNewHtml skips fetching it again.
     */
    static void selectItem(Audio96050 activity, String uri) {
        activity.lastHtml = uri;
    }

    /**
     * A newly shown track opens at the top; ScrollToRunnable3 scrolls to trackInfoScrollY.
     */
    static void resetTrackInfo(Audio96050 activity) {
        activity.trackInfoScrollY = 0;
    }

    /**
     * Returns the static debugEnabled flag.
     */
    static boolean getPlaybackMode() {
        return debugEnabled;
    }

    /**
     * Clearing the pending item keeps onSaveInstanceState from saving it as a fetch in progress.
     */
    static void clearTrackInfo(Audio96050 activity) {
        activity.trackInfoItem = null;
    }

    /**
     * Once the reference is dropped, onDestroy no longer cancels that loader.
     */
    static void resetLoadingState(Audio96050 activity) {
        activity.infoTask = null;
    }

    /**
     * A paused track's time blinks, as the Paused state broadcast starts it.
     */
    static void restorePlayback(Audio96050 activity) {
        if (activity.periodicRunner != null) {
            activity.periodicRunner.start();
        }
    }

    /**
     * Redraws both indicators from the stored modes.
     */
    static void updatePlaybackViews(Audio96050 activity) {
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    /**
     * Runs the pending refresh in refreshList, which restores the list position and may
     * auto-play; refreshPlaylistAdapter then clears the flag.
     */
    static void restoreListPosition(Audio96050 activity) {
        activity.refreshList(activity.getListView());
    }

    /**
     * Clears the auto-play request without touching the list.
     */
    static void refreshPlaylistAdapter(Audio96050 activity) {
        activity.pendingPlaylistRefresh = false;
    }

    /**
     * Without the cache service the sync task stops and the rows are drawn again.
     */
    static void clearCacheState(Audio96050 activity) {
        if (activity.pendingTask != null) {
            activity.pendingTask.cancel(true);
            activity.pendingTask = null;
        }
        BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        Audio96050 activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Cache service broadcasts need no handling here.
        }
    }

    /**
     * Handles playback broadcasts only while the service holds this activity's playlist;
     * broadcasts received while it holds another are dropped.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        final Audio96050 activity;

        public AudioServiceReceiver(Audio96050 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (activity.isPlayingCurrentPlaylist()) {
                if ("com.mivorio.dev450419.app527921.broadcast.STATE_CHANGED".equals(action)) {
                    String newStateString = intent.getStringExtra("com.mivorio.dev450419.app527921.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev450419.app527921.extra.PLAYER_TYPE", 0);
                    PlaybackState newState = PlaybackState.valueOf(newStateString);
                    switch (newState) {
                        // Preparing shows the new title and the pause button before playback
                        // starts, stops the paused blink, and resets bar and time to zero.
                        case Preparing:
                            if (activity.audioService != null) {
                                activity.setTrackTitle(activity.audioService.getNowPlayingText());
                            }
                            activity.updatePlayPauseButtons(true);
                            if (activity.periodicRunner != null) {
                                if (activity.currentTimeView != null) {
                                    activity.periodicRunner.stop();
                                    activity.currentTimeView.setVisibility(View.VISIBLE);
                                }
                            }
                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }
                            activity.setCurrentTime("0:00");
                            break;
                        // Playing refreshes the whole seek bar, which also schedules
                        // progressUpdater.
                        case Playing:
                            activity.updateSeekBar();
                            activity.updatePlayPauseButtons(true);
                            if (activity.periodicRunner != null) {
                                if (activity.currentTimeView != null) {
                                    activity.periodicRunner.stop();
                                    activity.currentTimeView.setVisibility(View.VISIBLE);
                                }
                            }
                            break;
                        // Paused shows the play button and starts blinking the elapsed time.
                        case Paused:
                            activity.updatePlayPauseButtons(false);
                            if (activity.periodicRunner != null) {
                                activity.periodicRunner.start();
                            }
                            break;
                        // Stopped resets bar and time, shows play, stops blinking and blanks the
                        // title unless it already holds the no_track text.
                        case Stopped:
                            if (activity.seekBar == null) {
                                activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                            }
                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }
                            activity.setCurrentTime("0:00");
                            activity.updatePlayPauseButtons(false);
                            if (activity.periodicRunner != null) {
                                if (activity.currentTimeView != null) {
                                    activity.periodicRunner.stop();
                                    activity.currentTimeView.setVisibility(View.VISIBLE);
                                }
                            }
                            if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                                activity.setTrackTitle("");
                            }
                            break;
                        default:
                            break;
                    }
                    // Rows redraw after each state change so the list reflects the new state.
                    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else if ("com.mivorio.dev450419.app527921.broadcast.POSITION_CHANGED".equals(action)) {
                    // Position updates move the bar and the elapsed time, once the seek bar has
                    // been looked up.
                    if (activity.seekBar != null) {
                        int newPosition = intent.getIntExtra("com.mivorio.dev450419.app527921.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(newPosition);
                        activity.setCurrentTime(TimeFormatter.format(newPosition));
                    }
                } else if ("com.mivorio.dev450419.app527921.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    // An empty text becomes the no_track string. A non-empty text while the
                    // service is stopped becomes blank unless the title already shows no_track: a
                    // stopped service sending a station name while the title reads Song leaves the
                    // title empty.
                    String newNowPlayingText = intent.getStringExtra("com.mivorio.dev450419.app527921.extra.NOW_PLAYING_TEXT");
                    if (newNowPlayingText == null || newNowPlayingText.length() == 0) {
                        newNowPlayingText = activity.getString(R.string.no_track);
                    } else {
                        if (activity.audioService != null) {
                            PlaybackState ps = activity.audioService.getState();
                            if (ps == PlaybackState.Stopped) {
                                if (activity.statusText != null &&
                                        !activity.statusText.equals(activity.getString(R.string.no_track))) {
                                    newNowPlayingText = "";
                                }
                            }
                        }
                    }
                    activity.setTrackTitle(newNowPlayingText);
                } else if ("com.mivorio.dev450419.app527921.broadcast.TRACK_CHANGED".equals(action)) {
                } else if ("com.mivorio.dev450419.app527921.broadcast.ERROR".equals(action)) {
                    // Errors replace the title text with the message.
                    String errorMessage = intent.getStringExtra("com.mivorio.dev450419.app527921.extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                        activity.setTrackTitle(errorMessage);
                    }
                }
            }
        }
    }

    /**
     * Turns manager broadcasts into activity updates. Loaded and expanded playlists replace the
     * activity's playlist, take the stored modes, are synced into the service and shown; a
     * not-loaded result starts an expansion; an expansion error hides the refresh progress.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {
        final Audio96050 activity;

        public PlaylistManagerReceiver(Audio96050 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean sentCurrentPlaylistToService = false;
            String action = intent.getAction();
            Playlist activityDotPlaylist;
            if ("com.mivorio.dev450419.app527921.Audio96050.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before activity.playlist is replaced, because it asks whether the
                // service has no playlist or the previous one; if so the new playlist is handed to
                // the service again after syncing.
                sentCurrentPlaylistToService = activity.audioService != null &&
                        (activity.audioService.getPlaylist() == null ||
                                activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
                RepeatMode repeatMode = activity.getRepeatMode();
                PlayOrder playOrder = activity.getPlaylistMode();
                activityDotPlaylist = Audio96050_PlaylistManager.getCurrentPlaylist();
                if (activityDotPlaylist != null) {
                    // The modes come from preferences, so the stored choices override whatever the
                    // loaded playlist carried.
                    activity.playlist = activityDotPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlayOrder(playOrder);
                    activity.syncServicePlaylist(activity.playlist);
                    activity.refreshList(activity.getListView());
                    activity.updateShuffleIndicator(activity.getPlaylistMode());
                    activity.updateRepeatIndicator(activity.getRepeatMode());
                    // A loaded playlist is saved back to the file at once.
                    activity.savePlaylist();
                    if (sentCurrentPlaylistToService) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refreshPlaylist();
                    }
                    activity.updateSeekBar();
                    // A service paused on this playlist restarts the blinking time, as the Paused
                    // broadcast would.
                    if (activity.audioService != null &&
                            activity.isPlayingCurrentPlaylist()) {
                        if (activity.audioService.getState() == PlaybackState.Paused) {
                            if (activity.periodicRunner != null) {
                                activity.periodicRunner.start();
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev450419.app527921.Audio96050.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // A not-loaded result falls back to expanding the resource arrays.
                activity.expandPlaylist();
            } else if ("com.mivorio.dev450419.app527921.Audio96050.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                sentCurrentPlaylistToService = activity.audioService != null &&
                        (activity.audioService.getPlaylist() == null ||
                                activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
                RepeatMode repeatMode = activity.getRepeatMode();
                PlayOrder playOrder = activity.getPlaylistMode();
                activityDotPlaylist = Audio96050_PlaylistManager.getCurrentPlaylist();
                if (activityDotPlaylist != null) {
                    activity.playlist = activityDotPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlayOrder(playOrder);
                    activity.syncServicePlaylist(activity.playlist);
                    activity.refreshList(activity.getListView());
                    activity.updateShuffleIndicator(activity.getPlaylistMode());
                    activity.updateRepeatIndicator(activity.getRepeatMode());
                    if (sentCurrentPlaylistToService) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refreshPlaylist();
                    }
                }
                // Progress is hidden even when the manager has no current playlist.
                activity.hideRefreshProgress();
            } else if ("com.mivorio.dev450419.app527921.Audio96050.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
            } else if ("com.mivorio.dev450419.app527921.Audio96050.PlaylistManager.broadcast.ERROR".equals(action)) {
                String plsStatusStr = intent.getStringExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.STATUS");
                if (plsStatusStr != null) {
                    // valueOf throws for an unknown status name; only ERROR_EXPANDING changes
                    // anything here.
                    PlaylistStatus plStatus = PlaylistStatus.valueOf(plsStatusStr);
                    switch (plStatus) {
                        case ERROR_EXPANDING:
                            activity.hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Matches both ringtone service actions, with no handling in either branch.
     */
    public static class SetRingtoneReceiver extends BroadcastReceiver {
        final Audio96050 activity;

        public SetRingtoneReceiver(Audio96050 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev450419.app527921.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev450419.app527921.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }
}
