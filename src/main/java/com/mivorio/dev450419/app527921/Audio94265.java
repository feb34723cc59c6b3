/*
 * Drives a list screen for a playlist of audio tracks, with play controls, a seek bar, shuffle and
 * repeat indicators, a per-track context menu and a track-info dialog. The playlist is either
 * built at once from array resources or, when expandable, loaded or expanded by
 * Audio94265_PlaylistManager through start commands whose results return as broadcasts to the
 * playlist receiver. Playback goes through a bound AudioService: onStart binds it and registers
 * three receivers, and onStop saves, unbinds and unregisters them. Shuffle and repeat modes live
 * in shared preferences and are copied into both the activity's playlist and the service's. Track
 * info is fetched by background loaders started from onPrepareDialog for dialog 3, filling the
 * fields that dialog 2 displays.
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

public class Audio94265 extends SherlockListActivity implements View.OnClickListener {
    private static final String TAG = "Audio94265";
    private static boolean enabledFlag = true;
    /**
     * Runs SecondaryBlinkRunnable repeatedly. The receivers start it on Paused and stop it on
     * Preparing, Playing and Stopped, each time making the current time visible again.
     */
    PeriodicRunner indicatorController = new PeriodicRunner(new SecondaryBlinkRunnable(this));
    /**
     * refreshSeekBar posts this on the seek bar one second later, and only when the service is
     * playing.
     */
    Runnable progressUpdater = new SecondaryProgressUpdater(this);
    /**
     * onStop clears this and refreshSeekBar looks it up again. The service receiver reads it
     * directly, so it can be null between onStop and the next refresh.
     */
    SeekBar seekBar;
    /**
     * The last text given to setTrackTitle, kept even when no title view exists. The receivers
     * compare it with the no_track string before clearing the title, and it is saved and reapplied
     * across recreation.
     */
    String statusText;
    TextView currentTimeView;
    private ImageView backgroundImage;
    private TextView totalTimeView;
    private TextView trackTitleView;
    /**
     * Set when the activity hands over a non-configuration instance, and reset on each pause.
     */
    private boolean configChanging;
    /**
     * The list view's scroll state. It is saved with the instance, read back in
     * onRestoreInstanceState and applied once in onResume. It is then dropped so a later resume
     * does not jump back.
     */
    private Parcelable listState;
    /**
     * Added to a list position to get a playlist index, and subtracted when scrolling to the
     * service's current track.
     */
    private int indexOffset;
    /**
     * The URI of the live stream whose statistics were last fetched. isNewMetadata compares
     * against it, so reopening info for the same stream skips the HtmlLoader. It is saved under
     * the LastBad7Html key.
     */
    volatile String lastMetadataHtml;
    /**
     * The running track-info load. onDestroy cancels it, and each path that finishes a load sets
     * it back to null.
     */
    Cancelable loadTask;
    /**
     * Whether dialog 2 should show track info. onPrepareDialog fills the dialog only when this is
     * true, and a restored true value makes onCreate load the playlist with a max age of 0.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * Scroll offset of the info dialog. onSaveInstanceState captures it, and prepareTrackInfoView
     * resets it to 0 for a newly shown dialog.
     */
    int trackInfoScrollY;
    /**
     * These six strings are what dialog 2 displays. setTrackInfo fills them, a null or empty value
     * hides that section, and all six are saved with the instance state.
     */
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched. It is set before showDialog(3), read by
     * onPrepareDialog and cleared when the load ends. It is saved as GettingTrackInfo, so a
     * recreated activity still has it.
     */
    AudioItem pendingItem;
    /**
     * -1 means the theme is not yet resolved; onCreate then takes the ID from ActionBarHelper. The
     * value also feeds the action bar title used as the share fallback text.
     */
    int themeColor = -1;
    /**
     * The activity's list. onCreate builds it from resources when the list is not expandable, and
     * the playlist receiver replaces it after a load or expansion. It can be null until one of
     * these happens.
     */
    Playlist playlist;
    /**
     * When true, the next updateListAdapter call with a bound service compares playlists, may
     * start track 0, and then clears the flag. onCreate sets it false.
     */
    boolean needsSync;
    /**
     * True when the track resources need expansion by the playlist manager. It decides whether
     * onStop saves the list and whether onRestart reloads it.
     */
    private boolean playlistExpandable;
    /**
     * Keeps the refresh menu item; without it, onCreateOptionsMenu removes that item.
     */
    private boolean refreshNeeded;
    /**
     * Set when a spinner is requested before the refresh item exists. onCreateOptionsMenu replays
     * the request, and the flag survives recreation.
     */
    private boolean progressPending;
    private MenuItem refreshMenuItem;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * The display rotation captured at the end of onCreate; it stays -1 until then.
     */
    private int displayRotation = -1;
    /**
     * Read again from PodcastPreferences in each onStart.
     */
    private StreamType playerType = StreamType.STREAM;
    private static ThemeHelper themeHelper = new ThemeHelper();
    private Toast toast = null;
    AudioService playerService;
    /**
     * serviceBound marks a live binding and bindRequested a pending one. onStart binds only when
     * neither is set, while playTrack binds whenever serviceBound is false. onStop clears both
     * after unbinding.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Together with the next four flags, all true here, these gate the ringtone, notification,
     * alarm and share context entries. Those four are checked both when the context menu is built
     * and when an entry is chosen. shareMenuEnabled keeps or removes the share action in the
     * options menu.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * onStart creates and registers each receiver only when it is null, and onStop unregisters it
     * and sets it to null. A second onStart without an onStop therefore does not register them
     * again.
     */
    private Audio94265$AudioServiceReceiver serviceReceiver;
    private Audio94265$SetRingtoneReceiver ringtoneReceiver;
    private Audio94265$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Cancelled and cleared in onStop and when the cache service is lost.
     */
    private CacheRefreshTask2 metadataTask;
    boolean reloadPending = false;
    /**
     * Posts TrackStartRunnable, ShowTrackRunnable and TrackInfoErrorToast to run later on the
     * thread that created the activity.
     */
    private final Handler handler = new Handler();
    /**
     * The bound cache service, or null. When it is null, download and delete requests go out as
     * start intents instead of direct calls.
     */
    AudioCacheService cacheService;
    boolean cacheServiceBound;
    CacheStore playlistLoadTask;
    /**
     * playerConnection is used for every bind and unbind of AudioService in this class.
     */
    private ServiceConnection playerConnection = new SecondaryAudioServiceConnection(this);
    private ServiceConnection cacheConnection = new SecondaryAudioCacheConnection(this);

    /**
     * Builds the listening_to text from the title, then a bracketed list of the non-empty artist,
     * album and year, then the URI if it is shareable. Example: title "Song", artist "A", year
     * "C" gives "Song (A, C)". Without a title the URI alone is used, and the
     * credits and the shareable-URI step are skipped. For a null item the template gets an empty
     * detail.
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        String nowPlaying = "";
        if (audioItem != null) {
            String recordingTitle = audioItem.getTitle();
            if (recordingTitle != null && recordingTitle.length() > 0) {
                nowPlaying = recordingTitle;
                String artist = audioItem.getArtist();
                String composer = audioItem.getAlbum();
                String composition = audioItem.getYear();
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveComposer = composer != null && composer.length() > 0;
                boolean haveComposition = composition != null && composition.length() > 0;
                if (haveArtist || haveComposer || haveComposition) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(nowPlaying);
                    sb.append(" (");

                    // first stays true until a part is written, so the separator appears only
                    // between parts. Album "B" and year "C" with no artist give "Song (B, C)".
                    boolean first = true;
                    if (haveArtist) {
                        sb.append(artist);
                        first = false;
                    }
                    if (haveComposer) {
                        if (!first) {
                            sb.append(", ");
                        }
                        sb.append(composer);
                        first = false;
                    }
                    if (haveComposition) {
                        if (!first) {
                            sb.append(", ");
                        }
                        sb.append(composition);
                    }
                    sb.append(")");
                    nowPlaying = sb.toString();
                }
                if (audioItem.shouldAppendUri()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += audioItem.getUri();
                }
            } else {
                String uriString = audioItem.getUri();
                if (uriString != null && uriString.length() > 0) {
                    nowPlaying = audioItem.getUri();
                }
            }
        }
        String listening = getString(R.string.listening_to, nowPlaying);
        return listening;
    }

    /**
     * Refuses with a toast, in this order, when: external storage is not mounted, there is no
     * playlist, there is no item at the index, the item is a live stream, or a ringtone is asked
     * for on a device without telephony. Otherwise it hands the item, folder and type to
     * SetRingtoneService. Messages name the sound type through getSoundTypeName, which throws for
     * any type other than the three RingtoneManager ones.
     */
    private void setAsSound(int trackIndex, int soundMask) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundMask)), Toast.LENGTH_LONG).show();
        } else {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(trackIndex)) {
                    audioItem = playlist.getItem(trackIndex);
                }
                if (audioItem != null) {
                    if (audioItem.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundMask)), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && soundMask == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent setIntent = new Intent(this, SetRingtoneService.class);
                        setIntent.putExtra("com.mivorio.dev450419.app527921.SetRingtoneService.AUDIO_ITEM", audioItem);
                        setIntent.putExtra("com.mivorio.dev450419.app527921.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        setIntent.putExtra("com.mivorio.dev450419.app527921.SetRingtoneService.RINGTONE_TYPE", soundMask);
                        startService(setIntent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Asks Audio94265_PlaylistManager to load the saved JSON playlist, passing maxAge as the
     * maximum age in milliseconds. The answer arrives later as a PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast to the playlist receiver.
     */
    private void loadPlaylist(long maxAge) {
        Intent command = new Intent("com.mivorio.dev450419.app527921.Audio94265.PlaylistManager.action.LOAD", null, this, Audio94265_PlaylistManager.class);
        command.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.FILENAME", "Audio94265_playlist.json");
        command.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(command);
    }

    /**
     * Does nothing without a list view. The first call creates the PlaylistAdapter, and later
     * calls swap its playlist. It then applies the scroll position that saveListPosition stored in
     * the activity's own preferences, separate from the mode preferences; the default is row 0 at
     * offset 0.
     */
    void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter list = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio94265);
                setListAdapter(list);
            } else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // needsSync stays set until a playlist and a service both exist. It is then cleared
            // whether or not playback was restarted.
            if (needsSync && playlist != null && playerService != null) {
                Playlist oldPlaylist = playerService.getPlaylist();
                boolean statesSynced = playlist.isSamePlaylist(oldPlaylist);
                // && binds tighter than ||. Playback restarts at track 0 when the service is
                // stopped, or when it is paused on a different playlist.
                if (playerService.isStopped() || playerService.isPaused() && !statesSynced) {
                    playTrack(0);
                }
                needsSync = false;
            }
        }
    }

    // Fills the track info fields from the item and, when present, the stream's listener statistics.
    void setTrackInfo(AudioItem audioItem, LoadedTrack info) {
        // An info that is the same object as LoadedTrack.empty() counts as no statistics, just
        // like null. onPrepareDialog passes that value when a stream's statistics need no new
        // fetch.
        if (info != null && info != LoadedTrack.empty()) {
            String newline = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                // A song title goes under the item title after a blank line: "Radio" and "Tune"
                // give "Radio", two line separators, then "Tune".
                trackInfoTitle = audioItem.getTitle() + newline + newline + info.getSongTitle();
            } else {
                trackInfoTitle = audioItem.getTitle();
            }
            // A nonzero status reads as online. The listener and bitrate lines follow, one per
            // line, each filled from its own string resource.
            trackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            info.getCurrentListeners(), info.getUniqueListeners()))
                    .append(newline)
                    .append(getString(R.string.metadata_peak_listeners, info.getPeakListeners()))
                    .append(newline)
                    .append(getString(R.string.metadata_max_listeners, info.getMaxListeners()))
                    .append(newline)
                    .append(getString(R.string.metadata_bitrate, info.getBitrate()))
                    .toString();
        } else {
            trackInfoTitle = audioItem.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always emptied, so dialog 2 hides those three sections after
        // this call. Only the title, statistics and description can show.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioItem.getDescription();
    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and a file exists at the
     * path the cache service gives for that URI.
     */
    boolean isCached(String uriString) {
        return cacheService != null && uriString != null && uriString.length() > 0
                && new File(cacheService.getFilePath(uriString)).exists();
    }

    /**
     * A null URI is never new, so onPrepareDialog skips the fetch for it. Any other value that
     * differs from the last fetched URI counts as new, including the first one while
     * lastMetadataHtml is still null.
     */
    private boolean isNewMetadata(String html) {
        return html != null && !html.equals(lastMetadataHtml);
    }

    /**
     * Clears the task and pending item first, then defers TrackStartRunnable to the handler's
     * thread instead of running it in the caller. Without a handler nothing is posted.
     */
    private void requestTrackInfo(AudioItem audioItem, LoadedTrack meta) {
        loadTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new TrackStartRunnable(this, audioItem, meta));
        }
    }

    // The HtmlLoader's result for the track info dialog.
    void showTrack(AudioItem audioItem, LoadedTrack track) {
        requestTrackInfo(audioItem, track);
    }

    // Fills the track info fields for dialog 2 from the item and the stream's statistics.
    static void showTrackInfo(Audio94265 activity, AudioItem audioItem, LoadedTrack info) {
        activity.setTrackInfo(audioItem, info);
    }

    // A newly shown track info dialog starts at its top; only a restored one keeps its scroll.
    void prepareTrackInfoView() {
        trackInfoScrollY = 0;
    }

    // Records the stream whose statistics were shown, so isNewMetadata does not fetch them again.
    static void startTrackLoad(Audio94265 activity, String uriString) {
        activity.lastMetadataHtml = uriString;
    }

    // The track info load is over: no item is pending any more.
    void releaseKeepScreenOn() {
        pendingItem = null;
    }

    // The track info load is over: its task is dropped.
    void scrollCurrentTrackPlaylist() {
        loadTask = null;
    }

    static String formatTime(int millis) {
        return TimeFormatter.format(millis);
    }

    // The log tag; the callers drop it.
    static String refreshPlaybackView() {
        return TAG;
    }

    // The debug flag handed to the service.
    static boolean getPlaybackMode() {
        return enabledFlag;
    }

    // A paused player blinks the current time, as the receivers start it on Paused.
    static void resumePlayback(Audio94265 activity) {
        if (activity.indicatorController != null) {
            activity.indicatorController.start();
        }
    }

    // A pending sync re-runs the list update, which restores the scroll position and may start
    // track 0.
    static void restorePlaylist(Audio94265 activity) {
        activity.updateListAdapter(activity.getListView());
    }

    /**
     * Drops a pending sync without touching the list, unlike restorePlaylist.
     */
    static void restoreListPosition(Audio94265 activity) {
        activity.needsSync = false;
    }

    // Once bound, the indicators show the stored modes, as after a playlist load.
    static void finishServiceSetup(Audio94265 activity) {
        activity.updateShuffleIndicator(activity.getShuffleMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    // Without the cache service the cache sync stops and the rows are redrawn.
    static void onServiceLost(Audio94265 activity) {
        if (activity.metadataTask != null) {
            activity.metadataTask.cancel(true);
            activity.metadataTask = null;
        }
        BaseAdapter list = (BaseAdapter) activity.getListAdapter();
        if (list != null) {
            list.notifyDataSetChanged();
        }
    }

    // Hands the given playlist to the service, keeping the service's current track and state.
    void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without both a service and a list. A service with no playlist simply
        // receives the new one, with no index or state copied.
        if (playerService != null && newPlaylist != null) {
            Playlist servicePlaylist = playerService.getPlaylist();
            if (servicePlaylist != null) {
                // equals is stricter than isSamePlaylist. When the service's list is not equal to
                // the activity's, a service on a different playlist makes this return without
                // handing anything over. The playlist receiver assigns activity.playlist before
                // calling here, so in that case playlist and newPlaylist are the same object.
                if (!servicePlaylist.equals(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept only if its item matches the service's current
                    // item. Otherwise the current item is looked up in the new list, first as an
                    // item and then by URI. Example: an item at 3 in the old list but at 5 in the
                    // new one gives index 5. No match, or no current item, gives -1, which leaves
                    // the new list's index unchanged.
                    int currentIndex = servicePlaylist.getCurrentIndex();
                    if (currentIndex == -1
                            || !AudioItem.isSame(servicePlaylist.getItem(currentIndex), playerService.getCurrentItem())) {
                        AudioItem currentItem = playerService.getCurrentItem();
                        if (currentItem != null) {
                            currentIndex = newPlaylist.indexOf(currentItem);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // The service's playback state is copied whenever the service had a list, even
                // when the index was not recomputed.
                newPlaylist.setState(playerService.getState());
            }
            // Every setPlaylist in this class is followed by refreshPlaylist.
            playerService.setPlaylist(newPlaylist);
            playerService.refreshPlaylist();
        }
    }

    /**
     * Applies the mode to the activity's list, reshuffling it for SHUFFLE, and then to the
     * service's list. It then updates the indicator, stores the name under PLAYLIST_MODE for
     * getShuffleMode, and shows the message when one is given. Menu callers pass null, so they get
     * no toast.
     */
    private void setShuffleMode(PlayOrder mode, String message) {
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        AudioService service = playerService;
        Playlist serviceList = null;
        if (service != null) {
            serviceList = service.getPlaylist();
        }
        if (serviceList != null) {
            serviceList.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                // The service list is reshuffled only when there is no activity list, or when its
                // order differs from the activity's freshly shuffled list. A matching order is
                // kept as it is.
                boolean needsNewList = true;
                if (playlist != null) {
                    needsNewList = !serviceList.hasSameOrder(playlist);
                }
                if (needsNewList) {
                    serviceList.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev450419.app527921.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * mode must not be null, since a switch on a null enum throws NullPointerException. Any mode
     * other than SHUFFLE shows the off image.
     */
    void updateShuffleIndicator(PlayOrder mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (mode) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Sets the mode on the service and on the activity's list, then redraws the indicator. It
     * stores the name under REPEAT_MODE, where getRepeatMode reads it, and toasts a non-empty
     * message.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (playerService != null) {
            playerService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev450419.app527921.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * mode must not be null here either. Modes outside the three named cases show the off image.
     */
    void updateRepeatIndicator(RepeatMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (mode) {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Pause shows and play hides only when playing is true and the service is on this activity's
     * playlist. In every other case play shows, so a service playing another list leaves the play
     * button visible. Each button is looked up once and then kept.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean fromList = playing && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (fromList) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (fromList) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A single Toast is created lazily and reused, with its text replaced on each call. Null or
     * empty strings show nothing.
     */
    private void showToast(String string) {
        if (string != null && string.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(string);
                toast.show();
            }
        }
    }

    /**
     * Marks the index as current and fetches the row from the adapter, which must already exist.
     * With a service present it sends the playlist, turns off auto-resume and starts the play
     * action for that index. Clearing trackTitleView makes the next refreshSeekBar set the title
     * from the service. If serviceBound is false, the same play intent is also used to bind;
     * otherwise the seek bar is refreshed at once.
     */
    private void playTrack(int archivePosition) {
        if (playlist != null) {
            playlist.setCurrentIndex(archivePosition);
        }
        AudioItem firstItem = (AudioItem) getListAdapter().getItem(archivePosition);
        if (firstItem != null) {
            if (playerService != null) {
                playerService.setPlaylist(playlist);
                playerService.refreshPlaylist();
                playerService.setAutoResume(false);
                Intent serviceIntent = new Intent(playerService.getPlayAction(), null, this, playerService.getClass());
                serviceIntent.putExtra("com.mivorio.dev450419.app527921.extra.TRACK_INDEX", archivePosition);
                startService(serviceIntent);
                trackTitleView = null;
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
                } else {
                    refreshSeekBar();
                }
            }
        }
    }

    /**
     * Looks the total-time view up once and keeps it. When the view is missing, the text is
     * dropped.
     */
    private void setTotalTimeText(String string) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(string);
        }
    }

    /**
     * Only RINGTONE, NOTIFICATION and ALARM have names. Any other type throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int ringtoneType) {
        String ringtoneTypeName;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                ringtoneTypeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                ringtoneTypeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                ringtoneTypeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return ringtoneTypeName;
    }

    /**
     * Uses the same lazy lookup as setTotalTimeText. onStop does not clear this reference.
     */
    final void setCurrentTimeText(String string) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(string);
        }
    }

    /**
     * Builds a named playlist with the stored modes but, unlike onCreate, no track resources, and
     * publishes it as the manager's current playlist. It then sends EXPAND with the track resource
     * array IDs and asks for a save afterwards. The spinner shows until PLAYLIST_EXPANDED or ERROR
     * hides it. If the builder returns null, a toast appears and the list is redrawn with the
     * existing playlist.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent("com.mivorio.dev450419.app527921.Audio94265.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio94265_PlaylistManager.class);
        Playlist listToExpand = new PlaylistExpander(this)
                .setName("Audio94265/playlist_527921_450419_94265")
                .setUpdateMode(PlaylistUpdateMode.AUTOMATIC)
                .setPlayOrder(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .setOwnerClass(getClass().getName())
                .build();
        if (listToExpand != null) {
            Audio94265_PlaylistManager.setCurrentPlaylist(listToExpand);
            expandIntent.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.FILES_RES_ID", R.array.Audio94265_track_files);
            expandIntent.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio94265_track_titles);
            expandIntent.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio94265_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio94265_track_types);
            expandIntent.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.FILENAME", "Audio94265_playlist.json");
            expandIntent.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            showProgressAction();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * statusText is set before the view lookup, so the text is kept even when no title view
     * exists, and onCreate can restore it.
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

    /**
     * Reads REPEAT_MODE, defaulting to OFF. valueOf never returns null, so the playlist, service
     * and OFF fallbacks apply only when no preferences object comes back. A stored name with no
     * matching constant throws IllegalArgumentException.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev450419.app527921.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            String modeName = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
            mode = RepeatMode.valueOf(modeName);
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            } else if (playerService != null) {
                mode = playerService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Same scheme as getRepeatMode, using PLAYLIST_MODE with the default SEQUENTIAL.
     */
    final PlayOrder getShuffleMode() {
        PlayOrder mode = null;
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev450419.app527921.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            String modeName = prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
            mode = PlayOrder.valueOf(modeName);
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlayOrder();
            } else if (playerService != null) {
                mode = playerService.getPlayOrder();
            } else {
                mode = PlayOrder.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Stores the first visible row and its top edge in pixels, or 0 when no row is laid out, for
     * updateListAdapter to restore. With a playlist it also stores the list's state name and
     * current index. These values go to the activity's own preferences, not the mode preferences.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = (view == null) ? 0 : view.getTop();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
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
     * True only when a service is bound, a playlist exists, and the service's playlist
     * isSamePlaylist as it.
     */
    final boolean isPlayingPlaylist() {
        return playerService != null && playlist != null && playlist.isSamePlaylist(playerService.getPlaylist());
    }

    /**
     * A missing TelephonyManager counts as telephony being present. Only a reported
     * PHONE_TYPE_NONE counts as absent.
     */
    private boolean hasTelephony() {
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * The text is chosen in order. First comes the service's now-playing text unless it equals
     * no_track, plus the URI when the item allows it. Next is the activity's current item through
     * buildNowPlayingText. Last is listening_to with the action bar title. Example: no current
     * service track and a playlist at index -1 fall through to the title text.
     */
    private Intent createShareIntent() {
        String nowPlaying = "";
        if (playerService != null && playerService.hasCurrentTrack()) {
            String channelName = playerService.getNowPlayingText();
            if (channelName != null && channelName.length() > 0 && !channelName.equals(getString(R.string.no_track))) {
                nowPlaying = getString(R.string.listening_to, channelName);
            }
            AudioItem item = playerService.getCurrentItem();
            if (item != null) {
                if (item.shouldAppendUri()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.getUri();
                }
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
        }
        if (nowPlaying.length() == 0) {
            nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeColor));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        return shareIntent;
    }

    /**
     * Without the refresh item, the request is remembered in progressPending, and
     * onCreateOptionsMenu calls back here once the item exists.
     */
    private void showProgressAction() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Clears the pending request even when no item exists, so a later menu build does not show a
     * stale spinner.
     */
    final void hideProgressAction() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Finds the seek bar again on every call, because onStop nulls it. The bar is enabled only
     * while the service plays this activity's playlist. In that case max is the duration, a
     * position or duration of -1 shows 0:00, and progressUpdater is posted only while playing.
     * Each call installs a new SeekBarListener and sets the play/pause buttons from isPlaying.
     */
    final void refreshSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (playerService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (playerService.hasCurrentTrack()) {
                    seekBar.setMax(playerService.getDuration());
                    // A null title view, as after playTrack or onStop, means the title has not yet
                    // been set from the service.
                    if (trackTitleView == null) {
                        setTrackTitle(playerService.getNowPlayingText());
                    }
                    int position = playerService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int duration = playerService.getDuration();
                    if (duration != -1) {
                        setTotalTimeText(TimeFormatter.format(duration));
                    } else {
                        setTotalTimeText("0:00");
                    }
                    if (playerService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
                updatePlayPauseButtons(playerService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The list reaches the manager through its static current playlist, which is set before the
     * SAVE command starts. The result comes back as a PLAYLIST_SAVED broadcast.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent("com.mivorio.dev450419.app527921.Audio94265.PlaylistManager.action.SAVE", null, this, Audio94265_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev450419.app527921.PlaylistManager.extra.FILENAME", "Audio94265_playlist.json");
        Audio94265_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        if (view != null) {
            int id = view.getId();
            // Play hands the activity's list to the service and starts at the list's current
            // index, or at 0 without a list. No play request is sent without a service.
            if (id == R.id.play) {
                if (playerService != null) {
                    playerService.setPlaylist(playlist);
                    playerService.refreshPlaylist();
                    intent = new Intent(playerService.getPlayAction(), null, this, playerService.getClass());
                    int startIndex = 0;
                    if (playlist != null) {
                        startIndex = playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.mivorio.dev450419.app527921.extra.TRACK_INDEX", startIndex);
                    intent.putExtra("com.mivorio.dev450419.app527921.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (playerService != null) {
                    startService(new Intent(playerService.getPauseAction(), null, this, playerService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (playerService != null) {
                    startService(new Intent(playerService.getStopAction(), null, this, playerService.getClass()));
                }
            } else if (id == R.id.prev) {
                // When the service is on another list, previous and next only move this list's
                // current index and redraw the rows, with no change to playback.
                if (isPlayingPlaylist()) {
                    startService(new Intent(playerService.getPreviousAction(), null, this, playerService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter list = (BaseAdapter) getListAdapter();
                    if (list != null) {
                        list.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(playerService.getNextAction(), null, this, playerService.getClass()));
                } else if (playlist != null) {
                    playlist.advance(PlaylistAdvanceMode.MANUAL);
                    BaseAdapter list = (BaseAdapter) getListAdapter();
                    if (list != null) {
                        list.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL switches to SEQUENTIAL.
                PlayOrder shuffleMode = getShuffleMode();
                if (shuffleMode == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, and each step toasts
                // its new mode.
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
                }
            }
        }
    }

    /**
     * The item ID is the list position stored by onCreateContextMenu, so adding indexOffset gives
     * the playlist index, and the group ID chooses the action. An ID of -1 goes to the superclass,
     * and handled groups return true.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean retval = false;
        int id = item.getItemId();
        if (id != -1) {
            int index = id + indexOffset;
            switch (item.getGroupId()) {
                case 1: // Set as ringtone
                    if (ringtoneEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2: // Set as notification sound
                    if (notificationEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3: // Set as alarm sound
                    if (alarmEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4: // Share
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            // The shared text is the item's listening_to text, or listening_to
                            // with the action bar title when that comes out empty.
                            AudioItem selectedItem = playlist.getItem(index);
                            if (selectedItem != null) {
                                String nowPlaying = buildNowPlayingText(selectedItem);
                                if (nowPlaying.length() == 0) {
                                    nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeColor));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6: // Track info
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            // The item is parked in pendingItem. showDialog(3) opens the progress
                            // dialog, and onPrepareDialog starts the load for that item.
                            pendingItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 11: // Download now with auto-play
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        // Only downloadable, non-live items are fetched. With the cache service
                        // bound the call goes direct; otherwise a DOWNLOAD start intent carries
                        // the URI and the auto-play flag, which is true here and false in group
                        // 12.
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUri(), false, true);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev450419.app527921.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev450419.app527921.extra.FROM_URI", audioItem.getUri());
                                downloadIntent.putExtra("com.mivorio.dev450419.app527921.extra.AUTOPLAY", true);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                case 12: // Download now
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUri(), false, false);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev450419.app527921.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev450419.app527921.extra.FROM_URI", audioItem.getUri());
                                downloadIntent.putExtra("com.mivorio.dev450419.app527921.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                case 13: // Cancel download
                    if (playlist != null) {
                        // Cancelling needs a bound cache service; without one the request is
                        // dropped.
                        if (cacheService != null) {
                            AudioItem selectedItem = playlist.getItem(index);
                            if (selectedItem != null) {
                                cacheService.cancelDownload(selectedItem.getUri());
                            }
                        }
                    }
                    break;
                case 14: // Play now
                    playTrack(index);
                    break;
                // Group 15 plays the row exactly as group 14 does.
                case 15:
                    playTrack(index);
                    break;
                case 16: // Pause
                    // Pause, stop and reset act on the player only when the service is on this
                    // playlist and the chosen row is its current track. Otherwise pause and stop
                    // do nothing.
                    if (playerService != null && playlist != null) {
                        boolean isPlaying = false;
                        boolean isSelected = false;
                        if (playlist.isSamePlaylist(playerService.getPlaylist())) {
                            isPlaying = true;
                            if (playlist.isCurrentIndex(index)) {
                                isSelected = true;
                            }
                        }
                        if (isPlaying && isSelected) {
                            playerService.refreshPlaylist();
                            playerService.setAutoResume(false);
                            startService(new Intent(playerService.getPauseAction(), null, this, playerService.getClass()));
                        }
                    }
                    break;
                case 17: // Stop
                    if (playerService != null && playlist != null) {
                        boolean isPlaying = false;
                        boolean isSelected = false;
                        if (playlist.isSamePlaylist(playerService.getPlaylist())) {
                            isPlaying = true;
                            if (playlist.isCurrentIndex(index)) {
                                isSelected = true;
                            }
                        }
                        if (isPlaying && isSelected) {
                            playerService.refreshPlaylist();
                            playerService.setAutoResume(false);
                            startService(new Intent(playerService.getStopAction(), null, this, playerService.getClass()));
                        }
                    }
                    break;
                case 18: // Reset position
                    if (playerService != null && playlist != null) {
                        boolean isPlaying = false;
                        boolean isSelected = false;
                        boolean update = false;
                        if (playlist.isSamePlaylist(playerService.getPlaylist())) {
                            isPlaying = true;
                            if (playlist.isCurrentIndex(index)) {
                                isSelected = true;
                            }
                        }
                        // For the current track, the player seeks to 0 and the cached progress is
                        // zeroed. For any other row only the cached progress is zeroed, which
                        // needs the cache service. The rows are redrawn only if something changed.
                        if (isPlaying && isSelected) {
                            playerService.refreshPlaylist();
                            playerService.setAutoResume(false);
                            playerService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(index), 0);
                            }
                            update = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(index), 0);
                            update = true;
                        }
                        if (update) {
                            BaseAdapter list = (BaseAdapter) getListAdapter();
                            if (list != null) {
                                list.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    // Group 19 deletes the cached file directly when the cache service is bound,
                    // or through a DELETE start intent otherwise.
                    if (playlist != null) {
                        if (cacheService != null) {
                            AudioItem selectedItem = playlist.getItem(index);
                            if (selectedItem != null) {
                                cacheService.deleteCached(selectedItem.getUri());
                            }
                        } else {
                            AudioItem selectedItem = playlist.getItem(index);
                            if (selectedItem != null) {
                                Intent deleteIntent = new Intent("com.mivorio.dev450419.app527921.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev450419.app527921.extra.FROM_URI", selectedItem.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;
                default:
                    // Unknown groups return the superclass result at once, without going through
                    // retval.
                    return super.onContextItemSelected(item);
            }
            retval = true;
        }
        if (!retval) {
            retval = super.onContextItemSelected(item);
        }
        return retval;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        boolean restoredInfoState = false;
        // The controls are inflated from the stub. setInflatedId(-1), which is View.NO_ID, leaves
        // the inflated layout's own ID in place.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    // A parse failure leaves the layout's text color.
                    try {
                        trackTitle.setTextColor(ColorParser.parseHexColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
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
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }
        if (themeColor == -1) {
            themeColor = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupHomeButton(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeColor);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio94265_background_image);
        }
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(2134061875);
        }
        // A restored state brings back the info dialog fields, the title and the menu flags.
        // restoredInfoState notes that an info request or the info dialog was in progress.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastMetadataHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            restoredInfoState = pendingItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // No sync is pending at creation, so updateListAdapter below does not start playback.
        needsSync = false;
        // When the manager is idle, an expandable list is loaded from its saved file. The load
        // accepts a copy up to 86,400,000 ms (24 hours) old, or uses age 0 when the info dialog
        // was in use. A fixed list is built from the resource arrays at once. The load result
        // arrives through the playlist receiver registered in onStart.
        if (!Audio94265_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio94265_track_types, R.array.Audio94265_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;
                long age = 86_400_000;
                if (showingTrackInfo || restoredInfoState) {
                    age = 0;
                }
                loadPlaylist(age);
            } else {
                playlist = new PlaylistExpander(this)
                        .setName("Audio94265/playlist_527921_450419_94265")
                        .setTrackResources(this, R.array.Audio94265_track_files, R.array.Audio94265_track_titles,
                                R.array.Audio94265_track_descriptions, R.array.Audio94265_track_types)
                        .setUpdateMode(PlaylistUpdateMode.AUTOMATIC)
                        .setPlayOrder(getShuffleMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwnerClass(getClass().getName())
                        .build();
                updateListAdapter(listView);
            }
        } else {
            // While the manager is busy, its broadcast will deliver the playlist. A fresh start
            // still works out whether the list is expandable, a restored one already has the
            // flags, and a running expansion shows the spinner.
            if (savedInstanceState == null) {
                refreshNeeded = playlistExpandable = Playlist.isExpandable(this, R.array.Audio94265_track_types, R.array.Audio94265_track_files);
            }
            if (Audio94265_PlaylistManager.isExpanding(this)) {
                showProgressAction();
            }
        }
        // The volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityLifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        WindowHelper.setup(this);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Entries store info.position, not the playlist index, as their item ID, and
     * onContextItemSelected adds indexOffset back. The ringtone entry also needs telephony. An
     * invalid index adds no entries of this class.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + indexOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
                String title = audioItem.getTitle();
                menu.setHeaderTitle(title);
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info); // Track info
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone); // Set as ringtone
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound); // Set as notification sound
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound); // Set as alarm sound
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share); // Share with friends
            }
        }
    }

    /**
     * Managed dialogs are created once per ID and then refilled by onPrepareDialog each time they
     * are shown. Dialog 2's inflated view is kept in trackInfoView for onPrepareDialog and
     * onSaveInstanceState. Dialog 3 is the indeterminate progress shown while a track-info load
     * runs.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case ActionBarHelper.DIALOG_ABOUT_ID:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case 2:
                LayoutInflater li = LayoutInflater.from(this);
                trackInfoView = li.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogClickListener(this))
                        .setOnCancelListener(new ProgressCancelListener(this))
                        .create();
                break;
            case 3:
                ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new TaskCancelListener(this));
                dialog = progress;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share intent is built when the menu is created, so it reflects the track playing at that
     * moment. The refresh item is kept only when refreshNeeded is true, and a remembered spinner
     * request is replayed on it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = createShareIntent();
                    shareActionProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showProgressAction();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any track-info load, drops the pending item and the service reference, and releases
     * the background image's drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService service = playerService;
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        pendingItem = null;
        playerService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(android.widget.ListView l, android.view.View v, int position, long id) {
        int archPosition = position + indexOffset;
        if (archPosition >= 0) {
            playTrack(archPosition);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Items that return false here, including both shuffle items, are offered to ActionBarHelper
     * and then to the superclass. The repeat items need a playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = true;
        switch (item.getItemId()) {
            case R.id.stop:
                if (playerService != null) {
                    startService(new Intent(playerService.getStopAction(), null, this, playerService.getClass()));
                }
                break;
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                break;
            case R.id.share:
                startActivity(createShareIntent());
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(PlayOrder.SHUFFLE, null);
                retval = false;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
                retval = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    retval = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    retval = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    retval = false;
                }
                break;
            // Scrolls to the service's current index minus indexOffset. Unless this playlist is
            // playing and has a current track, a toast says there is none.
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = playerService;
                    if (isPlayingPlaylist() && service.hasCurrentTrack()) {
                        getListView().setSelection(service.getPlaylist().getCurrentIndex() - indexOffset);
                        break;
                    }
                }
                Toast.makeText(this, (R.string.no_current_track), Toast.LENGTH_LONG).show();
                break;
            default:
                retval = false;
                break;
        }
        if (!retval) {
            if (!ActionBarHelper.handleOptionsItem(this, item)) {
                retval = super.onOptionsItemSelected(item);
            } else {
                retval = true;
            }
        }
        return retval;
    }

    /**
     * The list position is saved on every pause, for updateListAdapter to restore.
     */
    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        saveListPosition();
        configChanging = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 is filled only when showingTrackInfo is true and its view was inflated. Each of
        // the five sections shows its heading, line and text only for a non-empty value; otherwise
        // all three are hidden.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView nameText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (nameText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        nameText.setText(trackInfoTitle);
                    } else {
                        // An empty title shows the track_has_no_title text instead of hiding the
                        // section.
                        nameText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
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
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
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
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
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
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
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
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The scroll runnable is posted to run after the current message, once the
                        // new text is in place. It is queued only when a description is shown.
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollToRunnable(this, scrollView));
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
        } else if (id == 3) {
            // Dialog 3 starts the info load for pendingItem.
            final AudioItem audioItem = pendingItem;
            if (audioItem != null) {
                // Live streams fetch statistics with HtmlLoader only when the URI differs from the
                // last fetched one. Otherwise the result is reported at once with
                // LoadedTrack.empty().
                if (audioItem.getTrackType().isLiveStream()) {
                    if (isNewMetadata(audioItem.getUri())) {
                        pendingItem = audioItem;
                        TrackLoadListener2 loadListener = new TrackLoadListener2(this, audioItem);
                        HtmlLoader loader = new HtmlLoader(loadListener);
                        loadTask = loader;
                        loader.execute(audioItem.getUri());
                    } else {
                        requestTrackInfo(audioItem, LoadedTrack.empty());
                    }
                } else {
                    pendingItem = audioItem;
                    TrackInfoCallback callback = new TrackInfoCallback(this, audioItem);
                    // Asset items are read through an AssetFileDescriptor; other items go to
                    // TrackInfoLoader by URI.
                    if (audioItem.isAsset()) {
                        MetadataExtractTask read = new MetadataExtractTask(callback);
                        loadTask = read;
                        try {
                            String uriString = audioItem.getUri();
                            // With folder "audio" and URI "a.mp3" the asset opened is
                            // "audio/a.mp3"; an empty folder or no playlist leaves the URI as is.
                            String folderPath = playlist != null ? playlist.getFolder() : null;
                            if (folderPath != null && !"".equals(folderPath)) {
                                uriString = folderPath + "/" + uriString;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(uriString);
                            read.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            loadTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new ShowTrackRunnable(this, audioItem));
                            }
                        }
                    } else {
                        TrackInfoLoader exoLoader = new TrackInfoLoader(callback);
                        loadTask = exoLoader;
                        exoLoader.execute(audioItem.getUri());
                    }
                }
            } else if (handler != null) {
                // With no pending item, an error toast is posted.
                handler.post(new TrackInfoErrorToast(this));
            }
        }
    }

    /**
     * Checks the submenu entries that match the stored modes. Any shuffle mode except SEQUENTIAL
     * checks the on entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                MenuItem check = null;
                PlayOrder shuffleMode = getShuffleMode();
                if (shuffleMode == PlayOrder.SEQUENTIAL) {
                    check = subMenu.findItem(R.id.shuffle_mode_off);
                } else {
                    check = subMenu.findItem(R.id.shuffle_mode_on);
                }
                if (check != null) {
                    check.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                MenuItem repeatItem = null;
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        repeatItem = subMenu.findItem(R.id.repeat_mode_off);
                        break;
                    case ONE_TRACK:
                        repeatItem = subMenu.findItem(R.id.repeat_mode_single);
                        break;
                    case ALL_TRACKS:
                        repeatItem = subMenu.findItem(R.id.repeat_mode_all);
                        break;
                    default:
                        repeatItem = subMenu.findItem(R.id.repeat_mode_off);
                        break;
                }
                if (repeatItem != null) {
                    repeatItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only an expandable list is refreshed. An EXPANDED status re-runs the expansion, SAVED
     * reloads with the 24-hour age, and other statuses leave the list alone.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Audio94265_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86_400_000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list state from onRestoreInstanceState is applied after super.onResume and then
        // discarded, so it is used only once.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change before handing back the superclass instance; onPause resets
        // the flag.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * These keys mirror those read in onCreate and onRestoreInstanceState. The scroll offset is
     * written only while the info dialog is showing and has its view; otherwise onCreate falls
     * back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastMetadataHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * From API level 33 (TIRAMISU) the receivers are registered as not exported, so broadcasts
     * from other apps do not reach them. Lower API levels use the two-argument form.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Binds the player service once per start and registers the three receivers. It then refreshes
     * the seek bar for the current service state.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeColor);
        playerType = PodcastPreferences.getStreamType(this);
        if (!serviceBound) {
            if (!bindRequested) {
                bindRequested = true;
                // The START intent with player type 0 is used here only for binding; it is not
                // started as a command.
                Intent serviceIntent = new Intent("com.mivorio.dev450419.app527921.audio.action.START", null, this, AudioService.class);
                serviceIntent.putExtra("com.mivorio.dev450419.app527921.extra.PLAYER_TYPE", 0);
                bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
            }
        }
        if (serviceReceiver == null) {
            IntentFilter stateIntent = new IntentFilter("com.mivorio.dev450419.app527921.broadcast.STATE_CHANGED");
            stateIntent.addAction("com.mivorio.dev450419.app527921.broadcast.NOW_PLAYING_TEXT_CHANGED");
            stateIntent.addAction("com.mivorio.dev450419.app527921.broadcast.POSITION_CHANGED");
            stateIntent.addAction("com.mivorio.dev450419.app527921.broadcast.TRACK_CHANGED");
            stateIntent.addAction("com.mivorio.dev450419.app527921.broadcast.ERROR");
            stateIntent.addCategory(Intent.CATEGORY_DEFAULT);

            serviceReceiver = new Audio94265$AudioServiceReceiver(this);
            if (serviceReceiver != null) {
                registerAppReceiver(serviceReceiver, stateIntent);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter setRingtoneIntent = new IntentFilter("com.mivorio.dev450419.app527921.SetRingtoneService.RINGTONE_SET");
            setRingtoneIntent.addAction("com.mivorio.dev450419.app527921.SetRingtoneService.ERROR");
            setRingtoneIntent.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Audio94265$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerAppReceiver(ringtoneReceiver, setRingtoneIntent);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter managerIntent = new IntentFilter("com.mivorio.dev450419.app527921.Audio94265.PlaylistManager.broadcast.PLAYLIST_LOADED");
            managerIntent.addAction("com.mivorio.dev450419.app527921.Audio94265.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            managerIntent.addAction("com.mivorio.dev450419.app527921.Audio94265.PlaylistManager.broadcast.PLAYLIST_SAVED");
            managerIntent.addAction("com.mivorio.dev450419.app527921.Audio94265.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            managerIntent.addAction("com.mivorio.dev450419.app527921.Audio94265.PlaylistManager.broadcast.ERROR");
            managerIntent.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Audio94265$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerAppReceiver(playlistManagerReceiver, managerIntent);
            }
        }
        refreshSeekBar();
    }

    /**
     * Saves an expandable list unless the manager is already saving or expanding, then cancels the
     * cache sync, unbinds the player and unregisters the receivers. It drops the title and seek
     * bar views so the next start looks them up again, and hides the spinner.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Audio94265_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        // Both binding flags are cleared, so the next onStart binds again.
        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (serviceReceiver != null) {
            unregisterReceiver(serviceReceiver);
            serviceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        hideProgressAction();
        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = playerService;
    }
}
