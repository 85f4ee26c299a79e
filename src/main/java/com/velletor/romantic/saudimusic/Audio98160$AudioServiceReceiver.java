/*
 * Turns player broadcasts into UI updates on the activity passed to the constructor, but only
 * while that activity's playlist is the one the service holds; broadcasts about any other list are
 * dropped. STATE_CHANGED switches the play and pause buttons, the seek bar and the blinking time
 * by player state and then redraws the list. POSITION_CHANGED moves the seek bar.
 * NOW_PLAYING_TEXT_CHANGED and ERROR set the title line.
 */
package com.velletor.romantic.saudimusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

// Broadcast receiver that updates the UI when a broadcast comes in from the service.
public class Audio98160$AudioServiceReceiver extends BroadcastReceiver
{
	/**
	 * The activity creates this receiver in onStart and unregisters it in onStop; every branch
	 * reads and writes the activity's fields directly.
	 */
	final Audio98160 activity;
	
	public Audio98160$AudioServiceReceiver(Audio98160 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction(); 
		
		// isPlayingPlaylist is false until audioService is set and holds the activity's playlist
		// instance, so broadcasts that arrive before that change nothing.
		if (activity.isPlayingPlaylist())
		{
			if ("com.velletor.romantic.saudimusic.broadcast.STATE_CHANGED".equals(action)) 
			{
				String playerState = intent.getStringExtra("com.velletor.romantic.saudimusic.extra.STATE");
				
				intent.getIntExtra("com.velletor.romantic.saudimusic.extra.PLAYER_TYPE", 0);

				// valueOf throws when the state extra is missing or is not the exact name of a
				// PlayerState constant.
				switch (PlayerState.valueOf(playerState))
				{
					case Preparing:
					{
						if (activity.audioService != null) activity.setTrackTitle(activity.audioService.getNowPlayingText());
						
						// Show pause button.
						activity.updatePlayPauseButtons(true);
						
						// Stop the blinker.
						activity.stopPlaybackTicker();

						// A new track starts at zero; POSITION_CHANGED broadcasts move the bar
						// from there.
						if (activity.seekBar != null) activity.seekBar.setProgress(0);

						activity.setCurrentTime("0:00");
						
						break;
					}
					
					case Stopped:
					{
						activity.resetSeekBar();
					
						// Show play button.
						activity.updatePlayPauseButtons(false);
						
						// Stop the blinker.
						activity.stopPlaybackTicker();
						
						// The title is cleared only when it shows real text; the no-track
						// placeholder is left as it is.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) 
						{
							activity.setTrackTitle("");
						}
						
						break;
					}
	
					case Playing:
					{    								
						activity.updateSeekBar();
						
						// Hide play button.
						activity.updatePlayPauseButtons(true);
						
						// Stop the blinker.
						activity.stopPlaybackTicker();
	       				
	    				break;
					}
					
					case Paused:
					{
						// Show play button.
						activity.updatePlayPauseButtons(false);
						
						// Start the blinker.
						activity.startPlaybackTicker();
						
						break;
					}
					
					default:
					{
						break;
					}
				}
				
				// Redraw the list so it shows the current state.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				
				// Runs after every state, unmatched ones included.
				if (adapter != null) adapter.notifyDataSetChanged();
			}
			else if ("com.velletor.romantic.saudimusic.broadcast.POSITION_CHANGED".equals(action)) 
			{ 
				if (activity.seekBar != null)
				{
					// The position is set on the same bar whose max updateSeekBar takes from
					// getDuration, and TimeFormatter turns it into the shown time.
					int seekPosition = intent.getIntExtra("com.velletor.romantic.saudimusic.extra.SEEK_POSITION", 0);
					
					// update the value
					activity.seekBar.setProgress(seekPosition);

					activity.setCurrentTime(TimeFormatter.format(seekPosition));
				}
			}
			else if ("com.velletor.romantic.saudimusic.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) 
			{
				String statusText = intent.getStringExtra("com.velletor.romantic.saudimusic.extra.NOW_PLAYING_TEXT");
				
				// Missing or empty text falls back to the no-track string instead of blanking the
				// title.
				if (statusText == null || statusText.length() == 0) 
				{
					// Just display something.
					statusText = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null && activity.audioService.getPlayerState() == PlayerState.Stopped)
				{
					// The activity can miss the STOPPED broadcast, so don't show stale text while stopped.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) 
					{
						// While the player is stopped, real text gives way to an empty title, the
						// same result as the Stopped branch above.
						statusText = "";
					}
				}
				
				activity.setTrackTitle(statusText);
			}
			else if (!"com.velletor.romantic.saudimusic.broadcast.TRACK_CHANGED".equals(action)
					&& "com.velletor.romantic.saudimusic.broadcast.ERROR".equals(action)) 
			{
				// Only ERROR reaches here, because the condition excludes TRACK_CHANGED even
				// though the activity registers it. A null message leaves the title unchanged.
				String statusText = intent.getStringExtra("com.velletor.romantic.saudimusic.extra.ERROR_MESSAGE");
	
				if (statusText != null) 
				{
					activity.setTrackTitle(statusText);
				}
			}
		}
	}
}
