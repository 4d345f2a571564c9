/*
 * Adds nothing to DbHelper; subclasses open the same database through it.
 */
package com.elmevia.tyyd.db.helper;

import android.content.Context;

public abstract class BaseDbHelper extends DbHelper {

    public BaseDbHelper(Context context) {
        super(context);
    }
}
