/*
 * Applies playlist manager results to an Audio98143 screen. A loaded or expanded playlist replaces
 * the screen's playlist, takes the repeat mode and play order saved in preferences, is synced to
 * the audio service and redrawn; a load that finds nothing triggers an expansion, and an expansion
 * error hides the refresh spinner. The playlist itself comes from the manager's static
 * getCurrentPlaylist, not from the intent.
 */
package com.velletor.romantic.saudimusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/***
 * Receiver for broadcasts from the playlist manager
 */
public class Audio98143$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio98143 activity;

	public Audio98143$PlaylistManagerReceiver(Audio98143 anActivity) {
		this.activity = anActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.velletor.romantic.saudimusic.Audio98143.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// Decided before the playlist is replaced: the service gets the new one only when it
			// is bound and holds either no playlist or one matching the screen's old playlist, so
			// playback of an unrelated playlist is not switched.
			boolean changeTracks = true;
			if (activity.audioService == null
					|| (activity.audioService.getPlaylist() != null && !activity.audioService
					.getPlaylist().matches(activity.playlist))) {
				changeTracks = false;
			}
			// Modes are read from preferences before the swap so the loaded playlist takes the
			// user's current settings instead of whatever modes it carries.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder order = activity.getPlaylistMode();
			Playlist loaded = Audio98143_PlaylistManager
					.getCurrentPlaylist();
			// A null result leaves the screen's playlist and views untouched.
			if (loaded != null) {
				activity.playlist = loaded;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(order);
				Audio98143.syncServicePlaylist(activity, activity.playlist);
				Audio98143.refreshList(activity, activity.getListView());
				Audio98143.refreshModeIndicators(activity);
				// After a load the playlist is also written back through the manager; the expanded
				// branch below does not do this.
				activity.savePlaylist();
				if (changeTracks) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				Audio98143.isStateLoggingOn();
				activity.updateSeekBar();
				Audio98143.isPositionLoggingOn();
				if ((activity.audioService != null)
						&& activity.isPlayingPlaylist()
						&& (activity.audioService.getPlayerState() == PlayerState.Paused)) {
					Audio98143.startBlinking(activity);
				}
				Audio98143.isCacheLoggingOn();
			}
			return;
		}
		if ("com.velletor.romantic.saudimusic.Audio98143.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			activity.expandPlaylist();
			return;
		}
		if ("com.velletor.romantic.saudimusic.Audio98143.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean changeTracks = true;
			if (activity.audioService == null
					|| (activity.audioService.getPlaylist() != null && !activity.audioService
					.getPlaylist().matches(activity.playlist))) {
				changeTracks = false;
			}
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder order = activity.getPlaylistMode();
			Playlist loaded = Audio98143_PlaylistManager
					.getCurrentPlaylist();
			if (loaded != null) {
				activity.playlist = loaded;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(order);
				Audio98143.syncServicePlaylist(activity, activity.playlist);
				Audio98143.refreshList(activity, activity.getListView());
				Audio98143.refreshModeIndicators(activity);
				if (changeTracks) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				Audio98143.isCacheLoggingOn();
			}
			// Runs even when no playlist came back, so the spinner started by expandPlaylist is
			// stopped in every case of this branch.
			activity.hideRefreshing();
			return;
		}
		if ("com.velletor.romantic.saudimusic.Audio98143.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
			return;
		}
		if ("com.velletor.romantic.saudimusic.Audio98143.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			String status = intent
					.getStringExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.STATUS");
			if (status == null) {
				return;
			}
			// A non-null STATUS must name a PlaylistStatus constant or valueOf throws; only
			// ERROR_EXPANDING changes the screen.
			PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
			switch (playlistStatus) {
			case ERROR_EXPANDING:
				activity.hideRefreshing();
				break;
			default:
			}
		}
	}
}
