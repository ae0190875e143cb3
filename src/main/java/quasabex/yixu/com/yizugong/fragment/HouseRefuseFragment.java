/*
 * Shows the signed-in user's own published listings, queried with auditStatus=3, ten per page in a
 * pull-to-refresh list. Credentials come from the user_config preferences in onCreateView and
 * again after login in onActivityResult. housingData then either issues the paged GET through
 * OKHttpUtil or opens LoginActivity. Replies arrive in the handler, which closes the progress
 * dialog and either replaces the list (code 1) or appends to it (code 2) through setData; setData
 * also advances pageIndex and toggles loading more. Selection lives in each row's isCheck and is
 * changed by OneEvent posts, the select-all box and the delete button.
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

/**
 * 我发布的房源：审核未通过
 */
public class HouseRefuseFragment extends BaseFragment implements XListView.IXListViewListener {
    /**
     * Shared with the adapter by reference, so changes need notifyDataSetChanged to show.
     */
    List<HousingBean.HousingData> lists = new ArrayList<>();
    HousingAdapter adapter;
    LinearLayout ll_solicting_through;// 全选和删除栏
    XListView lv_my_solicting;// ListView
    ProgressDialog progressDialog;
    /**
     * An empty userId, the preference default, sends the user to log in instead of making a
     * request.
     */
    String userId, token;
    // 请求页码  默认为1
    int pageIndex = 1;
    // 遮脸布局
    RelativeLayout rl_housing_shelter;
    TextView tv_no_data;// 暂无数据文字
    ImageView iv_no_data;// 暂无数据图片

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView. OneEvent posts switch the selection mode.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.frg_soliciting_housing, container, false);
        initView(view);
        //去缓存中取值
        SharedPreferences share = getActivity().getSharedPreferences("user_config", getActivity().MODE_PRIVATE);
        userId = share.getString("UserId", "");
        token = share.getString("Token", "");
        // Code 1 resets to page 1 and has the reply replace any rows.
        housingData(1);
        return view;
    }

    /**
     * 房源列表的网络请求
     */
    private void housingData(int what) {
        // Only a refresh resets paging; a load-more reuses the pageIndex left by setData.
        if (what == 1) {
            pageIndex = 1;
        }
        // setData compares replies against this page size of 10 to decide whether to enable
        // loading more.
        String urls = "https://api.house-rent.example/api/HouseResources/GetMyPublish?PageIndex=" + pageIndex + "&PageSize=10&auditStatus=3";
        // Current epoch milliseconds as a string, passed to getUserHttp alongside the credentials.
        String time = System.currentTimeMillis() + "";
        if (userId != null && !userId.equals("")) {// 判断是否登录过
            progressDialog.show();
            // The handler switches on the same what codes, selecting replace (1) or append (2).
            OKHttpUtil.getUserHttp(urls, handler, what, time, userId, token);
        } else {
            // 跳转到登录页面
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            // onActivityResult listens for request code 3 to retry after login.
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

        progressDialog = new ProgressDialog(getActivity());
        ll_solicting_through = (LinearLayout) view.findViewById(R.id.ll_solicting_through);
        lv_my_solicting = (XListView) view.findViewById(R.id.lv_my_solicting);
        adapter = new HousingAdapter(getActivity(), lists, new ReturnInterface() {
            @Override
            public void orderDetail(int position) {

                // Every row opens the details screen with Type 3, whatever its state.
                HousingBean.HousingData data = lists.get(position);
                int houseTypeId = data.getHouseTypeId();
                int id = data.getId();
                Intent intent = new Intent(getActivity(), HousingDetailsActivity.class);
                intent.putExtra("HousingType", houseTypeId);
                intent.putExtra("HousingID", id);
                intent.putExtra("Type", 3);
                startActivity(intent);
            }
        });
        lv_my_solicting.setAdapter(adapter);
        lv_my_solicting.setXListViewListener(this);
        // Stays disabled until a full page arrives.
        lv_my_solicting.setPullLoadEnable(false);

        // 获取当前时间
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        // Shows the creation time as the last refresh time until onLoad blanks it.
        lv_my_solicting.setRefreshTime(str);

        // 全选按钮
        CheckBox check_all_solliciting = (CheckBox) view.findViewById(R.id.check_all_solliciting);
        check_all_solliciting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {//选中
                    // Checked marks every row 2 and unchecked marks every row 1. The bar stays
                    // visible either way; only type 0 hides it.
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
        int type = oneEvent.getType();
        // Types other than 0, 1 and 2 match no branch in isCheckEvent and change nothing.
        isCheckEvent(type);
    }

    /**
     * 根据不同的type值相应不同的内容
     * 1 删除全选按钮可见,每个条目的选择按钮为未选中的状态
     * 0 每个条目的选择按钮显示为默认状态
     * 2 删除全选按钮可见,每个条目的选择按钮为选中的状态
     */
    private void isCheckEvent(int type) {
        // Each branch applies one isCheck value to every loaded row and redraws once.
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
        // Page 1 is requested, and the handler clears the list before parsing the reply.
        housingData(1);
        onLoad();
    }

    @Override
    public void onLoadMore() {
        // Requests pageIndex, which setData already moved past the last page received.
        housingData(2);
        // onLoad follows at once instead of waiting for the handler.
        onLoad();
    }

    /**
     * 停止刷新和加载
     */
    private void onLoad() {
        lv_my_solicting.stopRefresh();
        lv_my_solicting.stopLoadMore();
        lv_my_solicting.setRefreshTime("");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the register in onCreateView, so events stop once the views are destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 解析数据 并且填充控件
     *
     * @param content 接口返回的数据
     */
    private void setData(String content) {
        Gson gson = new Gson();
        // A null bean skips paging and the load toggle, but the empty-state views are still
        // updated.
        HousingBean housingBean = gson.fromJson(content, HousingBean.class);
        if (housingBean != null) {
            List<HousingBean.HousingData> housingDatas = housingBean.getData();
            if (housingDatas != null && housingDatas.size() > 0) {
                // Only an exactly full page enables loading more: page 3 returning 4 rows turns it
                // off, so no further load-more is offered.
                if (housingDatas.size() == 10) {
                    lv_my_solicting.setPullLoadEnable(true);
                } else {
                    lv_my_solicting.setPullLoadEnable(false);
                }
                lists.addAll(housingDatas);
                adapter.notifyDataSetChanged();
            } else {
                lv_my_solicting.setPullLoadEnable(false);
            }
            // Incremented after any non-null bean, even one with no rows, so the next load-more
            // asks for the following page.
            pageIndex++;
        }
        // Decided from the whole list, so an empty later page leaves earlier rows on screen.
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
        // Only the login request returning MyCityConfig.LOGING_CODE reloads credentials and
        // refreshes.
        if (requestCode == 3 && resultCode == MyCityConfig.LOGING_CODE) {
            //去缓存中取值
            SharedPreferences share = getActivity().getSharedPreferences("user_config", getActivity().MODE_PRIVATE);
            userId = share.getString("UserId", "");
            token = share.getString("Token", "");
            housingData(1);
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Closed before the switch, so it closes for any code.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            String content = (String) msg.obj;
            int what = msg.what;
            // Codes other than 1 and 2 are ignored and leave the list untouched.
            switch (what) {
                case 1:// 刷新完成做的操作
                    // Cleared before parsing, so a refresh that yields nothing shows the empty
                    // state rather than stale rows.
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
