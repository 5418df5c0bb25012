/*
 * A vertical slider drawn by hand: a line with a round thumb whose diameter is the view's width,
 * so the track runs from one radius below the top to one radius above the bottom. Both setProgress
 * and touch drags clamp the value to 0..100, store it, redraw, and pass it to the listener's
 * onSlideProgress. Lifting or cancelling a drag then reports the stored value through onSlideStop.
 */
package com.evlebex.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical seek bar drawn as a line with a round thumb. Progress runs from 0 at the bottom to
 * 100 at the top; dragging the thumb reports each new value and the value at release.
 */
public class PureVerticalSeekBar extends View {

    public interface OnSlideChangeListener {
        void onSlideProgress(View view, float progress);

        void onSlideStop(View view, float progress);
    }

    private static final float MAX_PROGRESS = 100f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int vertical_color = Color.GRAY;
    private int circle_color = Color.WHITE;
    /**
     * When false, onTouchEvent returns false at once, so touches pass to other views; setProgress
     * still works.
     */
    private boolean dragable = true;
    private float progress;
    private OnSlideChangeListener listener;

    public PureVerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVertical_color(int color) {
        vertical_color = color;
        invalidate();
    }

    public void setCircle_color(int color) {
        circle_color = color;
        invalidate();
    }

    public void setDragable(boolean dragable) {
        this.dragable = dragable;
    }

    public void setOnSlideChangeListener(OnSlideChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the thumb, clamped to 0..100, and reports the new value like a drag does.
     */
    public void setProgress(float progress) {
        // Clamping here means the listener never sees a value outside 0..100, even from a drag
        // past either end of the track.
        this.progress = Math.max(0f, Math.min(MAX_PROGRESS, progress));
        invalidate();
        // The listener is also called for progress set from code, not only for drags.
        if (listener != null) {
            listener.onSlideProgress(this, this.progress);
        }
    }

    private float radius() {
        return getWidth() / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = radius();
        float centerX = getWidth() / 2f;
        float top = radius;
        float bottom = getHeight() - radius;

        paint.setColor(vertical_color);
        paint.setStrokeWidth(Math.max(2f, radius / 3f));
        canvas.drawLine(centerX, top, centerX, bottom, paint);

        paint.setColor(circle_color);
        // With width 20 and height 220: radius 10, top 10, bottom 210; progress 25 puts the thumb
        // at 210 - 200 * 25 / 100 = 160.
        float thumbY = bottom - (bottom - top) * progress / MAX_PROGRESS;
        canvas.drawCircle(centerX, thumbY, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragable) {
            return false;
        }
        float radius = radius();
        // When the view is no taller than it is wide, the track has no length, and the division
        // below would be by zero or give a negative value.
        float length = getHeight() - 2 * radius;
        if (length <= 0) {
            return false;
        }
        // The inverse of the drawing formula: with height 220 and radius 10, a touch at y 60 gives
        // (220 - 10 - 60) / 200 * 100 = 75.
        float value = (getHeight() - radius - event.getY()) / length * MAX_PROGRESS;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Stops a scrolling parent from taking the gesture once vertical movement begins.
                getParent().requestDisallowInterceptTouchEvent(true);
                setProgress(value);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    // Reports the last value stored by setProgress; the position of the up event
                    // itself is not applied.
                    listener.onSlideStop(this, progress);
                }
                return true;
            default:
                return true;
        }
    }
}
