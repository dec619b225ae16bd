// Stand-in for the Baidu map SDK's SDKInitializer (not served by any registry here): nothing to
// set up, since the stand-in map draws no tiles.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
