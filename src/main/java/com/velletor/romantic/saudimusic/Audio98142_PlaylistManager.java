/*
 * Handles queued playlist requests on an IntentService worker thread, where LOAD reads a saved
 * playlist from a file and accepts it only within an age limit, EXPAND adds tracks from
 * string-array resources to the current playlist, and SAVE writes the current playlist out. The
 * static currentPlaylist links the requests, so EXPAND and SAVE rely on an earlier LOAD, EXPAND or
 * setCurrentPlaylist. Progress is kept as a PlaylistStatus in a field and in private
 * SharedPreferences, read back by the static status checks, and each outcome is broadcast. CANCEL
 * is handled immediately in onStartCommand on the main thread.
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

public class Audio98142_PlaylistManager extends IntentService {

    /**
     * Also names the SharedPreferences file where the status is persisted, and prefixes every
     * action and broadcast name.
     */
    static final String _ACTION_PREFIX = "com.velletor.romantic.saudimusic.Audio98142.PlaylistManager";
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
     * Preference key for the persisted status name, written by updateStatus and read by
     * readStatus.
     */
    protected static final String KEY_STATUS = "STATUS";
    protected static final String _BROADCAST_PREFIX = _ACTION_PREFIX + ".broadcast";
    /**
     * Result broadcasts all carry CATEGORY_DEFAULT; a receiver must register for these exact
     * strings.
     */
    protected static final String BROADCAST_PLAYLIST_LOADED = _BROADCAST_PREFIX  + ".PLAYLIST_LOADED";
    protected static final String BROADCAST_PLAYLIST_NOT_LOADED = _BROADCAST_PREFIX  + ".PLAYLIST_NOT_LOADED";
    protected static final String BROADCAST_PLAYLIST_EXPANDED = _BROADCAST_PREFIX  + ".PLAYLIST_EXPANDED";
    protected static final String BROADCAST_PLAYLIST_SAVED = _BROADCAST_PREFIX  + ".PLAYLIST_SAVED";
    protected static final String BROADCAST_ERROR = _BROADCAST_PREFIX  + ".ERROR";
    /**
     * Static and shared by all requests: a successful LOAD or EXPAND replaces it, while EXPAND and
     * SAVE read it.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Volatile since onStartCommand and onDestroy touch these on the main thread while
     * onHandleIntent assigns them on the worker thread; both loading and saving replace storage.
     */
    private volatile PlaylistStore storage = null;
    private volatile PlaylistExpander expander = null;
    /**
     * Last status set by updateStatus, sent as the reason in the error and PLAYLIST_NOT_LOADED
     * broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Once a CANCEL sets this it is never reset in this instance, so LOAD and EXPAND requests
     * handled later by the same instance end as cancelled.
     */
    private volatile boolean cancelled = false;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * The simple class name is used as the name of the worker thread.
     */
    public Audio98142_PlaylistManager() {
        super(Audio98142_PlaylistManager.class.getSimpleName());
    }

    @SuppressWarnings("SameParameterValue")
    private Playlist loadPlaylist(String aFilename, long aMaxAge) {
        Playlist playlist = null;

        storage = new PlaylistStore();
        if (storage != null)
            try {
                // Taking the time before the read means a slow load does not add to the measured
                // age.
                long now = System.currentTimeMillis();
                storage.load(this, aFilename);
                // A cancelled load sets no status here, leaving it as the caller set it; any other
                // failure becomes ERROR_LOADING.
                if (!storage.isCancelled() && !storage.isFailed()) {
                    // Example with a one-day limit of 86400000 ms: a timestamp 3 hours old gives
                    // age 10800000 and is fresh, while one 30 hours old gives 108000000 and is
                    // stale. A limit of zero or less accepts any age; otherwise a negative age,
                    // from a timestamp in the future, is stale.
                    long age = now - storage.timestamp;
                    if (aMaxAge <= 0 || (age >= 0 && age <= aMaxAge)) {
                        playlist = storage.getPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                    } else
                        updateStatus(PlaylistStatus.STALE);
                } else if (!storage.isCancelled())
                    updateStatus(PlaylistStatus.ERROR_LOADING);
            } catch (FileNotFoundException e) {
                // A missing file gives NOT_FOUND and a null result rather than a loading error.
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }

        // Null for a missing, stale, failed or cancelled load.
        return playlist;
    }

    /**
     * Works from any context and without a running service, because it reads the persisted name;
     * UNKNOWN is returned if no status was ever written.
     */
    static PlaylistStatus readStatus(ContextWrapper aContextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedPreferences = aContextWrapper.getSharedPreferences(_ACTION_PREFIX, Context.MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains(KEY_STATUS))
            status = PlaylistStatus.valueOf(sharedPreferences.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));

        return status;
    }

    /**
     * Lets other code provide the playlist that a later EXPAND or SAVE uses.
     */
    static void setCurrentPlaylist(Playlist aPlaylist) {
        currentPlaylist = aPlaylist;
    }

    /**
     * Saves through a fresh PlaylistStore assigned to storage. On success the status becomes SAVED
     * and PLAYLIST_SAVED is broadcast with the filename; a null playlist, a null or empty name, or
     * an IOException instead gives ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist aPlaylist, String aFilename) {
        boolean saved = false;

        if (aPlaylist != null && aFilename != null && !"".equals(aFilename)) {
            // While the status is SAVING, onDestroy does not cancel this store.
            updateStatus(PlaylistStatus.SAVING);
            storage = new PlaylistStore(aPlaylist);

            if (storage != null)
                try {
                    storage.save(this, aFilename);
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
     * The field is set before the name is committed; commit() writes synchronously, so readStatus
     * sees the change at once. broadcastError sends this field, so the status must be updated
     * before it is called.
     */
    private void updateStatus(PlaylistStatus aStatus) {
        status = aStatus;

        SharedPreferences sharedPreferences = getSharedPreferences(_ACTION_PREFIX, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(KEY_STATUS, aStatus.name());
                //noinspection deprecation
                editor.commit();
            }
        }
    }

    /**
     * The status extra is always present; the filename and playlist id extras appear only when
     * non-null.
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

    /**
     * Reflects the last persisted status rather than a live service, as do the two checks below.
     */
    static boolean isExpanding(ContextWrapper aContextWrapper) {
        return readStatus(aContextWrapper) == PlaylistStatus.EXPANDING;
    }


    @SuppressWarnings("UnusedDeclaration")
    static boolean isLoadingOrExpanding(ContextWrapper aContextWrapper) {
        PlaylistStatus status = readStatus(aContextWrapper);

        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Expansion counts because an EXPAND may finish by saving.
     */
    static boolean isSavingOrExpanding(ContextWrapper aContextWrapper) {
        PlaylistStatus status = readStatus(aContextWrapper);

        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * On destruction a pending or running load is marked CANCELLED, unless the status is SAVING,
     * which protects a write in progress, and a pending or running expander is asked to stop.
     */
    @Override
    public void onDestroy() {
        if ((status != PlaylistStatus.SAVING) && (storage != null) && (storage.isPending() || storage.isRunning()))
            storage.state = TaskState.CANCELLED;
        if ((expander != null) && (expander.isPending() || expander.isRunning()))
            expander.requestCancellation();

        super.onDestroy();
    }

    /**
     * Called on the worker thread for one intent at a time in arrival order, so a LOAD sent before
     * an EXPAND sets currentPlaylist before the expansion reads it.
     */
    @Override
    protected void onHandleIntent(Intent aIntent) {
        if (aIntent != null) {
            final String action = aIntent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Persisted first, so readers see the request as under way even while it is still
                // being checked.
                updateStatus(PlaylistStatus.LOADING);
                final String filename = aIntent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                final long maxAgeMs = aIntent.getLongExtra(EXTRA_MAX_AGE_MS, 86400000L);

                if (filename != null && !"".equals(filename)) {
                    // A cancel may arrive on the main thread during this call, so the flag,
                    // storage and expander are checked only after it returns.
                    Playlist playlist = loadPlaylist(filename, maxAgeMs);

                    if (!cancelled && (storage == null || !storage.isCancelled()) && (expander == null || !expander.isCancelled())) {
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            if (playlist != null) {
                                broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                setCurrentPlaylist(playlist);
                                broadcast.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(broadcast);
                            }
                        } else {
                            // Nothing loaded and nothing cancelled: the status extra gives the
                            // reason, such as NOT_FOUND, STALE or ERROR_LOADING.
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra(EXTRA_STATUS, status.name());
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcast);
                        }
                    } else {
                        // The error broadcast for a cancelled load carries CANCELLED_LOADING as
                        // its status.
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // A missing or empty filename is an error before any file is opened.
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Persisted before the playlist check, so isExpanding holds for the whole request.
                updateStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = getCurrentPlaylist();
                if (playlist != null) {
                    final String playlistId = playlist.getId();
                    // All four extras must name string-array resources, which are read below and
                    // handed to addTracks together.
                    final int filesId = aIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesId = aIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsId = aIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesId = aIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = aIntent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns saving off. A missing filename keeps the flag as
                    // sent, and savePlaylist then ends in ERROR_SAVING.
                    final boolean save = !"".equals(filename) && aIntent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist expandedPlaylist = null;
                    if (cancelled) {
                        // Nulling expander stops the check below from reporting this cancel again.
                        expander = null;
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                    } else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The expander starts from the current playlist's id and title, copies
                            // its tracks, subtitle, description and artwork, appends the resource
                            // tracks, and build yields the result.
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

                    // A cancel requested during the build takes priority over any playlist the
                    // expander returned.
                    if ((expander != null) && (expander.isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        updateStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            // currentPlaylist is updated before sending, so a receiver that calls
                            // getCurrentPlaylist gets the expanded playlist.
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(expandedPlaylist);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(broadcast);

                            if (save) {
                                // Happens after the EXPANDED broadcast, so receivers see that
                                // before PLAYLIST_SAVED or an error.
                                savePlaylist(expandedPlaylist, filename);
                            }
                        }
                    } else if (!cancelled) {  // a cancel was reported above
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // Without a current playlist there is no id, so only the status is reported.
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever currentPlaylist holds now; a null playlist makes savePlaylist
                // report ERROR_SAVING.
                updateStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(), aIntent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Called on the main thread before the intent is queued, so a CANCEL acts while an earlier
     * request is still running. It sets the flag, cancels storage and the expander, and stops the
     * service; the CANCEL intent is still queued and does nothing in onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent aIntent, int aFlags, int aStartId) {
        if (aIntent != null && ACTION_CANCEL.equals(aIntent.getAction())) {
            cancelled = true;
            if (storage != null)
                storage.state = TaskState.CANCELLED;
            if (expander != null)
                expander.requestCancellation();
            stopSelf();
        }
        return super.onStartCommand(aIntent, aFlags, aStartId);
    }
}
