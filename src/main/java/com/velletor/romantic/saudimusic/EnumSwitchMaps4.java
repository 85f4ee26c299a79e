/*
 * Holds one lookup array per enum (PlayOrder, PlaylistError, PlayerState, RepeatMode), mapping a
 * constant's ordinal() to a fixed case number starting at 1. A switch can index an array with
 * ordinal() and branch on the result, so the case numbers stay correct even if the enum's order
 * changes. Each array is sized to the enum's current value count, and constants not listed here
 * read 0.
 */
package com.velletor.romantic.saudimusic;

final class EnumSwitchMaps4
{

    /**
     * Unlike the other three arrays, this one is built in its field initializer; SEQUENTIAL always
     * maps to 1 and SHUFFLE to 2, whatever their ordinals are.
     */
    static final int $SwitchMap$com$velletor$romantic$saudimusic$PlayOrder[] = new int[PlayOrder.values().length];
    static final int $SwitchMap$com$velletor$romantic$saudimusic$PlaylistError[];
    static final int $SwitchMap$com$velletor$romantic$saudimusic$PlayerState[];
    static final int $SwitchMap$com$velletor$romantic$saudimusic$RepeatMode[];

    static 
    {
        // Each assignment has its own empty catch, so if a constant is missing at run time only
        // its slot stays 0 and the later slots still fill.
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror1) { }
        // The array is allocated outside the try blocks; writing into a null array would throw
        // NullPointerException, which these catches do not handle.
        $SwitchMap$com$velletor$romantic$saudimusic$PlaylistError = new int[PlaylistError.values().length];
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror2) { }
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror3) { }
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror4) { }
        // Preparing, Stopped, Playing and Paused map to 1 through 4 in that order; any other
        // PlayerState value reads 0 and matches no case.
        $SwitchMap$com$velletor$romantic$saudimusic$PlayerState = new int[PlayerState.values().length];
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror5) { }
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror6) { }
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror7) { }
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError nosuchfielderror8) { }
        // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3; a RepeatMode value added later reads 0.
        $SwitchMap$com$velletor$romantic$saudimusic$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror9) { }
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror10) { }
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror11) { }
    }
}
