package com.velletor.romantic.saudimusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** Audio98150 opened from the launcher: its expanded playlist, a remote track played, track info. */
@RunWith(RobolectricTestRunner.class)
public class Audio98150Test {

    private static final String SONG = "http://127.0.0.1:8080/audio98150/song2.mp3";

    @Test
    public void expandsItsPlaylistPlaysTheTappedTrackAndShowsItsTags() throws Exception {
        AndroidHost host = new AndroidHost();
        Audio98150 screen = host.open(Audio98150.class);
        // The remote track makes the playlist expandable: the playlist manager builds it.
        ListView list = screen.getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Evening Song", ((AudioItem) list.getAdapter().getItem(1)).getTitle());

        host.playRow(screen, 1, "Evening Song");
        assertEquals(SONG, host.audioService.getCurrentItem().getUri());

        ShadowMediaMetadataRetriever.addMetadata(SONG, MediaMetadataRetriever.METADATA_KEY_ARTIST,
                "Ann");
        host.checkTrackInfo(screen, 1, "Evening Song", R.id.artist_text, "Ann");
    }

    @Test
    public void aNewScreenTakesOverThePlayingTrackFromTheServicesCopy() throws Exception {
        AndroidHost host = new AndroidHost();
        host.playRow(host.open(Audio98150.class), 1, "Evening Song");

        // A second screen loads its own copy of the playlist while the service plays the first's.
        Audio98150 second = host.open(Audio98150.class);
        assertTrue(second.isPlayingPlaylist());
        assertEquals(1, second.playlist.getCurrentIndex());
        assertEquals(PlayerState.Playing, second.playlist.getPlayerState());
    }
}
