/*
 * Checks the file browser and the player screens against four media rows saved through
 * MediaSaveThread, with Robolectric's media player shadows handling playback. saveFiles writes the
 * files and waits until all four rows reach the database. It also gives each sound and video file
 * a duration and records every created player, which playerOf searches by data source. Lists are
 * read per pager page through the tag FragmentPagerAdapter gives each page, and rows through their
 * view holders. Several tests poll with settle because rows, thumbnails and decoded pictures
 * arrive asynchronously.
 */
package com.evlebex.videomonitor.baseui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.MyApplication;
import com.afollestad.easyvideoplayer.EasyVideoPlayer;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.evlebex.FreshProcess;
import com.evlebex.LaunchApp;
import com.evlebex.R;
import com.evlebex.videomonitor.baseui.filebrowser.ActivityPlayerMain;
import com.evlebex.videomonitor.baseui.filebrowser.FragmentPlayerMPAudio;
import com.evlebex.videomonitor.baseui.filebrowser.FragmentPlayerMPVideo;
import com.evlebex.videomonitor.baseui.filebrowser.FragmentPlayerPicture;
import com.evlebex.videomonitor.database.TABMediaFileDao;
import com.evlebex.videomonitor.database.entities.mediafile.MediaFile;
import com.evlebex.videomonitor.database.entities.mediafile.MediaFileType;
import com.evlebex.videomonitor.recording.MediaSaveThread;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The file browser and its players, from the home screen's button, on two videos, an audio file
 * and a picture saved as the recorders save them (oldest first: v1, a1, v2, p1).
 */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {

    @Rule
    public final FreshProcess freshProcess = new FreshProcess();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every shadow player created during a test, in creation order; playerOf relies on that order.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private TABMediaFileDao dao;
    /**
     * Dated 4, 3 and 2 minutes ago and, for p1, now, so newest first gives p1, v2, a1, v1.
     */
    private File v1, a1, v2, p1;

    @Before
    public void saveFiles() throws Exception {
        // room on the card, so the home screen's start-up cleaning keeps the files
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        // Sizes are in bytes: v1's 1536 later shows as 1.50KB.
        v1 = save(MediaFileType.VIDEO, "v1.mp4", 1536, 4);
        a1 = save(MediaFileType.AUDIO, "a1.wav", 100, 3);
        v2 = save(MediaFileType.VIDEO, "v2.mp4", 2048, 2);
        p1 = new File(app.getFilesDir(), "p1.png");
        // A 40x30 PNG, whose width the picture player must report.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", p1);
        MediaSaveThread.getInstance().addRecord(MediaFileType.PICTURE, p1.getPath(), new Date(), false);
        dao = MyApplication.getInstance().getDaoSession().getTABMediaFileDao();
        // The rows are waited for rather than read at once: the main looper runs with 20 ms sleeps
        // until four rows exist, giving up after 100 tries (about 2 seconds of sleep).
        for (int i = 0; i < 100 && dao.count() < 4; i++) settle();
        // Each MediaInfo gives a 10000 ms duration and no preparation delay, so players prepare
        // without waiting.
        for (File media : new File[]{v1, a1, v2})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media.getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        // Registered before any screen opens, so every player the screens create is captured.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(android.media.MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
    }

    /**
     * Writes size zero bytes, then hands the path to MediaSaveThread unmarked, dated minutesAgo x
     * 60000 ms back.
     */
    private File save(MediaFileType type, String name, int size, int minutesAgo) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        MediaSaveThread.getInstance().addRecord(type, file.getPath(), new Date(System.currentTimeMillis() - minutesAgo * 60000L), false);
        return file;
    }

    /**
     * One polling step: run pending main-thread work, then give other threads 20 ms.
     */
    private static void settle() throws InterruptedException {
        ShadowLooper.idleMainLooper();
        Thread.sleep(20);
    }

    private ActivityFileBrowser openBrowser() {
        return LaunchApp.tap(LaunchApp.launch(app.getString(R.string.app_name)), R.id.a2m_file_browser);
    }

    /** The list of a page: 0 video, 1 audio, 2 picture, 3 all. */
    private static RecyclerView list(ActivityFileBrowser browser, int page) {
        // Idles first so pages created by a previous action are attached. The tag is the one
        // FragmentPagerAdapter assigns (pager id plus position), and each page's root view is its
        // RecyclerView.
        ShadowLooper.idleMainLooper();
        Fragment fragment = browser.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.frg_file_browser_pager + ":" + page);
        return (RecyclerView) fragment.getView();
    }

    private static View row(RecyclerView list, int position) {
        // Only rows already laid out have a view holder; for any other position the lookup gives
        // null and the call fails.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private ShadowMediaPlayer playerOf(File file) {
        // The loop does not stop at the first match, so the most recent player for the file wins,
        // such as the one made after a recreate.
        ShadowMediaPlayer found = null;
        for (ShadowMediaPlayer player : players)
            if (player.getDataSource().equals(DataSource.toDataSource(file.getPath()))) found = player;
        return found;
    }

    @Test
    public void eachListShowsItsTypeNewestFirstWithSizeAndThumbnail() throws Exception {
        ActivityFileBrowser browser = openBrowser();

        // Expected rows per page in list order (videos, audio, pictures, then all four), each
        // newest first and compared by full path in the name view.
        File[][] pages = {{v2, v1}, {a1}, {p1}, {p1, v2, a1, v1}};
        for (int page = 0; page < pages.length; page++) {
            RecyclerView list = list(browser, page);
            assertEquals(pages[page].length, list.getChildCount());
            for (int i = 0; i < pages[page].length; i++)
                assertEquals(pages[page][i].getPath(), text(row(list, i), R.id.frg_files_item_video_name));
        }
        // Row 1 of the video page is v1: 1536 / 1024 = 1.50KB.
        assertEquals("1.50KB", text(row(list(browser, 0), 1), R.id.frg_files_item_video_size));
        ImageView thumbnail = row(list(browser, 2), 0).findViewById(R.id.frg_files_item_video_img);
        // A drawable not made from a resource reports -1. The icon is only replaced once the file
        // decodes, so this polls for up to 250 steps.
        for (int i = 0; i < 250 && shadowOf(thumbnail.getDrawable()).getCreatedFromResId() != -1; i++) settle();
        // the picture loaded from its file, not the picture icon
        assertEquals(-1, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void markFlipsSavesAndShowsTheFlag() {
        RecyclerView videos = list(openBrowser(), 0);

        // Row 0 on the video page is v2, the newer video.
        row(videos, 0).findViewById(R.id.frg_files_item_video_mark).performClick();

        assertEquals(app.getString(R.string.frg_file_browser_mark), ShadowToast.getTextOfLatestToast());
        // detachAll clears greenDAO's cached entities, so the query reads the stored flag rather
        // than an instance the screen changed.
        dao.detachAll();
        assertTrue(dao.queryBuilder().where(TABMediaFileDao.Properties.fileAbsolutePathProperty.eq(v2.getPath())).unique().isMarked());
        // Checked after idling, once the list has rebound the row as selected.
        ShadowLooper.idleMainLooper();
        assertTrue(row(videos, 0).findViewById(R.id.frg_files_item_video_mark).isSelected());
    }

    @Test
    public void deleteConfirmedByNameRemovesTheRowFromItsListAndAll() {
        ActivityFileBrowser browser = openBrowser();
        // Row 1 of the video page is v1; its delete button raises a confirm dialog whose text ends
        // with the file name.
        row(list(browser, 0), 1).findViewById(R.id.frg_files_item_video_delete).performClick();

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.getContentView().getText().toString().endsWith("v1.mp4"));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        // Four rows minus one: the video page drops to one row and the all page to three.
        assertEquals(3, dao.count());
        assertEquals(1, list(browser, 0).getChildCount());
        assertEquals(3, list(browser, 3).getChildCount());
    }

    @Test
    public void tapOpensThePlayerAtTheRowAndSwipingPausesTheLeftPage() throws Exception {
        ActivityFileBrowser browser = openBrowser();
        // Row 1 of the all page is v2; the started intent is passed to a new ActivityPlayerMain,
        // whose pager must open at that same position.
        row(list(browser, 3), 1).performClick();
        FragmentActivity main = Robolectric.buildActivity(ActivityPlayerMain.class,
                shadowOf(browser).getNextStartedActivity()).setup().visible().get();
        ViewPager pager = main.findViewById(R.id.fragment_player_main_vpager);
        assertEquals(1, pager.getCurrentItem());
        ShadowLooper.idleMainLooper();
        // The first video page found must be v2's, as its name view shows.
        View video = fragment(main, FragmentPlayerMPVideo.class).getView();
        assertEquals("v2.mp4", text(video, R.id.fragment_player_video_name));
        ViewGroup player = video.findViewById(R.id.fragment_player_video_player);
        ((ViewGroup) player.getChildAt(1)).getChildAt(0).performClick(); // its play button
        assertEquals(ShadowMediaPlayer.State.STARTED, playerOf(v2).getState());

        // Moving to page 0, p1's picture, must pause v2's player.
        pager.setCurrentItem(0);
        ShadowLooper.idleMainLooper();

        assertEquals(ShadowMediaPlayer.State.PAUSED, playerOf(v2).getState());
        View picture = fragment(main, FragmentPlayerPicture.class).getView();
        SubsamplingScaleImageView image = picture.findViewById(R.id.fragment_player_picture_image);
        // sWidth stays 0 until the picture is decoded; 40 is the PNG's width.
        for (int i = 0; i < 250 && image.getSWidth() == 0; i++) settle();
        assertEquals(40, image.getSWidth());
        picture.findViewById(R.id.fragment_player_picture_mark).performClick();
        ShadowLooper.idleMainLooper(); // lets ButterKnife take clicks again
        // Marking on the picture page stores the flag for p1.
        assertTrue(dao.queryBuilder().where(TABMediaFileDao.Properties.fileAbsolutePathProperty.eq(p1.getPath())).unique().isMarked());
    }

    /** Pages the pager drops (more than one page away) stop taking the bus's events. */
    @Test
    public void pagesDroppedBySwipingFarAwayLeaveTheBus() {
        ActivityFileBrowser browser = openBrowser();
        row(list(browser, 3), 1).performClick();
        FragmentActivity main = Robolectric.buildActivity(ActivityPlayerMain.class,
                shadowOf(browser).getNextStartedActivity()).setup().visible().get();
        ShadowLooper.idleMainLooper();
        // Taken at start position 1: v2's video page and a1's audio page beside it.
        Fragment video = fragment(main, FragmentPlayerMPVideo.class), audio = fragment(main, FragmentPlayerMPAudio.class);
        ViewPager pager = main.findViewById(R.id.fragment_player_main_vpager);

        // Jumping to 3 without animation leaves page 1 more than one page away, and jumping back
        // to 0 does the same to page 2, so both original fragments are dropped.
        pager.setCurrentItem(3, false);
        ShadowLooper.idleMainLooper();
        pager.setCurrentItem(0, false);
        ShadowLooper.idleMainLooper();

        // Checked on the original instances, which must have unregistered from the default bus.
        assertFalse(EventBus.getDefault().isRegistered(video));
        assertFalse(EventBus.getDefault().isRegistered(audio));
    }

    /**
     * Returns the first fragment of the type in the manager's list; if there is none, the error
     * names the missing type.
     */
    private static Fragment fragment(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment)) return fragment;
        throw new AssertionError(type);
    }

    /** The GPS track screen opens the player with the row id and the point's offset in ms. */
    @Test
    public void gpsPointOpensItsVideoPlayingFromTheOffsetAndMarksIt() {
        // Extras are named as the player reads them: the row id as selectedIndex and 4000 ms as a
        // long seekPosition.
        MediaFile video = dao.queryBuilder().where(TABMediaFileDao.Properties.fileAbsolutePathProperty.eq(v1.getPath())).unique();
        Intent play = new Intent(app, ActivityPlayerMPVideo.class);
        play.putExtra("selectedIndex", video.getId());
        play.putExtra("seekPosition", 4000L);

        ActivityController<ActivityPlayerMPVideo> controller = Robolectric.buildActivity(ActivityPlayerMPVideo.class, play).setup().visible();
        Activity player = controller.get();
        ShadowLooper.idleMainLooper();

        // Playback must have started without a tap, at or past the offset.
        assertEquals(ShadowMediaPlayer.State.STARTED, playerOf(v1).getState());
        assertTrue(playerOf(v1).getCurrentPositionRaw() >= 4000);
        player.findViewById(R.id.fragment_player_video_mark).performClick();
        dao.detachAll();
        // Re-read after detachAll so the stored flag is checked.
        assertTrue(dao.load(video.getId()).isMarked());

        // turned after playing on to 7 s, it goes on from there, not from the offset
        ((EasyVideoPlayer) player.findViewById(R.id.fragment_player_video_player)).seekTo(7000);
        ShadowLooper.idleMainLooper();
        // recreate makes a new player, and playerOf picks that newest one, which must resume at or
        // after 7000 ms.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        assertTrue(playerOf(v1).getCurrentPositionRaw() >= 7000);
    }
}
