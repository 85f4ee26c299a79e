package com.velletor.romantic.saudimusic;

import android.app.Activity;

/**
 * Called once from each screen's onCreate. The first commit gives it nothing to set up on the
 * display, so it does nothing.
 */
final class DisplayHelper {

    static void setupDisplay(Activity activity) {
    }
}
