/*
 * Carries a list of id and name pairs in Data beside Message, Success and Error.
 */
package quasabex.yixu.com.yizugong.bean;

import java.util.List;

public class PrakListBean {

    public String Message;
    public boolean Success;
    public String Error;
    public List<PrakData> Data;

    public class PrakData {

        public int Id;
        public String Name;
    }
}
