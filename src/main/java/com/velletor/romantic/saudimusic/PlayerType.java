package com.velletor.romantic.saudimusic;

import java.util.Locale;

/** The kind of a track: bundled with the app, a remote file, or a live stream. */
enum PlayerType {
    ASSET, REMOTE, STREAM;

    /** The type a track array names: "asset", "remote" or "stream". */
    static PlayerType parse(String aName) {
        return valueOf(aName.toUpperCase(Locale.US));
    }

    boolean isLiveStream() {
        return this == STREAM;
    }
}
