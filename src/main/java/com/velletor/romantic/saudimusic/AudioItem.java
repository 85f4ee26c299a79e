package com.velletor.romantic.saudimusic;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: a file bundled in the assets, a remote file or a live stream. Its
 * artist, album and year (TrackInfo) are stand-ins that stay null: the track arrays give none.
 */
class AudioItem extends TrackInfo implements Parcelable {

    private final String uri;
    private final String title;
    private final String description;
    private final PlayerType type;

    AudioItem(String uri, String title, String description, PlayerType type) {
        super(null, null, null);
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
    }

    String getUri() {
        return uri;
    }

    String getTitle() {
        return title;
    }

    String getDescription() {
        return description;
    }

    PlayerType getPlayerType() {
        return type;
    }

    /** An item that stands for no track. */
    static AudioItem empty() {
        return new AudioItem("", "", "", PlayerType.ASSET);
    }

    /** A live stream, which has no duration and is not cached. */
    boolean isLiveStream() {
        return type.isLiveStream();
    }

    /** A remote file or stream, whose URL can be shown and shared; a bundled file has none. */
    boolean hasShareableUri() {
        return !isAsset();
    }

    /** The same track. */
    boolean isSameItem(AudioItem other) {
        return equals(other);
    }

    /** A bundled track, read from the assets. */
    boolean isAsset() {
        return type == PlayerType.ASSET;
    }

    /** A remote file, which can be downloaded into the cache. */
    boolean isCacheable() {
        return type == PlayerType.REMOTE;
    }

    /** The same track: the same uri. */
    @Override
    public boolean equals(Object other) {
        return other instanceof AudioItem && uri != null && uri.equals(((AudioItem) other).uri);
    }

    @Override
    public int hashCode() {
        return uri == null ? 0 : uri.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(type.name());
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in.readString(), in.readString(), in.readString(),
                    PlayerType.valueOf(in.readString()));
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
