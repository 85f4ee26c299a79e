/*
 * Turns the audio service's broadcasts into updates of the player screen. State changes, seek
 * positions, now-playing text and errors each adjust the activity's seek bar, time labels, play
 * and pause buttons and title. It acts only while the activity's playlist is the very instance the
 * service is playing, so broadcasts about another screen's playlist leave this screen untouched.
 * All work goes through package fields and methods of the activity passed to the constructor.
 * After every state change the list adapter is told to redraw, so rows reflect the new state.
 */
package com.velletor.romantic.saudimusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio98159$AudioServiceReceiver extends BroadcastReceiver
{

   /**
    * Set once in the constructor; every broadcast reads and writes this activity's views and
    * fields.
    */
   final Audio98159 activity;

   public Audio98159$AudioServiceReceiver(Audio98159 theActivity)
   {
      super();
      activity = theActivity;
   }

   @Override
   public void onReceive(Context context, Intent intent)
   {
      String action = intent.getAction();
		
      // isPlayingPlaylist needs a bound service whose playlist is this activity's own instance;
      // without both, every action below is ignored.
      if (activity.isPlayingPlaylist())
      {		
         if ("com.velletor.romantic.saudimusic.broadcast.STATE_CHANGED".equals(action))
         {
            String state = intent.getStringExtra("com.velletor.romantic.saudimusic.extra.STATE");
            intent.getIntExtra("com.velletor.romantic.saudimusic.extra.PLAYER_TYPE", 0);
            // valueOf throws IllegalArgumentException for a name that is not a PlayerState
            // constant, and NullPointerException when the STATE extra is absent.
            switch (PlayerState.valueOf(state))
            {
                    
            case Stopped:
               // onStop clears the seek bar field, so it is looked up again before being reset to
               // the start.
               if (activity.seekBar == null)
               {
                  activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
               }
               if (activity.seekBar != null)							
               {
                  activity.seekBar.setProgress(0);
               }
               activity.setCurrentTime("0:00");
               activity.updatePlayPauseButtons(false);
               // Blinking started by the Paused case can leave the time hidden, so stopping ends
               // it and makes the time visible again.
               if (activity.progressTimer != null)
               {
                  if (activity.currentTimeView != null)
                  {
                     activity.progressTimer.stopBlinking();
                     activity.currentTimeView.setVisibility(View.VISIBLE);
                  }
               }
               // The title is cleared only when it shows something other than the no-track text,
               // so that placeholder survives a stop.
               if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track)))
               {
                  activity.setTrackTitle("");
               }	
               break;				
            // Playing refreshes the whole control block from the service, which also restarts the
            // once-a-second seek updater.
            case Playing:
               activity.updatePlaybackControls();
               activity.updatePlayPauseButtons(true);
               if (activity.progressTimer != null)
               {
                  if (activity.currentTimeView != null)
                  {
                     activity.progressTimer.stopBlinking();
                     activity.currentTimeView.setVisibility(View.VISIBLE);
                  }
               }					
               break;					
            case Preparing:
               // Preparing shows the next track's text and the pause button before audio starts,
               // and rewinds the bar and the time label to 0:00.
               if (activity.audioService != null)
               {
                  activity.setTrackTitle(activity.audioService.getNowPlayingText());
               }
               activity.updatePlayPauseButtons(true);
					
               if (activity.progressTimer != null)
               {
                  if (activity.currentTimeView != null)
                  {
                     activity.progressTimer.stopBlinking();
                     activity.currentTimeView.setVisibility(View.VISIBLE);
                  }
               }
               if (activity.seekBar != null)	
               {
                  activity.seekBar.setProgress(0);
               }
               activity.setCurrentTime("0:00");
               break;
                        
            // Paused leaves the time where it stopped and makes it blink through the
            // ProgressTimerCallback, which the Stopped, Playing and Preparing cases end.
            case Paused:
               activity.updatePlayPauseButtons(false);
               if (activity.progressTimer != null)
               {
                  activity.progressTimer.startBlinking();
               }
               break;
            default:
               break;
                
            }

            // Rows are redrawn after every state change so the list can mark the current track's
            // new state.
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter(); 
            if (adapter != null)
            {
               adapter.notifyDataSetChanged();
            }            
         }
         else if ("com.velletor.romantic.saudimusic.broadcast.POSITION_CHANGED".equals(action))
         {
            if (activity.seekBar != null)			
            {
               // The same value goes to the bar as progress and to the label formatted as time; a
               // missing extra gives 0, which shows as the start.
               int position = intent.getIntExtra("com.velletor.romantic.saudimusic.extra.SEEK_POSITION", 0);
               activity.seekBar.setProgress(position);
               activity.setCurrentTime(TimeFormatter.format(position));
            }
         }			
         else if ("com.velletor.romantic.saudimusic.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
         {
            String text = intent.getStringExtra("com.velletor.romantic.saudimusic.extra.NOW_PLAYING_TEXT");
            // A missing or empty text falls back to the no-track string; otherwise, while the
            // service is stopped and the title shows real text, the title is blanked, as the
            // Stopped case does.
            if ((text == null) || (text.length() == 0))
            {
               text = activity.getString(R.string.no_track);
            }
            else if ((activity.audioService != null) && (activity.audioService.getPlayerState() == PlayerState.Stopped))
            {
               if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track)))
               {
                  text = "";
               }	
            }
            activity.setTrackTitle(text);
         }
         else if ("com.velletor.romantic.saudimusic.broadcast.TRACK_CHANGED".equals(action))
         {
            // track changes need no handling here
         }
         else if ("com.velletor.romantic.saudimusic.broadcast.ERROR".equals(action))
         {
            String message = intent.getStringExtra("com.velletor.romantic.saudimusic.extra.ERROR_MESSAGE");
            // An error broadcast without a message leaves the title as it was.
            if (message != null)
            {
               activity.setTrackTitle(message);
            }
         }
      }
   }
}
