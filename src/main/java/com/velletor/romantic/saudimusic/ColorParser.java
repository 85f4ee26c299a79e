package com.velletor.romantic.saudimusic;

import android.graphics.Color;

/** Parses the screens' colour strings. */
final class ColorParser {

    /** "#rrggbb", "#aarrggbb" or a colour name; throws IllegalArgumentException otherwise. */
    static int parseColor(String color) {
        return Color.parseColor(color);
    }
}
