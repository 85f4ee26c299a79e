/*
 * Self-rescheduling tick for Audio98140 that copies the service's playback position into the seek
 * bar and the current-time label. It reposts activity.progressRunnable one second later only while
 * the service is playing, so the loop ends when playback stops.
 */
package com.velletor.romantic.saudimusic;

final class ProgressUpdater
    implements Runnable
{

    ProgressUpdater(Audio98140 audio98140)
    {
        activity = audio98140;
    }

    @Override
    public final void run()
    {
        if (activity.audioService != null)
            if (activity.seekBar != null)
            {
                int i = activity.audioService.getCurrentPosition();
                // A position of -1 is still passed to the seek bar, but the label shows "0:00"
                // instead of a formatted value.
                if (i != -1)
                {
                    activity.seekBar.setProgress(i);
                    activity.setCurrentTime(TimeFormatter.format(i));
                } else
                {
                    activity.seekBar.setProgress(i);
                    activity.setCurrentTime("0:00");
                }
                if (activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
            }
    }

    final Audio98140 activity;
}
