/*
 * Shows the user's rental requests under three tabs, for passed, pending and refused, and a title
 * button that toggles an edit mode per tab. Switching tabs in the radio group hides the fragment
 * shown before and adds or shows the chosen one through switchContent. type records the current
 * tab and oldFragment the visible fragment; the listener updates both. Each tab keeps its own tap
 * counter, whose parity sets the button text and the 0 or 1 carried by the OneEvent, TwoEvent or
 * ThreeEvent posted on EventBus.
 */
package quasabex.yixu.com.yizugong.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.event.OneEvent;
import quasabex.yixu.com.yizugong.event.ThreeEvent;
import quasabex.yixu.com.yizugong.event.TwoEvent;
import quasabex.yixu.com.yizugong.fragment.SolicitingAuditingFragment;
import quasabex.yixu.com.yizugong.fragment.SolicitingRefuseFragment;
import quasabex.yixu.com.yizugong.fragment.SolicitingThroughFragment;
import quasabex.yixu.com.yizugong.utility.MyUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的求租界面
 */
public class MySolicitingActivity extends BaseActivity {

    //标题编辑按钮
    Button btn_right;

    //我的求租的标签
    int type = 0;

    /**
     * Each counter starts at 0, meaning not editing, and odd means editing. None is reset on a tab
     * switch, so each tab remembers its own mode.
     */
    int throughIndex;
    int auditIndex ;
    int refuseIndex ;

    private FragmentManager fm;
    List<Fragment> fragmentList = new ArrayList<>();
    Fragment oldFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //加载图片库
        Fresco.initialize(this);
        setContentView(R.layout.activity_my_soliciting_and_housing);
        // initView runs while btn_right is still null. That works only because the first tab is
        // checked before the listener is attached, so no callback fires yet.
        initView(savedInstanceState);
        initTitle();

    }

    private void initTitle() {
        // 初始化标题栏
        ImageButton image_return = (ImageButton) findViewById(R.id.image_return);
        image_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("我的求租");
        //编辑布置
        btn_right = (Button) findViewById(R.id.btn_right);
        btn_right.setVisibility(View.GONE);
        btn_right.setText("编辑");
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置点击之后标题按钮的操作

                //通过求租的编辑操作
                if (type == 0) {
                    // The first tap makes 1, which is odd, so the button shows "完成" and
                    // OneEvent(1) is posted; the second tap makes 2, shows "编辑" and posts
                    // OneEvent(0).
                    throughIndex++;

                    if (throughIndex % 2 == 0) {
                        btn_right.setText("编辑");
                        EventBus.getDefault().post(new OneEvent(0));
                    } else {
                        btn_right.setText("完成");
                        EventBus.getDefault().post(new OneEvent(1));

                    }
                    //待审核的编辑操作
                } else if (type == 1) {
                    auditIndex++;

                    if (auditIndex % 2 == 0) {
                        btn_right.setText("编辑");
                        EventBus.getDefault().post(new TwoEvent(0));

                    } else {
                        btn_right.setText("完成");

                        EventBus.getDefault().post(new TwoEvent(1));
                    }
                    //拒绝通过的编辑操作
                } else if (type == 2) {
                    refuseIndex++;

                    if (refuseIndex % 2 == 0) {
                        btn_right.setText("编辑");
                        EventBus.getDefault().post(new ThreeEvent(0));

                    } else {
                        btn_right.setText("完成");
                        EventBus.getDefault().post(new ThreeEvent(1));

                    }
                }
            }
        });
    }

    private void initView(Bundle savedInstanceState) {
        //给求租标签设置属性
        RadioButton radio_soliciting_through = (RadioButton) findViewById(R.id.radio_soliciting_through);
        radio_soliciting_through.setChecked(true);

        //加载求租各个状态的选项
        RadioGroup radio_soliciting = (RadioGroup) findViewById(R.id.radio_soliciting);

        radio_soliciting.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    //已通过选项卡状态
                    case R.id.radio_soliciting_through:
                        type = 0;
                        // Tabs are found by index in fragmentList, so the list order (through,
                        // auditing, refuse) must match these cases.
                        Fragment from_home = oldFragment;
                        Fragment to_home = fragmentList.get(0);
                        switchContent(from_home, to_home, 0);
                        // Switching tabs posts no event. It only restores that tab's button text,
                        // so an auditIndex of 3 shows "完成" on returning to tab 1.
                        if (throughIndex % 2 == 0) {
                            btn_right.setText("编辑");
                        } else {
                            btn_right.setText("完成");
                        }
                        // This is updated after the switch, so the next switch hides the fragment
                        // now on screen.
                        oldFragment = fragmentList.get(0);
                        break;
                    //待审核标签状态
                    case R.id.radio_soliciting_auditing:
                        type = 1;
                        Fragment from_oliciting = oldFragment;
                        Fragment to_oliciting = fragmentList.get(1);
                        switchContent(from_oliciting, to_oliciting, 1);
                        if (auditIndex % 2 == 0) {
                            btn_right.setText("编辑");
                        } else {
                            btn_right.setText("完成");
                        }
                        oldFragment = fragmentList.get(1);
                        break;
                    case R.id.radio_soliciting_refuse:
                        type = 2;
                        Fragment from_through = oldFragment;
                        Fragment to_through = fragmentList.get(2);
                        switchContent(from_through, to_through, 2);
                        if (refuseIndex % 2 == 0) {
                            btn_right.setText("编辑");
                        } else {
                            btn_right.setText("完成");
                        }
                        oldFragment = fragmentList.get(2);
                        break;
                    default:
                        break;
                }
            }
        });

        // fm must be set before any switchContent call below.
        fm = getSupportFragmentManager();
        //已通过状态的页面
        SolicitingThroughFragment throughFragment = new SolicitingThroughFragment();
        //待审核状态的页面
        SolicitingAuditingFragment auditingFragment = new SolicitingAuditingFragment();
        //拒绝状态的页面
        SolicitingRefuseFragment refuseFragment = new SolicitingRefuseFragment();

        // The list position becomes each fragment's index and its tag "0", "1" or "2" in
        // switchContent.
        fragmentList.add(throughFragment);
        fragmentList.add(auditingFragment);
        fragmentList.add(refuseFragment);
        //添加Fragment
        if (savedInstanceState == null) {
            switchContent(null, throughFragment, 0);
        } else {
            // A recreated screen takes back the tabs it had added, found by their index as tag.
            MyUtils.takeBackFragments(fm, fragmentList);
        }
        // In both cases type and oldFragment start at the first tab.
        oldFragment = fragmentList.get(0);
    }

    /**
     * A fragment is added on first use, tagged with its position, and only shown after that. from
     * is hidden in either case and is null only for the first display. commit schedules the change
     * rather than running it at once.
     */
    public void switchContent(Fragment from, Fragment to, int position) {
        FragmentTransaction transaction = fm.beginTransaction();
        // Adding a fragment that is already added throws, so shown fragments go through show
        // instead.
        if (!to.isAdded()) {
            if (from != null) {
                transaction.hide(from);
            }
            transaction.add(R.id.fl_solicition, to, "" + position).commit();
        } else {
            if (from != null) {
                transaction.hide(from);
            }
            transaction.show(to).commit();
        }
    }
}
