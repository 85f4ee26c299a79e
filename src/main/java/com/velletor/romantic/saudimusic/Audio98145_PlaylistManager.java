/*
 * Loads a saved playlist from a file, expands the current playlist with tracks from string-array
 * resources, and saves it back, reporting each outcome as a broadcast. Requests arrive as intents
 * and are handled one at a time in onHandleIntent. A cancel intent is caught earlier, in
 * onStartCommand, which sets a flag and marks the live store or expander cancelled so the request
 * in progress can notice. Every status change goes through setStatus, which keeps it in a field
 * and persists it to shared preferences, where the static is... helpers read it. The playlist from
 * a successful load or expansion is kept in a static field, and both EXPAND and SAVE act on
 * whatever that field holds, so a load or a setCurrentPlaylist call must come before them.
 */
package com.velletor.romantic.saudimusic;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio98145_PlaylistManager extends IntentService {

    public static final String ACTION_CANCEL =
            "com.velletor.romantic.saudimusic.Audio98145.PlaylistManager.action.CANCEL";
    public static final String ACTION_EXPAND =
            "com.velletor.romantic.saudimusic.Audio98145.PlaylistManager.action.EXPAND";
    public static final String ACTION_LOAD =
            "com.velletor.romantic.saudimusic.Audio98145.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE =
            "com.velletor.romantic.saudimusic.Audio98145.PlaylistManager.action.SAVE";
    /**
     * Every broadcast is sent with CATEGORY_DEFAULT; BROADCAST_ERROR always carries EXTRA_STATUS,
     * and carries EXTRA_FILENAME or EXTRA_PLAYLIST_ID only when the caller of broadcastError
     * passes a non-null value.
     */
    public static final String BROADCAST_ERROR =
            "com.velletor.romantic.saudimusic.Audio98145.PlaylistManager.broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.velletor.romantic.saudimusic.Audio98145.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_LOADED =
            "com.velletor.romantic.saudimusic.Audio98145.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.velletor.romantic.saudimusic.Audio98145.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED =
            "com.velletor.romantic.saudimusic.Audio98145.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /**
     * Read by onHandleIntent: the four resource ids default to 0, the maximum age defaults to one
     * day, and SAVE_AFTER_EXPANDING defaults to false.
     */
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.velletor.romantic.saudimusic.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_FILENAME =
            "com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID =
            "com.velletor.romantic.saudimusic.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.velletor.romantic.saudimusic.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID =
            "com.velletor.romantic.saudimusic.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.velletor.romantic.saudimusic.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS =
            "com.velletor.romantic.saudimusic.PlaylistManager.extra.STATUS";
    public static final String EXTRA_TITLES_RES_ID =
            "com.velletor.romantic.saudimusic.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.velletor.romantic.saudimusic.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Preferences file and key that hold the name of the last status, written by setStatus and
     * read by getStoredStatus.
     */
    private static final String PREFS_FILE =
            "com.velletor.romantic.saudimusic.Audio98145.PlaylistManager";
    private static final String PREFS_STATUS = "STATUS";

    /**
     * Shared by every instance of the class. It is replaced only after a successful load or
     * expansion, or through setCurrentPlaylist, and EXPAND and SAVE requests read it.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Written in onStartCommand and read while a request is handled. Nothing clears it, so once
     * set, every later LOAD and EXPAND handled by this instance also reports a cancel.
     */
    private volatile boolean cancelRequested;
    /**
     * Holds the latest expander and store so that onStartCommand and onDestroy can cancel them;
     * store is replaced by each load and each save.
     */
    private volatile PlaylistExpander expander;
    private volatile PlaylistStore store;
    /**
     * Last status set. Broadcasts copy its name into EXTRA_STATUS, and onDestroy reads it so that
     * it does not cancel a save.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio98145_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio98145_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Load a playlist from local storage, unless the file doesn't exist
     * or it is stale (not fresh enough). The age check is skipped when
     * maxAge is not positive.
     *
     * @param filename  (may comprise a path) where to load the playlist from.
     * @param maxAge    maximum age in millisecs before a playlist is considered
     *                  stale.
     * @return a Playlist populated from the contents of the store, or null if
     *         the load fails, is cancelled or the playlist is stale.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        if ((store = new PlaylistStore()) != null) {
            try {
                // The time is taken before the load, so the time spent loading does not count
                // toward the playlist's age.
                long now = System.currentTimeMillis();
                store.load(this, filename);
                // A cancelled or failed load that throws nothing gets a cancelled or error
                // status in the else branch below.
                if (!(store.isCancelled() || store.isFailed())) { // load neither cancelled nor failed
                    long age = now - store.timestamp;
                    // With maxAge at one day (86,400,000 ms), a timestamp 90,000,000 ms before now
                    // gives an age above maxAge and so STALE. A timestamp later than now gives a
                    // negative age, which is also STALE. A maxAge of 0 accepts any age.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Only this branch returns a non-null playlist; every other outcome
                        // returns null and leaves its reason in status.
                        playlist = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else {
                    setStatus(store.isCancelled() ? PlaylistStatus.CANCELLED_LOADING
                            : PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // A missing file is not logged. It gets its own status, which the LOAD path then
                // passes on in the not-loaded broadcast.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    static PlaylistStatus getStoredStatus(ContextWrapper wrapper) {
        PlaylistStatus talliedStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs =
                wrapper.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        if ( prefs != null && prefs.contains(PREFS_STATUS) ) {
            // Returns UNKNOWN when nothing has been stored yet. Enum valueOf throws
            // IllegalArgumentException if the stored text is not the name of a PlaylistStatus
            // constant.
            talliedStatus = PlaylistStatus.valueOf(
                    prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return talliedStatus;
    }

    static void setCurrentPlaylist( Playlist playlist ) {
        currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A missing current playlist or an empty or null filename is reported as ERROR_SAVING and
        // nothing is written; a null filename is left out of the error broadcast.
        if ( playlist == null || filename == null || "".equals(filename) ) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Replacing store means a cancel sent to onStartCommand now targets this save, while
            // onDestroy leaves the store alone as long as status is SAVING.
            if ((store = new PlaylistStore(playlist)) != null) {
                try {
                    store.save(this, filename);
                    // SAVED is stored before the broadcast, so a receiver that calls
                    // getStoredStatus sees the final state.
                    setStatus(PlaylistStatus.SAVED);
                    Intent savedIntent = new Intent();
                    savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    savedIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(savedIntent);
                } catch ( IOException e ) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    private void setStatus( PlaylistStatus talliedStatus ) {
        // The field copy feeds EXTRA_STATUS. commit writes synchronously, so the stored value is
        // already updated when a broadcast that follows is sent.
        status = talliedStatus;
        SharedPreferences prefs =
                getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        if ( prefs != null ) {
            SharedPreferences.Editor editor = prefs.edit();
            if ( editor != null ) {
                editor.putString( PREFS_STATUS, talliedStatus.name() );
                editor.commit();
            }
        }
    }

    private void broadcastError( String filename, String playlistId ) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Callers set status first, because its current name is what receivers get.
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if ( filename != null ) {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if ( playlistId != null ) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(errorIntent);
    }

    static boolean isExpanding(ContextWrapper wrapper) {
        // These checks read the persisted status, not the field. A LOADING, SAVING or EXPANDING
        // value stays stored until a later setStatus replaces it.
        return getStoredStatus(wrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus talliedStatus = getStoredStatus(wrapper);
        return (talliedStatus == PlaylistStatus.LOADING ||
                talliedStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus talliedStatus = getStoredStatus(wrapper);
        return (talliedStatus == PlaylistStatus.SAVING ||
                talliedStatus == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // If possible, abort an ongoing request to load the manifest.
        // Only resort to this extreme measure for a load; not a save
        if (status != PlaylistStatus.SAVING &&
                store != null && (store.isPending() || store.isRunning())) {
            // Setting the state field directly is how the store is cancelled. loadPlaylist and
            // onHandleIntent check isCancelled only after store.load has returned.
            store.state = TaskState.CANCELLED;
        }
        // Cancel the expander if it is still pending or running.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.requestCancellation();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Each resource id stays 0 when the EXPAND intent lacks that extra.
            // Resources.getStringArray cannot resolve 0 and throws NotFoundException.
            int filesResId = 0;
            int titlesResId = 0;
            int descriptionsResId = 0;
            int trackTypesResId = 0;
            if (Audio98145_PlaylistManager.ACTION_LOAD.equals(action)) {
                // LOADING is persisted before any check, so isLoadingOrExpanding is true for the
                // whole request.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(Audio98145_PlaylistManager.EXTRA_FILENAME);
                // A request without a max-age extra uses one day; a value of 0 or less accepts a
                // playlist of any age.
                long maxAge = intent.getLongExtra(Audio98145_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, AlarmManager.INTERVAL_DAY);
                if ( filename == null || "".equals(filename) ) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Checked after loading. The cancel flag, a cancelled store, or a cancelled
                    // expander left by an earlier EXPAND each override the status set by
                    // loadPlaylist, and any playlist that was loaded is dropped.
                    if (cancelRequested ||
                            (store != null && store.isCancelled()) ||
                            (expander != null && expander.isCancelled()) ) {
                        // Cancellation is reported through the error broadcast.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError( filename, null );
                    } else if ( playlist == null ) {
                        // The status name passed on here is the reason loadPlaylist left: STALE,
                        // NOT_FOUND or ERROR_LOADING.
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast( notLoadedIntent );
                    } else {
                        // Playlist loaded and not cancelled, so publish it.
                        if (playlist != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The broadcast carries only the filename. Receivers get the playlist
                            // itself through getCurrentPlaylist, which is why the field is
                            // assigned before sending.
                            currentPlaylist = playlist;
                            loadedIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(loadedIntent);
                        }
                    }
                }
            } else if (Audio98145_PlaylistManager.ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = getCurrentPlaylist();
                // Error broadcasts below name the source playlist by this id; the success
                // broadcast carries the expanded playlist's id.
                String sourcePlaylistId = null;
                String filename = null;
                boolean shouldSave = false;

                if ( playlist == null ) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    sourcePlaylistId = playlist.getId();
                    filesResId =
                            intent.getIntExtra(EXTRA_FILES_RES_ID, filesResId);
                    titlesResId =
                            intent.getIntExtra(EXTRA_TITLES_RES_ID, titlesResId);
                    descriptionsResId =
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, descriptionsResId);
                    trackTypesResId =
                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, trackTypesResId);
                    filename = intent.getStringExtra(Audio98145_PlaylistManager.EXTRA_FILENAME);
                    // A null filename passes this test, so with SAVE_AFTER_EXPANDING set,
                    // savePlaylist then reports ERROR_SAVING after the expanded broadcast. An
                    // empty filename turns saving off and sends no error.
                    shouldSave = !"".equals(filename) && intent.getBooleanExtra(
                            Audio98145_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist expandedPlaylist = null;
                    // The flag is read only once here; a cancel that arrives later is seen only if
                    // the expander reports isCancelled.
                    boolean cancelledEarly = cancelRequested;

                    if (cancelledEarly) {
                        // Clearing expander makes the check below fall through to the empty
                        // cancelledEarly branch, so this cancel is broadcast only once.
                        expander = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                    } else if (playlist != null) {
                        Resources res;
                        if ((res = getResources()) != null &&
                                (expander = new PlaylistExpander(
                                        playlist.getId(), playlist.getTitle())) != null) {
                            // The current tracks go through withTracks before the resource tracks
                            // are added, and build returns the playlist that becomes current.
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descriptions = res.getStringArray(descriptionsResId);
                            String[] trackTypes = res.getStringArray(trackTypesResId);
                            expandedPlaylist =
                                    expander.withTracks(playlist.getTracks())
                                            .addTracks(files, titles, descriptions, trackTypes)
                                            .build();
                        }
                    }
                    // Order matters: a cancel seen by the expander wins over a built result, an
                    // early cancel has already been reported, and a null result with no cancel
                    // counts as an error.
                    if ((expander != null && expander.isCancelled())) {
                        // Expansion was cancelled while in progress.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylistId);
                    } else if (cancelledEarly) {  // a cancel was reported above
                    } else if (expandedPlaylist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, sourcePlaylistId);
                    } else {
                        // EXPANDED is stored before the broadcast. A requested save then moves the
                        // status to SAVED or ERROR_SAVING and sends its own broadcast.
                        setStatus(PlaylistStatus.EXPANDED);
                        // Publish the expanded playlist, then save it if requested.
                        if ( expandedPlaylist != null ) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(Audio98145_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // As with a load, the expanded playlist is published through the
                            // static field before the broadcast, which carries only its id.
                            currentPlaylist = expandedPlaylist;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(expandedIntent);
                        }
                        if ( shouldSave ) {
                            savePlaylist( expandedPlaylist, filename );
                        }
                    }
                }
            } else if (Audio98145_PlaylistManager.ACTION_SAVE.equals(action)) {
                // The stored status reads SAVING from the start of the request, even when
                // savePlaylist then rejects its input and sets ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is current, so a SAVE before any load or expansion has
                // none and reports ERROR_SAVING.
                savePlaylist(getCurrentPlaylist(),
                        intent.getStringExtra(Audio98145_PlaylistManager.EXTRA_FILENAME));
            } else if (Audio98145_PlaylistManager.ACTION_CANCEL.equals(action)) {
                // cancellation handled at request-time by onStartCommand
                ;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // IntentService calls onStartCommand on the main thread as each intent is delivered,
        // before it is queued, so a cancel can reach a request that is already being handled.
        if (intent != null && Audio98145_PlaylistManager.ACTION_CANCEL.equals(intent.getAction())) {
            cancelRequested = true;
            // If possible, abort the store's ongoing task.
            if (store != null) {
                store.state = TaskState.CANCELLED;
            }
            // If possible, abort an existing expansion
            if (expander != null) {
                expander.requestCancellation();
            }
            // Stopping leads to onDestroy, which cancels the store and the expander again if they
            // are still pending or running.
            stopSelf();
        }
        // The cancel intent is also handed to the superclass and queued; its branch in
        // onHandleIntent does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
