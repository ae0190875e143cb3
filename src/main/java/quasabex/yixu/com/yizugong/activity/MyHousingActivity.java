/*
 * Shows the user's housing listings in three tabs, held by HouseThroughFragment,
 * HouseAuditingFragment and HouseRefuseFragment in one container. When the radio group picks a
 * tab, switchContent hides the fragment in oldFragment and adds or shows the chosen one, and then
 * oldFragment moves to it. fragmentList order is fixed at 0, 1 and 2 in that order, and the index
 * is also the fragment tag. The title's right button is hidden, so the labels set on a switch are
 * not seen.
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
import quasabex.yixu.com.yizugong.fragment.HouseAuditingFragment;
import quasabex.yixu.com.yizugong.fragment.HouseRefuseFragment;
import quasabex.yixu.com.yizugong.fragment.HouseThroughFragment;
import quasabex.yixu.com.yizugong.utility.MyUtils;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.ArrayList;
import java.util.List;

public class MyHousingActivity extends BaseActivity {

    Button btn_right;

    /**
     * Index of the checked tab, 0 to 2; it is set on each switch but not read in this class.
     */
    int type = 0;

    List<Fragment> fragmentList = new ArrayList<>();

    /**
     * The fragment now shown. It must be updated after every switch, or the next switch would hide
     * the wrong fragment.
     */
    Fragment oldFragment;


    private FragmentManager fm;

    /**
     * None of these is changed in this class, so they stay 0 and the labels read "编辑".
     */
    int throughIndex, auditIndex, refuseIndex;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fresco.initialize(this);
        setContentView(R.layout.activity_my_soliciting_and_housing);

        // initView runs before initTitle, so btn_right is set afterwards; the tab listener only
        // uses it on user taps, which come later.
        initView(savedInstanceState);

        initTitle();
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
        tv_title.setText("我的房源");

        btn_right = (Button) findViewById(R.id.btn_right);
        btn_right.setVisibility(View.GONE);
    }

    private void initView(Bundle savedInstanceState) {

        RadioButton radio_soliciting_through = (RadioButton) findViewById(R.id.radio_soliciting_through);
        // Checked before the listener is attached, so no switch fires here.
        radio_soliciting_through.setChecked(true);

        RadioGroup radio_soliciting = (RadioGroup) findViewById(R.id.radio_soliciting);
        radio_soliciting.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.radio_soliciting_through: {

                        type = 0;

                        Fragment from_through = oldFragment;
                        Fragment to_through = fragmentList.get(0);

                        switchContent(from_through, to_through, 0);

                        if (refuseIndex % 2 == 0) {
                            btn_right.setText("编辑");
                        } else {
                            btn_right.setText("完成");
                        }

                        oldFragment = fragmentList.get(0);


                        break;
                    }
                    case R.id.radio_soliciting_auditing:

                        type = 1;

                        Fragment from_auditing = oldFragment;
                        Fragment to_auditing = fragmentList.get(1);

                        switchContent(from_auditing, to_auditing, 1);

                        if (auditIndex % 2 == 0) {
                            btn_right.setText("编辑");
                        } else {
                            btn_right.setText("完成");
                        }

                        oldFragment = fragmentList.get(1);

                        break;
                    case R.id.radio_soliciting_refuse:
                        type = 2;

                        Fragment from_refuse = oldFragment;
                        Fragment to_refuse = fragmentList.get(2);

                        switchContent(from_refuse, to_refuse, 2);

                        if (throughIndex % 2 == 0) {
                            btn_right.setText("编辑");
                        } else {
                            btn_right.setText("完成");
                        }

                        oldFragment = fragmentList.get(2);

                        break;

                }

            }
        });

        fm = getSupportFragmentManager();

        HouseThroughFragment throughFragment = new HouseThroughFragment();
        HouseAuditingFragment auditingFragment = new HouseAuditingFragment();
        HouseRefuseFragment refuseFragment = new HouseRefuseFragment();

        fragmentList.add(throughFragment);
        fragmentList.add(auditingFragment);
        fragmentList.add(refuseFragment);

        // Only the first tab is added at start; the other two are added the first time they are
        // picked.
        if (savedInstanceState == null) {
            switchContent(null, throughFragment, 0);
        } else {
            // A recreated screen takes back the tabs it had added, found by their index as tag.
            MyUtils.takeBackFragments(fm, fragmentList);
        }

        // Set in both branches, so the first switch hides tab 0.
        oldFragment = fragmentList.get(0);
    }

    /**
     * Builds one transaction that hides from when it is given, then either adds to with its
     * position as tag or shows it if already added, and commits.
     */
    public void switchContent(Fragment from, Fragment to, int position) {

        FragmentTransaction transaction = fm.beginTransaction();

        if (!to.isAdded()) { // 先判断是否被add过
            if (from != null) {
                transaction.hide(from);
            }

            transaction.add(R.id.fl_solicition, to, "" + position).commit(); // 隐藏当前的fragment，add下一个到Activity中
        } else {
            if (from != null) {
                transaction.hide(from);
            }
            transaction.show(to).commit(); // 隐藏当前的fragment，显示下一个
        }

    }

}
