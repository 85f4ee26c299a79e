/*
 * Once playback data is ready, removes dialog 3, passes the item and the result to access$3200,
 * calls access$4600, marks the info dialog visible, shows dialog 2, and finally calls access$4100
 * with the item's id.
 */
package com.velletor.romantic.saudimusic;

final class PrepareTrackRunnable implements Runnable {
    final PlaybackResult trackInfo;
    final AudioItem item;
    final Audio98147 owner;

    PrepareTrackRunnable(Audio98147 audio, AudioItem audioItem, PlaybackResult playbackResult) {
        owner = audio;
        item = audioItem;
        trackInfo = playbackResult;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Audio98147.access$3200(owner, item, trackInfo);
        Audio98147.access$4600(owner);
        owner.infoDialogVisible = true;
        owner.showDialog(2);
        Audio98147.access$4100(owner, item.getId());
    }
}
