package com.velletor.romantic.saudimusic;

/**
 * Runnable for showing track info on UI thread.
 */
final class ShowTrackInfoRunnable2 implements Runnable {
    final Audio98160 player;
    final AudioItem item;

    /**
     * Constructor.
     *
     * @param player The parent Activity
     * @param item The audio item
     */
    ShowTrackInfoRunnable2(final Audio98160 player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }

    /**
     * Shows the track info on UI thread.
     */
    @Override
    public final void run() {
        // Remove loading dialog
        player.removeDialog(3);

        // Reset state
        Audio98160.resetTrackInfo(player);

        // Clear load status
        Audio98160.clearPendingInfo(player);

        // Set initial text
        player.trackInfoTitle = item.getTitle();
        // Only the item's own title and genre are shown; every fetched field is blank.
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoGenre = item.getGenre();

        // Update views
        Audio98160.updateInfoViews(player);
        // Set before showDialog(2); pending info was already cleared above, before the fields were
        // filled.
        player.showingTrackInfo = true;

        // Show track info dialog
        player.showDialog(2);
    }
}
