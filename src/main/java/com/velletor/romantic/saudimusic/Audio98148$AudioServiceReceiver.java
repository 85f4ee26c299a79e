/*
 * Turns playback broadcasts from the audio service into updates of the owning activity's controls:
 * track title, play and pause buttons, seek bar, current-time label and its blinking, and the list
 * rows. It reads the intent's action and extras and calls back into package-visible fields and
 * methods of the activity given to the constructor. Every broadcast is dropped unless the
 * activity's playlist is the very object the service holds, so another playlist playing leaves
 * these controls untouched.
 */
package com.velletor.romantic.saudimusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio98148$AudioServiceReceiver extends BroadcastReceiver {
	final Audio98148 activity;

	public Audio98148$AudioServiceReceiver(Audio98148 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (! activity.isPlayingPlaylist()) {
			// Only broadcasts about this activity's playlist matter here.
			return;
		}
		if ("com.velletor.romantic.saudimusic.broadcast.STATE_CHANGED".equals(action)) {
			String stateString = intent
					.getStringExtra("com.velletor.romantic.saudimusic.extra.STATE");
			intent.getIntExtra("com.velletor.romantic.saudimusic.extra.PLAYER_TYPE", 0);
			// Enum.valueOf throws IllegalArgumentException for a name that is no PlayerState
			// constant, and NullPointerException when the STATE extra is missing.
			switch (PlayerState.valueOf(stateString)) {
			case Preparing:
				// The service reference can be null (onDestroy clears it), so it is checked before
				// the now-playing text is read.
				if (activity.audioService != null) {
					activity.setTrackTitle(activity.audioService.getNowPlayingText());
				}
				// Preparing counts as playing for the buttons, so the pause button shows while the
				// track loads and the time starts at 0:00.
				activity.updatePlayPauseButtons(true);
				activity.stopTimeBlink();
				if (activity.seekBar != null) {
					activity.seekBar.setProgress(0);
				}
				activity.setCurrentTimeText("0:00");
				break;
			case Stopped:
				activity.resetSeekBar();
				activity.updatePlayPauseButtons(false);
				activity.stopTimeBlink();
				// The title is cleared after a stop unless the label already shows the no-track
				// text; statusText holds whatever setTrackTitle last set.
				if (activity.statusText != null
						&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
					activity.setTrackTitle("");
				}
				break;
			case Playing:
				activity.updateControls();
				activity.updatePlayPauseButtons(true);
				activity.stopTimeBlink();
				break;
			case Paused:
				activity.updatePlayPauseButtons(false);
				activity.startTimeBlink();
				break;
			default:
				break;
			}
			// The list is redrawn after every state change, whichever state arrived, so rows can
			// reflect it.
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.velletor.romantic.saudimusic.broadcast.POSITION_CHANGED".equals(action)) {
			if (activity.seekBar != null) {
				// A position broadcast without the SEEK_POSITION extra reads 0 and moves the bar
				// and label back to the start.
				int seekPosition = intent.getIntExtra(
						"com.velletor.romantic.saudimusic.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(seekPosition);
				activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
			}
		} else if ("com.velletor.romantic.saudimusic.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			String nowPlayingText = intent
					.getStringExtra("com.velletor.romantic.saudimusic.extra.NOW_PLAYING_TEXT");
			// Empty or missing text shows the no-track string. Non-empty text is blanked instead
			// while the service is stopped and the label is not already showing the no-track
			// string, matching the Stopped case above.
			if (nowPlayingText == null || nowPlayingText.length() == 0) {
				nowPlayingText = activity.getString(R.string.no_track);
			} else if (activity.audioService != null
					&& activity.audioService.getPlayerState() == PlayerState.Stopped
					&& activity.statusText != null
					&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
				nowPlayingText = "";
			}
			activity.setTrackTitle(nowPlayingText);
		} else if ("com.velletor.romantic.saudimusic.broadcast.TRACK_CHANGED".equals(action)) {
			// Track changes need no handling here.
		} else if ("com.velletor.romantic.saudimusic.broadcast.ERROR".equals(action)) {
			String errorMessage = intent.getStringExtra(
					"com.velletor.romantic.saudimusic.extra.ERROR_MESSAGE");
			// A broadcast without a message leaves the title as it was.
			if (errorMessage != null) {
				activity.setTrackTitle(errorMessage);
			}
		}
	}
}
