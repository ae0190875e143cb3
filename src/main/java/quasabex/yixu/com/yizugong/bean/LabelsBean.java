/*
 * Response wrapper listing labels, each with an id, a name and an isSelected flag.
 */
package quasabex.yixu.com.yizugong.bean;

import java.util.List;

public class LabelsBean {
    public boolean Success;
    public String Message;
    public String Error;
    public List<LabelsData> Data;

    public class LabelsData{
        public int Id;
        public String Name;
        public boolean isSelected;
    }
}
