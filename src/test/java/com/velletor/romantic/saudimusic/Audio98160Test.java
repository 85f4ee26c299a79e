package com.velletor.romantic.saudimusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Audio98160 opened from the launcher, a bundled track played in AudioService, its info shown. */
@RunWith(RobolectricTestRunner.class)
public class Audio98160Test {

    private AndroidHost host;
    private Audio98160 screen;

    @Before
    public void openFromLauncher() throws Exception {
        host = new AndroidHost();
        screen = (Audio98160) host.open(host.startLauncher(),
                Arrays.asList(UiHelper.SCREENS).indexOf("Audio98160"));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void tappedRowPlaysWithTitleAndTimesAndTrackInfoComesBack() {
        ListView list = screen.getListView();
        assertEquals(2, list.getAdapter().getCount());

        shadowOf(list).performItemClick(1);
        host.run();
        assertEquals(PlayerState.Playing, host.audioService.getPlayerState());
        assertEquals("Tone in C#", host.audioService.getCurrentItem().getTitle());
        View screenView = screen.getWindow().getDecorView();
        assertEquals("Tone in C#", text(screenView, R.id.track_title));
        assertEquals("0:02", text(screenView, R.id.time_total));
        assertEquals("0:00", text(screenView, R.id.time_current));

        // Track info of a bundled file: its title and the item's description.
        RoboMenuItem trackInfo = new RoboMenuItem(0);
        trackInfo.setGroupId(6);
        screen.onContextItemSelected(trackInfo);
        host.run();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Tone in A", text(dialog.getWindow().getDecorView(), R.id.title_text));
        assertEquals("A short bundled tone",
                text(dialog.getWindow().getDecorView(), R.id.description_text));
        assertTrue(screen.showingTrackInfo);
        assertEquals(null, screen.pendingTrackItem);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run();
        assertFalse(screen.showingTrackInfo);
    }

    @Test
    public void aNewScreenTakesOverThePausedServicesPlaylistWithoutRestartingIt() {
        shadowOf(screen.getListView()).performItemClick(1);
        host.run();
        screen.findViewById(R.id.pause).performClick();
        host.run();

        Audio98160 next = Robolectric.buildActivity(Audio98160.class).setup().get();
        host.run();
        assertSame(host.audioService.getPlaylist(), next.playlist);
        assertEquals(PlayerState.Paused, host.audioService.getPlayerState());
        assertEquals("Tone in C#", host.audioService.getCurrentItem().getTitle());
    }
}
