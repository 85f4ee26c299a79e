/*
 * Rebuilds an AudioCacheMap from the JSON array that AudioCacheSaver writes, with one object per
 * entry keyed uri, file, state, hits, code and cached. It broadcasts the map together with the
 * filename it came from. A read or JSON failure turns the reply into the ERROR action with no map
 * attached.
 */
package com.velletor.romantic.saudimusic;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;

/**
 * Reads the cache map that AudioCacheSaver wrote to the app's file of the given name and answers
 * with AudioCacheLoader.broadcast.LOADED, the map in its extras, or ERROR. A file not written yet
 * loads as an empty cache.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        AudioCacheMap cache = new AudioCacheMap();
        // The reply starts as LOADED and the catch switches it to ERROR, so one intent serves both
        // outcomes and both carry the filename.
        Intent result = new Intent("com.velletor.romantic.saudimusic.AudioCacheLoader.broadcast.LOADED");
        File file = getFileStreamPath(filename);
        try {
            if (file.exists()) {
                // The buffer is sized to the whole file and readFully fills it or throws, so the
                // parsed text is the complete file.
                byte[] data = new byte[(int) file.length()];
                try (DataInputStream in = new DataInputStream(openFileInput(filename))) {
                    in.readFully(data);
                }
                JSONArray entries = new JSONArray(new String(data, "UTF-8"));
                for (int i = 0; i < entries.length(); i++) {
                    JSONObject entry = entries.getJSONObject(i);
                    CacheItem item = new CacheItem(entry.getString("uri"));
                    item.file = entry.getString("file");
                    // valueOf accepts the stored name only when it matches a DownloadState
                    // constant.
                    item.state = DownloadState.valueOf(entry.getString("state"));
                    item.hits = entry.getInt("hits");
                    item.code = entry.getInt("code");
                    item.cached = entry.getBoolean("cached");
                    // Entries are keyed by uri, so a uri listed twice keeps its last entry.
                    cache.items.put(item.uri, item);
                }
            }
            // The map is attached only after every entry has parsed, so an ERROR reply never
            // carries a partial cache.
            result.putExtra(AudioCacheService.EXTRA_AUDIO_CACHE, cache);
        } catch (JSONException | IOException e) {
            result.setAction("com.velletor.romantic.saudimusic.AudioCacheLoader.broadcast.ERROR");
        }
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra(AudioCacheService.EXTRA_FILENAME, filename);
        sendBroadcast(result);
    }
}
