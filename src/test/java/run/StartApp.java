/*
 * Walks the app screen by screen in one test. Each pass builds the activity its intent names,
 * answers the permission request and any new dialog, then polls for the next explicit intent,
 * which feeds the next pass. The variable shown carries the last handled dialog across passes, so
 * that dialog is not clicked again.
 */
package run;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welrovan.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import support.AppTest;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: launches SplashActivity against the stand-in backend as a user would.
 * Permission requests are granted, a message dialog is answered with its button, and the app's own
 * routing picks each next screen. Every screen and dialog it reaches is printed and saved as a PNG
 * under target/screens. It stops when a screen starts no other within a few seconds.
 */
public class StartApp extends AppTest {

    @Test
    public void start() {
        Intent intent = new Intent(context(), SplashActivity.class);
        Dialog shown = null;
        // At most ten screens are visited, so routing that loops still ends. The intent is null
        // once a screen starts nothing in time, which ends the run sooner.
        for (int step = 1; intent != null && step <= 10; step++) {
            // setup() runs create through resume and makes the window visible, so a permission
            // request made in those callbacks is already recorded below.
            Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
            ShadowActivity screen = shadowOf(activity);
            // The step number prefixes the file names, so a class reached twice gets separate
            // PNGs, e.g. 1-SplashActivity and 4-SplashActivity.
            String name = step + "-" + activity.getClass().getSimpleName();
            System.out.println("screen: " + activity.getClass().getName());
            ShadowActivity.PermissionsRequest request = screen.getLastRequestedPermission();
            if (request != null) {
                System.out.println("  grants " + Arrays.toString(request.requestedPermissions));
                // Granting in the shadow application first lets permission checks made from the
                // result callback report granted too.
                shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
                screen.getNextStartedActivity(); // the system's permission screen
            }
            // Each screen gets eight seconds to start another; if none does, intent stays null and
            // the outer loop ends after the screenshot.
            long end = System.currentTimeMillis() + 8000;
            intent = null;
            while (intent == null && System.currentTimeMillis() < end) {
                // The condition is already true, so waitFor only idles the main looper once,
                // delivering what was posted since the last poll.
                waitFor("a moment", () -> true);
                Dialog dialog = ShadowDialog.getLatestDialog();
                // getLatestDialog may keep returning a dialog already handled or closed, so it is
                // compared with shown and checked with isShowing.
                if (dialog != null && dialog != shown && dialog.isShowing()) {
                    shown = dialog;
                    screenshot(dialog.getWindow().getDecorView(), name + "-dialog");
                    if (dialog instanceof MaterialDialog) {
                        System.out.println("  dialog: " + ((MaterialDialog) dialog).getContentView().getText() + " -> button");
                        ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
                    }
                }
                intent = screen.getNextStartedActivity();
                // An intent with no component can't be mapped to a class by activityClass, so it
                // is only printed and polling continues.
                if (intent != null && intent.getComponent() == null) {
                    System.out.println("  opens " + intent);
                    intent = null;
                }
                sleep();
            }
            screenshot(activity, name);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
