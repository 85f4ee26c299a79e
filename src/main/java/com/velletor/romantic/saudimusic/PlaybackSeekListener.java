/*
 * Seeks a PlaylistActivity's AudioService when the user drags the seek bar, and updates the time
 * label to the dragged position. Progress changes made by code arrive with fromUser false and are
 * ignored.
 */
package com.velletor.romantic.saudimusic;

import android.widget.SeekBar;

final class PlaybackSeekListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean fromUser)
    {
        if(fromUser && activity.audioService != null)
        {
            // When isServiceReady is false, the seek is skipped but the label still shows the
            // dragged time, formatted by access$3000.
            if(activity.isServiceReady())
                activity.audioService.seekTo(i);
            activity.setTimeText(PlaylistActivity.access$3000(i));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    final PlaylistActivity activity;

    PlaybackSeekListener(PlaylistActivity playlistactivity)
    {
        activity = playlistactivity;
    }
}
