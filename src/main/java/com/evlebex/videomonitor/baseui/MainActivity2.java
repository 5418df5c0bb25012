/*
 * Runs the home screen. onCreate fills the activity2_main layout and binds its six buttons through
 * MainActivity2_ViewBinding. It then starts a share-URL request and a conditional storage cleanup,
 * builds the top bar and runs the permission check. Every bound click lands in onButtonClicked,
 * which opens the matching screen; the video recorder button is gated by the permission check and
 * picks one of two recorder activities from the watermark setting. Because SuperActivity registers
 * this instance on the event bus, showEventGetShareUrl receives ShareInfo events and keeps a
 * non-empty URL in preferences.
 */
package com.evlebex.videomonitor.baseui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.MyApplication;
import com.evlebex.R;
import com.evlebex.network.HttpClient;
import com.evlebex.network.HttpRequest;
import com.evlebex.network.okhttp.OkHttpHelper;
import com.evlebex.videomonitor.baseui.maps.ActivityGpsTrack;
import com.evlebex.videomonitor.eventbus.ShareInfo;
import com.evlebex.videomonitor.global.UserSettings;
import com.evlebex.videomonitor.myutils.ActivityUtil;
import com.evlebex.videomonitor.myutils.NetworkUtils;
import com.evlebex.videomonitor.services.VideoGuardService;
import com.evlebex.videomonitor.services.VideoRecorderService;
import com.evlebex.videomonitor.storage.StorageCleaner;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permison.PermissionManager;

public class MainActivity2 extends SuperActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Replaces the activity_super layout that SuperActivity.onCreate set. ButterKnife.bind
		// must come after this call: the binding searches the decor view for each button id and
		// throws if any of them is absent.
		setContentView(R.layout.activity2_main);
		ButterKnife.bind(this);

		// Returns without sending anything when no network is available, so the stored share URL
		// keeps its previous value.
		loadShareUrl();

		cleanStorageOnce();

		setupActionBar(getString(R.string.app_name), false);

		ActivityUtil.init(this);

		/** check permissions **/
		PermissionManager.getInstance().checkPermission(this);

		// Written on every creation of this screen, so the first-start flag reads false from the
		// first time it opens.
		UserSettings.setBooleanPref(this, "KEY_OTHER_INFO", "VALUE_OTHER_INFO_FIRST_START", false);
	}

	/**
	 * Starts the asynchronous cleanup only when MyApplication.isInitialized() returns false;
	 * otherwise the method does nothing.
	 */
	private void cleanStorageOnce() {
		if (!MyApplication.isInitialized()) {
			StorageCleaner.cleanAsync(this);
		}
	}

	@OnClick( {
			R.id.a2m_video_recorder,
			R.id.a2m_audio_recorder,
			R.id.a2m_file_browser,
			R.id.a2m_gps_track,
			R.id.a2m_setting,
			R.id.a2m_user_tips })
	public void onButtonClicked(View view) {
		Intent intent;
		switch (view.getId()) {

			case R.id.a2m_frg5:
				stopService(new Intent(this, VideoRecorderService.class));
				break;

			case R.id.a2m_frg6:
				stopService(new Intent(this, VideoGuardService.class));
				break;

			// When checkPermission returns false, only a short toast is shown and no recorder
			// starts. When it returns true, a true watermark setting opens ActivityVideoRecorder
			// and false opens ActivityVideoRecorder2.
			case R.id.a2m_video_recorder:
				/** the recorder needs the float window permission **/
				if (PermissionManager.getInstance().checkPermission(this)) {
					if (UserSettings.isVideoWatermark()) {
						intent = new Intent(this, ActivityVideoRecorder.class);
					} else {
						intent = new Intent(this, ActivityVideoRecorder2.class);
					}
					startActivity(intent);
				} else {
					Toast.makeText(this, getString(R.string.activity2_main_float_window_permission), Toast.LENGTH_SHORT).show();
				}
				break;

			case R.id.a2m_gps_track:
				intent = new Intent(this, ActivityGpsTrack.class);
				startActivity(intent);
				break;

			case R.id.a2m_audio_recorder:
				intent = new Intent(this, ActivityAudioRecorder.class);
				startActivity(intent);
				break;

			case R.id.a2m_file_browser:
				intent = new Intent(this, ActivityFileBrowser.class);
				startActivity(intent);
				break;

			case R.id.a2m_setting:
				intent = new Intent(this, ActivitySetting.class);
				startActivity(intent);
				break;

			case R.id.a2m_user_tips:
				intent = new Intent(this, ActivityNote.class);
				startActivity(intent);
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Umeng session tracking expects onResume and onPause calls in pairs, which this override
		// and onPause keep.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Hands every activity result to UMShareAPI so that Umeng share flows started from this
		// screen can complete.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Runs on a background thread. A null or empty URL is dropped, so it never overwrites a URL
	 * stored earlier.
	 */
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void showEventGetShareUrl(ShareInfo shareInfo) {

		String shareUrl = shareInfo.getShareUrl();

		if(shareUrl != null && !shareUrl.equals(""))
			UserSettings.setStringPref(this, "KEY_USER_SETTING", "VALUE_SHARE_URL", shareUrl);
	}

	public void loadShareUrl() {

		/** network pre-check **/
		if(!NetworkUtils.isNetworkAvailable(this)) return;

		//获取分享的url地址
		String url = UserSettings.getShareUrlApi();
		// The parameter array is empty, so the request carries only the URL from UserSettings and
		// the loading id 5.
		OkHttpHelper.RequestParam[] params = new OkHttpHelper.RequestParam[0];
		int loadingId = 5;

		HttpClient.sendRequest(this, new HttpRequest(url, params, 
				loadingId));
	}
}
