package com.velletor.romantic.saudimusic;

import android.view.View;

final class BlinkRunnable5 implements Runnable {
    final Audio98150 audio;

    BlinkRunnable5(Audio98150 audio) {
        this.audio = audio;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Each run shows or hides the time view and flips blinkVisible, so runs alternate.
        // INVISIBLE keeps the layout space. With no view, nothing flips.
        boolean nextVisible = false;
        if (this.audio.currentTimeView != null) {
            if (this.audio.blinkVisible) {
                this.audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            if (!this.audio.blinkVisible) {
                nextVisible = true;
            }
            this.audio.blinkVisible = nextVisible;
        }
    }
}
