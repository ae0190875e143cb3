/*
 * Lets the user bind an Alipay account by entering a name and an account. The account must match
 * an email pattern or an 11-digit phone pattern before anything is sent. The user id and token are
 * read from the "user_config" preferences in onCreate, so they are set before the button can
 * trigger bindingEvent. bindingEvent posts a JSON body tagged with what 1. The handler shows the
 * server's message and, on success, returns ACCOUNT_CODE to the caller and finishes.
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
import quasabex.yixu.com.yizugong.interfaces.MyIntegerConfig;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.utility.TimeUtil;
import quasabex.yixu.com.yizugong.utility.ToastHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定支付宝账号界面
 */
public class BindingAccountActivity extends BaseActivity {
    EditText ed_account_name;
    EditText ed_account_num;
    /**
     * Filled by setUserId; each becomes an empty string when the key is missing from preferences,
     * and is then still sent as is.
     */
    String userId;
    String token;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_account);

        initTitle();
        initView();
        setUserId();
        progressDialog = new ProgressDialog(this);
    }

    /**
     * 初始化标题栏
     */
    private void initTitle() {
        ImageButton image_return = (ImageButton) findViewById(R.id.image_return);
        image_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("绑定支付宝账号");
    }

    private void initView() {
        ed_account_name = (EditText) findViewById(R.id.ed_account_name);
        ed_account_num = (EditText) findViewById(R.id.ed_account_num);
        Button bt_binding = (Button) findViewById(R.id.bt_binding);
        bt_binding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindingEvent();
            }
        });
    }

    private void setUserId()
    {
        // The same preference file and keys are read by the other screens here, so a new login
        // stored there is seen on the next read.
        SharedPreferences share = getSharedPreferences("user_config", MODE_PRIVATE);
        userId = share.getString("UserId", "");
        token = share.getString("Token","");
    }

    /**
     * 绑定事件
     */
    private void bindingEvent() {
        String name = ed_account_name.getText().toString().trim();//获取名字
        String num = ed_account_num.getText().toString().trim();//获取账号

        if (name == null || name.equals("")){
            ToastHandler.shortShowToast(this,"请输入姓名");
            return;
        }

        if (num == null || num.equals("")){
            ToastHandler.shortShowToast(this,"请输入支付宝账号");
            return;
        }

        String patternEmail = "^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";//邮箱的规则
        String patternPhone = "^1[1-9][0-9]{9}$";//手机号码的规则
        if ((num.matches(patternEmail)) || (num.matches(patternPhone))) {//进行邮箱和手机号的输入校验
            String requestUrl = "https://api.rental.example/api/UserPayAccount/Add";//账号绑定接口
            JSONObject obj = new JSONObject();
            String requestBodyString = "";
            try {
                obj.put("UserId",userId);
                obj.put("UserName",name);
                obj.put("Type",1);
                obj.put("PayAccount",num);
                requestBodyString = obj.toString();
            } catch (JSONException e) {
            }
            String timeStamp = TimeUtil.getTime();
            // The 1 passed here is the msg.what the handler checks, so the reply is routed back to
            // this screen's logic.
            OKHttpUtil.postUserHttp(requestUrl,requestBodyString,handler,1,timeStamp,userId,token);
        } else {
            ToastHandler.shortShowToast(this,"请输入正确的支付宝账号");
        }
    }

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * handleMessage runs there and may touch views, show toasts and finish.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            // The reply body is expected as a String in msg.obj; the JSON parse below relies on
            // it.
            String content = (String)msg.obj;
            if (what==1){
                try {
                    JSONObject obj = new JSONObject(content);
                    // The server's Message is shown whether or not Success is true, so failures
                    // also reach the user.
                    ToastHandler.shortShowToast(BindingAccountActivity.this,obj.getString("Message")+"");
                    if (obj.getBoolean("Success")){
                        Intent i = getIntent();
                        // ACCOUNT_CODE is the result code the opening screen can test to know a
                        // binding succeeded.
                        BindingAccountActivity.this.setResult(MyIntegerConfig.ACCOUNT_CODE,i);
                        finish();
                    }
                } catch (JSONException e) {
                }
            }
        }
    };
}
