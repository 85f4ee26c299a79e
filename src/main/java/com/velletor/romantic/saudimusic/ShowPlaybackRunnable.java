/*
 * Replaces dialog 3 with dialog 2 for a stream item. It fills the fields through
 * setStreamTrackInfo and resets scroll to the top, then passes the item's uri to isNewUrl after
 * the dialog is shown.
 */
package com.velletor.romantic.saudimusic;

final class ShowPlaybackRunnable implements Runnable {

  ShowPlaybackRunnable(Audio98142 audio, AudioItem item, TrackMetadata metadata) {
    this.audio = audio;
    this.item = item;
    this.metadata = metadata;
  }

  @Override
  public final void run() {
    audio.removeDialog(3);
    audio.setStreamTrackInfo(this.item, this.metadata);
    audio.trackInfoScrollY = 0;
    audio.trackInfoShowing = true;
    audio.showDialog(2);
    audio.isNewUrl(this.item.getUri());
  }

  final Audio98142 audio;

  private final AudioItem item;

  private final TrackMetadata metadata;

}
