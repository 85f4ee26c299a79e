package com.velletor.romantic.saudimusic;

import android.widget.ScrollView;

/**
 * Runnable for restoring scroll position.
 */
final class ScrollPositionRunnable implements Runnable {
    final Audio98159 player;
    final ScrollView scrollView;

    /**
     * Constructor.
     *
     * @param player The parent Activity
     * @param scrollView The ScrollView to restore position on
     */
    ScrollPositionRunnable(final Audio98159 player, final ScrollView scrollView) {
        this.player = player;
        this.scrollView = scrollView;
    }

    /**
     * Scrolls to stored position.
     */
    @Override
    public final void run() {
        // trackInfoScrollY is read when the runnable runs, not when it is built, so the latest
        // stored offset applies. X is always 0.
        scrollView.scrollTo(0, player.trackInfoScrollY);
    }
}
