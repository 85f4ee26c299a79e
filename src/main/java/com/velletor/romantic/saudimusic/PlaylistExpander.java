package com.velletor.romantic.saudimusic;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a playlist. A screen makes one from its path and, when the playlist needs no manager,
 * from its four track arrays; a playlist manager expands a playlist by copying it and adding the
 * tracks of the arrays. The path "Folder/name" is the playlist's id, and its folder is where the
 * bundled tracks lie in the assets. A manager may cancel a build from another thread.
 */
class PlaylistExpander extends PlaylistTask {

    private String id;
    private String title;
    private String subtitle;
    private String description;
    private String artwork;
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private final List<AudioItem> tracks = new ArrayList<AudioItem>();
    private final List<String[]> sources = new ArrayList<String[]>();

    /** A screen's builder. */
    PlaylistExpander(Context aContext) {
    }

    /** A manager's builder for the playlist with this id and title. */
    PlaylistExpander(String aId, String aTitle) {
        id = aId;
        title = aTitle;
    }

    /** The path "Folder/name": the playlist's id, its folder and, by the name, its title. */
    PlaylistExpander setPath(String aPath) {
        id = aPath;
        title = aPath.substring(aPath.lastIndexOf('/') + 1);
        return this;
    }

    /** Adds the tracks of the four string arrays, one track per file. */
    PlaylistExpander setSources(Context aContext, int aFilesResId, int aTitlesResId,
            int aDescriptionsResId, int aTypesResId) {
        Resources res = aContext.getResources();
        return addTracks(res.getStringArray(aFilesResId), res.getStringArray(aTitlesResId),
                res.getStringArray(aDescriptionsResId), res.getStringArray(aTypesResId));
    }

    /** A stand-in: the owning screen's class name, which the playlist does not keep. */
    PlaylistExpander setOwner(String aClassName) {
        return this;
    }

    /** A stand-in: AUTOMATIC is the only mode, the tracks coming from the arrays as they are. */
    PlaylistExpander setCreateMode(PlaylistCreateMode aMode) {
        return this;
    }

    PlaylistExpander setPlayOrder(PlayOrder aOrder) {
        playOrder = aOrder;
        return this;
    }

    PlaylistExpander setRepeatMode(RepeatMode aMode) {
        repeatMode = aMode;
        return this;
    }

    /** Tracks the playlist already holds; they come before the added ones. */
    PlaylistExpander withTracks(List<AudioItem> aTracks) {
        if (aTracks != null)
            tracks.addAll(aTracks);
        return this;
    }

    PlaylistExpander withSubtitle(String aSubtitle) {
        subtitle = aSubtitle;
        return this;
    }

    PlaylistExpander withDescription(String aDescription) {
        description = aDescription;
        return this;
    }

    PlaylistExpander withArtwork(String aArtwork) {
        artwork = aArtwork;
        return this;
    }

    /**
     * Tracks to add, one per file, each with the title, description and type ("asset",
     * "remote" or "stream") at the same index.
     */
    PlaylistExpander addTracks(String[] aFiles, String[] aTitles, String[] aDescriptions,
            String[] aTypes) {
        for (int i = 0; i < aFiles.length; i++)
            sources.add(new String[]{aFiles[i], aTitles[i], aDescriptions[i], aTypes[i]});
        return this;
    }

    /** The playlist, or null when the build was cancelled. */
    Playlist build() {
        if (isCancelled())
            return null;
        state = TaskState.RUNNING;
        List<AudioItem> items = new ArrayList<AudioItem>(tracks);
        for (String[] source : sources) {
            if (isCancelled())
                return null;
            items.add(new AudioItem(source[0], source[1], source[2], PlayerType.parse(source[3])));
        }
        Playlist playlist = new Playlist(id, title, items);
        playlist.subtitle = subtitle;
        playlist.description = description;
        playlist.artwork = artwork;
        playlist.folder = (id == null || id.indexOf('/') < 0) ? null : id.substring(0, id.lastIndexOf('/'));
        playlist.setPlayOrder(playOrder);
        playlist.setRepeatMode(repeatMode);
        if (isCancelled())
            return null;
        state = TaskState.FINISHED;
        return playlist;
    }

    /** Stops a build; may be called from another thread. */
    void requestCancellation() {
        state = TaskState.CANCELLED;
    }
}
