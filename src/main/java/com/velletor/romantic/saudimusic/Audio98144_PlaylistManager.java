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
 * Runs each queued intent in turn on one worker thread. Results go out as broadcasts, and the last
 * status is kept in SharedPreferences so other components can poll it.
 */
public class Audio98144_PlaylistManager extends IntentService {
	// Action strings for starting the service
	public static final String ACTION_LOAD = "com.velletor.romantic.saudimusic.Audio98144.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.velletor.romantic.saudimusic.Audio98144.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.velletor.romantic.saudimusic.Audio98144.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.velletor.romantic.saudimusic.Audio98144.PlaylistManager.action.CANCEL";

	// Action strings for broadcasts to which outside listeners can subscribe
	public static final String BCAST_PLAYLIST_LOADED =
			"com.velletor.romantic.saudimusic.Audio98144.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BCAST_PLAYLIST_EXPANDED =
			"com.velletor.romantic.saudimusic.Audio98144.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BCAST_ERROR =
			"com.velletor.romantic.saudimusic.Audio98144.PlaylistManager.broadcast.ERROR";
	public static final String BCAST_PLAYLIST_NOT_LOADED =
			"com.velletor.romantic.saudimusic.Audio98144.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BCAST_PLAYLIST_SAVED =
			"com.velletor.romantic.saudimusic.Audio98144.PlaylistManager.broadcast.PLAYLIST_SAVED";

	// Data elements that can be passed to the service by adding to intent as extras.
	public static final String EXTRA_FILENAME = "com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.velletor.romantic.saudimusic.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID = "com.velletor.romantic.saudimusic.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.velletor.romantic.saudimusic.PlaylistManager.extra.STATUS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.velletor.romantic.saudimusic.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_FILES_RES_ID = "com.velletor.romantic.saudimusic.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.velletor.romantic.saudimusic.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.velletor.romantic.saudimusic.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.velletor.romantic.saudimusic.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	// Status string
	private static final String STATUS = "STATUS";

	// Flag to indicate cancellation of loading is requested by caller.
	private volatile boolean cancelled;

	// Status of PlaylistManager
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	// Components used to create a playlist.
	private volatile PlaylistStore store;
	private volatile PlaylistExpander expander;

	// This provides access to the current playlist from Activities and
	// other components that are part of this app.
	private static Playlist currentPlaylist;

	/**
	 * Constructor.
	 */
	public Audio98144_PlaylistManager() {
		super("Audio98144_PlaylistManager");
	}

	/**
	 * This method returns the current playlist held by this service.
	 *
	 * @return the current playlist, or null
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Read playlist using the PlaylistStore only if it is not older than the given age.
	 * @param fileName	-- string, name of file to read
	 * @param maxAgeMsecs -- maximum age of potential playlist in millisecs
	 * @return the loaded playlist, or null
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMsecs) {
		Playlist playlist = null;

		store = new PlaylistStore();
		if (store != null) {
			try {
				// Time is taken before the load, so the age is measured from when loading started.
				long currentTimeMs = System.currentTimeMillis();
				this.store.load(this, fileName);

				// Only go on if loading was neither cancelled nor failed
				if (!store.isCancelled() && !store.isFailed()) {

					// Check age (and also check that timestamp is valid - not in the future)
					long ageMs = currentTimeMs - store.timestamp;

					// If no age limit is set or the age of the file is acceptable
					if (maxAgeMsecs <= 0 || (ageMs >= 0 && ageMs <= maxAgeMsecs)) {
						// Example: with the default limit of 86,400,000 ms, a file stamped
						// 90,000,000 ms ago is STALE, and a future timestamp gives a negative age,
						// also STALE. A limit of zero or less accepts any age.
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						playlist = null;
						setStatus(PlaylistStatus.STALE);
					}

				} else {
					// A failed load is ERROR_LOADING; for a cancelled load the caller's
					// cancellation check decides what is reported.
					playlist = null;
					if (!store.isCancelled()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				}
			} catch (FileNotFoundException e) {
				// This catch must stay before IOException, since FileNotFoundException is a
				// subclass and would otherwise be reported as ERROR_LOADING.
				playlist = null;
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				playlist = null;
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		// If we fail to load a playlist, the caller sends a broadcast message
		// to let anyone waiting on this know what happened.

		return playlist;
	}

	/**
	 * This method returns any current status set by the service that can be read
	 * from preferences.  It allows callers to determine the status of any
	 * async tasks initiated previously within the service.
	 *
	 * If a status value is currently set, it will be returned.  Otherwise, a value of
	 * PlaylistStatus.UNKNOWN will be returned.
	 *
	 * This is used as part of the mechanism for checking to see if a load or expand is current
	 * happening or not.
	 *
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		// Default value to return if status does not current exist in shared prefs
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		// This file name must match the one in setStatus, or readers only ever see UNKNOWN.
		SharedPreferences prefs = contextWrapper.getSharedPreferences(
				"com.velletor.romantic.saudimusic.Audio98144.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(STATUS)) {
				// valueOf throws for a name that is not a PlaylistStatus constant, so renaming a
				// constant breaks reading a value stored under the old name.
				status = PlaylistStatus.valueOf(
						prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	/**
	 * This method sets the current playlist held by this service.
	 *
	 * The static instance is used for passing the loaded playlist to the expander.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		// Static, so the playlist is shared by every instance and outlives a single service run,
		// but not the process.
		Audio98144_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Save playlist using PlaylistStore.
	 *
	 * @param playlist -- Playlist, playlist to save.
	 * @param fileName -- string, name of file to write
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		// A null playlist or a null or empty file name skips saving and falls through to
		// ERROR_SAVING.
		if (playlist != null && fileName != null && !"".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);

			// Replaces the store field, so a later CANCEL or onDestroy acts on this save store
			// rather than an earlier load.
			store = new PlaylistStore(playlist);
			if (store == null) {
				return;
			}
			try {
				this.store.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);

				// Notify anyone who cares that the save is complete.
				Intent whatDone = new Intent();
				whatDone.setAction(BCAST_PLAYLIST_SAVED);
				whatDone.addCategory(Intent.CATEGORY_DEFAULT);
				whatDone.putExtra(EXTRA_FILENAME, fileName);
				sendBroadcast(whatDone);

				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}

	/**
	 * Save last used PlaylistStatus in shared prefs so that other components
	 * can check this to see if a load or expand/save operation is active.
	 *
	 * @param newStatus status to store
	 */
	private void setStatus(PlaylistStatus newStatus) {
		// Kept in memory too, because broadcastError and the not-loaded broadcast read this field;
		// set the status before broadcasting.
		this.status = newStatus;
		SharedPreferences prefs = this.getSharedPreferences(
				"com.velletor.romantic.saudimusic.Audio98144.PlaylistManager",
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString(STATUS, newStatus.name());

				// Commit immediately to ensure changes are reflected everywhere.
				edit.commit();
			}
		}
	}

	/**
	 * Sends the current status as EXTRA_STATUS, so callers must set the failure status first; file
	 * name and id are added only when non-null.
	 */
	private void broadcastError(String fileName, String playlistId) {

		// Notify error
		Intent whatDone = new Intent();
		whatDone.setAction(BCAST_ERROR);
		whatDone.addCategory(Intent.CATEGORY_DEFAULT);
		whatDone.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null) {
			whatDone.putExtra(EXTRA_FILENAME, fileName);
		}
		if (playlistId != null) {
			whatDone.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(whatDone);
	}

	/**
	 * This method checks to see if the PlaylistManager is expanding.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	/**
	 * The stored status stays until the next setStatus, even after the service stops.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// While the status is SAVING the store is not marked cancelled; only a pending or running
		// store outside a save is.
		if (status != PlaylistStatus.SAVING) {
			if (store != null && (store.isPending() || store.isRunning())) {
				store.state = TaskState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.requestCancellation();
		}
		super.onDestroy();
	}

	/**
	 * Loads, expands or saves a playlist based on Intent parameters.
	 * Broadcasts a message indicating the success or failure of the process.
	 *
	 * Expects to find action (which indicates ACTION_LOAD, ACTION_EXPAND, ACTION_SAVE, or ACTION_CANCEL) and
	 * extra data. Other components should send an intent to this service and listen for
	 * BCAST_PLAYLIST_LOADED, BCAST_PLAYLIST_EXPANDED, BCAST_PLAYLIST_NOT_LOADED, BCAST_PLAYLIST_SAVED
	 * or BCAST_ERROR in their broadcast receivers.  The last known status of the PlaylistManager is updated in the
	 * shared preferences file for the PlaylistManager (com.velletor.romantic.saudimusic.Audio98144.PlaylistManager).
	 *
	 * @param intent
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		// See if we got a valid intent
		if (intent != null) {
			// See which action was used-this tells us what to do.
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {

				setStatus(PlaylistStatus.LOADING);

				// Playlist filename is one parameter that must be present to load
				String fileName = intent.getStringExtra(EXTRA_FILENAME);

				// Look to see if there is a maximum age allowed for a stored
				// playlist to be loaded from file - if none is given,
				// 1 day is used as default
				long maxAgeMsecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						24 * 60 * 60 * 1000);

				// Check for null/blank string in expected position and bail if it's missing
				Playlist playlist;
				// A null or empty name fails before any store is created, with ERROR_LOADING and
				// no LOADED or NOT_LOADED broadcast.
				if ( fileName != null && ! "".equals(fileName) ) {
					playlist = loadPlaylist(fileName, maxAgeMsecs);
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
					return;
				}

				// Check to see if loading was cancelled.
				if ( (! cancelled) &&
						(store == null || ! store.isCancelled()) &&
						(expander == null || ! expander.isCancelled()) ) {

					if (playlist != null) {

						// Notify playlist loading done-other components will listen for this
						if (playlist != null) {
							Intent whatDone = new Intent();
							whatDone.setAction(BCAST_PLAYLIST_LOADED);
							whatDone.addCategory(Intent.CATEGORY_DEFAULT);

							// Save the newly loaded playlist in a local
							// shareable location for other components to use.
							currentPlaylist = playlist;
							whatDone.putExtra(EXTRA_FILENAME, fileName);
							// currentPlaylist is set before this broadcast, so receivers calling
							// getCurrentPlaylist get the new playlist; the intent carries only the
							// file name.
							sendBroadcast(whatDone);
						}
					} else {
						// Notify
						Intent whatDone = new Intent();
						whatDone.setAction(BCAST_PLAYLIST_NOT_LOADED);
						whatDone.addCategory(Intent.CATEGORY_DEFAULT);
						// The status tells receivers why: STALE, NOT_FOUND or ERROR_LOADING.
						whatDone.putExtra(EXTRA_STATUS, status.name());
						whatDone.putExtra(EXTRA_FILENAME, fileName);
						sendBroadcast(whatDone);
					}
				} else {
					// Report the cancellation to listeners
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					// The cancelled status is set first so the error broadcast carries
					// CANCELLED_LOADING.
					broadcastError(fileName, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				Playlist playlist = null;
				// A local copy keeps the same base playlist for the whole expansion even if
				// setCurrentPlaylist runs meanwhile.
				Playlist baseTrackPlaylist = currentPlaylist;
				if (baseTrackPlaylist != null) {

					// Id string of base playlist
					String baseTrackPlaylistId = baseTrackPlaylist.getId();

					// Read resource id's and filename
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String fileName = intent.getStringExtra(EXTRA_FILENAME);

					// Check to see if expanded playlist should be saved after expansion.
					boolean saveAfterExtra = intent.getBooleanExtra(
							EXTRA_SAVE_AFTER_EXPANDING, false);
					// Only an empty name turns saving off; a null name still reaches savePlaylist,
					// which reports ERROR_SAVING.
					if ("".equals(fileName)) {
						saveAfterExtra = false;
					}

					// Cancellation is checked once here; a cancel during building is caught by the
					// expander check below.
					if (cancelled) {
						expander = null;
						playlist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, baseTrackPlaylist.getId());
					} else {
						// Get a resources object we can use to open the arrays
						if (baseTrackPlaylist != null) {
							Resources resources = getResources();
							if (resources != null) {

								// Create an empty playlist expander.
								this.expander = new PlaylistExpander(
										baseTrackPlaylist.getId(), baseTrackPlaylist.getTitle());
								if (expander != null) {
									// Each resource id extra must name a string-array resource;
									// the default 0 is not a valid id, so getStringArray throws
									// Resources.NotFoundException.
									String[] trackFiles = resources
											.getStringArray(filesResId);
									String[] trackTitles = resources
											.getStringArray(titlesResId);
									String[] trackDescriptions = resources
											.getStringArray(descriptionsResId);
									String[] trackTypes = resources
											.getStringArray(typesResId);
									playlist = expander
											.withTracks(baseTrackPlaylist.getTracks())
											.withDescription(baseTrackPlaylist.getDescription())
											.addTracks(trackFiles, trackTitles,
													trackDescriptions,
													trackTypes).build();
								}
							}
						}
					}

					// Check to see if expanding was cancelled.
					if (expander != null && expander.isCancelled()) {
						// Checked before the built playlist, so a cancelled expansion is never
						// broadcast as EXPANDED.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, baseTrackPlaylistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);

						// Notify playlist expansion done-other components will listen for this
						if (playlist != null) {
							Intent whatDone = new Intent();
							whatDone.setAction(BCAST_PLAYLIST_EXPANDED);
							whatDone.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the base, so a later EXPAND or SAVE
							// works on it.
							currentPlaylist = playlist;
							whatDone.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(whatDone);
						}
						if (saveAfterExtra) {
							// Saving happens after the EXPANDED broadcast, moving the status on to
							// SAVED or ERROR_SAVING.
							this.savePlaylist(playlist, fileName);
						}
					} else if (!cancelled) {  // a cancel was reported above
						// An error occurred
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, baseTrackPlaylistId);
					}
				} else {
					// An error occurred
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					// With no current playlist there is nothing to expand; a load or
					// setCurrentPlaylist must come first.
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever playlist is current; with none, savePlaylist reports
				// ERROR_SAVING.
				this.savePlaylist(currentPlaylist,
						intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Do nothing since cancellation is handled by onStartCommand()
			}
		}
	}

	/**
	 * Runs on the main thread as each intent arrives, before it is queued, so a CANCEL can reach a
	 * load or expansion already running on the worker thread.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Process action to cancel if requested
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Volatile, so the worker thread sees it; onHandleIntent checks it after loading
				// and before expanding.
				cancelled = true;
				// Cancel loading or expanding playlist if to be cancelled
				if (store != null) {
					// Marks the store cancelled so the load branch reports a cancellation instead
					// of the result.
					store.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.requestCancellation();
				}
				stopSelf();
			}
		}
		// The superclass also queues this intent, so ACTION_CANCEL reaches onHandleIntent as well,
		// where it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
