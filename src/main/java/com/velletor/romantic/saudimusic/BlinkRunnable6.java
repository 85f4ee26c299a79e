/*
 * Toggles the activity's blink view once per run, applying blinkShow and then inverting it, so
 * repeated posts alternate shown and hidden.
 */
package com.velletor.romantic.saudimusic;

final class BlinkRunnable6
    implements Runnable
{

    final Audio98157 activity;

    BlinkRunnable6(Audio98157 audio)
    {
        super();
        activity = audio;
    }

    @Override
    public final void run()
    {
        if(activity.blinkView != null)
        {
            // 0 is View.VISIBLE and 4 is View.INVISIBLE, which keeps the view's layout space.
            if(activity.blinkShow)
                activity.blinkView.setVisibility(0);
            else
                activity.blinkView.setVisibility(4);
            boolean next;
            if(!activity.blinkShow)
                next = true;
            else
                next = false;
            activity.blinkShow = next;
        }
    }
}
