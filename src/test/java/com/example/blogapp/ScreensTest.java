/*
 * Robolectric tests that find each screen through the launcher intent query, build that activity,
 * and check its toolbar, starting URL, progress and pull-to-refresh state, refresh reload, toolbar
 * hiding on scroll, and back handling. Each parameter row gives a screen title and its expected
 * URL, and the runner makes one instance per row. Every test calls start() first, which fills the
 * activity and view fields the test then reads. Page events are driven by calling the screen's own
 * WebViewClient directly, so each test controls exactly when a load starts and finishes.
 */
package com.example.blogapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts each screen from its launcher entry, as the host does, and walks its jobs. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The name pattern labels each run with its title, and each title must equal the simple class
     * name of a launcher activity in com.example.blogapp.
     */
    @Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(new Object[][] {
            {"Birthday", "https://www.blogsite.example/category/advertisement/birthday/"},
            {"Celebrity", "https://www.blogsite.example/category/entertainment/"},
        });
    }

    private final String title;
    private final String url;
    /**
     * This field and the three views below stay null until start() runs.
     */
    private AppCompatActivity activity;
    private WebView webView;
    private SwipeRefreshLayout swiper;
    private View progressBar;

    public ScreensTest(String title, String url) {
        this.title = title;
        this.url = url;
    }

    private void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> entries = context.getPackageManager().queryIntentActivities(main, 0);
        // Exactly two launcher entries are expected, matching the two parameter rows, so adding a
        // screen means changing both.
        assertEquals(2, entries.size());
        for (ResolveInfo entry : entries) {
            ActivityInfo info = entry.activityInfo;
            // For example, the title Birthday picks com.example.blogapp.Birthday; if no entry
            // matches, activity stays null and the lookup below throws NullPointerException.
            if (info.name.equals("com.example.blogapp." + title)) {
                Intent intent = new Intent(main).setClassName(info.packageName, info.name);
                Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
                // The launcher intent is passed in so the screen sees the same intent the host
                // would send, and setup() runs it through create, start and resume before views
                // are looked up.
                activity = (AppCompatActivity) Robolectric.buildActivity(cls, intent).setup().get();
            }
        }
        webView = activity.findViewById(R.id.webView);
        swiper = activity.findViewById(R.id.swipe);
        progressBar = activity.findViewById(R.id.prog);
    }

    /**
     * Read fresh on each call, so it returns whichever client the screen has set at that moment.
     */
    private WebViewClient client() {
        return shadowOf(webView).getWebViewClient();
    }

    @Test
    public void startsFromLauncher() throws Exception {
        start();
        Toolbar toolbar = activity.findViewById(R.id.toolBar);
        assertEquals(title, toolbar.getTitle().toString());
        // Masking the display options with DISPLAY_HOME_AS_UP checks that the up arrow is on,
        // whatever other options are set.
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void firstLoadShowsProgressAndBlocksPull() throws Exception {
        start();
        client().onPageStarted(webView, url, null);
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        assertFalse(swiper.isEnabled());
        client().onPageFinished(webView, url);
        assertEquals(View.GONE, progressBar.getVisibility());
        assertTrue(swiper.isEnabled());
    }

    @Test
    public void pullReloadsFromNetworkWithSpinnerAndStaysOn() throws Exception {
        start();
        WebViewClient first = client();
        first.onPageStarted(webView, url, null);
        first.onPageFinished(webView, url);
        // Loading a blank page first means a matching last-loaded URL below can only come from the
        // refresh listener.
        webView.loadUrl("about:blank");
        // A pull ends with the spinner's view animation, which only a real draw finishes, and this
        // host does not draw; that end calls the listener the screen registered, so call it here.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swiper)).onRefresh();
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // The refresh must leave the cache mode at LOAD_DEFAULT.
        assertEquals(WebSettings.LOAD_DEFAULT, webView.getSettings().getCacheMode());

        // The spinner must already be showing while the reload runs and must stop when it
        // finishes.
        client().onPageStarted(webView, url, null);
        assertTrue(swiper.isRefreshing());
        client().onPageFinished(webView, url);
        assertFalse(swiper.isRefreshing());
        assertEquals(View.GONE, progressBar.getVisibility());
        assertTrue("online, pull-to-refresh stays on", swiper.isEnabled());

        ConnectivityManager connectivity =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline; the next finish event must still
        // leave pull-to-refresh enabled.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        client().onPageFinished(webView, url);
        assertTrue("offline, pull-to-refresh stays on", swiper.isEnabled());
    }

    /**
     * Both touches use the same coordinates, so the only movement the screen can see is the
     * scrollTo between the down and the up, 50 ms apart.
     */
    private void drag(int toScrollY) {
        long now = SystemClock.uptimeMillis();
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 100, 0));
        webView.scrollTo(0, toScrollY);
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 100, 0));
    }

    @Test
    public void toolbarHidesOnScrollUpAndShowsOnScrollDown() throws Exception {
        start();
        ActionBar bar = activity.getSupportActionBar();
        // Scrolling 500 pixels into the page hides the bar, and scrolling back to the top shows it
        // again.
        drag(500);
        assertFalse(bar.isShowing());
        drag(0);
        assertTrue(bar.isShowing());
    }

    @Test
    public void backWalksPageHistoryThenLeaves() throws Exception {
        start();
        // Three entries leave post-2 as the current page, so two backs reach the first URL and the
        // third, with no history left, finishes the activity.
        shadowOf(webView).pushEntryToHistory(url);
        shadowOf(webView).pushEntryToHistory(url + "post-1/");
        shadowOf(webView).pushEntryToHistory(url + "post-2/");
        activity.onBackPressed();
        assertEquals(url + "post-1/", webView.getUrl());
        activity.onBackPressed();
        assertEquals(url, webView.getUrl());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
