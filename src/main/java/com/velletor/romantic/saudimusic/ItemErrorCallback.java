/*
 * Playback callback bound to one player and item: a ready stream passes the item and its metadata
 * to postTrackInfo, and a load error stores the given html in player.lastHtml.
 */
package com.velletor.romantic.saudimusic;

final class ItemErrorCallback
    implements PlaybackListener3
{

    final Audio98154 player;
    final AudioItem item;

    ItemErrorCallback(Audio98154 audio98154, AudioItem audioitem)
    {
        super();
        player = audio98154;
        item = audioitem;
    }

    @Override
    public final void onStreamReady(TrackMetadata trackmetadata)
    {
        Audio98154.postTrackInfo(player, item, trackmetadata);
    }

    @Override
    public final void onLoadError(String html, int errorCode)
    {
        String message;
    
        message = (new StringBuilder()).append("onError: ").append(errorCode).append(" for: ").append(html).toString();

		// Only codes -3 and -1 record the html; any other code leaves lastHtml unchanged.
		switch (errorCode)
		{
		case -3:
        case -1:
            player.lastHtml = html;
			break;
        
		default:
			break;
		}
    }
}
