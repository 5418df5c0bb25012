/*
 * Hosts a video player layout with a seek bar, a time label and start, stop, resume and pause
 * buttons. newInstance stores a list position in the arguments. onCreate reads the position back
 * and fetches the MediaFile through FragmentMediaFilesVideo.getFileAt. onCreateView inflates the
 * layout and binds the views, and all four buttons share clickButton, which branches on the
 * clicked view's id.
 */
package com.evlebex.videomonitor.baseui.filebrowser;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.evlebex.R;
import com.evlebex.videomonitor.database.entities.mediafile.MediaFile;

public class FragmentPlayerVideoFFmpeg extends Fragment {
    private int selectedIndex;
    private MediaFile mediaFile;
    private boolean isPlaying = false;

    private Unbinder unbinder;

    @BindView(R.id.fragment_player_video_seekbar)
    SeekBar seekBar;
    @BindView(R.id.fragment_player_video_tvtime)
    TextView tvTime;

    @OnClick({R.id.fragment_player_video_start, R.id.fragment_player_video_stop, R.id.fragment_player_video_resume, R.id.fragment_player_video_pause})
    public void clickButton(View v) {
        // Each button id has its own branch; any other id goes to default.
        switch (v.getId()) {
            case R.id.fragment_player_video_start:
                break;
            case R.id.fragment_player_video_stop:
                break;
            case R.id.fragment_player_video_resume:


                break;
            case R.id.fragment_player_video_pause:
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_player_video_ffmpeg, container, false);

        unbinder = ButterKnife.bind(this, fragmentView);


        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the seek bar, the time label and the button listeners bound in onCreateView.
        unbinder.unbind();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The position is read as an int under the same key newInstance writes with putInt; with
        // no arguments it falls back to 0.
        selectedIndex = getArguments() != null ? getArguments().getInt("selectedIndex") : 0;

        // The file is looked up by its position in FragmentMediaFilesVideo's list, not by database
        // id as in the picture fragment.
        mediaFile = FragmentMediaFilesVideo.getFileAt(selectedIndex);

    }


    @SuppressLint({"HandlerLeak", "SetTextI18n"})
    Handler handler = new Handler() {

        @Override
        @SuppressLint("SetTextI18n")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };

    /**
     * Create a new instance of FragmentPlayerVideoFFmpeg for the given page.
     */
    public static FragmentPlayerVideoFFmpeg newInstance(int page) {
        FragmentPlayerVideoFFmpeg f = new FragmentPlayerVideoFFmpeg();

        Bundle args = new Bundle();
        args.putInt("selectedIndex", page);
        f.setArguments(args);

        return f;
    }

}
