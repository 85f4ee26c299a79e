/*
 * Drives the Audio98140 screen through an AndroidHost that opens a fresh screen before each test.
 * The tests tap rows, click buttons and pick menu items, then check AudioService state, toasts,
 * dialogs and started intents. Fake artist metadata is fed through Robolectric's retriever shadow.
 * Shoutcast status pages come from a local HttpServer; the page text and a request count live in
 * one-element arrays that the test and the server both see, so the test can change the page
 * between lookups and read the count afterwards.
 */
package com.velletor.romantic.saudimusic;

import static com.velletor.romantic.saudimusic.AndroidHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.sun.net.httpserver.HttpServer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/** Audio98140 opened from the launcher, its tracks played in AudioService, its menus used. */
@RunWith(RobolectricTestRunner.class)
public class Audio98140Test {

    /**
     * The uri the second row's item must carry, and also the key under which fake artist metadata
     * is registered, so both uses must agree.
     */
    private static final String SONG = "http://127.0.0.1:8080/audio98140/song2.mp3";

    private AndroidHost host;
    private Audio98140 screen;

    @Before
    public void openFromLauncher() throws Exception {
        host = new AndroidHost();
        screen = host.open(Audio98140.class);
    }

    /**
     * Wraps a RoboMenuItem with the given id in MenuItemWrapper, so onOptionsItemSelected gets the
     * ActionBarSherlock item type. It then runs the host before returning the screen's handled
     * flag, so callers' assertions come after that run.
     */
    private boolean select(int id) {
        boolean handled = screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(id)));
        host.run();
        return handled;
    }

    @Test
    public void tappedTrackPlaysWithTitleAndTimesAndTheButtonsAct() {
        ListView list = screen.getListView();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Evening Song", ((AudioItem) list.getAdapter().getItem(1)).getTitle());

        host.playRow(screen, 1, "Evening Song");
        assertEquals(SONG, host.audioService.getCurrentItem().getUri());
        // A null convertView makes the adapter build a fresh row, so row_current shows the
        // adapter's current marking rather than a recycled view's.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.row_current).getVisibility());

        host.click(screen, R.id.pause);
        assertEquals(PlayerState.Paused, host.audioService.getPlayerState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.pause).getVisibility());

        // Next from row 1 moves to row 2, "Live Radio", and the title view must follow the
        // service.
        host.click(screen, R.id.next);
        assertEquals("Live Radio", host.audioService.getCurrentItem().getTitle());
        assertEquals("Live Radio", text(screen, R.id.track_title));

        // Stop is a menu entry, not a button, so it goes through select and must report itself
        // handled.
        assertTrue(select(R.id.stop));
        assertEquals(PlayerState.Stopped, host.audioService.getPlayerState());
    }

    @Test
    public void indicatorsChangeTheModesAndANewScreenReadsThemBack() {
        host.click(screen, R.id.indicator_shuffle_box);
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        host.click(screen, R.id.indicator_repeat_box);
        assertEquals("Repeating the current song", ShadowToast.getTextOfLatestToast());

        // Built with Robolectric directly, not through the host. It still reads shuffle and
        // repeat-one, so the modes set by the indicators outlive the first screen.
        Audio98140 next = Robolectric.buildActivity(Audio98140.class).setup().get();
        assertEquals(PlayOrder.SHUFFLE, next.getPlaylistMode());
        assertEquals(RepeatMode.ONE_TRACK, next.getRepeatMode());
    }

    @Test
    public void trackInfoShareAboutAndUp() {
        // Registered before the lookup, so the info for SONG finds artist "Ann".
        ShadowMediaMetadataRetriever.addMetadata(SONG, MediaMetadataRetriever.METADATA_KEY_ARTIST,
                "Ann");
        host.checkTrackInfo(screen, 1, "Evening Song", R.id.artist_text, "Ann");

        assertTrue(select(R.id.share));
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Listening to "));

        assertTrue(select(R.id.about));
        TextView version = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.app_version);
        assertEquals("Version 1.0", version.getText().toString());

        // The Up item must start MainActivity with FLAG_ACTIVITY_CLEAR_TOP set and finish this
        // screen.
        assertTrue(select(android.R.id.home));
        Intent up = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void liveStreamInfoShowsTheServerStatusAndABadPageIsNotAskedForAgain() throws Exception {
        // Traced through the expected text: 5 becomes "Listeners: 5", 4 becomes "(4 unique)", 9
        // the peak, 100 the maximum, 128 the bitrate, and "Song X" is added to the title after a
        // blank line.
        String[] page = { "<html><body>5,1,9,100,4,128,Song X</body></html>" };
        int[] requests = { 0 };
        HttpServer server = AndroidHost.startShoutcast(page, requests);
        try {
            String uri = "http://127.0.0.1:" + server.getAddress().getPort() + "/live";
            // Swaps in a one-item stream playlist pointing at the local server's /live, so row 0
            // is that stream.
            screen.playlist = new Playlist("live", "Live",
                    Arrays.asList(new AudioItem(uri, "Radio", "", PlayerType.STREAM)));
            host.checkTrackInfo(screen, 0, "Radio\n\nSong X", R.id.shoutcast_text,
                    "Stream is online\nListeners: 5 (4 unique)\nPeak listeners: 9\n"
                    + "Maximum listeners: 100\nBitrate: 128 kbps");

            // Changed in place, and the next lookup is expected to see the new text.
            page[0] = "<html><body>not a status line</body></html>";
            // The failed lookup notes the url and shows the item's own info.
            host.showTrackInfo(screen, 0);
            assertEquals(uri, screen.lastBadHtml);
            assertEquals("Radio", screen.trackInfoTitle);
            host.showTrackInfo(screen, 0);
            // Two requests in all, the good lookup and the failed one. The second showTrackInfo
            // for the noted url does not reach the server and clears the Shoutcast text.
            assertEquals(2, requests[0]);
            assertEquals("Radio", screen.trackInfoTitle);
            assertEquals("", screen.trackInfoShoutcast);
        } finally {
            // Stopped in finally with no delay, so the port is let go even when an assertion
            // fails.
            server.stop(0);
        }
    }
}
