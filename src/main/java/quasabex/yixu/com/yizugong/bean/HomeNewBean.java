/*
 * Response wrapper with only Success and a list of items holding an id, a title and a type id.
 */
package quasabex.yixu.com.yizugong.bean;

import java.util.List;

public class HomeNewBean {
    public boolean Success;

    public List<HomeNewData> Data;

    public class HomeNewData{
        public int Id;
        public String Title;
        public int TypeId;
    }
}
