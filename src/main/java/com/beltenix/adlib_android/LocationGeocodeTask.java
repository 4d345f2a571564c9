package com.beltenix.adlib_android;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

final class LocationGeocodeTask implements Runnable {
	private CellLocator cellLocator;
	private final Context context;

	LocationGeocodeTask(CellLocator cellLocator, Context context) {
		this.cellLocator = cellLocator;
		this.context = context;
	}

	/**
	 * This task runs on a thread to locate the device by its GSM cell and
	 * then reverse geocode it back to a physical address in the Chinese
	 * locale.
	 */
	public final void run() {
		try {
			Location curPos = cellLocator.locate(context);

			if (curPos != null) {
				double lat = curPos.getLatitude();
				double lng = curPos.getLongitude();
				AdNetworkClient.setLatLng(lat + "," + lng);
				Geocoder geoCoder = new Geocoder(context, Locale.CHINA);
				List<Address> adrList = null;

				try {
					adrList = geoCoder
							.getFromLocation(lat, lng, 1);
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}

				if ((adrList != null) && (adrList.size() > 0)) {
					Address adr = adrList.get(0);
					String adrData = adr.getCountryName() + "," + adr.getLocality()
							+ "," + adr.getAdminArea() + ","
							+ adr.getThoroughfare() + "," + adr.getFeatureName();
					AdNetworkClient.setLocation(adrData);
				}
			}

		} catch (Exception e) {
		}
	}
}
