/*
 * Clears the owner's showingTrackInfo flag when any dialog button is clicked, whatever the which
 * value is.
 */
package com.velletor.romantic.saudimusic;

import android.content.DialogInterface;

final class ClickDismissListener implements DialogInterface.OnClickListener {

  ClickDismissListener(Audio98141 audio) {
    this.audio = audio;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    audio.showingTrackInfo = false;
  }

  private final Audio98141 audio;

}
