/*
 * Lets a user reset a password by phone number: one button asks for an SMS code, another sends the
 * phone, the code and the hashed new password. Both requests go through OKHttpUtil.postHttp with
 * the shared handle, and the message code (1 code, 2 reset) picks the reply branch. The code
 * button's countdown runs on EventBus: onCreate registers the activity and starts TimeService,
 * sendCode posts a TimeEvent, and TimeClientEvent messages handled on the main thread relabel the
 * button. The activity unregisters in onDestroy.
 */
package quasabex.yixu.com.yizugong.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.event.TimeClientEvent;
import quasabex.yixu.com.yizugong.event.TimeEvent;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.service.TimeService;
import quasabex.yixu.com.yizugong.utility.LogUtil;
import quasabex.yixu.com.yizugong.utility.MD5;
import quasabex.yixu.com.yizugong.utility.MatchUtil;
import quasabex.yixu.com.yizugong.utility.ToastHandler;

import com.ypy.eventbus.EventBus;

import org.json.JSONObject;

/**项目名:ForgetPasswordActivity
 * 描述: 忘记密码页面，可以重设密码*/


public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener{
    //界面控件初始化
    ImageButton ib_login_return;
    Button bt_gain_code;
    Button  bt_change_complete;
    EditText et_user_name,et_verification_code,et_new_password;
    ProgressDialog progressDialog;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册EventBus
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_forget_password);
        initView();
        progressDialog = new ProgressDialog(this);
        // The service is started each time this screen is created.
        Intent intent = new Intent(this, TimeService.class);
        startService(intent);
    }
    //初始化界面组件
    private void initView() {
        ib_login_return = (ImageButton) findViewById(R.id.ib_login_return);
        et_user_name = (EditText)findViewById(R.id.et_user_name);
        et_verification_code = (EditText)findViewById(R.id.et_verification_code);
        et_new_password = (EditText)findViewById(R.id.et_new_password);
        bt_change_complete = (Button)findViewById(R.id.bt_change_complete);
        bt_gain_code = (Button)findViewById(R.id.bt_gain_code);
        //设置点击监听
        ib_login_return.setOnClickListener(this);
        bt_change_complete.setOnClickListener(this);
        bt_gain_code.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ib_login_return://返回按钮
                finish();
                break;
            case R.id.bt_gain_code://获取验证码
                sendCode();
                break;
            case R.id.bt_change_complete://修改并完成按钮
                completeEvent();
                break;

        }
    }
    //修改并完成事件，调用忘记密码按钮，将需要修改的新密码提交给服务器
    private void completeEvent() {
        // Checks run in order: phone not empty, phone format, code not empty, password rule. The
        // first failure shows a toast and stops there.
        String phone = et_user_name.getText().toString().trim();//获取手机号
        String code = et_verification_code.getText().toString().trim();//获取验证码
        String password = et_new_password.getText().toString().trim();//新密码
        //检查密码是否正确，手机号是否为空，验证码是否有误
        if (phone != null && !phone.equals("")){
            //检查号码是否合法
            boolean isPhone = MatchUtil.matchPhone(phone);
            if (!isPhone){
                ToastHandler.shortShowToast(this,"手机号码输入有误，请重新输入");
            }else{
                if (code!= null && !code.equals("")){
                    int pwd = MatchUtil.machPassword(password);
                    // Any result above -1 from machPassword is treated as invalid and shows the
                    // 6–16 character message; only a negative result lets the request go on.
                    if (pwd > -1){
                        ToastHandler.shortShowToast(this, "请输入6-16位字符新密码");
                    }else{
                        //获取时间戳,签名
                        String time = System.currentTimeMillis()+"";
                        //忘记密码的URL
                        String uri = "https://api.sample-host.example/api/User/FindPassword";
                        //进行网络请求的数据
                        String body = "";
                        JSONObject object = new JSONObject();
                        try {
                            object.put("Mobile",phone);
                            // The new password is sent as its MD5 hash, not as plain text.
                            object.put("Password",MD5.md5(password));
                            object.put("Code", code);
                            body = object.toString();
                        } catch (Exception e) {
                        }
                        // No progress dialog is shown for this request; the handler's isShowing
                        // check then skips the dismiss.
                        OKHttpUtil.postHttp(uri, body, handle,2, time);
                    }
                }else{
                    ToastHandler.shortShowToast(this, "验证码不能为空");
                }
            }
        }else{
            ToastHandler.shortShowToast(this,"手机号码不能为空");
        }
    }

    //验证码获取事件，调用获取验证码的网络接口
    private void sendCode() {
        //输入验证，检测号码是否真确，是否为空
        String phone = et_user_name.getText().toString().trim();
        if(phone != null && !phone.equals("")){
            boolean isPhone = MatchUtil.matchPhone(phone);
            if (!isPhone){
                ToastHandler.shortShowToast(this, "手机号码输入有误，请重新输入");
            }else{
                //设置获取验证码按钮，且同时开启计时器
                bt_gain_code.setClickable(false);
                //获取时间戳,签名
                String time = System.currentTimeMillis()+"";
                //验证码的url
                String uri = "https://api.sample-host.example/api/SMS/Send";
                String body = "";
                JSONObject object = new JSONObject();
                try {
                    object.put("Mobile",phone);
                    object.put("CodeType", 2);
                    body = object.toString();
                } catch (Exception e) {
                }
                progressDialog.show();
                //请求网络
                OKHttpUtil.postHttp(uri, body, handle, 1, time);
                // Posted right after the request is queued, not after a reply, so the countdown
                // starts even if sending fails.
                EventBus.getDefault().post(new TimeEvent(1, 90000L, 1000L));
            }
        }else{
            ToastHandler.shortShowToast(this, "手机号码不能为空");
        }
    }

    /**
     * 处理网络请求数据
     */
    Handler handle = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            int type = msg.what;
            switch (type){
                //获取验证码
                case 1:
                    // The send-code reply is only logged; it does not change the button.
                    String text = msg.obj.toString();
                    LogUtil.LogI(text);
                    break;
                //忘记密码接口
                case 2:
                    String content = msg.obj.toString();
                    try {
                        JSONObject obj = new JSONObject(content);
                        boolean isS = obj.getBoolean("Success");
                        // Success closes the screen, and the server's Message is shown as a toast
                        // in both cases. If the JSON fails to parse, the exception is swallowed
                        // and no toast appears.
                        if (isS){
                            finish();
                        }
                        //提示信息界面
                        ToastHandler.shortShowToast(ForgetPasswordActivity.this, obj.getString("Message"));
                    }catch (Exception e){

                    }
                    LogUtil.LogI(content);
                    break;
            }

        }
    };
    /**
     * 倒计时事件监听
     * @param event 倒计时事件
     */
    public void onEventMainThread(TimeClientEvent event) {
        int type = event.getType();
        if (bt_gain_code != null) {
            // Type 1 shows the remaining time with an "S" suffix (45 becomes "45S") and keeps the
            // button disabled; any other type restores the label and enables it. The null check
            // covers events that arrive before initView.
            if (type == 1) {
                int time = event.getTime();
                bt_gain_code.setText(time + "S");
                bt_gain_code.setClickable(false);
            } else {
                bt_gain_code.setText("验证码");
                bt_gain_code.setClickable(true);

            }
        }

    }
    @Override
    protected void onDestroy() {
        // 注销EventBus
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
