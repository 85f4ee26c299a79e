/*
 * Mirrors the audio service's playback broadcasts onto the activity's controls. State changes set
 * the play and pause buttons, the blinking time view, the seek bar and the title. Position updates
 * move the seek bar and the time label, and now-playing text and error broadcasts set the title. A
 * broadcast is acted on only while the activity's playlist matches the service's playlist.
 */
package com.velletor.romantic.saudimusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio98141$AudioServiceReceiver extends BroadcastReceiver {
	final Audio98141 activity;
	
	public Audio98141$AudioServiceReceiver(final Audio98141 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		// isPlayingPlaylist is false when the service is unbound or holds another playlist, so
		// broadcasts about a different playlist never overwrite this screen.
		if (activity.isPlayingPlaylist()) {
			if ("com.velletor.romantic.saudimusic.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.velletor.romantic.saudimusic.extra.STATE");
				intent.getIntExtra("com.velletor.romantic.saudimusic.extra.PLAYER_TYPE", 0);
				// valueOf throws IllegalArgumentException for a name that is not a PlayerState and
				// NullPointerException when the STATE extra is missing.
				final PlayerState state = PlayerState.valueOf(stateName);
				
				switch (state) {
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						// Preparing counts as playing, so the pause button is shown while the
						// track loads and the bar and clock start again from zero.
						activity.updatePlayPauseButtons(true);
						activity.showProgressIndicator();
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						break;
					case Stopped:
						activity.resetSeekBar();
						activity.updatePlayPauseButtons(false);
						activity.showProgressIndicator();
						// The title is blanked on stop unless it currently shows the no_track
						// string, so that placeholder survives a stop.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					case Playing:
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						activity.showProgressIndicator();
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);
						// Paused is the one state that starts the time view blinking; Preparing,
						// Stopped and Playing stop the blink through showProgressIndicator.
						activity.hideProgressIndicator();
						break;
					default:
						break;
				}
				// Refresh the list to show the new player state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.velletor.romantic.saudimusic.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing SEEK_POSITION extra moves the bar back to 0.
					int position = intent.getIntExtra("com.velletor.romantic.saudimusic.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
				}
			} else if ("com.velletor.romantic.saudimusic.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.velletor.romantic.saudimusic.extra.NOW_PLAYING_TEXT");
				// Null or empty text falls back to the no_track string. Otherwise, while the
				// service is stopped, the text is blanked unless the title already shows no_track.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else if (activity.audioService != null
						&& activity.audioService.getPlayerState() == PlayerState.Stopped) {
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						nowPlayingText = "";
					}
				}
				activity.setTrackTitle(nowPlayingText);
			} else if ("com.velletor.romantic.saudimusic.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do when the track changes.
			} else if ("com.velletor.romantic.saudimusic.broadcast.ERROR".equals(action)) {
				final String errorMessage = intent.getStringExtra("com.velletor.romantic.saudimusic.extra.ERROR_MESSAGE");
				// A missing message leaves the current title in place.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
