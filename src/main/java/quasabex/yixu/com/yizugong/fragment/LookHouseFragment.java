/*
 * Hosts four child list fragments in fl_look_house and shows one at a time, chosen by two flags:
 * the radio group sets isWill and the switch sets isPassive. Each change calls switchFragment,
 * which maps the pair of flags to an index in fragmentLists. switchContent then hides the current
 * child and adds or shows the chosen one, so a child that has been added is hidden rather than
 * rebuilt. oldFragment tracks the visible child between calls.
 */
package quasabex.yixu.com.yizugong.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.utility.LogUtil;
import quasabex.yixu.com.yizugong.view.MySwitch;
import quasabex.yixu.com.yizugong.utility.MyUtils;

import java.util.ArrayList;
import java.util.List;

public class LookHouseFragment extends Fragment {

    View view;
    boolean isWill = true;//true是想到访，false是已到访
    boolean isPassive = false;//true为被动，false为主动
    List<Fragment> fragmentLists = new ArrayList<>();
    private FragmentManager fm;
    Fragment oldFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frg_look_house , container, false);
        initView();
        return view;
    }

    private void initView() {
        RadioButton radio_no_look = (RadioButton)view.findViewById(R.id.radio_no_look);
        // The button is checked before the group's listener is attached, so no switch is triggered
        // while fm is still unset. This matches the starting flags, isWill true and isPassive
        // false.
        radio_no_look.setChecked(true);
        // This fragment's own child manager holds the children, added into its fl_look_house.
        fm = getChildFragmentManager();
        MySwitch switch_appointment = (MySwitch)view.findViewById(R.id.switch_appointment);
        switch_appointment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Example: turning the switch on while the first radio button is selected gives
                // isWill true and isPassive true, which picks index 2.
                isPassive = isChecked;
                LogUtil.LogI(isPassive+"--");
                switchFragment();
            }
        });
        RadioGroup radio_look_house = (RadioGroup)view.findViewById(R.id.radio_look_house);
        radio_look_house.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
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
        Fragment willFragment = new NoLookFragment();
        Fragment lookedFragment =new LookedFragment();
        Fragment willPassiveFrg =new NoLookPassiveFragment();
        Fragment lookedPassive =new LookPassiveFragment();
        // The order fixes the indexes that switchFragment uses (0 want/active, 1 visited/active, 2
        // want/passive, 3 visited/passive) and the tags that switchContent assigns.
        fragmentLists.add(willFragment);
        fragmentLists.add(lookedFragment);
        fragmentLists.add(willPassiveFrg);
        fragmentLists.add(lookedPassive);
        // oldFragment is still null here, so nothing is hidden. A recreated view takes back the
        // children its manager kept or restored, found by their index as tag.
        if (fm.findFragmentByTag("0") == null) {
            switchContent(null, willFragment);
        } else {
            MyUtils.takeBackFragments(fm, fragmentLists);
        }
        // Index 0 is the child that matches the starting flags, so the first switch hides that
        // child.
        oldFragment = fragmentLists.get(0);
    }

    /**
     * Exactly one branch matches each pair of flags. Example: isWill false with isPassive true
     * picks index 3, hides the current child, and adds or shows LookPassiveFragment.
     */
    private void switchFragment() {
        Fragment newFragment;
        if(isWill&&isPassive){ //想到访被动
            newFragment = fragmentLists.get(2);
            switchContent(oldFragment, newFragment);
            oldFragment = newFragment;
        }else if(isWill&&!isPassive){ //想到访主动
            newFragment = fragmentLists.get(0);
            switchContent(oldFragment, newFragment);
            oldFragment = newFragment;
        }else if(!isWill&&isPassive){//已到访被动
            newFragment = fragmentLists.get(3);
            switchContent(oldFragment , newFragment);
            oldFragment = newFragment;
        }else if(!isWill&&!isPassive){//已到访主动
            newFragment = fragmentLists.get(1);
            switchContent(oldFragment , newFragment);
            oldFragment = newFragment;
        }
    }

    /**
     * Needs fm, which initView sets. The tag is the child's index in fragmentLists, "0" to "3",
     * and initView's lookup of "0" relies on it. hide and add, or hide and show, go in one
     * transaction, so both children change together; commit schedules that transaction rather than
     * running it at once.
     */
    public void switchContent(Fragment oldFragment, Fragment newFragment) {
        FragmentTransaction transaction = fm.beginTransaction();
        // 未添加的先add，添加过的直接show
        if (!newFragment.isAdded()) {
            if (oldFragment != null) {
                transaction.hide(oldFragment);
            }
            transaction.add(R.id.fl_look_house, newFragment, "" + fragmentLists.indexOf(newFragment)).commit();
        } else {
            if (oldFragment != null) {
                transaction.hide(oldFragment);
            }
            transaction.show(newFragment).commit();
        }
    }
}
