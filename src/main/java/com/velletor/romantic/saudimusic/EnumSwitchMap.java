/*
 * Holds, for each of four enums, an array indexed by a constant's ordinal that gives that constant
 * a fixed case number starting at 1. A switch can then branch on small ints that do not depend on
 * the enum's declaration order. Slots for constants not listed stay 0, which no case matches.
 */
package com.velletor.romantic.saudimusic;

final class EnumSwitchMap {
    /**
     * This array is created in its initializer, which runs before the static block that fills it.
     */
    static final int[] $SwitchMap$com$velletor$romantic$saudimusic$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$velletor$romantic$saudimusic$PlaylistError;
    static final int[] $SwitchMap$com$velletor$romantic$saudimusic$PlayerState;
    static final int[] $SwitchMap$com$velletor$romantic$saudimusic$RepeatMode;

    static {
        // Each NoSuchFieldError catch lets class loading go on when a constant no longer exists at
        // run time. The missing constant's slot simply stays 0.
        try {
            $SwitchMap$com$velletor$romantic$saudimusic$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$velletor$romantic$saudimusic$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        // For example, if ERROR_LOADING has ordinal 0, slot 0 holds 2 and a switch on that error
        // takes case 2.
        $SwitchMap$com$velletor$romantic$saudimusic$PlaylistError = new int[PlaylistError.values().length];
        try {
            $SwitchMap$com$velletor$romantic$saudimusic$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$velletor$romantic$saudimusic$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$velletor$romantic$saudimusic$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError unused) {
        }
        $SwitchMap$com$velletor$romantic$saudimusic$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$velletor$romantic$saudimusic$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$velletor$romantic$saudimusic$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$velletor$romantic$saudimusic$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$velletor$romantic$saudimusic$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError unused) {
        }
        $SwitchMap$com$velletor$romantic$saudimusic$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$velletor$romantic$saudimusic$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$velletor$romantic$saudimusic$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$velletor$romantic$saudimusic$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError unused) {
        }
    }
}
