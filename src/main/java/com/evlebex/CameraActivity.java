/*
 * Hosts a camera preview in the layout's CameraView. The camera is released when the activity is
 * destroyed, and the preview's display rotation is re-applied on configuration changes.
 */
package com.evlebex;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.evlebex.camera.CameraView;

public class CameraActivity extends AppCompatActivity
{
    private CameraView cameraView;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        cameraView = findViewById(R.id.cameraview);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        cameraView.releaseCamera();
    }


    /**
     * Android calls this only for changes the activity handles itself, so the activity is not
     * recreated and the open camera stays in use.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        cameraView.adjustDisplayRotation(this);
    }
}
