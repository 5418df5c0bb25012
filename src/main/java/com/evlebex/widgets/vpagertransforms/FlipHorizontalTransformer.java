package com.evlebex.widgets.vpagertransforms;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Turns pages like a card around the vertical axis: the page stays in place and rotates by 180
 * degrees per page of scroll; only the half facing the viewer is shown.
 */
public class FlipHorizontalTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        float rotation = 180f * position;
        page.setTranslationX(-position * page.getWidth());
        page.setPivotX(page.getWidth() * 0.5f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setRotationY(rotation);
        page.setAlpha(rotation > 90f || rotation < -90f ? 0f : 1f);
    }
}
