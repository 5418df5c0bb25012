/*
 * Robolectric tests of the GPS-track screens drawn with the AMap MapView. record() stores a
 * one-byte video file with a 600000 ms duration for ShadowMediaPlayer, its VIDEO row and its GPS
 * rows. home() launches the home screen with enough free storage, and openTrack() taps its GPS
 * button. The tests read the map's polylines, screen markers and camera, and drive touches on the
 * map and on the BubbleSeekBar. They also inspect toasts and the intent that opens the video
 * player. insertTwoRecordings fills recordingA and recordingB, which twoLines turns into the
 * expected lines. The ActivityGpsTrack1 and ActivityGpsTrack2 variants and a RoutePlayer are
 * checked as well.
 */
package com.evlebex.videomonitor.baseui.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.MyApplication;
import com.afollestad.easyvideoplayer.EasyVideoPlayer;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.evlebex.FreshProcess;
import com.evlebex.LaunchApp;
import com.evlebex.R;
import com.evlebex.videomonitor.baseui.ActivityPlayerMPVideo;
import com.evlebex.videomonitor.database.DaoSession;
import com.evlebex.videomonitor.database.entities.mediafile.MediaFile;
import com.evlebex.videomonitor.database.entities.mediafile.MediaFileLocation;
import com.evlebex.videomonitor.database.entities.mediafile.MediaFileType;
import com.evlebex.videomonitor.eventbus.AppEvents;
import com.evlebex.videomonitor.global.Constants;
import com.evlebex.videomonitor.myutils.DateAndTimeFormat;
import com.evlebex.videomonitor.track.RoutePlayer;
import com.xw.repo.BubbleSeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import xiaofei.library.hermeseventbus.HermesEventBus;

/** The GPS-track screen, opened from the home screen, on GPS rows the test makes. */
@RunWith(RobolectricTestRunner.class)
public class GpsTrackTest {

    @Rule
    public final FreshProcess freshProcess = new FreshProcess();

    /** An hour ago: recent enough for the home screen's storage cleaner to keep the rows. */
    private final long start = System.currentTimeMillis() - 3600000;

    /**
     * Filled by insertTwoRecordings and read by twoLines, so tests calling twoLines must insert
     * first.
     */
    private List<MediaFileLocation> recordingA, recordingB;

    /**
     * GPS rows of one recording as the recorder stores them: the first fix 1.5 s after the start,
     * then one a second, with a pause of exactly 6 s after the sixth (still one segment). Speed
     * 2.5 m/s upwards; latitude and longitude step apart, so a swap shows.
     */
    private static List<MediaFileLocation> points(String name, long start, int count, double lat) {
        List<MediaFileLocation> points = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Worked offsets: i = 5 gives 6500 ms and i = 6 gives 1500 + 6000 + 5000 = 12500 ms,
            // so that pause is 6000 ms; i = 11 ends at 17500 ms.
            long offset = 1500 + i * 1000L + (i > 5 ? 5000 : 0);
            // The speed 2.5f + i is what the info window converts: 2.5 m/s × 3.6 = 9.0 km/h for
            // point 0.
            points.add(new MediaFileLocation(null, Constants.VIDEO_DIR + name, lat + i * 0.0002,
                    120 + i * 0.0004, 5f, 2.5f + i, offset, new Date(start + offset)));
        }
        return points;
    }

    private static DaoSession db() {
        return MyApplication.getInstance().getDaoSession();
    }

    /** Stores a recording as the recorder leaves it: video file, VIDEO row, GPS rows. Returns the row id. */
    private static long record(List<MediaFileLocation> points) throws Exception {
        // All points of a list share one path, so the first point names the video.
        File video = new File(points.get(0).getPath());
        video.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(video)) {
            // One byte makes the file exist with a nonzero length for the VIDEO row.
            out.write(1);
        }
        // Registers a 600000 ms (ten-minute) duration with no prepare delay, so the player can
        // seek into this file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(600000, 0));
        db().getGpsObjectDao().insertInTx(points);
        // insert returns the new row id, which the play intent later carries as selectedIndex.
        return db().getTABMediaFileDao().insert(new MediaFile(null, MediaFileType.VIDEO, video.getAbsolutePath(),
                video.getName(), points.get(0).getDate(), points.get(0).getDate(), video.length(), false));
    }

    /** Two recordings of 12 points, B's first 6.001 s after A's last (a new segment), stored newest first. */
    private long insertTwoRecordings() throws Exception {
        recordingA = points("a.mp4", start, 12, 30);
        // B starts at start + 22001, so its first point is at + 23501, 6001 ms after A's last at +
        // 17500: 1 ms past the 6000 ms pause that stays one segment.
        recordingB = points("b.mp4", start + 17500 + 6001 - 1500, 12, 31);
        // B is stored before A, so the expected A-then-B line order is not insertion order.
        long videoB = record(recordingB);
        record(recordingA);
        return videoB;
    }

    /** The home screen, on a device with 4 GiB free (else its storage cleaner deletes recordings). */
    private static Activity home() {
        // 2^20 blocks at Robolectric's 4096-byte block size give 4 GiB for the total, free and
        // available counts.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        return LaunchApp.launch(RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }

    private static ActivityGpsTrack openTrack(Activity home) {
        ActivityGpsTrack track = LaunchApp.tap(home, R.id.a2m_gps_track);
        // Lets the screen finish loading and drawing the rows before the checks.
        ShadowLooper.idleMainLooper();
        return track;
    }

    private static MapView mapView(Activity screen) {
        return screen.findViewById(R.id.fragment_amap_gps_map);
    }

    /** A position as "lat,lng" text, so positions compare by value. */
    private static String latLng(LatLng position) {
        return position.latitude + "," + position.longitude;
    }

    private static String latLng(MediaFileLocation point) {
        return point.getLatitude() + "," + point.getLongitude();
    }

    private static List<String> latLngs(List<MediaFileLocation> points) {
        List<String> list = new ArrayList<>();
        for (MediaFileLocation point : points) list.add(latLng(point));
        return list;
    }

    /**
     * One list per polyline in map order, so equality checks line order as well as point order.
     */
    private static List<List<String>> lines(MapView map) {
        List<List<String>> lines = new ArrayList<>();
        for (Polyline line : map.getMap().getPolylines()) {
            List<String> points = new ArrayList<>();
            for (LatLng position : line.getPoints()) points.add(latLng(position));
            lines.add(points);
        }
        return lines;
    }

    private List<List<String>> twoLines() {
        return Arrays.asList(latLngs(recordingA), latLngs(recordingB));
    }

    private static void touch(View view, float x, float y, int... actions) {
        // Both event times and the meta state are 0; idling afterwards delivers what the touch
        // posted.
        for (int action : actions) view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Taps the map's centre (the camera is on the last segment's first marker) or a corner with no marker. */
    private static void tap(MapView map, boolean centre) {
        // Centre means 4 px above the map's middle; the corner is 4 px in from the left and bottom
        // edges.
        touch(map, centre ? map.getWidth() / 2f : 4, centre ? map.getHeight() / 2f - 4 : map.getHeight() - 4,
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
    }

    private static Intent playCentreMarker(Activity screen, MapView map) {
        tap(map, true);
        // The info window shown by the tap is the map's first child; clicking it starts the
        // player.
        map.getChildAt(0).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void showsOnePolylinePerRecordingWithEveryPointInOrder() throws Exception {
        insertTwoRecordings();
        MapView map = mapView(openTrack(home()));

        assertEquals(twoLines(), lines(map));
        List<String> markers = new ArrayList<>(), objects = new ArrayList<>();
        for (Marker marker : map.getMap().getMapScreenMarkers()) {
            markers.add(latLng(marker.getPosition()));
            objects.add(latLng((MediaFileLocation) marker.getObject()));
        }
        // Markers sit on points 0 and 10 of each 12-point recording, and each marker's object is
        // the stored row at that spot.
        List<String> everyTenth = Arrays.asList(latLng(recordingA.get(0)), latLng(recordingA.get(10)),
                latLng(recordingB.get(0)), latLng(recordingB.get(10)));
        assertEquals(everyTenth, markers);
        assertEquals(everyTenth, objects);
        // The camera targets B's first point, the first marker of the last segment.
        assertEquals(latLng(recordingB.get(0)), latLng(map.getMap().getCameraPosition().target));
    }

    @Test
    public void dragShowsTheCentreTimeAndReleaseRedrawsTheWindowOf7200AroundIt() throws Exception {
        List<MediaFileLocation> points = points("track.mp4", start, 7300, 30);
        record(points);
        ActivityGpsTrack track = openTrack(home());
        MapView map = mapView(track);
        // 7300 points centre on index 3650, so the drawn window is points 50 to 7249, 7200 in all.
        assertTrue(lines(map).equals(Collections.singletonList(latLngs(points.subList(3650 - 3600, 3650 + 3600)))));

        BubbleSeekBar bar = track.findViewById(R.id.fragment_amap_gps_seekbar);
        TextView centre = track.findViewById(R.id.fragment_amap_gps_time2);
        // Pressing at the right end moves the centre to the last point, 7299, whose time shows
        // while the press is held.
        touch(bar, bar.getWidth(), bar.getHeight() / 2f, MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, centre.getVisibility());
        assertEquals(DateAndTimeFormat.formatDate(DateAndTimeFormat.FORMAT.FORMAT_2, points.get(7299).getDate()),
                centre.getText().toString());
        touch(bar, bar.getWidth(), bar.getHeight() / 2f, MotionEvent.ACTION_UP);

        // On release the window is 3699 to 7299: 3600 points before the centre plus the centre, as
        // the list has nothing after it.
        assertTrue(lines(map).equals(Collections.singletonList(latLngs(points.subList(7299 - 3600, 7300)))));
        assertEquals(View.GONE, centre.getVisibility());

        // The range end shown while dragging to the start is the one drawn on release: index 3599.
        TextView end = track.findViewById(R.id.fragment_amap_gps_time3);
        touch(bar, 0, bar.getHeight() / 2f, MotionEvent.ACTION_DOWN);
        String dragged = end.getText().toString();
        touch(bar, 0, bar.getHeight() / 2f, MotionEvent.ACTION_UP);
        assertEquals(dragged, end.getText().toString());
    }

    @Test
    public void markerTapShowsTimeAndSpeedUnlessRecordingAndMapTapHidesIt() throws Exception {
        insertTwoRecordings();
        MapView map = mapView(openTrack(home()));

        // While a recording runs, a marker tap only toasts and opens no info window.
        HermesEventBus.getDefault().post(new AppEvents.RecordStateEvent(1, true));
        tap(map, true);
        assertEquals(string(R.string.activity_gps_stop_video_alert), ShadowToast.getTextOfLatestToast());
        assertEquals(0, map.getChildCount());

        HermesEventBus.getDefault().post(new AppEvents.RecordStateEvent(1, false));
        tap(map, true);
        // B's point 0, at 2.5 m/s, reads 2.5 × 3.6 = 9.0 km/h under its time.
        assertEquals(DateAndTimeFormat.formatDate(DateAndTimeFormat.FORMAT.FORMAT_2, recordingB.get(0).getDate())
                + "\n9.0 km/h", ((TextView) map.getChildAt(0)).getText().toString());
        tap(map, false);
        assertEquals(0, map.getChildCount());
    }

    @Test
    public void infoWindowTapPlaysTheVideoAtThePointsOffset() throws Exception {
        long videoId = insertTwoRecordings();
        ActivityGpsTrack track = openTrack(home());

        Intent play = playCentreMarker(track, mapView(track));
        // The intent names B's video row, and the player opens 1500 ms in, which is B's first
        // point offset.
        assertEquals(videoId, play.getLongExtra("selectedIndex", 0));
        ActivityPlayerMPVideo player = Robolectric.buildActivity(ActivityPlayerMPVideo.class, play)
                .setup().visible().get();
        ShadowLooper.idleMainLooper();
        EasyVideoPlayer view = player.findViewById(R.id.fragment_player_video_player);
        assertEquals(1500, view.getCurrentPosition());
    }

    @Test
    public void shortTracksToastInsteadOfDrawingOrRedrawing() throws Exception {
        // One point two hours old: too few for a line, so the screen toasts and draws nothing.
        record(points("lone.mp4", start - 3600000, 1, 29));
        Activity home = home();
        MapView map = mapView(openTrack(home));
        assertEquals(string(R.string.activity_gps_no_track), ShadowToast.getTextOfLatestToast());
        assertTrue(lines(map).isEmpty());

        insertTwoRecordings();
        ActivityGpsTrack track = openTrack(home);
        BubbleSeekBar bar = track.findViewById(R.id.fragment_amap_gps_seekbar);
        // A tap at the bar's start on the 24-point track only toasts; the lines stay as first
        // drawn, and the lone recording still adds none.
        touch(bar, 0, bar.getHeight() / 2f, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        assertEquals(string(R.string.activity_gps_range_small), ShadowToast.getTextOfLatestToast());
        assertEquals(twoLines(), lines(mapView(track)));
    }

    @Test
    public void seekBarOfAnEmptyTrackOnlyToasts() {
        // With no rows at all, both screen variants must answer a seek-bar tap with the same
        // toast.
        for (Class<? extends Activity> variant : Arrays.asList(ActivityGpsTrack.class, ActivityGpsTrack1.class)) {
            Activity screen = Robolectric.buildActivity(variant).setup().visible().get();
            ShadowLooper.idleMainLooper();
            BubbleSeekBar bar = screen.findViewById(R.id.fragment_amap_gps_seekbar);
            touch(bar, 0, bar.getHeight() / 2f, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
            assertEquals(string(R.string.activity_gps_range_small), ShadowToast.getTextOfLatestToast());
        }
    }

    /** 32 points stored out of order, each at one of two times a second apart. */
    @Test
    public void pointsWithEqualTimesAreSortedAndDrawn() throws Exception {
        String later = "10100110111001011011001110000101";
        List<MediaFileLocation> points = points("same.mp4", start, later.length(), 30);
        // Each character picks a time: '0' keeps start and '1' moves to start + 1 s, so points
        // share one of two times and no longer follow their offset order.
        for (int i = 0; i < later.length(); i++) points.get(i).setDate(new Date(start + (later.charAt(i) - '0') * 1000));
        record(points);
        assertEquals(1, lines(mapView(openTrack(home()))).size());
        // ActivityGpsTrack2 is also opened on these rows; this part passes if neither the build
        // nor the looper run throws.
        Robolectric.buildActivity(ActivityGpsTrack2.class).setup().visible();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void recreatedFragmentScreenHoldsOneMap() {
        FragmentActivity screen = Robolectric.buildActivity(ActivityGpsTrack2.class).setup().recreate().get();
        // After recreate, the fragment manager must hold exactly one fragment.
        assertEquals(1, screen.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void routePointsQueuedForACollectedPlayerAreDropped() throws Exception {
        final List<LatLng> played = new ArrayList<>();
        // One point and a 0 delay; the listener records each point played.
        RoutePlayer player = new RoutePlayer(Collections.singletonList(new LatLng(30, 120)), 0, new RoutePlayer.PlaybackListener() {
            public void onPointPlayed(LatLng point) { played.add(point); }
            public void onPlaybackFinished() { }
        });
        // run() leaves work on the main looper, which is idled only after the player is released.
        player.run();
        WeakReference<RoutePlayer> collected = new WeakReference<>(player);
        player = null;
        // System.gc is only a request, so it is repeated up to 50 times until the weak reference
        // clears.
        for (int i = 0; i < 50 && collected.get() != null; i++) System.gc();
        ShadowLooper.idleMainLooper();
        // The looper runs after collection, so nothing may reach the listener; the test also fails
        // if the player was never collected.
        assertTrue(collected.get() == null && played.isEmpty());
    }

    @Test
    public void variantsAreRegisteredAndWorkTheSame() throws Exception {
        long videoId = insertTwoRecordings();
        for (Class<? extends Activity> variant : Arrays.asList(ActivityGpsTrack1.class, ActivityGpsTrack2.class)) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), variant);
            assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
            Activity screen = Robolectric.buildActivity(variant, intent).setup().visible().get();
            ShadowLooper.idleMainLooper();
            // ActivityGpsTrack1 holds the MapView in its own layout; ActivityGpsTrack2 holds it in
            // the fragment tagged FragmentAMap.
            MapView map = variant == ActivityGpsTrack1.class ? mapView(screen) : (MapView) ((FragmentActivity) screen)
                    .getSupportFragmentManager().findFragmentByTag("FragmentAMap").getView()
                    .findViewById(R.id.fragment_amap_gps_map);

            assertEquals(twoLines(), lines(map));
            Intent play = playCentreMarker(screen, map);
            assertEquals(videoId, play.getLongExtra("selectedIndex", 0));
            // The intent also carries seekPosition, B's first point offset.
            assertEquals(1500, play.getLongExtra("seekPosition", 0));
        }
    }
}
