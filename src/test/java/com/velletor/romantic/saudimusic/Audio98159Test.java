package com.velletor.romantic.saudimusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        screen = host.open(Audio98159.class);
    }

    @Test
    public void expandedStreamPlaysAndSeeksAndTrackInfoComesBack() {
        ListView list = screen.getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Live Radio", ((AudioItem) list.getAdapter().getItem(1)).getTitle());

        host.playRow(screen, 1, "Live Radio");
        host.seek(screen, 1000, "0:01");

        host.checkBundledTrackInfo(screen);
        assertTrue(screen.showingTrackInfo);
        assertNull(screen.pendingInfoItem);
    }
}
