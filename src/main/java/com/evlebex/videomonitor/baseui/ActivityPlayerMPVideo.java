/*
 * Opens a player screen for one media file named by the intent extra "selectedIndex" and restores
 * its position across pause and recreation. onCreate loads the MediaFile through the DAO from the
 * application's session, fills the name and mark views and hands the file path to the player with
 * autoplay on. The start position is decided in onPrepared: a positive seekPosition wins once, and
 * otherwise savedPosition is used, which onPause and the saved state keep current. The mark toggle
 * writes straight back through the same DAO.
 */
package com.evlebex.videomonitor.baseui;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.MyApplication;
import com.afollestad.easyvideoplayer.EasyVideoPlayer;
import com.afollestad.easyvideoplayer.EasyVideoCallback;
import com.evlebex.R;
import com.evlebex.videomonitor.database.DaoSession;
import com.evlebex.videomonitor.database.TABMediaFileDao;
import com.evlebex.videomonitor.database.entities.mediafile.MediaFile;

/**
 * Plays one media file found by id in the database and lets the user toggle its mark.
 */
public class ActivityPlayerMPVideo extends SuperActivity implements EasyVideoCallback {

    @BindView(R.id.fragment_player_video_mark)
    ImageView fragment_player_video_mark;
    @BindView(R.id.fragment_player_video_name)
    TextView fragment_player_video_name;
    @BindView(R.id.fragment_player_video_player)
    EasyVideoPlayer fragment_player_video_player;

    private String videoUrl;

    /**
     * Bundle keys written by onSaveInstanceState; the position and id keys are read back in
     * onCreate, so renaming one side alone loses that state on recreation.
     */
    private final String urlKey = "VIDEO_URL";
    private final String positionKey = "VIDEO_POS";
    private final String mediaIdKey = "VIDEO_MEDIA_ID";

    private DaoSession daoSession;
    private TABMediaFileDao mediaFileDao;
    private MediaFile mediaFile;
    private long mediaFileId;
    /**
     * -1 means no seek was requested, or it was applied once or replaced by a recreation. Only a
     * value above 0 overrides savedPosition.
     */
    private long seekPosition = -1;

    /**
     * Last known playback position, 0 on a fresh start. It is updated in onPause and restored from
     * the saved state, and onPrepared uses it whenever no positive seekPosition is pending.
     */
    private int savedPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_player_video_mp);
        ButterKnife.bind(this);
        setupActionBar(getString(R.string.activity_gps_track), true);
        // Missing extras default to id 0 and seekPosition -1, so without a seek extra, playback
        // starts from savedPosition.
        mediaFileId = getIntent().getLongExtra("selectedIndex", 0);
        seekPosition = getIntent().getLongExtra("seekPosition", -1);
        daoSession = MyApplication.getInstance().getDaoSession();
        mediaFileDao = daoSession.getTABMediaFileDao();
        // On recreation, the saved id and position replace the intent id and its seekPosition.
        if (savedInstanceState != null) {
            savedPosition = savedInstanceState.getInt(positionKey);
            mediaFileId = savedInstanceState.getLong(mediaIdKey);
            seekPosition = -1;
        }
        mediaFile = mediaFileDao.load(mediaFileId);
        videoUrl = mediaFile.getAbsolutePath();
        fragment_player_video_name.setText(mediaFile.getFileName());
        fragment_player_video_mark.setSelected(mediaFile.isMarked());
        fragment_player_video_player.setCallback(this);
        // Autoplay starts playback without a tap once the source is ready.
        fragment_player_video_player.setAutoPlay(true);
        fragment_player_video_player.setSource(Uri.parse(videoUrl));
        fragment_player_video_player.setVisibility(View.VISIBLE);
    }

    @OnClick({R.id.fragment_player_video_mark})
    public void onBtnClick() {
        // The stored flag is flipped first so the toast, the database row and the icon all show
        // the new state; for example, an unmarked file becomes marked, the toast shows the mark
        // string and the icon turns selected.
        mediaFile.setMarked(!mediaFile.isMarked());
        Toast.makeText(this, mediaFile.isMarked() ? getString(R.string.frg_file_browser_mark) : getString(R.string.frg_file_browser_unmark), Toast.LENGTH_SHORT).show();
        mediaFileDao.update(mediaFile);
        fragment_player_video_mark.setSelected(mediaFile.isMarked());
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        out.putString(urlKey, videoUrl);
        out.putLong(mediaIdKey, mediaFileId);
        // The position is taken from the player at the moment of saving, not from savedPosition,
        // so it is current even if onPause has not run yet.
        out.putInt(positionKey, fragment_player_video_player.getCurrentPosition());
        super.onSaveInstanceState(out);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Captured before pausing so that the next onPrepared seeks back to where the user left
        // off.
        savedPosition = fragment_player_video_player.getCurrentPosition();
        fragment_player_video_player.pause();
    }

    @Override
    public void onPrepared(EasyVideoPlayer player) {
        // Example: an intent seekPosition of 5000 makes the first prepare seek to 5000. It is then
        // reset to -1, so a later prepare uses savedPosition, such as 12000 if the user paused
        // there. The long is narrowed to int for the player.
        if (seekPosition > 0) fragment_player_video_player.seekTo((int) seekPosition);
        else fragment_player_video_player.seekTo(savedPosition);
        seekPosition = -1;
    }

    @Override
    public void onStarted(EasyVideoPlayer player) {

    }

    @Override
    public void onPaused(EasyVideoPlayer player) {

    }

    @Override
    public void onCompletion(EasyVideoPlayer player) {
        // Brings the controls back when playback ends, so the user can replay without tapping the
        // frame.
        fragment_player_video_player.showControls();
    }

    @Override
    public void onPreparing(EasyVideoPlayer player) {

    }

    @Override
    public void onError(EasyVideoPlayer player, Exception e) {

    }

    @Override
    public void onBuffering(int percent) {

    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {

    }

    @Override
    public void onClickVideoFrame(EasyVideoPlayer player) {

    }

    @Override
    public void onRetry(EasyVideoPlayer player, Uri source) {

    }

    @Override
    public void onSubmit(EasyVideoPlayer player, Uri source) {

    }
}
