/*
 * Handles the track-list activity's binding to the audio playback service. On connect it stores
 * the service, sets up the player controls, and shows the paused UI when the service is paused. It
 * then reconciles playlists: a missing or empty service playlist is filled from the activity's,
 * while a service playlist that shouldReplaceWith accepts is adopted by the activity and the
 * adapter. A pending list restore follows, and onPlayerConnected runs last on every connect.
 */
package com.velletor.romantic.saudimusic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection5
    implements ServiceConnection
{

    final Audio98157 activity;

    PlayerServiceConnection5(Audio98157 audio)
    {
        super();
        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        activity.audioService = (AudioService)((ServiceBinder)binder).getService();
        activity.audioServiceBound = true;
        activity.setupPlayerControls();
        Audio98157.refreshPlayerState();
        if(activity.audioService.getState() == PlayerState.Paused)
            Audio98157.updatePausedUi(activity);
        if(activity.playlist != null && activity.audioService != null)
        {
            Playlist playlist = activity.audioService.getPlaylist();
            // Case 1: the service has no tracks (null or size 0), so it takes the activity's
            // playlist, reloads it and gets the stored playback mode.
            if(playlist == null || playlist.size() == 0)
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.reload();
                AudioService service = activity.audioService;
                service.setPlaybackMode(Audio98157.readPlaybackMode());
            } else
            if(activity.playlist.shouldReplaceWith(playlist))
            {
                // Case 2: the service's playlist wins, and the adapter is pointed at it so the
                // rows match what plays. If neither case holds, both sides keep their playlists.
                activity.playlist = playlist;
                activity.audioService.reload();
                AudioService service = activity.audioService;
                service.setPlaybackMode(Audio98157.readPlaybackMode());
                Audio98157.readPlaybackMode();
                PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                if(adapter != null)
                    adapter.setPlaylist(playlist);
            }
            Audio98157.readPlaybackMode();
            if(activity.restoreListPending)
            {
                Audio98157.refreshPlaylistView(activity);
                Audio98157.restoreScrollPosition(activity);
            }
        }
        Audio98157.onPlayerConnected(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        activity.audioServiceBound = false;
    }
}
