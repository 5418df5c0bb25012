/*
 * Shows the name of one audio file, picked by its index. newInstance stores the index in the
 * arguments under "selectedIndex". onCreate reads it back and takes the file from
 * FragmentMediaFilesAudio.getMediaFile, so that list has to be filled before this fragment is
 * created. onCreateView then writes the file name into the bound TextView.
 */
package com.evlebex.videomonitor.baseui.filebrowser;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.evlebex.R;
import com.evlebex.videomonitor.database.entities.mediafile.MediaFile;

public class FragmentPlayerAudio extends Fragment {
	@BindView(R.id.fragment_player_audio_name)
	TextView fragment_player_audio_name;

	private int index;
	private MediaFile mediaFile;
	private Unbinder unbinder;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_player_audio, container, false);
		unbinder = ButterKnife.bind(this, view);
		fragment_player_audio_name.setText(mediaFile.getFileName());
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unbinder.unbind();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Zero is used when no arguments were set, as when the fragment is built without
		// newInstance.
		index = 0;
		if(getArguments() != null)
			index = getArguments().getInt("selectedIndex");
		mediaFile = FragmentMediaFilesAudio.getMediaFile(index);
	}

	public static FragmentPlayerAudio newInstance(int index) {
		FragmentPlayerAudio fragment = new FragmentPlayerAudio();
		Bundle args = new Bundle();
		args.putInt("selectedIndex", index);
		fragment.setArguments(args);
		return fragment;
	}
}
