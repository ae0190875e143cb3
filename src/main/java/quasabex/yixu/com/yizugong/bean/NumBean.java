/*
 * Wraps four integer counts in Data alongside a Message and a Success flag; unlike its sibling
 * beans it has no Error field.
 */
package quasabex.yixu.com.yizugong.bean;

public class NumBean {

    public String Message;
    public boolean Success;
    public NumData Data;

    public class NumData {

        public int HouseNum;
        public int MsgNum;
        public int HseeNum;
        public int TradeNum;
    }
}
