/*
 * Finishes binding to the playback service and brings its playlist into line with the activity's.
 * On connect it stores the service, marks it bound, lets the activity react, and resumes a paused
 * player. If the service has no tracks, it is given the activity's playlist. If the service's
 * playlist matches the activity's, the activity and its adapter adopt the service's instance. A
 * pending restore is replayed, and finishConnect runs last on every connect.
 */
package com.velletor.romantic.saudimusic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection4 implements ServiceConnection {
    final AudioActivity2 activity;

    PlaybackServiceConnection4(AudioActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.activity.service = (AudioService) ((ServiceBinder) service).getService();
        this.activity.serviceBound = true;
        this.activity.onServiceBound();
        AudioActivity2.refreshDisplay();
        if (this.activity.service.getState() == PlayerState.Paused) {
            AudioActivity2.resumePlayback(this.activity);
        }
        // This step needs both a local playlist and the service; without either, the code skips
        // straight to finishConnect.
        if (!(this.activity.playlist == null || this.activity.service == null)) {
            Playlist currentPlaylist = this.activity.service.getPlaylist();
            if (currentPlaylist == null || currentPlaylist.size() == 0) {
                this.activity.service.setPlaylist(this.activity.playlist);
                this.activity.service.updatePlaylist();
                this.activity.service.restorePlaylist(AudioActivity2.getSavedPlaylist());
            } else if (this.activity.playlist.matches(currentPlaylist)) {
                this.activity.playlist = currentPlaylist;
                this.activity.service.updatePlaylist();
                this.activity.service.restorePlaylist(AudioActivity2.getSavedPlaylist());
                AudioActivity2.getSavedPlaylist();
                PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(currentPlaylist);
                }
            }
            AudioActivity2.getSavedPlaylist();
            if (this.activity.restorePending) {
                AudioActivity2.restoreState(this.activity);
                AudioActivity2.restorePlayback(this.activity);
            }
        }
        AudioActivity2.finishConnect(this.activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is cleared; the service field keeps its last reference.
        this.activity.serviceBound = false;
    }
}
