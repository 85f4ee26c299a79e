package com.velletor.romantic.saudimusic;

/**
 * Runnable for showing track dialog on UI thread.
 */
final class ShowTrackDialogRunnableAlt implements Runnable {
    final Audio98162 player;
    final AudioItem item;
    final TrackMetadata trackInfo;

    /**
     * Constructor.
     *
     * @param player The parent Activity
     * @param item The audio item
     * @param trackInfo The track metadata
     */
    ShowTrackDialogRunnableAlt(final Audio98162 player, final AudioItem item, final TrackMetadata trackInfo) {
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
        Audio98162.postTrackInfo(player, item, trackInfo);

        // Update views
        Audio98162.updateInfoViews(player);

        // Show dialog
        player.showingTrackInfo = true;
        // Order: dialog 3 goes first, info is posted and views are updated before dialog 2 shows,
        // and the fetch starts only once it is shown.
        player.showDialog(2);

        // Fetch track info
        Audio98162.fetchTrackInfo(player, item.getId());
    }
}
