package it.called.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;

import it.called.android.ui.activities.SplashActivity;
import it.called.stub.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The run example, kept out of the normal test run (mvn test -Prun): starts the app at its
 * launcher activity with the stand-in server running and does the host's part: it starts each
 * activity the app asks for, hands results back when one finishes, and plays the browser for web
 * links (Twitter's sign-in page answers with a redirect to the app's callback). A screenshot of
 * each screen it reaches goes to target/screens/. It stops when a screen settles without asking
 * for anything more.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {

    private static final long SETTLE_MILLIS = 5000;
    private static final int MAX_SCREENS = 20;
    private static final File SCREENS = new File("target/screens");

    private final Deque<Screen> mStack = new ArrayDeque<>();
    private int mShots;

    @Test
    public void run() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        StubServer server = StubHarness.start(application);
        SCREENS.mkdirs();
        launch(new Intent(application, SplashActivity.class), -1);
        while (!mStack.isEmpty() && mShots < MAX_SCREENS) {
            Screen top = mStack.peek();
            ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
            StubHarness.idleUntil(SETTLE_MILLIS, () -> (next[0] = shadowOf(top.activity).getNextStartedActivityForResult()) != null
                    || top.activity.isFinishing());
            screenshot(top.activity);
            if (next[0] != null) {
                launch(next[0].intent, next[0].requestCode);
            }
            if (top.activity.isFinishing()) {
                close(top);
            } else if (next[0] == null) {
                break;
            }
        }
        server.stop();
    }

    /** Starts the activity an intent names or resolves to; a web link goes to the browser. */
    @SuppressWarnings("unchecked")
    private void launch(Intent intent, int requestCode) throws Exception {
        Uri data = intent.getData();
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && data != null && data.getScheme().startsWith("http")) {
            String location = StubHarness.browse(data);
            if (location != null) {
                launch(new Intent(Intent.ACTION_VIEW, Uri.parse(location)), -1);
            }
            return;
        }
        String className = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (className == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            className = info == null ? null : info.activityInfo.name;
        }
        if (className == null) {
            System.out.println("RunApp: nothing here handles " + intent);
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!mStack.isEmpty()) {
                close(mStack.getLast());
            }
        }
        Screen previous = mStack.peek();
        if (previous != null && !previous.paused) {
            previous.controller.pause();
            previous.paused = true;
        }
        Screen screen = new Screen();
        screen.controller = Robolectric.buildActivity((Class<Activity>) Class.forName(className), intent).setup();
        screen.activity = screen.controller.get();
        screen.intent = intent;
        screen.requestCode = requestCode;
        mStack.push(screen);
    }

    /** Destroys a finished activity; if it was on top, hands its result down and resumes that one. */
    private void close(Screen screen) {
        boolean top = mStack.peek() == screen;
        if (!mStack.remove(screen)) {
            return;
        }
        if (!screen.paused) {
            screen.controller.pause();
        }
        screen.controller.stop().destroy();
        Screen below = mStack.peek();
        if (top && below != null) {
            if (screen.requestCode >= 0) {
                shadowOf(below.activity).receiveResult(screen.intent, shadowOf(screen.activity).getResultCode(),
                        shadowOf(screen.activity).getResultIntent());
            }
            below.controller.resume();
            below.paused = false;
        }
    }

    private void screenshot(Activity activity) throws IOException {
        View decor = activity.getWindow().getDecorView();
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File(SCREENS, String.format("%02d-%s.png", ++mShots, activity.getClass().getSimpleName()));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("RunApp: " + file);
    }

    private static class Screen {
        ActivityController<Activity> controller;
        Activity activity;
        Intent intent;
        int requestCode;
        boolean paused;
    }
}
