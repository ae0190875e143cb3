/*
 * Shows new-listing houses from a single unpaged request made in onCreate. The reply arrives on
 * handler, where code 1 is parsed by setData and appended to the list backing HousingAdapter;
 * tapping a row opens HousingDetailsActivity with that house's type id and id.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.adapter.HousingAdapter;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.bean.HousingBean;
import quasabex.yixu.com.yizugong.interfaces.ReturnInterface;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.utility.TimeUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 *  新房
 *
 */

public class NewBuildingActivity extends BaseActivity {

    RelativeLayout rl_housing;//空布局
    ListView lv_housing_list;
    ProgressDialog progressDialog;
    List<HousingBean.HousingData> housings = new ArrayList<>();
    HousingAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_building);
        initTitle();
        initView();
        // The dialog is created before obtainData because obtainData shows it at once.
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
        tv_title.setText("上市新盘");
    }

    private void initView() {
        rl_housing = (RelativeLayout)findViewById(R.id.rl_housing);
        lv_housing_list = (ListView) findViewById(R.id.lv_housing_list);
        adapter = new HousingAdapter(NewBuildingActivity.this, housings, new ReturnInterface() {
            @Override
            public void orderDetail(int position) {
                // position indexes housings, the same list the adapter was built with, so rows and
                // data stay aligned.
                HousingBean.HousingData data = housings.get(position);
                int housingType = data.getHouseTypeId(); // 房源类别
                int housingId = data.getId();
                Intent intent = new Intent(NewBuildingActivity.this,HousingDetailsActivity.class);
                // The detail screen gets the type id and the house id under the keys HousingType
                // and HousingID.
                intent.putExtra("HousingType", housingType);
                intent.putExtra("HousingID",housingId);
                startActivity(intent);
            }
        });
        lv_housing_list.setAdapter(adapter);
    }
    private void obtainData(int value) {
        // Only one fetch happens, with code 1; there is no paging and no refresh.
        String time = TimeUtil.getTime();
        String url = "https://api.rental-app.example/api/Mobile/GetNewSales";
        progressDialog.show();
        OKHttpUtil.getHttp(url,handler,value,time);
    }
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog closes for any message, but only code 1 carries data that gets parsed.
            if(progressDialog != null && progressDialog.isShowing() ){
                progressDialog.dismiss();
            }
            int what = msg.what;
            if(what == 1){
                String content = (String)msg.obj;
                setData(content);
            }
        }
    };

    private void setData(String value) {
        Gson gson = new Gson();
        // A parse error is caught and dropped, leaving the list as it was and showing no message.
        try {
            HousingBean housingBean = gson.fromJson(value,HousingBean.class);
            if(housingBean != null ){
                Boolean isSuccess = housingBean.isSuccess();
                // Items are added only when the reply reports success and carries at least one
                // entry; otherwise the list stays as it was.
                if(isSuccess){
                    List<HousingBean.HousingData> hous  = housingBean.getData();
                    if(hous != null && hous.size() > 0 ){
                        // Items are appended rather than replacing the list, which is enough
                        // because it is filled once.
                        housings.addAll(hous);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }catch (Exception e){
        }

    }
}
