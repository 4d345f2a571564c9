/*
 * Performs one HTTP GET or POST with Apache HttpClient and hands the body text to a subclass.
 * connectAsync stores its arguments in fields and starts an HttpTaskRunner, whose background
 * thread calls executeRequest. That call fills result and failed, and the runner then passes both
 * to onResult on the UI thread. Request and response sizes are added to AppConfig's static
 * counters.
 */
package com.elmevia.tyyd.db.net;

import android.util.Log;

import com.elmevia.tyyd.db.model.AppConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

public abstract class HttpTask extends BaseRequest {

    /**
     * Set by connectAsync and read back by HttpTaskRunner; each new call overwrites them.
     */
    String url;
    Map<String, String> params;
    HttpMethod method;
    boolean noProxy;

    /**
     * Outcome of the latest executeRequest: result holds the body only on a 200 response, and
     * failed is true on any other status or any exception.
     */
    String result = null;
    boolean failed = false;

    private static HttpUriRequest buildRequest(final String url, final Map<String, String> params, final HttpMethod method) {

        HttpUriRequest request = null;
        Log.e("myError", "MyPost======");

        // POST sends the params as a URL-encoded form body and sets none of the V, PNO, TEL or UID
        // headers that GET adds.
        if (method.equals(HttpMethod.POST)) {

            List<NameValuePair> formparams = new ArrayList<NameValuePair>();
            if (params != null) {
                for (String key : params.keySet()) {
                    formparams.add(new BasicNameValuePair(key, params.get(key)));
                }
            }

            UrlEncodedFormEntity entity;
            try {
                entity = new UrlEncodedFormEntity(formparams);
                HttpPost reqPost = new HttpPost(url);
                reqPost.setEntity(entity);
                request = reqPost;
            } catch (UnsupportedEncodingException ex) {
                // This surfaces as a RuntimeException, which the general catch in executeRequest
                // turns into failed.
                throw new RuntimeException(ex.getMessage(), ex);
            }
        } else {
            Log.e("myError", "MyGET======");
            String urlEx = url;
            if (urlEx.indexOf("?") < 0) {
                urlEx += "?";
            }
            if (params != null) {
                for (String key : params.keySet()) {
                    try {
                        urlEx += ("&" + key + "=" + URLEncoder.encode(params.get(key), "utf-8"));
                    } catch (Exception ex) {

                    }
                }
                Log.e("myError", "url = " + urlEx);
                Log.e("myError", "replace = " + urlEx.replace("?&", "?"));
                // Removes the stray & after ?, turning "?&k=v+w" into "?k=v+w". A URL that already
                // had "?x=1" simply becomes "?x=1&k=v+w".
                urlEx = urlEx.replace("?&", "?");
            }
            HttpGet reqGet = new HttpGet(urlEx);
            Log.e("myError", "url = " + urlEx);
            // Header values are read from AppConfig statics when the request is built, so values
            // changed later affect only later requests.
            reqGet.setHeader("V", AppConfig.appName);
            reqGet.setHeader("PNO", AppConfig.pnoCode);
            reqGet.setHeader("TEL", AppConfig.phoneNumber);
            reqGet.setHeader("UID", AppConfig.userId);

            request = reqGet;
        }

        return request;
    }

    /**
     * Returns at once; onResult is called later, after the background request finishes.
     */
    public final void connectAsync(final String url, final Map<String, String> params, final HttpMethod method, final boolean noProxy) {
        Log.e("myError", "asyncConnect");
        Log.e("myError", "getAsyncConnect");
        this.url = url;
        this.params = params;
        this.method = method;
        this.noProxy = noProxy;
        new HttpTaskRunner(this).execute();
    }

    public abstract void onResult(String result, boolean failed);

    /**
     * Blocks the calling thread until the response is read or the request fails; it does not call
     * onResult itself.
     */
    public final void executeRequest(final String url, final Map<String, String> params, final HttpMethod method, final boolean noProxy) {
        // Both are reset, so a failed call never hands on an earlier call's result.
        failed = false;
        result = null;
        BufferedReader reader = null;
        // The catches run from most to least specific, as Java requires for these subclasses of
        // IOException and Exception.
        try {
            //设置超时时间
            final HttpClient httpClient = new DefaultHttpClient();
            // Both timeouts are 10000 ms, so a server that does not respond fails after about 10
            // seconds.
            httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 10000);
            httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
            //代理
            if (android.net.Proxy.getDefaultHost() != null && !noProxy) {
                final HttpHost httpHost = new HttpHost(android.net.Proxy.getDefaultHost(), android.net.Proxy.getDefaultPort());
                httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, httpHost);
            }

            // The request is built inside the try, so a failure while building also ends with
            // failed set.
            final HttpUriRequest request = HttpTask.buildRequest(url, params, method);
            Log.e("myError", "HttpUriRequest =" + request.toString().length());
            Log.e("myError", "HttpUriRequest =" + request.toString());
            // Adds the character count of the request's string form, not the bytes actually sent.
            AppConfig.requestBytes += request.toString().length();

            final HttpResponse response = httpClient.execute(request);
            // A non-200 status sets failed and leaves result null.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // Decoded with the platform default charset, because no charset is given.
                reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                String line = reader.readLine();
                StringBuilder jsonSB = new StringBuilder();
                // Lines are joined without separators, so a body "a\nb" becomes "ab".
                while (line != null) {
                    jsonSB.append(line);
                    line = reader.readLine();
                }
                String result = jsonSB.toString();
                this.result = result;
                // Counts the characters of the joined body, not the bytes received.
                AppConfig.responseBytes += this.result.length();

                Log.e("myError", "JSON = " + result);
            } else {
                failed = true;
            }
        } catch (ConnectTimeoutException e) {
            // Every catch sets failed; result stays null.
            Log.e("myError", "ConnectTimeoutException>>>>>>>>>>>>>>>>");
            failed = true;
        } catch (HttpHostConnectException e) {
            Log.e("myError", "HttpHostConnectException>>>>>>>>>>>>>>>>");
            failed = true;
        } catch (SocketException e) {
            Log.e("myError", "SocketTimeoutException>>>>>>>>>>>>>>>>");
            failed = true;
        } catch (ClientProtocolException e) {
            Log.e("myError", "ClientProtocolException>>>>>>>>>>>>>>>>");
            failed = true;
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("myError", "IOException>>>>>>>>>>>>>>>>");
            failed = true;
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("myError", "Exception>>>>>>>>>>>>>>>>");
            failed = true;
            e.printStackTrace();
        } finally {
            // Closes the reader whether reading finished or threw; any error on close is ignored.
            try {
                if (reader != null) {
                    reader.close();
                    reader = null;
                }
            } catch (IOException e2) {

            }
        }
    }
}
