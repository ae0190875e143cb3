/*
 * Shows the user's saved wanted-to-rent requests in a paged pull-to-refresh list and supports
 * deleting several of them at once. Data is fetched ten rows per page through OKHttpUtil using the
 * stored user id and token. Replies return to one handler that clears and fills, appends, or
 * removes rows according to the what code that obtainData or deleteEvent passed. Row selection is
 * kept in each item's isCheck field. It is changed by the check-all box or by TwoEvent posts, and
 * it is read by deleteEvent and setDelete to decide which rows go.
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
import quasabex.yixu.com.yizugong.activity.LoginActivity;
import quasabex.yixu.com.yizugong.activity.SolicitingDetailsActivity;
import quasabex.yixu.com.yizugong.adapter.SolicitingApapter;
import quasabex.yixu.com.yizugong.base.BaseFragment;
import quasabex.yixu.com.yizugong.bean.SolicitingListBean;
import quasabex.yixu.com.yizugong.event.TwoEvent;
import quasabex.yixu.com.yizugong.interfaces.MyCityConfig;
import quasabex.yixu.com.yizugong.interfaces.ReturnInterface;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.utility.LogUtil;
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
 * 描述：我的房源求租收藏
 */
public class MyCollectionSolicitingFragment extends BaseFragment implements XListView.IXListViewListener {
    XListView lv_collection_solicting;
    SolicitingApapter adapter;
    /**
     * Shared by the adapter, the selection code and the delete code. Every change to it is
     * followed by notifyDataSetChanged so the list view shows it.
     */
    List<SolicitingListBean.SolicitingData> lists = new ArrayList<>();
    String token , userId ;
    LinearLayout ll_collection_solicting;
    RelativeLayout rl_soliciting_shelter;
    ProgressDialog progressDialog;
    /**
     * The next page number. It is set to 1 by a reload and raised by one in setData, so two loaded
     * pages leave it at 3.
     */
    int PageIndex ;
    /**
     * Tied to the main thread because the fragment is built there, so the views are safe to update
     * in these cases. The dialog is dismissed before dispatching on what.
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
                    // Code 1 is a reload: the old rows are dropped before the new page is added.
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
        // Paired with the unregister in onDestroyView; TwoEvent posts are received only between
        // the two.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.frg_soliciting_collecion, container, false);
        // The dialog, userId and token must exist before initView, because initView ends with a
        // page-1 request that uses all three.
        progressDialog = new ProgressDialog(getActivity());
        setUserId();
        initView(view);
        return view;
    }

    private void initView(View view) {

        rl_soliciting_shelter = (RelativeLayout) view.findViewById(R.id.rl_soliciting_shelter);
        ll_collection_solicting = (LinearLayout) view.findViewById(R.id.ll_collection_solicting);
        lv_collection_solicting = (XListView) view.findViewById(R.id.lv_collection_solicting);
        adapter = new SolicitingApapter(getActivity(), lists, new ReturnInterface() {
            @Override
            public void orderDetail(int position) {
                // Passes the wanted id and address to the detail screen. A null Address is
                // replaced by a fixed placeholder string, so the extra is always present. Code
                // 1234 triggers a reload on return.
                Intent inten = new Intent(getActivity(), SolicitingDetailsActivity.class);
                SolicitingListBean.SolicitingData solicitingData = lists.get(position);
                inten.putExtra("SolicitingId",solicitingData.WantedId);
                if (solicitingData.Address != null) {
                    inten.putExtra("Address",solicitingData.Address);
                }else {
                    inten.putExtra("Address","空");
                }
                startActivityForResult(inten,1234);
            }
        });
        lv_collection_solicting.setAdapter(adapter);
        lv_collection_solicting.setXListViewListener(this);
        // Stays off until a full page of ten rows has been received.
        lv_collection_solicting.setPullLoadEnable(false);

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        String time = formatter.format(date);
        lv_collection_solicting.setRefreshTime(time);

        CheckBox check_all_solliciting = (CheckBox) view.findViewById(R.id.check_all_solliciting);
        // Checked means every row goes to state 2 (selected); unchecked means state 1 (selection
        // mode, nothing selected).
        check_all_solliciting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    isCheckEvent(2);
                }else {
                    isCheckEvent(1);
                }
            }
        });
        final Button btn_delete_solliciting = (Button) view.findViewById(R.id.btn_delete_solliciting);
        btn_delete_solliciting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteEvent();
            }
        });
        obtainData(1);
    }

    public void onEventMainThread(TwoEvent event){
        int type = event.getType();
        // Logs each received type before applying it.
        LogUtil.LogI("--收到--"+type);
        isCheckEvent(type);
    }
    /**
     * Sets every row's isCheck to the given state. State 0 exits selection mode, hides the delete
     * bar and re-enables pull-to-refresh. State 1 shows the bar with no row selected. State 2
     * selects all rows. Here notifyDataSetChanged runs only inside a matched branch, so an unknown
     * type leaves the view untouched.
     */
    private void isCheckEvent(int type) {
        if (type == 1 ){
            lv_collection_solicting.setPullRefreshEnable(false);
            ll_collection_solicting.setVisibility(View.VISIBLE);
            int len = lists.size();
            for (int i = 0 ; i<len ; i++){
                lists.get(i).isCheck =1;
            }
            adapter.notifyDataSetChanged();
        }else if (type == 0 ){
            lv_collection_solicting.setPullRefreshEnable(true);
            ll_collection_solicting.setVisibility(View.GONE);
            int len = lists.size();
            for (int i = 0 ; i<len ; i++){
                lists.get(i).isCheck =0;
            }
            adapter.notifyDataSetChanged();
        }else if (type == 2 ){
            lv_collection_solicting.setPullRefreshEnable(false);
            int len = lists.size();
            for (int i = 0 ; i<len ; i++){
                lists.get(i).isCheck =2;
            }
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onRefresh() {
        // A pull-down asks for page 1 again; the handler's code 1 replaces the rows.
        obtainData(1);
        onLoad();
    }

    @Override
    public void onLoadMore() {
        // Asks for the page in PageIndex; the handler's code 2 appends the rows.
        obtainData(2);
        onLoad();
    }

    /**
     * Closes both loading indicators and updates the shown refresh time to now.
     */
    private void onLoad() {
        lv_collection_solicting.stopRefresh();
        lv_collection_solicting.stopLoadMore();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        String time = formatter.format(date);
        lv_collection_solicting.setRefreshTime(time);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    //获取数据
    private void obtainData(int what) {
        // Load-more keeps the page number setData advanced; only a reload goes back to 1.
        if (what == 1){
            PageIndex = 1;
        }

        String url ="https://api.housing.example/api/UserFavorite/GetWantedList?PageIndex="+PageIndex+"&PageSize=10";
        String time = TimeUtil.getTime();
        progressDialog.show();
        OKHttpUtil.getUserHttp(url,handler,what,time,userId,token);
    }

    //设置数据
    private void setData(String content) {
        Gson gson =new Gson();
        // The JSON reply is mapped onto SolicitingListBean; Success and Data are read directly as
        // fields.
        SolicitingListBean solicitingListBean = gson.fromJson(content, SolicitingListBean.class);
        if (solicitingListBean!=null && solicitingListBean.Success){
            List<SolicitingListBean.SolicitingData> solicitingDatas=  solicitingListBean.Data;
            if (solicitingDatas!=null && solicitingDatas.size()>0){
                rl_soliciting_shelter.setVisibility(View.GONE);
                lists.addAll(solicitingDatas);
                // Fewer than 10 rows means this was the last page. For example, 4 rows turn
                // load-more off and 10 rows keep it on.
                if (solicitingDatas.size()<10){
                    lv_collection_solicting.setPullLoadEnable(false);
                }else {
                    lv_collection_solicting.setPullLoadEnable(true);
                }
            }else {
                // The empty placeholder appears only when the whole list is empty. An empty page
                // after earlier pages only disables load-more.
                if (lists.size() == 0){
                    rl_soliciting_shelter.setVisibility(View.VISIBLE);
                }else
                if (solicitingDatas!=null && solicitingDatas.size()==0){
                    lv_collection_solicting.setPullLoadEnable(false);
                }
            }
        }else if (solicitingListBean!=null &&  "Token_Invalid".equals(solicitingListBean.Error)) {
            toLogin();
        }
        adapter.notifyDataSetChanged();
        // Runs after every parsed reply, so the next load-more asks for the following page.
        PageIndex ++;
    }

    //设置用户ID token
    private void setUserId() {
        // Reads the stored credentials; absent keys become empty strings.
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
        // After a login that returns LOGING_CODE, the stored credentials are read again before
        // reloading so the new token is sent. Coming back from the detail screen (1234) also
        // reloads page 1, whatever the result.
        if (requestCode == 123 && resultCode == MyCityConfig.LOGING_CODE){
            setUserId();
            obtainData(1);
        }else if (requestCode == 1234){
            obtainData(1);
        }
    }
    //删除
    private void deleteEvent() {
        // Builds {"Ids":[{"Id":...}]} from every row in state 2, counting them in len. If building
        // the JSON throws, the method returns without sending anything.
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        String json = "" ;
        int len = 0 ;
        try {
            for (int i = 0 ; i < lists.size();i++){
                SolicitingListBean.SolicitingData data = lists.get(i);
                if (data.isCheck == 2){
                    len ++ ;
                    JSONObject obj = new JSONObject();
                    obj.put("Id",data.Id);
                    array.put(obj);
                }
            }
            object.put("Ids",array);
            json = object.toString();
        }catch (Exception e){
            return;
        }
        // No selected row means only a toast; no request is made.
        if (len<1){
            ToastHandler.shortShowToast(getActivity(),"没有选择删除的房源");
        }else {
            String uri ="https://api.housing.example/api/UserFavorite/Delete";
            String time = TimeUtil.getTime();
            int what = 3 ;
            progressDialog.show();
            // Code 3 routes the reply to setDelete through the handler.
            OKHttpUtil.postUserHttp(uri, json, handler, what, time, userId, token);
        }
    }

    private void setDelete(String content) {
        try {
            JSONObject obj = new JSONObject(content);
            // On success the selected rows are removed locally. The i-- makes the loop check the
            // same index again after a removal. For example, with rows 2 and 3 selected, removing
            // row 2 shifts the old row 3 down to index 2, and the loop checks index 2 again.
            if (obj.getBoolean("Success")) {
                for (int i = 0 ; i < lists.size();i++){

                    if (lists.get(i).isCheck == 2){

                        lists.remove(i);
                        i--;
                    }
                }
                adapter.notifyDataSetChanged();
            }else if (obj.getString("Error").equals("Token_Invalid")){
                toLogin();
            }
            // Shows the server's Message for any parsed reply, whether it reports success or
            // failure.
            ToastHandler.shortShowToast(getActivity(),""+obj.getString("Message"));
        }catch (Exception e){

        }
    }
}
