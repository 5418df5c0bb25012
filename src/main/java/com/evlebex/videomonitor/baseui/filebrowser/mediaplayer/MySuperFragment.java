package com.evlebex.videomonitor.baseui.filebrowser.mediaplayer;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evlebex.videomonitor.database.entities.mediafile.MediaFile;

import java.util.Comparator;

/**
 * Base fragment that gives subclasses a shared comparator for sorting MediaFile lists.
 */
public class MySuperFragment extends Fragment {

    //region implementation comparator

    protected Comparator dateComparator = new Comparator() {
        @Override
        public int compare(Object first, Object second) {
            // Elements must be MediaFile instances; anything else throws ClassCastException here.
            return compareByDateDesc ((MediaFile) first, (MediaFile) second);
        }


        // Newest first: returns 1 when first was created before second, so the older file sorts
        // later, and 0 when both were created at the same time.
        public int compareByDateDesc(MediaFile first, MediaFile second) {
            if (first.getCreated().before(second.getCreated())) {
                return 1;
            } else if (first.getCreated().after(second.getCreated())) {
                return -1;
            } else {
                return 0;
            }
        }

    };
    //endregion


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
