/*
 * Loads every stored GPS point through greenDAO and draws a window of up to 7200 of them on an
 * AMap view. The window is cut into polyline segments wherever two consecutive points are more
 * than six seconds apart. Drawing waits for the map: onMapLoaded posts a message whose handler
 * runs showTrack on the main thread, which sorts the points by time, centres the window on the
 * middle point and installs the click listeners. The seek bar indexes the same list, and releasing
 * it recentres the window. Markers carry their MediaFileLocation, so a click on an info window can
 * look up the video by path and open it.
 */
package com.evlebex.videomonitor.baseui.maps;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.MyApplication;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.trace.TraceListener;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.evlebex.R;
import com.evlebex.videomonitor.track.RoutePlayer;
import com.evlebex.videomonitor.baseui.ActivityPlayerMPVideo;
import com.evlebex.videomonitor.baseui.SuperActivity;
import com.evlebex.videomonitor.database.GpsObjectDao;
import com.evlebex.videomonitor.database.TABMediaFileDao;
import com.evlebex.videomonitor.database.entities.mediafile.MediaFile;
import com.evlebex.videomonitor.database.entities.mediafile.MediaFileLocation;
import com.evlebex.videomonitor.myutils.DateAndTimeFormat;
import com.evlebex.widgets.MarkerInfoWindowAdapter;
import com.xw.repo.BubbleSeekBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.greendao.query.Query;

/**
 * Shows the recorded GPS points as tracks on the map, limited to a range of points
 * around the seek bar position. Clicking a marker's info window opens the linked video
 * at the point's position.
 */
public class ActivityGpsTrack extends SuperActivity implements
        AMap.OnMapLoadedListener, TraceListener,AMap.OnMapClickListener {


    /**
     * Holds only the polyline of the last drawn segment; earlier segments stay on the map until
     * map.clear in updateRange.
     */
    private Polyline trackLine;		//the gps track gluing together the intemetiate points

    /**
     * Set only by the trace onFinished callback; it stays null until then, and moveMarkerToStart
     * and restartAnimation read it.
     */
    private List<LatLng> latLngs;	//points received from trace processing

    /**
     * Runs RoutePlayer animations; its size is set in onCreate.
     */
    private ExecutorService executor;

    /**
     * The running route animation, kept so that restartAnimation can stop it before starting
     * another.
     */
    private RoutePlayer animator;

    private Marker startMarker, endMarker;

    private Marker animMarker;	// marker that moves along the track

    /**
     * Last marker whose info window was opened by a click; a map click hides that window.
     */
    private Marker selectedMarker;

    @BindView(R.id.fragment_amap_gps_map)
    MapView fragment_amap_gps_map;

    @BindView(R.id.fragment_amap_gps_ref2)
    LinearLayout fragment_amap_gps_ref2;

    @BindView(R.id.fragment_amap_gps_seekbar)
    BubbleSeekBar fragment_amap_gps_seekbar;

    @BindView(R.id.fragment_amap_gps_time1)
    TextView fragment_amap_gps_time1;

    @BindView(R.id.fragment_amap_gps_time2)
    TextView fragment_amap_gps_time2;

    @BindView(R.id.fragment_amap_gps_time3)
    TextView fragment_amap_gps_time3;

    private KProgressHUD progressHud;

    /**
     * Centre index into gpsPoints of the visible window. showTrack sets it to the middle point,
     * and a released seek bar sets it to the chosen index.
     */
    private int currentIndex;

    private AMap map;

    private GpsObjectDao gpsDao;

    private Query<MediaFileLocation> gpsQuery;

    /**
     * Loaded in query order by loadData and sorted by time in place by showTrack, so after the map
     * loads the seek bar indexes follow time order.
     */
    private List<MediaFileLocation> gpsPoints;  //all points of track

    /**
     * With fewer points than this, showTrack shows a no-track toast instead of drawing.
     */
    private final int minPoints = 2;

    /**
     * 7200: the window runs from currentIndex - 3600 up to but not including currentIndex + 3600.
     */
    private final int rangeLimit = 60*60*2; //max number of points in the visible range

    /**
     * Rebuilt on every updateRange; its first and last entries give the start and end time labels.
     */
    private List<MediaFileLocation> visiblePoints = new ArrayList<>();

    /**
     * Ascending by date; equal dates compare as 0, so the stable Collections.sort keeps their
     * relative order.
     */
    private Comparator timeComparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return compareByTime ((MediaFileLocation) o1, (MediaFileLocation) o2);
        }
        public int compareByTime(MediaFileLocation p1, MediaFileLocation p2) {
            if (p1.getDate().equals(p2.getDate())) {
                return 0;
            }
            if (p1.getDate().before(p2.getDate())) {
                return -1;
            } else {
                return 1;
            }
        }
    };

    /**
     * #note: runs showTrack on the main thread once the map has loaded
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The what value 2 must match the one set in onMapLoaded; any other value is ignored.
            switch (msg.what) {
                case 2:
                    showTrack();
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amap_gps);
        // Binding must come before any use of the @BindView fields.
        ButterKnife.bind(this);
        setupActionBar(getString(R.string.activity_gps_track),false);

        // For example, 4 cores give 4*2+3 = 11 threads.
        executor = Executors.newFixedThreadPool((Runtime.getRuntime().availableProcessors() * 2 + 3));
        // The MapView needs its onCreate before initMap calls getMap on it; onDestroy forwards the
        // matching call.
        fragment_amap_gps_map.onCreate(savedInstanceState);
        // loadData must run before setupSeekBar, which sizes the bar from gpsPoints.
        loadData();
        setupSeekBar();
        initMap();
    }


    //region data_prepare

    private void loadData(){

        gpsDao = MyApplication.getInstance().getDaoSession().getGpsObjectDao();
        gpsQuery = gpsDao.queryBuilder().build();
        // list() runs the query at once and returns every stored point, with no ordering clause.
        gpsPoints = gpsQuery.list();
    }
    //endregion


    //region

    private void setupSeekBar(){

        // The bar covers every index of gpsPoints: 5000 points give 0 to 4999, and an empty list
        // gives -1.
        final int max = gpsPoints.size() -1;
        // When the whole track fits in one window (max below 7200), this layout is hidden and
        // releasing the bar only shows a toast.
        if (max< rangeLimit) {
            fragment_amap_gps_ref2.setVisibility(View.GONE);
        }
        fragment_amap_gps_seekbar.getConfigBuilder()
                .min(0.0f)
                .max(max)
                .build();

        fragment_amap_gps_seekbar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                // Guards the get calls below against an empty list.
                if (gpsPoints.size() <= 0) return;
                String timeStr = DateAndTimeFormat.formatDate(DateAndTimeFormat.FORMAT.FORMAT_2,
                        gpsPoints.get(progress).getDate());
                fragment_amap_gps_time2.setText(timeStr);
                fragment_amap_gps_time2.setVisibility(View.VISIBLE);

                // Same clamped window as updateRange, e.g. progress 1000 gives 0 to 4599 instead
                // of -2600 to 4599.
                int tmpStart =  progress - rangeLimit /2;
                int tmpEnd = progress + rangeLimit /2 - 1;

                if (tmpStart<0) tmpStart = 0;
                if (tmpEnd > gpsPoints.size()-1) tmpEnd = gpsPoints.size()-1;
                String startTimeStr = DateAndTimeFormat.formatDate(DateAndTimeFormat.FORMAT.FORMAT_2,
                        gpsPoints.get(tmpStart).getDate());
                String endTimeStr = DateAndTimeFormat.formatDate(DateAndTimeFormat.FORMAT.FORMAT_2,
                        gpsPoints.get(tmpEnd).getDate());
                fragment_amap_gps_time1.setText(getString(R.string.activity_gps_range_start)+startTimeStr);
                fragment_amap_gps_time3.setText(getString(R.string.activity_gps_range_end)+endTimeStr);
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                // With max 7199 or less the track already fits one window, so only the toast is
                // shown and currentIndex stays put.
                if (max < rangeLimit) {
                    Toast.makeText(ActivityGpsTrack.this,getString(R.string.activity_gps_range_small),Toast.LENGTH_SHORT).show();
                } else {
                    currentIndex = progress;
                    updateRange();
                }
                // The bubble time label is shown only while dragging.
                fragment_amap_gps_time2.setVisibility(View.GONE);
            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                // Hides the drag label however the touch ends.
                fragment_amap_gps_time2.setVisibility(View.GONE);
            }
        });
    }

    //endregion


    private void setLoading(boolean isToStart) {

        // The HUD is built once and reused for every later show.
        if (isToStart){
            if (progressHud==null) {
                progressHud = KProgressHUD.create(this)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setCancellable(true)
                        .setDimAmount(0.5f);
            }
            progressHud.show();
        }else {
            if    (progressHud!=null) progressHud.dismiss();
        }
    }

    /**
     * will show gps markers and connect them to a polyline
     */
    private void showTrack(){

        map.getUiSettings().setZoomPosition(1);
        // On a null list or fewer than 2 points it returns early, so no listeners are installed
        // and updateRange never runs on a too-short list.
        if (gpsPoints==null || gpsPoints.size() < minPoints){
            Toast.makeText(this,getString(R.string.activity_gps_no_track),Toast.LENGTH_SHORT).show();
            return;
        }
        //sort db GPS data to time sequence..
        Collections.sort(gpsPoints,timeComparator);
        // For example, 9 points give index 4 and a window that holds all 9.
        currentIndex = gpsPoints.size()/2;
        updateRange();

        AMap.OnMarkerClickListener clickListener = new AMap.OnMarkerClickListener() {
            // marker 对象被点击时回调的接口
            @Override
            public boolean onMarkerClick(Marker marker) {

                // While recording, marker clicks only show a warning. Returning true marks the
                // click as handled, so no info window opens.
                if (MyApplication.isRecording()){
                    Toast.makeText(ActivityGpsTrack.this, getString(R.string.activity_gps_stop_video_alert),Toast.LENGTH_SHORT).show();
                    return true;
                }
                // Only markers with an attached point open an info window; drawSegment attaches
                // one to each marker it adds.
                if (marker.getObject() != null) {
                    marker.showInfoWindow();
                    selectedMarker = marker;
                }
                return true;
            }
        };
        map.setOnMarkerClickListener(clickListener);
        map.setInfoWindowAdapter(new MarkerInfoWindowAdapter(ActivityGpsTrack.this));

        AMap.OnInfoWindowClickListener infoWindowClickListener = new AMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(final Marker marker) {
                if (null != marker.getObject()) {
                    MediaFileLocation item = (MediaFileLocation) marker.getObject();
                    if (item != null) {
                        marker.hideInfoWindow();
                        // Finds the recording whose absolute path equals the point's path;
                        // unique() yields null when nothing matches, and then nothing is started.
                        MediaFile file = ((MyApplication)getApplication()).getDaoSession().getTABMediaFileDao().queryBuilder().where(TABMediaFileDao.Properties.fileAbsolutePathProperty.eq(item.getPath())).unique();
                        if (file != null) {
                            Intent play = new Intent(ActivityGpsTrack.this, ActivityPlayerMPVideo.class);
                            // The player activity gets the file id as selectedIndex and the
                            // point's getDuration value as seekPosition.
                            play.putExtra("selectedIndex", file.getId());
                            play.putExtra("seekPosition",item.getDuration());
                            startActivity(play);
                        }
                    }
                }
            }
        };
        map.setOnInfoWindowClickListener(infoWindowClickListener);
        // A tap on empty map hides the info window left open by the last marker click.
        map.setOnMapClickListener(this);
    }

    /**
     * collects the points around currentIndex, draws them and updates the seekbar and the texts
     */

    private void updateRange(){
        setLoading(true);
        // Clamped to the list. For example, 10000 points with index 5000 give indices 1400 to
        // 8599, and index 9000 gives 5400 to 9999.
        int tmpStart =  currentIndex - rangeLimit /2;
        int tmpEnd = currentIndex + rangeLimit /2;
        if (tmpStart<0) tmpStart = 0;
        if (tmpEnd > gpsPoints.size()) tmpEnd = gpsPoints.size();
        visiblePoints.clear();

        //firstclean the map
        map.clear();
        for (int i = tmpStart; i < tmpEnd;i++){
            visiblePoints.add(gpsPoints.get(i));
        }
        //split into segments where points are more than 6 sec apart
        List<MediaFileLocation> points = new ArrayList<>();

        // Walks the window in order, building the current segment in points. For example, times 0
        // s, 2 s, 10 s and 12 s give the segments [0 s, 2 s] and [10 s, 12 s].
        for (MediaFileLocation point : visiblePoints){
            if (points.size()>0){
                    Date compareDate = points.get(points.size()-1).getDate();
                    Date currentDate = point.getDate();
                     long difference = currentDate.getTime()  - compareDate.getTime();
                    // 6000 ms; a gap of exactly 6 s stays in the same segment.
                    if (difference>1000*1*6){
                        // A copy of the finished segment is drawn, then a new segment starts with
                        // the point after the gap.
                        List<MediaFileLocation> tmpToDraw = new ArrayList<>();
                        for (MediaFileLocation p : points){
                            tmpToDraw.add(p);
                        }
                        drawSegment(tmpToDraw);
                        points = new ArrayList<>();
                        points.add(point);
                    }else {
                        points.add(point);
                    }

            }else {
                points.add(point);
            }
        }
        // The last segment has no following gap to close it, so it is drawn here.
        if (points.size()>0){
            //draw the last set
            drawSegment(points);
            points.clear();
        }

        fragment_amap_gps_seekbar.setProgress(currentIndex);
        // visiblePoints is not empty here, because showTrack needs at least 2 points and the seek
        // bar path at least 7201.
        String startTimeStr = DateAndTimeFormat.formatDate(DateAndTimeFormat.FORMAT.FORMAT_2,
                visiblePoints.get(0).getDate());
        String endTimeStr = DateAndTimeFormat.formatDate(DateAndTimeFormat.FORMAT.FORMAT_2,
                visiblePoints.get(visiblePoints.size()-1).getDate());
        fragment_amap_gps_time1.setText(getString(R.string.activity_gps_range_start)+startTimeStr);
        fragment_amap_gps_time3.setText(getString(R.string.activity_gps_range_end)+endTimeStr);
        setLoading(false);
    }

    /**
     * drawSegment: draws a track segment on the map
     *  -draw a POLYLINE with the arrow texture
     *  -draw MARKERS on every 10th point and put a MediaFileLocation object to them,
     *           -> for showing the info window
     *           -> for playing the linked video at position
     */
    private void drawSegment(List<MediaFileLocation> points){

        // Segments of 0 or 1 points are skipped, so a lone point between two long gaps is never
        // drawn.
        if (points==null  || points.size() <2) return;
        List<LatLng> list = new ArrayList<>();
        for (MediaFileLocation gpsPoint : points){
            LatLng point = new LatLng(gpsPoint.getLatitude(),gpsPoint.getLongitude());
            list.add(point);
        }

        LatLng first = list.get(0);

        trackLine = this.map.addPolyline(new PolylineOptions().setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.activity_gps_arrow))
                .width(40).addAll(list));

        int markerSkip = 10;    //place a marker on every 10th point
        for (int i = 0; i < points.size();i++){
            // Markers go at indices 0, 10, 20 and so on of each segment, so a 25-point segment
            // gets 3.
            if (i%markerSkip == 0) {
                LatLng point = list.get(i);
                MarkerOptions markerOptions= new MarkerOptions()
                        .position(point)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.activity_gps_marker));

                Marker marker = this.map.addMarker(markerOptions);
                // The click listeners read this point back through getObject.
                marker.setObject(points.get(i));
            }
        }
        // Each drawn segment moves the camera to its own first point, so after updateRange the
        // view shows the start of the last segment drawn, at zoom 15.
        this.map.moveCamera(CameraUpdateFactory.changeLatLng(first));
        this.map.moveCamera(CameraUpdateFactory.zoomTo(15f));
   }

    private void moveMarkerToStart() {
        // Nothing happens until the trace onFinished callback has supplied points.
        if (this.latLngs == null) {
            return;
        }
        LatLng startPoint = this.latLngs.get(0);
        if (animMarker != null) {
            animMarker.setPosition(startPoint);
            this.map.moveCamera(CameraUpdateFactory.changeLatLng(startPoint));
        }
    }

    //region animation_Marker
    /**
     * moves the marker along the given points, run on the executor
     */
    private RoutePlayer startAnimation(List<LatLng> list,final Marker marker) {
        // RoutePlayer gets the points, the value 100 and a listener that moves the marker to each
        // played point; with a null marker nothing visible moves.
        RoutePlayer routePlayer = new RoutePlayer(list, 100, new RoutePlayer.PlaybackListener() {
            @Override
            public void onPointPlayed(LatLng point) {
                if (marker != null)
                    marker.setPosition(point);
            }

            @Override
            public void onPlaybackFinished() {
            }
        });
        // The RoutePlayer runs as a task on the pool created in onCreate, not on the calling
        // thread.
        executor.execute(routePlayer);
        return routePlayer;
    }

    /**
     * stops the running animation and starts a new one along latLngs
     */
    private void restartAnimation() {
        // Stopping the previous animation first keeps two players from moving the same marker.
        if (animator != null) {
            animator.stop();
        }
        animator = startAnimation(this.latLngs, this.animMarker);
    }

    //endregion

    /**
     *  gets the map from the view and waits for it to load
     */

    private void initMap() {
        // The map and its load listener are set up only once, even if initMap runs again.
        if (this.map == null) {
            this.map = fragment_amap_gps_map.getMap();
            this.map.setOnMapLoadedListener(this);
        }
    }

    //region Map Lifecycle

    @Override
    public void onMapLoaded() {

        // Hands drawing over to the main-thread handler with what set to 2.
        Message msg = handler.obtainMessage();
        msg.what = 2;
        handler.sendMessage(msg);
    }


    @Override
    public void onFinished(int lineID, List<LatLng> linepoints, int distance, int waitingtime) {
        // Stores the corrected trace points for the animation helpers; nothing is drawn here.
        this.latLngs = linepoints;
    }

    @Override
    public void onRequestFailed(int lineID, String errorInfo) {
        // The trace service's error text is shown in a short toast.
        Toast.makeText(this, "fix gps fail:" + errorInfo, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTraceProcessing(int lineID, int index, List<LatLng> segments) {
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (selectedMarker !=null) {
            selectedMarker.hideInfoWindow();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Forwards destroy to the MapView, matching the onCreate call made in onCreate.
        fragment_amap_gps_map.onDestroy();
    }

    //endregion
}
