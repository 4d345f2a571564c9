/*
 * Loads a properties file from the app's assets once, in the constructor, and answers lookups from
 * it. If opening or parsing fails, the error is printed and the set stays empty, so getProperty
 * returns null for every key.
 */
package com.elmevia.tyyd.db.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.InputStream;
import java.util.Properties;

public final class AssetProperties {
  private AssetManager assets;
  private Properties prop;
  
  public AssetProperties(Context context, String filename) {
    assets=context.getAssets();
    prop=new Properties();
    try{
      InputStream in=assets.open(filename);
      prop.load(in);
      in.close();
    }catch (Exception e){
      e.printStackTrace();
    }
  }
  
  public final String getProperty(String key){
    return prop.getProperty(key);
  }
}
