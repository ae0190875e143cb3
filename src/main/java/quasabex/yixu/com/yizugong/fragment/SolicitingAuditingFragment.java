/*
 * Lists the logged-in user's published wanted entries with audit status 1, ten per page, in an
 * XListView with pull-to-refresh and load-more. Each request goes through OKHttpUtil with this
 * fragment's handler and a what code: 1 reloads, 2 loads the next page. handleMessage then clears
 * or appends, and setData parses the JSON with Gson, decides whether more pages may exist and
 * toggles the empty-state views. The shared lists field backs the adapter. A selection mode,
 * driven by the select-all checkbox or a TwoEvent from EventBus, gives every entry an isCheck
 * value that the delete button reads. Missing credentials redirect to login, and the login result
 * rereads them and reloads page 1.
 */
package quasabex.yixu.com.yizugong.fragment;

import android.app.Activity;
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
import quasabex.yixu.com.yizugong.activity.LoginActivity;
import quasabex.yixu.com.yizugong.activity.SolicitingDetailsActivity;
import quasabex.yixu.com.yizugong.adapter.SolicitingApapter;
import quasabex.yixu.com.yizugong.base.BaseFragment;
import quasabex.yixu.com.yizugong.bean.SolicitingListBean;
import quasabex.yixu.com.yizugong.event.TwoEvent;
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

public class SolicitingAuditingFragment extends BaseFragment implements XListView.IXListViewListener{
     XListView lv_my_solicting;
     SolicitingApapter adapter;
     /**
      * Shared by the adapter, the delete button and setData. It is always changed in place and the
      * adapter notified, never replaced, so the adapter keeps pointing at the same list.
      */
     List<SolicitingListBean.SolicitingData> lists = new ArrayList<>();
     String userId ;
     String token;
     /**
      * Starts at 1; the request fixes PageSize at 10.
      */
     int pageIndex = 1;
     ProgressDialog progressDialog;
     ImageView iv_no_data;
     RelativeLayout rl_housing_shelter;
     TextView tv_no_data;
     LinearLayout ll_solicting_through;
     @Nullable
     @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
         // Paired with unregister in onDestroyView. The fragment receives TwoEvent through
         // onEventMainThread.
         EventBus.getDefault().register(this);
         View view = inflater.inflate(R.layout.frg_soliciting_housing, container, false);
         initView(view);
         SharedPreferences share = getActivity().getSharedPreferences("user_config", Activity.MODE_PRIVATE);
         userId = share.getString("UserId","");
         token = share.getString("Token","");
         solicitingData(1);
         return view;
    }
     private void initView(View view) {
         rl_housing_shelter = (RelativeLayout) view.findViewById(R.id.rl_housing_shelter);
         tv_no_data = (TextView) view.findViewById(R.id.tv_no_data);
         iv_no_data = (ImageView) view.findViewById(R.id.iv_no_data);
         tv_no_data.setText("亲，目前没有你的审核中的");
         progressDialog = new ProgressDialog(getActivity());
         ll_solicting_through = (LinearLayout) view.findViewById(R.id.ll_solicting_through);
         // The callback's position indexes lists directly, so it assumes the adapter shows lists
         // in the same order.
         adapter = new SolicitingApapter(getActivity(), lists, new ReturnInterface() {
             @Override
             public void orderDetail(int position) {
                 SolicitingListBean.SolicitingData solicitingData = lists.get(position);
                 Intent inten = new Intent(getActivity(), SolicitingDetailsActivity.class);
                 inten.putExtra("SolicitingId", solicitingData.Id);
                 inten.putExtra("Address", solicitingData.Address);
                 inten.putExtra("TYPE", 2);
                 startActivity(inten);
             }
         });

         lv_my_solicting = (XListView) view.findViewById(R.id.lv_my_solicting);
         lv_my_solicting.setAdapter(adapter);
         lv_my_solicting.setXListViewListener(this);
         // Load-more stays off until setData sees a full page of 10.
         lv_my_solicting.setPullLoadEnable(false);

         // Shows the current time as the first refresh label; onLoad blanks it after the first
         // refresh or load.
         SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
         Date date = new Date(System.currentTimeMillis());
         String time = formatter.format(date);
         lv_my_solicting.setRefreshTime(time);

         CheckBox check_all_solliciting = (CheckBox)view.findViewById(R.id.check_all_solliciting);
         // Checked marks every entry 2 and unchecked marks every entry 1. Both keep the action bar
         // visible; only isCheckEvent(0) hides it.
         check_all_solliciting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
             @Override
             public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                 if(isChecked){
                     isCheckEvent(2);
                 }else{
                     isCheckEvent(1);
                 }
             }
         });

         Button btn_delete_solliciting = (Button) view.findViewById(R.id.btn_delete_solliciting);
         btn_delete_solliciting.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // Removes entries marked 2 in place, and i-- rechecks the index that the next
                 // element shifted into. For example, marks [2,2,1] remove index 0 twice and keep
                 // the 1. Only the in-memory list changes.
                 for (int i = 0; i < lists.size(); i++) {
                     if (lists.get(i).isCheck == 2) {
                         lists.remove(i);
                         i--;
                     }
                 }
                 adapter.notifyDataSetChanged();
             }
         });
     }

     /**
      * EventBus calls this on the main thread for each posted TwoEvent. The type is applied as is,
      * so values other than 0, 1 or 2 change nothing.
      */
     public void onEventMainThread(TwoEvent event) {
         int type = event.getType();
         isCheckEvent(type);
     }

     private void solicitingData(int what) {
         // 1 reloads from the first page, 2 fetches the next page
         if (what == 1) {
             pageIndex = 1;
         } else {
             pageIndex++;
         }
         // auditStatus=1 selects the entries this list shows; pageIndex has already been updated
         // above.
         String url = "https://api.rental.example/api/HouseResources/GetMyPublishWanted?PageIndex="+pageIndex+"&PageSize=10&auditStatus=1";
         long currentTimeMillis = System.currentTimeMillis();
         final String time = currentTimeMillis+"";
         progressDialog.show();
         if (userId != null && !userId.equals("")) {
             progressDialog.show();
             // handleMessage switches on the same what value, so 1 replaces the list and 2 appends
             // to it.
             OKHttpUtil.getUserHttp(url, handler, what, time,userId,token);
         }else {
             // Request code 1 matches the check in onActivityResult, which reloads once login
             // succeeds.
             Intent intent = new Intent(getActivity(), LoginActivity.class);
             startActivityForResult(intent, 1);
         }
     }

     /**
      * Sets isCheck on every entry to the given type. It shows the action bar for 1 and 2 and
      * hides it for 0, then notifies the adapter so the rows redraw with their new marks.
      */
     private void isCheckEvent( int type) {
        if (type==1) {
            ll_solicting_through.setVisibility(View.VISIBLE);
            final int len = lists.size();
            for (int i = 0; i < len; i++) {
                lists.get(i).isCheck = 1;
            }
            adapter.notifyDataSetChanged();
        }else if(type==0) {
            ll_solicting_through.setVisibility(View.GONE);
            final int len = lists.size();
            for (int i = 0; i < len; i++) {
                lists.get(i).isCheck = 0;
            }
            adapter.notifyDataSetChanged();
        } else if(type==2) {
            ll_solicting_through.setVisibility(View.VISIBLE);
            final int len = lists.size();
            for (int i = 0; i < len; i++) {
                lists.get(i).isCheck = 2;
            }
            adapter.notifyDataSetChanged();
        }
    }

     @Override
     public void onRefresh() {
        solicitingData(1);
        // onLoad runs right after the request is sent, so the refresh indicator stops without
        // waiting for the response.
        onLoad();
    }

     @Override
     public void onLoadMore() {
        solicitingData(2);
        onLoad();

    }

     /**
      * Stops both indicators. This does no harm when neither is running, which lets refresh,
      * load-more and the page-2 response all call it.
      */
     private void onLoad() {
        lv_my_solicting.stopRefresh();
        lv_my_solicting.stopLoadMore();
        lv_my_solicting.setRefreshTime("");

    }

     /**
      * The no-argument Handler binds to the Looper of the thread that constructs the fragment, and
      * handleMessage runs on that thread while it updates views and lists.
      */
     Handler handler = new Handler() {
         @Override
         public void handleMessage(Message msg) {
             super.handleMessage(msg);

             if (progressDialog != null) {
                 if (progressDialog.isShowing()) {
                     progressDialog.dismiss();
                 }
             }
             // msg.obj is cast to the response body String. Case 1 clears lists before parsing so
             // a reload does not duplicate rows, and case 2 appends; any other what value only
             // dismisses the dialog.
             String content = (String) msg.obj;
             int what = msg.what;
             switch (what) {
                 case 1:
                     lists.clear();
                     adapter.notifyDataSetChanged();
                     setData(content);
                     break;
                 case 2:
                     setData(content);
                     onLoad();
                     break;
             }

         }
     };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void setData(String content) {
        Gson gson = new Gson();
        // If Gson returns null, the append is skipped but the empty-state check below still runs.
        SolicitingListBean solicitingListBean = gson.fromJson(content, SolicitingListBean.class);
        if (solicitingListBean != null) {
            final List<SolicitingListBean.SolicitingData> solicitingDatas = solicitingListBean.Data;
            if (solicitingDatas != null && solicitingDatas.size() > 0) {
                // Only a full page of exactly 10 enables load-more. For example, page 1 returns 10
                // rows and enables it; page 2 returns 4, disables it and leaves 14 rows.
                if (solicitingDatas.size()==10){
                    lv_my_solicting.setPullLoadEnable(true);
                }else{
                    lv_my_solicting.setPullLoadEnable(false);
                }
                lists.addAll(solicitingDatas);
                adapter.notifyDataSetChanged();
            }else{
                // An empty or missing Data array also turns off further paging.
                lv_my_solicting.setPullLoadEnable(false);
            }
        }
        //空数据提示
        if(lists.size()>0){
            // The empty-state views follow the whole list, not just this page, so an empty later
            // page keeps the earlier rows on screen.
            rl_housing_shelter.setVisibility(View.GONE);
            tv_no_data.setVisibility(View.GONE);
            iv_no_data.setVisibility(View.GONE);
        }else{
            rl_housing_shelter.setVisibility(View.VISIBLE);
            tv_no_data.setVisibility(View.VISIBLE);
            iv_no_data.setVisibility(View.VISIBLE);
        }
    }

     @Override
     public void onActivityResult(int requestCode, int resultCode, Intent data) {
         super.onActivityResult(requestCode, resultCode, data);
         // Credentials are reread and page 1 reloaded only for request code 1 with result 1001.
         if (requestCode == 1 && resultCode == MyCityConfig.LOGING_CODE) {
             SharedPreferences share = getActivity().getSharedPreferences("user_config", Activity.MODE_PRIVATE);
             userId = share.getString("UserId", "");
             token = share.getString("Token","");
             // Reloading page 1 resets pageIndex and, through handler case 1, replaces whatever
             // the list held.
             solicitingData(1);
         }
     }
}
