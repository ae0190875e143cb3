/*
 * Shows the settings screen: the installed version name, rows that open other screens or show
 * toasts, an update check and a logout button. All row clicks go through onClick, which switches
 * on the view id.
 */
package quasabex.yixu.com.yizugong.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.interfaces.MyCityConfig;
import quasabex.yixu.com.yizugong.interfaces.OnRefreshListener;
import quasabex.yixu.com.yizugong.utility.ApkUpdataUtil;
import quasabex.yixu.com.yizugong.utility.MyUtils;
import quasabex.yixu.com.yizugong.utility.ToastHandler;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Created on the first version tap and reused after that; its listener closes the progress
     * dialog when the check reports back.
     */
    ApkUpdataUtil apkUpdataUtil;
    ProgressDialog progressDialog;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Built here so the version tap can show it before the check and the update listener can
        // close it.
        progressDialog = new  ProgressDialog(this);
        initTitle();
        initView();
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
        tv_title.setText("设置");
    }

    private void initView(){
        Button btn_exit_login= (Button) findViewById(R.id.btn_exit_login);
        btn_exit_login.setOnClickListener(this);

        TextView tv_version_number = (TextView) findViewById(R.id.tv_version_number);
        // The version name text is read from MyUtils.getVersionName once, when the screen is
        // built.
        tv_version_number.setText(MyUtils.getVersionName());
        RelativeLayout rl_version= (RelativeLayout) findViewById(R.id.rl_version);
        rl_version.setOnClickListener(this);
        TextView tv_opinion_feedback = (TextView) findViewById(R.id.tv_opinion_feedback);
        tv_opinion_feedback.setOnClickListener(this);
        TextView tv_contact_service = (TextView) findViewById(R.id.tv_contact_service);
        tv_contact_service.setOnClickListener(this);
        TextView tv_about_our = (TextView) findViewById(R.id.tv_about_our);
        tv_about_our.setOnClickListener(this);
        TextView tv_map_download = (TextView) findViewById(R.id.tv_map_download);//离线地图下载
        tv_map_download.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_map_download://离线地图下载
                ToastHandler.shortShowToast(this,"抱歉，该功能暂未上线");
                break;
            case R.id.tv_opinion_feedback://意见反馈
                ToastHandler.shortShowToast(this,"抱歉，该功能暂未上线");
                break;
            case R.id.tv_contact_service://联系客服
                ToastHandler.shortShowToast(this,"抱歉，该功能暂未上线");
                break;
            case R.id.tv_about_our://关于宝租工
                Intent intentAbout =new Intent(this,AboutEZugongActivity.class);
                startActivity(intentAbout);
                break;
            case R.id.rl_version://版本更新
                // The listener is set only on the first tap, when the util is built; later taps
                // reuse both the util and its listener.
                if (apkUpdataUtil ==null) {
                    apkUpdataUtil = new ApkUpdataUtil();
                    apkUpdataUtil.setOnListener(new OnRefreshListener() {
                        @Override
                        public void onRefreshEvent() {
                            if (progressDialog!=null && progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                        }
                    });
                }
                // The dialog is shown before the check starts, so it stays up until onRefreshEvent
                // dismisses it.
                progressDialog.show();
                apkUpdataUtil.checkVersion(1, this);
                break;
            case R.id.btn_exit_login://退出登录
                // Clears the login through MyUtils, then returns to the caller with result code
                // MyCityConfig.SETING_CODE and the launching intent as data, so the caller can
                // react to the logout in onActivityResult.
                MyUtils.exitLogin(this);
                ToastHandler.shortShowToast(this, "退出成功");
                Intent intent =getIntent();
                setResult(MyCityConfig.SETING_CODE,intent);
                finish();
                break;
            default:break;
        }
    }
}
