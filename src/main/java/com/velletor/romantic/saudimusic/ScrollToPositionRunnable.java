/*
 * Scrolls the given view to the owner's trackInfoScrollY. The value is read when the runnable
 * runs, not when it is posted.
 */
package com.velletor.romantic.saudimusic;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {

  ScrollToPositionRunnable(Audio98141 audio, ScrollView scrollView) {
    this.audio = audio;
    this.view = scrollView;
  }

  @Override
  public final void run() {
    int scrollY = this.audio.trackInfoScrollY;
    this.view.scrollTo(0, scrollY);
  }

  private final Audio98141 audio;

  private final ScrollView view;

}
