/*
 * Binds Audio98155 to AudioService and syncs the two on connect. It stores the service and
 * refreshes the seek bar, and a paused service triggers pauseProgress. Playlists are then
 * reconciled: a service with no playlist takes the screen's, and a service playlist that
 * shouldReplaceWith accepts replaces the screen's and the adapter's; both paths reapply
 * defaultEnabled. Autoplay is considered only while firstLoad is set, and mode icons are updated
 * last.
 */
package com.velletor.romantic.saudimusic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ServiceBinderConnection implements ServiceConnection {
    final Audio98155 screen;

    ServiceBinderConnection(Audio98155 screen) {
        super();
        this.screen = screen;
    }

    public final void onServiceConnected(ComponentName className, IBinder binder) {
        screen.audioService = (AudioService) ((ServiceBinder) binder).getService();
        screen.serviceBound = true;

        screen.refreshSeekBar();

        // A paused service makes the current time blink as soon as the screen connects.
        if (screen.audioService.getPlayerState() == PlayerState.Paused) {
            screen.pauseProgress();
        }

        if (screen.playlist != null && screen.audioService != null) {
            Playlist playlist = screen.audioService.getPlaylist();
            // Example: a null or empty service playlist gets the screen's list; otherwise the
            // service's list wins only when shouldReplaceWith returns true.
            if (playlist == null || playlist.size() == 0) {
                screen.audioService.setPlaylist(screen.playlist);
                screen.audioService.refreshPlaylist();
                screen.audioService.applySettings(Audio98155.defaultEnabled);
            } else if (screen.playlist.shouldReplaceWith(playlist)) {
                screen.playlist = playlist;
                screen.audioService.refreshPlaylist();
                screen.audioService.applySettings(Audio98155.defaultEnabled);
                PlaylistAdapter listAdapter = (PlaylistAdapter) screen.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                }
            }

            // While firstLoad is set, the first track starts when the service is idle or busy with
            // another playlist, as in updateListAdapter.
            if (screen.firstLoad) {
                // Here playlist is the list read from the service before any change and may be
                // null; in the adopting branch screen.playlist is that same object.
                if (screen.audioService.isAutoPlay() || (screen.audioService.isAutoPlayOnNewPlaylist() && !screen.playlist.matches(playlist))) {
                    screen.playTrack(0);
                }
                // firstLoad is cleared even when nothing was played, so a later reconnection never
                // auto-starts.
                screen.firstLoad = false;
            }
        }

        screen.updateModeIcons();
    }

    public final void onServiceDisconnected(ComponentName component) {
        // Only the bound flag is cleared; audioService keeps its last reference.
        screen.serviceBound = false;
    }

}
