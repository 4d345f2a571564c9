/*
 * Fills a list with twelve fixed entries, each an image and a title taken from resources at the
 * same index. ViewHolderAdapter inflates moreproductitem rows, calls initHolder once for each new
 * row, and calls bindView every time a row is shown.
 */
package com.elmevia.tyyd.db.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevia.tyyd.db150519.R;

public final class MoreProductAdapter extends ViewHolderAdapter {
    /**
     * Cover images by row; getCount returns this array's length, so titleIds must hold at least as
     * many entries.
     */
    private static int[] coverIds={R.drawable.more_1,R.drawable.more_2,R.drawable.more_3,R.drawable.more_4,
            R.drawable.more_5,R.drawable.more_6,R.drawable.more_7,R.drawable.more_8,R.drawable.more_9,
            R.drawable.more_10,R.drawable.more_11,R.drawable.more_12};

    /**
     * Title string ids in the same order as coverIds, so row 3 shows more_4 next to its matching
     * image.
     */
    private static int[] titleIds={R.string.more_1,R.string.more_2,R.string.more_3,R.string.more_4,
            R.string.more_5,R.string.more_6,R.string.more_7,R.string.more_8,R.string.more_9,R.string.more_10,
            R.string.more_11,R.string.more_12};
    public MoreProductAdapter(Context context) {
        super(context);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.moreproductitem;
    }

    @Override
    public final void bindView(int position, View view, Object holder) {
        MoreProductHolder moreProductHolder = ((MoreProductHolder) holder);
        moreProductHolder.cover.setImageResource(coverIds[position]);
        // Resolves the string through the Resources that the base class took from the Context.
        moreProductHolder.bookName.setText(resources.getString(titleIds[position]));
    }

    @Override
    public final void initHolder(View view, Object holder) {
        MoreProductHolder moreProductHolder = ((MoreProductHolder) holder);
        moreProductHolder.cover = (ImageView) view.findViewById(R.id.moreProductCover);
        moreProductHolder.bookName = (TextView) view.findViewById(R.id.moreProductBookName);

    }

    @Override
    public final Object newHolder() {
        return new MoreProductHolder(this);
    }

    @Override
    public final int getCount() {
        return coverIds.length;
    }

}
