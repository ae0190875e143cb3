/*
 * Shows appointments in one container whose content depends on two controls: a radio group
 * choosing not yet viewed or viewed, and a switch choosing passive. The four fragments are created
 * once, in a fixed order, in fragmentLists, and switchFragment maps the flag pair isWill/isPassive
 * to one of them. switchContent hides the current fragment and adds or shows the target in one
 * transaction. oldFragment tracks which fragment is showing, so the next switch knows what to
 * hide. Fresco is initialized before the layout is inflated.
 */
package quasabex.yixu.com.yizugong.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.fragment.LookPassiveFragment;
import quasabex.yixu.com.yizugong.fragment.LookedFragment;
import quasabex.yixu.com.yizugong.fragment.NoLookFragment;
import quasabex.yixu.com.yizugong.fragment.NoLookPassiveFragment;
import quasabex.yixu.com.yizugong.utility.LogUtil;
import quasabex.yixu.com.yizugong.view.MySwitch;
import quasabex.yixu.com.yizugong.utility.MyUtils;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的预约
 */
public class MyAppointActivity extends BaseActivity {

    private FragmentManager fm;
    Fragment oldFragment;
    /**
     * isWill follows the radio group and isPassive follows the switch; the starting pair (true,
     * false) selects index 0, which is the fragment shown first.
     */
    boolean isWill = true;
    boolean isPassive = false;
    /**
     * Fixed order: 0 no look, 1 looked, 2 no look passive, 3 looked passive. switchFragment and
     * the tags set in switchContent both depend on these positions.
     */
    List<Fragment> fragmentLists = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fresco.initialize(this);
        setContentView(R.layout.activity_my_appoint);
        initView(savedInstanceState);
    }

    private void initView(Bundle savedInstanceState) {
        ImageButton image_return = (ImageButton) findViewById(R.id.image_return);
        image_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyAppointActivity.this.finish();
            }
        });

        RadioButton radio_no_look = (RadioButton) findViewById(R.id.radio_no_look);
        // Checked before the group's listener is attached, so this does not call switchFragment
        // while fm is still unset.
        radio_no_look.setChecked(true);

        fm = getSupportFragmentManager();

        MySwitch switch_appointment = (MySwitch) findViewById(R.id.switch_appointment);
        switch_appointment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle records the new state and swaps the fragment at once.
                isPassive = isChecked;
                LogUtil.LogI(isPassive + "--");
                switchFragment();
            }
        });

        RadioGroup radio_look_house = (RadioGroup) findViewById(R.id.radio_look_house);
        radio_look_house.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other id leaves isWill unchanged, but switchFragment still runs.
                switch (checkedId) {
                    case R.id.radio_no_look:
                        isWill = true;
                        break;
                    case R.id.radio_has_look:
                        isWill = false;
                        break;
                }
                switchFragment();
            }
        });


        Fragment noLookFragment = new NoLookFragment();
        Fragment lookFragment = new LookedFragment();
        Fragment noLookPassiveFragment = new NoLookPassiveFragment();
        Fragment lookPassiveFragment = new LookPassiveFragment();

        fragmentLists.add(noLookFragment);
        fragmentLists.add(lookFragment);
        fragmentLists.add(noLookPassiveFragment);
        fragmentLists.add(lookPassiveFragment);

        // oldFragment is still null here, so nothing is hidden and NoLookFragment is simply added.
        // A recreated screen takes back the fragments it had added, found by their index as tag.
        if (savedInstanceState == null) {
            switchContent(oldFragment, noLookFragment);
        } else {
            MyUtils.takeBackFragments(fm, fragmentLists);
        }
        // After either branch, the first fragment is taken as current, matching the default flags.
        oldFragment = fragmentLists.get(0);

    }

    /**
     * The four branches cover every flag pair; e.g. turning the switch on while "no look" is
     * checked gives (true, true), so index 2 replaces oldFragment. oldFragment always ends up
     * pointing at the last target.
     */
    private void switchFragment() {
        if (isWill && isPassive) {
            Fragment noLookPassiveFragment = fragmentLists.get(2);
            switchContent(oldFragment, noLookPassiveFragment);
            oldFragment = noLookPassiveFragment;
        } else if (isWill && !isPassive) {
            Fragment noLookFragment = fragmentLists.get(0);
            switchContent(oldFragment, noLookFragment);
            oldFragment = noLookFragment;
        } else if (!isWill && isPassive) {
            Fragment lookPassiveFragment = fragmentLists.get(3);
            switchContent(oldFragment, lookPassiveFragment);
            oldFragment = lookPassiveFragment;
        } else if (!isWill && !isPassive) {
            Fragment lookedFragment = fragmentLists.get(1);
            switchContent(oldFragment, lookedFragment);
            oldFragment = lookedFragment;
        }
    }

    public void switchContent(Fragment from, Fragment to) {
        FragmentTransaction transaction = fm.beginTransaction();
        // A fragment is added only on its first use and stays added, so later switches only hide
        // and show it.
        if (!to.isAdded()) { // 先判断是否被add过
            if (from != null) {
                transaction.hide(from); // 隐藏当前的fragment
            }
            // The tag is the index in fragmentLists, so a recreated screen finds it again.
            transaction.add(R.id.fl_look_house, to, "" + fragmentLists.indexOf(to)).commit(); // 添加to
        } else {
            if (from != null) {
                transaction.hide(from);
            }
            transaction.show(to).commit(); // 显示to
        }
    }
}
