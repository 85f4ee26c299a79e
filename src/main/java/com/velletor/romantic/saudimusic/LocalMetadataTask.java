package com.velletor.romantic.saudimusic;

import android.media.MediaMetadataRetriever;

/** Reads the track info of a file by its path, as AssetInfoTask does of an asset. */
final class LocalMetadataTask extends AssetInfoTask {

    LocalMetadataTask(TrackInfoListener2 listener) {
        super(listener);
    }

    @Override
    void setDataSource(MediaMetadataRetriever retriever, Object path) {
        retriever.setDataSource((String) path);
    }
}
