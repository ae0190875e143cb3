/*
 * Shows a paged list of wanted-property listings from a remote search and lets the user filter it
 * by housing type, area, intention, size, price and sort order. The filter fields are shared state
 * read only when solicitingData builds the request URL, and every filter callback ends in
 * sendState, which reloads from page 1. The handler is passed to OKHttpUtil.getHttp with the same
 * what code. It treats what 1 as replacing the list and what 2 as appending to it. setData parses
 * the JSON, advances pageIndex, turns load-more on only after a full page of 10, and shows the
 * empty view when nothing is listed.
 */
package quasabex.yixu.com.yizugong.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.adapter.SolicitingApapter;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.bean.SolicitingListBean;
import quasabex.yixu.com.yizugong.interfaces.MoreChooseInterface;
import quasabex.yixu.com.yizugong.interfaces.MyConfig;
import quasabex.yixu.com.yizugong.interfaces.ReturnInterface;
import quasabex.yixu.com.yizugong.interfaces.SwitchInterface;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.sqlite.Area;
import quasabex.yixu.com.yizugong.sqlite.CascadingMenuPopWindow;
import quasabex.yixu.com.yizugong.sqlite.CascadingMenuViewOnSelectListener;
import quasabex.yixu.com.yizugong.utility.LogUtil;
import quasabex.yixu.com.yizugong.utility.MyUtils;
import quasabex.yixu.com.yizugong.utility.PopupWindowUtil;
import quasabex.yixu.com.yizugong.utility.WindowMoreUtil;
import quasabex.yixu.com.yizugong.view.XListView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class SolicitingActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    TextView tv_line;
    XListView lv_solicting;       //返回的数据列表
    SolicitingApapter adapter;   //列表适配器

    List<SolicitingListBean.SolicitingData> lists = new ArrayList<SolicitingListBean.SolicitingData>();
    ProgressDialog progressDialog;
    RelativeLayout rl_soliciting;

    /**
     * Read from the "Type" extra (default 1) and sent as the type parameter; 1 to 6 index
     * MyConfig.housingTypes one-based, 4 selects the shop intention scheme and, when picked from
     * the popup, 5 clears the intention.
     */
    int housingType = 1;     //房源类型，4 为商铺

    /**
     * Reset to 1 by solicitingData(1) and raised by setData only after a non-empty page, so it
     * always names the next page to fetch.
     */
    private int pageIndex = 1;     //当前的第几页
    int cityId;      //城市ID


    /**
     * Sent as Intention; shops map their popup index i to i+1, other types map it to i+2, and
     * picking type 5 sets 0.
     */
    int intentionType = 0;      //交易类型
    /**
     * A 0 marks an open end in MyMoreInterface's choices: "500以上" sends MinSize=500.0 and
     * MaxSize=0.0, and "所有" sends 0.0 for both; the same holds for the price pair.
     */
    double MinSize;          //面积（小值）
    double MaxSize;         //面积（大值）

    double MinPrice;        //租金（小值）
    double MaxPrice;        //租金（大值）

    RadioButton radio_soliciting_area,radio_soliciting_type,radio_soliciting_intention,radio_soliciting_more;

    /**
     * Holds a single root Area (level 2, code 310, label "区域") that seeds the cascading area menu.
     */
    ArrayList<Area> provinceList; // 区域菜单数据
    /**
     * Sent as cityId; stays 0 until an area is picked from the cascading menu.
     */
    int cityCode = 0;
    /**
     * Built on the first area tap and kept, so later taps only show or hide it.
     */
    private CascadingMenuPopWindow cascadingMenuPopWindow = null;

    WindowMoreUtil moreUtil;  // 弹出框
    /**
     * Together with SortFields this encodes the "更多" sort choice; see the mapping in
     * MyMoreInterface.
     */
    int SortType = 0;    //排序类型
    int SortFields = 0;    //排序字段  默认、发布时间、租金、面积


    /**
     * The last popup index for each intention scheme; it is kept so the popup reopens on it and a
     * housing-type switch can restore it.
     */
    int shopIntention = 0;          //商铺交易类型
    int otherIntention = 0;         //公寓、写字楼交易类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soliciting_list);
        housingType = getIntent().getIntExtra("Type", 1);
        initView();
    }

    private void initView() {
        provinceList = new ArrayList<Area>();
        Area area = new Area();
        area.setLevel(2);
        area.setCode(310);
        area.setName("区域");
        provinceList.add(area);
        tv_line = (TextView)findViewById(R.id.tv_line);

        TextView btn_housing_search = (TextView)findViewById(R.id.btn_housing_search); //搜索
        btn_housing_search.setOnClickListener(this);
        radio_soliciting_area = (RadioButton)findViewById(R.id.radio_soliciting_area); //区域
        radio_soliciting_type = (RadioButton)findViewById(R.id.radio_soliciting_type); //租房类型
        radio_soliciting_intention = (RadioButton)findViewById(R.id.radio_soliciting_intention); //交易类型
        radio_soliciting_more = (RadioButton)findViewById(R.id.radio_soliciting_more); //更多

        radio_soliciting_area.setOnClickListener(this);
        radio_soliciting_type.setOnClickListener(this);
        radio_soliciting_intention.setOnClickListener(this);
        radio_soliciting_more.setOnClickListener(this);

        progressDialog = new ProgressDialog(this);
        ImageButton image_housing_return = (ImageButton) findViewById(R.id.image_housing_return);
        image_housing_return.setOnClickListener(this);
        lv_solicting = (XListView) findViewById(R.id.lv_solicting);

        // The adapter shares the lists instance, so index in the callback is a position in lists;
        // the detail screen gets the Id and the Address, or "空" when Address is null.
        adapter = new SolicitingApapter(this, lists,new ReturnInterface() {
            @Override
            public void orderDetail(int index) {
                Intent intent = new Intent(SolicitingActivity.this, SolicitingDetailsActivity.class);
                SolicitingListBean.SolicitingData solicitingData = lists.get(index);
                intent.putExtra("SolicitingId", solicitingData.Id);
                if(solicitingData.Address!=null){
                    intent.putExtra("Address", solicitingData.Address);
                }else{
                    intent.putExtra("Address", "空");
                }
                startActivityForResult(intent, 1);
            }
        });

        lv_solicting.setAdapter(adapter);
        lv_solicting.setXListViewListener(this);
        // Both pull gestures start off; setData later enables load-more after a full page, while
        // pull-to-refresh stays off in this screen.
        lv_solicting.setPullLoadEnable(false);
        lv_solicting.setPullRefreshEnable(false);

        moreUtil = new WindowMoreUtil(this,new MyMoreInterface());
        //按传入的类型设置筛选栏文字
        if(housingType>0&&housingType<7){
            radio_soliciting_type.setText(MyConfig.housingTypes[housingType-1]);
        }
        // Initial intention codes match the popup mappings at index 0: shops start at 0+1=1 and
        // other types at 0+2=2.
        if(housingType==4){
            intentionType = 1;
            radio_soliciting_intention.setText(MyConfig.solicitingInte[0]);
        }else{
            intentionType = 2;
            radio_soliciting_intention.setText(MyConfig.solicitingrentSell[0]);
        }

        rl_soliciting = (RelativeLayout)findViewById(R.id.rl_soliciting); //没有搜索结果
        solicitingData(1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_housing_return:  //返回
                finish();
                break;
            case  R.id.btn_housing_search:   //搜索
                Intent searchIntent = new Intent(this, SearchSolicitingActivity.class);
                startActivity(searchIntent);
                break;
            case  R.id.radio_soliciting_area: //区域
                showPopMenu();
                break;
            case  R.id.radio_soliciting_type://租房类别
                // Popup kind 9 lists the housing types and opens on housingType-1; MyInterface
                // handles its result, as it does for kinds 15 and 16 below.
                PopupWindowUtil.switchWindown1(MyUtils.dip2px(this,280),9,this,tv_line,housingType-1,new MyInterface());
                break;
            case  R.id.radio_soliciting_intention: //交易类型
                if(housingType==4){
                    PopupWindowUtil.switchWindown1(MyUtils.dip2px(this,180),15,this,tv_line,shopIntention,new MyInterface());
                }else{
                    PopupWindowUtil.switchWindown1(MyUtils.dip2px(this,140),16,this,tv_line,otherIntention,new MyInterface());
                }
                break;
            case  R.id.radio_soliciting_more:   //更多
                // The "更多" window is built on first use and reused after that.
                if (moreUtil.isExist()) {
                    moreUtil.showWindow(radio_soliciting_more);
                } else {
                    moreUtil.initWindow(this);
                    moreUtil.showWindow(radio_soliciting_more);
                }
                break;
            default:
                break;
        }
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissed before any branch, so the spinner also closes for unknown what codes.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            int what = msg.what;
            String content = (String)msg.obj;
            LogUtil.LogI(content);
            switch (what) {
                case 1:
                    // A page-1 reload empties the list before parsing so the old results are not
                    // kept.
                    lists.clear();
                    setData(content);
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    setData(content);
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A what of 1 restarts at page 1; what is also passed to getHttp, so the handler can tell a
     * reload from a load-more.
     */
    private void solicitingData(int what) {
        if (what == 1) {
            pageIndex = 1;
        }
        // Doubles are joined as Java renders them: with no filters set the query carries
        // MinSize=0.0&MaxSize=0.0&MinPrice=0.0&MaxPrice=0.0, and cityId is cityCode, not cityId.
        String url = "https://api.rental-service.example/api/HouseResources/SearchWanted?PageIndex=" + pageIndex + "&PageSize=10&type=" + housingType + "&cityId=" + cityCode +"&MinSize="+MinSize+"&MaxSize="+MaxSize+"&MinPrice="+MinPrice+"&MaxPrice="+MaxPrice+"&SortFields="+SortFields+"&SortType="+SortType+"&Intention="+intentionType;
        // The current time in milliseconds, as a string, is passed along with the request.
        String time = "" + System.currentTimeMillis();
        progressDialog.show();
        OKHttpUtil.getHttp(url, handler, what, time);
    }

    /**
     * A parse failure is caught and ignored, which leaves lists as it was; the empty-view check at
     * the end still runs.
     */
    private void setData(String content) {
        Gson gson = new Gson();
        try {
            SolicitingListBean solicitingListBean = gson.fromJson(content, SolicitingListBean.class);

            if (solicitingListBean != null) {
                List<SolicitingListBean.SolicitingData> solicitingDatas = solicitingListBean.Data;
                if (solicitingDatas != null && solicitingDatas.size() > 0) {
                    // pageIndex moves only when rows arrive: 10 rows from page 1 leave pageIndex
                    // at 2 with load-more on, while 7 rows leave it at 2 with load-more off.
                    pageIndex++;
                    if (solicitingDatas.size() == 10) {
                        lv_solicting.setPullLoadEnable(true);
                    } else {
                        lv_solicting.setPullLoadEnable(false);
                    }
                    lists.addAll(solicitingDatas);
                } else {
                    lv_solicting.setPullLoadEnable(false);
                }
            }
        } catch (Exception e) {
        }
        // The "no results" layout follows the list size, whether or not this response added rows.
        if(lists.size()>0){
            rl_soliciting.setVisibility(View.GONE);
        }else{
            rl_soliciting.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        solicitingData(1);
    }

    @Override
    public void onLoadMore() {
        solicitingData(2);
    }

    private void onLoad() {
        lv_solicting.stopRefresh();
        lv_solicting.stopLoadMore();
        lv_solicting.setRefreshTime("");
    }

    /**
     * 区域的选择
     */
    private void showPopMenu() {

        // The first call builds and shows the menu below tv_line; later calls hide it if it is
        // showing and show it otherwise.
        if (cascadingMenuPopWindow == null) {
            cascadingMenuPopWindow = new CascadingMenuPopWindow(getApplicationContext(),
                    provinceList);

            cascadingMenuPopWindow
                    .setMenuViewOnSelectListener(new NMCascadingMenuViewOnSelectListener());

            cascadingMenuPopWindow.setTouchable(true);
            cascadingMenuPopWindow.setFocusable(true);
            // The background drawable is set so the popup takes outside touches and can be
            // dismissed.
            cascadingMenuPopWindow.setBackgroundDrawable(getResources().getDrawable(R.color.white));
            cascadingMenuPopWindow.showAsDropDown(tv_line, 0, 0);

        } else if (cascadingMenuPopWindow != null
                && cascadingMenuPopWindow.isShowing()) {

            cascadingMenuPopWindow.dismiss();

        } else {

            cascadingMenuPopWindow.showAsDropDown(tv_line, 0, 0);

        }

    }

    /**
     * 更多——回调接口
     */
    class MyMoreInterface implements MoreChooseInterface {
        /**
         * Maps the three "更多" indexes to query values; an index outside 0 to 4 (or 0 to 5 for
         * sortType) leaves the earlier values in place, and any call reloads page 1.
         */
        @Override
        public void moreChangeType(int areaType, int price, int sortType) {

            switch (areaType){
                case 0:    //所有
                    MinSize = 0F;
                    MaxSize = 0F;
                    break;
                case 1:  //100以下
                    MinSize = 0F;
                    MaxSize = 100F;
                    break;
                case 2:   //100-200
                    MinSize = 100F;
                    MaxSize = 200F;
                    break;
                case 3:    //200-300
                    MinSize = 200F;
                    MaxSize = 300F;
                    break;
                case 4:     //500以上
                    MinSize = 500F;
                    MaxSize = 0F;
                    break;
            }

            switch (price){
                case 0:    //所有
                    MinPrice = 0F;
                    MaxPrice = 0F;
                    break;
                case 1:  //1.5以下
                    MinPrice = 0F;
                    MaxPrice = 1.5F;
                    break;
                case 2:   //1.5-3.5
                    MinPrice = 1.5F;
                    MaxPrice = 3.5F;
                    break;
                case 3:    //3.5-5
                    MinPrice = 3.5F;
                    MaxPrice = 5F;
                    break;
                case 4:     //5以上
                    MinPrice = 5F;
                    MaxPrice = 0F;
                    break;
            }

            String[] ss = {"默认排序", "按发布时间","租金高到低", "租金低到高","面积大到小","面积小到大"};
            // SortType 1 is low-to-high and 2 is high-to-low, while SortFields picks the column:
            // index 3 ("租金低到高") gives SortType 1 and SortFields 2.
            switch (sortType){
                case 0:  //默认排序
                    SortType = 0;
                    SortFields = 0;
                    break;
                case 1:  //按发布时间
                    SortType = 0;
                    SortFields = 1;
                    break;
                case 2: //租金高到低
                    SortType = 2;
                    SortFields = 2;
                    break;
                case 3: //租金低到高
                    SortType = 1;
                    SortFields = 2;
                    break;
                case 4: //面积大到小
                    SortType = 2;
                    SortFields = 3;
                    break;
                case 5: //面积小到大
                    SortType = 1;
                    SortFields = 3;
                    break;
            }
            sendState();
        }
    }

    /**
     * Any filter change goes through here, so results always restart at page 1.
     */
    private void sendState(){
        solicitingData(1);
    }

    class NMCascadingMenuViewOnSelectListener implements
            CascadingMenuViewOnSelectListener {

        @Override
        public void getValue(Area area) {
            // The picked area's code becomes the cityId parameter; its name replaces the area
            // button label.
            cityCode = area.getCode();
            radio_soliciting_area.setText(area.getName());
            Toast.makeText(getApplicationContext(), ""+area.getName(), Toast.LENGTH_SHORT).show();

            sendState();
        }
    }

    private class MyInterface implements SwitchInterface {
        @Override
        public void switchReturn(int type, int index) {
            // type is the popup kind (9, 15 or 16) and index its zero-based row; the label comes
            // from MyConfig.strs.
            String content = MyConfig.strs[type][index];
            switch (type){
                case 9:  //住宅类型
                    // Rows are zero-based and type codes one-based: row 3 gives housingType 4, the
                    // shop type.
                    housingType = index+1;
                    radio_soliciting_type.setText(content);
                    // Type 5 clears the intention filter and resets its label; the others take
                    // their own scheme's last pick, as the intention popup reopens on it.
                    if(housingType==5){
                        intentionType = 0;
                        radio_soliciting_intention.setText("意向");
                    }else if(housingType==4){
                        intentionType = shopIntention+1;
                        radio_soliciting_intention.setText(MyConfig.solicitingInte[shopIntention]);
                    }else{
                        intentionType = otherIntention+2;
                        radio_soliciting_intention.setText(MyConfig.solicitingrentSell[otherIntention]);
                    }
                    break;
                case 15:  //商铺交易类型
                    shopIntention = index;
                    intentionType = index+1;
                    radio_soliciting_intention.setText(content);
                    break;
                case 16: //公寓、写字楼交易类型
                    // Row 0 of this scheme gives intentionType 2, row 1 gives 3.
                    intentionType = index+2;
                    otherIntention = index;
                    radio_soliciting_intention.setText(content);
                    break;
            }
            sendState();
        }
    }
}
