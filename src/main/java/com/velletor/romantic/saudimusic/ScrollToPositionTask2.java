/*
 * Restores a scroll position: it scrolls the given ScrollView to x 0 and the activity's scrollY,
 * which is read when the task runs, not when it is built.
 */
package com.velletor.romantic.saudimusic;

import android.widget.ScrollView;

final class ScrollToPositionTask2 implements Runnable {
    final AudioActivity audio;
    final ScrollView scrollView;

    ScrollToPositionTask2(AudioActivity activity, ScrollView scrollView) {
        this.audio = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.audio.scrollY);
    }
}
