/*
 * Shows track info without fetched metadata. It removes dialog 3 and clears pendingItem and
 * metadataTask, then fills the title and description from the item. Artist, album, year and
 * shoutcast are blanked, scroll resets to the top, and dialog 2 is shown.
 */
package com.velletor.romantic.saudimusic;

final class ResetAndShowRunnable implements Runnable {

  ResetAndShowRunnable(Audio98141 audio, AudioItem item) {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void run() {
    audio.removeDialog(3);
    audio.pendingItem = null;
    audio.metadataTask = null;
    audio.trackInfoTitle = this.item.getTitle();
    audio.trackInfoArtist = "";
    audio.trackInfoAlbum = "";
    audio.trackInfoYear = "";
    audio.trackInfoShoutcast = "";
    audio.trackInfoDescription = this.item.getDescription();
    audio.trackInfoScrollY = 0;
    audio.showingTrackInfo = true;
    audio.showDialog(2);
  }

  private final Audio98141 audio;

  private final AudioItem item;

}
