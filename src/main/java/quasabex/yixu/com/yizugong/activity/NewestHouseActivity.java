/*
 * Shows the latest house listings in pages of 10, with pull-to-refresh and pull-to-load-more.
 * obtainData builds the search query from PageIndex, and with code 1 it first resets to page 1 and
 * clears the list. handler passes both codes 1 and 2 to setData, which appends items, updates the
 * empty view and the load-more switch, and always advances PageIndex. Load-more is switched on
 * only after a full page and switched off once 200 items are held.
 */
package quasabex.yixu.com.yizugong.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.adapter.HousingAdapter;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.bean.HousingBean;
import quasabex.yixu.com.yizugong.interfaces.ReturnInterface;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.utility.TimeUtil;
import quasabex.yixu.com.yizugong.view.XListView;

import com.google.gson.Gson;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 这是最新发布的列表界面
 *
 */

public class NewestHouseActivity extends BaseActivity implements XListView.IXListViewListener {

    XListView lv_housing_list;
    HousingAdapter adapter;
    /**
     * Page the next request asks for; reset in obtainData(1) and advanced at the end of every
     * setData.
     */
    int PageIndex = 1; //当前页数
    ProgressDialog progressDialog;
    RelativeLayout rl_housing; //空白布局
    List<HousingBean.HousingData> housings = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newest_house);
        initTitle();
        initView();
        // Created after initView but before obtainData, which shows it right away.
        progressDialog = new ProgressDialog(this);
        obtainData(1);
    }
    private void initTitle() {
        ImageButton image_return = (ImageButton)findViewById(R.id.image_return);
        image_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("最新发布");
    }
    private void initView() {
        rl_housing = (RelativeLayout)findViewById(R.id.rl_housing);
        lv_housing_list = (XListView) findViewById(R.id.lv_housing_list);
        adapter = new HousingAdapter(NewestHouseActivity.this, housings, new ReturnInterface() {
            @Override
            public void orderDetail(int position) {
                HousingBean.HousingData data = housings.get(position);
                int housingType = data.getHouseTypeId(); // 房源类别
                int housingId = data.getId();
                Intent intent = new Intent(NewestHouseActivity.this,HousingDetailsActivity.class);
                intent.putExtra("HousingType", housingType);
                intent.putExtra("HousingID",housingId);
                startActivity(intent);
            }
        });
        lv_housing_list.setAdapter(adapter);
        lv_housing_list.setXListViewListener(this);
        lv_housing_list.setPullLoadEnable(false);
    }
    private void obtainData(int value) {
        // A fresh load clears the list and notifies the adapter before the request, so old rows
        // vanish at once rather than when the reply comes.
        if(value == 1){
            PageIndex = 1;
            housings.clear();
            adapter.notifyDataSetChanged();
        }
        String time = TimeUtil.getTime();
        // Type, sort field and sort order are fixed values; page size 10 matches the checks in
        // setData.
        String url = "https://api.rental-app.example/api/HouseResources/Search" + "?Type=0&PageIndex=" + PageIndex
                                                + "&PageSize=" + 10 + "&SortFields=" + 1 + "&SortType=" + 2;
        progressDialog.show();
        OKHttpUtil.getHttp(url,handler,value,time);
    }
    /**
     *
     *
     * 下拉刷新方法
     */
    @Override
    public void onRefresh() {
        obtainData(1);
        // The indicators stop right after the request goes out; code 1 also stamps the header with
        // the current time.
        onLoad(1);
    }
    /**
     *
     *
     * 上拉加载
     */
    @Override
    public void onLoadMore() {
        obtainData(2);
        onLoad(2);
    }
    private void onLoad(int value ) {
        lv_housing_list.stopRefresh();
        lv_housing_list.stopLoadMore();
        lv_housing_list.setRefreshTime("");
        // Only a refresh writes the current time into the header; load-more leaves it blank.
        if(value == 1){
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date(System.currentTimeMillis());
            String time = formatter.format(date);
            lv_housing_list.setRefreshTime(time);
        }
    }
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(progressDialog != null && progressDialog.isShowing() ){
                progressDialog.dismiss();
            }
            int what = msg.what;
            String content = (String)msg.obj;
            // Both codes parse the same way, because the clearing for a refresh already happened
            // in obtainData.
            if(what == 1){
                setData(content);
            }else if(what == 2 ){
                setData(content);
            }

        }
    };

    private void setData(String value) {
        Gson gson = new Gson();
        try {
            HousingBean housingBean = gson.fromJson(value,HousingBean.class);
            if(housingBean != null ){
                Boolean isSuccess = housingBean.isSuccess();
                if(isSuccess){
                    List<HousingBean.HousingData> hous  = housingBean.getData();
                    // A non-empty page hides the empty view and is appended; fewer than 10 items
                    // means the last page, so load-more is disabled.
                    if(hous != null && hous.size() > 0 ){
                        rl_housing.setVisibility(View.GONE);
                        housings.addAll(hous);
                         if( hous.size() < 10 ){ //没有更多数据了
                            lv_housing_list.setPullLoadEnable(false);
                        }else{
                            lv_housing_list.setPullLoadEnable(true);
                        }
                        adapter.notifyDataSetChanged();
                    }else{
                        // With nothing loaded at all the empty view is shown; with earlier items
                        // and an empty page, load-more is turned off.
                        if (housings.size() == 0){
                            rl_housing.setVisibility(View.VISIBLE);
                        }else if(hous != null && hous.size() == 0){ //没有更多数据了
                            lv_housing_list.setPullLoadEnable(false);
                        }
                    }
                }
            }
        }catch (Exception e){
        }

        // Caps the list: at 200 or more items, for example after 20 full pages, load-more is
        // turned off whatever the size of the last page.
        if( housings.size() == 200  ||
                housings.size() >200 ){ //没有更多数据了
            lv_housing_list.setPullLoadEnable(false);
        }
        // Runs after every reply, parsed or not, so the next request always asks for the following
        // page number.
        PageIndex ++;
    }

}
