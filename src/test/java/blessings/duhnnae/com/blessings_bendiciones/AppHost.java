package blessings.duhnnae.com.blessings_bendiciones;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.server.AppServer;

/**
 * The host's part, as Android plays it: the server stand-in on this machine, the app's server setting pointed at it,
 * an activity started through its lifecycle, and the background work and the main looper run until both are done.
 */
public class AppHost {

    public static AppServer server;
    private static final AtomicInteger pending = new AtomicInteger();
    private static final ExecutorService background = Executors.newSingleThreadExecutor();

    /** Starts the server stand-in once per run and points the app's "blessings.server" setting at it. */
    public static void startServer() throws Exception {
        if (server == null) {
            server = new AppServer(new File("stubs/server"));
        }
        System.setProperty("blessings.server", server.address());
        // Frames come as the clock moves on, so the screen's endless animations cannot hold up the looper.
        ShadowChoreographer.setPaused(true);
        // AsyncTasks run one after another on a real thread, as AsyncTask.execute does on Android, counted so that
        // settle() knows when they are done.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            pending.incrementAndGet();
            background.execute(() -> {
                try {
                    task.run();
                } finally {
                    pending.decrementAndGet();
                }
            });
        });
    }

    /** create, start, resume, visible, then lets the start-up's work finish. */
    public static <T extends Activity> T start(Class<T> activityClass) throws Exception {
        startServer();
        ActivityController<T> controller = Robolectric.buildActivity(activityClass).create().start().resume().visible();
        settle();
        return controller.get();
    }

    /**
     * Runs the main looper, its clock going on about as fast as real time, until the background tasks are done and
     * nothing has been due for five rounds (a frame still to come may hold back posted messages).
     */
    public static void settle() throws InterruptedException {
        for (int i = 0, quiet = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            quiet = pending.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            if (quiet == 5) {
                return;
            }
            Thread.sleep(20);
        }
        throw new IllegalStateException("background work did not finish");
    }

    /** A finger held on the view for a second, then lifted, as a long press is made. */
    public static void longPress(View view) throws InterruptedException {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        settle();
    }

    /** The message of the latest window dialog (editTextBody: showMessage, the ritual's steps). */
    public static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.editTextBody)).getText().toString();
    }

    /** The text of the last toast of showCustomToast (toast_layout). */
    public static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textToast)).getText().toString();
    }
}
