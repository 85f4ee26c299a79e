/*
 * Receives the audio service binding for the Audio98160 activity and stores the service on the
 * activity. It then syncs the activity's seek bar, pause ticker, playlist and mode indicators with
 * the service. serviceBound is true from connect until disconnect. audioService keeps its last
 * value after disconnect; only the flag changes.
 */
package com.velletor.romantic.saudimusic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Listener for service connection result.
 */
final class AudioServiceConnection4 implements ServiceConnection {
    final Audio98160 player;

    /**
     * Constructor.
     *
     * @param player The parent Activity
     */
    AudioServiceConnection4(final Audio98160 player) {
        this.player = player;
    }

    /**
     * Called when service connected.
     */
    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder binder) {
        // The binder must be a ServiceBinder; any other binder type makes this cast throw
        // ClassCastException.
        player.audioService = (AudioService)((ServiceBinder)binder).getService();
        player.serviceBound = true;

        // Update seek bar
        player.updateSeekBar();

        // Restore paused state
        if(player.audioService.getPlayerState() == PlayerState.Paused) {
            // Only the Paused state restarts the ticker here; Playing, Stopped and other states
            // leave it untouched.
            player.startPlaybackTicker();
        }

        if(player.playlist != null && player.audioService != null) {
            final Playlist playlist = player.audioService.getPlaylist();

            // An empty or absent service playlist is filled from the activity. Otherwise the
            // service's list is adopted only when shouldReplaceWith approves, and the adapter is
            // pointed at it.
            if(playlist == null || playlist.size() == 0) {
                // Set to current playlist
                player.audioService.setPlaylist(player.playlist);

                player.audioService.refreshPlaylist();
                player.audioService.applySettings(Audio98160.debugEnabled);
            } else if(player.playlist.shouldReplaceWith(playlist)) {
                // Replace current playlist
                player.playlist = playlist;

                player.audioService.refreshPlaylist();
                player.audioService.applySettings(Audio98160.debugEnabled);

                // Update list view
                final PlaylistAdapter adapter = (PlaylistAdapter)player.getListAdapter();

                if(adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restore scroll position
            if(player.pendingScrollRestore) {
                // The adapter is rebound to the list view only when a scroll restore is pending,
                // and only inside the playlist branch.
                player.bindListAdapter(player.getListView());
            }
        }

        // This runs on every connect, even when the activity has no playlist.
        player.updateModeIndicators();
    }

    /**
     * Called when service disconnected.
     */
    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        // Clears the bound flag without nulling audioService.
        player.serviceBound = false;
    }
}
