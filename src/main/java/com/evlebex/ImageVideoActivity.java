package com.evlebex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.evlebex.encoder.VideoEncoder;
import com.evlebex.imgvideo.ImgVideoView;

/**
 * Shows an ImgVideoView from activity_imagevideo. start(View) has the public,
 * single-View-parameter form a layout onClick handler needs.
 */
public class ImageVideoActivity extends AppCompatActivity
{
    private ImgVideoView imgVideoView;
    private VideoEncoder recordController;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagevideo);

        imgVideoView = (ImgVideoView) findViewById(R.id.imgvideoview);
    }


    private void startBackgroundTask()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
            }
        }).start();
    }

    public void start(View view)
    {
    }

}
