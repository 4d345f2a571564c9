/*
 * Caches the cover image and title views of one more-product row, so bindView skips repeated
 * lookups.
 */
package com.elmevia.tyyd.db.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class MoreProductHolder {

    final MoreProductAdapter owner;
    ImageView cover;
    TextView bookName;
    
    MoreProductHolder(MoreProductAdapter owner) {
        this.owner = owner;
    }
}
