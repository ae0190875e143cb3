// Stand-in for the Baidu location SDK's LocationClientOption: the options the app sets (GPS, coordinate type); there is only one kind of fix here.
package com.baidu.location;

public class LocationClientOption {
    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }
}
