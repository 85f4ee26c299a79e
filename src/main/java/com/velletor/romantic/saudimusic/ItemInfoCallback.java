/*
 * Handles the end of a track info load for one item: it closes dialog 3, copies title, artist,
 * album, year and extra into the player, and opens dialog 2 with showingTrackInfo set.
 */
package com.velletor.romantic.saudimusic;

final class ItemInfoCallback
    implements TrackInfoListener2
{

    final Audio98154 player;
    final AudioItem item;

    ItemInfoCallback(Audio98154 audio98154, AudioItem audioitem)
    {
        super();
        player = audio98154;
        item = audioitem;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackinfo)
    {
        player.removeDialog(3);
        Audio98154.cancelInfoLoad(player);

        player.trackInfoTitle = item.getTitle();
        // A null trackinfo still opens the dialog, with artist, album and year empty and only the
        // item's title and extra filled.
        if(trackinfo!=null){        
            player.trackInfoArtist = trackinfo.getArtist();
            player.trackInfoAlbum = trackinfo.getAlbum();
            player.trackInfoYear = trackinfo.getYear();
        }else{
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";        
        }
        // The shoutcast field is cleared whether or not info arrived.
        player.trackInfoShoutcast = "";
        player.trackInfoExtra = item.getExtra();

        Audio98154.prepareInfoDialog(player);
        player.showingTrackInfo = true;
        Audio98154.resetInfoState(player);
        player.showDialog(2);
    }
}
