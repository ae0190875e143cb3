/*
 * Runs a keyword search over wanted-to-rent requests with paged results, using the same layout,
 * popup and paging flow as the house search. A search click resets the page and clears the list,
 * obtainData issues the GET, and the Handler appends each returned page to the housings list
 * shared with SolicitingApapter. Load-more requests the next page with the same keywords and type.
 * Tapping an item opens the request's details screen for a result.
 */
package quasabex.yixu.com.yizugong.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.adapter.SolicitingApapter;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.bean.SolicitingListBean;
import quasabex.yixu.com.yizugong.interfaces.MyConfig;
import quasabex.yixu.com.yizugong.interfaces.ReturnInterface;
import quasabex.yixu.com.yizugong.interfaces.SwitchInterface;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.utility.MyUtils;
import quasabex.yixu.com.yizugong.utility.PopupWindowUtil;
import quasabex.yixu.com.yizugong.utility.TimeUtil;
import quasabex.yixu.com.yizugong.utility.ToastHandler;
import quasabex.yixu.com.yizugong.view.XListView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 求租搜索页面
 */
public class SearchSolicitingActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    /**
     * Read afresh by every request, so the keywords for load-more are whatever the box holds at
     * that moment.
     */
    EditText ed_search;
    TextView tv_search_type;
    RelativeLayout rl_search;
    /**
     * Result list; refresh is always disabled, while load-more is enabled only after a full page
     * arrives.
     */
    XListView lv_search_housing;

    SolicitingApapter adapter;

    //房源数据请求页数
    int PageIndex = 1;

    //查询类别
    private int housType = 0;

    /**
     * Backing list for the adapter; the handler appends to it and bt_search clears it.
     */
    List<SolicitingListBean.SolicitingData> housings = new ArrayList<SolicitingListBean.SolicitingData>();

    ProgressDialog progressDialog;

    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog may be absent if a reply arrives before onCreate finishes, hence the null
            // check.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            int what = msg.what;
            String content = (String) msg.obj;
            switch (what) {
                case 1:
                    Gson gson = new Gson();
                    SolicitingListBean bean = gson.fromJson(content, SolicitingListBean.class);
                    // An unsuccessful or unparsable reply leaves the list unchanged and shows no
                    // message.
                    if (bean == null || !bean.Success) {

                    } else {
                        List<SolicitingListBean.SolicitingData> hous = bean.Data;
                        // No results: the rl_search view becomes visible while earlier pages stay
                        // in the list.
                        if (hous == null || hous.size() <= 0) {
                            rl_search.setVisibility(View.VISIBLE);
                        } else {
                            rl_search.setVisibility(View.GONE);
                            housings.addAll(hous);
                            // PageSize is 10 in the URL; a reply with 4 items turns load-more off,
                            // one with 10 leaves it on.
                            if (hous.size() < 10) {
                                lv_search_housing.setPullLoadEnable(false);
                            } else {
                                lv_search_housing.setPullLoadEnable(true);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // Advances after every case 1 reply, so the next load-more asks for the
                    // following page.
                    PageIndex++;
                    break;
                default:
                    break;
            }

        }

    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco must be initialized before any of its views are inflated or used by the adapter.
        Fresco.initialize(this);
        setContentView(R.layout.activity_search);
        progressDialog = new ProgressDialog(this);
        initView();
    }

    private void initView() {
        tv_search_type = (TextView) findViewById(R.id.tv_search_type);
        tv_search_type.setOnClickListener(this);
        ed_search = (EditText) findViewById(R.id.ed_search);
        Button bt_search = (Button) findViewById(R.id.bt_search);
        bt_search.setOnClickListener(this);
        ImageView iv_search_return = (ImageView) findViewById(R.id.iv_search_return);
        iv_search_return.setOnClickListener(this);
        rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        lv_search_housing = (XListView) findViewById(R.id.lv_search_housing);
        adapter = new SolicitingApapter(this, housings, new ReturnInterface() {

            @Override
            public void orderDetail(int index) {

                Intent intent = new Intent(SearchSolicitingActivity.this,
                        SolicitingDetailsActivity.class);
                // The position from the adapter indexes housings directly, so the list must not
                // change between display and tap.
                SolicitingListBean.SolicitingData data = housings.get(index);
                intent.putExtra("SolicitingId", data.Id);
                // A null address is replaced by the text "空" so the details screen always receives
                // an Address extra.
                if (data.Address != null) {
                    intent.putExtra("Address", data.Address);
                } else {
                    intent.putExtra("Address", "空");
                }
                // Started with request code 1 so a result can come back from the details screen.
                startActivityForResult(intent, 1);
            }
        });
        lv_search_housing.setAdapter(adapter);
        lv_search_housing.setXListViewListener(this);
        lv_search_housing.setPullLoadEnable(false);
        lv_search_housing.setPullRefreshEnable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search_return:
                finish();
                break;
            case R.id.tv_search_type:
                //房屋切换房源
                int width = MyUtils.dip2px(this, 52);
                int height = MyUtils.dip2px(this, 280);
                // Reuses popup type 9; housType - 1 is the index currently selected, or -1 when no
                // type was picked.
                PopupWindowUtil.switchWindown2(width, height, 9, this,
                        tv_search_type, housType - 1, new MyInterface());
                break;
            case R.id.bt_search:
                // A new search starts over: page 1, an empty list and a refreshed adapter, then
                // the first fetch.
                PageIndex = 1;
                housings.clear();
                adapter.notifyDataSetChanged();
                obtainData(1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Pull-refresh is disabled, so this only stops the list's indicators.
        onLoad();
    }

    @Override
    public void onLoadMore() {
        onLoad();
        // Requests the page that PageIndex now holds, one past the last reply received.
        obtainData(1);
    }

    /**
     * Stops both list indicators and clears the refresh time label, whatever triggered the load.
     */
    private void onLoad() {
        lv_search_housing.stopRefresh();
        lv_search_housing.stopLoadMore();
        lv_search_housing.setRefreshTime("");
    }

    //下载房源数据
    private void obtainData(int what) {
        String keyWords = ed_search.getText().toString().trim();
        // An empty keyword shows a toast and returns before the dialog appears, so load-more with
        // a cleared box fetches nothing.
        if (keyWords == null || keyWords.equals("")) {
            ToastHandler.shortShowToast(this, "请输入关键字");
            return;
        }
        String strUTF8 = "";
        try {
            // UTF-8 URL encoding keeps spaces and non-ASCII keywords valid in the query, for
            // example "a b" becomes "a+b".
            strUTF8 = URLEncoder.encode(keyWords, "UTF-8");
        } catch (Exception e) {
        }
        String url = "https://api.rental.example/api/HouseResources/SearchWanted?Type=" + housType + "&KeyWords=" + strUTF8 + "&PageIndex=" + PageIndex
                + "&PageSize=10";
        String time = TimeUtil.getTime();
        progressDialog.show();
        OKHttpUtil.getHttp(url, handler, what, time);
    }

    class MyInterface implements SwitchInterface {

        @Override
        public void switchReturn(int type, int index) {
            // The label is read from MyConfig.strs using the popup type and the chosen index.
            String content = MyConfig.strs[type][index];
            switch (type) {
                case 9:
                    // Index 0 from the popup becomes housType 1, and so on; the new type applies
                    // from the next search or page.
                    housType = index + 1;
                    tv_search_type.setText(content);
                    break;
            }
        }

    }

}
