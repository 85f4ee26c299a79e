package com.velletor.romantic.saudimusic;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the track info of a bundled asset (LocalMetadataTask: of a file by its path); a file that
 * cannot be read gives null.
 */
class AssetInfoTask extends AsyncLoader<Object, TrackInfo> {

    private final TrackInfoListener2 listener;

    AssetInfoTask(TrackInfoListener2 listener) {
        this.listener = listener;
    }

    /** Points the retriever at the asset's file descriptor. */
    void setDataSource(MediaMetadataRetriever retriever, Object file) {
        AssetFileDescriptor asset = (AssetFileDescriptor) file;
        retriever.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
    }

    /** The tags of the file; a missing tag reads as null. */
    @Override
    protected TrackInfo doInBackground(Object... files) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            setDataSource(retriever, files[0]);
            return new TrackInfo(
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR));
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
            }
        }
    }

    @Override
    protected void onPostExecute(TrackInfo trackInfo) {
        listener.onTrackInfoLoaded(trackInfo);
    }
}
