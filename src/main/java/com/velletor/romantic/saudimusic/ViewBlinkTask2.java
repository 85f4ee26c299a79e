/*
 * Toggles the screen's current-time view between visible and invisible on each run, using
 * resumeRequested as the phase flag.
 */
package com.velletor.romantic.saudimusic;

import android.view.View;

final class ViewBlinkTask2 implements Runnable {

    final Audio98155 screen;

    ViewBlinkTask2(Audio98155 screen) {
        super();
        this.screen = screen;
    }

    public final void run() {
        if (screen.currentTimeView != null) {
            if (screen.resumeRequested) {
                screen.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                screen.currentTimeView.setVisibility(View.INVISIBLE);
            }

            // Example: false hides the view and flips to true, so the next run shows it; with a
            // null view the flag stays as it is.
            screen.resumeRequested = !screen.resumeRequested;
        }
    }
}
