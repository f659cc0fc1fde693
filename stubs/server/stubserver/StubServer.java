// Stand-in for the app's own API server (port 8090) and the Sina Weibo API (port 8091):
// a small in-memory server that keeps real state for every command the app's tasks call.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

    public static final int API_PORT = 8090;
    public static final int WEIBO_PORT = 8091;

    /** A command: answers a request with a String, a JSON value or raw bytes; null is a 404. */
    public interface Route {
        Object handle(Req req) throws Exception;
    }

    private static StubServer sInstance;

    /** Commands of the app's server, keyed on their path without the leading slash. */
    final Map<String, Route> api = new HashMap<String, Route>();
    /** Commands of the Sina Weibo stand-in. */
    final Map<String, Route> weibo = new HashMap<String, Route>();
    public final Store store;

    private StubServer(Store store) {
        this.store = store;
        AccountApi.register(this);
        SinaApi.register(this);
        GeoApi.register(this);
        CoreApi.register(this);
        ZoneApi.register(this);
        ChatApi.register(this);
        FansApi.register(this);
        BuzzApi.register(this);
        NotificationApi.register(this);
        GoldApi.register(this);
        HomeApi.register(this);
        PublishApi.register(this);
        AlbumApi.register(this);
        RankApi.register(this);
    }

    /** Sets a command of the app's server and returns the one it replaced, if any. */
    public Route api(String path, Route route) {
        return api.put(path, route);
    }

    public Route weibo(String path, Route route) {
        return weibo.put(path, route);
    }

    /** Starts both servers once for this JVM and returns them. */
    public static synchronized StubServer start() throws IOException {
        if (sInstance == null) {
            StubServer server = new StubServer(new Store());
            server.listen(API_PORT, server.api);
            server.listen(WEIBO_PORT, server.weibo);
            sInstance = server;
        }
        return sInstance;
    }

    private void listen(int port, final Map<String, Route> routes) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", exchange -> serve(exchange, routes));
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    private void serve(HttpExchange exchange, Map<String, Route> routes) throws IOException {
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            Req req = new Req(exchange, store);
            Route route = routes.get(req.path);
            Object result;
            synchronized (store) {
                result = route == null ? null : route.handle(req);
            }
            if (result == null) {
                status = 404;
                body = "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
            } else if (result instanceof byte[]) {
                body = (byte[]) result;
                type = "application/octet-stream";
            } else {
                body = result.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Req.Refused e) {
            status = e.status;
            body = ("{\"error\":" + org.json.JSONObject.quote(e.getMessage()) + "}").getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = ("{\"error\":" + org.json.JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in servers on :" + API_PORT + " and :" + WEIBO_PORT);
        Thread.currentThread().join();
    }
}
