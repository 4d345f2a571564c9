/*
 * Concrete BaseDbHelper with no added behavior, usable wherever a plain database helper instance
 * is needed.
 */
package com.elmevia.tyyd.db.helper.impl;

import android.content.Context;

import com.elmevia.tyyd.db.helper.BaseDbHelper;

public final class DefaultDbHelper extends BaseDbHelper {

    public DefaultDbHelper(Context context) {
        super(context);
    }
}
