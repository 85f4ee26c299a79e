package com.velletor.romantic.saudimusic;

/** The failures a playlist manager reports. */
enum PlaylistError {
    ERROR_LOADING, ERROR_EXPANDING, ERROR_SAVING
}
