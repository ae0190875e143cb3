// Stand-in for the Baidu map SDK's Projection: screen pixel to LatLng through a spherical Mercator, 2^(18-zoom) metres a pixel, centred on the map status.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
    private static final double R = 6378137;
    private final MapStatus status;
    private final int width;
    private final int height;

    Projection(MapStatus status, int width, int height) {
        this.status = status;
        this.width = width;
        this.height = height;
    }

    public LatLng fromScreenLocation(Point point) {
        double metresPerPixel = Math.pow(2, 18 - status.zoom);
        double x = R * Math.toRadians(status.target.longitude)
                + (point.x - width / 2.0) * metresPerPixel;
        double y = R * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(status.target.latitude) / 2))
                + (height / 2.0 - point.y) * metresPerPixel;
        double latitude = Math.toDegrees(2 * Math.atan(Math.exp(y / R)) - Math.PI / 2);
        return new LatLng(latitude, Math.toDegrees(x / R));
    }
}
