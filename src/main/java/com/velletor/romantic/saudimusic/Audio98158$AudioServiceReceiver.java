/*
 * Turns the music service's broadcasts into updates of the Audio98158 screen, and reacts only
 * while the service's playlist matches the activity's own. A state change sets the title, the play
 * and pause buttons, the time blink and the seek bar, then asks the list adapter to redraw. A
 * position change moves the seek bar and the current-time text, a now-playing text change sets the
 * title, and an error shows its message as the title. The receiver reads and writes the activity's
 * fields directly, and the activity registers it in onStart and unregisters it in onStop.
 */
package com.velletor.romantic.saudimusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives broadcasts from the music service.
 */
public class Audio98158$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The owning activity, fixed in the constructor; every branch reads its fields and calls its
	 * methods.
	 */
	final Audio98158 activity;

	public Audio98158$AudioServiceReceiver(final Audio98158 activity) {
		this.activity = activity;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
        String action;

        action = intent.getAction();

        // only react while the service plays this activity's playlist
        if (activity.isPlayingThisPlaylist()) {
            if ("com.velletor.romantic.saudimusic.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.velletor.romantic.saudimusic.extra.STATE");
                intent.getIntExtra("com.velletor.romantic.saudimusic.extra.PLAYER_TYPE", 0);
                // Enum valueOf throws IllegalArgumentException for an unknown name and
                // NullPointerException when the STATE extra is absent, so each STATE_CHANGED
                // broadcast must carry a valid PlayerState name.
                PlayerState state = PlayerState.valueOf(stateString);

                switch (state) {
                    case Preparing:
                        // The service reference is null before binding and after onDestroy, so the
                        // title is refreshed only when the service exists.
                        if (activity.audioService != null)
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlink();
                        // onStop clears seekBar, so a broadcast arriving before the next
                        // refreshSeekBar finds it null.
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    case Stopped:
                        activity.resetSeekBar();
                        activity.updatePlayPauseButtons(false);
                        activity.stopTimeBlink();
                        String statusText = activity.statusText;
                        // Blanks the title unless it already shows the no-track text, so a stopped
                        // player leaves either an empty title or the no-track message.
                        if (statusText != null && !statusText.equals(activity.getString(R.string.no_track)))
                            activity.setTrackTitle("");
                        break;
                    case Playing:
                        activity.refreshSeekBar();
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
                // The list is redrawn after every state change; the cast requires the list adapter
                // to be a BaseAdapter.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else if ("com.velletor.romantic.saudimusic.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The position shares its unit with the seek bar's max, which refreshSeekBar
                    // sets from getDuration; a missing extra moves the bar to 0 and the text to
                    // 0:00.
                    int unsignedUpdateTime = intent.getIntExtra("com.velletor.romantic.saudimusic.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(unsignedUpdateTime);
                    activity.setCurrentTime(TimeFormatter.format(unsignedUpdateTime));
                }
            }
            else if ("com.velletor.romantic.saudimusic.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.velletor.romantic.saudimusic.extra.NOW_PLAYING_TEXT");
                // A non-empty text is blanked when the service has stopped and the title isn't the
                // no-track text, matching the Stopped case above; a null or empty text becomes the
                // no-track string.
                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    if (activity.audioService != null && activity.audioService.getPlayerState() == PlayerState.Stopped
                            && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        nowPlayingText = "";
                }
                else {
                    nowPlayingText = activity.getString(R.string.no_track);
                }
                activity.setTrackTitle(nowPlayingText);
            }
            else if (!"com.velletor.romantic.saudimusic.broadcast.TRACK_CHANGED".equals(action)
                    && "com.velletor.romantic.saudimusic.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.velletor.romantic.saudimusic.extra.ERROR_MESSAGE");
                // A missing message leaves the current title in place.
                if (errorMessage != null)
                    activity.setTrackTitle(errorMessage);
            }
        }
    }
}
