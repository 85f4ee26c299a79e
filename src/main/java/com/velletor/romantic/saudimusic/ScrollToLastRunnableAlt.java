/*
 * Scrolls the given ScrollView vertically to the owner's scrollPosition as it stands at run time,
 * keeping x at 0.
 */
package com.velletor.romantic.saudimusic;

import android.widget.ScrollView;

final class ScrollToLastRunnableAlt implements Runnable {
    final Audio98147 owner;
    final ScrollView scrollView;

    ScrollToLastRunnableAlt(Audio98147 audio, ScrollView view) {
        owner = audio;
        scrollView = view;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, owner.scrollPosition);
    }
}
