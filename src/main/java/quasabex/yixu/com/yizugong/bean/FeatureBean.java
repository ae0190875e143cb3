/*
 * Response wrapper with only Success and a list of features; each entry carries an isSelected flag
 * next to its id, name and time.
 */
package quasabex.yixu.com.yizugong.bean;

import java.util.List;

/**
 * 作用：特性BEAN
 */

public class FeatureBean {

    public boolean Success;
    public List<FeatureData> Data;

    public static class FeatureData{
        public int Id;
        public String Name;
        public String CreateTime;
        public boolean isSelected;
    }
}
