/*
 * Lookup tables map each listed constant of PlayOrder, PlaylistStatus, PlayerState and RepeatMode
 * to a case number starting at 1, so a switch can test plain ints. The tables are sized by
 * values().length, so any ordinal indexes them without overflow. The static initializer fills them
 * once, on first use of the class, and every unlisted slot stays 0.
 */
package com.velletor.romantic.saudimusic;

final class PlaybackEnumSwitchMap
{

    PlaybackEnumSwitchMap()
    {
    }

    /**
     * PlayOrder maps SEQUENTIAL to 1 and SHUFFLE to 2. This array exists before the static block
     * runs, while the other three are created inside it, each before its first assignment.
     */
    static final int[] $SwitchMap$com$velletor$romantic$saudimusic$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$velletor$romantic$saudimusic$PlaylistStatus;
    static final int[] $SwitchMap$com$velletor$romantic$saudimusic$PlayerState;
    static final int[] $SwitchMap$com$velletor$romantic$saudimusic$RepeatMode;

    static
    {
        try
        {
            // A NoSuchFieldError from a constant missing at run time is caught per slot, so only
            // that slot keeps 0 and the later assignments still run.
            $SwitchMap$com$velletor$romantic$saudimusic$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        // PlaylistStatus maps ERROR_SAVING to 1, ERROR_LOADING to 2 and ERROR_EXPANDING to 3.
        $SwitchMap$com$velletor$romantic$saudimusic$PlaylistStatus = new int[PlaylistStatus.values().length];
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) { }
        // PlayerState maps Preparing to 1, Stopped to 2, Playing to 3 and Paused to 4; for
        // example, Stopped.ordinal() indexes the value 2.
        $SwitchMap$com$velletor$romantic$saudimusic$PlayerState = new int[PlayerState.values().length];
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) { }
        // RepeatMode maps OFF to 1, ONE_TRACK to 2 and ALL_TRACKS to 3.
        $SwitchMap$com$velletor$romantic$saudimusic$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) { }
    }
}
