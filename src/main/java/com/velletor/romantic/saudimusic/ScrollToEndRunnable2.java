/*
 * Scrolls the track-info view to the stored vertical offset trackInfoScrollY, not to the bottom,
 * keeping x at 0.
 */
package com.velletor.romantic.saudimusic;

import android.widget.ScrollView;

final class ScrollToEndRunnable2 implements Runnable {
    final Audio98150 audio;
    final ScrollView scrollView;

    ScrollToEndRunnable2(Audio98150 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
