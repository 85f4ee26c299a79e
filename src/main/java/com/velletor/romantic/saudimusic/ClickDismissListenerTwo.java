/*
 * Clears the owner's trackInfoShowing flag when any dialog button is clicked, whatever the which
 * value is.
 */
package com.velletor.romantic.saudimusic;

import android.content.DialogInterface;

final class ClickDismissListenerTwo implements DialogInterface.OnClickListener {

  ClickDismissListenerTwo(Audio98142 audio) {
    this.audio = audio;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    audio.trackInfoShowing = false;
  }

  final Audio98142 audio;

}
