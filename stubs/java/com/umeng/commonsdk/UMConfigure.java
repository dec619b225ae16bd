// Stand-in for the UMeng common SDK's UMConfigure (not served by any registry here): analytics
// are not sent, so init does nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType,
                            String pushSecret) {
    }
}
