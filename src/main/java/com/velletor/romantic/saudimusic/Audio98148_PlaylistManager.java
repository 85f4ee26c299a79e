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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio98148_PlaylistManager extends IntentService {

    // Actions that can be invoked on this manager
    /**
     * Loads the saved playlist supplied in EXTRA_FILENAME
     */
    private static final String ACTION_LOAD =
            "com.velletor.romantic.saudimusic.Audio98148.PlaylistManager.action.LOAD";
    /**
     * Expands the current playlist using the resource arrays supplied as extras
     */
    private static final String ACTION_EXPAND =
            "com.velletor.romantic.saudimusic.Audio98148.PlaylistManager.action.EXPAND";
    /**
     * Saves the current playlist to the file supplied in EXTRA_FILENAME
     */
    private static final String ACTION_SAVE =
            "com.velletor.romantic.saudimusic.Audio98148.PlaylistManager.action.SAVE";
    /**
     * Cancels the current loading or expanding task if any
     */
    private static final String ACTION_CANCEL =
            "com.velletor.romantic.saudimusic.Audio98148.PlaylistManager.action.CANCEL";


    // Public extra keys that may be supplied as part of the intent
    /**
     * Resource ID of the string array of filenames
     */
    public static final String EXTRA_FILES_RES_ID =
            "com.velletor.romantic.saudimusic.PlaylistManager.extra.FILES_RES_ID";
    /**
     * Resource ID of the titles
     */
    public static final String EXTRA_TITLES_RES_ID =
            "com.velletor.romantic.saudimusic.PlaylistManager.extra.TITLES_RES_ID";
    /**
     * Resource ID of the descriptions
     */
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.velletor.romantic.saudimusic.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    /**
     * Resource ID of the track types
     */
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.velletor.romantic.saudimusic.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Name of a file to read or write the playlist
     */
    public static final String EXTRA_FILENAME =
            "com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME";
    /**
     * Maximum age in milliseconds of the saved playlist file.
     * A non-positive value accepts a file of any age.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.velletor.romantic.saudimusic.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * If set, indicates that the playlist should be saved after it has been expanded
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.velletor.romantic.saudimusic.PlaylistManager.extra.SAVE_AFTER_EXPANDING";


    // Extra keys that may be supplied with broadcasts
    /**
     * Value is equal to one of the PlaylistStatus enum values
     */
    public static final String EXTRA_STATUS =
            "com.velletor.romantic.saudimusic.PlaylistManager.extra.STATUS";
    /**
     * Value is the ID of the playlist.
     */
    public static final String EXTRA_PLAYLIST_ID =
        "com.velletor.romantic.saudimusic.PlaylistManager.extra.PLAYLIST_ID";


    // Actions broadcast by this manager
    /**
     * Loading has finished. EXTRA_FILENAME contains the loaded file.
     */
    public static final String BROADCAST_PLAYLIST_LOADED =
            "com.velletor.romantic.saudimusic.Audio98148.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * Loading produced no playlist. EXTRA_STATUS contains the reason, EXTRA_FILENAME the file.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.velletor.romantic.saudimusic.Audio98148.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    /**
     * Expanding has finished and there is now a fully-populated playlist
     */
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.velletor.romantic.saudimusic.Audio98148.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    /**
     * Saving finished. EXTRA_FILENAME contains the filename used when saving the playlist file.
     */
    public static final String BROADCAST_PLAYLIST_SAVED =
            "com.velletor.romantic.saudimusic.Audio98148.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * An error occurred while trying to load, expand or save. Check EXTRA_STATUS for specific cause.
     * It may also contain the playlist filename and/or the playlist id.
     * ID can be used if expanding. Filename can be used in case of loading or saving.
     */
    public static final String BROADCAST_ERROR =
            "com.velletor.romantic.saudimusic.Audio98148.PlaylistManager.broadcast.ERROR";


    // Shared preferences file and key holding the status
    private static final String PREFS_NAME =
            "com.velletor.romantic.saudimusic.Audio98148.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    // One day
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;


    /**
     * The expander of the current expand task, if any.
     */
    private volatile PlaylistExpander expander;


    /**
     * The playlist currently held in memory.
     */
    static private Playlist currentPlaylist;

    /**
     * Static and shared by every instance in the process. It is null until a load or expand
     * succeeds or setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Reads and writes playlist files.
     */
    private volatile PlaylistStore playlistStore;

    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private volatile boolean cancelled;



    /**
     * Load a playlist file
     *
     * @param filename the name of the file to load; should contain playlists serialised by this application only
     * @param maxFileAgeMillis maximum accepted age in milliseconds of the file; non-positive accepts any age
     */
    private Playlist loadPlaylist(String filename, long maxFileAgeMillis) {
        // Local vars
        Playlist result = null;

        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // Captured before the load so that time spent reading does not count toward the
                // file's age.
                long now = System.currentTimeMillis();

                // A missing file ends up as NOT_FOUND and any other IOException as ERROR_LOADING.
                // FileNotFoundException is caught first because it is a subclass of IOException.
                playlistStore.load(this, filename);
                // A failed load stores ERROR_LOADING; a cancelled one leaves the status to
                // onHandleIntent, which decides what to report from the cancel flags.
                if (playlistStore.isCancelled() || playlistStore.isFailed()) {
                    // Load has been cancelled or failed
                    if (!playlistStore.isCancelled()) {
                        updateStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }

                // The timestamp must be in milliseconds on the System.currentTimeMillis clock for
                // the age comparison to hold.
                long fileTimestamp = playlistStore.timestamp;
                // Age is measured from just before the load started. For example, now =
                // 1,000,000,000 and a timestamp of 999,000,000 give 1,000,000 ms, about 17
                // minutes, which is inside the one-day default of 86,400,000. A timestamp later
                // than now gives a negative age, which counts as stale unless maxFileAgeMillis is
                // non-positive. Only a fresh file is turned into a Playlist; a stale one yields
                // null with status STALE.
                long fileAgeMillis = now - fileTimestamp;

                // Did we load a non-stale playlist?
                if (maxFileAgeMillis <= 0 || (fileAgeMillis >= 0 && fileAgeMillis <= maxFileAgeMillis)) {
                    // Convert the loaded data into a Playlist
                    result = playlistStore.getPlaylist(this);

                    // Change the status. The file was loaded and is up-to-date.
                    updateStatus(PlaylistStatus.FRESH);

                } else {
                    // Change the status. The file was read but it is not up-to-date.
                    updateStatus(PlaylistStatus.STALE);
                }

            } catch (FileNotFoundException e) {
                // Change the status. The file was not found.
                updateStatus(PlaylistStatus.NOT_FOUND);

            } catch (IOException e) {
                e.printStackTrace();

                // Change the status. There was an error reading an existing file.
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }


    /**
     * Obtain the current status of this playlist manager.
     *
     * @return the stored status, or UNKNOWN if none is stored
     */
    static PlaylistStatus readStatus(ContextWrapper ctxWrapper) {
        // Local vars
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        // Reads the persisted value rather than the status field, so it works from any context and
        // still returns the last value written after the service has gone.
        SharedPreferences sp = ctxWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sp != null && sp.contains(PREF_STATUS)) {
            String name = sp.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
            // The stored text must be the name of a PlaylistStatus constant, as updateStatus
            // writes it; valueOf throws IllegalArgumentException for any other text.
            result = PlaylistStatus.valueOf(name);
        }

        return result;
    }


    /**
     * There is only ever one playlist loaded at a time in the device RAM.
     *
     * @param playlist the playlist to hold from now on
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // The worker thread also assigns this field after a successful load or expand; whichever
        // write comes last is kept.
        currentPlaylist = playlist;
    }

    /**
     * Saves a playlist to a file. Called from onHandleIntent().
     *
     * @param playlist     to be stored
     * @param filename     to use when making the file
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // If there is nothing to be handled then exit immediately
        if (playlist == null || filename == null || "".equals(filename)) {
            // ERROR_SAVING is stored first so the error broadcast carries it; a null filename
            // leaves EXTRA_FILENAME out.
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        updateStatus(PlaylistStatus.SAVING);

        // The saving store replaces the field, so onStartCommand can still mark it cancelled,
        // while onDestroy leaves it alone because the status is SAVING.
        playlistStore = new PlaylistStore(playlist);
        if (playlistStore == null) {
            return;
        }

        try {
            // Any IOException here, including FileNotFoundException, becomes ERROR_SAVING. SAVED
            // is stored only if save returns normally.
            playlistStore.save(this, filename);

            // Change the status. The playlist was written to a file.
            updateStatus(PlaylistStatus.SAVED);

            // Notify everyone interested that the playlist was saved
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(broadcastIntent);

        } catch (IOException e) {
            e.printStackTrace();

            // Change the status. The playlist could not be written to the file requested.
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Helper method to update the status flag
     *
     * @param newStatus the status to be used from now on
     */
    private void updateStatus (PlaylistStatus newStatus) {
        // broadcastError and the NOT_LOADED broadcast both send this field, so the status must be
        // updated before either one is sent.
        status = newStatus;

        // Save the new status to a persistent shared pref file
        SharedPreferences sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(PREF_STATUS, newStatus.name());
                // commit() writes synchronously on this thread, so the stored status is persisted
                // before any broadcast that follows, and receivers calling readStatus see the new
                // value.
                editor.commit();
            }
        }
    }
    /**
     * Helper method to broadcast an error.
     *
     * @param playlistFilename optional, the loaded or saved playlist file
     * @param playlistId optional, the currently expanded playlist's ID
     */
    private void broadcastError(String playlistFilename, String playlistId) {
        Intent msg = new Intent();
        msg.setAction(BROADCAST_ERROR);
        msg.addCategory(Intent.CATEGORY_DEFAULT);
        msg.putExtra(EXTRA_STATUS, status.name());
        if (playlistFilename != null) {
            msg.putExtra(EXTRA_FILENAME, playlistFilename);
        }
        if (playlistId != null) {
            msg.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(msg);
    }

    /**
     * Quickly determines whether we are currently expanding the playlist
     *
     * @return true if yes, false otherwise
     */
    static boolean isExpanding(ContextWrapper ctxWrapper) {

        PlaylistStatus currentStatus = readStatus(ctxWrapper);
        // Because the value is persisted, EXPANDING stays reported until the next updateStatus,
        // even if the process ended during an expansion.
        return currentStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Quickly determines whether we are currently loading or expanding the playlist.
     * These states are mutually exclusive.
     *
     * @param ctxWrapper used to read the stored status
     *
     * @return true if yes, false otherwise
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctxWrapper) {
        PlaylistStatus currentStatus = readStatus(ctxWrapper);
        // Only the single stored status is compared, so at most one of these states can hold at a
        // time.
        return currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Quickly determines if the playlist is being saved or expanded.
     * These two states are mutually exclusive.
     *
     * @param ctxWrapper used to read the stored status
     * @return true if yes, false otherwise
     */
    static boolean isSavingOrExpanding(ContextWrapper ctxWrapper) {
        PlaylistStatus currentStatus = readStatus(ctxWrapper);
        return currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING;
    }

    public Audio98148_PlaylistManager() {
        super("Audio98148_PlaylistManager");
    }

    /**
     * Called once when the service is created.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Called once when the service is destroyed
     */
    @Override
    public void onDestroy() {
        // Cancel the store's task if it is still running, unless it is saving
        if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
            // The store is cancelled by writing its state field, the same way onStartCommand does.
            playlistStore.state = TaskState.CANCELLED;
        }

        // Quit the expander if it is running.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.requestCancellation();
        }

        super.onDestroy();
    }

    /**
     * Handles one queued request on the worker thread.
     *
     * @param intent Action and argument values necessary to the Intent Service. This method
     *               will decide what to do depending on the Action parameter set.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Load the playlist from file into currentPlaylist
                updateStatus(PlaylistStatus.LOADING);

                // Obtain task parameters here
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day, 24 × 60 × 60 × 1000 = 86,400,000 ms, when the extra is
                // absent.
                long maxFileAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

                // The "work" is here.
                if (filename == null || "".equals(filename)) {
                    // loadPlaylist is not called, so the current playlist is left as it was.
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);

                } else {
                    // Perform a slow, long load operation
                    Playlist result = loadPlaylist(filename, maxFileAgeMillis);
                    // The cancel flags are checked after loadPlaylist returns. A cancel that
                    // arrives during the load therefore wins even if a playlist was read, and
                    // currentPlaylist is left unchanged. The flag is set on the main thread by
                    // onStartCommand and is volatile, so this worker thread sees it.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (expander != null && expander.isCancelled())) {
                        // The loading has been cancelled.
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }

                    else if (result == null) {
                        // Loading produced no playlist; the status already tells why.
                        Intent msg = new Intent();
                        // EXTRA_STATUS carries whatever loadPlaylist last stored: STALE, NOT_FOUND
                        // or ERROR_LOADING.
                        msg.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        msg.addCategory(Intent.CATEGORY_DEFAULT);
                        msg.putExtra(EXTRA_STATUS, status.name());
                        msg.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(msg);

                    } else {
                        // Broadcast the good news!
                        Intent msg = new Intent();
                        msg.setAction(BROADCAST_PLAYLIST_LOADED);
                        msg.addCategory(Intent.CATEGORY_DEFAULT);
                        // Set before sending, so receivers calling getCurrentPlaylist see the
                        // loaded playlist; this is the only load path that replaces it.
                        currentPlaylist = result;
                        msg.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(msg);
                    }
                }

            } else if (ACTION_EXPAND.equals(action)) {
                // Complete data is in currentPlaylist ; resource arrays are in the extras

                updateStatus(PlaylistStatus.EXPANDING);

                Playlist combined;
                // A local copy of the shared field, so a setCurrentPlaylist call from another
                // thread does not change which playlist this request expands.
                Playlist original = currentPlaylist;

                // ID used in error broadcasts
                String originalId = null;

                if (original != null) {
                    originalId = original.getId();

                    // Get all the parameters ready
                    Resources res = null;

                    // Each of the four IDs must name a string array resource; 0 is what is read
                    // when the extra is absent.
                    int filesRes = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesRes = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descsRes = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesRes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns saving off. A null filename does not, and
                    // savePlaylist then reports ERROR_SAVING after the expansion has already been
                    // broadcast.
                    boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    boolean cancelledEarly = cancelled;
                    // Nothing in this class resets the cancelled flag. Once a cancel has been
                    // received, every later load or expand handled by the same instance is
                    // reported as cancelled.
                    if (cancelledEarly) {
                        // The expanding has been cancelled.
                        expander = null;
                        combined = null;
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, original.getId());

                    } else if (original != null && (res = getResources()) != null) {
                        // Set up the expander with the playlist's ID and name
                        expander = new PlaylistExpander(original.getId(), original.getTitle());

                        // Read the resource arrays before handing them to the expander
                        String[] files = res.getStringArray(filesRes);
                        String[] titles = res.getStringArray(titlesRes);
                        String[] descriptions = res.getStringArray(descsRes);
                        String[] trackTypes = res.getStringArray(trackTypesRes);

                        // The four resource arrays go together into addTracks.
                        combined = expander == null ? null :
                                expander.addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                    } else {
                        combined = null;
                    }

                    // Cancellation is tested before the null result, so a cancelled expansion is
                    // reported as CANCELLED_EXPANDING even when expand() returned null. The
                    // expander field is replaced only when a new one is built or on an early
                    // cancel, so here it may still hold one from an earlier request.
                    if (expander != null && expander.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalId);
                    }

                    else if (cancelledEarly) {}  // a cancel was reported above
                    else if (combined == null) {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, originalId);

                    } else {
                        // When saving follows, savePlaylist overwrites EXPANDED, so the final
                        // stored status is SAVED or ERROR_SAVING.
                        updateStatus(PlaylistStatus.EXPANDED);

                        // Broadcast the expanded playlist, which replaces the current one
                        if (combined != null) {
                            Intent msg = new Intent();
                            msg.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            msg.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced before the broadcast, so a receiver
                            // calling getCurrentPlaylist gets the expanded one.
                            currentPlaylist = combined;
                            msg.putExtra(EXTRA_PLAYLIST_ID, combined.getId());
                            sendBroadcast(msg);
                        }

                        // Write combined expanded playlist data to file
                        if (saveAfterExpanding) {
                            savePlaylist(combined, filename);
                        }
                    }

                } else {
                    // There is no playlist to expand
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    // originalId is still null on this path, so the error carries no playlist ID.
                    broadcastError(null, originalId);
                }

            } else if (ACTION_SAVE.equals(action)) {
                // Write complete data to file
                updateStatus(PlaylistStatus.SAVING);

                // Obtain task parameters
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // currentPlaylist may be null here, in which case savePlaylist reports
                // ERROR_SAVING. savePlaylist stores SAVING a second time.
                savePlaylist(currentPlaylist, filename);

            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand()
            }
        }
    }

    /**
     * Cancel requests are handled here, before they are queued, so that they can stop
     * the running task.
     *
     * @param intent the request
     * @param flags start flags
     * @param startId ID of this start request
     * @return the result of the superclass
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // This runs on the main thread before the request is queued. A cancel therefore reaches
        // the task that onHandleIntent is running on the worker thread instead of waiting behind
        // it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            // Cancel the running tasks
            cancelled = true;
            if (playlistStore != null) {
                playlistStore.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.requestCancellation();
            }

            // Quit the service
            stopSelf();
        }
        // The cancel intent is still handed to the superclass and queued; onHandleIntent does
        // nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
