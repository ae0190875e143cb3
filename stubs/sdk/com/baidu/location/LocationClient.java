// Stand-in for the Baidu location SDK's LocationClient (a device): start() reports once the position given by the
// system property yizugong.location ("latitude,longitude[,radius]"); unset, it reports nothing.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            BDLocation location = readLocation();
            if (location != null) {
                for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                    l.onReceiveLocation(location);
                }
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    /**
     * The option is ignored in this stub, unlike the Baidu SDK, which applies its settings, such
     * as GPS use and coordinate type, to the fixes it reports.
     */
    public void setLocOption(LocationClientOption option) {
    }

    /** 定位结果在主线程随后发出 */
    public void start() {
        handler.post(report);
    }

    public void stop() {
        handler.removeCallbacks(report);
    }

    private static BDLocation readLocation() {
        String value = System.getProperty("yizugong.location");
        if (value == null || value.trim().equals("")) {
            return null;
        }
        String[] parts = value.split(",");
        float radius = parts.length > 2 ? Float.parseFloat(parts[2].trim()) : 0;
        return new BDLocation(Double.parseDouble(parts[0].trim()),
                Double.parseDouble(parts[1].trim()), radius);
    }
}
