/*
 * Scrolls the held ScrollView to x 0 and y audio.infoScrollY, reading the offset when run rather
 * than when built.
 */
package com.velletor.romantic.saudimusic;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable {
    final Audio98152 audio;
    final ScrollView scrollView;

    ScrollToPositionRunnable2(Audio98152 audio98152, ScrollView scrollview) {
        audio = audio98152;
        scrollView = scrollview;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.infoScrollY);
    }
}
