/*
 * Toggles a blinking view of an AudioPlayerActivity. Each run shows blinkView if blinkVisible is
 * true and hides it otherwise, then flips blinkVisible for the next run.
 */
package com.velletor.romantic.saudimusic;

final class BlinkRunnable2
    implements Runnable
{

    @Override
    public final void run()
    {
        boolean off = false;
        if(activity.blinkView != null)
        {
            // Visibility 0 is View.VISIBLE and 4 is View.INVISIBLE, so the view keeps its layout
            // space while hidden.
            if(activity.blinkVisible)
                activity.blinkView.setVisibility(0);
            else
                activity.blinkView.setVisibility(4);
            boolean next;
            if(!activity.blinkVisible)
                next = true;
            else
                next = off;
            activity.blinkVisible = next;
        }
    }

    final AudioPlayerActivity activity;

    BlinkRunnable2(AudioPlayerActivity audioplayeractivity)
    {
        activity = audioplayeractivity;
    }
}
