/*
 * Runs a real AudioService, built by Robolectric, against a three-track remote playlist and checks
 * its state, its Playlist and the broadcasts it sends. Actions are delivered by calling
 * onStartCommand with the service's own action strings, and the main looper is idled after each
 * one so queued player callbacks run. ShadowMediaPlayer gets a media-info provider that makes each
 * track last 2000 ms. Looper time is then moved past that length to finish tracks, and broadcasts
 * are read back from the application shadow, newest first.
 */
package com.velletor.romantic.saudimusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.util.DataSource.toDataSource;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Plays a three-track playlist through the real AudioService, driven by its action intents. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

    private AudioService service;
    private Playlist playlist;

    /**
     * The provider returns null media info only for the broken track, which is the one case the
     * error test expects to fail. Every other data source gets 2000 ms and no preparation delay.
     */
    @Before
    public void setUp() {
        // The host knows every track as 2 s long, except the broken one.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> ds.equals(toDataSource(track("broken").getUri()))
                ? null : new ShadowMediaPlayer.MediaInfo(2000, 0));
        service = Robolectric.buildService(AudioService.class).create().get();
        playlist = new Playlist("test", "Test", Arrays.asList(track("a"), track("b"), track("c")));
        service.setPlaylist(playlist);
        service.refreshPlaylist();
    }

    private static AudioItem track(String name) {
        return new AudioItem("http://127.0.0.1/" + name + ".mp3", name, "", PlayerType.REMOTE);
    }

    /**
     * An index below zero adds no TRACK_INDEX extra, which is how pause, next, previous and stop
     * are sent.
     */
    private void send(String action, int index) {
        Intent intent = new Intent(action, null, service, AudioService.class);
        if (index >= 0) {
            intent.putExtra("com.velletor.romantic.saudimusic.extra.TRACK_INDEX", index);
        }
        service.onStartCommand(intent, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Scans the recorded broadcasts from the end, so the latest one with the prefixed action wins;
     * null means none was sent.
     */
    private static Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (("com.velletor.romantic.saudimusic.broadcast." + action).equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    private static int lastTrackChanged() {
        return lastBroadcast("TRACK_CHANGED")
                .getIntExtra("com.velletor.romantic.saudimusic.extra.TRACK_INDEX", -1);
    }

    /** Lets the playing track run to its end. */
    private static void finishTrack() {
        // 2100 ms is 100 ms past the provider's 2000 ms length, so the shadow player reaches
        // completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    }

    @Test
    public void playPauseNextPreviousAndSeek() {
        // Index 1 of a, b, c is "b", and the test checks it through the track-changed broadcast,
        // the now-playing text and the state broadcast.
        send(service.getPlayAction(), 1);
        assertEquals(PlayerState.Playing, service.getPlayerState());
        assertEquals(1, lastTrackChanged());
        assertEquals("b", service.getNowPlayingText());
        assertEquals("Playing", lastBroadcast("STATE_CHANGED")
                .getStringExtra("com.velletor.romantic.saudimusic.extra.STATE"));
        assertEquals(2000, service.getDuration());

        // 1500 ms lies inside the 2000 ms track, and the seek must be reported both by
        // getCurrentPosition and by a POSITION_CHANGED broadcast.
        service.seekTo(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1500, service.getCurrentPosition());
        assertEquals(1500, lastBroadcast("POSITION_CHANGED")
                .getIntExtra("com.velletor.romantic.saudimusic.extra.SEEK_POSITION", 0));

        send(service.getPauseAction(), -1);
        assertEquals(PlayerState.Paused, service.getPlayerState());
        assertEquals(PlayerState.Paused, playlist.getPlayerState());
        // Play on the paused track resumes it where it stood.
        send(service.getPlayAction(), 1);
        assertEquals(PlayerState.Playing, service.getPlayerState());
        assertEquals(1500, service.getCurrentPosition());

        send(service.getNextAction(), -1);
        assertEquals(2, lastTrackChanged());
        assertEquals("c", service.getCurrentItem().getTitle());
        // From "c" at index 2, two previous actions give 1 and then 0, and playback stays on.
        send(service.getPreviousAction(), -1);
        send(service.getPreviousAction(), -1);
        assertEquals(0, lastTrackChanged());
        assertEquals(PlayerState.Playing, service.getPlayerState());

        send(service.getStopAction(), -1);
        assertEquals(PlayerState.Stopped, service.getPlayerState());
        // A stopped service reports position -1.
        assertEquals(-1, service.getCurrentPosition());
    }

    @Test
    public void completedTrackIsFollowedAsRepeatModeSays() {
        // Traced by the asserts: index 1 finishing moves on to 2. ONE_TRACK then replays 2,
        // ALL_TRACKS wraps from 2 to 0, and OFF at the last track stops both the service and the
        // playlist.
        send(service.getPlayAction(), 1);
        finishTrack();
        assertEquals(2, playlist.getCurrentIndex());
        assertEquals(PlayerState.Playing, service.getPlayerState());

        service.setRepeatMode(RepeatMode.ONE_TRACK);
        finishTrack();
        assertEquals(2, playlist.getCurrentIndex());
        assertEquals(PlayerState.Playing, service.getPlayerState());

        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        finishTrack();
        assertEquals(0, lastTrackChanged());
        assertEquals(PlayerState.Playing, service.getPlayerState());

        service.setRepeatMode(RepeatMode.OFF);
        send(service.getPlayAction(), 2);
        finishTrack();
        assertEquals(2, playlist.getCurrentIndex());
        assertEquals(PlayerState.Stopped, service.getPlayerState());
        assertEquals(PlayerState.Stopped, playlist.getPlayerState());
    }

    @Test
    public void trackThatCannotPlayBroadcastsError() {
        // Replaces the playlist with the single broken track. Playing it must broadcast ERROR with
        // a message and leave the service stopped.
        service.setPlaylist(new Playlist("bad", "Bad", Arrays.asList(track("broken"))));
        send(service.getPlayAction(), 0);
        Intent error = lastBroadcast("ERROR");
        assertNotNull(error);
        assertNotNull(error.getStringExtra("com.velletor.romantic.saudimusic.extra.ERROR_MESSAGE"));
        assertEquals(PlayerState.Stopped, service.getPlayerState());
    }
}
