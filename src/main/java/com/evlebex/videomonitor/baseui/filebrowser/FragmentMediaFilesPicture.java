/*
 * Lists only the stored media files of type PICTURE and lets the user open, mark or delete them.
 * setupViews builds the adapter and recycler, then gets the DAO and a query with no conditions.
 * reloadList reads every row, keeps the pictures, sorts them with the inherited dateComparator and
 * gives them to the adapter. A tap stores the adapter's list and position in ExtraStore and starts
 * ActivityPlayerMain. A confirmed delete posts a ShutdownEvent so the all-files list reloads. A
 * MediaTypeEvent for PICTURE, posted when that list deletes a picture, makes this one reload.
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

public class FragmentMediaFilesPicture extends MySuperFragment {

    @BindView(R.id.frg_files_media_recycler)
    RecyclerView frg_files_media_recycler;
    private Unbinder unbinder;
    /**
     * Drives the filter in reloadList: only rows whose getType() equals PICTURE are kept.
     */
    protected MediaFileType fileType = MediaFileType.PICTURE;
    private VideoItemAdapter adapter;
    private TABMediaFileDao mediaFileDao;
    private Query<MediaFile> query;
    /**
     * Static, so it is shared by every instance of this class and replaced on each reload.
     * getMediaFile reads it.
     */
    private static List<MediaFile> mediaFiles;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_files_media, container, false);
        // Binding must come before setupViews, which uses the recycler field.
        unbinder = ButterKnife.bind(this, rootView);
        // Paired with HermesEventBus.getDefault().unregister(this) in onDestroyView.
        HermesEventBus.getDefault().register(this);
        setupViews();
        return rootView;
    }

    /**
     * Every MediaTypeEvent reaches this handler on the UI thread. The type check stops deletes of
     * other types from reloading this list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showEventDeleteFileOther(final AppEvents.MediaTypeEvent event) {
        if (event.getMediaType() == MediaFileType.PICTURE) reloadList();
    }

    private void setupViews() {
        adapter = new VideoItemAdapter(getActivity(), new VideoItemAdapter.VideoItemListener() {
            @Override
            public void onItemClick(final MediaFile mFile, final int position) {
                // The position indexes this adapter's list, not the static one that another
                // instance may have reloaded last, so the tapped row and the opened page match.
                ExtraStore.put("TO_FRAGMENT_MAIN_PLAYER", new MediaFileListEvent(adapter.getMediaFiles(), position));
                // Started only after the put above, since ActivityPlayerMain reads that key in
                // onCreate.
                startActivity(new Intent(getActivity(), ActivityPlayerMain.class));
            }

            @Override
            public void onItemDelete(final MediaFile mFile, final int position) {
                // Nothing is removed here; the dialog deletes only once the user confirms.
                confirmDelete(mFile);
            }

            @Override
            public void onItemSelect(final MediaFile mediaFile, final int position, final boolean isChecked) {
                // The check box drives the mark flag. The list is reloaded afterwards so rows
                // reflect the stored record.
                mediaFile.setMarked(isChecked);
                // Persists the changed flag before the list is read again.
                mediaFileDao.update(mediaFile);
                if (isChecked)
                    Toast.makeText(getActivity(), getString(R.string.frg_file_browser_mark), Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getActivity(), getString(R.string.frg_file_browser_unmark), Toast.LENGTH_SHORT).show();
                reloadList();
            }
        });
        DividerItemDecoration itemDecor = new DividerItemDecoration(frg_files_media_recycler.getContext(), DividerItemDecoration.VERTICAL);
        itemDecor.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.recycler_horizontal_divider));
        frg_files_media_recycler.addItemDecoration(itemDecor);
        frg_files_media_recycler.setAdapter(adapter);
        frg_files_media_recycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The DAO and query must be set before reloadList, which reads from the query and passes
        // the result to the adapter built above.
        mediaFileDao = MyApplication.getInstance().getDaoSession().getTABMediaFileDao();
        // The query has no conditions, so it returns rows of every type. Only reloadList narrows
        // them to pictures.
        query = mediaFileDao.queryBuilder().build();
        reloadList();
    }

    private void reloadList() {
        // Example: four rows come back, one of type PICTURE. The loop copies that one into mList,
        // then the fetched list is cleared and refilled from mList, leaving one row. An empty
        // table gives an empty list.
        mediaFiles = query.list();
        List<MediaFile> mList = new ArrayList<>();
        if (fileType != MediaFileType.ALL) {
            for (MediaFile model : mediaFiles)
                if (model.getType() == fileType) mList.add(model);
            mediaFiles.clear();
            mediaFiles.addAll(mList);
        }
        // The order depends on the comparator defined in MySuperFragment.
        Collections.sort(mediaFiles, dateComparator);
        adapter.setMediaFiles(mediaFiles);
    }


    public void confirmDelete(final MediaFile model) {
        // The file name is appended directly to the alert text. Only the confirm button has a
        // callback, so cancelling leaves the file in place.
        new MaterialDialog.Builder(getActivity())
                .title(R.string.frg_file_browser_delete_title)
                .content(getString(R.string.frg_file_browser_delete_alert) + model.getFileName())
                .positiveText(R.string.common_confirm).negativeText(R.string.common_cancel)
                .onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull final MaterialDialog dialog, @NonNull final DialogAction which) {
                        // Runs only on confirm, and the reload follows so the deleted row
                        // disappears from this list.
                        mediaFileDao.delete(model);
                        reloadList();
                        // The all-files fragment subscribes to ShutdownEvent and reloads, dropping
                        // the same row there.
                        HermesEventBus.getDefault().post(new AppEvents.ShutdownEvent());
                    }
                })
                .show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the recycler field. A new unbinder is created on each onCreateView, so each one
        // is unbound exactly once.
        unbinder.unbind();
        // Stops MediaTypeEvent deliveries to a fragment whose view has been destroyed.
        HermesEventBus.getDefault().unregister(this);
    }

    public static MediaFile getMediaFile(final int position) {
        // Reads the shared static list, so some instance must have run reloadList first; until
        // then the field is null and the call throws. A position outside the list throws
        // IndexOutOfBoundsException.
        return mediaFiles.get(position);
    }
}
