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
        public int compare(Object o, Object t1) {
            // Elements must be MediaFile instances; anything else throws ClassCastException here.
            return compareByDateDesc ((MediaFile) o, (MediaFile) t1);
        }


        // Newest first: returns 1 when obj1 was created before obj2, so the older file sorts
        // later, and 0 when both were created at the same time.
        public int compareByDateDesc(MediaFile obj1, MediaFile obj2) {
            if (obj1.getCreated().before(obj2.getCreated())) {
                return 1;
            } else if (obj1.getCreated().after(obj2.getCreated())) {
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
