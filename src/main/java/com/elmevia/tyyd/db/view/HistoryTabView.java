/*
 * Builds the third tab page from the historytab layout. Its timer-exit and about entries share one
 * MoreClickListener bound to the hosting activity, and its list shows MoreProductAdapter's rows.
 */
package com.elmevia.tyyd.db.view;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.elmevia.tyyd.db.adapter.MoreProductAdapter;
import com.elmevia.tyyd.db.controller.MainFunc;
import com.elmevia.tyyd.db150519.R;

public final class HistoryTabView extends BaseView {
  MainFunc callback;

  public HistoryTabView(Activity activity) {
    super(activity);
  }

  public final void setCallback(MainFunc callback) {
    this.callback=callback;
  }

  @Override
  public final View createView() {
    return inflater.inflate(R.layout.historytab, null);
  }

  @Override
  public final void initView() {
    // The cast requires this view to belong to a Main activity; with any other Activity it throws
    // ClassCastException.
    MoreClickListener listener=new MoreClickListener((Main) activity);
    findView(R.id.timerExit).setOnClickListener(listener);
    findView(R.id.aboutUs).setOnClickListener(listener);
    ((ListView) findView(R.id.moreList)).setAdapter(new MoreProductAdapter(activity));
  }
}
