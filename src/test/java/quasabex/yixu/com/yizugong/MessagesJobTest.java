/*
 * Exercises the message list, message details, invitations, conversations and chat screens against
 * the test backend, signing in as user 1 or 2 and reading rows through the base class helpers.
 * Each test checks both what the screens show and what the backend tables hold afterwards, such as
 * Read flags, a user's EnterpriseId or a new chat row. Results from child screens are delivered
 * back by hand with receiveResult, followed by settle, to drive reloads.
 */
package quasabex.yixu.com.yizugong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;

import backend.Backend;
import quasabex.yixu.com.yizugong.activity.ChatActivity;
import quasabex.yixu.com.yizugong.activity.LoginActivity;
import quasabex.yixu.com.yizugong.activity.MessageDetailsActivity;
import quasabex.yixu.com.yizugong.activity.MyChatMessageActivity;
import quasabex.yixu.com.yizugong.activity.MyMessageActivity;

/** Issue 16: messages and chat, through their screens. */
public class MessagesJobTest extends AppTest {

    /**
     * Looks up the backend messages row with the matching Id, so tests can check flags that the
     * app changed.
     */
    JsonObject message(int id) {
        return backend.find("messages", "Id", id);
    }

    static ListView messages(android.app.Activity a) {
        return (ListView) a.findViewById(R.id.lv_message);
    }

    @Test
    public void systemMessagesOpenAndConfirm() {
        // User 1's inbox holds three messages; row text shows fields joined by vertical bars, so
        // the contains checks match title and body together.
        login(1);
        MyMessageActivity page = start(MyMessageActivity.class);
        ListView list = messages(page);
        assertEquals(3, count(list));
        assertTrue(rowText(list, 0), rowText(list, 0).contains("预约提醒|有用户预约了您的房源，请及时处理|"));
        assertTrue(rowText(list, 0), rowText(list, 0).contains("未查看"));
        // Opening a message marks it read on the backend, but the list only shows it as seen after
        // the details screen returns and the list reloads.
        row(list, 0).findViewById(R.id.rl_message).performClick();
        Intent toDetails = next(page, MessageDetailsActivity.class);
        MessageDetailsActivity details = start(toDetails);
        assertEquals("有用户预约了您的房源，请及时处理", text(details, R.id.tv_mesage_content));
        assertTrue(message(3).get("Read").getAsBoolean());

        shadowOf(page).receiveResult(toDetails, 0, null);
        settle();
        assertTrue(rowText(list, 0), rowText(list, 0).contains("已查看"));
    }

    @Test
    public void invitationIsAcceptedAtOnce() {
        login(2);
        MyMessageActivity page = start(MyMessageActivity.class);
        ListView list = messages(page);
        assertTrue(rowText(list, 0), rowText(list, 0).startsWith("企业邀请|"));
        // Accepting an invitation opens no screen; it marks message 4 read and links user 2 to
        // enterprise 1.
        row(list, 0).findViewById(R.id.tv_accept).performClick();
        settle();
        assertEquals(null, next(page));
        assertTrue(message(4).get("Read").getAsBoolean());
        assertEquals(1, Backend.num(backend.find("users", "Id", 2), "EnterpriseId"));
    }

    @Test
    public void conversationsReloadAfterAnExpiredLogin() {
        login(1);
        // Changing the backend token makes the saved login stale, so the page sends the user to
        // LoginActivity; after a fresh login, result code 1001 delivered back must reload the
        // three conversations.
        backend.find("users", "Id", 1).addProperty("Token", "renewed");
        MyChatMessageActivity page = start(MyChatMessageActivity.class);
        Intent toLogin = next(page, LoginActivity.class);
        login(1);
        shadowOf(page).receiveResult(toLogin, 1001, new Intent());
        settle();
        assertEquals(3, count(messages(page)));
    }

    @Test
    public void conversationsListPeersAndOpenTheirChat() {
        // The avatar is set before the list loads so that it travels in the chat intent.
        backend.find("users", "Id", 2).addProperty("Avatar", "User_a2.jpg");
        login(1);
        MyChatMessageActivity page = start(MyChatMessageActivity.class);
        ListView list = messages(page);
        assertEquals(3, count(list));
        assertTrue(rowText(list, 0), rowText(list, 0).contains("系统消息|您有新的系统消息|"));
        assertTrue(rowText(list, 1), rowText(list, 1).contains("王强|好的，谢谢。|"));
        assertTrue(rowText(list, 2), rowText(list, 2).contains("李娜|可以，明天下午两点见。|"));

        // A peer row opens the chat with that peer's id, phone and avatar as extras, while the
        // system row 0 opens the message list instead.
        row(list, 2).performClick();
        Intent toChat = next(page, ChatActivity.class);
        assertEquals(2, toChat.getIntExtra("Id", 0));
        assertEquals("13800000002", toChat.getStringExtra("PhoneNum"));
        assertEquals("User_a2.jpg", toChat.getStringExtra("Avatar"));
        row(list, 0).performClick();
        next(page, MyMessageActivity.class);
    }

    /**
     * Builds a chat intent for the given peer id and display name, with an empty avatar.
     */
    Intent chatWith(int peer, String name) {
        return new Intent(context(), ChatActivity.class).putExtra("Id", peer).putExtra("NAME", name)
                .putExtra("Avatar", "");
    }

    @Test
    public void chatShowsHistoryAndSends() {
        login(1);
        ChatActivity chat = start(chatWith(2, "李娜"));
        ListView list = (ListView) chat.findViewById(R.id.lv_chat);
        int before = count(list);
        // Before sending, the last row must hold the newest message of the existing history with
        // user 2.
        assertTrue(rowText(list, before - 1), rowText(list, before - 1).contains("可以，明天下午两点见。"));
        type(chat, R.id.ed_chat_message, "好的，明天见");
        // Sending must append the message as the new last row, select it and clear the input box.
        click(chat, R.id.tv_chat);
        int after = count(list);
        assertTrue(rowText(list, after - 1), rowText(list, after - 1).contains("好的，明天见"));
        // 第 0 行是下拉刷新的头
        assertEquals(count(list), list.getSelectedItemPosition());
        assertEquals("", text(chat, R.id.ed_chat_message));
        // The sent message is expected at index 7 of the chats table, with user 2 as receiver.
        JsonObject sent = backend.table("chats").get(7).getAsJsonObject();
        assertEquals("好的，明天见", Backend.str(sent, "Content"));
        assertEquals(2, Backend.num(sent, "ReceiveId"));

        // As user 2, the conversation row for the sender must now show the new message as its
        // latest line.
        login(2);
        MyChatMessageActivity peer = start(MyChatMessageActivity.class);
        assertTrue(rowText(messages(peer), 1), rowText(messages(peer), 1).contains("张伟|好的，明天见|"));
    }

    @Test
    public void pullingDownBringsOlderHistory() {
        // Adds 25 chats in alternating directions: even i goes from 1 to 2 and odd i from 2 to 1,
        // one minute apart from 10:00 to 10:24, all marked read.
        for (int i = 0; i < 25; i++) {
            JsonObject c = new JsonObject();
            c.addProperty("Id", backend.nextId("chats"));
            c.addProperty("SendId", 1 + i % 2);
            c.addProperty("ReceiveId", 2 - i % 2);
            c.addProperty("Content", "第" + i + "条");
            c.addProperty("CreateTime", String.format("2016-03-08 10:%02d:00", i));
            c.addProperty("Read", true);
            backend.table("chats").add(c);
        }
        login(1);
        ChatActivity chat = start(chatWith(2, "李娜"));
        ListView list = (ListView) chat.findViewById(R.id.lv_chat);
        // Row 0 is the refresh header, so row 1 is the oldest loaded message; finding item 5 there
        // shows that the first load leaves older chats unloaded.
        assertTrue(rowText(list, 1), rowText(list, 1).contains("第5条"));
        // Calling onRefresh as a pull would, then settling, must prepend older history: row 1
        // becomes the earlier existing message, and item 24 stays last.
        chat.onRefresh();
        settle();
        assertTrue(rowText(list, 1), rowText(list, 1).contains("您好，浦东那间厂房还在吗？"));
        assertTrue(rowText(list, count(list) - 1).contains("第24条"));
    }

}
