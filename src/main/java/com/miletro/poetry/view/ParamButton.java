package com.miletro.poetry.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button that carries a key, such as the answer key ("A", "B", ...) of a test option.
 */
public class ParamButton extends Button {
    private String key;

    public ParamButton(Context context) {
        super(context);
    }

    public ParamButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParamButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
