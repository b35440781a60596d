/*
 * Drives the photo editor activity under Robolectric, opened with an imagePath extra naming a
 * 120x120 two-colour image, and checks backgrounds, sticker and text layers, opacity, saving and
 * back navigation. Each test begins in start(), which runs the activity through setup, finds
 * frame_main and drains the main looper. Helpers then act on views and wait with
 * TestSupport.idleUntil for asynchronous results. Online background tests go through nature(),
 * which starts the test server and opens the first category. watchBackgrounds() swaps the static
 * secondary Retrofit client for one whose interceptor records page parameters and can fail on
 * demand, and restoreBackgrounds() clears that field after every test.
 */
package com.belbenor.ut;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbenor.ut.Retrofit.RetrofitClient;
import com.belbenor.ut.View.StickerView;
import com.belbenor.ut.activity.ImageSaveActivity;
import com.belbenor.ut.activity.MainActivity;
import com.belbenor.ut.ads.PurchaseStore;
import com.belbenor.ut.background.BackgroundCatFragment;
import com.belbenor.ut.background.BackgroundFragment;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The editor (jobs 15-21), started as the eraser starts it, on a 120x120 cut-out; frame_main is 320x228. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The two colours handed to TestSupport.image; pixel asserts tell the parts of the cut-out and
     * photo apart by them.
     */
    static final int OUT = Color.GREEN, IN = Color.MAGENTA;
    /**
     * Kept so a test can pause and resume the same activity instance, as the text editor test
     * does.
     */
    ActivityController<MainActivity> controller;
    MainActivity a;
    /**
     * The editing frame whose children are the layers; the tests use index 1 for the cut-out and
     * index 2 onward for added layers.
     */
    ViewGroup frame;

    @Before
    public void start() throws Exception {
        String path = TestSupport.image("cut.png", 120, 120, OUT, IN).getPath();
        // setup() runs create, start and resume with the imagePath extra; idle() then runs
        // whatever the activity posted while loading the cut-out.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("imagePath", path)).setup();
        a = controller.get();
        frame = a.findViewById(R.id.frame_main);
        idle();
    }

    static void idle() {
        // Runs the tasks already due on the paused main looper; tasks posted with a later delay
        // stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles half a second, for work whose end shows nothing. */
    static void settle() throws Exception {
        // The condition reads wall-clock time, so the wait lasts about 500 ms of real time however
        // often idleUntil polls it.
        long end = System.currentTimeMillis() + 500;
        TestSupport.idleUntil(() -> System.currentTimeMillis() > end);
    }

    Bitmap shown() {
        // Expects img_main to hold a BitmapDrawable; after a plain colour is chosen, that
        // drawable's bitmap is null, which the colour test asserts through this method.
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.img_main)).getDrawable()).getBitmap();
    }

    StickerView layer(int i) {
        return (StickerView) frame.getChildAt(i);
    }

    /** Down at the first point, moves through the others, up at the last. */
    static void touch(View v, float... p) {
        // p holds x,y pairs and n is the index of the last pair's x. For touch(v, 160,114,
        // 190,134), n is 2: DOWN at 160,114, MOVE at 190,134, UP at 190,134. A single pair gives
        // DOWN then UP at the same point, a tap.
        int n = p.length - 2;
        for (int i = 0; i <= n; i += 2) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, p[i], p[i + 1], 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p[n], p[n + 1], 0));
    }

    String panels() {
        // Each id maps to one letter of "BSOT": background list, sticker list, opacity bar, text
        // editor. The result lists the shown panels in that order, e.g. "B" when only the
        // background list shows and "" when none does.
        int[] ids = {R.id.listview, R.id.listSticker, R.id.seek_brightness, R.id.edit_dialog};
        String s = "";
        for (int i = 0; i < 4; i++) {
            // isShown is true only when the view and all its ancestors are visible, so a hidden
            // parent panel counts as hidden.
            s += a.findViewById(ids[i]).isShown() ? "BSOT".charAt(i) : "";
        }
        return s;
    }

    RecyclerView grid(Class<?> c) throws Exception {
        // The fragment is found by its class name as tag and appears asynchronously, so that wait
        // comes first; the second wait holds until the grid has laid out at least one item.
        TestSupport.idleUntil(() -> a.getSupportFragmentManager().findFragmentByTag(c.getName()) != null);
        RecyclerView g = a.getSupportFragmentManager().findFragmentByTag(c.getName()).getView().findViewById(R.id.recyclerview);
        TestSupport.idleUntil(() -> g.getChildCount() > 0);
        return g;
    }

    /** Background tile 0, then category 1 (Nature: 9 images, ids 101..109). */
    RecyclerView nature() throws Exception {
        // The server must run before the tile click, since the category fragment requests its list
        // as it starts.
        TestSupport.startServer();
        a.backgroundList.performItemClick(null, 0, 0);
        RecyclerView cats = grid(BackgroundCatFragment.class);
        // Both categories must be bound before child 1 is checked as City and child 0 is opened.
        TestSupport.idleUntil(() -> cats.getChildCount() == 2);
        assertEquals("City", ((TextView) cats.getChildAt(1).findViewById(R.id.txt_name)).getText().toString());
        cats.getChildAt(0).performClick();
        return grid(BackgroundFragment.class);
    }

    /**
     * The interceptor may run off the test thread, so the list is synchronized and failing is
     * volatile.
     */
    final List<String> pages = Collections.synchronizedList(new ArrayList<>());
    volatile int failing; // 0: the backgrounds server answers; else this status, or no connection for -1

    /** Records the pages asked of the backgrounds server, and fails its answers while failing is set. */
    void watchBackgrounds() throws Exception {
        // Starting from the app's own secondary Retrofit keeps its base URL and converters; only
        // the OkHttp client is rebuilt with the interceptor added.
        retrofit2.Retrofit r = RetrofitClient.getSecondaryRetrofit();
        OkHttpClient client = ((OkHttpClient) r.callFactory()).newBuilder().addInterceptor(chain -> {
            Request q = chain.request();
            // Pages are recorded in the order requests are sent, failed ones included; requests
            // without a page parameter pass unrecorded.
            if (q.url().queryParameter("page") != null) pages.add(q.url().queryParameter("page"));
            // Throwing IOException makes the call fail with no response at all, as a lost
            // connection does.
            if (failing < 0) throw new IOException("no connection");
            // Any other non-zero status becomes a built response with an empty body that never
            // reaches the server, e.g. failing = 500 gives an HTTP 500.
            return failing == 0 ? chain.proceed(q) : new Response.Builder().request(q).protocol(Protocol.HTTP_1_1)
                    .code(failing).message("").body(ResponseBody.create(null, "")).build();
        }).build();
        // client("secondary") is a reflective Field set with a null receiver, so it is static and
        // every later request in the app uses this Retrofit.
        TestSupport.client("secondary").set(null, r.newBuilder().client(client).build());
    }

    @After
    public void restoreBackgrounds() throws Exception {
        // Clears the swapped static client so no later test inherits the interceptor or its
        // failing state.
        TestSupport.client("secondary").set(null, null);
    }

    View spinner(Class<?> c) throws Exception {
        TestSupport.idleUntil(() -> a.getSupportFragmentManager().findFragmentByTag(c.getName()) != null);
        // spin_kit is the loading spinner inside the fragment's view, so the fragment has to exist
        // before it can be found.
        return a.getSupportFragmentManager().findFragmentByTag(c.getName()).getView().findViewById(R.id.spin_kit);
    }

    /** Waits for the n-th toast and checks it tells of the failure, with the spinner gone. */
    void failureShown(View spinner, int n) throws Exception {
        // n counts toasts shown so far in this test, so a second failure is awaited with n = 2.
        TestSupport.idleUntil(() -> ShadowToast.shownToastCount() == n);
        assertEquals(a.getString(R.string.load_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, spinner.getVisibility());
    }

    static int lock(RecyclerView g, int i) {
        // Visibility of the lock badge on the i-th laid-out item: VISIBLE while locked, GONE once
        // owned, as the purchase tests expect.
        return g.getChildAt(i).findViewById(R.id.rl_lock).getVisibility();
    }

    static Dialog nextDialog(Dialog old) throws Exception {
        // Waits for a showing dialog other than old; null fits the first dialog, and passing the
        // previous one keeps a dialog already seen from being taken as the new one.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != old && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    void assertShows(String serverFile) {
        // The expected image is read from the server's data folder, with the path taken relative
        // to the working directory.
        Bitmap want = BitmapFactory.decodeFile("stubs/server/data/categories/1_Nature/" + serverFile);
        assertEquals(want.getWidth(), shown().getWidth());
        // Compares the width and every seventh pixel on the diagonal, 0,0 then 7,7, 14,14 and so
        // on, rather than the whole bitmap.
        for (int xy = 0; xy < want.getWidth(); xy += 7) {
            assertEquals(want.getPixel(xy, xy), shown().getPixel(xy, xy));
        }
    }

    @Test
    public void backgroundTilesSetAssetGalleryCropAndColour() throws Exception {
        // Tile 10 is an asset background; img_main must show exactly the decoded
        // Background/b10.jpg.
        a.backgroundList.performItemClick(null, 10, 0);
        assertTrue(BitmapFactory.decodeStream(a.getAssets().open("Background/b10.jpg")).sameAs(shown()));

        // Tile 1 picks from the gallery: a chooser with request code 1, whose result starts the
        // cropper with request code 203.
        a.backgroundList.performItemClick(null, 1, 0);
        IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(TestSupport.image("photo.png", 300, 200, OUT, IN)));
        IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        // The cropper runs as a real activity, and its result code and intent are handed back once
        // it finishes.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        TestSupport.idleUntil(cropper::isFinishing);
        shadowOf(a).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        Bitmap b = shown();
        // The crop result comes out square, 600 on each side here, even though the picked photo is
        // 300x200.
        assertEquals(600, b.getWidth());
        assertEquals(600, b.getHeight());
        // the 1:1 centre crop of 300x200 puts the photo's centre square at x 75..525
        assertEquals(OUT, b.getPixel(5, 5));
        assertEquals(IN, b.getPixel(100, 300));

        // Tile 2 opens a colour picker dialog; confirming with its start colour clears the image
        // bitmap and sets that colour as img_main's background.
        a.backgroundList.performItemClick(null, 2, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(shown());
        assertEquals(-5491902, ((ColorDrawable) a.findViewById(R.id.img_main).getBackground()).getColor()); // the picker's start colour
    }

    @Test
    public void lockedOnlineBackgroundUnlocksOnlyWithReward() throws Exception {
        RecyclerView g = nature();
        // Item 0 is image 101 and stays locked until bought or rewarded.
        assertEquals(View.VISIBLE, lock(g, 0));
        g.getChildAt(0).performClick();
        Dialog premium = nextDialog(null);
        premium.findViewById(R.id.btn_positive).performClick();
        settle(); // the ad stand-in is dismissed without reward
        // A store read back afresh holds no id after an ad that closed without a reward.
        assertTrue(new PurchaseStore(a).getPurchasedIds().isEmpty());
        assertEquals(View.VISIBLE, lock(g, 0));

        // The next ad shown earns its reward, so this second try must unlock the background.
        RewardedAd.grantNextRewardForTest();
        g.getChildAt(0).performClick();
        nextDialog(premium).findViewById(R.id.btn_positive).performClick();
        // The store is written when the reward arrives; the extra idle lets the chosen image load
        // before it is checked.
        TestSupport.idleUntil(() -> !new PurchaseStore(a).getPurchasedIds().isEmpty());
        idle();
        assertEquals(List.of(101), new PurchaseStore(a).getPurchasedIds());
        assertShows("01.png");
        // Setting a background also closes the online fragments, leaving an empty back stack.
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void purchasedBackgroundShowsNoLockAndIsSetWithoutAd() throws Exception {
        // Storing 102 before the grid loads marks item 1 as owned while item 0 stays locked.
        new PurchaseStore(a).addPurchasedId(102);
        RecyclerView g = nature();
        assertEquals(View.VISIBLE, lock(g, 0));
        assertEquals(View.GONE, lock(g, 1));
        g.getChildAt(1).performClick();
        TestSupport.idleUntil(() -> a.getSupportFragmentManager().getBackStackEntryCount() == 0);
        // An owned item sets the background with no premium dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
        assertShows("02.png");
    }

    @Test
    @Config(qualifiers = "h160dp")
    public void gridPagesOnScrollToEndIntoSameAdapterUntilNoMore() throws Exception {
        watchBackgrounds();
        RecyclerView g = nature();
        settle();
        RecyclerView.Adapter<?> first = g.getAdapter();
        // The first page holds 6 of the category's 9 images.
        assertEquals(6, first.getItemCount());
        // The next page request fails as a lost connection, which must show the failure toast and
        // hide the spinner.
        failing = -1;
        g.scrollToPosition(5);
        failureShown(spinner(BackgroundFragment.class), 1);
        failing = 0;
        // Rebinding makes the last item ask again for page 2, which now succeeds.
        first.notifyDataSetChanged(); // the last item bound again asks for the failed page again
        TestSupport.idleUntil(() -> first.getItemCount() == 9);
        // New items are appended to the same adapter instead of a new adapter replacing it.
        assertSame(first, g.getAdapter());
        g.scrollToPosition(8);
        settle();
        first.notifyDataSetChanged(); // past the last page nothing more is asked for
        settle();
        assertEquals(9, g.getAdapter().getItemCount());
        // Trace: page 1 at opening, page 2 failing on the first scroll, page 2 again after the
        // rebind, page 3 on scrolling to item 8; page 3 adds nothing, and the last rebind asks for
        // no page 4.
        assertEquals(List.of("1", "2", "2", "3"), pages);
    }

    @Test
    public void categoryGridSaysSoWhenTheServerFails() throws Exception {
        watchBackgrounds();
        // 500 makes the category request get an HTTP error; -1 later makes it fail with no
        // connection, and both must show the same toast with the spinner gone.
        failing = 500;
        a.backgroundList.performItemClick(null, 0, 0);
        failureShown(spinner(BackgroundCatFragment.class), 1);
        // Back pops the failed category fragment so that tile 0 can add a fresh one.
        a.onBackPressed();
        failing = -1;
        a.backgroundList.performItemClick(null, 0, 0);
        idle();
        failureShown(spinner(BackgroundCatFragment.class), 2);
    }

    @Test
    public void stickerLayerMovesScalesDuplicatesDeletes() {
        a.stickerList.performItemClick(null, 3, 0); // 120x120, centred at 160,114
        idle();
        // frame_main now has 3 children, and the new sticker at index 2 is the one in edit.
        assertEquals(3, frame.getChildCount());
        StickerView s = layer(2);
        assertSame(s, MainActivity.activeEditView);
        touch(s, 160, 114, 190, 134); // drag: corners now 130,74 .. 250,194
        touch(s, 250, 194, 100, 224); // bottom right control: turned 90 degrees and scaled 1.5 about 190,134 ...
        touch(s, 280, 224); // ... which takes the top right (duplicate) control here
        idle();
        // The tap on the duplicate control adds a copy at index 3 and passes edit to it.
        assertEquals(4, frame.getChildCount());
        StickerView copy = layer(3);
        assertSame(copy, MainActivity.activeEditView);
        touch(copy, 100, 54); // delete control of the copy, placed as new
        assertEquals(3, frame.getChildCount());
    }

    @Test
    public void cutOutLayerRefusesDeletionAndSelectingTakesEditFromOthers() {
        a.stickerList.performItemClick(null, 3, 0);
        idle();
        StickerView cut = layer(1), sticker = layer(2);
        assertSame(sticker, MainActivity.activeEditView);
        touch(cut, 110, 64); // its body, outside the sticker's controls
        assertSame(cut, MainActivity.activeEditView);
        touch(sticker, 100, 54); // no longer in edit: not a delete
        assertEquals(3, frame.getChildCount());
        // The tap on the sticker still selects it, though it deleted nothing.
        assertSame(sticker, MainActivity.activeEditView);
        // A centre tap hands edit back to the cut-out, so its delete control at 100,54 is live;
        // the cut-out answers with a toast and stays in the frame.
        touch(cut, 160, 114);
        touch(cut, 100, 54);
        assertEquals("Not me >.<", ShadowToast.getTextOfLatestToast());
        assertEquals(3, frame.getChildCount());
    }

    @Test
    public void opacityBarSetsActiveLayerAlpha() {
        a.stickerList.performItemClick(null, 3, 0);
        // The opacity tab shows the bar; progress 40 becomes alpha 0.4 on the layer in edit, the
        // sticker, and leaves the cut-out at 1.
        a.findViewById(R.id.rl_opacity).performClick();
        ((SeekBar) a.findViewById(R.id.seek_brightness)).setProgress(40);
        assertEquals(0.4f, layer(2).getAlpha(), 1e-6f);
        assertEquals(1f, layer(1).getAlpha(), 0f);
    }

    @Test
    public void textEditorStylesTextAndDoneMakesItALayer() throws Exception {
        a.findViewById(R.id.rl_text).performClick();
        idle();
        // txt_name is the live preview, which follows edit_name as it is typed.
        TextView t = a.findViewById(R.id.txt_name);
        ((EditText) a.findViewById(R.id.edit_name)).setText("Hello");
        assertEquals("Hello", t.getText().toString());
        // Width before choosing font 1; another typeface must measure "Hello" differently.
        float width = t.getPaint().measureText("Hello");
        a.fontList.performItemClick(null, 1, 0);
        assertNotEquals(width, t.getPaint().measureText("Hello"), 0.01f);
        ((SeekBar) a.findViewById(R.id.seekbar_size)).setProgress(50);
        ((SeekBar) a.findViewById(R.id.seekbar_shadow)).setProgress(10);
        ((SeekBar) a.findViewById(R.id.seekbar_shadox)).setProgress(20);
        ((SeekBar) a.findViewById(R.id.seekbar_shadowy)).setProgress(0);
        // The bars map size 50 to 50px text and shadow radius 10 to 10, while dx progress 20 gives
        // 5 and dy progress 0 gives -15, so each offset sits 15 below its progress.
        assertEquals(50f, t.getTextSize(), 0f);
        assertEquals(10f, t.getShadowRadius(), 0f);
        assertEquals(5f, t.getShadowDx(), 0f);
        assertEquals(-15f, t.getShadowDy(), 0f);
        // The gravity button opens a dialog; choosing right sets right gravity and closes it.
        a.findViewById(R.id.btn_gravity).performClick();
        Dialog gravity = ShadowDialog.getLatestDialog();
        gravity.findViewById(R.id.txt_right).performClick();
        // The mask keeps only the horizontal bits, since the vertical gravity is set as well.
        assertEquals(Gravity.RIGHT, t.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertFalse(gravity.isShowing());

        // Done returns to the background panel and adds the text as a layer at index 2 that holds
        // edit.
        a.findViewById(R.id.btn_done).performClick();
        assertEquals("B", panels());
        TestSupport.idleUntil(() -> frame.getChildCount() == 3);
        assertSame(layer(2), MainActivity.activeEditView);
        controller.pause().resume(); // the layer is added once
        assertEquals(3, frame.getChildCount());
        // Draws only the new layer onto a frame-sized bitmap to see what it captured.
        Bitmap drawn = Bitmap.createBitmap(320, 228, Bitmap.Config.ARGB_8888);
        layer(2).draw(new Canvas(drawn));
        assertEquals(Color.WHITE, drawn.getPixel(160, 114)); // the captured text box ...
        // Dark text is counted as opaque pixels whose red, green and blue sum below 150, and more
        // than 50 of them are required.
        int[] px = new int[320 * 228];
        drawn.getPixels(px, 0, 320, 0, 0, 320, 228);
        assertTrue(Arrays.stream(px).filter(c -> Color.alpha(c) == 255 && Color.red(c) + Color.green(c) + Color.blue(c) < 150).count() > 50); // ... with dark text
    }

    @Test
    public void saveWritesFrameToDcimAndOpensImageSaveActivity() throws Exception {
        touch(layer(1), 160, 114, 200, 114); // cut-out now at 140..260 x 54..174
        // Saving captures frame_main as a PNG under DCIM/Photo Cutout, then starts
        // ImageSaveActivity for a result with the file path in link_photo_es.
        a.findViewById(R.id.btn_save).performClick();
        TestSupport.idleUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ImageSaveActivity.class.getName(), i.getComponent().getClassName());
        File f = new File(i.getStringExtra("link_photo_es"));
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Photo Cutout"), f.getParentFile());
        assertTrue(f.getName().endsWith(".png"));
        Bitmap b = BitmapFactory.decodeFile(f.getPath());
        assertEquals(320, b.getWidth());
        assertEquals(228, b.getHeight());
        // The moved cut-out's centre, 200,114, shows its inner colour.
        assertEquals(IN, b.getPixel(200, 114));
        assertEquals(OUT, b.getPixel(143, 57)); // no edit frame or controls captured
        assertNotEquals(OUT, b.getPixel(120, 114)); // background where it was
        // ImageSaveActivity, started with the same intent, must show exactly the saved bitmap.
        ImageSaveActivity shown = Robolectric.buildActivity(ImageSaveActivity.class, i).setup().get();
        assertTrue(b.sameAs(((BitmapDrawable) ((ImageView) shown.findViewById(R.id.img_saved)).getDrawable()).getBitmap()));
    }

    @Test
    public void bottomNavigationAndTabsSwitchPanels() {
        ViewGroup nav = a.findViewById(R.id.bottom_navigation_view_linear);
        int[] tabs = {R.id.rl_background, R.id.rl_opacity, R.id.rl_sticker, R.id.rl_text};
        String[] want = {"B", "O", "S", "T"};
        assertEquals("B", panels());
        // The background panel is the start state, and its nav item is drawn in tool_active.
        assertEquals(a.getColor(R.color.tool_active), colour(nav.getChildAt(0)));
        for (int i = 0; i < 3; i++) { // into the text editor and out to each panel, by item and by tab
            // For each i from 0 to 2 there are two round trips: nav item 3 into text then tab i
            // out, and the text tab in then nav item i out; each step must show exactly one
            // expected panel.
            for (View[] by : new View[][]{{nav.getChildAt(3), a.findViewById(tabs[i])}, {a.findViewById(tabs[3]), nav.getChildAt(i)}}) {
                by[0].performClick();
                assertEquals("T", panels());
                by[1].performClick();
                assertEquals(want[i], panels());
            }
        }
        // the active item shows in its own colour, moved by the last tap
        assertEquals(a.getColor(R.color.tool_active), colour(nav.getChildAt(2)));
        assertEquals(a.getColor(R.color.tool_idle), colour(nav.getChildAt(0)));
    }

    private static int colour(View item) {
        // getCurrent resolves a state-dependent background to the drawable now in force, which
        // must be a ColorDrawable.
        return ((ColorDrawable) item.getBackground().getCurrent()).getColor();
    }

    @Test
    public void backPopsFragmentClosesEditorThenNeedsSecondPress() {
        // Tile 0 pushes the online category fragment onto the back stack.
        a.backgroundList.performItemClick(null, 0, 0);
        idle();
        assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());
        // The first back pops that fragment rather than leaving.
        a.onBackPressed();
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
        a.findViewById(R.id.rl_text).performClick();
        // ic_back closes the text editor and returns to the background panel.
        a.findViewById(R.id.ic_back).performClick();
        assertEquals("B", panels());
        assertFalse(a.isFinishing());
        // With nothing to pop, a back press only toasts; after 2100 ms the next press counts as a
        // first one again, and only a second press inside the window finishes the activity.
        a.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
