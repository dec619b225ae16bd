// Stand-in for the Baidu map SDK's MapView (not served by any registry here): a plain view that
// draws a flat background and, one per line in the middle, the titles of its markers.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public BaiduMap getMap() {
        return map;
    }

    // The SDK's lifecycle calls. The stand-in has no renderer or native map to pause or free.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
        List<MarkerOptions> markers = map.getMarkers();
        float lineHeight = textPaint.getFontSpacing();
        float y = (getHeight() - lineHeight * markers.size()) / 2 - textPaint.ascent();
        for (MarkerOptions marker : markers) {
            if (marker.getTitle() != null) {
                canvas.drawText(marker.getTitle(), getWidth() / 2f, y, textPaint);
            }
            y += lineHeight;
        }
    }
}
