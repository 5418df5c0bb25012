package com.evlebex;

import android.os.ConditionVariable;

import com.evlebex.videomonitor.recording.MediaSaveThread;
import com.evlebex.videomonitor.storage.StorageCleaner;

import butterknife.internal.DebouncingOnClickListener;
import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric runs the tests of one JVM in one class loader, so static singletons outlive the test
 * that made them. After each test this drops the process-wide ones, so that the next test's
 * application starts without them as a new process would: the default EventBus (behind
 * HermesEventBus), MediaSaveThread, StorageCleaner's running flag and ButterKnife's click gate
 * (shut by a click until the main looper runs). (Robolectric creates the application before rules
 * run.)
 */
public class FreshProcess extends ExternalResource {

    /** Waits until MediaSaveThread, which saves on its own thread, has saved what it was sent. */
    public static void awaitSaves() {
        MediaSaveThread saver = ReflectionHelpers.getStaticField(MediaSaveThread.class, "instance");
        if (saver != null) {
            ConditionVariable saved = new ConditionVariable();
            saver.post(saved::open);
            saved.block(5000);
        }
    }

    @Override
    protected void after() {
        MediaSaveThread saver = ReflectionHelpers.getStaticField(MediaSaveThread.class, "instance");
        if (saver != null) {
            saver.quitLooper();
            ReflectionHelpers.setStaticField(MediaSaveThread.class, "instance", null);
        }
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(StorageCleaner.class, "cleaning", false);
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }
}
