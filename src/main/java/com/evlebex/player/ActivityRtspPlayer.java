/*
 * Plays the RTSP address from UserSettings on a TextureView, with one button that starts and
 * stops. The activity is its own listener for both the texture and the MediaPlayer.
 * onSurfaceTextureAvailable wraps the texture in the Surface the player draws to; a press builds a
 * player and prepares it in the background, and onPrepared starts it. A failure, whether it
 * happens at once or is reported later, goes through onError, which releases the player and resets
 * playing so the next press starts again. onDestroy releases any player still left.
 */
package com.evlebex.player;

import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.evlebex.R;
import com.evlebex.videomonitor.global.UserSettings;

import java.io.IOException;

public class ActivityRtspPlayer extends AppCompatActivity
        implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener,
        TextureView.SurfaceTextureListener{

    private Button playButton;
    private boolean playing = false; //开始播放与暂停按钮的切换标记
    private MediaPlayer mediaPlayer;
    private TextureView textureView; //显示图像的对象
    /**
     * Surface over the TextureView's texture, made when the texture becomes available and given to
     * each new player.
     */
    private Surface surface;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题
        setContentView(R.layout.activity_rtsp_player);
        playButton = findViewById(R.id.btn_play);
        textureView = findViewById(R.id.text_screen);
        textureView.setSurfaceTextureListener(this);
        setupPlayButton();
    }

    private void setupPlayButton() {
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each start builds a fresh MediaPlayer, and each stop or failure releases it and
                // nulls the field, so no player is kept between sessions.
                if (!playing) {
                    Toast.makeText(ActivityRtspPlayer.this, "开始播放", Toast.LENGTH_SHORT).show();
                    //初始化MediaPalyer
                    try {
                        mediaPlayer = new MediaPlayer();
                        // The address is read again at each start rather than once at creation.
                        mediaPlayer.setDataSource(UserSettings.getRtspUrl());
                        mediaPlayer.setSurface(surface);
                        mediaPlayer.setOnBufferingUpdateListener(ActivityRtspPlayer.this);
                        mediaPlayer.setOnCompletionListener(ActivityRtspPlayer.this);
                        mediaPlayer.setOnPreparedListener(ActivityRtspPlayer.this);
                        mediaPlayer.setOnVideoSizeChangedListener(ActivityRtspPlayer.this);
                        mediaPlayer.setOnErrorListener(ActivityRtspPlayer.this);
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        // The stream buffers off the UI thread; onPrepared starts playing.
                        mediaPlayer.prepareAsync(); //视频缓冲
                    } catch (IllegalArgumentException e) {
                        // Setup exceptions go through onError too, with MEDIA_ERROR_IO for an I/O
                        // failure and MEDIA_ERROR_UNKNOWN otherwise, then return before the
                        // toggle.
                        e.printStackTrace();
                        onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                        return;
                    } catch (SecurityException e) {
                        e.printStackTrace();
                        onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                        return;
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_IO, 0);
                        return;
                    }

                } else {
                    Toast.makeText(ActivityRtspPlayer.this, "停止播放", Toast.LENGTH_SHORT).show();
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                }
                // A start that failed at once has returned above, leaving playing false.
                playing = !playing;
            }
        });
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The parameter hides the field of the same name, hence this.surface. A new texture
        // replaces the Surface for players created afterwards.
        this.surface = new Surface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surf, int width, int height) {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Called once prepareAsync has finished buffering; playback starts only here.
        mp.start();
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not also call onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The stream could not be opened or played: the player is released and the next press
        // starts again.
        Toast.makeText(this, "播放失败", Toast.LENGTH_SHORT).show();
        mp.release();
        mediaPlayer = null;
        // Resetting the flag matters most for asynchronous errors, which arrive after the press
        // has already set playing to true.
        playing = false;
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A player still open when the activity ends is released here; the button's stop path is
        // not run.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }


    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }


    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

    }
}
