/*
 * Handles the Audio98149 screen's connection to AudioService. On connect it stores the service,
 * refreshes the controls, calls access$4000, and calls access$6800 if the player is paused. It
 * then reconciles the playlists the same way as the Audio98148 version: an empty service takes the
 * screen's playlist, and a matching service playlist replaces the screen's instance and is rebound
 * to the adapter. Both reconcile branches pass access$4800() to setClient. It finishes with
 * access$7600 and access$7700 on the first load, then access$7100. Disconnect only clears
 * serviceConnected.
 */
package com.velletor.romantic.saudimusic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection22
    implements ServiceConnection
{

    PlayerServiceConnection22(Audio98149 audio98149)
    {
        audio = audio98149;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        audio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        audio.serviceConnected = true;
        audio.updateControls();
        Audio98149.access$4000();
        // Only the Paused state triggers access$6800.
        if (audio.audioService.getState() == PlayerState.Paused)
        {
            Audio98149.access$6800(audio);
        }
        if (audio.playlist != null && audio.audioService != null)
        {
            Playlist playlist = audio.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0)
            {
                // The service has no tracks, so it takes the screen's playlist and is refreshed
                // before setClient is called.
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refreshPlaylist();
                audio.audioService.setClient(Audio98149.access$4800());
            } else
            if (audio.playlist.matches(playlist))
            {
                // The screen adopts the service's instance so later isSameInstance checks see the
                // same object, and the adapter is switched to it as well.
                audio.playlist = playlist;
                audio.audioService.refreshPlaylist();
                audio.audioService.setClient(Audio98149.access$4800());
                Audio98149.access$4800();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)audio.getListAdapter();
                if (playlistadapter != null)
                {
                    playlistadapter.setPlaylist(playlist);
                }
            }
            Audio98149.access$4800();
            // This method does not reset firstLoad itself.
            if (audio.firstLoad)
            {
                Audio98149.access$7600(audio);
                Audio98149.access$7700(audio);
            }
        }
        Audio98149.access$7100(audio);
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the flag is cleared; audioService keeps its reference.
        audio.serviceConnected = false;
    }

    final Audio98149 audio;
}
