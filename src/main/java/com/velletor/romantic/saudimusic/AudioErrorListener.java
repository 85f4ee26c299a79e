/*
 * Relays playback callbacks for one item to its Audio98141 owner. A ready stream passes the item
 * and metadata to describeItem, and error codes -1 and -3 store the url in lastHtml.
 */
package com.velletor.romantic.saudimusic;

final class AudioErrorListener implements PlaybackListener3 {

  AudioErrorListener(Audio98141 audio, AudioItem item) {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void onStreamReady(final TrackMetadata metadata) {
    audio.describeItem(item, metadata);
  }

  @Override
  public final void onLoadError(String url, int errorCode) {
    String debug = "onError: " + errorCode + " for: " + url;
    // Any other error code falls through and leaves lastHtml untouched.
    switch (errorCode) {
      case -3:
      case -1:
        audio.lastHtml = url;
        break;
      default:
        break;
    }
  }

  final Audio98141 audio;
  final AudioItem item;

}
