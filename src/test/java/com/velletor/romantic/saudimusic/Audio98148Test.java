package com.velletor.romantic.saudimusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Audio98148 opened from the launcher: its tracks, a tapped row playing, and track info. */
@RunWith(RobolectricTestRunner.class)
public class Audio98148Test {

    @Test
    public void startsItsFirstTrackPlaysTheTappedOneAndShowsTrackInfo() throws Exception {
        AndroidHost host = new AndroidHost();
        Audio98148 screen = (Audio98148) host.open(host.startLauncher(),
                Arrays.asList(UiHelper.SCREENS).indexOf("Audio98148"));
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

    private static String text(Audio98148 screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
