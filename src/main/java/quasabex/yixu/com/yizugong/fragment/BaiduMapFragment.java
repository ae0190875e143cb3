/*
 * Shows housing data on a Baidu map as circular area markers labelled with name and count, and
 * lets the user drill down from coarse regions to a list of listings. Requests go out through
 * OKHttpUtil and come back to the shared handler: message 2 carries area counts that become
 * markers, and message 3 carries listings shown in a popup. Marker clicks, finished map moves and
 * HousingMapEvent filter events all change the shared zoom (mapLevel), request level (Level) and
 * filter fields before asking for new data. The stopClick flag lets one request-producing step
 * suppress the viewport request that the next finished map move would otherwise send.
 */
package quasabex.yixu.com.yizugong.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ZoomControls;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.activity.HousingDetailsActivity;
import quasabex.yixu.com.yizugong.base.BaseFragment;
import quasabex.yixu.com.yizugong.bean.AreaBean;
import quasabex.yixu.com.yizugong.bean.HousingBean;
import quasabex.yixu.com.yizugong.event.HousingMapEvent;
import quasabex.yixu.com.yizugong.interfaces.ReturnInterface;
import quasabex.yixu.com.yizugong.okhttp.OKHttpUtil;
import quasabex.yixu.com.yizugong.sqlite.DBhelper;
import quasabex.yixu.com.yizugong.utility.LogUtil;
import quasabex.yixu.com.yizugong.utility.MyUtils;
import quasabex.yixu.com.yizugong.utility.PopupWindowUtil;
import quasabex.yixu.com.yizugong.utility.ToastHandler;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.Gson;
import com.ypy.eventbus.EventBus;

import java.net.URLDecoder;
import java.util.List;

import org.json.JSONObject;

/**
 * Also registers itself as the geocoder listener, but both geocode callbacks are empty, so no
 * geocode result changes the map.
 */
public class BaiduMapFragment extends BaseFragment implements
        OnGetGeoCoderResultListener {
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * Current map zoom. It is read when recentring on the device location and overwritten whenever
     * a map move finishes.
     */
    private float mapLevel = 10;
    LocationClient mLocClient;
    public MyLocationListenner myListener = new MyLocationListenner();
    View view;
    RelativeLayout rl_housing_map;
    int housingType = 1;
    int intentionType = 0;
    int cityCode = 0;
    int priceType = 0;
    int area = 0;
    int sortCondition = 0;
    GeoCoder mSearch = null;
    /**
     * Level sent to the server with area-count requests. The zoom ranges in
     * onMapStatusChangeFinish and the cityCode ranges in onEventMainThread keep it between 1 and
     * 4.
     */
    int Level = 3;
    ProgressDialog dialog;
    /**
     * Markers carry their index in this list as their title, so this list must not change between
     * drawing the markers and a marker click.
     */
    List<AreaBean.AreaData> areaData;
    List<HousingBean.HousingData> hous;
    int MinSize;
    int MaxSize;
    double MinPrice;
    double MaxPrice;
    int SortType;
    int SortFields;
    String areaStr = "";
    private DBhelper dBhelper;
    /**
     * Filled with the display size in pixels, so projecting it gives the geographic point under
     * the bottom-right screen corner.
     */
    Point bottomRight;
    Point topLeft;
    /**
     * When true, the next finished map move skips its viewport request and resets the flag, so
     * each set suppresses only one request.
     */
    boolean stopClick = false;
    String lableStr = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The map SDK is initialised before the layout is inflated, since that layout contains the
        // MapView.
        SDKInitializer.initialize(getContext().getApplicationContext());
        // Registered here and unregistered in onDestroyView. EventBus calls onEventMainThread on
        // the main thread.
        EventBus.getDefault().register(this);
        view = inflater.inflate(R.layout.frg_baidu_map, container, false);
        Bundle bundle = getArguments();
        double longitude = bundle.getDouble("longitude");
        double latitude = bundle.getDouble("latitude");
        housingType = bundle.getInt("HousingType", 1);
        // With no CityCode argument, 310 falls in the 100–9999 range that onEventMainThread maps
        // to zoom 10.5 and Level 3.
        cityCode = bundle.getInt("CityCode", 310);
        intentionType = bundle.getInt("Intention");
        LatLng latLng = new LatLng(latitude, longitude);
        // A State other than 0 skips the first area request, so the map stays empty until a map
        // move finishes or a filter event arrives.
        int state = bundle.getInt("State", 0);
        initView();
        topLeft = new Point();
        topLeft.set(0, 0);
        bottomRight = new Point();
        // The size is taken from the activity's display, so the bottom-right point assumes the map
        // fills the screen from (0,0).
        getActivity().getWindowManager().getDefaultDisplay().getSize(bottomRight);
        MapStatus.Builder builder = new MapStatus.Builder();
        // The first camera uses mapLevel's starting value of 10. When this animation finishes, the
        // status listener sends a viewport request at Level 3.
        builder.target(latLng).zoom(mapLevel);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder
                .build()));
        dBhelper = new DBhelper(getActivity());
        dialog = new ProgressDialog(getActivity());
        // This request uses cityCode rather than screen bounds, because the projection is not yet
        // valid before the first map move finishes.
        if (state == 0) {
            obtainData();
        }
        return view;
    }

    private void initView() {
        rl_housing_map = (RelativeLayout) view
                .findViewById(R.id.rl_housing_map);
        mMapView = (MapView) view.findViewById(R.id.frg_map_view);
        mBaiduMap = mMapView.getMap();
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
        // hiddenLogo reads mMapView, so it has to run after the view lookup above.
        hiddenLogo();
        mapClickEvent();
        Button bt_positioning_frg = (Button) view
                .findViewById(R.id.bt_positioning_frg);
        bt_positioning_frg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                location();
            }
        });
    }

    // 地图点击事件
    private void mapClickEvent() {
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Only area markers get a title (their index), so a marker without a title is
                // consumed and ignored.
                String title = marker.getTitle();
                if (title == null || title.equals("")) {
                    return true;
                }
                try {
                    int tag = Integer.parseInt(title);
                    AreaBean.AreaData data = areaData.get(
                            tag);
                    int level = data.getLevel();
                    LatLng latLng = data.getLatLng();
                    // Levels 1 to 3 only zoom in. Level 1 goes to zoom 8, level 2 to 10.5 and
                    // level 3 to 12.5. When the move finishes, onMapStatusChangeFinish maps these
                    // zooms to Level 2, 3 and 4 and requests counts for the new viewport.
                    if (level == 1) {
                        Level = 2;
                        mapLevel = 8f;
                        MapStatus.Builder builder = new MapStatus.Builder();
                        builder.target(latLng).zoom(mapLevel);
                        mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                                .newMapStatus(builder.build()));
                    } else if (level == 2) {
                        Level = 3;
                        mapLevel = 10.5f;
                        MapStatus.Builder builder = new MapStatus.Builder();
                        builder.target(latLng).zoom(mapLevel);
                        mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                                .newMapStatus(builder.build()));
                    } else if (level == 3) {
                        Level = 4;
                        mapLevel = 12.5f;
                        MapStatus.Builder builder = new MapStatus.Builder();
                        builder.target(latLng).zoom(mapLevel);
                        mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                                .newMapStatus(builder.build()));
                    } else {
                        // Deepest level: instead of zooming, the map is cleared and listings for
                        // this area are fetched. stopClick makes the next finished map move skip
                        // its count request, so the count markers do not come back over the
                        // listing popup.
                        mapLevel = 14.5f;
                        areaStr = data.getNmae();
                        mBaiduMap.clear();
                        int cityCode = data.getAreaId();
                        stopClick = true;
                        obtainHousing(cityCode);
                    }
                } catch (Exception e) {
                }
                return true;
            }
        });
        mBaiduMap
                .setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

                    @Override
                    public void onMapStatusChangeStart(MapStatus mapStatus) {
                    }

                    @Override
                    public void onMapStatusChange(MapStatus mapStatus) {

                    }

                    @Override
                    public void onMapStatusChangeFinish(MapStatus mapStatus) {
                        // Level is worked out again from the zoom the user ended on. For example,
                        // a pinch to 11.2 gives Level 3. At zoom 14 or above, none of the branches
                        // match and Level keeps its previous value.
                        mapLevel = mapStatus.zoom;
                        // bottomRight is the screen size, so it maps to the bottom-right corner, and
                        // topLeft is (0,0). So topLeftLatLng holds the minimum longitude and maximum
                        // latitude, and bottomRightLatLng holds the minimum latitude and maximum
                        // longitude.
                        LatLng bottomRightLatLng = mBaiduMap.getProjection()
                                .fromScreenLocation(bottomRight);
                        LatLng topLeftLatLng = mBaiduMap.getProjection()
                                .fromScreenLocation(topLeft);
                        LogUtil.LogI("mapLevel===" + mapLevel);
                        if (mapLevel < 7) {
                            Level = 1;
                        } else if (mapLevel > 7 && mapLevel < 10) {
                            Level = 2;
                        } else if (mapLevel >= 10 && mapLevel < 12) {
                            Level = 3;
                        } else if (mapLevel >= 12 && mapLevel < 14) {
                            Level = 4;
                        }
                        if (!stopClick) {
                            // Arguments follow the signature (minLongitude, minLatitude,
                            // maxLongitude, maxLatitude), taken from the two projected screen
                            // corners.
                            obtainData(topLeftLatLng.longitude, bottomRightLatLng.latitude,
                                    bottomRightLatLng.longitude, topLeftLatLng.latitude);
                        } else {
                            stopClick = false;
                        }
                    }
                });
    }

    // 定位
    private void location() {

        // Each press builds and starts a new LocationClient with the same listener, so several
        // clients may report fixes.
        mLocClient = new LocationClient(getActivity());
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    /**
     * Each fix is drawn as the my-location dot and recentres the map at the current zoom. That
     * move then finishes like any other and triggers a viewport count request unless stopClick is
     * set.
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null)
                return;
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            LatLng ll = new LatLng(location.getLatitude(),
                    location.getLongitude());
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(ll).zoom(mapLevel);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder
                    .build()));
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    private void hiddenLogo() {
        // Only the child at index 1 is checked, and it is hidden only if it is an ImageView or
        // ZoomControls. Hiding with INVISIBLE keeps its space in the layout.
        View child = mMapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);
    }

    /**
     * Receives the replies of every request started here. msg.obj is treated as the response body
     * string, and msg.what is the code passed to OKHttpUtil (2 for counts, 3 for listings).
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply that lands after the fragment has left its screen is dropped.
            if (getActivity() == null) {
                return;
            }

            // The progress dialog is dismissed for every other reply before it is parsed, including
            // ones that the switch then ignores.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            String content = (String) msg.obj;
            int what = msg.what;
            switch (what) {
                case 2:
                    Gson gson = new Gson();
                    // A null parse result, such as from an empty body, leaves the current markers
                    // in place with no message shown.
                    AreaBean areaBean = gson.fromJson(content,
                            AreaBean.class);
                    if (areaBean == null) {
                        break;
                    }
                    List<AreaBean.AreaData> areaDatas = areaBean.getData();
                    if (areaDatas != null && areaDatas.size() > 0) {
                        // The drawn list is the one dBhelper.queryLatlng returns, and initOverlay
                        // uses getLatLng from each entry, not the raw server list.
                        areaData = dBhelper
                                .queryLatlng(areaDatas);
                        initOverlay();
                    } else {
                        ToastHandler
                                .shortShowToast(getActivity(), "没有搜索到合适数据");
                    }
                    break;
                case 3:
                    Gson gson1 = new Gson();
                    HousingBean housingBean = gson1.fromJson(content,
                            HousingBean.class);
                    // A failed or unparsable listing reply shows nothing. hous keeps its old
                    // value.
                    if (housingBean == null || !housingBean.isSuccess()) {
                        break;
                    }
                    hous = housingBean.getData();
                    if (hous != null && hous.size() > 0) {
                        PopupWindowUtil.listPopupWindow(rl_housing_map, hous,
                                areaStr, getActivity(), MyUtils.dip2px
                                        (getActivity(), 350), new ReturnInterface() {
                                    @Override
                                    public void orderDetail(int position) {
                                        // The size check is against the current hous, which a
                                        // later reply may have replaced after this popup opened.
                                        if (hous != null && hous.size() > position) {
                                            HousingBean.HousingData data = hous.get(
                                                    position);
                                            int typeId = data.getHouseTypeId();
                                            int id = data.getId();
                                            Intent intent = new Intent(getActivity(),
                                                    HousingDetailsActivity.class);
                                            intent.putExtra("HousingType", typeId);
                                            intent.putExtra("HousingID", id);
                                            startActivity(intent);
                                        }
                                    }
                                });
                    } else {
                        ToastHandler
                                .shortShowToast(getActivity(), "没有搜索到合适数据");
                    }
                    break;
            }
        }

        ;
    };

    /**
     * Viewport request: asks for area counts inside the given bounds at the current Level, using
     * the current size, price and label filters. The map is cleared only when the reply is drawn
     * in initOverlay.
     */
    private void obtainData(double minLongitude,
                            double minLatitude, double maxLongitude, double maxLatitude) {
        String strUTF8 = "";
        try {
            // The label string is URL-decoded before sending. If decoding throws, an empty label
            // is sent.
            strUTF8 = URLDecoder.decode(lableStr, "UTF-8");
        } catch (Exception e) {
        }
        JSONObject obj = new JSONObject();
        String body = "";
        try {
            obj.put("Type", housingType);
            obj.put("Level", Level);
            obj.put("Intention", intentionType);
            obj.put("MinLongitude", minLongitude);
            obj.put("MinLatitude", minLatitude);
            obj.put("MaxLongitude", maxLongitude);
            obj.put("MaxLatitude", maxLatitude);
            obj.put("MinSize", MinSize);
            obj.put("MaxSize", MaxSize);
            obj.put("MinPrice", MinPrice);
            obj.put("MaxPrice", MaxPrice);
            obj.put("Labels", strUTF8);
            // If building the JSON throws, body stays empty and an empty body is still posted.
            body = obj.toString();
        } catch (Exception e) {
        }
        // The current time in milliseconds, as a string, is passed along with the request.
        String time = "" + System.currentTimeMillis();
        String uri = "https://api.housing-map.example/api/Map/GetNumber";
        if (dialog != null) {
            dialog.show();
        }
        OKHttpUtil.postHttp(uri, body, handler, 2, time);
    }

    /**
     * Whole-city request: same fields as the viewport version, but AreaNum=cityCode replaces the
     * four bounds, and the map is cleared at once rather than when the reply arrives.
     */
    private void obtainData() {
        String strUTF8 = "";
        try {
            strUTF8 = URLDecoder.decode(lableStr, "UTF-8");
        } catch (Exception e) {
        }
        JSONObject obj = new JSONObject();
        String body = "";
        try {
            obj.put("Type", housingType);
            obj.put("Level", Level);
            obj.put("Intention", intentionType);
            obj.put("AreaNum", cityCode);
            obj.put("MinSize", MinSize);
            obj.put("MaxSize", MaxSize);
            obj.put("MinPrice", MinPrice);
            obj.put("MaxPrice", MaxPrice);
            obj.put("Labels", strUTF8);
            body = obj.toString();
        } catch (Exception e) {
        }
        String time = "" + System.currentTimeMillis();
        String uri = "https://api.housing-map.example/api/Map/GetNumber";
        if (dialog != null) {
            dialog.show();
        }
        mBaiduMap.clear();
        OKHttpUtil.postHttp(uri, body, handler, 2, time);
    }

    /**
     * 请求房源数据
     *
     * @param cityCode
     */
    private void obtainHousing(int cityCode) {
        // Fetches page 1 with 10 listings for one area id. The filter and sort values are added to
        // the query string as they stand, and the decoded labels are added last.
        String strUTF8 = "";
        try {
            strUTF8 = URLDecoder.decode(lableStr, "UTF-8");
        } catch (Exception e) {
        }
        String time = "" + System.currentTimeMillis();
        String uri = "https://api.housing-map.example/api/HouseResources/Search?" + "Type"
                + "=" + housingType + "&" + "Intention" + "=" + intentionType
                + "&" + "CityId" + "=" + cityCode + "&" + "MinSize" + "="
                + MinSize + "&" + "MaxSize" + "=" + MaxSize + "&"
                + "MinPrice" + "=" + MinPrice + "&" + "MaxPrice" + "=" + MaxPrice + "&PageIndex=1&PageSize=10&SortFields=" + SortFields +
                "&SortType=" + SortType + "&Labels=" + strUTF8;
        // dialog is created in onCreateView, so this call relies on onCreateView having run first.
        dialog.show();
        OKHttpUtil.getHttp(uri, handler, 3, time);
    }

    /**
     * Receives filter changes, turns the selector indexes into request ranges, then reloads the
     * counts and recentres the map. Indexes outside the cases below leave the previous values in
     * place.
     */
    public void onEventMainThread(HousingMapEvent event) {
        // The fragment type is read but not used.
        event.getFragmentType();
        housingType = event.getHousingType();
        intentionType = event.getIntentionType();
        cityCode = event.getCityCode();
        priceType = event.getPriceType();
        area = event.getArea();
        sortCondition = event.getSortCondition();
        lableStr = event.getLable();
        switch (area) {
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
                // Index 4 sets MinSize to 500 and MaxSize to 0, the same upper value that index 0
                // uses.
                MinSize = 500;
                MaxSize = 0;
                break;
        }
        switch (priceType) {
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
            // Index 4 sets MinPrice to 5 and MaxPrice to 0, the same upper value that index 0
            // uses.
            case 4:
                MinPrice = 5;
                MaxPrice = 0;
                break;
        }
        // Each sort index sets a SortType/SortFields pair that obtainHousing sends. For example,
        // index 3 sends SortType=1 and SortFields=2.
        switch (sortCondition) {
            case 0:
                SortType = 0;
                SortFields = 0;
                break;
            case 1:
                SortType = 0;
                SortFields = 1;
                break;
            case 2:
                SortType = 2;
                SortFields = 2;
                break;
            case 3:
                SortType = 1;
                SortFields = 2;
                break;
            case 4:
                SortType = 2;
                SortFields = 3;
                break;
            case 5:
                SortType = 1;
                SortFields = 3;
                break;
        }
        double latitude = event
                .getLatitude();
        double longitude = event
                .getLongitude();
        LatLng latLng = new LatLng(latitude, longitude);
        // The screen size is read again here. topLeft stays (0,0).
        getActivity().getWindowManager().getDefaultDisplay().getSize(bottomRight);
        // The number of digits in cityCode picks the zoom. For example, 25 gives zoom 8 and Level
        // 2, 310 gives zoom 10.5 and Level 3, and 10001 gives zoom 12.5 and Level 4.
        if (cityCode < 100) {
            mapLevel = 8f;
            Level = 2;
        } else if (cityCode < 10000) {
            mapLevel = 10.5f;
            Level = 3;
        } else {
            mapLevel = 12.5f;
            Level = 4;
        }
        // obtainData() runs before the animation starts, so Level is set above to the one the new
        // zoom implies. stopClick stops the animation's finish from sending a second,
        // viewport-based request.
        stopClick = true;
        obtainData();
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(latLng).zoom(mapLevel);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                .newMapStatus(builder.build()));
    }

    /**
     * 根据文字叠加在地图上
     */
    private void initOverlay() {
        // Draws two overlays for each area: a grow-animated round marker whose title is its index,
        // and white 40-size text at the same point.
        AreaBean.AreaData areaBean;
        if (areaData != null) {
            // Clearing first keeps markers from repeated replies from stacking. It also removes
            // the my-location dot and any listing state.
            mBaiduMap.clear();
            for (int i = 0; i < areaData.size(); i++) {
                areaBean = areaData.get(i);
                LatLng latLng = areaBean.getLatLng();
                BitmapDescriptor bd = BitmapDescriptorFactory
                        .fromResource(R.drawable.yuan);
                MarkerOptions ooC = new MarkerOptions().position(latLng)
                        .icon(bd).perspective(false).anchor(0.5f, 0.5f)
                        .rotate(30);
                ooC.animateType(MarkerOptions.MarkerAnimateType.grow);
                Marker mMarkerC = (Marker) (mBaiduMap.addOverlay(ooC));
                mMarkerC.setTitle(i + "");
                // The label is the name and count separated by a backslash, because the escaped
                // literal "\\" is a single backslash character.
                String content = areaBean.getNmae() + "\\" + areaBean.getNum();
                OverlayOptions ooText = new TextOptions().bgColor(
                        Color.TRANSPARENT).fontSize(40).fontColor(Color.WHITE)
                        .text(content).position(latLng);
                mBaiduMap.addOverlay(ooText);
            }
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
    }

    @Override
    public void onPause() {
        // The MapView is paused before the fragment, and on resume it resumes first, so it follows
        // the fragment's lifecycle.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The map is destroyed and the EventBus subscription is removed together, so no filter
        // event reaches a destroyed map. Any LocationClient started by location() is not stopped
        // here.
        mMapView.onDestroy();
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
