package com.velletor.romantic.saudimusic;

/**
 * Runnable for showing track dialog on UI thread.
 */
final class ShowTrackDialogRunnable implements Runnable {
    final Audio98160 player;
    final AudioItem item;
    final TrackMetadata trackInfo;

    /**
     * Constructor.
     *
     * @param player The parent Activity
     * @param item The audio item
     * @param trackInfo The track metadata
     */
    ShowTrackDialogRunnable(final Audio98160 player, final AudioItem item, final TrackMetadata trackInfo) {
        this.player = player;
        this.item = item;
        this.trackInfo = trackInfo;
    }

    /**
     * Shows the track dialog on UI thread.
     */
    @Override
    public final void run() {
        // Remove loading dialog
        player.removeDialog(3);

        // Post track info
        player.fillTrackInfo(item, trackInfo);

        // Show dialog
        player.showingTrackInfo = true;
        // Order: dialog 3 goes first and the info is filled in before dialog 2 shows.
        player.showDialog(2);
    }
}
