/*
 * Toggles the player's current-time view between visible and invisible on each run, using
 * resumeRequested as the phase flag.
 */
package com.velletor.romantic.saudimusic;

import android.view.View;

final class ViewBlinkTask implements Runnable {

    final Audio98154 player;

    ViewBlinkTask(Audio98154 player) {
        super();
        this.player = player;
    }

    public final void run() {
        if (player.currentTimeView != null) {
            if (player.resumeRequested) {
                player.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                player.currentTimeView.setVisibility(View.INVISIBLE);
            }

            // Example: true shows the view and flips to false, so the next run hides it; with a
            // null view the flag stays as it is.
            player.resumeRequested = !player.resumeRequested;
        }
    }

}
