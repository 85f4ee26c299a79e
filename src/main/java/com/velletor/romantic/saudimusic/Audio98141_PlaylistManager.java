/*
 * Runs playlist work on an IntentService worker thread, where LOAD reads a saved playlist from a
 * file and keeps it only if it is fresh enough, EXPAND builds a larger playlist from the current
 * one plus tracks listed in string-array resources, and SAVE writes the current playlist to a
 * file. The static currentPlaylist carries results from one request to the next, so EXPAND and
 * SAVE depend on an earlier LOAD, EXPAND or setCurrentPlaylist having filled it. Each step records
 * a PlaylistStatus both in a field and in private SharedPreferences, which the static status
 * readers consult from any context, and reports its outcome by broadcast. CANCEL is acted on at
 * once in onStartCommand on the main thread.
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

/**
 * An {@link IntentService} that loads, expands and saves playlists on a separate handler thread.
 */
public class Audio98141_PlaylistManager extends IntentService {

    /**
     * Prefix shared by the action names, the broadcast names and the name of the SharedPreferences
     * file that holds the status.
     */
    static final String _ACTION_PREFIX = "com.velletor.romantic.saudimusic.Audio98141.PlaylistManager";
    protected static final String ACTION_CANCEL = _ACTION_PREFIX + ".action.CANCEL";
    protected static final String ACTION_LOAD = _ACTION_PREFIX + ".action.LOAD";
    protected static final String ACTION_EXPAND = _ACTION_PREFIX + ".action.EXPAND";
    protected static final String ACTION_SAVE = _ACTION_PREFIX + ".action.SAVE";

    protected static final String EXTRA_PREFIX = "com.velletor.romantic.saudimusic.PlaylistManager.extra";
    protected static final String EXTRA_FILENAME = EXTRA_PREFIX + ".FILENAME";
    protected static final String EXTRA_MAX_AGE_MS = EXTRA_PREFIX + ".MAX_AGE_MILLISECS";
    protected static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".FILES_RES_ID";
    protected static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".TITLES_RES_ID";
    protected static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".DESCRIPTIONS_RES_ID";
    protected static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".TRACK_TYPES_RES_ID";
    protected static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".SAVE_AFTER_EXPANDING";
    protected static final String EXTRA_STATUS = EXTRA_PREFIX + ".STATUS";
    protected static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".PLAYLIST_ID";
    /**
     * Key in the _ACTION_PREFIX preferences under which updateStatus stores the status name and
     * readStatus reads it back.
     */
    protected static final String KEY_STATUS = "STATUS";
    /**
     * Every result broadcast below is sent with CATEGORY_DEFAULT, so a receiver must match these
     * exact action strings.
     */
    protected static final String _BROADCAST_PREFIX = _ACTION_PREFIX + ".broadcast";
    protected static final String BROADCAST_PLAYLIST_LOADED = _BROADCAST_PREFIX  + ".PLAYLIST_LOADED";
    protected static final String BROADCAST_PLAYLIST_NOT_LOADED = _BROADCAST_PREFIX  + ".PLAYLIST_NOT_LOADED";
    protected static final String BROADCAST_PLAYLIST_EXPANDED = _BROADCAST_PREFIX  + ".PLAYLIST_EXPANDED";
    protected static final String BROADCAST_PLAYLIST_SAVED = _BROADCAST_PREFIX  + ".PLAYLIST_SAVED";
    protected static final String BROADCAST_ERROR = _BROADCAST_PREFIX  + ".ERROR";
    /**
     * Static, so it outlives each service instance; LOAD and EXPAND replace it on success, and
     * EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Volatile because onStartCommand and onDestroy read and cancel these on the main thread while
     * onHandleIntent replaces them on the worker thread; store is replaced by each load and by
     * each save.
     */
    volatile private PlaylistStore store = null;
    volatile private PlaylistExpander expander = null;
    /**
     * In-memory copy of the last status passed to updateStatus; broadcastError and the
     * PLAYLIST_NOT_LOADED broadcast send its name as the reason.
     */
    volatile private PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a CANCEL and never cleared in this instance, so LOAD and EXPAND requests handled
     * afterwards by the same instance end as cancelled.
     */
    volatile private boolean cancelled = false;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

        /**
         * The simple class name becomes the name of the IntentService worker thread.
         */
        public Audio98141_PlaylistManager() {
            super(Audio98141_PlaylistManager.class.getSimpleName());
        }


    /**
     * Loads a saved playlist from a file.
     *
     * @param aFilename the name of the local file containing a saved playlist
     * @param aMaxAge   the maximum permitted age of the file before it is deemed to be out of date
     * @return the saved playlist, or null if it could not be loaded or is out of date
     */
    @SuppressWarnings("SameParameterValue")
    private Playlist loadPlaylist(String aFilename, long aMaxAge) {
        Playlist playlist = null;

        // first, load the store
        store = new PlaylistStore();
        if (store != null)
            try {
                // The clock is read before the file is loaded, so the age is measured from the
                // start of the request, not after a slow read.
                long now = System.currentTimeMillis();
                store.load(this, aFilename);

                // if the store has loaded successfully, load the playlist, if fresh
                if ((!store.isCancelled()) && (!store.isFailed())) {
                    // With the default limit of 86400000 ms, a file stamped 2 hours earlier gives
                    // age 7200000 and is fresh, while one stamped 25 hours earlier gives 90000000
                    // and is stale. A non-positive aMaxAge accepts any age; otherwise a negative
                    // age, from a timestamp later than now, counts as stale.
                    long age = now - store.timestamp;
                    if ((aMaxAge <= 0) || ((age >= 0) && (age <= aMaxAge))) {
                        // fresh: load the playlist
                        playlist = store.getPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                    } else
                        // not fresh: ignore
                        updateStatus(PlaylistStatus.STALE);
                } else if (store.isFailed())
                    updateStatus(PlaylistStatus.ERROR_LOADING);
            } catch (FileNotFoundException e) {
                // A missing file is reported as NOT_FOUND rather than as a loading error, and the
                // result stays null.
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }

        // Null when the file is missing, stale or failed, or when the load was cancelled; a
        // cancelled load sets no status here, and onHandleIntent spots it through
        // store.isCancelled().
        return playlist;
    }


    /**
     * Reads the status persisted by updateStatus, so any context of the app can check progress
     * even when no service instance is running; UNKNOWN is returned when nothing has been stored
     * yet.
     */
    static PlaylistStatus readStatus(ContextWrapper aContextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences sp = aContextWrapper.getSharedPreferences(_ACTION_PREFIX, Context.MODE_PRIVATE);
        if ((sp != null) && (sp.contains(KEY_STATUS)))
            status = PlaylistStatus.valueOf(sp.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));

        return status;
    }

    /**
     * Lets other code supply the playlist that a later EXPAND or SAVE will work on.
     */
    static void setCurrentPlaylist(Playlist aPlaylist) {
        currentPlaylist = aPlaylist;
    }

    /**
     * Writes aPlaylist through a new PlaylistStore that replaces the store field. Success sets
     * SAVED and broadcasts PLAYLIST_SAVED with the filename. A null playlist, a null or empty
     * filename, or an IOException ends in ERROR_SAVING and an error broadcast, which omits the
     * filename extra when aFilename is null.
     */
    private void savePlaylist(Playlist aPlaylist, String aFilename) {
        boolean saved = false;

        if ((aPlaylist != null) && (aFilename != null) && (!"".equals(aFilename))) {
            // Status SAVING also stops onDestroy from cancelling this store while it writes.
            updateStatus(PlaylistStatus.SAVING);
            store = new PlaylistStore(aPlaylist);

            if (store != null)
                try {
                    store.save(this, aFilename);
                    saved = true;
                    updateStatus(PlaylistStatus.SAVED);
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(EXTRA_FILENAME, aFilename);
                    sendBroadcast(broadcast);
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        if (!saved) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(aFilename, null);
        }
    }

    /**
     * Sets the field first, then persists the name with commit(), which writes synchronously, so a
     * readStatus call right after sees the new value. Callers must update the status before
     * calling broadcastError, because that method sends this field.
     */
    private void updateStatus(PlaylistStatus aStatus) {
        status = aStatus;

        SharedPreferences sp = getSharedPreferences(_ACTION_PREFIX, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(KEY_STATUS, aStatus.name());
                //noinspection deprecation
                editor.commit();
            }
        }
    }

    /**
     * Sends BROADCAST_ERROR with the current status as the reason; the filename and playlist id
     * extras are added only when non-null, so a receiver must cope with either being absent.
     */
    private void broadcastError(String aFilename, String aPlaylistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (aFilename != null)
            broadcast.putExtra(EXTRA_FILENAME, aFilename);
        if (aPlaylistId != null)
            broadcast.putExtra(EXTRA_PLAYLIST_ID, aPlaylistId);
        sendBroadcast(broadcast);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * This check and the two that follow read only the persisted status, so their answer reflects
     * the last status any request wrote, not whether a service is alive.
     */
    @SuppressWarnings("SimplifiableIfStatement")
    static boolean isExpanding(ContextWrapper aContextWrapper) {
        return (readStatus(aContextWrapper) == PlaylistStatus.EXPANDING);
    }

    @SuppressWarnings({"SimplifiableIfStatement", "UnusedDeclaration"})
    static boolean isLoadingOrExpanding(ContextWrapper aContextWrapper) {
        PlaylistStatus status = readStatus(aContextWrapper);

        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }


    /**
     * Expansion is counted too because an EXPAND can end by saving the expanded playlist.
     */
    static boolean isSavingOrExpanding(ContextWrapper aContextWrapper) {
        PlaylistStatus status = readStatus(aContextWrapper);

        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Stops work still under way when the service is destroyed. A store being written is left
     * alone, since status SAVING marks a save in progress, while a pending or running load is
     * marked CANCELLED and a pending or running expander is asked to stop.
     */
    @Override
    public void onDestroy() {
        if ((status != PlaylistStatus.SAVING) && (store != null) && (store.isPending() || store.isRunning()))
            store.state = TaskState.CANCELLED;
        if ((expander != null) && (expander.isPending() || expander.isRunning()))
            expander.requestCancellation();

        super.onDestroy();
    }


    /**
     * Runs on the worker thread, handling one intent at a time in arrival order, so a LOAD queued
     * before an EXPAND fills currentPlaylist before the expansion reads it.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted before any check, so readers see the request as under way
                // from its start.
                updateStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                final long maxAgeMs = intent.getLongExtra(EXTRA_MAX_AGE_MS, 86400000L);

                if ((filename != null) && (!"".equals(filename))) {
                    // A cancel can arrive on the main thread while this call runs, so the check
                    // below looks at the flag and at the store and expander only after the load
                    // returns.
                    Playlist playlist = loadPlaylist(filename, maxAgeMs);

                    // broadcast the result, unless the loading process was cancelled
                    if ((!cancelled) && ((store == null) || (!store.isCancelled())) && ((expander == null) || (!expander.isCancelled()))) {
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            if (playlist != null) {
                                broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // keep a reference to the loaded playlist
                                setCurrentPlaylist(playlist);
                                broadcast.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(broadcast);
                            }
                        } else {
                            // Not loaded and not cancelled: the status extra tells receivers why,
                            // such as NOT_FOUND, STALE or ERROR_LOADING.
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra(EXTRA_STATUS, status.name());
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcast);
                        }
                    } else {
                        // A cancelled load delivers no playlist; the error broadcast carries
                        // CANCELLED_LOADING as its status.
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // A missing or empty filename counts as a loading error, and no file is
                    // touched.
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPANDING is persisted before the current playlist is checked, so isExpanding is
                // true for the whole request.
                updateStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = getCurrentPlaylist();
                if (playlist != null) {
                    final String playlistId = playlist.getId();
                    // Each of the four extras must name a string-array resource; the arrays are
                    // read below and passed together to addTracks.
                    final int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving after expansion needs the flag. An empty filename turns saving off,
                    // while a missing filename leaves the flag as sent, and savePlaylist then
                    // reports ERROR_SAVING.
                    final boolean save = (("".equals(filename)) ? false :  intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    Playlist expandedPlaylist = null;

                    if (cancelled) {
                        // Clearing expander keeps the cancelled-expander check below from
                        // reporting this cancel a second time.
                        expander = null;
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                    } else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The new expander takes the current playlist's id and title and
                            // copies its tracks, subtitle, description and artwork. It then
                            // appends the tracks from the resource arrays, and build produces the
                            // expanded playlist.
                            expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());

                            if (expander != null) {
                                String[] files = res.getStringArray(filesId);
                                String[] titles = res.getStringArray(titlesId);
                                String[] descriptions = res.getStringArray(descriptionsId);
                                String[] trackTypes = res.getStringArray(trackTypesId);
                                expandedPlaylist = expander.withTracks(playlist.getTracks()).withSubtitle(playlist.getSubtitle()).withDescription(playlist.getDescription()).withArtwork(playlist.getArtwork()).addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Checked first, so a cancel requested while the expander was building
                    // overrides any result it returned.
                    if ((expander != null) && (expander.isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        updateStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            // currentPlaylist is replaced before the broadcast goes out, so a
                            // receiver that reads getCurrentPlaylist in response gets the expanded
                            // one.
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // keep a reference to the expanded playlist
                            setCurrentPlaylist(expandedPlaylist);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(broadcast);

                            if (save) {
                                // Runs only after the EXPANDED broadcast, so receivers get that
                                // first and then PLAYLIST_SAVED or an error.
                                savePlaylist(expandedPlaylist, filename);
                            }
                        }
                    } else if (!cancelled) {  // a cancel was reported above
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // Without a current playlist there is no id to report, so the error broadcast
                    // carries only the status.
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVE uses whatever currentPlaylist holds at this moment; savePlaylist reports an
                // error if it is still null.
                updateStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each start request arrives, before the intent is queued, so a
     * CANCEL takes effect while an earlier request is still being handled. It sets the flag,
     * cancels the store and expander in use and asks the service to stop; the CANCEL intent itself
     * is still queued and then ignored by onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent aIntent, int aFlags, int aStartId) {
        if ((aIntent != null) && (ACTION_CANCEL.equals(aIntent.getAction()))) {
            cancelled = true;
            if (store != null)
                store.state = TaskState.CANCELLED;
            if (expander != null)
                expander.requestCancellation();
            stopSelf();
        }

        return super.onStartCommand(aIntent, aFlags, aStartId);
    }
}
