/*
 * Reply holder with getters only, so values are filled from outside by field name. Error and the
 * inner LoginData fields have no accessors and are reached only directly.
 */
package quasabex.yixu.com.yizugong.bean;

/**
 * 登录/注册的返回: {Success, Message, Error, Data}
 */
public class LoginBean {
    private boolean Success;
    private String Message;
    private String Error;
    private LoginData Data;

    public boolean isSuccess() {
        return Success;
    }

    public String getMessage() {
        return Message;
    }

    public LoginData getData() {
        return Data;
    }

    public class LoginData {
        public int Id;
        public String UserType;
        public String Nickname;
        public String Token;
        public String Avatar;
    }
}
