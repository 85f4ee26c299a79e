/*
 * On each run, switches the owner's blink view between VISIBLE (0) and INVISIBLE (4) and flips
 * blinkHidden to match; it does nothing while the view is null.
 */
package com.velletor.romantic.saudimusic;

final class BlinkRunnable3 implements Runnable {
    final Audio98147 owner;

    BlinkRunnable3(Audio98147 audio) {
        owner = audio;
    }

    @Override
    public final void run() {
        if (owner.blinkView != null) {
            if (owner.blinkHidden) {
                owner.blinkView.setVisibility(0);
            } else {
                owner.blinkView.setVisibility(4);
            }
            owner.blinkHidden = !owner.blinkHidden;
        }
    }
}
