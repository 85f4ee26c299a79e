package com.velletor.romantic.saudimusic;

/** The life of a load or expand task. */
enum TaskState {
    PENDING, RUNNING, FINISHED, CANCELLED
}
