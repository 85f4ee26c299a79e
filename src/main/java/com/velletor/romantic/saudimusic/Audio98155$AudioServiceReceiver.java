/*
 * Relays the audio service's broadcasts to the Audio98155 screen, updating its title, play and
 * pause buttons, seek bar and time labels. Every broadcast is ignored unless the screen's playlist
 * matches the service's, so a screen showing another playlist keeps its controls idle. A state
 * change also redraws the list rows after the controls are updated.
 */
package com.velletor.romantic.saudimusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio98155$AudioServiceReceiver
extends BroadcastReceiver {
    /**
     * The screen whose views and fields each broadcast updates; it is given once in the
     * constructor.
     */
    final Audio98155 activity;

    public Audio98155$AudioServiceReceiver(Audio98155 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlayingPlaylist is false when the service is unbound or plays a different playlist,
        // and then every action below is skipped.
        if (this.activity.isPlayingPlaylist()) {
            if ("com.velletor.romantic.saudimusic.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.velletor.romantic.saudimusic.extra.STATE");
                intent.getIntExtra("com.velletor.romantic.saudimusic.extra.PLAYER_TYPE", 0);
                // PlayerState.valueOf throws NullPointerException when the STATE extra is missing
                // and IllegalArgumentException for a name it does not know.
                PlayerState state = PlayerState.valueOf(stateName);
                switch (state) {
                    // A new track is being prepared: the title comes from the service, Pause is
                    // shown, and the seek bar and current time restart at 0:00.
                    case Preparing: {
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        this.activity.updatePlayControls(true);
                        this.activity.showCurrentTime();
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTime("0:00");
                        break;
                    }
                    case Stopped: {
                        this.activity.resetSeekBar();
                        this.activity.updatePlayControls(false);
                        this.activity.showCurrentTime();
                        // The title is blanked only when it does not already read the no_track
                        // text, so that text survives a stop.
                        if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    }
                    case Playing: {
                        this.activity.refreshSeekBar();
                        this.activity.updatePlayControls(true);
                        this.activity.showCurrentTime();
                        break;
                    }
                    case Paused: {
                        this.activity.updatePlayControls(false);
                        // pauseProgress starts the blinking of the current time view rather than
                        // moving the seek bar.
                        this.activity.pauseProgress();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // Runs after every state, including ones the switch ignores, so the rows are
                // redrawn on each change.
                BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.velletor.romantic.saudimusic.broadcast.POSITION_CHANGED".equals(action)) {
                if (this.activity.seekBar != null) {
                    // A missing SEEK_POSITION extra reads as 0, so the bar and the current time
                    // label go back to the start.
                    int seekPosition = intent.getIntExtra("com.velletor.romantic.saudimusic.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(seekPosition);
                    this.activity.setCurrentTime(TimeFormatter.format(seekPosition));
                }
            } else if ("com.velletor.romantic.saudimusic.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String status = intent.getStringExtra("com.velletor.romantic.saudimusic.extra.NOW_PLAYING_TEXT");
                // Missing or empty text shows no_track. Non-empty text becomes an empty title when
                // the service is Stopped and the title is not already no_track; for example "Song"
                // arriving while Stopped with the title "Song" yields "".
                if (status != null && status.length() != 0) {
                    if (this.activity.audioService != null && this.activity.audioService.getPlayerState() == PlayerState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        status = "";
                    }
                } else {
                    status = this.activity.getString(R.string.no_track);
                }
                this.activity.setTrackTitle(status);
            } else if ("com.velletor.romantic.saudimusic.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.velletor.romantic.saudimusic.extra.ERROR_MESSAGE");
                // A missing message leaves the current title unchanged.
                if (error != null) {
                    this.activity.setTrackTitle(error);
                }
            }
        }
    }
}
