/*
 * Runnable bound to an Audio98149 screen that flips that screen's current-time label between shown
 * and hidden each time it is run, and writes the new state back into currentTimeHidden so the next
 * run reverses it. It does nothing while the label view is null.
 */
package com.velletor.romantic.saudimusic;

final class BlinkRunnable23
    implements Runnable
{

    BlinkRunnable23(Audio98149 audio98149)
    {
        audio = audio98149;
    }

    // Toggles the current-time label between visible and invisible on each run
    public final void run()
    {
        if (audio.currentTimeView != null)
        {
            if (audio.currentTimeHidden)
            {
                // 0 is View.VISIBLE and 4 below is View.INVISIBLE, which keeps the label's space,
                // so the layout stays put while the label blinks.
                audio.currentTimeView.setVisibility(0);
            } else
            {
                audio.currentTimeView.setVisibility(4);
            }
            Audio98149 audio98149 = audio;
            boolean flag;
            // flag becomes the negation of the old currentTimeHidden, so the flag always matches
            // the visibility just set.
            if (!audio.currentTimeHidden)
            {
                flag = true;
            } else
            {
                flag = false;
            }
            audio98149.currentTimeHidden = flag;
        }
    }

    final Audio98149 audio;
}
