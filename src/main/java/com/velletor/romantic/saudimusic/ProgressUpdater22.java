/*
 * Refreshes a PlaylistActivity's progress bar and time label from the AudioService position. While
 * the service is playing, it posts activity.progressRunnable again after 1000 ms, so updates stop
 * once isPlaying turns false.
 */
package com.velletor.romantic.saudimusic;

final class ProgressUpdater22
    implements Runnable
{

    @Override
    public final void run()
    {
        if(activity.audioService != null)
        {
            if(activity.progressBar != null)
            {
                int position = activity.audioService.getPosition();
                // A position of -1 is still passed to setProgress, but the label reads 0:00. Any
                // other value is formatted by access$3000.
                if(position != -1)
                {
                    activity.progressBar.setProgress(position);
                    activity.setTimeText(PlaylistActivity.access$3000(position));
                } else
                {
                    activity.progressBar.setProgress(position);
                    activity.setTimeText("0:00");
                }
                // postDelayed on the bar queues the next run on the UI thread. Nothing is posted
                // when playback is not active.
                if(activity.audioService.isPlaying())
                    activity.progressBar.postDelayed(activity.progressRunnable, 1000L);
            } else
            {
                // Without a progress bar only the static access$4000 runs, and no further update
                // is scheduled.
                PlaylistActivity owner = activity;
                PlaylistActivity.access$4000();
            }
        }
    }

    final PlaylistActivity activity;

    ProgressUpdater22(PlaylistActivity playlistactivity)
    {
        activity = playlistactivity;
    }
}
