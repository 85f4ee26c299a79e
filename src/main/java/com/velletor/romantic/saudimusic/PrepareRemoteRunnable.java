/*
 * Swaps the loading dialog 3 for dialog 2. It fills and redraws the track info first and sets
 * trackInfoShowing before showing the dialog. Only then does it refresh the track by its id.
 */
package com.velletor.romantic.saudimusic;

final class PrepareRemoteRunnable implements Runnable {
    final Audio98151 audio;
    final AudioItem item;
    final TrackMetadata result;

    PrepareRemoteRunnable(Audio98151 audio, AudioItem item, TrackMetadata result) {
        this.audio = audio;
        this.item = item;
        this.result = result;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.audio.removeDialog(3);
        Audio98151.showTrackInfo(this.audio, this.item, this.result);
        Audio98151.updateTrackDisplay(this.audio);
        this.audio.trackInfoShowing = true;
        this.audio.showDialog(2);
        Audio98151.refreshTrack(this.audio, this.item.getId());
    }
}
