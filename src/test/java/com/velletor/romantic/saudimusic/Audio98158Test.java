/*
 * Opens Audio98158 through AndroidHost before its one test. That test plays the second bundled
 * row, pauses it, expects the time view to blink, and then asks for that track's info.
 */
package com.velletor.romantic.saudimusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Audio98158 opened from the launcher, a bundled track played and paused, its info shown. */
@RunWith(RobolectricTestRunner.class)
public class Audio98158Test {

    private AndroidHost host;
    private Audio98158 screen;

    @Before
    public void openFromLauncher() throws Exception {
        host = new AndroidHost();
        screen = host.open(Audio98158.class);
    }

    @Test
    public void tappedRowPlaysPausedTimeBlinksAndTrackInfoComesBack() {
        assertEquals(2, screen.getListView().getAdapter().getCount());
        host.playRow(screen, 1, "Tone in C#");

        host.click(screen, R.id.pause);
        assertEquals(PlayerState.Paused, host.audioService.getPlayerState());
        AndroidHost.checkBlinks(screen.findViewById(R.id.time_current));

        host.checkBundledTrackInfo(screen);
        assertTrue(screen.showingTrackInfo);
        // Once the info dialog is up, showingTrackInfo must be set and trackInfoItem cleared.
        assertNull(screen.trackInfoItem);
    }
}
