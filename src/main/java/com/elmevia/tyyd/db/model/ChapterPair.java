/*
 * Holds two chapters, each created empty with its own separate empty BookInfo.
 */
package com.elmevia.tyyd.db.model;

public final class ChapterPair {

    public ChapterInfo first = null;
    public ChapterInfo second = null;

    public ChapterPair() {
        first = new ChapterInfo(new BookInfo());
        second = new ChapterInfo(new BookInfo());
    }
}
