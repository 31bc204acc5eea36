// Stand-in for the AMap map SDK (a map renderer, not rebuilt here): it keeps what the app adds to the map and draws no map.
package com.amap.api.maps;

public class CameraUpdateFactory {

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(zoom);
    }
}
