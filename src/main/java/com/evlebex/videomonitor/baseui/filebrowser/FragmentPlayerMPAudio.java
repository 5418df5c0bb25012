/*
 * Plays one database media file through an EasyVideoPlayer and lets the user toggle its marked
 * flag. newInstance puts the row id into the arguments. onCreate registers on HermesEventBus,
 * loads the row and picks the source URL, taken from saved state or from the file's absolute path.
 * onCreateView binds the views and gives that URL to the player with autoplay off. The position
 * field carries playback across pauses and recreation: onPause records it, onSaveInstanceState
 * stores it, and onResume and onPrepared seek back to it.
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
import com.afollestad.easyvideoplayer.EasyVideoCallback;
import com.afollestad.easyvideoplayer.EasyVideoPlayer;
import com.evlebex.R;
import com.evlebex.videomonitor.database.DaoSession;
import com.evlebex.videomonitor.database.TABMediaFileDao;
import com.evlebex.videomonitor.database.entities.mediafile.MediaFile;
import com.evlebex.videomonitor.eventbus.AppEvents;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xiaofei.library.hermeseventbus.HermesEventBus;

public class FragmentPlayerMPAudio extends Fragment implements EasyVideoCallback{
	@BindView(R.id.fragment_player_audio_name)
	TextView fragment_player_audio_name;
	@BindView(R.id.fragment_player_audio_player)
	EasyVideoPlayer fragment_player_audio_player;
	@BindView(R.id.fragment_player_audio_mark)
	ImageView fragment_player_audio_mark;

	/**
	 * Row id read from the arguments; 0 when none were set.
	 */
	private long selectedId;
	private MediaFile mediaFile;
	private TABMediaFileDao mediaFileDao;
	private DaoSession daoSession;
	private Unbinder unbinder;

	/**
	 * Source path given to the player; it survives recreation through urlKey in the saved state.
	 */
	private String url;
	private final String urlKey = "VIDEO_URL";
	private final String posKey = "VIDEO_POS";
	/**
	 * Last known playback position; 0 on a fresh start.
	 */
	private int position = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_player_audio_mp, container, false);
		unbinder = ButterKnife.bind(this, view);

		// mediaFile and url come from onCreate, which the fragment lifecycle runs before this
		// method.
		fragment_player_audio_name.setText(mediaFile.getFileName());
		fragment_player_audio_mark.setSelected(mediaFile.isMarked());
		fragment_player_audio_player.setCallback(this);
		// With autoplay off, preparing the source does not start playback; onPrepared then seeks
		// to the stored position.
		fragment_player_audio_player.setAutoPlay(false);
		fragment_player_audio_player.setSource(Uri.parse(url));
		fragment_player_audio_player.setVisibility(View.VISIBLE);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in onCreate, not onCreateView, and unregistered in onDestroy or when a
		// BackEvent arrives.
		HermesEventBus.getDefault().register(this);
		selectedId = 0;
		if (getArguments() != null)
			selectedId = getArguments().getLong("selectedIndex");
		daoSession = MyApplication.getInstance().getDaoSession();
		mediaFileDao = daoSession.getTABMediaFileDao();
		mediaFile = mediaFileDao.load(selectedId);

		// On recreation the saved URL and position are used instead of the database row, so the
		// player continues where it stopped.
		if (savedInstanceState != null) {
			url = savedInstanceState.getString(urlKey);
			position = savedInstanceState.getInt(posKey);
		} else {
			url = mediaFile.getAbsolutePath();
		}
	}

	@OnClick(R.id.fragment_player_audio_mark)
	public void onBtnClick(){
		// The flag is flipped in memory, announced, written by update, and then shown on the mark
		// icon.
		mediaFile.setMarked(!mediaFile.isMarked());

		String message;
		if(mediaFile.isMarked()){
			message = getString(R.string.frg_file_browser_mark);
		} else message = getString(R.string.frg_file_browser_unmark);

		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
		mediaFileDao.update(mediaFile);
		fragment_player_audio_mark.setSelected(mediaFile.isMarked());
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void showEventPageChanged(AppEvents.MediaFileEvent event) {
		// another file is shown now: halt this player
		if (mediaFile != null && event.getMediaFile().getId() != mediaFile.getId())
			fragment_player_audio_player.pause();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void showEventFragmentPlayerMainDestroy(AppEvents.BackEvent event) {
		// Stops bus delivery and clears the view bindings when the main player closes; onDestroy
		// unregisters again.
		HermesEventBus.getDefault().unregister(this);
		unbinder.unbind();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		HermesEventBus.getDefault().unregister(this);
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString(urlKey, url);
		// Reads the player directly rather than the field, so the stored value is current whether
		// or not onPause has run yet.
		outState.putInt(posKey, fragment_player_audio_player.getCurrentPosition());
		super.onSaveInstanceState(outState);
	}


	@Override
	public void onResume() {
		super.onResume();
		// return to the saved playback position
		fragment_player_audio_player.seekTo(position);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Recorded before pausing, so onResume can seek back to this exact point.
		position = fragment_player_audio_player.getCurrentPosition();
		fragment_player_audio_player.pause();
	}


	/**
	 * Player callbacks this fragment does not act on.
	 */
	@Override public void onPlayStateChanged(boolean isPlaying) {}
	@Override public void onBuffering(int progress) {}
	@Override public void onRetry(EasyVideoPlayer player, Uri source) {}
	@Override public void onSubmit(EasyVideoPlayer player, Uri source) {}
	@Override public void onError(EasyVideoPlayer player, Exception e) {}
	@Override public void onStarted(EasyVideoPlayer player) {}
	@Override public void onPaused(EasyVideoPlayer player) {}
	@Override public void onCompletion(EasyVideoPlayer player) {}
	@Override public void onPreparing(EasyVideoPlayer player) {}
	@Override public void onClickVideoFrame(EasyVideoPlayer player) {}


	@Override
	public void onPrepared(EasyVideoPlayer player) {
		// Seeks once the source is ready: to 0 on a fresh start, or to the restored value after
		// recreation.
		fragment_player_audio_player.seekTo(position);
	}

	/**
	 * Stores the id under "selectedIndex", the key onCreate reads back.
	 */
	public static FragmentPlayerMPAudio newInstance(long mediaFileId) {
		FragmentPlayerMPAudio fragment = new FragmentPlayerMPAudio();
		Bundle args = new Bundle();
		args.putLong("selectedIndex", mediaFileId);
		fragment.setArguments(args);
		return fragment;
	}
}
