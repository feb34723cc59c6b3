/*
 * Robolectric tests drive AudioService through the intents its buttons send and check state,
 * position, playlist index and broadcasts. The MediaPlayer shadow gives every source one second of
 * media, so advancing the main looper's clock plays tracks to their end and starts the next one
 * according to the repeat mode and play order. setUp binds a fresh cache service, starts
 * AudioService, reaches it through its binder and hands it a three-track playlist built from
 * resource arrays. send starts the service with an action and a TRACK_INDEX and then idles. elapse
 * advances the clock, and broadcasts lists the recorded broadcast actions without their prefix.
 */
package com.mivorio.dev450419.app527921;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private static final String P = "com.mivorio.dev450419.app527921.";
    private Application app;
    private ServiceController<AudioService> controller;
    private AudioService service;
    private Playlist playlist;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The host knows each track as one second long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
        // The cache service that AudioService binds in onCreate.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioCacheService.class),
                Robolectric.buildService(AudioCacheService.class).create().get().onBind(null));
        // The START intent with PLAYER_TYPE 0 is used both to create the service and to bind to
        // it.
        Intent bind = new Intent(P + "audio.action.START", null, app, AudioService.class);
        bind.putExtra(P + "extra.PLAYER_TYPE", 0);
        controller = Robolectric.buildService(AudioService.class, bind).create();
        // Queries go to the service obtained through the binder, while commands go through the
        // controller.
        service = (AudioService) ((ServiceBinder) controller.get().onBind(bind)).getService();
        playlist = new PlaylistExpander(app)
                .setName("Audio95629/playlist_527921_450419_95629")
                .setTrackResources(app, R.array.Audio95629_track_files, R.array.Audio95629_track_titles,
                        R.array.Audio95629_track_descriptions, R.array.Audio95629_track_types)
                .build();
        service.setPlaylist(playlist);
        service.refreshPlaylist();
    }

    private void send(String action, int index) {
        Intent intent = new Intent(action, null, app, AudioService.class);
        intent.putExtra(P + "extra.TRACK_INDEX", index);
        controller.withIntent(intent).startCommand(0, 1);
        // Idling runs the prepare and start callbacks and the broadcasts they post before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void play(int index) {
        send(service.getPlayAction(), index);
    }

    private void elapse(int ms) {
        // idleFor moves the clock forward, so 1000 ms plays a one-second track to completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private List<String> broadcasts() {
        List<String> actions = new ArrayList<String>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Strips the prefix, so "...broadcast.TRACK_CHANGED" becomes "TRACK_CHANGED".
            actions.add(i.getAction().substring((P + "broadcast.").length()));
        }
        return actions;
    }

    @Test
    public void playsTheChosenAssetTrackAndResumesAfterPause() {
        assertEquals(3, playlist.size());
        // Index 1 is the middle track, so both next and previous have somewhere to go.
        play(1);
        assertEquals(PlaybackState.Playing, service.getState());
        assertTrue(service.getCurrentItem().isSameAs(playlist.getItem(1)));
        assertEquals(1000, service.getDuration());
        assertFalse(service.isStreaming());
        assertTrue(broadcasts().contains("TRACK_CHANGED"));
        // The last broadcast carries the state in which playback settled.
        Intent last = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("Playing", last.getStringExtra(P + "extra.STATE"));
        assertEquals(playlist.getItem(1).getTitle(), service.getNowPlayingText());

        // 400 ms into the 1000 ms track, so the resumed position can be checked exactly.
        elapse(400);
        // Pause needs no track, so -1 is sent as the index.
        send(service.getPauseAction(), -1);
        assertEquals(PlaybackState.Paused, service.getState());
        // Clearing the list lets the resume prove that it sent no TRACK_CHANGED.
        shadowOf(app).clearBroadcastIntents();
        // The Play button sends the current index: the paused track goes on where it was.
        play(playlist.getCurrentIndex());
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals(400, service.getPosition());
        assertFalse(broadcasts().contains("TRACK_CHANGED"));
    }

    @Test
    public void nextAndPreviousStopAtTheEndsUnlessRepeatingAll() {
        play(1);
        send(service.getNextAction(), -1);
        assertEquals(2, playlist.getCurrentIndex());
        assertTrue(service.getCurrentItem().isSameAs(playlist.getItem(2)));
        // With repeat off, next at the last index 2 stays on 2.
        send(service.getNextAction(), -1);
        assertEquals(2, playlist.getCurrentIndex());
        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        // With all tracks repeating, next wraps from 2 to 0, and previous wraps from 0 back to 2.
        send(service.getNextAction(), -1);
        assertTrue(service.getCurrentItem().isSameAs(playlist.getItem(0)));
        send(service.getPreviousAction(), -1);
        assertTrue(service.getCurrentItem().isSameAs(playlist.getItem(2)));
        assertEquals(PlaybackState.Playing, service.getState());
    }

    @Test
    public void completionFollowsTheRepeatMode() {
        play(1);
        // Completion of track 1 moves playback to track 2 automatically.
        elapse(1000);
        assertEquals(2, playlist.getCurrentIndex());
        assertEquals(PlaybackState.Playing, service.getState());

        service.setRepeatMode(RepeatMode.ONE_TRACK);
        shadowOf(app).clearBroadcastIntents();
        // One-track repeat replays track 2 and announces it again as a track change.
        elapse(1000);
        assertEquals(2, playlist.getCurrentIndex());
        assertTrue(broadcasts().contains("TRACK_CHANGED"));

        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        // All-track repeat wraps from the last track to 0 on completion.
        elapse(1000);
        assertEquals(0, playlist.getCurrentIndex());

        play(2);
        service.setRepeatMode(RepeatMode.OFF);
        // With repeat off, completing the last track stops playback and resets the position to -1.
        elapse(1000);
        assertEquals(PlaybackState.Stopped, service.getState());
        assertEquals(-1, service.getPosition());
    }

    // The tracks played from now until playback stops, each to its end.
    private List<String> playedUntilStopped() {
        List<String> played = new ArrayList<String>();
        // Each pass records the playing track and then plays it to its end; the loop ends once
        // completion stops playback.
        while (service.isPlaying()) {
            played.add(service.getCurrentItem().getUri());
            elapse(1000);
        }
        assertEquals(PlaybackState.Stopped, service.getState());
        return played;
    }

    private void assertRoundFrom(int index, List<String> played) {
        // A full round starts at the given track and plays all three tracks exactly once each.
        assertEquals(playlist.getItem(index).getUri(), played.get(0));
        assertEquals(3, played.size());
        assertEquals(3, new HashSet<String>(played).size());
    }

    @Test
    public void shuffleTurnedOnWhileATrackPlaysPlaysEveryTrackOnce() {
        // Each time a new order is drawn; the playing track may fall anywhere in it.
        for (int round = 0; round < 10; round++) {
            play(1);
            // Shuffle is turned on only after track 1 has started, so the new order must still
            // include track 1 once.
            playlist.setPlayOrder(PlayOrder.SHUFFLE);
            playlist.shuffle();
            assertRoundFrom(1, playedUntilStopped());
        }
    }

    @Test
    public void aTrackPickedWhileShufflingStartsARound() {
        playlist.setPlayOrder(PlayOrder.SHUFFLE);
        for (int round = 0; round < 10; round++) {
            playlist.shuffle();
            // Index -1 leaves the choice of track to the shuffled order.
            play(-1);
            // Picks a different track, for example current 2 gives (2 + 1) % 3 = 0.
            int pick = (playlist.getCurrentIndex() + 1) % 3;
            play(pick);
            assertRoundFrom(pick, playedUntilStopped());
        }
    }

    @Test
    public void mediaErrorBroadcastsErrorAndStops() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            MediaInfo info = new MediaInfo(1000, 0);
            // The error fires 500 ms into the one-second track.
            info.scheduleErrorAtOffset(500, 1, 0);
            return info;
        });
        play(0);
        elapse(500);
        assertEquals(PlaybackState.Stopped, service.getState());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent error = null;
        // The loop keeps the last ERROR broadcast.
        for (Intent i : sent) {
            if ((P + "broadcast.ERROR").equals(i.getAction())) {
                error = i;
            }
        }
        assertTrue(error.getStringExtra(P + "extra.ERROR_MESSAGE").contains(playlist.getItem(0).getTitle()));
        // The final broadcast must report the stopped state.
        assertEquals("Stopped", sent.get(sent.size() - 1).getStringExtra(P + "extra.STATE"));
    }

    @Test
    public void passingFocusLossPausesUntilTheFocusReturns() {
        AudioManager am = (AudioManager) app.getSystemService(Application.AUDIO_SERVICE);
        // A refused request, as during a call, leaves the track paused until Play is pressed again.
        shadowOf(am).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        play(0);
        assertEquals(PlaybackState.Paused, service.getState());
        shadowOf(am).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        play(0);
        assertEquals(PlaybackState.Playing, service.getState());
        // The listener comes from the last focus request, the one that was granted.
        AudioManager.OnAudioFocusChangeListener listener = shadowOf(am).getLastAudioFocusRequest().listener;
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(PlaybackState.Paused, service.getState());
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(PlaybackState.Playing, service.getState());

        // After the user's own pause, a returning focus leaves the track paused.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        // With auto-resume turned off, a returning focus must not restart playback.
        service.setAutoResume(false);
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(PlaybackState.Paused, service.getState());
    }
}
