package com.velletor.romantic.saudimusic;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads and saves a playlist as a JSON file in the app's files dir, stamped with the time it was
 * written. A playlist manager sets {@link #state} to CANCELLED from another thread to stop a load.
 */
class PlaylistStore extends PlaylistTask {

    /** When the file was written, in ms since the epoch. */
    long timestamp = 0;
    private volatile boolean failed = false;
    private Playlist playlist;
    private JSONObject json;

    PlaylistStore() {
    }

    PlaylistStore(Playlist aPlaylist) {
        playlist = aPlaylist;
    }

    /** The last load or save ended in an error. */
    boolean isFailed() {
        return failed;
    }

    /**
     * Reads the file and its timestamp. Throws FileNotFoundException when there is no such file
     * and IOException when it cannot be read or is not a saved playlist. Does nothing once
     * cancelled; a cancel that arrives while reading leaves the state CANCELLED.
     */
    void load(Context aContext, String aFilename) throws IOException {
        if (!begin())
            return;
        try {
            InputStream in = aContext.openFileInput(aFilename);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; )
                    bytes.write(buffer, 0, n);
            } finally {
                in.close();
            }
            json = new JSONObject(bytes.toString("UTF-8"));
            timestamp = json.getLong("timestamp");
            playlist = null;
        } catch (IOException e) {
            failed = true;
            throw e;
        } catch (JSONException e) {
            failed = true;
            throw new IOException(aFilename + " is not a saved playlist", e);
        } finally {
            end();
        }
    }

    /** The playlist given to the constructor or read by load, or null if it cannot be read. */
    Playlist getPlaylist(Context aContext) {
        if (playlist == null && json != null)
            try {
                JSONArray items = json.getJSONArray("tracks");
                List<AudioItem> tracks = new ArrayList<AudioItem>();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    tracks.add(new AudioItem(item.getString("uri"), item.optString("title", null),
                            item.optString("description", null),
                            PlayerType.valueOf(item.getString("type"))));
                }
                playlist = new Playlist(json.optString("id", null), json.optString("title", null), tracks);
                playlist.subtitle = json.optString("subtitle", null);
                playlist.description = json.optString("description", null);
                playlist.artwork = json.optString("artwork", null);
                playlist.folder = json.optString("folder", null);
                playlist.setPlayOrder(PlayOrder.valueOf(json.getString("playOrder")));
                playlist.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
            } catch (JSONException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        return playlist;
    }

    /** Writes the playlist with the time now. Throws IOException when it cannot be written. */
    void save(Context aContext, String aFilename) throws IOException {
        begin();
        try {
            JSONObject out = new JSONObject();
            out.put("timestamp", timestamp = System.currentTimeMillis());
            out.putOpt("id", playlist.getId());
            out.putOpt("title", playlist.getTitle());
            out.putOpt("subtitle", playlist.getSubtitle());
            out.putOpt("description", playlist.getDescription());
            out.putOpt("artwork", playlist.getArtwork());
            out.putOpt("folder", playlist.getFolder());
            out.put("playOrder", playlist.getPlayOrder().name());
            out.put("repeatMode", playlist.getRepeatMode().name());
            JSONArray tracks = new JSONArray();
            for (AudioItem item : playlist.getTracks())
                tracks.put(new JSONObject().put("uri", item.getUri()).putOpt("title", item.getTitle())
                        .putOpt("description", item.getDescription())
                        .put("type", item.getPlayerType().name()));
            out.put("tracks", tracks);
            OutputStream file = aContext.openFileOutput(aFilename, Context.MODE_PRIVATE);
            try {
                file.write(out.toString().getBytes("UTF-8"));
            } finally {
                file.close();
            }
        } catch (JSONException e) {
            failed = true;
            throw new IOException(e);
        } catch (IOException e) {
            failed = true;
            throw e;
        } finally {
            end();
        }
    }

    /** Starts a task unless it was cancelled first. */
    private boolean begin() {
        if (isCancelled())
            return false;
        state = TaskState.RUNNING;
        failed = false;
        return true;
    }

    private void end() {
        if (state == TaskState.RUNNING)
            state = TaskState.FINISHED;
    }
}
