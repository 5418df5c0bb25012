// STAND-IN for com.afollestad.easyvideoplayer.EasyVideoPlayer (EasyVideoPlayer library, not served
// here). A FrameLayout with a TextureView, a play/pause button and a seek bar, playing through
// android.media.MediaPlayer and reporting to an EasyVideoCallback. Only what the app calls.
package com.afollestad.easyvideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class EasyVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {

    private static final int PROGRESS_INTERVAL_MS = 200;

    private final LinearLayout controls;
    private final ImageButton playPause;
    private final SeekBar seekBar;

    private EasyVideoCallback callback;
    private boolean autoPlay;
    private Uri source;
    private MediaPlayer player;
    private Surface surface;
    private boolean prepared;
    private boolean failed;
    /** Position asked for (or last known) while no prepared player exists; -1 for none. */
    private int pendingSeek = -1;

    private final Runnable progressUpdate = new Runnable() {
        @Override
        public void run() {
            if (prepared && player.isPlaying()) {
                seekBar.setProgress(player.getCurrentPosition());
                postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public EasyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);

        TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        textureView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                controls.setVisibility(controls.getVisibility() == VISIBLE ? GONE : VISIBLE);
                if (callback != null) callback.onClickVideoFrame(EasyVideoPlayer.this);
            }
        });
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        controls = new LinearLayout(context);
        controls.setOrientation(LinearLayout.HORIZONTAL);
        controls.setGravity(Gravity.CENTER_VERTICAL);
        controls.setBackgroundColor(0x80000000);

        playPause = new ImageButton(context);
        playPause.setBackgroundColor(Color.TRANSPARENT);
        playPause.setImageResource(android.R.drawable.ic_media_play);
        playPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (failed) {
                    if (callback != null) callback.onRetry(EasyVideoPlayer.this, source);
                    prepare();
                } else if (prepared && player.isPlaying()) {
                    pause();
                } else {
                    start();
                }
            }
        });
        controls.addView(playPause);

        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        controls.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setCallback(EasyVideoCallback callback) {
        this.callback = callback;
    }

    /** With auto play on, playback starts as soon as the source is prepared. */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setSource(Uri source) {
        this.source = source;
        pendingSeek = -1;
        prepare();
    }

    public int getCurrentPosition() {
        if (prepared) return player.getCurrentPosition();
        return pendingSeek > 0 ? pendingSeek : 0;
    }

    /** Before the source is prepared the position is kept and applied once it is. */
    public void seekTo(int position) {
        if (prepared) {
            player.seekTo(position);
            seekBar.setProgress(position);
        } else {
            pendingSeek = position;
        }
    }

    private void start() {
        if (!prepared) return;
        player.start();
        playPause.setImageResource(android.R.drawable.ic_media_pause);
        post(progressUpdate);
        if (callback != null) {
            callback.onStarted(this);
            callback.onPlayStateChanged(true);
        }
    }

    public void pause() {
        if (!prepared || !player.isPlaying()) return;
        player.pause();
        playPause.setImageResource(android.R.drawable.ic_media_play);
        if (callback != null) {
            callback.onPaused(this);
            callback.onPlayStateChanged(false);
        }
    }

    public void showControls() {
        controls.setVisibility(VISIBLE);
    }

    private void prepare() {
        release();
        if (source == null) return;
        failed = false;
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnBufferingUpdateListener(this);
        if (surface != null) player.setSurface(surface);
        if (callback != null) callback.onPreparing(this);
        try {
            String scheme = source.getScheme();
            if (scheme == null || "file".equals(scheme)) {
                player.setDataSource(source.getPath());
            } else {
                player.setDataSource(getContext(), source);
            }
            player.prepareAsync();
        } catch (Exception e) {
            fail(e);
        }
    }

    private void release() {
        removeCallbacks(progressUpdate);
        if (player == null) return;
        if (prepared) pendingSeek = player.getCurrentPosition();
        prepared = false;
        player.release();
        player = null;
    }

    private void fail(Exception e) {
        release();
        failed = true;
        playPause.setImageResource(android.R.drawable.ic_menu_rotate);
        if (callback != null) {
            callback.onError(this, e);
            callback.onPlayStateChanged(false);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        seekBar.setMax(mp.getDuration());
        if (pendingSeek > 0) seekTo(pendingSeek);
        pendingSeek = -1;
        if (callback != null) callback.onPrepared(this);
        if (autoPlay) start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        removeCallbacks(progressUpdate);
        seekBar.setProgress(seekBar.getMax());
        playPause.setImageResource(android.R.drawable.ic_media_play);
        if (callback != null) {
            callback.onCompletion(this);
            callback.onPlayStateChanged(false);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail(new Exception("MediaPlayer error " + what + " (" + extra + ") playing " + source));
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        seekBar.setSecondaryProgress(seekBar.getMax() * percent / 100);
        if (callback != null) callback.onBuffering(percent);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (player == null && source != null && !failed) prepare();
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (player != null) player.setSurface(surface);
    }

    /**
     * A size change is ignored here and the TextureView is never scaled to the video, so the
     * picture fills the whole view. The library's player instead keeps the video's aspect ratio.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (player != null) player.setSurface(null);
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
