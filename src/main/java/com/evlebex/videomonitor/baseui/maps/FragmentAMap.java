/*
 * Shows the recorded GPS points from the greenDAO store as a route on an AMap map, one window of
 * at most 7200 points at a time. Loading happens in onCreateView: points are read, the seek bar is
 * sized to their count, and the map gets a loaded callback. When the map is loaded, the points are
 * sorted by time and the middle window is drawn. Releasing the seek bar redraws the window around
 * the chosen index. Every 10th point of a drawn piece gets a marker; tapping its info window opens
 * the matching video at that point's offset.
 */
package com.evlebex.videomonitor.baseui.maps;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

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
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.greendao.query.Query;

public class FragmentAMap extends Fragment implements AMap.OnMapClickListener,
        AMap.OnMapLoadedListener, TraceListener {
    private Unbinder unbinder;
    /**
     * Index into gpsPoints at the centre of the drawn window; set by drawTrack and by releasing
     * the seek bar, then read by updateRange.
     */
    private int currentIndex;//当前seek点的index
    /**
     * Created on first use by showProgress and then reused for later show and dismiss calls.
     */
    private KProgressHUD progressHud;


    private GpsObjectDao gpsObjectDao;
    @BindView(R.id.fragment_amap_gps_ref2)
    LinearLayout fragment_amap_gps_ref2;


    @BindView(R.id.fragment_amap_gps_map)
    MapView fragment_amap_gps_map;//MapView
    @BindView(R.id.fragment_amap_gps_seekbar)
    BubbleSeekBar fragment_amap_gps_seekbar;//seekBar
    @BindView(R.id.fragment_amap_gps_time1)
    TextView fragment_amap_gps_time1;
    @BindView(R.id.fragment_amap_gps_time2)
    TextView fragment_amap_gps_time2;
    @BindView(R.id.fragment_amap_gps_time3)
    TextView fragment_amap_gps_time3;


    /**
     * Built once in initData from the GPS DAO with no conditions, so it returns every stored row.
     */
    private Query<MediaFileLocation> mediaFileQuery; //MediaFile索引（带GPS的MediaFile）
    /**
     * Shares indexes with the seek bar. drawTrack sorts it in place by date, so index order equals
     * time order from then on.
     */
    private List<MediaFileLocation> gpsPoints;//MediaFile索引（带GPS的MediaFile）
    private AMap aMap;
    private Marker startMarker;//开始
    private Marker endMarker;//结束
    private Marker carMarker;
    private Polyline polyline; //轨迹线
    private List<LatLng> pathPoints;
    /**
     * Fixed pool sized from the core count, for example 4 cores give 4 * 2 + 3 = 11 threads;
     * createPlaybackTask runs each RoutePlayer on it.
     */
    private ExecutorService executor; //任务线程池
    private RoutePlayer playbackTask; //回放轨迹任务
    private Marker selectedMarker;//Info Marker


    /**
     * Message code sent by onMapLoaded and matched in the handler to start drawTrack.
     */
    private final int mapLoadedMessage = 2;
    /**
     * 2 * 3600 = 7200, the width in points of the window drawn on the map; 3600 points fall on
     * each side of currentIndex.
     */
    private final int minRangeSize = 60 * 60 * 2;//点数少于该值时不显示范围
    /**
     * Points of the current window, refilled by updateRange; its first and last items give the
     * range labels.
     */
    private List<MediaFileLocation> selectedItems = new ArrayList<>();

    public FragmentAMap() {
    }

    public static FragmentAMap newInstance() {
        return new FragmentAMap();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The call order matters: the MapView must receive onCreate before initMap reads its map.
        // initData must run before initSeekBar, because the seek bar maximum comes from the point
        // count.
        View view = inflater.inflate(R.layout.activity_amap_gps, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The pool is created once per view; this file does not shut it down in onDestroyView.
        executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2 + 3);
        fragment_amap_gps_map.onCreate(savedInstanceState);
        initData();
        initSeekBar();
        initMap();
        return view;
    }

    private void initData() {
        gpsObjectDao = MyApplication.getInstance().getDaoSession().getGpsObjectDao();
        mediaFileQuery = gpsObjectDao.queryBuilder().build();
        gpsPoints = mediaFileQuery.list();
    }

    private void initSeekBar() {
        // Highest valid seek index; for example 7200 points give 7199, which is below 7200, so the
        // range panel is hidden.
        final int maxIndex = gpsPoints.size() - 1;

        if (maxIndex < minRangeSize) {
            fragment_amap_gps_ref2.setVisibility(View.GONE);
        }

        fragment_amap_gps_seekbar.getConfigBuilder().min(0.0f).max(maxIndex).build();
        fragment_amap_gps_seekbar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                // Hides the floating centre time when the seek bar settles.
                fragment_amap_gps_time2.setVisibility(View.GONE);
            }

            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                if (gpsPoints == null || gpsPoints.size() <= 0)
                    return;
                // Shows the time of the point under the thumb; progress is used directly as an
                // index into gpsPoints.
                String centreTimeStr = DateAndTimeFormat.formatDate(DateAndTimeFormat.FORMAT.FORMAT_2, gpsPoints.get(progress).getDate());
                fragment_amap_gps_time2.setText(centreTimeStr);
                fragment_amap_gps_time2.setVisibility(View.VISIBLE);
                // Same window as updateRange. For example, progress 100 gives 100 - 3600 clamped
                // to 0, and 3699 clamped to size - 1.
                int startIndex = progress - minRangeSize / 2;
                int endIndex = progress + minRangeSize / 2 - 1;
                if (startIndex < 0)
                    startIndex = 0;
                if (endIndex > gpsPoints.size() - 1)
                    endIndex = gpsPoints.size() - 1;
                String startTimeStr = DateAndTimeFormat.formatDate(DateAndTimeFormat.FORMAT.FORMAT_2, gpsPoints.get(startIndex).getDate());
                String endTimeStr = DateAndTimeFormat.formatDate(DateAndTimeFormat.FORMAT.FORMAT_2, gpsPoints.get(endIndex).getDate());

                fragment_amap_gps_time1.setText(getString(R.string.activity_gps_range_start) + startTimeStr);
                fragment_amap_gps_time3.setText(getString(R.string.activity_gps_range_end) + endTimeStr);
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                // With too few points only a toast appears and the map keeps its current window;
                // otherwise the released position becomes the new centre and the window is
                // redrawn.
                if (maxIndex < minRangeSize) {
                    Toast.makeText(getActivity(), getString(R.string.activity_gps_range_small), Toast.LENGTH_SHORT).show();
                } else {
                    currentIndex = progress;
                    updateRange();
                }
                fragment_amap_gps_time2.setVisibility(View.GONE);
            }
        });
    }

    private void showProgress(boolean show) {
        if (show) {
            if (progressHud == null) {
                progressHud = KProgressHUD.create(getActivity())
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setCancellable(true)
                        .setDimAmount(0.5f);
            }
            progressHud.show();
        } else {
            if (progressHud != null)
                progressHud.dismiss();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case mapLoadedMessage:
                    drawTrack();
                    break;
            }
        }
    };


    /**
     * 地图加载完成后绘制轨迹，并设置Marker和信息窗口的点击事件
     */
    private void drawTrack() {
        // Applies the zoom-control position before the early return, so it is set even when no
        // track is drawn.
        aMap.getUiSettings().setZoomPosition(1);

        // A route needs at least two points; with zero or one point only a toast appears, and no
        // click listeners are installed.
        if (gpsPoints == null || gpsPoints.size() < 2) {
            Toast.makeText(getActivity(), getString(R.string.activity_gps_no_track), Toast.LENGTH_SHORT).show();
            return;
        }
        // Sorting must come before updateRange, which splits pieces by the time gap between
        // neighbours and assumes ascending dates.
        Collections.sort(gpsPoints, timeComparator);

        //初始化gpsPoints，同时计算小范围
        currentIndex = gpsPoints.size() / 2;
        updateRange();

        final AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {
            // marker 对象被点击时回调的接口
            // 返回 true 则表示接口已响应事件，否则返回false
            @Override
            public boolean onMarkerClick(Marker marker) {
                // While recording, marker taps are consumed with only a toast. Returning true in
                // every branch stops the map's own tap handling, so info windows open only through
                // showInfoWindow here.
                if (MyApplication.isRecording()) {
                    Toast.makeText(getActivity(), getString(R.string.activity_gps_stop_video_alert), Toast.LENGTH_SHORT).show();
                    return true;
                }
                // Only markers carrying a MediaFileLocation, the ones drawSegment adds, open an
                // info window; the marker is remembered so a map tap can close it.
                if (marker.getObject() != null) {
                    marker.showInfoWindow();
                    selectedMarker = marker;
                }
                return true;
            }
        };

        aMap.setOnMarkerClickListener(markerClickListener);
        aMap.setInfoWindowAdapter(new MarkerInfoWindowAdapter(
                getActivity()));

        final AMap.OnInfoWindowClickListener infoWindowClickListener = new AMap.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick(Marker marker) {
                if (marker.getObject() != null) {
                    MediaFileLocation location = (MediaFileLocation) marker.getObject();
                    if (location != null) {
                        marker.hideInfoWindow();
                        // Finds the stored media file whose absolute path equals the point's path;
                        // unique() gives null when nothing matches, and then nothing is started.
                        MediaFile mediaFile = ((MyApplication) getActivity().getApplication()).getDaoSession().getTABMediaFileDao().queryBuilder().where(TABMediaFileDao.Properties.fileAbsolutePathProperty.eq(location.getPath())).unique();
                        if (mediaFile != null) {
                            Intent intent = new Intent(getActivity(), ActivityPlayerMPVideo.class);
                            intent.putExtra("selectedIndex", mediaFile.getId());
                            // The player is given the media file id and the point's duration value
                            // as the seek position.
                            intent.putExtra("seekPosition", location.getDuration());
                            startActivity(intent);
                        }
                    }
                }
            }
        };
        aMap.setOnInfoWindowClickListener(infoWindowClickListener);
        // Tapping empty map closes the remembered info window through onMapClick.
        aMap.setOnMapClickListener(this);
    }

    /**
     * Orders points by date ascending, with equal dates comparing as 0; it is used only on
     * MediaFileLocation lists.
     */
    private Comparator timeComparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return compareTime((MediaFileLocation) o1, (MediaFileLocation) o2);
        }

        public int compareTime(MediaFileLocation p1, MediaFileLocation p2) {
            if (p1.getDate().equals(p2.getDate()))
                return 0;
            if (p1.getDate().before(p2.getDate())) {
                return -1;
            } else
                return 1;
        }
    };

    /**
     * 更新显示的点。
     */
    private void updateRange() {

        // The HUD is shown and dismissed within this same synchronous call on the calling thread.
        showProgress(true);

        // For example, currentIndex 5000 gives a window of 1400..8600, with the end clamped to
        // size.
        int startIndex = currentIndex - minRangeSize / 2;
        int endIndex = currentIndex + minRangeSize / 2;
        if (startIndex < 0)
            startIndex = 0;
        if (endIndex > gpsPoints.size())
            endIndex = gpsPoints.size();

        //计算交互区域
        selectedItems.clear();
        // Removes every polyline and marker from the previous window before the new one is drawn.
        aMap.clear();


        // endIndex is exclusive here, so the window holds at most 7200 points.
        for (int i = startIndex; i < endIndex; i++) {
            selectedItems.add(gpsPoints.get(i));
        }


        List<MediaFileLocation> currentMarkers = new ArrayList<>();
        // Splits the window into pieces wherever two neighbouring points are more than 6000 ms
        // apart, so no line is drawn across a recording gap. For example, times 0 s, 1 s, 2 s, 10
        // s and 11 s give the pieces [0, 1, 2] and [10, 11].
        for (MediaFileLocation gpsItem : selectedItems) {
            if (currentMarkers.size() > 0) {
                Date lastDate = currentMarkers.get(currentMarkers.size() - 1).getDate();
                Date currentDate = gpsItem.getDate();

                if (currentDate.getTime() - lastDate.getTime() > 6000L) {

                    //用来保存先画的点
                    List<MediaFileLocation> currentDrawMarkers = new ArrayList<>();
                    for (MediaFileLocation marker : currentMarkers) {
                        currentDrawMarkers.add(marker);
                    }

                    // A separate copy is drawn before currentMarkers is replaced by a fresh list
                    // that starts with the point after the gap.
                    drawSegment(currentDrawMarkers);

                    currentMarkers = new ArrayList<>();
                    currentMarkers.add(gpsItem);
                } else {
                    currentMarkers.add(gpsItem);
                }
            } else {
                currentMarkers.add(gpsItem);
            }
        }

        // Draws the last open piece, since the loop only draws a piece once a gap ends it.
        if (currentMarkers.size() > 0) {
            drawSegment(currentMarkers);
            currentMarkers.clear();
        }

        // Moves the seek bar thumb to the centre index, so drawTrack's initial window also shows
        // on the bar.
        fragment_amap_gps_seekbar.setProgress(currentIndex);
        // Uses index 0 and the last index of selectedItems, so the window must not be empty here.
        String startTimeStr = DateAndTimeFormat.formatDate(DateAndTimeFormat.FORMAT.FORMAT_2, selectedItems.get(0).getDate());
        String endTimeStr = DateAndTimeFormat.formatDate(DateAndTimeFormat.FORMAT.FORMAT_2, selectedItems.get(selectedItems.size() - 1).getDate());

        fragment_amap_gps_time1.setText(getString(R.string.activity_gps_range_start) + startTimeStr);
        fragment_amap_gps_time3.setText(getString(R.string.activity_gps_range_end) + endTimeStr);


        showProgress(false);
    }

    private void restartPlayback() {
        // Stops the running playback before a new one starts, so only one task moves the car
        // marker.
        if (playbackTask != null) {
            playbackTask.stop();
        }
        playbackTask = createPlaybackTask(pathPoints, carMarker);
    }

    private RoutePlayer createPlaybackTask(List<LatLng> points, final Marker marker) {
        // Each point that the RoutePlayer plays moves the given marker there; a null marker is
        // skipped. The task goes to the executor right away and is returned so it can be stopped
        // later.
        RoutePlayer playbackTask = new RoutePlayer(points, 100,
                new RoutePlayer.PlaybackListener() {
                    @Override
                    public void onPointPlayed(LatLng point) {
                        if (marker != null) {
                            marker.setPosition(point);
                        }
                    }

                    @Override
                    public void onPlaybackFinished() {
                        //循环停止
                    }
                });
        executor.execute(playbackTask);
        return playbackTask;
    }


    private void drawSegment(List<MediaFileLocation> list) {
        // Pieces with fewer than two points draw nothing, so an isolated point between two gaps
        // has no line and no marker.
        if (list == null || list.size() < 2) {
            return;
        }
        List<LatLng> latLngs = new ArrayList<>();
        for (MediaFileLocation gpsItem : list) {
            latLngs.add(new LatLng(gpsItem.getLatitude(), gpsItem.getLongitude()));
        }
        LatLng startPoint = latLngs.get(0);

        //轨迹线
        polyline = aMap.addPolyline((new PolylineOptions())
                .setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.activity_gps_arrow))
                .width(40)
                .addAll(latLngs));


        // Adds a clickable marker at indexes 0, 10, 20, and so on of the piece; each marker stores
        // its MediaFileLocation for the info window and the player lookup.
        for (int i = 0; i < list.size(); i++) {
            if (i % 10 != 0)
                continue;
            LatLng point = latLngs.get(i);
            MarkerOptions markerOption = new MarkerOptions()
                    .position(point)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.activity_gps_marker));
            Marker marker = aMap.addMarker(markerOption);
            marker.setObject(list.get(i));

        }



        // The camera moves to each piece's first point at zoom 15, so after updateRange the view
        // rests on the start of the last piece drawn.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(startPoint));
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15f));
    }

    private void movePlaybackMarker() {
        // pathPoints is set only by onFinished, so before a trace result arrives this does
        // nothing.
        if (pathPoints == null) {
            return;
        }
        LatLng startPoint = pathPoints.get(0);
        if (carMarker != null) {
            carMarker.setPosition(startPoint);
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(startPoint));
        }
    }

    private void initMap() {
        // Gets the map and registers the loaded listener only once, while aMap is still null.
        if (aMap == null) {
            aMap = fragment_amap_gps_map.getMap();
            aMap.setOnMapLoadedListener(this);
        }
    }


    @Override
    public void onMapLoaded() {
        // 如果要设置定位的默认状态，可以在此处进行设置
        Message msg = handler.obtainMessage();
        msg.what = mapLoadedMessage;
        handler.sendMessage(msg);
    }


    @Override
    public void onFinished(int lineID, List<LatLng> linepoints, int distance, int waitingtime) {
        // Stores the trace result as the path that restartPlayback and movePlaybackMarker use.
        pathPoints = linepoints;
    }

    @Override
    public void onTraceProcessing(int lineID, int index, List<LatLng> segments) {

    }

    @Override
    public void onRequestFailed(int errorCode, String requestInfo) {
        Toast.makeText(getActivity(), "fix gps fail:" + requestInfo, Toast.LENGTH_SHORT).show();
    }


    /**
     * 地图点击事件
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (selectedMarker != null)
            selectedMarker.hideInfoWindow();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The MapView is destroyed before unbinding, because unbind sets the view fields to null.
        fragment_amap_gps_map.onDestroy();
        unbinder.unbind();
    }
}
