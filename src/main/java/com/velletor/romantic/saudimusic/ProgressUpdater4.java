/*
 * Copies the audio service's position into the owner's seek bar and position text, then reposts
 * owner.progressUpdater one second later while the service is playing, so updates stop once
 * playback stops. Without a service it does nothing; without a seek bar it only calls access$4000.
 */
package com.velletor.romantic.saudimusic;

final class ProgressUpdater4 implements Runnable {
    final Audio98147 owner;

    ProgressUpdater4(Audio98147 audio) {
        owner = audio;
    }

    @Override
    public final void run() {
        if (owner.audioService != null) {
            if (owner.seekBar != null) {
                int position = owner.audioService.getPosition();
                // A position of -1 still goes to the seek bar, but the text shows "0:00" instead
                // of a formatted time.
                if (position != -1) {
                    owner.seekBar.setProgress(position);
                    owner.setPositionText(Audio98147.access$3000(position));
                } else {
                    owner.seekBar.setProgress(position);
                    owner.setPositionText("0:00");
                }
                if (owner.audioService.isPlaying()) {
                    // The repost is queued on the seek bar's handler, so it runs on the UI thread.
                    owner.seekBar.postDelayed(owner.progressUpdater, 1000L);
                }
            } else {
                Audio98147 audio = owner;
                Audio98147.access$4000();
            }
        }
    }
}
