// Stand-in for the AMap map SDK (a map renderer, not rebuilt here): it keeps what the app adds to the map and draws no map.
package com.amap.api.maps.model;

public class Marker {

    private final LatLng position;
    private final String title;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
