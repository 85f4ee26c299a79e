/*
 * Loads, expands and saves one process-wide playlist on the IntentService worker thread, and
 * reports each outcome by broadcast. Queued intents run one at a time in onHandleIntent. A load
 * reads through PlaylistStore and checks the stored timestamp against a time to live. An expand
 * builds a new playlist from four string-array resources through PlaylistExpander. A save writes
 * the playlist through PlaylistStore. Each step writes its status to a field and to shared
 * preferences so other threads can poll it. Cancel intents are caught in onStartCommand before
 * queueing and set flags that the worker checks after a load or expand.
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

public class Audio98140_PlaylistManager extends IntentService
{
    // Actions this service handles
    private static final String ACTION_LOAD = "com.velletor.romantic.saudimusic.Audio98140.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.velletor.romantic.saudimusic.Audio98140.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.velletor.romantic.saudimusic.Audio98140.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL  = "com.velletor.romantic.saudimusic.Audio98140.PlaylistManager.action.CANCEL";

    private static final String PREFS_NAME = "com.velletor.romantic.saudimusic.Audio98140.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    private static final String BROADCAST_ERROR = "com.velletor.romantic.saudimusic.Audio98140.PlaylistManager.broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.velletor.romantic.saudimusic.Audio98140.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.velletor.romantic.saudimusic.Audio98140.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.velletor.romantic.saudimusic.Audio98140.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.velletor.romantic.saudimusic.Audio98140.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    private static final String EXTRA_FILENAME = "com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.velletor.romantic.saudimusic.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.velletor.romantic.saudimusic.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.velletor.romantic.saudimusic.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.velletor.romantic.saudimusic.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_STATUS = "com.velletor.romantic.saudimusic.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.velletor.romantic.saudimusic.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.velletor.romantic.saudimusic.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.velletor.romantic.saudimusic.PlaylistManager.extra.SAVE_AFTER_EXPANDING";


    /**
     * Static, so it outlives each service instance. It is replaced only after a successful load or
     * expand, or through setPlaylist, and ACTION_SAVE writes whatever it holds.
     */
    private static Playlist playlist;

    /**
     * Written on the main thread by onStartCommand and read on the worker thread, which is why it
     * is volatile.
     */
    private volatile boolean cancelled;
    /**
     * The latest store and expander are kept in fields so onStartCommand and onDestroy can cancel
     * them from the main thread while the worker uses them.
     */
    private volatile PlaylistStore store;
    private volatile PlaylistExpander expander;
    /**
     * In-memory copy of the last status passed to setStatus. It supplies the status extra in
     * broadcasts and the SAVING check in onDestroy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio98140_PlaylistManager() {
        super("Audio98140_PlaylistManager");
    }

    static Playlist getPlaylist() { return playlist; }

    // Reads the last status persisted in the shared preferences
    static PlaylistStatus getStatus(ContextWrapper context) {
        // Returns UNKNOWN when nothing has been persisted yet. Enum valueOf throws
        // IllegalArgumentException if the stored name matches no constant.
        PlaylistStatus currentStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            final String nameOfStatus = prefs.getString(PREF_STATUS,
                    PlaylistStatus.UNKNOWN.name());
            currentStatus = PlaylistStatus.valueOf(nameOfStatus);
        }
        return currentStatus;
    }

    static void setPlaylist(Playlist resetPlaylist) { playlist = resetPlaylist; }

    static boolean isExpanding(ContextWrapper context) {
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {

        // A store is not cancelled while the status is SAVING, so a save in progress is left to
        // finish. Loads and expansions are cancelled.
        if (status != PlaylistStatus.SAVING && store != null &&
                (store.isPending() || store.isRunning())) {
            store.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.requestCancellation();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // The status is set before the filename is checked, so even a rejected request
                // passes through LOADING.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Default time to live is 1 day (aka 86,400,000 milliseconds)
                final long ttl = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // A null or empty filename gives ERROR_LOADING, and broadcastError leaves out the
                // filename extra when it is null.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    final Playlist loadedPlaylist = loadPlaylist(filename, ttl);
                    // Cancellation is checked after the load returns, from any of three sources,
                    // and it overrides whatever loadPlaylist produced.
                    if (cancelled || (store != null && store.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (loadedPlaylist == null) {
                        final Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(notLoadedIntent);
                    } else if (loadedPlaylist != null) {
                        // Broadcast that the loadedPlaylist was loaded
                        final Intent loadedIntent = new Intent();
                        loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The static field is set before the broadcast so receivers that call
                        // getPlaylist see the new playlist. The status stays FRESH as loadPlaylist
                        // set it.
                        playlist = loadedPlaylist;
                        loadedIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(loadedIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // The static field is copied to a local so a concurrent setPlaylist cannot change
                // the playlist partway through expansion.
                Playlist currentPlaylist = playlist;
                if (currentPlaylist != null) {
                    Playlist expandedPlaylist = null;
                    String currentPlaylistId = currentPlaylist.getId();
                    // A missing extra gives resource id 0, which getStringArray rejects with
                    // Resources.NotFoundException.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descrsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int tracktypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String newFileName = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfterExpanding = false;
                    // A null filename passes this test because "".equals(null) is false, so saving
                    // can still be requested. savePlaylist then rejects the null with
                    // ERROR_SAVING.
                    if (!"".equals(newFileName)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    // The expander is cleared so the cancel check below does not report a second
                    // time. The cancelled flag also skips the final error branch.
                    if (cancelled) {
                        expander = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                    } else if (currentPlaylist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // The expander is stored in the field before addTracks runs so a
                            // cancel request can reach it mid-build.
                            expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getTitle());
                            if (expander != null) {
                                final String[] filePaths = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descrsResId);
                                final String[] trackTypes = resources.getStringArray(tracktypesResId);
                                // The tracks come from the four resource arrays.
                                expandedPlaylist = expander.addTracks(filePaths, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A cancel seen during expansion wins over any built result, and the static
                    // playlist is then left unchanged.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // Broadcast that the playlist was expanded
                        if (expandedPlaylist != null) {
                            final Intent expandedIntent = new Intent();
                            expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist is replaced before the broadcast, as in the load
                            // path.
                            playlist = expandedPlaylist;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(expandedIntent);
                        }
                        // The save runs in the same worker call, so the status moves from EXPANDED
                        // to SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, newFileName);
                        }
                    } else if (!cancelled) {  // a cancel was reported above
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }
                } else {
                    // With no current playlist there is no id, so the error broadcast carries only
                    // the status.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String newFileName = intent.getStringExtra(EXTRA_FILENAME);
                // The current static playlist is saved, and savePlaylist handles a null playlist
                // or a bad filename.
                savePlaylist(playlist, newFileName);

            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is already handled in onStartCommand
            }
        }
    }

    // Handles cancel requests right away instead of queueing them behind the running work
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // This runs on the main thread before the intent reaches the worker queue, so the
                // flag and the task cancellations take effect while earlier work is still running.
                cancelled = true;
                if (store != null) {store.state = TaskState.CANCELLED;}
                if (expander != null) {expander.requestCancellation();}
                // stopSelf asks the service to stop, which leads to onDestroy cancelling any task
                // still pending or running.
                stopSelf();
            }
        }
        // The cancel intent is still handed on and queued, and onHandleIntent does nothing with
        // it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns null unless the stored playlist is fresh. The status records why.
     */
    private Playlist loadPlaylist(final String filename, final long ttl) {
        Playlist loadedPlaylist = null;
        store = new PlaylistStore();
        if (store != null) {
            try {
                // Time is read before loading, so the time spent loading does not count toward the
                // store's age.
                final long currentTime = System.currentTimeMillis();
                store.load(this, filename);
                if (!(store.isCancelled() || store.isFailed())) {
                    final long storeAge = currentTime - store.timestamp;
                    // A positive ttl marks the stored playlist as stale once it is older than ttl
                    if (ttl > 0 && (storeAge < 0 || storeAge > ttl)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        loadedPlaylist = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (final FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loadedPlaylist;
    }

    private void savePlaylist(final Playlist playlist, final String filename) {
        // A null playlist or a null or empty filename fails before any store is created.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            // SAVING is set before the store is assigned, so an onDestroy that runs during the
            // write skips cancelling it.
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistStore(playlist);
            if (store != null) {
                try {
                    store.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    // Broadcast that the playlist was saved
                    final Intent savedIntent = new Intent();
                    savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    savedIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(savedIntent);
                } catch (final IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    // Use of SharedPreferences allows for all threads in the process to have access
    // to the current status of the playlist manager.
    private void setStatus(PlaylistStatus status) {
        // The field is updated first, then the preferences. commit writes synchronously, so
        // getStatus on another thread sees the new value once this returns.
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The status extra comes from the field, so every caller sets the status first. The filename
     * and playlist id extras are added only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(errorIntent);
    }
}
