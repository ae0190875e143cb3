/*
 * Signs a user in by phone number and password and reports success to the caller with result code
 * LOGING_CODE. loginEvent validates the input, hashes the password with MD5 and posts a JSON body
 * through OKHttpUtil, tagging the reply with what 2. The handle Handler receives that reply and
 * parses it into LoginBean with Gson. On success it stores the user's id, type, phone, hashed
 * password, nickname, token and avatar in the "user_config" preferences before finishing. The
 * phone saved there is read back in initView to prefill the next login. A registration reported by
 * RegisteredActiviry also ends this screen with LOGING_CODE.
 */
package quasabex.yixu.com.yizugong.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.bean.LoginBean;
import quasabex.yixu.com.yizugong.interfaces.MyCityConfig;
import quasabex.yixu.com.yizugong.interfaces.MyIntegerConfig;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.utility.MD5;
import quasabex.yixu.com.yizugong.utility.MatchUtil;
import quasabex.yixu.com.yizugong.utility.ToastHandler;

import com.google.gson.Gson;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    ImageButton ib_login_return;                //返回
    EditText et_user_name, et_user_password;    //用户名和密码
    Button bt_login, bt_login_register;         //登录
    TextView tv_seek_password;                  //忘记密码
    private ProgressDialog progressDialog;

    /**
     * Both are written in loginEvent and read later by the handler, so the stored values are those
     * of the most recent attempt; userPassword holds the MD5 hash, never the plain text.
     */
    String userName = "";                       //用户手机号码
    String userPassword = "";                   //用户登录密码

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        // The dialog is created after initView, but it is first shown only from loginEvent, which
        // a click triggers, so it exists by then.
        progressDialog = new ProgressDialog(this);
    }

    private void initView() {
        // The prefill comes from the phone saved after the last successful login; an empty value
        // leaves the field blank.
        userName = getSharedPreferences("user_config", MODE_PRIVATE).getString("Username", "");
        // 初始化界面控件
        ib_login_return = (ImageButton) findViewById(R.id.ib_login_return);
        et_user_name = (EditText) findViewById(R.id.et_user_name);
        if (!userName.equals("")) {
            et_user_name.setText(userName);
        }
        et_user_password = (EditText) findViewById(R.id.et_user_password);
        bt_login = (Button) findViewById(R.id.bt_login);
        bt_login_register = (Button) findViewById(R.id.bt_login_register);
        tv_seek_password = (TextView) findViewById(R.id.tv_seek_password);
        // 设置点击按钮的事件
        ib_login_return.setOnClickListener(this);
        bt_login.setOnClickListener(this);
        bt_login_register.setOnClickListener(this);
        tv_seek_password.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_login_return:
                //返回
                finish();
                break;
            case R.id.bt_login:
                //开始登录
                loginEvent();
                break;
            case R.id.tv_seek_password:
                //找回密码
                Intent forgetIntent = new Intent(this, ForgetPasswordActivity.class);
                startActivity(forgetIntent);
                break;
            case R.id.bt_login_register:
                //注册
                Intent registerIntet = new Intent(this, RegisteredActiviry.class);
                // Request code 1 is not checked; onActivityResult reacts only to the result code
                // REGISTERE_CODE.
                startActivityForResult(registerIntet, 1);
                break;
        }
    }

    /**
     * 执行登录
     */
    private void loginEvent() {
        // 00.获取手机号码和密码
        userName = et_user_name.getText().toString().trim();
        String password = et_user_password.getText().toString().trim();
        // 01.非空验证
        if (userName == null || userName.equals("")) {
            ToastHandler.shortShowToast(this, "手机号码不能为空");
        } else {
            if (!MatchUtil.matchPhone(userName)) {
                ToastHandler.shortShowToast(this, "手机号码输入有误，请重新输入");
            } else if (MatchUtil.machPassword(password) > -1) {
                ToastHandler.shortShowToast(this, "密码长度为6-16");
            } else {
                // 01.密码加密处理
                userPassword = MD5.md5(password);
                // 02.准备登录的登录数据
                String time = System.currentTimeMillis() + "";
                String uri = "https://api.housing.example/api/User/Login";
                String body = "";
                JSONObject object = new JSONObject();
                try {
                    object.put("UserName", userName);
                    object.put("Password", userPassword);
                    body = object.toString();
                } catch (Exception e) {
                }
                progressDialog.show();
                // The dialog shown here is dismissed at the top of handleMessage for any message;
                // tag 2 must match the case in handle, and the time string is passed to postHttp
                // unchanged.
                OKHttpUtil.postHttp(uri, body, handle, 2, time);
            }
        }
    }

    /**
     * Built on the main thread while the activity is constructed, so the Handler uses the main
     * looper and handleMessage may touch views and the dialog.
     */
    Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Only what 2, the tag given in loginEvent, is handled; other messages just close the
            // dialog.
            int type = msg.what;
            switch (type) {
                case 2:
                    String content = msg.obj.toString();
                    Gson gson = new Gson();
                    // Gson returns null for an empty reply, in which case nothing is saved or
                    // shown.
                    LoginBean loginBean = gson.fromJson(content, LoginBean.class);
                    if (loginBean != null) {
                        if (loginBean.isSuccess()) {
                            LoginBean.LoginData data = loginBean.getData();
                            SharedPreferences share = getSharedPreferences("user_config", MODE_PRIVATE);
                            SharedPreferences.Editor edit = share.edit();
                            edit.putString("UserId", data.Id + "");
                            edit.putString("UserType", data.UserType);
                            edit.putString("Username", userName);
                            edit.putString("UserPassword", userPassword);
                            edit.putString("Nickname", data.Nickname);
                            edit.putString("Token", data.Token);//Token
                            // A null avatar is saved as an empty string, so readers of "Avatar"
                            // get a non-null value.
                            if (data.Avatar != null) {
                                edit.putString("Avatar", data.Avatar);
                            } else {
                                edit.putString("Avatar", "");
                            }
                            // commit writes synchronously, so the token and user id are stored
                            // before the caller resumes.
                            edit.commit();
                            //跳转
                            Intent intent = getIntent();
                            // The starting intent is returned unchanged; the login data travel
                            // only through the preferences.
                            setResult(MyCityConfig.LOGING_CODE, intent);
                            finish();
                        } else {
                            // On failure the screen stays open and shows the server's message.
                            ToastHandler.shortShowToast(LoginActivity.this, loginBean.getMessage());
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A finished registration is reported to this screen's caller as a login, with the same
        // LOGING_CODE.
        if (resultCode == MyIntegerConfig.REGISTERE_CODE) {
            Intent intent = getIntent();
            setResult(MyCityConfig.LOGING_CODE, intent);
            finish();
        }
    }
}
