/*
 * Home screen of the app: it shows a listing carousel, hot and new listing grids, a news ticker
 * and shortcut buttons for the city the user has chosen. obtainData and obtainNews send HTTP
 * requests tagged with a what code, and the replies come back through the Handler hand, which
 * routes them to setData or setNews. setData sorts the items by TypeID into the shared lists
 * banner, newHouse and hotHouse, which the carousel and the two grid adapters render. The city is
 * read from the "user_config" preferences; when none is stored, the fragment asks for permissions,
 * starts a location client, reverse-geocodes the fix, looks the city up in the local database,
 * saves it and reloads. Taps open other activities with extras built here.
 */
package quasabex.yixu.com.yizugong.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.activity.HousListMapActivity;
import quasabex.yixu.com.yizugong.activity.HousingDetailsActivity;
import quasabex.yixu.com.yizugong.activity.LinkageCityActivity;
import quasabex.yixu.com.yizugong.activity.NewBuildingActivity;
import quasabex.yixu.com.yizugong.activity.NewestHouseActivity;
import quasabex.yixu.com.yizugong.activity.NewsActivity;
import quasabex.yixu.com.yizugong.activity.SearchHouseActivity;
import quasabex.yixu.com.yizugong.activity.SellHousActivity;
import quasabex.yixu.com.yizugong.activity.SolicitingActivity;
import quasabex.yixu.com.yizugong.adapter.MessAdapter;
import quasabex.yixu.com.yizugong.adapter.RecommendAdapter;
import quasabex.yixu.com.yizugong.bean.HomeBean;
import quasabex.yixu.com.yizugong.bean.HomeBean.HomeData;
import quasabex.yixu.com.yizugong.bean.HomeNewBean;
import quasabex.yixu.com.yizugong.bean.HomeNewBean.HomeNewData;
import quasabex.yixu.com.yizugong.bean.MessageBean;
import quasabex.yixu.com.yizugong.interfaces.MyCityConfig;
import quasabex.yixu.com.yizugong.interfaces.ReturnInterface;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.sqlite.Area;
import quasabex.yixu.com.yizugong.sqlite.DBhelper;
import quasabex.yixu.com.yizugong.utility.AtuoViewPager;
import quasabex.yixu.com.yizugong.utility.ImageHandler;
import quasabex.yixu.com.yizugong.utility.LogUtil;
import quasabex.yixu.com.yizugong.utility.MyUtils;
import quasabex.yixu.com.yizugong.utility.TimeUtil;
import quasabex.yixu.com.yizugong.utility.ToastHandler;
import quasabex.yixu.com.yizugong.view.CustomDialog;
import quasabex.yixu.com.yizugong.view.QRcodeDialog;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.Gson;
import com.ypy.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
public class HomeFragment extends Fragment implements OnClickListener, OnGetGeoCoderResultListener {

    /**
     * Root view inflated in onCreateView. initView, initViewPager and initMapView find their
     * children through it, so none of them may run before the inflate.
     */
    View v;
    ViewGroup group;
    /**
     * Created lazily by the first initViewPager call; null means no carousel exists yet, and later
     * calls re-feed the existing one.
     */
    AtuoViewPager atuoViewPager;
    SwipeRefreshLayout refresh_home;
    ProgressDialog progressDialog;
    RecommendAdapter hotAdapter;
    RecommendAdapter newAdapter;
    QRcodeDialog codeDialog;
    ViewFlipper view_flipper_home;
    LayoutInflater inflater;
    CustomDialog dialog;
    LocationClient mLocClient;
    MapView mMapView;
    private BaiduMap mBaiduMap;
    public ViewPager viewPager;
    /**
     * Passed to the carousel in initViewPager; it holds this fragment only through a weak
     * reference.
     */
    public ImageHandler handler = new ImageHandler(new WeakReference<>(this));

    /**
     * Set in initMapView. The location listener calls it, so initMapView must run before
     * positioning starts, which the order in onCreateView ensures.
     */
    GeoCoder mSearch = null;

    public MyLocationListenner myListener = new MyLocationListenner();

    /**
     * The grid adapters are built in initView over these same list objects, so the lists are
     * cleared and appended in place and must never be reassigned.
     */
    List<HomeData> banner = new ArrayList<>();        // 图片
    List<HomeData> newHouse = new ArrayList<>();
    List<HomeData> hotHouse = new ArrayList<>();
    /**
     * An empty string means no city is known: jumpHousingActivity refuses to open the map, and
     * onResume restarts location.
     */
    String city = "";
    /**
     * Sent as the cityid query parameter. 310 is the starting value and also the fallback when the
     * preferences hold no "code".
     */
    int cityCode = 310;

    /**
     * The what values 1, 2 and 3 are the ones obtainData and obtainNews pass to OKHttpUtil.getHttp
     * together with this handler.
     */
    Handler hand = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any reply ends both the progress dialog and the refresh spinner, whichever request
            // it answers. A news reply (3) can therefore dismiss the dialog before the index data
            // has arrived.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (refresh_home.isRefreshing()) {
                refresh_home.setRefreshing(false);
            }
            int what = msg.what;
            // The reply body is expected as a String in obj.
            String content = (String) msg.obj;
            // Codes 1 and 2 are parsed the same way. They differ only in whether obtainData showed
            // the progress dialog.
            if (what == 1) {
                setData(content);
            } else if (what == 2) {
                setData(content);
            } else if (what == 3) {
                setNews(content);
            }
        }
    };

    /**
     * Requested together with request code 2. Index 0, coarse location, is the one entry
     * onRequestPermissionsResult checks.
     */
    String[] PERMISSIONS_CONTACT = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The map SDK is initialised before the layout that contains the MapView is inflated.
        SDKInitializer.initialize(getContext().getApplicationContext());
        this.inflater = inflater;
        v = inflater.inflate(R.layout.frg_home, container, false);
        initView();
        // Created after initView but before obtainData(1), which shows it.
        progressDialog = new ProgressDialog(getActivity());
        initMapView();


        // The index request below is sent at once in both branches, using the stored code or 310.
        // A city found later by location triggers a second load.
        SharedPreferences share = getActivity().getSharedPreferences("user_config", Context.MODE_PRIVATE);
        city = share.getString("city", "");
        cityCode = share.getInt("code", 310);
        if (city.equals("")) {
            initPositioning();
        } else {
            tv_city_name.setText(city);
        }
        obtainData(1);
        obtainNews();
        return v;
    }

    /**
     * what 1 shows the progress dialog (first load or city change); 2 is pull-to-refresh, where
     * the swipe spinner shows progress instead. banner is emptied and the carousel is re-fed the
     * empty list before the request. newHouse and hotHouse are not cleared here, so each caller
     * clears them.
     */
    private void obtainData(int what) {
        String url = "https://api.rental.example/api/Mobile/GetAppIndex?&cityid=" + cityCode;
        String time = TimeUtil.getTime();
        if (what == 1) {
            progressDialog.show();
        }
        banner.clear();
        initViewPager();
        OKHttpUtil.getHttp(url, hand, what, time);
    }

    private void obtainNews() {
        // Stays unclickable until setNews builds pages from a successful reply, so a tap during
        // loading does not open the news page.
        view_flipper_home.setClickable(false);
        String url = "https://api.rental.example/api/Mobile/GetNews?num=5";
        String time = TimeUtil.getTime();
        int what = 3;
        OKHttpUtil.getHttp(url, hand, what, time);
    }

    /**
     * Routes each item by TypeID: 1 goes to banner, 2 to newHouse and 3 to hotHouse; any other
     * type is dropped. It only appends, so the lists must be cleared before each request.
     * Unparseable JSON ends in the empty catch and leaves the lists as they were.
     */
    private void setData(String content) {
        Gson gson = new Gson();
        try {
            HomeBean homeBean = gson.fromJson(content, HomeBean.class);
            List<HomeData> homeDatas = homeBean.Data;
            if (homeDatas != null && homeDatas.size() > 0) {
                int len = homeDatas.size();
                for (int i = 0; i < len; i++) {
                    HomeData data = homeDatas.get(i);
                    int type = data.TypeID;
                    if (type == 1) {
                        banner.add(data);
                    } else if (type == 2) {
                        newHouse.add(data);
                    } else if (type == 3) {
                        hotHouse.add(data);
                    }
                }
                // hotAdapter renders hotHouse and newAdapter renders newHouse (see initView), and
                // both are notified together.
                newAdapter.notifyDataSetChanged();
                hotAdapter.notifyDataSetChanged();
                initViewPager();
            }
            // Runs whether or not Data had items, so the carousel is restarted with whatever
            // banner holds.
            initViewPager();
        } catch (Exception e) {
        }
    }

    /**
     * Splits items into trends (TypeId 1) and viewpoints (TypeId 2) and builds one flipper page
     * per trend, pairing it with the viewpoint at the same index. With 3 trends and 2 viewpoints
     * there are 3 pages, and the third keeps the layout's own viewpoint text.
     */
    private void setNews(String content) {
        Gson gson = new Gson();
        try {
            HomeNewBean bean = gson.fromJson(content, HomeNewBean.class);
            // When Success is false or there are no items, the flipper is left as it was and stays
            // unclickable.
            if (bean.Success && bean.Data != null && bean.Data.size() > 0) {
                List<HomeNewData> datas = bean.Data;
                int len = datas.size();
                List<HomeNewData> trends = new ArrayList<>();
                List<HomeNewData> viewpoint = new ArrayList<>();
                for (int i = 0; i < len; i++) {
                    HomeNewData data = datas.get(i);
                    if (data.TypeId == 1) {
                        trends.add(data);
                    } else if (data.TypeId == 2) {
                        viewpoint.add(data);
                    }
                }
                int len2 = trends.size();
                // Stopping and emptying the flipper first keeps a refresh from adding pages next
                // to the old ones.
                view_flipper_home.stopFlipping();
                view_flipper_home.removeAllViews();
                for (int i = 0; i < len2; i++) {
                    // Inflated with no parent; the flipper applies its own layout params when the
                    // page is added.
                    View view = inflater.inflate(R.layout.item_home_new, null);
                    TextView tv_dynamic = (TextView) view.findViewById(R.id.tv_dynamic);
                    TextView tv_viewpoint = (TextView) view.findViewById(R.id.tv_viewpoint);
                    tv_dynamic.setText(trends.get(i).Title);
                    if (i < viewpoint.size()) {
                        tv_viewpoint.setText(viewpoint.get(i).Title);
                    }
                    view_flipper_home.addView(view);
                }
                // A single page is left still, since there is nothing to flip to.
                if (len2 > 1) {
                    view_flipper_home.startFlipping();
                }
                view_flipper_home.setClickable(true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Assigned at the end of initView. onCreateView, the geocode result and onActivityResult all
     * write to it afterwards.
     */
    TextView tv_city_name;

    /**
     * Binds every widget of the home layout. The two recommend grids are bound to hotHouse and
     * newHouse, and most buttons route to this fragment's onClick.
     */
    private void initView() {
        TextView tv_traffic = (TextView) v.findViewById(R.id.tv_traffic);   // 人流量大
        tv_traffic.setOnClickListener(this);
        TextView tv_transportation = (TextView) v.findViewById(R.id.tv_transportation); // 交通方便
        tv_transportation.setOnClickListener(this);
        TextView tv_subway = (TextView) v.findViewById(R.id.tv_subway);    // 地铁附近
        tv_subway.setOnClickListener(this);
        TextView tv_house_map = (TextView) v.findViewById(R.id.tv_house_map);    // 房源地图
        tv_house_map.setOnClickListener(this);
        ImageView bt_return = (ImageView) v.findViewById(R.id.bt_return);
        bt_return.setOnClickListener(this);
        view_flipper_home = (ViewFlipper) v.findViewById(R.id.view_flipper_home);
        view_flipper_home.setClickable(false);
        view_flipper_home.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NewsActivity.class);
                startActivity(intent);
            }
        });
        refresh_home = (SwipeRefreshLayout) v.findViewById(R.id.refresh_home);
        // The carousel is stopped until the new data restarts it through initViewPager. newHouse
        // and hotHouse are cleared here because setData only appends. banner is cleared inside
        // obtainData.
        refresh_home.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (atuoViewPager != null) {
                    atuoViewPager.stop();
                }
                obtainNews();
                obtainData(2);
                // Clearing after the requests are sent still comes before setData, because hand
                // handles its messages on this same thread only after onRefresh returns.
                newHouse.clear();
                hotHouse.clear();
                newAdapter.notifyDataSetChanged();
                hotAdapter.notifyDataSetChanged();
            }
        });
        group = (ViewGroup) v.findViewById(R.id.point_group);
        // The tile order must match the position branches in onItemClick below; reorder both
        // together.
        List<MessageBean> msgs = new ArrayList<>();
        msgs.add(new MessageBean("求租信息", "最新求租即时报", R.drawable.soliciting));
        msgs.add(new MessageBean("出售信息", "资产买卖直通车", R.drawable.sell));
        msgs.add(new MessageBean("最新发布", "最新房源抢先看", R.drawable.market));
        msgs.add(new MessageBean("上市新盘", "新建房源一览表", R.drawable.dish));
        MessAdapter adapter = new MessAdapter(msgs, getActivity());
        GridView grid_message = (GridView) v.findViewById(R.id.grid_message);
        grid_message.setAdapter(adapter);
        grid_message.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    Intent intent = new Intent(getActivity(), SolicitingActivity.class);
                    getActivity().startActivity(intent);
                } else if (position == 1) {
                    // Second tile: the sell page with type 0, no labels and state 3.
                    openSellHousing(0, "", 3);
                } else if (position == 2) {
                    Intent intent = new Intent(getActivity(), NewestHouseActivity.class);
                    getActivity().startActivity(intent);
                } else if (position == 3) {
                    Intent intent = new Intent(getActivity(), NewBuildingActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });

        hotAdapter = new RecommendAdapter(hotHouse, getActivity());
        GridView grid_recommend = (GridView) v.findViewById(R.id.grid_recommend);
        grid_recommend.setAdapter(hotAdapter);
        grid_recommend.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // URl holds "ID|type". For example "57|2" opens the details page with HousingID 57
                // and HousingType 2. A value that does not split into exactly two parts, or a part
                // that is not a number, does nothing.
                HomeBean.HomeData data = hotHouse.get(position);
                String[] ss = data.URl.split("\\|");
                if (ss.length == 2) {
                    try {
                        int typeId = Integer.parseInt(ss[1]);
                        int ID = Integer.parseInt(ss[0]);

                        Intent intent = new Intent(getActivity(), HousingDetailsActivity.class);
                        intent.putExtra("HousingType", typeId);
                        intent.putExtra("HousingID", ID);
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            }
        });

        newAdapter = new RecommendAdapter(newHouse, getActivity());
        GridView grid_new_recommend = (GridView) v.findViewById(R.id.grid_new_recommend);
        grid_new_recommend.setAdapter(newAdapter);
        grid_new_recommend.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same handling as the hot grid, but indexed into newHouse because this grid's
                // adapter renders that list.
                HomeData data = newHouse.get(position);
                String[] ss = data.URl.split("\\|");
                if (ss.length == 2) {
                    try {
                        int typeId = Integer.parseInt(ss[1]);
                        int ID = Integer.parseInt(ss[0]);

                        Intent intent = new Intent(getActivity(), HousingDetailsActivity.class);
                        intent.putExtra("HousingType", typeId);
                        intent.putExtra("HousingID", ID);
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            }
        });

        Button bt_workshop = (Button) v.findViewById(R.id.bt_workshop);     // 厂房
        bt_workshop.setOnClickListener(this);
        Button bt_warehousing = (Button) v.findViewById(R.id.bt_warehousing);   // 仓储
        bt_warehousing.setOnClickListener(this);
        Button bt_shops = (Button) v.findViewById(R.id.bt_shops);      // 商铺
        bt_shops.setOnClickListener(this);
        Button bt_office = (Button) v.findViewById(R.id.bt_office);      // 办公楼
        bt_office.setOnClickListener(this);
        Button bt_home_park = (Button) v.findViewById(R.id.bt_home_park);   // 产业园
        bt_home_park.setOnClickListener(this);
        Button bt_home_land = (Button) v.findViewById(R.id.bt_home_land);   // 土地

        bt_home_land.setOnClickListener(this);
        TextView bt_search = (TextView) v.findViewById(R.id.bt_search); // 关键词搜索
        bt_search.setOnClickListener(this);
        Button bt_more_hot_housing = (Button) v.findViewById(R.id.bt_more_hot_housing);  // 更多热门房源
        bt_more_hot_housing.setOnClickListener(this);
        Button bt_more_new_housing = (Button) v.findViewById(R.id.bt_more_new_housing); // 更多最新房源
        bt_more_new_housing.setOnClickListener(this);
        tv_city_name = (TextView) v.findViewById(R.id.tv_city_name);
        tv_city_name.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. The city picker is started for a result with
        // request code 1; onActivityResult checks only the result code.
        switch (v.getId()) {
            case R.id.tv_city_name:
                Intent intent = new Intent(getActivity(), LinkageCityActivity.class);
                intent.putExtra("Type", 0);
                intent.putExtra("ActivityType", 1);
                startActivityForResult(intent, 1);
                break;
            case R.id.bt_search:
                Intent searchIntent = new Intent(getActivity(), SearchHouseActivity.class);
                startActivity(searchIntent);
                break;
            case R.id.tv_house_map:
                // The house map entry passes HousingType 0, while the category buttons below pass
                // fixed ids.
                jumpHousingActivity(0);
                break;
            case R.id.tv_traffic:
                openSellHousing(0, "人流量大", 2);
                break;
            case R.id.tv_transportation:
                openSellHousing(0, "交通方便", 2);
                break;
            case R.id.tv_subway:
                openSellHousing(0, "地铁附近", 2);
                break;
            case R.id.bt_workshop:
                jumpHousingActivity(1);
                break;
            case R.id.bt_warehousing:
                jumpHousingActivity(2);
                break;
            case R.id.bt_shops:
                jumpHousingActivity(4);
                break;
            case R.id.bt_office:
                jumpHousingActivity(3);
                break;
            case R.id.bt_home_park:
                jumpHousingActivity(6);
                break;
            case R.id.bt_home_land:
                jumpHousingActivity(5);
                break;
            // Both "more" buttons open the map with type 1, the same as the workshop button.
            case R.id.bt_more_hot_housing:
                jumpHousingActivity(1);
                break;
            case R.id.bt_more_new_housing:
                jumpHousingActivity(1);
                break;
            case R.id.bt_return:
                // The QR dialog is built once on the first tap and reused after that.
                if (codeDialog == null) {
                    codeDialog = new QRcodeDialog(getActivity());
                    codeDialog.show();
                } else {
                    codeDialog.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 打开出售页面
     *
     * @param type
     * @param lables
     * @param state
     */
    private void openSellHousing(int type, String lables, int state) {
        // The three keyword links call this with state 2 and their label text; the sell tile in
        // the grid calls it with state 3 and an empty label.
        Intent intent = new Intent(getActivity(), SellHousActivity.class);
        intent.putExtra("HousingType", type);
        intent.putExtra("State", state);
        intent.putExtra("Labels", lables);
        getActivity().startActivity(intent);
    }

    /**
     * 地图界面跳转
     */
    private void jumpHousingActivity(int hosingType) {
        // With no city chosen the map page is not opened, and a toast asks the user to pick one.
        if (!city.equals("")) {
            Intent intent = new Intent(getActivity(), HousListMapActivity.class);
            intent.putExtra("HousingType", hosingType);
            startActivity(intent);
        } else {
            ToastHandler.shortShowToast(getActivity(), "请选择城市");
        }
    }

    /**
     * 图片轮播初始化
     */
    private void initViewPager() {
        // The first call builds the carousel with parseImageData. Every later call goes to the
        // second branch, re-feeds the images with parseJsonImage and restarts the rotation.
        if (atuoViewPager == null) {
            viewPager = (ViewPager) v.findViewById(R.id.view_page);
            atuoViewPager = new AtuoViewPager(getActivity(), viewPager, group, handler,
                    new ReturnInterface() {
                        @Override
                        public void orderDetail(int index) {
                            // banner is emptied at the start of each obtainData call, so an index
                            // from the pager can be out of range while a reload is in flight.
                            if (banner.size() > index) {
                                HomeBean.HomeData data = banner.get(index);
                                String[] ss = data.URl.split("\\|");
                                if (ss.length == 2) {
                                    try {
                                        int typeId = Integer.parseInt(ss[1]);
                                        int ID = Integer.parseInt(ss[0]);

                                        Intent intent = new Intent(getActivity(), HousingDetailsActivity.class);
                                        intent.putExtra("HousingType", typeId);
                                        intent.putExtra("HousingID", ID);
                                        startActivity(intent);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    });
            atuoViewPager.parseImageData(banner);
        } else if (atuoViewPager != null) {
            atuoViewPager.parseJsonImage(banner);
            atuoViewPager.reStart();
        }

    }

    /**
     * From API 23 on, permissions are checked and requested at run time; below that the code goes
     * straight to positioning.
     */
    private void initPositioning() {
        if (Build.VERSION.SDK_INT >= 23) {
            showContacts();
        } else {
            positioningEvent();
        }
    }

    /**
     * Forward geocoding is never requested here, so there is nothing to handle.
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // On a null or failed result, city stays empty, so the next onResume starts locating
        // again.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            return;
        } else {
            city = result.getAddressDetail().city;
            if (city != null) {
                // Locating stops once a city name is known, whether or not the database has a
                // match for it.
                mLocClient.stop();
                DBhelper dBhelper = new DBhelper(getActivity());
                // A returned Area whose name is null is treated as "city not in the local table".
                Area area = dBhelper.getArea(city);
                // When the local database has no matching area there is no code to load it with:
                // the city stays unset, and cityCode and the stored preferences stay as they were.
                if (area.getName() != null) {
                    tv_city_name.setText(city);
                    // Sets cityCode before obtainData builds its URL from it.
                    saveCityData(area);
                    obtainData(1);
                    newHouse.clear();
                    hotHouse.clear();
                    newAdapter.notifyDataSetChanged();
                    hotAdapter.notifyDataSetChanged();
                } else {
                    city = "";
                }

            } else {
                // A null city name is turned back into the empty marker that the rest of the class
                // tests for.
                city = "";
            }
        }
    }

    // 调用已选择城市
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked. The city is re-read from the preferences, not taken
        // from the returned Intent.
        if (resultCode == MyCityConfig.CITY_ACTIVITY) {
            SharedPreferences share = getActivity().getSharedPreferences("user_config", Context.MODE_PRIVATE);
            city = share.getString("city", "");
            cityCode = share.getInt("code", 310);
            // An empty stored city leaves the screen and lists unchanged.
            if (city != null && !city.equals("")) {
                tv_city_name.setText(city);
                obtainData(1);
                newHouse.clear();
                hotHouse.clear();
                newAdapter.notifyDataSetChanged();
                hotAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * cityCode is set first so that the obtainData call that follows uses the new city. commit
     * writes synchronously. Coordinates are stored as strings.
     */
    private void saveCityData(Area area) {
        cityCode = area.getCode();
        SharedPreferences share = getActivity().getSharedPreferences("user_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putString("city", area.getName());
        // Level, longitude and latitude are saved but never read in this class.
        edit.putInt("level", area.getLevel());
        edit.putInt("code", area.getCode());
        edit.putString("longitude", area.getLongitude() + "");
        edit.putString("latitude", area.getLatitude() + "");
        edit.commit();
    }

    /**
     * Shown when location services are off. The listener set with setOnRightListener only
     * dismisses the dialog; the one set with setOnLifeListener opens the settings and then
     * dismisses it.
     */
    private void initDialog() {
        String title = "定位没有打开，要去开启吗";
        String right = "取消";
        String left = "确定";
        dialog = new CustomDialog(getActivity());
        dialog.setCustomDialog(title, right, left);
        dialog.setOnRightListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnLifeListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openGPSSetting();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Tries the location settings screen first and falls back to the general settings when no
     * activity handles it; a second failure is ignored. FLAG_ACTIVITY_NEW_TASK is set because the
     * intent is started from a Context.
     */
    private void openGPSSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            intent.setAction(Settings.ACTION_SETTINGS);
            try {
                getContext().startActivity(intent);
            } catch (Exception e) {

            }
        }
    }

    /**
     * 初始化百度地图
     */
    private void initMapView() {
        // This fragment is registered as the GeoCoder listener, so reverse geocode replies arrive
        // in onGetReverseGeoCodeResult.
        mMapView = (MapView) v.findViewById(R.id.map_view);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
    }

    /**
     * Positioning starts only if all four permissions are already granted. Otherwise all four are
     * requested with code 2, and the answer arrives in onRequestPermissionsResult.
     */
    public void showContacts() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            positioningEvent();
        } else {
            requestPermissions(PERMISSIONS_CONTACT, 2);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Positioning starts only when the location permission (the first one asked) was granted.
        // positioningEvent only checks whether location services are on.
        if (requestCode != 2 || grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            ToastHandler.shortShowToast(getActivity(), "请开放定位权限，否则将无法定位，无法签到");
        } else {
            positioningEvent();
        }

    }

    /**
     * With location services off, the settings dialog is shown instead. Otherwise any previous
     * client is stopped and replaced, and fixes in bd09ll coordinates go to myListener.
     */
    private void positioningEvent() {
        if (!MyUtils.isOPen(getActivity())) {
            initDialog();
        } else {
            if (mLocClient != null) {
                mLocClient.stop();
            }
            // 定位初始化
            mLocClient = new LocationClient(getActivity());
            mLocClient.registerLocationListener(myListener);
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);// 打开gps
            option.setCoorType("bd09ll"); // 设置坐标类型
            mLocClient.setLocOption(option);
            mLocClient.start();
        }
    }

    /**
     * Forwards the lifecycle to the MapView, as the map SDK expects.
     */
    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mMapView.onResume();
        super.onResume();
        // Runs on every resume while no city is known, including the first one. Each run stops the
        // client started before, if any, and replaces mLocClient with a new one.
        if (city == null || city.equals("")) {
            if (mLocClient != null) {
                mLocClient.stop();
            }
            // 定位初始化
            mLocClient = new LocationClient(getActivity());
            mLocClient.registerLocationListener(myListener);
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);// 打开gps
            option.setCoorType("bd09ll"); // 设置坐标类型
            mLocClient.setLocOption(option);
            mLocClient.start();
        }
    }

    /**
     * Stops the location client, turns off the my-location layer and destroys the MapView before
     * the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        // 退出时销毁定位
        if (mLocClient != null) {
            mLocClient.stop();
            mLocClient = null;
        }
        if (mBaiduMap != null) {
            mBaiduMap.setMyLocationEnabled(false);
        }
        mMapView.onDestroy();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Turns each location fix into a reverse geocode request; the city name comes back in
     * onGetReverseGeoCodeResult.
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // mapView 销毁后不再处理新接收的位置
            if (location == null || mMapView == null) {
                return;
            }
            LogUtil.LogI(location.getLatitude() + "-Latitude-");
            // Builds the point from the fix's latitude and longitude, which are in the bd09ll type
            // set on the client.
            LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
        }

        /**
         * Left empty; the class does nothing with POI callbacks.
         */
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

}
