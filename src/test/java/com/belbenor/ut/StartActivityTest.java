/*
 * Drives the launch screen under Robolectric: gallery and camera picks that open the cut-out
 * eraser, the recent and more-apps screens, stored app info with its update dialog, launch extras,
 * the exit dialog, storage permission replay and the banner ad. start() grants read storage before
 * building, while the permission tests build without it. next() and forResult() pop Robolectric's
 * two started-activity queues and drop permission-request intents, so each test sees only real
 * navigation, in order. Server tests start the test server first, and the last test points the
 * static primary Retrofit client at a closed port, restoring it in finally.
 */
package com.belbenor.ut;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_OK;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.*;

import com.belbenor.ut.Retrofit.RetrofitClient;
import com.belbenor.ut.activity.MoreAppActivity;
import com.belbenor.ut.activity.SaveActivity;
import com.belbenor.ut.activity.StartActivity;
import com.belbenor.ut.firebaseMlKit.vision.CutOutActivity;
import com.belbenor.ut.firebaseMlKit.vision.DrawView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * Action of the intent Robolectric records for a permission request, which next and forResult
     * skip.
     */
    private static final String ASK = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String[] READ = {READ_EXTERNAL_STORAGE};
    private static final int[] GRANTED = {PERMISSION_GRANTED};

    private static StartActivity start(Intent intent) {
        // setup() runs create, start and resume, so the screen is ready to click.
        return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
    }

    private static StartActivity start() {
        // Granted before building, so the buttons act at once instead of asking first.
        TestSupport.grant(READ);
        return start(new Intent());
    }

    // Two queues: every started activity, and those for a result; both skip permission dialogs
    private static Intent next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Keeps popping until an intent that isn't a permission request, or null once the queue is
        // empty; tests use null to show that nothing else started.
        return i != null && ASK.equals(i.getAction()) ? next(a) : i;
    }

    private static IntentForResult forResult(Activity a) {
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        return r != null && ASK.equals(r.intent.getAction()) ? forResult(a) : r;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void galleryPickOpensEraserOnPickedImage() throws Exception {
        StartActivity a = start();
        // The gallery button opens a chooser with request code 1; the picked Uri is handed to
        // CutOutActivity as CUTOUT_EXTRA_SOURCE.
        a.findViewById(R.id.btn_gallery).performClick();
        IntentForResult chooser = forResult(a);
        assertEquals(1, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri picked = TestSupport.image("p.png", 20, 20, 0xFF00FF00, 0xFFFF0000);
        shadowOf(a).receiveResult(chooser.intent, RESULT_OK, new Intent().setData(picked));
        Intent cut = forResult(a).intent;
        assertEquals(CutOutActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals(picked, cut.getParcelableExtra("CUTOUT_EXTRA_SOURCE"));
    }

    @Test
    public void cameraPhotoOpensEraserOnIt() throws Exception {
        TestSupport.grant(READ);
        ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class).setup();
        // The first camera tap is cancelled, so the row made for its output must be deleted and
        // nothing further started.
        c.get().findViewById(R.id.btn_camera).performClick();
        IntentForResult cancelled = forResult(c.get());
        shadowOf(c.get()).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null);
        // a cancelled camera leaves no empty row in the gallery
        assertEquals(List.of((Uri) cancelled.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), shadowOf(c.get().getContentResolver()).getDeletedUris());
        assertNull(forResult(c.get()));

        c.get().findViewById(R.id.btn_camera).performClick();
        IntentForResult camera = forResult(c.get());
        // The camera runs with request code 0 and an EXTRA_OUTPUT Uri for its photo.
        assertEquals(0, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes its photo into the row made for it, while the system recreates this screen
        shadowOf(c.get().getContentResolver()).registerInputStream(output, new FileInputStream(TestSupport.image("c.png", 40, 30, 0xFF0000FF, -1).getPath()));
        // The result reaches the recreated instance, so the pending output Uri has to survive
        // recreation.
        StartActivity a = c.recreate().get();
        shadowOf(a).receiveResult(camera.intent, RESULT_OK, null);
        Intent cut = forResult(a).intent;
        assertEquals(output, cut.getParcelableExtra("CUTOUT_EXTRA_SOURCE")); // no second copy of the photo
        // The eraser needs write permission to open; its DrawView must hold the 40x30 photo read
        // back through the resolver.
        TestSupport.grant(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DrawView draw = Robolectric.buildActivity(CutOutActivity.class, cut).setup().get().findViewById(R.id.drawView);
        assertEquals("40x30", draw.currentBitmap.getWidth() + "x" + draw.currentBitmap.getHeight());
    }

    @Test
    public void recentListsSavedImagesAndShowsOneFullSize() throws Exception {
        StartActivity a = start();
        // Recent opens SaveActivity, which shows nothing_saved while the folder is empty.
        a.findViewById(R.id.btn_recent).performClick();
        Intent recent = next(a);
        assertEquals(SaveActivity.class.getName(), recent.getComponent().getClassName());
        View empty = Robolectric.buildActivity(SaveActivity.class, recent).setup().get().findViewById(R.id.txt_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(a.getString(R.string.nothing_saved), text(empty));

        // Saved images are read from DCIM under the app name; moving one file there gives one grid
        // item, and a tap shows it full size.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), a.getString(R.string.app_name));
        dir.mkdirs();
        // renameTo is asserted, so a failed move fails here rather than as an empty grid below.
        assertTrue(new File(TestSupport.image("s.png", 30, 30, 0, -1).getPath()).renameTo(new File(dir, "s.png")));
        SaveActivity saved = Robolectric.buildActivity(SaveActivity.class, recent).setup().get();
        GridView grid = saved.findViewById(R.id.grid_saved);
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((ImageView) saved.findViewById(R.id.imageview)).getDrawable());
        assertEquals(View.VISIBLE, saved.findViewById(R.id.full_image_container).getVisibility());
    }

    @Test
    public void moreListsServerAppsAndOpensTheirStorePage() throws Exception {
        TestSupport.startServer();
        StartActivity a = start();
        // More apps lists the server's 3 apps; tapping item 1 opens its store page by the market
        // scheme.
        a.findViewById(R.id.btn_more).performClick();
        MoreAppActivity more = Robolectric.buildActivity(MoreAppActivity.class, next(a)).setup().get();
        ListView list = more.findViewById(R.id.list_apps);
        TestSupport.idleUntil(() -> list.getChildCount() == 3);
        assertEquals("Photo Collage", text(list.getChildAt(1).findViewById(R.id.txt_app_name)));
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(Uri.parse("market://details?id=com.belbenor.collage"), next(more).getData());
    }

    @Test
    public void appInfoIsStoredAndANewerVersionOffersTheUpdate() throws Exception {
        TestSupport.startServer();
        // The app info lands in the "version" preferences; the wait holds until the email key is
        // there, then all four values are read.
        SharedPreferences prefs = start().getSharedPreferences("version", 0);
        TestSupport.idleUntil(() -> prefs.contains("email"));
        assertEquals("8.3 Belbenor Apps apps@belbenor.example This stand-in collects no personal data.",
                String.join(" ", prefs.getString("versionname", ""), prefs.getString("developer", ""),
                        prefs.getString("email", ""), prefs.getString("privacy_policy", "")));

        // A second launch finds the stored version above the installed one and shows the update
        // dialog; confirm opens the store page and cancel closes it.
        StartActivity later = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Update Available", text(dialog.findViewById(R.id.title_text)));
        dialog.findViewById(R.id.confirm_button).performClick();
        assertEquals(Uri.parse("market://details?id=com.belbenor.ut"), next(later).getData());
        dialog.findViewById(R.id.cancel_button).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void launchExtrasOpenStoreBrowserAndVideo() {
        // Each launch extra opens its target at once: package_name the store page, browser_link
        // the link itself, youtube_id the video scheme.
        StartActivity a = start(new Intent().putExtra("package_name", "com.example.x"));
        assertEquals(Uri.parse("market://details?id=com.example.x"), next(a).getData());
        a = start(new Intent().putExtra("browser_link", "https://example.com/p"));
        assertEquals(Uri.parse("https://example.com/p"), next(a).getData());
        a = start(new Intent().putExtra("youtube_id", "abc123"));
        assertEquals(Uri.parse("vnd.youtube:abc123"), next(a).getData());
    }

    @Test
    public void backAsksBeforeExiting() throws Exception {
        StartActivity a = start();
        // Back shows an exit dialog; No closes it and keeps the activity running.
        a.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.txt_no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        // with no store app, Rate us opens the store's web page
        shadowOf(a.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(browser, web);
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_rateus).performClick();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.belbenor.ut"), next(a).getData());
        // Yes in the same dialog finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_yes).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void storagePermissionIsAskedThenThePendingButtonReplays() {
        ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class).setup();
        // Without the read grant the gallery tap asks for permission with request code 1 and
        // starts nothing.
        c.get().findViewById(R.id.btn_gallery).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(c.get()).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertEquals(READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        assertNull(next(c.get()));
        StartActivity a = c.recreate().get(); // as when the screen turns under the permission dialog
        TestSupport.grant(READ);
        // The recreated instance must still know the gallery was pending, since the grant replays
        // it as the chooser with request code 1.
        a.onRequestPermissionsResult(1, READ, GRANTED);
        assertEquals(1, forResult(a).requestCode);
    }

    @Test
    public void bannerAdFillsItsContainer() {
        FrameLayout container = start().findViewById(R.id.ad_view_container);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, container.getChildCount());
        assertEquals("Ad", text(container.getChildAt(0)));
    }

    // Rules the jobs rest on

    @Test
    public void updateDialogOnlyForAStoredVersionAboveTheInstalledOne() {
        // None of these stored versions brings the dialog; the version string is the assert
        // message, naming which one failed.
        for (String stored : new String[] {"8.10", "8.2", "8.3.1"}) {
            // commit writes synchronously, so the check at launch reads the new value.
            RuntimeEnvironment.getApplication().getSharedPreferences("version", 0).edit().putString("versionname", stored).commit();
            start();
            assertNull(stored, ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void onlyTheFirstLaunchExtraIsFollowed() {
        // With all three extras only package_name is followed; once it is empty, browser_link is
        // followed instead, and in both cases nothing else starts.
        Intent all = new Intent().putExtra("package_name", "com.example.x")
                .putExtra("browser_link", "https://example.com/p").putExtra("youtube_id", "abc123");
        StartActivity a = start(all);
        assertEquals("market", next(a).getData().getScheme());
        assertNull(next(a));
        a = start(all.putExtra("package_name", ""));
        assertEquals("https", next(a).getData().getScheme());
        assertNull(next(a));
    }

    @Test
    public void permissionReplayChoosesThePendingButton() {
        // No grant here, so each button tap asks for permission and becomes the pending one.
        StartActivity a = start(new Intent());
        a.findViewById(R.id.btn_recent).performClick();
        a.findViewById(R.id.btn_camera).performClick();
        // A denial replays nothing; the later grant starts only the camera, the button tapped
        // last.
        a.onRequestPermissionsResult(1, READ, new int[] {PERMISSION_DENIED});
        assertNull(next(a));
        TestSupport.grant(READ);
        a.onRequestPermissionsResult(1, READ, GRANTED);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, next(a).getAction());
        assertNull(next(a));

        // Permission is revoked so the next taps ask anew; this time recent is tapped last and is
        // the one opened.
        shadowOf(a.getApplication()).denyPermissions(READ);
        a.findViewById(R.id.btn_camera).performClick();
        a.findViewById(R.id.btn_recent).performClick();
        TestSupport.grant(READ);
        a.onRequestPermissionsResult(1, READ, GRANTED);
        assertEquals(SaveActivity.class.getName(), next(a).getComponent().getClassName());
        assertNull(next(a));
    }

    @Test
    public void moreAppsSaysSoWhenTheServerIsDown() throws Exception {
        // The app info client is pointed at a port nobody listens on, whatever runs on 8089
        java.lang.reflect.Field primary = TestSupport.client("primary");
        retrofit2.Retrofit working = RetrofitClient.getPrimaryRetrofit();
        int closedPort;
        // Binding port 0 gets a free port, and closing the socket leaves it with no listener.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Keeps the working client's settings but swaps the base URL; the finally block puts the
        // working client back for later tests.
        primary.set(null, working.newBuilder().baseUrl("http://localhost:" + closedPort + "/").build());
        try {
            MoreAppActivity more = Robolectric.buildActivity(MoreAppActivity.class).setup().get();
            View message = more.findViewById(R.id.txt_message);
            // The failed request must make the message visible with the load_failed text.
            TestSupport.idleUntil(() -> message.getVisibility() == View.VISIBLE);
            assertEquals(more.getString(R.string.load_failed), text(message));
        } finally {
            primary.set(null, working);
        }
    }
}
