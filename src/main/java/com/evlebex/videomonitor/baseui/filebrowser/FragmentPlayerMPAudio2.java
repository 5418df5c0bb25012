/*
 * Audio player screen that drives a MediaPlayerController through bus commands instead of calling
 * it directly. onCreate loads the row by id, builds the controller and sets its data source.
 * onCreateView binds the views, wires the buttons and seek bar, then calls prepare. Play, pause
 * and reset are posted on HermesEventBus, and seek is posted on plain EventBus. PlayerEvents
 * coming back set the seek bar's range and progress and the debug text. Each handler drops events
 * whose file id differs from this fragment's file.
 */
package com.evlebex.videomonitor.baseui.filebrowser;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xiaofei.library.hermeseventbus.HermesEventBus;

public class FragmentPlayerMPAudio2 extends Fragment {
	@BindView(R.id.fragment_player_audio_name)
	TextView fragment_player_audio_name;

	private long selectedId;
	private MediaFile mediaFile;
	/**
	 * Built in onCreate and prepared in onCreateView; released on a BackEvent and again in
	 * onDestroy.
	 */
	private MediaPlayerController player;
	private Unbinder unbinder;
	
	@BindView(R.id.button_play)
	Button mPlayButton;
	@BindView(R.id.button_pause)
	Button mPauseButton;
	@BindView(R.id.button_reset)
	Button mResetButton;
	@BindView(R.id.seekbar_audio)
	SeekBar seekBar;

	@BindView(R.id.scroll_container)
	ScrollView mScrollContainer;
	@BindView(R.id.text_debug)
	TextView mTextDebug;
	
	/**
	 * True while the user drags the seek bar; PositionEvents are ignored then, so incoming
	 * playback updates do not move the thumb under the finger.
	 */
	private boolean tracking;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_player_audio_mp, container, false);
		unbinder = ButterKnife.bind(this, view);
		fragment_player_audio_name.setText(mediaFile.getFileName());

		setupButtons();
		setupSeekBar();

		// Runs on each view creation, after onCreate has set the data source.
		player.prepare();
		
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HermesEventBus.getDefault().register(this);
		selectedId = 0;
		if (getArguments() != null)
			selectedId = getArguments().getLong("selectedIndex");
		DaoSession daoSession = MyApplication.getInstance().getDaoSession();
		TABMediaFileDao mediaFileDao = daoSession.getTABMediaFileDao();
		mediaFile = mediaFileDao.load(selectedId);
		// The controller gets the activity and this file, and its source is the file's absolute
		// path.
		player = new MediaPlayerController(getActivity(), mediaFile);
		player.setDataSource(mediaFile.getAbsolutePath());
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void showEventPageChanged(AppEvents.MediaFileEvent event) {
		// Any page change resets this player, whatever file the event names; the reset command
		// carries this fragment's file.
		requestReset();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void showEventFragmentPlayerMainDestroy(AppEvents.BackEvent event) {
		// The player is released before unregistering, so a later PositionEvent is not delivered
		// to a fragment whose views are unbound.
		player.release();
		HermesEventBus.getDefault().unregister(this);
		unbinder.unbind();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		player.release();
		HermesEventBus.getDefault().unregister(this);
	}
	
	
	public static FragmentPlayerMPAudio2 newInstance(long mediaFileId) {
		FragmentPlayerMPAudio2 fragment = new FragmentPlayerMPAudio2();
		Bundle args = new Bundle();
		args.putLong("selectedIndex", mediaFileId);
		fragment.setArguments(args);
		return fragment;
	}
	
	
	//==============================PLAYER=========================
	private void setupButtons() {
		mPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				requestPause();
			}
		});
		mPlayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				requestPlay();
			}
		});
		mResetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				requestReset();
			}
		});
	}
	public void setupSeekBar(){
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Holds the thumb's value from the touch's start, then the user-chosen value; dragging
			// to 4000 and releasing posts SeekCommand(mediaFile, 4000).
			int seekPosition=0;
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(fromUser) {
					// Only user-driven changes set tracking; setProgress calls from PositionEvents
					// arrive with fromUser false.
					seekPosition = progress;
					tracking = true;
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				seekPosition = seekBar.getProgress();
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Cleared before posting, so position updates move the thumb again right after the
				// seek.
				tracking = false;
				// Dragging to 4000 and releasing posts SeekCommand(mediaFile, 4000); this one
				// command goes on EventBus.getDefault, not HermesEventBus.
				EventBus.getDefault().post(new PlayerCommands.SeekCommand(mediaFile,seekPosition));
			}
		});
	}
	
	//control methods================================================

	void requestPause(){
		// Each command carries this fragment's file.
		HermesEventBus.getDefault().post(new PlayerCommands.PauseCommand(mediaFile));
	}

	void requestPlay() {
		HermesEventBus.getDefault().post(new PlayerCommands.PlayCommand(mediaFile));
	}

	void requestReset() {
		HermesEventBus.getDefault().post(new PlayerCommands.ResetCommand(mediaFile));
	}
	
	//debug=========================================================
	public void setDebugText(StringBuffer text) {
		// mTextDebug is null after unbind, so status text that arrives late is dropped.
		if(mTextDebug!=null) {
			mTextDebug.setText(text);
			// Posted so the scroll runs after the new text is laid out, which keeps the newest
			// line in view.
			mScrollContainer.post(new Runnable() {
				public void run() {
					mScrollContainer.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(PlayerEvents.StatusTextEvent event)
	{
		// Only events for this fragment's file, matched by id, update the debug text.
		if(event.getMediaFile().getId() == mediaFile.getId()) {
			setDebugText(event.text);
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(PlayerEvents.DurationEvent event)
	{
		if(event.getMediaFile().getId() == mediaFile.getId()) {
			// The max is set to the duration, so positions map straight onto the bar; with
			// duration 180000, position 90000 puts the thumb halfway.
			seekBar.setMax(event.duration);
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(PlayerEvents.PositionEvent event)
	{
		// The drag check comes first, so a PositionEvent arriving during a drag is ignored
		// whatever its file.
		if(tracking) return;
		if(event.getMediaFile().getId() == mediaFile.getId()) {
			seekBar.setProgress(event.position);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(PlayerEvents.PlayerStateEvent event)
	{
		if(event.getMediaFile().getId() == mediaFile.getId()) {
		}
	}
	
	
}
