/*
 * Applies the playlist manager's broadcasts to the Audio98142 activity. After a successful load or
 * expansion it takes the manager's current playlist and overwrites its modes with the repeat and
 * shuffle modes stored in preferences. It then hands the playlist to the service and rebuilds the
 * list and indicators. A failed load starts an expansion. A finished or failed expansion hides the
 * refresh spinner.
 */
package com.velletor.romantic.saudimusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio98142$PlaylistManagerReceiver extends BroadcastReceiver {
  final Audio98142 activity;
  public Audio98142$PlaylistManagerReceiver(Audio98142 activity) {
    super();
    this.activity = activity;
  }
  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ("com.velletor.romantic.saudimusic.Audio98142.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      // Computed before activity.playlist is replaced, so it is true only if the service has no
      // playlist or holds the old one shown here. Only then is the new playlist pushed to the
      // service below.
      boolean updatePlayer =
              ((activity.audioService != null) &&
                      ((activity.audioService.getPlaylist() == null) ||
                              activity.audioService.getPlaylist().matches(activity.playlist)));
      // The modes come from shared preferences, so the user's last choice wins over whatever the
      // stored playlist carried.
      RepeatMode repeatMode = activity.getRepeatMode();
      PlayOrder shuffleMode = activity.getShuffleMode();
      // The playlist is handed over through a static on the manager, not in the intent; when it is
      // null the broadcast changes nothing.
      Playlist loadedPlaylist = Audio98142_PlaylistManager.getCurrentPlaylist();
      if (loadedPlaylist != null) {
        activity.playlist = loadedPlaylist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlayOrder(shuffleMode);
        // syncServicePlaylist carries the service's current track and player state over to the new
        // playlist before the service receives it.
        activity.syncServicePlaylist(activity.playlist);
        activity.updateListAdapter(activity.getListView());
        activity.updateIndicators();
        // A loaded playlist is written back through the manager right away, with the modes just
        // applied.
        activity.savePlaylist();
        if (updatePlayer == true) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refreshPlaylist();
        }
        activity.updateSeekBar();
        if (activity.audioService != null) {
          // If the service is paused on this playlist, the time label is set blinking again after
          // updateSeekBar.
          if (activity.isPlayingPlaylist() == true) {
            PlayerState playerState = activity.audioService.getPlayerState();
            if (playerState == PlayerState.Paused) {
              activity.pauseProgressDisplay();
            }
          }
        }
      }
    }
    else if ("com.velletor.romantic.saudimusic.Audio98142.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
      // no saved playlist yet: expand it from resources
      activity.expandPlaylist();
    }
    else if ("com.velletor.romantic.saudimusic.Audio98142.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
    }
    else if ("com.velletor.romantic.saudimusic.Audio98142.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
      // As in the loaded branch, this is evaluated against the old playlist before it is replaced.
      boolean updatePlayer =
              ((activity.audioService != null) &&
                      ((activity.audioService.getPlaylist() == null) ||
                              activity.audioService.getPlaylist().matches(activity.playlist)));
      RepeatMode repeatMode = activity.getRepeatMode();
      PlayOrder shuffleMode = activity.getShuffleMode();
      Playlist expandedPlaylist = Audio98142_PlaylistManager.getCurrentPlaylist();
      if (expandedPlaylist != null) {
        activity.playlist = expandedPlaylist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlayOrder(shuffleMode);
        activity.syncServicePlaylist(activity.playlist);
        activity.updateListAdapter(activity.getListView());
        activity.updateIndicators();
        if (updatePlayer == true) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refreshPlaylist();
        }
      }
      // The spinner is hidden even when the manager has no playlist to hand over.
      activity.hideProgressIndicator();
    }
    else if ("com.velletor.romantic.saudimusic.Audio98142.PlaylistManager.broadcast.ERROR".equals(action)) {
      String statusName = intent.getStringExtra(
              "com.velletor.romantic.saudimusic.PlaylistManager.extra.STATUS");
      if (statusName != null) {
        // valueOf throws for an unknown status name. Only ERROR_EXPANDING hides the spinner; other
        // errors are ignored.
        PlaylistStatus status = PlaylistStatus.valueOf(statusName);
        switch (status) {
          case ERROR_EXPANDING:
            activity.hideProgressIndicator();
            break;
          default:
            break;
        }
      }
    }
  }
}
