/*
 * Runs playlist load, expand and save jobs as queued intents on one worker thread, and reports
 * each outcome by broadcast. A LOAD intent reads a PlaylistStore from a named file, checks its age
 * and publishes the playlist in the static currentPlaylist. EXPAND appends tracks from four
 * string-array resources to that playlist through a PlaylistExpander, and may then save it; SAVE
 * writes currentPlaylist to a file. Every step records its PlaylistStatus both in the status field
 * and in private SharedPreferences, so other components can poll it with readStatus and its
 * helpers. A CANCEL intent is acted on at once in onStartCommand, on the main thread, while the
 * worker may still be busy.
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

public class Audio98157_PlaylistManager
	extends IntentService
{
	/**
	 * Shared by every instance in the process. EXPAND and SAVE work on whatever it holds, so a
	 * LOAD or a setCurrentPlaylist call has to come first.
	 */
	private static Playlist 	currentPlaylist; 		// Most recently loaded or expanded playlist

	/**
	 * These fields are written on the worker thread and read on the main thread by onStartCommand
	 * and onDestroy, hence volatile.
	 */
	private volatile	PlaylistStore		playlistStore;
	private volatile	PlaylistExpander	playlistExpander;
	private volatile	PlaylistStatus		status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL intent and never cleared on this instance.
	 */
	private volatile	boolean				cancelled;

	public Audio98157_PlaylistManager()
	{
		super( "Audio98157_PlaylistManager" );
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * Returns the stored playlist only when loading is neither cancelled nor failed and the file
	 * is young enough. Otherwise it returns null and leaves the reason in status. The new store is
	 * kept in playlistStore so that a CANCEL can mark it while load runs.
	 */
	private Playlist loadPlaylist(
			String filename,
			long maxAgeMillisecs
	)
	{
		Playlist 	playlist = null;

		playlistStore = new PlaylistStore();
		if ( playlistStore != null )
		{
			try
			{
				// The clock is read before loading, so the time spent loading is not counted in
				// the file's age.
				long lngNow = System.currentTimeMillis();				// Time now
				playlistStore.load( Audio98157_PlaylistManager.this, filename );		// Load up playlist file from storage
				if (    playlistStore.isCancelled() == false							// We were not cancelled
					 && playlistStore.isFailed() == false							// and loading didn't fail
				   )
				{
					long lngElapsed = lngNow - playlistStore.timestamp;	// Age, in ms, of playlist file
					// With the default limit of 86400000 ms (24 hours), a file stamped 25 hours
					// ago gives 90000000 ms elapsed and is STALE; one stamped 2 hours ago is
					// FRESH. A timestamp later than now gives a negative age, which is STALE
					// unless the limit is zero or negative.
					if (    maxAgeMillisecs <= 0				// No age limit
						 || (    lngElapsed >= 0
							  && lngElapsed <= maxAgeMillisecs
						    )
					   )
					{
						playlist = playlistStore.getPlaylist( Audio98157_PlaylistManager.this );
						updateStatus( PlaylistStatus.FRESH );
					}
					else
					{
						updateStatus( PlaylistStatus.STALE );
					}
				}
				else if ( playlistStore.isFailed() )
				{
					updateStatus( PlaylistStatus.ERROR_LOADING );
				}
			}
			catch( FileNotFoundException e )
			{
				// FileNotFoundException is a subclass of IOException, so its catch must come first
				// to report a missing file apart from other read errors.
				updateStatus( PlaylistStatus.NOT_FOUND );
			}
			catch( IOException e )
			{
				e.printStackTrace();
				updateStatus( PlaylistStatus.ERROR_LOADING );
			}
		}
		return playlist;
	}

	/**
	 * Returns the last status committed by updateStatus under the STATUS key, or UNKNOWN if none
	 * was ever stored. The stored value outlives the service, so it shows the last step recorded,
	 * not necessarily a job that is running.
	 */
	static PlaylistStatus readStatus(
			ContextWrapper contextWrapper
	)
	{
		PlaylistStatus 	result = PlaylistStatus.UNKNOWN;

		// Read the status
		//
		SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences( "com.velletor.romantic.saudimusic.Audio98157.PlaylistManager", Context.MODE_PRIVATE );
		if (    sharedPrefs != null
			 && sharedPrefs.contains( "STATUS" )
		   )
		{
			// valueOf throws IllegalArgumentException if the stored text is not the name of a
			// PlaylistStatus constant.
			result = PlaylistStatus.valueOf( sharedPrefs.getString( "STATUS", PlaylistStatus.UNKNOWN.name() ) );
		}

		return result;
	}

	/**
	 * Lets callers install a playlist so that EXPAND or SAVE can run without a prior LOAD.
	 */
	static void setCurrentPlaylist(
			Playlist playlist
	)
	{
		currentPlaylist = playlist;
	}

	/**
	 * Writes the playlist to filename and broadcasts PLAYLIST_SAVED. It sets ERROR_SAVING and
	 * broadcasts ERROR instead when the playlist is null, the filename is null or empty, or save
	 * throws an IOException.
	 */
	private void savePlaylist(
			Playlist playlist,
			String   filename
	)
	{
		boolean errored = false;

		if (    playlist != null
			 && filename != null
			 && ! "".equals( filename )
		   )
		{
			// SAVING is recorded before the store is created, which keeps onDestroy from
			// cancelling this store mid-save.
			updateStatus( PlaylistStatus.SAVING );
			playlistStore = new PlaylistStore( playlist );		// Wrap playlist in a PlaylistStore
			if ( playlistStore != null )
			{
				try
				{
					playlistStore.save( this, filename );	// Save the playlist to the given file

					updateStatus( PlaylistStatus.SAVED );

					// Broadcast that we saved
					//
					Intent intent = new Intent();
					intent.setAction( "com.velletor.romantic.saudimusic.Audio98157.PlaylistManager.broadcast.PLAYLIST_SAVED" );
					// Add flags
					intent.addCategory( Intent.CATEGORY_DEFAULT );
					// Add data
					intent.putExtra( "com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME", filename );
					// Finally, send broadcast
					sendBroadcast( intent );
				}
				catch(
						IOException e
				)
				{
					e.printStackTrace();
					errored = true;
				}
			}
		}
		else
		{
			errored = true;
		}
		if ( errored )
		{
			// Gotta update SharedPreferences and tell app
			updateStatus( PlaylistStatus.ERROR_SAVING );
			// This runs after updateStatus because broadcastError copies the status field into the
			// intent.
			broadcastError( filename, null );
		}
	}

	/**
	 * commit writes synchronously, so a readStatus call made after this returns sees the new
	 * value. The field copy serves broadcastError and onDestroy.
	 */
	private void updateStatus(
			PlaylistStatus pls
	)
	{
		status = pls;

		SharedPreferences sp = getSharedPreferences( "com.velletor.romantic.saudimusic.Audio98157.PlaylistManager", MODE_PRIVATE );
		if ( sp != null )
		{
			SharedPreferences.Editor spe = sp.edit();
			if ( spe != null )
			{
				spe.putString( "STATUS", pls.name() );
				spe.commit();
			}
		}
	}

	/**
	 * Sends the ERROR broadcast with the current status name. The filename and playlist id extras
	 * are added only when non-null, so receivers must check for them.
	 */
	private void broadcastError(
			String filename,
			String playlist_id
	)
	{
		Intent intent = new Intent();
		intent.setAction( "com.velletor.romantic.saudimusic.Audio98157.PlaylistManager.broadcast.ERROR" );
		// Add flags
		intent.addCategory( Intent.CATEGORY_DEFAULT );
		// Put error info in the Intent
		intent.putExtra( "com.velletor.romantic.saudimusic.PlaylistManager.extra.STATUS", status.name() );
		if ( filename != null )
		{
			intent.putExtra( "com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME", filename );
		}
		if ( playlist_id != null )
		{
			intent.putExtra( "com.velletor.romantic.saudimusic.PlaylistManager.extra.PLAYLIST_ID", playlist_id );
		}
		// Finally, send broadcast
		sendBroadcast( intent );
	}

	static boolean isExpanding(
			ContextWrapper contextWrapper
	)
	{
		boolean result = false;

		if ( readStatus( contextWrapper ) == PlaylistStatus.EXPANDING )
		{
			result = true;
		}
		return result;
	}

	/**
	 * Like isExpanding and isSavingOrExpanding, this reports the persisted status, so a caller can
	 * check for a running job without binding to the service.
	 */
	static boolean isLoadingOrExpanding(
			ContextWrapper contextWrapper
	)
	{
		boolean result = false;

		PlaylistStatus pls = readStatus( contextWrapper );
		if (    pls == PlaylistStatus.LOADING
			 || pls == PlaylistStatus.EXPANDING
		   )
		{
			result = true;
		}
		return result;
	}

	static boolean isSavingOrExpanding(
			ContextWrapper contextWrapper
	)
	{
		boolean result = false;

		PlaylistStatus pls = readStatus( contextWrapper );
		if (    pls == PlaylistStatus.SAVING
			 || pls == PlaylistStatus.EXPANDING
		   )
		{
			result = true;
		}
		return result;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		// If required, cancel Playlist loading
		if (    status != PlaylistStatus.SAVING		// A save in progress is not cancelled
			 && playlistStore != null
			 && (    playlistStore.isPending()
				  || playlistStore.isRunning()
				)
		   )
		{
			// Marks a pending or running load as cancelled. onHandleIntent tests isCancelled on
			// the store after loadPlaylist returns.
			playlistStore.state = TaskState.CANCELLED;
		}

		// If required, cancel Playlist expansion
		if (    playlistExpander != null
			 && (    playlistExpander.isPending()
				  || playlistExpander.isRunning()
				)
		   )
		{
			// The expander is only asked to cancel. onHandleIntent reports the cancel if
			// isCancelled is true after build returns.
			playlistExpander.requestCancellation();
		}

		super.onDestroy();
	}

	/**
	 * Runs on the IntentService worker thread, one intent at a time in arrival order, and
	 * dispatches on the action string; any other action is ignored.
	 */
	@Override
	protected void onHandleIntent(
			Intent intent
	)
	{
		if ( intent != null )
		{
			final String action = intent.getAction();

			if ( "com.velletor.romantic.saudimusic.Audio98157.PlaylistManager.action.LOAD".equals( action ) )
			{
				updateStatus( PlaylistStatus.LOADING );

    			// Read parameters from Intent
				//
				final String 	filename 			= intent.getStringExtra( "com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME" );
				// Without the extra, a file older than 24 hours (86400000 ms) is treated as stale.
				// Pass zero or less to accept any age.
				final long 		maxAgeMillisecs 	= intent.getLongExtra( "com.velletor.romantic.saudimusic.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L );

				if (    filename != null
					 && ! "".equals( filename )
				   )
				{
					// Attempt to load the Playlist from storage
					//
					final Playlist loadedPlaylist = loadPlaylist( filename, maxAgeMillisecs );

					// Proceed...
					//
					if (    cancelled == false					// We weren't cancelled
						 && (    playlistStore == null			// and nothing was cancelled while we were loading
							  || playlistStore.isCancelled() == false
							)
						 && (    playlistExpander == null
							  || playlistExpander.isCancelled() == false
							)
					   )
					{
						// Reached only when no cancel was seen on the flag, the store or the
						// expander; status is then FRESH, as set by loadPlaylist.
						if ( loadedPlaylist != null )
						{
							if ( loadedPlaylist != null )
							{
								// currentPlaylist is replaced before the broadcast goes out, so a
								// receiver that calls getCurrentPlaylist gets the new playlist.
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction( "com.velletor.romantic.saudimusic.Audio98157.PlaylistManager.broadcast.PLAYLIST_LOADED" );
								// Add flags
								broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
								// Add data
								currentPlaylist = loadedPlaylist;
								broadcastIntent.putExtra( "com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME", filename );
								// Finally, send broadcast
								sendBroadcast( broadcastIntent );
							}
						}
						else
						{
							// Playlist not loaded
							//
							Intent broadcastIntent = new Intent();
							// STATUS gives the reason: NOT_FOUND, STALE or ERROR_LOADING from
							// loadPlaylist. It is still LOADING when the store reported
							// cancellation without throwing.
							broadcastIntent.setAction( "com.velletor.romantic.saudimusic.Audio98157.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
							// Add flags
							broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
							// Add data
							broadcastIntent.putExtra( "com.velletor.romantic.saudimusic.PlaylistManager.extra.STATUS", status.name() );
							broadcastIntent.putExtra( "com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME", filename );
							// Finally, send broadcast
							sendBroadcast( broadcastIntent );
						}
					}
					else
					{
						// Nothing was read
						//
						updateStatus( PlaylistStatus.CANCELLED_LOADING );
						// A cancel overrides any result, even a playlist that did load. That
						// playlist is discarded, and CANCELLED_LOADING goes out as an ERROR
						// broadcast.
						broadcastError( filename, null );
					}
				}
				else
				{
					// Nothing was read
					//
					updateStatus( PlaylistStatus.ERROR_LOADING );
					// A missing or empty filename fails without touching storage.
					broadcastError( filename, null );
				}
			}
			else if ( "com.velletor.romantic.saudimusic.Audio98157.PlaylistManager.action.EXPAND".equals( action ) )
			{
				updateStatus( PlaylistStatus.EXPANDING );

				// Read once, so a later change to currentPlaylist does not affect this expansion.
				final Playlist playlistToExpand = currentPlaylist;

		        // If the Playlist file is not loaded, we don't have a Playlist to expand
		        //
				if ( playlistToExpand != null )
				{
					final String playlist_id = playlistToExpand.getId();

					// Read parameters from Intent
					//
					final int     filesResId        = intent.getIntExtra( "com.velletor.romantic.saudimusic.PlaylistManager.extra.FILES_RES_ID", 0 );
					final int     titlesResId       = intent.getIntExtra( "com.velletor.romantic.saudimusic.PlaylistManager.extra.TITLES_RES_ID", 0 );
					final int     descriptionsResId = intent.getIntExtra( "com.velletor.romantic.saudimusic.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0 );
					final int     trackTypesResId   = intent.getIntExtra( "com.velletor.romantic.saudimusic.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0 );
					final String  filename          = intent.getStringExtra( "com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME" );
					// Only an empty filename disables saving. With SAVE_AFTER_EXPANDING true and
					// no FILENAME extra, the filename is null, so savePlaylist still runs and ends
					// in ERROR_SAVING.
					final boolean save              = ( "".equals( filename ) ? false : intent.getBooleanExtra( "com.velletor.romantic.saudimusic.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false ) );

					// Expand the Playlist, if we weren't cancelled
					//
					Playlist expandedPlaylist = null;
					// playlistExpander is nulled so the cancellation check below does not fire
					// again. With expandedPlaylist null and cancelled true, the error branch is
					// skipped as well, so only one ERROR broadcast goes out.
					if ( cancelled == true )
					{
						// We were cancelled
						//
						playlistExpander = null;
						updateStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, playlistToExpand.getId() );
					}
					else if ( playlistToExpand != null )
					{
						// Build the expanded Playlist from the resource arrays
						//
						Resources resources = getResources();
						if ( resources != null )
						{
							playlistExpander = new PlaylistExpander( playlistToExpand.getId(), playlistToExpand.getTitle() );
							if ( playlistExpander != null )
							{
								final String[]	filesArray        	= resources.getStringArray( filesResId );	// The resource needs to be typed as String resource array
								final String[]	titlesArray       	= resources.getStringArray( titlesResId );
								final String[]  descriptionsArray 	= resources.getStringArray( descriptionsResId );
								final String[]  trackTypesArray   	= resources.getStringArray( trackTypesResId );

								// The expanded playlist starts from the source's id, title,
								// description and tracks, and then gets tracks built from the four
								// resource arrays.
								expandedPlaylist = playlistExpander
														.withDescription( playlistToExpand.getDescription() )
														.withTracks( playlistToExpand.getTracks() )
														.addTracks( filesArray, titlesArray, descriptionsArray, trackTypesArray )
														.build();
							}
						}
					}

					// Proceed...
					//
					if (    playlistExpander != null
						 && playlistExpander.isCancelled() == true
					   )
					{
						// We were cancelled
						//
						updateStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, playlist_id );
					}
					else if ( expandedPlaylist != null )
					{
						// Success
						//
						updateStatus( PlaylistStatus.EXPANDED );
						if ( expandedPlaylist != null )
						{
							// Broadcast that expansion succeeded
							//
							Intent broadcastIntent = new Intent();
							// EXPANDED is recorded and currentPlaylist replaced before this
							// broadcast is sent, so receivers reading either one see the new
							// state.
							broadcastIntent.setAction( "com.velletor.romantic.saudimusic.Audio98157.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
							// Add flags
							broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
							// Add data
							currentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra( "com.velletor.romantic.saudimusic.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId() );
							// Finally, send broadcast
							sendBroadcast( broadcastIntent );
						}
						// Saving happens after the EXPANDED broadcast, so receivers see EXPANDED
						// first and then PLAYLIST_SAVED or an ERROR with ERROR_SAVING.
						if ( save == true )
						{
							// Save the expanded Playlist
							//
							savePlaylist( expandedPlaylist, filename );
						}
					}
					else if ( cancelled == false )  // a cancel was reported above
					{
						// Error
						//
						updateStatus( PlaylistStatus.ERROR_EXPANDING );
						// Reached when resources were null or build returned null without any
						// cancel.
						broadcastError( null, playlist_id );
					}
				}
				else
				{
					// Nothing was expanded
					//
					updateStatus( PlaylistStatus.ERROR_EXPANDING );
					// No playlist was loaded or set, so there is nothing to expand.
					broadcastError( null, null );
				}
			}
			else if ( "com.velletor.romantic.saudimusic.Audio98157.PlaylistManager.action.SAVE".equals( action ) )
			{
				updateStatus( PlaylistStatus.SAVING );

				// SAVING is set here as well, so isSavingOrExpanding is true from the start of the
				// job. A null currentPlaylist ends in ERROR_SAVING.
				savePlaylist( currentPlaylist, intent.getStringExtra( "com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME" ) );
			}
			else if ( "com.velletor.romantic.saudimusic.Audio98157.PlaylistManager.action.CANCEL".equals( action ) )
			{
				// Cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread for every start, before the intent is queued. This lets a CANCEL
	 * take effect while the worker is still busy with an earlier intent.
	 */
	@Override
	public int onStartCommand(
			Intent 		intent,
			int 		flags,        // 0 or START_FLAG_REDELIVERY or START_FLAG_RETRY
			int 		startId)
	{
		if ( intent != null )
		{
			if ( "com.velletor.romantic.saudimusic.Audio98157.PlaylistManager.action.CANCEL".equals( intent.getAction() ) )
			{
				// Set first, so a job that finishes after this point still takes its cancelled
				// path.
				cancelled = true;

				// Cancel Playlist loading or saving
				//
				if ( playlistStore != null )
				{
					playlistStore.state = TaskState.CANCELLED;
				}

				// Cancel Playlist expansion
				//
				if ( playlistExpander != null )
				{
					playlistExpander.requestCancellation();
				}

				// Stop the service
				//
				stopSelf();
			}
		}
		// The superclass queues the intent, CANCEL included, for onHandleIntent.
		return super.onStartCommand( intent, flags, startId );
	}

}
