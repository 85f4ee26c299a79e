/*
 * Self-rescheduling progress refresher for an Audio98148 screen. It copies the service's current
 * position into the seek bar and time label, and it posts progressUpdater again after 1000 ms
 * while the service is playing. Once playback stops the chain ends until something posts
 * progressUpdater again.
 */
package com.velletor.romantic.saudimusic;

final class ProgressUpdater5
    implements Runnable
{

    ProgressUpdater5(Audio98148 audio98148)
    {
        audio = audio98148;
    }

    public final void run()
    {
        if (audio.audioService == null)
        {
            return;
        }
        if (audio.seekBar != null)
        {
            // A position of -1 is still set on the bar, while the label falls back to "0:00".
            int i = audio.audioService.getCurrentPosition();
            if (i != -1)
            {
                audio.seekBar.setProgress(i);
                audio.setCurrentTimeText(TimeFormatter.format(i));
            } else
            {
                audio.seekBar.setProgress(i);
                audio.setCurrentTimeText("0:00");
            }
            if (audio.audioService.isPlaying())
            {
                // The progressUpdater field is posted rather than this, so the runnable held in
                // that field continues the chain.
                audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
            }
        }
    }

    final Audio98148 audio;
}
