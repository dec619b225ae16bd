package com.miletro.poetry.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose letter spacing is given in dp (extra space between characters) instead of the
 * platform's em. The dp value is turned into em from the current text size, and again whenever
 * the text size changes. Letter spacing needs API 21; below that the text is drawn unspaced.
 */
public class LetterSpacingTextView extends TextView {
    /** Spacing in dp; only applied once setLetterSpacing has been called. */
    private float spacingDp;
    private boolean spacingSet;
    /** False while TextView's constructor runs: an XML android:letterSpacing is in em. */
    private boolean constructed = true;

    public LetterSpacingTextView(Context context) {
        super(context);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param spacing extra space between characters, in dp
     */
    @Override
    public void setLetterSpacing(float spacing) {
        if (!constructed) {
            super.setLetterSpacing(spacing);
            return;
        }
        spacingDp = spacing;
        spacingSet = true;
        applySpacing();
    }

    /** setTextSize(float) also ends up here. */
    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        applySpacing();
    }

    private void applySpacing() {
        float textSizePx = getTextSize();
        if (!spacingSet || textSizePx <= 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        float spacingPx = spacingDp * getResources().getDisplayMetrics().density;
        super.setLetterSpacing(spacingPx / textSizePx);
    }
}
