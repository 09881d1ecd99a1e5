/*
 * Drives the home screen, the search screen and the info page against the stub server, asserting
 * on what the user would see. The carousel tests read CycleViewPager's own layout: the ViewPager
 * is the first child of the fragment's root and the dot row the second. Time is moved on by idling
 * the paused main looper in 50 ms steps and drawing the decor view after each step, so both the
 * wheel's delayed posts and the pager's smooth scrolls run. Touch helpers send whole gestures
 * through the activity, and every network wait is bounded by AppTest.waitFor.
 */
package com.alrivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import util.ApiUrl;
import util.OkHttp3Util;

/** The home carousel, the suggestions list, the search screen and the info page. */
public class HomeTest extends AppTest {

    private static MainActivity home() {
        // setup() takes the activity through create, start, resume and visible, so the fragment's
        // wheel is allowed to start.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The carousel's pager once /pmc/banners has filled it. */
    private static ViewPager pager(MainActivity activity) {
        ViewGroup box = activity.findViewById(R.id.linearlayout_fragment_home_new_cycle_viewpager);
        // Read again on each call because the fragment's view is attached only after the banners
        // arrive.
        Supplier<ViewPager> pager = () -> (ViewPager) ((ViewGroup) box.getChildAt(0)).getChildAt(0);
        // An adapter is set only by applyData, so this waits for setData to have run with a live
        // view.
        waitFor(() -> box.getChildCount() > 0 && pager.get().getAdapter() != null);
        return pager.get();
    }

    /** Lets ms pass, drawing a frame every 50 ms as the screen would (so smooth scrolls end). */
    private static void play(Activity activity, int ms) {
        // The bitmap is only a target: drawing calls computeScroll, which moves a smooth scroll
        // on.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 640, Bitmap.Config.ARGB_8888));
        for (int t = 0; t < ms; t += 50) {
            // Runs whatever falls due in the next 50 ms, such as the wheel's postDelayed turn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    private static ImageView page(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // At rest exactly one page's left edge equals the pager's scroll offset; mid-scroll
            // none may, hence the error below.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return (ImageView) pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page at rest");
    }

    /** The lit one of the three indicator dots over the pager. */
    private static int dot(ViewPager pager) {
        // Child 1 of the pager's parent is the indicator row added after the pager.
        ViewGroup dots = (ViewGroup) ((ViewGroup) pager.getParent()).getChildAt(1);
        assertEquals(View.VISIBLE, dots.getVisibility());
        assertEquals(3, dots.getChildCount());
        for (int i = 0; i < 3; i++) {
            // The lit dot's fill is #F18D00 at full alpha; the others use the translucent white.
            if (((GradientDrawable) dots.getChildAt(i).getBackground()).getColor().getDefaultColor() == 0xFFF18D00) {
                return i;
            }
        }
        return -1;
    }

    private static HomeSearchActivity search() {
        MainActivity activity = home();
        // tap clears the double-click guard first, so a click soon after another is not swallowed.
        tap(activity.findViewById(R.id.relativelayout_fragment_home_new_search));
        return next(activity, HomeSearchActivity.class);
    }

    /** Searches for the keyword; returns the result list. */
    private static ListView find(HomeSearchActivity search, String keyword) {
        ((EditText) search.findViewById(R.id.edittext_activity_home_search_keyword)).setText(keyword);
        click(search, R.id.button_activity_home_search_btn);
        return search.findViewById(R.id.listview_activity_home_search_list);
    }

    /** A list row's fields: productNo, brand, data code, nmdCode, price, description. */
    private static String row(View row) {
        String text = "";
        // Fields in screen order, each prefixed by a space; trim drops the first, giving the "a b
        // c" form compared below.
        for (int id : new int[] {R.id.home_listview_productNo, R.id.home_listview_brandName, R.id.home_listview_dataCodeName,
                R.id.home_listview_nmdCode, R.id.home_listview_priceString, R.id.home_listview_nmdDesc}) {
            text += " " + ((TextView) row.findViewById(id)).getText();
        }
        return text.trim();
    }

    @Test
    public void carouselShowsBannersTurnsEveryTwoSecondsAndOpensTheTappedOne() {
        MainActivity activity = home();
        ViewPager pager = pager(activity);
        // Three banners in cycle mode make five views: [copy of 3, 1, 2, 3, copy of 1], starting
        // on view 1, which lights dot 0.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(0, dot(pager));
        waitFor(() -> page(pager).getDrawable() != null);

        List<Long> times = new ArrayList<>();
        List<Integer> items = new ArrayList<>();
        // Added after the start position is set, so only the turns made during play are recorded.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            public void onPageSelected(int position) {
                times.add(SystemClock.uptimeMillis());
                items.add(position);
            }
        });
        // 6500 ms covers three turns at 2000, 4000 and 6000 ms; the third lands on the copy at 4,
        // whose settle jumps to view 1 and reports a fourth selection.
        play(activity, 6500);
        // 2, 3, the copy of banner 1, then back to the real banner 1; every 2 s (to a frame).
        assertEquals(Arrays.asList(2, 3, 4, 1), items);
        assertEquals(2000, times.get(1) - times.get(0), 20);
        assertEquals(2000, times.get(2) - times.get(1), 20);
        // Back on view 1, indicatorIndex gives 0 again.
        assertEquals(0, dot(pager));

        // One more period turns to view 2, the second banner, dot 1.
        play(activity, 2000);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(1, dot(pager));
        // onClickPage(2) hands the listener infos.get(1), the second banner.
        page(pager).performClick();
        Intent intent = next(activity, InfoDetailsActivity.class).getIntent();
        assertEquals("http://127.0.0.1:18080/page/weekly-deals", intent.getStringExtra("url"));
        assertEquals("本周特价", intent.getStringExtra("title"));
    }

    @Test
    public void bannerTappedBeforeTheBannersReloadOnResumeOpensIt() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager pager = pager(home.get());
        // No idle follows resume, so the click below is handled before any reload response; the
        // page at rest is still view 1, the first banner.
        home.pause().resume();
        page(pager).performClick();
        assertEquals("http://127.0.0.1:18080/page/new-arrivals",
                next(home.get(), InfoDetailsActivity.class).getIntent().getStringExtra("url"));
    }

    /** A finger put down on the view, moved slowly (no fling) by each (dx, dy) step in turn, lifted. */
    private static void drag(Activity activity, View on, float... steps) {
        // Start at the centre of the view, in window coordinates as dispatchTouchEvent expects.
        int[] at = new int[2];
        on.getLocationInWindow(at);
        float x = at[0] + on.getWidth() / 2, y = at[1] + on.getHeight() / 2;
        long down = SystemClock.uptimeMillis(), t = down;
        activity.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 0; i < steps.length; i += 2) {
            x += steps[i];
            y += steps[i + 1];
            // 200 ms between moves keeps the velocity low, so lifting the finger makes no fling.
            activity.dispatchTouchEvent(MotionEvent.obtain(down, t += 200, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void upwardDragStartedOnARowScrollsAfterASidewaysOne() {
        MainActivity activity = home();
        ListView list = activity.findViewById(R.id.home_list);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 10);
        ScrollView scroll = activity.findViewById(R.id.homeFragmentScrollView);
        View row = list.getChildAt(0).findViewById(R.id.home_listview_linear); // clickable: it takes the DOWN
        // First gesture: up 40 px from a row, then 300 px sideways.
        drag(activity, row, 0, -20, 0, -20, 300, 0);
        int before = scroll.getScrollY();
        // Second gesture straight up from the same row; the scroll view must take it and move.
        drag(activity, row, 0, -20, 0, -20, 0, -20, 0, -20);
        assertTrue(scroll.getScrollY() > before);
    }

    @Test
    public void suggestionsListOneRowPerPartAndOpenItsPricePage() {
        MainActivity activity = home();
        ListView list = activity.findViewById(R.id.home_list);
        // The stub returns ten suggestions, so all ten rows are laid out.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 10);
        View row = list.getChildAt(3);
        assertEquals("NE555DR TI 2319 NMD0004 ¥0.35 单路精密定时器 SOIC-8", row(row));
        ImageView image = row.findViewById(R.id.home_listview_image);
        // A width above zero means a decoded image is set, not an empty drawable.
        waitFor(() -> image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() > 0);

        row.findViewById(R.id.home_listview_linear).performClick();
        // The price page URL ends with the row's nmdCode.
        assertEquals("http://shop.example/Web/Index/index#/wechat/priceDetail/NMD0004",
                next(activity, InfoDetailsActivity.class).getIntent().getStringExtra("url"));
    }

    @Test
    public void searchRefusesAnEmptyKeywordAndListsMatchesThatOpenTheirPricePage() throws Exception {
        HomeSearchActivity search = search();
        ListView list = find(search, "  ");
        // Sleep then idle gives any request a chance to answer, so the single-toast count shows
        // the blank keyword sent nothing that raised a second toast.
        Thread.sleep(300);
        idle();
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());

        find(search, "lm");
        // The same ListView is reused; "lm" matches two parts.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
        assertEquals("LM2904DR TI 2342 NMD0006 ¥0.25 双路运算放大器 车规级 SOIC-8", row(list.getChildAt(1)));
        list.getChildAt(1).findViewById(R.id.home_listview_linear).performClick();
        assertEquals(ApiUrl.HOME_PriceDetail + "NMD0006",
                next(search, InfoDetailsActivity.class).getIntent().getStringExtra("url"));
    }

    @Test
    public void infoPageLoadsItsUrlAndShowsItsTitle() {
        MainActivity activity = home();
        ViewPager pager = pager(activity);
        // With nothing turned yet the page at rest is view 1, the first banner.
        page(pager).performClick();
        InfoDetailsActivity info = next(activity, InfoDetailsActivity.class);
        WebView web = info.findViewById(R.id.webview_activity_info_details_web);
        // Robolectric's WebView shadow records the URL instead of loading it.
        assertEquals("http://127.0.0.1:18080/page/new-arrivals", shadowOf(web).getLastLoadedUrl());
        assertEquals("新品上架", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
    }

    /** The server made unreachable (through a proxy that refuses connections). */
    @Test
    public void deadServerGivesTheNetworkToast() throws Exception {
        HomeSearchActivity search = search();
        // Binding port 0 picks a free port; closing it leaves a port nothing listens on.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        Field client = OkHttp3Util.class.getDeclaredField("CLIENT");
        client.setAccessible(true);
        ((OkHttpClient) client.get(null)).connectionPool().evictAll();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        // The JDK exempts localhost and 127.* from the proxy by default; an empty list removes
        // that exemption.
        System.setProperty("http.nonProxyHosts", "");
        try {
            find(search, "lm");
            waitForToast("网络错误，请稍候重试");
        } finally {
            // Cleared even on failure so later tests reach the stub server directly.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
        }
    }
}
