/*
 * Opens a screen that starts VideoRecorderService when it is not running and otherwise sends it
 * the current screen size through EventPoster. The check runs on each resume and on each click of
 * the image view; on pause a 0 by 0 size is posted instead. The linear section of the layout is
 * hidden at creation and shown a second later through the handler.
 */
package com.evlebex.videomonitor.baseui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.MyApplication;
import com.evlebex.R;
import com.evlebex.service.ServiceIntentKeys;
import com.evlebex.videomonitor.font.FontUtils;
import com.evlebex.videomonitor.eventbus.EventPoster;
import com.evlebex.videomonitor.global.ProcessUtils;
import com.evlebex.videomonitor.myutils.Logger;
import com.evlebex.videomonitor.myutils.ScreenUtils;
import com.evlebex.videomonitor.services.VideoRecorderService;

public class ActivityVideoRecorder extends SuperActivity {

    @BindView(R.id.activity_video_recorder2_root)
    RelativeLayout activity_video_recorder2_root;
    @BindView(R.id.activity_video_recorder2_linear)
    LinearLayout activity_video_recorder2_linear;
    /**
     * Message 0 makes the linear section visible. Returning false also passes the message to the
     * Handler's own handleMessage.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    activity_video_recorder2_linear.setVisibility(View.VISIBLE);
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_recorder2);
        ButterKnife.bind(this);
        // The section stays hidden until message 0 arrives, 1000 ms later.
        activity_video_recorder2_linear.setVisibility(View.GONE);
        handler.sendEmptyMessageDelayed(0, 1000l);
        setupActionBar(getString(R.string.frg_audio_record_title), true);
    }

    /**
     * Loads the icon font file and applies the typeface to the views under the root layout.
     */
    private void initFont() {
        Typeface typeface = FontUtils.loadTypeface(this, "fonts/icomoon.ttf");
        FontUtils.applyTypeface(activity_video_recorder2_root, typeface);
    }

    @OnClick(R.id.activity_video_recorder2_img)
    public void clickBtn(View view) {
        checkService();
    }

    private void startService() {
        Intent i = new Intent(this, VideoRecorderService.class);
        // The start request carries RECORDER_EXT_VIEW_FLAG set to true.
        i.putExtra(ServiceIntentKeys.RECORDER_EXT_VIEW_FLAG, true);
        MyApplication.startServiceCompat(i);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log("--------------------------> FragmentVideoRecorder onResume");
        checkService();
    }

    private void checkService() {
        // A service that is not running is started and gets no resolution from this call. A
        // running service is sent the screen width and height.
        if (!ProcessUtils.isServiceRunning(this, VideoRecorderService.class)) {
            startService();
            Logger.log("---------------------> FragmentVideoRecorder start service");
        } else {
            Logger.log("---------------------> FragmentVideoRecorder service is started");
            EventPoster.postResolution(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each pause replaces the real size sent by checkService with 0 by 0; the next resume
        // sends the real size again.
        EventPoster.postResolution(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
