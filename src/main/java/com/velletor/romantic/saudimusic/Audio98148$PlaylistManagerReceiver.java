/*
 * Reacts to results from the playlist manager service: a loaded or expanded playlist replaces the
 * activity's playlist, a failed load starts an expansion, and an expansion error stops the refresh
 * spinner. Both success paths take the playlist from the manager's static current-playlist slot,
 * reapply the saved repeat and shuffle modes, and pass it on to the service, list and indicators
 * through updatePlaylistFields. Only the loaded path saves the playlist again, refreshes the
 * controls and restarts the pause blink.
 */
package com.velletor.romantic.saudimusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio98148$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio98148 activity;

	public Audio98148$PlaylistManagerReceiver(Audio98148 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.velletor.romantic.saudimusic.Audio98148.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// Computed before activity.playlist is replaced: true when the service has no playlist
			// or holds the activity's old one, so only then is the service switched to the new
			// playlist.
			boolean wasPlaying =
					activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
							activity.audioService.getPlaylist()
									.isSameInstance(activity.playlist));
			// The modes are read before the swap so the new playlist gets the user's saved modes,
			// not those it was stored with.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();
			Playlist playlist = Audio98148_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				updatePlaylistFields(playlist, repeatMode, shuffleMode);
				activity.savePlaylist();
				if (wasPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				activity.updateControls();
				// After the refresh, a service that is paused on this playlist gets the time label
				// blinking again.
				if (activity.audioService != null &&
					activity.isPlayingPlaylist() &&
					activity.audioService.getPlayerState() ==
							PlayerState.Paused) {
					activity.startTimeBlink();
				}
			}
		} else if ("com.velletor.romantic.saudimusic.Audio98148.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// A load that fails falls back to building the playlist afresh by expansion, which
			// ends in PLAYLIST_EXPANDED or an error.
			activity.expandPlaylist();
		} else if ("com.velletor.romantic.saudimusic.Audio98148.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean wasPlaying =
					activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
							activity.audioService.getPlaylist()
									.isSameInstance(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();
			Playlist playlist = Audio98148_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				updatePlaylistFields(playlist, repeatMode, shuffleMode);
				if (wasPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}
			// The spinner is hidden even when the manager has no current playlist to hand over.
			activity.hideRefreshProgress();
		} else if ("com.velletor.romantic.saudimusic.Audio98148.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
			// Nothing to do once the playlist is saved.
		} else if ("com.velletor.romantic.saudimusic.Audio98148.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			String status = intent
					.getStringExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws for a status name that is not a PlaylistStatus constant; only
				// ERROR_EXPANDING gets handling.
				PlaylistStatus playlistStatus = PlaylistStatus.
						valueOf(status);
				switch(playlistStatus) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Makes the given playlist the activity's playlist and refreshes the
	 * service, the list and the indicators.
	 */
	private void updatePlaylistFields(Playlist playlist,
			RepeatMode repeatMode,
			PlayOrder shuffleMode) {
		// Order matters: the field must hold the new playlist with its modes set before
		// updateServicePlaylist and updateListAdapter run, since both read activity.playlist.
		activity.playlist = playlist;
		activity.playlist.setRepeatMode(repeatMode);
		activity.playlist.setPlayOrder(shuffleMode);
		activity.updateServicePlaylist(activity.playlist);
		activity.updateListAdapter(activity.getListView());
		activity.updateIndicators();
	}
}
