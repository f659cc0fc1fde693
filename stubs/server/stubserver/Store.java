// Part of the stand-in server (see StubServer): the in-memory state every command reads and writes.
package stubserver;

import com.ralrorix.quechao.AppConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;

public class Store {

    public static final String DATA_FILE = "stubs/server/data.json";

    /** The catalogue only the server would have: gifts, album, news, banners, version, seeded users. */
    public final JSONObject data;
    /** Users by id, each a JSON object with the keys the app reads. */
    public final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    /** Accounts by account id: password, user_id and, for Sina sign-ins, sina_weibo. */
    public final Map<String, JSONObject> accounts = new LinkedHashMap<String, JSONObject>();
    /** Tokens handed out, to the user id they stand for. */
    public final Map<String, String> tokens = new LinkedHashMap<String, String>();
    /** Every notification, in order. */
    public final List<JSONObject> notifications = new ArrayList<JSONObject>();
    /** Who follows whom: user id to the ids that user follows. */
    public final Map<String, Set<String>> followings = new HashMap<String, Set<String>>();
    /** The app's statuses (buzz), newest last; each as StatusesUserTimeline reads it, with "user_id". */
    public final List<JSONObject> statuses = new ArrayList<JSONObject>();
    /** Photos of users: id, url, user_id, created_at. */
    public final List<JSONObject> photos = new ArrayList<JSONObject>();
    /** Comments on photos and statuses: id, text, created_at, user_id, source_id. */
    public final List<JSONObject> comments = new ArrayList<JSONObject>();
    /** Chat messages (text, wink, gift), as chatting.Message reads them. */
    public final List<JSONObject> messages = new ArrayList<JSONObject>();
    /** Gifts received: gift (the catalogue entry), sender_id, receiver_id, created_at. */
    public final List<JSONObject> giftsReceived = new ArrayList<JSONObject>();
    /** Uploaded and generated files served by the "file" command. */
    public final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** Feedback sent from the settings: id, user_id, email, text, created_at. */
    public final List<JSONObject> feedbacks = new ArrayList<JSONObject>();
    private long mNextId = 1000;

    Store() {
        try {
            data = new JSONObject(new String(Files.readAllBytes(new File(DATA_FILE).toPath()), StandardCharsets.UTF_8));
            JSONArray seeded = data.optJSONArray("users");
            for (int i = 0; seeded != null && i < seeded.length(); i++) {
                JSONObject user = seeded.getJSONObject(i);
                users.put(user.getString("id"), user);
            }
            files.put("avatar", SinaApi.png(64, 0x44aa66));
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + DATA_FILE, e);
        }
    }

    public synchronized String nextId() {
        return String.valueOf(++mNextId);
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A new account with its user, as a sign-up makes it. */
    public JSONObject newAccount(String name, String password) throws Exception {
        String userId = nextId();
        JSONObject user = new JSONObject();
        user.put("id", userId);
        user.put("name", name == null ? "" : name);
        user.put("created_at", now());
        for (String key : new String[] {"avatar", "gender", "birthday", "introduction", "signature", "city"}) {
            user.put(key, "");
        }
        user.put("avatar", saveFile(SinaApi.png(64, 0x44aa66)));
        user.put("points", 0);
        users.put(userId, user);
        JSONObject account = new JSONObject();
        account.put("account_id", nextId());
        account.put("user_id", userId);
        account.put("password", password == null ? "" : password);
        accounts.put(account.getString("account_id"), account);
        return account;
    }

    /** A new token for the user of the account. */
    public String issueToken(JSONObject account) throws Exception {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account.getString("user_id"));
        return token;
    }

    public JSONObject userByToken(String token) {
        String userId = token == null ? null : tokens.get(token);
        return userId == null ? null : users.get(userId);
    }

    /** Makes a notification for receiverId about something userId did. */
    public JSONObject notify(String receiverId, String userId, String type, String text, String sourceId, String sourceUrl)
            throws Exception {
        JSONObject n = new JSONObject();
        n.put("id", nextId());
        n.put("app_id", AppConfig.CLIENT_ID);
        n.put("receiver_id", receiverId);
        n.put("user_id", userId);
        n.put("readed", "false");
        n.put("type", type);
        n.put("text", text);
        n.put("source_id", sourceId == null ? "" : sourceId);
        n.put("source_url", sourceUrl == null ? "" : sourceUrl);
        n.put("sended_at", now());
        notifications.add(n);
        return n;
    }

    /** Publishes a stored message on the receiver's chat channel, as the chat server does. */
    public void publish(String receiverId, JSONObject message) {
        try (Jedis jedis = new Jedis("localhost", 6379)) {
            jedis.publish(AppConfig.CLIENT_ID + "_" + receiverId, message.toString());
        } catch (Exception e) {
            System.err.println("stand-in: cannot publish on Redis: " + e);
        }
    }

    /** Keeps a file and gives its URL; "origin" in it may be replaced by "small". */
    public String saveFile(byte[] content) {
        String id = nextId();
        files.put(id, content);
        return "http://localhost:" + StubServer.API_PORT + "/file?size=origin&id=" + id;
    }

    public boolean follows(String userId, String otherId) {
        Set<String> set = followings.get(userId);
        return set != null && set.contains(otherId);
    }

    /** The ids of the users who follow userId. */
    public List<String> followers(String userId) {
        List<String> ids = new ArrayList<String>();
        for (Map.Entry<String, Set<String>> entry : followings.entrySet()) {
            if (entry.getValue().contains(userId)) {
                ids.add(entry.getKey());
            }
        }
        return ids;
    }

    /**
     * A user as the app reads it, seen by viewer: its online flag, the counts, and the distance in km
     * from the viewer's last reported location ("" when either has none).
     */
    public JSONObject userJson(String userId, JSONObject viewer) throws Exception {
        JSONObject user = new JSONObject(users.get(userId).toString());
        user.put("is_online", user.optBoolean("is_online", true));
        user.put("followers_count", String.valueOf(followers(userId).size()));
        int gifts = 0;
        for (JSONObject gift : giftsReceived) {
            if (userId.equals(gift.getString("receiver_id"))) {
                gifts++;
            }
        }
        user.put("gifts_count", String.valueOf(gifts));
        user.put("distance", distance(user, viewer));
        return user;
    }

    /** Distance in km between two users' last reported locations, two decimals; "" when unknown. */
    public static String distance(JSONObject a, JSONObject b) {
        if (a == null || b == null || !a.has("lat") || !b.has("lat")) {
            return "";
        }
        return String.format(java.util.Locale.US, "%.2f", distanceKm(a.optDouble("lat"), a.optDouble("lng"),
                b.optDouble("lat"), b.optDouble("lng")));
    }

    /** Distance in kilometres between two points on the earth. */
    public static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
