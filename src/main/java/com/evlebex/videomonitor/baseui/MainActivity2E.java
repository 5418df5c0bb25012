/*
 * Runs a four-button home screen on the activity2_maine layout, with the buttons wired through
 * MainActivity2E_ViewBinding. onCreate binds the views, requests the share URL when the network is
 * up, conditionally starts a storage cleanup, sets up the top bar and checks permissions.
 * onButtonClicked routes each click to the video recorder, audio recorder, file browser or
 * settings screen. SuperActivity registers this instance on the event bus, so ShareInfo events
 * reach showEventGetShareUrl, which saves any non-empty URL.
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

public class MainActivity2E extends SuperActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Overrides the activity_super layout from SuperActivity.onCreate. The binding on the next
		// line looks its four ids up in this layout and throws if one is missing, so the order
		// must stay.
		setContentView(R.layout.activity2_maine);
		ButterKnife.bind(this);

		loadShareUrl();

		// Cleanup runs only while MyApplication.isInitialized() is false.
		cleanStorageOnce();

		setupActionBar(getString(R.string.app_name), false);

		ActivityUtil.init(this);

		/** check permissions **/
		PermissionManager.getInstance().checkPermission(this);

		// Cleared on each creation, so after this screen opens once the first-start flag stays
		// false.
		UserSettings.setBooleanPref(this, "KEY_OTHER_INFO", "VALUE_OTHER_INFO_FIRST_START", false);
	}

	private void cleanStorageOnce() {
		if (!MyApplication.isInitialized()) {
			StorageCleaner.cleanAsync(this);
		}
	}

	@OnClick( {
			R.id.a2m_video_recorder,
			R.id.a2m_audio_recorder,
			R.id.a2m_file_browser,
			R.id.a2m_setting })
	public void onButtonClicked(View view) {
		Intent intent;
		switch (view.getId()) {

			case R.id.a2m_frg5:
				stopService(new Intent(this, VideoRecorderService.class));
				break;

			case R.id.a2m_frg6:
				stopService(new Intent(this, VideoGuardService.class));
				break;

			// Only a passing permission check starts a recorder. The watermark setting picks
			// ActivityVideoRecorder when true and ActivityVideoRecorder2 when false; a failed
			// check just shows a toast.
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
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Paired with MobclickAgent.onPause below so Umeng can measure time spent on this screen.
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

		// Lets UMShareAPI finish any share flow that returned a result to this activity.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Delivered on a background thread. It ignores null and empty URLs, so a blank event cannot
	 * erase the saved one.
	 */
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void showEventGetShareUrl(ShareInfo shareInfo) {

		String shareUrl = shareInfo.getShareUrl();

		if(shareUrl != null && !shareUrl.equals(""))
			UserSettings.setStringPref(this, "KEY_USER_SETTING", "VALUE_SHARE_URL", shareUrl);
	}

	/**
	 * Skips the request entirely when offline; otherwise it sends the share API URL with no
	 * parameters and loading id 5.
	 */
	public void loadShareUrl() {

		/** network pre-check **/
		if(!NetworkUtils.isNetworkAvailable(this)) return;

		//获取分享的url地址
		String url = UserSettings.getShareUrlApi();
		OkHttpHelper.RequestParam[] params = new OkHttpHelper.RequestParam[0];
		int loadingId = 5;

		HttpClient.sendRequest(this, new HttpRequest(url, params, 
				loadingId));
	}
}
