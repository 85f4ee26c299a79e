package com.velletor.romantic.saudimusic;

/** The state of the playback service. */
enum PlayerState {
    Stopped, Preparing, Playing, Paused
}
