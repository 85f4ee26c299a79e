package com.velletor.romantic.saudimusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Audio98158 opened from the launcher, a bundled track played and paused, its info shown. */
@RunWith(RobolectricTestRunner.class)
public class Audio98158Test {

    private AndroidHost host;
    private Audio98158 screen;

    @Before
    public void openFromLauncher() throws Exception {
        host = new AndroidHost();
        screen = (Audio98158) host.open(host.startLauncher(),
                Arrays.asList(UiHelper.SCREENS).indexOf("Audio98158"));
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void tappedRowPlaysPausedTimeBlinksAndTrackInfoComesBack() {
        ListView list = screen.getListView();
        assertEquals(2, list.getAdapter().getCount());

        shadowOf(list).performItemClick(1);
        host.run();
        assertEquals(PlayerState.Playing, host.audioService.getPlayerState());
        assertEquals("Tone in C#", text(R.id.track_title));
        assertEquals("0:02", text(R.id.time_total));
        assertEquals("0:00", text(R.id.time_current));

        // Paused, the current time blinks: hidden, then shown again half a second later.
        screen.findViewById(R.id.pause).performClick();
        host.run();
        assertEquals(PlayerState.Paused, host.audioService.getPlayerState());
        View time = screen.findViewById(R.id.time_current);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.INVISIBLE, time.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, time.getVisibility());

        RoboMenuItem trackInfo = new RoboMenuItem(0);
        trackInfo.setGroupId(6);
        screen.onContextItemSelected(trackInfo);
        host.run();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Tone in A",
                ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertTrue(screen.showingTrackInfo);
        assertNull(screen.trackInfoItem);
    }
}
