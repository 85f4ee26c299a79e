/*
 * Shows dialog 2 for an item without loaded metadata: it closes dialog 3, ends info loading, fills
 * only the title and extra with the other fields empty, and sets showingTrackInfo.
 */
package com.velletor.romantic.saudimusic;

final class ShowItemDialogTask implements Runnable {
    final Audio98154 player;
    final AudioItem item;

    ShowItemDialogTask(Audio98154 player, AudioItem item) {
        super();
        this.player = player;
        this.item = item;
    }

    public final void run() {
        player.removeDialog(3);
        Audio98154.cancelInfoLoad(player);
        Audio98154.resetInfoState(player);

        player.trackInfoTitle = item.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoExtra = item.getExtra();

        Audio98154.prepareInfoDialog(player);

        player.showingTrackInfo = true;

        player.showDialog(2);
    }
}
