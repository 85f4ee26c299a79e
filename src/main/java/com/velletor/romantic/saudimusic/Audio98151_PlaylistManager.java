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
 * Audio98151_PlaylistManager fully loads a Playlist, including any fully-defined
 * "track slots", from persistent storage and/or expands the existing Playlist to
 * fill any undefined "track slots".
 * @see IntentService
 */
public class Audio98151_PlaylistManager extends IntentService {
    /**
     * Custom broadcasts reporting the result of loading, expanding or saving a playlist
     */
    private final static String PLAYLIST_NOT_LOADED_BROADCAST = "com.velletor.romantic.saudimusic.Audio98151.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private final static String PLAYLIST_LOADED_BROADCAST = "com.velletor.romantic.saudimusic.Audio98151.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private final static String PLAYLIST_EXPANDED_BROADCAST = "com.velletor.romantic.saudimusic.Audio98151.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private final static String PLAYLIST_SAVED_BROADCAST = "com.velletor.romantic.saudimusic.Audio98151.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Custom broadcast for reporting that an error occurred trying to save, load,
     * or expand a playlist
     */
    private final static String PLAYLIST_MANAGER_ERROR_BROADCAST = "com.velletor.romantic.saudimusic.Audio98151.PlaylistManager.broadcast.ERROR";
    /**
     * Name of the SharedPreferences file holding the status
     */
    private final static String PREFS_NAME = "com.velletor.romantic.saudimusic.Audio98151.PlaylistManager";
    /**
     * Key for Playlist Status value when persisting info using SharedPreferences
     */
    private final static String STATUS = "STATUS";
    /**
     * Key for reporting the Playlist file name when loading or saving a Playlist.
     * Used by the loaded, not-loaded, saved and error broadcasts.
     */
    public final static String FILENAME = "com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME";
    /**
     * Key for reporting the Playlist id when expanding a Playlist.
     * Used by the expanded and error broadcasts.
     */
    public final static String PLAYLIST_ID = "com.velletor.romantic.saudimusic.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Key for reporting the Playlist status when a load, expand or save was unsuccessful.
     * Used by the not-loaded and error broadcasts.
     */
    public final static String STATUS_EXTRA = "com.velletor.romantic.saudimusic.PlaylistManager.extra.STATUS";
    /**
     * Custom action for loading a Playlist from a file
     */
    private final static String LOAD_PLAYLIST = "com.velletor.romantic.saudimusic.Audio98151.PlaylistManager.action.LOAD";
    /**
     * Custom action for saving a Playlist to a file
     */
    private final static String SAVE_PLAYLIST = "com.velletor.romantic.saudimusic.Audio98151.PlaylistManager.action.SAVE";
    /**
     * Custom action for expanding a Playlist
     */
    private final static String EXPAND_PLAYLIST = "com.velletor.romantic.saudimusic.Audio98151.PlaylistManager.action.EXPAND";
    /**
     * Custom action for cancelling all pending operations and stopping this IntentService
     */
    private final static String CANCEL_ALL = "com.velletor.romantic.saudimusic.Audio98151.PlaylistManager.action.CANCEL";
    /**
     * Intent extra key for holding the numeric id of the resource to retrieve a
     * String[] of resource names (file names) for the playlist's slots
     */
    public final static String FILES_RES_ID = "com.velletor.romantic.saudimusic.PlaylistManager.extra.FILES_RES_ID";
    /**
     * Intent extra key for holding the numeric id of the resource to retrieve a
     * String[] of track types for the playlist's slots
     */
    public final static String TRACK_TYPES_RES_ID = "com.velletor.romantic.saudimusic.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Intent extra key for holding the numeric id of the resource to retrieve
     * a String[] of titles for the playlist's slots
     */
    public final static String TITLES_RES_ID = "com.velletor.romantic.saudimusic.PlaylistManager.extra.TITLES_RES_ID";
    /**
     * Intent extra key for holding the numeric id of the resource to retrieve
     * a String[] of descriptions to display for the playlist's slots
     */
    public final static String DESCRIPTIONS_RES_ID = "com.velletor.romantic.saudimusic.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    /**
     * Intent extra key for a boolean telling whether to save the playlist after
     * expanding it.
     */
    public final static String SAVE_AFTER_EXPANDING = "com.velletor.romantic.saudimusic.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Intent extra key for holding the max age of the fully-defined playlist before considering
     * the playlist stale, when loading a Playlist (one day if not given)
     */
    public final static String MAX_AGE_MILLISECS = "com.velletor.romantic.saudimusic.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Static, so the playlist outlives this service instance and is shared with every caller of
     * getCurrentPlaylist. Only a successful load or expand, or setCurrentPlaylist, replaces it.
     */
    private static Playlist currentPlaylist;
    /**
     * In-memory copy of the last status. setStatus also persists it, and the broadcasts read this
     * field, so setStatus must run before any broadcast that reports a status.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Loads a fully-defined Playlist from a file or saves one to a file
     */
    private volatile PlaylistStore fileStore;
    /**
     * Expands an existing Playlist
     */
    private volatile PlaylistExpander expander;
    /**
     * Set when a cancel action is received
     */
    private volatile boolean cancelRequested;

    /**
     * Public constructor calls super("Audio98151_PlaylistManager")
     */
    public Audio98151_PlaylistManager() {
        // IntentService uses this name for its worker thread. Each intent is handled there one at
        // a time, in arrival order.
        super("Audio98151_PlaylistManager");
    }

    /**
     * Returns the current Playlist after successfully loading or expanding one
     * @return the current Playlist object held in Audio98151_PlaylistManager.currentPlaylist
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Loads a Playlist from a file and, optionally, checks the file's age to the provided
     * file age threshold.
     * @param fileName   String containing the name of a file in the Android app's internal
     *                   storage space that can be used to create or load a Playlist object
     * @param maxFileAgeMillis long containing the number of milliseconds old a file can get
     *                        before considering the file's content stale.  Set this value
     *                        to 0 to skip the file staleness check.  If the value is greater
     *                        than 0, then the file creation date-time stamp is checked against
     *                        the current date-time stamp and this value.
     * @return Playlist object with all of the slots fully defined or null if a problem occurred while
     *         trying to load the Playlist Object from persistent storage.
     */
    private Playlist loadPlaylist(String fileName, long maxFileAgeMillis) {
        Playlist newPlaylist = null;
        long createdTimeStamp, currentTimeStamp, fileAgeMillis;
        fileStore = new PlaylistStore();
        if (fileStore != null) {
            // The FileNotFoundException catch must stay before the IOException one. It is a
            // subclass, so the reverse order would not compile.
            try {
                // The clock is read before opening, so time spent in openFile does not count
                // toward the file's age.
                currentTimeStamp = System.currentTimeMillis();
                fileStore.load(this, fileName);
                // A cancelled open sets no status here and leaves the caller's LOADING
                // in place. The caller checks for cancellation itself.
                if (!fileStore.isCancelled() && !fileStore.isFailed()) {
                    createdTimeStamp = fileStore.timestamp;
                    // Example: a file created 90,000,000 ms before now, checked against the
                    // default limit of 86,400,000 ms, is over the limit and so is STALE.
                    fileAgeMillis = currentTimeStamp - createdTimeStamp;
                    // A limit of 0 or less skips the age test. When the test applies, a negative
                    // age (a creation time later than now) counts as stale.
                    if (maxFileAgeMillis <= 0 ||
                            (fileAgeMillis >= 0 && fileAgeMillis <= maxFileAgeMillis)) {
                        // file isn't too old, so read it...
                        newPlaylist = fileStore.getPlaylist(this);
                        // FRESH is set once readPlaylist returns without throwing.
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (fileStore.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ie) {
                ie.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return newPlaylist;
    }

    /**
     * Returns the latest PlaylistStatus for the PlaylistManager based on what is stored in
     * this app's SharedPreferences under PREFS_NAME.
     * @param context Contextwrapper for accessing SharePreferences
     * @return PlaylistStatus read from SharedPreferences
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // readStatus is static and reads the persisted copy, so other components can query the
        // status without a running service. Each manager class has its own PREFS_NAME, so their
        // statuses are independent.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS)) {
            // valueOf throws IllegalArgumentException for a stored name that is no longer a
            // PlaylistStatus constant, so renaming constants breaks values saved earlier.
            status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Sets the Playlist object that represents the current playlist for the whole app
     * @param playlist the current Playlist object in use by the app
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saves the specified Playlist to the app's provided playlist file location
     * @param playlist Playlist object being saved
     * @param playlistFileName String containing the file name of the file to be saved into.  This
     *                         field is required before attempting to save the Playlist object
     */
    private void savePlaylist(Playlist playlist, String playlistFileName) {
        // A null playlist or a null or empty name skips the write and falls through to
        // ERROR_SAVING with an error broadcast.
        if (playlist != null && playlistFileName != null && !"".equals(playlistFileName)) {
            setStatus(PlaylistStatus.SAVING);
            fileStore = new PlaylistStore(playlist);
            if (fileStore == null) {
                return;
            } else {
                try {
                    fileStore.save(this, playlistFileName);
                    setStatus(PlaylistStatus.SAVED);
                    Intent customBroadcastIntent = new Intent();
                    customBroadcastIntent.setAction(PLAYLIST_SAVED_BROADCAST);
                    customBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    customBroadcastIntent.putExtra(FILENAME, playlistFileName);
                    sendBroadcast(customBroadcastIntent);
                    // Returning here keeps a successful save from reaching the error path below.
                    return;
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }
        }
        // Reached for invalid arguments or a failed write.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(playlistFileName, null);
    }

    /**
     * Saves the current PlaylistStatus for the PlaylistManager to the app's
     * SharedPreferences object, stored as the enum value's name.
     * @param newStatus PlaylistStatus object representing the state of the PlaylistManager.
     */
    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(STATUS, newStatus.name());
                // commit writes synchronously, so a readStatus call right after this sees the new
                // value.
                prefsEditor.commit();
            }
        }
    }

    /**
     * Broadcasts an error when the Service is unable to load, expand or save the Playlist
     * @param fileName file name for the playlist.  Required if trying to save a
     *                 Playlist object to a file.
     * @param playlistId String containing the Playlist ID in case broadcasting an
     *                   error occurred while expanding a Playlist.
     */
    private void broadcastError(String fileName, String playlistId) {

        Intent customBroadcastIntent = new Intent();
        customBroadcastIntent.setAction(PLAYLIST_MANAGER_ERROR_BROADCAST);
        customBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Reports the in-memory status, so callers set the failure status before calling this.
        customBroadcastIntent.putExtra(STATUS_EXTRA, status.name());
        if (fileName != null) {
            customBroadcastIntent.putExtra(FILENAME, fileName);
        }
        if (playlistId != null) {
            customBroadcastIntent.putExtra(PLAYLIST_ID, playlistId);
        }
        sendBroadcast(customBroadcastIntent);
    }

    /**
     * Returns true if PlaylistManager is currently expanding 1 or more slots of a fully-defined
     * Playlist object.
     * @param context ContextWrapper for reading current PlaylistManager status from SharedPreferences
     * @return true if the current PlaylistManager status is PlaylistStatus.EXPANDING
     */
    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns true if PlaylistManager is loading or expanding a Playlist object.
     * @param context ContextWrapper used for reading current PlaylistManager status from SharedPreferences
     * @return true if the current PlaylistManager status is one of the following:
     *         PlaylistStatus.LOADING or PlaylistStatus.EXPANDING
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus currentStatus = readStatus(context);
        return (currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns true if PlaylistManager is saving or expanding a Playlist object.
     * @param context ContextWrapper used for reading current PlaylistManager status from
     *                SharedPreferences
     * @return true if the current PlaylistManager status is one of the following:
     *         PlaylistStatus.SAVING or PlaylistStatus.EXPANDING
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus currentStatus = readStatus(context);
        return (currentStatus == PlaylistStatus.SAVING ||
                currentStatus == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // The store is not marked cancelled while the status is SAVING, so a save under way is
        // left to finish.
        if (status != PlaylistStatus.SAVING &&
                fileStore != null &&
                (fileStore.isPending() || fileStore.isRunning())) {
            fileStore.state = TaskState.CANCELLED;
        }
        if (expander != null &&
                (expander.isPending() ||
                        expander.isRunning())) {
            expander.requestCancellation();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        boolean saveAfterExpanding = false;
        if (intent != null) {
            final String action = intent.getAction();
            if (LOAD_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String playlistFileName = intent.getStringExtra(FILENAME);
                // The default of 86,400,000 ms is 24 × 60 × 60 × 1000, one day.
                final long maxFileAgeMillis = intent.getLongExtra(MAX_AGE_MILLISECS, 86400000L);
                Playlist newPlaylist = null;
                if (playlistFileName == null || "".equals(playlistFileName)) {
                    // file name is invalid so cannot load a Playlist
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFileName, null);
                } else {
                    newPlaylist = loadPlaylist(playlistFileName, maxFileAgeMillis);
                    // Cancellation is checked after loading and wins over a loaded playlist. That
                    // playlist is dropped and currentPlaylist stays as it was.
                    if (cancelRequested ||
                            (fileStore != null && fileStore.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFileName, null);
                    } else if (newPlaylist != null) {
                        if (newPlaylist != null) {
                            // broadcast the playlist is loaded...
                            Intent customBroadcastIntent = new Intent();
                            customBroadcastIntent.setAction(PLAYLIST_LOADED_BROADCAST);
                            customBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before sending, so receivers that call getCurrentPlaylist see
                            // the new playlist.
                            currentPlaylist = newPlaylist;
                            customBroadcastIntent.putExtra(FILENAME, playlistFileName);
                            sendBroadcast(customBroadcastIntent);
                        }
                    } else {  // Playlist could not be loaded
                        // The reported status is whatever loadPlaylist left: STALE, NOT_FOUND or
                        // ERROR_LOADING, or FRESH when no playlist came back.
                        Intent customBroadcastIntent = new Intent();
                        customBroadcastIntent.setAction(PLAYLIST_NOT_LOADED_BROADCAST);
                        customBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // let the listener know why the Playlist was not loaded
                        customBroadcastIntent.putExtra(STATUS_EXTRA, status.name());
                        customBroadcastIntent.putExtra(FILENAME, playlistFileName);
                        sendBroadcast(customBroadcastIntent);
                    }
                }
            } else if (EXPAND_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Copying the static field keeps this expansion on one playlist even if
                // setCurrentPlaylist runs meanwhile.
                final Playlist oldPlaylist = currentPlaylist;
                if (oldPlaylist != null) {
                    final String errorPlaylistId = oldPlaylist.getId();  // used for notifying of errors
                    Playlist newPlaylist = null;
                    // 0 is the default when an extra is absent. All four ids must name
                    // string-array resources, because Resources.getStringArray throws
                    // Resources.NotFoundException otherwise.
                    final int filesResId = intent.getIntExtra(FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
                    final String playlistFileName = intent.getStringExtra(FILENAME);
                    // A missing FILENAME (null) still passes this test. savePlaylist then rejects
                    // the null name and broadcasts ERROR_SAVING.
                    saveAfterExpanding = (!"".equals(playlistFileName) &&
                            intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false));
                    // onStartCommand writes cancelRequested on the main thread. The field is
                    // volatile so this worker thread sees the change.
                    if (cancelRequested) {
                        expander = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.getId());
                    } else {
                        Resources res = getResources();
                        if (res != null) {
                            expander = new PlaylistExpander(oldPlaylist.getId(), oldPlaylist.getTitle());
                            if (expander != null) {
                                final String[] slotFileNames = res.getStringArray(filesResId);
                                final String[] slotTitles = res.getStringArray(titlesResId);
                                final String[] slotDescriptions = res.getStringArray(descriptionsResId);
                                final String[] slotTypes = res.getStringArray(trackTypesResId);
                                newPlaylist = expander
                                        .withTracks(oldPlaylist.getTracks())
                                        .withDescription(oldPlaylist.getDescription())
                                        .withArtwork(oldPlaylist.getArtwork())
                                        .addTracks(slotFileNames, slotTitles, slotDescriptions, slotTypes)
                                        .build();
                            }
                        }
                    }
                    // A cancel that reaches the expander during build wins over any playlist the
                    // build returned.
                    if (expander != null &&
                            expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, errorPlaylistId);
                    } else if (newPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (newPlaylist != null) {
                            // broadcast the playlist is expanded...
                            Intent customBroadcastIntent = new Intent();
                            customBroadcastIntent.setAction(PLAYLIST_EXPANDED_BROADCAST);
                            customBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before sending, as in the load path, so receivers see the
                            // expanded playlist.
                            currentPlaylist = newPlaylist;
                            customBroadcastIntent.putExtra(PLAYLIST_ID, newPlaylist.getId());
                            sendBroadcast(customBroadcastIntent);
                        }
                        // Saving follows the expanded broadcast, so listeners get EXPANDED first
                        // and then a saved or error broadcast.
                        if (saveAfterExpanding) {
                            savePlaylist(newPlaylist, playlistFileName);
                        }
                    } else if (!cancelRequested) {  // expanding the Playlist failed; a cancel was reported above
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, errorPlaylistId);
                    }
                } else {  // no Playlist to expand
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (SAVE_PLAYLIST.equals(action)) {
                // Set before the arguments are checked. savePlaylist ends in SAVED or ERROR_SAVING
                // either way.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(FILENAME));
            } else if (CANCEL_ALL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so a cancel acts at
        // once instead of waiting behind the job being handled.
        if (intent != null && CANCEL_ALL.equals(intent.getAction())) {
            // Stays set for the rest of this instance, so any intent handled afterwards is treated
            // as cancelled.
            cancelRequested = true;
            if (fileStore != null) {
                // Marks the store's current job as cancelled. loadPlaylist tests isCancelled after
                // openFile.
                fileStore.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.requestCancellation();
            }
            // stopSelf ends the service, and IntentService drops intents still queued when it is
            // destroyed.
            stopSelf();
        }
        // The CANCEL_ALL intent itself is still queued, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
