/*
 * Downloads remote files over HTTP into local paths, one request at a time on the IntentService
 * worker thread, and reports each step by broadcasts that echo the request's from-uri, to-path and
 * autoplay flag. A cancel is marked at once on the main thread in a set shared with the worker.
 * The worker checks that set between buffer reads and drops the mark when the cancel intent itself
 * reaches it. Status and content-type checks come before the target file is opened.
 */
package com.velletor.romantic.saudimusic;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads the FROM_URI of each intent over HTTP into its TO_PATH, one at a time, and answers
 * with FileDownloader.broadcast.DOWNLOADING, then DOWNLOADED, ERROR or CANCELLED.
 * FileDownloader.action.CANCEL stops the download of its FROM_URI.
 */
public class FileDownloader extends IntentService {
    static final String ACTION_CANCEL = "com.velletor.romantic.saudimusic.FileDownloader.action.CANCEL";
    /**
     * This set is written on the main thread and read on the worker, hence the synchronized
     * wrapper. It is keyed by from-uri, so a cancel hits whichever download of that uri is
     * running.
     */
    private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

    public FileDownloader() {
        // This is the worker thread's name; every intent, cancel included, is handled in arrival
        // order on that single thread.
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The worker is busy with the download to stop, so a cancel is noted here at once; the
        // queued intent clears the note once the worker gets to it.
        if (ACTION_CANCEL.equals(intent.getAction())) {
            cancelled.add(intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String from = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
        // Because intents are handled in order, the download this cancel targeted has already
        // ended or stopped when the cancel is handled here.
        if (ACTION_CANCEL.equals(intent.getAction())) {
            cancelled.remove(from);
            return;
        }
        File file = new File(intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH));
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(from).openConnection();
            String accept = intent.getStringExtra(AudioCacheService.EXTRA_ACCEPT_HEADER);
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            // Reading the code sends the request. Any status other than 200 (404, or 206 for
            // instance) ends the request with ERROR before any file is created.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                broadcast("com.velletor.romantic.saudimusic.FileDownloader.broadcast.ERROR", intent,
                        "HTTP " + code + " " + connection.getResponseMessage());
                return;
            }
            String type = connection.getContentType();
            ArrayList<String> unacceptable = intent.getStringArrayListExtra(AudioCacheService.EXTRA_UNACCEPTABLE_MIME_TYPES);
            if (type != null && unacceptable != null) {
                for (String refused : unacceptable) {
                    // This is a prefix match: a refused entry "text/" rejects "text/html;
                    // charset=utf-8". A missing content type or a missing list skips the check.
                    if (type.startsWith(refused)) {
                        broadcast("com.velletor.romantic.saudimusic.FileDownloader.broadcast.ERROR", intent,
                                "Unacceptable content type " + type);
                        return;
                    }
                }
            }
            // DOWNLOADING goes out only once the status and type checks have passed.
            broadcast("com.velletor.romantic.saudimusic.FileDownloader.broadcast.DOWNLOADING", intent, null);
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            boolean stopped = false;
            int n;
            try {
                while ((n = in.read(buffer)) != -1) {
                    // The chunk just read when the mark is seen is not written.
                    if (cancelled.contains(from)) {
                        stopped = true;
                        break;
                    }
                    out.write(buffer, 0, n);
                }
            } finally {
                // Closing in finally frees the file handle even when a read or write throws; the
                // catch below then deletes the partial file.
                out.close();
            }
            in.close();
            if (stopped) {
                // The partial file is removed, so TO_PATH never holds a truncated download after a
                // cancel.
                file.delete();
                broadcast("com.velletor.romantic.saudimusic.FileDownloader.broadcast.CANCELLED", intent, null);
            } else {
                broadcast("com.velletor.romantic.saudimusic.FileDownloader.broadcast.DOWNLOADED", intent, null);
            }
        } catch (IOException e) {
            // Whatever was written is removed, including an empty file created just before the
            // failure.
            file.delete();
            broadcast("com.velletor.romantic.saudimusic.FileDownloader.broadcast.ERROR", intent, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void broadcast(String action, Intent request, String error) {
        Intent intent = new Intent(action);
        // An intent filter must list every category of a broadcast to match it, so receivers of
        // these replies need the default category.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(AudioCacheService.EXTRA_FROM_URI, request.getStringExtra(AudioCacheService.EXTRA_FROM_URI));
        intent.putExtra(AudioCacheService.EXTRA_TO_PATH, request.getStringExtra(AudioCacheService.EXTRA_TO_PATH));
        // The flag defaults to false when the request did not carry it.
        intent.putExtra(AudioCacheService.EXTRA_AUTOPLAY, request.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false));
        if (error != null) {
            intent.putExtra(AudioCacheService.EXTRA_ERROR_MESSAGE, error);
        }
        sendBroadcast(intent);
    }
}
