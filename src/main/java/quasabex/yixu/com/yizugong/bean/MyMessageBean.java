/*
 * Response wrapper listing messages, each with sender and sending-enterprise ids, a title, a type
 * id and name, a creation time and a Read flag.
 */
package quasabex.yixu.com.yizugong.bean;

import java.util.List;

public class MyMessageBean {
    public boolean Success;

    public String Message;
    public String Error;

    public List<MessageData> Data;

    public class MessageData{
        public int Id;
        public int SendId;
        public int SendEnterId;
        public String Title;
        public int TypeId;

        public String TypeName;
        public String CreateTime;
        public boolean Read;
    }
}
