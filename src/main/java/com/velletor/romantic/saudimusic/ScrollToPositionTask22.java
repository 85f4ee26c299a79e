/*
 * Restores a scroll position: it scrolls the given ScrollView to x 0 and the activity's scrollY,
 * which is read when the task runs, not when it is built.
 */
package com.velletor.romantic.saudimusic;

import android.widget.ScrollView;

final class ScrollToPositionTask22 implements Runnable {
    final AudioActivity2 audio;
    final ScrollView scrollView;

    ScrollToPositionTask22(AudioActivity2 activity, ScrollView scrollView) {
        this.audio = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.audio.scrollY);
    }
}
