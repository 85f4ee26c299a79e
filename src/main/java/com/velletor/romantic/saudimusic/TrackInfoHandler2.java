package com.velletor.romantic.saudimusic;

/**
 * Handler for track info listener result.
 */
final class TrackInfoHandler2 implements TrackInfoListener2 {
    final Audio98160 player;
    final AudioItem item;

    /**
     * Constructor.
     *
     * @param player The parent Activity
     * @param item The audio item
     */
    TrackInfoHandler2(final Audio98160 player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }

    /**
     * Called when track info loaded.
     */
    @Override
    public final void onTrackInfoLoaded(final TrackInfo trackInfo) {
        // Remove loading dialog
        player.removeDialog(3);

        // Reset state
        player.trackInfoScrollY = 0;

        // Set initial text
        player.trackInfoTitle = item.getTitle();

        // A null result still opens the dialog, with the item's title and description and empty artist,
        // album and year.
        if(trackInfo != null) {
            player.trackInfoArtist = trackInfo.getArtist();
            player.trackInfoAlbum = trackInfo.getAlbum();
            player.trackInfoYear = trackInfo.getYear();
        } else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }

        // The shoutcast field is always blank on this path.
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();

        // Set before showDialog(2). DialogDismissListener and DialogButtonListener set it back to
        // false.
        player.showingTrackInfo = true;

        // Clear load status
        player.infoTask = null; player.pendingTrackItem = null;

        // Show track info dialog
        player.showDialog(2);
    }
}
