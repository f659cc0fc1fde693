/*
 * Drives DataManager's four managers against the Robolectric application and checks what each
 * write leaves behind when read back. Each test adds rows, edits one through an update, then
 * checks filtering, ordering and deletion; the helper methods at the bottom build minimal model
 * objects for this. The message tests store the current user id first, since conversations are
 * grouped by the other party relative to that user.
 */
package com.ralrorix.framework.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralrorix.framework.core.AppPreference;
import com.ralrorix.framework.weibo.Count;
import com.ralrorix.framework.weibo.Status;
import com.ralrorix.module.chatting.Message;
import com.ralrorix.module.notification.NotificationInfo;
import com.ralrorix.module.zone.model.StatusesUserTimeline;
import com.ralrorix.quechao.testing.AppTestBase;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Each of the provider's four tables, through DataManager's own managers.
 */
public class DataManagerTest extends AppTestBase {

    private DataManager mDataManager;

    @Before
    public void setUp() {
        mDataManager = DataManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void notificationsRoundTrip() {
        NotificationManager manager = mDataManager.getNotificationManager();
        manager.addNotification(notification("1", "7", "false", "followed"));
        manager.addNotification(notification("2", "7", "false", "commented"));
        manager.addNotification(notification("3", "8", "false", "other user"));
        NotificationInfo read = notification("1", "7", "true", "followed");
        // The update rewrites notification 1 as read, so receiver 7's unread list keeps only
        // notification 2, "commented", and the read list starts with 1.
        manager.updateNotification(read);

        List<NotificationInfo> unread = manager.getNotifications("7", false);
        assertEquals(1, unread.size());
        assertEquals("commented", unread.get(0).getText());
        assertEquals("1", manager.getNotifications("7", true).get(0).getId());

        manager.deleteNotification(read);
        // An empty result is expected as null, not as an empty list.
        assertNull(manager.getNotifications("7", true));
        // Called with null, the delete is expected to clear the remaining rows: receiver 8's
        // unread notification 3 no longer comes back.
        manager.deleteNotification(null);
        assertNull(manager.getNotifications("8", false));
    }

    @Test
    public void messagesRoundTripAndConversations() {
        // With 7 as the current user, messages 10 and 11 form the conversation with 20 and message
        // 12 the one with 30, hence two conversations.
        AppPreference.getInstance(RuntimeEnvironment.getApplication()).storeUserId("7");
        MessageManager manager = mDataManager.getMessageManager();
        manager.addMessage(message("10", "7", "20", "hello 20"));
        manager.addMessage(message("11", "20", "7", "hi 7"));
        manager.addMessage(message("12", "30", "7", "from 30"));
        Message edited = message("10", "7", "20", "hello again");
        manager.updateMessage(edited);

        List<List<Message>> conversations = manager.getFriendsAllMessages();
        assertEquals(2, conversations.size());
        List<Message> with20 = manager.getFriendMessages("20", null);
        assertEquals(2, with20.size());
        // Message 11 is expected before message 10 even though 10 was added first.
        assertEquals("11", with20.get(0).getId());
        assertEquals("hello again", with20.get(1).getText());

        manager.setIMRead(with20, "true");
        // The read flag set by setIMRead is stored as the string "true" and read back on the first
        // message.
        assertEquals("true", manager.getFriendMessages("20", "1").get(0).getReaded());

        manager.deleteFriendALLMessages("20");
        assertEquals(0, manager.getFriendMessages("20", null).size());
        // Deleting the conversation with 20 leaves only the one with 30.
        assertEquals(1, manager.getFriendsAllMessages().size());
    }

    @Test
    public void aMessageWithoutReceiverStillListsTheConversations() {
        AppPreference.getInstance(RuntimeEnvironment.getApplication()).storeUserId("7");
        MessageManager manager = mDataManager.getMessageManager();
        manager.addMessage(message("1", "30", null, "no receiver"));
        manager.addMessage(message("2", "7", "20", "hello 20"));

        List<List<Message>> conversations = manager.getFriendsAllMessages();
        assertEquals(2, conversations.size());
        // A message whose receiver is null still forms its own conversation and is expected first
        // in the list.
        assertEquals("no receiver", conversations.get(0).get(0).getText());
    }

    @Test
    public void buzzRoundTrip() {
        BuzzManager manager = mDataManager.getBuzzManager();
        StatusesUserTimeline online = buzz("5", "first");
        // Only status 5's author is online; the flag is expected to survive the round trip while
        // the others stay offline.
        online.getUser().setOnline(true);
        manager.addBuzz(online);
        manager.addBuzz(buzz("9", "second"));
        manager.addBuzz(buzz("10", "third"));
        manager.updateBuzz(buzz("9", "second, edited"));

        List<StatusesUserTimeline> statuses = manager.getStatuses();
        assertEquals(3, statuses.size());
        // The expected order 10, 9, 5 is numeric: compared as text, "9" would sort before "10".
        assertEquals("10", statuses.get(0).getId());
        assertEquals("second, edited", statuses.get(1).getText());
        assertTrue(statuses.get(2).getUser().isOnline());
        assertFalse(statuses.get(1).getUser().isOnline());

        manager.deleteForwardBuzzByMaxId("9");
        // The delete by id "9" is expected to remove exactly one of the three rows.
        assertEquals(2, manager.getStatuses().size());
        manager.deleteForwardBuzz();
        assertEquals(0, manager.getStatuses().size());
    }

    @Test
    public void sinaWeiboBuzzRoundTrip() {
        SinaWeiboBuzzManager manager = mDataManager.getSinaWeiboBuzzManager();
        manager.addSinaWeiboBuzz(status(9, "older"), new Count());
        manager.addSinaWeiboBuzz(status(100, "newer"), new Count());
        manager.updateBuzz(status(9, "older, edited"), new Count());

        List<Status> statuses = manager.getStatuses();
        assertEquals(2, statuses.size());
        // Here too the larger id, 100, comes first.
        assertEquals(100, statuses.get(0).getId());
        assertEquals("older, edited", statuses.get(1).getText());

        manager.deleteForwardBuzzByMaxId(100L);
        // Deleting by max id 100 leaves one of the two statuses; deleteForwardBuzz then empties
        // the table.
        assertEquals(1, manager.getStatuses().size());
        manager.deleteForwardBuzz();
        assertEquals(0, manager.getStatuses().size());
    }

    /**
     * Every notification has user id 99 and type 3; only id, receiver, read flag and text vary
     * between calls.
     */
    private static NotificationInfo notification(String id, String receiverId, String readed, String text) {
        NotificationInfo info = new NotificationInfo();
        info.setId(id);
        info.setReceiverId(receiverId);
        info.setUserId("99");
        info.setReaded(readed);
        info.setType("3");
        info.setText(text);
        return info;
    }

    private static Message message(String id, String senderId, String receiverId, String text) {
        Message message = new Message();
        message.setId(id);
        message.setSenderId(senderId);
        message.setReceiverId(receiverId);
        message.setText(text);
        message.setType("1");
        message.setReaded("false");
        return message;
    }

    private static StatusesUserTimeline buzz(String id, String text) {
        StatusesUserTimeline status = new StatusesUserTimeline();
        status.setId(id);
        status.setText(text);
        // A default User is attached so the test can set the online flag and read it back.
        status.setUser(new com.ralrorix.module.fans.User());
        return status;
    }

    private static Status status(long id, String text) {
        Status status = new Status();
        status.setId(id);
        status.setText(text);
        // The creation time is the current time; the tests compare only ids and texts.
        status.setCreatedAt(new java.util.Date());
        com.ralrorix.framework.weibo.User user = new com.ralrorix.framework.weibo.User();
        user.setScreenName("official");
        user.setProfileImageUrl("http://localhost:8091/50/official.png");
        status.setUser(user);
        return status;
    }
}
