/*
 * Flips Audio98152's blinkView between visible (0) and invisible (4) on each run and inverts
 * showBlinkView, so repeated runs make it blink; a null blinkView makes each run do nothing.
 */
package com.velletor.romantic.saudimusic;

final class SecondBlinkTask implements Runnable {

    SecondBlinkTask(Audio98152 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.blinkView != null) {
            int i;
            if (activity.showBlinkView)
                i = 0;
            else
                i = 4;
            activity.blinkView.setVisibility(i);
            boolean flag;
            if (!activity.showBlinkView)
                flag = true;
            else
                flag = false;
            activity.showBlinkView = flag;
        }
    }

    final Audio98152 activity;
}
