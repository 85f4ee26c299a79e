/*
 * Removes dialog 3 and shows a long toast saying track info could not be obtained, with the owner
 * as the context.
 */
package com.velletor.romantic.saudimusic;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnableTwo implements Runnable {

  ShowTrackInfoErrorRunnableTwo(Audio98142 audio) {
    this.audio = audio;
  }

  @Override
  public final void run() {
    audio.removeDialog(3);
    Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }

  private final Audio98142 audio;

}
