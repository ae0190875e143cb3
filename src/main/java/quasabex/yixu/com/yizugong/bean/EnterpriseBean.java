/*
 * Response wrapper listing enterprises, each with an id, a name and a creation time kept as a
 * String.
 */
package quasabex.yixu.com.yizugong.bean;

import java.util.List;

/**
 * 作用：企业产生bean类
 */

public class EnterpriseBean {
    public boolean Success;
    public String Message;

    public String Error;
    public List<EnterpriseData> Data;

    public class EnterpriseData{
        public int Id;
        public String Name;
        public String CreateTime;
    }
}
