/*
 * Exercises Audio98141_PlaylistManager by calling its handler directly on the test thread, so each
 * request has finished before its broadcasts are read. Requests are full action names built from a
 * fixed prefix, with extras under a separate prefix. The current playlist is held in a static
 * field, so setUp clears it before creating a fresh service. One test follows a playlist from
 * NOT_FOUND, through expanding from resource arrays and saving to a JSON file, to loading it back
 * and then being rejected as STALE under a short maximum age. The other checks that after a
 * CANCEL, later load and expand requests report cancellation.
 */
package com.velletor.romantic.saudimusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Audio98141's playlist manager, started as Android starts it, loading, expanding and saving. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

    /**
     * Action and broadcast names are this prefix plus .action. or .broadcast. and then the name.
     */
    private static final String PREFIX = "com.velletor.romantic.saudimusic.Audio98141.PlaylistManager";
    /**
     * Extras, including the STATUS extra read from broadcasts, use this separate prefix, which has
     * no Audio98141 segment.
     */
    private static final String EXTRA = "com.velletor.romantic.saudimusic.PlaylistManager.extra.";
    private static final String FILE = "Audio98141_playlist.json";

    private Application app;
    private Audio98141_PlaylistManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The playlist is static, so without this reset a value left by an earlier test would
        // carry into the next one.
        Audio98141_PlaylistManager.setCurrentPlaylist(null);
        manager = Robolectric.buildService(Audio98141_PlaylistManager.class).create().get();
    }

    /**
     * Runs one request as the service's worker thread does. Only a CANCEL goes through
     * onStartCommand, which acts on it at once; its queued copy does nothing.
     */
    private Intent send(String action, Intent intent) {
        // The request name becomes the suffix of the full action; for example, LOAD gives
        // PREFIX.action.LOAD.
        intent.setAction(PREFIX + ".action." + action);
        if ("CANCEL".equals(action))
            manager.onStartCommand(intent, 0, 1);
        else
            manager.onHandleIntent(intent);
        // Returns only the newest broadcast, or null if none has been sent yet, so a request that
        // sends two broadcasts (expand with save) needs the full list instead.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }

    private Intent load() {
        return send("LOAD", new Intent().putExtra(EXTRA + "FILENAME", FILE));
    }

    /**
     * maxAge is in milliseconds; the test expects a saved playlist older than this to load as
     * STALE.
     */
    private Intent load(long maxAge) {
        return send("LOAD", new Intent().putExtra(EXTRA + "FILENAME", FILE)
                .putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge));
    }

    private Intent expand(boolean save) {
        // The screen hands over its empty playlist first, as Audio98141.expandPlaylist does.
        Audio98141_PlaylistManager.setCurrentPlaylist(new PlaylistExpander(app)
                .setPath("Audio98141/playlist_536383_524350_98141").build());
        return send("EXPAND", new Intent()
                .putExtra(EXTRA + "FILES_RES_ID", R.array.Audio98141_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio98141_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio98141_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio98141_track_types)
                .putExtra(EXTRA + "FILENAME", FILE)
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", save));
    }

    /**
     * Flattens each track to uri|title|player type, so two playlists compare as ordered lists of
     * strings.
     */
    private static List<String> describe(Playlist playlist) {
        List<String> tracks = new ArrayList<String>();
        for (AudioItem item : playlist.getTracks())
            tracks.add(item.getUri() + "|" + item.getTitle() + "|" + item.getPlayerType());
        return tracks;
    }

    @Test
    public void loadIsNotFoundUntilExpandSavesThenGivesTheTracksBackUntilStale()
            throws InterruptedException {
        // With no saved file yet, the load must report NOT_FOUND.
        Intent missing = load();
        assertEquals(PREFIX + ".broadcast.PLAYLIST_NOT_LOADED", missing.getAction());
        assertEquals("NOT_FOUND", missing.getStringExtra(EXTRA + "STATUS"));

        // Index 0 already holds the NOT_FOUND broadcast, and this list is read again after
        // expanding. Saving while expanding must therefore add exactly EXPANDED at index 1 and
        // SAVED at index 2.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        expand(true);
        assertEquals(PREFIX + ".broadcast.PLAYLIST_EXPANDED", sent.get(1).getAction());
        assertEquals(PREFIX + ".broadcast.PLAYLIST_SAVED", sent.get(2).getAction());
        Playlist expanded = Audio98141_PlaylistManager.getCurrentPlaylist();
        String[] files = app.getResources().getStringArray(R.array.Audio98141_track_files);
        assertEquals(files.length, expanded.size());
        // Track 1 is checked against the raw files array, and it must get the REMOTE player type.
        assertEquals(files[1], expanded.getItem(1).getUri());
        assertEquals(PlayerType.REMOTE, expanded.getItem(1).getPlayerType());
        // The expected folder is the first segment of the path given to PlaylistExpander.
        assertEquals("Audio98141", expanded.getFolder());

        // Clearing the static playlist means getCurrentPlaylist can only be non-null below if the
        // load succeeds.
        Audio98141_PlaylistManager.setCurrentPlaylist(null);
        assertEquals(PREFIX + ".broadcast.PLAYLIST_LOADED", load().getAction());
        Playlist loaded = Audio98141_PlaylistManager.getCurrentPlaylist();
        assertNotNull(loaded);
        assertEquals(describe(expanded), describe(loaded));
        assertEquals(expanded.getFolder(), loaded.getFolder());

        // After sleeping 20 ms, a load with a 10 ms maximum age sees a file at least 20 ms old, so
        // it must come back as STALE.
        Thread.sleep(20);
        Intent stale = load(10);
        assertEquals(PREFIX + ".broadcast.PLAYLIST_NOT_LOADED", stale.getAction());
        assertEquals("STALE", stale.getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void cancelEndsLoadAndExpandAsCancelled() {
        // CANCEL goes through onStartCommand and takes effect at once; the load and expand
        // requests after it must end as cancelled.
        send("CANCEL", new Intent());
        assertEquals("CANCELLED_LOADING", load().getStringExtra(EXTRA + "STATUS"));
        // A cancelled expand is reported through the ERROR broadcast, with CANCELLED_EXPANDING as
        // its status.
        Intent sent = expand(false);
        assertEquals(PREFIX + ".broadcast.ERROR", sent.getAction());
        assertEquals("CANCELLED_EXPANDING", sent.getStringExtra(EXTRA + "STATUS"));
    }
}
