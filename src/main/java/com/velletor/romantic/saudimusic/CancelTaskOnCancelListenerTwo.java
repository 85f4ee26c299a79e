package com.velletor.romantic.saudimusic;

import android.content.DialogInterface;

/**
 * When the dialog is cancelled while a currentTask exists, the task is cancelled with
 * interruption. Then the task and pendingItem are cleared and dialog 3 is removed; with no task,
 * nothing happens.
 */
final class CancelTaskOnCancelListenerTwo implements DialogInterface.OnCancelListener {

  CancelTaskOnCancelListenerTwo(Audio98142 audio) {
    this.audio = audio;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    if (audio.currentTask != null) {
      audio.currentTask.cancel(true);
      audio.currentTask = null;
      audio.pendingItem = null;
      audio.removeDialog(3);
    }
  }

  final Audio98142 audio;

}
