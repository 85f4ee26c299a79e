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
 * <p>An IntentService subclass for loading, expanding and saving persisted
 * playlists on background threads.</p>
 * 
 * @see IntentService
 */
public class Audio98160_PlaylistManager extends IntentService {

	// The most recently loaded or expanded playlist
	private static Playlist currentPlaylist;

	
	/**
	 * Creates an PlaylistManager IntentService.
	 */
	public Audio98160_PlaylistManager() {
		super("Audio98160_PlaylistManager");
	}
	
	/**
	 * Returns the most recently loaded playlist.
	 * @return the most recently loaded or expanded playlist
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	
	/**
	 * Return the most recent playlist status
	 * @param context The context wrapper for this activity
	 * @return The most recent playlist status
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus lastStatus = PlaylistStatus.UNKNOWN;
		
		// Must match the preference file in setStatus. Each manager class has its own file, so
		// their statuses stay apart.
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"com.velletor.romantic.saudimusic.Audio98160.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
			// Read the status stored as a string in the SharedPreferences store.
			String statusStr = sharedPreferences.getString(
					"STATUS",
					PlaylistStatus.UNKNOWN.name());
			// setStatus stores enum names; valueOf throws IllegalArgumentException for any string
			// that is not a PlaylistStatus constant.
			lastStatus = PlaylistStatus.valueOf(statusStr);
		}
		
		return lastStatus;
	}
	/**
	 * Sets the most recently loaded playlist.
	 * @param playlist The playlist
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * <p>Instance-level playlist store - used for cancellation</p>
	 */
	private volatile PlaylistStore fileStore;
	
	/**
	 * <p>Instance-level expander - used for cancellation</p>
	 */
	private volatile PlaylistExpander expander;
	
	/**
	 * <p>Was the service cancelled?</p>
	 * <p>The field is set by the main thread and read by the
	 *    worker thread.</p>
	 */
	private volatile boolean cancelled;

	/**
	 * <p>The playlist status</p>
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * <p>Loads and deserializes a stored playlist file</p>
	 * <p>Note that this method must be called on a background thread</p>
	 * 
	 * @param playlistFileName The playlist file name
	 * @param maxAge max age of the stored playlist in milliseconds; a value of 0 or less disables the check
	 * 
	 * @return the stored playlist if a non-stale version of the file exists or null otherwise if an
	 * expired or non-existent file is found
	 */
	private Playlist loadPlaylist(String playlistFileName, long maxAge) {
		Playlist playlist = null;
		
		// The store is kept in a field before open() so that onStartCommand or onDestroy can mark
		// it cancelled while it is read.
		fileStore = new PlaylistStore();
		
		if (fileStore != null) {
			try {
				long timestamp = System.currentTimeMillis();
				long fileAge = 0;
				
				fileStore.load(this, playlistFileName);
				
				/* Only read a file that was neither cancelled nor failed */
				if (!fileStore.isCancelled() && !fileStore.isFailed()) {
					// A negative age means the file timestamp is ahead of the clock. With maxAge
					// 86400000 ms (24 h), a file written 25 h ago has age 90000000 ms, is STALE,
					// and null is returned.
					fileAge = timestamp - fileStore.timestamp;
					
					// Is cached information stale?
					if ((maxAge > 0) && (fileAge < 0 || fileAge > maxAge)) {
						setStatus(PlaylistStatus.STALE);
						playlist = null;
					} else {
						// Read the playlist from the file
						playlist = fileStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					
				} else if (fileStore.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);

			} 
		}
		
		return playlist;
	}

	/**
	 * <p>Saves an expanded playlist to the specified file</p>
	 * <p>Note that this method must be called on a background thread</p>
	 * 
	 * @param playlist the playlist
	 * @param playlistFileName The playlist file name
	 */
	private void savePlaylist(Playlist playlist, String playlistFileName) {
		
		boolean saved = true;
		
		// Nothing is written for a null playlist or a null or empty name; ERROR_SAVING is
		// broadcast instead.
		if (playlist == null ||
				playlistFileName == null ||
				"".equals(playlistFileName)) {
			saved = false;
		} else {
			
			// SAVING must be set before the write starts. onDestroy leaves the store alone while
			// the status is SAVING, so a write in progress is not cancelled when the service
			// stops.
			setStatus(PlaylistStatus.SAVING);
			fileStore = new PlaylistStore(playlist);
			
			if (fileStore == null) {
				return;
			} else {
				try {
					fileStore.save(this, playlistFileName);
					
				} catch (IOException e) {
					saved = false;
					e.printStackTrace();
				}
			}
		}
		
		if (saved) {
			setStatus(PlaylistStatus.SAVED);
			
			// Broadcast that the save has completed.
			Intent saveCompleted = new Intent();
			saveCompleted.setAction("com.velletor.romantic.saudimusic.Audio98160.PlaylistManager.broadcast.PLAYLIST_SAVED");
			saveCompleted.addCategory(Intent.CATEGORY_DEFAULT);
			saveCompleted.putExtra(
					"com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME",
					playlistFileName);
			sendBroadcast(saveCompleted);
		} else {
			// Report the save error.
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(playlistFileName, null);
		}
	}

	/**
	 * <p>Persists the status</p>
	 * @param status the new status
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		
		SharedPreferences sharedPreferences = this.getSharedPreferences(
				"com.velletor.romantic.saudimusic.Audio98160.PlaylistManager", MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				// commit() writes synchronously, so the new status is on disk before any broadcast
				// that follows.
				editor.putString("STATUS", status.name());
				
				// Have the editor persist the changes to the SharedPreferences file.
				editor.commit();
			}
		}
	}

	/**
	 * <p>Broadcasts an error with the current status</p>
	 */
	private void broadcastError(String fileName, String id) {
		// Set up the error intent
		Intent errorIntent = new Intent();
		// STATUS comes from the field, so callers must call setStatus before this.
		errorIntent.setAction("com.velletor.romantic.saudimusic.Audio98160.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(
				"com.velletor.romantic.saudimusic.PlaylistManager.extra.STATUS",
				status.name());
		if (fileName != null) {
			errorIntent.putExtra(
					"com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME",
					fileName);
		}
		if (id != null) {
			errorIntent.putExtra(
					"com.velletor.romantic.saudimusic.PlaylistManager.extra.PLAYLIST_ID",
					id);
		}
		
		// Broadcast the error
		sendBroadcast(errorIntent);
	}

	/**
	 * <p>Checks whether the playlist is currently expanding</p>
	 * 
	 * @param contextWrapper - a context wrapper
	 * 
	 * @return if the playlist is expanding, {@code <code>true</code>} otherwise {@code <code>false</code>}
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	/**
	 * <p>Checks whether the playlist is currently loading or expanding</p>
	 * 
	 * @param contextWrapper - a context wrapper
	 * 
	 * @return if the playlist is loading or expanding, {@code <code>true</code>} otherwise {@code <code>false</code>}
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = readStatus(contextWrapper);
		return
			playlistStatus == PlaylistStatus.LOADING ||
			playlistStatus == PlaylistStatus.EXPANDING;
	}

	/**
	 * <p>Checks whether the playlist is currently saving or expanding</p>
	 * 
	 * @param contextWrapper - a context wrapper
	 * 
	 * @return if the playlist is saving or expanding, {@code <code>true</code>} otherwise {@code <code>false</code>}
	 */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = readStatus(contextWrapper);
		return
			playlistStatus == PlaylistStatus.SAVING ||
			playlistStatus == PlaylistStatus.EXPANDING;
	}

	/* (non-Javadoc)
	 * @see android.app.IntentService#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/* (non-Javadoc)
	 * @see android.app.IntentService#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// The store is only marked cancelled when the status is not SAVING; the expander is
		// cancelled whatever the status.
		if (status != PlaylistStatus.SAVING &&
				fileStore != null &&
				(fileStore.isPending() || fileStore.isRunning())) {
			fileStore.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.requestCancellation();
		}
		super.onDestroy();
	}

	/**
	 * <p>Handles the load, expand, save and cancel actions</p>
	 * <p>Note that this method is called on a background thread</p>
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.velletor.romantic.saudimusic.Audio98160.PlaylistManager.action.LOAD".equals(action)) {
				/* ------------------------> LOADING <------------------------ */
			
				// Persist the current status
				setStatus(PlaylistStatus.LOADING);
				
				String fileName = intent.getStringExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME");
				long maxAge = intent.getLongExtra(
						"com.velletor.romantic.saudimusic.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L);
				
				if (fileName != null && !"".equals(fileName)) {
					
					Playlist playlist = loadPlaylist(fileName, maxAge);
					
					// The expander field may remain from an earlier EXPAND on this instance; if
					// that one was cancelled, this load is reported as cancelled too.
					if (!cancelled && (fileStore == null || !fileStore.isCancelled()) &&
							((expander == null || !expander.isCancelled())))
						{
							if (playlist != null) {
								if (playlist != null) {
									// Set up the load completed intent
									Intent loadingCompleted = new Intent();
									loadingCompleted.setAction("com.velletor.romantic.saudimusic.Audio98160.PlaylistManager.broadcast.PLAYLIST_LOADED");
									loadingCompleted.addCategory(Intent.CATEGORY_DEFAULT);
									currentPlaylist = playlist;
									loadingCompleted.putExtra(
											"com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME",
											fileName);
									
									// Broadcast that the playlist was loaded
									sendBroadcast(loadingCompleted);
								}
							} else {
								// Set up the load failed intent
								Intent loadingFailed = new Intent();
								loadingFailed.setAction("com.velletor.romantic.saudimusic.Audio98160.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
								loadingFailed.addCategory(Intent.CATEGORY_DEFAULT);
								
								// STATUS tells why: STALE, NOT_FOUND or ERROR_LOADING from
								// loadPlaylist, or FRESH when the
								// read gave no playlist.
								loadingFailed.putExtra(
										"com.velletor.romantic.saudimusic.PlaylistManager.extra.STATUS",
										status.name());
								
								loadingFailed.putExtra(
										"com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME",
										fileName);
								
								// Broadcast that the playlist was not loaded
								sendBroadcast(loadingFailed);
							}
							
						} else {
							// Broadcasts that the load operation was cancelled
							setStatus(PlaylistStatus.CANCELLED_LOADING);
							broadcastError(fileName, null);
						}
				} else {
					// Report the missing file name.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
			} else if ("com.velletor.romantic.saudimusic.Audio98160.PlaylistManager.action.EXPAND".equals(action)) {
				/* ------------------------> EXPANDING <------------------------ */
			
				// Persist the current status
				setStatus(PlaylistStatus.EXPANDING);
				
				// The playlist to expand is the most recently loaded one
				Playlist playlistIn = currentPlaylist;
				
				if (playlistIn != null) {
					// The input id is captured because currentPlaylist is replaced once expansion
					// succeeds.
					String playlistIdIn = playlistIn.getId();
					
					// All four ids must be supplied: 0 is not a valid resource id, and
					// getStringArray throws Resources.NotFoundException for it.
					int filesResId = intent.getIntExtra(
							"com.velletor.romantic.saudimusic.PlaylistManager.extra.FILES_RES_ID",
							0);
					int titlesResId = intent.getIntExtra(
							"com.velletor.romantic.saudimusic.PlaylistManager.extra.TITLES_RES_ID",
							0);
					int descriptionsResId = intent.getIntExtra(
							"com.velletor.romantic.saudimusic.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							0);
					int trackTypesResId = intent.getIntExtra(
							"com.velletor.romantic.saudimusic.PlaylistManager.extra.TRACK_TYPES_RES_ID",
							0);

					String fileName = intent.getStringExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME");
					
					boolean saveAfterExpanding;
					// An empty name turns saving off; with no name the flag is still read and
					// savePlaylist then reports ERROR_SAVING.
					if ("".equals(fileName)) {
						saveAfterExpanding = false;
					} else {
						saveAfterExpanding = intent.getBooleanExtra(
								"com.velletor.romantic.saudimusic.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
								false);
					}
					
					Playlist playlist = null;
					
					// playlistIn is non-null here, so the else branch runs only after a cancel.
					if (!cancelled && playlistIn != null) {
						Resources resources = getResources();
						if (resources != null) {
							expander = new PlaylistExpander(
									playlistIn.getId(),
									playlistIn.getTitle());
							if (expander != null) {
	
								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);
								
								playlist = 
										expander
										.addTracks(
											files,
											titles,
											descriptions,
											trackTypes)
										.build();
							}
						}
					} else {
						expander = null;
						// Broadcasts that the expansion operation was cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistIn.getId());
					}
					
					// Checked after expand() because cancel() can arrive from the main thread
					// during expansion.
					if ((expander != null && expander.isCancelled())) {
						// Broadcasts that the expansion operation was cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistIdIn);
					} else {
						if (playlist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							
							if (playlist != null) {
								// Set up the expansion completed intent
								Intent expansionCompleted = new Intent();
								expansionCompleted.setAction("com.velletor.romantic.saudimusic.Audio98160.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								expansionCompleted.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = playlist;
								expansionCompleted.putExtra(
										"com.velletor.romantic.saudimusic.PlaylistManager.extra.PLAYLIST_ID",
										playlist.getId());
								
								// Broadcast that the playlist was expanded
								sendBroadcast(expansionCompleted);
							}
							
							// The save follows the EXPANDED broadcast, so the stored status then
							// moves to SAVING and SAVED or ERROR_SAVING.
							if (saveAfterExpanding) {
								savePlaylist(
										playlist,
										fileName);
							}
						} else if (!cancelled) {  // a cancel was reported above
							// Reports an expansion error.
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistIdIn);
						}
					}
				} else {
					// Reports an expansion error.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}				
			} else if ("com.velletor.romantic.saudimusic.Audio98160.PlaylistManager.action.SAVE".equals(action)) {
				/* ------------------------> SAVING <------------------------ */
			
				// Persist the current status
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(
						currentPlaylist,
						intent.getStringExtra(
						"com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME"));
			} else if ("com.velletor.romantic.saudimusic.Audio98160.PlaylistManager.action.CANCEL".equals(action)) {
				/* ------------------------> CANCELLING <------------------------ */
				
				//Nothing to do. The status will be the previous status before the cancel. onStartCommand() was where the cancelled flag was set.
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if (intent != null) {
			// This runs on the main thread as soon as the intent arrives, not after queued work,
			// so a CANCEL reaches a running store or expander at once. The intent is still passed
			// to super and later hits the empty CANCEL branch of onHandleIntent.
			if ("com.velletor.romantic.saudimusic.Audio98160.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
				
				/* ------------------------> CANCELLING <------------------------ */
				cancelled = true;
				
				if (fileStore != null) {
					fileStore.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.requestCancellation();
				}
				
				stopSelf();
			}
		}
		
		return super.onStartCommand(
				intent,
				flags,
				startId);
	}
	
}
