/*
 * Shows one bound payment account whose id, user name, account and creation time arrive as intent
 * extras, and lets the user unbind it. The remove button posts an empty body to the unbind
 * endpoint with the stored UserId and Token. handler shows the server's Message and, when Data is
 * true, returns ACCOUNT_CODE with the original intent and closes.
 */
package quasabex.yixu.com.yizugong.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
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

// 支付账号详情
public class PayAccountDetailsActivity extends BaseActivity {

    ProgressDialog progressDialog;
    /**
     * Kept as a field so the handler can hand the same intent back through setResult.
     */
    Intent intent ;
    String userId , token ;
    /**
     * Account id from the Id extra, 0 when absent, used in the unbind query.
     */
    int id ;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_details);
        intent = getIntent();
        initTitle();
        initView();
        // Credentials are read after the views are set up; nothing uses them until the remove
        // button is tapped.
        setUserId();
        // Created last, which works because it is only shown from removeEvent after a click.
        progressDialog = new ProgressDialog(this);
    }
    private void initTitle() {
        ImageButton image_return = (ImageButton)findViewById(R.id.image_return);
        image_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("账号详情");
    }
    private void initView() {
        id = intent.getIntExtra("Id",0);
        String UserName = intent.getStringExtra("UserName");
        String PayAccount = intent.getStringExtra("PayAccount");
        String CreateTime = intent.getStringExtra("CreateTime");
        TextView tv_account_name = (TextView)findViewById(R.id.tv_account_name);
        // Concatenating with an empty string turns a missing extra into the text null rather than
        // passing null to setText.
        tv_account_name.setText(""+ UserName );
        TextView tv_pay_account = (TextView)findViewById(R.id.tv_pay_account);
        tv_pay_account.setText(""+ PayAccount );
        TextView tv_binding_time = (TextView)findViewById(R.id.tv_binding_time);
        tv_binding_time.setText(""+ CreateTime );

        Button bt_remove = (Button) findViewById(R.id.bt_remove);
        bt_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeEvent();
            }
        });
    }
    //获取userId
    private void setUserId(){
        SharedPreferences share = this.getSharedPreferences("user_config", Context.MODE_PRIVATE);
        userId = share.getString("UserId","");
        token = share.getString("Token","");
    }
    //解除绑定
    private void removeEvent() {
        // The URL takes the field id, because the local of the same name is only declared below.
        String url = "https://api.rental-app.example/api/UserPayAccount/Unbundling?id="+id;
        // This local shadows the field and is the message code given to the request; handler
        // treats 1 as a reply.
        int id = 1;
        String time = TimeUtil.getTime();
        String json = "";
        progressDialog.show();
        // The body is an empty string; the account is identified only by the query.
        OKHttpUtil.postUserHttp( url,json,handler,id,time,userId, token );
    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(progressDialog != null && progressDialog.isShowing() ){
                progressDialog.dismiss();
            }
            int what = msg.what;
            String content = (String)msg.obj;
            if(what == 1 ){
                // If the reply is not JSON or lacks Message or Data, the JSONException is dropped
                // and the screen stays open.
                try {
                    JSONObject obj = new JSONObject(content);
                    // The server's Message is shown whatever the outcome; only Data true closes
                    // the screen.
                    ToastHandler.shortShowToast(PayAccountDetailsActivity.this,""+obj.getString("Message"));
                    Boolean data = obj.getBoolean("Data");
                    if(data){
                        setResult(MyIntegerConfig.ACCOUNT_CODE,intent);
                        finish();
                    }
                }catch (JSONException e){
                }

            }else if(what == 0 ){
                // Code 0 is reported to the user as a network failure.
                ToastHandler.shortShowToast(PayAccountDetailsActivity.this,"网络异常");
            }
        }
    };
}
