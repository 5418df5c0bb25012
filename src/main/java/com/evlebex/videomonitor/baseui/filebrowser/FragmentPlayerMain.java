/*
 * Hosts the pager that swipes between media files and tells the pages which file is showing.
 * onCreateView takes the file list and start index from ExtraStore, fills MyPagerAdapter through
 * the child fragment manager and jumps to that index. Each later page selection is posted on
 * HermesEventBus as a MediaFileEvent. onDestroyView unbinds the pager and posts BackEvent, which
 * the player pages use to unregister and unbind themselves.
 */
package com.evlebex.videomonitor.baseui.filebrowser;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.evlebex.R;
import com.evlebex.videomonitor.database.entities.mediafile.MediaFile;
import com.evlebex.videomonitor.eventbus.AppEvents;
import com.evlebex.videomonitor.eventbus.MediaFileListEvent;
import com.evlebex.videomonitor.myutils.ExtraStore;

import java.util.List;

import xiaofei.library.hermeseventbus.HermesEventBus;

public class FragmentPlayerMain extends Fragment {

    private Unbinder unbinder;
    private MyPagerAdapter pagerAdapter;

    @BindView(R.id.fragment_player_main_vpager)
    ViewPager fragment_player_main_vpager;



    /**
     * Static, so the list and index are shared by every instance and outlive this fragment; each
     * onCreateView overwrites both.
     */
    private static List<MediaFile> mediaFiles;
    private static int position;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player_main, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Read under a fixed key; the cast requires that a MediaFileListEvent was stored there
        // before this view is created.
        MediaFileListEvent listEvent = (MediaFileListEvent) ExtraStore.get(
                "TO_FRAGMENT_MAIN_PLAYER");
        position = listEvent.getPosition();
        mediaFiles = listEvent.getFiles();
        pagerAdapter = new MyPagerAdapter(
                getChildFragmentManager(),
                mediaFiles);
        fragment_player_main_vpager.setAdapter(pagerAdapter);
        // Smooth-scrolls to the chosen file; the page listener below is only added after this
        // call.
        fragment_player_main_vpager.setCurrentItem(position, true);

        fragment_player_main_vpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The adapter maps the index to its MediaFile, and the player pages compare that
                // file's id with their own.
                HermesEventBus.getDefault().post(new AppEvents.MediaFileEvent(pagerAdapter.getMediaFile(position)));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();

        // Posted after the pager is unbound; each player page subscribed to BackEvent then tears
        // itself down.
        HermesEventBus.getDefault().post(new AppEvents.BackEvent());
    }

    public static FragmentPlayerMain newInstance() {
        return new FragmentPlayerMain();
    }
}
