/*
 * Toggles blinkView between visible (0) and invisible (4) on each run and flips audio.blinkHidden,
 * so the next run does the opposite; it does nothing while blinkView is null.
 */
package com.velletor.romantic.saudimusic;

final class BlinkIndicatorRunnable implements Runnable {
    final Audio98153 audio;

    BlinkIndicatorRunnable(Audio98153 audio98153) {
        audio = audio98153;
    }

    @Override
    public final void run() {
        if (audio.blinkView != null) {
            if (audio.blinkHidden)
                audio.blinkView.setVisibility(0);
            else
                audio.blinkView.setVisibility(4);
            Audio98153 activity = audio;
            boolean hidden;
            if (!audio.blinkHidden)
                hidden = true;
            else
                hidden = false;
            activity.blinkHidden = hidden;
        }
    }
}
