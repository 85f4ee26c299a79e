/*
 * When the dialog is cancelled while a metadataTask exists, the task is cancelled with
 * interruption. Then the task and pendingItem are cleared and dialog 3 is removed; with no task,
 * nothing happens.
 */
package com.velletor.romantic.saudimusic;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {

  CancelTaskOnCancelListener(Audio98141 audio) {
    this.audio = audio;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    if (audio.metadataTask != null) {
      audio.metadataTask.cancel(true);
      audio.metadataTask = null;
      audio.pendingItem = null;
      audio.removeDialog(3);
    }
  }

  final Audio98141 audio;

}
