/*
 * Shows a loaded photo with adjustable brightness, contrast, saturation, a colored border and a
 * background color, and saves the composed result as PNG. onCreateView reads the source image from
 * the directory given in the arguments and fits it to the screen. It keeps an untouched
 * originalBitmap and a workingBitmap, and sizes the preview, border and background views to match.
 * Each slider filters workingBitmap into a new preview bitmap. Touching a different slider first
 * rebakes workingBitmap from originalBitmap with the other two settings. The bottom navigation
 * toggles the border, background and effects panels or hands the current image to the Eraser
 * activity, and getResult saves the whole composed layout.
 */
package com.dalladex.passportphotomaker.fragments;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import at.markushi.ui.CircleButton;

import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.activities.Eraser;
import com.volcaniccoder.bottomify.BottomifyNavigationView;
import com.volcaniccoder.bottomify.OnNavigationItemChangeListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BorderAndEffectsFragment extends Fragment
{
	View rootView;
	RelativeLayout rootLayout;
	ImageView previewImage,borderColorView,bgColorView;
	LinearLayout effectsLayout,bgColorLayout,borderColorLayout;
	HorizontalScrollView borderColorScroll,bgColorScroll;
	BottomifyNavigationView bottomNav;
	SeekBar brightnessBar,saturationBar,borderBar,contrastBar;
	ProgressDialog progressDialog;
	float density;
	/**
	 * originalBitmap is never drawn into, because every filter writes to a new bitmap, so rebuilds
	 * can always start from it; workingBitmap holds the image with the settings of the sliders not
	 * being dragged already baked in.
	 */
	Bitmap workingBitmap,originalBitmap,bgColorBitmap;
	/**
	 * Background color currently applied to the background layer; white until a bgColors button is
	 * chosen.
	 */
	int screenWidth, maxImageHeight,bgColor= Color.parseColor("#ffffff");

	// Set when the matching slider is touched; a touch on another slider rebuilds the image from the original
	boolean contrastTouched = false;
	boolean brightnessTouched = false;
	boolean saturationTouched = false;
	boolean sliderChanged = false,firstBorderShow=true;

	/**
	 * colorButtons is reassigned by each create*Colors call, so after onCreateView it holds the
	 * background row; the selected* fields track the highlighted button of each row.
	 */
	CircleButton colorButtons[],selectedBorderButton,selectedBgButton;
	Handler handler=new Handler();
	/**
	 * Entry i is the color of the border button whose view id is i; entry 0 is the initial border
	 * color.
	 */
	int[] borderColors = {
			Color.parseColor("#2962FF"),
			Color.parseColor("#ffffff"),
			Color.parseColor("#00C853"),
			Color.parseColor("#d50000"),
			Color.parseColor("#000000"),
			Color.parseColor("#9C27B0"),
			Color.parseColor("#D500F9"),
			Color.parseColor("#3F51B5"),
			Color.parseColor("#2196F3"),
			Color.parseColor("#f44336"),
			Color.parseColor("#9E9E9E"),
			Color.parseColor("#009688"),
			Color.parseColor("#00E5FF"),
			Color.parseColor("#DD2C00"),
			Color.parseColor("#CDDC39"),
			Color.parseColor("#FFEB3B")
	};
	/**
	 * Same indexing for the background buttons; the initial background comes from bgColor, not
	 * from this array.
	 */
	int[] bgColors = {
			Color.parseColor("#000000"),
			Color.parseColor("#ffffff"),
			Color.parseColor("#00C853"),
			Color.parseColor("#d50000"),

			Color.parseColor("#2962FF"),
			Color.parseColor("#9C27B0"),
			Color.parseColor("#D500F9"),
			Color.parseColor("#3F51B5"),
			Color.parseColor("#2196F3"),
			Color.parseColor("#f44336"),
			Color.parseColor("#9E9E9E"),
			Color.parseColor("#009688"),
			Color.parseColor("#00E5FF"),
			Color.parseColor("#DD2C00"),
			Color.parseColor("#CDDC39"),
			Color.parseColor("#FFEB3B")
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_border_and_effects, container, false);
		rootLayout = (RelativeLayout) rootView.findViewById(R.id.root);
		previewImage = (ImageView) rootView.findViewById(R.id.imageView);
		borderColorView = (ImageView) rootView.findViewById(R.id.borderColorImg);
		bgColorView = (ImageView) rootView.findViewById(R.id.bgColorImg);
		effectsLayout = (LinearLayout) rootView.findViewById(R.id.Image_effects);
		borderColorScroll = (HorizontalScrollView) rootView.findViewById(R.id.color_scrollview);
		brightnessBar = (SeekBar) rootView.findViewById(R.id.valbar);
		saturationBar = (SeekBar) rootView.findViewById(R.id.valbar_sat);
		contrastBar = (SeekBar) rootView.findViewById(R.id.valbar_contrast);
		borderBar = (SeekBar) rootView.findViewById(R.id.seekbar_border);
		bgColorScroll = (HorizontalScrollView) rootView.findViewById(R.id.bgcolor_scrollview);
		borderColorLayout = (LinearLayout) rootView.findViewById(R.id.linear_color);
		bgColorLayout = (LinearLayout) rootView.findViewById(R.id.linear_bgcolor);

		DisplayMetrics display = getResources().getDisplayMetrics();
		screenWidth = display.widthPixels;
		density = display.density;
		// Reserves 140 dp of screen height: e.g. 2340 px at density 3 leaves 2340 - 420 = 1920 px
		// as the height bound for the fitted image.
		maxImageHeight = (int) (display.heightPixels - density * 140);

		Bundle arg = getArguments();
		// Both arguments must be present and non-null: image_uri is used as a directory, and cat
		// chooses which file in it is read.
		String cat = arg.getString("cat");
		String image_uri = arg.getString("image_uri");
		try {
			File f;
			if(cat.equalsIgnoreCase("passport")){
				f = new File(image_uri, "temp_imgsuit.png");
			}else{
				f = new File(image_uri, "temp_img_crop.png");
			}
			FileInputStream in = new FileInputStream(f);
			try {
				workingBitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			// Fits the decoded image inside screenWidth by maxImageHeight, keeping its aspect
			// ratio.
			workingBitmap = resizeImageToNewSize(workingBitmap, screenWidth, maxImageHeight);
			workingBitmap = Bitmap.createScaledBitmap(workingBitmap, workingBitmap.getWidth(), workingBitmap.getHeight(), true);
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println("##################### img_width " + workingBitmap.getWidth() + "############### img_height " + workingBitmap.getHeight());

		// Both fields point to the same bitmap here, which holds up because later steps only
		// create new bitmaps from it and never draw into it.
		originalBitmap = workingBitmap;
		// The root, the photo and both color layers get the bitmap's exact pixel size, so the
		// layers line up and getScreenShot returns an image of that size.
		rootLayout.getLayoutParams().width = originalBitmap.getWidth();
		rootLayout.getLayoutParams().height = originalBitmap.getHeight();

		previewImage.getLayoutParams().width = originalBitmap.getWidth();
		previewImage.getLayoutParams().height = originalBitmap.getHeight();

		borderColorView.getLayoutParams().width = originalBitmap.getWidth();
		borderColorView.getLayoutParams().height = originalBitmap.getHeight();

		bgColorView.getLayoutParams().width = originalBitmap.getWidth();
		bgColorView.getLayoutParams().height = originalBitmap.getHeight();

		previewImage.setImageBitmap(workingBitmap);
		// FIT_XY stretches the bitmap into the area inside the padding, so a wider border shrinks
		// the photo instead of cropping it.
		previewImage.setScaleType(ImageView.ScaleType.FIT_XY);

		borderColorView.setBackgroundColor(borderColors[0]);
		// Must run after originalBitmap is set, since whiteBitmap takes its size from it.
		bgColorBitmap = whiteBitmap(bgColor);
		bgColorView.setImageBitmap(bgColorBitmap);



		bottomNav = (BottomifyNavigationView) rootView.findViewById(R.id.bottomify_nav);
		bottomNav.setOnNavigationItemChangedListener(new OnNavigationItemChangeListener() {
			@Override
			public void onNavigationItemChanged(BottomifyNavigationView.NavigationItem navigationItem) {
				// Positions 0-3 are erase, border panel, background panel and effects panel; 1-3
				// act as toggles, where pressing a tab whose panel is showing hides it and clears
				// the tab highlight 300 ms later.
				switch (navigationItem.getPosition()) {
					case 0:

						progressDialog = ProgressDialog.show(getActivity(),"Please wait","image is processing");
						handler = new Handler();
						// Runs 800 ms later on the main thread, after the dialog is up. The photo
						// view is saved as temp_img_main.png, and Eraser receives the directory
						// path, not the file path. The launch is skipped when the process is not
						// in the foreground, but the dialog is dismissed either way.
						handler.postDelayed(new Runnable() {
							public void run() {
								Bitmap bmp = getScreenShot_imageview();
								String imgPath = saveToInternalStorage_erase(bmp);
								if (!isApplicationSentToBackground(getActivity())){
									Intent intent = new Intent(getActivity(),Eraser.class);
									intent.putExtra("from", "borderEffects");
									intent.putExtra("image_Uri_Erase", imgPath.toString());
									startActivity(intent);
								}
								progressDialog.dismiss();
								bottomNav.clearSelection();
							}
						}, 800);


						break;

					case 1:

						effectsLayout.setVisibility(View.INVISIBLE);
						bgColorScroll.setVisibility(View.INVISIBLE);

						// Border controls are shown only when both are hidden; any other state
						// hides both.
						if(borderBar.getVisibility() == View.INVISIBLE && borderColorScroll.getVisibility() == View.INVISIBLE){
							borderBar.setVisibility(View.VISIBLE);
							borderColorScroll.setVisibility(View.VISIBLE);

							// The first showing applies a default 15 px border to the photo and
							// background layer and moves the slider to match.
							if(firstBorderShow){
								firstBorderShow = false;
								previewImage.setPadding(15,15,15,15);
								bgColorView.setPadding(15,15,15,15);
								borderBar.setProgress(15);
							}
						}else{

							handler = new Handler();
							handler.postDelayed(new Runnable() {
								public void run() {
									bottomNav.clearSelection();
								}
							}, 300);
							borderBar.setVisibility(View.INVISIBLE);
							borderColorScroll.setVisibility(View.INVISIBLE);

						}
						break;

					case 2:

						borderBar.setVisibility(View.INVISIBLE);
						borderColorScroll.setVisibility(View.INVISIBLE);
						effectsLayout.setVisibility(View.INVISIBLE);

						if(bgColorScroll.getVisibility() == View.VISIBLE){

							handler = new Handler();
							handler.postDelayed(new Runnable() {
								public void run() {
									bottomNav.clearSelection();
								}
							}, 300);
							bgColorScroll.setVisibility(View.INVISIBLE);
						}else{
							bgColorScroll.setVisibility(View.VISIBLE);
						}
						break;

					case 3:

						borderBar.setVisibility(View.INVISIBLE);
						borderColorScroll.setVisibility(View.INVISIBLE);
						bgColorScroll.setVisibility(View.INVISIBLE);
						if(effectsLayout.getVisibility() == View.INVISIBLE){
							effectsLayout.setVisibility(View.VISIBLE);
						}else{

							handler = new Handler();
							handler.postDelayed(new Runnable() {
								public void run() {
									bottomNav.clearSelection();
								}
							}, 300);
							effectsLayout.setVisibility(View.INVISIBLE);
						}
						break;

				}
			}
		});

		// Progress 0-50 maps to a channel offset of progress/2.0, so 0 to 25; the start value 25
		// gives 12.5.
		brightnessBar.setMax(50);
		brightnessBar.setProgress(25);
		brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int contrast = 1;
				int brightness = progress;
				System.out.println("@@@@@@ progress brightness  "+brightness/2 + "  progress seekBrightness "+ progress);
				// A contrast factor of 1 leaves the scale alone, so only this slider's offset
				// lands on workingBitmap, which already carries contrast and saturation.
				previewImage.setImageBitmap(changeBitmapContrastBrightness(workingBitmap, contrast, brightness/2.0f));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

				brightnessTouched = true;

				// Rebakes only when another slider was touched since the last rebuild; repeated
				// drags of this slider keep the same base, so offsets never stack. Contrast goes
				// in first, then saturation, and brightness is applied only to the preview.
				if(contrastTouched || saturationTouched || sliderChanged){

					workingBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);

					int seekContrast = contrastBar.getProgress();
					workingBitmap = changeBitmapContrastBrightness(workingBitmap , (seekContrast/2+75)/100.0f ,1);

					float seekSaturation = saturationBar.getProgress()/256.0f;
					workingBitmap = updateSat(workingBitmap, seekSaturation);

					int seekBrightness = brightnessBar.getProgress();

					previewImage.setImageBitmap(changeBitmapContrastBrightness(workingBitmap, 1, seekBrightness/2.0f));
					contrastTouched = false;
					saturationTouched = false;
					sliderChanged = false;
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		// Progress 0-100 maps through integer division to a factor of 0.75-1.25: 50 gives 50/2+75
		// = 100, so 1.0; 100 gives 125, so 1.25; 33 gives 16+75 = 91, so 0.91.
		contrastBar.setMax(100);
		contrastBar.setProgress(50);
		contrastBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


				int contrast = progress;
				// An offset of 1, not 0, is added along with the contrast scale.
				int brightness = 1;
				System.out.println("@@@@@@ progress contrast  "+ contrast/ 5.0f + " progress seekContrast "+ progress);
				previewImage.setImageBitmap(changeBitmapContrastBrightness(workingBitmap,(contrast/2+75)/100.0f, brightness));


			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

				contrastTouched = true;

				// Same rebuild as the brightness slider, baking in saturation, then brightness,
				// with contrast applied only to the preview.
				if(brightnessTouched || saturationTouched || sliderChanged){

					workingBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);

					float seekSaturation = saturationBar.getProgress() / 256.0f;
					workingBitmap = updateSat(workingBitmap, seekSaturation);

					int seekBrightness = brightnessBar.getProgress();
					workingBitmap = changeBitmapContrastBrightness(workingBitmap, 1, seekBrightness/2.0f);

					int seekContrast = contrastBar.getProgress();

					previewImage.setImageBitmap(changeBitmapContrastBrightness(workingBitmap , (seekContrast/2+75)/100.0f ,1));
					brightnessTouched = false;
					saturationTouched = false;
					sliderChanged = false;
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		// Progress 0-512 divided by 256 gives a saturation from 0 (gray) to 2; the start value 256
		// is 1.0, which leaves colors unchanged.
		saturationBar.setMax(512);
		saturationBar.setProgress(256);
		saturationBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				int seekSat = (int) (saturationBar.getProgress() / 256.0f);
				System.out.println("@@@@@@ progress saturation  "+ seekSat +"  progress seekSaturation  "+progress);

				previewImage.setImageBitmap(updateSat(workingBitmap, saturationBar.getProgress() / 256.0f  ));

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

				saturationTouched = true;

				// Bakes in contrast, then brightness; the first setImageBitmap below is replaced
				// at once by the saturated preview.
				if(brightnessTouched || contrastTouched || sliderChanged){

					workingBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);

					int seekContrast = contrastBar.getProgress();
					workingBitmap= changeBitmapContrastBrightness(workingBitmap , (seekContrast/2+75)/100.0f ,1);

					int seekBrightness = brightnessBar.getProgress();
					workingBitmap = changeBitmapContrastBrightness(workingBitmap, 1, seekBrightness/2.0f);

					previewImage.setImageBitmap(workingBitmap);
					previewImage.setImageBitmap(updateSat(workingBitmap, saturationBar.getProgress() / 256.0f  ));
					brightnessTouched = false;
					contrastTouched = false;
					sliderChanged = false;
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		// The border width is the padding in pixels, applied equally on all four sides of both the
		// photo and the background layer.
		borderBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
				previewImage.setPadding(progress,progress,progress,progress);
				bgColorView.setPadding(progress,progress,progress,progress);
				System.out.println("############## progress "+progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		// A HorizontalScrollView holds one direct child, so it is emptied before the create
		// methods add their row back to it.
		borderColorScroll.removeAllViews();
		borderColorLayout.removeAllViews();
		createBorderColors();

		bgColorScroll.removeAllViews();
		bgColorLayout.removeAllViews();
		createBgColors();

		return rootView;
	}


	public void createBgColors() {
		// Builds one 50 dp round button per color. The view id is set to the index that the click
		// listener reads back. Margins are 5 raw pixels, not dp.
		colorButtons = new CircleButton[bgColors.length];

		for (int i = 0; i < borderColors.length; i++) {
			float scale = getResources().getDisplayMetrics().density;
			int dpWidthInPx  = (int) (50 *scale);
			int dpHeightInPx = (int) (50 *scale);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dpWidthInPx,dpHeightInPx);
			System.out.println("$$$$$$$$ i value "+i);
			// 17 is Gravity.CENTER.
			layoutParams.gravity = 17;
			layoutParams.setMargins(5, 5, 5, 5);
			colorButtons[i] = new CircleButton(getActivity().getApplicationContext());
			colorButtons[i].setLayoutParams(layoutParams);
			colorButtons[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
			colorButtons[i].setBackgroundColor(0);
			colorButtons[i].setTag(Integer.valueOf(i));
			colorButtons[i].setId(i);
			colorButtons[i].setColor(bgColors[i]);
			colorButtons[i].setOnClickListener(bgColorClickListener);
			bgColorLayout.addView(colorButtons[i]);
		}

		// Adds the filled row back as the scroll view's single child.
		bgColorScroll.addView(bgColorLayout);
	}

	public void createBorderColors() {
		// Mirrors createBgColors for the border row; colorButtons is set here and then replaced by
		// createBgColors.
		colorButtons = new CircleButton[borderColors.length];

		for (int i = 0; i < borderColors.length; i++) {
			float scale = getResources().getDisplayMetrics().density;
			int dpWidthInPx  = (int) (50 *scale);
			int dpHeightInPx = (int) (50 *scale);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dpWidthInPx,dpHeightInPx);
			System.out.println("$$$$$$$$ i value "+i);
			layoutParams.gravity = 17;
			layoutParams.setMargins(5, 5, 5, 5);
			colorButtons[i] = new CircleButton(getActivity().getApplicationContext());
			colorButtons[i].setLayoutParams(layoutParams);
			colorButtons[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
			colorButtons[i].setBackgroundColor(0);
			colorButtons[i].setTag(Integer.valueOf(i));
			colorButtons[i].setId(i);
			colorButtons[i].setColor(borderColors[i]);
			colorButtons[i].setOnClickListener(borderColorClickListener);
			borderColorLayout.addView(colorButtons[i]);
		}

		borderColorScroll.addView(borderColorLayout);
	}

	View.OnClickListener borderColorClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v)
		{
			// One border button is highlighted at a time: the previous one loses its background
			// drawable before the new one gets it. The chosen color becomes the background of
			// borderColorView.
			CircleButton btn = (CircleButton) v;
			int id = btn.getId();
			if (selectedBorderButton != null)
			{
				selectedBorderButton.setBackgroundResource(0);
			}

			selectedBorderButton = btn;
			selectedBorderButton.setBackgroundResource(R.drawable.shape_effect_btn);

			borderColorView.setBackgroundColor(borderColors[id]);
		}
	};
	View.OnClickListener bgColorClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v)
		{
			CircleButton btn = (CircleButton) v;
			int id = btn.getId();
			if (selectedBgButton != null)
			{
				selectedBgButton.setBackgroundResource(0);
			}

			selectedBgButton = btn;
			selectedBgButton.setBackgroundResource(R.drawable.shape_effect_btn);

			// The color is kept in bgColor, and a new solid bitmap of the image size replaces the
			// background layer.
			bgColor = bgColors[id];
			bgColorBitmap = whiteBitmap(bgColor);
			bgColorView.setImageBitmap(bgColorBitmap);
		}
	};

	/**
	 * Saves the whole root layout, with photo, border and background layers, as temp_imgBorder.png
	 * and returns the directory holding it, so callers add the file name themselves.
	 */
	public String getResult()
	{

		return saveToInternalStorage(getScreenShot());
	}

	/**
	 * Applies a 4x5 color matrix: each of R, G and B becomes contrast * value + brightness, and
	 * alpha is kept. Scaling is around 0, not mid-gray: with contrast 1.25 and brightness 0, a
	 * channel of 100 becomes 125 and 220 becomes 275, clamped to 255. The result is a new bitmap
	 * of the same size and config, and bmp is left as is.
	 */
	public static Bitmap changeBitmapContrastBrightness(Bitmap bmp, float contrast, float brightness) {
		ColorMatrix cm = new ColorMatrix(new float[]{contrast, 0, 0, 0, brightness, 0, contrast, 0, 0, brightness, 0, 0, contrast, 0, brightness, 0, 0, 0, 1, 0});

		Bitmap ret = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());

		Canvas canvas = new Canvas(ret);

		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		canvas.drawBitmap(bmp, 0, 0, paint);

		return ret;
	}

	/**
	 * Clears the root's background to transparent, then draws it at its measured size into a new
	 * ARGB_8888 bitmap. Any exception, such as a zero measured size before layout, is logged and
	 * null is returned.
	 */
	public Bitmap getScreenShot()
	{
		Bitmap image = null;

		try
		{
			View v = (RelativeLayout) rootView.findViewById(R.id.root);
			v.setBackgroundColor(0);
			image = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(),Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(image);
			v.draw(canvas);
		}
		catch (Exception e)
		{
			Log.d("ScreenShotActivity", "Failed to capture screenshot because:"+ e.getMessage());
		}

		return image;
	}
	/**
	 * Same capture for the photo view alone; its padding area stays transparent in the result.
	 */
	public Bitmap getScreenShot_imageview()
	{
		Bitmap image = null;

		try
		{
			View v = (ImageView) rootView.findViewById(R.id.imageView);
			v.setBackgroundColor(0);
			image = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(),Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(image);
			v.draw(canvas);
		}
		catch (Exception e)
		{
			Log.d("ScreenShotActivity", "Failed to capture screenshot because:"+ e.getMessage());
		}

		return image;
	}
	/**
	 * Writes a lossless PNG to the app-private PassportPhotoMaker directory, overwriting any
	 * earlier file; the quality value has no effect for PNG. The directory path is returned even
	 * when writing fails.
	 */
	private String saveToInternalStorage(Bitmap bitmapImage){
		ContextWrapper cw = new ContextWrapper(getActivity().getApplicationContext());
		File directory = cw.getDir("PassportPhotoMaker", Context.MODE_PRIVATE);
		File path = new File(directory, "temp_imgBorder.png");

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
			// Use the compress method on the BitMap object to write image to the OutputStream
			bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return directory.getAbsolutePath();
	}
	/**
	 * Same as saveToInternalStorage but writes temp_img_main.png, the file name updateImage reads
	 * back.
	 */
	private String saveToInternalStorage_erase(Bitmap bitmapImage){
		ContextWrapper cw = new ContextWrapper(getActivity().getApplicationContext());
		File directory = cw.getDir("PassportPhotoMaker", Context.MODE_PRIVATE);
		File path = new File(directory, "temp_img_main.png");

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
			// Use the compress method on the BitMap object to write image to the OutputStream
			bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return directory.getAbsolutePath();
	}
	/**
	 * setSaturation 0 gives grayscale, 1 leaves colors as they are, and 2 doubles their distance
	 * from gray. The output is ARGB_8888 whatever the input config.
	 */
	private Bitmap updateSat(Bitmap originalBit, float sat) {
		Bitmap sat_Bitmap = Bitmap.createBitmap(originalBit.getWidth(), originalBit.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(sat_Bitmap);
		Paint paint = new Paint();
		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.setSaturation(sat);
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
		paint.setColorFilter(filter);
		c.drawBitmap(originalBit, 0, 0, paint);
		return sat_Bitmap;
	}
	/**
	 * Scales by the smaller of the two ratios so the image fits inside the box with its aspect
	 * ratio kept, enlarging small images too. For 1000x2000 into 1080x1920, the width ratio is
	 * 1.08 and the height ratio 0.96, so 0.96 gives 960x1920. Sizes are truncated to whole pixels.
	 */
	public Bitmap resizeImageToNewSize(Bitmap bitmapOriginal, int newWidth, int newHeight) {

		float newwidthvalue = 0;
		float newheightvalue = 0;
		int origwidth = bitmapOriginal.getWidth();
		int origheight = bitmapOriginal.getHeight();

		// An exact size match keeps the dimensions, though createScaledBitmap is still called.
		if (origheight != newHeight || origwidth != newWidth) {

			float ratio;
			float widthratio = (float) newWidth / origwidth;
			float heightratio = (float) newHeight / origheight;
			if (widthratio < heightratio) {

				ratio = widthratio;
				newwidthvalue = origwidth * ratio;
				newheightvalue = origheight * ratio;
			} else {

				ratio = heightratio;
				newwidthvalue = origwidth * ratio;
				newheightvalue = origheight * ratio;
			}
		} else {

			newwidthvalue = origwidth;
			newheightvalue = origheight;
		}

		return Bitmap.createScaledBitmap(bitmapOriginal, (int) newwidthvalue, (int) newheightvalue, true);
	}
	/**
	 * Reloads temp_img_main.png from dir and makes it both the working and the original image, so
	 * later slider rebuilds start from it. Slider values are not reapplied to the preview here,
	 * and an IOException leaves the current image in place.
	 */
	public void updateImage(String dir){
		try {
			File f = new File(dir, "temp_img_main.png");
			FileInputStream in = new FileInputStream(f);
			try {
				workingBitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			workingBitmap = resizeImageToNewSize(workingBitmap, screenWidth, maxImageHeight);
			originalBitmap = workingBitmap;
			previewImage.setImageBitmap(workingBitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Returns a new bitmap the size of originalBitmap, filled entirely with the given color
	 * whatever that color is.
	 */
	public Bitmap whiteBitmap(int color) {
		Bitmap mutableBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mutableBitmap);
		canvas.drawColor(color);
		return mutableBitmap;
	}

	public boolean isApplicationSentToBackground(final Context context) {
		try {
			// Reports background only when this app's process is not in the foreground. Any
			// exception results in false, so the Eraser launch goes ahead.
			ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
			ActivityManager.getMyMemoryState(processInfo);
			// Any importance other than IMPORTANCE_FOREGROUND, visible included, counts as
			// background.
			if (processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}  catch (Exception e) {
		}



		return false;
	}

}
