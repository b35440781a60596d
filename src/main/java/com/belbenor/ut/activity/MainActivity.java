/*
 * Builds a photo composition: the base picture sits in mainImage, and the image passed in the
 * "imagePath" extra, each picked sticker and each rendered text become StickerView layers added to
 * mainFrame and tracked in layerViews. Four tabs, mirrored by the bottom navigation, switch
 * between background thumbnails, an opacity bar for the selected layer, sticker thumbnails and a
 * text editor whose preview nameText is styled by color, shadow, size, font and gravity controls.
 * The static activeEditView marks the layer in edit mode, and every selection path moves that
 * mark. Save draws mainFrame into a PNG under DCIM on an AsyncTask, while the editor's Done draws
 * nameText into a fixed temporary PNG, reads it back and adds it as a layer. onCreate must call
 * bindViews before the listener setup, because every handler uses the views it fills.
 */
package com.belbenor.ut.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belbenor.ut.MyApplication;
import com.belbenor.ut.R;
import com.belbenor.ut.View.HorizontalListView;
import com.belbenor.ut.View.StickerView;
import com.belbenor.ut.View.TextLayerView;
import com.belbenor.ut.background.BackgroundCatFragment;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.gauravk.bubblenavigation.BubbleNavigationLinearView;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The activity also stores itself in the static instance field during onCreate, so getInstance
 * returns null until then and keeps returning this object after it is destroyed.
 */
public class MainActivity extends androidx.appcompat.app.AppCompatActivity {

	/* COMMON VIEW */
	RelativeLayout mainDialog;

	/* SAVE BUTTON */
	ImageView saveButton;

	/* EDIT DIALOG */
	RelativeLayout editDialog;
	TextView nameText;
	EditText nameEdit;
	ImageView backButton;	//back from edit to preview

	FrameLayout textFrame;
	ImageView colorButton;
	ImageView shadowButton;
	ImageView gravityButton;
	ImageView doneButton;

	SeekBar sizeSeekBar;
	SeekBar shadowBlurSeekBar;
	SeekBar shadowXSeekBar;
	SeekBar shadowYSeekBar;

    /* VIEW */
    public LoadingDialog loadingDialog;
    public HorizontalListView backgroundList;
    public HorizontalListView stickerList;
    public HorizontalListView fontList;
    ImageView mainImage;
    BubbleNavigationLinearView bottomNavigation;
	/* SINGLETON */
    public static MainActivity instance;

	/**
	 * Parent of every sticker layer. Save draws this view and nothing outside it, so only what is
	 * added here ends up in the saved image.
	 */
	private RelativeLayout mainFrame;
	/* DATA */
	public static StickerView activeEditView;
	/**
	 * The selection code here turns this view's edit mode off before another sticker is marked, so
	 * the sticker layer and this text layer are not both left in edit mode by this class.
	 */
	public static TextLayerView secondaryEditView;
    /* OTHERS */
    static int screenWidth;
    /**
     * screenWidth and screenHeight are written once in onCreate from the default display and are
     * not read anywhere in this class.
     */
    static int screenHeight;
    /**
     * Its progress becomes the alpha of activeEditView, divided by 100.
     */
    SeekBar opacitySeekBar;
	/**
	 * Starts as the initial text color and is the color every picker dialog opens with. Only the
	 * text picker updates it.
	 */
	int textColor = 0xFFAC3342;
	/**
	 * The four shadow values are shared by the shadow color picker and the three shadow seek bars.
	 * Each of them rebuilds the whole shadow layer from all four values, so changing one keeps the
	 * other three.
	 */
	private int shadowColor = Color.BLACK;
	private int shadowDx = 5;
	private int shadowDy = 5;
	private int shadowRadius = 3;
	/**
	 * When true, the next onResume reads the temporary text PNG back in as a new layer and then
	 * clears the flag. The same reset happens when the flag is already false.
	 */
	public static boolean pendingTextSave = false;
	/**
	 * Filesystem path of the last cropped gallery image, resolved from the crop result's Uri.
	 */
	private String croppedImagePath;
	/**
	 * Written on the background thread by whichever save task ran last and read in its
	 * onPostExecute. An empty string means the write failed.
	 */
	private String savedImagePath = "";
    /**
     * Set by the first back press and cleared by a Handler 2000 ms later, so only a second press
     * inside that window closes the screen.
     */
    boolean exitArmed = false;
    /**
     * Every sticker layer added to mainFrame is appended here, and a rejected layer from
     * insertStickerLayer is removed again.
     */
    private ArrayList<View> layerViews;
    /**
     * Kept in a field so the anonymous client's callbacks can reach the connection that created
     * them. Each scanMediaFile call replaces it.
     */
    MediaScannerConnection mediaScanner;

	String imagePath;
	/**
	 * The four tab containers. highlightTab paints the one passed first as the active tab.
	 */
	RelativeLayout backgroundTab;
	RelativeLayout opacityTab;
	RelativeLayout stickerTab;
	RelativeLayout textTab;

	/* ADAPTER */
	private BaseAdapter backgroundAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			// 63 cells: positions 0 to 2 are action tiles, and positions 3 to 62 are background
			// thumbnails named b3 to b62.
			return 63;
		}

		@Override
		public Object getItem(int position) {
			// Items carry no data and no id, so the click listeners in setupListeners work from
			// the position alone.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			// A new item view is inflated and its asset decoded on every call; convertView is not reused.
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewitem_square, null);
			ImageView imageView = itemView.findViewById(R.id.imageFrame);
			// The first three cells show fixed action icons whose meaning is set by the matching
			// position checks in setupListeners (category screen, gallery, color picker).
			if (pos == 0) {
				imageView.setImageResource(R.drawable.download);
			} else if (pos == 1) {
				imageView.setImageResource(R.drawable.select_gallery);
			} else if (pos == 2) {
				imageView.setImageResource(R.drawable.select_color);
			} else {
				// Position 10, for example, shows "ThumbBackground/b10.jpg", and clicking it loads
				// the full "Background/b10.jpg". A missing asset leaves the cell empty, because
				// loadAssetBitmap returns null.
				imageView.setImageBitmap(loadAssetBitmap(MainActivity.this, "ThumbBackground/b" + pos + ".jpg"));
				imageView.setId(pos);
			}
			return itemView;


		}
	};
	private BaseAdapter stickerAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			// Thumbnails sticker_0 to sticker_186. The click listener loads the same file as the
			// new layer's bitmap.
			return 187;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewitem_square, null);
			ImageView imageView = itemView.findViewById(R.id.imageFrame);
			CardView cardView = itemView.findViewById(R.id.cardview);
			// Uses a grey card behind the transparent PNG stickers, and CENTER_INSIDE so each one
			// fits whole inside the square cell.
			cardView.setCardBackgroundColor(getResources().getColor(R.color.grey_8b8b8b));
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView.setImageBitmap(loadAssetBitmap(MainActivity.this, "Sticker/sticker_" + pos + ".png"));
			imageView.setId(pos);

			return itemView;
		}
	};
	private BaseAdapter fontAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			// Thumbnails font_0 to font_37. The typeface each position loads is chosen in
			// setupListeners.
			return 38;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.font_adapter, null);
			ImageView imageView = itemView.findViewById(R.id.imageFrame);
			imageView.setImageBitmap(loadAssetBitmap(MainActivity.this, "ThumbFrame/font_" + pos + ".png"));
			imageView.setId(pos);
			return itemView;
		}
	};

    /**
     * Decodes the full image behind the Uri. On IOException it returns a 1x1 ARGB bitmap instead
     * of null, so callers always get a bitmap they can add as a layer.
     */
    private Bitmap loadBitmapFromUri(Context context, Uri uri) {
        try {
            return MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }

	/**
	 * Decodes one file from the APK assets, e.g. "Sticker/sticker_5.png". A missing file gives
	 * null, and a file BitmapFactory cannot decode also gives null. The try-with-resources closes
	 * the stream in both cases.
	 */
	public static Bitmap loadAssetBitmap(Context context, String filePath) {

		try (InputStream in = context.getAssets().open(filePath)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
        }
        return null;
	}

	/**
	 * Draws the view into a new bitmap the size of its current width and height. The view must
	 * already be laid out, because Bitmap.createBitmap rejects a zero width or height.
	 */
	public static Bitmap captureViewBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		// With no background drawable the canvas is filled white first, so transparent parts of
		// the view come out white in the PNG.
		Drawable bgDrawable = view.getBackground();
		if (bgDrawable != null) {
			bgDrawable.draw(canvas);
		} else {
			canvas.drawColor(Color.WHITE);
		}
		view.draw(canvas);
		return bitmap;

	}

	/**
	 * Turns edit mode off on the current sticker and the text layer, then puts the new one into
	 * edit mode. selected must not be null, because it is dereferenced at once.
	 */
	private void setActiveStickerView(StickerView selected) {
		if (activeEditView != null) {
			activeEditView.setInEdit(false);
		}
		if (secondaryEditView != null) {
			secondaryEditView.setInEdit(false);
		}
		activeEditView = selected;
		activeEditView.setInEdit(true);
	}

	/**
	 * Adds a sticker layer that cannot be removed through the reject callback. onCreate uses it
	 * for the incoming image. The bitmap is also stored as the view's tag.
	 */
	private void addStickerLayer(Bitmap bmp) {

		final StickerView view = new StickerView(this);
		view.setImageBitmap(bmp);
		view.setTag(bmp);
		view.setOperationListener(new StickerView.StickerListener() {
			// Unlike insertStickerLayer, a reject here only shows a toast, and the layer stays in
			// mainFrame and layerViews.
			@Override
			public void onRejected() {
				Toast.makeText(getApplicationContext(), "Not me >.<", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSelected(StickerView imageSticker) {
				if (secondaryEditView != null) {
					secondaryEditView.setInEdit(false);
				}
				// activeEditView is read before the null check that setActiveStickerView has, so a
				// selection needs a layer to have been activated already.
				activeEditView.setInEdit(false);
				activeEditView = imageSticker;
				activeEditView.setInEdit(true);
			}

			@Override
			public void onDuplicate(StickerView imageSticker) {
				// The copy is built by insertStickerLayer from the same Bitmap object, so it can
				// be rejected even though the original cannot.
				MainActivity.this.insertStickerLayer(bmp);
			}
		});

		// Each layer fills mainFrame, and StickerView positions its bitmap inside that area.
		// Layers added later are drawn over earlier ones.
		mainFrame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		layerViews.add(view);
		setActiveStickerView(view);
	}

	/**
	 * Adds a removable sticker layer and selects it. Used for stickers picked from the list, for
	 * duplicates and for rendered text read back from the temporary file.
	 */
	private void insertStickerLayer(Bitmap bmp) {

		final StickerView view = new StickerView(this);
		view.setImageBitmap(bmp);
		view.setOperationListener(new StickerView.StickerListener() {
			@Override
			public void onRejected() {
				// Rejecting drops the layer from both layerViews and the view tree, so it appears
				// neither on screen nor in a later save.
				layerViews.remove(view);
				mainFrame.removeView(view);
			}

			@Override
			public void onSelected(StickerView imageSticker) {
				if (secondaryEditView != null) {
					secondaryEditView.setInEdit(false);
				}
				activeEditView.setInEdit(false);
				activeEditView = imageSticker;
				activeEditView.setInEdit(true);
			}

			@Override
			public void onDuplicate(StickerView imageSticker) {
				MainActivity.this.insertStickerLayer(bmp);
			}
		});

		mainFrame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		layerViews.add(view);
		setActiveStickerView(view);
	}

	public static MainActivity getInstance() {
		return instance;
	}

	/**
	 * Fills the view fields from main_activity and sets the editor's starting values. It must run
	 * before setupListeners and the other listener code in onCreate, which use these fields.
	 */
	private void bindViews() {
		this.bottomNavigation = findViewById(R.id.bottom_navigation_view_linear);
		backgroundList = findViewById(R.id.listview);
		stickerList = findViewById(R.id.listSticker);
		fontList = findViewById(R.id.text_listview);
		mainFrame = findViewById(R.id.frame_main);
		nameText = findViewById(R.id.txt_name);
		nameEdit = findViewById(R.id.edit_name);
		colorButton = findViewById(R.id.btn_color);
		shadowButton = findViewById(R.id.btn_shadow);
		gravityButton = findViewById(R.id.btn_gravity);
		doneButton = findViewById(R.id.btn_done);
		saveButton = findViewById(R.id.btn_save);
		backButton = findViewById(R.id.ic_back);

		shadowXSeekBar = findViewById(R.id.seekbar_shadox);
		shadowYSeekBar = findViewById(R.id.seekbar_shadowy);
		shadowBlurSeekBar = findViewById(R.id.seekbar_shadow);
		sizeSeekBar = findViewById(R.id.seekbar_size);
		opacitySeekBar = findViewById(R.id.seek_brightness);
		mainDialog = findViewById(R.id.main_dialog);
		editDialog = findViewById(R.id.edit_dialog);
		textFrame = findViewById(R.id.rl_txt);

		textTab = findViewById(R.id.rl_text);
		backgroundTab = findViewById(R.id.rl_background);
		opacityTab = findViewById(R.id.rl_opacity);
		stickerTab = findViewById(R.id.rl_sticker);

		// The preview starts at 30 sp, black and centered. The size seek bar's starting progress
		// of 70 does not change this, because no listener is attached yet.
		nameText.setTextSize(30f);
		nameText.setTextColor(Color.BLACK);
		nameText.setGravity(Gravity.CENTER);
		// These setProgress calls run before the listeners exist, so they only position the
		// thumbs. The first time a user moves a bar, its value replaces the matching style on
		// nameText.
		sizeSeekBar.setMax(200);
		sizeSeekBar.setProgress(70);
		shadowBlurSeekBar.setMax(20);
		shadowBlurSeekBar.setProgress(3);
		shadowXSeekBar.setMax(30);
		// The shadow bars map progress 0..30 to offsets -15..15 (progress minus 15), so 17 stands
		// for an offset of 2.
		shadowXSeekBar.setProgress(15 + 2);
		shadowYSeekBar.setMax(30);
		shadowYSeekBar.setProgress(15 + 2);
	}

    /**
     * Reads the "_data" column of the content Uri to get a filesystem path. When the resolver
     * returns no cursor, the Uri's own path is used instead, e.g. for a file Uri.
     */
    public String getRealPathFromUri(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        // Reads the first row only, and the column lookup throws if the query has no "_data"
        // column.
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
        cursor.close();
        return path;
    }

	/**
	 * Replaces the loadingDialog field with a new dialog each time, and ShareImageTask later
	 * dismisses whatever the field then holds.
	 */
	public void showLoadingDialog(Context context) {
		loadingDialog = new LoadingDialog(this);
		loadingDialog.show();
	}

	public void setMainImage(Bitmap bitmap) {
		mainImage.setImageBitmap(bitmap);
	}

	/**
	 * Paints the first tab green and the other three in colorPrimary. Callers pass the tab they
	 * activate first, in any order for the rest.
	 */
	public void highlightTab(RelativeLayout first, RelativeLayout second, RelativeLayout third, RelativeLayout fourth) {
		first.setBackgroundColor(getResources().getColor(android.R.color.holo_green_light));
		second.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
		third.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
		fourth.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
	}

	/**
	 * Uses the fragment's class name as both back stack name and tag. popBackStackImmediate with
	 * flags 0 pops everything above an existing entry of that name and returns true, in which case
	 * nothing new is added.
	 */
	public void showFragment(androidx.fragment.app.Fragment fragment, String tag) {
        String backStateName = fragment.getClass().getName();
        FragmentManager manager = getSupportFragmentManager();
        // Tapping the background category tile twice therefore reuses the entry already on the
        // stack instead of stacking a second copy of the same fragment class.
        if (!manager.popBackStackImmediate(backStateName, 0) && manager.findFragmentByTag(backStateName) == null) {
            FragmentTransaction transaction = manager.beginTransaction();
			transaction.add(R.id.container, fragment, backStateName);
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			transaction.addToBackStack(backStateName);
			transaction.commit();
        }
    }

    /**
     * Asks the media scanner to index a newly written file, so it shows up in gallery apps. The
     * scan starts only once the connection reports that it is connected, and the connection is
     * closed when the scan completes.
     */
    public void scanMediaFile(final String path) {

		mediaScanner = new MediaScannerConnection(this, new MediaScannerConnection.MediaScannerConnectionClient() {
			@Override
			public void onMediaScannerConnected() {
				mediaScanner.scanFile(path, null);
				Log.i("msClient obj", "connection established");
			}

			@Override
			public void onScanCompleted(String path, Uri uri) {
				mediaScanner.disconnect();
				Log.i("msClient obj", "scan completed");
			}
		});
		mediaScanner.connect();
	}

	/**
	 * Sets a plain color background: the dialog starts at textColor, and on OK the image bitmap is
	 * cleared so the background color of mainImage shows through.
	 */
	void openBackgroundColorPicker(boolean alphaSupport) {
		yuku.ambilwarna.AmbilWarnaDialog colorPicker = new yuku.ambilwarna.AmbilWarnaDialog(this, textColor, alphaSupport, new yuku.ambilwarna.AmbilWarnaDialog.OnAmbilWarnaListener() {
			@Override
			public void onCancel(yuku.ambilwarna.AmbilWarnaDialog dialog) {
			}

			@Override
			public void onOk(yuku.ambilwarna.AmbilWarnaDialog dialog, int color) {
				// The round trip through a hex string gives back the same ARGB value. For example,
				// 0xFFAC3342 formats as "#ffac3342", and parseColor turns that back into the same
				// int.
				String colorString = String.format("#%08x", color);
				mainImage.setImageBitmap(null);
				mainImage.setBackgroundColor(Color.parseColor(colorString));

			}
		});
		colorPicker.show();
	}

    /**
     * Writes the bitmap as a lossless PNG to one fixed file in the external storage root,
     * overwriting the previous one, and returns its path, or "" on any failure. Callers test for
     * "" to detect failure.
     */
    public String saveTempBitmap(Bitmap bitmap) {
        // ShareImageTask and onResume decode this same path, so the name must stay in step with
        // those two reads.
        File photo = new File(Environment.getExternalStorageDirectory(), "/temporary_new_cut_out_text_demo.png");
        try {
            FileOutputStream fos = new FileOutputStream(photo);
            try (fos) {
                bitmap.compress(CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                scanMediaFile(photo.toString());
                return photo.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            return "";
        }
    }

    void openShadowColorPicker(boolean alphaSupport) {
		yuku.ambilwarna.AmbilWarnaDialog colorPicker = new yuku.ambilwarna.AmbilWarnaDialog(this, textColor, alphaSupport, new yuku.ambilwarna.AmbilWarnaDialog.OnAmbilWarnaListener() {
			@Override
			public void onCancel(yuku.ambilwarna.AmbilWarnaDialog dialog) {
			}

			@Override
			public void onOk(yuku.ambilwarna.AmbilWarnaDialog dialog, int color) {
				String colorString = String.format("#%08x", color);
				// The new color goes into the shared shadowColor, and the layer is rebuilt with
				// the current radius and offsets.
				shadowColor = Color.parseColor(colorString);
				nameText.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);

			}
		});
		colorPicker.show();
	}
    /**
     * Saves under DCIM/<app_name>, creating the folder if needed, and returns the new file's path
     * or "" on failure. The file is scanned so it appears in the gallery.
     */
    public String saveBitmapToGallery(Bitmap bitmap) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(System.currentTimeMillis()));
        File myDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/" + getString(R.string.app_name));
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        try {
            // createTempFile adds random digits after the yyyyMMdd_HHmmss prefix, so two saves
            // within the same second still get different file names.
            File temp = File.createTempFile(timeStamp, ".png", myDir);
            FileOutputStream fos = new FileOutputStream(temp);
            try (fos) {
                bitmap.compress(CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                this.scanMediaFile(temp.toString());
                return temp.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        } catch (IOException e2) {
            e2.printStackTrace();
            return "";
        }
    }

    void openTextColorPicker(boolean alphaSupport) {
		yuku.ambilwarna.AmbilWarnaDialog colorPicker = new yuku.ambilwarna.AmbilWarnaDialog(this, textColor, alphaSupport, new yuku.ambilwarna.AmbilWarnaDialog.OnAmbilWarnaListener() {
			@Override
			public void onCancel(yuku.ambilwarna.AmbilWarnaDialog dialog) {
			}

			@Override
			public void onOk(yuku.ambilwarna.AmbilWarnaDialog dialog, int color) {
				// Stored in textColor so the next picker of any kind opens at the latest text
				// color.
				textColor = color;
				String colorString = String.format("#%08x", color);
				nameText.setTextColor(Color.parseColor(colorString));

			}
		});
		colorPicker.show();
	}

	public void popAllFragments() {
        FragmentManager fm = getSupportFragmentManager();
        // Calls popBackStack() one time fewer than getBackStackEntryCount() reports, so nothing runs when it is 0 or 1.
        for (int i = 0; i < fm.getBackStackEntryCount() - 1; i++) {
            fm.popBackStack();
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 comes from pickImageFromGallery. The picked image is not shown directly:
		// its Uri is handed to the CropImage builder first.
		if (resultCode == RESULT_OK && requestCode == 1) {
			Uri selectedImageUri = data.getData();
			Log.d("URI VAL", "selectedImageUri = " + selectedImageUri.toString());
            CropImage.activity(selectedImageUri).a(1, 1).setGuidelines(CropImageView.Guidelines.ON).a( this);
        }


		// result of the crop screen
		if (requestCode == 203) {
			// This check is separate from the one above, so both run for every result. Only the
			// crop result's Uri is used to set the image.
			CropImage.ActivityResult result = CropImage.getActivityResult(data);
			if (resultCode == RESULT_OK) {
                croppedImagePath = getRealPathFromUri(result.b());
                // Every crop is shown at 600x600 with filtering off. A 1200x900 crop, for
                // instance, is stretched to a square.
                this.mainImage.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(croppedImagePath), 600, 600, false));
            } else if (resultCode == 204) {
                result.getError();
            }
        }


	}

	@Override
	public void onBackPressed() {
		// When the back stack count is above zero the default back handling takes precedence over the edit dialog
		// and the exit prompt.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			super.onBackPressed();
			return;
		}

		// An open text editor is closed first, which restores the main panel and the save button
		// and marks the background tab active.
		if (editDialog.getVisibility() == View.VISIBLE) {
			editDialog.setVisibility(View.GONE);
			mainDialog.setVisibility(View.VISIBLE);
			saveButton.setVisibility(View.VISIBLE);
			highlightTab(backgroundTab, opacityTab, stickerTab, textTab);
			return;
		}

		if (exitArmed) {
			super.onBackPressed();
			return;
		}

		// First press with nothing to close: arm the exit, show a toast and disarm after 2000 ms.
		exitArmed = true;
		Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				exitArmed = false;
			}
		}, 2 * 1000);
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // Published before anything else so other classes calling getInstance during setup see
        // this activity.
        instance = this;
        bindViews();
        Intent intent = getIntent();
        imagePath = intent.getStringExtra("imagePath");
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        // Must exist before addStickerLayer below, which appends the first layer to it.
        layerViews = new ArrayList<>();
        mainImage = findViewById(R.id.img_main);
        // Default base background until the user picks another one.
        mainImage.setImageBitmap(loadAssetBitmap(this, "Background/b8.jpg"));
        // Tapping the base image takes the selected sticker out of edit mode without selecting any
        // other layer.
        mainImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activeEditView != null) {
                    activeEditView.setInEdit(false);
                }
            }
        });
        // The "imagePath" extra is first read as a file path. If that fails, it is parsed as a Uri
        // string, and if that fails too, loadBitmapFromUri adds a 1x1 layer so there is always a
        // first layer.
        try {
            Bitmap inImage = Media.getBitmap(getContentResolver(), Uri.fromFile(new File(imagePath)));

            this.addStickerLayer(inImage);
        } catch (IOException e) {
            e.printStackTrace();
            this.addStickerLayer(loadBitmapFromUri(this, Uri.parse(imagePath)));
        }


        setupListeners();

        bottomNavigation.setNavigationChangeListener(new com.gauravk.bubblenavigation.a.a_2() {
            @Override
            public void a(View view, int position) {
                // Positions 0 to 2 switch the same panels as the background, opacity and sticker
                // tab clicks, and position 3 opens the text editor. Unlike the tab clicks, none of
                // them calls highlightTab.
                if (position == 0) {
                    MainActivity.this.hideEditDialog();
                    MainActivity.this.backgroundList.setVisibility(View.VISIBLE);
                    MainActivity.this.stickerList.setVisibility(View.GONE);
                    opacitySeekBar.setVisibility(View.GONE);
                } else if (position == 1) {
                    hideEditDialog();
                    backgroundList.setVisibility(View.GONE);
                    stickerList.setVisibility(View.GONE);
                    opacitySeekBar.setVisibility(View.VISIBLE);
                } else if (position == 2) {
                    MainActivity.this.hideEditDialog();
                    MainActivity.this.backgroundList.setVisibility(View.GONE);
                    MainActivity.this.stickerList.setVisibility(View.VISIBLE);
                    opacitySeekBar.setVisibility(View.GONE);
                } else if (position == 3) {
                    MainActivity.this.editDialog.setVisibility(View.VISIBLE);
                    MainActivity.this.mainDialog.setVisibility(View.GONE);
                    MainActivity.this.saveButton.setVisibility(View.GONE);
                }
            }
        });

		// Starts with font_ori_0.ttf, the same file the font list loads for position 0.
		nameText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/font_ori_0.ttf"));
		// The preview's starting shadow has radius 0 and offset 5,5. The shadow fields above hold
		// radius 3, so the first shadow control that is touched also brings in that radius.
		nameText.setShadowLayer(0, 5, 5, Color.BLACK);
		nameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Mirrors the whole field into the preview on every change, so the preview always
				// matches the EditText.
				nameText.setText(nameEdit.getText());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}


		});
		sizeSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress is used directly as the size in sp, from 0 to the bar's maximum of 200.
				nameText.setTextSize(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		shadowBlurSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				shadowRadius = progress;
				nameText.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		shadowXSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// E.g. progress 0 gives -15 and progress 30 gives 15. Vertical uses the same
				// mapping below.
				shadowDx = progress - 15;
				nameText.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		shadowYSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				shadowDy = progress - 15;
				nameText.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		opacitySeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// E.g. progress 50 sets alpha 0.5. Only the layer currently in activeEditView
				// changes, and the call needs one to exist.
				activeEditView.setAlpha(progress / 100f);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		colorButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openTextColorPicker(true);
			}
		});
		shadowButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openShadowColorPicker(true);
			}
		});
		gravityButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showGravityDialog();
			}
		});
		doneButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the text preview is drawn. shareAfterSave is false, so the task's
				// onPostExecute always reads the temp PNG back and adds it as a new sticker layer.
				new ShareImageTask(captureViewBitmap(nameText), false).execute();

				final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
				SharedPreferences.Editor editor = settings.edit();
				// Sets this boolean preference to true, and onResume sets it back to false after
				// it adds a pending text layer.
				editor.putBoolean("com.demo.cutout.bubble_id.true", true);
				editor.apply();

				editDialog.setVisibility(View.GONE);
				mainDialog.setVisibility(View.VISIBLE);
				saveButton.setVisibility(View.VISIBLE);
				highlightTab(backgroundTab, opacityTab, stickerTab, textTab);
			}
		});
		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selection is cleared first so the captured mainFrame shows the sticker out
				// of edit mode.
				if (activeEditView != null) {
					activeEditView.setInEdit(false);
				}

				// shareAfterSave is false, so the task always opens ImageSaveActivity with the
				// saved path when it finishes.
				new SaveImageTask(captureViewBitmap(mainFrame), false).execute();
			}
		});

		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		backgroundTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideEditDialog();
				backgroundList.setVisibility(View.VISIBLE);
				stickerList.setVisibility(View.GONE);
				opacitySeekBar.setVisibility(View.GONE);
				// The opacity bar below acts on whichever layer is selected at that moment.
				highlightTab(backgroundTab, opacityTab, stickerTab, textTab);
			}
		});
		opacityTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideEditDialog();
				backgroundList.setVisibility(View.GONE);
				stickerList.setVisibility(View.GONE);
				opacitySeekBar.setVisibility(View.VISIBLE);
				highlightTab(opacityTab, backgroundTab, stickerTab, textTab);
			}
		});
		stickerTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideEditDialog();
				backgroundList.setVisibility(View.GONE);
				stickerList.setVisibility(View.VISIBLE);
				opacitySeekBar.setVisibility(View.GONE);
				highlightTab(stickerTab, opacityTab, backgroundTab, textTab);
			}
		});
		textTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editDialog.setVisibility(View.VISIBLE);
				mainDialog.setVisibility(View.GONE);
				saveButton.setVisibility(View.GONE);
				highlightTab(textTab, stickerTab, opacityTab, backgroundTab);
			}
		});

		// Simulated click so the screen opens on the background panel with its tab highlighted.
		backgroundTab.performClick();



		/* BANNER ADS */
        TextView tvBanner=findViewById(R.id.tv_banner_loading);
        FrameLayout frameBannerAd=findViewById(R.id.ad_view_container);
        // The banner is loaded into ad_view_container, and tv_banner_loading is passed along with
        // it.
        MyApplication.getInstance().adsManager.showBanner(MainActivity.this,frameBannerAd,tvBanner);


    }

	/**
	 * Any exception, including one from decoding or adding the pending text layer, is caught and
	 * ignored, so resuming never fails here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


			if (pendingTextSave) {
				Bitmap inImage = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/temporary_new_cut_out_text_demo.png");
				MainActivity.this.insertStickerLayer(inImage);

				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putBoolean("com.demo.cutout.bubble_id.true", false);
				editor.apply();
			}
			// The flag is reset whether or not a layer was added, so each pending text is read
			// back at most once.
			MainActivity.pendingTextSave = false;
		} catch (Exception e) {
		}


	}

	/**
	 * Closes the text editor only if it is open. It leaves the tab highlight as it is, so callers
	 * set the highlight themselves.
	 */
	public void hideEditDialog() {
		if (editDialog.getVisibility() == View.VISIBLE) {
			editDialog.setVisibility(View.GONE);
			mainDialog.setVisibility(View.VISIBLE);
			saveButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Wires the three horizontal lists. The background list starts visible and the sticker list
	 * hidden, and the font list's visibility is not changed here.
	 */
	public void setupListeners() {
		backgroundList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
				// Positions 0 to 2 are the action tiles from backgroundAdapter. Any higher
				// position loads the full-size background with the same number as its thumbnail.
				if (position == 0) {
					showFragment(new BackgroundCatFragment(), "Category");
				} else if (position == 1) {
					pickImageFromGallery();
				} else if (position == 2) {
					openBackgroundColorPicker(true);
				} else {
					mainImage.setImageBitmap(loadAssetBitmap(MainActivity.this, "Background/b" + position + ".jpg"));

				}
			}
		});
		backgroundList.setAdapter(backgroundAdapter);
		backgroundList.setVisibility(View.VISIBLE);
		stickerList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
				Bitmap bitmap = loadAssetBitmap(MainActivity.this, "Sticker/sticker_" + position + ".png");
				MainActivity.this.insertStickerLayer(bitmap);
			}
		});
		stickerList.setAdapter(stickerAdapter);
		stickerList.setVisibility(View.GONE);
		fontList.setAdapter(fontAdapter);
		fontList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
				Typeface type;
				// Every branch loads the same "fonts/font_ori_<position>" stem. Positions 0, 1, 3,
				// 4, 5, 7, 8, 9, 11, 12, 15, 18, 31 and 33 use .ttf, and any other position uses
				// .otf, e.g. position 2 loads font_ori_2.otf.
				if (position == 0) {
					type = Typeface.createFromAsset(getAssets(), "fonts/font_ori_" + position + ".ttf");
				} else if (position == 1) {
					type = Typeface.createFromAsset(getAssets(), "fonts/font_ori_" + position + ".ttf");
				} else if (position == 3) {
					type = Typeface.createFromAsset(getAssets(), "fonts/font_ori_" + position + ".ttf");
				} else if (position == 4) {
					type = Typeface.createFromAsset(getAssets(), "fonts/font_ori_" + position + ".ttf");
				} else if (position == 5) {
					type = Typeface.createFromAsset(getAssets(), "fonts/font_ori_" + position + ".ttf");
				} else if (position == 7) {
					type = Typeface.createFromAsset(getAssets(), "fonts/font_ori_" + position + ".ttf");
				} else if (position == 8) {
					type = Typeface.createFromAsset(getAssets(), "fonts/font_ori_" + position + ".ttf");
				} else if (position == 9) {
					type = Typeface.createFromAsset(getAssets(), "fonts/font_ori_" + position + ".ttf");
				} else if (position == 11) {
					type = Typeface.createFromAsset(getAssets(), "fonts/font_ori_" + position + ".ttf");
				} else if (position == 12) {
					type = Typeface.createFromAsset(getAssets(), "fonts/font_ori_" + position + ".ttf");
				} else if (position == 15) {
					type = Typeface.createFromAsset(getAssets(), "fonts/font_ori_" + position + ".ttf");
				} else if (position == 18) {
					type = Typeface.createFromAsset(getAssets(), "fonts/font_ori_" + position + ".ttf");
				} else if (position == 31) {
					type = Typeface.createFromAsset(getAssets(), "fonts/font_ori_" + position + ".ttf");
				} else if (position == 33) {
					type = Typeface.createFromAsset(getAssets(), "fonts/font_ori_" + position + ".ttf");
				} else {
					type = Typeface.createFromAsset(getAssets(), "fonts/font_ori_" + position + ".otf");
				}
				nameText.setTypeface(type);
			}
		});

	}

	/**
	 * Opens a chooser for picking an image, using request code 1, which onActivityResult matches
	 * to start cropping.
	 */
	public void pickImageFromGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK, Media.EXTERNAL_CONTENT_URI);

		Intent chooser = Intent.createChooser(intent, "Select Picture");
		startActivityForResult(chooser, 1);
	}

	public void showGravityDialog() {
		final Dialog dialog = new Dialog(this);
        // The dialog can be cancelled, so closing it without choosing leaves the current alignment
        // as it is.
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.text_gravity_dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		TextView tvLeft = dialog.findViewById(R.id.txt_left);
		TextView tvCenter = dialog.findViewById(R.id.txt_center);
		TextView tvRight = dialog.findViewById(R.id.txt_right);
		tvLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				nameText.setGravity(Gravity.LEFT);
				dialog.dismiss();
			}
		});
		tvCenter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				nameText.setGravity(Gravity.CENTER);
				dialog.dismiss();
			}
		});
		tvRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				nameText.setGravity(Gravity.RIGHT);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Writes a captured bitmap to the gallery off the UI thread. The constructor shows a progress
	 * dialog and must run on the UI thread, and onPostExecute closes that dialog before routing
	 * on.
	 */
	public class SaveImageTask extends AsyncTask<Void, Long, Void> {
		Bitmap bitmap;
		ProgressDialog progressDialog;
		private boolean shareAfterSave;

		public SaveImageTask(Bitmap bitmap, boolean shareAfterSave) {
			this.bitmap = bitmap;
			this.shareAfterSave = shareAfterSave;
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage("Saving..");
            progressDialog.show();
        }

		@Override
		protected Void doInBackground(Void... params) {
			// The result goes into the activity's shared savedImagePath, so onPostExecute reads
			// the path produced by this task's own write.
			savedImagePath = saveBitmapToGallery(bitmap);
			return null;
		}

		@SuppressLint("WrongThread")
		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			progressDialog.dismiss(); //loader end
			// An empty path or shareAfterSave false leads to ImageSaveActivity with request code
			// 2000 and then an interstitial ad. Only a successful save with sharing requested
			// takes the share branch.
			if (savedImagePath.equals("") || !shareAfterSave) {
				Intent intent = new Intent(MainActivity.this, ImageSaveActivity.class);
				intent.putExtra("link_photo_es", savedImagePath);
				startActivityForResult(intent, 2000);
                MyApplication.getInstance().adsManager.showInterstitial();
            } else {
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("image/jpeg");
				// The share branch adds the bitmap to MediaStore again and shares that new Uri
				// instead of the PNG file written in doInBackground.
				String path = Media.insertImage(getContentResolver(), bitmap, "Title", null);
                Uri imageUri = Uri.parse(path);
                intent.putExtra(android.content.Intent.EXTRA_STREAM, imageUri);
                startActivity(Intent.createChooser(intent, "Select"));
            }
		}
	}

	/**
	 * Draws the text preview into the fixed temporary PNG in the background, then either turns it
	 * into a new layer or shares that file, depending on shareAfterSave.
	 */
	public class ShareImageTask extends AsyncTask<Void, Long, Void> {
		Bitmap bitmap;
		private boolean shareAfterSave;

		public ShareImageTask(Bitmap bitmap, boolean shareAfterSave) {
			this.bitmap = bitmap;
			this.shareAfterSave = shareAfterSave;
			// Replaces the activity's loadingDialog field, which onPostExecute dismisses
			// afterwards.
			showLoadingDialog(MainActivity.this);
		}

		@Override
		protected Void doInBackground(Void... params) {
			savedImagePath = saveTempBitmap(bitmap);
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			loadingDialog.dismiss();

			if (savedImagePath.equals("") || !shareAfterSave) {
				// Moves the bottom navigation to item 0 before the text layer is added, and then
				// reads the layer back from the same fixed path that saveTempBitmap writes.
				bottomNavigation.setCurrentActiveItem(0);

				Bitmap inImage = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/temporary_new_cut_out_text_demo.png");
				MainActivity.this.insertStickerLayer(inImage);
				return;
			}
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/*");
			share.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
			share.putExtra(Intent.EXTRA_TEXT, "Here is the share content body");
			// Shares the temp file through a file Uri built from the path this task stored.
			share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(savedImagePath)));
			startActivity(Intent.createChooser(share, "Share via"));
		}
	}

    /**
     * A loading dialog that cannot be cancelled, on a transparent background. Its animated icon
     * runs as long as it is showing.
     */
    public class LoadingDialog extends Dialog {
        public Activity activity;

        public LoadingDialog(Activity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // requestWindowFeature has to come before setContentView, or the window rejects the
            // feature request.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setContentView(R.layout.alert_dialog_loading);
            setCancelable(false);
            // ZoomIn of 700 ms on splash_icon, repeated 1500 times, so the icon keeps animating
            // while the task runs.
            YoYo.with(Techniques.ZoomIn).duration(700).repeat(1500).playOn(findViewById(R.id.splash_icon));
        }
    }
}
