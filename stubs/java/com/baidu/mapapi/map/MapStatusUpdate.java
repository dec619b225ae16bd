// Stand-in for the Baidu map SDK's MapStatusUpdate (not served by any registry here): carries the
// new MapStatus to BaiduMap.setMapStatus.
package com.baidu.mapapi.map;

public class MapStatusUpdate {
    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
