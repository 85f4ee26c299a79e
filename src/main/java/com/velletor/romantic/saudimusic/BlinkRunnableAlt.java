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
        if(activity.blinkView != null)
        {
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
