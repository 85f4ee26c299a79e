/*
 * Connects Audio98153 to its playback service and reconciles playlists. On connect the service is
 * stored and marked bound, the UI is refreshed, and a paused service triggers access$6800. If the
 * screen has a playlist, it either adopts the service's non-empty playlist when the tracks match
 * or hands its own playlist to a service whose playlist is null or empty. Disconnect only clears
 * the bound flag and leaves audio.audioService set.
 */
package com.velletor.romantic.saudimusic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection3 implements ServiceConnection {
    final Audio98153 audio;

    PlaybackServiceConnection3(Audio98153 audio98153) {
        audio = audio98153;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        audio.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
        audio.audioServiceBound = true;
        audio.updatePlayerUi();
        Audio98153.access$4000();
        if (audio.audioService.getState() == PlayerState.Paused)
            Audio98153.access$6800(audio);
        if (audio.playlist != null && audio.audioService != null) {
            Playlist playlist = audio.audioService.getPlaylist();
            // A non-empty service playlist with different tracks replaces nothing on either side.
            if (playlist != null && playlist.size() != 0) {
                // Adopt the service's playlist when it holds the same tracks.
                if (audio.playlist.hasSameTracks(playlist)) {
                    audio.playlist = playlist;
                    audio.audioService.refresh();
                    AudioService audioservice = audio.audioService;
                    // The service's play mode is taken from access$4800's return value, both here
                    // and when the screen's playlist is pushed below.
                    audioservice.setPlayMode(Audio98153.access$4800());
                    Audio98153.access$4800();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter) audio.getListAdapter();
                    if (playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                AudioService audioservice2 = audio.audioService;
                audioservice2.setPlayMode(Audio98153.access$4800());
            }
            Audio98153.access$4800();
            // playOnConnect triggers access$7600 and then access$7700, but only when the screen
            // had a playlist.
            if (audio.playOnConnect) {
                Audio98153.access$7600(audio);
                Audio98153.access$7700(audio);
            }
        }
        // Runs on every connect, whether or not a playlist was reconciled.
        Audio98153.access$7100(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        audio.audioServiceBound = false;
    }
}
