// Stand-in for the UMeng analytics SDK's MobclickAgent (not served by any registry here): page
// statistics are not recorded, so both calls do nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
