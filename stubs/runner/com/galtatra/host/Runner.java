// The start: plays the device for the app under Robolectric (its host here). It starts the
// Customer.io and Play billing stand-ins, launches the intro video, follows it into the main
// screen, gives the engine's GL view a surface, then reads commands from standard input (see
// README). Its static helpers also serve the tests.
package com.galtatra.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtatra.GaltaTraActivity;
import com.galtatra.GaltaTraGLSurfaceView;
import com.galtatra.GaltaTraNativeInterface;
import com.galtatra.GaltaTraVideoActivity;
import com.galtatra.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public class Runner {
    public static final String CUSTOMERIO_SITE_ID = "YOUR_SITE_ID";
    public static final String CUSTOMERIO_API_KEY = "YOUR_SECRET_API_KEY";
    public static CustomerIOServer customerIO;

    public static void main(String[] args) throws Exception {
        Result[] result = new Result[1];
        // Robolectric's main thread is no daemon: run it in one so that the program can end.
        Thread session = new Thread(() -> result[0] = JUnitCore.runClasses(Session.class));
        session.setDaemon(true);
        session.start();
        session.join();
        for (Failure failure : result[0].getFailures()) {
            System.out.println(failure.getTrace());
        }
        if (!result[0].wasSuccessful()) {
            throw new IllegalStateException("the app stopped");
        }
    }

    /** Starts the Customer.io server once and points the app at it; registers the billing service. */
    public static void start(PlayBillingService billing) throws Exception {
        if (customerIO == null) {
            customerIO = new CustomerIOServer(CUSTOMERIO_SITE_ID, CUSTOMERIO_API_KEY);
            System.setProperty("customerio.url", customerIO.url());
        }
        billing.register();
    }

    public static GaltaTraActivity launchMain(Intent intent) {
        return Robolectric.buildActivity(GaltaTraActivity.class, intent).setup().get();
    }

    /** Runs the main looper and gives background work time until the condition holds (or time is up). */
    public static boolean idleUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    public static GaltaTraGLSurfaceView glView(Activity activity) {
        return (GaltaTraGLSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Plays the device's GL side: a surface of the screen's size when asked, then a frame; waits for both. */
    public static void frame(Activity activity, boolean newSurface) throws Exception {
        GaltaTraGLSurfaceView view = glView(activity);
        Field field = GaltaTraGLSurfaceView.class.getDeclaredField("mRenderer");
        field.setAccessible(true);
        GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) field.get(view);
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        CountDownLatch done = new CountDownLatch(1);
        view.queueEvent(() -> {
            if (newSurface) {
                // Passes null where GLSurfaceView's own GL thread passes its GL10 and EGLConfig,
                // and draws a frame only when frame is called rather than continuously; the latch
                // makes the caller wait until the queued event has run.
                renderer.onSurfaceCreated(null, null);
                renderer.onSurfaceChanged(null, screen.widthPixels, screen.heightPixels);
            }
            renderer.onDrawFrame(null);
            done.countDown();
        });
        done.await();
    }

    public static Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    static View findByName(View view, String name) {
        if (view.getId() != View.NO_ID && view.getResources().getResourceEntryName(view.getId()).equals(name)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByName(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void print(View view, String indent) {
        // Framework ids (0x01...) are left out: the app's and the support library's are shown.
        if (view.getId() != View.NO_ID && view.getId() > 0x01ffffff) {
            System.out.println(indent + view.getResources().getResourceEntryName(view.getId()) + " " + view.getClass().getSimpleName()
                    + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "")
                    + (view.isEnabled() ? "" : " disabled") + (view.getVisibility() == View.VISIBLE ? "" : " hidden"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        private GaltaTraActivity activity;

        @Test
        public void run() throws Exception {
            ShadowLog.stream = System.out;
            start(new PlayBillingService());

            GaltaTraVideoActivity video = Robolectric.buildActivity(GaltaTraVideoActivity.class).setup().get();
            ShadowVideoView videoView = shadowOf((android.widget.VideoView) video.findViewById(R.id.videoView));
            System.out.println("video: " + videoView.getVideoURIString());
            MediaPlayer player = new MediaPlayer();
            // Robolectric's VideoView plays nothing, so prepared and completion are fired by hand
            // with a fresh MediaPlayer; the activity that the completion handler starts is then
            // read and launched as the main screen.
            videoView.getOnPreparedListener().onPrepared(player);
            videoView.getOnCompletionListener().onCompletion(player);
            Intent next = shadowOf(video).getNextStartedActivity();
            System.out.println("started: " + next + " isPortraitKey=" + next.getIntExtra("isPortraitKey", -1));
            activity = launchMain(next);
            frame(activity, true);

            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                System.out.println("> " + line);
                try {
                    command(line.trim().split("\\s+", 3));
                } catch (RuntimeException e) {
                    System.out.println("error: " + e);
                }
                // After each command this gives the main looper and background work 300 ms, since
                // the condition never holds, then draws one frame, then prints the activities the
                // app asked to start, because Robolectric only records them.
                idleUntil(() -> false, 300);
                frame(activity, false);
                for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
                    System.out.println("started: " + started.toUri(0));
                }
            }
            activity.finish();
        }

        private View window() {
            Dialog dialog = topDialog();
            return dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        }

        private View view(String name) {
            View view = findByName(window(), name);
            if (view == null) {
                throw new IllegalArgumentException("no view " + name + " on this screen");
            }
            return view;
        }

        private void command(String[] words) {
            String arg = words.length > 1 ? words[1] : "";
            String rest = words.length > 2 ? words[2] : "";
            switch (words[0]) {
                case "screen":
                    Dialog dialog = topDialog();
                    System.out.println("screen: " + (dialog != null ? dialog.getClass().getSimpleName() : activity.getClass().getSimpleName()));
                    print(window(), "  ");
                    break;
                case "click":
                    view(arg).performClick();
                    break;
                case "type":
                    ((TextView) view(arg)).setText(rest);
                    break;
                case "touch":
                    long now = SystemClock.uptimeMillis();
                    float x = Float.parseFloat(arg), y = Float.parseFloat(rest);
                    // A tap is a single down and up at the same point, with the up timed 50 ms
                    // later and no move events in between.
                    glView(activity).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                    glView(activity).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                    break;
                case "back":
                    if (topDialog() != null) {
                        topDialog().onBackPressed();
                    } else {
                        activity.onBackPressed();
                    }
                    break;
                case "engine":
                    engine(arg, rest);
                    break;
                default:
                    throw new IllegalArgumentException("unknown command " + words[0]);
            }
        }

        private void engine(String call, String args) {
            String[] a = args.split("\\s+");
            switch (call) {
                case "lettersOpened": GaltaTraNativeInterface.lettersOpened(); break;
                case "onBuyButton": GaltaTraNativeInterface.onBuyButton(); break;
                case "crossPromotionButtonClicked": GaltaTraNativeInterface.crossPromotionButtonClicked(); break;
                case "openSite": GaltaTraNativeInterface.openSite(args); break;
                case "cioEvent": GaltaTraNativeInterface.cioEvent(a[0], a.length > 1 ? a[1] : ""); break;
                case "trackerSetScreenName": GaltaTraNativeInterface.trackerSetScreenName(args); break;
                case "trackerEvent": GaltaTraNativeInterface.trackerEvent(a[0], a[1], a[2], Long.parseLong(a[3])); break;
                case "changeFontFromUserDefaults": GaltaTraNativeInterface.changeFontFromUserDefaults(args); break;
                default: throw new IllegalArgumentException("unknown engine call " + call);
            }
        }
    }
}
