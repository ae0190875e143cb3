/*
 * Lets the user pick a district within a city and returns it to the caller. The city code and name
 * start from the "user_config" preferences. When no code is stored (0), the city picker
 * LinkageCityActivity is opened with Type 1, and its result replaces them. After that,
 * showCityAreas rebuilds the cascading menu from the list DBhelper returns for that code. The
 * menu's listener keeps the latest pick in the area field, and the confirm button sends that pick
 * back with result code AREA_ACTIVITY, or shows a toast while nothing is picked.
 */
package quasabex.yixu.com.yizugong.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.interfaces.MyCityConfig;
import quasabex.yixu.com.yizugong.sqlite.Area;
import quasabex.yixu.com.yizugong.sqlite.CascadingMenuViewOnSelectListener;
import quasabex.yixu.com.yizugong.sqlite.DBhelper;
import quasabex.yixu.com.yizugong.utility.ToastHandler;
import quasabex.yixu.com.yizugong.view.LinkageCityView;

import java.util.ArrayList;

/**
 * 房源区域选择
 */
public class HousingAreaActivity extends BaseActivity {

    //地区三级联动
    LinkageCityView linkageView;

    LinearLayout ll_region_linkage;
    DBhelper dBhelper;
    //数据库数据
    ArrayList<Area> areas;

    /**
     * Code and name of the city whose districts are listed; a code of 0 means no city is chosen
     * yet, which makes showCityAreas open the city picker instead of building the menu.
     */
    int cityCode;
    String cityName;

    TextView tv_city;
    int TYPE;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region_linkage);
        TYPE = getIntent().getIntExtra("TYPE", 0);
        // initTitle must run before initView, because showCityAreas, reached from initView, writes
        // to tv_city, which is only looked up in initTitle.
        initTitle();
        initView();
    }

    private void initTitle() {
        ImageButton image_return = (ImageButton) findViewById(R.id.image_return);
        image_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();//返回
            }
        });

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("选择区域");

        Button btn_right = (Button) findViewById(R.id.btn_right);
        btn_right.setText("确认");
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCityData(area);
            }
        });
        // Tapping the city label reopens the city picker with request code 1; its answer arrives
        // in onActivityResult and reloads the districts.
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HousingAreaActivity.this, LinkageCityActivity.class);
                intent.putExtra("Type", 1);
                startActivityForResult(intent, 1);
            }
        });
    }

    private void initView() {
        areas = new ArrayList<>();
        ll_region_linkage = (LinearLayout) findViewById(R.id.ll_region_linkage);
        SharedPreferences share = getSharedPreferences("user_config", MODE_PRIVATE);
        cityCode = share.getInt("code", 0);
        cityName = share.getString("city", "");
        showCityAreas();
    }

    private void showCityAreas() {
        areas = new ArrayList<>();
        // With no stored city the container stays empty until the picker answers.
        if (cityCode == 0) {
            Intent intent = new Intent(this, LinkageCityActivity.class);
            intent.putExtra("Type", 1);
            startActivityForResult(intent, 1);
        } else {
            tv_city.setText("" + cityName);
            Area cityArea = new Area();
            cityArea.setLevel(2);
            cityArea.setCode(cityCode);
            cityArea.setName(cityName);
            areas.clear();
            dBhelper = new DBhelper(this);
            // The list DBhelper.getArea returns for cityCode becomes the whole data set of the new
            // menu.
            areas.addAll(dBhelper.getArea(cityCode));
            // Any menu built for an earlier city is removed before the new one is added, so the
            // container holds one menu at a time.
            if (linkageView != null) {
                ll_region_linkage.removeAllViews();
                linkageView = null;
            }
            ll_region_linkage.removeAllViews();
            linkageView = new LinkageCityView(this, areas);
            ll_region_linkage.addView(linkageView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            //得到值
            linkageView.setCascadingMenuViewOnSelectListener(new MCascadingMenuViewOnSelectListener());
        }
    }

    class MCascadingMenuViewOnSelectListener implements CascadingMenuViewOnSelectListener {

        @Override
        public void getValue(Area menuItem) {
            // Each selection overwrites the previous one, so confirm sends only the last item
            // reported.
            area = menuItem;
        }
    }

    Area area;

    //地址选择器回调
    private void saveCityData(Area area) {
        // A null area means nothing was picked since the screen opened or since the city last
        // changed.
        if (area != null) {
            Intent intent = getIntent();
            // The extras go onto the intent that started this screen and are handed back as the
            // result: code and Area come from the picked district, city is the current city name.
            intent.putExtra("code", area.getCode());
            intent.putExtra("city", cityName);
            intent.putExtra("Area", area.getName());
            intent.putExtra("latitude", area.getLatitude());
            intent.putExtra("longitude", area.getLongitude());
            setResult(MyCityConfig.AREA_ACTIVITY, intent);
            finish();
        } else {
            ToastHandler.shortShowToast(this, "请选择区域");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other result codes leave the current city and menu as they are.
        if (resultCode == MyCityConfig.CITY_ACTIVITY) {
            cityCode = data.getIntExtra("code", 0);
            cityName = data.getStringExtra("city");
            // The old pick belongs to the previous city, so it is cleared before the menu is
            // rebuilt, and confirm shows the toast until a new district is chosen.
            area = null;
            showCityAreas();
            showCityAreas();
        }
    }
}
