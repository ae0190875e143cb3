/*
 * Changes the login password. confirmEvent checks that the current password is not empty, that the
 * new one passes MatchUtil, and that the confirmation matches. It then MD5-hashes the passwords
 * and posts them with the stored user id and token under what 2, with a progress dialog showing.
 * The handler always dismisses the dialog. On Success it clears the login through
 * MyUtils.exitLogin, returns result 100 and finishes; otherwise it shows the server's Message. Any
 * other message code gets a generic failure toast.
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
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.utility.MD5;
import quasabex.yixu.com.yizugong.utility.MatchUtil;
import quasabex.yixu.com.yizugong.utility.MyUtils;
import quasabex.yixu.com.yizugong.utility.ToastHandler;

import org.json.JSONObject;

/**
 * 修改登录密码
 */
public class ChangePasswordActivity extends BaseActivity {
    EditText ed_current_password;
    EditText ed_new_password;
    EditText ed_confirm_password;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        initTitle();
        initView();
    }

    private void initTitle() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("修改密码");
        ImageButton image_return = (ImageButton) findViewById(R.id.image_return);
        image_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        // Created here, before the button gets its listener, so confirmEvent can always call
        // show() on it.
        progressDialog = new ProgressDialog(this);
        ed_current_password = (EditText) findViewById(R.id.ed_current_password);
        ed_new_password = (EditText) findViewById(R.id.ed_new_password);
        ed_confirm_password = (EditText) findViewById(R.id.ed_confirm_password);
        Button bt_confirm_change = (Button) findViewById(R.id.bt_confirm_change);
        bt_confirm_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmEvent();
            }
        });
    }

    /**
     * 确认修改接口
     */
    private void confirmEvent() {
        String currentPasswordString = ed_current_password.getText().toString().trim();
        String newPasswordString = ed_new_password.getText().toString().trim();
        String confirmNewPasswordString = ed_confirm_password.getText().toString().trim();
        if (currentPasswordString==null || currentPasswordString.equals("")){
            ToastHandler.shortShowToast(this,"请输入正确密码");
            return;
        }
        // A result greater than -1 counts as a rejected password; the prompt names the 6–16
        // character rule. A result of -1 lets the flow continue.
        if (MatchUtil.machPassword(newPasswordString)>-1){
            ToastHandler.shortShowToast(this,"请输入6-16位字符新密码");
            return;
        }
        // Both fields are compared after trimming, so "abc123 " and "abc123" count as equal.
        if (!newPasswordString.equals(confirmNewPasswordString)){
            ToastHandler.shortShowToast(this,"两次密码输入不相同");
            return;
        }
        // Credentials are read at click time rather than once at start, so the latest stored user
        // id and token are used.
        SharedPreferences share = getSharedPreferences("user_config", MODE_PRIVATE);
        String userId = share.getString("UserId", "");
        String token = share.getString("Token","");
        // Milliseconds since the epoch, written as a decimal string.
        String timeStamp = ""+System.currentTimeMillis();//时间戳
        String requestUrl = "https://api.rental.example/api/User/ChangePassword";//修改密码接口
        String requestBodyString = "";
        JSONObject object = new JSONObject();
        try {
            object.put("UserId",userId);
            object.put("OldPassword", MD5.md5(currentPasswordString));//当前密码MD5加密
            object.put("NewPassword",MD5.md5(newPasswordString));//新密码MD5加密
            // Taken from newPasswordString, which the check above has already proven equal to the
            // confirmation field.
            object.put("ConfirmPassword",MD5.md5(newPasswordString));//确认新密码MD5加密
            requestBodyString = object.toString();
        } catch (Exception e) {
        }
        // Shown before the request starts; every reply reaching the handler closes it, whatever
        // its code.
        progressDialog.show();
        OKHttpUtil.postUserHttp(requestUrl,requestBodyString,handler,2,timeStamp,userId,token);
    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs before the what check, so the dialog is closed for success, server failure and
            // any other message code alike.
            if (progressDialog!=null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            int what = msg.what;
            if (what==2) {
                String content = (String) msg.obj;
                try {
                    JSONObject obj = new JSONObject(content);

                    // getBoolean throws if Success is missing; the catch below then ends handling
                    // with no toast and the screen stays open.
                    boolean succes = obj.getBoolean("Success");
                    if (succes) {//修改密码成功，清除用户登录信息
                        MyUtils.exitLogin(ChangePasswordActivity.this);

                        ToastHandler.shortShowToast(ChangePasswordActivity.this,"修改成功");
                        Intent i = getIntent();
                        // 100 is the result code the caller can test to learn the password
                        // changed. exitLogin has already run by this point.
                        ChangePasswordActivity.this.setResult(100, i);
                        finish();
                    } else {//修改失败
                        ToastHandler.shortShowToast(ChangePasswordActivity.this,obj.getString("Message"));
                    }
                } catch (Exception e) {
                }
            }else {
                // Reached for any msg.what other than 2.
                ToastHandler.shortShowToast(ChangePasswordActivity.this,"修改失败");
            }
        }
    };
}
