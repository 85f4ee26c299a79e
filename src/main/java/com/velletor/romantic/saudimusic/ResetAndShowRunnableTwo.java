package com.velletor.romantic.saudimusic;

final class ResetAndShowRunnableTwo implements Runnable {

  ResetAndShowRunnableTwo(Audio98142 audio, AudioItem item) {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void run() {
    audio.removeDialog(3);
    audio.prepareInfoTransition();
    audio.transitionPending();
    audio.mediaUrl = this.item.getMediaUrl();
    audio.duration = "";
    audio.playingHigh = "";
    audio.externalMedia = "";
    audio.lastRetry = "";
    audio.skipSamplingInterval = this.item.getSkipSamplingInterval();
    audio.initializeErrorState();
    audio.trackInfoShowing = true;
    audio.showDialog(2);
  }

  private final Audio98142 audio;

  private final AudioItem item;

}
