package com.evlebex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's button, used from layouts.
 */
public class FButton extends Button {

    public FButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
