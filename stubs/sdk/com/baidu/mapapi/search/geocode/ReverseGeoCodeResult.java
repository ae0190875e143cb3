// Stand-in for the Baidu map SDK's ReverseGeoCodeResult: the city that the asked point lies in.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    private final AddressComponent addressDetail = new AddressComponent();

    ReverseGeoCodeResult(String city) {
        addressDetail.city = city;
        if (city != null) {
            error = ERRORNO.NO_ERROR;
        }
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    public static class AddressComponent {
        public String city;
    }
}
