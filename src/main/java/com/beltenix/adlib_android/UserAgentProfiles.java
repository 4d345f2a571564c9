package com.beltenix.adlib_android;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Maps user agent fragments to type codes read from an asset properties file.
 */
public final class UserAgentProfiles {
	private static Properties props = new Properties();
	private static HashMap entries = new HashMap();
	private static UserAgentProfiles instance = null;
	
	private UserAgentProfiles() { }

	/**
	 * Finds the type of the first known key contained in the given UA.
	 * 
	 * @param strUA UA string
	 * @return the type read for that key, or -1 if no key matches
	 */
	public static int lookupType(String strUA) {
		String upperUA = strUA.toUpperCase();
		
		Set keys = entries.keySet();
	
	   for (Iterator i = keys.iterator(); i.hasNext();) {
	      String key = (String) i.next();
	      if (upperUA.indexOf(key) != -1) {
	    	return Integer.parseInt((String) entries.get(key));
	      }
	   }
      
	   return -1;
	}

	/**
	 * Loads the table once; returns null when the asset can't be read.
	 */
	protected static synchronized UserAgentProfiles getInstance(Context context) {
		if (instance != null)
			return instance;
		
		InputStream inStream = null;
		BufferedReader buRead = null;
		try {
			String strPath = "beltenix_ua.properties";
			inStream = context.getAssets().open(strPath);
			buRead = new BufferedReader(new InputStreamReader(inStream));
			String line; 
			while ((line = buRead.readLine()) != null) {
				StringTokenizer st = new StringTokenizer(line, "=");
				String strKey = st.nextToken();
				String strSysType = st.nextToken();
				entries.put(strKey, strSysType);
			}
			instance = new UserAgentProfiles();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			try {
				if (inStream != null)
					inStream.close();
				if (buRead != null)
					buRead.close();
			} catch (IOException ioe2) {
			}
		}
		return instance;
	}
}
