/*
 * Shows the listings that the GetMyPublish endpoint returns for auditStatus=2, ten per page, in a
 * pull-to-refresh list that has a select-and-delete mode. onCreateView reads UserId and Token from
 * the user_config preferences and asks for page 1. housingData sends the request, or opens the
 * login screen when no user id is stored. The reply comes back to handler, which clears lists on a
 * first-page reply and then lets setData append rows and advance pageIndex. OneEvent posts and the
 * select-all box both go through isCheckEvent to change the selection mode.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.activity.HouseEditorOptionsActivity;
import quasabex.yixu.com.yizugong.activity.HousingDetailsActivity;
import quasabex.yixu.com.yizugong.activity.LoginActivity;
import quasabex.yixu.com.yizugong.adapter.HousingAdapter;
import quasabex.yixu.com.yizugong.base.BaseFragment;
import quasabex.yixu.com.yizugong.bean.HousingBean;
import quasabex.yixu.com.yizugong.event.OneEvent;
import quasabex.yixu.com.yizugong.interfaces.MyCityConfig;
import quasabex.yixu.com.yizugong.interfaces.ReturnInterface;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.view.XListView;

import com.google.gson.Gson;
import com.ypy.eventbus.EventBus;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class HouseThroughFragment extends BaseFragment implements XListView.IXListViewListener{

    RelativeLayout rl_housing_shelter;
    TextView tv_no_data;
    ImageView iv_no_data;
    LinearLayout ll_solicting_through;
    HousingAdapter adapter;
    XListView lv_my_solicting;
    /**
     * Passed to the adapter when it is created. Every change made here is followed by
     * notifyDataSetChanged, and the click callback indexes this list by the adapter's row
     * position.
     */
    List<HousingBean.HousingData> lists = new ArrayList<>();
    ProgressDialog progressDialog;
    /**
     * Next page to request. It starts at 1, is set back to 1 by each first-page load, and setData
     * adds one after each reply that parses to a non-null bean.
     */
    int pageIndex = 1;
    /**
     * Read from preferences in onCreateView and again after a login result. An empty value means
     * housingData sends nothing and opens the login screen instead.
     */
    String userId;
    String token;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView; while registered, OneEvent posts reach
        // onEventMainThread.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.frg_soliciting_housing , container, false);
        // initView must run before housingData, because housingData shows progressDialog and
        // initView is what creates it.
        initView(view);
        // Missing keys read as empty strings, so a user with nothing stored is sent to
        // LoginActivity by housingData.
        SharedPreferences share = getActivity().getSharedPreferences("user_config" , getActivity().MODE_PRIVATE);
        userId = share.getString("UserId", "");
        token = share.getString("Token", "");
        housingData(1);
        return view;
    }

    /**
     *
     * @param what 1为不分页 2为分页
     */
    private void housingData(int what) {
        // what==1 restarts at page 1. what==2 keeps pageIndex, which setData has already advanced; after
        // the first page loads it is 2, so load-more asks for PageIndex=2.
        if(what==1){
            pageIndex=1;
        }
        String url = "https://api.rental.example/api/HouseResources/GetMyPublish?PageIndex="+pageIndex+"&PageSize=10&auditStatus=2";
        String time = System.currentTimeMillis()+"";
        // Request code 3 links the login screen's result to onActivityResult, which reloads the id
        // and token and retries page 1.
        if(userId==null||userId.equals("")){
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(intent,3);
        }else{
            progressDialog.show();
            // what is passed on as the message's what, so the handler knows whether to clear the list or
            // append to it.
            OKHttpUtil.getUserHttp(url,handler,what,time,userId,token);
        }
    }

    private void initView(View view) {
        rl_housing_shelter = (RelativeLayout)view.findViewById(R.id.rl_housing_shelter);
        tv_no_data = (TextView)view.findViewById(R.id.tv_no_data);
        iv_no_data = (ImageView)view.findViewById(R.id.iv_no_data);
        progressDialog = new ProgressDialog(getActivity());
        ll_solicting_through = (LinearLayout)view.findViewById(R.id.ll_solicting_through);
        lv_my_solicting = (XListView) view.findViewById(R.id.lv_my_solicting);
        // The adapter reports a tapped row by position i. A row with DataState 0 opens the editor
        // with State=1, the house type under both HousingType and Type, and the id under Id. Any
        // other state opens the details screen with Type=1 and the id under HousingID.
        adapter = new HousingAdapter(getActivity(), lists, new ReturnInterface() {
            @Override
            public void orderDetail(int i) {
                HousingBean.HousingData data = lists.get(i);
                final int typeId = data.getHouseTypeId();
                int id = data.getId();
                int dataState = data.DataState;
                if(dataState==0){
                    Intent intent = new Intent(getActivity(), HouseEditorOptionsActivity.class);
                    intent.putExtra("HousingType",typeId);
                    intent.putExtra("Id",id);
                    intent.putExtra("State",1);
                    intent.putExtra("Type",typeId);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(getActivity(), HousingDetailsActivity.class);
                    intent.putExtra("HousingType",typeId);
                    intent.putExtra("HousingID",id);
                    intent.putExtra("Type",1);
                    startActivity(intent);
                }

            }
        });
        lv_my_solicting.setAdapter(adapter);
        lv_my_solicting.setXListViewListener(this);
        // Load-more stays off until setData receives a full page of 10 rows.
        lv_my_solicting.setPullLoadEnable(false);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        // The header first shows the time the view was built. java.sql.Date extends
        // java.util.Date, so SimpleDateFormat accepts it.
        lv_my_solicting.setRefreshTime(str);
        CheckBox check_all_solliciting = (CheckBox) view.findViewById(R.id.check_all_solliciting);
        // Checking the box marks every row 2 (selected), and unchecking it marks every row 1
        // (unselected). In both cases the edit bar stays shown.
        check_all_solliciting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    isCheckEvent(2);
                }else {
                    isCheckEvent(1);
                }
            }
        });
        Button btn_delete_solliciting = (Button) view.findViewById(R.id.btn_delete_solliciting);
        btn_delete_solliciting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the rows marked 2 from lists only. Stepping i back after a removal stops
                // the row that moved into slot i from being skipped: with marks [2, 1, 2] the loop
                // removes slot 0, keeps the 1, then removes the last row, leaving [1].
                for(int i=0;i<lists.size();i++){
                    if(lists.get(i).getIsCheck()==2){
                        lists.remove(i);
                        i--;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Called on the main thread for each OneEvent posted while registered. The event's type goes
     * straight to isCheckEvent, where any value other than 0, 1 or 2 changes nothing.
     */
    public void onEventMainThread(OneEvent event) {
        int type = event.getType();
        isCheckEvent(type);
    }

    /**
     * Sets the edit bar's visibility and one mark on every row together. Type 0 hides the bar and
     * sets every mark to 0; 1 shows it with every row at 1; 2 shows it with every row at 2, the
     * mark the delete button removes.
     */
    private void isCheckEvent(int type) {
        if(type==1) {
            ll_solicting_through.setVisibility(View.VISIBLE);
            int ssize = lists.size();
            for (int i = 0; i < ssize; i++) {
                lists.get(i).setIsCheck(1);
            }
            adapter.notifyDataSetChanged();
        }else if(type==0){
            ll_solicting_through.setVisibility(View.GONE);
            int ssize = lists.size();
            for (int i = 0; i < ssize; i++) {
                lists.get(i).setIsCheck(0);
            }
            adapter.notifyDataSetChanged();

        }else if(type == 2) {
            ll_solicting_through.setVisibility(View.VISIBLE);
            int ssize = lists.size();
            for (int i = 0; i < ssize; i++) {
                lists.get(i).setIsCheck(2);
            }
            adapter.notifyDataSetChanged();
        }
    }

    //下拉
    @Override
    public void onRefresh() {
        // onLoad runs right after the request is sent, not when the reply arrives, so the list's
        // pull indicators close at once while progressDialog covers the wait.
        housingData(1);
        onLoad();
    }

    //上啦
    @Override
    public void onLoadMore() {
        // Mode 2 keeps the pageIndex that setData already advanced, and it makes the handler
        // append rows instead of clearing them.
        housingData(2);
        onLoad();
    }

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
    /**
     * Parses one page and appends it to lists. pageIndex advances whenever the response parses to
     * a non-null bean, even if that page is empty.
     */
    private void setData(String content) {
        Gson gson = new Gson();
        HousingBean housingBean = gson.fromJson(content,HousingBean.class);
        if(housingBean!=null){
            List<HousingBean.HousingData> housingDatas = housingBean.getData();
            if(housingDatas!=null && housingDatas.size()>0){
                // Exactly 10 rows, the PageSize that was sent, means another page may exist, so
                // load-more is turned on. A shorter page or an empty one turns it off.
                if(housingDatas.size()==10){
                    lv_my_solicting.setPullLoadEnable(true);
                }else{
                    lv_my_solicting.setPullLoadEnable(false);
                }
                lists.addAll(housingDatas);
                adapter.notifyDataSetChanged();
            }else{
                lv_my_solicting.setPullLoadEnable(false);
            }
            pageIndex++;
        }
        // The empty-state views follow the whole list, not the last page. An empty later page
        // leaves the earlier rows shown, while an empty first-page reply, after the handler's
        // clear, leaves lists empty and shows them.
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

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this fragment.
     * msg.obj is cast straight to String, so the reply body must arrive as text.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(progressDialog!=null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            String content = (String)msg.obj;
            int what = msg.what;
            //1为不分页 2为分页
            switch (what){
                // Mode 1 clears lists and redraws before parsing, so the new first page replaces
                // the old rows; mode 2 only appends. Any other code is ignored, though the dialog
                // has already been dismissed.
                case 1:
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from the login screen with the login result code reloads the credentials
        // and page 1. Any other result leaves the stored values and the list as they were.
        if(requestCode==3 && resultCode==MyCityConfig.LOGING_CODE){
            SharedPreferences share = getActivity().getSharedPreferences("user_config" , getActivity().MODE_PRIVATE);
            userId = share.getString("UserId", "");
            token = share.getString("Token", "");
            housingData(1);
        }
    }
}
