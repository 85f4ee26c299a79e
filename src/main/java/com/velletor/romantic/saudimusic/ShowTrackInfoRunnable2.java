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
        player.trackInfoScrollY = 0;

        // Clear load status
        player.infoTask = null; player.pendingTrackItem = null;

        // Set initial text
        player.trackInfoTitle = item.getTitle();
        // Only the item's own title and description are shown; every fetched field is blank.
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();

        // Set before showDialog(2); pending info was already cleared above, before the fields were
        // filled.
        player.showingTrackInfo = true;

        // Show track info dialog
        player.showDialog(2);
    }
}
