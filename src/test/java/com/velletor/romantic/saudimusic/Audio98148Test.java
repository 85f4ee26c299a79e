package com.velletor.romantic.saudimusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Audio98148 opened from the launcher: its tracks, a tapped row playing, and track info. */
@RunWith(RobolectricTestRunner.class)
public class Audio98148Test {

    @Test
    public void startsItsFirstTrackPlaysTheTappedOneAndShowsTrackInfo() throws Exception {
        AndroidHost host = new AndroidHost();
        Audio98148 screen = host.open(Audio98148.class);
        assertEquals(2, screen.getListView().getAdapter().getCount());
        // A fresh screen starts its first track as soon as it is bound to the service.
        assertEquals(PlayerState.Playing, host.audioService.getPlayerState());
        assertEquals("Tone in A", host.audioService.getCurrentItem().getTitle());

        host.playRow(screen, 1, "Tone in C#");
        host.checkBundledTrackInfo(screen);
        assertTrue(screen.showingTrackInfo);
    }
}
