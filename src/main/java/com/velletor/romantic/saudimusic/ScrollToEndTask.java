/*
 * Restores a ScrollView's vertical position to the player's trackInfoScrollY, read when the task
 * runs rather than when it is built; x is always 0.
 */
package com.velletor.romantic.saudimusic;

import android.widget.ScrollView;

final class ScrollToEndTask implements Runnable {
    final Audio98154 player;
    final ScrollView scrollView;

    ScrollToEndTask(Audio98154 player, ScrollView scrollView) {
        super();
        this.player = player;
        this.scrollView = scrollView;
    }

    public final void run() {
        scrollView.scrollTo(0, player.trackInfoScrollY);
    }
}
