/*
 * Shows one stored picture full screen in a zoomable view and lets the user toggle its mark.
 * newInstance puts the record id into the arguments. onCreate reads the id back and loads the
 * MediaFile through the DAO. onCreateView runs after onCreate and fills the name label, the image
 * and the mark button from that record. The mark button flips the flag, persists it with an update
 * and syncs the button's selected look, and onDestroyView releases the ButterKnife bindings.
 */
package com.evlebex.videomonitor.baseui.filebrowser;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.MyApplication;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.evlebex.R;
import com.evlebex.videomonitor.database.TABMediaFileDao;
import com.evlebex.videomonitor.database.DaoSession;
import com.evlebex.videomonitor.database.entities.mediafile.MediaFile;
import com.evlebex.videomonitor.myutils.ScreenUtils;

public class FragmentPlayerPicture extends Fragment
{

    private DaoSession daoSession;
    private TABMediaFileDao mediaFileDao;
    private MediaFile mediaFile;
    private long mediaFileId;
    private Unbinder unbinder;

    @BindView(R.id.fragment_player_picture_mark)
    ImageView fragment_player_picture_mark;
    @BindView(R.id.fragment_player_picture_name)
    TextView fragment_player_picture_name;
    @BindView(R.id.fragment_player_picture_image)
    SubsamplingScaleImageView fragment_player_picture_image;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // With no arguments the id falls back to 0; the key must match the one newInstance writes
        // with putLong.
        mediaFileId = getArguments() != null ? getArguments().getLong("selectedIndex") : 0;

        daoSession = MyApplication.getInstance().getDaoSession();
        mediaFileDao = daoSession.getTABMediaFileDao();
        // load fetches the row by primary key, and every later method reads and updates this same
        // instance.
        mediaFile = mediaFileDao.load(mediaFileId);
    }

    @OnClick(R.id.fragment_player_picture_mark)
    public void onBtnClick()
    {
        // The flag is flipped first so the toast text and the button state below both show the new
        // value; for example, an unmarked file becomes marked and the mark string is shown.
        mediaFile.setMarked(!mediaFile.isMarked());
        String msg = mediaFile.isMarked() ? getString(R.string.frg_file_browser_mark) : getString(R.string.frg_file_browser_unmark);
        Toast.makeText(getActivity(),msg, Toast.LENGTH_SHORT).show();
        // Writes the flipped flag back to its row so the change outlasts this fragment.
        mediaFileDao.update(mediaFile);
        fragment_player_picture_mark.setSelected(mediaFile.isMarked());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View fragmentView = inflater.inflate(R.layout.fragment_player_picture, container, false);

        unbinder = ButterKnife.bind(this, fragmentView);
        fragment_player_picture_name.setText(mediaFile.getAbsolutePath());
        // The same absolute path shown as the name is handed to ImageSource.uri as the image
        // source.
        fragment_player_picture_image.setImage(ImageSource.uri(mediaFile.getAbsolutePath()));
        ScreenUtils.hideStatusBar(getActivity());
        ScreenUtils.hideNavigationBar(getActivity());
        // Sets the button's selected look from the stored flag each time the view is rebuilt.
        if(mediaFile.isMarked()){
            fragment_player_picture_mark.setSelected(true);
        }
        else {
            fragment_player_picture_mark.setSelected(false);
        }

        return fragmentView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Clears the bound view fields and the click listener; the fields stay null until the next
        // onCreateView.
        unbinder.unbind();
    }

    /**
     * Create a new instance of FragmentPlayerPicture for the given media file id.
     */
    public static FragmentPlayerPicture newInstance(long mediaFileId)
    {
        // The id goes into the arguments Bundle so it survives the system recreating the fragment.
        FragmentPlayerPicture f = new FragmentPlayerPicture();

        Bundle args = new Bundle();
        args.putLong("selectedIndex", mediaFileId);
        f.setArguments(args);

        return f;
    }
}
