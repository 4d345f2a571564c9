/*
 * Carries one page of a book listing together with its chapters.
 */
package com.elmevia.tyyd.db.model;

import java.io.Serializable;

public final class BookInfo implements Serializable {

    public ChapterInfo[] chapters = null;
    public int partCount;
    public int page;
    public int total;
    public String summary;
    public int status;

    /**
     * Every numeric argument must be a decimal integer string, or parseInt throws
     * NumberFormatException. For example, a partCount of "3" yields three blank chapters that
     * point back to this book.
     */
    public final void parse(String page, String total, String partCount, String status, String summary) {

        this.partCount = Integer.parseInt(partCount);
        this.page = Integer.parseInt(page);
        this.total = Integer.parseInt(total);
        this.status = Integer.parseInt(status);
        this.summary = summary;
        chapters = new ChapterInfo[this.partCount];

        for(int i=0;i<this.partCount;++i) {
            this.chapters[i] = new ChapterInfo(this);
        }

    }
}
