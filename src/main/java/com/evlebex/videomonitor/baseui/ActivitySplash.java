/*
 * Splash screen. It spins an image continuously and, after one second, opens MainActivity2 and
 * finishes itself, skipping the launch if back was pressed first. The default layout is shown and
 * the web view hidden. backPressed is the only state the delayed runnable reads.
 */
package com.evlebex.videomonitor.baseui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evlebex.R;

public class ActivitySplash extends SuperActivity {

    @BindView(R.id.act_splash_default)
    RelativeLayout act_splash_default;

    @BindView(R.id.act_splash_v1)
    ImageView act_splash_v1;

    @BindView(R.id.act_splash_webview)
    WebView act_splash_webview;

    /**
     * Read by the delayed runnable and set only in onBackPressed, after super.onBackPressed has
     * run.
     */
    private boolean backPressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);

        setupActionBar("splash", true);

        act_splash_default.setVisibility(View.VISIBLE);
        act_splash_webview.setVisibility(View.GONE);

        // Pivots at the view's centre (0.5 relative to itself) and turns 360 degrees every 6000 ms
        // at constant speed, repeating without end.
        RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setInterpolator(new LinearInterpolator());
        ra.setRepeatCount(Animation.INFINITE);
        ra.setDuration(6000);

        act_splash_v1.startAnimation(ra);

        // The Handler binds to the looper of the thread running onCreate. The runnable calls
        // finish() whether or not back was pressed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!backPressed) {
                    Intent intent = new Intent(ActivitySplash.this, MainActivity2.class);
                    startActivity(intent);
                }

                if (act_splash_default.getVisibility() == View.VISIBLE) {

                }
                finish();
            }
        }, 1000);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        backPressed = true;
    }

}
