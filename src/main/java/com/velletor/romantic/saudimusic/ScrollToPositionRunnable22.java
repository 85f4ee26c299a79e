/*
 * Moves the held ScrollView to x 0 and y audio.infoScrollY, read at run time, not when the
 * runnable is created.
 */
package com.velletor.romantic.saudimusic;

import android.widget.ScrollView;

final class ScrollToPositionRunnable22 implements Runnable {
    final Audio98153 audio;
    final ScrollView scrollView;

    ScrollToPositionRunnable22(Audio98153 audio98153, ScrollView scrollview) {
        audio = audio98153;
        scrollView = scrollview;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.infoScrollY);
    }
}
