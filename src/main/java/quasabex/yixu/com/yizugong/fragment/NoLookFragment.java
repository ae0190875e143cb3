/*
 * Shows the user's viewing appointments with status 1 as a paged pull-to-refresh list, and shows
 * an overlay when no rows are held. obtainData builds a page request from PageIndex and the saved
 * user id and token. The reply comes back through handler, which hands the JSON to setData to
 * append rows and advance PageIndex. The adapter and the paging code share lists: it is cleared
 * for page one and only appended to for later pages. Refresh, load-more, and returns from the
 * login or detail screens all restart or continue paging through obtainData.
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
import android.widget.RelativeLayout;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.activity.LoginActivity;
import quasabex.yixu.com.yizugong.activity.LookAppointActivity;
import quasabex.yixu.com.yizugong.adapter.AppointAdapter;
import quasabex.yixu.com.yizugong.base.BaseFragment;
import quasabex.yixu.com.yizugong.bean.AppointListBean;
import quasabex.yixu.com.yizugong.interfaces.MyCityConfig;
import quasabex.yixu.com.yizugong.interfaces.MyIntegerConfig;
import quasabex.yixu.com.yizugong.interfaces.ReturnInterface;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.utility.ToastHandler;
import quasabex.yixu.com.yizugong.view.XListView;

import com.google.gson.Gson;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 未看看房请求view
 */

public class NoLookFragment extends BaseFragment implements XListView.IXListViewListener{
    View view;
    XListView lv_appoint;
    AppointAdapter adapter;
    ProgressDialog progressDialog;
    /**
     * Next page to request, starting at 1. obtainData(1) resets it, and setData increments it
     * after each non-empty page.
     */
    int PageIndex=1;
    /**
     * Sent as the status query parameter on every request; nothing in this class changes it.
     */
    int status=1;
    RelativeLayout rl_appoint_shelter;
    List<AppointListBean.AppointData> lists=new ArrayList<>();

    /**
     * Cases 1 and 2 mirror the PostMark values obtainData passes to getUserHttp: 1 replaces the
     * list with the first page and 2 appends. Any other what value only dismisses the dialog.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(progressDialog!=null&&progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            int what = msg.what;
            String content = (String) msg.obj;
            switch (what){
                case 1:
                    // The list is cleared again at reply time, not only at request time. This lets
                    // the first page replace whatever the list holds when the response arrives.
                    lists.clear();
                    setData(content);
                    break;
                case 2:
                    setData(content);
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frg_appoint,container,false);
        initView();
        progressDialog=new ProgressDialog(getActivity());
        // progressDialog must exist before this call, because obtainData shows it whenever a user
        // id is saved.
        obtainData(1);
        return view;
    }

    private void initView(){
        rl_appoint_shelter= (RelativeLayout) view.findViewById(R.id.rl_appoint_shelter);
        lv_appoint= (XListView) view.findViewById(R.id.lv_appoint);
        lv_appoint.setPullRefreshEnable(true);
        // Load-more stays off until setData sees a full page of 10.
        lv_appoint.setPullLoadEnable(false);
        lv_appoint.setXListViewListener(this);
        adapter=new AppointAdapter(getActivity(), lists, new ReturnInterface() {
            @Override
            public void orderDetail(int index) {
                Intent intent=new Intent(getActivity(), LookAppointActivity.class);
                intent.putExtra("ID",lists.get(index).Id);
                intent.putExtra("Type",1);
                // Request code 1 is shared with the login screen; onActivityResult tells the two
                // apart only by result code.
                startActivityForResult(intent,1);
            }
        });
        lv_appoint.setAdapter(adapter);
        //刷新时间
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        lv_appoint.setRefreshTime(str);
    }

    private void obtainData(int PostMark){
        // PostMark 1 restarts from page one and empties the visible list at once. PostMark 2 keeps
        // PageIndex as setData left it, so the next page is fetched.
        if(PostMark==1){
            PageIndex=1;
            lists.clear();
            adapter.notifyDataSetChanged();
        }
        String url= "https://api.rental.example/api/HouseSee/GetMySeeList?PageIndex="+PageIndex+"&PageSize=10&status="
                +status;
        String time=""+System.currentTimeMillis();
        SharedPreferences share=getActivity().getSharedPreferences("user_config",Context.MODE_PRIVATE);
        String userId=share.getString("UserId","");
        String token=share.getString("Token","");
        // With no saved user id, the request is skipped and the login screen opens instead. A
        // successful login result then reloads page one through onActivityResult.
        if(userId!=null&&!userId.equals("")){
            progressDialog.show();
            OKHttpUtil.getUserHttp(url,handler,PostMark,time,userId,token);
        }else{
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(intent, 1);
        }
    }

    private void setData(String content){
        Gson gson=new Gson();
        AppointListBean appointListBean=gson.fromJson(content,AppointListBean.class);
        if(appointListBean!=null&&appointListBean.Success){
            List<AppointListBean.AppointData> appointDatas=appointListBean.Data;
            if(appointDatas!=null&&appointDatas.size()>0){
                // A page holding the full PageSize of 10 enables load-more, and a shorter page
                // disables it. Example: pages of 10 and then 4 rows leave PageIndex at 3 with
                // load-more off.
                if(appointDatas.size()==10){
                    lv_appoint.setPullLoadEnable(true);//展示加载更多选项
                }else{
                    lv_appoint.setPullLoadEnable(false);
                }
                lists.addAll(appointDatas);
                PageIndex++;
                adapter.notifyDataSetChanged();
            }else{
                lv_appoint.setPullLoadEnable(false);
            }
            // The overlay covers the list whenever no rows are held, including after a refresh
            // that returns nothing.
            if(lists.size()>0){
                rl_appoint_shelter.setVisibility(View.GONE);
            }else{
                rl_appoint_shelter.setVisibility(View.VISIBLE);
            }
        }else if(appointListBean!=null&&"Token_Invalid".equals(appointListBean.Error)){
            ToastHandler.shortShowToast(getActivity(),appointListBean.Message);
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onRefresh() {
        // onLoad stops the pull indicators and stamps the refresh time before the request is sent,
        // not when its reply arrives.
        onLoad();
        obtainData(1);
    }

    private void onLoad(){
        lv_appoint.stopRefresh();
        lv_appoint.stopLoadMore();
        lv_appoint.setRefreshTime("");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        lv_appoint.setRefreshTime(str);
    }

    @Override
    public void onLoadMore() {
        onLoad();
        obtainData(2);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==1&&resultCode==MyCityConfig.LOGING_CODE){
            obtainData(1);
        }else if(requestCode==2&&resultCode==1004){
            obtainData(1);
        }
        // This check is not chained to the ones above, so the appointment-return code reloads page
        // one whichever request code opened the returning screen.
        if(resultCode==MyIntegerConfig.APPOINT_RETURN_CODE){
            obtainData(1);
        }
    }
}
