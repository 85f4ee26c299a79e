package com.velletor.romantic.saudimusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Audio98155 opened from the launcher: its tracks, a tapped row playing, and track info. */
@RunWith(RobolectricTestRunner.class)
public class Audio98155Test {

    @Test
    public void startsItsFirstTrackPlaysTheTappedOneAndShowsTrackInfo() throws Exception {
        AndroidHost host = new AndroidHost();
        Audio98155 screen = host.open(Audio98155.class);
        assertEquals(2, screen.getListView().getAdapter().getCount());
        // A fresh screen starts its first track as soon as it is bound to the service.
        assertEquals(PlayerState.Playing, host.audioService.getPlayerState());
        assertEquals("Tone in A", host.audioService.getCurrentItem().getTitle());

        host.playRow(screen, 1, "Tone in C#");
        host.checkBundledTrackInfo(screen);
        assertTrue(screen.showingTrackInfo);
    }

    @Test
    public void aScreenThatFindsTheServicePausedBlinksItsTime() throws Exception {
        AndroidHost host = new AndroidHost();
        host.click(host.open(Audio98155.class), R.id.pause);
        assertEquals(PlayerState.Paused, host.audioService.getPlayerState());

        // A screen brought back from saved state does not start a track of its own.
        Audio98155 second = Robolectric.buildActivity(Audio98155.class).setup(new Bundle()).get();
        host.run();
        View time = second.findViewById(R.id.time_current);
        assertEquals(View.VISIBLE, time.getVisibility());
        AndroidHost.checkBlinks(time);
    }
}
