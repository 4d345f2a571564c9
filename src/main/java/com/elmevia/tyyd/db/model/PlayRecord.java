/*
 * Pairs a chapter with how far playback had gone in it.
 */
package com.elmevia.tyyd.db.model;

public final class PlayRecord {

    public ChapterInfo chapter;
    //播放秒数
    public long playSeconds;

}
