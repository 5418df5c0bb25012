/*
 * Plays one of two local video files into a SurfaceView and shows the elapsed time and progress.
 * Buttons call begin, next, pause, resume and stop. begin and next go through play, which stops
 * any current player, prepares the chosen file synchronously and starts it. The handler ticks once
 * a second with the file index in msg.what, updating the SeekBar and time text, and stops
 * rescheduling once playing is false. stop clears the handler's queue, so no tick reaches a
 * released player.
 */
package com.evlebex.player;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evlebex.R;

import java.io.IOException;

/**
 * 视频播放器
 */

public class FFmpegPlayerActivity extends AppCompatActivity {

    private TextView timeView;
    private SeekBar seekBar;
    private int progress;
    private String videoPath1080p, videoPath720p;


    {
        // Both paths are built under external storage when the instance is created; play picks one
        // of them by part.
        videoPath1080p = Environment.getExternalStorageDirectory() + "/zhiyin/media_test_video/v_1920_1080.mp4";
         videoPath720p = Environment.getExternalStorageDirectory() + "/zhiyin/media_test_video/v_1280_720.mp4";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ffmpeg_player);
        timeView = findViewById(R.id.tv_time);
        seekBar = findViewById(R.id.sb_progress);
        surfaceView = findViewById(R.id.sv_video);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stop(null);
    }

    private boolean playing = false;
    private SurfaceView surfaceView;
    private MediaPlayer mediaPlayer;
    /** The file played: 0 the 1080p one, 1 the 720p one. */
    private int currentPart;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        @SuppressLint("SetTextI18n")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int part = msg.what;
            // Shows the time of the file played, each second while it plays; a message left from
            // the file played before is dropped.
            if (mediaPlayer == null || part != currentPart) return;
            int position = mediaPlayer.getCurrentPosition() / 1000, duration = mediaPlayer.getDuration() / 1000;
            // Example: at 75 s of a 300 s file, progress is 75 * 100 / 300 = 25, and the text gets
            // part 1 with 1:15 of 5:00. A duration under one second gives 0 rather than a division
            // by zero.
            progress = duration > 0 ? position * 100 / duration : 0;
            seekBar.setProgress(progress);
            timeView.setText(getString(R.string.player_time, part + 1, position / 60, position % 60,
                    duration / 60, duration % 60));
            if (playing) sendEmptyMessageDelayed(part, 1000);
        }
    };

    /** Plays the current file from its start. */
    public void begin(View view) {
        play(currentPart);
    }

    /** Plays the other file. */
    public void next(View view) {
        // 1 - currentPart switches between 0 and 1.
        play(1 - currentPart);
    }

    public void pause(View view) {
        if (mediaPlayer != null && playing) {
            mediaPlayer.pause();
            playing = false;
        }
    }

    public void resume(View view) {
        if (mediaPlayer != null && !playing) {
            mediaPlayer.start();
            playing = true;
            handler.sendEmptyMessage(currentPart);
        }
    }

    public void stop(View view) {
        handler.removeCallbacksAndMessages(null);
        playing = false;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void play(int part) {
        stop(null);
        currentPart = part;
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(part == 0 ? videoPath1080p : videoPath720p);
            mediaPlayer.setDisplay(surfaceView.getHolder());
            mediaPlayer.prepare();
        } catch (IOException e) {
            // A file that cannot be opened leaves no player and shows the exception text; playing
            // stays false from the stop above.
            mediaPlayer.release();
            mediaPlayer = null;
            timeView.setText(e.toString());
            return;
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // At the end one last update runs, and because playing is now false it does not
                // schedule another.
                playing = false;
                handler.sendEmptyMessage(currentPart);
            }
        });
        mediaPlayer.start();
        playing = true;
        handler.sendEmptyMessage(part);
    }

}
