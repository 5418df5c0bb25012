/*
 * Plays a raw YUV file frame by frame in a YuvView. Each tap on start opens, on a new thread, the
 * file named in the preferences or a fixed default path. It reads frames of 640 by 360 pixels,
 * each a full-size Y plane followed by quarter-size U and V planes, and hands each frame to the
 * view every 40 ms until a read reaches end of file.
 */
package com.evlebex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.evlebex.yuv.YuvView;
import com.evlebex.videomonitor.global.PreferenceKeys;
import com.evlebex.videomonitor.global.UserSettings;

import java.io.File;
import java.io.FileInputStream;

public class YuvActivity extends AppCompatActivity
{
    private FileInputStream inputStream;
    private YuvView yuvView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yuv);

        yuvView = findViewById(R.id.yuvview);
    }

    public void start(View view)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    inputStream = new FileInputStream(new File(UserSettings.getStringPref(YuvActivity.this,
                            PreferenceKeys.USER_SETTING_KEY, PreferenceKeys.YUV_FILE_KEY, "/mnt/shared/Other/test_640_360.yuv")));
                    // One frame is 640*360 = 230400 bytes of Y plus 57600 bytes each of U and V,
                    // 345600 bytes in all.
                    byte[] y = new byte[640 * 360];
                    byte[] u = new byte[640 * 360 / 4];
                    byte[] v = new byte[640 * 360 / 4];
                    int yLen = 0, uLen = 0, vLen = 0;
                    while (true)
                    {
                        yLen = inputStream.read(y);
                        uLen = inputStream.read(u);
                        vLen = inputStream.read(v);
                        // read returns -1 at end of file, so the loop ends as soon as any plane
                        // gets no bytes.
                        if (yLen > 0 && uLen > 0 && vLen > 0)
                        {
                            yuvView.setFrameData(640, 360, y, u, v);
                            // 40 ms per frame gives about 25 frames per second, not counting read
                            // time.
                            Thread.sleep(40);
                        }
                        else
                            break;
                    }
                    inputStream.close();
                    Log.d("mediademo", "完成");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
