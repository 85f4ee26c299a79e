/*
 * Connects the second activity to the audio playback service. On connect it stores the service and
 * refreshes the seek bar, and it starts the time blink when playback is paused. Playlists are then
 * reconciled and debugEnabled is passed to applySettings after each refresh. When needsRefresh is
 * set the list adapter is rebuilt, and the mode icons are updated last.
 */
package com.velletor.romantic.saudimusic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionAlt
    implements ServiceConnection
{

    final Audio98158 activity;

    PlayerServiceConnectionAlt(Audio98158 audio)
    {
        super();
        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        activity.audioService = (AudioService)((ServiceBinder)binder).getService();
        activity.serviceBound = true;
        activity.refreshSeekBar();
        if(activity.audioService.getPlayerState() == PlayerState.Paused)
            activity.startTimeBlink();
        if(activity.playlist != null && activity.audioService != null)
        {
            Playlist playlist = activity.audioService.getPlaylist();
            // A missing or empty service playlist is filled from the activity's. A service
            // playlist that shouldReplaceWith accepts becomes the activity's and the adapter's,
            // and otherwise nothing changes.
            if(playlist == null || playlist.size() == 0)
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
                AudioService service = activity.audioService;
                service.applySettings(Audio98158.debugEnabled);
            } else
            if(activity.playlist.shouldReplaceWith(playlist))
            {
                activity.playlist = playlist;
                activity.audioService.refreshPlaylist();
                AudioService service = activity.audioService;
                service.applySettings(Audio98158.debugEnabled);
                PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                if(adapter != null)
                    adapter.setPlaylist(playlist);
            }
            if(activity.needsRefresh)
            {
                activity.updateListAdapter(activity.getListView());
            }
        }
        activity.updateModeIcons();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        activity.serviceBound = false;
    }
}
