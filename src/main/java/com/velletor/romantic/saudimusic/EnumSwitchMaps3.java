/*
 * Lookup tables that turn the ordinal of each PlayOrder, PlaylistError, PlayerState and RepeatMode
 * constant into a fixed case number starting at 1. A switch reads table[value.ordinal()] and
 * branches on that number, so reordering an enum does not change which branch runs. Each table is
 * sized to its enum's values().length, so every ordinal is a valid index. Any constant not listed
 * keeps slot 0, which matches no case.
 */
package com.velletor.romantic.saudimusic;

final class EnumSwitchMaps3
{

    /**
     * PlayOrder: SEQUENTIAL maps to 1 and SHUFFLE to 2.
     */
    static final int $SwitchMap$com$velletor$romantic$saudimusic$PlayOrder[];
    /**
     * PlaylistError: ERROR_SAVING maps to 1, ERROR_LOADING to 2 and ERROR_EXPANDING to 3.
     */
    static final int $SwitchMap$com$velletor$romantic$saudimusic$PlaylistError[];
    /**
     * PlayerState: Preparing maps to 1, Stopped to 2, Playing to 3 and Paused to 4. For example,
     * if Playing had ordinal 2, slot 2 would hold 3.
     */
    static final int $SwitchMap$com$velletor$romantic$saudimusic$PlayerState[];
    /**
     * RepeatMode: OFF maps to 1, ONE_TRACK to 2 and ALL_TRACKS to 3.
     */
    static final int $SwitchMap$com$velletor$romantic$saudimusic$RepeatMode[];

    /**
     * Each store is wrapped separately. A NoSuchFieldError for a missing constant leaves only that
     * slot at 0, and the rest of the initialisation continues.
     */
    static 
    {
        $SwitchMap$com$velletor$romantic$saudimusic$PlayOrder = new int[PlayOrder.values().length];
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        $SwitchMap$com$velletor$romantic$saudimusic$PlaylistError = new int[PlaylistError.values().length];
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        $SwitchMap$com$velletor$romantic$saudimusic$PlayerState = new int[PlayerState.values().length];
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        $SwitchMap$com$velletor$romantic$saudimusic$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
    }
}
