/*
 * Start screen that asks at launch for the storage, camera, microphone, settings and network-state
 * permissions it lacks. Its handlers each open one demo activity: camera preview, recording,
 * picture video, YUV playback, live push and file push over RTMP.
 */
package com.evlebex;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.evlebex.pusherrtmp.FileRtmpActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends AppCompatActivity
{
    private static final int REQUEST_CODE = 0;

    /**
     * Built once in the static block below; hasAllPermissions checks, and onCreate requests,
     * exactly these entries in this order.
     */
    protected static final String[] PERMISSIONS;

    static
    {
        List<String> permissions = new ArrayList<String>(Arrays.asList(
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CAMERA",
                "android.permission.RECORD_AUDIO",
                "android.permission.WRITE_SETTINGS",
                "android.permission.ACCESS_NETWORK_STATE"));
        PERMISSIONS = permissions.toArray(new String[permissions.size()]);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Requests the whole list when any entry is missing.
        if (!hasAllPermissions())
        {
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_CODE);
        }
    }

    /**
     * Implemented in native code.
     */
    public native String stringFromJNI();

    /**
     * Returns false at the first permission not granted and true only when every entry is granted;
     * an empty list would give true.
     */
    private boolean hasAllPermissions()
    {
        for (String permission : PERMISSIONS)
        {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * Each handler takes the tapped View, which it does not use, and starts its activity with an
     * explicit Intent.
     */
    public void cameraPreview(View view)
    {
        startActivity(new Intent(this, CameraActivity.class));
    }


    public void vodeorecord(View view)
    {
        startActivity(new Intent(this, VideoActivity.class));
    }

    public void imgvideo(View view)
    {
        startActivity(new Intent(this, ImageVideoActivity.class));
    }


    public void yuvplayer(View view)
    {
        startActivity(new Intent(this, YuvActivity.class));
    }

    public void livepush(View view)
    {
        startActivity(new Intent(this, LivePushActivity.class));
    }
    public void rtmpfilelivepush(View view)
    {
        startActivity(new Intent(this, FileRtmpActivity.class));
    }



}
