package com.evlebex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.evlebex.camera.CameraView;
import com.evlebex.encoder.VideoEncoder;

/**
 * Holds a camera view and record button from activity_video; record(View) has the public
 * View-parameter form a layout onClick handler needs.
 */
public class VideoActivity extends AppCompatActivity
{
    private Button recordButton;
    private CameraView cameraView;
    private VideoEncoder recordController;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        cameraView = (CameraView) findViewById(R.id.cameraview);
        recordButton = (Button) findViewById(R.id.btn_record);
    }

    public void record(View view)
    {
    }

}
