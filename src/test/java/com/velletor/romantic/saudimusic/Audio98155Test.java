package com.velletor.romantic.saudimusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Audio98155 opened from the launcher: its tracks, a tapped row playing, and track info. */
@RunWith(RobolectricTestRunner.class)
public class Audio98155Test {

    @Test
    public void startsItsFirstTrackPlaysTheTappedOneAndShowsTrackInfo() throws Exception {
        AndroidHost host = new AndroidHost();
        Audio98155 screen = (Audio98155) host.open(host.startLauncher(),
                Arrays.asList(UiHelper.SCREENS).indexOf("Audio98155"));
        ListView list = screen.getListView();
        assertEquals(2, list.getAdapter().getCount());
        // A fresh screen starts its first track as soon as it is bound to the service.
        assertEquals(PlayerState.Playing, host.audioService.getPlayerState());
        assertEquals("Tone in A", host.audioService.getCurrentItem().getTitle());

        shadowOf(list).performItemClick(1);
        host.run();
        assertEquals(PlayerState.Playing, host.audioService.getPlayerState());
        assertEquals("Tone in C#", host.audioService.getCurrentItem().getTitle());
        assertEquals("Tone in C#", text(screen, R.id.track_title));
        assertEquals("0:02", text(screen, R.id.time_total));
        assertEquals("0:00", text(screen, R.id.time_current));

        RoboMenuItem trackInfo = new RoboMenuItem(0);
        trackInfo.setGroupId(6);
        assertTrue(screen.onContextItemSelected(trackInfo));
        host.run();
        assertTrue(screen.showingTrackInfo);
        assertEquals("Tone in A", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void aScreenThatFindsTheServicePausedBlinksItsTime() throws Exception {
        AndroidHost host = new AndroidHost();
        int row = Arrays.asList(UiHelper.SCREENS).indexOf("Audio98155");
        Audio98155 first = (Audio98155) host.open(host.startLauncher(), row);
        first.findViewById(R.id.pause).performClick();
        host.run();
        assertEquals(PlayerState.Paused, host.audioService.getPlayerState());

        // A screen brought back from saved state does not start a track of its own.
        Audio98155 second = Robolectric.buildActivity(Audio98155.class).setup(new Bundle()).get();
        host.run();
        View time = second.findViewById(R.id.time_current);
        assertEquals(View.VISIBLE, time.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.INVISIBLE, time.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, time.getVisibility());
    }

    private static String text(Audio98155 screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
