package com.velletor.romantic.saudimusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Audio98141 opened from the launcher: its playlist comes from its manager (a remote track makes
 * it expandable), a tapped row plays, pause makes the time blink, and track info comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio98141Test {

    private AndroidHost host;
    private Audio98141 screen;

    @Before
    public void openFromLauncher() throws Exception {
        host = new AndroidHost();
        screen = host.open(Audio98141.class);
    }

    @Test
    public void expandedPlaylistRowTapPlaysAndTrackInfoComesBack() {
        assertEquals(2, screen.getListAdapter().getCount());
        assertEquals("Evening Song", ((AudioItem) screen.getListAdapter().getItem(1)).getTitle());
        assertTrue(screen.playlist.matches(host.audioService.getPlaylist()));

        host.playRow(screen, 1, "Evening Song");

        // Track info for the bundled row: read in the background, then dialog 2 shows it.
        host.checkBundledTrackInfo(screen);
        assertNull(screen.metadataTask);
        assertNull(screen.pendingItem);
    }

    @Test
    public void pauseBlinksTheTimeUntilPlayingAgain() {
        host.playRow(screen, 0, "Tone in A");
        host.click(screen, R.id.pause);
        assertEquals(PlayerState.Paused, host.audioService.getPlayerState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        View time = screen.findViewById(R.id.time_current);
        AndroidHost.checkBlinks(time);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        host.click(screen, R.id.play);
        assertEquals(PlayerState.Playing, host.audioService.getPlayerState());
        assertEquals(View.VISIBLE, time.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.VISIBLE, time.getVisibility());
    }
}
