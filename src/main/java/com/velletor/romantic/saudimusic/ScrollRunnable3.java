/*
 * Scrolls the track-info view to the stored vertical offset trackInfoScrollY, keeping x at 0, for
 * Audio98149.
 */
package com.velletor.romantic.saudimusic;

import android.widget.ScrollView;

final class ScrollRunnable3 implements Runnable {
    final Audio98149 audio;
    final ScrollView scrollView;

    ScrollRunnable3(Audio98149 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
