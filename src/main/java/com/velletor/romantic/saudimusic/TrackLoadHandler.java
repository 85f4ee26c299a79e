package com.velletor.romantic.saudimusic;

/**
 * Handler for playback listener result.
 */
final class TrackLoadHandler implements PlaybackListener3 {
    final Audio98160 player;
    final AudioItem item;

    /**
     * Constructor.
     *
     * @param player The parent Activity
     * @param item The audio item
     */
    TrackLoadHandler(final Audio98160 player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }

    /**
     * Called when track metadata loaded.
     */
    @Override
    public final void onStreamReady(final TrackMetadata trackInfo) {
        // The item is kept from construction so the loaded metadata is shown against the track
        // that was requested.
        player.postTrackInfo(item, trackInfo);
    }

    /**
     * Called on error.
     */
    @Override
    public final void onLoadError(final String mediaUrl, final int errorCode) {
        final String message = "onError: " + errorCode + " for: " + mediaUrl;

        // Only codes -3 and -1 store the URL in lastHtml; any other code leaves lastHtml
        // unchanged.
        switch(errorCode) {
            case -3:
            case -1:
                player.lastHtml = mediaUrl;
                break;
            default:
                break;
        }
    }
}
