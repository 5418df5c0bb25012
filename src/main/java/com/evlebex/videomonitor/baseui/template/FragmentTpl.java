/*
 * A fragment that inflates the fragment_tpl layout and binds ButterKnife to it, then hands the
 * view to an empty initViews hook. The Unbinder kept from onCreateView is released in
 * onDestroyView.
 */
package com.evlebex.videomonitor.baseui.template;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.evlebex.R;

public class FragmentTpl extends Fragment {
    private Button button;
    private Unbinder unbinder;

    public static FragmentTpl newInstance() {
        return new FragmentTpl();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tpl, container, false);

        // Binding comes before initViews, so that hook can use any bound views. The Unbinder is
        // kept for onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        initViews(view);

        return view;
    }

    private void initViews(View view) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the bound view references, because the fragment instance can outlive its view.
        unbinder.unbind();
    }

}
