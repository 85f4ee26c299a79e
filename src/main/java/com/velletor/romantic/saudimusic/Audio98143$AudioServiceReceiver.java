/*
 * Turns AudioService broadcasts into updates of an Audio98143 screen: the play and pause buttons,
 * the blinking time text, the seek bar, the title and the list rows. Each broadcast is dropped
 * unless the service is playing the screen's own playlist, so playback of any other playlist never
 * changes this screen. The action string picks one branch, and each branch returns once it has
 * applied its extras.
 */
package com.velletor.romantic.saudimusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/***
 * Receiver for broadcasts from the AudioService
 */
public class Audio98143$AudioServiceReceiver extends BroadcastReceiver {
	final Audio98143 activity;

	/**
	 * Keeps the screen it updates; onStart creates one per registration, passing the activity
	 * itself.
	 */
	public Audio98143$AudioServiceReceiver(Audio98143 anActivity) {
		this.activity = anActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!activity.isPlayingPlaylist()) {
			return;
		}
		if ("com.velletor.romantic.saudimusic.broadcast.STATE_CHANGED"
				.equals(action)) {
			String status = intent
					.getStringExtra("com.velletor.romantic.saudimusic.extra.STATE");
			intent.getIntExtra(
					"com.velletor.romantic.saudimusic.extra.PLAYER_TYPE",
					0);
			// The STATE extra must be the exact name of a PlayerState constant; Enum.valueOf
			// throws on a null or unknown name.
			PlayerState state = PlayerState.valueOf(status);
			switch (state) {
			case Preparing:
				if (activity.audioService != null) {
					activity.setTrackTitle(activity.audioService
							.getNowPlayingText());
				}
				Audio98143.setPlayingButtons(activity, true);
				Audio98143.stopBlinking(activity);
				if (activity.seekBar != null) {
					activity.seekBar.setProgress(0);
				}
				activity.setCurrentTime("0:00");
				break;
			case Stopped:
				Audio98143.resetSeekBar(activity);
				Audio98143.setPlayingButtons(activity, false);
				Audio98143.stopBlinking(activity);
				// Blanks the title after a stop unless it is null or already shows the no-track
				// text, so that message survives the stop.
				if ((activity.statusText != null)
						&& (activity.statusText
						.equals(activity
								.getString(R.string.no_track)) == false)) {
					activity.setTrackTitle("");
				}
				break;
			case Playing:
				Audio98143.isStateLoggingOn();
				activity.updateSeekBar();
				Audio98143.setPlayingButtons(activity, true);
				Audio98143.stopBlinking(activity);
				break;
			case Paused:
				Audio98143.setPlayingButtons(activity, false);
				Audio98143.startBlinking(activity);
				break;
			default:
			}
			// Whatever the state, the list is redrawn so its rows can reflect the new play state.
			BaseAdapter adapter = (BaseAdapter) activity
					.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			return;
		}
		if ("com.velletor.romantic.saudimusic.broadcast.POSITION_CHANGED"
				.equals(action)) {
			if (activity.seekBar != null) {
				// A missing extra is read as 0, which moves the bar back to the start.
				int value = intent
						.getIntExtra(
								"com.velletor.romantic.saudimusic.extra.SEEK_POSITION",
								0);
				activity.seekBar.setProgress(value);
				activity.setCurrentTime(Audio98143.formatTime(value));
			} else {
				Audio98143.isPositionLoggingOn();
			}
			return;
		}
		if ("com.velletor.romantic.saudimusic.broadcast.NOW_PLAYING_TEXT_CHANGED"
				.equals(action)) {
			Audio98143.isTextLoggingOn();
			String nowPlaying = intent
					.getStringExtra("com.velletor.romantic.saudimusic.extra.NOW_PLAYING_TEXT");
			// A null or empty text becomes the no-track string; a real text is blanked while the
			// service is stopped and the title is not already the no-track string, matching the
			// Stopped branch above.
			if ((nowPlaying != null) && (nowPlaying.length() != 0)) {
				if (activity.audioService != null
						&& activity.audioService.getPlayerState() == PlayerState.Stopped
						&& activity.statusText != null
						&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
					nowPlaying = "";
				}
			} else {
				nowPlaying = activity.getString(R.string.no_track);
			}
			activity.setTrackTitle(nowPlaying);
			return;
		}
		if ("com.velletor.romantic.saudimusic.broadcast.TRACK_CHANGED"
				.equals(action)) {
			return;
		}
		if ("com.velletor.romantic.saudimusic.broadcast.ERROR"
				.equals(action)) {
			String message = intent
					.getStringExtra("com.velletor.romantic.saudimusic.extra.ERROR_MESSAGE");
			if (message == null) {
				return;
			}
			activity.setTrackTitle(message);
		}
	}
}
