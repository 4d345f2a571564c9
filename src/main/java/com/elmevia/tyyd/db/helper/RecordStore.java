/*
 * Defines a DbHelper that loads and stores one PlayRecord, leaving how it is stored to subclasses.
 */
package com.elmevia.tyyd.db.helper;

import android.content.Context;

import com.elmevia.tyyd.db.model.PlayRecord;

public abstract class RecordStore extends DbHelper {
    public RecordStore(Context context) {
        super(context);
    }

    public abstract PlayRecord findRecord();

    public abstract void saveRecord(PlayRecord playRecord);

}
