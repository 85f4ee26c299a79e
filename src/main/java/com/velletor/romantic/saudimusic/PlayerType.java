package com.velletor.romantic.saudimusic;

/** The kind of a track: bundled with the app, a remote file, or a live stream. */
enum PlayerType {
    ASSET, REMOTE, STREAM;

    boolean isLiveStream() {
        return this == STREAM;
    }
}
