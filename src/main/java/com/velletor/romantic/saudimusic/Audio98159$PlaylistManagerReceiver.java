/*
 * Applies the playlist manager's results to the player screen. A loaded or expanded playlist
 * replaces the activity's own, takes the stored shuffle and repeat settings, is synced with the
 * audio service and is rebound to the list. A playlist that could not be loaded triggers an
 * expansion from resources, and an expansion error hides the refresh spinner. The new playlist is
 * read from the manager's static current playlist, the same slot expandPlaylist and savePlaylist
 * write to.
 */
package com.velletor.romantic.saudimusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio98159$PlaylistManagerReceiver extends BroadcastReceiver {
       

    final Audio98159 activity;

    public Audio98159$PlaylistManagerReceiver(Audio98159 theActivity)
    {
        super();
        activity = theActivity;
    }
	

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
			
        if ("com.velletor.romantic.saudimusic.Audio98159.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Computed before the swap: the service counts as playing this screen's list if it has
            // no playlist or holds the activity's current instance, which would no longer match
            // once activity.playlist is replaced.
            boolean wasPlaying = (activity.audioService != null) &&
                ((activity.audioService.getPlaylist() == null) ||
                 activity.audioService.getPlaylist().isSameInstance(activity.playlist));
            // Repeat and order come from preferences, so a playlist restored from file still
            // follows the user's last choice.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();
            Playlist newPlaylist = Audio98159_PlaylistManager.getCurrentPlaylist();
            // A null playlist leaves the screen and the service unchanged.
            if (newPlaylist != null)
            {
                        
                activity.playlist = newPlaylist;
					
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                    
                // if we have an audio service, pick up where we left off
                activity.syncServicePlaylist(activity.playlist);
                                       
                activity.bindListAdapter(activity.getListView());

                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
					
                // The loaded branch writes the playlist back through the manager; the expanded
                // branch does not, because expandPlaylist already asks for SAVE_AFTER_EXPANDING.
                activity.savePlaylist();
					
                // hand the new playlist to the service if it was playing ours
                if (wasPlaying)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                    
                activity.updatePlaybackControls();

                // A paused service playing this playlist makes the time blink again, since the
                // rebind and the control refresh above do not start it.
                if ((activity.audioService != null) && activity.isPlayingPlaylist() && (activity.audioService.getPlayerState() == PlayerState.Paused))
                {
                    if (activity.progressTimer != null)
                    {
                        activity.progressTimer.startBlinking();
                    }                    	 
                }
            }
        }
        else if ("com.velletor.romantic.saudimusic.Audio98159.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {	
            // A missing saved playlist is rebuilt from the resource arrays, and the answer comes
            // back as PLAYLIST_EXPANDED.
            activity.expandPlaylist();
        }
        else if ("com.velletor.romantic.saudimusic.Audio98159.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            boolean wasPlaying = (activity.audioService != null) &&
                ((activity.audioService.getPlaylist() == null) ||
                 activity.audioService.getPlaylist().isSameInstance(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();
            Playlist newPlaylist = Audio98159_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null)
            {
                activity.playlist = newPlaylist;					
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                    
                // if we have an audio service, pick up where we left off
                activity.syncServicePlaylist(activity.playlist);
                                       
                activity.bindListAdapter(activity.getListView());

                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
					
                // hand the new playlist to the service if it was playing ours
                if (wasPlaying)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }

            // The spinner is hidden even when no playlist came back, so a finished expansion never
            // leaves it spinning.
            activity.hideRefreshProgress();
        }
        else if ("com.velletor.romantic.saudimusic.Audio98159.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
            	
        }
        else if ("com.velletor.romantic.saudimusic.Audio98159.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String messageId = intent.getStringExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.STATUS");
            if (messageId != null)
            {
                // valueOf throws if the STATUS extra is not a PlaylistStatus name; only
                // ERROR_EXPANDING changes anything, by hiding the spinner.
                PlaylistStatus status = PlaylistStatus.valueOf(messageId);
                switch (status)
                {   
                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;
                default:
                    break;
                }
            }
        }

    }
}
