/*
 * Feeds a ListView the tracks of one Playlist, which setPlaylist may replace at any time; a null
 * playlist shows as an empty list. Rows are recycled through convertView, so getView sets both the
 * title and the marker on every call.
 */
package com.velletor.romantic.saudimusic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The rows of a screen's list, one per playlist track, drawn from the screen's row layout:
 * the track title, and a marker shown on the current track only.
 */
final class PlaylistAdapter extends BaseAdapter {

    private final Context context;
    private final int rowLayout;
    private Playlist playlist;

    PlaylistAdapter(Context context, Playlist playlist, int rowLayout) {
        this.context = context;
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // Without this call the list keeps drawing the old playlist's count and rows.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With a null playlist the count is 0, so the list asks getView for no rows and its
        // unguarded playlist calls are not reached.
        return playlist == null ? 0 : playlist.size();
    }

    @Override
    public Object getItem(int position) {
        return playlist == null ? null : playlist.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(rowLayout, parent, false);
        ((TextView) row.findViewById(R.id.row_title)).setText(playlist.getItem(position).getTitle());
        // INVISIBLE rather than GONE keeps the marker's space, so titles line up on every row;
        // setting it on every call also clears a mark that a recycled row still carries.
        row.findViewById(R.id.row_current).setVisibility(
                playlist.isCurrentIndex(position) ? View.VISIBLE : View.INVISIBLE);
        return row;
    }
}
