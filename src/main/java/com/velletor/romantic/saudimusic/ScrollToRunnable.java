/*
 * Scrolls the given ScrollView vertically to the activity's scrollPosition with a horizontal
 * offset of 0. The position is read when run executes, not when the runnable is built.
 */
package com.velletor.romantic.saudimusic;

import android.widget.ScrollView;

final class ScrollToRunnable
    implements Runnable
{

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, activity.scrollPosition);
    }

    final AudioPlayerActivity activity;
    final ScrollView scrollView;

    ScrollToRunnable(AudioPlayerActivity audioplayeractivity, ScrollView scrollview)
    {
        activity = audioplayeractivity;
        scrollView = scrollview;
    }
}
