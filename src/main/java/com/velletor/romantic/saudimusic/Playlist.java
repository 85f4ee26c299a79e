package com.velletor.romantic.saudimusic;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * A screen's list of tracks, with the current track, the play order, the repeat mode and the
 * player's state. The screen and AudioService share one instance.
 */
class Playlist {

    private final String id;
    private final String title;
    String subtitle;
    String description;
    String artwork;
    String folder;
    private final List<AudioItem> tracks = new ArrayList<AudioItem>();
    private int currentIndex = 0;
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlayerState playerState = PlayerState.Stopped;

    Playlist(String id, String title, List<AudioItem> items) {
        this.id = id;
        this.title = title;
        if (items != null)
            tracks.addAll(items);
    }

    /**
     * Whether a screen's playlist goes through its manager (load, expand, save) rather than being
     * built straight from the arrays: it does when any track is not bundled, as remote files and
     * streams may change. The types array gives the type of each file.
     */
    static boolean needsExpansion(Context aContext, int aTypesResId, int aFilesResId) {
        Resources res = aContext.getResources();
        String[] types = res.getStringArray(aTypesResId);
        int count = res.getStringArray(aFilesResId).length;
        for (int i = 0; i < count; i++)
            if (PlayerType.parse(types[i]) != PlayerType.ASSET)
                return true;
        return false;
    }

    String getId() {
        return id;
    }

    String getTitle() {
        return title;
    }

    String getSubtitle() {
        return subtitle;
    }

    String getDescription() {
        return description;
    }

    String getArtwork() {
        return artwork;
    }

    String getFolder() {
        return folder;
    }

    List<AudioItem> getTracks() {
        return tracks;
    }

    int size() {
        return tracks.size();
    }

    boolean isValidIndex(int index) {
        return index >= 0 && index < tracks.size();
    }

    AudioItem getItem(int index) {
        return isValidIndex(index) ? tracks.get(index) : null;
    }

    int indexOf(AudioItem item) {
        return tracks.indexOf(item);
    }

    /** The uri of the track at this index, or null. */
    String getItemUri(int index) {
        AudioItem item = getItem(index);
        return item == null ? null : item.getUri();
    }

    int getCurrentIndex() {
        return currentIndex;
    }

    void setCurrentIndex(int index) {
        if (isValidIndex(index))
            currentIndex = index;
    }

    boolean isCurrentIndex(int index) {
        return index == currentIndex;
    }

    AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    PlayOrder getPlayOrder() {
        return playOrder;
    }

    void setPlayOrder(PlayOrder order) {
        playOrder = order;
    }

    RepeatMode getRepeatMode() {
        return repeatMode;
    }

    void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
    }

    PlayerState getPlayerState() {
        return playerState;
    }

    void setPlayerState(PlayerState state) {
        playerState = state;
    }

    /**
     * Moves to the track that follows the current one. A completed track is played again under
     * ONE_TRACK; past the end the list wraps under ALL_TRACKS, or on a manual move, and otherwise
     * stays at the end. Returns false when there is no following track.
     */
    boolean next(AdvanceReason reason) {
        if (tracks.isEmpty())
            return false;
        if (reason == AdvanceReason.COMPLETED && repeatMode == RepeatMode.ONE_TRACK)
            return true;
        if (currentIndex + 1 < tracks.size()) {
            currentIndex++;
            return true;
        }
        if (repeatMode == RepeatMode.ALL_TRACKS || reason == AdvanceReason.MANUAL) {
            currentIndex = 0;
            return true;
        }
        return false;
    }

    /** Moves to the track before the current one, wrapping to the last. */
    void previous() {
        if (!tracks.isEmpty())
            currentIndex = (currentIndex + tracks.size() - 1) % tracks.size();
    }

    /** Puts the tracks in a random order, keeping the current track current. */
    void shuffle() {
        AudioItem current = getCurrentItem();
        Collections.shuffle(tracks, new Random());
        if (current != null)
            currentIndex = tracks.indexOf(current);
    }

    /** The very same object, as when the playback service holds this screen's playlist. */
    boolean isSameInstance(Object other) {
        return this == other;
    }

    /** Another object holding the same playlist, which a screen adopts to share one instance. */
    boolean shouldReplaceWith(Playlist other) {
        return other != this && matches(other);
    }

    /** A stand-in: the screens call it before comparing playlists, and nothing needs preparing. */
    static void prepareComparison() {
    }

    /** The same playlist: the same id and the same tracks. */
    boolean matches(Playlist other) {
        return other != null && (id == null ? other.id == null : id.equals(other.id))
                && tracks.equals(other.tracks);
    }
}
