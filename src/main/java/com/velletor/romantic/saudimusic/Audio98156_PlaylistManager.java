/*
 * Processes playlist load, expand and save requests sequentially on the IntentService worker
 * thread and announces each outcome by broadcast. Loading reads a stored playlist through
 * PlaylistStore and accepts it only within a maximum age. Expanding builds on the shared current
 * playlist, adding tracks from four string-array resources with PlaylistExpander, and publishes
 * the result as the new current playlist. Saving writes the current playlist to a named file. Each
 * status change passes through setStatus, which persists it to SharedPreferences for the static
 * is* queries, while a cancel request handled in onStartCommand on the main thread flags the store
 * or expander that is running.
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

public class Audio98156_PlaylistManager extends IntentService {
	/**
	 * Preferences file in which the last status is held under the key "STATUS"; setStatus writes
	 * it and readStatus reads it.
	 */
	public static final String PREFS_NAME        = "com.velletor.romantic.saudimusic.Audio98156.PlaylistManager";
	public static final String ACTION_LOAD       = "com.velletor.romantic.saudimusic.Audio98156.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND     = "com.velletor.romantic.saudimusic.Audio98156.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE       = "com.velletor.romantic.saudimusic.Audio98156.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL     = "com.velletor.romantic.saudimusic.Audio98156.PlaylistManager.action.CANCEL";
	public static final String EXTRA_PREFIX      = "com.velletor.romantic.saudimusic.PlaylistManager.extra";
	public static final String EXTRA_FILENAME    = EXTRA_PREFIX + ".FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS  = EXTRA_PREFIX + ".MAX_AGE_MILLISECS";
	public static final String EXTRA_STATUS      = EXTRA_PREFIX + ".STATUS";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".PLAYLIST_ID";
	public static final String EXTRA_FILES_RES_ID          = EXTRA_PREFIX + ".FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID         = EXTRA_PREFIX + ".TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID   = EXTRA_PREFIX + ".DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID    = EXTRA_PREFIX + ".TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING  = EXTRA_PREFIX + ".SAVE_AFTER_EXPANDING";
	public static final String BROADCAST_PREFIX              = "com.velletor.romantic.saudimusic.Audio98156.PlaylistManager.broadcast";
	public static final String BROADCAST_PLAYLIST_SAVED      = BROADCAST_PREFIX + ".PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_LOADED     = BROADCAST_PREFIX + ".PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + ".PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED   = BROADCAST_PREFIX + ".PLAYLIST_EXPANDED";
	/**
	 * Shared by failures and cancellations alike; the EXTRA_STATUS value, such as ERROR_EXPANDING
	 * or CANCELLED_EXPANDING, says which one happened.
	 */
	public static final String BROADCAST_ERROR_CANCELLED     = BROADCAST_PREFIX + ".ERROR";
	/**
	 * Fallback age limit when a load request omits EXTRA_MAX_AGE_MILLISECS: 24 * 60 * 60 * 1000
	 * gives 86,400,000 ms, or one day, small enough for the int product before it becomes a long.
	 */
	public static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;

	/**
	 * Being static, this playlist outlives the service instance within the process. Expand and
	 * save read it, and successful load and expand requests replace it.
	 */
	private static     Playlist        currentPlaylist = null;
	/**
	 * Written by the worker thread and read from the main thread when cancelling, which is why
	 * these fields are volatile.
	 */
	private volatile   PlaylistStore   storage         = null;
	private volatile   PlaylistExpander expander       = null;
	private volatile   PlaylistStatus   status;
	/**
	 * Raised by onStartCommand when a cancel arrives; the load and expand branches test it.
	 */
	private volatile   boolean         cancelled       = false;
	
	public Audio98156_PlaylistManager() {
		super("Audio98156_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns null unless the stored playlist is fresh. The reason is left in status: STALE,
	 * NOT_FOUND, ERROR_LOADING, or still LOADING if the store was cancelled.
	 */
	private Playlist loadPlaylist(final String filename, final long max_age_millisecs) {
		Playlist result = null;
		storage = new PlaylistStore();
		if (storage != null) {
			try {
				// The timestamp for the age check is taken before reading, so a slow read does not
				// count towards the playlist's age.
				final long now = System.currentTimeMillis();
				storage.load(this, filename);
				if (! storage.isCancelled() && ! storage.isFailed()) {
					final long age_millisecs = now - storage.timestamp;
					// A limit of zero or less disables the check. Otherwise the age must be
					// between 0 and the limit inclusive: now = 50,000, timestamp = 48,000 and
					// limit = 3,000 give an age of 2,000, so the playlist is FRESH, while an age
					// of 4,000 would make it STALE.
					if (max_age_millisecs <= 0 || (age_millisecs >= 0 && age_millisecs <= max_age_millisecs)) {
						result = storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (! storage.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	/**
	 * Works from the stored preference, not from a live service, so it gives an answer at any
	 * time; it is UNKNOWN until a status has been written.
	 */
	static PlaylistStatus readStatus(final ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null && settings.contains("STATUS")) {
			final String status_string = settings.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			// The stored string has to match an enum constant name exactly, as setStatus writes
			// it; otherwise valueOf throws IllegalArgumentException.
			status = PlaylistStatus.valueOf(status_string);
		}
		return status;
	}

	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * On success it leaves SAVED and broadcasts BROADCAST_PLAYLIST_SAVED with the filename. A null
	 * playlist, a null or empty filename, or a write IOException all fall through to ERROR_SAVING
	 * and an error broadcast.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Held in the field so a cancel can reach it, although onDestroy skips the store while
			// the status is SAVING.
			storage = new PlaylistStore(playlist);
			if (storage == null) {
				return;
			}
			try {
				storage.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent intent = new Intent();
				intent.setAction(BROADCAST_PLAYLIST_SAVED);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(intent);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * Keeps the field and the persisted value in step, so readStatus elsewhere observes every
	 * change made here.
	 */
	private void setStatus(final PlaylistStatus s) {
		status = s;
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				// commit blocks until the value is written, so the status is stored before the
				// broadcast that follows.
				editor.commit();
			}
		}
	}

	/**
	 * Sends whatever the status field currently holds, so setStatus must be called with the
	 * failure or cancel status first. Null filename or id values are left out of the intent.
	 */
	private void broadcastError(final String filename, final String playlist_id) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR_CANCELLED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
	    	intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlist_id != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
		}
		sendBroadcast(intent);
	}

	/**
	 * Each of these checks reads only the status persisted by setStatus.
	 */
	static boolean isExpanding(final ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// A load still pending or running is marked cancelled, except while SAVING so a write is
		// not flagged; an expander still at work is asked to stop.
		if (status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning())) {
			storage.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.requestCancellation();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			//
			// LOAD
			//
			if (ACTION_LOAD.equals(action)) {
				// Setting LOADING first means isLoadingOrExpanding is true for the whole request.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long max_age_millisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				if (filename != null && ! "".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, max_age_millisecs);
					// Any cancel signal, whether the flag, the store or the expander, overrides
					// the load result, and CANCELLED_LOADING is reported even if a playlist was
					// read.
					if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							// raise new broadcast
							if (playlist != null) {
								Intent loadedIntent = new Intent();
								loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The shared playlist is updated before broadcasting so receivers
								// can fetch it straight away.
								currentPlaylist = playlist;
						    	loadedIntent.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(loadedIntent);
							}
						} else {
							Intent notLoadedIntent = new Intent();
							notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					    	// Receivers learn the reason from the status loadPlaylist left behind,
					    	// such as STALE, NOT_FOUND or ERROR_LOADING.
					    	notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
					    	notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(notLoadedIntent);
						}
					}
				} else {
					// Reached for a null or empty filename; no store is created.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			//
			// EXPAND
			//
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = getCurrentPlaylist();
				if (playlist != null) {
					// Captured now because playlist can become null below, while the error
					// broadcasts still report this id.
					final String playlist_id = playlist.getId();
					// Missing resource extras default to id 0; these ids are resolved as string
					// arrays further down.
					final int files_res_id        = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titles_res_id       = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int track_types_res_id  = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename         = intent.getStringExtra(EXTRA_FILENAME);
					// Both the flag and a filename other than "" are needed. A null filename
					// passes this check, but savePlaylist then rejects it with ERROR_SAVING.
					final boolean immediate_save = ! "".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					// If a cancel came in before the work started, nothing is built. Setting
					// expander to null keeps the isCancelled check below from reporting the cancel
					// again, and the !cancelled condition at the end stops an ERROR_EXPANDING
					// report as well.
					if (cancelled) {
						expander = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						playlist = null;
					} else if (playlist != null) {
						Resources res = getResources();
						if (res != null) {
							expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
							if (expander != null) {
								final String[] files        = res.getStringArray(files_res_id);
								final String[] titles       = res.getStringArray(titles_res_id);
								final String[] descriptions = res.getStringArray(descriptions_res_id);
								final String[] track_types  = res.getStringArray(track_types_res_id);
								// The builder starts from the current playlist's id, title and
								// description, adds the tracks from the four resource arrays, and
								// build yields the expanded playlist that replaces the local
								// variable.
								playlist = expander
									.withDescription(playlist.getDescription())
									.addTracks(files, titles, descriptions, track_types)
									.build();
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					}
					
					// Cancelling during expansion discards whatever the expander built.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist_id);
					} else if (playlist != null) {
						// EXPANDED is set before broadcasting; a following save then moves the
						// status on to SAVING and then SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						// raise new broadcast
						if (playlist != null) {
							Intent expandedIntent = new Intent();
							expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
					    	expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(expandedIntent);
						}
						if (immediate_save) {
							savePlaylist(playlist, filename);
						}
					} else if (!cancelled) {  // a cancel was reported above
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlist_id);
					}
				} else {
					// No current playlist means nothing to expand, so the error broadcast has no
					// filename or id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			//
			// SAVE
			//
			} else if (ACTION_SAVE.equals(action)) {
				// Set before savePlaylist so isSavingOrExpanding reports true for this request,
				// even when savePlaylist rejects its input.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
			//
			// CANCEL
			//
			} else if (ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand
			}
		}
	}
	
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// Runs on the main thread ahead of the work queue, so a cancel can interrupt a request
		// already running in onHandleIntent: it sets the flag, marks the store cancelled, asks the
		// expander to stop and asks the service to stop.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (storage != null) {
				storage.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.requestCancellation();
			}
			stopSelf();
		}
		// The cancel intent is still handed to the superclass and queued, and onHandleIntent takes
		// no action for it.
		return super.onStartCommand(intent, flags, startId);
	}
	
}
