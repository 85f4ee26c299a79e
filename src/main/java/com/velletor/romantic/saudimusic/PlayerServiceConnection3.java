/*
 * Binds the activity to the audio service and then brings the two playlists into line. On connect
 * it stores the service, marks it bound and calls onAudioServiceBound. If the service already
 * holds a non-empty playlist that differs from the activity's, the service's list replaces the
 * activity's and the adapter switches to it. If the service's list is null or empty, the
 * activity's list is handed to the service. On disconnect only the bound flag is cleared, so
 * audioService stays set and callers must check audioServiceBound.
 */
package com.velletor.romantic.saudimusic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection3 implements ServiceConnection {

    PlayerServiceConnection3(Audio98151 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.audioServiceBound = true;
        activity.onAudioServiceBound();
        Audio98151 audio98151 = activity;
        Audio98151.access$4000();
        if (activity.audioService.getState() == PlayerState.Paused)
            Audio98151.access$6800(activity);
        // audioService was just assigned, so this guard mostly tests the playlist; a null activity
        // playlist skips all syncing, but access$7100 still runs at the end.
        if (activity.playlist != null && activity.audioService != null) {
            Playlist playlist = activity.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0) {
                // When both lists are non-empty and equal, nothing is replaced; when they differ,
                // the service's list wins and the activity's is dropped.
                if (activity.playlist.differsFrom(playlist)) {
                    activity.playlist = playlist;
                    // Both branches refresh the service's playlist and give it the value returned
                    // by access$4800 as its client tag.
                    activity.audioService.refreshPlaylist();
                    AudioService audioservice1 = activity.audioService;
                    Audio98151 audio98151_1 = activity;
                    audioservice1.setClientTag(Audio98151.access$4800());
                    Audio98151 audio98151_2 = activity;
                    Audio98151.access$4800();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter) activity.getListAdapter();
                    // The adapter can be null, and then only the activity field changes.
                    if (playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else {
                // The service has no playlist yet: hand it ours
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
                AudioService audioservice2 = activity.audioService;
                Audio98151 audio98151_3 = activity;
                audioservice2.setClientTag(Audio98151.access$4800());
            }
            Audio98151 audio98151_4 = activity;
            Audio98151.access$4800();
            // With playOnConnect set, two more helpers run after the playlists are in line, never
            // before.
            if (activity.playOnConnect) {
                Audio98151.access$7600(activity);
                Audio98151.access$7700(activity);
            }
        }
        // This runs on every connect, even when no playlist syncing happened.
        Audio98151.access$7100(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.audioServiceBound = false;
    }

    final Audio98151 activity;
}
