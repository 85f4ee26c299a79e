/*
 * Handles the playlist manager's broadcasts for the Audio98155 screen. On LOADED or EXPANDED it
 * takes the manager's current playlist, reapplies the stored repeat mode and play order, hands the
 * list to the audio service and redraws the screen's list. NOT_LOADED starts an expansion, whose
 * EXPANDED reply comes back here. After EXPANDED, and after an ERROR with status ERROR_EXPANDING,
 * the refresh spinner is hidden.
 */
package com.velletor.romantic.saudimusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio98155$PlaylistManagerReceiver
extends BroadcastReceiver {
    final Audio98155 activity;

    public Audio98155$PlaylistManagerReceiver(Audio98155 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Audio98155.PLAYLIST_MANAGER_BROADCAST_LOADED.equals(action)) {
            // True when the service is bound and either has no playlist or has one matching the
            // screen's playlist before it is replaced; only then is the new list pushed to the
            // service a second time below.
            boolean updateService = !(this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().matches(this.activity.playlist));
            // The modes come from shared preferences before the swap, so the stored choices
            // override whatever the loaded playlist carries.
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder playlistMode = this.activity.getPlaylistMode();
            Playlist loadedPlaylist = Audio98155_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                // The manager's static current playlist becomes the screen's own; a null result
                // keeps the old playlist and skips every step below.
                this.activity.playlist = loadedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playlistMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                this.activity.updateModeIcons();
                // Saving after a load writes the list back through the manager with the modes just
                // applied.
                this.activity.savePlaylist();
                if (updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refreshPlaylist();
                }
                this.activity.refreshSeekBar();
                // Restores the blinking time display when the service is paused on this playlist,
                // since refreshSeekBar does not start it.
                if (this.activity.audioService != null && this.activity.isPlayingPlaylist() && this.activity.audioService.getPlayerState() == PlayerState.Paused) {
                    this.activity.pauseProgress();
                }
            }
        } else if (Audio98155.PLAYLIST_MANAGER_BROADCAST_NOT_LOADED.equals(action)) {
            // No saved playlist was loaded, so expansion starts; its EXPANDED reply arrives back
            // in this receiver.
            this.activity.expandPlaylist();
        } else if (Audio98155.PLAYLIST_MANAGER_BROADCAST_EXPANDED.equals(action)) {
            // Same steps as LOADED, except that the playlist is not saved here and the seek bar is
            // not refreshed.
            boolean updateService = !(this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().matches(this.activity.playlist));
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder playlistMode = this.activity.getPlaylistMode();
            Playlist expandedPlaylist = Audio98155_PlaylistManager.getCurrentPlaylist();
            if (expandedPlaylist != null) {
                this.activity.playlist = expandedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playlistMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                this.activity.updateModeIcons();
                if (updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refreshPlaylist();
                }
            }
            // Hidden even when the manager returned no playlist, so the spinner stops on every
            // EXPANDED broadcast.
            this.activity.hideProgressIndicator();
        } else if (Audio98155.PLAYLIST_MANAGER_ERROR.equals(action)) {
            String statusString = intent.getStringExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // valueOf throws IllegalArgumentException for an unknown status name; only
                // ERROR_EXPANDING hides the spinner, other errors change nothing.
                PlaylistStatus errorCode = PlaylistStatus.valueOf(statusString);
                switch (errorCode) {
                    case ERROR_EXPANDING: {
                        this.activity.hideProgressIndicator();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }
}
