package com.evlebex.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlebex.R;
import com.evlebex.videomonitor.myutils.AnimationFactory;

/**
 * Root of layout top_nvg_bar2, the custom action bar: a back button on the left, the title in the
 * centre, an optional button on the right and a recording status image beside it.
 */
public class TopNvgBar2 extends RelativeLayout {

    public interface ClickListener {
        void onLeftClick();

        void onRightClick();

        void onTitleClick();
    }

    private ImageView leftButton;
    private TextView title;
    private ImageView rightButton;
    private ImageView statusImage;
    private ClickListener listener;

    public TopNvgBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        leftButton = findViewById(R.id.top_nvg_bar2_left);
        title = findViewById(R.id.top_nvg_bar2_title);
        rightButton = findViewById(R.id.top_nvg_bar2_right);
        statusImage = findViewById(R.id.top_nvg_bar2_status);

        // Without a listener the left button acts as Back of the hosting screen.
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLeftClick();
                } else if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightClick();
                }
            }
        });
        title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTitleClick();
                }
            }
        });
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setMyOnClickListener(ClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows or hides the title when center is true, otherwise the right button.
     */
    public void setButtonState(boolean center, boolean visible) {
        View button = center ? title : rightButton;
        button.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * State of the right button: shown or hidden, clickable or not, and its image.
     */
    public void setButtonState(boolean visible, boolean clickable, Drawable background) {
        rightButton.setBackground(background);
        rightButton.setClickable(clickable);
        rightButton.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Shows the image turning, as the file browser's bar does.
     */
    public void setStatusImgResAndShow(int resId) {
        statusImage.setImageResource(resId);
        statusImage.setVisibility(VISIBLE);
        statusImage.startAnimation(AnimationFactory.createRotateAnimation());
    }

    public void hideStatusImg() {
        statusImage.clearAnimation();
        statusImage.setVisibility(GONE);
    }
}
