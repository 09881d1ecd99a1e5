/*
 * Drives the work tab from start to finish: a logged-in user uploads a CSV BOM through the file
 * picker. The results screen's totals, rings and five filter tabs are then checked against numbers
 * derived from that BOM. upload() writes the file, picks it and hands the picker's result back,
 * then waits for the stored file id and the results screen. tab() and row() read the pager's pages
 * and list rows, and savings() turns a page into one string that can be compared. Other tests
 * cover the permission gates of camera, album and picker, an empty picker result, a missing BOM,
 * choosing a substitute, and a rebound adapter row.
 */
package com.alrivio;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import adpter.RefreshAdapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.study.fileselectlibrary.LocalFileActivity;

import java.io.File;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import modle.DisAmountModel;
import modle.RecognitionBomDetailModle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import util.PreferencesUtils;

import views.horizontalnavigationbar.HorizontalNavigationBar;

/** The work tab's BOM upload, camera and album; the BOM results; substitutes. */
@Config(qualifiers = "w411dp-h2400dp")
public class WorkTest extends AppTest {
    // Lowest prices: LM358DR 0.28 (1 substitute), STM32F103C8T6 6.80 (2), NE555DR 0.35.
    private static final String BOM = "catalog,model,brand,qty,price\nop,LM358DR,TI,100,0.20\n"
            + "mcu,STM32F103C8T6,ST,10,7.50\nic,NE555DR,TI,50,0.35\nr,XYZ-0000,ACME,5,1.00\n";

    /** Hands the finished screen's result back to its starter. */
    private static void returnFrom(Activity done, Activity to) {
        // Robolectric does not deliver results between activities by itself, so the finished
        // screen's result code and intent are passed to the starter by hand, and the looper is
        // then run to handle them.
        shadowOf(to).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        idle();
    }

    private static MainActivity workTab() {
        // Each call registers a new phone, so tests never share an account.
        registerAndLogIn(newPhone(), "secret123");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(activity, R.id.checkbox_activity_main_project);
        return activity;
    }

    /** With write permission: Excel, pick the BOM, OK; the results screen it leads to. */
    private static Activity upload(MainActivity activity) throws Exception {
        // Granted on the application before the tap, so the picker opens instead of the permission
        // toast.
        shadowOf(activity.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        File bom = new File(Environment.getExternalStorageDirectory(), "bom.csv");
        // Written to external storage, where the picker lists its files.
        Files.write(bom.toPath(), BOM.getBytes("UTF-8"));
        tap(activity.findViewById(R.id.fragment_work_excel));
        LocalFileActivity picker = next(activity, LocalFileActivity.class);
        // The picker's views are reached by position: child 1 of its root is the file list and
        // child 2 the confirm button.
        ViewGroup screen = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView files = (ListView) screen.getChildAt(1);
        int at = 0;
        // Finds the row whose item is the BOM file itself, since the picker's items are File
        // objects.
        while (!bom.equals(files.getItemAtPosition(at))) {
            at++;
        }
        files.performItemClick(files.getChildAt(at), at, at);
        screen.getChildAt(2).performClick(); // 确定
        returnFrom(picker, activity);
        // The upload ends by storing a non-zero file id, and the results screen is started after
        // that.
        waitFor(() -> PreferencesUtils.getLong(activity, "fileid", 0) != 0);
        Activity results = next(activity, RecognitionResultsActivity.class);
        // The amounts text fills only once the results request has answered.
        waitFor(() -> text(results.getWindow().getDecorView(), R.id.recognitionresults_amounts).length() > 0);
        return results;
    }

    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    /** Taps tab i; the page the pager then shows. */
    private static View tab(Activity activity, int i) {
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.recognitionresults_navigation)).getChildAt(0)).getChildAt(i).performClick();
        idle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.recognitionresults_viewpager);
        // The adapter's getItem gives the fragment for the current page, and that fragment's view
        // is the page's root.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    /** Row i of a page's list, null past its end. */
    private static View row(View page, int i) {
        // A ListView's children are only its laid-out rows, so every row must fit on the tall test
        // screen to be counted.
        return ((ViewGroup) page.findViewById(R.id.recognitionresults_all_listview)).getChildAt(i);
    }

    /** A page's rows as "model saving; ". */
    private static String savings(View page) {
        String shown = "";
        // Reads item_recognition_model, the BOM line's model, not the matched product's, so a
        // substitute changes only the saving here; two rows give, for example, "LM358DR 0.0;
        // NE555DR 0.0; ".
        for (int i = 0; row(page, i) != null; i++) {
            shown += text(row(page, i), R.id.item_recognition_model) + " " + text(row(page, i), R.id.item_recognition_product_disAmount) + "; ";
        }
        return shown;
    }

    @Test
    public void excelPicksUploadsAndOpensResults() throws Exception {
        MainActivity activity = workTab();
        tap(activity.findViewById(R.id.fragment_work_excel));
        // Without storage permission the tap only shows a toast and asks for the permission.
        assertEquals("读写权限未打开！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity().getComponent()); // the request, no picker

        // After the upload, all four BOM lines are listed.
        assertEquals("4", text(upload(activity).getWindow().getDecorView(), R.id.recognitionresults_all_size));
    }

    @Test
    public void pickerReturningNoFileLeavesNoLoadingDialog() {
        MainActivity activity = workTab();
        shadowOf(activity.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        tap(activity.findViewById(R.id.fragment_work_excel));
        // An OK result with an empty intent means no file was chosen.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        idle();
        // No dialog was created at all, so no loading dialog can be left open.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void cameraAndAlbumAskPermissionThenStart() {
        MainActivity activity = workTab();
        tap(activity.findViewById(R.id.fragment_work_camera));
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The camera asks for both permissions in a single request.
        assertArrayEquals(new String[] {CAMERA, READ_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // Cleared so that the next started activity read below is the capture intent, not anything
        // queued earlier.
        shadowOf(activity).clearNextStartedActivities();

        shadowOf(activity.getApplication()).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[2]); // 0: granted
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The photo file is created in the app's external pictures directory.
        assertEquals(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), photo.getParentFile());

        tap(activity.findViewById(R.id.fragment_work_album));
        // READ_EXTERNAL_STORAGE was granted above, so the album starts its picker at once.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        assertEquals("image/*", pick.getType());
    }

    @Test
    public void resultsShowRatesTotalsAndTabsInStep() throws Exception {
        Activity activity = upload(workTab());
        // The rings' text has no getter.
        assertEquals("75.0%匹配", ReflectionHelpers.getField(activity.findViewById(R.id.recognitionresults_c1), "mText"));
        assertEquals("33.33%采购价", ReflectionHelpers.getField(activity.findViewById(R.id.recognitionresults_c2), "mText"));
        View screen = activity.getWindow().getDecorView();
        // 117.5 = 100×0.20 + 10×7.50 + 50×0.35 + 5×1.00, the sum of quantity times price. The
        // saving 7.0 = 10×(7.50 − 6.80), from the one line priced above its lowest.
        assertEquals("117.5", text(screen, R.id.recognitionresults_amounts));
        assertEquals("7.0", text(screen, R.id.recognitionresults_disAmount));

        ViewPager pager = (ViewPager) activity.findViewById(R.id.recognitionresults_viewpager);
        // Rows per tab: all 4, matched 3, above 1 (STM32F103C8T6), below or equal 2 (LM358DR,
        // NE555DR), unmatched 1 (XYZ-0000).
        int[] counts = {4, 3, 1, 2, 1};
        for (int i = 4; i >= 0; i--) {
            View page = tab(activity, i);
            assertEquals(i, pager.getCurrentItem());
            assertEquals(counts[i] + "", text(page, R.id.recognitionresults_all_size));
            // split drops the trailing empty piece, so "a; b; " splits into 2, matching the count.
            assertEquals(counts[i], savings(page).split("; ").length);
        }
        // The other direction: moving the pager must also move the navigation bar's current item.
        pager.setCurrentItem(3);
        idle();
        assertEquals(3, ((HorizontalNavigationBar<?>) activity.findViewById(R.id.recognitionresults_navigation)).getCurrentChannelItem());
    }

    @Test
    public void resultsOfNoBomSayItAndCloseTheLoadingDialog() {
        registerAndLogIn(newPhone(), "secret123");
        // Started directly, with no upload in this test, so the request finds no BOM.
        Robolectric.buildActivity(RecognitionResultsActivity.class).setup();
        waitForToast("BOM不存在");
        // The loading dialog shown for the request is closed after the refusal.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void reboundRowWithNoMinPriceShowsNone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        RefreshAdapter adapter = new RefreshAdapter(activity);
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Gson's lenient parsing accepts the single quotes; the two %s fill in the product number
        // and its minPrice.
        String row = "[{'price':'7.50','product':{'productNo':'%s','minPrice':%s}}]";
        Type rows = new TypeToken<ArrayList<RecognitionBomDetailModle.ResultBean>>() {}.getType();
        // One saving entry for the one row.
        List<DisAmountModel> savings = Arrays.asList(new DisAmountModel());
        adapter.setData(new Gson().fromJson(String.format(row, "STM32F103C8T6", "6.8"), rows), savings);
        idle();
        assertEquals("6.8", text(list.getChildAt(0), R.id.item_recognition_product_minPrice));
        // New data on the same adapter rebinds the same row, so a minPrice of 0 must clear the 6.8
        // that the first binding showed.
        adapter.setData(new Gson().fromJson(String.format(row, "GD32F103C8T6", "0"), rows), savings);
        idle();
        assertEquals("", text(list.getChildAt(0), R.id.item_recognition_product_minPrice));
    }

    @Test
    public void rowsClassifiedAboveBelowEqualUnmatched() throws Exception {
        Activity activity = upload(workTab());
        // The above tab's one line saves 10×(7.50 − 6.80) = 7.0. On the next tab, LM358DR's 0.20
        // is under its lowest of 0.28 and NE555DR's 0.35 equals it, so both save 0.0.
        assertEquals("STM32F103C8T6 7.0; ", savings(tab(activity, 2)));
        assertEquals("LM358DR 0.0; NE555DR 0.0; ", savings(tab(activity, 3))); // below, and equal to, the lowest
        // The matched tab keeps the BOM's order.
        assertEquals("LM358DR 0.0; STM32F103C8T6 7.0; NE555DR 0.0; ", savings(tab(activity, 1)));
        View unmatched = tab(activity, 4);
        // An unmatched line shows an empty saving and hides its substitute block.
        assertEquals("XYZ-0000 ; ", savings(unmatched));
        assertEquals(View.GONE, row(unmatched, 0).findViewById(R.id.item_recognition_product_subsititute_ll).getVisibility());
    }

    @Test
    public void substitutePickReplacesProductAndSaving() throws Exception {
        Activity activity = upload(workTab());
        View all = tab(activity, 0); // LM358DR, STM32F103C8T6, NE555DR, XYZ-0000
        // Clicking a matched model opens the product's details page, which is passed as a "url"
        // extra.
        row(all, 1).findViewById(R.id.item_recognition_product_model).performClick();
        assertTrue(next(activity, InfoDetailsActivity.class).getIntent().getStringExtra("url").endsWith("/NMD0001"));

        row(all, 0).findViewById(R.id.item_recognition_product_subsititute).performClick(); // icon hidden
        // The click only shows a toast; no list screen is started.
        assertEquals("没有更多相似产品", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        View matched = tab(activity, 1);
        // Row 1 of the matched tab is STM32F103C8T6, priced at 7.50 in the BOM.
        row(matched, 1).findViewById(R.id.item_recognition_product_subsititute).performClick();
        Activity list = next(activity, SubstituteListActivity.class);
        View gd = ((ViewGroup) list.findViewById(R.id.substituteList)).getChildAt(0); // GD32F103C8T6, 4.50
        gd.findViewById(R.id.substitute_select).performClick();
        // The chosen substitute comes back as the list screen's result and is handed to the
        // results screen here.
        returnFrom(list, activity);

        assertEquals("GD32F103C8T6", text(row(matched, 1), R.id.item_recognition_product_model));
        // The saving is recomputed from the substitute's price: 10×(7.50 − 4.50) = 30.0. The BOM
        // model in the saving text stays STM32F103C8T6.
        assertEquals("LM358DR 0.0; STM32F103C8T6 30.0; NE555DR 0.0; ", savings(matched));
    }
}
