/*
 * Turns the parcelled AudioCacheMap into a JSON array, one object per entry in the map's insertion
 * order, using the keys AudioCacheLoader reads back. It then replaces the named private file with
 * that array as UTF-8 text.
 */
package com.velletor.romantic.saudimusic;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the cache map of the intent, as JSON, to the app's file of the given name, and answers
 * with AudioCacheSaver.broadcast.SAVED or ERROR.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        AudioCacheMap cache = (AudioCacheMap) intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE);
        String action = "com.velletor.romantic.saudimusic.AudioCacheSaver.broadcast.SAVED";
        try {
            JSONArray entries = new JSONArray();
            for (CacheItem item : cache.items.values()) {
                entries.put(new JSONObject().put("uri", item.uri).put("file", item.file)
                        .put("state", item.state.name()).put("hits", item.hits)
                        .put("code", item.code).put("cached", item.cached));
            }
            // MODE_PRIVATE without append replaces any earlier contents, so after a successful
            // write the file holds just this map.
            OutputStream out = openFileOutput(filename, MODE_PRIVATE);
            try {
                out.write(entries.toString().getBytes("UTF-8"));
            } finally {
                // Closing in finally releases the stream even when the write throws, and that
                // IOException still reaches the catch and yields ERROR.
                out.close();
            }
        } catch (JSONException | IOException e) {
            action = "com.velletor.romantic.saudimusic.AudioCacheSaver.broadcast.ERROR";
        }
        // Both SAVED and ERROR replies carry the filename, so a receiver can match them to its
        // request.
        Intent result = new Intent(action);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra(AudioCacheService.EXTRA_FILENAME, filename);
        sendBroadcast(result);
    }
}
