/*
 * Refreshes the seek bar and time label from the service's position. While the service plays, it
 * reposts activity.progressUpdater after 1000 ms, so the updates end once playback stops.
 */
package com.velletor.romantic.saudimusic;

final class ProgressUpdateRunnable3
    implements Runnable
{

    final Audio98157 activity;

    ProgressUpdateRunnable3(Audio98157 audio)
    {
        super();
        activity = audio;
    }

    @Override
    public final void run()
    {
        if(activity.audioService != null)
            if(activity.seekBar != null)
            {
                int position = activity.audioService.getPosition();
                // A position of -1 still goes to setProgress, but the label reads 0:00 instead of
                // a formatted value.
                if(position != -1)
                {
                    activity.seekBar.setProgress(position);
                    activity.setTimeText(Audio98157.formatTime(position));
                } else
                {
                    activity.seekBar.setProgress(position);
                    activity.setTimeText("0:00");
                }
                if(activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
            } else
            {
                // With no seek bar, the player state is refreshed instead and nothing is reposted.
                Audio98157.refreshPlayerState();
            }
    }
}
