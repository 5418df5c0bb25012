/*
 * Plays one media file from the database inside the player pager and lets the user toggle its
 * mark. onCreate loads the MediaFile by the id in the arguments or saved state and picks the
 * source URL. onCreateView binds the views and hands that URL to an EasyVideoPlayer with autoplay
 * off. The playback position lives in position: onPause captures it and onSaveInstanceState stores
 * the player's current one, while onResume and onPrepared seek back to it. The fragment registers
 * on HermesEventBus in onCreate, pauses when the pager selects another file, and unbinds its views
 * on BackEvent.
 */
package com.evlebex.videomonitor.baseui.filebrowser;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.MyApplication;
import com.afollestad.easyvideoplayer.EasyVideoPlayer;
import com.afollestad.easyvideoplayer.EasyVideoCallback;
import com.evlebex.R;
import com.evlebex.videomonitor.database.DaoSession;
import com.evlebex.videomonitor.database.TABMediaFileDao;
import com.evlebex.videomonitor.database.entities.mediafile.MediaFile;
import com.evlebex.videomonitor.eventbus.AppEvents;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xiaofei.library.hermeseventbus.HermesEventBus;

/**
 * One pager page: shows a file's path, toggles its mark, and keeps the player position
 * across pause and recreation.
 */
public class FragmentPlayerMPVideo extends Fragment implements EasyVideoCallback {

    /**
     * Set in onCreateView; in this class only the BackEvent handler calls unbind on it.
     */
    private Unbinder unbinder;

    private DaoSession database;
    private TABMediaFileDao mediaFileDao;
    /**
     * Database id of the shown file; onSaveInstanceState stores it, so a recreated fragment
     * reloads the same row.
     */
    private long mediaFileId;
    private MediaFile mediaFile;


    @BindView(R.id.fragment_player_video_name)
    TextView fragment_player_video_name;
    @BindView(R.id.fragment_player_video_mark)
    ImageView fragment_player_video_mark;
    @BindView(R.id.fragment_player_video_player)
    EasyVideoPlayer fragment_player_video_player;


    private String url;
    /**
     * These bundle keys are shared by onSaveInstanceState and onCreate; changing one side without
     * the other loses that value on recreation.
     */
    private final String videoUrlKey = "VIDEO_URL";
    private final String videoPosKey = "VIDEO_POS";
    private final String videoMediaIdKey = "VIDEO_MEDIA_ID";
    /**
     * Starts at 0, so a fresh page without saved state seeks to the beginning.
     */
    private int position = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =
                inflater.inflate(R.layout.fragment_player_video_mp, container, false);
        unbinder = ButterKnife.bind(this, view);

        // mediaFile was loaded in onCreate, which runs before onCreateView.
        fragment_player_video_name.setText(mediaFile.getFileName());
        fragment_player_video_mark.setSelected(
                mediaFile.isMarked());

        fragment_player_video_player.setCallback(this);
        // With autoplay off the player only prepares the source, and onPrepared then applies the
        // stored position.
        fragment_player_video_player.setAutoPlay(false);
        fragment_player_video_player.setSource(Uri.parse(url));
        fragment_player_video_player.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HermesEventBus.getDefault().register(this);


        // The value under "selectedIndex" is the database id written by newInstance; with no
        // arguments the id falls back to 0.
        mediaFileId = getArguments() != null ? getArguments().getLong("selectedIndex") : 0;
        // Saved state wins over the arguments, keeping the file that was shown when the fragment
        // is recreated.
        if (savedInstanceState != null) {
            mediaFileId = savedInstanceState.getLong(videoMediaIdKey);
        }

        database = MyApplication.getInstance().getDaoSession();
        mediaFileDao = database.getTABMediaFileDao();
        mediaFile = mediaFileDao.load(mediaFileId);
        // On recreation the URL comes from the bundle instead of the entity, and position is
        // restored. For example, 12000 saved in onSaveInstanceState becomes position here and is
        // sought to by onResume and onPrepared.
        if(savedInstanceState != null){
            position = savedInstanceState.getInt(videoPosKey);
            url = savedInstanceState.getString(videoUrlKey);
        } else {
            url = mediaFile.getAbsolutePath();
        }

    }

    @OnClick(R.id.fragment_player_video_mark)
    public void onBtnClick(){
        // Flips the mark flag, shows the new state, hands the entity to the dao, then mirrors
        // the flag on the mark icon.
        mediaFile.setMarked(!mediaFile.isMarked());
        String toastStr = (mediaFile.isMarked()) ? getString(R.string.frg_file_browser_mark) : getString(R.string.frg_file_browser_unmark);
        Toast.makeText(getActivity(), toastStr, Toast.LENGTH_SHORT).show();
        mediaFileDao.update(mediaFile);

        fragment_player_video_mark.setSelected(
                mediaFile.isMarked());
    }


    // Pause this player when the pager switches to another file
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showEventPageChanged(AppEvents.MediaFileEvent event){
        // The selected file is compared by id, so the page that shows it keeps playing.
        if(mediaFile != null) {
            if (event.getMediaFile().getId() != mediaFile.getId()) {
                fragment_player_video_player.pause();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showEventFragmentPlayerMainDestroy(AppEvents.BackEvent event){
        // Teardown is driven by the BackEvent from FragmentPlayerMain.onDestroyView, or by
        // onDestroy below. A second BackEvent reaching this instance would throw from unbind.
        HermesEventBus.getDefault().unregister(this);

        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters here as well, covering destruction when no BackEvent reached this instance.
        HermesEventBus.getDefault().unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(videoUrlKey, url);
        outState.putLong(videoMediaIdKey, mediaFileId);
        // Reads the live player position rather than the position field, so a save taken during
        // playback records where playback is at that moment.
        outState.putInt(videoPosKey, fragment_player_video_player.getCurrentPosition());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Seeks when the page comes back to the foreground; position holds the value captured in
        // onPause or restored in onCreate.
        fragment_player_video_player.seekTo(position);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The position is captured before the player call that follows, so onResume and
        // onPrepared(EasyVideoPlayer) can hand it back.
        position = fragment_player_video_player.getCurrentPosition();
        fragment_player_video_player.pause();
    }

    @Override
    public void onBuffering(int percent) {

    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {

    }

    @Override
    public void onError(EasyVideoPlayer player, Exception e) {

    }

    @Override
    public void onPrepared(EasyVideoPlayer player) {
        // Seeks again once the source is prepared, so the stored position is applied on the
        // prepare path as well as the resume path.
        fragment_player_video_player.seekTo(position);
    }

    @Override
    public void onStarted(EasyVideoPlayer player) {

    }

    @Override
    public void onPaused(EasyVideoPlayer player) {

    }

    @Override
    public void onCompletion(EasyVideoPlayer player) {

    }

    @Override
    public void onRetry(EasyVideoPlayer player, Uri source) {

    }

    @Override
    public void onSubmit(EasyVideoPlayer player, Uri source) {

    }

    @Override
    public void onPreparing(EasyVideoPlayer player) {

    }

    @Override
    public void onClickVideoFrame(EasyVideoPlayer player) {

    }

    /**
     * Stores the database id under "selectedIndex", the key onCreate reads back.
     */
    public static FragmentPlayerMPVideo newInstance(long mediaFileId) {
        FragmentPlayerMPVideo fragment = new FragmentPlayerMPVideo();
        Bundle args = new Bundle();
        args.putLong("selectedIndex", mediaFileId);
        fragment.setArguments(args);
        return fragment;
    }
}
