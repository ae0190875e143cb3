/*
 * Pays an order from the wallet balance after the user enters a payment password. It reads the
 * amount ("NAME") and order id ("Id") from the launching intent, fetches the balance and password
 * status, and only then enables the pay and recharge controls. Tapping pay checks the amount
 * against the balance. It then either shows the bottom keyboard dialog or sends the user off to
 * set a password, and the dialog's confirm callback posts the hashed password. Both requests reply
 * on one handler, told apart by what codes 1 and 2, and onActivityResult refreshes, updates or
 * finishes depending on which child screen returned.
 */
package quasabex.yixu.com.yizugong.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.interfaces.KeyboardInterface;
import quasabex.yixu.com.yizugong.interfaces.MyIntegerConfig;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.utility.MD5;
import quasabex.yixu.com.yizugong.utility.TimeUtil;
import quasabex.yixu.com.yizugong.utility.ToastHandler;
import quasabex.yixu.com.yizugong.view.KeyBoardDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity implements View.OnClickListener {

    RelativeLayout rl_pay;
    TextView tv_to_recharge;
    TextView tv_pay_amount;
    TextView tv_my_balance;
    TextView tv_order_code;
    TextView tv_pay_real;
    ProgressDialog progressDialog;

    int payType = 0;
    int  orderId = 0;
    /**
     * Balance and HasPayPassword keep their defaults of 0 and false until setData gets a
     * successful reply.
     */
    double Balance;
    boolean HasPayPassword;
    /**
     * Holds the order amount as text; it is shown on screen and parsed in payEvent.
     */
    String PayMethod="";
    String userId;
    String token;

    KeyBoardDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        Intent intent = getIntent();
        PayMethod = intent.getStringExtra("NAME");
        orderId = intent.getIntExtra("Id",0);
        initTitle();
        initView();
        // Credentials are loaded before obtainWithdrawlInfo because that request sends them.
        setUserId();
        obtainWithdrawlInfo();
    }

    private void initTitle() {
        ImageButton  image_return = (ImageButton) findViewById(R.id.image_return);
        image_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("支付订单");
    }

    private void initView() {
        tv_pay_amount = (TextView) findViewById(R.id.tv_pay_amount);
        tv_order_code = (TextView) findViewById(R.id.tv_order_code);
        tv_pay_real = (TextView) findViewById(R.id.tv_pay_real);
        tv_my_balance = (TextView) findViewById(R.id.tv_my_balance);

        rl_pay = (RelativeLayout) findViewById(R.id.rl_pay);
        rl_pay.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so this call has to come after it; the
        // control stays disabled until setData enables it.
        rl_pay.setClickable(false);

        tv_to_recharge = (TextView) findViewById(R.id.tv_to_recharge);
        tv_to_recharge.setOnClickListener(this);
        tv_to_recharge.setClickable(false);

        progressDialog = new ProgressDialog(this);
        tv_pay_amount.setText("￥"+PayMethod);
        tv_pay_real.setText("￥" + PayMethod);
        tv_order_code.setText(""+orderId);

    }

    private void setUserId() {
        SharedPreferences share = getSharedPreferences("user_config", MODE_PRIVATE);
        userId = share.getString("UserId", "");
        token = share.getString("Token", "");
    }

    private  void obtainWithdrawlInfo(){
        String url = "https://api.rentapp.example/api/User/GetPayInfo";
        String time = TimeUtil.getTime();
        int what = 1;
        progressDialog.show();
        // what = 1 makes the handler pass the reply to setData.
        OKHttpUtil.getUserHttp(url, handler, what, time, userId, token);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_pay:
                payEvent();
                break;
            case R.id.tv_to_recharge:
                Intent intent = new Intent(this, PayRechargeActivity.class);
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }

    private void payEvent(){
        // An absent or empty amount is rejected before any parsing.
        if (PayMethod == null || PayMethod.equals("")){
            ToastHandler.shortShowToast(this,"订单价格不正确");
            return;
        }
        try{
            // For example, "12.50" against a Balance of 10.0 stops with the insufficient-balance
            // toast, while text such as "abc" throws and lands in the catch below.
            double payMethod = Double.parseDouble(PayMethod);
            if (payMethod > Balance){
                ToastHandler.shortShowToast(this,"余额不足无法支付");
                return;
            }
        }catch (Exception e){
            ToastHandler.shortShowToast(this,"订单价格不正确");
            return;
        }

        if (HasPayPassword){
            // initDialog builds the dialog once and shows it; later taps reuse it after clearing
            // the previous entry.
            if (dialog == null){
                initDialog();
            }else {
                dialog.clearData();
                dialog.show();
            }
        }else {
            ToastHandler.longShowToast(this,"亲，你还没有设置支付密码");
            // Without a password, the user goes straight to the verification screen to set one,
            // and a later PAY_PASSWORD result flips HasPayPassword.
            toFindPayPassword();
        }
    }

    private void initDialog() {
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        dialog = new KeyBoardDialog(this);
        dialog.setCustomDialog(new KeyboardInterface() {
            @Override
            public void keyboardListen(int type, int num, String pas) {
                if (type == 1) {
                    dialog.dismiss();
                } else if (type == 2) {
                    dialog.dismiss();
                    toFindPayPassword();
                } else if (type == 3) {
                    dialog.dismiss();
                    toPay(pas);
                }
            }
        });
        Window dialogWindow = dialog.getWindow();
        // Anchors the dialog to the bottom edge at full display width, like a soft keyboard.
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.AnimBottom);
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = 0;
        lp.x = 0;
        lp.width = display.getWidth();
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    private void  toPay(String pas){
        // Only the MD5 of the entered password is sent, as a query parameter next to orderId, with
        // an empty body.
        String password = MD5.md5(pas);
        String url = "https://api.rentapp.example/api/Order/WalletPay?orderId="+orderId+"&pwd="+password;
        String time = TimeUtil.getTime();
        String json = "";
        // what = 2 routes the reply to setPayData.
        int what = 2;
        progressDialog.show();
        OKHttpUtil.postUserHttp(url, json, handler, what, time, userId, token);
    }

    private  void toFindPayPassword(){
        Intent intent = new Intent(this, PayVerificCodeActivity.class);
        // Shares request code 1 with recharge, which makes no difference because onActivityResult
        // checks only resultCode.
        startActivityForResult(intent, 1);
    }

    private void setData(String content) {
        try {
            JSONObject obj = new JSONObject(content);
            if (obj.getBoolean("Success")) {
                JSONObject data = obj.getJSONObject("Data");
                Balance = data.getDouble("Balance");
                HasPayPassword = data.getBoolean("HasPayPassword");
                tv_my_balance.setText("余额： ￥" + Balance);
                // The controls are enabled only here, so they stay off if the reply lacks Success
                // true or any field lookup throws, since the exception is swallowed.
                tv_to_recharge.setClickable(true);
                rl_pay.setClickable(true);
            }
        } catch (JSONException e) {

        }
    }

    private  void  setPayData(String  content){
        try {
            JSONObject obj = new JSONObject(content);
            if (obj.getBoolean("Success")) {
                Intent intent = new Intent(this, PaySuccedActivity.class);
                intent.putExtra("State", true);
                // The success screen gets the amount text; when it returns SUCCESS_CODE,
                // onActivityResult closes this screen too.
                intent.putExtra("code", ""+PayMethod);
                startActivityForResult(intent, 2);
            }else{
                // A failure shows the server's own Message text.
                ToastHandler.shortShowToast(this,obj.getString("Message"));
            }
        }catch (JSONException e){

        }
    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every reply ends the loading dialog, whichever request it answers.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            int what = msg.what;
            String content = (String) msg.obj;
            switch (what){
                case 1:
                    setData(content);
                    break;
                case 2:
                    setPayData(content);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == MyIntegerConfig.PAY_PASSWORD) {///设置支付密码成功
            // The flag is set locally, without fetching pay info again.
            HasPayPassword = true;
        }else if (resultCode == MyIntegerConfig.RECHARGE_CODE){
            // A completed recharge changes the balance, so pay info is fetched again.
            obtainWithdrawlInfo();
        }else if (resultCode == MyIntegerConfig.SUCCESS_CODE){
            Intent  intent = getIntent();
            // Hands SUCCESS_CODE and the launching intent back to whatever opened this screen.
            setResult(MyIntegerConfig.SUCCESS_CODE,intent);
            finish();
        }
    }
}
