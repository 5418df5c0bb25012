/*
 * Lists media files from the greenDAO table in a RecyclerView, keeping only rows whose type
 * matches fileType (VIDEO here) and sorting them with dateComparator. reloadFiles is the single
 * refresh path. It runs when the recycler is set up, after a mark toggle, after a confirmed
 * delete, and when a VIDEO MediaTypeEvent arrives over HermesEventBus. Its result goes into a
 * static list shared by every instance, which getFileAt reads by position. Tapping an item stores
 * the adapter's list and the position in ExtraStore, then opens ActivityPlayerMain.
 */
package com.evlebex.videomonitor.baseui.filebrowser;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.MyApplication;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evlebex.R;
import com.evlebex.videomonitor.baseui.filebrowser.mediaplayer.MySuperFragment;
import com.evlebex.videomonitor.database.TABMediaFileDao;
import com.evlebex.videomonitor.database.entities.mediafile.MediaFile;
import com.evlebex.videomonitor.database.entities.mediafile.MediaFileType;
import com.evlebex.videomonitor.eventbus.AppEvents;
import com.evlebex.videomonitor.eventbus.MediaFileListEvent;
import com.evlebex.videomonitor.myutils.ExtraStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.greendao.query.Query;

import xiaofei.library.hermeseventbus.HermesEventBus;

public class FragmentMediaFilesVideo extends MySuperFragment {
	@BindView(R.id.frg_files_media_recycler)
	RecyclerView frg_files_video_recycler;

	
	/**
	 * Static, so it is shared by all instances and outlives the view; it stays null until the
	 * first reloadFiles, and getFileAt indexes it.
	 */
	private static List<MediaFile> files;
	private VideoItemAdapter adapter;
	private TABMediaFileDao mediaFileDao;
	private Query<MediaFile> mediaFileQuery;
	/**
	 * Protected and non-final; the value ALL turns off the type filter in reloadFiles.
	 */
	protected MediaFileType fileType = MediaFileType.VIDEO;

	private Unbinder unbinder;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_files_media, container, false);
		unbinder = ButterKnife.bind(this, view);
		// Registered here and unregistered in onDestroyView, so bus events arrive only while the
		// view exists.
		HermesEventBus.getDefault().register(this);
		setupRecycler();
		return view;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void showEventDeleteFileOther(AppEvents.MediaTypeEvent event){
		// The check is against VIDEO, not fileType, so only VIDEO events reload this list.
		if(event.getMediaType() == MediaFileType.VIDEO) reloadFiles();
	}

	private void setupRecycler(){
		adapter = new VideoItemAdapter(getActivity(), new VideoItemAdapter.VideoItemListener() {
			@Override
			public void onItemClick(MediaFile item, int position) {
				// hand this list (not the static one of the last reload) and the chosen position
				// over to the player screen
				ExtraStore.put("TO_FRAGMENT_MAIN_PLAYER", new MediaFileListEvent(adapter.getMediaFiles(), position));
				startActivity(new Intent(getActivity(), ActivityPlayerMain.class));

			}
			@Override
			public void onItemDelete(MediaFile item, int position) {
				showDeleteDialog(item);
			}

			@Override
			public void onItemSelect(MediaFile item, int position, boolean selected) {
				// The mark flag is saved before reloadFiles so the
				// refreshed list shows the new state.
				item.setMarked(selected);
				mediaFileDao.update(item);
				if(selected){
					// The toast reports the new state that was just written to the database.
					Toast.makeText(getActivity(), getString(R.string.frg_file_browser_mark), Toast.LENGTH_SHORT).show();
				} else Toast.makeText(getActivity(), getString(R.string.frg_file_browser_unmark), Toast.LENGTH_SHORT).show();
				reloadFiles();
			}

		});

		// User Interface
		DividerItemDecoration decoration = new DividerItemDecoration(frg_files_video_recycler.getContext(), DividerItemDecoration.VERTICAL);
		// Replaces the default divider drawable with the app's horizontal divider.
		decoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.recycler_horizontal_divider));
		frg_files_video_recycler.addItemDecoration(decoration);
		

		frg_files_video_recycler.setAdapter(adapter);

		// Vertical and not reversed, so the list shows in the order reloadFiles sorted it.
		frg_files_video_recycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

		//set data and list adapter
		mediaFileDao = MyApplication.getInstance().getDaoSession().getTABMediaFileDao();
		// A query with no conditions, built once and rerun by each reloadFiles; it returns every
		// row of the table.
		mediaFileQuery = mediaFileDao.queryBuilder().build();
		reloadFiles();
	}

	private void reloadFiles(){
		// Each call replaces the static list with a fresh query result.
		files = mediaFileQuery.list();

		// keep only the files of this fragment's type
		List<MediaFile> mediaFiles_video = new ArrayList<>();

		if(fileType != MediaFileType.ALL){
			for(MediaFile file: files){
				if(file.getType() == fileType)
					mediaFiles_video.add(file);
			}
			// The filtered rows are copied back into the same list object, so files always matches
			// what the adapter shows; with 5 rows of which 2 are VIDEO, files ends with those 2.
			files.clear();
			files.addAll(mediaFiles_video);
		}

		// Sorted before it reaches the adapter, so positions from item clicks match indexes in
		// files.
		Collections.sort(files, dateComparator);
		adapter.setMediaFiles(files);
	}

	public void showDeleteDialog(final MediaFile file) {
		new MaterialDialog.Builder(getActivity())
				.title(R.string.frg_file_browser_delete_title)
				.content(getString(R.string.frg_file_browser_delete_alert) + file.getFileName())
				.positiveText(R.string.common_confirm)
				.negativeText(R.string.common_cancel)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						// The row is removed first, so the reload that follows no longer lists it;
						// a ShutdownEvent is then posted on the bus.
						mediaFileDao.delete(file);
						reloadFiles();
						HermesEventBus.getDefault().post(new AppEvents.ShutdownEvent());
					}
				})
				.show();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unbinder.unbind();
		HermesEventBus.getDefault().unregister(this);
	}

	/**
	 * Reads the list from the last reloadFiles; a position outside its size throws
	 * IndexOutOfBoundsException.
	 */
	public static MediaFile getFileAt(int position){
		return files.get(position);
	}
}
