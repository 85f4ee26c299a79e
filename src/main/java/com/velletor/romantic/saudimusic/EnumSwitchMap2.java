/*
 * Holds lookup tables that turn enum constants into fixed case numbers for switch statements over
 * PlayOrder, PlaylistError, PlayerState and RepeatMode. Each array is indexed by a constant's
 * ordinal() and holds 1, 2, 3 or 4 in the listed order, so a switch on these numbers keeps working
 * even if an enum's declaration order changes. Slots for constants that are not listed stay 0,
 * which matches no case.
 */
package com.velletor.romantic.saudimusic;

final class EnumSwitchMap2
{

    /**
     * Example: PlayOrder.SHUFFLE.ordinal() indexes a slot holding 2, whatever that ordinal is. The
     * length follows values().length, so any added constant gets a slot holding 0.
     */
    static final int $SwitchMap$com$velletor$romantic$saudimusic$PlayOrder[];
    static final int $SwitchMap$com$velletor$romantic$saudimusic$PlaylistError[];
    static final int $SwitchMap$com$velletor$romantic$saudimusic$PlayerState[];
    static final int $SwitchMap$com$velletor$romantic$saudimusic$RepeatMode[];

    static 
    {
        $SwitchMap$com$velletor$romantic$saudimusic$PlayOrder = new int[PlayOrder.values().length];
        // Each assignment is wrapped on its own, so a constant missing when the class initialises
        // raises NoSuchFieldError that skips only its own slot instead of failing the whole static
        // initialiser.
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        $SwitchMap$com$velletor$romantic$saudimusic$PlaylistError = new int[PlaylistError.values().length];
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
        $SwitchMap$com$velletor$romantic$saudimusic$PlayerState = new int[PlayerState.values().length];
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError e) { }
        $SwitchMap$com$velletor$romantic$saudimusic$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
    }
}
