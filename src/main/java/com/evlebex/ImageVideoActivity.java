package com.evlebex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.evlebex.encoder.VideoEncoder;
import com.evlebex.imgvideo.ImgVideoView;
import com.evlebex.videomonitor.global.Constants;
import com.evlebex.videomonitor.global.Resolution;
import com.evlebex.videomonitor.global.UserSettings;
import com.evlebex.videomonitor.myutils.DateAndTimeFormat;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Shows an ImgVideoView from activity_imagevideo. start(View) has the public,
 * single-View-parameter form a layout onClick handler needs.
 */
public class ImageVideoActivity extends AppCompatActivity
{
    /** how long each picture is shown, and so lasts in the video */
    private static final int IMAGE_MILLIS = 500;

    private ImgVideoView imgVideoView;
    private VideoEncoder recordController;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagevideo);

        imgVideoView = findViewById(R.id.imgvideoview);
    }


    /**
     * Shows the app's pictures one after another, oldest first (their paths are their times),
     * while recordController records the view's texture; the sound track is silence as long as
     * each picture is shown. Then the file is finished and the start button enabled again.
     */
    private void startBackgroundTask()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                List<File> images = new ArrayList<File>();
                // one folder a day
                File[] days = new File(Constants.PICTURE_DIR).listFiles();
                for (int i = 0; days != null && i < days.length; i++)
                {
                    File[] files = days[i].listFiles();
                    if (files != null)
                        images.addAll(Arrays.asList(files));
                }
                Collections.sort(images);
                byte[] silence = new byte[Constants.AUDIO_SAMPLE_RATE * 2 * 2 * IMAGE_MILLIS / 1000];
                for (File image : images)
                {
                    Bitmap bitmap = BitmapFactory.decodeFile(image.getPath());
                    if (bitmap == null)
                        continue;
                    imgVideoView.setImage(bitmap);
                    recordController.encodeAudio(silence, silence.length);
                    try
                    {
                        Thread.sleep(IMAGE_MILLIS);
                    }
                    catch (InterruptedException e)
                    {
                        break;
                    }
                }
                recordController.stop();
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        findViewById(R.id.imgvideo_start).setEnabled(true);
                    }
                });
            }
        }).start();
    }

    /**
     * Records the pictures as an mp4 in the app's movies folder; the button stays disabled until
     * the file is finished.
     */
    public void start(View view)
    {
        view.setEnabled(false);
        Resolution size = UserSettings.getVideoResolution();
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES),
                DateAndTimeFormat.getCurrentTime(DateAndTimeFormat.FORMAT.FORMAT_1) + ".mp4");
        recordController = new VideoEncoder(this, imgVideoView.getTextureId());
        recordController.prepare(imgVideoView.getEglContext(), file.getPath(), size.getWidth(),
                size.getHeight(), UserSettings.getVideoFramerate(), UserSettings.getVideoBitrate(),
                Constants.AUDIO_SAMPLE_RATE, 2, null);
        recordController.start();
        startBackgroundTask();
    }

}
