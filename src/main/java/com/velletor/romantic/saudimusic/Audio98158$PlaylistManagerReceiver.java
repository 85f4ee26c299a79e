/*
 * Reacts to the playlist manager's results for the Audio98158 activity. After a load or an
 * expansion it takes the manager's current playlist, applies the saved repeat mode and play order,
 * hands the playlist to the service and the list, and redraws the mode icons. A load also saves
 * the playlist and refreshes the seek bar. A load that yields nothing requests an expansion, and a
 * finished or failed expansion hides the refresh spinner. The playlist itself comes from the
 * static Audio98158_PlaylistManager.getCurrentPlaylist, not from the intent.
 */
package com.velletor.romantic.saudimusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the playlist manager.
 */
public class Audio98158$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio98158 activity;

	public Audio98158$PlaylistManagerReceiver(final Audio98158 activity) {
		this.activity = activity;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
        String action;

        action = intent.getAction();

        if ("com.velletor.romantic.saudimusic.Audio98158.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        	// Computed before activity.playlist is replaced: true when the service has no playlist
        	// or its playlist matches the old one, so the service switches only if it was idle or
        	// already on this playlist; true also implies audioService was non-null.
        	boolean isPlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));

        	// The saved preferences win over any modes the loaded playlist carried, because both
        	// are overwritten on the new playlist below.
        	RepeatMode repeatMode = activity.loadRepeatMode();
        	PlayOrder playOrder = activity.loadPlaylistMode();
        	Playlist newPlaylist = Audio98158_PlaylistManager.getCurrentPlaylist();
        	// A null current playlist leaves the activity's playlist, list and icons unchanged.
        	if (newPlaylist != null) {
        		activity.playlist = newPlaylist;
        		activity.playlist.setRepeatMode(repeatMode);
        		activity.playlist.setPlayOrder(playOrder);
        		// syncServicePlaylist tests the service's playlist against the activity's playlist
        		// field, which already holds the new playlist at this point.
        		activity.syncServicePlaylist(activity.playlist);
	    		activity.updateListAdapter(activity.getListView());
	    		activity.updateModeIcons();
	    		// Only the load path calls savePlaylist here; the request sent by expandPlaylist
	    		// sets SAVE_AFTER_EXPANDING instead.
	    		activity.savePlaylist();

                if (isPlaying) {
                    // setPlaylist is always followed by refreshPlaylist, the same pairing the
                    // activity uses wherever it hands a playlist to the service.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }

                activity.refreshSeekBar();

                // refreshSeekBar sets the buttons but never starts the blink, so a paused track
                // gets its blinking time display back here.
                if (activity.audioService != null && activity.isPlayingThisPlaylist()
                        && activity.audioService.getPlayerState() == PlayerState.Paused) {
                    activity.startTimeBlink();
                }
            }
    	}
    	else if ("com.velletor.romantic.saudimusic.Audio98158.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
    		// On PLAYLIST_NOT_LOADED a fresh expansion is requested, which also shows the refresh
    		// spinner.
    		activity.expandPlaylist();
    	}
    	else if ("com.velletor.romantic.saudimusic.Audio98158.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
    	    boolean isPlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));

            RepeatMode repeatMode = activity.loadRepeatMode();
            PlayOrder playOrder = activity.loadPlaylistMode();
            Playlist newPlaylist = Audio98158_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                activity.updateModeIcons();
                
                if (isPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }
    		// Runs even when the manager has no current playlist, so the spinner shown by
    		// expandPlaylist is removed in both cases.
    		activity.hideProgressAction();
    	}
    	else if (!"com.velletor.romantic.saudimusic.Audio98158.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
    	        && "com.velletor.romantic.saudimusic.Audio98158.PlaylistManager.broadcast.ERROR".equals(action)) {
    		String text = intent.getStringExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.STATUS");
    		if (text != null) {
    			// valueOf throws when the STATUS text isn't the name of a PlaylistStatus constant.
    			PlaylistStatus status = PlaylistStatus.valueOf(text);
    			switch (status) {
    				// Only an expansion error hides the spinner; other error statuses change
    				// nothing.
    				case ERROR_EXPANDING:
    					activity.hideProgressAction();
    					break;
    				default:
    					break;
    			}
    		}
    	}
	}
}
