// STAND-IN for com.xw.repo.BubbleSeekBar (BubbleSeekBar library, not served here). A seek bar drawn
// as a track and a thumb; while the thumb is dragged a bubble above it shows the value. Touches are
// reported to an OnProgressChangedListener. Only what the app calls.
package com.xw.repo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class BubbleSeekBar extends View {

    public interface OnProgressChangedListener {

        /** While the value changes; fromUser is true for touches. */
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        /** The finger left the bar at this value. */
        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        /** The touch is over (lifted or cancelled) at this value. */
        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }

    private final float density;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float min = 0f;
    private float max = 100f;
    private float progress;
    private boolean dragging;
    private OnProgressChangedListener listener;

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        trackPaint.setColor(Color.LTGRAY);
        trackPaint.setStrokeWidth(2 * density);
        progressPaint.setColor(0xFFFF4081);
        progressPaint.setStrokeWidth(3 * density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public BubbleConfigBuilder getConfigBuilder() {
        return new BubbleConfigBuilder(this, min, max);
    }

    void setRange(float min, float max) {
        this.min = min;
        this.max = max;
        progress = clamp(progress);
        invalidate();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the library, this stub calls no listener method here. The library reports a value set
     * in code through onProgressChanged and getProgressOnFinally with fromUser false, so code that
     * waits for those calls gets none in this stub.
     */
    public void setProgress(float progress) {
        this.progress = clamp(progress);
        invalidate();
    }

    private float clamp(float value) {
        return Math.max(min, Math.min(Math.max(min, max), value));
    }

    private float thumbRadius() {
        return 8 * density;
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbRadius() * 2;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius() * 2;
    }

    private float thumbX() {
        float range = max - min;
        float fraction = range > 0 ? (progress - min) / range : 0f;
        return trackLeft() + fraction * (trackRight() - trackLeft());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (48 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() - getPaddingBottom() - thumbRadius() * 1.5f;
        float x = thumbX();
        canvas.drawLine(trackLeft(), y, trackRight(), y, trackPaint);
        canvas.drawLine(trackLeft(), y, x, y, progressPaint);
        canvas.drawCircle(x, y, thumbRadius() * (dragging ? 1.3f : 1f), progressPaint);
        if (dragging) {
            float bubbleRadius = 14 * density;
            float bubbleY = y - thumbRadius() * 2 - bubbleRadius;
            canvas.drawCircle(x, bubbleY, bubbleRadius, progressPaint);
            canvas.drawText(String.valueOf(Math.round(progress)), x,
                    bubbleY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                dragging = true;
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                invalidate();
                if (listener != null) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP)
                        listener.getProgressOnActionUp(this, Math.round(progress), progress);
                    listener.getProgressOnFinally(this, Math.round(progress), progress, true);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveTo(float x) {
        float width = trackRight() - trackLeft();
        float fraction = width > 0 ? (x - trackLeft()) / width : 0f;
        fraction = Math.max(0f, Math.min(1f, fraction));
        progress = clamp(min + fraction * (max - min));
        invalidate();
        if (listener != null) listener.onProgressChanged(this, Math.round(progress), progress, true);
    }
}
