/*
 * Shows the signed-in user's listings that the server returns for auditStatus=3 as a paged list
 * with pull-to-refresh and a bulk-select bar that deletes items locally. onCreateView builds the
 * views, reads UserId and Token from the user_config preferences and requests page one. If there
 * is no user id it opens LoginActivity instead, and onActivityResult retries the request after a
 * login. Each reply returns through handler, where the what code (1 replace, 2 append) decides
 * whether setData starts from an empty list. The lists field is shared with the adapter, and
 * isCheckEvent sets every item's isCheck flag from the checkbox or from posted ThreeEvent
 * messages.
 */
package quasabex.yixu.com.yizugong.fragment;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.activity.LoginActivity;
import quasabex.yixu.com.yizugong.activity.SolicitingDetailsActivity;
import quasabex.yixu.com.yizugong.adapter.SolicitingApapter;
import quasabex.yixu.com.yizugong.base.BaseFragment;
import quasabex.yixu.com.yizugong.bean.SolicitingListBean;
import quasabex.yixu.com.yizugong.event.ThreeEvent;
import quasabex.yixu.com.yizugong.interfaces.MyCityConfig;
import quasabex.yixu.com.yizugong.interfaces.ReturnInterface;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.utility.LogUtil;
import quasabex.yixu.com.yizugong.view.XListView;

import com.google.gson.Gson;
import com.ypy.eventbus.EventBus;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Pull-down on the XListView calls onRefresh and pull-up calls onLoadMore.
 */
public class SolicitingRefuseFragment extends BaseFragment implements XListView.IXListViewListener{
    RelativeLayout rl_housing_shelter;
    TextView tv_no_data;
    ImageView iv_no_data;
    ProgressDialog progressDialog;
    LinearLayout ll_solicting_through;
    XListView lv_my_solicting;
    SolicitingApapter adapter;
    /**
     * This list is handed to the adapter by reference, so code that changes it in place must call
     * notifyDataSetChanged afterwards.
     */
    List<SolicitingListBean.SolicitingData> lists=new ArrayList<>();
    String userId;
    String token;
    /**
     * Sent as PageIndex: reset to 1 on refresh and raised by one on each load-more.
     */
    int pageIndex=1;
    private Handler mHandler;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView, so each created view registers exactly
        // once.
        EventBus.getDefault().register(this);
        View view=inflater.inflate(R.layout.frg_soliciting_housing,container,false);
        initView(view);
        SharedPreferences share=getActivity().getSharedPreferences("user_config", Context.MODE_PRIVATE);
        userId=share.getString("UserId" ,"");
        token=share.getString("Token" ,"");
        // Code 1 makes handler clear the list before it adds the reply.
        solicitingData(1);
        return view;
    }

    private void initView(View view) {
        rl_housing_shelter= (RelativeLayout) view.findViewById(R.id.rl_housing_shelter);
        tv_no_data= (TextView) view.findViewById(R.id.tv_no_data);
        iv_no_data= (ImageView) view.findViewById(R.id.iv_no_data);
        tv_no_data.setText("亲，目前没有你的被拒绝房源");
        progressDialog=new ProgressDialog(getActivity());
        ll_solicting_through= (LinearLayout) view.findViewById(R.id.ll_solicting_through);
        lv_my_solicting= (XListView) view.findViewById(R.id.lv_my_solicting);
        adapter=new SolicitingApapter(getActivity(), lists, new ReturnInterface() {
            @Override
            public void orderDetail(int position) {
                // The adapter is built on this same list, so the position it reports indexes lists
                // directly.
                SolicitingListBean.SolicitingData solicitingData=lists.get(position);
                Intent inten=new Intent(getActivity(), SolicitingDetailsActivity.class);
                inten.putExtra("SolicitingId" ,solicitingData.Id);
                inten.putExtra("Address" ,solicitingData.Address);
                inten.putExtra("TYPE" ,3);
                startActivity(inten);
            }
        });

        lv_my_solicting.setAdapter(adapter);
        lv_my_solicting.setXListViewListener(this);
        // Load-more stays off until setData receives a full page of 10.
        lv_my_solicting.setPullLoadEnable(false);
        mHandler = new Handler();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String str = formatter.format(curDate);
        lv_my_solicting.setRefreshTime(str);


        //全选
        CheckBox check_all_solliciting=(CheckBox) view.findViewById(R.id.check_all_solliciting);
        // Checking selects every item (isCheck 2). Unchecking keeps selection mode with nothing
        // selected (isCheck 1), so the delete bar stays visible.
        check_all_solliciting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    isCheckEvent(2);
                }else{
                    //未全选0,选1
                    isCheckEvent(1);
                }
            }
        });
        //删除选中的
        Button btn_delete_solliciting= (Button) view.findViewById(R.id.btn_delete_solliciting);
        // Removes selected items from the local list only; no request is sent.
        btn_delete_solliciting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < lists.size(); i++) {
                    if (lists.get(i).isCheck == 2) {
                        lists.remove(i);
                        // Steps back after a removal because the next item has shifted into index
                        // i. With flags [2,2,1], both leading items are removed and the last one
                        // stays.
                        i--;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });


    }
    //第一次进入时进行请求数据
    private void solicitingData(int what){
        // PageSize=10 matches the full-page test in setData.
        String url= "https://api.rental-app.example/api/HouseResources/GetMyPublishWanted?PageIndex="+pageIndex+"&PageSize=10&auditStatus=3";
        String time=System.currentTimeMillis()+"";
        // Preferences default to an empty string, so a missing UserId leads to the login screen
        // instead of a request.
        if(userId!=null&&!userId.equals("")){
            progressDialog.show();
            OKHttpUtil.getUserHttp(url,handler,what,time,userId,token);
        }else{
            Intent intent=new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(intent ,1);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when a login started with request code 1 returns LOGING_CODE. Preferences
        // are read again to pick up the new user id and token.
        if(requestCode==1&&resultCode==MyCityConfig.LOGING_CODE){
            SharedPreferences share=getActivity().getSharedPreferences("user_config", Context.MODE_PRIVATE);
            userId=share.getString("UserId" ,"");
            token=share.getString("Token" ,"");
            solicitingData(1);
        }
    }
    /**
     * EventBus calls this on the main thread for each posted ThreeEvent. Its type uses the same
     * codes as isCheckEvent.
     */
    public void onEventMainThread(ThreeEvent toolEvent) {
        int mType = toolEvent.getType();
        isCheckEvent(mType);
    }
    //全选，未全选，选择删除文案隐藏展示
    private void isCheckEvent(int type) {

        // Code 1 shows the bar with nothing selected, 0 hides it and resets the flags, and 2 shows
        // it with everything selected. Any other value changes nothing.
        if (type == 1) {//选择按钮点击后

            ll_solicting_through.setVisibility(View.VISIBLE);
            int len = lists.size();
            for (int i = 0; i < len; i++) {
                lists.get(i).isCheck = 1;
            }
            adapter.notifyDataSetChanged();
        } else if (type == 0) {//取消选择按钮

            ll_solicting_through.setVisibility(View.GONE);
            int len = lists.size();
            for (int i = 0; i < len; i++) {
                lists.get(i).isCheck = 0;
            }
            adapter.notifyDataSetChanged();
        } else if (type == 2) {//全选按钮

            ll_solicting_through.setVisibility(View.VISIBLE);
            int len = lists.size();
            for (int i = 0; i < len; i++) {
                lists.get(i).isCheck = 2;
            }
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onRefresh() {
        // Resets paging so that the reply, with code 1, replaces the list.
        pageIndex=1;
        solicitingData(1);
        onLoad();
    }
    @Override
    public void onLoadMore() {
        // Asks for the next page with code 2 so that the reply is appended after the existing
        // items.
        pageIndex++;
        solicitingData(2);
        onLoad();
    }
    /**
     * Stops both list indicators. It runs right after the request is sent, not when the reply
     * arrives.
     */
    private void onLoad() {
        lv_my_solicting.stopRefresh();
        lv_my_solicting.stopLoadMore();
        lv_my_solicting.setRefreshTime("");
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
    Handler handler=new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is dismissed for every reply, including codes the switch ignores.
            if(progressDialog!=null&&progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            LogUtil.LogI(""+msg.obj);
            String content=(String) msg.obj;
            switch (msg.what){
                case 1:
                    // The list is cleared before parsing, so a reply without data leaves the empty
                    // placeholder showing.
                    lists.clear();
                    adapter.notifyDataSetChanged();
                    setData(content);
                    break;
                case 2:
                    setData(content);
                    break;
            }
        }
    };

    private void setData(String content) {
        Gson gson=new Gson();
        // If Gson returns null, the list stays as it is and only the placeholder visibility below
        // is updated.
        SolicitingListBean solicitingListBean=gson.fromJson(content,SolicitingListBean.class);
        if(solicitingListBean!=null){
            List<SolicitingListBean.SolicitingData> solicitingDatas=solicitingListBean.Data;
            if(solicitingDatas!=null&&solicitingDatas.size()>0){
                // A page of exactly 10 may have more after it. For example, 10 items turn
                // load-more on and 7 turn it off.
                if(solicitingDatas.size()==10){
                    lv_my_solicting.setPullLoadEnable(true);
                }else{
                    lv_my_solicting.setPullLoadEnable(false);
                }
                lists.addAll(solicitingDatas);
                adapter.notifyDataSetChanged();
            }else{
                lv_my_solicting.setPullLoadEnable(false);
            }
        }
        // Visibility follows the whole accumulated list, so an empty extra page still keeps the
        // earlier items shown.
        if(lists.size()>0){
            rl_housing_shelter.setVisibility(View.GONE);
            tv_no_data.setVisibility(View.GONE);
            iv_no_data.setVisibility(View.GONE);
        }else{
            rl_housing_shelter.setVisibility(View.VISIBLE);
            tv_no_data.setVisibility(View.VISIBLE);
            iv_no_data.setVisibility(View.VISIBLE);
        }
    }
}
