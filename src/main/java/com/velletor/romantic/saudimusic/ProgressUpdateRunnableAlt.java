/*
 * Copies the service's current position into the seek bar and time label. While playing, it
 * reposts the activity's seekBarUpdater after 1000 ms, so updates tick once a second until
 * playback stops.
 */
package com.velletor.romantic.saudimusic;

final class ProgressUpdateRunnableAlt
    implements Runnable
{

    final Audio98158 activity;

    ProgressUpdateRunnableAlt(Audio98158 audio)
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
                int position = activity.audioService.getCurrentPosition();
                // -1 is passed to the bar unchanged, but the label reads 0:00.
                if(position != -1)
                {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                } else
                {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime("0:00");
                }
                if(activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.seekBarUpdater, 1000L);
            }
    }
}
