/*
 * Plays the RTMP address from UserSettings in a SurfaceView, with one button that starts and
 * stops. onCreate reads the address and the surface holder, then initPlayer wires the button: each
 * tap either builds, prepares and starts a MediaPlayer or stops and releases it, and playing
 * records which. When the player reports the video size, adjustSurfaceSize stores it and resizes
 * the view to fit the window. A configuration change reruns the fit with the stored size.
 */
package com.evlebex.player;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.evlebex.R;
import com.evlebex.videomonitor.global.UserSettings;

import java.io.IOException;

public class ActivityRtmpPlayer extends AppCompatActivity {

    public static final String TAG = "ActivityRtmpPlayer";
    private Button playButton;
    private boolean playing = false;
    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;
    private String url;
    private int videoWidth,videoHeight;
    private MediaPlayer mediaPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题
        setContentView(R.layout.activity_rtmp_player);
        playButton = findViewById(R.id.btn_play);
        url = UserSettings.getRtmpUrl();
        surfaceView = findViewById(R.id.surface);
        surfaceHolder = surfaceView.getHolder(); //为了计算surf的视频宽高之用
        initPlayer();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustSurfaceSize(videoWidth, videoHeight);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 设置横屏窗口大小
     * @param width
     * @param height
     */
    private void adjustSurfaceSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        // A zero width or height, meaning the size is not known yet, gives a product of 0 and
        // leaves the layout unchanged; the size is still stored for a later configuration change.
        if (videoWidth * videoHeight <= 1) return;
        if (null == surfaceHolder || null == surfaceView) return;
        // get screen size
        int windowWidth = getWindow().getDecorView().getWidth();
        int windowHeight = getWindow().getDecorView().getHeight();
        // The decor view's sides are swapped when they disagree with the reported orientation, so
        // windowWidth is the wider side in landscape and the narrower side in portrait.
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (windowWidth > windowHeight && isPortrait || windowWidth < windowHeight && !isPortrait) {
            int tmp = windowWidth;
            windowWidth = windowHeight;
            windowHeight = tmp;
        }
        // calculate aspect ratio
        float windowRatio = windowWidth / (float) windowHeight;
        // Example: a 1080x1920 portrait window has ratio 0.5625 and 1280x720 video has ratio 1.78.
        // The window is narrower, so its height becomes 1080 / 1.78 = 607 and the view is
        // 1080x607. A wider window would keep its height and shrink its width instead.
        float videoRatio = videoWidth / (float) videoHeight;
        // fit the video into the window
        if (windowRatio < videoRatio) windowHeight = (int) (windowWidth / videoRatio);
        else windowWidth = (int) (windowHeight * videoRatio);
        // set surface size
        surfaceHolder.setFixedSize(videoWidth, videoHeight);
        // The buffer keeps the video's own size while the view's layout gets the fitted size, so
        // the picture is scaled into the view.
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        params.width  = windowWidth;
        params.height = windowHeight;
        surfaceView.setLayoutParams(params);
        surfaceView.invalidate();
    }

    private void initPlayer() {
        // As ActivityRtspPlayer: a tap plays the URL in a new MediaPlayer, into the surface sized
        // to the video once its size is known; the next tap stops and releases it.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!playing) {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                        @Override
                        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                            adjustSurfaceSize(width, height);
                        }
                    });
                    try {
                        mediaPlayer.setDataSource(url);
                        mediaPlayer.setDisplay(surfaceHolder);
                        // prepare() returns only once the stream is ready, so start() can follow
                        // at once.
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } catch (IOException e) {
                        // A failed open releases the new player and returns before the toggle.
                        // playing stays false, so the next tap tries again.
                        e.printStackTrace();
                        mediaPlayer.release();
                        mediaPlayer = null;
                        return;
                    }
                } else {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                playing = !playing;
            }
        });
    }
}
