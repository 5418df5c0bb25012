// STAND-IN for com.amap.api.trace.TraceListener (AMap trace correction, not served here): the
// listener of a track-correction request. Nothing in this build issues such requests.
package com.amap.api.trace;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public interface TraceListener {

    void onRequestFailed(int lineID, String errorInfo);

    void onTraceProcessing(int lineID, int index, List<LatLng> segments);

    void onFinished(int lineID, List<LatLng> linepoints, int distance, int waitingtime);
}
