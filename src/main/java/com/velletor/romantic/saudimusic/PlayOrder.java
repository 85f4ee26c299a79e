package com.velletor.romantic.saudimusic;

/** The order in which a playlist's tracks are played. */
enum PlayOrder {
    SEQUENTIAL, SHUFFLE
}
