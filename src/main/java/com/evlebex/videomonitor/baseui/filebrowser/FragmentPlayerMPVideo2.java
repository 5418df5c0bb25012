/*
 * Shows one media file as a pager page that drives playback through a MediaPlayerController
 * rendering onto a SurfaceView. onCreate loads the MediaFile by the id in the arguments and builds
 * the controller with its path. onCreateView binds the views, hooks up the surface, buttons and
 * seek bar, then calls prepare. The buttons and the seek bar do not call the controller: they post
 * PlayerCommands built with this page's mediaFile, and the PlayerEvents handlers compare file ids
 * before updating the seek bar. isSeeking is shared by the seek listener and the PositionEvent
 * handler.
 */
package com.evlebex.videomonitor.baseui.filebrowser;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.MyApplication;
import com.evlebex.R;
import com.evlebex.videomonitor.baseui.filebrowser.mediaplayer.MediaPlayerController;
import com.evlebex.videomonitor.baseui.filebrowser.mediaplayer.PlayerCommands;
import com.evlebex.videomonitor.baseui.filebrowser.mediaplayer.PlayerEvents;
import com.evlebex.videomonitor.database.DaoSession;
import com.evlebex.videomonitor.database.TABMediaFileDao;
import com.evlebex.videomonitor.database.entities.mediafile.MediaFile;
import com.evlebex.videomonitor.eventbus.AppEvents;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xiaofei.library.hermeseventbus.HermesEventBus;

public class FragmentPlayerMPVideo2 extends Fragment implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener {

    private Unbinder unbinder;

    private DaoSession database;
    private TABMediaFileDao mediaFileDao;
    private long mediaFileId;
    private MediaFile mediaFile;


    @BindView(R.id.fragment_player_video_name)
    TextView fragment_player_video_name;
    @BindView(R.id.fragment_player_video_mark)
    ImageView fragment_player_video_mark;

    @BindView(R.id.surface_view)
    SurfaceView surfaceView;

    @BindView(R.id.button_play)
    Button mPlayButton;
    @BindView(R.id.button_pause)
    Button mPauseButton;
    @BindView(R.id.button_reset)
    Button mResetButton;
    @BindView(R.id.seekbar_audio)
    SeekBar seekBar;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =
                inflater.inflate(R.layout.fragment_player_video_mp, container, false);
        unbinder = ButterKnife.bind(this, view);

        fragment_player_video_name.setText(mediaFile.getFileName());
        fragment_player_video_mark.setSelected(
                mediaFile.isMarked());


        // The holder's callback hands the surface to the controller in surfaceCreated, once the
        // surface exists.
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);


        bindButtons();
        initSeekBar();

        // prepare runs after the data source set in onCreate; onCreate precedes onCreateView, so
        // player is already built here.
        player.prepare();

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HermesEventBus.getDefault().register(this);


        // The id under "selectedIndex" comes from newInstance, and without arguments it is 0.
        // Saved state is not read here, so a recreated page reloads by the argument id.
        mediaFileId = getArguments() != null ? getArguments().getLong("selectedIndex") : 0;

        database = MyApplication.getInstance().getDaoSession();
        mediaFileDao = database.getTABMediaFileDao();
        mediaFile = mediaFileDao.load(mediaFileId);

        // Built in onCreate so that prepare in onCreateView and the surface callback find it
        // ready.
        player = new MediaPlayerController(getContext(), mediaFile);
        player.setDataSource(mediaFile.getAbsolutePath());

    }

    @OnClick(R.id.fragment_player_video_mark)
    public void onBtnClick(){
        // The flag is persisted through mediaFileDao.update before the icon is refreshed to match
        // it.
        mediaFile.setMarked(!mediaFile.isMarked());
        String toastStr = (mediaFile.isMarked()) ? getString(R.string.frg_file_browser_mark) : getString(R.string.frg_file_browser_unmark);
        Toast.makeText(getActivity(), toastStr, Toast.LENGTH_SHORT).show();
        mediaFileDao.update(mediaFile);

        fragment_player_video_mark.setSelected(
                mediaFile.isMarked());
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showEventPageChanged(AppEvents.MediaFileEvent event){
        // Posts a reset for this page's own file on every page change, including when the newly
        // selected file is this one.
        postReset();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showEventFragmentPlayerMainDestroy(AppEvents.BackEvent event){
        // Teardown on BackEvent releases the controller, stops event delivery, then unbinds the
        // views, in that order.
        player.release();
        HermesEventBus.getDefault().unregister(this);

        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Covers destruction without a preceding BackEvent: the controller is released and the
        // fragment unregistered here too.
        player.release();
        HermesEventBus.getDefault().unregister(this);
    }


    public static FragmentPlayerMPVideo2 newInstance(long mediaFileId) {
        FragmentPlayerMPVideo2 fragment = new FragmentPlayerMPVideo2();
        Bundle args = new Bundle();
        args.putLong("selectedIndex", mediaFileId);
        fragment.setArguments(args);
        return fragment;
    }

    private SurfaceHolder surfaceHolder;
    /**
     * Created in onCreate and used by onCreateView, surfaceCreated and both teardown paths.
     */
    private MediaPlayerController player;
    /**
     * True from the first user-driven progress change until the touch ends; while it is true,
     * PositionEvents leave the thumb where the user holds it.
     */
    private boolean isSeeking;

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        player.setDisplay(surfaceHolder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    /**
     * Each button posts a command instead of calling player directly.
     */
    private void bindButtons() {
        mPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postPause();
            }
        });

        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postPlay();
            }
        });

        mResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postReset();
            }
        });
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {

    }

    /**
     * Example: with a max of 60000, dragging to 20000 and releasing posts a SeekCommand for 20000
     * and clears isSeeking.
     */
    public void initSeekBar() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Holds the thumb's value from the touch's start, then the dragged value, so a touch
            // without movement sends the current position.
            int progress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    this.progress = progress;
                    isSeeking = true;

                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                progress = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isSeeking = false;

                PlayerCommands.SeekCommand command=new PlayerCommands.SeekCommand(mediaFile,
                        progress);
                // This command goes out on greenrobot's default EventBus, while pause, play and
                // reset are posted on HermesEventBus.
                org.greenrobot.eventbus.EventBus.getDefault().post(command);
            }
        });
    }

    void postPause(){
        HermesEventBus.getDefault().post(new PlayerCommands.PauseCommand(mediaFile));
    }

    void postPlay(){
        HermesEventBus.getDefault().post(new PlayerCommands.PlayCommand(mediaFile));
    }

    void postReset(){
        HermesEventBus.getDefault().post(new PlayerCommands.ResetCommand(mediaFile));
    }
    public void updateStatus(StringBuffer currentInfo) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlayerEvents.StatusTextEvent event) {
        // This handler and the duration and position handlers act only when the event's file id
        // equals this page's, so events for other pages are ignored.
        if(event.getMediaFile().getId() == mediaFile.getId()) {
            updateStatus(event.text);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlayerEvents.DurationEvent event) {
        if(event.getMediaFile().getId() == mediaFile.getId()) {
            // The max equals the reported duration, so progress values and SeekCommand positions
            // share its units; for example, duration 60000 and then position 15000 put the thumb a
            // quarter along.
            seekBar.setMax(event.duration);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlayerEvents.PositionEvent event) {
        // Skipped while the user drags, so a position update does not snap the thumb back
        // mid-drag.
        if (!isSeeking) {
            if(event.getMediaFile().getId() == mediaFile.getId()) {
                seekBar.setProgress(event.position);
            }
        }
    }

    // The player state is read but does not change the UI
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlayerEvents.PlayerStateEvent event) {
        event.getMediaFile().getId();
        mediaFile.getId();
    }

}
