/*
 * Response wrapper for the chat overview: Data holds a system-message count and a list of
 * conversations with avatar, name, mobile, content, count and sender and receiver ids.
 */
package quasabex.yixu.com.yizugong.bean;

import java.util.List;

public class ChatBean {
    public boolean Success;
    public String Message;
    public String Error;

    public ChatData Data;

    public class ChatData{
        public int SysMsgNum;
        public List<ChatListData> ChatList;
    }

    /**
     * Static, unlike ChatData, so rows can be made without an outer ChatBean.
     */
    public static class ChatListData{
        public String Avatar;
        public String Name;
        public String Content;
        public int Num;
        public int ReceiveId;

        public String CreateTime;
        public String Mobile;
        public int SendId;
    }
}
