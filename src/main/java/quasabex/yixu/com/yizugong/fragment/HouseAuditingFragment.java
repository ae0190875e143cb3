/*
 * Shows the signed-in user's own published listings, queried with auditStatus=1, ten at a time in
 * a pull-to-refresh list. onCreateView reads UserId and Token from the user_config preferences and
 * calls housingData, which either sends a paged GET through OKHttpUtil with this fragment's
 * handler or opens LoginActivity; onActivityResult retries after login. The handler dismisses the
 * progress dialog and routes the reply by its what code: 1 clears the list before setData, and 2
 * appends. lists is shared with the adapter, and OneEvent posts, the select-all box and the delete
 * button all rewrite each row's isCheck on it before a redraw.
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
import quasabex.yixu.com.yizugong.utility.LogUtil;
import quasabex.yixu.com.yizugong.utility.TimeUtil;
import quasabex.yixu.com.yizugong.view.XListView;

import com.google.gson.Gson;
import com.ypy.eventbus.EventBus;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 我发布的房源：审核中
 */
public class HouseAuditingFragment extends BaseFragment implements XListView.IXListViewListener {
    /**
     * Backing rows for the adapter, which is built on this same list, so every change here shows
     * only after notifyDataSetChanged.
     */
    List<HousingBean.HousingData> lists = new ArrayList<>();
    HousingAdapter adapter;
    LinearLayout ll_solicting_through;// 全选和删除栏
    XListView lv_my_solicting;// ListView
    RelativeLayout rl_housing_shelter;// 没有数据的时候遮脸布局
    TextView tv_no_data;// 暂无数据文字
    ImageView iv_no_data;// 暂无数据图片
    ProgressDialog progressDialog;
    /**
     * Both default to an empty string when the preference is missing, and an empty userId is
     * treated as not logged in.
     */
    String userId, token;
    // 请求页码  默认为1
    int pageIndex = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView. OneEvent posts drive the selection mode
        // through isCheckEvent.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.frg_soliciting_housing, container, false);
        initView(view);
        //去缓存中取值
        SharedPreferences share = getActivity().getSharedPreferences("user_config", getActivity().MODE_PRIVATE);
        userId = share.getString("UserId", "");
        token = share.getString("Token", "");
        // Code 1 starts from page 1 and makes the reply replace the list.
        housingData(1);
        return view;
    }

    /**
     * 房源列表的网络请求
     */
    private void housingData(int what) {
        // Code 1 is a refresh, so paging restarts; code 2 keeps the pageIndex that setData
        // advanced.
        if (what == 1) {
            pageIndex = 1;
        }
        // The page size of 10 must match the full-page check in setData, which decides whether
        // more pages can be loaded.
        String urls = "https://api.house-rent.example/api/HouseResources/GetMyPublish?PageIndex=" + pageIndex + "&PageSize=10&auditStatus=1";
        String time = TimeUtil.getTime();
        if (userId != null && !userId.equals("")) {// 判断是否登录过
            progressDialog.show();
            // The handler switches on the same codes it reads back as msg.what: 1 replaces the
            // list and 2 appends to it.
            OKHttpUtil.getUserHttp(urls, handler, what, time, userId, token);
        } else {
            // 跳转到登录页面
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            // Request code 3 is what onActivityResult checks before reloading credentials and
            // refreshing.
            startActivityForResult(intent, 3);
        }
    }

    /**
     * 初始化控件
     *
     * @param view 根布局
     */
    private void initView(View view) {
        rl_housing_shelter = (RelativeLayout) view.findViewById(R.id.rl_housing_shelter);
        tv_no_data = (TextView) view.findViewById(R.id.tv_no_data);
        iv_no_data = (ImageView) view.findViewById(R.id.iv_no_data);

        // Created before any request can be made, because housingData shows it and the handler
        // dismisses it.
        progressDialog = new ProgressDialog(getActivity());
        ll_solicting_through = (LinearLayout) view.findViewById(R.id.ll_solicting_through);
        lv_my_solicting = (XListView) view.findViewById(R.id.lv_my_solicting);
        adapter = new HousingAdapter(getActivity(), lists, new ReturnInterface() {
            @Override
            public void orderDetail(int position) {
                // position indexes into lists, the same list the adapter draws from.
                HousingBean.HousingData data = lists.get(position);
                int houseTypeId = data.getHouseTypeId();
                int id = data.getId();
                int state = data.DataState;
                // A DataState of 0 opens the editor with the row's type, id, intention and
                // enterprise id; any other state opens the details screen with Type 2.
                if (state == 0) {// 草稿
                    Intent intent = new Intent(getActivity(), HouseEditorOptionsActivity.class);
                    intent.putExtra("HousingType", houseTypeId);
                    intent.putExtra("Id", id);
                    intent.putExtra("State", 1);
                    intent.putExtra("Type", houseTypeId);
                    intent.putExtra("Intention", data.getIntention());
                    intent.putExtra("EnterpriseId", data.EnterpriseId);
                    startActivity(intent);
                } else {// 审核
                    Intent intent = new Intent(getActivity(), HousingDetailsActivity.class);
                    intent.putExtra("HousingType", houseTypeId);
                    intent.putExtra("HousingID", id);
                    intent.putExtra("Type", 2);
                    startActivity(intent);
                }
            }
        });
        lv_my_solicting.setAdapter(adapter);
        lv_my_solicting.setXListViewListener(this);
        // Loading more stays off until setData receives a full page.
        lv_my_solicting.setPullLoadEnable(false);

        // 获取当前时间
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        // Shows the creation time as the last refresh time; onLoad later blanks it.
        lv_my_solicting.setRefreshTime(str);

        // 全选按钮
        CheckBox check_all_solliciting = (CheckBox) view.findViewById(R.id.check_all_solliciting);
        check_all_solliciting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {//选中
                    // Both branches keep the selection bar visible: checking marks every row 2,
                    // and unchecking marks every row 1.
                    isCheckEvent(2);
                } else {
                    isCheckEvent(1);
                }
            }
        });
        // 删除按钮
        Button btn_delete_solliciting = (Button) view.findViewById(R.id.btn_delete_solliciting);
        btn_delete_solliciting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 删除事件
                for (int i = 0; i < lists.size(); i++) {
                    if (lists.get(i).getIsCheck() == 2) {
                        lists.remove(i);
                        i--;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * EventBus的接收事件
     */
    public void onEventMainThread(OneEvent oneEvent) {
        // The event type goes straight to isCheckEvent, so any type other than 0, 1 or 2 changes
        // nothing.
        int type = oneEvent.getType();
        isCheckEvent(type);
    }

    /**
     * 根据不同的type值相应不同的内容
     * 1 删除全选按钮可见,每个条目的选择按钮为未选中的状态
     * 0 每个条目的选择按钮显示为默认状态
     * 2 删除全选按钮可见,每个条目的选择按钮为选中的状态
     */
    private void isCheckEvent(int type) {
        // Each branch sets the bar's visibility, stamps the same isCheck value on every loaded
        // row, and then redraws once.
        if (type == 1) {// 全不选
            ll_solicting_through.setVisibility(View.VISIBLE);
            int size = lists.size();
            for (int i = 0; i < size; i++) {
                lists.get(i).setIsCheck(1);
            }
            adapter.notifyDataSetChanged();
        } else if (type == 0) {// 默认显示的状态
            ll_solicting_through.setVisibility(View.GONE);
            int size = lists.size();
            for (int i = 0; i < size; i++) {
                lists.get(i).setIsCheck(0);
            }
            adapter.notifyDataSetChanged();
        } else if (type == 2) {// 全选
            ll_solicting_through.setVisibility(View.VISIBLE);
            int size = lists.size();
            for (int i = 0; i < size; i++) {
                lists.get(i).setIsCheck(2);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        // Restarts at page 1; the reply replaces the list in the handler.
        housingData(1);
        // Runs right after housingData returns, independent of when the reply reaches the handler.
        onLoad();
    }

    @Override
    public void onLoadMore() {
        // Uses the current pageIndex, which setData has already advanced past the last page
        // received.
        housingData(2);
        onLoad();
    }

    /**
     * 停止刷新和加载
     */
    private void onLoad() {
        // Both indicators are stopped whichever gesture started the request.
        lv_my_solicting.stopRefresh();
        lv_my_solicting.stopLoadMore();
        lv_my_solicting.setRefreshTime("");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matching the register in onCreateView keeps events from reaching a fragment whose views
        // are gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 解析数据 并且填充控件
     *
     * @param content 接口返回的数据
     */
    private void setData(String content) {
        Gson gson = new Gson();
        // When parsing yields null, pageIndex and the load toggle are left unchanged, but the
        // empty-state check below still runs.
        HousingBean housingBean = gson.fromJson(content, HousingBean.class);
        if (housingBean != null) {
            List<HousingBean.HousingData> housingDatas = housingBean.getData();
            if (housingDatas != null && housingDatas.size() > 0) {
                // A full page of 10 means more may exist, so pull-to-load is enabled. For example,
                // page 1 returning 10 rows turns loading on and pageIndex becomes 2. A page of 7
                // rows turns it off.
                if (housingDatas.size() == 10) {
                    lv_my_solicting.setPullLoadEnable(true);
                } else {
                    lv_my_solicting.setPullLoadEnable(false);
                }
                // Appends; the refresh path has already cleared lists in the handler.
                lists.addAll(housingDatas);
                adapter.notifyDataSetChanged();
            } else {
                lv_my_solicting.setPullLoadEnable(false);
            }
            // Advances whenever parsing produced a bean, even if the page came back empty.
            pageIndex++;
        }
        // Empty-state views depend on the whole list, not on this page: a refresh with no rows
        // shows them, while an empty later page keeps earlier rows visible.
        if (lists.size() > 0) {
            rl_housing_shelter.setVisibility(View.GONE);
            tv_no_data.setVisibility(View.GONE);
            iv_no_data.setVisibility(View.GONE);
        } else {
            rl_housing_shelter.setVisibility(View.VISIBLE);
            tv_no_data.setVisibility(View.VISIBLE);
            iv_no_data.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 接收Activity的返回结果
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        接收到的数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for the login request that carries MyCityConfig.LOGING_CODE triggers a
        // reload.
        if (requestCode == 3 && resultCode == MyCityConfig.LOGING_CODE) {
            //去缓存中取值
            SharedPreferences share = getActivity().getSharedPreferences("user_config", getActivity().MODE_PRIVATE);
            userId = share.getString("UserId", "");
            token = share.getString("Token", "");
            housingData(1);
        }
    }

    /**
     * Bound to the looper of the thread that constructs the fragment; network replies reach the
     * views through handleMessage.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissed first, so the dialog closes whichever code arrives.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            LogUtil.LogI("" + msg.obj);
            // The cast expects the response body as a String in msg.obj.
            String content = (String) msg.obj;
            int what = msg.what;
            switch (what) {
                case 1:// 刷新完成做的操作
                    // Clearing and redrawing before setData means a refresh whose parse yields
                    // null still ends with an empty list and the empty-state views.
                    lists.clear();
                    adapter.notifyDataSetChanged();
                    setData(content);
                    break;
                case 2:// 加载完成数据解析
                    setData(content);
                    break;
            }
        }
    };
}
