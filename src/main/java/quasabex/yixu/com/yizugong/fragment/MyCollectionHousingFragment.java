/*
 * Shows the user's saved rental listings in a pull-to-refresh list, ten per page, and lets the
 * user select several of them and delete them together. Each request goes through OKHttpUtil with
 * the user id and token read from the user_config preferences. Every reply comes back to the
 * shared handler, whose what code picks the branch: 1 replaces the list, 2 appends a page, 3
 * finishes a delete. The lists field is shared by the adapter, the selection logic and the delete
 * code. Selection mode is driven by the check-all box and by OneEvent posts received over EventBus
 * while the view exists.
 */
package quasabex.yixu.com.yizugong.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.activity.HousingDetailsActivity;
import quasabex.yixu.com.yizugong.activity.LoginActivity;
import quasabex.yixu.com.yizugong.adapter.HousingAdapter;
import quasabex.yixu.com.yizugong.base.BaseFragment;
import quasabex.yixu.com.yizugong.bean.HousingBean;
import quasabex.yixu.com.yizugong.event.OneEvent;
import quasabex.yixu.com.yizugong.interfaces.MyCityConfig;
import quasabex.yixu.com.yizugong.interfaces.ReturnInterface;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.utility.TimeUtil;
import quasabex.yixu.com.yizugong.utility.ToastHandler;
import quasabex.yixu.com.yizugong.view.XListView;

import com.google.gson.Gson;
import com.ypy.eventbus.EventBus;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：我的房源招租收藏
 */
public class MyCollectionHousingFragment extends BaseFragment implements XListView.IXListViewListener {
    XListView lv_collection_housing;
    HousingAdapter adapter;
    /**
     * The adapter receives this list by reference. It is cleared only on a page-1 reply and
     * appended to on later pages, so it holds every page loaded since the last reload.
     */
    List<HousingBean.HousingData> lists = new ArrayList<>();
    String token , userId ;
    LinearLayout ll_collection_housing;
    RelativeLayout rl_housing_shelter;
    ProgressDialog progressDialog;
    /**
     * The page to request next. obtainData(1) resets it to 1 and setData adds one after each list
     * reply. After the first page arrives it is 2, so a load-more asks for page 2.
     */
    int PageIndex ;
    /**
     * Created while the fragment is constructed on the main thread, so replies are handled there
     * and can touch the list and views directly. Whatever the code, the progress dialog is hidden
     * first.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progressDialog!=null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            int what = msg.what;
            String content = (String) msg.obj;
            switch (what) {
                case 0:
                    ToastHandler.shortShowToast(getActivity(),"请检查网络连接");
                    break;
                case 1:
                    // Clearing before setData makes a reload replace the rows instead of adding
                    // page 1 after the old ones.
                    lists.clear();
                    setData(content);
                    break;
                case 2:
                    setData(content);
                    break;
                case 3:
                    setDelete(content);
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so OneEvent posts reach
        // onEventMainThread only while the view exists.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.frg_housing_collecion, container, false);
        // Both the credentials and the dialog must be ready before initView. initView ends with
        // obtainData(1), which shows the dialog and sends userId and token.
        setUserId();
        progressDialog = new ProgressDialog(getActivity());
        initView(view);
        return view;
    }

    private void initView(View view) {
        rl_housing_shelter = (RelativeLayout) view.findViewById(R.id.rl_housing_shelter);
        ll_collection_housing = (LinearLayout) view.findViewById(R.id.ll_collection_housing);
        lv_collection_housing = (XListView) view.findViewById(R.id.lv_collection_housing);
        adapter = new HousingAdapter(getActivity(), lists, new ReturnInterface() {
            @Override
            public void orderDetail(int position) {
                // Opens the detail screen for the tapped row with its type id and house id.
                // Request code 1234 makes onActivityResult reload page 1 when that screen returns.
                HousingBean.HousingData data= lists.get(position);

                int typeId =data.getHouseTypeId();
                int id = data.HouseId;

                Intent intent = new Intent(getActivity(), HousingDetailsActivity.class);
                intent.putExtra("HousingType",typeId);
                intent.putExtra("HousingID",id);

                startActivityForResult(intent, 1234);
            }
        });
        lv_collection_housing.setAdapter(adapter);
        lv_collection_housing.setXListViewListener(this);
        // Load-more stays off until setData receives a full page of ten.
        lv_collection_housing.setPullLoadEnable(false);

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        String time = formatter.format(date);
        lv_collection_housing.setRefreshTime(time);


        final CheckBox check_all_housing = (CheckBox) view.findViewById(R.id.check_all_housing);
        // Checking the box puts every row in state 2 (selected). Unchecking puts them back in
        // state 1: still in selection mode, but nothing selected.
        check_all_housing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    isCheckEvent(2);
                }else {
                    isCheckEvent(1);
                }
            }
        });

        final Button btn_delete_housing = (Button) view.findViewById(R.id.btn_delete_housing);
        btn_delete_housing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteEvent();
            }
        });
        obtainData(1);
    }

    public void onEventMainThread(OneEvent event){
        int type = event.getType();
        isCheckEvent(type);
    }

    /**
     * Sets every row to the given state. State 0 leaves selection mode, hides the delete bar and
     * turns pull-to-refresh back on. State 1 shows the bar with all rows unselected. State 2 marks
     * all rows for deleteEvent. Pull-to-refresh is off in states 1 and 2. Any other type changes
     * no row but still refreshes the adapter.
     */
    private void isCheckEvent(int type) {
        if (type == 1 ){
            lv_collection_housing.setPullRefreshEnable(false);
            ll_collection_housing.setVisibility(View.VISIBLE);
            int len = lists.size();
            for (int i = 0 ; i<len ; i++){
               lists.get(i).setIsCheck(1);
            }
        }else if (type == 0 ){
            lv_collection_housing.setPullRefreshEnable(true);
            ll_collection_housing.setVisibility(View.GONE);
            int len = lists.size();
            for (int i = 0 ; i<len ; i++){
                lists.get(i).setIsCheck(0);
            }
        }else if (type == 2 ){
            lv_collection_housing.setPullRefreshEnable(false);
            int len = lists.size();
            for (int i = 0 ; i<len ; i++){
                lists.get(i).setIsCheck(2);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // Restarts from page 1. The data arrives later through the handler with code 1.
        obtainData(1);
        onLoad();
    }

    @Override
    public void onLoadMore() {
        // Requests the page held in PageIndex. Code 2 makes the handler append the rows instead of
        // clearing the list.
        obtainData(2);
        onLoad();
    }

    /**
     * Stops the refresh and load-more indicators and records the current time as the last refresh
     * time.
     */
    private void onLoad() {
        lv_collection_housing.stopRefresh();
        lv_collection_housing.stopLoadMore();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        String time = formatter.format(date);
        lv_collection_housing.setRefreshTime(time);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    //获取数据
    private void obtainData(int what) {
        // Only a reload resets the page; load-more uses the value setData left.
        if (what == 1){
            PageIndex = 1;
        }
        String url ="https://api.housing.example/api/UserFavorite/GetHouseList?PageIndex="+PageIndex+"&PageSize=10";
        String time = TimeUtil.getTime();
        progressDialog.show();
        OKHttpUtil.getUserHttp(url,handler,what,time,userId,token);
    }

    //设置数据
    private void setData(String content) {
        Gson gson =new Gson();
        // Gson maps the reply onto HousingBean. On success, a non-empty Data list is appended and
        // the empty placeholder is hidden.
        HousingBean housingBean = gson.fromJson(content, HousingBean.class);
        if (housingBean!=null && housingBean.isSuccess()){
             List<HousingBean.HousingData> hous=  housingBean.getData();
            if (hous!=null && hous.size()>0){
                rl_housing_shelter.setVisibility(View.GONE);
                lists.addAll(hous);
                // A short page marks the end of the data. For example, 10 rows keep load-more on
                // and 7 rows turn it off.
                if (hous.size()<10){
                    lv_collection_housing.setPullLoadEnable(false);
                }else {
                    lv_collection_housing.setPullLoadEnable(true);
                }
            }else {
                // An empty reply shows the placeholder only when nothing is loaded yet. An empty
                // later page just turns load-more off.
                if (lists.size() == 0){
                    rl_housing_shelter.setVisibility(View.VISIBLE);
                }else
                if (hous!=null && hous.size()==0){
                    lv_collection_housing.setPullLoadEnable(false);
                }
            }
        }else if (housingBean!=null &&  "Token_Invalid".equals(housingBean.getError())) {
            toLogin();
        }
        adapter.notifyDataSetChanged();
        // This step sits outside the success checks, so the page advances after every parsed
        // reply.
        PageIndex ++;
    }

    //设置用户ID token
    private void setUserId() {
        // A missing key gives an empty string, which is then sent with the next request.
        SharedPreferences share =getActivity().getSharedPreferences("user_config", getActivity().MODE_PRIVATE);
        userId = share.getString("UserId", "");
        token = share.getString("Token", "");
    }

    /**
     * 跳到登录页面登录
     */
    private void toLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivityForResult(intent, 123);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 123 comes from toLogin. The credentials are read again before the reload so that
        // the new token is used. Request 1234 is the detail screen, and returning from it reloads
        // page 1 whatever the result code.
        if (requestCode == 123 && resultCode == MyCityConfig.LOGING_CODE){
            setUserId();
            obtainData(1);
        }else if (requestCode == 1234){
            obtainData(1);
        }
    }
//删除
    private void deleteEvent() {
        // Collects the ids of rows in state 2 into a body shaped {"Ids":[{"Id":...},...]}, and len
        // counts them. A JSON error ends the method without a request or a toast.
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        String json = "" ;
        int len = 0 ;
        try {
            for (int i = 0 ; i < lists.size();i++){
                HousingBean.HousingData data = lists.get(i);
                if (data.getIsCheck() == 2){
                    len ++ ;
                    JSONObject obj = new JSONObject();
                    obj.put("Id",data.getId());
                    array.put(obj);
                }
            }
            object.put("Ids",array);
            json = object.toString();
        }catch (Exception e){
            return;
        }
        // With nothing selected, only a toast is shown and no request is sent.
        if (len<1){
            ToastHandler.shortShowToast(getActivity(),"没有选择删除的房源");
        }else {
            String uri ="https://api.housing.example/api/UserFavorite/Delete";
            String time = TimeUtil.getTime();
            int what = 3 ;
            progressDialog.show();
            // The reply comes back to the handler with code 3, which calls setDelete.
            OKHttpUtil.postUserHttp(uri, json, handler, what, time, userId, token);
        }
    }

    private void setDelete(String content) {
        try {
            JSONObject obj = new JSONObject(content);
            // On success the selected rows are removed from the local list; nothing is reloaded.
            // The i-- makes the loop check the same index again after a removal shifts the next
            // row into it. For example, if rows 0 and 1 are both selected, removing row 0 moves
            // the old row 1 to index 0, and i returns to 0 so that row is removed too.
            if (obj.getBoolean("Success")) {
                for (int i = 0 ; i < lists.size();i++){
                    if (lists.get(i).getIsCheck() == 2){
                        lists.remove(i);
                        i--;
                    }
                }
                adapter.notifyDataSetChanged();
            }else if (obj.getString("Error").equals("Token_Invalid")){
                toLogin();
            }
            // The server's Message is shown whenever the reply parses, whether it reports success
            // or failure.
            ToastHandler.shortShowToast(getActivity(),""+obj.getString("Message"));
        }catch (Exception e){

        }
    }
}
