package com.velletor.romantic.saudimusic;

import android.view.View;

final class BlinkRunnableAlt
    implements Runnable
{

    final Audio98158 activity;

    BlinkRunnableAlt(Audio98158 audio)
    {
        super();
        activity = audio;
    }

    @Override
    public final void run()
    {
        // Applies the current flag, then flips it. Repeated runs alternate VISIBLE and
        // INVISIBLE, and INVISIBLE keeps the view's space. The runnable does not repost
        // itself.
        if(activity.currentTimeView != null)
        {
            if(activity.pendingPlay)
                activity.currentTimeView.setVisibility(View.VISIBLE);
            else
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            boolean next;
            if(!activity.pendingPlay)
                next = true;
            else
                next = false;
            activity.pendingPlay = next;
        }
    }
}
