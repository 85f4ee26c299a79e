/*
 * Connects the activity to the audio service and brings both to the same playlist once the binding
 * is live. On connect it stores the service, marks it bound and refreshes the seek bar. It then
 * either pushes the activity's playlist into an empty service or adopts the service's playlist. On
 * the first load it may start track 0, and it always redraws the shuffle and repeat indicators.
 * Disconnect only clears the bound flag.
 */
package com.velletor.romantic.saudimusic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2 implements ServiceConnection {
    final Audio98150 audio;

    AudioServiceConnection2(Audio98150 audio) {
        this.audio = audio;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder whose service is an AudioService, or this cast throws
        // ClassCastException.
        this.audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.audio.serviceBound = true;
        this.audio.updateSeekBar();
        // A service that is already paused starts the time blink right after binding.
        if (this.audio.audioService.getPlayerState() == PlayerState.Paused) {
            this.audio.controlsHelper.startBlinking();
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist boundPlaylist = this.audio.audioService.getPlaylist();
            // A null or empty service playlist receives the activity's playlist, then is refreshed
            // and given the debug setting.
            if (boundPlaylist == null || boundPlaylist.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refreshPlaylist();
                this.audio.audioService.applySettings(Audio98150.debugEnabled);
            } else if (this.audio.playlist.shouldReplaceWith(boundPlaylist)) {
                this.audio.playlist = boundPlaylist;
                this.audio.audioService.refreshPlaylist();
                this.audio.audioService.applySettings(Audio98150.debugEnabled);
                PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(boundPlaylist);
                }
            }
            // On the first load track 0 starts when the service is idle or busy with another
            // playlist, as in updateListAdapter.
            if (this.audio.firstLoad) {
                if (this.audio.audioService.isAutoPlay() || (this.audio.audioService.isAutoPlayOnNewPlaylist() && !this.audio.playlist.isSameInstance(boundPlaylist))) {
                    this.audio.playTrack(0);
                }
                // The flag is cleared whether or not a track started, so auto-play is tried once
                // per firstLoad.
                this.audio.firstLoad = false;
            }
        }
        // The indicators are redrawn on every connect, even when the activity has no playlist.
        this.audio.updateShuffleIndicator(this.audio.getPlaylistMode());
        this.audio.updateRepeatIndicator(this.audio.getRepeatMode());
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName name) {
        this.audio.serviceBound = false;
    }
}
