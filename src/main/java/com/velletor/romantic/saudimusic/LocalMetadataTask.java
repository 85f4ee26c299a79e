package com.velletor.romantic.saudimusic;

import android.media.MediaMetadataRetriever;

/** Reads the track info of a file by its path; a file that cannot be read gives null. */
final class LocalMetadataTask extends AsyncLoader<String, TrackInfo> {

    private final TrackInfoListener2 listener;

    LocalMetadataTask(TrackInfoListener2 listener) {
        this.listener = listener;
    }

    @Override
    protected TrackInfo doInBackground(String... paths) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(paths[0]);
            return TrackInfo.read(retriever);
        } catch (RuntimeException e) {
            return null;
        } finally {
            TrackInfo.release(retriever);
        }
    }

    @Override
    protected void onPostExecute(TrackInfo trackInfo) {
        listener.onTrackInfoLoaded(trackInfo);
    }
}
