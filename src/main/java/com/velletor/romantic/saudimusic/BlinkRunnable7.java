/*
 * Blinks the Audio98160 current-time view by toggling it between visible and invisible on each
 * run. A boolean on the activity holds the phase between runs.
 */
package com.velletor.romantic.saudimusic;

import android.view.View;

/**
 * Runnable for blinking current time view.
 */
final class BlinkRunnable7 implements Runnable {
    final Audio98160 player;

    /**
     * Constructor.
     *
     * @param player Activity instance
     */
    BlinkRunnable7(final Audio98160 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if(player.currentTimeView != null) {
            if(player.hasPendingAction) {
                player.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                player.currentTimeView.setVisibility(View.INVISIBLE);
            }

            // Flipping the flag makes runs alternate. A run with true shows the view and stores
            // false, so the next run hides it.
            player.hasPendingAction = !player.hasPendingAction;
        }
    }
}
