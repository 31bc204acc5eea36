// Stand-in for the AMap map SDK (a map renderer, not rebuilt here): it keeps what the app adds to the map and draws no map.
package com.amap.api.maps;

public class CameraUpdate {

    final float zoom;

    CameraUpdate(float zoom) {
        this.zoom = zoom;
    }
}
