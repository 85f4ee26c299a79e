/*
 * On connect, stores the audio service from the binder, marks it bound, refreshes the controls and
 * reconciles playlists. A missing or empty service playlist is replaced by the owner's playlist; a
 * service playlist that the owner's playlist says should replace it is adopted by the owner and
 * its adapter. It then resumes if resumeOnConnect is set and always ends with access$7100.
 * Disconnect only clears the bound flag.
 */
package com.velletor.romantic.saudimusic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
    final Audio98147 owner;

    PlayerServiceConnection(Audio98147 audio) {
        owner = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        owner.audioService = (AudioService) ((ServiceBinder) service).getService();
        owner.audioServiceBound = true;
        owner.refreshControls();
        Audio98147 audio = owner;
        Audio98147.access$4000();
        // A service that is already paused at connect triggers access$6800 before any playlist
        // handling.
        if (owner.audioService.getState() == PlayerState.Paused) {
            Audio98147.access$6800(owner);
        }
        // Without an owner playlist, only the final access$7100 runs.
        if (owner.playlist != null && owner.audioService != null) {
            Playlist tempPlaylist = owner.audioService.getPlaylist();

            if (tempPlaylist == null || tempPlaylist.size() == 0) {
                owner.audioService.setPlaylist(owner.playlist);
                // The playlist is prepared before the preference from access$4800 is applied.
                owner.audioService.preparePlaylist();
                AudioService audioService = owner.audioService;
                Audio98147 audio2 = owner;
                audioService.applyPreference(Audio98147.access$4800());
            } else if (owner.playlist.shouldReplaceWith(tempPlaylist)) {
                owner.playlist = tempPlaylist;
                owner.audioService.preparePlaylist();
                AudioService audioService2 = owner.audioService;
                Audio98147 audio2 = owner;
                audioService2.applyPreference(Audio98147.access$4800());

                Audio98147 audio3 = owner;
                Audio98147.access$4800();

                // Points the adapter at the adopted playlist so the list shows the service's
                // items; a null adapter is skipped.
                PlaylistAdapter adapter = (PlaylistAdapter) owner.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(tempPlaylist);
                }
            }

            Audio98147 audio3 = owner;
            Audio98147.access$4800();

            // Resuming calls access$7600 and then access$7700, in that order.
            if (owner.resumeOnConnect) {
                Audio98147.access$7600(owner);
                Audio98147.access$7700(owner);
            }
        }
        Audio98147.access$7100(owner);
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        owner.audioServiceBound = false;
    }
}
