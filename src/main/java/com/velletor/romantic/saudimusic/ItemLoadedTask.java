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
     * Closes dialog 3, fills the track info from the loaded metadata and opens dialog 2, then sets
     * the title from the item id.
     */
    public final void run() {
        screen.removeDialog(3);

        Audio98155.postTrackInfo(screen, item, info);

        Audio98155.prepareInfoDialog(screen);

        screen.showingTrackInfo = true;

        screen.showDialog(2);

        Audio98155.setTrackTitle(screen, item.getId());
    }
}
