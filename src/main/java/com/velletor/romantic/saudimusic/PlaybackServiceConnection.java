/*
 * On binding, stores the audio service on its Audio98142 owner and refreshes the seek bar and
 * progress display. It then reconciles playlists: an empty service adopts the owner's playlist,
 * while a service that already holds a matching one hands its own instance back to the owner and
 * the adapter. The needsSync path may then start track 0. Disconnecting only clears serviceBound.
 */
package com.velletor.romantic.saudimusic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {

  PlaybackServiceConnection(Audio98142 audio) {
    this.audio = audio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service) {
    this.audio.audioService = (AudioService) ((ServiceBinder) service).getService();
    this.audio.serviceBound = true;
    this.audio.updateSeekBar();
    if (this.audio.audioService.getPlayerState() == PlayerState.Paused) {
      this.audio.pauseProgressDisplay();
    }

    if (this.audio.playlist != null && this.audio.audioService != null) {
      Playlist live = this.audio.audioService.getPlaylist();
      // A null or empty service playlist gets the owner's list pushed in, together with the debug
      // setting.
      if (live == null || live.size() == 0) {
        this.audio.audioService.setPlaylist(this.audio.playlist);
        this.audio.audioService.refreshPlaylist();
        this.audio.audioService.applySettings(Audio98142.debugEnabled);
      } else {
        // A service playlist that does not match is left alone here; only the autoplay check below
        // reacts to it.
        if (this.audio.playlist.matches(live)) {
          this.audio.playlist = live;
          this.audio.audioService.refreshPlaylist();
          this.audio.audioService.applySettings(Audio98142.debugEnabled);
          PlaylistAdapter newAdapter = (PlaylistAdapter) this.audio.getListAdapter();
          if (newAdapter != null) {
            newAdapter.setPlaylist(live);
          }
        }
      }
      // With needsSync set and a playlist, track 0 starts when the service is idle or busy with
      // another playlist, as in updateListAdapter, and needsSync is cleared.
      if (this.audio.needsSync) {
        if (this.audio.audioService.isAutoPlay() || (this.audio.audioService.isAutoPlayOnNewPlaylist() && !this.audio.playlist.matches(live))) {
          this.audio.playTrack(0);
        }
        this.audio.needsSync = false;
      }
    }

    // updateIndicators runs even when this screen has no playlist.
    this.audio.updateIndicators();
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    audio.serviceBound = false;
  }

  final Audio98142 audio;

}
