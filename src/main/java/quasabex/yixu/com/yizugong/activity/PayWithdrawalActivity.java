/*
 * Runs the withdrawal screen. onCreate reads the user id and token from preferences, builds the
 * views and requests the account's pay info. The handler passes that reply to setData, which fills
 * the balance, account, account name and pay-password flag. withdrawEvent checks the entered
 * amount against those fields. It then either opens the password keyboard, whose confirm callback
 * posts the withdrawal, or sends the user off to set a pay password. Other screens report back
 * through onActivityResult, which acts on the result code alone. A success code from the success
 * screen is passed up and closes this screen too.
 */
package quasabex.yixu.com.yizugong.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.interfaces.KeyboardInterface;
import quasabex.yixu.com.yizugong.interfaces.MyCityConfig;
import quasabex.yixu.com.yizugong.interfaces.MyIntegerConfig;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.utility.LogUtil;
import quasabex.yixu.com.yizugong.utility.MD5;
import quasabex.yixu.com.yizugong.utility.TimeUtil;
import quasabex.yixu.com.yizugong.utility.ToastHandler;
import quasabex.yixu.com.yizugong.view.KeyBoardDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields below are filled by setData and onActivityResult and read later by withdrawEvent and
 * withdrawalEvent, so their values come from the latest server reply or picked account.
 */
public class PayWithdrawalActivity extends BaseActivity implements View.OnClickListener {

    TextView tv_alipay_num;
    TextView tv_balance;
    EditText ed_withdrawal_amount;
    Button bt_withdraw;
    Intent intent;
    String userId;
    KeyBoardDialog dialog;
    RelativeLayout rl_shelter;
    String Account;
    String AccountName;
    /**
     * Stays 0 until a pay-info reply succeeds, so any positive amount is rejected as above the
     * balance before then.
     */
    double Balance;
    /**
     * Kept after validation so the same trimmed text is both posted and shown on the success
     * screen.
     */
    String amount;
    String token;
    TextView tv_mine_refresh;
    TextView tv_mine_hint;
    ProgressDialog progressDialog;//进度条

    /**
     * Starts false, so the keyboard is only offered once the server or a returned password screen
     * reports a pay password.
     */
    boolean HasPayPassword=false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal);

        progressDialog = new ProgressDialog(this);
        intent=getIntent();
        // Must run before obtainWithdrawlInfo, which sends userId and token with its request.
        setUserId();
        initTitle();
        initView();
        obtainWithdrawlInfo();
    }

    private void initTitle(){

        ImageButton image_return=(ImageButton)findViewById(R.id.image_return);
        image_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tv_title=(TextView) findViewById(R.id.tv_title);
        tv_title.setText("提现");

    }

    private void initView() {

        //支付宝账号
        tv_alipay_num=(TextView)findViewById(R.id.tv_alipay_num);

        tv_balance=(TextView)findViewById(R.id.tv_balance);

        ImageView iv_alipay_more=(ImageView)findViewById(R.id.iv_alipay_more);
        iv_alipay_more.setOnClickListener(this);

        ed_withdrawal_amount=(EditText) findViewById(R.id.ed_withdrawal_amount);

        ed_withdrawal_amount.setFocusable(true);
        ed_withdrawal_amount.setFocusableInTouchMode(true);


        ed_withdrawal_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int len=s.length();
                if (len>0){
                    bt_withdraw.setClickable(true);
                    bt_withdraw.setBackgroundResource(R.drawable.corners_orange);

                }else {
                    bt_withdraw.setClickable(false);
                    bt_withdraw.setBackgroundResource(R.drawable.corners_1);
                }
            }
        });

        bt_withdraw=(Button) findViewById(R.id.bt_withdraw);
        bt_withdraw.setOnClickListener(this);

        // Starts unclickable because the amount field starts empty and the watcher has not fired
        // yet.
        bt_withdraw.setClickable(false);

        rl_shelter=(RelativeLayout) findViewById(R.id.rl_shelter);

        tv_mine_refresh=(TextView) findViewById(R.id.tv_mine_refresh);
        tv_mine_hint=(TextView)findViewById(R.id.tv_mine_hint);


        tv_mine_refresh.setOnClickListener(this);


    }

    /**
     * Missing keys give empty strings. This is re-run after a successful login so the retried
     * request uses the new token.
     */
    private void setUserId() {
        SharedPreferences share=getSharedPreferences("user_config",MODE_PRIVATE);
        userId=share.getString("UserId","");
        token=share.getString("Token","");
    }

    private void obtainWithdrawlInfo() {


        String url= "https://api.rental-app.example/api/User/GetPayInfo";
        String time=TimeUtil.getTime();
        // The handler dismisses this dialog on every reply, failure included.
        progressDialog.show();
        // The reply arrives at the handler tagged 1 and is routed to setData.
        OKHttpUtil.getUserHttp(url,handler,1,time,userId,token);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_alipay_more:
                //提现账号
                obtainAccount();
                break;
            case R.id.bt_withdraw:
                //提现事件
                withdrawEvent();
                break;
            case R.id.tv_mine_refresh:
                obtainWithdrawlInfo();
                break;
        }
    }

    /**
     * Checks run in order: amount present, parseable and at most Balance, amount positive, account
     * chosen. Any failure shows a toast and stops. For example, with Balance 10, ".5" is rejected
     * before parsing, "abc" fails parsing, "-1" fails the positive check, "12" exceeds the
     * balance, and "5" passes.
     */
    private void withdrawEvent() {

        amount=ed_withdrawal_amount.getText().toString().trim();

        if (amount == null || amount.equals("") || amount.startsWith(".")){

            ToastHandler.shortShowToast(this,"请输入提现金额");

            return;
        }

        try {

            double amontDouble=Double.parseDouble(amount);

            if (amontDouble > Balance){

                ToastHandler.shortShowToast(this,"提现金额不能大于余额");

                return;
            }

            if (amontDouble > 0){

            }else {
                ToastHandler.shortShowToast(this,"提现金额要大于0");

                return;
            }

        }catch (Exception e){

            ToastHandler.shortShowToast(this,"请输入提现金额");

            return ;

        }

        // Also rejects the literal text "null", which setData can store when the server returns no
        // account.
        if (Account==null || Account.equals("") || Account.equals("null")){
            ToastHandler.shortShowToast(this,"请选择提现账号");
            return;
        }

        if (HasPayPassword){
            // The dialog is built once and then reused, with clearData wiping earlier keyboard
            // input before it is shown again.
            if (dialog==null){
                initDialog();
            }else {
                dialog.clearData();
                dialog.show();
            }
        }else {
            ToastHandler.longShowToast(this,"亲，你还没有设置支付密码");
            //添加设置支付密码事件
            toFindPayPassword();
        }

    }

    private void initDialog() {
        WindowManager windowManager=getWindowManager();
        Display display=windowManager.getDefaultDisplay();
        dialog=new KeyBoardDialog(this);
        dialog.setCustomDialog(new KeyboardInterface() {
            @Override
            public void keyboardListen(int type, int num, String pas) {
                dialog.dismiss();
                // Type 2 goes to the pay-password screen and type 3 carries the entered password
                // on to withdrawalEvent. Type 1 only leaves the dialog dismissed.
                if (type==1){

                }else if (type==2){

                    //添加设置支付密码事件
                    toFindPayPassword();

                }else if (type==3){
                    withdrawalEvent(pas);
                }
            }
        });
        Window dialogWindow=dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.AnimBottom);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the keyboard spans the width and sits at
        // the bottom with its natural height.
        dialogWindow.setLayout(-1,-2);
        WindowManager.LayoutParams lp=dialogWindow.getAttributes();
        lp.y=0;
        lp.x=0;
        lp.width=display.getWidth();

        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    Handler handler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Every reply, error or success, closes the progress dialog before being dispatched.
            if (progressDialog!=null){
                if (progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }

            int what=msg.what;
            String content=(String)msg.obj;
            switch (what){
                // 0 is treated as a network failure and shows the retry overlay. 1 is the pay-info
                // reply and 2 is the withdrawal reply.
                case 0:

                    ToastHandler.shortShowToast(PayWithdrawalActivity.this,"网络连接异常，请检查网络");
                    viewShelter();
                    break;
                case 1:
                    setData(content);
                    break;
                case 2:
                    withdrawal(content);
                    break;
            }
        }
    };

    private void withdrawal(String content) {
        try {
            JSONObject obj=new JSONObject(content);

            // The server message is shown whether or not the withdrawal succeeded.
            ToastHandler.shortShowToast(this,""+obj.getString("Message"));

            if (obj.getBoolean("Success")){
                Intent intent=new Intent(this,PayWithdrawalSuccedActivity.class);
                intent.putExtra("UserName",AccountName);
                intent.putExtra("PayAccount",Account);
                intent.putExtra("Withdrawal",amount);
                // Request code 2 is not checked on return. onActivityResult reacts to the
                // SUCCESS_CODE result this screen sends back.
                startActivityForResult(intent,2);
            }

        }catch (JSONException e){

        }
    }

    private void setData(String content) {
        try {
            JSONObject obj=new JSONObject(content);
            // On success the overlay is hidden. A Token_Invalid error leads to login, and any
            // other failure or malformed JSON shows the retry overlay.
            if (obj.getBoolean("Success")) {

                JSONObject data=obj.getJSONObject("Data");
                Balance=data.getDouble("Balance");
                AccountName=data.getString("UserName");
                HasPayPassword=data.getBoolean("HasPayPassword");
                tv_balance.setText("可提现金额： ￥"+Balance);

                Account=data.getString("Account");

                // An empty string falls through and is shown as is, but withdrawEvent still
                // rejects it.
                if (Account == null || Account.equals("null")){
                    tv_alipay_num.setText("请选择提现账号");
                }else {
                    tv_alipay_num.setText(""+Account);
                }

                goneShelter();

            } else {
                //支付宝信息获取失败
                if (obj.getString("Error").equals("Token_Invalid")){

                    toLogin();

                }else {
                    viewShelter();
                    ToastHandler.shortShowToast(this,"网络连接异常，请检查网络");
                }

            }

        } catch (JSONException e) {
            viewShelter();
        }
    }

    //账号登陆过期，需要重新登录事件
    private void toLogin() {
        ToastHandler.shortShowToast(this,"账号可能在其他地方登录，请重新登录");
        Intent intent=new Intent(this,LoginActivity.class);
        // Login returning MyCityConfig.LOGING_CODE makes onActivityResult reload the credentials
        // and refetch pay info.
        startActivityForResult(intent,123);
    }

    private void obtainAccount() {
        Intent intent=new Intent(this,PayAccountactivity.class);
        // Request code 1 is shared with toFindPayPassword. The two are told apart by result code,
        // not request code.
        intent.putExtra("State",0);
        startActivityForResult(intent,1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.LogI("-----"+resultCode);
        // Dispatch is by resultCode. PAY_PASSWORD enables the keyboard path, and ACCOUNT_CODE
        // replaces the account from the returned extras. SUCCESS_CODE is forwarded with the
        // launching intent so the caller sees the same code.
        if (resultCode==MyIntegerConfig.PAY_PASSWORD) {

            HasPayPassword=true;

        }else if (resultCode==MyIntegerConfig.ACCOUNT_CODE){

            Account=data.getStringExtra("code");
            AccountName=data.getStringExtra("NAME");
            // Only the display is guarded. The Account field takes the returned value even if it
            // is null, which withdrawEvent then rejects.
            if (Account!=null){
                tv_alipay_num.setText(Account);
            }

        }else if (resultCode==MyIntegerConfig.SUCCESS_CODE){
            setResult(MyIntegerConfig.SUCCESS_CODE,intent);//返回上一级
            finish();
        }else if (resultCode==MyCityConfig.LOGING_CODE){
            setUserId();
            obtainWithdrawlInfo();
        }
    }

    private void withdrawalEvent(String pas) {

        // Only the MD5 digest of the typed password is placed in the request body.
        String password= MD5.md5(pas);

        String url= "https://api.rental-app.example/api/Cashing/Apply";
        JSONObject obj=null;
        String json="";
        try {
            obj=new JSONObject();
            obj.put("UserId",userId);
            obj.put("UserName",AccountName);
            obj.put("Account",Account);
            obj.put("PayPassword",password);
            // Sent as the trimmed text, for example "5", not the parsed double.
            obj.put("Amount",amount);
            json=obj.toString();

        }catch (JSONException e){

        }

        String time=TimeUtil.getTime();
        progressDialog.show();
        // The reply returns to the handler tagged 2 and goes to withdrawal.
        OKHttpUtil.postUserHttp(url,json,handler,2,time,userId,token);

    }

    private void toFindPayPassword(){

        Intent intent=new Intent(this,PayVerificCodeActivity.class);
        startActivityForResult(intent,1);

    }

    /**
     * Shows the overlay with its hint and refresh control. Tapping refresh repeats
     * obtainWithdrawlInfo, and a successful setData hides it again.
     */
    private void viewShelter() {
        rl_shelter.setVisibility(View.VISIBLE);
        tv_mine_refresh.setVisibility(View.VISIBLE);
        tv_mine_hint.setVisibility(View.VISIBLE);
    }

    private void goneShelter() {
        rl_shelter.setVisibility(View.GONE);
        tv_mine_refresh.setVisibility(View.GONE);
        tv_mine_hint.setVisibility(View.GONE);
    }
}
