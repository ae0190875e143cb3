/*
 * Response wrapper listing home-page entries, each with a type id, a title, a cover image and a
 * link, the last spelled URl.
 */
package quasabex.yixu.com.yizugong.bean;

import java.util.List;

public class HomeBean {
    public boolean Success;
    public String Message;

    public String Error;
    public List<HomeData> Data;

    public class HomeData{
        public int TypeID;
        //大标题
        public String Name;
        //图片地址
        public String Cover;
        //URL链接
        public String URl;
    }
}
