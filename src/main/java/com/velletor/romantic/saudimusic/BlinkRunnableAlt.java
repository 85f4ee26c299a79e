package com.velletor.romantic.saudimusic;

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
        // Applies the current flag, then flips it. Repeated runs alternate VISIBLE (0) and
        // INVISIBLE (4), and INVISIBLE keeps the view's space. The runnable does not repost
        // itself.
        if(activity.currentTimeView != null)
        {
            if(activity.pendingPlay)
                activity.currentTimeView.setVisibility(0);
            else
                activity.currentTimeView.setVisibility(4);
            boolean next;
            if(!activity.pendingPlay)
                next = true;
            else
                next = false;
            activity.pendingPlay = next;
        }
    }
}
