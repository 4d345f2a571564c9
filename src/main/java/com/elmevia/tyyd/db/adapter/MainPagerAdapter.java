/*
 * Serves a fixed list of prebuilt views as ViewPager pages. A page is created by adding the list's
 * view at that position to the container and destroyed by removing it again. Each page's key is
 * the view itself, which isViewFromObject checks by identity.
 */
package com.elmevia.tyyd.db.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The main screen's pages: each view of the list is one page.
 */
public final class MainPagerAdapter extends PagerAdapter {

    final List<View> views;

    public MainPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public final int getCount() {
        return views.size();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
