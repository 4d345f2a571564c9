/*
 * Moves the pager when a tab button is checked; the button's position among the group's children
 * is the page index.
 */
package com.elmevia.tyyd.db.view;

import android.widget.RadioGroup;

final class TabCheckListener implements RadioGroup.OnCheckedChangeListener {
  final Main main;

  TabCheckListener(Main main) {
    this.main=main;
  }

  @Override
  public final void onCheckedChanged(RadioGroup group, int checkedId) {
    int index=group.indexOfChild(group.findViewById(checkedId));
    // Skipping an unchanged index ends the round trip with PageChangeListener, which checks a
    // button after each swipe.
    if(index!=main.selectedTab) {
      main.selectedTab=index;
      main.viewPager.setCurrentItem(index);
    }
  }
}
