/*
 * Owns the single MediaPlayer and the playback state, and pushes each state to the playlist and to
 * a broadcast limited to this package. Commands arrive through onStartCommand. play and playItem
 * choose and load a track, onPrepared and start take the audio focus and begin playback, and
 * onCompletion and fail move on or stop. Audio focus and autoResume decide whether a focus change
 * lowers the volume, pauses or resumes. The cache service, bound in onCreate and unbound in
 * onDestroy, lets a downloaded file replace a stream.
 */
package com.mivorio.dev450419.app527921;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Plays the items of a playlist with one MediaPlayer. Screens bind it with the START action and
 * drive it with started intents (play, pause, stop, next, previous); it reports back through the
 * STATE_CHANGED, TRACK_CHANGED, NOW_PLAYING_TEXT_CHANGED, POSITION_CHANGED and ERROR broadcasts.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        AudioManager.OnAudioFocusChangeListener {

    private static final String TAG = "AudioService";
    private static final String PLAY_ACTION = "com.mivorio.dev450419.app527921.audio.action.PLAY";
    private static final String PAUSE_ACTION = "com.mivorio.dev450419.app527921.audio.action.PAUSE";
    private static final String STOP_ACTION = "com.mivorio.dev450419.app527921.audio.action.STOP";
    private static final String NEXT_ACTION = "com.mivorio.dev450419.app527921.audio.action.NEXT";
    private static final String PREVIOUS_ACTION = "com.mivorio.dev450419.app527921.audio.action.PREVIOUS";
    private static final String PLAY_IF_PAUSED_ACTION = "com.mivorio.dev450419.app527921.audio.action.PLAY_IF_PAUSED";
    /**
     * Volume while another app holds the audio focus but lets this one play on quietly.
     */
    private static final float DUCK_VOLUME = 0.1f;

    private MediaPlayer player;
    private Playlist playlist;
    private AudioItem currentItem;
    private String nowPlayingText = "";
    /**
     * Starts as Stopped. setState is its only writer, so every change reaches the playlist and
     * goes out as a STATE_CHANGED broadcast.
     */
    private PlaybackState state = PlaybackState.Stopped;
    /**
     * NoFocusNoDuck means no focus is held. abandonAudioFocus returns to it, and start asks for
     * the focus whenever it is not Focused.
     */
    private AudioFocus audioFocus = AudioFocus.NoFocusNoDuck;
    private boolean streaming;
    /**
     * Set when a passing loss of the audio focus paused playback, so that it resumes when the
     * focus comes back. A command from the user clears it through setAutoResume(false).
     */
    private boolean autoResume;
    private boolean debug;
    /**
     * Taken from the PLAYER_TYPE extra of the bind or play intent, keeping its previous value when
     * the extra is absent, and sent back with every STATE_CHANGED.
     */
    private int playerType;
    /**
     * The cache service, bound for the whole life of this service through cacheConnection; a
     * track it holds a downloaded file of plays from that file.
     */
    AudioCacheService cacheService;
    boolean cacheServiceBound;
    private final ServiceConnection cacheConnection = new AudioServiceConnection3(this);

    @Override
    public void onCreate() {
        // BIND_AUTO_CREATE creates the cache service if it is not running, and the binding lasts
        // until onDestroy unbinds it. cacheService can still be null when a track loads, and
        // setDataSource allows for that.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        playerType = intent.getIntExtra("com.mivorio.dev450419.app527921.extra.PLAYER_TYPE", playerType);
        return new ServiceBinder(this);
    }

    /**
     * With START_NOT_STICKY the service is not restarted with a null intent after being killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (PLAY_ACTION.equals(action)) {
            playerType = intent.getIntExtra("com.mivorio.dev450419.app527921.extra.PLAYER_TYPE", playerType);
            // -1 means no index was asked for, which play takes as the playlist's current track.
            play(intent.getIntExtra("com.mivorio.dev450419.app527921.extra.TRACK_INDEX", -1));
        } else if (PAUSE_ACTION.equals(action)) {
            pause();
        } else if (STOP_ACTION.equals(action)) {
            stop();
        } else if (NEXT_ACTION.equals(action)) {
            // The new current index plays only when advance reports a move; otherwise nothing
            // changes.
            if (playlist != null && playlist.advance(PlaylistAdvanceMode.MANUAL)) {
                playItem(playlist.getCurrentIndex());
            }
        } else if (PREVIOUS_ACTION.equals(action)) {
            if (playlist != null && playlist.previous()) {
                playItem(playlist.getCurrentIndex());
            }
        } else if (PLAY_IF_PAUSED_ACTION.equals(action)) {
            // Sent when an interstitial ad closes: the item paused for it plays on, unless the
            // user has moved on meanwhile.
            AudioItem item = intent.getParcelableExtra("com.mivorio.dev450419.app527921.extra.AUDIO_ITEM");
            if (state == PlaybackState.Paused && AudioItem.isSame(item, currentItem)) {
                start();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }
        // Gives up the focus and unbinds the cache connection as the service ends. The fields are
        // cleared so nothing reaches the unbound service afterwards.
        abandonAudioFocus();
        unbindService(cacheConnection);
        cacheServiceBound = false;
        cacheService = null;
    }

    String getPlayAction() {
        return PLAY_ACTION;
    }

    String getPauseAction() {
        return PAUSE_ACTION;
    }

    String getStopAction() {
        return STOP_ACTION;
    }

    String getNextAction() {
        return NEXT_ACTION;
    }

    String getPreviousAction() {
        return PREVIOUS_ACTION;
    }

    Playlist getPlaylist() {
        return playlist;
    }

    /**
     * Callers follow this with refreshPlaylist.
     */
    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Brings the playlist in line with the player: it takes the player's state, and while a
     * track is loaded its current index follows that track when the list holds it.
     */
    void refreshPlaylist() {
        if (playlist != null) {
            if (state != PlaybackState.Stopped) {
                // Only a valid index moves the current index, so a list without the loaded track
                // keeps its own current index.
                int index = playlist.indexOf(currentItem);
                if (playlist.isValidIndex(index)) {
                    playlist.setCurrentIndex(index);
                }
            }
            playlist.setState(state);
        }
    }

    void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    /**
     * Logs the player's state changes.
     */
    void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * The order is the playlist's; a screen changes it on the playlist itself.
     */
    PlayOrder getPlayOrder() {
        return (playlist != null) ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
    }

    RepeatMode getRepeatMode() {
        return (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
    }

    void setRepeatMode(RepeatMode mode) {
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    }

    PlaybackState getState() {
        return state;
    }

    boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    /**
     * True while the track comes from the network rather than from the app or a file.
     */
    boolean isStreaming() {
        return streaming;
    }

    /**
     * A track is loaded, so its position and duration are known.
     */
    boolean hasCurrentTrack() {
        return state == PlaybackState.Playing || state == PlaybackState.Paused;
    }

    /**
     * In ms; -1 when no track is loaded.
     */
    int getPosition() {
        // Preparing is excluded because the player has no usable position until it is prepared.
        return hasCurrentTrack() ? player.getCurrentPosition() : -1;
    }

    /**
     * In ms; -1 when no track is loaded.
     */
    int getDuration() {
        return hasCurrentTrack() ? player.getDuration() : -1;
    }

    void seekTo(int position) {
        if (hasCurrentTrack()) {
            // The broadcast carries the position that was asked for, in ms, not one read back from
            // the player.
            player.seekTo(position);
            Intent i = newBroadcast("com.mivorio.dev450419.app527921.broadcast.POSITION_CHANGED");
            i.putExtra("com.mivorio.dev450419.app527921.extra.SEEK_POSITION", position);
            sendBroadcast(i);
        }
    }

    AudioItem getCurrentItem() {
        return currentItem;
    }

    /**
     * The title of the current track, or its URI when it has none; empty before the first track.
     */
    String getNowPlayingText() {
        return nowPlayingText;
    }

    /**
     * A paused track resumes when it is the one asked for; any other index starts that track.
     * Without a valid index the playlist's current track plays, or else its first in play order.
     */
    private void play(int index) {
        if (playlist == null) {
            return;
        }
        // Index choice, for example with -1 on a list whose current index is 2: the index becomes
        // 2. If the current index is also invalid, a MANUAL advance picks one, and if that fails
        // too, nothing plays.
        if (!playlist.isValidIndex(index)) {
            index = playlist.getCurrentIndex();
        }
        if (!playlist.isValidIndex(index) && playlist.advance(PlaylistAdvanceMode.MANUAL)) {
            index = playlist.getCurrentIndex();
        }
        // The comparison is by URI, so a paused track resumes from its position instead of
        // reloading from the start.
        if (state == PlaybackState.Paused && AudioItem.isSame(playlist.getItem(index), currentItem)) {
            playlist.setCurrentIndex(index);
            start();
        } else if (playlist.isValidIndex(index)) {
            playItem(index);
        }
    }

    private void playItem(int index) {
        playlist.setCurrentIndex(index);
        currentItem = playlist.getItem(index);
        // An item with an empty title shows its URI instead; for example, a remote track with no
        // title shows its URL.
        nowPlayingText = (currentItem.getTitle().length() > 0) ? currentItem.getTitle() : currentItem.getUri();
        // The player is made once and reused. reset below returns it to the idle state, which
        // setDataSource needs after an earlier track.
        if (player == null) {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
        }
        player.reset();
        try {
            // If the source cannot be opened, ERROR is broadcast and playback stops, before any
            // TRACK_CHANGED for the new item.
            setDataSource(currentItem);
        } catch (IOException e) {
            fail(e.toString());
            return;
        }
        // prepareAsync returns at once and onPrepared calls start later. While the state is
        // Preparing, hasCurrentTrack stays false.
        setState(PlaybackState.Preparing);
        sendBroadcast(newBroadcast("com.mivorio.dev450419.app527921.broadcast.TRACK_CHANGED"));
        Intent text = newBroadcast("com.mivorio.dev450419.app527921.broadcast.NOW_PLAYING_TEXT_CHANGED");
        text.putExtra("com.mivorio.dev450419.app527921.extra.NOW_PLAYING_TEXT", nowPlayingText);
        sendBroadcast(text);
        player.prepareAsync();
    }

    /**
     * An asset is opened from the playlist's asset folder; any other item is a path or a URL,
     * and a URL is streamed unless the cache holds its downloaded file.
     */
    private void setDataSource(AudioItem item) throws IOException {
        if (item.isAsset()) {
            // An asset's URI is a file name relative to the playlist's folder; for example, folder
            // sounds and URI a.mp3 open sounds/a.mp3.
            AssetFileDescriptor afd = getAssets().openFd(playlist.getFolder() + "/" + item.getUri());
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The player takes its own hold on the descriptor, so it can be closed right after
            // setDataSource.
            afd.close();
            streaming = false;
        } else {
            String source = item.getUri();
            // The URL is swapped for its cache file path only when that file exists; otherwise the
            // URL itself goes to the player.
            if (cacheService != null && new File(cacheService.getFilePath(source)).exists()) {
                source = cacheService.getFilePath(source);
            }
            player.setDataSource(this, Uri.parse(source));
            // A source starting with / is a local file, so a cached copy or a plain path counts as
            // not streaming, while an http URL does.
            streaming = !source.startsWith("/");
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        start();
    }

    /**
     * The playlist picks the next track by its play order and repeat mode; at its end playback
     * stops.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // When advance reports no next track, stop resets the player and gives up the focus.
        if (playlist != null && playlist.advance(PlaylistAdvanceMode.AUTOMATIC)) {
            playItem(playlist.getCurrentIndex());
        } else {
            stop();
        }
    }

    /**
     * Returning true keeps the player from also reporting a completion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail("MediaPlayer error " + what + " (" + extra + ")");
        return true;
    }

    private void fail(String reason) {
        if (debug) {
            Log.d(TAG, reason);
        }
        Intent i = newBroadcast("com.mivorio.dev450419.app527921.broadcast.ERROR");
        i.putExtra("com.mivorio.dev450419.app527921.extra.ERROR_MESSAGE",
                getString(R.string.unable_to_play_track, nowPlayingText));
        sendBroadcast(i);
        // stop runs after the broadcast, so listeners see ERROR before the STATE_CHANGED that
        // carries Stopped.
        stop();
    }

    private void start() {
        // A granted request gives Focused. A refusal while no focus is held leaves the track
        // Paused until a focus change. A refusal while ducked lets the track play on quietly.
        if (audioFocus != AudioFocus.Focused) {
            AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
            if (am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                    == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                audioFocus = AudioFocus.Focused;
            } else if (audioFocus == AudioFocus.NoFocusNoDuck) {
                setState(PlaybackState.Paused);
                return;
            }
        }
        // Ducked playback starts at 0.1 instead of full volume, for example when a resume comes
        // while another app still holds a transient focus.
        float volume = (audioFocus == AudioFocus.NoFocusCanDuck) ? DUCK_VOLUME : 1.0f;
        player.setVolume(volume, volume);
        player.start();
        setState(PlaybackState.Playing);
    }

    private void pause() {
        // Called while Preparing or Stopped, this does nothing.
        if (state == PlaybackState.Playing) {
            player.pause();
            setState(PlaybackState.Paused);
        }
    }

    private void stop() {
        if (player != null) {
            // reset returns the player to idle and drops the track but keeps the player for the
            // next playItem; only onDestroy releases it.
            player.reset();
        }
        streaming = false;
        abandonAudioFocus();
        setState(PlaybackState.Stopped);
    }

    private void abandonAudioFocus() {
        // The check skips the abandon call when no focus is held, for example on a second stop.
        if (audioFocus != AudioFocus.NoFocusNoDuck) {
            ((AudioManager) getSystemService(AUDIO_SERVICE)).abandonAudioFocus(this);
            audioFocus = AudioFocus.NoFocusNoDuck;
        }
    }

    /**
     * Another app taking the focus for good pauses playback; taking it for a while pauses it
     * until the focus comes back, or only lowers the volume when that is allowed.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            audioFocus = AudioFocus.Focused;
            if (state == PlaybackState.Playing) {
                player.setVolume(1.0f, 1.0f);
            } else if (state == PlaybackState.Paused && autoResume) {
                // Playback resumes on regain only if a transient loss paused it. After a pause by
                // the user, autoResume is false and the track stays paused.
                start();
            }
            // Cleared on every regain, so one transient loss leads to at most one resume.
            autoResume = false;
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            audioFocus = AudioFocus.NoFocusCanDuck;
            if (state == PlaybackState.Playing) {
                player.setVolume(DUCK_VOLUME, DUCK_VOLUME);
            }
        } else {
            audioFocus = AudioFocus.NoFocusNoDuck;
            if (state == PlaybackState.Playing) {
                pause();
                // A permanent AUDIOFOCUS_LOSS leaves autoResume false, so the track stays paused
                // until the user plays it again.
                autoResume = (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
            }
        }
    }

    /**
     * The playlist keeps a copy of the state, so its rows can show the playing track.
     */
    private void setState(PlaybackState newState) {
        state = newState;
        if (debug) {
            Log.d(TAG, newState.name() + " " + nowPlayingText);
        }
        if (playlist != null) {
            playlist.setState(newState);
        }
        Intent i = newBroadcast("com.mivorio.dev450419.app527921.broadcast.STATE_CHANGED");
        i.putExtra("com.mivorio.dev450419.app527921.extra.STATE", newState.name());
        i.putExtra("com.mivorio.dev450419.app527921.extra.PLAYER_TYPE", playerType);
        sendBroadcast(i);
    }

    private Intent newBroadcast(String action) {
        Intent i = new Intent(action);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // setPackage limits delivery to this app's package, and the default category lets
        // receivers with plain intent filters match.
        i.setPackage(getPackageName());
        return i;
    }
}
