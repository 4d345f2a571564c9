/*
 * Keeps the tab buttons in step with swipes: a newly selected page is stored in main.selectedTab,
 * and the radio button at the same index is checked.
 */
package com.elmevia.tyyd.db.view;

import android.support.v4.view.ViewPager;

final class PageChangeListener implements ViewPager.OnPageChangeListener {
  final Main main;

  PageChangeListener(Main main) {
    this.main=main;
  }

  @Override
  public final void onPageSelected(int position) {
    // selectedTab is set before check(), so TabCheckListener, fired by check(), sees an equal
    // index and leaves the pager alone.
    if(position!=main.selectedTab) {
      main.selectedTab=position;
      main.tabGroup.check(main.tabGroup.getChildAt(position).getId());
    }
  }

  @Override
  public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public final void onPageScrollStateChanged(int state) {
  }
}
