package com.velletor.romantic.saudimusic;

/** What happens when a track or the playlist ends. */
enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS
}
