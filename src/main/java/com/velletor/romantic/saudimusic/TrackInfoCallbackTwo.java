package com.velletor.romantic.saudimusic;

/**
 * Closes dialog 3 and opens dialog 2 once track info arrives, setting trackInfoShowing first.
 */
final class TrackInfoCallbackTwo implements TrackInfoListener2 {

  TrackInfoCallbackTwo(Audio98142 audio, AudioItem item) {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    audio.removeDialog(3);
    audio.prepareInfoTransition();
    audio.mediaUrl = this.item.getMediaUrl();
    // A null trackInfo clears all three fields to "", so values from a previous item never carry
    // over.
    if (trackInfo != null) {
      audio.duration = trackInfo.getDuration();
      audio.playingHigh = trackInfo.getPlayingHigh();
      audio.externalMedia = trackInfo.getExternalMedia();
    } else {
      audio.duration = "";
      audio.playingHigh = "";
      audio.externalMedia = "";
    }
    audio.lastRetry = "";
    audio.skipSamplingInterval = this.item.getSkipSamplingInterval();
    audio.initializeErrorState();
    audio.trackInfoShowing = true;
    audio.transitionPending();
    audio.showDialog(2);
  }

  final Audio98142 audio;

  private final AudioItem item;

}
