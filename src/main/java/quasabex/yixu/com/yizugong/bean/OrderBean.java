/*
 * A new instance holds 0, since Java zeroes int fields, so by default it shows no check box.
 */
package quasabex.yixu.com.yizugong.bean;

/**
 * 订单项的选中状态: 0 不显示选择框, 1 未选中, 2 选中
 */
public class OrderBean {
    private int isCheck;

    public int getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(int isCheck) {
        this.isCheck = isCheck;
    }
}
