package com.velletor.romantic.saudimusic;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * A stand-in: the screens report their lifecycle here, but the first commit holds nothing these
 * calls pass on to (no analytics, no banner for the content layout), so each call does nothing.
 */
final class ActivityTracker {

    /** Called at the end of onCreate with the screen's content layout. */
    static void attachLayout(Activity activity, LinearLayout contentLayout) {
    }

    static void activityStarted(Activity activity) {
    }

    static void activityRestarted() {
    }

    static void activityResumed(Activity activity) {
    }

    static void activityPaused(Activity activity) {
    }

    static void activityStopped(Activity activity) {
    }

    static void activityDestroyed(Activity activity) {
    }

    static void activityBackPressed(Activity activity) {
    }
}
