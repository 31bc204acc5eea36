// Stand-in for the AMap map SDK (a map renderer, not rebuilt here): it keeps what the app adds to the map and draws no map.
package com.amap.api.maps.model;

import java.util.List;

public class Polyline {

    private final List<LatLng> points;
    private int color;

    public Polyline(PolylineOptions options) {
        points = options.points;
        color = options.color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }
}
