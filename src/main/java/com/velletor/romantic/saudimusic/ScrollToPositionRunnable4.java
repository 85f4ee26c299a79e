package com.velletor.romantic.saudimusic;

import android.widget.ScrollView;

/**
 * Runnable for restoring scroll position.
 */
final class ScrollToPositionRunnable4 implements Runnable {
    final Audio98160 player;
    final ScrollView scrollView;

    /**
     * Constructor.
     *
     * @param player The parent Activity
     * @param scrollView The ScrollView to restore position on
     */
    ScrollToPositionRunnable4(final Audio98160 player, final ScrollView scrollView) {
        this.player = player;
        this.scrollView = scrollView;
    }

    /**
     * Restores scroll position.
     */
    @Override
    public final void run() {
        // trackInfoScrollY is read when the runnable runs, not when it is built, so the latest
        // stored offset is applied. X is always 0.
        scrollView.scrollTo(0, player.trackInfoScrollY);
    }
}
