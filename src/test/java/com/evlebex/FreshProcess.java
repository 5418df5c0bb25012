package com.evlebex;

import com.evlebex.videomonitor.recording.MediaSaveThread;
import com.evlebex.videomonitor.storage.StorageCleaner;

import java.lang.reflect.Field;

import butterknife.internal.DebouncingOnClickListener;
import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;

/**
 * Robolectric runs the tests of one JVM in one class loader, so static singletons outlive the test
 * that made them. After each test this drops the process-wide ones, so that the next test's
 * application starts without them as a new process would: the default EventBus (behind
 * HermesEventBus), MediaSaveThread, StorageCleaner's running flag and ButterKnife's click gate
 * (shut by a click until the main looper runs). (Robolectric creates the application before rules
 * run.)
 */
public class FreshProcess extends ExternalResource {

    @Override
    protected void after() {
        try {
            drop();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void drop() throws ReflectiveOperationException {
        Field saver = field(MediaSaveThread.class, "instance");
        if (saver.get(null) != null) {
            ((MediaSaveThread) saver.get(null)).quitLooper();
            saver.set(null, null);
        }
        field(EventBus.class, "defaultInstance").set(null, null);
        field(StorageCleaner.class, "cleaning").set(null, false);
        field(DebouncingOnClickListener.class, "enabled").set(null, true);
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
