package com.velletor.romantic.saudimusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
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
        screen = (Audio98142) host.open(host.startLauncher(), 2);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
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

        shadowOf(screen.getListView()).performItemClick(0);
        host.run();
        assertEquals(PlayerState.Playing, host.audioService.getPlayerState());
        assertEquals("Tone in A", text(R.id.track_title));
        assertEquals("0:02", text(R.id.time_total));

        // A drag on the seek bar seeks the service and shows the new time.
        shadowOf(screen.seekBar).getOnSeekBarChangeListener()
                .onProgressChanged(screen.seekBar, 1500, true);
        host.run();
        assertEquals(1500, host.audioService.getCurrentPosition());
        assertEquals("0:01", text(R.id.time_current));

        RoboMenuItem trackInfo = new RoboMenuItem(0);
        trackInfo.setGroupId(6);
        screen.onContextItemSelected(trackInfo);
        host.run();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Tone in A", text(dialog, R.id.title_text));
        assertEquals("A short bundled tone", text(dialog, R.id.description_text));
    }

    /**
     * A stream's info comes from its server's /7.html. A server that cannot be reached is noted,
     * and the next request for it shows the item's own info without asking again.
     */
    @Test
    public void liveStreamInfoFromShoutcastPageAndUnreachableServerNotAskedAgain()
            throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            byte[] body = "<html><body>12,1,40,100,9,128,Night Song</body></html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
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

        // The stopped server's port no longer answers: the url is noted, the loading dialog stays.
        AudioItem dead = new AudioItem(live, "Dead Radio", "Off air", PlayerType.STREAM);
        showTrackInfo(dead).cancel();
        host.run();
        assertEquals(live, screen.mLastBad7Html);
        dialog = showTrackInfo(dead);
        assertEquals("Dead Radio", text(dialog, R.id.title_text));
        assertEquals(View.GONE, dialog.findViewById(R.id.shoutcast_text).getVisibility());
    }
}
