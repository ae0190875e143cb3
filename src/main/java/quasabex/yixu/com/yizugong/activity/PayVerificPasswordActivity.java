/*
 * Checks the current payment password before a change is allowed. It reuses the set-password
 * layout and the same six-dot keypad flow: the password row opens KeyBoardDialog2, MyKeyBoardClick
 * feeds key positions to dealWith, and the sixth digit calls savePassword, which sends the MD5
 * hash as a query parameter. When handler sees the server accept it, PaySetPasswordActivity opens
 * in change mode with that hash as the old password. When that screen returns PAY_PASSWORD, this
 * screen returns the same code to its caller and finishes.
 */
package quasabex.yixu.com.yizugong.activity;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.interfaces.KeyboardInterface;
import quasabex.yixu.com.yizugong.interfaces.MyIntegerConfig;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.utility.MD5;
import quasabex.yixu.com.yizugong.utility.TimeUtil;
import quasabex.yixu.com.yizugong.utility.ToastHandler;
import quasabex.yixu.com.yizugong.view.KeyBoardDialog2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证密码
 */

public class PayVerificPasswordActivity extends BaseActivity{
    List<ImageView> lists = new ArrayList<>();
    KeyBoardDialog2 dialog;
    String password = "";
    /**
     * pass keeps the hash of the last checked password so handler can hand it to the change
     * screen.
     */
    String userId,userNmae, token,pass;
    ProgressDialog progressDialog;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares its layout with PaySetPasswordActivity; the title and hint are set to the verify
        // wording below.
        setContentView(R.layout.activity_set_password);
        progressDialog = new ProgressDialog(this);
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
        userNmae =  share.getString("Username","");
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
        tv_title.setText("验证支付密码");
    }

    private void initView() {
        TextView tv_hint = (TextView) findViewById(R.id.tv_hint);
        tv_hint.setText("验证支付密码");
        ImageView iv_passeord_1 = (ImageView) findViewById(R.id.iv_passeord_1);
        ImageView iv_passeord_2 = (ImageView) findViewById(R.id.iv_passeord_2);
        ImageView iv_passeord_3 = (ImageView) findViewById(R.id.iv_passeord_3);
        ImageView iv_passeord_4 = (ImageView) findViewById(R.id.iv_passeord_4);
        ImageView iv_passeord_5 = (ImageView) findViewById(R.id.iv_passeord_5);
        ImageView iv_passeord_6 = (ImageView) findViewById(R.id.iv_passeord_6);
        lists.add(iv_passeord_1);
        lists.add(iv_passeord_2);
        lists.add(iv_passeord_3);
        lists.add(iv_passeord_4);
        lists.add(iv_passeord_5);
        lists.add(iv_passeord_6);
        LinearLayout ll_pay_password = (LinearLayout) findViewById(R.id.ll_pay_password);
        ll_pay_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap builds the keypad; later taps show the same dialog again.
                if (dialog == null) {
                    initDialog();
                } else {
                    dialog.show();
                }
            }
        });
    }

    //初始化键盘
    private void initDialog() {
        // Places the keypad at the bottom with the AnimBottom animation and the full display
        // width.
        WindowManager windowManager = this.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        dialog = new KeyBoardDialog2(PayVerificPasswordActivity.this);
        dialog.setCustomDialog(new MyKeyBoardClick());
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.AnimBottom);
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = 0;
        lp.x = 0;
        lp.width = display.getWidth(); // 设置宽度
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    //处理键盘
    private void dealWith(int position) {
        // Positions 0 to 8 append the digits 1 to 9, 10 appends 0 and 11 deletes the last digit; 9
        // and positions above 11 do nothing. Entry stops at six digits, and adding the sixth (len
        // is 5 before it) sends the check, so positions 0, 1, 2, 3, 4, 10 give "123450".
        int len = password.length();
        if (position >= 9 && position != 10) {
            if (position == 11) {
                // Deleting with no digits entered does nothing, so lists is never indexed at -1.
                if (len > 1) {
                    lists.get(len - 1).setVisibility(View.GONE);
                    password = password.substring(0, len - 1);
                } else if (len == 1) {
                    lists.get(len - 1).setVisibility(View.GONE);
                    password = "";
                }
            }
        } else {
            if (len < 6) {
                if (position < 9) {
                    password = password + (position + 1);
                } else {
                    password = password + "0";
                }
                lists.get(len).setVisibility(View.VISIBLE);
                if (len == 5) {
                    savePassword();
                }
            }
        }
    }

    //验证支付密码
    private void savePassword(){
         // The hash goes into the URL query as pwd, and the JSON body stays empty.
         pass=MD5.md5(password);
        String url="";
        String json="";
        url="https://api.rental.example/api/User/CheckPayPassword?pwd="+pass;
        // The keypad closes and a progress dialog is shown while the request runs; what 1 tags the
        // reply.
        dialog.dismiss();
        int what=1;
        String time=TimeUtil.getTime();
        progressDialog.show();
        OKHttpUtil.postUserHttp(url,json,handler,what,time,userId,token);
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The progress dialog is dismissed for every message before what is checked.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            int what = msg.what;
            String content = (String) msg.obj;
            try {
                if (what == 1) {
                    JSONObject obj = new JSONObject(content);
                    boolean state = obj.getBoolean("Data");
                    if (state) {
                        ToastHandler.shortShowToast(PayVerificPasswordActivity.this, "验证成功");
                        // State 1 puts PaySetPasswordActivity in change mode, where this hash is
                        // sent as OldPassword.
                        Intent intent=new Intent(PayVerificPasswordActivity.this, PaySetPasswordActivity.class);
                        intent.putExtra("State",1);
                        intent.putExtra("code",pass);
                        startActivityForResult(intent,1);
                    } else {
                        // The dots and the entry are reset before Error is read, so they are
                        // cleared even when the reply has no Error and getString throws into the
                        // empty catch.
                        for (ImageView dot : lists) {
                            dot.setVisibility(View.GONE);
                        }
                        password = "";
                       String error=obj.getString("Error");
                        // Token_Invalid gets a login-expired message, and any other error is
                        // reported as a wrong password.
                        if(error.equals("Token_Invalid")){
                            ToastHandler.shortShowToast(PayVerificPasswordActivity.this, "登录失效");
                        }else{
                            ToastHandler.shortShowToast(PayVerificPasswordActivity.this, "密码不正确");
                        }
                    }
                }
            } catch (JSONException e) {

            }
        }
    };

    //暴露的键盘接口
    private class MyKeyBoardClick implements KeyboardInterface {
        @Override
        public void keyboardListen(int type, int num, String pas) {
            // Type 1 closes the keypad and type 3 passes a key position to dealWith; other types
            // are ignored.
            if (type == 1) {
                dialog.dismiss();
            } else if (type == 3) {
                dealWith(num);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a PAY_PASSWORD result from the change screen closes this one and is passed up with
        // the launching intent; any other result leaves this screen open.
        if(resultCode==MyIntegerConfig.PAY_PASSWORD){
            Intent intent=getIntent();
            setResult(MyIntegerConfig.PAY_PASSWORD,intent);
            finish();
        }
    }
}
