/*
 * Builds one HTTP request from a configured base URL plus a path, sends it, and returns the reply
 * body as text; toObject and toArray then parse that text for callers. Parameters with a null
 * value are dropped. The rest go in the query for GET, as a URL-encoded form for POST, or as
 * multipart parts when a picture is attached. Any I/O failure or any status other than 200 becomes
 * a WeiboException, and the connection is disconnected whether or not the call succeeds.
 */
package com.ralrorix.framework.weibo.http;

import com.ralrorix.framework.core.PropertiesConfig;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.weibo.WeiboException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one request to the Sina Weibo API at weibo_url of assets/config.properties and returns the
 * reply body; any status but 200 and any I/O failure end in a WeiboException.
 */
public class HttpClient {

    private static final String TAG = HttpClient.class.getSimpleName();
    /**
     * Both timeouts are in milliseconds; running past either raises an IOException, which request
     * turns into a WeiboException.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 20000;

    /**
     * GET sends the parameters in the query, POST as a form, or as multipart/form-data when a
     * picture goes along.
     */
    public static String request(String method, String path, PostParameter[] params, ImageItem item)
            throws WeiboException {
        HttpURLConnection connection = null;
        try {
            // Read per call: the client is made at class load, before the config is started.
            String url = PropertiesConfig.getInstance().getValue("weibo_url") + path;
            // Encoded once and used as the query or the form body; the multipart body reads the
            // raw parameters instead.
            String form = encode(params);
            if (!"POST".equals(method) && form.length() > 0) {
                url += "?" + form;
            }
            LogUtil.log(TAG, method + " " + path);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod(method);
            if ("POST".equals(method)) {
                byte[] body;
                if (item == null) {
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    body = form.getBytes("UTF-8");
                } else {
                    String boundary = "----weibo" + System.currentTimeMillis();
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    body = multipart(boundary, params, item);
                }
                // Output must be enabled before getOutputStream is called.
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = connection.getResponseCode();
            // For a status of 400 and above, the reply comes from the error stream, which can be
            // null, giving an empty reply.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String reply = in == null ? "" : read(in);
            // Any other status, including the other 2xx codes, fails with the status and the
            // reply, such as "403:" followed by the body.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new WeiboException(status + ":" + reply);
            }
            return reply;
        } catch (IOException e) {
            throw new WeiboException(e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static JSONObject toObject(String reply) throws WeiboException {
        try {
            return new JSONObject(reply);
        } catch (JSONException e) {
            // The unparsed reply becomes the message, so the caller can see what the server sent.
            throw new WeiboException(reply, e);
        }
    }

    public static JSONArray toArray(String reply) throws WeiboException {
        try {
            return new JSONArray(reply);
        } catch (JSONException e) {
            throw new WeiboException(reply, e);
        }
    }

    /**
     * Example: a null oauth_token and a status of "a b" give "status=a+b"; the "&" goes only
     * between pairs.
     */
    private static String encode(PostParameter[] params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (PostParameter param : params) {
            if (param.getValue() != null) {
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getName(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        }
        return form.toString();
    }

    /**
     * Each non-null parameter becomes a text part written without encoding. The picture then goes
     * as a JPEG part named by the item, with the file name being that name plus ".jpg", and the
     * closing boundary ends with "--".
     */
    private static byte[] multipart(String boundary, PostParameter[] params, ImageItem item) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (PostParameter param : params) {
            if (param.getValue() != null) {
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getName()
                        + "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes("UTF-8"));
            }
        }
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + item.getName()
                + "\"; filename=\"" + item.getName() + ".jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
        body.write(item.getContent());
        body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        return body.toByteArray();
    }

    /**
     * Reads to the end in 4 KB chunks, closes the stream and decodes the bytes as UTF-8.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
