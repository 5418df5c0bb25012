/*
 * Supplies ViewPager pages for a list of media files, choosing a player fragment by each file's
 * type and passing it the file's database id. The list is held by reference and read on every
 * call, so count and content follow the caller's list. Returning POSITION_NONE from
 * getItemPosition makes the pager drop and recreate every page on notifyDataSetChanged instead of
 * reusing fragments.
 */
package com.evlebex.videomonitor.baseui.filebrowser;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.evlebex.videomonitor.database.entities.mediafile.MediaFile;

import java.util.List;

public class MyPagerAdapter extends FragmentStatePagerAdapter {
    private List<MediaFile> mediaFiles;

    public MyPagerAdapter(FragmentManager fm, List<MediaFile> mediaFiles) {
        super(fm);
        this.mediaFiles = mediaFiles;
    }

    @Override
    public Fragment getItem(int position) {
        // The pager asks only for positions from 0 to getCount()-1.
        MediaFile mediaFile = mediaFiles.get(position);

        // VIDEO, AUDIO and PICTURE each map to a player fragment built from the id.
        switch (mediaFile.getType())
        {
            case VIDEO:
                return FragmentPlayerMPVideo.newInstance(mediaFile.getId());
            case AUDIO:
                return FragmentPlayerMPAudio.newInstance(mediaFile.getId());
            case PICTURE:
                return FragmentPlayerPicture.newInstance(mediaFile.getId());
            default:
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles only number the pages; for example, position 2 yields "Page 2".
        return "Page " + position;
    }

    @Override
    public int getCount() {
        return mediaFiles.size();
    }

    public MediaFile getMediaFile(int index)
    {
        return mediaFiles.get(index);
    }

    @Override
    public int getItemPosition(Object object)
    {
        return POSITION_NONE;
    }

}
