/*
 * Builds a GET with query parameters, or a POST with a form or a given entity, and sends each
 * through one private path. That path applies the server config's timeouts, creates a new client
 * for the request and closes it afterwards. The whole reply body is read into memory before the
 * client closes, so the returned stream can still be read later. readFromInputStream turns such a
 * stream into text.
 */
package com.ralrorix.framework.http;

import com.ralrorix.framework.utils.LogUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * HTTP requests to the server: each returns the body of a successful reply, or null when the request
 * fails or the server answers with an error status. Parameters with null values are left out.
 */
public class HttpUtil {

    private static final String TAG = HttpUtil.class.getSimpleName();

    /**
     * Parameters go into the query through URIBuilder. Any exception here, such as a malformed
     * URL, is logged and gives null; the POST methods do not catch errors raised while building
     * the request.
     */
    public static InputStream executeHttpGetRequest(String url, HashMap<String, String> parameters) {
        try {
            URIBuilder builder = new URIBuilder(url);
            for (NameValuePair pair : toPairs(parameters)) {
                builder.addParameter(pair.getName(), pair.getValue());
            }
            return execute(new HttpGet(builder.build()));
        } catch (Exception e) {
            LogUtil.log(TAG, "GET " + url + " failed: " + e);
            return null;
        }
    }

    public static InputStream executeHttpPostRequest(String url, HashMap<String, String> parameters) {
        HttpPost post = new HttpPost(url);
        // The pairs are sent as a URL-encoded form in UTF-8.
        post.setEntity(new UrlEncodedFormEntity(toPairs(parameters), StandardCharsets.UTF_8));
        return execute(post);
    }

    public static InputStream executeHttpPostRequest(String url, HttpEntity entity) {
        HttpPost post = new HttpPost(url);
        post.setEntity(entity);
        return execute(post);
    }

    public static String readFromInputStream(InputStreamReader inputStreamReader) {
        StringBuilder result = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(inputStreamReader);
            char[] buffer = new char[4096];
            int n;
            // Chunks of up to 4096 chars are appended until read reports the end of the stream.
            // Text read before an IOException is still returned.
            while ((n = reader.read(buffer)) > 0) {
                result.append(buffer, 0, n);
            }
            reader.close();
        } catch (IOException e) {
            LogUtil.log(TAG, "read failed: " + e);
        }
        return result.toString();
    }

    /**
     * A null map gives an empty list. Entries with null values are dropped, so a map that holds
     * only null values sends no parameters.
     */
    private static List<NameValuePair> toPairs(Map<String, String> parameters) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        if (parameters != null) {
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                if (entry.getValue() != null) {
                    pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                }
            }
        }
        return pairs;
    }

    private static InputStream execute(HttpRequestBase request) {
        ServerConfig config = ServerConfig.getInstance();
        // The connect and socket timeouts come from ServerConfig on each call.
        request.setConfig(RequestConfig.custom().setConnectTimeout(config.getConnectionTimeut())
                .setSocketTimeout(config.getSoTimeut()).build());
        CloseableHttpClient client = HttpClients.createDefault();
        try {
            HttpResponse response = client.execute(request);
            int status = response.getStatusLine().getStatusCode();
            // The body is consumed even for an error status, before the client closes. A reply
            // without an entity counts as an empty body.
            byte[] body = response.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(response.getEntity());
            // Only 2xx counts as success. For example, 204 returns an empty stream, while 304 or
            // 404 return null.
            if (status < 200 || status >= 300) {
                LogUtil.log(TAG, request.getURI() + " answered " + status);
                return null;
            }
            return new ByteArrayInputStream(body);
        } catch (IOException e) {
            LogUtil.log(TAG, request.getURI() + " failed: " + e);
            return null;
        } finally {
            try {
                client.close();
            } catch (IOException e) {
                LogUtil.log(TAG, "close failed: " + e);
            }
        }
    }
}
