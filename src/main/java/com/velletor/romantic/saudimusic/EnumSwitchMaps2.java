/*
 * Lookup tables that map each enum constant's ordinal to a small case number, one array each for
 * PlayOrder, PlaylistError, PlayerState and RepeatMode, so a switch can branch on plain ints. Each
 * array is sized from values().length and filled once, in listing order starting at 1, in the
 * static initializer. Any constant without an entry keeps 0, which matches no case.
 */
package com.velletor.romantic.saudimusic;

final class EnumSwitchMaps2 {
    /**
     * Index by ordinal: SHUFFLE's slot holds 2, SEQUENTIAL's holds 1.
     */
    static final int[] $SwitchMap$com$velletor$romantic$saudimusic$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$velletor$romantic$saudimusic$PlaylistError;
    static final int[] $SwitchMap$com$velletor$romantic$saudimusic$PlayerState;
    static final int[] $SwitchMap$com$velletor$romantic$saudimusic$RepeatMode;

    static {
        // Each write catches NoSuchFieldError, so a constant missing at run time leaves its slot
        // at 0 instead of failing class initialization.
        try {
            $SwitchMap$com$velletor$romantic$saudimusic$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$velletor$romantic$saudimusic$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        // The later arrays are allocated here, each just before its own entries are written.
        $SwitchMap$com$velletor$romantic$saudimusic$PlaylistError = new int[PlaylistError.values().length];
        try {
            $SwitchMap$com$velletor$romantic$saudimusic$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$velletor$romantic$saudimusic$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$velletor$romantic$saudimusic$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // Preparing 1, Stopped 2, Playing 3, Paused 4.
        $SwitchMap$com$velletor$romantic$saudimusic$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$velletor$romantic$saudimusic$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$velletor$romantic$saudimusic$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$velletor$romantic$saudimusic$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$velletor$romantic$saudimusic$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        // OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
        $SwitchMap$com$velletor$romantic$saudimusic$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$velletor$romantic$saudimusic$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$velletor$romantic$saudimusic$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$velletor$romantic$saudimusic$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
