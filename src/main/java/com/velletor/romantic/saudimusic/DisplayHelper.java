package com.velletor.romantic.saudimusic;

import android.app.Activity;

/**
 * A stand-in, called once from each screen's onCreate: the first commit gives it nothing to set up
 * on the display, so it does nothing.
 */
final class DisplayHelper {

    static void setupDisplay(Activity activity) {
    }
}
