package com.velletor.romantic.saudimusic;

import android.content.Context;
import android.preference.PreferenceManager;

/** The player preferences the screens read on start. */
final class PodcastPreferences {

    /** The player type stored under PLAYER_TYPE in the default preferences, STREAM if none. */
    static PlayerType getPlayerType(Context context) {
        return PlayerType.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("PLAYER_TYPE", PlayerType.STREAM.name()));
    }
}
