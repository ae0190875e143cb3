/*
 * Pairs an int isCheck with a name string behind getters and setters; unlike the response beans,
 * its fields are package-private and start from constructor values.
 */
package quasabex.yixu.com.yizugong.bean;

public class StringBean {
    int isCheck;
    String nmae;

    public StringBean(int isCheck, String nmae) {
        this.isCheck = isCheck;
        this.nmae = nmae;
    }

    public void setIsCheck(int isCheck) {
        this.isCheck = isCheck;
    }

    public void setNmae(String nmae) {
        this.nmae = nmae;
    }

    public int getIsCheck() {
        return isCheck;
    }

    public String getNmae() {
        return nmae;
    }
}
