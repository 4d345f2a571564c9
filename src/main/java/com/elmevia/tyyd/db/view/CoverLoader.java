/*
 * Downloads one image URL on a background thread and, back on the UI thread, puts it into the
 * given ImageView. Any exception yields null, and then the current image is left as it is.
 */
package com.elmevia.tyyd.db.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

// fetches the cover image off the UI thread and shows it
final class CoverLoader extends AsyncTask<String, Object, Bitmap> {
  final ImageView imageView;

  CoverLoader(ImageView imageView) {
    this.imageView=imageView;
  }

  @Override
  protected final Bitmap doInBackground(String... urls) {
    try {
      // Only the first URL passed to execute is used.
      InputStream is=new URL(urls[0]).openStream();
      Bitmap bitmap=BitmapFactory.decodeStream(is);
      is.close();
      return bitmap;
    } catch (Exception e) {
      return null;
    }
  }

  @Override
  protected final void onPostExecute(Bitmap bitmap) {
    if(bitmap!=null) {
      imageView.setImageBitmap(bitmap);
    }
  }
}
