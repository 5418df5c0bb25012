/*
 * Robolectric tests of the file browser's lists, run on media rows inserted through the greenDAO
 * TABMediaFileDao with paths under /gone/. rows() writes rows a minute apart and open() builds a
 * visible ActivityFileBrowser. list() finds a pager page's RecyclerView after idling the main
 * looper, and row() takes one laid-out item, so assertions read the views the adapters bound. The
 * tests cover size text and type icons, unmarking, deleting behind a confirmation dialog, ordering
 * rows with equal times, and which list a tap hands to the player.
 */
package com.evlebex.videomonitor.baseui.filebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.MyApplication;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evlebex.FreshProcess;
import com.evlebex.R;
import com.evlebex.videomonitor.baseui.ActivityFileBrowser;
import com.evlebex.videomonitor.database.TABMediaFileDao;
import com.evlebex.videomonitor.database.entities.mediafile.MediaFile;
import com.evlebex.videomonitor.database.entities.mediafile.MediaFileType;
import com.evlebex.videomonitor.eventbus.MediaFileListEvent;
import com.evlebex.videomonitor.myutils.ExtraStore;

import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The rules under the file lists, on rows whose files are gone (so no thumbnail loads). */
@RunWith(RobolectricTestRunner.class)
public class FileListRulesTest {

    @Rule
    public final FreshProcess freshProcess = new FreshProcess();

    /**
     * Taken from the app's DaoSession, so rows inserted here are the ones the browser loads.
     */
    private final TABMediaFileDao dao = MyApplication.getInstance().getDaoSession().getTABMediaFileDao();

    /** Rows made newest first. */
    private void rows(MediaFileType[] types, long[] sizes, boolean marked) {
        for (int i = 0; i < types.length; i++) {
            // Row i is i minutes old, so index 0 is the newest and lands at position 0 of a
            // newest-first list.
            Date created = new Date(System.currentTimeMillis() - i * 60000L);
            dao.insert(new MediaFile(null, types[i], "/gone/f" + i, "f" + i, created, created, sizes[i], marked));
        }
    }

    /** The list of a page (0 video, 1 audio, 2 picture, 3 all) of a browser opened on the rows. */
    private static RecyclerView list(ActivityFileBrowser browser, int page) {
        // Idling first applies pending adapter updates, such as after a mark or a delete, before
        // the page is read.
        ShadowLooper.idleMainLooper();
        return (RecyclerView) browser.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.frg_file_browser_pager + ":" + page).getView();
    }

    private static View row(RecyclerView list, int position) {
        // Needs the row to be laid out; open() makes the activity visible so the lists get a
        // layout.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static ActivityFileBrowser open() {
        return Robolectric.buildActivity(ActivityFileBrowser.class).setup().visible().get();
    }

    @Test
    public void sizeTextInItsUnitAndTheIconOfItsType() {
        // 3L << 30 needs a long; 1536 * 1024 = 1572864 bytes.
        rows(new MediaFileType[]{MediaFileType.PICTURE, MediaFileType.AUDIO, MediaFileType.VIDEO, MediaFileType.VIDEO},
                new long[]{0, 1023, 1536 * 1024, 3L << 30}, false);
        RecyclerView all = list(open(), 3);

        // Expected texts: 1572864 / 1048576 = 1.50 MB and 3221225472 / 1073741824 = 3.00 GB. 1023
        // stays in bytes with two decimals, while 0 prints as a bare 0B.
        String[] sizes = {"0B", "1023.00B", "1.50MB", "3.00GB"};
        int[] icons = {R.drawable.frg_files_picture, R.drawable.frg_files_audio, R.drawable.frg_files_video, R.drawable.frg_files_video};
        for (int i = 0; i < sizes.length; i++) {
            assertEquals(sizes[i], ((TextView) row(all, i).findViewById(R.id.frg_files_item_video_size)).getText().toString());
            ImageView thumbnail = row(all, i).findViewById(R.id.frg_files_item_video_img);
            assertEquals(icons[i], shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void markOnAMarkedRowUnmarksIt() {
        rows(new MediaFileType[]{MediaFileType.AUDIO}, new long[]{1}, true);
        RecyclerView audio = list(open(), 1);
        View mark = row(audio, 0).findViewById(R.id.frg_files_item_video_mark);
        // The row was inserted marked, so its mark button starts selected.
        assertTrue(mark.isSelected());

        mark.performClick();

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.frg_file_browser_unmark), ShadowToast.getTextOfLatestToast());
        // Clears greenDAO's cached entities so loadAll reads the stored flag rather than a cached
        // object.
        dao.detachAll();
        assertFalse(dao.loadAll().get(0).isMarked());
        // The row is looked up again after idling, since the adapter may have rebound it.
        ShadowLooper.idleMainLooper();
        assertFalse(row(audio, 0).findViewById(R.id.frg_files_item_video_mark).isSelected());
    }

    @Test
    public void deleteFromAllKeepsTheRowOnCancelAndOnConfirmEmptiesItsTypesList() {
        rows(new MediaFileType[]{MediaFileType.AUDIO, MediaFileType.VIDEO}, new long[]{1, 1}, false);
        ActivityFileBrowser browser = open();
        // Position 0 of the all page is the AUDIO row, the newer one; the same view is clicked
        // twice below.
        View delete = row(list(browser, 3), 0).findViewById(R.id.frg_files_item_video_delete);

        delete.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(2, dao.count());
        assertEquals(1, list(browser, 1).getChildCount());

        delete.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(1, dao.count());
        assertEquals(1, list(browser, 3).getChildCount());
        assertEquals(0, list(browser, 1).getChildCount());
        assertEquals(1, list(browser, 0).getChildCount());
    }

    /** 32 rows made at three moments in turn: enough rows for the sort to check its comparator. */
    @Test
    public void rowsSharingATimeStillListNewestFirst() {
        long now = System.currentTimeMillis();
        for (int i = 0; i < 32; i++) {
            // i % 3 spreads rows over now, now + 1 min and now + 2 min; rows 2, 5, ..., 29 share
            // the newest moment.
            Date created = new Date(now + i % 3 * 60000L);
            dao.insert(new MediaFile(null, MediaFileType.VIDEO, "/gone/f" + i, "f" + i, created, created, 1, false));
        }
        RecyclerView all = list(open(), 3);

        assertEquals(32, all.getAdapter().getItemCount());
        // The first row must be f2, the earliest inserted of the ten newest rows, so among tied
        // rows the first inserted comes first; the name view shows the path.
        assertEquals("/gone/f2", ((TextView) row(all, 0).findViewById(R.id.frg_files_item_video_name)).getText().toString());
    }

    /** A browser opened after a new row lists it; a tap in the earlier browser opens the tapped row. */
    @Test
    public void tapInAnEarlierBrowserHandsOverItsOwnList() {
        rows(new MediaFileType[]{MediaFileType.VIDEO, MediaFileType.VIDEO}, new long[]{1, 1}, false);
        ActivityFileBrowser first = open();
        // This row is newer than both, so a list loaded now reads new, f0, f1, and its position 1
        // would be f0.
        dao.insert(new MediaFile(null, MediaFileType.VIDEO, "/gone/new", "new", new Date(), new Date(), 1, false));
        open();

        for (int page : new int[]{0, 3}) {
            row(list(first, page), 1).performClick();
            // The tap stores the handed list event in ExtraStore under this key.
            MediaFileListEvent handed = (MediaFileListEvent) ExtraStore.get("TO_FRAGMENT_MAIN_PLAYER");
            // f1 at the tapped position shows the earlier browser handed its own two-row list, on
            // both the video page and the all page.
            assertEquals("f1", handed.getFiles().get(handed.getPosition()).getFileName());
        }
    }
}
