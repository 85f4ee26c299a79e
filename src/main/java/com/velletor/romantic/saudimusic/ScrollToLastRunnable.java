/*
 * Scrolls the given ScrollView to the owner's scrollPosition, read when the runnable runs rather
 * than when it was made, with the horizontal offset kept at 0.
 */
package com.velletor.romantic.saudimusic;

import android.widget.ScrollView;

final class ScrollToLastRunnable implements Runnable {
    final ScrollView scrollView;
    final Audio98146 owner;

    ScrollToLastRunnable(Audio98146 audio, ScrollView view) {
        owner = audio;
        scrollView = view;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, owner.scrollPosition);
    }
}
