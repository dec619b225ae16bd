// Stand-in for the Baidu map SDK's BitmapDescriptor (not served by any registry here): a marker
// icon; the stand-in map does not draw icons, so it holds nothing.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
