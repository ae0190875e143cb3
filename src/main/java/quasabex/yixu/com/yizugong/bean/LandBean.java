/*
 * Response wrapper holding one land record: function text, land state and nature codes, and
 * whether a land card exists.
 */
package quasabex.yixu.com.yizugong.bean;

/**
 * 作用：土地bean
 */

public class LandBean {
    public boolean Success;
    public String Message;
    public String Error;

    public LandData Data;

    public class LandData{
        public String Function;
        public int LandState;
        public boolean LandCard;
        public int LandNature;
    }
}
