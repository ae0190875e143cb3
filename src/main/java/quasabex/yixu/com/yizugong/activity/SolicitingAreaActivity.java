/*
 * Lets the user pick a district inside a city and returns it to the caller. The city code and name
 * come from the "user_config" preferences. When no city is saved, or the city button is tapped,
 * LinkageCityActivity is opened for a result, and a CITY_ACTIVITY reply replaces the city and
 * rebuilds the district view. The LinkageView listener stores the current pick in area, and
 * confirming returns that pick with result code AREA_ACTIVITY; without a pick it only shows a
 * toast.
 */
package quasabex.yixu.com.yizugong.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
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
import quasabex.yixu.com.yizugong.view.LinkageView;

import java.util.ArrayList;

public class SolicitingAreaActivity extends BaseActivity {
    /**
     * Taken from the "TYPE" extra (default 0); 2 loads the areas through getArea(cityArea, 3), and
     * any other value uses getArea(cityCode).
     */
    int TYPE;
    TextView tv_city;    //选择城市
    LinkageView linkageView;  //区域的容器
    /**
     * Null until the user picks an entry, and reset to null whenever the city changes.
     */
    Area area;    //最终的选择
    ArrayList<Area> areas;   //area的集合
    LinearLayout ll_region_linkage;
    DBhelper dBhelper;
    String cityName;
    int cityCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region_linkage);
        TYPE = getIntent().getIntExtra("TYPE", 0);//选择城市 +  区域

        initTitle();
        initView();
    }

    private void initTitle() {
        ImageButton image_return = (ImageButton) findViewById(R.id.image_return); //返回
        image_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title = (TextView)findViewById(R.id.tv_title);  //标题
        tv_title.setText("选择区域");
        Button btn_right = (Button)findViewById(R.id.btn_right);   //确定
        btn_right.setText("确认");

        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {   //确认选择
                // Sends whatever the listener last stored; null shows a toast and the screen stays
                // open.
                saveCityData(area);
            }
        });

        tv_city = (TextView)findViewById(R.id.tv_city);  //城市
        tv_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {  //选择城市
                Intent intent = new Intent(SolicitingAreaActivity.this, LinkageCityActivity.class);
                intent.putExtra("Type",1);
                startActivityForResult(intent, 1);
            }
        });
    }

    private void initView() {
        areas = new ArrayList<Area>();

        SharedPreferences share = getSharedPreferences("user_config", MODE_PRIVATE);
        cityCode = share.getInt("code", 0);
        cityName = share.getString("city", "");
        ll_region_linkage = (LinearLayout)findViewById(R.id.ll_region_linkage);

        showCityAreas();
    }

   private void showCityAreas(){
       areas = new ArrayList<Area>();
       // A code of 0 means no city is saved yet; the city picker opens and the district view is
       // built only after it returns.
       if(cityCode==0){ //城市
           Intent intent = new Intent(SolicitingAreaActivity.this, LinkageCityActivity.class);
           intent.putExtra("Type",1);
           startActivityForResult(intent, 1);
       }else{
           tv_city.setText(""+cityName);
           Area cityArea = new Area();
           cityArea.setLevel(2);
           cityArea.setCode(cityCode);
           cityArea.setName(cityName);
           areas.clear();
           dBhelper = new DBhelper(this);
           if(TYPE==2){   //只需要选择区域
               areas.addAll(dBhelper.getArea(cityArea, 3));
           }else{  //其他的需要选择--》选择城市后直接展示区域
              areas.addAll(dBhelper.getArea(cityCode));
           }

           // The old LinkageView is removed before a new one is built from the new city's areas,
           // so a city change never stacks two views.
           if (linkageView != null) {
               ll_region_linkage.removeAllViews();
               linkageView = null;

           }
           ll_region_linkage.removeAllViews();
           linkageView = new LinkageView(this, areas);
           ll_region_linkage.addView(linkageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
           // Each pick only updates area; nothing is returned until confirm is tapped.
           linkageView.setCascadingMenuViewOnSelectListener(new MCascadingMenuViewOnSelectListener());
       }
   }

    class MCascadingMenuViewOnSelectListener implements
            CascadingMenuViewOnSelectListener {

        @Override
        public void getValue(Area menuItem) {
            area = menuItem;
        }
    }

    /**
     * The launching intent is reused, so its extras go back too; for city A and district B the
     * "city" extra reads "A—B".
     */
    private void saveCityData(Area area){

        if(area!=null){
            Intent intent = getIntent();
            intent.putExtra("code", area.getCode());
            intent.putExtra("city",cityName+"—"+area.getName());
            setResult(MyCityConfig.AREA_ACTIVITY, intent);
            finish();
        }else{
            ToastHandler.shortShowToast(this, "请选择区域");
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a CITY_ACTIVITY result is handled; a city-picker result with any other code changes
        // nothing here.
        if(resultCode == MyCityConfig.CITY_ACTIVITY){
            // 接收从LinkageCityActivity中返回的city信息
            cityCode = data.getIntExtra("code", 0);
            cityName = data.getStringExtra("city");
            // The previous pick belonged to the old city, so it is cleared before the new
            // districts are shown.
            area = null;
            showCityAreas();
        }
    }
}
