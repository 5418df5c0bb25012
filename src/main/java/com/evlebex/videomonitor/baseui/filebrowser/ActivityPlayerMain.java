/*
 * Shows a swipeable pager of media files handed over by the file list fragments. onCreate reads a
 * MediaFileListEvent from ExtraStore under the same key those fragments write just before they
 * start this activity. It fills a MyPagerAdapter with the event's files and opens at the event's
 * position. Each later page change posts the file of the selected page on HermesEventBus, and
 * destruction posts a BackEvent.
 */
package com.evlebex.videomonitor.baseui.filebrowser;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evlebex.R;
import com.evlebex.videomonitor.baseui.SuperActivity;
import com.evlebex.videomonitor.database.entities.mediafile.MediaFile;
import com.evlebex.videomonitor.eventbus.AppEvents;
import com.evlebex.videomonitor.eventbus.MediaFileListEvent;
import com.evlebex.videomonitor.myutils.ExtraStore;

import java.util.List;

import xiaofei.library.hermeseventbus.HermesEventBus;

public class ActivityPlayerMain extends SuperActivity {

    @BindView(R.id.fragment_player_main_vpager)
    ViewPager fragment_player_main_vpager;
    private static List<MediaFile> mediaFiles;
    private static int currentPosition;
    private MyPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_main);
        ButterKnife.bind(this);
        // Precondition: a fragment must already have stored the event under this key. If nothing
        // is stored, the cast yields null and getPosition throws. setContentView and
        // ButterKnife.bind above must run first, so the pager field is set before it is used
        // below.
        MediaFileListEvent mediaFileListEvent = (MediaFileListEvent) ExtraStore.get("TO_FRAGMENT_MAIN_PLAYER");
        currentPosition = mediaFileListEvent.getPosition();
        mediaFiles = mediaFileListEvent.getFiles();
        pagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), mediaFiles);
        fragment_player_main_vpager.setAdapter(pagerAdapter);
        // The page change listener is attached only after this call, so this jump to the starting
        // page posts no MediaFileEvent. Only later swipes do.
        fragment_player_main_vpager.setCurrentItem(currentPosition, true);
        fragment_player_main_vpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                HermesEventBus.getDefault().post(new AppEvents.MediaFileEvent(pagerAdapter.getMediaFile(position)));
            }

            @Override
            public void onPageScrollStateChanged(final int state) {

            }
        });
        setupActionBar(getString(R.string.frg_audio_record_title), true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy also runs when the activity is recreated on a configuration change, so a
        // BackEvent is posted then as well.
        HermesEventBus.getDefault().post(new AppEvents.BackEvent());
    }
}
