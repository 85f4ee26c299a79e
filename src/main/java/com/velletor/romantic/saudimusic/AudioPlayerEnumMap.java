/*
 * Builds four static int tables. Each translates the ordinal of a PlayOrder, PlaylistError,
 * PlayerState or RepeatMode constant into a small case number starting at 1, so a lookup by
 * ordinal gives a fixed int to branch on. The tables are filled once, in the static initializer,
 * when the class is first used. Any slot not assigned keeps Java's default of 0.
 */
package com.velletor.romantic.saudimusic;

final class AudioPlayerEnumMap
{

    /**
     * Sized by PlayOrder.values().length, so every constant has a slot. SEQUENTIAL maps to 1 and
     * SHUFFLE to 2, and any other constant reads as 0.
     */
    static final int $SwitchMap$com$velletor$romantic$saudimusic$PlayOrder[] = new int[PlayOrder.values().length];
    static final int $SwitchMap$com$velletor$romantic$saudimusic$PlaylistError[];
    static final int $SwitchMap$com$velletor$romantic$saudimusic$PlayerState[];
    static final int $SwitchMap$com$velletor$romantic$saudimusic$RepeatMode[];

    static 
    {
        // Each assignment has its own try. A NoSuchFieldError for one constant then skips only
        // that entry, and the rest of the table is still filled. The skipped slot stays 0.
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) { }
        // Allocated here rather than at its declaration, after the PlayOrder entries are done.
        // ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING become 1, 2 and 3.
        $SwitchMap$com$velletor$romantic$saudimusic$PlaylistError = new int[PlaylistError.values().length];
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignored) { }
        // PlayerState cases are Preparing 1, Stopped 2, Playing 3 and Paused 4. For example, if
        // Paused had ordinal 0, slot 0 would hold 4.
        $SwitchMap$com$velletor$romantic$saudimusic$PlayerState = new int[PlayerState.values().length];
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError ignored) { }
        // RepeatMode cases are OFF 1, ONE_TRACK 2 and ALL_TRACKS 3.
        $SwitchMap$com$velletor$romantic$saudimusic$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$velletor$romantic$saudimusic$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignored) { }
    }
}
