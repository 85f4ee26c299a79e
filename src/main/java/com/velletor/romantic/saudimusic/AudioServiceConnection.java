/*
 * Receives the AudioService binding for Audio98140 and reconciles the activity's playlist with the
 * service's. After storing the service, it refreshes the controls and starts the time blink if the
 * player is paused. It then adopts a matching service playlist, or hands over its own when the
 * service has none, and rebuilds the list when needsRefresh is set. The options menu is always
 * invalidated last.
 */
package com.velletor.romantic.saudimusic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection
    implements ServiceConnection
{

    AudioServiceConnection(Audio98140 audio98140)
    {
        activity = audio98140;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        activity.audioService = (AudioService)((ServiceBinder)binder).getService();
        activity.serviceBound = true;
        activity.refreshControls();
        if (activity.audioService.getPlayerState() == PlayerState.Paused)
            activity.startTimeBlink();
        if (activity.playlist != null && activity.audioService != null)
        {
            Playlist playlist = activity.audioService.getPlaylist();
            // A non-empty service playlist that does not match is left alone, so the activity
            // keeps its own instance and the service keeps its list.
            if (playlist != null && playlist.size() != 0)
            {
                // The service already holds a playlist
                if (activity.playlist.matches(playlist))
                {
                    activity.playlist = playlist;
                    activity.audioService.refreshPlaylist();
                    activity.audioService.applySettings(Audio98140.debugEnabled);
                    PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(playlist);
                }
            } else
            {
                // The service has no playlist yet: hand it this one
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
                activity.audioService.applySettings(Audio98140.debugEnabled);
            }
            if (activity.needsRefresh)
            {
                // updateListAdapter and updateIndicators run after the playlist handoff, so they
                // see the playlist state the service now holds.
                activity.updateListAdapter(activity.getListView());
                activity.updateIndicators();
            }
        }
        // This runs even when the activity has no playlist, so the options menu is rebuilt on
        // every connect.
        activity.supportInvalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        activity.serviceBound = false;
    }

    final Audio98140 activity;
}
