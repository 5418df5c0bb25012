package com.evlebex.player;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evlebex.R;

/**
 * 视频播放器
 */

public class FFmpegPlayerActivity extends AppCompatActivity {

    private TextView timeView;
    private SeekBar seekBar;
    private int progress;
    private String videoPath1080p, videoPath720p;


    {
        // The instance initializer builds both test paths under external storage before onCreate
        // runs.
        videoPath1080p = Environment.getExternalStorageDirectory() + "/zhiyin/media_test_video/v_1920_1080.mp4";
         videoPath720p = Environment.getExternalStorageDirectory() + "/zhiyin/media_test_video/v_1280_720.mp4";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ffmpeg_player);
        timeView = (TextView) findViewById(R.id.tv_time);
    }

    private boolean playing = false;

    /**
     * The handler is created during construction on the UI thread, so it runs on the main looper,
     * and msg.what is read as a part number.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        @SuppressLint("SetTextI18n")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int part = msg.what;
        }
    };

    public void begin(View view) {
    }

    public void next(View view) {

    }

    public void pause(View view) {
    }

    public void resume(View view) {
    }

    public void stop(View view) {
    }

}
