/*
 * Settings screen. Most row clicks in onItemClicked open a single-choice MaterialDialog, and the
 * pick is stored at once under the KEY_USER_SETTING preference group, as an array index or as a
 * width-separator-height string. Other rows run a confirm-then-delete, the share panel or the
 * notes screen. Size lists come from opening the camera, reading its supported sizes, sorting them
 * by width, filtering them and releasing the camera. Both deletes run greenDAO work on the calling
 * thread, framed by a progress HUD that is created lazily and reused.
 */
package com.evlebex.videomonitor.baseui;

import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.MyApplication;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.evlebex.BuildConfig;
import com.evlebex.R;
import com.evlebex.videomonitor.database.GpsObjectDao;
import com.evlebex.videomonitor.database.TABMediaFileDao;
import com.evlebex.videomonitor.database.entities.mediafile.MediaFile;
import com.evlebex.videomonitor.global.Constants;
import com.evlebex.videomonitor.global.UserSettings;
import com.evlebex.videomonitor.myutils.collection.FileUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

public class ActivitySetting extends SuperActivity {

    @BindView(R.id.fragment_setting_version_tv)
    TextView fragment_setting_version_tv;

    @BindView(R.id.fragment_setting_tips_linear)
    LinearLayout fragment_setting_tips_linear;

    /**
     * Created on the first showProgress(true) and reused afterwards; showProgress(false) before
     * that does nothing.
     */
    private KProgressHUD progressHud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);

        setupActionBar(getString(R.string.fragment_setting_title), false);

        // Hidden on every create, and nothing in this class shows it again.
        fragment_setting_tips_linear.setVisibility(View.GONE);

        showVersion();
    }

    private void showVersion() {
        String version = getString(R.string.fragment_setting_version) + " " + BuildConfig.VERSION_NAME;
        fragment_setting_version_tv.setText(version);
    }

    /**
     * These ids are the rows ActivitySetting_ViewBinding attaches listeners to. Each listener
     * passes the clicked view, and the switch tells the rows apart by id.
     */
    @OnClick({
            R.id.fragment_setting_video_resolution, R.id.fragment_setting_video_framerate, R.id.fragment_setting_video_bitrate,
            R.id.fragment_setting_picture_resolution, R.id.fragment_setting_picture_watermark, R.id.fragment_setting_video_watermark,
            R.id.fragment_setting_record_interval, R.id.fragment_setting_outdated_time, R.id.fragment_setting_record_gps_switch,
            R.id.fragment_setting_delete_all, R.id.fragment_setting_delete_not_import,
            R.id.fragment_setting_share, R.id.fragment_setting_version, R.id.fragment_setting_tips
    })
    public void onItemClicked(View view) {
        // showOptionDialog's last argument is the index preselected while the key has never been
        // stored; for example, bitrate and video watermark start on their second item (index 1).
        // The version row is bound but has no case, so clicking it does nothing.
        switch (view.getId()) {
            case R.id.fragment_setting_video_resolution:
                showVideoResolutionDialog(getString(R.string.fragment_setting_video_resolution), "VALUE_USER_SETTING_VIDEO_RESOLUTION");
                break;
            case R.id.fragment_setting_video_framerate:
                showOptionDialog(getString(R.string.fragment_setting_video_framerate), R.array.setting_video_framerate, "VALUE_USER_SETTING_VIDEO_FRAMERATE", 0);
                break;
            case R.id.fragment_setting_video_bitrate:
                showOptionDialog(getString(R.string.fragment_setting_video_bitrate), R.array.setting_video_bitrate, "VALUE_USER_SETTING_VIDEO_BITRATE", 1);
                break;
            case R.id.fragment_setting_picture_resolution:
                showPictureResolutionDialog(getString(R.string.fragment_setting_picture_resolution), "VALUE_USER_SETTING_PICTURE_RESOLUTION");
                break;
            case R.id.fragment_setting_picture_watermark:
                showOptionDialog(getString(R.string.fragment_setting_picture_watermark), R.array.setting_picture_watermark, "VALUE_USER_SETTING_PICTURE_WATERMARK", 0);
                break;
            case R.id.fragment_setting_video_watermark:
                showOptionDialog(getString(R.string.fragment_setting_video_watermark), R.array.setting_video_watermark, "VALUE_USER_SETTING_VIDEO_WATERMARK", 1);
                break;
            case R.id.fragment_setting_record_interval:
                showOptionDialog(getString(R.string.fragment_setting_record_interval), R.array.setting_record_interval, "VALUE_USER_SETTING_RECORD_INTERVAL", 0);
                break;
            case R.id.fragment_setting_outdated_time:
                showOptionDialog(getString(R.string.fragment_setting_outdated_time), R.array.setting_outdated_time, "VALUE_USER_SETTING_OUTDATED_TIME", 0);
                break;
            case R.id.fragment_setting_record_gps_switch:
                showOptionDialog(getString(R.string.fragment_setting_record_gps_switch), R.array.setting_record_gps_switch, "VALUE_USER_SETTING_GPS_SWITCH", 0);
                break;

            case R.id.fragment_setting_delete_all:
                confirmDeleteAll();
                break;

            case R.id.fragment_setting_delete_not_import:
                confirmDeleteNotImported();
                break;

            case R.id.fragment_setting_share:
                share();
                break;

            case R.id.fragment_setting_tips:
                Intent intent = new Intent(ActivitySetting.this, ActivityNote.class);
                startActivity(intent);
                break;

        }
    }

    private void share() {
        // The fallback URL is used only while nothing is stored under VALUE_SHARE_URL.
        String shareUrl = UserSettings.getStringPref(this, "KEY_USER_SETTING", "VALUE_SHARE_URL", "http://www.baidu.com/");
        String title = getString(R.string.fragment_setting_other_share_title);
        String content = getString(R.string.fragment_setting_other_share_content);
        shareLink(shareUrl, title, content);
    }

    private void showOptionDialog(String title, int itemsId, final String valueKey, int defaultIndex) {
        // Stores the chosen item's position in the string array, not its text, so reordering an
        // array changes what already-stored values mean.
        final int currentValue = UserSettings.getIntPref(MyApplication.getInstance(), "KEY_USER_SETTING", valueKey, defaultIndex);
        new MaterialDialog.Builder(this)
                .title(title)
                .positiveText(getString(R.string.common_confirm))
                .items(itemsId)
                .backgroundColor(getResources().getColor(R.color.activity_setting_layout_bg))
                .contentColor(getResources().getColor(R.color.white))
                .titleColor(getResources().getColor(R.color.white))
                .itemsCallbackSingleChoice(currentValue, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // Saved as soon as an item is picked; returning true lets the dialog
                        // accept the selection.
                        UserSettings.setIntPref(MyApplication.getInstance(), "KEY_USER_SETTING", valueKey, which);
                        return true;
                    }
                })
                .show();
    }

    private void showVideoResolutionDialog(String title, final String valueKey) {
        // getVideoSizes keeps only sizes matching four fixed resolutions. An empty result, for
        // example a camera offering none of them, means no dialog opens.
        List<Camera.Size> cameraSizes = getVideoSizes(3);
        if (cameraSizes.size() <= 0) {
            return;
        }
        // The stored string is compared by exact text with each item built below, so its format
        // must match width + SEPARATOR + height.
        final String currentValue = UserSettings.getStringPref(MyApplication.getInstance(), "KEY_USER_SETTING", valueKey, Constants.HD_WIDTH + Constants.SEPARATOR + Constants.HD_HEIGHT);
        // Nothing stored means getVideoResolution's default. Stays 0 when the current size is not
        // offered, so the first entry is preselected.
        int currentIndex = 0;
        List<String> items = new ArrayList<>();
        for (int i = 0; i < cameraSizes.size(); i++) {
            String item = cameraSizes.get(i).width + Constants.SEPARATOR + cameraSizes.get(i).height;
            if (item.equals(currentValue)) {
                currentIndex = i;
            }
            items.add(item);
        }

        new MaterialDialog.Builder(this)
                .title(title)
                .positiveText(getString(R.string.common_confirm))
                .items(items)
                .backgroundColor(getResources().getColor(R.color.activity_setting_layout_bg))
                .contentColor(getResources().getColor(R.color.white))
                .titleColor(getResources().getColor(R.color.white))
                .itemsCallbackSingleChoice(currentIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // Stores the item text, which the next open matches back to its index.
                        UserSettings.setStringPref(MyApplication.getInstance(), "KEY_USER_SETTING", valueKey, items.get(which));
                        return true;
                    }
                })
                .show();
    }

    private void showPictureResolutionDialog(String title, final String valueKey) {
        // Asks for up to five picture sizes.
        List<Camera.Size> cameraSizes = getPictureSizes(5);

        if (cameraSizes.size() <= 0) {
            return;
        }
        // An empty default matches no item, so with nothing stored the first entry is preselected;
        // that is the HD_WIDTH size when one exists.
        final String currentValue = UserSettings.getStringPref(MyApplication.getInstance(), "KEY_USER_SETTING", valueKey, "");
        int currentIndex = 0;
        List<String> items = new ArrayList<>();
        for (int i = 0; i < cameraSizes.size(); i++) {
            String item = cameraSizes.get(i).width + Constants.SEPARATOR + cameraSizes.get(i).height;
            if (item.equals(currentValue)) {
                currentIndex = i;
            }
            items.add(item);
        }

        new MaterialDialog.Builder(this)
                .title(title)
                .positiveText(getString(R.string.common_confirm))
                .items(items)
                .backgroundColor(getResources().getColor(R.color.activity_setting_layout_bg))
                .contentColor(getResources().getColor(R.color.white))
                .titleColor(getResources().getColor(R.color.white))
                .itemsCallbackSingleChoice(currentIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // Stored as text in the same width-separator-height form that the loop
                        // above matches against.
                        UserSettings.setStringPref(MyApplication.getInstance(), "KEY_USER_SETTING", valueKey, items.get(which));
                        return true;
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share SDK so it can complete share flows that come back through
        // an activity result.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    public void shareLink(String shareUrl, String title, String content) {
        UMWeb link = new UMWeb(shareUrl);
        link.setTitle(title);//标题
        link.setThumb(new UMImage(this, R.drawable.umeng_socialize_qq));  //缩略图
        link.setDescription(content);//描述

        // The share panel offers only the five targets listed here.
        new ShareAction(this).withMedia(link)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE)
                .open();
    }

    /**
     * Camera.open throws a RuntimeException when the camera is unavailable, and that exception
     * reaches the caller.
     */
    public List<Size> getPictureSizes(int count) {
        Camera cameraOld = Camera.open();
        Camera.Parameters parameters = cameraOld.getParameters();
        if (parameters != null) { //获得图片尺寸
            List<Camera.Size> cameraSizes = new ArrayList<>();

            List<Camera.Size> sizeList = parameters.getSupportedPictureSizes();

            // Orders by width only. Collections.sort is stable, so sizes of equal width keep the
            // order the camera reported.
            Collections.sort(sizeList, new Comparator<Camera.Size>() {
                @Override
                public int compare(Camera.Size lhs, Camera.Size rhs) {
                    return compareSizes(lhs, rhs);
                }

                public int compareSizes(Camera.Size lhs, Camera.Size rhs) {
                    return Integer.compare(lhs.width, rhs.width);
                }
            });

            int firstMaxWidth = 0;
            int index = 0;
            int listCount = 0;
            // Takes the first size exactly HD_WIDTH wide and stops, so only one such size enters
            // the list. firstMaxWidth then lets the stride scan skip its other heights.
            for (int i = 0; i < sizeList.size(); i++) {
                Size size = sizeList.get(i);
                if (size.width == Constants.HD_WIDTH) {
                    cameraSizes.add(size);
                    listCount++;
                    index = i;
                    firstMaxWidth = size.width;
                    break;
                }
            }
            // Index 0 means either no HD_WIDTH size exists or it is the narrowest one. Both cases
            // are treated as position 1, so after the +2 below the scan starts at index 3.
            if (index == 0) {
                index = 1;
            }

            // take every second size after the 1280 one, skipping square sizes and repeated widths
            index = index + 2;
            int secondMaxWidth = 0;
            // Stops one short of the end, so the widest size is never picked, and leaves one slot
            // for the 1920x1080 entry added below. Example with count 5 and widths 640, 800, 1024,
            // 1280, 1600, 1920, 2048, 2592, 3264: 1280 sits at 3 and the scan visits 5 and 7,
            // giving 1280, 1920 (if over 1080 high) and 2592.
            for (int i = index; i < sizeList.size()-1; i = i + 2) {
                // listCount already includes the HD_WIDTH entry, so with count 5 this loop adds at
                // most three sizes.
                if(listCount >= count - 1){
                    break;
                }
                Size size = sizeList.get(i);
                if (size.width == size.height) {
                    continue;
                }
                // A 1920-wide size up to 1080 high is skipped here; the full 1920x1080 is placed
                // separately below.
                if(size.width == Constants.FULL_WIDTH && size.height <= Constants.FULL_HEIGHT){
                    continue;
                }
                // secondMaxWidth holds only the last width added. Because the list is sorted by
                // width, that is enough to drop a repeat of it two steps later.
                if (size.width == firstMaxWidth || size.width == secondMaxWidth) {
                    continue;
                }
                secondMaxWidth = size.width;
                cameraSizes.add(size);
                listCount++;
            }

            // Searches the whole list, so the full size is found even when the stride scan stepped
            // over it.
            for (int i = 0; i < sizeList.size(); i++) {
                Size size = sizeList.get(i);
                if (size.width == Constants.FULL_WIDTH && size.height == Constants.FULL_HEIGHT) {
                    // Inserted at position 1, right after the 1280 entry, so it shows second in
                    // the dialog; first when the list is still empty.
                    cameraSizes.add(Math.min(1, cameraSizes.size()), size);
                    break;
                }
            }

            // Drops at most one entry. For example, count 1 with both an HD_WIDTH size and the
            // full size present yields two entries, and the full-size one at index 1 is removed.
            if(cameraSizes.size() > count){
                cameraSizes.remove(cameraSizes.size()-1);
            }

            // Released on both return paths so the camera is free again for other code.
            cameraOld.release();

            return cameraSizes;
        }
        cameraOld.release();

        return new ArrayList<>();
    }

    /**
     * The result is every supported size matching HD, full, 720x480 or MEDIUM exactly, in width
     * order; count is not read.
     */
    public List<Size> getVideoSizes(int count) {
        Camera cameraOld = Camera.open();
        Camera.Parameters parameters = cameraOld.getParameters();
        if (parameters != null) {
            List<Camera.Size> cameraSizes = new ArrayList<>();
            List<Camera.Size> sizeList = parameters.getSupportedVideoSizes();

            // A null video list falls back to the picture sizes, so the sort and the filter still
            // have a list to work on.
            if(sizeList == null){
                sizeList = parameters.getSupportedPictureSizes();
            }
            Collections.sort(sizeList, new Comparator<Camera.Size>() {
                @Override
                public int compare(Camera.Size lhs, Camera.Size rhs) {
                    return compareSizes(lhs, rhs);
                }

                public int compareSizes(Camera.Size lhs, Camera.Size rhs) {
                    return Integer.compare(lhs.width, rhs.width);
                }
            });

            for(int i = 0, total = sizeList.size(); i < total; i++){
                Size size = sizeList.get(i);
                if((size.width == Constants.HD_WIDTH && size.height == Constants.HD_HEIGHT) || (size.width == Constants.FULL_WIDTH && size.height == Constants.FULL_HEIGHT)
                        || (size.width == 720 && size.height == 480) || (size.width == Constants.MEDIUM_WIDTH && size.height == Constants.MEDIUM_HEIGHT)){
                    cameraSizes.add(size);
                }
            }

            cameraOld.release();

            return cameraSizes;
        }
        cameraOld.release();
        return new ArrayList<>();
    }

    /**
     * Both delete confirmations use the same title and alert text. Only the positive button
     * deletes, and cancel just closes the dialog.
     */
    public void confirmDeleteAll() {
        new MaterialDialog.Builder(this)
                .title(R.string.frg_file_browser_delete_title)
                .content(getString(R.string.fragment_setting_delete_alert))
                .positiveText(R.string.common_confirm).negativeText(R.string.common_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction dialogAction) {
                        deleteAll();
                    }
                }).show();
    }

    public void confirmDeleteNotImported() {
        new MaterialDialog.Builder(this)
                .title(R.string.frg_file_browser_delete_title)
                .content(getString(R.string.fragment_setting_delete_alert))
                .positiveText(R.string.common_confirm).negativeText(R.string.common_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction dialogAction) {
                        deleteNotImported();
                    }
                }).show();
    }

    private void deleteAll() {
        showProgress(true);
        // Empties both tables completely; unlike deleteNotImported, it does not touch files on
        // disk.
        MyApplication.getInstance().getDaoSession().getTABMediaFileDao().deleteAll();
        MyApplication.getInstance().getDaoSession().getGpsObjectDao().deleteAll();
        showProgress(false);
        Toast.makeText(ActivitySetting.this, getString(R.string.frg_file_browser_delete_success), Toast.LENGTH_SHORT).show();
    }

    private void deleteNotImported() {
        showProgress(true);
        TABMediaFileDao dao = MyApplication.getInstance().getDaoSession().getTABMediaFileDao();
        // Selects rows whose important flag is false; the empty WhereCondition array adds no
        // further conditions.
        List<MediaFile> listItemNotImported = dao.queryBuilder().where(TABMediaFileDao.Properties.isImportantProperty.eq(false), new WhereCondition[0]).list();
        // Rows are deleted in one transaction first. The list stays in memory, so the loop below
        // can still read each path.
        dao.deleteInTx(listItemNotImported);
        GpsObjectDao gpsObjectDao = MyApplication.getInstance().getDaoSession().getGpsObjectDao();
        for (MediaFile mediaFile : listItemNotImported) {
            FileUtils.delete(mediaFile.getAbsolutePath());
            // GPS rows are matched by the media file's absolute path, so each file's track is
            // removed along with it.
            gpsObjectDao.deleteInTx(gpsObjectDao.queryBuilder().where(GpsObjectDao.Properties.fileAbsPath.eq(mediaFile.getAbsolutePath()), new WhereCondition[0]).list());
        }
        showProgress(false);
        Toast.makeText(ActivitySetting.this, getString(R.string.frg_file_browser_delete_success), Toast.LENGTH_SHORT).show();
    }

    /**
     * Hiding before the HUD exists is a no-op. Because the HUD is cancellable, the user can
     * dismiss it early.
     */
    private void showProgress(boolean isShow) {
        if(isShow) {
            if(progressHud == null) {
                progressHud = KProgressHUD.create(this)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setCancellable(true)
                        .setDimAmount(0.5f);
            }
            progressHud.show();
        }else {
            if(progressHud != null) {
                progressHud.dismiss();
            }
        }
    }
}
