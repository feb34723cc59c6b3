/*
 * Feeds a Playlist to a list view. The count and items come straight from the playlist. Each row
 * is a recycled or newly inflated view of the given layout, filled from one AudioItem, with bold
 * marking the playlist's current index. setPlaylist swaps the source and makes the list redraw.
 */
package com.mivorio.dev450419.app527921;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Shows a playlist's items in a screen's row layout: title (the URI when the title is empty) and
 * description, the current item's title in bold.
 */
public class PlaylistAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Layout inflated for each new row; it must hold views with ids row_title and row_description,
     * which getView casts to TextView.
     */
    private final int rowLayout;
    /**
     * May be null: getCount then reports 0, so the list never asks getView for a row.
     */
    private Playlist playlist;

    public PlaylistAdapter(Context context, Playlist playlist, int rowLayout) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // Makes the attached list query getCount and getView again for the new playlist.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (playlist != null) ? playlist.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (playlist != null) ? playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids follow positions, not items, so an item gets a new id when it moves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the row the list recycles when it offers one; inflating with attachToRoot false
        // applies the parent's layout params without adding the row twice.
        View row = (convertView != null) ? convertView : inflater.inflate(rowLayout, parent, false);
        AudioItem item = playlist.getItem(position);
        TextView title = (TextView) row.findViewById(R.id.row_title);
        // An empty title falls back to the URI, so an item with title "" shows its uri.
        title.setText(item.getTitle().length() > 0 ? item.getTitle() : item.getUri());
        // NORMAL is set explicitly because a recycled row may still be bold from the item it
        // showed before.
        title.setTypeface(null, playlist.isCurrentIndex(position) ? Typeface.BOLD : Typeface.NORMAL);
        ((TextView) row.findViewById(R.id.row_description)).setText(item.getDescription());
        return row;
    }
}
