/*
 * Scrolls the given ScrollView back to the vertical offset stored in trackInfoScrollY, keeping x
 * at 0.
 */
package com.velletor.romantic.saudimusic;

import android.widget.ScrollView;

final class ScrollRunnable
    implements Runnable
{

    ScrollRunnable(Audio98140 audio98140, ScrollView scrollview)
    {
        activity = audio98140;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        // The offset is read when run executes, not at construction, so later changes to
        // trackInfoScrollY take effect.
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

    final Audio98140 activity;
    final ScrollView scrollView;
}
