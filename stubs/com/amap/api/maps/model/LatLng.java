// Stand-in for the AMap map SDK (a map renderer, not rebuilt here): it keeps what the app adds to the map and draws no map.
package com.amap.api.maps.model;

public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
