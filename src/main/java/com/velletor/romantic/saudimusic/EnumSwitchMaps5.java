/*
 * Holds four lookup tables, for PlayOrder, PlaylistError, PlayerState and RepeatMode. Each table
 * turns a constant's ordinal into a case number, counting from 1 in the order the constants are
 * listed below. Every table is sized to its enum's values().length and filled once, when this
 * class is first initialised.
 */
package com.velletor.romantic.saudimusic;

final class EnumSwitchMaps5 {
    /**
     * Sized from the enum as loaded at run time, so the table fits even if constants are added;
     * slots for constants not named below stay 0.
     */
    static final int[] $SwitchMap$com$velletor$romantic$saudimusic$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$velletor$romantic$saudimusic$PlaylistError;
    static final int[] $SwitchMap$com$velletor$romantic$saudimusic$PlayerState;
    static final int[] $SwitchMap$com$velletor$romantic$saudimusic$RepeatMode;

    static  {
        // Each store has its own try, so a constant missing at run time (NoSuchFieldError) leaves
        // only its own slot at 0 and the remaining stores still run.
        try {
            $SwitchMap$com$velletor$romantic$saudimusic$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try {
            $SwitchMap$com$velletor$romantic$saudimusic$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        // Each table is independent, so creating this one after PlayOrder is filled imposes no
        // order between them.
        $SwitchMap$com$velletor$romantic$saudimusic$PlaylistError = new int[PlaylistError.values().length];
        try {
            $SwitchMap$com$velletor$romantic$saudimusic$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try {
            $SwitchMap$com$velletor$romantic$saudimusic$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        try {
            $SwitchMap$com$velletor$romantic$saudimusic$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) { }
        $SwitchMap$com$velletor$romantic$saudimusic$PlayerState = new int[PlayerState.values().length];
        try {
            // Example: if Preparing has ordinal 0, slot 0 becomes 1 and Paused's slot becomes 4;
            // any PlayerState constant not listed maps to 0.
            $SwitchMap$com$velletor$romantic$saudimusic$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try {
            $SwitchMap$com$velletor$romantic$saudimusic$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        try {
            $SwitchMap$com$velletor$romantic$saudimusic$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) { }
        try {
            $SwitchMap$com$velletor$romantic$saudimusic$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) { }
        $SwitchMap$com$velletor$romantic$saudimusic$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$velletor$romantic$saudimusic$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try {
            $SwitchMap$com$velletor$romantic$saudimusic$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        try {
            $SwitchMap$com$velletor$romantic$saudimusic$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) { }
    }
}
