/*
 * Scrolls the given ScrollView to x 0 and the activity's infoScrollY; the value is read when the
 * task runs, not when it is built.
 */
package com.velletor.romantic.saudimusic;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {

    ScrollToPositionTask(Audio98151 activity, ScrollView scroll) {
        this.activity = activity;
        scrollView = scroll;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.infoScrollY);
    }

    final Audio98151 activity;
    final ScrollView scrollView;
}
