package com.velletor.romantic.saudimusic;

/** How a playlist is built from its sources. */
enum PlaylistCreateMode {
    AUTOMATIC
}
