/*
 * Handles the Audio98148 screen's connection to AudioService. On connect it stores the service,
 * refreshes the controls and starts the time blink if playback is paused. It then reconciles the
 * playlists: a service with no playlist or an empty one takes the screen's playlist, and a
 * matching service playlist replaces the screen's own instance and is rebound to the adapter. On
 * the first load it may auto-play track 0, and it refreshes the indicators last. Disconnect only
 * clears serviceConnected.
 */
package com.velletor.romantic.saudimusic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection2
    implements ServiceConnection
{

    PlayerServiceConnection2(Audio98148 audio98148)
    {
        audio = audio98148;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        audio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        audio.serviceConnected = true;
        audio.updateControls();
        // A paused player starts the blink, so the time label flashes while playback is held.
        if (audio.audioService.getPlayerState() == PlayerState.Paused)
        {
            audio.startTimeBlink();
        }
        if (audio.playlist != null && audio.audioService != null)
        {
            Playlist playlist = audio.audioService.getPlaylist();
            // The service has nothing to play, so the screen's playlist is pushed into it, then
            // refreshed and configured with debugEnabled.
            if (playlist == null || playlist.size() == 0)
            {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refreshPlaylist();
                audio.audioService.applySettings(Audio98148.debugEnabled);
            } else
            if (audio.playlist.matches(playlist))
            {
                // Adopting the service's instance makes later isSameInstance checks, such as the
                // one in CacheRefreshTask4, succeed. The adapter is pointed at the same object so
                // the list and the service stay in step.
                audio.playlist = playlist;
                audio.audioService.refreshPlaylist();
                audio.audioService.applySettings(Audio98148.debugEnabled);
                PlaylistAdapter playlistadapter = (PlaylistAdapter)audio.getListAdapter();
                if (playlistadapter != null)
                {
                    playlistadapter.setPlaylist(playlist);
                }
            }
            if (audio.firstLoad)
            {
                // Auto-play starts when isAutoPlay is on, or when auto-play for a new playlist is
                // on and the screen's playlist is not the service's old instance. In the adopted
                // case the two are the same instance, so only isAutoPlay can trigger playback.
                if (audio.audioService.isAutoPlay() || (audio.audioService.isAutoPlayOnNewPlaylist() && !audio.playlist.isSameInstance(playlist)))
                    audio.playTrack(0);
                // firstLoad is cleared whether or not playback started, so only the first
                // connection can auto-play.
                audio.firstLoad = false;
            }
        }
        audio.updateIndicators();
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the flag is cleared here; audioService keeps its reference.
        audio.serviceConnected = false;
    }

    final Audio98148 audio;
}
