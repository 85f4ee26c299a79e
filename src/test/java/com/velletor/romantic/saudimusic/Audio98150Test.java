package com.velletor.romantic.saudimusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** Audio98150 opened from the launcher: its expanded playlist, a remote track played, track info. */
@RunWith(RobolectricTestRunner.class)
public class Audio98150Test {

    private static final String SONG = "http://127.0.0.1:8080/audio98150/song2.mp3";

    @Test
    public void expandsItsPlaylistPlaysTheTappedTrackAndShowsItsTags() throws Exception {
        AndroidHost host = new AndroidHost();
        Audio98150 screen = (Audio98150) host.open(host.startLauncher(),
                Arrays.asList(UiHelper.SCREENS).indexOf("Audio98150"));
        // The remote track makes the playlist expandable: the playlist manager builds it.
        ListView list = screen.getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Evening Song", ((AudioItem) list.getAdapter().getItem(1)).getTitle());

        shadowOf(list).performItemClick(1);
        host.run();
        assertEquals(PlayerState.Playing, host.audioService.getPlayerState());
        assertEquals(SONG, host.audioService.getCurrentItem().getUri());
        assertEquals("Evening Song", text(screen, R.id.track_title));
        assertEquals("0:02", text(screen, R.id.time_total));
        assertEquals("0:00", text(screen, R.id.time_current));

        ShadowMediaMetadataRetriever.addMetadata(SONG, MediaMetadataRetriever.METADATA_KEY_ARTIST,
                "Ann");
        RoboMenuItem trackInfo = new RoboMenuItem(1);
        trackInfo.setGroupId(6);
        assertTrue(screen.onContextItemSelected(trackInfo));
        host.run();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Evening Song",
                ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Ann", ((TextView) dialog.findViewById(R.id.artist_text)).getText().toString());
    }

    @Test
    public void aNewScreenTakesOverThePlayingTrackFromTheServicesCopy() throws Exception {
        AndroidHost host = new AndroidHost();
        Audio98150 first = (Audio98150) host.open(host.startLauncher(),
                Arrays.asList(UiHelper.SCREENS).indexOf("Audio98150"));
        shadowOf(first.getListView()).performItemClick(1);
        host.run();

        // A second screen loads its own copy of the playlist while the service plays the first's.
        Audio98150 second = (Audio98150) host.open(host.startLauncher(),
                Arrays.asList(UiHelper.SCREENS).indexOf("Audio98150"));
        assertTrue(second.isPlayingPlaylist());
        assertEquals(1, second.playlist.getCurrentIndex());
        assertEquals(PlayerState.Playing, second.playlist.getPlayerState());
    }

    private static String text(Audio98150 screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
