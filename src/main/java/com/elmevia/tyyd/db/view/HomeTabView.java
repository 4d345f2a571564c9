/*
 * First tab page, showing product info. initView finds the title, cover and info views, and
 * loadData asks ApiClient for product info with this view as listener. onProductInfo then fills
 * the texts from fileName and fileKey and starts a CoverLoader for the cover. initView must run
 * before the answer arrives, because onProductInfo writes through the fields it sets.
 */
package com.elmevia.tyyd.db.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevia.tyyd.db.controller.MainFunc;
import com.elmevia.tyyd.db.model.FileInfo;
import com.elmevia.tyyd.db.network.ApiClient;
import com.elmevia.tyyd.db.network.ProductInfoListener;
import com.elmevia.tyyd.db150519.R;

public final class HomeTabView extends BaseView implements ProductInfoListener {
  MainFunc callback;
  TextView titleText;
  ImageView coverImage;
  TextView infoText;

  public HomeTabView(Activity activity) {
    super(activity);
  }

  public final void setCallback(MainFunc callback) {
    this.callback=callback;
  }

  @Override
  public final View createView() {
    return inflater.inflate(R.layout.hometab, null);
  }

  @Override
  public final void initView() {
    titleText=(TextView) findView(R.id.homeTitle);
    coverImage=(ImageView) findView(R.id.homeCover);
    infoText=(TextView) findView(R.id.homeInfo);
  }

  public final void loadData() {
    ApiClient.getInstance().requestProductInfo(this, false);
  }

  @Override
  public final void onProductInfo(FileInfo productInfo, boolean isTimeOut) {
    titleText.setText(productInfo.fileName);
    infoText.setText(productInfo.fileKey);
    // Without a fileUrl no download starts, and the layout's image stays.
    if(productInfo.fileUrl!=null) {
      new CoverLoader(coverImage).execute(productInfo.fileUrl);
    }
  }
}
