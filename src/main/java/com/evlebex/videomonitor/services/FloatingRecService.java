/*
 * Shows a floating, draggable record icon as an overlay window, plus a wiggling delete target near
 * the bottom centre that appears only while the icon is being dragged. onCreate builds the views,
 * reads the screen size and attaches a touch listener; onStartCommand sets the icon for video or
 * audio and re-adds both windows at their start positions. On release the icon either snaps to an
 * edge or corner through the Mover animation or, when dropped on the delete zone, stops the
 * service. Unless a stop came from that drop or from a RefreshEvent, onDestroy starts the service
 * again with the last extra it received.
 */
package com.evlebex.videomonitor.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.MyApplication;
import com.evlebex.R;
import com.evlebex.service.ServiceIntentKeys;
import com.evlebex.videomonitor.eventbus.AppEvents;
import com.evlebex.videomonitor.myutils.AnimationFactory;
import com.evlebex.videomonitor.myutils.ScreenUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xiaofei.library.hermeseventbus.HermesEventBus;

public class FloatingRecService extends MySuperService {
    /**
     * Both managers come from the same WINDOW_SERVICE in createViews; one holds the draggable icon
     * window and the other holds the delete target.
     */
    private WindowManager windowManager, deleteWindowManager;
    private int screenWidth, screenHeight;
    private LinearLayout touchLayout, deleteLayout;
    private WindowManager.LayoutParams touchParams, deleteParams;
    private ImageView recordIcon;
    /**
     * Overlay window type picked in onCreate by SDK level and shared by both sets of LayoutParams.
     */
    private int windowType;
    private ImageView deleteIcon;
    private Animation wiggleAnimation;
    private Context appContext;
    /**
     * Last non-null SERVICE_EXTRA received, kept so a sticky restart or a self-restart in
     * onDestroy can reuse it.
     */
    private String serviceExtra;
    /**
     * Set just before stopSelf for stops the user asked for, so onDestroy knows not to start the
     * service again.
     */
    private boolean stoppedByEvent = false;
    private int iconRes;
    /**
     * Created in createViews, so setupTouchView must run after it: the touch listener calls the
     * mover on every down and up.
     */
    private Mover mover;
    /**
     * Both sides of both overlay windows are 60dp, converted once to pixels for the current
     * density.
     */
    private int viewWidth, viewHeight;

    @Override
    public void onCreate() {
        super.onCreate();
        // The service is subscribed on HermesEventBus, so a RefreshEvent can stop it; onDestroy
        // unregisters it.
        HermesEventBus.getDefault().register(this);

        startForegroundChannel(FloatingRecService.class.getSimpleName());

        // Android O and later need TYPE_APPLICATION_OVERLAY for windows drawn over other apps,
        // while older versions use TYPE_PHONE.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_PHONE;
        }else{
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        viewWidth = ScreenUtils.dpToPx(this, 60);
        viewHeight = ScreenUtils.dpToPx(this, 60);

        // The order matters: readScreenSize needs the windowManager set by createViews, and
        // setupTouchView needs the views, the mover and the screen size.
        createViews();
        readScreenSize();
        setupTouchView();
    }

    /**
     * true starts a new animation from AnimationFactory on the icon, and false clears the icon's
     * animation.
     */
    private void setIconAnimation(boolean state, View icon) {
        if (state) {
            icon.startAnimation(AnimationFactory.createAnimation());
        } else {
            icon.setAnimation(null);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupTouchView() {
        // The delete target sits at the bottom centre, 100px above the bottom edge, and takes no
        // focus.
        deleteParams = new WindowManager.LayoutParams(
                viewWidth,
                viewHeight,
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        deleteParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        deleteParams.x = 0;
        deleteParams.y = 100;

        touchParams = new WindowManager.LayoutParams(viewWidth,
                viewHeight,
                windowType,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        touchParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        // The code treats x and y as offsets from the screen centre, because ±screenWidth/2 are
        // the edge targets, so the icon starts at the right edge and halfway down.
        touchParams.x = screenWidth / 2;
        touchParams.y = 0;

        // On Android M and later the windows are added only if overlay permission is granted; the
        // isShown check stops the same layout from being added twice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(appContext)) {
                if (!touchLayout.isShown()) {
                    windowManager.addView(touchLayout, touchParams);
                    deleteWindowManager.addView(deleteLayout, deleteParams);
                    // The delete target is added but hidden; ACTION_MOVE makes it visible and each
                    // release path hides it again, except a release that stops the service.
                    deleteLayout.setVisibility(View.INVISIBLE);
                    deleteIcon.startAnimation(wiggleAnimation);
                }
            }
        }else {
            if (!touchLayout.isShown()) {
                windowManager.addView(touchLayout, touchParams);
                deleteWindowManager.addView(deleteLayout, deleteParams);
                deleteLayout.setVisibility(View.INVISIBLE);
                deleteIcon.startAnimation(wiggleAnimation);
            }
        }

        try {
            touchLayout.setOnTouchListener(new View.OnTouchListener() {
                // Window position and raw finger position saved at ACTION_DOWN; ACTION_MOVE
                // computes the new position as an offset from these.
                private int startX, startY;
                private float touchRawX, touchRawY;
                public ViewGroup.LayoutParams layoutParams;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startX = touchParams.x;
                            startY = touchParams.y;

                            touchRawX = event.getRawX();
                            touchRawY = event.getRawY();

                            // Stops any snap animation still running, so it does not move the
                            // window while the finger drags it.
                            mover.cancelMove();
                            break;
                        case MotionEvent.ACTION_UP:
                            // A release whose window x is within 100px of centre, but whose y is
                            // outside the delete band, snaps to the right edge at the current
                            // height.
                            if (RangeChecker.isInRange(touchParams.x, -100, 100)
                                    && !RangeChecker.isInRange(touchParams.y, screenHeight / 3, screenHeight / 2)) {
                                //snap to the right edge
                                mover.startMove(screenWidth / 2, touchParams.y);

                                layoutParams = touchLayout.getLayoutParams();
                                touchLayout.setLayoutParams(layoutParams);
                                windowManager.updateViewLayout(v, touchParams);
                                deleteLayout.setVisibility(View.INVISIBLE);
                            } else if (RangeChecker.isInRange((int) event.getRawX(), 0, screenWidth / 5)) {
                                if (RangeChecker.isInRange((int) event.getRawY(), 0, screenHeight / 10)) {
                                    //top left
                                    int moveX = -screenWidth / 2;
                                    // A corner is 150px in from the top or bottom edge: with
                                    // screenHeight 1920, moveY = -(960 - 150) = -810.
                                    int moveY = -(screenHeight / 2 - 150);
                                    mover.startMove(moveX, moveY);

                                    layoutParams = touchLayout.getLayoutParams();
                                    touchLayout.setLayoutParams(layoutParams);
                                    windowManager.updateViewLayout(v, touchParams);
                                    deleteLayout.setVisibility(View.INVISIBLE);
                                } else if (RangeChecker.isInRange((int) event.getRawY(), screenHeight / 10 * 9, screenHeight)) {
                                    //bottom left
                                    int moveX = -screenWidth / 2;
                                    int moveY = screenHeight / 2 - 150;
                                    mover.startMove(moveX, moveY);

                                    layoutParams = touchLayout.getLayoutParams();
                                    touchLayout.setLayoutParams(layoutParams);
                                    windowManager.updateViewLayout(v, touchParams);
                                    deleteLayout.setVisibility(View.INVISIBLE);
                                } else {
                                    //center left
                                    mover.startMove(-screenWidth / 2, touchParams.y);

                                    layoutParams = touchLayout.getLayoutParams();
                                    touchLayout.setLayoutParams(layoutParams);
                                    windowManager.updateViewLayout(v, touchParams);
                                    deleteLayout.setVisibility(View.INVISIBLE);
                                }
                            } else if (RangeChecker.isInRange((int) event.getRawX(), screenWidth - screenWidth / 5, screenWidth)) {
                                if (RangeChecker.isInRange((int) event.getRawY(), 0, screenHeight / 10)) {
                                    //top right
                                    int moveX = screenWidth / 2;
                                    int moveY = -(screenHeight / 2 - 150);
                                    mover.startMove(moveX, moveY);

                                    layoutParams = touchLayout.getLayoutParams();
                                    touchLayout.setLayoutParams(layoutParams);
                                    windowManager.updateViewLayout(v, touchParams);
                                    deleteLayout.setVisibility(View.INVISIBLE);
                                } else if (RangeChecker.isInRange((int) event.getRawY(), screenHeight / 10 * 9, screenHeight)) {
                                    //bottom right
                                    int moveX = screenWidth / 2;
                                    int moveY = screenHeight / 2 - 150;
                                    mover.startMove(moveX, moveY);

                                    layoutParams = touchLayout.getLayoutParams();
                                    touchLayout.setLayoutParams(layoutParams);
                                    windowManager.updateViewLayout(v, touchParams);
                                    deleteLayout.setVisibility(View.INVISIBLE);
                                } else {
                                    //center right
                                    mover.startMove(screenWidth / 2, touchParams.y);

                                    layoutParams = touchLayout.getLayoutParams();
                                    touchLayout.setLayoutParams(layoutParams);
                                    windowManager.updateViewLayout(v, touchParams);
                                    deleteLayout.setVisibility(View.INVISIBLE);
                                }

                            } else if (RangeChecker.isInRange((int) event.getRawX(), screenWidth / 5, screenWidth / 5 * 2)) {
                                if (RangeChecker.isInRange((int) event.getRawY(), 0, screenHeight / 10)) {
                                    //top left
                                    int moveX = -screenWidth / 2;
                                    int moveY = -(screenHeight / 2 - 150);
                                    mover.startMove(moveX, moveY);

                                    layoutParams = touchLayout.getLayoutParams();
                                    touchLayout.setLayoutParams(layoutParams);
                                    windowManager.updateViewLayout(v, touchParams);
                                    deleteLayout.setVisibility(View.INVISIBLE);
                                } else if (RangeChecker.isInRange((int) event.getRawY(), screenHeight / 10 * 9, screenHeight)) {
                                    //bottom left
                                    int moveX = -screenWidth / 2;
                                    int moveY = screenHeight / 2 - 150;
                                    mover.startMove(moveX, moveY);

                                    layoutParams = touchLayout.getLayoutParams();
                                    touchLayout.setLayoutParams(layoutParams);
                                    windowManager.updateViewLayout(v, touchParams);
                                    deleteLayout.setVisibility(View.INVISIBLE);
                                } else {
                                    //center left
                                    int moveX = -screenWidth / 2;
                                    int moveY = touchParams.y;
                                    mover.startMove(moveX, moveY);

                                    layoutParams = touchLayout.getLayoutParams();
                                    touchLayout.setLayoutParams(layoutParams);
                                    windowManager.updateViewLayout(v, touchParams);
                                    deleteLayout.setVisibility(View.INVISIBLE);
                                }

                            } else if (RangeChecker.isInRange((int) event.getRawX(), screenWidth / 5 * 3, screenWidth)) {
                                if (RangeChecker.isInRange((int) event.getRawY(), 0, screenHeight / 10)) {
                                    //top right
                                    int moveX = screenWidth / 2;
                                    int moveY = -(screenHeight / 2 - 150);
                                    mover.startMove(moveX, moveY);

                                    layoutParams = touchLayout.getLayoutParams();
                                    touchLayout.setLayoutParams(layoutParams);
                                    windowManager.updateViewLayout(v, touchParams);
                                    deleteLayout.setVisibility(View.INVISIBLE);
                                } else if (RangeChecker.isInRange((int) event.getRawY(), screenHeight / 10 * 9, screenHeight)) {
                                    //bottom right
                                    int moveX = screenWidth / 2;
                                    int moveY = screenHeight / 2 - 150;
                                    mover.startMove(moveX, moveY);

                                    layoutParams = touchLayout.getLayoutParams();
                                    touchLayout.setLayoutParams(layoutParams);
                                    windowManager.updateViewLayout(v, touchParams);
                                    deleteLayout.setVisibility(View.INVISIBLE);
                                } else {
                                    //center right
                                    int moveX = screenWidth / 2;
                                    int moveY = touchParams.y;
                                    mover.startMove(moveX, moveY);

                                    layoutParams = touchLayout.getLayoutParams();
                                    touchLayout.setLayoutParams(layoutParams);
                                    windowManager.updateViewLayout(v, touchParams);
                                    deleteLayout.setVisibility(View.INVISIBLE);
                                }
                            } else if (RangeChecker.isInRange(touchParams.x, -50, 50)
                                    && RangeChecker.isInRange(touchParams.y, screenHeight / 3, screenHeight / 2)) {
                                // A stop the user asked for: onDestroy removes the views and
                                // starts nothing.
                                stoppedByEvent = true;
                                stopSelf();
                            } else {
                                // Any other release, such as the middle fifth outside the delete
                                // band or a point exactly on a zone boundary, snaps to the right
                                // edge.
                                mover.startMove(screenWidth / 2, touchParams.y);

                                layoutParams = touchLayout.getLayoutParams();
                                touchLayout.setLayoutParams(layoutParams);
                                windowManager.updateViewLayout(v, touchParams);
                                deleteLayout.setVisibility(View.INVISIBLE);
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // While dragging, the delete target is shown, and the window follows
                            // the finger by the raw distance moved since ACTION_DOWN.
                            deleteLayout.setVisibility(View.VISIBLE);
                            touchParams.x = startX + (int) (event.getRawX() - touchRawX);
                            // For example, a down at window y=0 and raw y=900 followed by a move
                            // to raw y=1100 puts the window at y=200.
                            touchParams.y = startY + (int) (event.getRawY() - touchRawY);
                            windowManager.updateViewLayout(v, touchParams);

                            if (RangeChecker.isInRange((int) event.getRawX(), 0, screenWidth / 5)
                                    || RangeChecker.isInRange((int) event.getRawX(), screenWidth - screenWidth / 5, screenWidth)) {
                                //left and right edges
                                layoutParams = touchLayout.getLayoutParams();
                                touchLayout.setLayoutParams(layoutParams);
                                windowManager.updateViewLayout(v, touchParams);
                            } else if (RangeChecker.isInRange((int) event.getRawX(), screenWidth / 5 * 2, screenWidth / 5 * 3)) {
                                //center
                                layoutParams = touchLayout.getLayoutParams();
                                touchLayout.setLayoutParams(layoutParams);
                                windowManager.updateViewLayout(v, touchParams);
                            } else if (RangeChecker.isInRange((int) event.getRawX(), screenWidth / 5, screenWidth / 5 * 2) ||
                                    RangeChecker.isInRange((int) event.getRawX(), screenWidth / 5 * 3, screenWidth)) {
                                //between the edges and the center
                                layoutParams = touchLayout.getLayoutParams();
                                touchLayout.setLayoutParams(layoutParams);
                                windowManager.updateViewLayout(v, touchParams);
                            }

                            break;
                    }
                    // Returning true consumes every event, so this view keeps getting the MOVE and
                    // UP events of the gesture.
                    return true;
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Both bounds are exclusive: isInRange(216, 0, 216) is false, so a value equal to a bound
     * matches neither neighbouring zone.
     */
    private static class RangeChecker {
        public static boolean isInRange(int x, int min, int max) {
            return x > min && x < max;
        }
    }

    private void removeViews() {
        // A null windowManager means createViews never ran, so neither view was added.
        if (windowManager != null) {
            windowManager.removeViewImmediate(touchLayout);
            deleteWindowManager.removeViewImmediate(deleteLayout);
        }
    }

    private void createViews() {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        deleteWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        recordIcon = new ImageView(this);
        recordIcon.setImageResource(R.drawable.activity_main_recorder_flat);
        touchLayout = new LinearLayout(this);
        touchLayout.addView(recordIcon);

        deleteIcon = new ImageView(this);
        deleteIcon.setImageResource(R.drawable.avr_record_delete);
        // The service itself serves as the context for the permission check in setupTouchView and
        // for the restart intent in onDestroy.
        appContext = this;
        wiggleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.wiggle);
        // Loops forever, so the delete icon keeps wiggling for as long as it is visible.
        wiggleAnimation.setRepeatCount(Animation.INFINITE);

        deleteLayout = new LinearLayout(this);
        deleteLayout.addView(deleteIcon);

        mover = new Mover();
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Screen size in pixels is read once, in onCreate, and every zone and snap target is computed
     * from it.
     */
    private void readScreenSize() {
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
    }

    protected void moveBy(float deltaX, float deltaY) {
        // Compound assignment to the int fields truncates the float delta, so small partial steps
        // drop their fraction.
        touchParams.x += deltaX;
        touchParams.y += deltaY;
        windowManager.updateViewLayout(touchLayout, touchParams);
    }

    /**
     * Animates the icon window toward a target over about 400ms by re-posting itself on the main
     * looper, one step per pass.
     */
    private class Mover implements Runnable {
        private Handler handler;
        private long startTime;
        private float targetX, targetY;

        public Mover() {
            // The main looper is used so that the window updates in run happen on the UI thread.
            handler = new Handler(Looper.getMainLooper());
        }

        private void startMove(float x, float y) {
            targetX = x;
            targetY = y;
            startTime = System.currentTimeMillis();
            handler.post(this);
        }

        @Override
        public void run() {
            // Ends the animation once the icon is detached from its window, for example after
            // removeViews.
            if (touchLayout == null || touchLayout.getParent() == null) return;

            // Each pass moves a growing fraction of the remaining distance: at 100ms the fraction
            // is 0.25, so from x=0 toward 540 the window moves 135px. At 400ms or later the
            // fraction is 1, which lands the window exactly on the target.
            float percentDone = Math.min(1.0f, (System.currentTimeMillis() - startTime) / 400f);
            float moveByX = (targetX - touchParams.x) * percentDone;
            float moveByY = (targetY - touchParams.y) * percentDone;
            moveBy(moveByX, moveByY);
            // Re-posts only until the fraction reaches 1, so the final pass is the one that lands
            // on the target.
            if (percentDone < 1.0f) {
                handler.post(this);
            }
        }

        private void cancelMove() {
            // Removes only the pending pass of this Runnable; the window stays wherever the last
            // pass left it.
            handler.removeCallbacks(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // a sticky restart delivers a null intent
        String serviceExtraPar = intent != null ? intent.getStringExtra(ServiceIntentKeys.SERVICE_EXTRA) : null;
        // Without an extra, serviceExtra and the icon keep their earlier values.
        if (serviceExtraPar != null) {
            serviceExtra = serviceExtraPar;
            // The video-record process name selects the video recorder icon; any other extra
            // selects the audio recorder image.
            if (serviceExtra.equals(ProcessNames.VIDEO_RECORD_PROCESS)) {
                iconRes = R.drawable.activity_main_recorder_flat;
            } else {
                iconRes = R.drawable.fragment_audio_recorder_center_img2;
            }
            recordIcon.setImageResource(iconRes);
        }

        // Both windows are removed before being added again, so a repeated start command does not
        // attach the same layouts twice.
        removeViews();

        deleteParams = new WindowManager.LayoutParams(
                viewWidth,
                viewHeight,
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        deleteParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        deleteParams.x = 0;
        deleteParams.y = 100;

        // Fresh params reset the icon to the right edge at mid-height each time a start command
        // arrives.
        touchParams = new WindowManager.LayoutParams(
                viewWidth,
                viewHeight,
                windowType,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        touchParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        touchParams.x = screenWidth / 2;
        touchParams.y = 0;

        windowManager.addView(touchLayout, touchParams);
        setIconAnimation(true, recordIcon);
        deleteWindowManager.addView(deleteLayout, deleteParams);
        deleteLayout.setVisibility(View.INVISIBLE);
        deleteIcon.startAnimation(wiggleAnimation);

        // START_STICKY asks the system to recreate the service after it is killed, which is why a
        // null intent is handled above.
        return START_STICKY;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showEventStopFloatingService(AppEvents.RefreshEvent event) {
        stoppedByEvent = true;
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeViews();
        HermesEventBus.getDefault().unregister(this);

        // Every other stop, such as one from the system or from stopService, restarts the service
        // with the same extra, so the icon comes back.
        if (!stoppedByEvent) {
            Intent startAgain = new Intent(appContext, FloatingRecService.class);
            startAgain.putExtra(ServiceIntentKeys.SERVICE_EXTRA, serviceExtra);

            MyApplication.startServiceCompat(startAgain);
        }
    }
}
