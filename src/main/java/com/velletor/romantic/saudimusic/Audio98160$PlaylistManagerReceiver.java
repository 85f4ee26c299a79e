/*
 * Installs the playlist that Audio98160_PlaylistManager has loaded or expanded into the activity
 * passed to the constructor. For PLAYLIST_LOADED and PLAYLIST_EXPANDED it takes the manager's
 * current playlist, applies the stored repeat and shuffle modes, syncs it with the service,
 * rebinds the list and refreshes the mode icons. PLAYLIST_NOT_LOADED starts an expansion instead.
 * An ERROR broadcast with status ERROR_EXPANDING stops the refresh spinner.
 */
package com.velletor.romantic.saudimusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Handles notifications from the playlist manager.
public class Audio98160$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio98160 activity;
	
	public Audio98160$PlaylistManagerReceiver(Audio98160 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction(); 
		
		if ("com.velletor.romantic.saudimusic.Audio98160.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Computed before activity.playlist is replaced, so it tells whether the service was
			// playing the old list; a service with no playlist counts as playing it.
			boolean isPlayingPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameInstance(activity.playlist));
			
			// Modes come from preferences and are applied after loading, so the latest toggles win
			// over whatever the loaded list carries.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();
			
			Playlist playlist = Audio98160_PlaylistManager.getCurrentPlaylist();
			
			if (playlist != null)
			{
				activity.playlist = playlist;
			
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);

				// Sync the audio player with the currently playing list.
				activity.syncServicePlaylist(activity.playlist);
				
				activity.bindListAdapter(activity.getListView());
				
				activity.updateModeIndicators();
				
				// Only the loaded branch writes the list back; the expanded branch does not save
				// here.
				activity.savePlaylist();

				if (isPlayingPlaylist) 
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				
				activity.updateSeekBar();
				
				// Paused playback of this list starts the blinking time, which otherwise starts
				// only on a Paused state broadcast.
				if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getPlayerState() == PlayerState.Paused)
				{
					activity.startPlaybackTicker();
				}
			}
		}
		else if ("com.velletor.romantic.saudimusic.Audio98160.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// A list that couldn't be loaded is rebuilt by expansion, which also shows the refresh
			// spinner.
			activity.expandPlaylist();
		}
		else if ("com.velletor.romantic.saudimusic.Audio98160.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			boolean isPlayingPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameInstance(activity.playlist));
			
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();
			
			Playlist playlist = Audio98160_PlaylistManager.getCurrentPlaylist();
			
			if (playlist != null)
			{
				activity.playlist = playlist;
			
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);

				// Sync the audio player with the currently playing list.
				activity.syncServicePlaylist(activity.playlist);

				activity.bindListAdapter(activity.getListView());
				
				activity.updateModeIndicators();
				
				if (isPlayingPlaylist) 
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}
			
			// The spinner stops even when the manager has no current playlist.
			activity.hideRefreshProgress();
		}
		else if (!"com.velletor.romantic.saudimusic.Audio98160.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.velletor.romantic.saudimusic.Audio98160.PlaylistManager.broadcast.ERROR".equals(action)) 
		{
			// The condition excludes PLAYLIST_SAVED, so only ERROR gets here. valueOf throws if
			// the status is not a PlaylistStatus name, and only ERROR_EXPANDING changes the UI.
			String statusString = intent.getStringExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.STATUS");
			
			if (statusString != null)
			{
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusString);
				
				switch (playlistStatus)
				{
					case ERROR_EXPANDING:
					{
						activity.hideRefreshProgress();
				        
				        break;
					}
					
					default:
					{
						break;
					}
				}	
			}
		}
	}
}
