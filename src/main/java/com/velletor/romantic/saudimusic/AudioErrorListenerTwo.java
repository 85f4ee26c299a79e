/*
 * Relays playback callbacks for one item to its Audio98142 owner. A ready stream goes to
 * showTrackInfo, and error codes -1 and -3 store the url in mLastBad7Html.
 */
package com.velletor.romantic.saudimusic;

final class AudioErrorListenerTwo implements PlaybackListener3 {

  AudioErrorListenerTwo(Audio98142 audio, AudioItem item) {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void onStreamReady(TrackMetadata metadata) {
    audio.showTrackInfo(item, metadata);
  }

  @Override
  public final void onLoadError(String url, int errorCode) {
    String debug = "onError: " + errorCode + " for: " + url;
    // Any other error code falls through and leaves mLastBad7Html untouched.
    switch (errorCode) {
      case -3:
      case -1:
        audio.mLastBad7Html = url;
        break;
      default:
        break;
    }
  }

  final Audio98142 audio;
  final AudioItem item;

}
