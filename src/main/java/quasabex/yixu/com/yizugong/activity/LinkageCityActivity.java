/*
 * Lets the user pick a city from a cascading menu built from DBhelper.getProvince and reports it
 * with result code CITY_ACTIVITY. The menu listener stores the latest pick in area. The confirm
 * button then acts on the "Type" extra: 0, the default, saves the city to the "user_config"
 * preferences, while 1 returns name and code as extras and leaves the preferences untouched.
 * HousingAreaActivity starts it with Type 1 and reads those extras.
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
import android.widget.RelativeLayout;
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

public class LinkageCityActivity extends BaseActivity {

    //数据库
    DBhelper dBhelper;
    ArrayList<Area> areas;
    int type;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region_linkage);
        // A missing extra gives 0, the preferences-saving mode.
        type = getIntent().getIntExtra("Type", 0);
        initView();
        initTitle();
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
        tv_title.setText("选择城市");

        Button btn_right = (Button) findViewById(R.id.btn_right);
        btn_right.setText("确认");
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCityData(area);
            }
        });

        RelativeLayout rl_city = (RelativeLayout) findViewById(R.id.rl_city);
        // The layout is shared with HousingAreaActivity; on this screen its rl_city block is
        // hidden.
        rl_city.setVisibility(View.GONE);
    }

    private void initView() {
        //获取地址
        dBhelper = new DBhelper(this);
        // The menu's top level is the list getProvince returns.
        areas = dBhelper.getProvince();
        LinearLayout ll_region_linkage = (LinearLayout) findViewById(R.id.ll_region_linkage);
        //地区三级联动
        LinkageCityView linkageView = new LinkageCityView(this, areas);
        ll_region_linkage.addView(linkageView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        //得到值
        linkageView.setCascadingMenuViewOnSelectListener(new MCascadingMenuViewOnSelectListener());
    }

    class MCascadingMenuViewOnSelectListener implements CascadingMenuViewOnSelectListener {

        @Override
        public void getValue(Area menuItem) {
            // Later selections replace earlier ones, so confirm uses the last one reported.
            area = menuItem;
        }
    }

    int index = 0;
    Area area;

    //地址选择器回调
    private void saveCityData(Area area) {
        // With area null, or a Type other than 0 or 1, only the toast is shown and the screen
        // stays open.
        if (area != null && type == 0) {
            SharedPreferences share = getSharedPreferences("user_config", MODE_PRIVATE);
            SharedPreferences.Editor edit = share.edit();
            edit.putString("city", area.getName());
            edit.putInt("level", area.getLevel());
            edit.putInt("code", area.getCode());
            // Coordinates are stored as strings built by concatenation, so readers must parse them
            // back into numbers.
            edit.putString("longitude", "" + area.getLongitude());
            edit.putString("latitude", "" + area.getLatitude());
            // commit writes synchronously, so the new city is stored before the caller resumes.
            edit.commit();
            Intent intent = getIntent();
            // In this mode the result intent carries no city; the choice exists only in the
            // preferences.
            setResult(MyCityConfig.CITY_ACTIVITY, intent);
            finish();
        } else if (area != null && type == 1) {
            Intent intent = getIntent();
            intent.putExtra("city", area.getName());
            intent.putExtra("code", area.getCode());
            setResult(MyCityConfig.CITY_ACTIVITY, intent);
            finish();
        } else {
            ToastHandler.shortShowToast(this, "请选择城市");
        }
    }
}
