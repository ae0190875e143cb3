/*
 * Lists the logged-in agent's own house listings in a pull-to-refresh XListView, ten per page.
 * housingData(1) resets to page one, and the handler clears the list before appending.
 * housingData(2) requests the current pageIndex, and the handler appends. setData parses each
 * page, enables load-more only for a full page, advances pageIndex and toggles the empty-state
 * cover. Without a stored user id, LoginActivity is opened instead of sending a request, and
 * onActivityResult reloads page one when it returns with the login code. Tapping a row opens
 * HousingDetailsActivity for that listing.
 */
package quasabex.yixu.com.yizugong.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.adapter.HousingAdapter;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.bean.HousingBean;
import quasabex.yixu.com.yizugong.interfaces.MyCityConfig;
import quasabex.yixu.com.yizugong.interfaces.ReturnInterface;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.view.XListView;

import com.google.gson.Gson;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：经纪人我的房源管理
 */

public class AgentManageActivity extends BaseActivity implements XListView.IXListViewListener {
    XListView lv_agent_manage;

    /**
     * Passed to HousingAdapter and never reassigned. The shown code only clears it or appends to
     * it in place, calling notifyDataSetChanged after each change.
     */
    List<HousingBean.HousingData> lists = new ArrayList<HousingBean.HousingData>();
    HousingAdapter adapter;
    SimpleDateFormat formatter;
    /**
     * Next page to request. It is reset to 1 on refresh and incremented by setData after each
     * parsed reply.
     */
    int pageIndex = 1;
    RelativeLayout rl_housing_shelter;
    String userId;
    String token;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            String content = (String) msg.obj;
            int what = msg.what;
            switch (what) {
                // Refresh: old rows are dropped before the new first page is appended, so rows are
                // not duplicated.
                case 1:
                    lists.clear();
                    adapter.notifyDataSetChanged();
                    setData(content);
                    break;
                // Load more: the new page is appended to the rows already shown.
                case 2:
                    setData(content);
                    break;
            }
        }
    };
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_manage);
        initTitle();
        initView();
        setUserId();
        // Runs after setUserId so that the login check in housingData sees the stored credentials.
        housingData(1);
    }

    private void initTitle() {
        View rl_housing = findViewById(R.id.title_manage);
        ImageButton image_return = (ImageButton) rl_housing.findViewById(R.id.image_return);
        image_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("房源管理");
    }

    private void initView() {
        lv_agent_manage = (XListView) findViewById(R.id.lv_agent_manage);
        adapter = new HousingAdapter(this, lists, new ReturnInterface() {
            @Override
            public void orderDetail(int index) {
                // The adapter passes a row position into lists. The extras give
                // HousingDetailsActivity the house type and id, plus the fixed values Type 3 and
                // roleType 1.
                HousingBean.HousingData data = lists.get(index);
                int typeId = data.getHouseTypeId();
                int id = data.getId();
                Intent intent = new Intent(AgentManageActivity.this, HousingDetailsActivity.class);
                intent.putExtra("HousingType", typeId);
                intent.putExtra("HousingID", id);
                intent.putExtra("Type", 3);
                intent.putExtra("roleType", 1);
                startActivity(intent);
            }
        });
        lv_agent_manage.setAdapter(adapter);
        lv_agent_manage.setXListViewListener(this);
        // Load-more stays off until setData receives a full page.
        lv_agent_manage.setPullLoadEnable(false);

        formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // java.sql.Date extends java.util.Date, so the formatter prints the current date and time
        // here.
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        lv_agent_manage.setRefreshTime(str);

        rl_housing_shelter = (RelativeLayout) findViewById(R.id.rl_housing_shelter);

        progressDialog = new ProgressDialog(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return carrying MyCityConfig.LOGING_CODE reloads the credentials and page one;
        // requestCode is not checked.
        if (resultCode == MyCityConfig.LOGING_CODE) {//登录之后返回
            setUserId();
            housingData(1);
        }
    }

    /**
     * 获取userId
     */
    private void setUserId() {
        SharedPreferences share = getSharedPreferences("user_config", Context.MODE_PRIVATE);
        userId = share.getString("UserId", "");
        token = share.getString("Token", "");
    }

    @Override
    public void onRefresh() {
        housingData(1);
        // onLoad runs right after the request is sent, so the list's pull indicators stop before
        // the reply arrives; the progress dialog covers the wait.
        onLoad();
    }

    @Override
    public void onLoadMore() {
        housingData(2);
        onLoad();
    }

    private void onLoad() {
        lv_agent_manage.stopRefresh();
        lv_agent_manage.stopLoadMore();
        lv_agent_manage.setRefreshTime("");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        lv_agent_manage.setRefreshTime(str);
    }

    /**
     * 房源数据
     *
     * @param what 1 刷新，2 加载更多
     */
    private void housingData(int what) {
        if (what == 1) {
            // Only a refresh resets the page. Load-more keeps the pageIndex that setData has
            // already advanced.
            pageIndex = 1;
        }
        String url = "https://api.rental-app.example/api/HouseResources/GetAgentHouse?PageIndex=" + pageIndex + "&PageSize=10";
        String time = System.currentTimeMillis() + "";
        // Without a user id, no request is sent and no dialog is shown; onActivityResult retries
        // after login.
        if (userId == null || userId.equals("")) {
            Intent login = new Intent(this, LoginActivity.class);
            startActivityForResult(login, 3);
        } else {
            progressDialog.show();
            OKHttpUtil.getUserHttp(url, handler, what, time, userId, token);
        }
    }

    private void setData(String content) {
        Gson gson = new Gson();
        HousingBean housingBean = gson.fromJson(content, HousingBean.class);
        // A null bean skips the paging update, but the cover check below still runs.
        if (housingBean != null) {
            List<HousingBean.HousingData> housingDatas = housingBean.getData();
            if (housingDatas != null && housingDatas.size() > 0) {
                // Exactly 10 rows, the PageSize in the URL, means more may follow, so load-more is
                // enabled. A page of 7 disables it.
                if (housingDatas.size() == 10) {
                    lv_agent_manage.setPullLoadEnable(true);
                } else {
                    lv_agent_manage.setPullLoadEnable(false);
                }
                lists.addAll(housingDatas);
                adapter.notifyDataSetChanged();
            } else {
                lv_agent_manage.setPullLoadEnable(false);
            }
            // Advanced even when the page is empty or short. For example, after page 3 returns 4
            // rows, pageIndex becomes 4.
            pageIndex++;
        }
        // The cover shows whenever the list is empty after this reply, for example when a refresh
        // returns no rows.
        if (lists.size() > 0) {
            rl_housing_shelter.setVisibility(View.GONE);
        } else {
            rl_housing_shelter.setVisibility(View.VISIBLE);
        }
    }
}
