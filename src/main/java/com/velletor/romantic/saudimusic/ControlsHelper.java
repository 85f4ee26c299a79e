package com.velletor.romantic.saudimusic;

import android.os.Handler;

/**
 * Blinks the current time while playback is paused: runs the screen's blink runnable, which
 * flips the time view's visibility, every half second until stopped.
 */
final class ControlsHelper implements Runnable {

    private static final long BLINK_INTERVAL = 500L;

    private final Handler handler = new Handler();
    private final Runnable blink;
    private boolean blinking;

    ControlsHelper(Runnable blink) {
        this.blink = blink;
    }

    void startBlinking() {
        if (!blinking) {
            blinking = true;
            handler.postDelayed(this, BLINK_INTERVAL);
        }
    }

    void stopBlinking() {
        blinking = false;
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        blink.run();
        if (blinking) {
            handler.postDelayed(this, BLINK_INTERVAL);
        }
    }
}
