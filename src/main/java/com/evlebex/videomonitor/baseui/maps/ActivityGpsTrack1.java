/*
 * Shows the stored GPS track on an AMap map, one window of about 7200 points at a time, and lets
 * the user pick the window with a seek bar. onCreate loads every point from the database and
 * configures the seek bar before the map exists. The map's loaded callback posts a message to
 * uiHandler, whose handler calls showTrack; showTrack sorts the points by time and draws the
 * middle window. Releasing the seek bar moves centerIndex and redraws. Markers placed along the
 * line carry their MediaFileLocation, and tapping a marker's info window opens the matching video
 * at that point's offset.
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
import com.evlebex.videomonitor.database.entities.mediafile.MediaFileLocation;
import com.evlebex.videomonitor.database.entities.mediafile.MediaFile;
import com.evlebex.videomonitor.myutils.DateAndTimeFormat;
import com.evlebex.widgets.MarkerInfoWindowAdapter;
import com.xw.repo.BubbleSeekBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.WhereCondition;

public class ActivityGpsTrack1 extends SuperActivity implements AMap. OnMapClickListener, AMap.OnMapLoadedListener, TraceListener {

/**Fields*/
    private GpsObjectDao gpsDao;
    /**
     * Built with no conditions, so it returns every GPS row.
     */
    private Query<MediaFileLocation> pointQuery;
    /**
     * All loaded points. showTrack sorts this list in place by date, and seek bar positions index
     * straight into it.
     */
    private List<MediaFileLocation> trackPoints;
    private AMap map;
    private Marker startMarker,endMarker,carMarker;
    private Polyline trackLine;
    /**
     * Filled only by the trace callback onFinished; moveMarker and moveMarkerToStart read it.
     */
    private List<LatLng> latLngs;
    private ExecutorService executor;
    /**
     * The running route animation, kept so moveMarker can stop it before starting another.
     */
    private RoutePlayer moveTask;
    /**
     * The last marker whose info window was opened, so a tap on the map can close it.
     */
    private Marker selectedMarker;

    /**
     * A track or segment needs at least two points to form a line. Below that, showTrack shows a
     * toast and drawSegments draws nothing.
     */
    private final int minTrackSize=2;
    /**
     * Number of points drawn at once, split evenly on either side of centerIndex.
     */
    private final int rangeSize=7200;
    /**
     * Index into trackPoints at the middle of the drawn window.
     */
    private int centerIndex;
    /**
     * Points of the current window, cleared and refilled by refreshRange.
     */
    private List<MediaFileLocation> rangePoints= new ArrayList<>();

    private KProgressHUD progressHud;



    @BindView(R.id.fragment_amap_gps_ref2)      LinearLayout    fragment_amap_gps_ref2;
    @BindView(R.id.fragment_amap_gps_map)       MapView         fragment_amap_gps_map;
    @BindView(R.id.fragment_amap_gps_seekbar)   BubbleSeekBar   fragment_amap_gps_seekbar;
    @BindView(R.id.fragment_amap_gps_time1)     TextView        fragment_amap_gps_time1;
    @BindView(R.id.fragment_amap_gps_time2)     TextView        fragment_amap_gps_time2;
    @BindView(R.id.fragment_amap_gps_time3)     TextView        fragment_amap_gps_time3;


/**Methods*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amap_gps);
        ButterKnife.bind(this);
        setupActionBar(getString(R.string.activity_gps_track), false);
        // Two threads per core plus three; for example, four cores give 11 threads.
        int poolSize=Runtime.getRuntime().availableProcessors() * 2 + 3;
        executor = Executors.newFixedThreadPool(poolSize);
        // The MapView has to get its onCreate call before initMap asks it for the map.
        fragment_amap_gps_map.onCreate(savedInstanceState);
        // The data must be loaded before setupSeekBar, because the seek bar's maximum comes from
        // the point count. The track itself is drawn only once the map reports it has loaded.
        loadTrackData();
        setupSeekBar();
        initMap();
    }

    private void loadTrackData(){
        gpsDao= MyApplication.getInstance().getDaoSession().getGpsObjectDao();
        pointQuery= gpsDao.queryBuilder().build();
        // list() runs the query right away on the calling thread.
        trackPoints= pointQuery.list();
    }

    private void setupSeekBar(){

        // Last valid index. For example, 5000 points give 4999, which is below 7200, so the range
        // row is hidden and releasing the thumb only shows a toast.
        int maxRange=trackPoints.size()-1;
        if (maxRange<rangeSize){
            fragment_amap_gps_ref2.setVisibility(View.GONE);
        }

        // The seek bar runs from 0 to the last index, so progress can be used directly as an index
        // into trackPoints.
        fragment_amap_gps_seekbar.getConfigBuilder().min(0f).max(maxRange).build();
        fragment_amap_gps_seekbar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                // With no points there is nothing to index, so the labels are left unchanged.
                if (trackPoints.size()<=0){
                    return;
                }
                String selectedTime = DateAndTimeFormat.formatDate(DateAndTimeFormat.FORMAT.FORMAT_2, trackPoints.get(progress).getDate());
                fragment_amap_gps_time2.setText(selectedTime);
                fragment_amap_gps_time2.setVisibility(View.VISIBLE);

                // Preview of the window that a release would draw, with an inclusive end. It
                // matches refreshRange's exclusive end. For progress 100 in 10000 points, start is
                // -3500, clamped to 0, and end is 3699.
                int startIdx=progress-rangeSize/2;
                int endIdx=progress+rangeSize/2-1;
                if (startIdx<0){
                    startIdx=0;
                }
                if (endIdx>trackPoints.size()-1){
                    endIdx=trackPoints.size()-1;
                }
                String start=DateAndTimeFormat.formatDate(DateAndTimeFormat.FORMAT.FORMAT_2, trackPoints.get(startIdx).getDate());
                String end=DateAndTimeFormat.formatDate(DateAndTimeFormat.FORMAT.FORMAT_2, trackPoints.get(endIdx).getDate());

                fragment_amap_gps_time1.setText(getString(R.string.activity_gps_range_start) +start);
                fragment_amap_gps_time3.setText(getString(R.string.activity_gps_range_end)   +end);
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                // When the track is shorter than one window, the drawn range is not changed.
                if (maxRange<rangeSize){
                    Toast.makeText(ActivityGpsTrack1.this, getString(R.string.activity_gps_range_small), Toast.LENGTH_SHORT).show();
                }else {
                    // Stores the released position as the new centre before the redraw, because
                    // refreshRange reads centerIndex.
                    centerIndex=progress;
                    refreshRange();
                }
                fragment_amap_gps_time2.setVisibility(View.GONE);
            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                fragment_amap_gps_time2.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Creates the HUD on first use and reuses it afterwards. Hiding does nothing if it was never
     * shown.
     */
    private void showProgress(final boolean shouldShow){
        if (shouldShow){
            if (progressHud==null) {
                progressHud = KProgressHUD.create(this)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setCancellable(true)
                        .setDimAmount(0.5f);
            }
            progressHud.show();
        }else {
            if (progressHud!=null){
                progressHud.dismiss();
            }
        }
    }


    private void showTrack(){
        map.getUiSettings().setZoomPosition(1);
        if (trackPoints==null || trackPoints.size()<minTrackSize){
            Toast.makeText(this, getString(R.string.activity_gps_no_track), Toast.LENGTH_SHORT).show();
            return;
        }else {
            // Sorting makes adjacent indices adjacent in time. Both the 6-second gap split in
            // refreshRange and the seek bar's time labels depend on this.
            Collections.sort(trackPoints, timeComparator);
            // Starts at the middle of the track. For example, 10000 points give centre 5000, and
            // the window covers indices 1400 to 8599.
            centerIndex=trackPoints.size()/2;
            refreshRange();

            AMap.OnMarkerClickListener markerClickListener=new AMap.OnMarkerClickListener(){
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Marker taps are blocked while a recording is running.
                    if (MyApplication.isRecording()){
                        Toast.makeText(ActivityGpsTrack1.this, getString(R.string.activity_gps_stop_video_alert),Toast.LENGTH_SHORT).show();
                        // Returning true tells the map the tap is handled, so its default marker
                        // behaviour does not run.
                        return true;
                    }

                    // Only markers added by drawSegments carry a point, so other markers are
                    // ignored.
                    if (marker.getObject()==null){
                        return true;
                    }
                    MediaFileLocation pointSelected=(MediaFileLocation) marker.getObject();
                    if (pointSelected==null){
                        return true;
                    }else {
                        marker.showInfoWindow();
                        selectedMarker=marker;
                        return true;
                    }
                }
            };
            map.setOnMarkerClickListener(markerClickListener);
        }

        // The info window adapter and the click listeners below are set even when showTrack
        // returned early for a short track.
        map.setInfoWindowAdapter(new MarkerInfoWindowAdapter(this));

        AMap.OnInfoWindowClickListener infoWindowClickListener=new AMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                if (marker.getObject()==null){
                    return;
                }
                MediaFileLocation selectedLocation=(MediaFileLocation)marker.getObject();
                if (selectedLocation==null){
                    return;
                }else {
                    marker.hideInfoWindow();
                    // Looks up the media file whose absolute path equals the point's path,
                    // then opens the player at the point's offset into the video. Nothing happens if no
                    // file matches.
                    WhereCondition filter=TABMediaFileDao.Properties.fileAbsolutePathProperty.eq(selectedLocation.getPath());
                    MediaFile video=((MyApplication)getApplication()).getDaoSession().getTABMediaFileDao().queryBuilder().where(filter).unique();
                    if (video!=null){
                        Intent intent=new Intent(ActivityGpsTrack1.this, ActivityPlayerMPVideo.class);
                        // The player gets the media file's id and the point's duration, which it
                        // uses as the seek position.
                        intent.putExtra("selectedIndex",video.getId());
                        intent.putExtra("seekPosition",selectedLocation.getDuration());
                        startActivity(intent);
                    }
                }
            }
        };
        map.setOnInfoWindowClickListener(infoWindowClickListener);
        map.setOnMapClickListener(this);
    }

    /**
     * Rebuilds the whole map for the window around centerIndex and refreshes the seek bar and time
     * labels. Near the end of the track the window is clamped. For example, centre 9000 of 10000
     * points gives start 5400 and end 12600, which is clamped to 10000, so 4600 points are drawn.
     * Callers reach this only with at least two points.
     */
    private void refreshRange(){
        showProgress(true);
        int startIdx=centerIndex-rangeSize/2;
        // Exclusive end, so a full window holds exactly rangeSize points.
        int endIdx=centerIndex+rangeSize/2;
        if (startIdx<0){
            startIdx=0;
        }
        if (endIdx>trackPoints.size()){
            endIdx=trackPoints.size();
        }
        rangePoints.clear();
        // Removes every polyline and marker from the previous window before the new ones are
        // drawn.
        map.clear();

        for (int i=startIdx;i<endIdx;i++){
            rangePoints.add(trackPoints.get(i));
        }
        // split the range into segments wherever two points are more than 6 s apart
        List<MediaFileLocation> segment=new ArrayList<MediaFileLocation>();
        for (MediaFileLocation point: rangePoints) {
            if (segment.size()>0){
                // Times in milliseconds. For example, points at 0 s and 7 s differ by 7000, which
                // is more than 6000, so the earlier run is drawn and a new one starts at the later
                // point.
                long t1=segment.get(segment.size()-1).getDate().getTime();
                long t2=point.getDate().getTime();
                if (t2-t1>6000){
                    List<MediaFileLocation> segmentToDraw=new ArrayList<>();
                    for (MediaFileLocation segmentPoint: segment){
                        segmentToDraw.add(segmentPoint);
                    }
                    // drawSegments skips runs of a single point, so a point with gaps on both
                    // sides is not drawn.
                    drawSegments(segmentToDraw);
                    segment=new ArrayList<MediaFileLocation>();
                    segment.add(point);
                }else {
                    segment.add(point);
                }
            }else {
                segment.add(point);
            }
        }
        if (segment.size()>0){
            drawSegments(segment);
            segment.clear();
        }
        // Moves the thumb to the centre so it matches the window just drawn.
        fragment_amap_gps_seekbar.setProgress(centerIndex);
        // The window is never empty here, because callers guarantee at least two points.
        String start=DateAndTimeFormat.formatDate(DateAndTimeFormat.FORMAT.FORMAT_2, rangePoints.get(0).getDate());
        String end=DateAndTimeFormat.formatDate(DateAndTimeFormat.FORMAT.FORMAT_2, rangePoints.get(rangePoints.size()-1).getDate());
        fragment_amap_gps_time1.setText(getString(R.string.activity_gps_range_start)+start);
        fragment_amap_gps_time3.setText(getString(R.string.activity_gps_range_end)+end);
        showProgress(false);
    }




    /**
     * Stops any running animation first, so only one animation moves carMarker at a time.
     */
    private void moveMarker(){
        if (moveTask != null) {
            moveTask.stop();
        }
        moveTask = startMarkerMove(latLngs,carMarker);
    }

    private RoutePlayer startMarkerMove(List<LatLng> latLngs, final Marker marker){
        // The listener moves the marker to each point the player emits. The player runs on the
        // executor, not on the calling thread.
        RoutePlayer aniTask = new RoutePlayer(latLngs, 100, new RoutePlayer.PlaybackListener() {
            @Override
            public void onPointPlayed(LatLng latLng) {
                if (marker!=null){
                    marker.setPosition(latLng);
                }
            }
            @Override
            public void onPlaybackFinished() {

            }
        });
        executor.execute(aniTask);
        return aniTask;
    }

    /**
     * Draws one run of points as an arrow-textured polyline and adds markers along it. Each call
     * moves the camera to its first point at zoom 15, so after refreshRange the view rests on the
     * start of the last segment drawn.
     */
    private void drawSegments(List<MediaFileLocation> trackSegment) {
        if (trackSegment==null || trackSegment.size()<minTrackSize){
            return;
        }
        List<LatLng> latlngs = new ArrayList<>();
        for (MediaFileLocation point:trackSegment) {
            latlngs.add(new LatLng(point.getLatitude(), point.getLongitude()));
        }

        LatLng first = latlngs.get(0);
        trackLine = map.addPolyline(new PolylineOptions().
                setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.activity_gps_arrow)).
                width(40)
                .addAll(latlngs));

        // every 10th point gets a clickable marker
        for (int i=0 ;i<trackSegment.size(); i+=10){
            LatLng aPoint = latlngs.get(i);
            MarkerOptions markerOptions=new MarkerOptions().
                    position(aPoint).
                    icon(BitmapDescriptorFactory.fromResource(R.drawable.activity_gps_marker));
            // The attached point is what the marker click and info window click listeners read
            // back.
            map.addMarker(markerOptions).setObject(trackSegment.get(i));
        }

        map.moveCamera(CameraUpdateFactory.changeLatLng(first));
        map.moveCamera(CameraUpdateFactory.zoomTo(15));
    }

    private void moveMarkerToStart(){
        // latLngs stays null until a trace has finished.
        if (latLngs==null){
            return;
        }
        LatLng startPoint = latLngs.get(0);
        if (carMarker!=null){
            carMarker.setPosition(startPoint);
            map.moveCamera(CameraUpdateFactory.changeLatLng(startPoint));
        }
    }

    /**
     * Gets the map only once. Drawing waits for the map's loaded callback.
     */
    private void initMap() {
        if (map == null) {
            map=fragment_amap_gps_map.getMap();
            map.setOnMapLoadedListener(this);
        }
    }

    @Override
    public void onMapLoaded() {
        // uiHandler is created on the main thread with the activity, so showTrack runs there
        // through its message.
        Message msg = uiHandler.obtainMessage();
        msg.what =MESSAGE_SHOW_TRACK;
        uiHandler.sendMessage(msg);
    }

    @Override
    public void onTraceProcessing(int lineID, int index, List<LatLng> segments) {

    }

    @Override
    public void onFinished(int lineID, List<LatLng> linepoints, int distance, int waitingtime) {
        // Keeps the corrected points for moveMarker and moveMarkerToStart.
        latLngs=linepoints;
    }
    @Override
    public void onRequestFailed(int lineID, String errorInfo) {
        Toast.makeText(this, "fix gps fail:"+errorInfo, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Taps on empty map close the info window opened by the last marker tap.
        if (selectedMarker!=null){
            selectedMarker.hideInfoWindow();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The MapView gets its destroy call as part of the activity's own teardown.
        fragment_amap_gps_map.onDestroy();
    }

/**messags to update UI*/
    private static final int MESSAGE_SHOW_TRACK=2;
    @SuppressLint("HandlerLeak")
    private Handler uiHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==MESSAGE_SHOW_TRACK){
                showTrack();
            }
        }
    };


    /**
     * Orders points by date, earliest first, and returns 0 for equal dates. Collections.sort is
     * stable, so points with the same date keep their query order.
     */
    private Comparator timeComparator =new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return compareByTime((MediaFileLocation)o1, (MediaFileLocation)o2);
        }

        public int compareByTime(MediaFileLocation p1,MediaFileLocation p2){
            if (p1.getDate().equals(p2.getDate())){
                return 0;
            }
            if (p1.getDate().before(p2.getDate())){
                return -1;
            }else {
                return 1;
            }
        }
    };

}
