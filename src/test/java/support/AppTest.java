/*
 * Keeps the JVM-wide state that the app's Robolectric tests share, and puts it back around each
 * test. The static block snapshots LauncherConfig once. Each @Before starts the backend on first
 * use, restores the snapshot, clears ApiProvider and aims baseUrl at the server. Each @After waits
 * out the test's requests and empties FileProvider's cache. Tests drive the main looper through
 * waitFor, which nextScreen builds on, and render views with screenshot.
 */
package support;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import androidx.core.content.FileProvider;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.After;
import com.squareup.picasso.PicassoProvider;
import com.welrovan.activity.HomeActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.api.ApiProvider;
import app.fragments.ServersFragment;
import app.config.LauncherConfig;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import stub.backend.LauncherBackend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the stand-in backend serves stubs/backend on loopback and
 * LauncherConfig.baseUrl points at it, the launcher's static state is put back before each test, and
 * helpers wait on the main looper and save a screen as a PNG under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    /**
     * One server per JVM: the first test's resetLauncher starts it, and later tests keep using it.
     * The variable base is its URL with no trailing slash.
     */
    public static LauncherBackend backend;
    public static String base;
    /**
     * The launcher config's mutable statics as they are when this class loads, read once in the
     * static block before any test changes them.
     */
    private static final Map<Field, Object> launcherDefaults = new HashMap<>();

    static {
        // Retrofit posts its callbacks to the main looper only on Android, which it tells by this name.
        System.setProperty("java.vm.name", "Dalvik");
        // Both get here and set in resetLauncher run without setAccessible, so each such field
        // must be accessible from this class or class initialisation fails.
        for (Field f : LauncherConfig.class.getDeclaredFields()) {
            // Final fields are left out, since Field.set would throw on them.
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                try {
                    launcherDefaults.put(f, f.get(null));
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    @Before
    public void resetLauncher() throws Exception {
        // The data folder is relative to the working directory, so tests must run from the folder
        // that holds stubs.
        if (backend == null) {
            backend = new LauncherBackend();
            base = backend.start(new File("stubs/backend"));
        }
        for (Map.Entry<Field, Object> e : launcherDefaults.entrySet()) {
            // Array-valued defaults come back as null, not as the stored array, so those fields
            // start each test unset even if they had a value at load.
            e.getKey().set(null, e.getValue() instanceof Object[] ? null : e.getValue());
        }
        // This also nulls instance, which endTest reads to tell whether the test made a client.
        for (Field f : ApiProvider.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) {
                f.set(null, null);
            }
        }
        LauncherConfig.baseUrl = base + "/";
        // As a new app process has them: no settings ini loaded, the server list's request gates open, and
        // Picasso's manifest provider created (Robolectric creates a provider only when asked).
        HomeActivity.settingsIni = null;
        ServersFragment.newsLoaded = false;
        ServersFragment.serverRetryTime = 0;
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    public static android.content.Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Each pass runs what is due on the main looper, then sleeps 20 ms so server and HTTP
            // client threads can progress. A condition set from such a thread is seen at the next
            // pass.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs what the final pass left queued, so callers see its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen the activity started, past the system's permission requests; null if none. */
    public static Intent started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Permission prompts arrive as implicit intents whose action ends in REQUEST_PERMISSIONS,
        // and they are skipped. Any other implicit intent is returned as it is.
        while (next != null && next.getComponent() == null && next.getAction().endsWith("REQUEST_PERMISSIONS")) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /** Re-creates the activity as a rotation does and returns the new one. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T recreate(T activity) {
        activity.recreate();
        // Idling lets the new instance reach RESUMED before it is looked up; the stream's get()
        // throws if none did.
        shadowOf(Looper.getMainLooper()).idle();
        return (T) ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).stream()
                .filter(a -> a.getClass() == activity.getClass() && a != activity).findFirst().get();
    }

    /** Waits for the next screen the activity starts (see started). */
    public static Intent nextScreen(Activity activity) {
        // A one-element array lets the lambda keep the intent it found.
        Intent[] next = new Intent[1];
        waitFor("the next screen", () -> (next[0] = started(activity)) != null);
        return next[0];
    }

    /** Draws the activity's window into target/screens/NAME.png and returns the file. */
    public static File screenshot(Activity activity, String name) {
        // Pending main-thread work runs first, so posted updates appear in the PNG.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView().getRootView();
        return screenshot(root, name);
    }

    public static File screenshot(View root, String name) {
        // A view not yet laid out is sized to 1280 by 720 px, since createBitmap rejects a zero
        // width.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1280, 720);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        System.out.println("screen " + name + ": " + file.getAbsolutePath());
        return file;
    }

    /**
     * Ends what a test would leave to the next one in this JVM: its requests still running (their callbacks,
     * posted to the main looper later, would change the next test's static state) and FileProvider's roots,
     * which it keeps resolved against this test's folders.
     */
    @After
    public void endTest() throws Exception {
        if (ApiProvider.instance != null) {
            Dispatcher calls = ((OkHttpClient) ApiProvider.instance.retrofit.callFactory()).dispatcher();
            // Waits until no call is running and the main looper is empty, so the callbacks of
            // this test's requests run before it ends.
            waitFor("the test's requests", () -> calls.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
        }
        // sCache is a private static of FileProvider, reached by reflection. Clearing it makes
        // later lookups resolve their roots again.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }
}
