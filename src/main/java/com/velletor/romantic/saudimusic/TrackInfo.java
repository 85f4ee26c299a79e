package com.velletor.romantic.saudimusic;

/** Artist, album and year of a track: AssetInfoTask reads them from the file's tags. */
class TrackInfo {

    private final String artist;
    private final String album;
    private final String year;

    TrackInfo(String artist, String album, String year) {
        this.artist = artist;
        this.album = album;
        this.year = year;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }
}
