/*
 * The phone's part, not the real thing: the phone's own DefaultHttpClient routes its requests by
 * the system's proxy setting, and the Maven httpclient that stands in for it here does not. This
 * shadow of AbstractHttpClient gives it a route planner that asks java.net.ProxySelector
 * (http.proxyHost/http.proxyPort), so a request to a remote host reaches StubServer. Given with
 * @Config(shadows = HttpClientShadow.class, instrumentedPackages = "org.apache.http.impl.client").
 */
package stubs;

import java.net.ProxySelector;

import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(AbstractHttpClient.class)
public class HttpClientShadow {
  @RealObject
  private AbstractHttpClient client;

  @Implementation
  protected HttpRoutePlanner createHttpRoutePlanner() {
    return new ProxySelectorRoutePlanner(client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault());
  }
}
