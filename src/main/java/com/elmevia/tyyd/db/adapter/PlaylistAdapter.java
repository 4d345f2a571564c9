/*
 * Shows the chapters of a caller-supplied list as rows that display only each title, with
 * alternating backgrounds. setItems must be called before the list is shown or addItems is called,
 * because items starts null.
 */
package com.elmevia.tyyd.db.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elmevia.tyyd.db150519.R;
import com.elmevia.tyyd.db.model.ChapterInfo;

import java.util.List;

public final class PlaylistAdapter extends ViewHolderAdapter {

    /**
     * Holds the same list object the caller passed to setItems, not a copy.
     */
    List items;

    public final ChapterInfo getChapter(int position) {

        return (ChapterInfo) items.get(position);
    }

    public PlaylistAdapter(Context context) {
        super(context);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.playlistitem;
    }

    @Override
    public final void bindView(int position, View view, Object holder) {
        PlaylistHolder playlistHolder = ((PlaylistHolder) holder);
        //隔行换色
        if (position % 2 == 0) {
            view.setBackgroundResource(R.drawable.empty);
        } else {
            view.setBackgroundResource(R.drawable.playlistitembg);
        }
        playlistHolder.name.setText(((ChapterInfo) this.items.get(position)).title);
    }

    @Override
    public final void initHolder(View view, Object holder) {
        ((PlaylistHolder) holder).name = (TextView) view.findViewById(R.id.bookName);
    }

    public final void setItems(List items) {
        this.items = items;
    }

    @Override
    public final Object newHolder() {
        return new PlaylistHolder(this);
    }

    /**
     * Appends into the list given to setItems, so the caller's list grows too.
     */
    public final void addItems(List items) {
        this.items.addAll(items);
    }

    public final List getItems() {
        return this.items;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        // Returns the ChapterInfo at that position instead of the base class's null.
        return getChapter(position);
    }
}
