/*
 * Lets the user pick an industry from a cascading menu built from database rows and returns the
 * chosen name to the caller. initView loads the rows that DBhelper.getIndustry(0) returns into an
 * IndustryChooseView, whose select listener stores the latest pick in area. The confirm button
 * then passes area to saveCityData, which returns its name with result code INDUSTRY, or shows a
 * prompt when nothing has been picked yet.
 */
package quasabex.yixu.com.yizugong.activity;

import android.content.Intent;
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
import quasabex.yixu.com.yizugong.view.IndustryChooseView;

import java.util.ArrayList;

public class ChooseIndustryActivity extends BaseActivity {

    DBhelper dBhelper;
    ArrayList<Area> areas;
    int index = 0;

    /**
     * Latest menu selection; null until the listener first fires, which is what saveCityData
     * checks.
     */
    Area area;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region_linkage);
        initView();
        initTitle();
    }

    private void initTitle(){
        ImageButton image_return = (ImageButton)findViewById(R.id.image_return);
        image_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseIndustryActivity.this.finish();
            }
        });
        TextView tv_title= (TextView)findViewById(R.id.tv_title);
        tv_title.setText("选择城市");

        Button btn_right = (Button)findViewById(R.id.btn_right);
        btn_right.setText("确认");
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCityData(area);
            }
        });
        RelativeLayout rl_city = (RelativeLayout)findViewById(R.id.rl_city);
        // The city row in this shared layout is hidden on this screen.
        rl_city.setVisibility(View.GONE);
    }

    private void initView(){
        dBhelper = new DBhelper(this);
        areas = dBhelper.getIndustry(0);
        LinearLayout ll_region_linkage = (LinearLayout)findViewById(R.id.ll_region_linkage);
        IndustryChooseView linkageView = new IndustryChooseView(this, areas);
        ll_region_linkage.addView(linkageView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The listener is attached after the view is added, so picks before this call are not
        // recorded.
        linkageView.setCascadingMenuViewOnSelectListener(new MCascadingMenuViewOnSelectListener());
    }

    class MCascadingMenuViewOnSelectListener implements CascadingMenuViewOnSelectListener {
        @Override
        public void getValue(Area menuItem) {
            area = menuItem;
        }
    }

    /**
     * Reuses the launching intent as the result data and adds the name under "Name".
     */
    private void saveCityData(Area item){
        if (item != null) {
            ToastHandler.shortShowToast(ChooseIndustryActivity.this, "" + item.getName());
            Intent intent = getIntent();
            intent.putExtra("Name", item.getName());
            setResult(MyCityConfig.INDUSTRY, intent);
            finish();
        }else{
            ToastHandler.shortShowToast(ChooseIndustryActivity.this, "请选择");
        }
    }
}
