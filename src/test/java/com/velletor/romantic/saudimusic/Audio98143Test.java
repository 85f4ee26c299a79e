package com.velletor.romantic.saudimusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenuItem;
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
        screen = (Audio98143) host.open(host.startLauncher(), 3);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The context menu's track info entry on a row. */
    private void selectTrackInfo(int row) {
        RoboMenuItem trackInfo = new RoboMenuItem(row);
        trackInfo.setGroupId(6);
        screen.onContextItemSelected(trackInfo);
        host.run();
    }

    @Test
    public void rowTapPlaysTrackAndTrackInfoComesBack() {
        assertEquals(2, screen.getListAdapter().getCount());
        assertEquals("Tone in C#", ((AudioItem) screen.getListAdapter().getItem(1)).getTitle());

        shadowOf(screen.getListView()).performItemClick(1);
        host.run();
        assertEquals(PlayerState.Playing, host.audioService.getPlayerState());
        assertEquals("Tone in C#", text(R.id.track_title));
        assertEquals("0:02", text(R.id.time_total));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());

        selectTrackInfo(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Tone in A", text(dialog, R.id.title_text));
        assertEquals("A short bundled tone", text(dialog, R.id.description_text));
        assertTrue(screen.showingTrackInfo);
    }

    /**
     * A cancelled lookup shows nothing; with no pending item a toast says so; a bundled item whose
     * file is missing shows only its own title and description.
     */
    @Test
    public void trackInfoCancelledMissingAndUnreadable() {
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        selectTrackInfo(1);
        Dialog progress = ShadowDialog.getLatestDialog();
        progress.cancel();
        host.run();
        assertNull(screen.pendingItem);
        assertNull(screen.pendingTask);
        background.runAll();
        host.run();
        assertFalse(progress.isShowing());
        assertFalse(screen.showingTrackInfo);

        screen.showDialog(3);
        host.run();
        assertEquals(host.app.getString(R.string.unable_to_get_track_info),
                ShadowToast.getTextOfLatestToast());
        assertFalse(screen.showingTrackInfo);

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
