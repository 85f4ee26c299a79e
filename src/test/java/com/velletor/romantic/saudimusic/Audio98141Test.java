package com.velletor.romantic.saudimusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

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
        screen = (Audio98141) host.open(host.startLauncher(), 1);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        host.run();
    }

    @Test
    public void expandedPlaylistRowTapPlaysAndTrackInfoComesBack() {
        assertEquals(2, screen.getListAdapter().getCount());
        assertEquals("Evening Song", ((AudioItem) screen.getListAdapter().getItem(1)).getTitle());
        assertTrue(screen.playlist.matches(host.audioService.getPlaylist()));

        shadowOf(screen.getListView()).performItemClick(1);
        host.run();
        assertEquals(PlayerState.Playing, host.audioService.getPlayerState());
        assertEquals("Evening Song", text(R.id.track_title));
        assertEquals("0:02", text(R.id.time_total));

        // Track info for the bundled row: read in the background, then dialog 2 shows it.
        RoboMenuItem trackInfo = new RoboMenuItem(0);
        trackInfo.setGroupId(6);
        screen.onContextItemSelected(trackInfo);
        host.run();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Tone in A",
                ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals("A short bundled tone",
                ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
        assertNull(screen.metadataTask);
        assertNull(screen.pendingItem);
    }

    @Test
    public void pauseBlinksTheTimeUntilPlayingAgain() {
        shadowOf(screen.getListView()).performItemClick(0);
        host.run();
        click(R.id.pause);
        assertEquals(PlayerState.Paused, host.audioService.getPlayerState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        View time = screen.findViewById(R.id.time_current);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.INVISIBLE, time.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, time.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        click(R.id.play);
        assertEquals(PlayerState.Playing, host.audioService.getPlayerState());
        assertEquals(View.VISIBLE, time.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.VISIBLE, time.getVisibility());
    }
}
