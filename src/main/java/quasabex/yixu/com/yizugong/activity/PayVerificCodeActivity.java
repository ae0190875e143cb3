/*
 * Verifies the user's phone by SMS before a payment password reset. A tap on the obtain button
 * asks the server to send a code and posts a countdown event on EventBus, and during the countdown
 * the button shows the time left and is not clickable. A tap on the verify button submits the
 * typed code; when handler sees the server accept it, PaySetPasswordActivity opens in reset mode
 * with that code. When that screen returns PAY_PASSWORD, this screen passes the same result on to
 * its own caller and finishes. The activity stays registered on the default EventBus from onCreate
 * until onDestroy.
 */
package quasabex.yixu.com.yizugong.activity;

import android.app.Activity;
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
import quasabex.yixu.com.yizugong.event.TimeClientEvent;
import quasabex.yixu.com.yizugong.event.TimeEvent;
import quasabex.yixu.com.yizugong.interfaces.MyIntegerConfig;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.service.TimeService;
import quasabex.yixu.com.yizugong.utility.TimeUtil;
import quasabex.yixu.com.yizugong.utility.ToastHandler;

import com.ypy.eventbus.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更改密码
 */
public class PayVerificCodeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set in verifiCode and read later in handler, which passes it to the reset screen.
     */
    String code;
    String userId,userName, token;
    EditText ed_pay_code;
    Button bt_obtain_code;
    /**
     * The launching intent, returned as result data once the reset succeeds.
     */
    Intent intent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_pay_code);
        intent=getIntent();
        // TimeService is started each time this screen is created; starting a service that is
        // already running only delivers another start command to it.
        Intent intentService = new Intent(this, TimeService.class);
        startService(intentService);
        setUserId();
        initTitle();
        initView();
    }

    //获取userid和token
    private void setUserId() {
        SharedPreferences share = getSharedPreferences("user_config",
                Activity.MODE_PRIVATE);
        userId = share.getString("UserId", "");
        token = share.getString("Token", "");
        userName = share.getString("Username", "");
    }

    private void initTitle() {
        ImageButton image_return = (ImageButton) findViewById(R.id.image_return);
        image_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("验证手机号");
    }

    private void initView() {
        TextView tv_user_phone = (TextView) findViewById(R.id.tv_user_phone);
        // Only an 11-character username is masked and shown, keeping its first three and last four
        // characters, so "12345678901" becomes "123****8901"; any other length leaves the label as
        // laid out.
        if (userName.length() == 11) {
            String phone = userName.substring(0, 3) + "****" + userName.substring(7, 11);
            tv_user_phone.setText(phone);
        }
        bt_obtain_code = (Button) findViewById(R.id.bt_obtain_code);
        bt_obtain_code.setOnClickListener(this);
        Button bt_verific_code = (Button) findViewById(R.id.bt_verific_code);
        bt_verific_code.setOnClickListener(this);
        ed_pay_code = (EditText) findViewById(R.id.ed_pay_code);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_obtain_code://获取验证码
                obtainCode();
                break;
            case R.id.bt_verific_code://验证手机号
                verifiCode();
                break;
            default:break;
        }
    }

    //发送验证码
    private void obtainCode() {
        // The send request uses postHttp without the token, while validation uses postUserHttp
        // with userId and token; both send CodeType 4.
        int what=1;
        String uri="https://api.rental.example/api/SMS/Send";
        String time=TimeUtil.getTime();
        String body="";
        try {
            JSONObject  obj=new JSONObject();
            obj.put("Mobile",userName);
            obj.put("CodeType",4);
            obj.put("UserId",userId);
            body=obj.toString();
        } catch (JSONException e) {

        }
        // The countdown event is posted right after the send call, and handler takes no action on
        // the send reply (what 1).
        OKHttpUtil.postHttp(uri,body,handler,what,time);
        //开始计时器
        EventBus.getDefault().post(new TimeEvent(1,90*1000,1 * 1000));
    }

    //验证手机号
    private void verifiCode() {
        // Trims the input and requires at least four characters; shorter input only shows a prompt
        // and sends nothing. what 2 tags the reply for handler.
        code = ed_pay_code.getText().toString().trim();
        if (code != null && code.length() >= 4) {
            int what=2;
            String uri="https://api.rental.example/api/SMS/Validate";
            String time=TimeUtil.getTime();
            String body="";
            try {
                JSONObject  obj=new JSONObject();
                obj.put("Mobile",userName);
                obj.put("CodeType",4);
                obj.put("Code",code);
                obj.put("UserId",userId);
                body=obj.toString();
            } catch (JSONException e) {

            }
            OKHttpUtil.postUserHttp(uri,body,handler,what,time,userId,token);
        } else {
            ToastHandler.shortShowToast(this, "请输入验证码");
        }
    }

    /**
     * Only the validation reply (what 2) is acted on; the SMS send reply falls through the switch
     * with no case.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what){
                case 2:
                    String content = (String) msg.obj;
                    try {
                        JSONObject obj = new JSONObject(content);
                        boolean state = obj.getBoolean("Data");
                        if (state) {//跳转到设置密码页面
                            Intent intent=new Intent(PayVerificCodeActivity.this, PaySetPasswordActivity.class);
                            // State 0 puts PaySetPasswordActivity in reset mode, where this SMS
                            // code is sent as Code; request code 1 is not checked in
                            // onActivityResult.
                            intent.putExtra("State",0);
                            intent.putExtra("code",code);
                            startActivityForResult(intent,1);
                        } else {
                            ToastHandler.shortShowToast(PayVerificCodeActivity.this, "验证码错误");
                        }
                    } catch (JSONException e) {

                    }
                    break;
            }

        }
    };

    /**
     * 事件
     *
     * @param event
     */
    public void onEventMainThread(TimeClientEvent event) {
        int type = event.getType();
        // Events that arrive before initView has run find bt_obtain_code null and are dropped.
        // Type 1 is a tick, shown as its time value followed by S with the button disabled; any
        // other type ends the countdown and restores the button.
        if (bt_obtain_code != null) {
            if (type == 1) {//启动计时
                int time = event.getTime();
                bt_obtain_code.setText(time + "S");
                bt_obtain_code.setClickable(false);
            } else {//计时结束
                bt_obtain_code.setText("验证码");
                bt_obtain_code.setClickable(true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the activity goes away, so countdown events no longer reach its
        // views.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes a successful reset on to this screen's caller and closes; any other result, such
        // as backing out of the reset screen, leaves this screen open.
        if(resultCode==MyIntegerConfig.PAY_PASSWORD){
            setResult(MyIntegerConfig.PAY_PASSWORD,intent);
            finish();
        }
    }
}
