/*
 * Shows the houses the signed-in user can offer for a wanted listing, and submits the checked ones
 * as a tender. onCreate reads the listing's WantedId, cityId, type and Intention extras.
 * obtainData then reads UserId and Token from the user_config preferences and requests the
 * tenderable houses, or opens the login screen when no UserId is stored. Both responses come back
 * to the one handler and are told apart by message code: code 1 fills the housings list behind the
 * adapter, and code 3 reports the tender result. The select-all checkbox and the submit button
 * both work on the isCheck flag of each HousingData, where 2 means checked and 1 means unchecked.
 */
package quasabex.yixu.com.yizugong.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.adapter.HousingAdapter;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.bean.HousingBean;
import quasabex.yixu.com.yizugong.interfaces.MyCityConfig;
import quasabex.yixu.com.yizugong.interfaces.ReturnInterface;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.utility.ToastHandler;
import quasabex.yixu.com.yizugong.view.XListView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllowTenderActivity extends BaseActivity implements XListView.IXListViewListener {
    XListView lv_allow_tender;
    /**
     * Passed to HousingAdapter in initView and changed in place here, with notifyDataSetChanged
     * after each change instead of handing over a new list.
     */
    List<HousingBean.HousingData> housings = new ArrayList<HousingBean.HousingData>();
    HousingAdapter adapter;
    /**
     * Read from the launching Intent in onCreate, each 0 when the extra is absent. All four go
     * into the GetTenderable query, and WantedId, type and cityId also go into the tender body.
     */
    int WantedId, cityId, type, Intention;
    /**
     * Set by obtainData from preferences and reused by tender for the POST, so tender relies on
     * obtainData having run first.
     */
    String token, userId;
    ProgressDialog progressDialog;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fresco.initialize(this);
        setContentView(R.layout.activity_allow_tender);
        initTitle();
        initView();
        Intent intent = getIntent();
        WantedId = intent.getIntExtra("WantedId", 0);
        cityId = intent.getIntExtra("cityId", 0);
        type = intent.getIntExtra("type", 0);
        Intention = intent.getIntExtra("Intention", 0);
        // Must exist before obtainData, which shows it straight away.
        progressDialog = new ProgressDialog(this);
        obtainData();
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
        tv_title.setText("投标");
    }

    private void initView() {
        lv_allow_tender = (XListView) findViewById(R.id.lv_allow_tender);
        adapter = new HousingAdapter(this, housings, new ReturnInterface() {
            @Override
            public void orderDetail(int position) {

            }
        });
        lv_allow_tender.setAdapter(adapter);
        lv_allow_tender.setXListViewListener(this);
        // Load-more and pull-to-refresh both start off; the handler switches load-more on only
        // when a response carries 10 or more houses.
        lv_allow_tender.setPullLoadEnable(false);
        lv_allow_tender.setPullRefreshEnable(false);


        CheckBox check_all_allow = (CheckBox) findViewById(R.id.check_all_allow);
        check_all_allow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Sets every house to 2 when the box is checked and 1 when it is cleared; an empty
                // list skips the adapter refresh.
                int len = housings.size();
                if(len > 0){
                    if(isChecked){
                        for(int i = 0; i < len; i++){
                            housings.get(i).setIsCheck(2);
                        }
                    }else{
                        for(int i = 0; i < len; i++){
                            housings.get(i).setIsCheck(1);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });

        Button btn_delete_allow = (Button) findViewById(R.id.btn_delete_allow);
        btn_delete_allow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the ids of houses whose isCheck is 2, and sends nothing when the list
                // is empty or nothing is checked. For example, with three houses flagged 2, 1, 2,
                // the ids of the first and third go to tender.
                int len = housings.size();
                if(len > 0){
                    List<Integer> housIds = new ArrayList<Integer>();
                    for(int i = 0; i < len; i++){
                        HousingBean.HousingData housing = housings.get(i);
                        if(housing.getIsCheck() ==2){

                            housIds.add(housing.getId());
                        }
                    }
                    int size = housIds.size();
                    if(size > 0){
                        tender(housIds);
                    }
                }

            }
        });
    }

    private void obtainData() {
        // An empty UserId is treated as not signed in.
        SharedPreferences share = getSharedPreferences("user_config", MODE_PRIVATE);
        userId = share.getString("UserId", "");
        token = share.getString("Token", "");
        if (!userId.equals("")) {
            String url = "https://api.rental-service.example/api/HouseResources/GetTenderable?WantedId=" + WantedId + "&Type=" + type + "&Intention=" + Intention + "&CityId=" + cityId + "&UserId=" + userId;
            int what = 1;
            String time = "" + System.currentTimeMillis();
            progressDialog.show();
            // Message code 1 routes the reply to the list-filling branch of handler. time is the
            // current epoch milliseconds as a string.
            OKHttpUtil.getUserHttp(url, handler, what, time, userId, token);
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            // Request code 1. onActivityResult calls obtainData again when the login screen
            // returns MyCityConfig.LOGING_CODE as its result code.
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Created during construction, so it is bound to the looper of the thread that builds the
     * activity. The progress dialog is dismissed first for either message code.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            int what = msg.what;
            // The cast expects msg.obj to hold the response body as a String.
            String content = (String) msg.obj;
            switch (what) {
                case 1:
                    Gson gson = new Gson();
                    HousingBean housingBean = gson.fromJson(content, HousingBean.class);
                    if (housingBean != null) {
                        if (housingBean.isSuccess()) {
                            List<HousingBean.HousingData> hous = housingBean.getData();
                            if (hous != null && hous.size() > 0) {
                                int len = hous.size();
                                for (int i = 0; i < len; i++) {
                                    HousingBean.HousingData data = hous.get(i);
                                    // Every house arrives with flag 1, so select-all and submit
                                    // start from a known unchecked state.
                                    data.setIsCheck(1);
                                    // Appends to housings rather than replacing its contents.
                                    housings.add(data);
                                }

                                // Fewer than 10 results count as the last page: for example, 7
                                // houses keep load-more off, while 10 turn it on.
                                if (hous.size() < 10) {
                                    lv_allow_tender.setPullLoadEnable(false);
                                } else {
                                    lv_allow_tender.setPullLoadEnable(true);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 3:
                    try {
                        JSONObject obj = new JSONObject(content);
                        // Success true shows a toast and closes the screen, and false keeps the
                        // screen open with a failure toast. Content that fails to parse, or lacks
                        // Success, ends in the catch with no message.
                        if (obj.getBoolean("Success")) {
                            ToastHandler.longShowToast(AllowTenderActivity.this, "投标成功");
                            finish();
                        } else {
                            ToastHandler.longShowToast(AllowTenderActivity.this, "投标失败");
                        }
                    } catch (Exception e) {

                    }
                    break;
            }

        }
    };

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code.
        if (resultCode == MyCityConfig.LOGING_CODE) {
            obtainData();
        }
    }

    /**投标*/
    private void tender(List<Integer> housId){
        // The body holds WantedId, UserId, HouseTypeId (taken from the type extra), CityId and
        // HouseIds, an array of single-key objects. For example, ids 5 and 9 become
        // [{"HouseId":5},{"HouseId":9}].
        String url = "https://api.rental-service.example/api/TenderInfo/Tender";
        JSONObject obj = new JSONObject();
        JSONArray array = new JSONArray();
        int len = 0;
        try {
            obj.put("WantedId", WantedId);
            obj.put("UserId", userId);
            obj.put("HouseTypeId", type);
            obj.put("CityId", cityId);
            len = housId.size();
            for(int i = 0; i < len; i++){
                JSONObject houseObject = new JSONObject();
                houseObject.put("HouseId", housId.get(i));
                array.put(houseObject);
            }
            obj.put("HouseIds", array);
        } catch (Exception e){
            // A failure while building the JSON returns before the dialog is shown, so no request
            // goes out.
            return;
        }
        String body = obj.toString();
        progressDialog.show();
        String time = "" + System.currentTimeMillis();
        int what = 3;
        // Message code 3 routes the reply to the tender-result branch of handler.
        OKHttpUtil.postUserHttp(url, body, handler, what, time, userId, token);
    }
}
