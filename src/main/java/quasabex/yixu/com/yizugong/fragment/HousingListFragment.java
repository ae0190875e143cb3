/*
 * Searches listings by filters and shows the results ten per page in a pull-to-refresh list. The
 * starting filters come from the fragment arguments, and an immediate search runs only when State
 * is 1. Later, each HousingListEvent replaces the filters, maps the area, price and sort codes to
 * numeric bounds and a sort pair, and starts a fresh search unless its fragment type is 1.
 * obtainHousing builds the query from these fields and PageIndex, and the handler passes every
 * reply to setData, which appends rows to housings and advances PageIndex.
 */
package quasabex.yixu.com.yizugong.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.activity.HousingDetailsActivity;
import quasabex.yixu.com.yizugong.adapter.HousingAdapter;
import quasabex.yixu.com.yizugong.base.BaseFragment;
import quasabex.yixu.com.yizugong.bean.HousingBean;
import quasabex.yixu.com.yizugong.event.HousingListEvent;
import quasabex.yixu.com.yizugong.interfaces.ReturnInterface;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.view.XListView;

import com.google.gson.Gson;
import com.ypy.eventbus.EventBus;

import java.net.URLDecoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class HousingListFragment extends BaseFragment implements XListView.IXListViewListener {

    View view;
    HousingAdapter adapter;
    XListView lv_housing_list;
    ProgressDialog progressDialog;
    RelativeLayout rl_housing;
    //房源的集合
    List<HousingBean.HousingData> housings = new ArrayList<>();
    int housingType = 1;
    int intentionType = 0;
    int cityCode = 0;
    int priceType = 0;
    int area = 0;
    int sortCondition = 0;
    /**
     * Next page to send. A fresh search sets it to 1, and setData adds one after every reply,
     * whatever that reply holds.
     */
    private int PageIndex = 1;
    String lableStr = "";
    /**
     * Query bounds and the sort pair are set only by the code mappings in onEventMainThread. Until
     * an event arrives they keep Java's default of 0.
     */
    double MinPrice;
    double MaxPrice;
    int MinSize;
    int MaxSize ;
    int SortType;
    int SortFields;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        view = inflater.inflate(R.layout.frg_housing_list , container, false);
        // The arguments must be set, because the bundle is read without a null check. HousingType,
        // CityCode and Intention read as 0 when absent, which replaces housingType's starting
        // value of 1.
        Bundle bundle = getArguments();
        housingType = bundle.getInt("HousingType");
        cityCode = bundle.getInt("CityCode");
        intentionType = bundle.getInt("Intention");
        lableStr = bundle.getString("Labels", "");
        initView();
        // The dialog is created after initView and before the first obtainHousing call, which
        // shows it.
        progressDialog = new ProgressDialog(getActivity());
        int state = bundle.getInt("State",0);
        if(state==1){
            obtainHousing(2);
        }
        return view;
    }

    private void initView() {
        rl_housing = (RelativeLayout)view.findViewById(R.id.rl_housing);
        lv_housing_list = (XListView) view.findViewById(R.id.lv_housing_list);
        // Tapped row i indexes housings and opens the details screen with that row's house type
        // and id.
        adapter = new HousingAdapter(getActivity(),housings, new ReturnInterface() {
            @Override
            public void orderDetail(int i) {
                HousingBean.HousingData housingData = housings.get(i);
                int typeId = housingData.getHouseTypeId();
                int id = housingData.getId();
                Intent intent = new Intent(getActivity(), HousingDetailsActivity.class);
                intent.putExtra("HousingType",typeId);
                intent.putExtra("HousingID",id);
                startActivity(intent);
            }
        });
        lv_housing_list.setAdapter(adapter);
        lv_housing_list.setXListViewListener(this);
        lv_housing_list.setPullLoadEnable(false);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        lv_housing_list.setRefreshTime(str);
    }

    /**
     * A code outside the listed cases leaves the earlier bound or sort value in place, since none
     * of the switches has a default. Example: area 2 with priceType 0 sends
     * MinSize=100&MaxSize=200&MinPrice=0.0&MaxPrice=0.0, because a double prints with a decimal
     * part.
     */
    public void onEventMainThread(HousingListEvent event) {
        int fragmentType = event.getFragmentType();
        housingType = event.getHousingType();
        intentionType = event.getIntentionType();
        cityCode = event.getCityCode();
        priceType = event.getPriceType();
        area = event.getArea();
        sortCondition =event.getSortCondition();
        lableStr = event.getLable();
        switch (area){
            case 0:
                MinSize = 0;
                MaxSize = 0;
                break;
            case 1:
                MinSize = 0;
                MaxSize = 100;
                break;
            case 2:
                MinSize = 100;
                MaxSize = 200;
                break;
            case 3:
                MinSize = 200;
                MaxSize = 300;
                break;
            case 4:
                MinSize = 500;
                MaxSize = 0;
                break;
        }
        switch (priceType){
            case 0:
                MinPrice = 0;
                MaxPrice = 0;
                break;
            case 1:
                MinPrice = 0;
                MaxPrice = 1.5;
                break;
            case 2:
                MinPrice = 1.5;
                MaxPrice = 3.5;
                break;
            case 3:
                MinPrice = 3.5;
                MaxPrice = 5;
                break;
            case 4:
                MinPrice = 5;
                MaxPrice = 0;
                break;
        }
        switch (sortCondition){
            case 0://默认
                SortType = 0;
                SortFields = 0;
                break;
            case 1://最新
                SortType = 0;
                SortFields = 1;
                break;
            case 2://低佣金
                SortType = 2;
                SortFields = 2;
                break;
            case 3://高佣金
                SortType = 1;
                SortFields = 2;
                break;
            case 4://租金由低到高
                SortType = 2;
                SortFields = 3;
                break;
            case 5://租金由高到低
                SortType = 1;
                SortFields = 3;
                break;
        }
        // With fragmentType 1 the filters are only stored, and the next refresh uses them.
        if(fragmentType!=1){
            obtainHousing(2);
        }
    }

    private void obtainHousing(int what) {
        // what==2 is a fresh search: page 1, cleared list, and an immediate redraw so old results
        // vanish before the reply. what==3 fetches the next page.
        if(what==2){
            PageIndex = 1;
            housings.clear();
            adapter.notifyDataSetChanged();
        }
        String lab ="";
        // The label string is URL-decoded and put into the query as decoded text. Any exception,
        // such as one from a null label, sends an empty Labels value.
        try {
            lab = URLDecoder.decode(lableStr, "UTF-8");
        }catch (Exception e){
            lab = "";
        }
        String time = System.currentTimeMillis()+"";
        String url = "https://api.rental.example/api/HouseResources/Search?Type="+ housingType +"&Intention="+ intentionType +"&CityId="+ cityCode +"&MinSize="+MinSize+"&MaxSize="+MaxSize+"&MinPrice="+MinPrice+"&MaxPrice="+MaxPrice+"&PageIndex="+ PageIndex +"&PageSize=10&SortFields="+ SortFields +"&SortType="+ SortType +"&Labels="+lab;
        progressDialog.show();
        // what travels with the request as 2 or 3 and comes back as the message's what. No user id
        // or token is sent with this request.
        OKHttpUtil.getHttp(url,handler,what,time);
    }

    /**
     * Any exception during parsing is caught and ignored, so a bad reply leaves the list as it
     * was. A successful non-empty page hides the empty view and turns load-more on only when it
     * has 10 rows. A successful empty page shows the empty view when nothing is listed, and
     * otherwise turns load-more off. A reply whose success flag is false changes no views.
     */
    private void setData(String content) {
        Gson gson = new Gson();
        try {
            HousingBean housingBean = gson.fromJson(content, HousingBean.class);
            if (housingBean != null) {
                boolean isSuccess = housingBean.isSuccess();
                if (housingBean != null && isSuccess) {
                    List<HousingBean.HousingData> hous = housingBean.getData();
                    if (hous != null && hous.size() > 0) {
                        rl_housing.setVisibility(View.GONE);
                        housings.addAll(hous);
                        if (hous.size() < 10) {
                            lv_housing_list.setPullLoadEnable(false);
                        } else {
                            lv_housing_list.setPullLoadEnable(true);
                        }
                        adapter.notifyDataSetChanged();
                    }else{
                        if(housings.size()==0){
                            rl_housing.setVisibility(View.VISIBLE);
                        }else if(hous!=null && hous.size()==0 ){
                            lv_housing_list.setPullLoadEnable(false);
                        }
                    }
                }
            }
        }catch(Exception e){
        }
        // Runs for every reply, even one that failed to parse. Example: after a fresh search
        // PageIndex is 1, the reply makes it 2, and the next load-more asks for page 2 and leaves
        // it at 3.
        PageIndex++;
    }
    @Override
    public void onRefresh() {
        // As in onLoadMore, onLoad closes the pull indicators as soon as the request is sent.
        obtainHousing(2);
        onLoad();
    }

    @Override
    public void onLoadMore() {
        obtainHousing(3);
        onLoad();
    }
    private void onLoad() {
        lv_housing_list.stopRefresh();
        lv_housing_list.stopLoadMore();
        lv_housing_list.setRefreshTime("");
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(progressDialog!=null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            int what = msg.what;
            String content = (String)msg.obj;
            // Both codes only append through setData, because a fresh search clears housings
            // before it sends. Any other code only dismisses the dialog.
            if(what==2){
                setData(content);
            }else if (what==3){
                setData(content);
            }
        }
    };
}
