/*
 * Shows the user's favorites as two tabs, housing and soliciting, each a fragment in one
 * container, with a title button that toggles edit mode separately for each tab. The radio group
 * swaps tabs through switchContent, which hides one fragment and adds or shows the other. The edit
 * button counts presses per tab, and an odd count means edit mode. Mode changes are posted on
 * EventBus: OneEvent for housing and TwoEvent for soliciting, each carrying 1 for edit and 0 for
 * done. fragmentList order is fixed, with 0 for housing and 1 for soliciting, and that index is
 * also the fragment tag.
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
import quasabex.yixu.com.yizugong.event.TwoEvent;
import quasabex.yixu.com.yizugong.fragment.MyCollectionHousingFragment;
import quasabex.yixu.com.yizugong.fragment.MyCollectionSolicitingFragment;
import quasabex.yixu.com.yizugong.utility.MyUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionActivity extends BaseActivity {


    Button btn_right;
    List<Fragment> fragmentList = new ArrayList<>();
    private FragmentManager fm;

    /**
     * Chooses which counter and event type the edit button uses, and is kept in step with the
     * checked radio button.
     */
    boolean isHousing = true;

    /**
     * One press counter per tab, so each tab keeps its own mode across switches; an even count
     * means not editing.
     */
    int housIndex = 0;
    int sollcitingIndex = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fresco.initialize(this);
        setContentView(R.layout.activity_collection);

        initTitle();

        initView(savedInstanceState);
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
        tv_title.setText("我的收藏");

        btn_right = (Button) findViewById(R.id.btn_right);
        btn_right.setText("编辑");
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A first press on housing makes housIndex 1, which is odd, so the label becomes
                // "完成" and OneEvent(1) is posted. A second press makes it 2, giving "编辑" and
                // OneEvent(0).
                if (isHousing) {
                    housIndex++;
                    if (housIndex % 2 == 0) {
                        btn_right.setText("编辑");

                        EventBus.getDefault().post(new OneEvent(0));
                    } else {
                        btn_right.setText("完成");

                        EventBus.getDefault().post(new OneEvent(1));
                    }
                } else {
                    sollcitingIndex++;
                    if (sollcitingIndex % 2 == 0) {
                        btn_right.setText("编辑");
                        EventBus.getDefault().post(new TwoEvent(0));
                    } else {
                        btn_right.setText("完成");
                        EventBus.getDefault().post(new TwoEvent(1));
                    }

                }

            }
        });
    }

    private void initView(Bundle savedInstanceState) {

        RadioButton radio_housing = (RadioButton) findViewById(R.id.radio_housing);
        // Checked before the listener is attached, so this does not trigger a switch.
        radio_housing.setChecked(true);

        RadioGroup radio_group_colletction = (RadioGroup) findViewById(R.id.radio_group_colletction);

        radio_group_colletction.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.radio_housing: {//房源收藏

                        isHousing = true;

                        // fragmentList is filled later in initView, but before any user tap can
                        // reach this listener.
                        Fragment from_soliciting = fragmentList.get(1);
                        Fragment to_housing = fragmentList.get(0);

                        switchContent(from_soliciting, to_housing, 0);

                        // Restores the label from this tab's own counter; no event is posted when
                        // switching.
                        if (housIndex % 2 == 0) {
                            btn_right.setText("编辑");
                        } else {
                            btn_right.setText("完成");
                        }



                        break;
                    }
                    case R.id.radio_soliciting: {//招租收藏

                        isHousing = false;

                        Fragment from_housing = fragmentList.get(0);
                        Fragment to_soliciting = fragmentList.get(1);

                        switchContent(from_housing, to_soliciting, 1);

                        if (sollcitingIndex % 2 == 0) {
                            btn_right.setText("编辑");
                        } else {
                            btn_right.setText("完成");
                        }

                        break;
                    }

                }

            }
        });

        // fm must be set before the first switchContent call.
        fm = getSupportFragmentManager();

        MyCollectionSolicitingFragment solicitionFragment = new MyCollectionSolicitingFragment();
        MyCollectionHousingFragment housingFragment = new MyCollectionHousingFragment();

        fragmentList.add(housingFragment);
        fragmentList.add(solicitionFragment);

        // On a fresh start only the housing fragment is added; the soliciting one is added the
        // first time its tab is picked.
        if (savedInstanceState == null) {
            switchContent(null, housingFragment, 0);
        } else {
            // A recreated screen takes back the tabs it had added, found by their index as tag.
            MyUtils.takeBackFragments(fm, fragmentList);
        }
    }

    /**
     * Builds one transaction that hides from when it is given, then either adds to with its
     * position as tag or shows it if already added, and commits. from is null only for the very
     * first add.
     */
    public void switchContent(Fragment from, Fragment to, int position) {

        FragmentTransaction transaction = fm.beginTransaction();

        if (!to.isAdded()) { // 先判断是否被add过
            if (from != null) {
                transaction.hide(from);
            }

            transaction.add(R.id.fl_collection, to, "" + position).commit(); // 隐藏当前的fragment，add下一个到Activity中
        } else {
            if (from != null) {
                transaction.hide(from);
            }
            transaction.show(to).commit(); // 隐藏当前的fragment，显示下一个
        }

    }

}
