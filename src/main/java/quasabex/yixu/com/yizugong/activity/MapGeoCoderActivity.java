/*
 * Shows a Baidu map where the user fixes one point, either by geocoding a city and address passed
 * in the intent or by long-pressing the map, and returns that point as longitude and latitude
 * strings. onCreate reads the city and fallback coordinates from the intent, then sets up the
 * title bar, the map with its geocoder and long-press marker, and the search button. Both the
 * geocode callback and the long-press listener clear the map, drop one marker and store the point
 * in the Longitude and Latitude string fields. The done button checks those fields before sending
 * them back with result code 11. When geocoding fails, the map is centred on the passed
 * coordinates instead.
 */
package quasabex.yixu.com.yizugong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import quasabex.yixu.com.yizugong.R;
import quasabex.yixu.com.yizugong.base.BaseActivity;
import quasabex.yixu.com.yizugong.utility.LogUtil;
import quasabex.yixu.com.yizugong.utility.ToastHandler;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

/**
 * 地理编码搜索（地址转换为对应的经纬度坐标），并可长按地图手动标注位置
 */
public class MapGeoCoderActivity extends BaseActivity implements OnGetGeoCoderResultListener, View.OnClickListener {

    /**
     * Created in initMap and released in onDestroy; this activity is its listener, so geocode
     * answers arrive in onGetGeoCodeResult.
     */
    GeoCoder mSearch = null; // 搜索模块
    BaiduMap mBaiduMap = null;
    MapView mMapView = null;
    /**
     * The chosen point as text, empty until a geocode succeeds or the map is long-pressed; the
     * done button reads an empty Latitude as "nothing marked yet".
     */
    private String Longitude = "";
    private String Latitude = "";
    /**
     * Fallback coordinates from the intent, defaulting to 0, used by location() only when
     * geocoding fails.
     */
    private double latitude;
    private double longitude;

    /**
     * A missing "city" extra makes this null, which blocks both geocode calls.
     */
    String city = "";
    String address;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //在使用SDK各组件之前初始化context信息，传入ApplicationContext
        //注意该方法要再setContentView方法之前实现
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_geo_code);

        // The caller supplies city, the fallback coordinates and "Address", which initMap reads.
        Intent intent = getIntent();
        city = intent.getStringExtra("city");
        longitude = intent.getDoubleExtra("longitude", 0);
        latitude = intent.getDoubleExtra("latitude", 0);
        // Order matters: initMap tests city, so city must be read first; the done button reads the
        // string fields only when clicked.
        initTitle();
        initMap();
        initView();

    }

    private void initTitle() {
        ImageButton image_return = (ImageButton) findViewById(R.id.image_return);
        image_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapGeoCoderActivity.this.finish();
            }
        });

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("地图标注");

        Button btn_right = (Button) findViewById(R.id.btn_right);
        btn_right.setText("完成");

        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every writer sets Longitude and Latitude together, so testing Latitude alone is
                // enough.
                if (Latitude.equals("")) {
                    ToastHandler.shortShowToast(MapGeoCoderActivity.this, "请在地图上标注");
                } else {
                    // Reuses the launching intent as the result, so the caller's own extras come
                    // back beside the two coordinate strings.
                    Intent intent = getIntent();
                    intent.putExtra("Longitude", Longitude);
                    intent.putExtra("Latitude", Latitude);
                    setResult(11, intent);
                    finish();
                }
            }
        });
    }

    private void initMap() {
        // 初始化地图
        mMapView = (MapView) findViewById(R.id.geo_map_view);
        mBaiduMap = mMapView.getMap();

        mSearch = GeoCoder.newInstance();
        // The listener must be in place before geocode is called, since results only come back
        // through it.
        mSearch.setOnGetGeoCodeResultListener(this);

        address = getIntent().getStringExtra("Address");
        // Geocoding needs a non-null city and a non-empty address; otherwise the point can only be
        // set by a long press.
        if (city != null && address != null && !address.equals("")) {
            // 对地址进行搜索
            mSearch.geocode(new GeoCodeOption().city(city).address(address));
        } else {
            ToastHandler.shortShowToast(this, "");
        }

        // 长按地图手动标注位置
        mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                // 清除所有图层
                mBaiduMap.clear();

                mBaiduMap.addOverlay(new MarkerOptions().
                        position(latLng).icon(BitmapDescriptorFactory.
                        fromResource(R.drawable.icon_marka)));
                MapStatus.Builder builder = new MapStatus.Builder();
                // Zooms to level 18, closer than the 15 used after a geocode result.
                builder.target(latLng).zoom(18.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                // A manual mark overwrites any geocoded point; the last point placed is the one
                // the done button returns.
                Longitude = latLng.longitude + "";
                Latitude = latLng.latitude + "";
                String strInfo = String.format("纬度：%f 经度：%f",
                        latLng.latitude, latLng.longitude);
                LogUtil.LogI(strInfo);
            }
        });

    }

    private void initView() {
        Button bt_positioning = (Button) findViewById(R.id.bt_positioning);
        bt_positioning.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_positioning:

                // Same guard as in initMap, so the button does nothing without a usable address; a
                // repeat search replaces the current marker and stored point.
                if (city != null && address != null && !address.equals("")) {
                    // 对地址进行搜索
                    mSearch.geocode(new GeoCodeOption().city(city).address(address));
                }
                break;
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        // A null result or any error code counts as not found; the stored point is left as it was.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            //详细地址搜索不到时
            Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
            location();
            return;
        }

        LatLng latLng = result.getLocation();

        mBaiduMap.clear();
        mBaiduMap.addOverlay(new MarkerOptions().
                position(latLng).icon(BitmapDescriptorFactory.
                fromResource(R.drawable.icon_marka)));


        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(latLng).zoom(15.0f);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));


        // String concatenation keeps the full double, while the %f text below rounds to six
        // decimals, e.g. 39.9150123 is stored as "39.9150123" but shown as 39.915012.
        Longitude = latLng.longitude + "";
        Latitude = latLng.latitude + "";

        String strInfo = String.format("纬度：%f 经度：%f",
                latLng.latitude, latLng.longitude);
        LogUtil.LogI(strInfo);
        Toast.makeText(this, strInfo, Toast.LENGTH_LONG).show();
    }

    /**
     * Only forward geocode requests are made here, so this callback has nothing to handle.
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

    }

    private void location() {
        LogUtil.LogI("latitude:--" + latitude + "longitude" + longitude);
        // A zero coordinate counts as "not given", since 0 is the intent default; in that case the
        // map is left where it is.
        if (mMapView != null && latitude != 0 && longitude != 0) {
            LatLng ll = new LatLng(latitude, longitude);
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(ll).zoom(15.0f);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
    }

    @Override
    protected void onPause() {
        // activity 暂停时同时暂停地图控件
        mMapView.onPause();
        super.onPause();
    }
    @Override
    protected void onResume() {
        // activity 恢复时同时恢复地图控件
        mMapView.onResume();
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        // activity 销毁时同时销毁地图控件
        mMapView.onDestroy();
        // Releases the geocoder created in initMap.
        mSearch.destroy();
        super.onDestroy();
    }
}
