/*
 * Lists the houses bid on under one tender, whose id comes from the intent's "ID" extra.
 * obtainData reads the saved credentials. Without a user id it opens LoginActivity and fetches
 * again when login returns. Otherwise it requests the list with message code 1. The handler clears
 * the shared list and setData appends the parsed items for the adapter. Tapping a row opens
 * HousingDetailsActivity for that house.
 */
package quasabex.yixu.com.yizugong.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.adapter.TenderHouseAdapter;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.bean.TenderHousBean;
import quasabex.yixu.com.yizugong.interfaces.MyCityConfig;
import quasabex.yixu.com.yizugong.interfaces.ReturnInterface;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.view.XListView;

import com.google.gson.Gson;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class TenderHousActivity extends BaseActivity implements XListView.IXListViewListener {

    TenderHouseAdapter adapter;
    XListView lv_tender_housing;
    ProgressDialog progressDialog;
    int id;  //投标房源列表id
    /**
     * Shared by reference with the adapter, so clearing or adding here changes what the list shows
     * after notifyDataSetChanged.
     */
    List<TenderHousBean.TenderHousData> lists = new ArrayList<>();

    /**
     * Dismisses the progress dialog on every message. Only what 1 is handled: the list is cleared
     * first, so each reply replaces the previous rows rather than adding to them.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            int what = msg.what;
            String content = (String) msg.obj;
            switch (what){
                case 1:
                    lists.clear();
                    setData(content);
                    break;
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tender_housing);
        initTitle();
        initView();
        progressDialog = new ProgressDialog(this);
        Intent intent = getIntent();
        // Read before obtainData because the request URL is built from this id.
        id = intent.getIntExtra("ID",0);   //获取投标房源列表的id
        obtainData(1);
    }

    private void initTitle(){
        ImageButton image_return = (ImageButton) findViewById(R.id.image_return);
        image_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("投标房源");
    }


    private void initView(){
        adapter = new TenderHouseAdapter(this, lists, new ReturnInterface() {
            @Override
            public void orderDetail(int position) {
                // The local id here is the house id from the tapped row, not the tender id field.
                TenderHousBean.TenderHousData tenderHousData = lists.get(position);
                int type = tenderHousData.HouseTypeId;
                int id = tenderHousData.HouseId;
                Intent intent = new Intent(TenderHousActivity.this, HousingDetailsActivity.class);
                intent.putExtra("HousingType",type);
                intent.putExtra("HousingID",id);
                startActivity(intent);
            }
        });
        lv_tender_housing = (XListView) findViewById(R.id.lv_tender_housing);
        lv_tender_housing.setXListViewListener(this);
        // Both pull gestures start disabled; setData enables pull-to-load only after a full batch.
        lv_tender_housing.setPullLoadEnable(false);
        lv_tender_housing.setPullRefreshEnable(false);
        lv_tender_housing.setAdapter(adapter);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date  curDate =  new Date(System.currentTimeMillis());
        String str  =  formatter.format(curDate);
        // The header's last-refresh text is set to the current local time when the view is built.
        lv_tender_housing.setRefreshTime(str);
    }



    /**
     * 获取数据
     */
    private void obtainData(int what){
        String url = "https://api.rental.example/api/TenderInfo/GetHouseList?wId=" + id;
        String time = ""+ System.currentTimeMillis();
        SharedPreferences share = getSharedPreferences("user_config",Context.MODE_PRIVATE);
        String userId = share.getString("UserId","");
        String token = share.getString("Token","");
        // An empty saved user id skips the request and opens login; onActivityResult then calls
        // this again.
        if (userId == null || userId.equals("")){
            Intent intent = new Intent(this,LoginActivity.class);
            startActivityForResult(intent,1);
        }else {
            progressDialog.show();
            OKHttpUtil.getUserHttp(url,handler,what,time,userId,token);
        }
    }


    /**
     * 对数据进行整合
     */
    private boolean setData(String content){
        Gson gson = new Gson();
        TenderHousBean tenderHousBean = gson.fromJson(content,TenderHousBean.class);
        if (tenderHousBean !=null){
            List<TenderHousBean.TenderHousData> tenderDatas = tenderHousBean.Data;
            if (tenderDatas !=null && tenderDatas.size() > 0){
                // Exactly 10 items enables pull-to-load, and any other size disables it. For
                // example, 7 items disables it.
                if (tenderDatas.size() == 10){
                    lv_tender_housing.setPullLoadEnable(true);
                }else {
                    lv_tender_housing.setPullLoadEnable(false);
                }
                lists.addAll(tenderDatas);
                adapter.notifyDataSetChanged();
            }else{
                lv_tender_housing.setPullLoadEnable(false);
                return false;
            }
        }else {
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matching on the result code only, a login return repeats the fetch, which now finds the
        // saved user id.
        if (resultCode == MyCityConfig.LOGING_CODE){
            obtainData(1);
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }
}
