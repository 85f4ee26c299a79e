package com.velletor.romantic.saudimusic;

final class ItemLoadedTask implements Runnable {
    final Audio98155 screen;
    final AudioItem item;
    final TrackMetadata info;

    ItemLoadedTask(Audio98155 screen, AudioItem item, TrackMetadata info) {
        super();
        this.screen = screen;
        this.item = item;
        this.info = info;
    }

    /**
     * Closes dialog 3, fills the track info from the loaded metadata and opens dialog 2, then checks
     * the item id against lastHtml.
     */
    public final void run() {
        screen.removeDialog(3);

        screen.applyTrackInfo(item, info);

        screen.trackInfoScrollY = 0;

        screen.showingTrackInfo = true;

        screen.showDialog(2);

        screen.isNewHtml(item.getUri());
    }
}
