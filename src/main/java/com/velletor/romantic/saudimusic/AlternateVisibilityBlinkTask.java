package com.velletor.romantic.saudimusic;

import android.view.View;

/**
 * Each run flips currentTimeView between shown and hidden, so repeated runs make it blink.
 */
final class AlternateVisibilityBlinkTask
    implements Runnable
{

    AlternateVisibilityBlinkTask(Audio98141 audio98141)
    {
        activity = audio98141;
    }

    @Override
    public final void run()
    {
        if (activity.currentTimeView != null)
        {
            // Using INVISIBLE rather than GONE keeps the view's space, so the layout does not
            // shift while blinking.
            if (activity.timeViewShown)
                activity.currentTimeView.setVisibility(View.VISIBLE);
            else
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            boolean shown;
            if (!activity.timeViewShown)
                shown = true;
            else
                shown = false;
            activity.timeViewShown = shown;
        }
    }

    final Audio98141 activity;
}
