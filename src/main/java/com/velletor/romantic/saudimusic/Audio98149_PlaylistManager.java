/*
 * Runs playlist jobs on a background worker: loading a saved playlist from a file with an age
 * check, extending the in-memory playlist with tracks from string-array resources, and writing
 * that playlist to a file. Each job arrives as an Intent action and is handled one at a time in
 * onHandleIntent, ending with a broadcast of success or of an error that carries the status. The
 * resulting playlist lives in a static field that other code reads through getCurrentPlaylist.
 * Every status change is also written to private SharedPreferences, so the static query methods
 * can check progress without a service instance. A cancel request is acted on as it arrives in
 * onStartCommand, which sets flags that the running job checks.
 */
package com.velletor.romantic.saudimusic;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio98149_PlaylistManager extends IntentService {
  /**
   * Actions, broadcasts and the preferences name carry the Audio98149 segment, but the EXTRA_ keys
   * use only the package name, so they are the same strings as the extras of
   * Audio98150_PlaylistManager.
   */
  private static final String PACKAGE_NAME_WITHOUT_PREFIX = "com.velletor.romantic.saudimusic";
  private static final String PACKAGE_NAME_WITH_PREFIX = PACKAGE_NAME_WITHOUT_PREFIX + ".Audio98149";
  public static final String ACTION_CANCEL = PACKAGE_NAME_WITH_PREFIX + ".PlaylistManager.action.CANCEL";
  public static final String ACTION_EXPAND = PACKAGE_NAME_WITH_PREFIX + ".PlaylistManager.action.EXPAND";
  public static final String ACTION_LOAD = PACKAGE_NAME_WITH_PREFIX + ".PlaylistManager.action.LOAD";
  public static final String ACTION_SAVE = PACKAGE_NAME_WITH_PREFIX + ".PlaylistManager.action.SAVE";
  private static final String BROADCAST_ERROR = PACKAGE_NAME_WITH_PREFIX + ".PlaylistManager.broadcast.ERROR";
  private static final String BROADCAST_PLAYLIST_EXPANDED = PACKAGE_NAME_WITH_PREFIX
      + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  private static final String BROADCAST_PLAYLIST_LOADED = PACKAGE_NAME_WITH_PREFIX
      + ".PlaylistManager.broadcast.PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE_NAME_WITH_PREFIX
      + ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  private static final String BROADCAST_PLAYLIST_SAVED = PACKAGE_NAME_WITH_PREFIX
      + ".PlaylistManager.broadcast.PLAYLIST_SAVED";
  /**
   * One day, 24 × 60 × 60 × 1000 = 86,400,000 ms. It is used when a LOAD intent has no
   * EXTRA_MAX_AGE_MILLISECS, fits in an int and is widened to long by getLongExtra.
   */
  private static final int DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;
  public static final String EXTRA_DESCRIPTIONS_RES_ID = PACKAGE_NAME_WITHOUT_PREFIX
      + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  public static final String EXTRA_FILENAME = PACKAGE_NAME_WITHOUT_PREFIX + ".PlaylistManager.extra.FILENAME";
  public static final String EXTRA_FILES_RES_ID = PACKAGE_NAME_WITHOUT_PREFIX + ".PlaylistManager.extra.FILES_RES_ID";
  public static final String EXTRA_MAX_AGE_MILLISECS = PACKAGE_NAME_WITHOUT_PREFIX
      + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
  private static final String EXTRA_PLAYLIST_ID = PACKAGE_NAME_WITHOUT_PREFIX + ".PlaylistManager.extra.PLAYLIST_ID";
  public static final String EXTRA_SAVE_AFTER_EXPANDING = PACKAGE_NAME_WITHOUT_PREFIX
      + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  private static final String EXTRA_STATUS = PACKAGE_NAME_WITHOUT_PREFIX + ".PlaylistManager.extra.STATUS";
  public static final String EXTRA_TITLES_RES_ID = PACKAGE_NAME_WITHOUT_PREFIX
      + ".PlaylistManager.extra.TITLES_RES_ID";
  public static final String EXTRA_TRACK_TYPES_RES_ID = PACKAGE_NAME_WITHOUT_PREFIX
      + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
  public static final String PLAYLISTMANAGER_PREFS_NAME = PACKAGE_NAME_WITH_PREFIX + ".PlaylistManager";
  /**
   * Key inside the PLAYLISTMANAGER_PREFS_NAME file that holds the name of the last PlaylistStatus
   * passed to setStatus.
   */
  private static final String PLAYLISTMANAGER_STATUS = "STATUS";
  /**
   * Shared by every instance and thread. Replaced after a successful load or expansion, or through
   * setCurrentPlaylist, and read as the source for EXPAND and SAVE.
   */
  private static Playlist currentPlaylist = null;

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  /**
   * Returns UNKNOWN when the key has never been written. Otherwise it maps the stored name back
   * with valueOf, which throws IllegalArgumentException for a string that is not a PlaylistStatus
   * constant name.
   */
  static PlaylistStatus readStatus(ContextWrapper cw) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = cw.getSharedPreferences(PLAYLISTMANAGER_PREFS_NAME, Context.MODE_PRIVATE);
    if (prefs != null && prefs.contains(PLAYLISTMANAGER_STATUS))
      status = PlaylistStatus.valueOf(prefs.getString(PLAYLISTMANAGER_STATUS, PlaylistStatus.UNKNOWN.name()));
    return status;
  }

  static void setCurrentPlaylist(Playlist currentPlaylist) {
    Audio98149_PlaylistManager.currentPlaylist = currentPlaylist;
  }

  public Audio98149_PlaylistManager() {
    super("Audio98149_PlaylistManager");
  }

  /**
   * Puts the current status into EXTRA_STATUS, so callers set the failing status before calling
   * this. A null filename or playlist ID is left out of the intent rather than added as null.
   */
  private void broadcastError(String filename, String playlistId) {
    Intent errorIntent = new Intent();
    errorIntent.setAction(BROADCAST_ERROR);
    errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
    errorIntent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null)
      errorIntent.putExtra(EXTRA_FILENAME, filename);
    if (playlistId != null)
      errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    sendBroadcast(errorIntent);
  }

  /**
   * Returns the stored playlist only when the read is neither cancelled nor failed and the file is
   * fresh enough. Every other outcome returns null and leaves the reason in status.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
    Playlist result = null;
    store = new PlaylistStore();
    if (store != null) {
      try {
        // Taken before the read starts, so the age is measured from when the request began rather
        // than from when the read finished.
        long now = System.currentTimeMillis();
        store.load(this, filename);
        // If the header read was cancelled, the status stays LOADING; if it failed, it is
        // ERROR_LOADING. Either way null is returned.
        if (!store.isCancelled() && !store.isFailed()) {
          long ageMillisecs = now - store.timestamp;
          // A maxAgeMillisecs of 0 or less turns the check off. Example: with a max of 86,400,000
          // and a timestamp 90,000,000 ms before now, the age is 90,000,000, so the result is
          // STALE. A timestamp later than now gives a negative age, which is also STALE.
          if (maxAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs))
            setStatus(PlaylistStatus.STALE);
          else {
            result = store.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          }
        } else if (store.isFailed())
          setStatus(PlaylistStatus.ERROR_LOADING);
      } catch (FileNotFoundException e) {
        // A missing file becomes NOT_FOUND, which onHandleIntent reports as PLAYLIST_NOT_LOADED
        // rather than as an error.
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return result;
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public void onDestroy() {
    // A store that is saving is left to finish. A pending or running store otherwise is marked
    // CANCELLED, and a running or pending expansion is asked to stop.
    if (status != PlaylistStatus.SAVING && store != null) {
      if (store.isRunning() || store.isPending()) {
        store.state = TaskState.CANCELLED;
      }
    }
    if (expander != null) {
      if (expander.isRunning() || expander.isPending()) {
        expander.requestCancellation();
      }
    }
    super.onDestroy();
  }

  /**
   * IntentService runs this on its single worker thread, one queued intent at a time, so jobs
   * never overlap. Meanwhile only onStartCommand and onDestroy, on the main thread, touch the
   * shared fields, which is why those fields are volatile.
   */
  @Override
  protected void onHandleIntent(Intent intent) {
    Intent broadcastMessage = null;
    Playlist result = null;
    if (intent != null) {
      final String action = intent.getAction();
      // Create a new playlist from the current one by appending the tracks
      // listed in the given resource arrays, then broadcast it and, if asked,
      // save it to filename. If there is no current playlist, broadcast an error.
      if (ACTION_EXPAND.equals(action)) {
        // Written first, so isExpanding and the other queries see EXPANDING while the work runs.
        setStatus(PlaylistStatus.EXPANDING);
        Playlist sourcePlaylist = Audio98149_PlaylistManager.currentPlaylist;
        if (sourcePlaylist != null) {
          String playlistId = sourcePlaylist.getId();
          // Each of the four extras names a string-array resource. A missing extra yields resource
          // ID 0.
          final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          final String filename = intent.getStringExtra(EXTRA_FILENAME);
          // Saving needs both the flag and a filename other than "". A missing filename is null,
          // passes this test, and is then turned down by savePlaylist with ERROR_SAVING.
          boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
          // A cancel already received stops the job before any resource is read. The error carries
          // the source playlist's ID.
          if (cancelled) {
            expander = null;
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, sourcePlaylist.getId());
          } else if (sourcePlaylist != null) {
            Resources res = getResources();
            if (res != null) {
              expander = new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getTitle());
              if (expander != null) {
                String[] files = res.getStringArray(filesResId);
                String[] titles = res.getStringArray(titlesResId);
                String[] descriptions = res.getStringArray(descriptionsResId);
                String[] tracktypes = res.getStringArray(trackTypesResId);
                // The result is a new Playlist made from the source's ID, title, tracks,
                // description and artwork, followed by the tracks from the four resource arrays.
                result = expander.withTracks(sourcePlaylist.getTracks()).withDescription(sourcePlaylist.getDescription())
                    .withArtwork(sourcePlaylist.getArtwork())
                    .addTracks(files, titles, descriptions, tracktypes).build();
              }
            }
          }
          // Checked after build, because onStartCommand or onDestroy may ask the expander to stop
          // while build runs on this thread.
          if (expander != null && expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          } else if (result != null) {
            setStatus(PlaylistStatus.EXPANDED);
            if (result != null) {
              broadcastMessage = new Intent();
              broadcastMessage.setAction(BROADCAST_PLAYLIST_EXPANDED);
              broadcastMessage.addCategory(Intent.CATEGORY_DEFAULT);
              // Replaced before sending, so a receiver that calls getCurrentPlaylist on the
              // EXPANDED broadcast gets the new playlist.
              Audio98149_PlaylistManager.currentPlaylist = result;
              broadcastMessage.putExtra(EXTRA_PLAYLIST_ID, result.getId());
              sendBroadcast(broadcastMessage);
            }
            // Runs after the EXPANDED broadcast, so receivers hear of the new playlist first and
            // then get a separate SAVED or ERROR broadcast.
            if (save) {
              savePlaylist(result, filename);
            }
          } else if (!cancelled) {  // a cancel was reported above
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
        } else {
          // There is no current playlist to expand, so the error carries neither a filename nor a
          // playlist ID.
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      }
      // Load the playlist from filename unless it is older than the given
      // max age, then broadcast BROADCAST_PLAYLIST_LOADED.
      // Broadcast BROADCAST_PLAYLIST_NOT_LOADED if the playlist does not
      // exist, cannot be read or is stale, and an error if cancelled.
      else if (ACTION_LOAD.equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // Without the extra, the one-day default applies. Passing 0 or a negative value disables
        // the staleness check in loadPlaylist.
        final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
        if (filename != null && !"".equals(filename)) {
          result = loadPlaylist(filename, maxAgeMillisecs);
          // Any of the three cancel signals takes priority over the load result, even a non-null
          // one, so the static playlist is not replaced after a cancel.
          if (cancelled || store != null && store.isCancelled() || expander != null && expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          } else if (result != null) {
            if (result != null) {
              broadcastMessage = new Intent();
              broadcastMessage.setAction(BROADCAST_PLAYLIST_LOADED);
              broadcastMessage.addCategory(Intent.CATEGORY_DEFAULT);
              // Only a fresh, successful load replaces the static playlist. The broadcast names
              // the file, not the playlist ID.
              Audio98149_PlaylistManager.currentPlaylist = result;
              broadcastMessage.putExtra(EXTRA_FILENAME, filename);
              sendBroadcast(broadcastMessage);
            }
          } else {
            // EXTRA_STATUS gives the reason: STALE, NOT_FOUND or ERROR_LOADING.
            broadcastMessage = new Intent();
            broadcastMessage.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            broadcastMessage.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastMessage.putExtra(EXTRA_STATUS, status.name());
            broadcastMessage.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(broadcastMessage);
          }
        } else {
          // A null or empty filename fails before any store is created. A null filename is then
          // left out of the error intent.
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
      }
      // If there is an existing playlist, save it to file.
      else if (ACTION_SAVE.equals(action)) {
        setStatus(PlaylistStatus.SAVING);
        // savePlaylist sets SAVING again and reports a null current playlist or filename as
        // ERROR_SAVING.
        savePlaylist(Audio98149_PlaylistManager.currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
      } else if (ACTION_CANCEL.equals(action)) {
        // Cancelling is handled in onStartCommand.
      }
    }
  }

  /**
   * Runs on the main thread when each intent is delivered, before super queues it, so a CANCEL
   * reaches a job still running in onHandleIntent. The store is marked CANCELLED directly, the
   * expander is asked to stop, and stopSelf asks the service to stop. The intent is still passed
   * to super.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      String action = intent.getAction();
      if (ACTION_CANCEL.equals(action)) {
        cancelled = true;
        if (store != null) {
          store.state = TaskState.CANCELLED;
        }
        if (expander != null) {
          expander.requestCancellation();
        }
        stopSelf();
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }

  private volatile PlaylistExpander expander;
  /**
   * Set true only by a CANCEL intent. EXPAND and LOAD check it.
   */
  private volatile boolean cancelled;
  /**
   * Mirrors the last value given to setStatus in this instance. broadcastError and the NOT_LOADED
   * broadcast read it.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Holds the store from the last load or save, which cancellation in onStartCommand and onDestroy
   * acts on.
   */
  private volatile PlaylistStore store;

  /**
   * These read the persisted status, not the instance field, so they work from any component and
   * still show the last written status after the service has stopped.
   */
  static boolean isExpanding(ContextWrapper cw) {
    return readStatus(cw) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper cw) {
    PlaylistStatus status = readStatus(cw);
    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
  }

  static boolean isSavingOrExpanding(ContextWrapper cw) {
    PlaylistStatus status = readStatus(cw);
    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
  }

  /**
   * Writes playlist to filename and broadcasts PLAYLIST_SAVED. A null playlist, a null or empty filename,
   * or an IOException sets ERROR_SAVING and broadcasts an error with the filename.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    // Stays false for a null playlist, a null or empty filename, or an IOException from save, and
    // each of these leads to the single error report below.
    boolean success = false;
    if (playlist != null && filename != null && !"".equals(filename)) {
      setStatus(PlaylistStatus.SAVING);
      // Replaces any store left from a load, so a later onDestroy or CANCEL acts on this save
      // store.
      store = new PlaylistStore(playlist);
      if (store == null) {
        return;
      }
      try {
        store.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        Intent broadcastMessage = new Intent();
        broadcastMessage.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastMessage.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastMessage.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(broadcastMessage);
        success = true;
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    if (!success) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
  }

  /**
   * Updates both the field and the preferences. commit writes synchronously, so a readStatus call
   * sees the new value as soon as this returns.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    SharedPreferences prefs = getSharedPreferences(PLAYLISTMANAGER_PREFS_NAME, Context.MODE_PRIVATE);
    if (prefs != null) {
      Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(PLAYLISTMANAGER_STATUS, status.name());
        editor.commit();
      }
    }
  }
}
