/*
 * An Android IntentService that loads, expands and saves one playlist kept in a static field,
 * reporting each outcome by broadcast. LOAD, EXPAND and SAVE intents are handled one at a time on
 * the worker thread in onHandleIntent. A CANCEL intent is intercepted in onStartCommand on the
 * main thread, where it marks the current store or expander cancelled. Each step writes a
 * PlaylistStatus to a field and to private SharedPreferences, which static helpers read so other
 * components can check progress without an instance. Failures and cancels end in an ERROR
 * broadcast carrying that status.
 */
package com.velletor.romantic.saudimusic;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio98154_PlaylistManager extends IntentService {

    /**
     * Shared through the static getPlaylist and setPlaylist by every instance; LOAD and EXPAND
     * overwrite it only after they succeed.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because the worker thread replaces it on each load or save, while onStartCommand
     * and onDestroy read it and set its state from the main thread.
     */
    private volatile PlaylistStore playlistStore;

    private volatile PlaylistExpander expander;

    /**
     * Mirror of the last status passed to setStatus; the broadcasts that report status read this
     * field, so setStatus must run first.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set on the main thread and checked on the worker thread; a newly created service instance
     * starts with it false.
     */
    private volatile boolean cancelled;  // this is never made false after set true

    public Audio98154_PlaylistManager () {
        // The name given here is the name of the IntentService worker thread.
        super("Audio98154_PlaylistManager");
    }

    /**
     * Null until a successful LOAD or EXPAND, or a setPlaylist call, stores a playlist.
     */
    static Playlist getPlaylist () {
        return currentPlaylist;
    }

    /**
     * Gives back a playlist only after a load with no cancel or failure whose age fits maxAge;
     * every other path returns null and records the reason in status.
     */
    private Playlist loadPlaylist (String internalFilename, long maxAge) {
        Playlist playlist = null;
        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // The clock is read before loading, so age is measured from the start of the load.
                long now = System.currentTimeMillis();
                playlistStore.load(Audio98154_PlaylistManager.this, internalFilename);
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    long age = now - playlistStore.timestamp;
                    // maxAge of zero or below disables the limit. Under the 86,400,000 ms default,
                    // a file stamped 90,000,000 ms ago fails the test and becomes STALE, and so
                    // does a future timestamp, whose age is negative.
                    if (maxAge <= 0 || age >= 0 && age <= maxAge) {
                        playlist = playlistStore.getPlaylist(Audio98154_PlaylistManager.this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (playlistStore.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the status that setStatus committed; it returns UNKNOWN if none has been written yet.
     */
    static PlaylistStatus getStatus (ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences("com.velletor.romantic.saudimusic.Audio98154.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            // Enum.valueOf throws IllegalArgumentException if the stored text matches no
            // PlaylistStatus constant.
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Gives EXPAND and SAVE a playlist to work on without a prior LOAD.
     */
    static void setPlaylist (Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Needs a non-null playlist and a non-null, non-empty filename. A successful save broadcasts
     * PLAYLIST_SAVED; rejected input or an IOException ends in ERROR_SAVING plus an ERROR
     * broadcast.
     */
    private void savePlaylist (Playlist playlist, String internalFilename) {
        if (playlist != null && internalFilename != null && !"".equals(internalFilename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStore(playlist);
            if (playlistStore == null) {
                return;
            }
            try {
                playlistStore.save(Audio98154_PlaylistManager.this, internalFilename);
                setStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction("com.velletor.romantic.saudimusic.Audio98154.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME", internalFilename);
                sendBroadcast(intent);
                // Returning here keeps the error tail from overwriting SAVED.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached for rejected input or a failed save; a null filename is left out of the
        // broadcast.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(internalFilename, null);
    }

    /**
     * commit writes synchronously, so a receiver of the broadcast that follows already reads this
     * status through getStatus.
     */
    private void setStatus (PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences("com.velletor.romantic.saudimusic.Audio98154.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * The status extra is taken from the field, so setStatus must come first; the filename and ID
     * extras are added only when non-null.
     */
    private void broadcastError (String filename, String playlistID) {
        Intent intent = new Intent();
        intent.setAction("com.velletor.romantic.saudimusic.Audio98154.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistID != null) {
            intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.PLAYLIST_ID", playlistID);
        }
        sendBroadcast(intent);
    }

    /**
     * These checks read the last committed status, not the live state of the worker thread.
     */
    static boolean isExpanding (ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding (ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding (ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate () {
        super.onCreate();
    }

    @Override
    public void onDestroy () {
        // Cancels a pending or running load or expansion, but leaves the store alone while status
        // is SAVING so a save in progress is not marked cancelled.
        if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
            playlistStore.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.requestCancellation();
        }
        super.onDestroy();
    }

    /**
     * Handles queued intents one at a time on the worker thread by action; a null intent or an
     * unrecognised action is ignored.
     */
    @Override
    protected void onHandleIntent (Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.velletor.romantic.saudimusic.Audio98154.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                // load a playlist
                String filename = intent.getStringExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME");
                // The default limit is 86,400,000 ms, which is 24 hours.
                long maxAge = intent.getLongExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Three sources count as a cancel: the CANCEL flag, this load's store, and an
                    // expander left from an earlier EXPAND.
                    if (!cancelled && (playlistStore == null || !playlistStore.isCancelled()) && (expander == null || !expander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent resIntent = new Intent();
                                resIntent.setAction("com.velletor.romantic.saudimusic.Audio98154.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                resIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Stored before broadcasting, so a receiver calling getPlaylist
                                // sees the loaded playlist.
                                currentPlaylist = playlist;
                                resIntent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(resIntent);
                            }
                        } else {
                            Intent resIntent = new Intent();
                            resIntent.setAction("com.velletor.romantic.saudimusic.Audio98154.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            resIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // This is whatever status loadPlaylist left, such as STALE,
                            // NOT_FOUND or ERROR_LOADING.
                            resIntent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.STATUS", status.name());
                            resIntent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(resIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
            }
            else if ("com.velletor.romantic.saudimusic.Audio98154.PlaylistManager.action.EXPAND".equals(action)) {
                // Builds a new playlist from the current tracks plus four string-array resources,
                // replaces the current playlist with it, and optionally saves it.
                setStatus(PlaylistStatus.EXPANDING);
                // expand the current playlist
                Playlist originalPlaylist = currentPlaylist;
                if (originalPlaylist != null) {
                    String originalPlaylistID = originalPlaylist.getId();
                    Playlist expandedPlaylist = null;
                    // Each ID must name an existing string-array resource; getStringArray throws
                    // Resources.NotFoundException otherwise, and also for the default of 0.
                    int filesResID = intent.getIntExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResID = intent.getIntExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResID = intent.getIntExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResID = intent.getIntExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME");
                    boolean saveAfterExpand = true;
                    // For example, a true flag with a null filename keeps saveAfterExpand true,
                    // and savePlaylist then reports ERROR_SAVING for the missing name.
                    if ("".equals(filename) || !intent.getBooleanExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) {
                        saveAfterExpand = false;
                    }
                    // Clearing the expander stops the check below from sending a second ERROR
                    // broadcast for the same cancel.
                    if (cancelled) {
                        expander = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylist.getId());
                    } else if (originalPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander goes into the field before build runs, so a CANCEL
                            // handled on the main thread can call requestCancellation on it.
                            expander = new PlaylistExpander(originalPlaylist.getId(), originalPlaylist.getTitle());
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResID);
                                String[] titles = resources.getStringArray(titlesResID);
                                String[] descriptions = resources.getStringArray(descriptionsResID);
                                String[] trackTypes = resources.getStringArray(trackTypesResID);
                                expandedPlaylist = expander
                                        .withTracks(originalPlaylist.getTracks())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // Checked before the result, so a playlist built after a cancel is neither
                    // stored nor reported as expanded.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylistID);
                    }
                    else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent resIntent = new Intent();
                            resIntent.setAction("com.velletor.romantic.saudimusic.Audio98154.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            resIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast and the optional save, so both see the
                            // expanded playlist.
                            currentPlaylist = expandedPlaylist;
                            resIntent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(resIntent);
                        }
                        if (saveAfterExpand) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else if (!cancelled) {  // a cancel was reported above
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, originalPlaylistID);
                    }
                } else {
                    // No current playlist means there is no ID to attach, so only the status is
                    // sent.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ("com.velletor.romantic.saudimusic.Audio98154.PlaylistManager.action.SAVE".equals(action)) {
                // Saves whatever currentPlaylist holds; a null playlist ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                // save the current playlist
                savePlaylist(currentPlaylist, intent.getStringExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME"));
            }
            else if ("com.velletor.romantic.saudimusic.Audio98154.PlaylistManager.action.CANCEL".equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {
        // Runs on the main thread when the intent arrives, so a cancel takes effect while the
        // worker is still busy instead of waiting in the queue behind it.
        if (intent != null && "com.velletor.romantic.saudimusic.Audio98154.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (playlistStore != null) {
                playlistStore.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.requestCancellation();
            }
            // Requests the stop; onDestroy then cancels work that is still pending or running.
            stopSelf();
        }
        // The CANCEL intent is still queued by the superclass, and onHandleIntent skips it.
        return super.onStartCommand(intent, flags, startId);
    }
}
