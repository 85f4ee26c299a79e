/*
 * Binds Audio98154 to AudioService and brings the two in line when the connection arrives.
 * onServiceConnected stores the service and refreshes the seek bar, then resumes a paused service.
 * Next it either hands the player's playlist to a service that has none, or adopts the service's
 * playlist when the two differ. On the first load it starts the first track and restores the list
 * position. onConnectionReady runs last on every path.
 */
package com.velletor.romantic.saudimusic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection4 implements ServiceConnection {

    final Audio98154 player;

    PlayerServiceConnection4(Audio98154 player) {
        super();
        this.player = player;
    }

    public final void onServiceConnected(ComponentName className, IBinder service) {
        player.audioService = (AudioService) ((ServiceBinder) service).getService();
        player.serviceBound = true;

        player.refreshSeekBar();
        Audio98154.refreshState();

        if (player.audioService.getState() == PlayerState.Paused) {
            Audio98154.resumePlayback(player);
        }

        if (player.playlist != null && player.audioService != null) {
            Playlist playlist = player.audioService.getPlaylist();
            // Example: a service with a null or empty playlist receives the player's list, while a
            // service already holding a different list replaces the player's list and the
            // adapter's.
            if (playlist == null || playlist.size() == 0) {
                player.audioService.setPlaylist(player.playlist);
                player.audioService.syncPlaylist();
                player.audioService.setPlayMode(Audio98154.getPlayMode());
            } else if (player.playlist.differsFrom(playlist)) {
                player.playlist = playlist;
                player.audioService.syncPlaylist();
                player.audioService.setPlayMode(Audio98154.getPlayMode());
                Audio98154.getPlayMode();
                PlaylistAdapter listAdapter = (PlaylistAdapter) player.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                }
            }

            Audio98154.getPlayMode();
            if (player.firstLoad) {
                Audio98154.loadFirstTrack(player);
                Audio98154.restoreListPosition(player);
            }
        }

        Audio98154.onConnectionReady(player);
    }

    public final void onServiceDisconnected(ComponentName component) {
        // Only the bound flag is cleared; audioService keeps its last reference.
        player.serviceBound = false;
    }

}
