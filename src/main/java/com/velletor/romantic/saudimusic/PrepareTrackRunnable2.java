package com.velletor.romantic.saudimusic;

/**
 * Replaces dialog 3 with dialog 2 filled from the lookup result; isStatusChanged runs last, after the
 * dialog is shown.
 */
final class PrepareTrackRunnable2 implements Runnable {
    final Audio98150 audio;
    final AudioItem item;
    final TrackMetadata result;

    PrepareTrackRunnable2(Audio98150 audio, AudioItem item, TrackMetadata result) {
        this.audio = audio;
        this.item = item;
        this.result = result;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.setTrackInfo(this.item, this.result);
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        this.audio.isStatusChanged(this.item.getUri());
    }
}
