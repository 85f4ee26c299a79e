/*
 * Receives fetched track info for one item and opens dialog 2 with it. It removes dialog 3, fills
 * the owner's trackInfo fields from the item and the result, and resets scroll to the top.
 */
package com.velletor.romantic.saudimusic;

final class TrackInfoCallbackTwo implements TrackInfoListener2 {

  TrackInfoCallbackTwo(Audio98142 audio, AudioItem item) {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void onTrackInfoLoaded(TrackInfo trackInfo) {
    audio.removeDialog(3);
    audio.pendingItem = null;
    audio.trackInfoTitle = this.item.getTitle();
    // A null result still opens the dialog, with artist, album and year set empty so that values
    // from an earlier track do not remain.
    if (trackInfo != null) {
      audio.trackInfoArtist = trackInfo.getArtist();
      audio.trackInfoAlbum = trackInfo.getAlbum();
      audio.trackInfoYear = trackInfo.getYear();
    } else {
      audio.trackInfoArtist = "";
      audio.trackInfoAlbum = "";
      audio.trackInfoYear = "";
    }
    audio.trackInfoShoutcast = "";
    audio.trackInfoDescription = this.item.getDescription();
    audio.trackInfoScrollY = 0;
    audio.trackInfoShowing = true;
    // currentTask is cleared before showDialog, so a later cancel of this dialog finds no task to
    // cancel.
    audio.currentTask = null;
    audio.showDialog(2);
  }

  final Audio98142 audio;

  private final AudioItem item;

}
