/*
 * Completes binding a PlaylistActivity to its AudioService and then reconciles playlists. On
 * connect it stores the service, sets serviceBound, runs initPlayback and calls access$6800 if the
 * service is Paused. A non-empty service playlist replaces the activity's list when
 * replaceIfChanged returns true. A null or empty one is filled from the activity's list. The
 * service is prepared and given the mode from access$4800 only in those two cases. A pending
 * restore is then replayed, and access$7100 runs last. Disconnecting only clears serviceBound.
 */
package com.velletor.romantic.saudimusic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2
    implements ServiceConnection
{

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        activity.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        activity.serviceBound = true;
        activity.initPlayback();
        PlaylistActivity owner = activity;
        PlaylistActivity.access$4000();
        // access$6800 runs only when the service reports PlayerState.Paused at the moment of
        // connection.
        if(activity.audioService.getState() == PlayerState.Paused)
            PlaylistActivity.access$6800(activity);
        if(activity.playlist != null && activity.audioService != null)
        {
            Playlist playlist = activity.audioService.getPlaylist();
            if(playlist != null && playlist.size() != 0)
            {
                // Only a true result makes the activity take the service's list, prepares the
                // service again and hands the list to the adapter. With false, the activity's
                // field and the service are left as they are.
                if(activity.playlist.replaceIfChanged(playlist))
                {
                    activity.playlist = playlist;
                    activity.audioService.prepare();
                    activity.audioService.setMode(PlaylistActivity.access$4800());
                    PlaylistActivity owner1 = activity;
                    PlaylistActivity.access$4800();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)activity.getListAdapter();
                    if(playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else
            {
                // A null or empty service playlist receives the activity's playlist before prepare
                // and setMode are called.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.prepare();
                activity.audioService.setMode(PlaylistActivity.access$4800());
            }
            PlaylistActivity owner2 = activity;
            PlaylistActivity.access$4800();
            // access$7600 and then access$7700 run when pendingRestore is set, but only inside
            // this block, which needs a non-null activity playlist. The flag is not cleared here.
            if(activity.pendingRestore)
            {
                PlaylistActivity.access$7600(activity);
                PlaylistActivity.access$7700(activity);
            }
        }
        // Runs on every connect, including when the activity has no playlist.
        PlaylistActivity.access$7100(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the flag is cleared. audioService still holds its last reference.
        activity.serviceBound = false;
    }

    final PlaylistActivity activity;

    PlaybackServiceConnection2(PlaylistActivity playlistactivity)
    {
        activity = playlistactivity;
    }
}
