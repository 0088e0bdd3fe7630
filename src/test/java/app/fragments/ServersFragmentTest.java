/*
 * Robolectric tests drive the home screen's servers tab through HomeActivity and check what it
 * shows and when it asks the stub backend. Static helpers idle the main looper before reading
 * views, count backend requests by file name, and rebuild the tab by switching tabs away and back.
 * ServersFragment's static newsLoaded and serverRetryTime outlive each rebuild, so tests set them
 * to choose between bundled assets, cached preferences and backend fetches. The news tests open
 * NewsPagerFragment from a news image and follow its countdown, its pause on touch and its links.
 */
package app.fragments;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.rockstargames.sampnew.R;
import com.welrovan.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.prefs.Prefs;
import support.AppTest;

import static com.welrovan.activity.HomeActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ServersFragmentTest extends AppTest {

    /**
     * Idles the main looper first so posted loads and view updates land before the text is read;
     * every read in shown goes through here.
     */
    static String text(HomeActivity home, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    static String shown(HomeActivity home) {
        // The daily count, news text and server name are joined with spaces, so one string
        // comparison checks all three.
        return text(home, R.id.tvDailyUsersCount) + " " + text(home, R.id.tvNewsText) + " " + text(home, R.id.tvServerName);
    }

    /** Leaves the servers tab and comes back, which builds it anew. */
    static void reopen(HomeActivity home) {
        tap(home, R.id.settingsFragment);
        tap(home, R.id.rlPlay);
    }

    /**
     * Counts every logged request whose text contains the file name, so tests compare against a
     * count taken earlier rather than a fixed total.
     */
    static long requests(String file) {
        return backend.getRequests().stream().filter(r -> r.contains(file)).count();
    }

    /**
     * Advances the simulated clock on the main looper by millis, which runs delayed posts such as
     * panel animations and countdown ticks.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void showsCacheElseAssetsThenBackendNewsOnceServersOncePerMinute() throws Exception {
        // With news marked loaded and the servers retry time in the far future, the tab fetches
        // nothing, so the first screen comes from bundled assets.
        ServersFragment.newsLoaded = true;
        ServersFragment.serverRetryTime = Long.MAX_VALUE;
        HomeActivity home = startHome(0);
        assertEquals("0 Добро пожаловать! Сервер 1", shown(home));
        screenshot(home, "servers-assets");

        // Fills the preference keys the fragment reads as its cache; the rebuilt tab shows these
        // instead of the assets, with 5000 grouped as 5.000.
        new Prefs().putString(context(), "dataOnlineV2",
                "{'version':1,'players_today':5000,'1':{'serverid':1,'name':'Кэш','players':1,'max_players':9,'bonus':0}}");
        new Prefs().putString(context(), "V2_LOCAL_URL_NEWS_API", "[{'title':'Новость из кэша'}]");
        reopen(home);
        assertEquals("5.000 Новость из кэша Кэш", shown(home));

        // Baseline counts taken before any fetch is allowed, so the later checks measure only this
        // test's requests.
        long news = requests("news.json");
        long online = requests("online.json");
        // Clearing both gates lets the next rebuild fetch news and servers from the stub backend.
        ServersFragment.newsLoaded = false;
        ServersFragment.serverRetryTime = 0;
        reopen(home);
        waitFor("the backend's lists", () -> shown(home).equals("1.234 Открытие сервера Сервер 1"));
        screenshot(home, "servers-backend");
        // The backend answers are written back into the same cache keys that were filled by hand
        // above.
        assertTrue(new Prefs().getString(context(), "dataOnlineV2").contains("1234"));
        assertTrue(new Prefs().getString(context(), "V2_LOCAL_URL_NEWS_API").contains("Открытие сервера"));

        // The wall clock gates servers: the next request may go a minute after the answer
        long wait = ServersFragment.serverRetryTime - System.currentTimeMillis();
        // The lower bound leaves up to ten seconds for the test's own running time between the
        // answer and this check.
        assertTrue(wait > 50_000 && wait <= 60_000);
        // A rebuild inside the minute sends no servers request; the one extra request counted is
        // the fetch from the earlier rebuild.
        reopen(home);
        assertEquals(online + 1, requests("online.json"));
        // Moving the gate back a minute puts it in the past, so the next rebuild asks again, while
        // news stays at one request because newsLoaded is already set.
        ServersFragment.serverRetryTime -= 60_000;
        reopen(home);
        waitFor("a second servers request", () -> requests("online.json") == online + 2);
        assertEquals(news + 1, requests("news.json"));
    }

    @Test
    public void dailyUsersAreGroupedByThousands() throws Exception {
        ServersFragment servers = (ServersFragment) tab(startHome(0));
        // Each value gets a dot every three digits counted from the right: 999 has none, and
        // 123_056 keeps its inner zero as 123.056.
        long[] counts = {999, 1_000, 12_345, 123_056, 1_002_003, 987_654_321, 1_234_567_890L};
        String[] texts = {"999", "1.000", "12.345", "123.056", "1.002.003", "987.654.321", "1.234.567.890"};
        for (int i = 0; i < counts.length; i++) {
            servers.setDailyUsersCount(counts[i]);
            assertEquals(texts[i], servers.dailyUsersText.getText().toString());
        }
    }

    @Test
    public void newsPanelClosesOpensAndIsRemembered() throws Exception {
        HomeActivity home = startHome(0);
        // Tapping the header collapses the news list; 300 ms lets the collapse animation finish
        // before visibility is read.
        tap(home, R.id.llNews);
        idle(300);
        assertEquals(View.GONE, home.findViewById(R.id.elNews).getVisibility());
        // The collapsed state survives a rebuild of the tab, with the arrow turned 180 degrees.
        reopen(home);
        assertEquals(View.GONE, home.findViewById(R.id.elNews).getVisibility());
        assertEquals(180f, home.findViewById(R.id.ivNewsArrowUp).getRotation(), 0f);
        screenshot(home, "servers-news-closed");
        tap(home, R.id.llNews);
        idle(300);
        assertEquals(View.VISIBLE, home.findViewById(R.id.elNews).getVisibility());
        assertEquals(2, new Prefs().getInt(context(), "news_open"));
    }

    @Test
    public void socialLinksOpen() throws Exception {
        HomeActivity home = startHome(0);
        tap(home, R.id.social_vk);
        // started returns the intent the tap launched; its data must be the matching social link.
        assertEquals("https://example.org/vk", started(home).getData().toString());
        tap(home, R.id.social_tg);
        assertEquals("https://example.org/telegram", started(home).getData().toString());
    }

    @Test
    public void nicknameChangeTipShowsOnce() throws Exception {
        // What the game leaves after a server changed the player's nickname
        new Prefs().putBoolean(context(), "nickname_tip", true);
        new Prefs().putInt(context(), "nickname_tip_server", 1);
        new Prefs().putString(context(), "nickname", "New_Nick");
        HomeActivity home = startHome(0);
        // The tip is shown while the activity starts, so it is already the latest dialog when
        // startHome returns.
        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Вы успешно изменили ник-нейм на сервере Сервер 1\n\nВаш новый ник-нейм: New_Nick",
                ((TextView) tip.findViewById(android.R.id.message)).getText().toString());
        screenshot(tip.getWindow().getDecorView(), "servers-nickname-tip");
        tip.dismiss();
        reopen(home);
        // After dismissal and a rebuild, only one AlertDialog has ever been shown, so the stored
        // tip appears just once.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count());
    }

    static NewsPagerFragment openNews(HomeActivity home, int item) {
        RecyclerView news = home.findViewById(R.id.rvNews);
        // Waits for both backend items to be bound and for newsLoaded, so the row tapped belongs
        // to the backend's news and not to the cached list.
        waitFor("the backend's news", () -> news.getChildCount() == 2 && ServersFragment.newsLoaded);
        news.getChildAt(item).findViewById(R.id.ivNewsImage).performClick();
        // Idling commits the fragment transaction the click started, so the tagged
        // NewsPagerFragment can be found.
        shadowOf(Looper.getMainLooper()).idle();
        return (NewsPagerFragment) home.getSupportFragmentManager().findFragmentByTag("NewsPagerFragment");
    }

    static void touch(View view, int action) {
        // Down time and event time are the same instant; the event lands at (10, 10) inside the
        // view with no modifier keys.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0));
    }

    @Test
    public void newsImageOpensViewerOnItsItemAndButtonOpensLink() throws Exception {
        HomeActivity home = startHome(0);
        NewsPagerFragment pager = openNews(home, 1);
        // The viewer opens on the page of the tapped row, here the second one.
        assertEquals(1, ((ViewPager2) pager.getView().findViewById(R.id.vpNews)).getCurrentItem());
        // A rotation re-creates the screen and the viewer with it, still on the tapped item.
        home = recreate(home);
        pager = (NewsPagerFragment) home.getSupportFragmentManager().findFragmentByTag("NewsPagerFragment");
        assertTrue(pager.getView().isShown());
        assertEquals(1, ((ViewPager2) pager.getView().findViewById(R.id.vpNews)).getCurrentItem());
        screenshot(home, "news-viewer-item2");
        // Close removes the viewer fragment altogether rather than hiding it.
        tap(home, R.id.ivClose);
        assertNull(home.getSupportFragmentManager().findFragmentByTag("NewsPagerFragment"));

        pager = openNews(home, 0);
        assertEquals(0, ((ViewPager2) pager.getView().findViewById(R.id.vpNews)).getCurrentItem());
        screenshot(home, "news-viewer-item1");
        // The button opens the link of the news item on screen, item 0 here.
        tap(home, R.id.btnMore);
        assertEquals("https://example.org/news/1", started(home).getData().toString());
    }

    @Test
    public void newsPageCountsDownTenSecondsHoldingPausesAndTheEndGoesBack() throws Exception {
        HomeActivity home = startHome(0);
        NewsPagerFragment pager = openNews(home, 0);
        View page = pager.getView().findViewById(R.id.previewNewsContainer);
        ProgressBar bar = pager.getView().findViewById(R.id.pbPreviewNews);
        // The bar holds the remaining milliseconds of a ten second countdown; after 4000 ms about
        // 6000 remain, and the range leaves room for the bar updating in steps.
        idle(4000);
        int left = bar.getProgress();
        assertTrue(left > 5500 && left <= 6000);
        // While the finger is down the countdown pauses: thirty simulated seconds later the
        // progress is unchanged.
        touch(page, MotionEvent.ACTION_DOWN);
        idle(30_000);
        assertEquals(left, bar.getProgress());
        touch(page, MotionEvent.ACTION_UP);
        // After release the countdown resumes. With left = 6000 the viewer is still added at 5700
        // ms and is gone at 6100 ms.
        idle(left - 300);
        assertTrue(pager.isAdded());
        screenshot(home, "news-viewer-countdown");
        idle(400);
        assertNull(home.getSupportFragmentManager().findFragmentByTag("NewsPagerFragment"));
    }
}
