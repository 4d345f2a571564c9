/*
 * Describes one audio chapter. Every string field starts as an empty string rather than null.
 */
package com.elmevia.tyyd.db.model;

import java.io.Serializable;

public final class ChapterInfo implements Serializable {

    public String isFee;
    public String audioId;
    public String title;
    public String linkUrl;
    public String fileSize;
    public String length;
    final BookInfo album;

    public ChapterInfo(BookInfo book) {
        this.audioId = "";
        this.title = "";
        this.linkUrl = "";
        this.fileSize = "";
        this.length = "";
        // The fee flag defaults to the string "0", not a boolean.
        this.isFee = "0";
        album = book;
    }
}
