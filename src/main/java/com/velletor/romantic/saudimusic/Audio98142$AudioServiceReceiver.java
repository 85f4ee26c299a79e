/*
 * Turns the playback service's broadcasts into updates of the Audio98142 screen. onReceive drops
 * every broadcast unless the activity's playlist matches the one the service holds, then branches
 * on the action. State changes drive the play/pause buttons, seek bar, time label and blinking,
 * and redraw the list. Position changes move the seek bar, and now-playing text and error messages
 * set the track title. The receiver reads and writes the activity's package-visible fields
 * directly; the activity registers it in onStart and unregisters it in onStop.
 */
package com.velletor.romantic.saudimusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio98142$AudioServiceReceiver extends BroadcastReceiver {
  final Audio98142 activity;
  public Audio98142$AudioServiceReceiver(Audio98142 activity) {
    super();
    this.activity = activity;
  }
  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    // While the service plays some other playlist, the controls stay as they are.
    if (activity.isPlayingPlaylist() == false) {
      return;
    }
    if ("com.velletor.romantic.saudimusic.broadcast.STATE_CHANGED".equals(action)) {
      String stateName = intent.getStringExtra("com.velletor.romantic.saudimusic.extra.STATE");
      intent.getIntExtra("com.velletor.romantic.saudimusic.extra.PLAYER_TYPE", 0);
      // Enum.valueOf throws IllegalArgumentException for a name that is not a PlayerState
      // constant, and NullPointerException when the STATE extra is missing.
      PlayerState playerState = PlayerState.valueOf(stateName);
      switch (playerState) {
        // A new track is being prepared: take its title from the service, show the pause button,
        // stop blinking, and reset the position to 0 and 0:00.
        case Preparing: {
          if (activity.audioService != null) {
            activity.setTrackTitle(activity.audioService.getNowPlayingText());
          }
          activity.updatePlayPauseButtons(true);
          activity.resumeProgressDisplay();
          if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
          }
          activity.setTimeCurrent("0:00");
          break;
        }
        case Playing: {
          activity.updateSeekBar();
          activity.updatePlayPauseButtons(true);
          activity.resumeProgressDisplay();
          break;
        }
        case Paused: {
          activity.updatePlayPauseButtons(false);
          activity.pauseProgressDisplay();
          break;
        }
        case Stopped: {
          activity.resetSeekBar();
          activity.updatePlayPauseButtons(false);
          activity.resumeProgressDisplay();
          // The title is cleared unless it already shows the "no track" text, so that placeholder
          // stays visible after a stop.
          if (activity.statusText != null) {
            if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
              activity.setTrackTitle("");
            }
          }
          break;
        }
        default:
          break;
      }
      // The rows are redrawn after every state change, including states the switch ignores.
      BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
    else if ("com.velletor.romantic.saudimusic.broadcast.POSITION_CHANGED".equals(action)) {
      if (activity.seekBar != null) {
        // A missing extra reads as 0, so the bar and label jump to the start; TimeFormatter turns
        // the same value into the current-time text.
        int position = intent.getIntExtra("com.velletor.romantic.saudimusic.extra.SEEK_POSITION", 0);
        activity.seekBar.setProgress(position);
        activity.setTimeCurrent(TimeFormatter.format(position));
      }
    }
    else if ("com.velletor.romantic.saudimusic.broadcast.NOW_PLAYING_TEXT_CHANGED".
            equals(action)) {
      String playerText = intent.getStringExtra(
              "com.velletor.romantic.saudimusic.extra.NOW_PLAYING_TEXT");
      // Missing or empty text falls back to the "no track" string.
      if (playerText == null || playerText.length() == 0) {
        playerText = activity.getString(R.string.no_track);
      }
      else if ((activity.audioService != null) &&
              (activity.audioService.getPlayerState() ==
                      PlayerState.Stopped)) {
        if (activity.statusText != null) {
          if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
            playerText = "";
          }
        }
      }
      activity.setTrackTitle(playerText);
    }
    else if ("com.velletor.romantic.saudimusic.broadcast.TRACK_CHANGED".
            equals(action)) {
    }
    else if ("com.velletor.romantic.saudimusic.broadcast.ERROR".equals(action)) {
      String message = intent.getStringExtra("com.velletor.romantic.saudimusic.extra.ERROR_MESSAGE");
      // Errors replace the title only when the broadcast carries a message.
      if (message != null) {
        activity.setTrackTitle(message);
      }
    }
  }
}
