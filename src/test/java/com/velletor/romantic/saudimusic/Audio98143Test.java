/*
 * Opens Audio98143 through AndroidHost and checks row playback, the track-info flow and its
 * failure paths. The second test swaps the AsyncTask executor for a PausedExecutorService.
 * Background work then runs only when the test calls runAll, which lets the test cancel the
 * progress dialog before the lookup finishes. After that it calls showDialog(3) directly, first
 * with no pending item and then with one whose file is missing.
 */
package com.velletor.romantic.saudimusic;

import static com.velletor.romantic.saudimusic.AndroidHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Audio98143 opened from the launcher: its bundled tracks, playback and track info. */
@RunWith(RobolectricTestRunner.class)
public class Audio98143Test {

    private AndroidHost host;
    private Audio98143 screen;

    @Before
    public void openFromLauncher() throws Exception {
        host = new AndroidHost();
        screen = host.open(Audio98143.class);
    }

    @Test
    public void rowTapPlaysTrackAndTrackInfoComesBack() throws Exception {
        assertEquals(2, screen.getListAdapter().getCount());
        assertEquals("Tone in C#", ((AudioItem) screen.getListAdapter().getItem(1)).getTitle());

        host.playRow(screen, 1, "Tone in C#");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());

        host.checkBundledTrackInfo(screen);
        assertTrue(screen.showingTrackInfo);

        // Opened again while the service plays this playlist, the screen leaves the track playing.
        host.open(Audio98143.class);
        // Opening the screen again must leave the same track playing, with no restart and no
        // switch to another row.
        assertEquals(PlayerState.Playing, host.audioService.getPlayerState());
        assertEquals("Tone in C#", host.audioService.getCurrentItem().getTitle());
    }

    /**
     * A cancelled lookup shows nothing; with no pending item a toast says so; a bundled item whose
     * file is missing shows only its own title and description.
     */
    @Test
    public void trackInfoCancelledMissingAndUnreadable() {
        // Holds the lookup task until runAll, so the cancel below happens while the task is still
        // pending.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        Dialog progress = host.showTrackInfo(screen, 1);
        // Cancelling must clear pendingItem and pendingTask at once, before the task has run.
        progress.cancel();
        host.run();
        assertNull(screen.pendingItem);
        assertNull(screen.pendingTask);
        // The held task now completes. Neither the progress dialog nor track info may show, so a
        // result that comes in after a cancel is dropped.
        background.runAll();
        host.run();
        assertFalse(progress.isShowing());
        assertFalse(screen.showingTrackInfo);

        // pendingItem is null after the cancel, so dialog 3 must fall back to the
        // unable-to-get-track-info toast.
        screen.showDialog(3);
        host.run();
        assertEquals(host.app.getString(R.string.unable_to_get_track_info),
                ShadowToast.getTextOfLatestToast());
        assertFalse(screen.showingTrackInfo);

        // An ASSET item naming a file that is not bundled. The dialog still shows its title and
        // description, hides the artist line and clears pendingItem.
        screen.pendingItem = new AudioItem("missing.wav", "Lost Tone", "Not bundled", PlayerType.ASSET);
        screen.showDialog(3);
        host.run();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Lost Tone", text(dialog, R.id.title_text));
        assertEquals("Not bundled", text(dialog, R.id.description_text));
        assertEquals(View.GONE, dialog.findViewById(R.id.artist_text).getVisibility());
        assertTrue(screen.showingTrackInfo);
        assertNull(screen.pendingItem);
    }
}
