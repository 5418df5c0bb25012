/*
 * Serves as a base activity that builds the top bars and shows a recording status image. onCreate
 * registers each instance on HermesEventBus and onDestroy unregisters it, so the @Subscribe
 * methods of subclasses receive events as well. A subclass calls setupActionBar or
 * setupFilesActionBar to install one of two custom bars in the support action bar. The status
 * image is then driven from two places: onResume checks which recorder service is running, and
 * showEventRecordStatus reacts to RecordStateEvent. updateStatusImage draws on the files bar when
 * it exists and otherwise on the top bar.
 */
package com.evlebex.videomonitor.baseui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evlebex.R;
import com.evlebex.videomonitor.eventbus.AppEvents;
import com.evlebex.videomonitor.global.ProcessUtils;
import com.evlebex.videomonitor.myutils.AnimationFactory;
import com.evlebex.videomonitor.services.AudioRecorderService;
import com.evlebex.videomonitor.services.VideoRecorderService;
import com.evlebex.videomonitor.services.VideoRecorderService2;
import com.evlebex.widgets.TopNvgBar2;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xiaofei.library.hermeseventbus.HermesEventBus;

public class SuperActivity extends AppCompatActivity {
	//action bar
	private ActionBar actionBar;
	/**
	 * Stays null until setupActionBar runs, so the top-bar setters below do nothing when called
	 * earlier.
	 */
	private TopNvgBar2 topBar;

	/**
	 * Set together with statusImage by setupFilesActionBar; updateStatusImage relies on both being
	 * present whenever this field is non-null.
	 */
	private RelativeLayout filesBarView;
	private ActionBar filesActionBar;
	private ImageView statusImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_super);

		// Registers the subclass instance too, so its @Subscribe methods receive events until
		// onDestroy unregisters it.
		HermesEventBus.getDefault().register(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Audio takes precedence: when the audio service runs, code 0 is shown even if a video
		// service also runs. Code 1 is used for either video service. When none runs, nothing
		// changes here.
		if(ProcessUtils.isServiceRunning(this, AudioRecorderService.class))
			updateStatusImage(0);
		else if(ProcessUtils.isServiceRunning(this, VideoRecorderService.class) || ProcessUtils.isServiceRunning(this, VideoRecorderService2.class))
			updateStatusImage(1);
	}

	protected void setupActionBar(String title, boolean hidden) {
		actionBar = getSupportActionBar();

		LayoutInflater inflator = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// The root of top_nvg_bar2 must be a TopNvgBar2, or the cast on the next line fails.
		View v = inflator.inflate(R.layout.top_nvg_bar2, null);
		topBar = (TopNvgBar2) v;

		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

		topBar.setTitle(title);

		actionBar.setCustomView(v, params);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		// The cast assumes the custom view's parent is a Toolbar. Zeroing its content insets and
		// padding lets the bar fill the full width.
		Toolbar tb = (Toolbar) actionBar.getCustomView().getParent();
		tb.setContentInsetsAbsolute(0, 0);
		tb.setPadding(0, 0, 0, 0);

		// The custom view is installed even when hidden, so later calls to setTopBarStatus and
		// setOnTopBarClickListener still work.
		if (hidden)
			actionBar.hide();
	}

	protected RelativeLayout setupFilesActionBar() {
		filesActionBar = getSupportActionBar();

		LayoutInflater inflator = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Unlike setupActionBar, this leaves topBar unset, so while only this bar is used, the
		// top-bar setters are no-ops and status updates go to statusImage.
		RelativeLayout v = (RelativeLayout) inflator.inflate(R.layout.view_top_nvg_files, null);
		filesBarView = v;

		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

		filesActionBar.setCustomView(v, params);
		filesActionBar.setDisplayShowHomeEnabled(false);
		filesActionBar.setDisplayShowTitleEnabled(false);
		filesActionBar.setDisplayShowCustomEnabled(true);

		Toolbar tb = (Toolbar) filesActionBar.getCustomView().getParent();
		tb.setContentInsetsAbsolute(0, 0);
		tb.setPadding(0, 0, 0, 0);

		statusImage = filesBarView.findViewById(R.id.frg_file_browser_img);

		/** hide the status image depending on the running recorder services **/
		if(!ProcessUtils.isServiceRunning(this, AudioRecorderService.class)
				&& !ProcessUtils.isServiceRunning(this, VideoRecorderService.class)
				&& !ProcessUtils.isServiceRunning(this, VideoRecorderService2.class))
			statusImage.setVisibility(View.GONE);

		return filesBarView;
	}

	protected void setOnTopBarClickListener(TopNvgBar2.ClickListener l) {
		if (topBar != null)
			topBar.setMyOnClickListener(l);
	}

	protected void setTopBarStatus(boolean center, boolean visible) {
		if (topBar != null)
			topBar.setButtonState(center, visible);
	}

	protected void setTopBarStatus(boolean visible, boolean clickable, Drawable backgroud) {
		if (topBar != null)
			topBar.setButtonState(visible, clickable, backgroud);
	}

	/**
	 * Runs on the main thread because it touches views. A disabled event hides only the top-bar
	 * image; a status image on the files bar is left as it is.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void showEventRecordStatus(AppEvents.RecordStateEvent rse) {

		if(!rse.isEnabled()) {
			if (topBar != null)
				topBar.hideStatusImg();

		} else {
			updateStatusImage(rse.getCode());
		}
	}

	/** update the recording status image: 0 audio, 1 video **/
	private void updateStatusImage(int code) {
		/** files bar animation **/
		if (filesBarView != null) {

			RotateAnimation rotateAni = AnimationFactory.createRotateAnimation();

			if(code == 0) {
				statusImage.setVisibility(View.VISIBLE);
				statusImage.setImageResource(R.drawable.fragment_audio_recorder_center_img2);
				statusImage.startAnimation(rotateAni);
			} else if(code == 1) {
				statusImage.setVisibility(View.VISIBLE);
				statusImage.setImageResource(R.drawable.activity_main_recorder_flat);
				statusImage.startAnimation(rotateAni);
			}

		} else if (topBar != null) {
			if (code == 0)
				topBar.setStatusImgResAndShow(R.drawable.fragment_audio_recorder_center_img2);
			else if (code == 1)
				topBar.setStatusImgResAndShow(R.drawable.activity_main_recorder_flat);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Unregistering here matches the registration in onCreate, so a destroyed activity no
		// longer receives bus events.
		HermesEventBus.getDefault().unregister(this);
	}
}
