// Stand-in for the Baidu map SDK's GeoCoder (an online service): answers from a small built-in table of city centres
// (BD-09). An address is found at the centre of the table city its city (else the address) names; a point lies in the nearest
// table city within 100 km. Anything else is RESULT_NOT_FOUND. Answers arrive on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

public class GeoCoder {
    private static final Object[][] CITIES = {
            {"北京市", 39.915, 116.404}, {"上海市", 31.236, 121.480},
            {"广州市", 23.135, 113.271}, {"深圳市", 22.548, 114.066},
            {"天津市", 39.143, 117.210}, {"重庆市", 29.568, 106.558},
            {"武汉市", 30.598, 114.311}, {"杭州市", 30.280, 120.161},
            {"南京市", 32.065, 118.803}, {"成都市", 30.663, 104.072},
            {"西安市", 34.347, 108.953}, {"苏州市", 31.304, 120.592}};
    private static final double NEAR_METRES = 100000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        LatLng found = cityCentre(option.city);
        if (found == null) {
            found = cityCentre(option.address);
        }
        final GeoCodeResult result = new GeoCodeResult(found);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        String city = null;
        double best = NEAR_METRES;
        for (Object[] c : CITIES) {
            double d = DistanceUtil.getDistance(option.location, new LatLng((Double) c[1], (Double) c[2]));
            if (d >= 0 && d <= best) {
                best = d;
                city = (String) c[0];
            }
        }
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(city);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    /** 文字中含有表中城市名（可不带“市”）时返回该城市中心 */
    private static LatLng cityCentre(String text) {
        if (text != null) {
            for (Object[] c : CITIES) {
                String name = (String) c[0];
                if (text.contains(name.substring(0, name.length() - 1))) {
                    return new LatLng((Double) c[1], (Double) c[2]);
                }
            }
        }
        return null;
    }

    public void destroy() {
        listener = null;
    }
}
