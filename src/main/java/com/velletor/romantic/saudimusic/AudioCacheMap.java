/*
 * Keeps each remote uri's cache entry in insertion order and creates the entry on the first write.
 * Reads of an unknown uri return CacheItem.empty() without adding it, so hasEntry tells the two
 * cases apart. Status changes are pushed to the single listener given to setListener. The map
 * moves between components as a Parcelable and is stored as JSON by AudioCacheSaver and
 * AudioCacheLoader, and neither of these carries the listener.
 */
package com.velletor.romantic.saudimusic;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.LinkedHashMap;

/**
 * The cache's entries by remote uri. Files live in the app's folder on external storage. A
 * setter makes the entry when the uri has none; state changes go to the listener.
 */
final class AudioCacheMap implements CacheStore, Parcelable {
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
    private CacheListener listener;

    /**
     * Every setter goes through here, so writing any field of an unseen uri creates its entry with
     * the defaults of a new CacheItem.
     */
    private CacheItem entry(String uri) {
        CacheItem item = items.get(uri);
        if (item == null) {
            item = new CacheItem(uri);
            items.put(uri, item);
        }
        return item;
    }

    @Override
    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    /** The file extension of the uri, "" when it has none. */
    @Override
    public String getFormat(String uri) {
        return MimeTypeMap.getFileExtensionFromUrl(uri);
    }

    /** A file name made from the uri's hash, with the uri's extension. */
    @Override
    public String getLocalFileName(String uri) {
        String format = getFormat(uri);
        // For a uri ending in song.mp3 the name is the hex of uri.hashCode() followed by ".mp3". A
        // negative hash such as -1 gives ffffffff, and a uri without an extension gets no dot.
        return Integer.toHexString(uri.hashCode()) + (format.length() > 0 ? "." + format : "");
    }

    @Override
    public CacheItem getItem(String uri) {
        CacheItem item = items.get(uri);
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public DownloadState getStatus(String uri) {
        return getItem(uri).state;
    }

    @Override
    public boolean isCached(String uri) {
        return getItem(uri).cached;
    }

    @Override
    public boolean hasEntry(String uri) {
        return items.containsKey(uri);
    }

    /** The full path of the entry's file, "" while it has none. */
    @Override
    public String getFilePath(String uri) {
        String file = getItem(uri).file;
        // Only the bare file name is kept per entry, and it is joined to getCachePath here.
        return file.length() > 0 ? new File(getCachePath(), file).getPath() : "";
    }

    @Override
    public void setFile(String uri, String fn) {
        entry(uri).file = fn;
    }

    @Override
    public void setStatus(String uri, DownloadState status) {
        entry(uri).state = status;
        // The listener is told on every call, even when the status is unchanged.
        if (listener != null) {
            listener.onStatusChanged(uri, status);
        }
    }

    @Override
    public void setHits(String uri, int hits) {
        entry(uri).hits = hits;
    }

    @Override
    public void setCached(String uri, boolean cached) {
        entry(uri).cached = cached;
    }

    @Override
    public void setStatusWithCode(String uri, int code, DownloadState status) {
        // The code is stored before setStatus runs, so a listener that reads the entry sees the
        // new code along with the new status.
        entry(uri).code = code;
        setStatus(uri, status);
    }

    @Override
    public String getCachePath() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.velletor.romantic.saudimusic/cache").getPath();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The count goes first, then each entry's six fields in the order createFromParcel reads
        // them back. The state travels by name and cached travels as 1 or 0.
        out.writeInt(items.size());
        for (CacheItem item : items.values()) {
            out.writeString(item.uri);
            out.writeString(item.file);
            out.writeString(item.state.name());
            out.writeInt(item.hits);
            out.writeInt(item.code);
            out.writeInt(item.cached ? 1 : 0);
        }
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            AudioCacheMap map = new AudioCacheMap();
            // The leading count drives the loop, so an empty map reads back with zero entries.
            for (int n = in.readInt(); n > 0; n--) {
                CacheItem item = new CacheItem(in.readString());
                item.file = in.readString();
                item.state = DownloadState.valueOf(in.readString());
                item.hits = in.readInt();
                item.code = in.readInt();
                item.cached = in.readInt() == 1;
                map.items.put(item.uri, item);
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
