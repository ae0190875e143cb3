/*
 * Shows the wallet transaction history in a pull-to-refresh list, ten records per page. obtainData
 * builds a paged request whose mode (1 refresh, 2 load more) is also the Handler message what, so
 * the reply knows whether to replace or append rows. PageIndex is shared state: refresh resets it
 * to 1 and every successful page advances it. A token-invalid reply opens the login screen, and a
 * successful login reloads credentials and refreshes from page 1.
 */
package quasabex.yixu.com.yizugong.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.bean.PayRecordBean;
import quasabex.yixu.com.yizugong.interfaces.MyCityConfig;
import quasabex.yixu.com.yizugong.network.HttpConfig;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.utility.TimeUtil;
import quasabex.yixu.com.yizugong.utility.ToastHandler;
import quasabex.yixu.com.yizugong.view.XListView;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 钱包流水，分页显示
 */
public class PayRecordActivity extends BaseActivity implements XListView.IXListViewListener {

    XListView lv_pay_record;
    SimpleAdapter adapter;
    /**
     * Backing list shared with the adapter; rows are changed in place and the adapter is then
     * notified.
     */
    List<Map<String, String>> lists = new ArrayList<Map<String, String>>();
    int PageIndex;
    String userId, token;
    /**
     * Used only for the last-refreshed time shown on the list header.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_record);
        ImageButton image_return = (ImageButton) findViewById(R.id.image_return);
        image_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("交易记录");

        lv_pay_record = (XListView) findViewById(R.id.lv_pay_record);
        adapter = new SimpleAdapter(this, lists, android.R.layout.simple_list_item_2,
                new String[]{"Name", "PayTime"}, new int[]{android.R.id.text1, android.R.id.text2});
        lv_pay_record.setAdapter(adapter);
        lv_pay_record.setXListViewListener(this);
        // Load-more stays off until a full page has arrived.
        lv_pay_record.setPullLoadEnable(false);
        lv_pay_record.setRefreshTime(formatter.format(new Date()));

        SharedPreferences share = getSharedPreferences("user_config", MODE_PRIVATE);
        userId = share.getString("UserId", "");
        token = share.getString("Token", "");
        obtainData(1);
    }

    /**
     * @param what 1 刷新，2 加载更多
     */
    private void obtainData(int what) {
        if (what == 1) {
            PageIndex = 1;
        }
        // Because mode 2 does not reset PageIndex, load-more asks for the page after the last one
        // loaded, e.g. "PageIndex=2&PageSize=10" after the first page.
        String url = HttpConfig.MY_URL + HttpConfig.PAY_RECORD + "PageIndex=" + PageIndex + "&PageSize=10";
        // Mode is passed as the message what, so it must never be 0, which the handler reserves
        // for network failure.
        OKHttpUtil.getUserHttp(url, handler, what, TimeUtil.getTime(), userId, token);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                ToastHandler.shortShowToast(PayRecordActivity.this, "网络连接异常，请检查网络");
                return;
            }
            try {
                PayRecordBean bean = new Gson().fromJson((String) msg.obj, PayRecordBean.class);
                if (bean.Success) {
                    if (msg.what == 1) {
                        // Only a refresh clears old rows; load-more appends to them.
                        lists.clear();
                    }
                    List<PayRecordBean.PayRecordData> datas = bean.Data;
                    if (datas != null) {
                        for (PayRecordBean.PayRecordData data : datas) {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("Name", data.Name + "  ￥" + data.Payments);
                            map.put("PayTime", data.PayTime);
                            lists.add(map);
                        }
                    }
                    //满一页才可加载更多
                    lv_pay_record.setPullLoadEnable(datas != null && datas.size() == 10);
                    // Advances after every successful page. For example, a refresh sets 1 and 10
                    // rows make it 2 and enable load-more; then 4 more rows make it 3 and disable
                    // load-more.
                    PageIndex++;
                    adapter.notifyDataSetChanged();
                } else if ("Token_Invalid".equals(bean.Error)) {
                    // Request code 1 comes back to onActivityResult, which refreshes once the
                    // login result arrives.
                    startActivityForResult(new Intent(PayRecordActivity.this, LoginActivity.class), 1);
                } else {
                    ToastHandler.shortShowToast(PayRecordActivity.this, bean.Message);
                }
            } catch (Exception e) {
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == MyCityConfig.LOGING_CODE) {
            SharedPreferences share = getSharedPreferences("user_config", MODE_PRIVATE);
            userId = share.getString("UserId", "");
            token = share.getString("Token", "");
            // After a successful login the stored credentials are re-read and the list reloads
            // from page 1.
            obtainData(1);
        }
    }

    @Override
    public void onRefresh() {
        obtainData(1);
        // The indicators are reset right after the request is sent, not when its reply arrives.
        onLoad();
    }

    @Override
    public void onLoadMore() {
        obtainData(2);
        onLoad();
    }

    private void onLoad() {
        lv_pay_record.stopRefresh();
        lv_pay_record.stopLoadMore();
        // Stamps the header with the current time after each refresh or load-more.
        lv_pay_record.setRefreshTime(formatter.format(new Date()));
    }
}
