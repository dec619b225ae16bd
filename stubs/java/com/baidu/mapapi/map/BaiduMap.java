// Stand-in for the Baidu map SDK's BaiduMap (not served by any registry here): keeps the markers
// added and the last map status set, and has its MapView redraw when they change.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
    private final MapView view;
    private final List<MarkerOptions> markers = new ArrayList<>();
    private MapStatus mapStatus;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void addOverlay(MarkerOptions options) {
        markers.add(options);
        view.invalidate();
    }

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update.status;
        view.invalidate();
    }

    /** The status last set through setMapStatus, or null. */
    public MapStatus getMapStatus() {
        return mapStatus;
    }

    /** The marker options added so far, in order. */
    public List<MarkerOptions> getMarkers() {
        return Collections.unmodifiableList(markers);
    }
}
