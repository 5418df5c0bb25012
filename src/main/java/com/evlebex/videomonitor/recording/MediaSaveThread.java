/*
 * Runs one background thread with its own Looper that turns file paths into MediaFile rows in the
 * application's DaoSession. getInstance creates and starts the thread on first use; run prepares
 * the Looper, builds the Handler and then opens handlerMade. addRecord, post and sendMessage each
 * block on handlerMade before handing work to that Handler, so early callers wait instead of
 * finding a null handler. Save requests are queued as MSG_SAVE messages and handled one at a time
 * on this thread.
 */
package com.evlebex.videomonitor.recording;

import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.MyApplication;
import com.evlebex.videomonitor.database.DaoSession;
import com.evlebex.videomonitor.database.TABMediaFileDao;
import com.evlebex.videomonitor.database.entities.mediafile.MediaFile;
import com.evlebex.videomonitor.database.entities.mediafile.MediaFileType;

import java.io.File;
import java.util.Date;

public final class MediaSaveThread extends Thread {

    /**
     * MSG_IDLE is accepted and ignored; only MSG_SAVE carries work, with a SaveRequest in msg.obj.
     */
    private static final int MSG_IDLE = 0;
    private static final int MSG_SAVE = 1;

    private static MediaSaveThread instance;
    /**
     * Static, so it reflects the single instance: the constructor sets it false, run sets it true
     * just before looping, and quitLooper sets it false again.
     */
    private static boolean running;

    private Handler handler;
    private Handler.Callback callback;
    // Opened once run() has made the Handler on this thread's Looper; a request sent before then
    // waits for it.
    private final ConditionVariable handlerMade = new ConditionVariable();
    private Looper looper;

    private DaoSession database;
    private TABMediaFileDao mediaFileDao;

    private MediaSaveThread() {
        // The callback runs on this thread's Looper, so every saveMediaFile call, including its
        // lazy DAO lookup, happens here in queue order. Returning true marks every message as
        // handled, including what values other than the two listed.
        callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_IDLE:
                        break;
                    case MSG_SAVE:
                        SaveRequest request = (SaveRequest) msg.obj;
                        saveMediaFile(request);
                        break;
                }
                return true;
            }
        };
        running = false;
    }

    /**
     * The instance is created and started only once; later calls return that same object, even
     * after quitLooper.
     */
    public static MediaSaveThread getInstance() {
        if (instance == null) {
            synchronized (MediaSaveThread.class) {
                if (instance == null) {
                    instance = new MediaSaveThread();
                    instance.start();
                }
            }
        }
        return instance;
    }

    @Override
    public void run() {
        // When run is entered on a thread that already has a Looper, that Looper is reused and run
        // returns without looping; calling Looper.prepare there would throw.
        boolean needPrepare = Looper.myLooper() == null;
        if (needPrepare) {
            Looper.prepare();
        }
        looper = Looper.myLooper();
        handler = new Handler(looper, callback);
        // Opened only after handler is assigned, so no caller released by block() can see handler
        // as null.
        handlerMade.open();
        if (needPrepare) {
            running = true;
            Looper.loop();
        }
    }

    private void saveMediaFile(SaveRequest request) {
        File file = new File(request.getPath());
        MediaFile mediaFile = new MediaFile();
        mediaFile.setAbsolutePath(file.getAbsolutePath());
        mediaFile.setFileName(file.getName());

        Date today = new Date();
        mediaFile.setModified(today);
        // File.length gives the size in bytes, or 0 when the path names no file.
        mediaFile.setSize(file.length());
        mediaFile.setType(request.getType());
        mediaFile.setMarked(request.isMarked());

        // With no date in the request, created and modified refer to the same Date object.
        if (request.getDate() == null) {
            mediaFile.setCreated(today);
        } else {
            mediaFile.setCreated(request.getDate());
        }

        // The session and DAO are fetched on the first save and kept for all later saves.
        if (database == null) {
            database = MyApplication.getInstance().getDaoSession();
        }
        if (mediaFileDao == null) {
            mediaFileDao = database.getTABMediaFileDao();
        }
        mediaFileDao.insert(mediaFile);
    }

    /**
     * path must not be null, since new File(null) throws NullPointerException when the request is
     * handled. A null createdDate makes created the save time.
     */
    public void addRecord(MediaFileType type, String path, Date createdDate, boolean marked) {
        Message msg = new Message();
        msg.what = MSG_SAVE;
        msg.obj = new SaveRequest(type, path, createdDate, marked);
        // The message is built first; the caller then waits until run has made the handler.
        handlerMade.block();
        handler.sendMessage(msg);
    }

    public void post(Runnable runnable) {
        // Same wait as addRecord, so a runnable posted before the thread is ready is delivered
        // once it is.
        handlerMade.block();
        handler.post(runnable);
    }

    public void sendMessage(Message msg) {
        handlerMade.block();
        handler.sendMessage(msg);
    }

    /**
     * Only the first call after the loop has started does anything; looper is cleared, so a repeat
     * call is a no-op. Looper.quit discards messages still queued, so saves not yet handled are
     * never written.
     */
    public void quitLooper() {
        if (looper != null) {
            looper.quit();
            running = false;
            looper = null;
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Carries the arguments of addRecord to saveMediaFile through msg.obj; fields are set once and
     * only read afterward.
     */
    private class SaveRequest {
        private MediaFileType type;
        private String path;
        private Date date;
        private boolean marked;

        public SaveRequest(MediaFileType type, String path, Date date, boolean marked) {
            this.type = type;
            this.path = path;
            this.date = date;
            this.marked = marked;
        }

        public MediaFileType getType() {
            return type;
        }

        public String getPath() {
            return path;
        }

        public Date getDate() {
            return date;
        }

        public boolean isMarked() {
            return marked;
        }
    }
}
