/*
 * Shows a payment as successful, with the amount from the code extra after a ￥ sign, and hands
 * SUCCESS_CODE back to the caller whether the user taps the complete button or presses back.
 */
package quasabex.yixu.com.yizugong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.interfaces.MyIntegerConfig;

/**
 * 订单完成页面
 */
public class PaySuccedActivity extends BaseActivity{
    String pay_num;
    boolean state;
    Intent intent;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_succed);
        intent=getIntent();
        state=intent.getBooleanExtra("State",true);
        pay_num=intent.getStringExtra("code");
        initView();
    }

    private void initView() {
        TextView tv_pay_state=(TextView)findViewById(R.id.tv_pay_state);
        tv_pay_state.setText("成功");
        TextView tv_pay_num=(TextView)findViewById(R.id.tv_pay_num);
        tv_pay_num.setText("￥"+pay_num);
        Button bt_pay_complete=(Button)findViewById(R.id.bt_pay_complete);
        bt_pay_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The launching intent goes back unchanged as the result data.
                setResult(MyIntegerConfig.SUCCESS_CODE,intent);
                finish();
            }
        });
    }

    /**
     * Handling back here replaces the default cancelled result with SUCCESS_CODE. The method
     * returns false for every key, so it reports no key as consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        if(keyCode==KeyEvent.KEYCODE_BACK){//监听手机返回键
            setResult(MyIntegerConfig.SUCCESS_CODE,intent);
            finish();
        }
        return false;
    }
}
