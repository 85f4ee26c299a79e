package com.velletor.romantic.saudimusic;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Handles background tasks relating to playlists (loading, expanding, saving).
 * @see android.app.IntentService
 */
public class Audio98162_PlaylistManager extends IntentService {
    /**
     * Reference to the playlist currently in use.
     */
    private static Playlist currentPlaylist;

    /**
     * Store for loading and saving the playlist.
     * Declared 'volatile' so the value will be up-to-date for all threads accessing it.
     */
    private volatile PlaylistStore store;
    /**
     * Keeps the expander from the latest EXPAND after that request ends, so onStartCommand and
     * onDestroy can cancel it from the main thread.
     */
    private volatile PlaylistExpander expander;
    /**
     * Written on the main thread by onStartCommand and read on the worker thread by
     * onHandleIntent, hence volatile.
     */
    private volatile boolean cancelled;
    /**
     * Status of this service e.g. loading, fresh, stale etc.
     * Declared 'volatile' so the value will be up-to-date for any threads accessing it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Name to use for a thread running this service.
     */
    public Audio98162_PlaylistManager() {
        super("Audio98162_PlaylistManager");
    }

    /**
     * @return Reference to the playlist currently in use.
     */
    static Playlist getCurrentPlaylist() {
        // Static, so it is shared by every instance in the process and stays set after the service
        // is destroyed.
        return currentPlaylist;
    }

    /**
     * @param fileName          File to get the playlist from.
     * @param maxAgeMillisecs   How long this file is allowed to exist before it can be considered
     *                          stale (in milliseconds). 0 = no age limit.
     * @return The requested playlist if loaded successfully, or null if unable.
     */
    private Playlist loadPlaylist(final String fileName, final long maxAgeMillisecs) {
        // Runs on the worker thread. Only a fresh file gives a non-null result; stale, missing,
        // unreadable, cancelled or failed loads return null.
        Playlist playlist = null;
        store = new PlaylistStore();
        if (store == null) {
            return null;
        }
        try {
            long timeNow = System.currentTimeMillis();
            // Have to tell the store which file I want it to load from.
            store.load(this, fileName);
            // A failed load sets ERROR_LOADING; a cancelled one leaves the status at LOADING and
            // onHandleIntent checks the store again to report the cancel.
            if (store.isCancelled() || store.isFailed()) {
                if (!store.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                // If load was cancelled or failed, then exit now - don't keep the playlist that
                // has been loaded so far (if any).
                return null;
            }
            long timestamp = store.timestamp;
            // How old is this file?
            long fileAgeMillis = timeNow - timestamp;
            // A limit of 0 or less turns the age check off. A negative age, meaning the file
            // timestamp is later than now, counts as stale. With the default of 86400000 ms, a
            // file written 90000000 ms ago is stale and one written 3600000 ms ago is fresh.
            if ((maxAgeMillisecs > 0)
                    && ((fileAgeMillis < 0) || (fileAgeMillis > maxAgeMillisecs))) {
                // The file exists, but it is too old.
                setStatus(PlaylistStatus.STALE);
            }
            else {
                // File exists and (if age limit was specified) is not too old either, so keep the
                // playlist.
                playlist = store.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
            }
        } catch (FileNotFoundException fnfe) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * @param contextWrapper Context calling the service. Subclass of Context.
     * @return Current status of the service.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        // Reads the value persisted by setStatus, so it gives the last status even when no
        // instance of the service is running. The preference file name and the STATUS key must
        // match setStatus exactly. valueOf throws IllegalArgumentException for a stored string
        // that is not a PlaylistStatus name.
        PlaylistStatus baseValue = PlaylistStatus.UNKNOWN;
        // If this is the first time calling this method, the SharedPreferences file may not exist
        // yet.
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(
                "com.velletor.romantic.saudimusic.Audio98162.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            if (sharedPreferences.contains("STATUS")) {
                return PlaylistStatus.valueOf(
                        sharedPreferences.getString("STATUS",
                                PlaylistStatus.UNKNOWN.name()));
            }
        }
        return baseValue;
    }

    /**
     * @param playlist
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        // Replacing it changes which playlist the next EXPAND or SAVE works on.
        Audio98162_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * @param playlistToSave
     * @param fileName
     */
    private void savePlaylist(final Playlist playlistToSave, final String fileName) {
        if ((playlistToSave == null) || (fileName == null || "".equals(fileName))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        store = new PlaylistStore(playlistToSave);
        if (store == null) {
            return;
        }
        try {
            store.save(this, fileName);
            setStatus(PlaylistStatus.SAVED);
            // Send broadcast (will be received by anything that is currently registered).
            Intent intent = new Intent();
            // Action names carry the class name but extra keys do not, so this class and
            // Audio98163_PlaylistManager read and write the same extra keys.
            intent.setAction("com.velletor.romantic.saudimusic.Audio98162.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME", fileName);
            sendBroadcast(intent);
            return;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }
    }

    /**
     * Also updates this service's SharedPreferences.
     * @param status Current status of the service.
     */
    private void setStatus(final PlaylistStatus status) {
        // Make same value available to all in-process sources (e.g. same Activity).
        this.status = status;

        // Also make it available to any out-of-process sources (e.g. other Activities).
        SharedPreferences sharedPreferences = getSharedPreferences(
                "com.velletor.romantic.saudimusic.Audio98162.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
            if (sharedPreferencesEditor != null) {
                sharedPreferencesEditor.putString("STATUS", status.name());
                // commit() writes synchronously, so the new status is stored before any broadcast
                // that follows it. Only onHandleIntent and its helpers call this, so the wait
                // falls on the worker thread.
                sharedPreferencesEditor.commit();
            }
        }
    }

    /**
     * Reads the status field, so setStatus has to be called before this method for the broadcast
     * to carry the new status; every caller here does so.
     */
    private void broadcastError(final String fileName, final String playlistId) {
        // Send broadcast (will be received by anything that is currently registered).
        Intent intent = new Intent();
        // My custom action.
        intent.setAction("com.velletor.romantic.saudimusic.Audio98162.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null) {
            intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.EXPANDING) ? true : false;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return ((status == PlaylistStatus.LOADING)
                || (status == PlaylistStatus.EXPANDING)) ? true : false;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return ((status == PlaylistStatus.SAVING)
                || (status == PlaylistStatus.EXPANDING)) ? true : false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs on the main thread, possibly while onHandleIntent is still working, so running tasks
     * are only marked cancelled here and not waited for.
     */
    @Override
    public void onDestroy() {
        // Stop any active loading (unless saving) or expanding.
        if (status != PlaylistStatus.SAVING) {
            if (store != null) {
                if (store.isPending() || store.isRunning()) {
                    store.state = TaskState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.requestCancellation();
            }
        }
        super.onDestroy();
    }

    /**
     * @see android.app.IntentService
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.velletor.romantic.saudimusic.Audio98162.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME");
                // Defaults to 86400000 ms, which is 24 × 60 × 60 × 1000, one day; a sender passes
                // 0 for no limit.
                final long maxAgeMillisecs = intent.getLongExtra(
                        "com.velletor.romantic.saudimusic.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
                if ((fileName == null) || ("".equals(fileName))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
                else {
                    // Load the specified playlist.
                    final Playlist playlist = loadPlaylist(fileName, maxAgeMillisecs);
                    // If the service was cancelled, then don't proceed any further.
                    if (cancelled == true) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                    else if ((store != null) && (store.isCancelled() == true)) {
                        // If load was cancelled, then exit now - don't keep the playlist that has been
                        // loaded so far (if any).
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                    else if ((expander != null) && (expander.isCancelled() == true)) {
                        // If expand task exists and was cancelled, then exit now - don't keep the loaded
                        // playlist.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                    else {
                        if (playlist != null) {
                            // Send broadcast (will be received by anything that is currently registered).
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction("com.velletor.romantic.saudimusic.Audio98162.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Now it makes sense for me to share the playlist to others in the same process.
                            currentPlaylist = playlist;
                            // currentPlaylist is assigned before sendBroadcast, so a receiver
                            // calling getCurrentPlaylist already sees the loaded playlist.
                            loadedIntent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(loadedIntent);
                        }
                        else {
                            // Send broadcast (will be received by anything that is currently registered).
                            Intent notLoadedIntent = new Intent();
                            // Reached for STALE, NOT_FOUND and ERROR_LOADING among others; the
                            // STATUS extra tells receivers which one applied.
                            notLoadedIntent.setAction("com.velletor.romantic.saudimusic.Audio98162.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            notLoadedIntent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.STATUS", status.name());
                            notLoadedIntent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(notLoadedIntent);
                        }
                    }
                }
            }
            else if ("com.velletor.romantic.saudimusic.Audio98162.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // The playlist that is to be expanded.
                final Playlist oldPlaylist = currentPlaylist;
                if (oldPlaylist != null) {
                    // Extract info of the playlist that is to be expanded and broadcast it later.
                    String oldPlaylistId = oldPlaylist.getId();
                    // Resource IDs of the arrays describing the tracks to add (can be 0).
                    int filesResId = intent.getIntExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra(
                            "com.velletor.romantic.saudimusic.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra(
                            "com.velletor.romantic.saudimusic.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    // Get the name under which playlist file may be saved after it has been expanded.
                    String fileName = intent.getStringExtra(
                            "com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME");
                    // Only an empty name switches saving off here. A null name still reads the
                    // flag, and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = ("".equals(fileName)) ? false
                            : intent.getBooleanExtra(
                                    "com.velletor.romantic.saudimusic.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    Playlist newPlaylist = null;
                    boolean cancelledEarly = cancelled;
                    // If the service was cancelled, then don't proceed any further.
                    if (cancelledEarly == true) {
                        expander = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.getId());
                    }
                    else if (oldPlaylist != null) {
                        // Get a reference to this app's Resources object.
                        Resources resources = getResources();
                        if (resources != null) {
                            // Create a playlist expander to handle expansion of the playlist.
                            expander = new PlaylistExpander(oldPlaylist.getId(),
                                    oldPlaylist.getTitle());
                            if (expander != null) {
                                // Grab the array contents of the specified array resource.
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // Copy the details of the current playlist and add the tracks
                                // from the resources.
                                newPlaylist = expander.withTracks(oldPlaylist.getTracks())
                                        .setPlayOrder(oldPlaylist.getPlayOrder())
                                        .setRepeatMode(oldPlaylist.getRepeatMode())
                                        .addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // On cancel or error currentPlaylist keeps the old playlist; it is replaced
                    // only in the success branch below.
                    if ((expander != null) && (expander.isCancelled() == true)) {
                        // If expand task exists and was cancelled, then exit now - don't discard the
                        // previous playlist.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylistId);
                    }
                    else if (cancelledEarly == true) {}  // a cancel was reported above
                    else if (newPlaylist == null) {
                        // If newPlaylist came back as 'null', then the expand was NOT successful.
                        // Inform of this by resetting the playlist state.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, oldPlaylistId);
                    }
                    else {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (newPlaylist != null) {
                            // Send broadcast (will be received by anything that is currently registered).
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction("com.velletor.romantic.saudimusic.Audio98162.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Now it makes sense for me to share the playlist to others in the same process.
                            currentPlaylist = newPlaylist;
                            // The playlist ID tells receivers which playlist was expanded.
                            expandedIntent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.PLAYLIST_ID",
                                    newPlaylist.getId());
                            sendBroadcast(expandedIntent);
                        }
                        // Check if the user has requested to save the expanded playlist.
                        if (saveAfterExpanding == true) {
                            // The save starts after the EXPANDED broadcast, so the status moves on
                            // to SAVING and then to SAVED or ERROR_SAVING.
                            savePlaylist(newPlaylist, fileName);
                        }
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ("com.velletor.romantic.saudimusic.Audio98162.PlaylistManager.action.SAVE".equals(action)) {
                // Set before the file name is read so the status already reports SAVING.
                // savePlaylist reports ERROR_SAVING when no playlist is current or the name is
                // null or empty.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(
                        "com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME"));
            }
            else if ("com.velletor.romantic.saudimusic.Audio98162.PlaylistManager.action.CANCEL".equals(action)) {
                // Nothing to do here; cancelling is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.velletor.romantic.saudimusic.Audio98162.PlaylistManager.action.CANCEL".equals(action)) {
                // onStartCommand runs on the main thread while onHandleIntent may still be busy on
                // the worker thread, so cancelling happens here rather than when the CANCEL intent
                // is dequeued. The flag is never cleared, so every later LOAD or EXPAND handled by
                // this instance takes its cancelled branch.
                cancelled = true;
                if (store != null) {
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.requestCancellation();
                }
                // stopSelf() without a start id stops the service regardless of intents queued
                // after this one; onDestroy then marks any running task.
                stopSelf();
            }
        }
        // The CANCEL intent is still handed on, so it is queued like any other and ignored when
        // onHandleIntent reaches it.
        return super.onStartCommand(intent, flags, startId);
    }
}
