/*
 * Runs the launcher's shop tab under Robolectric against the stub backend from AppTest. It checks
 * the form's checks, the bonus converter, the donate request, and the WebViewActivity opened for
 * payment. openShop waits until the server rows have set the bonus before switching tabs; the
 * other helpers fill the form, tap pay and read back the dialog or started activity.
 * LauncherConfig.donateApiUrl and backend.partDelayMs are changed inside the tests to steer what
 * the stub replies and when.
 */
package app.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.rockstargames.sampnew.R;
import com.welrovan.activity.HomeActivity;
import com.welrovan.activity.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import app.config.LauncherConfig;
import app.prefs.Prefs;
import support.AppTest;

import static app.fragments.SettingsFragmentTest.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DonateFragmentTest extends AppTest {

    @Before
    public void emptyStorage() throws Exception {
        // Each test starts from empty game data, so no ini or download left from another test
        // affects the shop.
        SettingsFragmentTest.freshGameData();
    }

    /** Home screen once the server rows (bound as frames are drawn) have set the bonus, then the shop tab. */
    static HomeActivity openShop() throws Exception {
        HomeActivity home = SettingsFragmentTest.startHome(null);
        waitFor("the shop bonus", () -> {
            // Each poll moves the main looper's clock on by 100 ms, so delayed work and frame
            // callbacks get to run before the bonus is checked.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return home.findViewById(R.id.tvShoppingBonus).getVisibility() == View.VISIBLE;
        });
        home.binding.shoppingFragment.performClick();
        idle();
        return home;
    }

    static void fill(HomeActivity home, String nick, String email, String sum, int server) {
        ((EditText) home.findViewById(R.id.etAccount)).setText(nick);
        ((EditText) home.findViewById(R.id.etEmail)).setText(email);
        ((EditText) home.findViewById(R.id.etSum)).setText(sum);
        ((Spinner) home.findViewById(R.id.spDesc)).setSelection(server);
        idle();
    }

    /** Taps pay; returns the message of the dialog it shows. */
    static String messageOnPay(HomeActivity home) {
        home.findViewById(R.id.btnReplenish).performClick();
        idle();
        // Reads the text of the most recent dialog's standard message view, which an AlertDialog
        // with a message has.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static Intent webPage(HomeActivity home) {
        waitFor("the web page", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    static void back(WebViewActivity page) {
        // Sends a full key press, down then up, the same as a real back key.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void validFormOpensTheCheckedUrlInTheWebViewWhichGoesBackAndCloses() throws Exception {
        HomeActivity home = openShop();
        // With these values the request carries server=1, sum=250, and the email with '@' encoded
        // as %40, as asserted below.
        fill(home, "Ivan_Petrov", "ivan@example.org", "250", 1);
        SettingsFragmentTest.show(home, "shop-form");
        home.findViewById(R.id.btnReplenish).performClick();
        Intent intent = webPage(home);
        assertTrue(backend.getRequests().contains(
                "GET /api_launcher/donate.json?server=1&nickname=Ivan_Petrov&sum=250&email=ivan%40example.org"));

        String url = base + "/donate/pay.html";
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webview));
        assertEquals(url, web.getLastLoadedUrl());
        screenshot(page, "web-view");
        // Two history entries let the first back step inside the page; the second back has nothing
        // left to go back to.
        web.pushEntryToHistory(url); // the page, then a link followed in it
        web.pushEntryToHistory(url + "#next");
        back(page);
        // The first back goes back once in the WebView and leaves the activity open; the second
        // back finishes it.
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(page.isFinishing());
        back(page);
        assertTrue(page.isFinishing());
        // A fresh page, with no history, checks that the close button finishes the page at once.
        page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        page.findViewById(R.id.close).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void converterShowsAmountTimesBonusCappedAtAMillion() throws Exception {
        HomeActivity home = openShop();
        EditText sum = home.findViewById(R.id.etSum);
        TextView converter = home.findViewById(R.id.tvMoneyConverter);
        // The stub's bonus is 2, so 1 rouble shows 2 and 250 shows 500.
        assertEquals("1 руб = 2 донат-руб", converter.getText().toString());
        sum.setText("250");
        assertEquals("250 руб = 500 донат-руб", converter.getText().toString());
        sum.setText("1000001");
        assertEquals("1000000+ руб = 1000000+ донат-руб", converter.getText().toString());
        // A value too large even for a long, above 9223372036854775807, still shows the capped
        // "1000000+" text.
        sum.setText("12345678901234567890");
        assertEquals("1000000+ руб = 1000000+ донат-руб", converter.getText().toString());
    }

    @Test
    public void emptyFieldsEachShowTheirMessageInFormOrder() throws Exception {
        HomeActivity home = openShop();
        // Counts the donate requests sent so far; the count checked after the four failures must
        // not grow, so a failed check sends nothing.
        long checks = backend.getRequests().stream().filter(r -> r.contains("donate")).count();
        fill(home, "", "", "", 0);
        assertEquals("Введите никнейм!", messageOnPay(home));
        fill(home, "Ivan_Petrov", "", "", 0);
        assertEquals("Введите почту!", messageOnPay(home));
        fill(home, "Ivan_Petrov", "ivan@example.org", "0", 0);
        assertEquals("Введите корректную сумму!", messageOnPay(home));
        fill(home, "Ivan_Petrov", "ivan@example.org", "100", 0);
        assertEquals("Выберите сервер!", messageOnPay(home));
        screenshot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "shop-no-server");
        assertEquals(checks, backend.getRequests().stream().filter(r -> r.contains("donate")).count());

        // A server list that could not be loaded leaves nothing to choose.
        new Prefs().putString(context(), "V2_LOCAL_URL_ONLINE_API", "null");
        home.binding.settingsFragment.performClick();
        home.binding.shoppingFragment.performClick();
        idle();
        fill(home, "Ivan_Petrov", "ivan@example.org", "100", 0);
        assertEquals("Выберите сервер!", messageOnPay(home));
    }

    @Test
    public void errorReplyShowsTheErrorDialogAndAFailureOpensTheDonatePage() throws Exception {
        HomeActivity home = openShop();
        LauncherConfig.donateApiUrl = "donate/error.json";
        fill(home, "Ivan_Petrov", "ivan@example.org", "250", 1);
        home.findViewById(R.id.btnReplenish).performClick();
        // The reply comes in on another thread, so the test polls until the AlertDialog appears.
        waitFor("the error dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        screenshot(error.getWindow().getDecorView(), "shop-error-dialog");
        assertTrue(((TextView) error.findViewById(android.R.id.message)).getText().toString()
                .startsWith("Игрок с таким ником не найден\n\n"));
        // The error dialog's positive button opens LauncherConfig.donateUrl in the web view.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LauncherConfig.donateUrl, webPage(home).getStringExtra("EXTRA_WEB_VIEW_URL"));

        // An error reply that comes after the user left the shop shows nothing.
        LauncherConfig.donateApiUrl = "donate/error.json";
        // The delayed reply arrives after the tab switch below. The count of 1 then shows that
        // only the first error dialog was ever shown.
        backend.partDelayMs = 100;
        home.findViewById(R.id.btnReplenish).performClick();
        home.binding.settingsFragment.performClick();
        endTest();
        // Reset so the rest of the test gets replies without delay.
        backend.partDelayMs = 0;
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(android.R.id.message) instanceof TextView
                && ((TextView) d.findViewById(android.R.id.message)).getText().toString().startsWith("Игрок")).count());
        home.binding.shoppingFragment.performClick();
        idle();
        fill(home, "Ivan_Petrov", "ivan@example.org", "250", 1);

        LauncherConfig.donateApiUrl = "donate/pay.html"; // not JSON: the call fails
        home.findViewById(R.id.btnReplenish).performClick();
        assertEquals(LauncherConfig.donateUrl, webPage(home).getStringExtra("EXTRA_WEB_VIEW_URL"));
    }
}
