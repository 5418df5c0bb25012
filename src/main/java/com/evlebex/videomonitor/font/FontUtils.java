package com.evlebex.videomonitor.font;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontUtils {

    /**
     * path is relative to the assets folder, e.g. "fonts/icomoon.ttf".
     */
    public static Typeface loadTypeface(Context context, String path) {
        return Typeface.createFromAsset(context.getAssets(), path);
    }

    /**
     * Sets the typeface on every TextView (buttons included) inside root, at any depth.
     */
    public static void applyTypeface(ViewGroup root, Typeface typeface) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                applyTypeface((ViewGroup) child, typeface);
            } else if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            }
        }
    }
}
