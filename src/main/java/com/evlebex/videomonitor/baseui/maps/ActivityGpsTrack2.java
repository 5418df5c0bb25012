/*
 * Hosts the GPS map as FragmentAMap inside an activity that has a top bar. onCreate sets the
 * layout and title, gives the top bar its icon and a listener with empty handlers, and adds the
 * fragment only on first creation. It then sets initState to 1. Two helpers wrap fragment
 * transactions: one adds a fragment without history, and one replaces the current fragment while
 * keeping a single back-stack entry.
 */
package com.evlebex.videomonitor.baseui.maps;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import butterknife.ButterKnife;

import com.evlebex.R;
import com.evlebex.videomonitor.baseui.SuperActivity;
import com.evlebex.widgets.TopNvgBar2;

public class ActivityGpsTrack2 extends SuperActivity {
    private int initState=0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amap_gps);
        ButterKnife.bind(this);
        setupActionBar(getString(R.string.activity_gps_track), false);
        setTopBarStatus(false,true,getDrawable(R.drawable.frg_files_video));
        setOnTopBarClickListener(new TopNvgBar2.ClickListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {

            }

            @Override
            public void onTitleClick() {

            }
        });

        // Added without a back-stack entry, so Back leaves the activity instead of removing the
        // map. A recreated activity gets the map fragment back from its saved state.
        if (savedInstanceState == null)
            addFragment(android.R.id.content, FragmentAMap.newInstance(), "FragmentAMap");
        // Set to 1 once setup is done; it starts at 0.
        initState=1;
    }

    /**
     * Adds the fragment to the container with no back-stack entry and commits it asynchronously.
     */
    protected void addFragment(@IdRes int containerViewId, @NonNull Fragment fragment, @NonNull String fragmentTag) {
        getSupportFragmentManager()
                .beginTransaction()
                .add(containerViewId, fragment, fragmentTag)
                .disallowAddToBackStack()
                .commit();
    }

    protected void replaceFragment(@IdRes int containerViewId, @NonNull Fragment fragment, @NonNull String fragmentTag, @Nullable String backStackStateName) {
        // Pops the top entry before replacing. Repeated replacements therefore leave one entry on
        // the back stack, and Back returns to the state before the first replacement rather than
        // stepping through each one.
        getSupportFragmentManager().popBackStackImmediate();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(containerViewId, fragment, fragmentTag)
                .addToBackStack(backStackStateName)
                .commit();
    }



}
