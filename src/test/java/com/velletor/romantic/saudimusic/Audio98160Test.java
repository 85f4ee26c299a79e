/*
 * Opens Audio98160 through AndroidHost before each test. One test plays a bundled row, shows its
 * info and dismisses the dialog with its positive button. The other pauses playback and builds a
 * second screen, which must adopt the service's playlist object and leave it paused.
 */
package com.velletor.romantic.saudimusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Audio98160 opened from the launcher, a bundled track played in AudioService, its info shown. */
@RunWith(RobolectricTestRunner.class)
public class Audio98160Test {

    private AndroidHost host;
    private Audio98160 screen;

    @Before
    public void openFromLauncher() throws Exception {
        host = new AndroidHost();
        screen = host.open(Audio98160.class);
    }

    @Test
    public void tappedRowPlaysWithTitleAndTimesAndTrackInfoComesBack() {
        assertEquals(2, screen.getListView().getAdapter().getCount());
        host.playRow(screen, 1, "Tone in C#");

        // Track info of a bundled file: its title and the item's description.
        AlertDialog dialog = (AlertDialog) host.checkBundledTrackInfo(screen);
        assertTrue(screen.showingTrackInfo);
        assertNull(screen.pendingTrackItem);

        // The positive button closes the info, and after the host runs, showingTrackInfo must be
        // false again.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run();
        assertFalse(screen.showingTrackInfo);
    }

    @Test
    public void aNewScreenTakesOverThePausedServicesPlaylistWithoutRestartingIt() {
        host.playRow(screen, 1, "Tone in C#");
        host.click(screen, R.id.pause);

        Audio98160 next = Robolectric.buildActivity(Audio98160.class).setup().get();
        host.run();
        // assertSame, so the new screen holds the service's very Playlist instance, not an equal
        // copy. Playback stays paused on the same title, so taking it over restarts nothing.
        assertSame(host.audioService.getPlaylist(), next.playlist);
        assertEquals(PlayerState.Paused, host.audioService.getPlayerState());
        assertEquals("Tone in C#", host.audioService.getCurrentItem().getTitle());
    }
}
