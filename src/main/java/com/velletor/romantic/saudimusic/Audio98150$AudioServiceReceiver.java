/*
 * Keeps the activity's player controls in step with broadcasts from the audio service, but only
 * while the service is playing the activity's own playlist instance. State changes drive the
 * play/pause buttons, seek bar, time label, blinking and title, and then redraw the list. Position
 * changes move the seek bar, now-playing text changes set the title, and errors show their message
 * as the title. It reads and writes package-private fields of the activity directly, so it depends
 * on the activity having set them; the activity registers it in onStart and unregisters it in
 * onStop.
 */
package com.velletor.romantic.saudimusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio98150$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose views and fields each broadcast updates; it is set once by the constructor.
	 */
	final Audio98150 activity;
	
	public Audio98150$AudioServiceReceiver(Audio98150 audio98150) {
		activity = audio98150;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// Broadcasts about any other playlist are ignored, so playback started from another screen
		// does not change this screen's controls.
		boolean isPlaylist = activity.isPlayingPlaylist();
		if (isPlaylist) {
			if ("com.velletor.romantic.saudimusic.broadcast.STATE_CHANGED".equals(action)) {
				String newState = intent.getStringExtra("com.velletor.romantic.saudimusic.extra.STATE");
				intent.getIntExtra("com.velletor.romantic.saudimusic.extra.PLAYER_TYPE", 0);
				// The STATE extra must hold the exact name of a PlayerState constant; Enum.valueOf
				// throws for any other name, including a missing extra.
				PlayerState newPlayerState = PlayerState.valueOf(newState);
				switch (newPlayerState) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					// updatePlayPauseButtons also checks isPlayingPlaylist, so passing true shows
					// the pause button only for this activity's playlist.
					activity.updatePlayPauseButtons(true);
					if (activity.controlsHelper != null && activity.currentTimeView != null) {
						// Stopping the blink and forcing the time label visible undoes the
						// blinking that the Paused case starts; otherwise the label could stay
						// hidden mid-blink.
						activity.controlsHelper.stopBlinking();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
					
				case Stopped:
					// onStop clears seekBar, so it is looked up again here before it is reset to
					// zero.
					if (activity.seekBar == null) activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
					if (activity.seekBar != null) activity.seekBar.setProgress(0);
					activity.setCurrentTime("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.controlsHelper != null && activity.currentTimeView != null) {
						activity.controlsHelper.stopBlinking();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					// After a stop the title is cleared, except when it is null or already shows
					// the no-track text, which is kept.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
					
				case Playing:
					// updateSeekBar re-reads duration and position from the service and schedules
					// the next progress update while playing.
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					if (activity.controlsHelper != null && activity.currentTimeView != null) {
						activity.controlsHelper.stopBlinking();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
					
				case Paused:
					activity.updatePlayPauseButtons(false);
					// Paused only starts the blinking; the Preparing, Stopped and Playing cases
					// each stop it again.
					if (activity.controlsHelper != null) activity.controlsHelper.startBlinking();
					break;
					
				default:
					break;
				}
				// The list is redrawn after every state change so the rows reflect the new player
				// state.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.velletor.romantic.saudimusic.broadcast.POSITION_CHANGED".equals(action)) {
				// Position broadcasts are dropped until a seek bar is cached, for example after
				// onStop has cleared it.
				if (activity.seekBar != null) {
					// just update progress
					int seekPosition = intent.getIntExtra("com.velletor.romantic.saudimusic.extra.SEEK_POSITION", 0);
					// The same value feeds the progress and the time label, so it is in the same
					// unit as the seek bar maximum that updateSeekBar takes from getDuration.
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTime(TimeFormatter.format(seekPosition));
				}
			}
			else if ("com.velletor.romantic.saudimusic.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String trackTitle = intent.getStringExtra("com.velletor.romantic.saudimusic.extra.NOW_PLAYING_TEXT");
				// Missing or empty text falls back to the no-track string.
				if (trackTitle == null || trackTitle.length() == 0) {
					trackTitle = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null && 
						activity.audioService.getPlayerState() == PlayerState.Stopped &&
						activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					// When the service is stopped and the title shows something other than the
					// no-track text, the new text is replaced by an empty title, matching the
					// Stopped case.
					trackTitle = "";
				}
				activity.setTrackTitle(trackTitle);
			}
			else if (!"com.velletor.romantic.saudimusic.broadcast.TRACK_CHANGED".equals(action)
					&& "com.velletor.romantic.saudimusic.broadcast.ERROR".equals(action)) {
				// TRACK_CHANGED is received but causes no update; only ERROR reaches this block,
				// and a null message leaves the title as it is.
				String error = intent.getStringExtra("com.velletor.romantic.saudimusic.extra.ERROR_MESSAGE");
				if (error != null) {
					activity.setTrackTitle(error);
				}
			}
		}
	}
}
