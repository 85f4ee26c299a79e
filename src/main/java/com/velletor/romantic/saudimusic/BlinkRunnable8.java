/*
 * Blinks a view: each run shows or hides the activity's blinkView according to blinkVisible, then
 * flips the flag so the next run does the opposite.
 */
package com.velletor.romantic.saudimusic;

final class BlinkRunnable8 implements Runnable {
    final AudioActivity2 activity;

    BlinkRunnable8(AudioActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.blinkView != null) {
            boolean z;
            if (this.activity.blinkVisible) {
                this.activity.blinkView.setVisibility(0);
            } else {
                // 4 is View.INVISIBLE, which hides the view but keeps its layout space, so nearby
                // views do not shift while it blinks.
                this.activity.blinkView.setVisibility(4);
            }
            AudioActivity2 audioActivity2 = this.activity;
            if (this.activity.blinkVisible) {
                z = false;
            } else {
                z = true;
            }
            audioActivity2.blinkVisible = z;
        }
    }
}
