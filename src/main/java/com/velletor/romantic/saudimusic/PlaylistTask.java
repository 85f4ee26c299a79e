package com.velletor.romantic.saudimusic;

/** A playlist load or save (PlaylistStore) or build (PlaylistExpander). */
abstract class PlaylistTask {

    /** The task's state; CANCELLED may be set from another thread. */
    volatile TaskState state = TaskState.PENDING;

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    boolean isPending() {
        return state == TaskState.PENDING;
    }

    boolean isRunning() {
        return state == TaskState.RUNNING;
    }
}
