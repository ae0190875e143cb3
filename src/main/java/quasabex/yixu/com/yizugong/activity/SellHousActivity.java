/*
 * Shows a house search screen that flips between a map fragment and a list fragment, and keeps the
 * filter state both are searched with: city and coordinates, housing type, intention, price, area,
 * sort order and a feature label. The starting values come from the launching intent and the saved
 * user_config preferences, and both fragments get them as the same arguments bundle. Each filter
 * popup writes its choice into the activity's fields and then calls sendState. sendState posts one
 * event on the default EventBus: a map event while the switch is checked and a list event
 * otherwise. Feature labels are read from the shared LabelsNetwork and fetched on demand when none
 * are held.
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

public class SellHousActivity extends BaseActivity implements View.OnClickListener{

    RadioButton radio_housing_area;
    RadioButton radio_housing_type;
    RadioButton radio_housing_intention;
    RadioButton radio_housing_more;
    ProgressDialog progressDialog;
    private FragmentManager fm;
    /**
     * Index 0 holds the map fragment and index 1 the list fragment. The switch listener reads them
     * by these indices, and switchContent uses the index as the fragment tag.
     */
    List<Fragment> fragmentList =new ArrayList<Fragment>();
    private CascadingMenuPopWindow cascadingMenuPopWindow = null;
    /**
     * Holds a single Area built from the saved city, which seeds the cascading area menu.
     */
    ArrayList<Area> provinceList;
    WindowMoreUtil moreUtil;
    /**
     * These filter values are copied into every event sendState posts. priceType, area and
     * sortCondition stay 0 until the more popup reports a choice.
     */
    int housingType=0;
    int intentionType=0;
    int cityCode=0;
    int priceType=0;
    int area=0;
    int sortCondition=0;

    TextView tv_line;
    LabelsNetwork labels;
    List<String> labelsLissts=new ArrayList<>();
    /**
     * Stays empty until a feature label comes with the intent or is picked from the popup.
     */
    String lableStr="";
    /**
     * Coordinates of the current city, first from preferences and then from the area picked in the
     * cascading menu; only the map event carries them.
     */
    double longitude;
    double latitude;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fresco.initialize(this);
        setContentView(R.layout.activity_housing_map);
        initView(savedInstanceState);
        initLables();
    }

    private void initView(Bundle savedInstanceState){
        progressDialog = new ProgressDialog(this);
        tv_line= (TextView) findViewById(R.id.tv_line);
        ImageButton image_housing_return= (ImageButton) findViewById(R.id.image_housing_return);
        TextView btn_housing_search= (TextView) findViewById(R.id.btn_housing_search);
        CheckBox check_housing_switch= (CheckBox) findViewById(R.id.check_housing_switch);
        radio_housing_area= (RadioButton) findViewById(R.id.radio_housing_area);
        radio_housing_type= (RadioButton) findViewById(R.id.radio_housing_type);
        radio_housing_intention= (RadioButton) findViewById(R.id.radio_housing_intention);
        radio_housing_more= (RadioButton) findViewById(R.id.radio_housing_more);
        radio_housing_area.setOnClickListener(this);
        radio_housing_type.setOnClickListener(this);
        radio_housing_intention.setOnClickListener(this);
        radio_housing_more.setOnClickListener(this);
        image_housing_return.setOnClickListener(this);
        btn_housing_search.setOnClickListener(this);
        check_housing_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means map: index 1 (list) is hidden and index 0 (map) is shown, then the
                // new mode is posted with the current filters so the shown fragment gets them.
                if(isChecked){
                    isCheck=true;
                    Fragment from_oliciting=fragmentList.get(1);
                    Fragment to_oliciting=fragmentList.get(0);
                    switchContent(from_oliciting, to_oliciting,0);
                    sendState();
                }else{
                    isCheck=false;
                    Fragment from_oliciting=fragmentList.get(0);
                    Fragment to_oliciting=fragmentList.get(1);
                    switchContent(from_oliciting, to_oliciting,1);
                    sendState();
                }
            }
        });
        Intent intent=getIntent();
        housingType=intent.getIntExtra("HousingType",0);
        // State defaults to 2 when absent. Values 1 to 3 index MyConfig.intentionType one lower
        // for the button text; other values leave the text as laid out.
        intentionType=intent.getIntExtra("State",2);
        if (intentionType>0 && intentionType<4)
        radio_housing_intention.setText(MyConfig.intentionType[intentionType-1]);
        // Turns the intention code into the selected row of the matching popup, the inverse of
        // MyInterface: shops use the code minus 1 and other types the code minus 2. With the
        // default State 2, a shop starts on row 1 and any other type on row 0.
        if (housingType==4){
            shopIntention = intentionType-1;
        }else{
            otherIntention = intentionType - 2;
        }
        String lables=intent.getStringExtra("Labels");
        if (lables != null && !lables.equals("")){
            radio_housing_type.setText(lables);
            lableStr = lables;
        }
        // City code, level and name fall back to 310, 1 and a built-in city name when the
        // preferences hold none.
        SharedPreferences share=getSharedPreferences("user_config", MODE_PRIVATE);
        cityCode = share.getInt("code", 310);
        int level = share.getInt("level", 1);
        String name =share.getString("city","上海");
        provinceList=new ArrayList<>();
        Area area=new Area();
        // Coordinates are stored as strings and parsed here; a missing value gives 0.
        longitude = Double.parseDouble(share.getString("longitude", "0"));
        latitude = Double.parseDouble(share.getString("latitude", "0"));
        area.setLevel(level);
        area.setCode(cityCode);
        area.setName(name);area.setLatitude(latitude);area.setLongitude(longitude);
        provinceList.add(area);
        // MyMoreInterface is the callback, so price, area and sort choices from the more popup
        // reach the fields.
        moreUtil=new WindowMoreUtil(this,new MyMoreInterface());
        fm = getSupportFragmentManager();
        BaiduMapFragment mapFragment = new BaiduMapFragment();
        // One bundle serves as arguments for both fragments, so they start with the same city,
        // type, coordinates, intention and label; State is fixed at 1 here.
        Bundle bundle =new Bundle();
        bundle.putInt("CityCode",cityCode);
        bundle.putInt("HousingType",housingType);
        bundle.putDouble("longitude",longitude);
        bundle.putDouble("latitude",latitude);
        bundle.putInt("Intention",intentionType);
        bundle.putInt("State",1);
        bundle.putString("Labels",lableStr);
        mapFragment.setArguments(bundle);
        HousingListFragment listFragment=new HousingListFragment();
        listFragment.setArguments(bundle);
        fragmentList.add(mapFragment);
        fragmentList.add(listFragment);
        // Adds the map first, then hides it and adds the list, so the list shows at start,
        // matching an unchecked switch. Both fragments stay attached, and later switches only hide
        // and show them. A recreated screen takes back the pair the fragment manager restored.
        if (savedInstanceState == null) {
            switchContent(null, mapFragment,0);
            switchContent(mapFragment,listFragment,0);
        } else {
            MyUtils.takeBackFragments(fm, fragmentList);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case  R.id.image_housing_return:
                finish();
                break;
            case R.id.btn_housing_search://搜索
                Intent intent=new Intent(this,SearchHouseActivity.class);
                startActivity(intent);
                break;
            case R.id.radio_housing_area:
                showPopMenu();
                break;
            case R.id.radio_housing_type:
                lablesEvent();
                break;
            case R.id.radio_housing_intention:
                if (housingType == 4) {
                    PopupWindowUtil.switchWindown1(MyUtils.dip2px(this, 180), 1, this, tv_line, shopIntention, new MyInterface());
                } else {
                    PopupWindowUtil.switchWindown1(MyUtils.dip2px(this, 140), 13, this, tv_line,otherIntention, new MyInterface());
                }
                break;
            case R.id.radio_housing_more:
                // The more window is built once on first use, then reused.
                if(moreUtil.isExist()){
                    moreUtil.showWindow(tv_line);
                }else {
                    moreUtil.initWindow(this);
                    moreUtil.showWindow(tv_line);
                }
                break;
            default:break;
        }
    }

    private void showPopMenu() {
        // The first call builds and shows the area menu. Later calls dismiss it when it is showing
        // and show it again otherwise, so repeated taps toggle it.
        if (cascadingMenuPopWindow == null) {
            cascadingMenuPopWindow = new CascadingMenuPopWindow(getApplicationContext(), provinceList);
            cascadingMenuPopWindow.setMenuViewOnSelectListener(new NMCascadingMenuViewOnSelectListener());
            cascadingMenuPopWindow.setTouchable(true);
            cascadingMenuPopWindow.setFocusable(true);
            cascadingMenuPopWindow.setBackgroundDrawable(getResources().getDrawable(
                    R.color.white));
            cascadingMenuPopWindow.showAsDropDown(tv_line, 0, 0);
        } else if (cascadingMenuPopWindow != null && cascadingMenuPopWindow.isShowing()) {
            cascadingMenuPopWindow.dismiss();
        } else {
            cascadingMenuPopWindow.showAsDropDown(tv_line, 0, 0);
        }

    }
    /**
     * 如果to还没有添加则需要添加。
     * @param from 正在显示的Fragment
     * @param to 下一个要显示的Fragment
     */
    public void switchContent(Fragment from, Fragment to, int position) {
        // Either way, from is hidden first and the change is committed in one transaction; with
        // from null, to is only added or shown.
        FragmentTransaction transaction = fm.beginTransaction();
        if (!to.isAdded()) {
            if (from != null) {
                transaction.hide(from);
            }
            // The tag is the index in fragmentList, so a recreated screen finds it again.
            transaction.add(R.id.fl_housing_map, to, "" + fragmentList.indexOf(to)).commit();
        } else {
            if (from != null) {
                transaction.hide(from);
            }
            transaction.show(to).commit();
        }
    }
    /**
     * False until the switch is checked, matching the list fragment shown at start.
     */
    boolean isCheck;
    /**
     * Posts the current filters to whichever fragment is visible. In map mode this is a
     * HousingMapEvent with code 1 and the coordinates; in list mode it is a HousingListEvent with
     * code 2 and no coordinates.
     */
    private void sendState(){
        if (isCheck){
            EventBus.getDefault().post(new HousingMapEvent(1, housingType, intentionType, cityCode, priceType, area, sortCondition, longitude, latitude,lableStr));
        }else{
            EventBus.getDefault().post(new HousingListEvent(2,housingType, intentionType, cityCode, priceType, area, sortCondition,lableStr));
        }
    }
    /**
     * One more than the index of the chosen label, so 0 means none and the label popup gets -1 as
     * its selected row.
     */
    int lableType;
    private void initLables(){
        labels = MyApplication.getLabelsNetwork();
        // Runs when a label fetch started by lablesEvent ends. It closes the progress dialog, and
        // on what == 1 it reloads the names and opens the label popup; any other result shows a
        // failure toast.
        labels.setOnLabelListen(new LabelListenInterface() {
            @Override
            public void onLabelListen(int what) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (what ==1){//获取到数据
                    queryLables();
                    PopupWindowUtil.switchLablesWindown(MyUtils.dip2px(SellHousActivity.this, 300),labelsLissts,SellHousActivity.this, tv_line, lableType-1, new LablesInterface());
                }else {//从服务器上请求不到数据。
                    ToastHandler.shortShowToast(SellHousActivity.this, "获取特色标签失败，请重新获取");
                }
            }
        });
        // Fills the list from labels already held, so a later tap can open the popup without
        // fetching.
        queryLables();
    }
    //标签操作
    private void lablesEvent() {
        // With names held, the popup opens at once. Otherwise a progress dialog shows and a fetch
        // starts, and the listener set in initLables opens the popup when the fetch returns.
        if (labelsLissts.size() > 0) {
            PopupWindowUtil.switchLablesWindown(MyUtils.dip2px(this, 300), labelsLissts, SellHousActivity.this, tv_line, lableType - 1, new LablesInterface());
        } else {
            progressDialog.show();
            labels.upDataLabels("2015-09-01 12:00:00");
        }
    }
    //查询数据
    private void queryLables() {
        List<FeatureBean.FeatureData> datas = labels.getLabels();
        // An empty result leaves the previous names in place instead of clearing them.
        if (datas.size()>0){
            labelsLissts.clear();
            int len=datas.size();
            for (int i=0;i<len;i++){
                labelsLissts.add(datas.get(i).Name);
            }
        }
    }
    /**
     * 特色标签回调接口
     */
    private class LablesInterface implements ReturnInterface {
        @Override
        public void orderDetail(int index) {
            // Keeps lableType and lableStr in step with the chosen row, so the popup reopens on it
            // and events carry its name.
            lableType = index+1;
            lableStr = labelsLissts.get(index);
            radio_housing_type.setText(lableStr);
            sendState();
        }
    }

    class NMCascadingMenuViewOnSelectListener implements CascadingMenuViewOnSelectListener {

        public void getValue(Area area) {
            // Picking a city replaces the code and coordinates together and reposts at once.
            cityCode = area.getCode();
            latitude = area.getLatitude();
            longitude = area.getLongitude();
            radio_housing_area.setText(area.getName());
            sendState();
        }

    }
    /**
     * Selected rows of the shop (type 1) and other (type 13) intention popups, kept so each popup
     * reopens on the last choice.
     */
    int shopIntention = 0;
    int otherIntention = 0;
    private class MyInterface implements SwitchInterface {
        @Override
        public void switchReturn(int type, int index) {
            // Maps the popup row back to an intention code: popup 1 lists codes from 1 and popup
            // 13 from 2, so row 0 in popup 13 gives intentionType 2. Any other type changes
            // nothing but still reposts.
            String content = MyConfig.strs[type][index];
            switch (type) {
                case 1:
                    intentionType=index+1;
                    shopIntention = index;
                    radio_housing_intention.setText(content);
                    break;
                case 13:
                    intentionType=index+2;
                    otherIntention = index;
                    radio_housing_intention.setText(content);
                    break;
                default: break;
            }
            sendState();
        }

    }
    class MyMoreInterface implements MoreChooseInterface {
        @Override
        public void moreChangeType(int areaType, int price, int sortType) {
            // The more popup reports all three values at once; they replace the old ones before
            // reposting.
            priceType = price;
            area = areaType;
            sortCondition = sortType;
            sendState();
        }
    }
}
