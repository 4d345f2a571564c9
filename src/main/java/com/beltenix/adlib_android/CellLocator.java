/*
 * Finds the device's position from its serving GSM cell. locate reads the cell id, area code and
 * the operator's country and network codes from TelephonyManager. It posts the text of an AdParams
 * built from them to GEOLOCATE_URL and turns the returned latitude and longitude into a Location.
 * The context constructor starts a thread running LocationGeocodeTask on this instance only when
 * AdNetworkClient lacks a lat/lng or an address. Any failure inside locate gives null rather than
 * an exception.
 */
package com.beltenix.adlib_android;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Locates the device from its GSM cell.
 */
public final class CellLocator {
	private static final String GEOLOCATE_URL = "http://www.google.com/loc/json";
    /**
     * Reassigned on every locate call, so it always holds the service from the most recent
     * context.
     */
    private TelephonyManager telephonyManager;
    
    /**
     * Constructs a new CellLocator.
     */
    public CellLocator() {
    }    
    
    /**
     * Starts a background lookup when the position or the address is still unknown.
     */
    protected CellLocator(Context context) {
		String latLng = AdNetworkClient.getLatLng();
		if (latLng == null || AdNetworkClient.getLocation() == null) {
			LocationGeocodeTask task = new LocationGeocodeTask(this, context);
			new Thread(task).start();
		}
	}
    
    /**
    * Locate current location.
    * @param context context used to reach the telephony service
    * @return Current cell location, or null on failure.
    */
    public final Location locate(Context context) {
            Location loc = null;
	    	try {
		        telephonyManager = (TelephonyManager)context
		                .getSystemService(Context.TELEPHONY_SERVICE);
		        // On a phone whose cell location is not GSM this cast throws ClassCastException,
		        // which is caught, and locate returns null.
		        GsmCellLocation cellLocation = (GsmCellLocation) telephonyManager
		                .getCellLocation();
		        // The operator string is the country code followed by the network code: "31026"
		        // gives mcc 310 and mnc 26. A string shorter than three characters throws, and
		        // locate returns null.
		        int mcc = Integer.valueOf(telephonyManager.getNetworkOperator().substring(0,3));
		        int mnc = Integer.valueOf(telephonyManager.getNetworkOperator().substring(3));
		        int cellId = cellLocation.getCid();
		        int lac = cellLocation.getLac();
			    
			    AdParams adParams = new AdParams();
			    adParams.put("version", "1.1.0");
			    adParams.put("host", "maps.google.com");
			    adParams.putFlag("request_address");
			   
			    ClickAdCollection cellTowers = new ClickAdCollection();
			    AdParams cellTower = new AdParams();
			    cellTower.put("cell_id", cellId);
			    cellTower.put("location_area_code", lac);
			    cellTower.put("mobile_country_code", mcc);
			    cellTower.put("mobile_network_code", mnc);
			    
			    cellTowers.add(cellTower);
			    
			    adParams.put("cell_towers", cellTowers);
			    DefaultHttpClient client = new DefaultHttpClient();  
			    HttpPost post = new HttpPost(GEOLOCATE_URL);  
			      
			    StringEntity entity = new StringEntity(adParams.toString());  
			    post.setEntity(entity);  
			      
			    HttpResponse resp = client.execute(post);  
			    HttpEntity en = resp.getEntity();  
			      
			    // Reads the whole response line by line and joins the lines without separators
			    // before parsing it.
			    BufferedReader br = new BufferedReader(new InputStreamReader(en.getContent()));  
			    StringBuffer sb = new StringBuffer();  
			    String str = br.readLine();  
			    while (str != null) {  
			      sb.append(str);  
			      str = br.readLine();  
			    }  
			    br.close();
			    // Shutting down the connection manager releases the connection that this one-off
			    // client opened.
			    client.getConnectionManager().shutdown();
			      
			    System.out.println(sb.toString());  
			      
			    adParams = new AdParams(sb.toString());  
			    // The reply must hold a "location" object with latitude and longitude. If either
			    // is missing, a NullPointerException or ClassCastException is raised, and locate
			    // returns null.
			    adParams = (AdParams) adParams.get("location");  
			    Double latitude = (Double) adParams.get("latitude");  
			    Double longitude = (Double) adParams.get("longitude");  
			    loc = new Location(LocationManager.GPS_PROVIDER);  
			    loc.setLatitude(latitude);
			    loc.setLongitude(longitude);
		    } catch (Exception e) {
		    		loc = null;
		    } 
            return loc;
    }
}
