/*
 * Response wrapper listing chat messages, each with content, avatar, creation time, sender and
 * receiver ids and a type.
 */
package quasabex.yixu.com.yizugong.bean;

import java.util.List;

/**
 * 作用：聊天内容
 */

public class ChatMessageBean {
    public boolean Success;
    public String Message;
    public String Error;

    public List<ChatMessageData> Data;

    /**
     * Static, so message entries can be built directly without an outer bean.
     */
    public static class ChatMessageData{
        public String Content;
        public String Avatar;
        public String CreateTime;
        public int SendId;
        public int type;
        public int ReceiveId;
    }
}
