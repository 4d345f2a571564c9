/*
 * Saves the last played chapter and playback position in the playRecord table. saveRecord deletes
 * every row before inserting one, so findRecord, which reads the first row, gets the latest save.
 */
package com.elmevia.tyyd.db.helper.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.elmevia.tyyd.db.helper.RecordStore;
import com.elmevia.tyyd.db.model.BookInfo;
import com.elmevia.tyyd.db.model.ChapterInfo;
import com.elmevia.tyyd.db.model.PlayRecord;

public final class PlayRecordStore extends RecordStore {

    public PlayRecordStore(Context context) {
        super(context);
    }

    @Override
    public final PlayRecord findRecord() {

        PlayRecord playRecord = null;
        // There is no selection or ordering, so the result is whichever row the cursor yields
        // first.
        Cursor cursor = database.query("playRecord", new String[]{"audioid", "title", "linkurl", "filesize", "length",
                "playSeconds", "isFee"}, null, null, null, null, null);
        if (cursor.moveToNext()) {
            playRecord = new PlayRecord();
            // The chapter gets a fresh empty BookInfo as its album, since the table stores no book
            // data.
            playRecord.chapter = new ChapterInfo(new BookInfo());
            // audioid is an INTEGER column but is read back as a string, matching the type of
            // ChapterInfo's field.
            playRecord.chapter.audioId = cursor.getString(cursor.getColumnIndex("audioid"));
            playRecord.chapter.title = cursor.getString(cursor.getColumnIndex("title"));
            playRecord.chapter.linkUrl = cursor.getString(cursor.getColumnIndex("linkurl"));
            playRecord.chapter.fileSize = cursor.getString(cursor.getColumnIndex("filesize"));
            playRecord.chapter.length = cursor.getString(cursor.getColumnIndex("length"));
            playRecord.playSeconds = cursor.getLong(cursor.getColumnIndex("playSeconds"));
            playRecord.chapter.isFee = cursor.getString(cursor.getColumnIndex("isFee"));
            cursor.close();
        } else {
            cursor.close();
        }
        // Null when the table is empty.
        return playRecord;
    }

    @Override
    public final void saveRecord(PlayRecord playRecord) {

        // Clearing first means the table holds at most one row after this method, whatever was
        // stored before.
        database.execSQL("DELETE FROM playRecord");

        ContentValues values = new ContentValues();
        // playRecord and its chapter must not be null, or these reads throw.
        values.put("audioid", playRecord.chapter.audioId);
        values.put("title", playRecord.chapter.title);
        values.put("linkurl", playRecord.chapter.linkUrl);
        values.put("filesize", playRecord.chapter.fileSize);
        values.put("length", playRecord.chapter.length);
        values.put("playSeconds", playRecord.playSeconds);
        values.put("isFee", playRecord.chapter.isFee);
        database.insert("playRecord", null, values);

    }
}
