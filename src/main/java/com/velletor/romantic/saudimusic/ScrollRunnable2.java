/*
 * Scrolls the track-info ScrollView to x 0 and y trackInfoScrollY. The runnables that open the
 * track-info dialog set that offset to 0 beforehand.
 */
package com.velletor.romantic.saudimusic;

import android.widget.ScrollView;

final class ScrollRunnable2
    implements Runnable
{

    public final void run()
    {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }

    final Audio98148 audio;
    final ScrollView scrollView;

    ScrollRunnable2(Audio98148 audio98148, ScrollView scrollview)
    {
        audio = audio98148;
        scrollView = scrollview;
    }
}
