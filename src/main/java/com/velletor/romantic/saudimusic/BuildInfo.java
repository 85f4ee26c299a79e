package com.velletor.romantic.saudimusic;

/** What the app is built with, for the about dialog. */
final class BuildInfo {

    static String getBuiltWith() {
        return "ActionBarSherlock";
    }
}
