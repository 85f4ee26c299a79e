/*
 * Drives AudioCacheService end to end under Robolectric. Each test starts it with an intent, then
 * plays Android's part by starting the worker service it queued (FileDownloader, AudioCacheSaver
 * or AudioCacheLoader). It then polls the recorded broadcasts until the expected one appears. A
 * local HttpServer is created before each test on a port the OS picks and is stopped after it; it
 * serves a fixed body at /track.mp3 and a 404 at /missing.mp3. The tests check per-URI cache
 * state, the file written for a download, and that a saved cache file loads into a new service
 * instance with equal items.
 */
package com.velletor.romantic.saudimusic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/** AudioCacheService with the services it hands work to, against an HTTP server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class CacheServiceTest {
    /**
     * Served as the body of /track.mp3; the download test compares the cached file against it byte
     * for byte.
     */
    private static final byte[] TRACK = "ID3 not really an mp3, but bytes to cache".getBytes();
    private HttpServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Reports external storage as mounted, so any code that checks the storage state before
        // writing finds it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 lets the OS choose a free port, and url() reads it back from getAddress, so no
        // test depends on a fixed port; the backlog of 0 leaves the queue length to the system
        // default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/track.mp3", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "audio/mpeg");
            // Giving the exact length sends a Content-Length of TRACK.length bytes rather than a
            // chunked body.
            exchange.sendResponseHeaders(200, TRACK.length);
            exchange.getResponseBody().write(TRACK);
            exchange.close();
        });
        server.createContext("/missing.mp3", exchange -> {
            // A length of -1 means the 404 response carries no body at all.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, without waiting for open exchanges to finish.
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * With a null service, builds a new one and delivers the intent through Robolectric's
     * lifecycle, create then startCommand with startId 1. Otherwise it calls onStartCommand on the
     * given instance with startId 2, so a later request acts on the same in-memory cache. The
     * intent carries one string extra under the given key.
     */
    private AudioCacheService start(AudioCacheService service, String action, String extra, String value) {
        Intent intent = new Intent(action, null, app, AudioCacheService.class).putExtra(extra, value);
        if (service == null) {
            return Robolectric.buildService(AudioCacheService.class, intent).create().startCommand(0, 1).get();
        }
        service.onStartCommand(intent, 0, 2);
        return service;
    }

    /** Runs the service the cache service started, as Android would. */
    private void runStarted(Class<? extends Service> type) {
        // Pops the next recorded startService intent, which Robolectric does not start by itself,
        // so this checks that it targets the expected class and then builds and starts that
        // service; each call handles one queued start.
        Intent next = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), next.getComponent().getClassName());
        Robolectric.buildService(type, next).create().startCommand(0, 1);
    }

    /**
     * Polls up to 1000 rounds with a 10 ms sleep, about 10 seconds in all, and idles the main
     * looper each round so posted work and broadcasts run. It returns the first recorded broadcast
     * with the action; the list is never cleared, so an earlier broadcast with the same action
     * would match at once.
     */
    private Intent await(String action) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if (action.equals(sent.getAction())) {
                    return sent;
                }
            }
            Thread.sleep(10);
        }
        // fail throws, so the null return below only satisfies the compiler.
        fail("no broadcast " + action);
        return null;
    }

    @Test
    public void downloadPutsTrackInCacheAndDeleteTakesItOut() throws Exception {
        String uri = url("/track.mp3");
        AudioCacheService service = start(null, AudioCacheService.ACTION_DOWNLOAD, AudioCacheService.EXTRA_FROM_URI, uri);
        // Right after the request, before the downloader has run, the item must already report
        // QUEUED.
        assertEquals(DownloadState.QUEUED, service.getStatus(uri));
        runStarted(FileDownloader.class);
        Intent done = await(AudioCacheService.BROADCAST_DOWNLOAD_COMPLETED);

        // The completion broadcast's EXTRA_TO_PATH must name the same file that getFilePath
        // resolves for the URI.
        File file = new File(service.getFilePath(uri));
        assertEquals(file.getPath(), done.getStringExtra(AudioCacheService.EXTRA_TO_PATH));
        assertArrayEquals(TRACK, Files.readAllBytes(file.toPath()));
        assertEquals(DownloadState.DOWNLOADED, service.getItem(uri).getState());
        assertTrue(service.isCached(uri));

        // The delete goes to the same instance with startId 2, so it acts on the cache that holds
        // the finished download.
        start(service, AudioCacheService.ACTION_DELETE, AudioCacheService.EXTRA_FROM_URI, uri);
        Intent deleted = await(AudioCacheService.BROADCAST_ITEM_DELETED);
        assertEquals(uri, deleted.getStringExtra(AudioCacheService.EXTRA_FROM_URI));
        assertFalse(file.exists());
        assertFalse(service.isCached(uri));
    }

    @Test
    public void urlAnswering404EndsInError() throws Exception {
        String uri = url("/missing.mp3");
        AudioCacheService service = start(null, AudioCacheService.ACTION_DOWNLOAD, AudioCacheService.EXTRA_FROM_URI, uri);
        runStarted(FileDownloader.class);
        Intent error = await(AudioCacheService.BROADCAST_ERROR);

        // The error text must mention the HTTP status 404 served by /missing.mp3.
        assertTrue(error.getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE).contains("404"));
        assertEquals(DownloadState.ERROR, service.getStatus(uri));
        assertFalse(service.isCached(uri));
        // A failed download must leave no file at the cache path.
        assertFalse(new File(service.getFilePath(uri)).exists());
    }

    @Test
    public void savedCacheLoadsBackWithTheSameItems() throws Exception {
        // Created but never started; the setters below fill its cache directly.
        AudioCacheService saving = Robolectric.buildService(AudioCacheService.class).create().get();
        saving.setFile("http://host/a.mp3", "a.mp3");
        saving.setCached("http://host/a.mp3", true);
        saving.setHits("http://host/a.mp3", 3);
        // b.ogg gets only a status code and the ERROR state, with no file, so the round trip also
        // covers an entry that was never cached.
        saving.setStatusWithCode("http://host/b.ogg", 404, DownloadState.ERROR);
        start(saving, AudioCacheService.ACTION_SAVE_CACHE, AudioCacheService.EXTRA_FILENAME, "test_cache.dat");
        runStarted(AudioCacheSaver.class);
        await(AudioCacheService.BROADCAST_CACHE_SAVED);

        // A fresh instance loads the same file name, so matching items below can only come from
        // what was saved.
        AudioCacheService loaded = start(null, AudioCacheService.ACTION_LOAD_CACHE, AudioCacheService.EXTRA_FILENAME, "test_cache.dat");
        runStarted(AudioCacheLoader.class);
        await(AudioCacheService.BROADCAST_CACHE_LOADED);

        for (String uri : new String[] {"http://host/a.mp3", "http://host/b.ogg"}) {
            CacheItem before = saving.getItem(uri);
            CacheItem after = loaded.getItem(uri);
            assertTrue(loaded.hasEntry(uri));
            assertEquals(before.file, after.file);
            assertEquals(before.getState(), after.getState());
            assertEquals(before.hits, after.hits);
            assertEquals(before.code, after.code);
            assertEquals(before.isCached(), after.isCached());
        }
        // Equal file names must also resolve to the same full path in the new instance.
        assertEquals(saving.getFilePath("http://host/a.mp3"), loaded.getFilePath("http://host/a.mp3"));
    }
}
