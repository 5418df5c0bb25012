/*
 * Shows media files in a four-page swipeable pager (video, audio, picture and all) with a sliding
 * tab strip taken from the custom action bar. onCreate fills the page titles, attaches the inner
 * adapter, keeps every page alive and finally binds the tab strip to the pager. The adapter
 * creates each page fragment on first request and caches it in the activity's fields. The title
 * array supplies both the page count and each tab's label.
 */
package com.evlebex.videomonitor.baseui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.evlebex.R;
import com.evlebex.videomonitor.baseui.filebrowser.FragmentMediaFilesAll;
import com.evlebex.videomonitor.baseui.filebrowser.FragmentMediaFilesAudio;
import com.evlebex.videomonitor.baseui.filebrowser.FragmentMediaFilesPicture;
import com.evlebex.videomonitor.baseui.filebrowser.FragmentMediaFilesVideo;
import com.evlebex.widgets.vpagertransforms.FlipHorizontalTransformer;

public class ActivityFileBrowser extends SuperActivity implements OnTabSelectListener {

    @BindView(R.id.frg_file_browser_pager)
    ViewPager frg_file_browser_pager;

    private FragmentMediaFilesVideo videoFragment;
    private FragmentMediaFilesAudio audioFragment;
    private FragmentMediaFilesPicture pictureFragment;
    private FragmentMediaFilesAll allFragment;

    /**
     * Sized to 4 up front; its length is the adapter's page count, so adding a page means adding a
     * title here and a case in getItem.
     */
    private final String[] pageTitles = new String[4];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_browser_pager);
        ButterKnife.bind(this);

        RelativeLayout actionBar = setupFilesActionBar();

        // The titles must be filled before the adapter and the tab strip read them through
        // getPageTitle.
        pageTitles[0] = getString(R.string.frg_file_browser_video);
        pageTitles[1] = getString(R.string.frg_file_browser_audio);
        pageTitles[2] = getString(R.string.frg_file_browser_picture);
        pageTitles[3] = getString(R.string.frg_file_browser_all);

        SlidingTabLayout tab = actionBar.findViewById(R.id.frg_file_browser_tab);
        FileBrowserPagerAdapter adapter = new FileBrowserPagerAdapter(getSupportFragmentManager());
        frg_file_browser_pager.setAdapter(adapter);
        frg_file_browser_pager.setPageTransformer(true, new FlipHorizontalTransformer());

        // With the limit equal to the page count (4), the pager keeps all four fragments attached
        // instead of rebuilding pages as the user swipes away from them.
        frg_file_browser_pager.setOffscreenPageLimit(adapter.getCount());
        frg_file_browser_pager.setCurrentItem(0);
        frg_file_browser_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Bound last, after the adapter is set, because the tab strip builds its tabs from the
        // pager's adapter and titles.
        tab.setViewPager(frg_file_browser_pager);
    }

    @Override
    public void onTabSelect(int position) {
    }

    @Override
    public void onTabReselect(int position) {
    }

    private final class FileBrowserPagerAdapter extends FragmentPagerAdapter {
        public FileBrowserPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    if (videoFragment==null){
                        videoFragment = new FragmentMediaFilesVideo();
                    }
                    return videoFragment;
                case 1:
                    if (audioFragment==null){
                        audioFragment = new FragmentMediaFilesAudio();
                    }
                    return audioFragment;
                case 2:
                    if (pictureFragment==null){
                        pictureFragment = new FragmentMediaFilesPicture();
                    }
                    return pictureFragment;
                case 3:
                    if (allFragment==null){
                        allFragment = new FragmentMediaFilesAll();
                    }
                    return allFragment;
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // No bounds check here; positions come from the pager and stay below getCount.
            return pageTitles[position];
        }

        @Override
        public int getCount() {
            return pageTitles.length;
        }
    }
}
