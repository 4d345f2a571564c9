/*
 * Formats seconds as hours, minutes and seconds with unit suffixes, leaving out zero parts: 3725
 * gives 1, 2 and 5, and 0 gives an empty string.
 */
package com.elmevia.tyyd.db.util;

public final class DurationFormatter {
  public static String format(int seconds) {
    int hour=seconds/3600;
    int minute=(seconds-hour*3600)/60;
    int second=seconds-hour*3600-minute*60;
    
    StringBuffer sb=new StringBuffer("");
    if(hour!=0){
      sb.append(hour+"小时");
    }
    if(minute!=0){
      sb.append(minute+"分");
    }
    if(second!=0){
      sb.append(second+"秒");
    }
    return sb.toString();
  }
}
