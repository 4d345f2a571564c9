/*
 * Asks the chapter tab for its next page whenever its last row is on screen; loadNextPage's own
 * checks drop the repeated calls that scrolling produces.
 */
package com.elmevia.tyyd.db.view;

import android.widget.AbsListView;

// the chapter list reached its last row: load the next page
final class ListEndListener implements AbsListView.OnScrollListener {
  final ListTabView listTab;

  ListEndListener(ListTabView listTab) {
    this.listTab=listTab;
  }

  @Override
  public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    // e.g. rows 5 to 9 visible out of 10: 5+5>=10, so a load is asked. An empty list never
    // triggers, which is why initView loads the first page itself.
    if(totalItemCount>0 && firstVisibleItem+visibleItemCount>=totalItemCount) {
      listTab.loadNextPage();
    }
  }

  @Override
  public final void onScrollStateChanged(AbsListView view, int scrollState) {
  }
}
