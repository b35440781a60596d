/*
 * Lets the user cut the background out of a photo. It gets an image from a CUTOUT_EXTRA_SOURCE
 * uri, a CropImage flow or the b.a.a.b_2 helper, shows it in drawView, and offers manual erasing,
 * zoom gestures and an automatic pass with the HMS image segmentation analyzer. handleImageSource
 * asks for storage and then camera permission as needed and runs itself again from
 * onRequestPermissionsResult once a grant arrives. Picked, cropped and chosen images all end in
 * loadBitmap. The auto, manual and zoom buttons work as one exclusive group that switches
 * drawView's action and the gesture settings. Done exports drawView's drawing cache through
 * SaveDrawingTask, while errors and cancellations finish with a result for the calling activity.
 */
package com.belbenor.ut.firebaseMlKit.vision;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alexvasilkov.gestures.views.interfaces.GestureView;
import com.belbenor.ut.R;
import com.belbenor.ut.ads.EraserPrefs;
import com.belbenor.ut.ads.TutorialHints;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.huawei.hms.mlsdk.MLAnalyzerFactory;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationAnalyzer;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationSetting;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.util.Random;

public class CutOutActivity extends AppCompatActivity {

  private static String TAG = "CaptureImageFragment";
  private MLImageSegmentationAnalyzer segmentationAnalyzer;
  private Bitmap foregroundBitmap;
  /**
   * Decoded from imageUri in loadBitmap; segmentation always analyses this original, not the
   * bitmap drawView currently shows after erasing.
   */
  private Bitmap sourceBitmap;

  private GestureView gestureView;
  private DrawView drawView;
  private LinearLayout manualClearSettings;
  /**
   * Read by computeMaxWidth and computeMaxHeight to decide which side of drawView's parent each
   * one measures.
   */
  boolean isLandscape;

  /**
   * Matched in onActivityResult, where only RESULT_OK with this code reads data.getData()
   * directly.
   */
  private int pickImageRequestCode = 2001;
  /**
   * Caches the size of drawView's parent on the first call, taking its height in landscape; a
   * parent not yet measured reports 0, and that 0 then stays cached.
   */
  private Integer computeMaxWidth() {
    if (maxWidth == null) {
      // Computed lazily on first use.
      maxWidth = (isLandscape) ? ((View) drawView.getParent()).getHeight() : ((View) drawView.getParent()).getWidth();
    }
    return maxWidth;
  }
  /**
   * Mirror of computeMaxWidth: the parent's height in portrait and its width in landscape, cached
   * the same way.
   */
  private Integer computeMaxHeight() {
    if (maxHeight == null) {
      // Computed lazily on first use.
      maxHeight = (isLandscape) ? ((View) drawView.getParent()).getWidth() : ((View) drawView.getParent()).getHeight();
    }
    return maxHeight;
  }
    private Pair<Integer, Integer> computeDisplaySize() {
        // Get the display size.
        Integer width = computeMaxWidth();
        Integer height = computeMaxHeight();

        // Landscape needs to swap width and height.
        if (isLandscape) {
            // Swaps without a temporary: width 1080 and height 1920 become 3000 and 1080, then
            // width 1920. With the getters' landscape choice, the pair always ends as the parent's
            // own width and height.
            width = width + height;
            height = width - height;
            width = width - height;
        }

        Log.i(TAG, "height:" + height + ",width:" + width);

        return new Pair<>(width, height);
    }




  private void onRedoClick(View view) {
    redo();
  }

  private void onAutoClearClick(RelativeLayout autoButton, View view) {
    if (!autoButton.isActivated()) {
      if (imageUri == null) {
        Toast.makeText(getApplicationContext(), R.string.please_select_picture, Toast.LENGTH_SHORT).show();
        return;
      }

        // Opened before the asynchronous run; the success path in runAutoSegmentation and
        // showFailure dismiss it.
        showLoadingDialog(CutOutActivity.this);


      // Pushes the bitmap on screen, paired with null in the first slot, onto drawView.history
      // before segmentation replaces it; the success path then enables the undo button.
      drawView.history.push(new Pair<>(null, drawView.currentBitmap));
      runAutoSegmentation();
    }
  }

  /**
   * Zoom, manual and auto form one exclusive group: this activates zoom, clears the other two, and
   * hides the brush settings with INVISIBLE, so the layout keeps their space.
   */
  private void onZoomClick(RelativeLayout zoomButton, RelativeLayout manualButton, RelativeLayout autoButton, View view) {
    if (!zoomButton.isActivated()) {
      drawView.setAction(DrawView.DrawViewAction.ZOOM);
      manualClearSettings.setVisibility(View.INVISIBLE);
      zoomButton.setActivated(true);
      manualButton.setActivated(false);
      autoButton.setActivated(false);
      enableZoomGestures();
    }
  }


  private boolean hasBitmap(Bitmap bitmap) {
    return bitmap != null;
  }

  private void onUndoClick(View view) {
    undo();
  }

  /**
   * Reverse of onZoomClick: shows the brush settings and turns pan, zoom and double tap off on the
   * gesture view.
   */
  private void onManualClearClick(RelativeLayout manualButton, RelativeLayout autoButton, RelativeLayout zoomButton, View view) {
    if (!manualButton.isActivated()) {
      drawView.setAction(DrawView.DrawViewAction.MANUAL_CLEAR);
      manualClearSettings.setVisibility(View.VISIBLE);
      manualButton.setActivated(true);
      autoButton.setActivated(false);
      zoomButton.setActivated(false);
      disableZoomGestures();
    }
  }

  private void onDoneClick(View view) {
    exportCutout();
  }

  /**
   * Null when the caller passed no CUTOUT_EXTRA_SOURCE, which sends handleImageSource down the
   * crop-without-source path or the chooser path.
   */
  private Uri getSourceUri() {
    if (getIntent().hasExtra("CUTOUT_EXTRA_SOURCE")) {
      return getIntent().getParcelableExtra("CUTOUT_EXTRA_SOURCE");
    }

    return null;
  }

  private void handleImageSource() {


    boolean hasStorageWritePermission =
            ContextCompat.checkSelfPermission(
                    CutOutActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
    // Without storage permission nothing else runs; request code 1 is answered in
    // onRequestPermissionsResult, which calls this method again from the top after a grant.
    if (!hasStorageWritePermission) {
      ActivityCompat.requestPermissions(CutOutActivity.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
      return;
    }

    boolean hasCameraPermission =
            ContextCompat.checkSelfPermission(
                    CutOutActivity.this,
                    Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED;
    Uri sourceUri = getSourceUri();
    // Crop mode: a given uri is cropped directly; otherwise CropImage.activity() gets no uri, and
    // camera permission is required first.
    if (getIntent().getBooleanExtra("CUTOUT_EXTRA_CROP", false)) {
      CropImage.ActivityBuilder cropControl;
      if (sourceUri != null) {
        cropControl = CropImage.activity(sourceUri);
      } else {
        if (!hasCameraPermission) {
          ActivityCompat
                  .requestPermissions(CutOutActivity.this, new String[] { Manifest.permission.CAMERA }, 3);
          return;
        }
        cropControl = CropImage.activity();
      }

      cropControl
              .setGuidelines(CropImageView.Guidelines.ON)
              .a(Color.BLACK)
              .a(CutOutActivity.this);
      // The cropped image comes back through the 203 branch of onActivityResult, not through
      // loadBitmap here.
      return;
    }

    if (sourceUri != null) {
      imageUri = getSourceUri();
      loadBitmap();
    } else {
      if (hasCameraPermission) {
        // No explicit branch of onActivityResult matches request code 2, so its result goes to the
        // b.a.a.b_2 handler in the last branch.
        b.a.a.b_2.a(
                CutOutActivity.this,
                getString(R.string.image_chooser_message),
                2);
      } else {
        ActivityCompat
                .requestPermissions(CutOutActivity.this, new String[] { Manifest.permission.CAMERA }, 3);
      }
    }


  }

  private void exportCutout() {

      SaveDrawingTask saveTask = new SaveDrawingTask(CutOutActivity.this);

      // Build the bitmap used to export the resulting cutout + foreground
      if (getIntent().getIntExtra("CUTOUT_EXTRA_BORDER_COLOR", Color.WHITE) != Color.WHITE) {
          saveTask.execute(BitmapUtility.getBorderedBitmap(drawView.getDrawingCache(), getIntent().getIntExtra("CUTOUT_EXTRA_BORDER_COLOR", Color.WHITE), 45));
      } else {
          saveTask.execute(drawView.getDrawingCache());
      }


  }

  /**
   * Allows zoom up to 4x, with an overzoom factor of 2 and no overscroll distance on either axis.
   */
  private void enableZoomGestures() {
    gestureView.getController()
            .getSettings()
            .setMaxZoom(4f)
            .setDoubleTapZoom(-1f)
            .setPanEnabled(true)
            .setZoomEnabled(true)
            .setDoubleTapEnabled(true)
            .setOverscrollDistance(0f, 0f)
            .setOverzoomFactor(2.0f);
  }

  private void disableZoomGestures() {
    gestureView.getController().getSettings().setPanEnabled(false).setZoomEnabled(false).setDoubleTapEnabled(false);
  }

  /**
   * Must run after drawView and gestureView are assigned, since it sets drawView's action and
   * calls disableZoomGestures. The screen starts in manual clear mode.
   */
  private void setupToolButtons() {
    RelativeLayout autoButton = findViewById(R.id.auto_clear_button);
    RelativeLayout manualButton = findViewById(R.id.manual_clear_button);
    RelativeLayout zoomButton = findViewById(R.id.zoom_button);

    // Setup auto clear button
    autoButton.setActivated(false);
    autoButton.setOnClickListener(view -> onAutoClearClick(autoButton, view));

    // Select manual clear button by default
    manualButton.setActivated(true);
    drawView.setAction(DrawView.DrawViewAction.MANUAL_CLEAR);
    manualButton.setOnClickListener(view -> onManualClearClick(manualButton, autoButton, zoomButton, view));

    // Setup zoom button
    zoomButton.setActivated(false);
    disableZoomGestures();
    zoomButton.setOnClickListener(view -> onZoomClick(zoomButton, manualButton, autoButton, view));
  }

  /**
   * Both buttons start disabled; drawView receives them through setButtons, and the segmentation
   * success path enables undo directly.
   */
  private void setupUndoRedo() {
    ImageView undo = findViewById(R.id.undo);
    undo.setEnabled(false);
    undo.setOnClickListener(view -> onUndoClick(view));

    ImageView redo = findViewById(R.id.redo);
    redo.setEnabled(false);
    redo.setOnClickListener((view) -> onRedoClick(view));

    drawView.setButtons(undo, redo);
  }

  private void undo() {
    drawView.undo();
  }

  private void redo() {
    drawView.redo();
  }

  private void runAutoSegmentation() {

    // Setting for analyzer
    MLImageSegmentationSetting setting = new MLImageSegmentationSetting.Factory()
            .setAnalyzerType(0)
            .create();

    // Get analyzer
    if (segmentationAnalyzer == null) {
      this.segmentationAnalyzer = MLAnalyzerFactory.getInstance().getImageSegmentationAnalyzer(setting);
    }

    // The first run's analyzer serves every later run, and onDestroy stops it.
    if (hasBitmap(sourceBitmap)) {

      // Create analyzer frame
      MLFrame frame = new MLFrame.Creator().setBitmap(sourceBitmap).create();

      // Analyze the frame and return result asynchronously
      segmentationAnalyzer.asyncAnalyseFrame(frame).a(new com.huawei.b.a.d_2<MLImageSegmentation>() {
        // The first callback receives the analysis result; a null result is handled like the
        // exception in the second callback, and both go to showFailure.
        @Override
        public void a(MLImageSegmentation mlImageSegmentation) {

                // Success
          if (mlImageSegmentation != null) {
              // Only the foreground is shown; sourceBitmap stays unchanged, so later runs analyse
              // the same original.
              foregroundBitmap = mlImageSegmentation.getForeground();
              drawView.setBitmap(foregroundBitmap);
              drawView.undoButton.setEnabled(true);

              // No null check is needed, because onAutoClearClick, the only caller of this method,
              // creates loadingDialog first.
              loadingDialog.dismiss();


          } else {
              showFailure();
          }
        }


      })
      .a(new com.huawei.b.a.c_2() {
        @Override
        public void a(Exception e) {

                // Failure
            showFailure();
        }
      });


    } else {

      Toast.makeText(getApplicationContext(), R.string.please_select_picture, Toast.LENGTH_SHORT).show();
    }
  }

    private void showFailure() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        Toast.makeText(getApplicationContext(), "Fail", Toast.LENGTH_SHORT).show();
    }

    private void loadBitmap() {
    if (imageUri == null) {
      return;
    }

    drawView.reset();

    // The return value is unused; the call fills and logs the cached maxWidth and maxHeight.
    computeDisplaySize();
    try {
      this.sourceBitmap
              =
              MediaStore.Images.Media.getBitmap(
                      getContentResolver(),
                      imageUri);
    } catch (IOException e) {
      // An IOException leaves sourceBitmap as it was, so after an earlier successful load the
      // previous bitmap is set again below instead of finishing with an error.
      e.printStackTrace();
    }
    if (sourceBitmap == null) {
      // Nothing could be decoded and no earlier image is shown: the caller gets the error.
      finishWithError(new IOException("Cannot decode " + imageUri));
      return;
    }

    Log.i(
            "imageSlicer",
            "resized image size width:"
                    + sourceBitmap.getWidth()
                    + ",height: "
                    + sourceBitmap.getHeight());
    drawView.setBitmap(this.sourceBitmap);
  }


  /**
   * Used once, in onCreate, to pick strokeAlpha.
   */
  Random random = new Random();
  private Integer maxWidth;
  private Integer maxHeight;

  public void showLoadingDialog(Context context) {
      loadingDialog = new LoadingDialog(this);
      loadingDialog.show();
  }
  public class LoadingDialog extends Dialog {

      public Activity activity;


      public LoadingDialog(Activity activity) {
          super(activity);
          this.activity = activity;
      }


      @Override
      protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);


          requestWindowFeature(Window.FEATURE_NO_TITLE);
          getWindow().setBackgroundDrawable(
                  new ColorDrawable(Color.TRANSPARENT));
          setContentView(R.layout.alert_dialog_loading);
          // Because it is not cancelable, back presses and touches outside leave it on screen
          // until dismiss() is called.
          setCancelable(false);
          // Loops the ZoomIn effect on the layout's splash_icon at 700 ms per cycle, repeated 1500
          // times.
          YoYo.with(Techniques.ZoomIn)
                  .duration(700)
                  .repeat(1500)
                  .playOn(findViewById(R.id.splash_icon));
      }
  }

  public LoadingDialog loadingDialog;

  /**
   * Returns to the caller with result code 3680 and the exception stored as a Serializable extra
   * under CUTOUT_EXTRA_RESULT, then finishes.
   */
  void finishWithError(Exception exception) {
    Intent intent = new Intent();
    intent.putExtra("CUTOUT_EXTRA_RESULT", exception);
    setResult(3680, intent);
    finish();
  }


  Uri imageUri;
  public void displayIntro(View view){


    if(EraserPrefs.readBoolean(EraserPrefs.firstLaunchKey,true,this)){
      TutorialHints.showMagicTip(this,view);
    }
  }




  @Override
  public void onActivityResult(int requestCode, int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A non-OK result with pickImageRequestCode is not handled here; it falls through to the final
    // else and the b.a.a.b_2 handler.
    if (requestCode == pickImageRequestCode && resultCode == Activity.RESULT_OK) {
      imageUri = data.getData();
      loadBitmap();
    } else {



      // 203 is the CropImage result code; 204 carries the crop error, and any other result code
      // cancels and finishes.
      if (requestCode == 203) {
        CropImage.ActivityResult result = CropImage.getActivityResult(data);
        if (resultCode ==  RESULT_OK) {
          imageUri = result.b();

          loadBitmap();
        } else if (resultCode == 204) {
          finishWithError(result.getError());


        } else {

          setResult(RESULT_CANCELED);
          finish();
        }
      }else if(requestCode == 4){

        // Request code 4 records INTRO_SHOWN in this activity's own preferences, separate from
        // EraserPrefs, and then starts image sourcing again.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        prefsEditor.putBoolean("INTRO_SHOWN", true);
        prefsEditor.apply();

        handleImageSource();
      }else {

      b.a.a.b_2.a(requestCode, resultCode, data, this, new b.a.a.a_2() {
        @Override
        public void a(b.a.a.b_2.b_3 source, int requestCode) {
          // This two-argument overload ends with a cancelled result; for the CAMERA source it
          // first deletes the File that b.a.a.b_2.a(this) returns, if that is non-null.
          if (source == b.a.a.b_2.b_3.CAMERA) {
            File photoFile = b.a.a.b_2.a(CutOutActivity.this);
            if (photoFile != null) photoFile.delete();
          }
          setResult(RESULT_CANCELED);
          finish();
        }

        @Override
        public void a(File imageFile, b.a.a.b_2.b_3 source, int requestCode) {
          // Turns the file into a file: uri through File.toURI, so loadBitmap decodes it through
          // the content resolver like any picked uri.
          imageUri = Uri.parse(imageFile.toURI().toString());

          loadBitmap();
        }

        @Override
        public void a(
          Exception error,
          b.a.a.b_2.b_3 source,
          int requestCode) {
          finishWithError(error);
        }
      });
    }
    }
  }





  @Override
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_photo_edit);
    FrameLayout frameLayout = findViewById(R.id.drawViewLayout);
    if (Build.VERSION.SDK_INT <
            Build.VERSION_CODES.JELLY_BEAN) {
      frameLayout.setBackgroundDrawable(
              e.a.a.a_2.a());
    } else {
      frameLayout.setBackground(e.a.a.a_2.a());
    }


    SeekBar strokeBar = findViewById(R.id.strokeBar);
    // The stroke range is 0 to 150, starting at 50, which becomes drawView's first stroke width.
    strokeBar.setMax(150);
    strokeBar.setProgress(50);


    gestureView = findViewById(R.id.gestureView);
    drawView = findViewById(R.id.drawView);

    // exportCutout reads the drawing cache enabled here through getDrawingCache.
    drawView.setDrawingCacheEnabled(true);
    drawView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

    // Setup drawing tools
    drawView.setDrawingCacheEnabled(true);
    drawView.setStrokeWidth(strokeBar.getProgress());

    strokeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      // The stroke width changes only when the user lets go of the bar, not on each progress
      // change.
      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
          drawView.setStrokeWidth(seekBar.getProgress());
      }
    });

    manualClearSettings = findViewById(R.id.manual_clear_settings_layout);

    // Undo/redo
    setupUndoRedo();

    // Toolbar buttons (auto, manual, zoom)
    setupToolButtons();

    // Done button
    Button done = findViewById(R.id.done);
    done.setOnClickListener(view -> onDoneClick(view));

    // Setup bitmap using source uri that was provided in the intent
    handleImageSource();

    this.isLandscape =
            getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;


    // Random.nextInt(15) gives 0 to 14, so strokeAlpha falls between 65 and 79.
    strokeAlpha = random.nextInt(15) +65;

    // Shows the tips only while firstLaunchKey is unset or true; the tutorial button below shows
    // them every time it is tapped.
    displayIntro(getWindow().getDecorView().getRootView());

    findViewById(R.id.tutorial).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        TutorialHints.showMagicTip(CutOutActivity.this, getWindow().getDecorView().getRootView());
      }
    });
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (segmentationAnalyzer != null) {
      try {
        // stop() may throw an IOException, which is only logged, so the rest of the teardown still
        // runs.
        segmentationAnalyzer.stop();
      } catch (IOException e) {
        Log.e(TAG, "Stop analyzer failed: " + e.getMessage());
      }
    }

    imageUri = null;
    if (drawView != null) {
      drawView.reset();
      drawView = null;
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // Go back to the app that created us
        setResult(RESULT_CANCELED);
        finish();
        return true;
      default:
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    // Only the first grant is checked, whatever the request code; an empty array, as from an
    // interrupted request, cancels and finishes.
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      // Running from the top checks storage again and then camera, so each grant moves the flow
      // one step further.
      handleImageSource();
    } else {


      setResult(RESULT_CANCELED);
      finish();

    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saves the uri and whichever cached sizes exist; maxWidth and maxHeight are skipped while
    // still null.
    outState.putParcelable("KEY_IMAGE_URI", imageUri);
    if (maxWidth != null) {
      outState.putInt("KEY_IMAGE_MAX_WIDTH", maxWidth);
    }
    if (maxHeight != null) {
      outState.putInt("KEY_IMAGE_MAX_HEIGHT", maxHeight);
    }
  }
  int strokeAlpha;

}
