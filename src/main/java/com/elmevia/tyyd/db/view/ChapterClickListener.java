/*
 * Turns a tap on a chapter row into playback: the row position picks the chapter from the tab's
 * adapter, and the tab's MainFunc callback plays it from second zero.
 */
package com.elmevia.tyyd.db.view;

import android.view.View;
import android.widget.AdapterView;

// a row of the chapter list plays its chapter
final class ChapterClickListener implements AdapterView.OnItemClickListener {
  final ListTabView listTab;

  ChapterClickListener(ListTabView listTab) {
    this.listTab=listTab;
  }

  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    listTab.callback.play(listTab.adapter.getChapter(position));
  }
}
