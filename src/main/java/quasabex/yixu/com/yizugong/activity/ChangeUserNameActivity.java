/*
 * Edits the user's real name, accepting only Chinese characters. saveName posts the user id and
 * the name under what 1, with a progress dialog. dealWith reads the reply: on Success it returns
 * the name in the "NAME" extra with result 2000 and finishes. Otherwise it shows the server
 * message and, if Error is "Token_Invalid", opens LoginActivity. When that screen returns
 * LOGING_CODE, setUserId reloads the id and token so the next save uses the new ones.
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
import quasabex.yixu.com.yizugong.interfaces.MyCityConfig;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.utility.TimeUtil;
import quasabex.yixu.com.yizugong.utility.ToastHandler;

import org.json.JSONObject;

/**
 * 点击编辑按钮，进入编辑界面
 */
public class ChangeUserNameActivity extends BaseActivity {
    EditText ed_user_name;
    ProgressDialog progressDialog;
    /**
     * Holds the last name submitted by saveName; dealWith reads it to return the saved value to
     * the caller.
     */
    String name = "";
    String userId;
    String token;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_change_user_name);
        progressDialog = new ProgressDialog(this);
        init();
    }

    private void init() {
        ImageButton image_return = (ImageButton) findViewById(R.id.image_return);
        image_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("编辑姓名");

        Button btn_right = (Button) findViewById(R.id.btn_right);
        btn_right.setText("保存");
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveName();
            }
        });
        // Loads the user id and token during setup, so they are set before the save button can be
        // pressed.
        setUserId();

        ed_user_name = (EditText) findViewById(R.id.ed_user_name);

    }

    /**
     * 保存姓名接口
     */
    private void saveName() {
        name = ed_user_name.getText().toString().trim();
        String regex = "[\\u4e00-\\u9fa5]*";
        if (name == null ||name.equals("")  || !name.matches(regex)){
            ToastHandler.shortShowToast(this,"请输入正确的姓名");
            return;
        }
        String requestUrl = "https://api.rental.example/api/User/SingleEdit";//保存用户名
        JSONObject obj = new JSONObject();
        String requesBodyString = "";
        try {
            obj.put("Id",userId);
            obj.put("Realname",name);
            requesBodyString = obj.toString();
        } catch (Exception e) {
            // Leaves before the dialog is shown, so a failed JSON build sends no request and
            // leaves no dialog open.
            return;
        }
        progressDialog.show();
        String time = TimeUtil.getTime();
        // what 1 is the only case handleMessage routes to dealWith.
        OKHttpUtil.postUserHttp(requestUrl,requesBodyString,handler,1,time,userId,token);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Closed before the switch, so any reply dismisses it even if its code is not handled.
            if (progressDialog!=null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }

            int what = msg.what;
            String content = (String) msg.obj;

            switch (what) {
                case 1:
                    dealWith(content);
                    break;
            }
        }
    };
    /**
     * 处理接口返回的结果
     */
    private void dealWith(String content) {
        try {
            JSONObject obj = new JSONObject(content);
            // getBoolean throws when Success is absent; the catch then ignores the reply and
            // nothing is shown.
            boolean succes = obj.getBoolean("Success");//网络请求状态
            if (succes){//网络请求成功且服务器返回值成功、即保存成功
                ToastHandler.shortShowToast(this,"保存成功");
                Intent i = getIntent();
                i.putExtra("NAME",name);
                ChangeUserNameActivity.this.setResult(2000,i);
                finish();
            }else {
                String message = obj.getString("Message");
                // Read before the toast: if the Error key is missing, getString throws, so neither
                // the message nor the login redirect happens.
                String Error = obj.getString("Error");
                ToastHandler.shortShowToast(this,message);
                if (Error.equals("Token_Invalid")){//Token 失效
                    Intent i = new Intent(this, LoginActivity.class);
                    // Request code 1 is not checked on return; onActivityResult looks only at the
                    // result code.
                    startActivityForResult(i, 1);
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any screen returning LOGING_CODE triggers the reload, whatever request code started it.
        if (resultCode==MyCityConfig.LOGING_CODE){
            setUserId();
        }
    }

    private void setUserId()
    {
        SharedPreferences share = getSharedPreferences("user_config", MODE_PRIVATE);
        userId = share.getString("UserId", "");
        token = share.getString("Token","");
    }
}
