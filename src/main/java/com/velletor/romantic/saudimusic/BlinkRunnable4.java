package com.velletor.romantic.saudimusic;

import android.view.View;

final class BlinkRunnable4
    implements Runnable
{

    BlinkRunnable4(Audio98148 audio98148)
    {
        audio = audio98148;
    }

    // Toggles the current-time label between visible and invisible on each run
    public final void run()
    {
        // With a null view nothing happens, and currentTimeHidden keeps its value.
        if (audio.currentTimeView != null)
        {
            if (audio.currentTimeHidden)
            {
                // INVISIBLE rather than GONE keeps the label's space, so the layout does not shift
                // while blinking.
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else
            {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            boolean hidden;
            if (!audio.currentTimeHidden)
            {
                hidden = true;
            } else
            {
                hidden = false;
            }
            audio.currentTimeHidden = hidden;
        }
    }

    final Audio98148 audio;
}
