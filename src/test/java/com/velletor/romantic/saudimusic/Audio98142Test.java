package com.velletor.romantic.saudimusic;

import static com.velletor.romantic.saudimusic.AndroidHost.text;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Audio98142 opened from the launcher: its playlist comes from its manager (a live stream makes
 * it expandable), a tapped row plays and seeks, and track info comes back, for a live stream from
 * its Shoutcast page.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio98142Test {

    private AndroidHost host;
    private Audio98142 screen;

    @Before
    public void openFromLauncher() throws Exception {
        host = new AndroidHost();
        screen = host.open(Audio98142.class);
    }

    /** The track-info dialog for an item, as the context menu's entry asks for it. */
    private Dialog showTrackInfo(AudioItem item) {
        // Robolectric prepares a dialog only when it is created, so a shown one is removed.
        screen.removeDialog(2);
        screen.pendingItem = item;
        screen.showDialog(3);
        host.run();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void expandedPlaylistRowTapPlaysSeeksAndTrackInfoComesBack() {
        assertEquals(2, screen.getListAdapter().getCount());
        assertEquals("Live Radio", ((AudioItem) screen.getListAdapter().getItem(1)).getTitle());

        host.playRow(screen, 0, "Tone in A");
        host.seek(screen, 1500, "0:01");
        host.checkBundledTrackInfo(screen);
    }

    /**
     * A stream's info comes from its server's /7.html. A server that cannot be reached is noted,
     * and the next request for it shows the item's own info without asking again.
     */
    @Test
    public void liveStreamInfoFromShoutcastPageAndUnreachableServerNotAskedAgain()
            throws Exception {
        HttpServer server = AndroidHost.startShoutcast(
                new String[] { "<html><body>12,1,40,100,9,128,Night Song</body></html>" },
                new int[1]);
        String live = "http://127.0.0.1:" + server.getAddress().getPort() + "/live";
        Dialog dialog;
        try {
            dialog = showTrackInfo(new AudioItem(live, "Live Radio", "On air", PlayerType.STREAM));
        } finally {
            server.stop(0);
        }
        assertEquals("Live Radio\n\nNight Song", text(dialog, R.id.title_text));
        assertEquals("Stream is online\nListeners: 12 (9 unique)\nPeak listeners: 40\n"
                + "Maximum listeners: 100\nBitrate: 128 kbps", text(dialog, R.id.shoutcast_text));
        assertEquals("On air", text(dialog, R.id.description_text));

        // The stopped server's port no longer answers: the url is noted, the item's own info shows.
        AudioItem dead = new AudioItem(live, "Dead Radio", "Off air", PlayerType.STREAM);
        assertEquals("Dead Radio", text(showTrackInfo(dead), R.id.title_text));
        assertEquals(live, screen.mLastBad7Html);
        dialog = showTrackInfo(dead);
        assertEquals("Dead Radio", text(dialog, R.id.title_text));
        assertEquals(View.GONE, dialog.findViewById(R.id.shoutcast_text).getVisibility());
    }
}
