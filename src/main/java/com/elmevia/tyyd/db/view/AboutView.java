/*
 * Static about screen: createView inflates the aboutus layout without a parent, and initView has
 * nothing to set up.
 */
package com.elmevia.tyyd.db.view;

import android.app.Activity;
import android.view.View;

import com.elmevia.tyyd.db150519.R;

public final class AboutView extends BaseView {
  public AboutView(Activity activity) {
    super(activity);
  }

  @Override
  public final View createView() {
    return inflater.inflate(R.layout.aboutus, null);
  }

  @Override
  public final void initView() {
  }
}
