package com.velletor.romantic.saudimusic;

import android.view.View;

/**
 * Each run flips currentTimeView between shown and hidden, so repeated runs make it blink.
 */
final class VisibilityBlinkTask
    implements Runnable
{

    VisibilityBlinkTask(Audio98140 audio98140)
    {
        activity = audio98140;
    }

    @Override
    public final void run()
    {
        if (activity.timeCurrentView != null)
        {
            // Using INVISIBLE rather than GONE keeps the view's space, so the layout does not
            // shift while blinking.
            if (activity.timeViewShown)
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            else
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            boolean shown;
            if (!activity.timeViewShown)
                shown = true;
            else
                shown = false;
            activity.timeViewShown = shown;
        }
    }

    final Audio98140 activity;
}
