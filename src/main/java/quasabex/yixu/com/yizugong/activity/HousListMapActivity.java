/*
 * Shows a housing search screen that flips between a map fragment and a list fragment in one
 * container, with drop-down filters for area, feature label, intention and more options. initView
 * takes the housing type from the launch intent and the city and coordinates from the user_config
 * preferences. It builds both fragments from one argument bundle, then checks the switch, whose
 * listener brings in the map. Every filter callback writes its choice into the activity's fields
 * and calls sendState, which posts either a map event or a list event on the default EventBus,
 * depending on isCheck. Feature labels come from the application-wide LabelsNetwork, and a fetch
 * is started only when no names are loaded yet.
 */
package quasabex.yixu.com.yizugong.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.base.MyApplication;
import quasabex.yixu.com.yizugong.bean.FeatureBean;
import quasabex.yixu.com.yizugong.event.HousingListEvent;
import quasabex.yixu.com.yizugong.event.HousingMapEvent;
import quasabex.yixu.com.yizugong.fragment.BaiduMapFragment;
import quasabex.yixu.com.yizugong.fragment.HousingListFragment;
import quasabex.yixu.com.yizugong.interfaces.LabelListenInterface;
import quasabex.yixu.com.yizugong.interfaces.MoreChooseInterface;
import quasabex.yixu.com.yizugong.interfaces.MyConfig;
import quasabex.yixu.com.yizugong.interfaces.ReturnInterface;
import quasabex.yixu.com.yizugong.interfaces.SwitchInterface;
import quasabex.yixu.com.yizugong.labels.LabelsNetwork;
import quasabex.yixu.com.yizugong.sqlite.Area;
import quasabex.yixu.com.yizugong.sqlite.CascadingMenuPopWindow;
import quasabex.yixu.com.yizugong.sqlite.CascadingMenuViewOnSelectListener;
import quasabex.yixu.com.yizugong.utility.MyUtils;
import quasabex.yixu.com.yizugong.utility.PopupWindowUtil;
import quasabex.yixu.com.yizugong.utility.ToastHandler;
import quasabex.yixu.com.yizugong.utility.WindowMoreUtil;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HousListMapActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Index 0 holds the map fragment and index 1 the list fragment; the switch listener relies on
     * this order.
     */
    List<Fragment> fragmentList = new ArrayList<>();
    private FragmentManager fm;
    private BaiduMapFragment mapFragment;
    RadioButton radio_housing_area;
    RadioButton radio_housing_type;
    RadioButton radio_housing_intention;
    RadioButton radio_housing_more;
    TextView tv_line;
    WindowMoreUtil moreUtil;
    /**
     * Created on the first area click and reused after that, so later clicks only toggle whether
     * it is showing.
     */
    private CascadingMenuPopWindow cascadingMenuPopWindow = null;
    /**
     * Holds the single Area that initView seeds from the saved city; it is the starting data for
     * the cascading area menu.
     */
    ArrayList<Area> provinceList;
    /**
     * The filter fields below are read by sendState whenever any filter changes, so every event
     * carries the full current set and not just the changed value.
     */
    int housingType = 0;
    int intentionType = 0;
    double latitude;
    double longitude;
    int cityCode = 0;
    int priceType = 0;
    int area = 0;
    int sortCondition = 0;
    /**
     * True while the map fragment is the visible one; it decides whether sendState posts a map
     * event or a list event.
     */
    boolean isCheck;
    /**
     * Last picked row index in the shop intention popup (config row 1) and in the other one (row
     * 13), handed back to the popup as its preselected entry.
     */
    int shopIntention = 0;
    int otherIntention = 0;
    LabelsNetwork labels;
    /**
     * Display names copied from the label data; the label popup returns an index into this list.
     */
    List<String> labelsLissts = new ArrayList<>();
    /**
     * Holds the chosen index plus one, so 0 means nothing is chosen and the popup receives
     * lableType - 1 as its selection.
     */
    int lableType;
    String lableStr = "";
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco has to be initialized before any Fresco drawee view is inflated, so this call
        // comes before setContentView.
        Fresco.initialize(this);
        setContentView(R.layout.activity_housing_map);
        initView();
        // Registers the label listener and fills labelsLissts from any labels already cached, once
        // initView has created the dialog and anchor view that the listener uses.
        initLables();

    }


    private void initView() {
        progressDialog = new ProgressDialog(this);
        ImageButton image_housing_return = (ImageButton) findViewById(R.id.image_housing_return);
        TextView btn_housing_search = (TextView) findViewById(R.id.btn_housing_search);
        CheckBox check_housing_switch = (CheckBox) findViewById(R.id.check_housing_switch);
        radio_housing_area = (RadioButton) findViewById(R.id.radio_housing_area);
        radio_housing_type = (RadioButton) findViewById(R.id.radio_housing_type);
        radio_housing_intention = (RadioButton) findViewById(R.id.radio_housing_intention);
        radio_housing_more = (RadioButton) findViewById(R.id.radio_housing_more);
        radio_housing_area.setOnClickListener(this);
        radio_housing_type.setOnClickListener(this);
        radio_housing_intention.setOnClickListener(this);
        radio_housing_more.setOnClickListener(this);
        tv_line = (TextView) findViewById(R.id.tv_line);
        image_housing_return.setOnClickListener(this);
        btn_housing_search.setOnClickListener(this);
        check_housing_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Checked means map: hide the list (index 1), show the map (index 0), then re-post
                // the current filters as the event type that matches the visible view; unchecked
                // does the reverse.
                if (isChecked) {
                    isCheck = true;
                    Fragment from_list = fragmentList.get(1);
                    Fragment to_map = fragmentList.get(0);
                    switchContent(from_list, to_map, 0);
                    sendState();
                } else {
                    isCheck = false;
                    Fragment from_map = fragmentList.get(0);
                    Fragment to_list = fragmentList.get(1);
                    switchContent(from_map, to_list, 1);
                    sendState();
                }
            }
        });

        // Defaults to 1 when the caller passes no HousingType; the value 4 switches the intention
        // popup to the shop variant.
        housingType = getIntent().getIntExtra("HousingType", 1);
        SharedPreferences share = getSharedPreferences("user_config", MODE_PRIVATE);
        // Falls back to code 310, level 1, 上海 and coordinates 0,0 when nothing is saved. The
        // coordinates are stored as strings, so parseDouble throws NumberFormatException if a
        // saved value is not numeric.
        cityCode = share.getInt("code", 310);
        int level = share.getInt("level", 1);
        String name = share.getString("city", "上海");
        provinceList = new ArrayList<Area>();
        // Inside initView this local Area shadows the int field area.
        Area area = new Area();
        longitude = Double.parseDouble(share.getString("longitude", "0"));
        latitude = Double.parseDouble(share.getString("latitude", "0"));

        area.setLevel(level);
        area.setCode(cityCode);
        area.setName(name);
        area.setLatitude(latitude);
        area.setLongitude(longitude);
        provinceList.add(area);
        moreUtil = new WindowMoreUtil(HousListMapActivity.this, new MyMoreInterface());
        fm = getSupportFragmentManager();
        // The local variable, not the mapFragment field, holds this instance; code in this class
        // reaches it through fragmentList.
        BaiduMapFragment mapFragment = new BaiduMapFragment();

        // Both fragments receive this same bundle; Intention is still 0 here because no intention
        // has been picked yet.
        Bundle bundle = new Bundle();
        bundle.putInt("CityCode", cityCode);
        bundle.putInt("HousingType", housingType);
        bundle.putDouble("longitude", longitude);
        bundle.putDouble("latitude", latitude);
        bundle.putInt("Intention", intentionType);
        bundle.putInt("State", 0);

        mapFragment.setArguments(bundle);
        HousingListFragment housingFragment = new HousingListFragment();
        housingFragment.setArguments(bundle);
        fragmentList.add(mapFragment);
        fragmentList.add(housingFragment);

        // The list fragment is added first. Checking the switch fires the listener when the state
        // actually changes, which sets isCheck, hides the list and adds the map, so the screen
        // opens on the map.
        switchContent(null, housingFragment, 0);
        check_housing_switch.setChecked(true);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.image_housing_return:
                finish();
                break;
            case R.id.btn_housing_search:

                Intent searchIntent = new Intent(this, SearchHouseActivity.class);
                startActivity(searchIntent);
                break;
            case R.id.radio_housing_area:
                showPopMenu();
                break;
            case R.id.radio_housing_type:
                lablesEvent();
                break;
            case R.id.radio_housing_intention:

                // Shop listings (housingType 4) use config row 1 in a popup 180dp wide; every
                // other type uses row 13 at 140dp, and each preselects its own last index.
                if (housingType == 4) {
                    PopupWindowUtil.switchWindown1(MyUtils.dip2px(HousListMapActivity.this, 180), 1, HousListMapActivity.this, tv_line, shopIntention, new
                            MyInterface());
                } else {
                    PopupWindowUtil.switchWindown1(MyUtils.dip2px(HousListMapActivity.this, 140), 13, HousListMapActivity.this, tv_line, otherIntention, new
                            MyInterface());
                }
                break;
            case R.id.radio_housing_more:

                // The more-options window is built only on the first click and reused afterwards.
                if (moreUtil.isExist()) {
                    moreUtil.showWindow(tv_line);
                } else {
                    moreUtil.initWindow(HousListMapActivity.this);
                    moreUtil.showWindow(tv_line);
                }

                break;
        }
    }

    private void showPopMenu() {

        // The first click creates and shows the menu below tv_line; later clicks dismiss it if it
        // is showing and show it again otherwise, so the button acts as a toggle.
        if (cascadingMenuPopWindow == null) {
            cascadingMenuPopWindow = new CascadingMenuPopWindow(getApplicationContext(), provinceList);
            cascadingMenuPopWindow.setMenuViewOnSelectListener(new NMCascadingMenuViewOnSelectListener());
            cascadingMenuPopWindow.setTouchable(true);
            cascadingMenuPopWindow.setFocusable(true);
            cascadingMenuPopWindow.setBackgroundDrawable(getResources().getDrawable(R.color.white));
            cascadingMenuPopWindow.showAsDropDown(tv_line, 0, 0);
        } else {
            if (cascadingMenuPopWindow != null && cascadingMenuPopWindow.isShowing()) {
                cascadingMenuPopWindow.dismiss();
            } else {
                cascadingMenuPopWindow.showAsDropDown(tv_line, 0, 0);
            }
        }

    }

    /**
     * Makes the area picked in the cascading menu the new search centre: its code and coordinates
     * replace the current ones, and the button shows its name before the filters are re-posted.
     */
    class NMCascadingMenuViewOnSelectListener implements CascadingMenuViewOnSelectListener {


        @Override
        public void getValue(Area area) {
            cityCode = area.getCode();
            latitude = area.getLatitude();
            longitude = area.getLongitude();
            radio_housing_area.setText(area.getName());

            sendState();
        }

    }


    /**
     * Hides from, when given, and then either adds to into fl_housing_map the first time or just
     * shows it on later calls, so each fragment is added once and stays alive while hidden. Each
     * call commits its own transaction, and with from null, as on the first call, nothing is
     * hidden.
     */
    public void switchContent(Fragment from, Fragment to, int position) {
        FragmentTransaction fTransaction = fm.beginTransaction();
        if (!to.isAdded()) { // 先判断是否被add过
            if (from != null) {
                fTransaction.hide(from); // 隐藏当前的fragment，add下一个到Activity中
            }
            fTransaction.add(R.id.fl_housing_map, to, null).commit();
        } else {
            if (from != null) {
                fTransaction.hide(from); // 隐藏当前的fragment，显示下一个
            }
            fTransaction.show(to).commit();
        }

    }

    /**
     * Turns a pick in an intention popup into intentionType. Row 1 adds 1 to the index and row 13
     * adds 2, so index 0 gives 1 for shops and 2 for other types. Any other row leaves the fields
     * alone but still re-posts.
     */
    private class MyInterface implements SwitchInterface {

        @Override
        public void switchReturn(int type, int index) {
            // The label text is looked up in MyConfig.strs by row and index before the switch, so
            // both must be in range for that table.
            String str = MyConfig.strs[type][index];
            switch (type) {
                case 1:
                    intentionType = index + 1;
                    shopIntention = index;
                    radio_housing_intention.setText(str);
                    break;

                case 13:
                    intentionType = index + 2;
                    otherIntention = index;
                    radio_housing_intention.setText(str);
                    break;

            }
            sendState();
        }

    }

    /**
     * Stores the area, price and sort choices from the more-options window as given, then re-posts
     * every filter.
     */
    class MyMoreInterface implements MoreChooseInterface {

        @Override
        public void moreChangeType(int areaType, int price, int sortType) {
            priceType = price;
            area = areaType;
            sortCondition = sortType;
            sendState();
        }
    }

    private void sendState() {
        // Map events use code 1 and include the coordinates; list events use code 2 and leave them
        // out. Both carry lableStr, which is empty until a label is chosen.
        if (isCheck) {
            EventBus.getDefault().post(new HousingMapEvent(1, housingType, intentionType, cityCode, priceType, area, sortCondition, longitude, latitude, lableStr));
        } else {
            EventBus.getDefault().post(new HousingListEvent(2, housingType, intentionType, cityCode, priceType, area, sortCondition, lableStr));
        }

    }

    private void initLables() {
        labels = MyApplication.getLabelsNetwork();
        // The listener is set on the object shared through the application; a what value of 1 is
        // treated as a successful fetch and anything else shows a failure toast.
        labels.setOnLabelListen(new LabelListenInterface() {

            @Override
            public void onLabelListen(int what) {
                // Closes the spinner that lablesEvent shows before starting a fetch.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (what == 1) {
                    queryLables();
                    // After a successful fetch the label popup opens at once with the refreshed
                    // names, preselecting lableType - 1, which is -1 before any pick.
                    PopupWindowUtil.switchLablesWindown(MyUtils.dip2px(HousListMapActivity.this, 300), labelsLissts, HousListMapActivity.this, tv_line, lableType - 1,
                            new LablesInterface());
                } else {
                    ToastHandler.shortShowToast(HousListMapActivity.this, "获取特色标签失败，请重新获取");
                }

            }
        });
        // Loads any labels the network object already holds, so the first label click can skip the
        // fetch.
        queryLables();
    }

    private void lablesEvent() {
        // With names already loaded the popup opens directly; otherwise a fetch starts and the
        // listener opens the popup once it succeeds.
        if (labelsLissts.size() > 0) {
            PopupWindowUtil.switchLablesWindown(MyUtils.dip2px(HousListMapActivity.this, 300), labelsLissts, HousListMapActivity.this, tv_line, lableType - 1, new
                    LablesInterface());
        } else {
            progressDialog.show();
            labels.upDataLabels("2015-09-01 12:00:00");

        }
    }

    /**
     * Rebuilds labelsLissts from each label's Name in the same order, so popup indexes match the
     * data. An empty result leaves the previous names in place instead of clearing them.
     */
    private void queryLables() {
        List<FeatureBean.FeatureData> datas = labels.getLabels();
        if (datas.size() > 0) {
            labelsLissts.clear();
            int len = datas.size();
            for (int i = 0; i < len; i++) {
                labelsLissts.add(datas.get(i).Name);

            }

        }

    }

    private class LablesInterface implements ReturnInterface {

        @Override
        public void orderDetail(int index) {
            // Stores index + 1: picking index 2 gives lableType 3, and the next popup preselects 3
            // - 1 = 2.
            lableType = index + 1;
            lableStr = labelsLissts.get(index);

            radio_housing_type.setText(lableStr);
            sendState();
        }

    }

}
