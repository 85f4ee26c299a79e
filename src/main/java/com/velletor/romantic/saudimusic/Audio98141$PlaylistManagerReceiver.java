/*
 * Reacts to the playlist manager's broadcasts on behalf of the activity. After a load or an
 * expansion it takes the manager's current playlist and applies the repeat mode and play order
 * stored in preferences. It then syncs the playlist with the service and refreshes the list and
 * indicators. The playlist is handed to the service only when the service had no playlist or a
 * matching one. A failed load starts an expansion, and a finished or failed expansion hides the
 * refresh spinner.
 */
package com.velletor.romantic.saudimusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio98141$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio98141 activity;
	
	public Audio98141$PlaylistManagerReceiver(final Audio98141 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		if ("com.velletor.romantic.saudimusic.Audio98141.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Evaluated before activity.playlist is replaced, because afterwards matches() would
			// compare against the new object; a service with no playlist yet counts as in sync and
			// receives the loaded one.
			boolean syncWithLoadedPlaylist = 
					activity.audioService != null 
							&& (activity.audioService.getPlaylist() == null
								|| activity
										.audioService.getPlaylist()
											.matches(activity.playlist));
				
			// The modes come from preferences, so the user's last choice overrides whatever was
			// stored with the loaded playlist.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playMode = activity.getPlaylistMode();
			
			Playlist playlist = Audio98141_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playMode);
				activity.syncPlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
					
				activity.updateIndicators();
					
				// Only the loaded branch saves here; expansion requests already ask the manager to
				// save after expanding.
				activity.savePlaylist();
					
				if (syncWithLoadedPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
					
				activity.updateSeekBar();
					
				// A session left paused resumes its blinking time view, which updateSeekBar's
				// button refresh does not do.
				if (activity.audioService != null
						&& activity.isPlayingPlaylist()
						&& activity.audioService.getPlayerState() == PlayerState.Paused) {
					activity.hideProgressIndicator();
				}
			}
		} else if ("com.velletor.romantic.saudimusic.Audio98141.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Time to expand the playlist.
			activity.expandPlaylist();
		} else if ("com.velletor.romantic.saudimusic.Audio98141.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same rule as for a load, decided before the playlist field changes.
			boolean syncWithExpandedPlaylist = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
							|| activity.audioService.getPlaylist().matches(activity.playlist));
			
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playMode = activity.getPlaylistMode();
			
			Playlist playlist = Audio98141_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playMode);
				activity.syncPlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				
				activity.updateIndicators();
		
				if (syncWithExpandedPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}
			// Runs even when the manager had no playlist, so the spinner started by expandPlaylist
			// does not stay up.
			activity.hideProgress();
		} else if ("com.velletor.romantic.saudimusic.Audio98141.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist is saved.
		} else if ("com.velletor.romantic.saudimusic.Audio98141.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusStr = intent.getStringExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.STATUS");
			if (statusStr != null) {
				// valueOf throws for a status name not in PlaylistStatus; only ERROR_EXPANDING has
				// any effect.
				PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
				switch (status) {
					case ERROR_EXPANDING:
						activity.hideProgress();
						break;
					default:
						break;	
				}
			}
		}
	}
}
