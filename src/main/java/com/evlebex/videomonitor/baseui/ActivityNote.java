/*
 * Shows a static note screen whose path text is set to Constants.ROOT_DIR, with eight item layouts
 * whose taps all arrive at onItemClicked.
 */
package com.evlebex.videomonitor.baseui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evlebex.R;
import com.evlebex.videomonitor.global.Constants;

public class ActivityNote extends SuperActivity {

    @BindView(R.id.activity_note_path)
    TextView activity_note_path;
    @BindView(R.id.activity_note_layout5)
    View activity_note_layout5;
    /**
     * The field name carries an extra leading f; the binding class assigns this exact name, so
     * renaming it means changing both.
     */
    @BindView(R.id.activity_note_divider5)
    View factivity_note_divider5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
        ButterKnife.bind(this);
        setupActionBar(getString(R.string.activity_note_title), false);
        activity_note_path.setText(Constants.ROOT_DIR);
    }

    @OnClick({R.id.activity_note_layout1, R.id.activity_note_layout2, R.id.activity_note_layout3,
            R.id.activity_note_layout4, R.id.activity_note_layout5, R.id.activity_note_layout6,
            R.id.activity_note_layout1_1, R.id.activity_note_layout1_2})
    public void onItemClicked(View v) {
        switch (v.getId()) {
            case R.id.activity_note_layout5:
                break;
        }
    }
}
