package com.velletor.romantic.saudimusic;

/** Formats playback times for the time labels. */
final class TimeFormatter {

    /** Milliseconds as m:ss, or h:mm:ss from one hour on: 75000 gives "1:15". */
    static String format(int millis) {
        int seconds = millis / 1000;
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        return hours > 0 ? String.format("%d:%02d:%02d", hours, minutes, seconds % 60)
                : String.format("%d:%02d", minutes, seconds % 60);
    }
}
