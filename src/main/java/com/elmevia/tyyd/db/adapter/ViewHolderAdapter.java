/*
 * Implements the view-holder pattern for list adapters: subclasses supply a layout, a holder
 * object, and code to find views and fill them. getView inflates and tags a new row only when no
 * recycled view is given, and otherwise reuses that view's tag. It then binds the row in both
 * cases.
 */
package com.elmevia.tyyd.db.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class ViewHolderAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    /**
     * Holder of the row most recently handled by getView; it only has meaning during that call.
     */
    private Object currentHolder;
    public Resources resources;
    public Context context;

    public abstract void bindView(int position, View view, Object holder);

    public abstract void initHolder(View view, Object holder);

    public abstract Object newHolder();

    public abstract int getLayoutId();

    public ViewHolderAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.resources = context.getResources();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            currentHolder = newHolder();
            convertView = inflater.inflate(getLayoutId(), null);
            // The tag must be set here, since the recycled branch reads it back as the holder.
            convertView.setTag(currentHolder);
            initHolder(convertView, currentHolder);
        } else {
            currentHolder = convertView.getTag();
        }

        bindView(position, convertView, currentHolder);
        return convertView;
    }

}
