/*
 * Shows a track once its metadata arrives: it removes dialog 3, applies the metadata for the item,
 * refreshes the info views, and sets dialogActive before showing dialog 2. It then reports a
 * cache-state change for the item's id.
 */
package com.velletor.romantic.saudimusic;

final class PlayItemRunnable3 implements Runnable {
    final AudioActivity2 activity;
    final AudioItem item;
    final TrackMetadata metadata;

    PlayItemRunnable3(AudioActivity2 activity, AudioItem audioItem, TrackMetadata trackMetadata) {
        this.activity = activity;
        this.item = audioItem;
        this.metadata = trackMetadata;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        AudioActivity2.applyMetadata(this.activity, this.item, this.metadata);
        AudioActivity2.updateInfoViews(this.activity);
        this.activity.dialogActive = true;
        this.activity.showDialog(2);
        AudioActivity2.onCacheStateChanged(this.activity, this.item.getId());
    }
}
