/*
 * Stand-in for the phone's geocoder, not the real thing: Robolectric's Geocoder answers no address,
 * so this shadow of android.location.Geocoder (given with @Config(shadows = GeocoderShadow.class))
 * answers, for a position of a cell in stubs/data/cells.properties, the address the file keeps
 * for it; any other position has none.
 */
package stubs;

import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class GeocoderShadow {

  @Implementation
  protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
    List<Address> found = new ArrayList<Address>();
    for (Object value : ServiceStub.data("cells.properties").values()) {
      String[] cell = ((String) value).split(",");
      if (found.size() < maxResults && Double.parseDouble(cell[0]) == latitude && Double.parseDouble(cell[1]) == longitude) {
        Address address = new Address(Locale.CHINA);
        address.setCountryName(cell[2]);
        address.setLocality(cell[3]);
        address.setAdminArea(cell[4]);
        address.setThoroughfare(cell[5]);
        address.setFeatureName(cell[6]);
        found.add(address);
      }
    }
    return found;
  }
}
