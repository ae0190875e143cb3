/*
 * Hosts the five main tabs as fragments in one container and switches between them by hiding the
 * current one and adding or showing the chosen one, so each tab's fragment stays alive.
 * oldFragment tracks the visible fragment, and every radio change passes it with the target to
 * switchContent. On first creation the home tab is added; on recreation MyUtils.takeBackFragments
 * gets the manager and the list, since fragments are tagged by their list index. It also starts an
 * update check and asks for confirmation when Back is pressed.
 */
package quasabex.yixu.com.yizugong.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.fragment.HomeFragment;
import quasabex.yixu.com.yizugong.fragment.LookHouseFragment;
import quasabex.yixu.com.yizugong.fragment.MineFragment;
import quasabex.yixu.com.yizugong.fragment.NearFragment;
import quasabex.yixu.com.yizugong.fragment.PublishFragment;
import quasabex.yixu.com.yizugong.utility.ApkUpdataUtil;
import quasabex.yixu.com.yizugong.view.CustomDialog;
import quasabex.yixu.com.yizugong.utility.MyUtils;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.ArrayList;
import java.util.List;

/**
 * Project:HomeActivity
 * Description：首页界面
 */
public class HomeActivity extends BaseActivity {
    private FragmentManager fm;
    //存储切换的Framgent集合
    List<Fragment> fragmentList  = new ArrayList<>();
    //当前显示的Fragment
    Fragment oldFragment ;
    CustomDialog dialog;
    ApkUpdataUtil apkUpdataUtil;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化fresco
        Fresco.initialize(this);
        setContentView(R.layout.activity_home);
        //控制4.4以上版本的透明状体栏
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }
        //获取fragment管理器
        fm = getSupportFragmentManager();
        //主Tab的5个Fragment实例化
        Fragment homeFragment = new HomeFragment();
        Fragment releaseFragment = new PublishFragment();
        Fragment lookFragment = new LookHouseFragment();
        Fragment nearFragment = new NearFragment();
        Fragment mineFragment = new MineFragment();
        //添加堆集合
        fragmentList.add(homeFragment);
        fragmentList.add(releaseFragment);
        fragmentList.add(lookFragment);
        fragmentList.add(nearFragment);
        fragmentList.add(mineFragment);
        // Only a fresh start adds the home fragment; after recreation the fragment manager already
        // holds the fragments added before.
        if (savedInstanceState == null) {
            switchContent(null, homeFragment, 0);
        } else {
            //重建时沿用恢复的Fragment（以其在集合中的位置为tag）
            MyUtils.takeBackFragments(fm, fragmentList);
        }
        // The visible fragment starts as the home tab even after recreation, to match radio_home
        // being checked below.
        oldFragment = fragmentList.get(0);

        //初始化RadioButton
        RadioButton radio_home = (RadioButton) findViewById(R.id.radio_home);
        // Checked before the listener is attached, so it does not call switchContent.
        radio_home.setChecked(true);
        //获取组件
        RadioGroup radioGroup  = (RadioGroup)findViewById(R.id.radio_bottom);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch hides the current fragment, shows the tab at list index 0 to 4 and
                // records it as current. The third argument is always 0, and switchContent does
                // not read it.
                switch (checkedId){
                    case R.id.radio_home:
                        Fragment from_home = oldFragment;
                        Fragment to_home = fragmentList.get(0);
                        switchContent(from_home,to_home,0);
                        oldFragment = to_home;
                        break;
                    case R.id.radio_release:
                        Fragment from_release = oldFragment;
                        Fragment to_release = fragmentList.get(1);
                        switchContent(from_release,to_release,0);
                        oldFragment = to_release;
                        break;
                    case R.id.radio_checking:
                        Fragment from_checking = oldFragment;
                        Fragment to_checking = fragmentList.get(2);
                        switchContent(from_checking,to_checking,0);
                        oldFragment = to_checking;
                        break;
                    case R.id.radio_nearby:
                                Fragment from_nearby = oldFragment;
                                Fragment to_nearby = fragmentList.get(3);
                                switchContent(from_nearby,to_nearby,0);
                                oldFragment = to_nearby;
                        break;
                    case R.id.radio_mine:
                        Fragment from = oldFragment;
                        Fragment to = fragmentList.get(4);
                        switchContent(from,to,0);
                        oldFragment = to;
                        break;
                }
            }
        });
        //检查更新
        checkVersion();
    }
    // 检查版本更新
    private void checkVersion() {
        apkUpdataUtil = new ApkUpdataUtil();
        apkUpdataUtil.checkVersion(0,this);
    }

    /**
     * Example: going from home to publish for the first time hides home and adds publish with tag
     * "1"; going back to home later hides publish and shows home, because home is already added.
     */
    public void switchContent(Fragment from, Fragment to, int position) {
        FragmentTransaction transaction = fm.beginTransaction();
        if (!to.isAdded()) { // 先判断是否被add过
            if (from != null) {
                transaction.hide(from);
            }
            // The tag is the fragment's index in fragmentList, which the restore path matches on.
            transaction.add(R.id.fram_home, to, "" + fragmentList.indexOf(to)).commit();
            // 隐藏当前的fragment，add下一个到Activity中
        } else {
            if (from != null) {
                transaction.hide(from);
            }
            transaction.show(to).commit(); // 隐藏当前的fragment，显示下一个
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按了返回键，弹出选择框
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The exit dialog is built once, on the first Back press, and reused after that.
            if (dialog == null) {
                initDialog();
                dialog.show();
            } else {
                dialog.show();
            }
        }
        // Returns false for every key and never calls super.onKeyDown.
        return false;
    }
    //退出按钮弹框
    private void initDialog() {
        String title = "退出示例应用吗？";
        String right = "取消";
        String left = "确定";
        dialog = new CustomDialog(this);
        // The right button (cancel) only closes the dialog; the left button (confirm) finishes the
        // activity.
        dialog.setCustomDialog(title, right, left);
        dialog.setOnRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnLifeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only passes the result to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
