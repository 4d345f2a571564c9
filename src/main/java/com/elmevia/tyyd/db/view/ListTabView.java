/*
 * Chapter list tab, fetched in pages of PAGE_SIZE. initView sets up an empty adapter, the
 * row-click and end-of-list listeners, and asks for the first page. loadNextPage requests page
 * pageIndex+1 and sets loading, so further scroll events send no second request. onAudioList
 * clears the flag, takes the page number and total from the answer and appends the chapters.
 */
package com.elmevia.tyyd.db.view;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.elmevia.tyyd.db.adapter.PlaylistAdapter;
import com.elmevia.tyyd.db.controller.MainFunc;
import com.elmevia.tyyd.db.model.BookInfo;
import com.elmevia.tyyd.db.network.ApiClient;
import com.elmevia.tyyd.db.network.AudioListListener;
import com.elmevia.tyyd.db150519.R;

import java.util.ArrayList;
import java.util.Arrays;

public final class ListTabView extends BaseView implements AudioListListener {
  static final int PAGE_SIZE=10;
  MainFunc callback;
  ListView listView;
  PlaylistAdapter adapter;
  int pageIndex=0;
  int total=0;
  boolean loading=false;

  public ListTabView(Activity activity) {
    super(activity);
  }

  public final void setCallback(MainFunc callback) {
    this.callback=callback;
  }

  @Override
  public final View createView() {
    return inflater.inflate(R.layout.listtab, null);
  }

  @Override
  public final void initView() {
    listView=(ListView) findView(R.id.chapterList);
    adapter=new PlaylistAdapter(activity);
    adapter.setItems(new ArrayList());
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new ChapterClickListener(this));
    listView.setOnScrollListener(new ListEndListener(this));
    loadNextPage();
  }

  // the next page of the chapter list, unless one is on its way or all are there
  final void loadNextPage() {
    // pageIndex 0 means no page has arrived yet, so the total is not checked. e.g. with total 25,
    // page 3 brings the adapter to 25 rows and later calls stop here.
    if(loading || (pageIndex>0 && adapter.getCount()>=total)) {
      return;
    }
    loading=true;
    ApiClient.getInstance().requestAudioList(this, String.valueOf(pageIndex+1), String.valueOf(PAGE_SIZE), false);
  }

  @Override
  public final void onAudioList(BookInfo bookInfo, boolean isTimeOut) {
    loading=false;
    // An answer without chapters only clears loading, so the same page can be requested again on
    // the next scroll.
    if(bookInfo.chapters==null) {
      return;
    }
    pageIndex=bookInfo.page;
    total=bookInfo.total;
    adapter.addItems(Arrays.asList(bookInfo.chapters));
    adapter.notifyDataSetChanged();
  }
}
