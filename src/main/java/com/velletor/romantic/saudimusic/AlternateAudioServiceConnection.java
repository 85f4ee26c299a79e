/*
 * Receives the AudioService binding for Audio98141 and reconciles the activity's playlist with the
 * one the service holds. After storing the service and refreshing the seek bar, it adopts the
 * service's playlist when the two match, or hands its own playlist to a service that has none. On
 * first load it may then start track 0, and it always refreshes the indicators last.
 */
package com.velletor.romantic.saudimusic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AlternateAudioServiceConnection
    implements ServiceConnection
{

    AlternateAudioServiceConnection(Audio98141 audio98141)
    {
        activity = audio98141;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        activity.audioService = (AudioService)((ServiceBinder)binder).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        if (activity.audioService.getPlayerState() == PlayerState.Paused)
            activity.hideProgressIndicator();
        // When the service already holds a non-empty playlist that does not match, neither side is
        // changed and the service keeps its own list.
        if (activity.playlist != null && activity.audioService != null)
        {
            Playlist playlist = activity.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0)
            {
                // The service already holds a playlist
                if (activity.playlist.matches(playlist))
                {
                    // The activity switches to the service's own instance rather than keeping its
                    // equal copy, so both refer to one object.
                    activity.playlist = playlist;
                    activity.audioService.refreshPlaylist();
                    activity.audioService.applySettings(Audio98141.debugEnabled);
                    PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(playlist);
                }
            } else
            {
                // The service has no playlist yet: hand it this one
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
                activity.audioService.applySettings(Audio98141.debugEnabled);
            }
            if (activity.firstLoad)
            {
                // Track 0 starts as in updateListAdapter: when the service is idle, or busy with another playlist.
                if (activity.audioService.isAutoPlay() || (activity.audioService.isAutoPlayOnNewPlaylist() && !activity.playlist.matches(playlist)))
                    activity.playTrack(0);
                // firstLoad is cleared whether or not playback started, so a later reconnect does
                // not start track 0 again unless firstLoad is set once more.
                activity.firstLoad = false;
            }
        }
        activity.updateIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        activity.serviceBound = false;
    }

    final Audio98141 activity;
}
