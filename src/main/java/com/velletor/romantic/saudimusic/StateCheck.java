package com.velletor.romantic.saudimusic;

/**
 * Simple status check.
 */
public interface StateCheck {
    /**
     * Checks the state of this instance.
     *
     * @return Ready state status
     */
    boolean isReady();
}
