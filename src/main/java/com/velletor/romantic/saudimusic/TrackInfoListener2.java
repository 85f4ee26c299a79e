package com.velletor.romantic.saudimusic;

/** Told the track info that AssetInfoTask or LocalMetadataTask read, null if none. */
interface TrackInfoListener2 {

    void onTrackInfoLoaded(TrackInfo trackInfo);
}
