/*
 * Stand-in for the geolocation server (http://www.google.com/loc/json): see StubServer. It reads
 * the cell the app POSTs (cell_towers[0]: cell_id, location_area_code, mobile_country_code,
 * mobile_network_code) and answers {"location":{"latitude":..,"longitude":..}} with that cell's
 * position from stubs/data/cells.properties; a cell not in the file (or no cell) gets 404, no position.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

final class GeolocationStub {
  private GeolocationStub() {
  }

  static void handle(HttpExchange ex, byte[] body) throws IOException {
    String[] cell;
    try {
      JSONObject tower = new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONArray("cell_towers").getJSONObject(0);
      cell = ServiceStub.data("cells.properties").getProperty("cell." + tower.getInt("mobile_country_code") + "."
          + tower.getInt("mobile_network_code") + "." + tower.getInt("location_area_code") + "." + tower.getInt("cell_id"), "").split(",");
    } catch (JSONException e) {
      cell = new String[1];
    }
    if (cell.length < 2) {
      StubServer.send(ex, 404, "text/plain", new byte[0]);
      return;
    }
    String json = "{\"location\":{\"latitude\":" + cell[0] + ",\"longitude\":" + cell[1] + "}}";
    StubServer.send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
  }
}
