/*
 * Each run flips the owner's current-time view using pendingRestore as the toggle: true shows the
 * view and false hides it, then the flag inverts. Nothing happens while the view is null.
 */
package com.velletor.romantic.saudimusic;

import android.view.View;

final class BlinkRunnable implements Runnable {

  BlinkRunnable(Audio98142 audio) {
    this.audio = audio;
  }

  @Override
  public final void run() {
    if (audio.timeCurrentView != null) {
      if (audio.pendingRestore) {
        audio.timeCurrentView.setVisibility(View.VISIBLE);
      } else {
        audio.timeCurrentView.setVisibility(View.INVISIBLE);
      }

      audio.pendingRestore = !audio.pendingRestore;
    }
  }

  private final Audio98142 audio;

}
