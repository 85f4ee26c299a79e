/*
 * Scrolls the given view to the activity's saved trackInfoScrollY, which is read when the runnable
 * runs rather than when it is built.
 */
package com.velletor.romantic.saudimusic;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3
    implements Runnable
{

    final Audio98157 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnable3(Audio98157 audio, ScrollView view)
    {
        super();
        activity = audio;
        scrollView = view;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
