// Stand-in for the Sina Weibo API (port 8091, part of the stand-in server, see StubServer): a plain
// sign-in that takes any account with a non-empty password, and statuses, comments, reposts and
// counts kept in memory, seeded with 17 statuses of the official account AppConfig.USER_ID.
package stubserver;

import com.ralrorix.quechao.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

class SinaApi {

    private static final String BASE = "http://localhost:" + StubServer.WEIBO_PORT + "/";
    private static final String SOURCE = "<a href=\"http://weibo.com/\" rel=\"nofollow\">新浪微博</a>";

    /** A status or a comment as kept here. */
    private static class Post {
        long id;
        String uid;
        String text;
        Date createdAt;
        /** A status: the status it reposts (0 for none). A comment: the status it is on. */
        long of;
        byte[] picture;
    }

    /** Users by uid, and the uid made for each account name that signed in. */
    private final Map<String, JSONObject> mUsers = new HashMap<String, JSONObject>();
    private final Map<String, String> mUidByAccount = new HashMap<String, String>();
    /** Request tokens to the verifier their authorize step gave ("" before), and to its account. */
    private final Map<String, String> mVerifiers = new HashMap<String, String>();
    private final Map<String, String> mAuthorized = new HashMap<String, String>();
    /** Access tokens to uid. */
    private final Map<String, String> mTokens = new HashMap<String, String>();
    private final TreeMap<Long, Post> mStatuses = new TreeMap<Long, Post>();
    private final TreeMap<Long, Post> mComments = new TreeMap<Long, Post>();
    /** Ids grow with time, so newer posts have larger ids. */
    private long mNextId = 3500000000000000L;
    private long mNextUid = 1800000001L;

    static void register(StubServer server) {
        SinaApi sina = new SinaApi();
        try {
            sina.seed();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.weibo("oauth/request_token", sina::requestToken);
        server.weibo("oauth/authorize", sina::authorize);
        server.weibo("oauth/access_token", sina::accessToken);
        server.weibo("account/verify_credentials.json", req -> sina.user(sina.signedIn(req)));
        server.weibo("statuses/user_timeline.json", sina::userTimeline);
        server.weibo("statuses/counts.json", sina::counts);
        server.weibo("statuses/update.json", sina::update);
        server.weibo("statuses/upload.json", sina::update);
        server.weibo("statuses/repost_timeline.json", sina::repostTimeline);
        server.weibo("statuses/comments.json", sina::comments);
        server.weibo("statuses/comment.json", sina::comment);
        server.weibo("statuses/comment_destroy.json", sina::commentDestroy);
        // Every user gets the same one-colour square, whatever uid the URL carries, unlike Sina,
        // which serves each user's own profile picture.
        server.weibo("50/avatar.png", req -> png(50, 0x3366cc));
        server.weibo("180/avatar.png", req -> png(180, 0x3366cc));
        // The size parameter is ignored, so thumbnail, bmiddle and original URLs all give the same
        // stored bytes, unlike Sina, which serves the picture in three different sizes.
        server.weibo("pic", req -> sina.status(req.p("id")).picture);
    }

    private void seed() throws Exception {
        String official = AppConfig.USER_ID;
        mUsers.put(official, newUser(official, "官方微博", "f", "官方账号", true));
        String fan = "1700000002";
        mUsers.put(fan, newUser(fan, "微博网友", "m", "", false));
        long hour = 3600 * 1000L;
        long now = System.currentTimeMillis();
        // Older statuses, so that the timeline has more than its first page of 15.
        for (int i = 1; i <= 14; i++) {
            post(mStatuses, official, "往期动态第" + i + "条", 0, new Date(now - (20 - i) * hour));
        }
        Post welcome = post(mStatuses, official, "欢迎关注我们的官方微博！", 0, new Date(now - 3 * hour));
        post(mStatuses, official, "分享到新浪微博即可赚取金币，快来试试吧。", 0,
                new Date(now - 2 * hour)).picture = png(120, 0xe08020);
        post(mStatuses, official, "转发一下，欢迎新朋友。", welcome.id, new Date(now - hour));
        post(mComments, fan, "已关注，支持！", welcome.id, new Date(now - hour / 2));
    }

    private JSONObject newUser(String uid, String name, String gender, String description, boolean verified)
            throws Exception {
        JSONObject user = new JSONObject();
        user.put("id", Long.parseLong(uid));
        user.put("screen_name", name);
        user.put("name", name);
        user.put("gender", gender);
        user.put("description", description);
        // The app turns "/50/" into "/180/" for the large avatar.
        user.put("profile_image_url", BASE + "50/avatar.png?uid=" + uid);
        user.put("verified", verified);
        return user;
    }

    /** A new status reposting status of (0 for none), or a new comment on status of. */
    private Post post(TreeMap<Long, Post> into, String uid, String text, long of, Date createdAt) {
        Post post = new Post();
        post.id = ++mNextId;
        post.uid = uid;
        post.text = text;
        post.createdAt = createdAt;
        post.of = of;
        into.put(post.id, post);
        return post;
    }

    private Object requestToken(Req req) throws Exception {
        String token = random();
        mVerifiers.put(token, "");
        // The secret is never stored or checked, and later calls are matched on oauth_token alone,
        // unlike Sina's OAuth 1.0, where each request must carry a signature made with the token
        // secret.
        return new JSONObject().put("oauth_token", token).put("oauth_token_secret", random());
    }

    private Object authorize(Req req) throws Exception {
        String token = req.p("oauth_token");
        if (!mVerifiers.containsKey(token)) {
            throw new Req.Refused(401, "invalid request token");
        }
        // Any account name with any non-empty password is let in here and, on its first sign-in,
        // gets a new uid of its own, unlike Sina, which checks the password against an existing
        // account.
        if (AccountApi.isEmpty(req.p("userId")) || AccountApi.isEmpty(req.p("passwd"))) {
            throw new Req.Refused(403, "wrong account or password");
        }
        String verifier = random().substring(0, 8);
        mVerifiers.put(token, verifier);
        mAuthorized.put(token, req.p("userId"));
        return new JSONObject().put("oauth_verifier", verifier);
    }

    private Object accessToken(Req req) throws Exception {
        String token = req.p("oauth_token");
        String verifier = mVerifiers.get(token);
        if (AccountApi.isEmpty(verifier) || !verifier.equals(req.p("oauth_verifier"))) {
            throw new Req.Refused(401, "request token not authorized");
        }
        mVerifiers.remove(token);
        String account = mAuthorized.remove(token);
        String uid = mUidByAccount.get(account);
        if (uid == null) {
            uid = String.valueOf(mNextUid++);
            mUidByAccount.put(account, uid);
            mUsers.put(uid, newUser(uid, account, "m", "", false));
        }
        String access = random();
        mTokens.put(access, uid);
        return new JSONObject().put("oauth_token", access).put("oauth_token_secret", random()).put("user_id", uid);
    }

    private Object userTimeline(Req req) throws Exception {
        String uid = AccountApi.isEmpty(req.p("id")) ? signedIn(req) : req.p("id");
        long maxId = Long.parseLong(AccountApi.isEmpty(req.p("max_id")) ? "0" : req.p("max_id"));
        // max_id is inclusive, as on Sina.
        return statuses(req, s -> s.uid.equals(uid) && (maxId == 0 || s.id <= maxId));
    }

    private Object repostTimeline(Req req) throws Exception {
        long id = status(req.p("id")).id;
        return statuses(req, s -> s.of == id);
    }

    private Object counts(Req req) throws Exception {
        JSONArray counts = new JSONArray();
        for (String id : String.valueOf(req.p("ids")).split(",")) {
            Post status = id.isEmpty() ? null : mStatuses.get(Long.valueOf(id));
            if (status != null) {
                counts.put(new JSONObject().put("id", status.id).put("comments", count(mComments, status.id))
                        .put("rt", count(mStatuses, status.id)));
            }
        }
        return counts;
    }

    /** statuses/update with an optional in_reply_to_status_id (a repost), and statuses/upload with a pic. */
    private Object update(Req req) throws Exception {
        String uid = signedIn(req);
        if (AccountApi.isEmpty(req.p("status"))) {
            throw new Req.Refused(400, "empty status");
        }
        long of = 0;
        if (!AccountApi.isEmpty(req.p("in_reply_to_status_id"))) {
            Post reposted = status(req.p("in_reply_to_status_id"));
            // A repost of a repost reposts the original, as on Sina.
            of = reposted.of != 0 ? reposted.of : reposted.id;
        }
        byte[] picture = req.files.get("pic");
        if (req.path.equals("statuses/upload.json") && picture == null) {
            throw new Req.Refused(400, "no pic");
        }
        Post status = post(mStatuses, uid, req.p("status"), of, new Date());
        status.picture = picture;
        return statusJson(status);
    }

    private Object comments(Req req) throws Exception {
        long id = status(req.p("id")).id;
        JSONArray list = new JSONArray();
        for (Post comment : page(req, mComments, c -> c.of == id)) {
            list.put(commentJson(comment));
        }
        return list;
    }

    private Object comment(Req req) throws Exception {
        String uid = signedIn(req);
        if (AccountApi.isEmpty(req.p("comment"))) {
            throw new Req.Refused(400, "empty comment");
        }
        if (!AccountApi.isEmpty(req.p("cid")) && !mComments.containsKey(Long.valueOf(req.p("cid")))) {
            throw new Req.Refused(400, "no such comment");
        }
        return commentJson(post(mComments, uid, req.p("comment"), status(req.p("id")).id, new Date()));
    }

    private Object commentDestroy(Req req) throws Exception {
        String uid = signedIn(req);
        Post comment = AccountApi.isEmpty(req.p("id")) ? null : mComments.get(Long.valueOf(req.p("id")));
        if (comment == null || !comment.uid.equals(uid)) {
            throw new Req.Refused(403, "not your comment");
        }
        mComments.remove(comment.id);
        return commentJson(comment);
    }

    /** The uid the access token in oauth_token stands for; a 401 without one. */
    private String signedIn(Req req) {
        // Only the access token is looked up; no OAuth signature, timestamp or nonce is verified,
        // whereas Sina rejects a request whose OAuth signature does not match.
        String uid = mTokens.get(req.p("oauth_token"));
        if (uid == null) {
            throw new Req.Refused(401, "invalid oauth_token");
        }
        return uid;
    }

    private Post status(String id) {
        Post status = AccountApi.isEmpty(id) ? null : mStatuses.get(Long.valueOf(id));
        if (status == null) {
            throw new Req.Refused(400, "no such status: " + id);
        }
        return status;
    }

    private JSONObject user(String uid) throws Exception {
        return new JSONObject(mUsers.get(uid).toString());
    }

    private JSONArray statuses(Req req, Predicate<Post> filter) throws Exception {
        JSONArray list = new JSONArray();
        for (Post status : page(req, mStatuses, filter)) {
            list.put(statusJson(status));
        }
        return list;
    }

    /** Newest first, page (from 1) of count (20 unless given). */
    private static List<Post> page(Req req, TreeMap<Long, Post> posts, Predicate<Post> filter) {
        List<Post> all = new ArrayList<Post>();
        for (Post post : posts.descendingMap().values()) {
            if (filter.test(post)) {
                all.add(post);
            }
        }
        int count = Math.max(1, req.i("count", 20));
        int from = Math.min(all.size(), (Math.max(1, req.i("page", 1)) - 1) * count);
        return all.subList(from, Math.min(all.size(), from + count));
    }

    private static int count(TreeMap<Long, Post> posts, long of) {
        int n = 0;
        for (Post post : posts.values()) {
            n += post.of == of ? 1 : 0;
        }
        return n;
    }

    private JSONObject statusJson(Post status) throws Exception {
        JSONObject json = new JSONObject();
        json.put("id", status.id);
        json.put("text", status.text);
        json.put("source", SOURCE);
        json.put("created_at", date(status.createdAt));
        if (status.picture != null) {
            json.put("thumbnail_pic", BASE + "pic?size=thumbnail&id=" + status.id);
            json.put("bmiddle_pic", BASE + "pic?size=bmiddle&id=" + status.id);
            json.put("original_pic", BASE + "pic?size=large&id=" + status.id);
        }
        json.put("user", user(status.uid));
        if (status.of != 0 && mStatuses.containsKey(status.of)) {
            json.put("retweeted_status", statusJson(mStatuses.get(status.of)));
        }
        return json;
    }

    private JSONObject commentJson(Post comment) throws Exception {
        return new JSONObject().put("id", comment.id).put("text", comment.text)
                .put("created_at", date(comment.createdAt)).put("user", user(comment.uid));
    }

    private static String date(Date date) {
        return new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(date);
    }

    private static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A square PNG of one colour. */
    static byte[] png(int size, int rgb) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
            for (int y = 0; y < size; y++) {
                deflater.write(0);
                for (int x = 0; x < size; x++) {
                    deflater.write(new byte[] { (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb });
                }
            }
            deflater.close();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(header);
            out.writeInt(size);
            out.writeInt(size);
            out.write(new byte[] { 8, 2, 0, 0, 0 });
            chunk(png, "IHDR", header.toByteArray());
            chunk(png, "IDAT", pixels.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
