/*
 * Applies the results of Audio98150_PlaylistManager requests to the activity. On PLAYLIST_LOADED
 * or PLAYLIST_EXPANDED it takes the manager's current playlist, reapplies the saved repeat and
 * play-order settings, syncs it into the audio service, rebinds the list and indicators, and hands
 * it to the service when the service had no playlist or was playing the activity's previous one.
 * The loaded path also saves the playlist, refreshes the seek bar and restarts the pause blink.
 * PLAYLIST_NOT_LOADED starts an expansion whose PLAYLIST_EXPANDED reply comes back here, and an
 * ERROR with status ERROR_EXPANDING stops the progress spinner.
 */
package com.velletor.romantic.saudimusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio98150$PlaylistManagerReceiver extends BroadcastReceiver {
	/**
	 * Activity whose playlist, service reference and views are updated; set once by the
	 * constructor.
	 */
	final Audio98150 activity;

	public Audio98150$PlaylistManagerReceiver(Audio98150 audio98150) {
		activity = audio98150;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.velletor.romantic.saudimusic.Audio98150.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, because it compares the service's
			// playlist with the old instance; afterwards the comparison would test the new one.
			boolean needTrackStarted = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameInstance(activity.playlist));
			// Read before the swap: both getters read preferences first and only fall back to
			// activity.playlist, which still holds the old playlist here.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			
			// The manager keeps the loaded playlist in a static slot; when it is null nothing in
			// the activity changes.
			Playlist xmlPlaylist = Audio98150_PlaylistManager.getCurrentPlaylist();
			if (xmlPlaylist != null) {
				activity.playlist = xmlPlaylist;
				
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
	
				// syncServicePlaylist copies the service's current index and player state onto the
				// new playlist when the service held a matching one.
				activity.syncServicePlaylist(activity.playlist);
				
				activity.setupList(activity.getListView());
				
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				
				// save any changes we have made to the playlist
				activity.savePlaylist();
					
				if (needTrackStarted) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				
				activity.updateSeekBar();
				
				// Restarts the time-label blink for a paused service, which the state receiver
				// would otherwise only start on the next Paused broadcast.
				if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getPlayerState() == PlayerState.Paused) {
					if (activity.controlsHelper != null) activity.controlsHelper.startBlinking();
				}
			}
		}
		else if ("com.velletor.romantic.saudimusic.Audio98150.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No stored playlist could be loaded, so one is built from the resource arrays; the
			// result comes back as PLAYLIST_EXPANDED.
			activity.expandPlaylist();
		}
		else if ("com.velletor.romantic.saudimusic.Audio98150.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same steps as the loaded case, without saving, the seek-bar refresh or the blink
			// check.
			boolean needTrackStarted = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameInstance(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			
			Playlist xmlPlaylist = Audio98150_PlaylistManager.getCurrentPlaylist();
			if (xmlPlaylist != null) {
				activity.playlist = xmlPlaylist;
				
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
	
				activity.syncServicePlaylist(activity.playlist);
				
				activity.setupList(activity.getListView());
				
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				
				if (needTrackStarted) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}
			
			// Runs even when no playlist came back, so the spinner that expandPlaylist started is
			// stopped in both cases.
			activity.hideProgress();
		}
		else if (!"com.velletor.romantic.saudimusic.Audio98150.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.velletor.romantic.saudimusic.Audio98150.PlaylistManager.broadcast.ERROR".equals(action)) {
			// PLAYLIST_SAVED needs no action, so only ERROR reaches this block; a missing status
			// extra is ignored.
			String statusString = intent.getStringExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// The status must name a PlaylistStatus constant or valueOf throws; only
				// ERROR_EXPANDING is acted on.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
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
