/*
 * Robolectric tests of CutOutActivity's eraser on a red photo with a blue centre. Helpers start
 * the activity with permissions granted, send touches through the gesture layout, read DrawView's
 * drawing cache as view pixels, and check how the activity finished; for code 3680 the result must
 * also carry an Exception under CUTOUT_EXTRA_RESULT. The tests cover strokes, magic clear, zoom
 * mode, undo and redo order, export through Done, the border frame, the first-launch tips, the
 * chooser, cropping and a refused permission.
 */
package com.belbenor.ut;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.graphics.Color.BLUE;
import static android.graphics.Color.GREEN;
import static android.graphics.Color.RED;
import static android.graphics.Color.alpha;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alexvasilkov.gestures.Settings;
import com.alexvasilkov.gestures.views.interfaces.GestureView;
import com.belbenor.ut.activity.MainActivity;
import com.belbenor.ut.ads.EraserPrefs;
import com.belbenor.ut.firebaseMlKit.vision.CutOutActivity;
import com.belbenor.ut.firebaseMlKit.vision.DrawView;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The eraser. The 160x135 photo fills the 320x270 DrawView at scale 2: blue centre 80..240 x 67..203 in red. */
@RunWith(RobolectricTestRunner.class)
public class CutOutActivityTest {

    static Uri image() throws Exception {
        return TestSupport.image("p.png", 160, 135, RED, BLUE);
    }

    /**
     * With CUTOUT_EXTRA_SOURCE the activity loads the image directly; without it, it opens a
     * chooser, as chooserLoadsGalleryImageOrFinishesOnError shows.
     */
    static Intent photo() throws Exception {
        return new Intent().putExtra("CUTOUT_EXTRA_SOURCE", image());
    }

    static CutOutActivity start(Intent intent) {
        // Granted up front because, as deniedPermissionCancels shows, the activity otherwise asks
        // for them and finishes cancelled on refusal.
        TestSupport.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        return Robolectric.buildActivity(CutOutActivity.class, intent).setup().get();
    }

    static void touch(View v, int action, float x, float y) {
        // Down time and event time 0 and no meta state. dispatchTouchEvent runs the view's full
        // dispatch, so the event reaches its children the way a finger's would.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** A stroke along row y through the gesture layout, as a finger draws. */
    static void stroke(Activity a, int y) {
        // Sent to the gesture layout rather than to DrawView, so zoom mode's handling is part of
        // what the tests check.
        View g = a.findViewById(R.id.gestureView);
        // x 100 to 220 crosses the blue centre; at scale 2 that is photo x 50 to 110.
        touch(g, ACTION_DOWN, 100, y);
        touch(g, ACTION_MOVE, 220, y);
        touch(g, ACTION_UP, 220, y);
    }

    static int px(Activity a, int x, int y) {
        // Coordinates are view pixels of what DrawView drew, cleared strokes included.
        return ((DrawView) a.findViewById(R.id.drawView)).getDrawingCache().getPixel(x, y);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void magic(Activity a) throws Exception {
        click(a, R.id.auto_clear_button);
        // Pixels are read only after the dialog shown during the magic clear has closed.
        TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    static void finished(Activity a, int code) {
        assertTrue(a.isFinishing());
        assertEquals(code, shadowOf(a).getResultCode());
        if (code == 3680) {
            assertTrue(shadowOf(a).getResultIntent().getSerializableExtra("CUTOUT_EXTRA_RESULT") instanceof Exception);
        }
    }

    /** The tip over the screen, or null. */
    static ViewGroup tip(Activity a) {
        ViewGroup c = a.findViewById(android.R.id.content);
        // The content frame's first child is the activity layout. A tip is any later child, and
        // the last one added is returned.
        return c.getChildCount() < 2 ? null : (ViewGroup) c.getChildAt(c.getChildCount() - 1);
    }

    static String tipTitle(Activity a) {
        // The title is the first child of the tip's first child.
        return ((TextView) ((ViewGroup) tip(a).getChildAt(0)).getChildAt(0)).getText().toString();
    }

    @Test
    public void strokeErasesAndUndoRedo() throws Exception {
        CutOutActivity a = start(photo());
        View undo = a.findViewById(R.id.undo), redo = a.findViewById(R.id.redo);
        // Both buttons start disabled while the undo and redo stacks are empty.
        assertFalse(undo.isEnabled() || redo.isEnabled());
        stroke(a, 135);
        // The stroke runs along row 135 across x 160, so that pixel is cleared to alpha 0.
        assertEquals(0, alpha(px(a, 160, 135)));
        assertEquals(BLUE, px(a, 160, 175)); // outside the 50 px brush
        // The stroke went onto history, and redo was emptied.
        assertTrue(undo.isEnabled() && !redo.isEnabled());
        // Undo moves the stroke to the redo stack; onDraw no longer draws it, so blue returns.
        undo.performClick();
        assertEquals(BLUE, px(a, 160, 135));
        assertTrue(!undo.isEnabled() && redo.isEnabled());
        redo.performClick();
        assertEquals(0, alpha(px(a, 160, 135)));
        assertTrue(undo.isEnabled() && !redo.isEnabled());
        View bar = a.findViewById(R.id.strokeBar); // dragged to its end: 150 px
        touch(bar, ACTION_DOWN, bar.getWidth() - 1, 5);
        touch(bar, ACTION_UP, bar.getWidth() - 1, 5);
        // The 150 px brush has a 75 px radius, which reaches row 175, 40 px away; the 50 px
        // brush's 25 px radius did not.
        stroke(a, 135);
        assertEquals(0, alpha(px(a, 160, 175)));
    }

    @Test
    public void magicClearsBackgroundAndUndoBringsPhotoBack() throws Exception {
        CutOutActivity a = start(photo());
        magic(a);
        // The red border at (5, 5) is cleared while the blue centre stays.
        assertEquals(0, alpha(px(a, 5, 5)));
        assertEquals(BLUE, px(a, 160, 135));
        // Magic is stored as a whole-image entry, so undo swaps the earlier photo back in.
        click(a, R.id.undo);
        assertEquals(RED, px(a, 5, 5));
    }

    @Test
    public void zoomStopsErasingUntilManualChosen() throws Exception {
        CutOutActivity a = start(photo());
        View zoom = a.findViewById(R.id.zoom_button), manual = a.findViewById(R.id.manual_clear_button);
        View settings = a.findViewById(R.id.manual_clear_settings_layout);
        Settings s = ((GestureView) a.findViewById(R.id.gestureView)).getController().getSettings();
        // Manual clear is the starting mode, in which the gesture layout neither pans nor zooms.
        assertFalse(s.isPanEnabled() || s.isZoomEnabled());
        zoom.performClick();
        assertTrue(zoom.isActivated() && !manual.isActivated() && !a.findViewById(R.id.auto_clear_button).isActivated());
        assertTrue(s.isPanEnabled() && s.isZoomEnabled());
        assertEquals(View.INVISIBLE, settings.getVisibility());
        // In zoom mode DrawView refuses touches, so the same stroke leaves the pixel blue.
        stroke(a, 135);
        assertEquals(BLUE, px(a, 160, 135));
        manual.performClick();
        assertTrue(manual.isActivated() && !zoom.isActivated());
        assertFalse(s.isPanEnabled() || s.isZoomEnabled());
        assertEquals(View.VISIBLE, settings.getVisibility());
        stroke(a, 135);
        assertEquals(0, alpha(px(a, 160, 135)));
    }

    /** Done: the PNG handed to the editor. */
    static Bitmap export(CutOutActivity a) throws Exception {
        click(a, R.id.done);
        // SaveDrawingTask writes the PNG off the main thread, so the test waits for the editor to
        // be started.
        TestSupport.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // imagePath holds the path of the file that was written.
        return BitmapFactory.decodeFile(next.getStringExtra("imagePath"));
    }

    @Test
    public void doneExportsCutOutToEditor() throws Exception {
        CutOutActivity a = start(photo());
        stroke(a, 135);
        Bitmap png = export(a);
        // The PNG uses view coordinates (320 px wide, as the border test also shows). Row 90 is 45
        // px above the stroke, beyond its 25 px radius, and still inside the blue centre.
        assertEquals(0, alpha(png.getPixel(160, 135)));
        assertEquals(BLUE, png.getPixel(160, 90));
        assertEquals(RED, png.getPixel(5, 5));
    }

    @Test
    public void borderColourFramesExport() throws Exception {
        Bitmap png = export(start(photo().putExtra("CUTOUT_EXTRA_BORDER_COLOR", GREEN)));
        // A 45 px frame on each side: 320 + 2 × 45 = 410.
        assertEquals(320 + 90, png.getWidth());
        assertEquals(GREEN, png.getPixel(10, 10));
        // (205, 180) lies 45 px in from each edge of the frame, so it is image pixel (160, 135),
        // the blue centre.
        assertEquals(BLUE, png.getPixel(45 + 160, 45 + 135));
    }

    @Test
    public void tipsChainOnFirstLaunchAndFromButton() throws Exception {
        CutOutActivity a = start(photo());
        // The tips come in this order, and the first-launch flag stays true while any of them
        // shows.
        for (String title : new String[] {"Magic", "Eraser", "Adjust"}) {
            assertEquals(title, tipTitle(a));
            assertTrue(EraserPrefs.readBoolean(EraserPrefs.firstLaunchKey, true, a));
            // A touch outside the tip moves on to the next tip; after the last one, it removes the
            // tip.
            touch(tip(a), ACTION_DOWN, 1, 1); // outside the tip's box
        }
        assertNull(tip(a));
        // The flag is false once the chain ends, so a second launch shows no tip until the
        // tutorial button restarts it at Magic.
        assertFalse(EraserPrefs.readBoolean(EraserPrefs.firstLaunchKey, true, a));
        CutOutActivity again = start(photo());
        assertNull(tip(again));
        click(again, R.id.tutorial);
        assertEquals("Magic", tipTitle(again));
    }

    @Test
    public void chooserLoadsGalleryImageOrFinishesOnError() throws Exception {
        // one test: FileProvider (in the chooser) keeps the first test's cache dir
        CutOutActivity a = start(new Intent());
        // Started without a source, the activity asks for an image through a chooser for result.
        IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // Until a result arrives, nothing is shown and the pixel is transparent.
        assertEquals(0, alpha(px(a, 160, 135)));
        shadowOf(a).receiveResult(chooser.intent, RESULT_OK, new Intent().setData(image()));
        assertEquals(BLUE, px(a, 160, 135));
        CutOutActivity noPhoto = start(new Intent()); // the camera took no photo
        // RESULT_OK with no data intent makes the activity finish with 3680.
        shadowOf(noPhoto).receiveResult(shadowOf(noPhoto).getNextStartedActivityForResult().intent, RESULT_OK, null);
        finished(noPhoto, 3680);
    }

    /** Runs the cropper started for 203 and hands back its result. */
    static CutOutActivity crop(Uri source) throws Exception {
        // With CUTOUT_EXTRA_CROP the source goes to the cropper first.
        CutOutActivity a = start(new Intent().putExtra("CUTOUT_EXTRA_SOURCE", source).putExtra("CUTOUT_EXTRA_CROP", true));
        IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(203, req.requestCode);
        // Runs the real CropImageActivity until it finishes, then passes its result code and
        // intent back.
        Activity c = Robolectric.buildActivity(CropImageActivity.class, req.intent).setup().get();
        TestSupport.idleUntil(c::isFinishing);
        shadowOf(a).receiveResult(req.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        return a;
    }

    @Test
    public void sourceAndCropResultsLoadFailOrCancel() throws Exception {
        // A text file next to the test image, which cannot be decoded, so the activity finishes
        // with 3680.
        File text = new File(image().getPath() + ".txt"); // a source that is no image
        java.nio.file.Files.writeString(text.toPath(), "not an image");
        finished(start(new Intent().putExtra("CUTOUT_EXTRA_SOURCE", Uri.fromFile(text))), 3680);
        CutOutActivity ok = crop(image());
        assertFalse(ok.isFinishing());
        assertEquals(BLUE, px(ok, 160, 135));
        finished(crop(Uri.fromFile(new File("/missing.png"))), 3680); // cropper's 204
        CutOutActivity a = start(photo().putExtra("CUTOUT_EXTRA_CROP", true));
        // Cancelling the cropper cancels the activity too.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, RESULT_CANCELED, null);
        finished(a, RESULT_CANCELED);
    }

    @Test
    public void deniedPermissionCancels() throws Exception {
        // Built without granting permissions, so the activity asks for them. -1 is
        // PackageManager.PERMISSION_DENIED.
        CutOutActivity a = Robolectric.buildActivity(CutOutActivity.class, new Intent()).setup().get();
        var asked = shadowOf(a).getLastRequestedPermission();
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {-1});
        finished(a, RESULT_CANCELED);
    }

    @Test
    public void undoRedoOverStrokesAndMagicInOrder() throws Exception {
        CutOutActivity a = start(photo());
        // Order of steps: a stroke on row 90 of the photo, then magic, then a stroke on row 180 of
        // the magic result.
        stroke(a, 90);
        magic(a);
        stroke(a, 180);
        assertEquals(0, alpha(px(a, 160, 180)));
        // Undo takes back only the top history entry, so magic's cleared corner stays.
        click(a, R.id.undo); // the later stroke
        assertEquals(BLUE, px(a, 160, 180));
        assertEquals(0, alpha(px(a, 5, 5)));
        click(a, R.id.undo); // the magic: the photo comes back with the first stroke
        assertEquals(RED, px(a, 5, 5));
        // History now holds only the first stroke, with no image entry below it, so onDraw draws
        // it over the restored photo.
        assertEquals(0, alpha(px(a, 160, 90)));
        click(a, R.id.undo);
        assertEquals(BLUE, px(a, 160, 90));
        // The redo stack pops the row 90 stroke, then magic, then the row 180 stroke.
        for (int i = 0; i < 3; i++) click(a, R.id.redo);
        assertEquals(0, alpha(px(a, 5, 5)));
        // The magic bitmap is shown again. The history walk stops at the entry holding the photo,
        // so only the later stroke is drawn over it.
        assertEquals(0, alpha(px(a, 160, 180)));
    }
}
