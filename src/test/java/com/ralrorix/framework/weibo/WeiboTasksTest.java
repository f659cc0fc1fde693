/*
 * Runs the app's Sina Weibo tasks against the stub server and checks what they parse. Sign-in sets
 * the shared OAuthConstant access token, and later tasks run as that account. The tests cover
 * posts, reposts, comments, timelines with their counts, paging by page or max id, comment
 * deletion and picture upload. Tests sign in under different account names. Each static helper
 * fills in one task and passes it to run from AppTestBase, whose result is read as that task's
 * type.
 */
package com.ralrorix.framework.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralrorix.module.core.task.RequestSinaWeiboAccessTokenV1Task;
import com.ralrorix.module.core.task.SinaAccountVerifyCredentialsTask;
import com.ralrorix.module.officialweibo.GetSinaUserInfoTask;
import com.ralrorix.module.officialweibo.SinaStatusesCommentTask;
import com.ralrorix.module.officialweibo.SinaStatusesDestoryCommentTask;
import com.ralrorix.module.officialweibo.SinaStatusesGetCommentsTask;
import com.ralrorix.module.officialweibo.SinaStatusesUserTimelineTask;
import com.ralrorix.module.zone.task.SinaStatusesUpdateTask;
import com.ralrorix.module.zone.task.SinaStatusesUploadTask;
import com.ralrorix.quechao.AppConfig;
import com.ralrorix.quechao.testing.AppTestBase;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/**
 * The app's Sina Weibo tasks through the Weibo client against the Sina stand-in.
 */
public class WeiboTasksTest extends AppTestBase {

    @Test
    public void signInGivesUserAndEmptyPasswordGivesNoToken() throws Exception {
        assertTrue(signIn("weibo-sign-in", "secret"));
        User user = run(new SinaAccountVerifyCredentialsTask()).getSinaUser();
        assertEquals("weibo-sign-in", user.getScreenName());
        assertNotNull(user.getProfileImageURL());
        // GetSinaUserInfoTask's response string is the signed-in user's id, so it is compared with
        // the id as text.
        assertEquals(user.getId() + "", run(new GetSinaUserInfoTask()).getResponseString());

        // An empty password leaves the token null, and verify-credentials then yields no user.
        assertFalse(signIn("weibo-sign-in", ""));
        assertNull(run(new SinaAccountVerifyCredentialsTask()).getSinaUser());
    }

    @Test
    public void postedStatusComesBackFirstWithItsCounts() throws Exception {
        // With the token cleared, an update gives back no status.
        OAuthConstant.getInstance().setAccessTokenNull();
        assertNull(update("无人登录", null).getStatus());

        assertTrue(signIn("weibo-poster", "secret"));
        Status status = update("第一条微博", null).getStatus();
        assertNotNull(comment(status, "第一条评论").getComment());
        // Passing the first status's id as in-reply-to makes this update a repost whose retweeted
        // status is the original.
        Status repost = update("转发一下", status.getId() + "").getStatus();
        assertEquals(status.getId(), repost.getRetweeted_status().getId());

        // The timeline is read for the poster's own id, taken from GetSinaUserInfoTask's response.
        SinaStatusesUserTimelineTask timeline = timeline(run(new GetSinaUserInfoTask()).getResponseString(),
                new Paging(1, 15));
        List<Status> statuses = timeline.getUserTimeline();
        // Exactly two entries, repost first and then the original, so the timeline runs newest
        // first and the comment is not an entry.
        assertEquals(2, statuses.size());
        assertEquals(repost.getId(), statuses.get(0).getId());
        assertEquals("第一条微博", statuses.get(1).getText());
        // Counts are keyed by status id; the original has one comment and one repost, matching the
        // steps above.
        Count count = timeline.getUserTimelineCounts().get(status.getId());
        assertEquals(1, count.getComments());
        assertEquals(1, count.getRt());
    }

    @Test
    public void officialTimelineReadsWithoutSignInAndPagesByMaxId() throws Exception {
        // No token is set, yet the official account's timeline is still read.
        OAuthConstant.getInstance().setAccessTokenNull();
        SinaStatusesUserTimelineTask first = timeline(AppConfig.USER_ID, new Paging(1, 15));
        List<Status> statuses = first.getUserTimeline();
        assertTrue(statuses.size() >= 2);
        assertEquals(AppConfig.USER_ID, statuses.get(0).getUser().getId() + "");
        assertNotNull(first.getUserTimelineCounts().get(statuses.get(0).getId()));

        Paging older = new Paging();
        // With max id set to the second status, the next read begins at that very status, so max
        // id is inclusive.
        older.setMaxId(statuses.get(1).getId());
        assertEquals(statuses.get(1).getId(), timeline(AppConfig.USER_ID, older).getUserTimeline().get(0).getId());
    }

    @Test
    public void commentsComeByPageAndOwnCommentIsDestroyed() throws Exception {
        assertTrue(signIn("weibo-commenter", "secret"));
        Status status = update("有评论的微博", null).getStatus();
        for (int i = 1; i <= 3; i++) {
            comment(status, "评论" + i);
        }
        // Comments come newest first. With a page size of 2, page one holds the third and second
        // comments and page two only the first.
        List<Comment> firstPage = comments(status, new Paging(1, 2));
        assertEquals(2, firstPage.size());
        assertEquals("评论3", firstPage.get(0).getText());
        List<Comment> secondPage = comments(status, new Paging(2, 2));
        assertEquals(1, secondPage.size());
        assertEquals("评论1", secondPage.get(0).getText());

        SinaStatusesDestoryCommentTask destroy = new SinaStatusesDestoryCommentTask();
        destroy.setCommentId(firstPage.get(0).getId());
        run(destroy);
        // Deleting the newest comment leaves the second comment at the top of a 20-item page.
        assertEquals("评论2", comments(status, new Paging(1, 20)).get(0).getText());
    }

    @Test
    public void uploadedStatusCarriesItsPicture() throws Exception {
        assertTrue(signIn("weibo-uploader", "secret"));
        File picture = File.createTempFile("weibo", ".png");
        // Only the four PNG signature bytes are written; the upload still returns a positive id
        // and a non-empty original picture URL.
        Files.write(picture.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G' });
        SinaStatusesUploadTask upload = new SinaStatusesUploadTask();
        upload.setStatusText("带图微博");
        upload.setFilePath(picture.getPath());
        Status status = run(upload).getStatus();
        assertTrue(status.getId() > 0);
        assertFalse(status.getOriginal_pic().isEmpty());
    }

    /** Signs in on the Sina stand-in as the login screens do; true when an access token came back. */
    private static boolean signIn(String account, String password) throws Exception {
        // Clears the shared token first, so the return value reflects only this attempt and not a
        // token left by an earlier sign-in.
        OAuthConstant.getInstance().setAccessTokenNull();
        RequestSinaWeiboAccessTokenV1Task task = new RequestSinaWeiboAccessTokenV1Task();
        task.setUserId(account);
        task.setUserPassword(password);
        run(task);
        return OAuthConstant.getInstance().getAccessToken() != null;
    }

    private static SinaStatusesUpdateTask update(String text, String inReplyToStatusId) throws Exception {
        SinaStatusesUpdateTask task = new SinaStatusesUpdateTask();
        task.setStatusText(text);
        // A null id posts a plain status; a status id makes the update a repost, as
        // postedStatusComesBackFirstWithItsCounts shows.
        task.setInReplyToStatusId(inReplyToStatusId);
        return run(task);
    }

    private static SinaStatusesCommentTask comment(Status status, String text) throws Exception {
        SinaStatusesCommentTask task = new SinaStatusesCommentTask();
        // Status ids are longs, and the comment tasks take them as strings.
        task.setId(status.getId() + "");
        task.setCommentText(text);
        return run(task);
    }

    private static List<Comment> comments(Status status, Paging paging) throws Exception {
        SinaStatusesGetCommentsTask task = new SinaStatusesGetCommentsTask();
        task.setId(status.getId() + "");
        task.setPaging(paging);
        return run(task).getCommentList();
    }

    private static SinaStatusesUserTimelineTask timeline(String userId, Paging paging) throws Exception {
        SinaStatusesUserTimelineTask task = new SinaStatusesUserTimelineTask();
        task.setUserId(userId);
        task.setPaging(paging);
        return run(task);
    }
}
