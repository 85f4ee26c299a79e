package com.velletor.romantic.saudimusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * Audio98159 opened from the launcher: its live stream makes the manager expand the playlist.
 * The stream is played and sought, and a bundled track's info is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio98159Test {

    private AndroidHost host;
    private Audio98159 screen;

    @Before
    public void openFromLauncher() throws Exception {
        host = new AndroidHost();
        screen = (Audio98159) host.open(host.startLauncher(),
                Arrays.asList(UiHelper.SCREENS).indexOf("Audio98159"));
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void expandedStreamPlaysAndSeeksAndTrackInfoComesBack() {
        ListView list = screen.getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Live Radio", ((AudioItem) list.getAdapter().getItem(1)).getTitle());

        shadowOf(list).performItemClick(1);
        host.run();
        assertEquals(PlayerState.Playing, host.audioService.getPlayerState());
        assertEquals("Live Radio", text(R.id.track_title));
        assertEquals("0:02", text(R.id.time_total));
        assertEquals("0:00", text(R.id.time_current));

        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1000, true);
        host.run();
        assertEquals(1000, host.audioService.getCurrentPosition());
        assertEquals("0:01", text(R.id.time_current));

        RoboMenuItem trackInfo = new RoboMenuItem(0);
        trackInfo.setGroupId(6);
        screen.onContextItemSelected(trackInfo);
        host.run();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Tone in A",
                ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals("A short bundled tone",
                ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
        assertTrue(screen.showingTrackInfo);
        assertNull(screen.pendingInfoItem);
    }
}
