/*
 * Runs the main photo editing screen: it loads the picture passed by URI, scales it to fit the
 * screen minus a 120 dp strip, and shows it over a solid background image. It can add an optional
 * suit overlay and a colored border made from view padding. Brightness, contrast and saturation
 * sliders preview color-matrix filters, and switching sliders rebuilds currentBitmap from
 * baseBitmap so earlier adjustments carry over. Crop, erase, suit and background edits go to other
 * activities: a layout is snapshotted into a PNG in a private app directory, that directory path
 * is passed on, and the returned file is reloaded in onActivityResult. Saving writes a JPEG to
 * shared picture storage, and non-subscribers get interstitial and banner ads gated by stored
 * consent.
 */
package com.dalladex.passportphotomaker.activities;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import at.markushi.ui.CircleButton;

import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.openadclasses.AdmobConsent;
import com.dalladex.passportphotomaker.utils.MyApplicationClass;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.volcaniccoder.bottomify.BottomifyNavigationView;
import com.volcaniccoder.bottomify.OnNavigationItemChangeListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;
import java.util.Random;

/**
 * State lives in fields shared by the anonymous listeners set up in onCreate and by the layout
 * onClick methods. All of them run on the main thread, including the Handler-delayed captures.
 */
public class Imageselection extends AppCompatActivity {
    /**
     * Raw string from the launching intent's image_uri extra; onCreate parses it with Uri.parse
     * and opens it through the ContentResolver.
     */
    String imageUri;
    /**
     * The country name and size strings only feed the info label; sizing uses actualWidth and
     * actualHeight instead.
     */
    String countryName, countryHeight, countryWidth;
    String widthString, editTextHeightString;
    /**
     * Parsed from the width and editText_height extras and only forwarded to CopiesActivity;
     * on-screen sizing ignores them.
     */
    int actualWidth;
    int actualHeight;
    ImageView imageView;
    ImageView suitImageView, passportBgImageView;
    RelativeLayout setImageLayout;
    AdView bannerAdView;
    Context context;
    private FrameLayout adContainer;
    ImageButton resetButton, suitsButton, copiesButton, effectsButton, bgChangerButton, shareButton, borderButton;
    TextView suitsText, effectsText, infoText, copiesText, resetText, saveText, bgChangerText, borderText;
    /**
     * Display density, used to turn the 120 dp reserved below the picture into pixels.
     */
    float density;
    /**
     * Set while an interstitial from this screen is showing or has been clicked, and cleared on
     * dismiss or failure; onStop and onRestart use it to set MainUiScreen.mIntersterialAd_showing
     * again.
     */
    boolean interstitialShown = false;
    Button brightnessButton, exposureButton, contrastButton, saturationButton;
    LinearLayout effectsOptionsLayout, effectsPanel, cropLayout;
    SeekBar brightnessSeekBar, saturationSeekBar, contrastSeekBar, borderSeekBar;
    /**
     * True until the border is first opened from the bottom bar; that first opening applies a 15
     * px border, and the reset dialog sets the flag back to true.
     */
    boolean isDefaultState = true;
    /**
     * Each flag marks its slider as the last one touched. A slider's onStartTrackingTouch rebuilds
     * currentBitmap from baseBitmap only when some other flag is set, then clears the others, so
     * repeated drags on the same slider keep filtering the same currentBitmap.
     */
    boolean contrastChanging = false;
    boolean brightnessChanging = false;
    boolean saturationChanging = false;
    boolean exposureChanging = false;
    /**
     * Where the last saveBitmap call put the JPEG: a MediaStore content URI on Android 10 and
     * later, a file URI below that; the share handler picks its delete method by this scheme.
     */
    Uri savedImageUri;
    /**
     * The box every loaded or returned bitmap is fitted into by resizeImageToNewSize; screenHeight
     * already excludes the 120 dp strip.
     */
    int screenWidth, screenHeight;
    int lastScreenWidth;
    /**
     * originalBitmap is what reset goes back to. baseBitmap is the unfiltered source that slider
     * rebuilds start from, and each edit returned from another activity replaces it. currentBitmap
     * is what the sliders filter. Right after loading, all three fields hold the same Bitmap
     * object.
     */
    Bitmap originalBitmap, currentBitmap, baseBitmap, whiteBackgroundBitmap, suitBitmap = null;
    /**
     * onActivityResult expects each child activity to answer with a result code equal to its
     * request code: 5 for EditActivity, 1 for SuitsActivity, 2 for CropView and 3 for Eraser.
     */
    public int Request_Code = 5, Request_Code1 = 1;
    public int CropRequest_code = 2, eraserRequest_code = 3;
    /**
     * Shared by every delayed capture; each click replaces it, and the delayed runnable dismisses
     * whichever dialog the field holds when it runs.
     */
    ProgressDialog progressDialog;
    private BottomifyNavigationView topBottomNav, bottomNav;
    /**
     * Name of the effect last picked in applyEffect.
     */
    String currentEffect = "brightness";
    private HorizontalScrollView colorScrollView;
    /**
     * Color of the border frame, painted as passportBgImageView's background; applycolor changes
     * it.
     */
    int borderColor = Color.parseColor("#FFFFFF");
    /**
     * The swatch that carries the highlight drawable; it starts as shadow_color2, and applycolor
     * clears it before moving the highlight.
     */
    CircleButton selectedColorButton;
    /**
     * Hex color of the solid background bitmap. It is replaced by the bg_color result from
     * EditActivity and set back to #ffffff by the reset dialog.
     */
    private String backgroundColorHex = "#ffffff";
    /**
     * Created with the activity on the main thread, so runnables posted to it run on the UI
     * thread. Several click handlers replace it with a new Handler before posting.
     */
    Handler handler = new Handler();
    /**
     * exitLayout is the in-screen exit prompt: onBackPressed shows it and the No button hides it.
     */
    RelativeLayout exitLayout, lottieAdLayout;
    Button yesButton, noButton;
    /**
     * Preferences file and key holding the subscription flag; a true value skips all ad setup on
     * this screen.
     */
    public static final String PREF_FILE = "Passport_subscribePref";
    public static final String SUBSCRIBE_KEY = "subscribePassport";

    /**
     * Returns a new bitmap of the same size and config drawn through a color matrix. Each of R, G
     * and B is multiplied by contrast and then gets brightness added in 0–255 units, and alpha is
     * unchanged. For example, contrast 1.1 and brightness 10 turn a channel value of 100 into 120.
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
     * Converts the display width to dp for the anchored adaptive banner: 1080 px at density 2.75
     * gives 392 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    /**
     * Defaults to false when the key was never written, so an install with no stored flag is
     * treated as not subscribed.
     */
    private boolean getSubscribeValueFromPref() {
        return getPreferenceObject().getBoolean(SUBSCRIBE_KEY, false);
    }

    /**
     * Expects bannerAdView to exist and already sit in adContainer, which onCreate arranges just
     * before calling this; the size is set before the request is sent.
     */
    private void loadBanner() {

        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        bannerAdView.setAdSize(adSize);

        bannerAdView.loadAd(adRequest);
    }

    /**
     * Draws the bitmap through a saturation matrix into a new ARGB_8888 bitmap: 0 gives grayscale,
     * 1 leaves colors as they are, and values above 1 strengthen them.
     */
    private Bitmap updateSat(Bitmap bitmap, float sat) {
        Bitmap new_bm = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas_a = new Canvas(new_bm);
        Paint paint = new Paint();

        ColorMatrix cm_3 = new ColorMatrix();
        cm_3.setSaturation(sat);

        ColorMatrixColorFilter f_3 = new ColorMatrixColorFilter(cm_3);
        paint.setColorFilter(f_3);

        canvas_a.drawBitmap(bitmap, 0, 0, paint);
        return new_bm;
    }

    /**
     * Renders the set_image layout into a new ARGB bitmap at its measured size. The background is
     * made transparent first, so only child views' pixels are captured, and that change stays on
     * the view. Any exception is logged and null is returned; for example, an unmeasured view has
     * zero size, which makes createBitmap throw.
     */
    public Bitmap getScreenShot() {
        View screenView = null;
        Bitmap bitmap = null;
        try {
            screenView = (RelativeLayout) findViewById(R.id.set_image);
            screenView.setBackgroundColor(0);
            bitmap = Bitmap.createBitmap(screenView.getMeasuredWidth(), screenView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            screenView.draw(canvas);
        } catch (Exception e) {
            Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
        }
        return bitmap;
    }

    /**
     * Same capture for suit_layout; when a suit is selected this result is written to
     * temp_img1.png.
     */
    public Bitmap getScreenShotSuit() {
        View screenView = null;
        Bitmap bitmap = null;
        try {
            screenView = (RelativeLayout) findViewById(R.id.suit_layout);
            screenView.setBackgroundColor(0);
            bitmap = Bitmap.createBitmap(screenView.getMeasuredWidth(), screenView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            screenView.draw(canvas);
        } catch (Exception e) {
            Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
        }
        return bitmap;
    }

    /**
     * Same capture for zoom_layout; this is the picture handed to the suit, edit, crop and erase
     * screens as temp_img.png.
     */
    public Bitmap getScreenShotZoom() {
        View screenView = null;
        Bitmap bitmap = null;
        try {
            screenView = (RelativeLayout) findViewById(R.id.zoom_layout);
            screenView.setBackgroundColor(0);
            bitmap = Bitmap.createBitmap(screenView.getMeasuredWidth(), screenView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            screenView.draw(canvas);
        } catch (Exception e) {
            Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
        }
        return bitmap;
    }

    /**
     * Returns true only when this app's process is not in the foreground. Any exception counts as
     * still in front.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        try {
            ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
            // getMyMemoryState fills in the importance of the calling process, and anything other
            // than IMPORTANCE_FOREGROUND counts as background.
            ActivityManager.getMyMemoryState(processInfo);
            if (processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, so these calls keep this
        // order; fullscreen is set before the layout and added again after it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_imageselection);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Subscribers skip every ad path and set the shared showing flag to true. For
        // non-subscribers, ads run only when the consent preferences exist and hold consent=true;
        // when those preferences are null, AdmobConsent is constructed instead.
        if (getSubscribeValueFromPref()) {
            System.out.println("@@@@@@@@@@@@@@@ true");
            MainUiScreen.mIntersterialAd_showing = true;
        } else {
            System.out.println("@@@@@@@@@@@@@@@ false");
            if (AdmobConsent.sharedPreferences_consent != null) {
                if (AdmobConsent.sharedPreferences_consent.getBoolean("consent", false)) {

                    MainUiScreen.mIntersterialAd_showing = false;

                    // The overlay shown while waiting to show the interstitial; it is only looked
                    // up on this path.
                    lottieAdLayout = findViewById(R.id.rel_lottie_ad);

                    // The ad is tried only when the process is in the foreground at creation, and
                    // the check is repeated when the delayed show fires.
                    if (!isApplicationSentToBackground(Imageselection.this)) {
                        try {
                            lottieAdLayout.setVisibility(View.VISIBLE);

                            // MyApplicationClass.interstitialAd_admob holds a preloaded
                            // interstitial or null. When it is null, the overlay is hidden at once
                            // and a new load starts so an ad can be ready next time.
                            if (MyApplicationClass.interstitialAd_admob != null) {

                                // Shows the ad 2000 ms later, with the overlay visible in the
                                // meantime, and hides the overlay whether or not the ad was shown.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {

                                        if (!isApplicationSentToBackground(Imageselection.this)) {

                                            MyApplicationClass.interstitialAd_admob.show(Imageselection.this);

                                            MainUiScreen.mIntersterialAd_showing = true;

                                            interstitialShown = true;
                                        }

                                        lottieAdLayout.setVisibility(View.INVISIBLE);

                                    }
                                }, 2000);

                                // The callback is attached right after posting, so it is in place
                                // before the delayed show runs. Both dismissal and show failure
                                // call loadAdmobFullScreenAd so another ad gets loaded.
                                MyApplicationClass.interstitialAd_admob.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdClicked() {
                                        // Called when a click is recorded for an ad.

                                        super.onAdClicked();

                                        MainUiScreen.mIntersterialAd_showing = true;

                                        interstitialShown = true;

                                    }

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when ad is dismissed.
                                        Log.d("TAG", "The ad was dismissed.");

                                        lottieAdLayout.setVisibility(View.INVISIBLE);

                                        // Dismissal clears the shared flag and interstitialShown,
                                        // then starts loading the next ad.
                                        MainUiScreen.mIntersterialAd_showing = false;

                                        loadAdmobFullScreenAd();

                                        interstitialShown = false;

                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when ad fails to show.

                                        lottieAdLayout.setVisibility(View.INVISIBLE);
                                        loadAdmobFullScreenAd();
                                        interstitialShown = false;
                                        Log.d("TAG", "The ad failed to show.");

                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when ad is shown.
                                        Log.d("TAG", "The ad was shown.");
                                        MainUiScreen.mIntersterialAd_showing = true;

                                        interstitialShown = true;
                                    }
                                });
                            } else {
                                lottieAdLayout.setVisibility(View.INVISIBLE);
                                loadAdmobFullScreenAd();

                            }
                        } catch (Exception e) {
                            // Any exception while setting up the ad only hides the overlay, and
                            // editing setup goes on.
                            lottieAdLayout.setVisibility(View.INVISIBLE);
                        }
                    }

                    // Initializes the Mobile Ads SDK with an empty completion listener; the banner
                    // request below does not wait for it.
                    MobileAds.initialize(this, new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {

                        }
                    });

                    // The banner AdView is created in code, given its unit id from resources,
                    // added to ad_view_container and then loaded.
                    adContainer = findViewById(R.id.ad_view_container);
                    bannerAdView = new AdView(Imageselection.this);
                    bannerAdView.setAdUnitId(getString(R.string.banner_ad_back));
                    adContainer.addView(bannerAdView);
                    loadBanner();
                }
            } else {
                // Reached only when the consent preferences object is null; no ad views are set up
                // in that case.
                new AdmobConsent(Imageselection.this);
            }

        }


        imageView = findViewById(R.id.imageView);
        passportBgImageView = findViewById(R.id.passport_img_bg);
        suitImageView = findViewById(R.id.suit_img);
        setImageLayout = findViewById(R.id.set_image);

        effectsButton = findViewById(R.id.effects);
        copiesButton = findViewById(R.id.No_of_copies);
        shareButton = findViewById(R.id.share);
        brightnessSeekBar = findViewById(R.id.valbar);
        saturationSeekBar = findViewById(R.id.valbar_sat);
        contrastSeekBar = findViewById(R.id.valbar_contrast);
        cropLayout = findViewById(R.id.linear_crop);
        effectsOptionsLayout = findViewById(R.id.Image_effects);
        effectsPanel = findViewById(R.id.effects_linear);
        brightnessButton = findViewById(R.id.brightness);
        contrastButton = findViewById(R.id.contrast);
        saturationButton = findViewById(R.id.saturation);
        exposureButton = findViewById(R.id.exposure);
        resetButton = findViewById(R.id.reset);
        borderSeekBar = findViewById(R.id.seekbar_border);

        bgChangerButton = findViewById(R.id.bgchanger);
        borderButton = findViewById(R.id.border);
        bgChangerText = findViewById(R.id.bgchanger_text);
        borderText = findViewById(R.id.border_text);

        suitsButton = findViewById(R.id.suits);
        infoText = findViewById(R.id.text_1);
        colorScrollView = findViewById(R.id.color_scrollview);
        suitsText = findViewById(R.id.suits_text);
        effectsText = findViewById(R.id.effects_text);
        copiesText = findViewById(R.id.copies_text);
        resetText = findViewById(R.id.reset_text);
        saveText = findViewById(R.id.save_text);
        exitLayout = findViewById(R.id.exit_layout);
        yesButton = findViewById(R.id.yes);
        noButton = findViewById(R.id.no);
        selectedColorButton = findViewById(R.id.shadow_color2);
        selectedColorButton.setBackgroundResource(R.drawable.shape_effect_btn);

        // The available height is the display height minus 120 dp: heightPixels 2340 at density 3
        // leaves 2340 - 360 = 1980 px.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        density = metrics.density;
        screenHeight = (int) (metrics.heightPixels - 120 * density);
        // Besides image_uri, the size extras width and editText_height are read here, along with
        // the country strings that are only shown in infoText.
        imageUri = getIntent().getStringExtra("image_uri");
        widthString = getIntent().getStringExtra("width");
        editTextHeightString = getIntent().getStringExtra("editText_height");
        countryHeight = getIntent().getStringExtra("country_height");
        countryWidth = getIntent().getStringExtra("country_width");
        countryName = getIntent().getStringExtra("country_name");
        infoText.setText(countryName + "\n" + countryWidth + " * " + countryHeight);
        // width and editText_height must be decimal integer strings. Integer.parseInt throws
        // NumberFormatException otherwise, including when an extra is missing, and onCreate stops
        // there.
        actualWidth = Integer.parseInt(widthString);
        actualHeight = Integer.parseInt(editTextHeightString);


        System.out.println("############# actual width " + actualWidth + "############# actual height " + actualHeight);

        // If the URI can't be opened the stream stays null. A null stream or undecodable data
        // makes decodeStream return null, and the check below then ends the activity.
        Uri uri = Uri.parse(imageUri);
        InputStream inputStream = null;
        try {
            inputStream = getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        currentBitmap = BitmapFactory.decodeStream(inputStream);
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // finish followed by return keeps the rest of onCreate, including all listener setup, from
        // running without a bitmap.
        if (currentBitmap == null) {
            finish();
            return;
        }

        try {
            // Scales the picture to the largest size that fits screenWidth × screenHeight with its
            // aspect ratio kept. An exception here is only logged, and the unscaled bitmap is
            // kept.
            currentBitmap = resizeImageToNewSize(currentBitmap, (int) (screenWidth), (int) (screenHeight));
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            currentBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            System.out.println("##################### img_width " + currentBitmap.getWidth() + "############### img_height " + currentBitmap.getHeight());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // From here all three fields reference one object. Effects always draw into new bitmaps,
        // and edits from other screens assign new ones, so originalBitmap itself stays unfiltered
        // for reset.
        originalBitmap = currentBitmap;
        baseBitmap = currentBitmap;
        // Sizes the container and both image views to the bitmap's pixel size so each view maps
        // one-to-one onto the picture.
        fitLayoutToBitmap(baseBitmap);

        imageView.setImageBitmap(currentBitmap);
        // FIT_XY stretches the bitmap to whatever size the view has, so the view's layout size
        // decides the proportions shown.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        // whiteBitmap takes its size from baseBitmap, so it has to run after baseBitmap is
        // assigned above.
        whiteBackgroundBitmap = whiteBitmap(backgroundColorHex);
        passportBgImageView.setImageBitmap(whiteBackgroundBitmap);
        context = this;


        // Top bar: position 0 opens the reset dialog, and position 3 captures set_image and opens
        // CopiesActivity. Other positions do nothing.
        topBottomNav = findViewById(R.id.bottomify_nav1);
        topBottomNav.setOnNavigationItemChangedListener(new OnNavigationItemChangeListener() {
            @Override
            public void onNavigationItemChanged(BottomifyNavigationView.NavigationItem navigationItem) {
                switch (navigationItem.getPosition()) {
                    case 0: {

                        showBackdialogbox();

                        break;
                    }
                    case 3: {
                        // The capture runs on the main thread 1000 ms after the panels are hidden,
                        // and the progress dialog stays up until it finishes.
                        progressDialog = ProgressDialog.show(Imageselection.this, "Please Wait", "Image is processing");

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bottomNav.clearSelection();
                            }
                        }, 300);
                        effectsPanel.setVisibility(View.INVISIBLE);
                        effectsOptionsLayout.setVisibility(View.INVISIBLE);
                        borderSeekBar.setVisibility(View.INVISIBLE);
                        colorScrollView.setVisibility(View.INVISIBLE);
                        handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                // The set_image composite is saved as temp_img.png, and its
                                // directory path is passed on along with the numeric size from the
                                // intent extras.
                                Bitmap shot = getScreenShot();
                                String url = saveBitmapToInternal(Imageselection.this, shot);

                                // If the app went to the background during the delay, the file is
                                // still written but no activity starts; the dialog is dismissed
                                // either way.
                                if (!isApplicationSentToBackground(Imageselection.this)) {
                                    Intent intent = new Intent(Imageselection.this, CopiesActivity.class);
                                    intent.putExtra("image_uri", url.toString());
                                    intent.putExtra("actual_width", actualWidth);
                                    intent.putExtra("actual_height", actualHeight);
                                    startActivity(intent);

                                }

                                progressDialog.dismiss();
                                topBottomNav.clearSelection();

                            }
                        }, 1000);
                    }
                    break;
                }
            }
        });

        // Bottom bar: 0 opens SuitsActivity and 1 opens EditActivity, both after snapshotting
        // zoom_layout; 2 toggles the border controls and 3 toggles the effect options.
        bottomNav = findViewById(R.id.bottomify_nav);
        bottomNav.setOnNavigationItemChangedListener(new OnNavigationItemChangeListener() {
            @Override
            public void onNavigationItemChanged(BottomifyNavigationView.NavigationItem navigationItem) {
                switch (navigationItem.getPosition()) {
                    case 0: {
                        progressDialog = ProgressDialog.show(Imageselection.this, "Please wait", "image is processing");

                        effectsPanel.setVisibility(View.INVISIBLE);
                        effectsOptionsLayout.setVisibility(View.INVISIBLE);
                        borderSeekBar.setVisibility(View.INVISIBLE);
                        colorScrollView.setVisibility(View.INVISIBLE);
                        handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                    Bitmap shot = getScreenShotZoom();
                                    String url = saveBitmapToInternal(Imageselection.this, shot);

                                    if (!isApplicationSentToBackground(Imageselection.this)) {

                                        Intent intent = new Intent(Imageselection.this, SuitsActivity.class);
                                        intent.putExtra("image_uri", url.toString());
                                        // SuitsActivity's result comes back under Request_Code1
                                        // and is applied only with result code 1.
                                        startActivityForResult(intent, Request_Code1);


                                    }
                                progressDialog.dismiss();
                                bottomNav.clearSelection();
                            }
                        }, 1000);
                        break;
                    }
                    case 1: {
                        progressDialog = ProgressDialog.show(Imageselection.this, "Please Wait", "Image is processing");
                        effectsPanel.setVisibility(View.INVISIBLE);
                        effectsOptionsLayout.setVisibility(View.INVISIBLE);
                        borderSeekBar.setVisibility(View.INVISIBLE);
                        colorScrollView.setVisibility(View.INVISIBLE);

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // When a suit is on screen, the suit layer is saved separately to
                                // temp_img1.png and its directory is passed as suit_uri, so the
                                // next screen receives person and suit as two files; suitSelected
                                // is passed in both cases.
                                if (suitSelected == 1) {
                                    Bitmap shot = getScreenShotZoom();
                                    Bitmap shot1 = getScreenShotSuit();
                                    String url1 = saveBitmapToInternalAlt(Imageselection.this, shot1);
                                    String url = saveBitmapToInternal(Imageselection.this, shot);
                                    if (!isApplicationSentToBackground(Imageselection.this)) {

                                        Intent intent = new Intent(Imageselection.this, EditActivity.class);
                                        intent.putExtra("image_uri", url.toString());
                                        intent.putExtra("suit_uri", url1.toString());
                                        intent.putExtra("suitSelected", suitSelected);
                                        startActivityForResult(intent, Request_Code);


                                    }
                                } else {
                                    Bitmap shot = getScreenShotZoom();
                                    String url = saveBitmapToInternal(Imageselection.this, shot);

                                    if (!isApplicationSentToBackground(Imageselection.this)) {

                                        Intent intent = new Intent(Imageselection.this, EditActivity.class);
                                        intent.putExtra("image_uri", url.toString());
                                        intent.putExtra("suitSelected", suitSelected);
                                        startActivityForResult(intent, Request_Code);


                                    }

                                }
                                bottomNav.clearSelection();

                                progressDialog.dismiss();
                            }
                        }, 1000);
                        break;


                    }
                    case 2: {
                        effectsPanel.setVisibility(View.INVISIBLE);
                        effectsOptionsLayout.setVisibility(View.INVISIBLE);
                        // The slider and swatches toggle together. If both are hidden they are
                        // shown; otherwise both are hidden and the bar's selection is cleared
                        // after 300 ms.
                        if (borderSeekBar.getVisibility() == View.INVISIBLE && colorScrollView.getVisibility() == View.INVISIBLE) {
                            borderSeekBar.setVisibility(View.VISIBLE);
                            colorScrollView.setVisibility(View.VISIBLE);
                            // Only the first opening after start or reset applies the default 15
                            // px border; later openings keep the width the user last chose.
                            if (isDefaultState) {
                                isDefaultState = false;
                                imageView.setPadding(15, 15, 15, 15);
                                passportBgImageView.setPadding(15, 15, 15, 15);
                                suitImageView.setPadding(15, 15, 15, 15);
                                borderSeekBar.setProgress(15);
                            }
                            // Repaints the frame color, since the padding only exposes the view's
                            // background.
                            passportBgImageView.setBackgroundColor(borderColor);
                        } else {
                            handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    bottomNav.clearSelection();
                                }
                            }, 300);
                            borderSeekBar.setVisibility(View.INVISIBLE);
                            colorScrollView.setVisibility(View.INVISIBLE);

                        }
                        break;
                    }
                    case 3: {
                        borderSeekBar.setVisibility(View.INVISIBLE);
                        colorScrollView.setVisibility(View.INVISIBLE);
                        // This item toggles effectsOptionsLayout, while effectsButton toggles
                        // effectsPanel.
                        if (effectsOptionsLayout.getVisibility() == View.INVISIBLE) {
                            effectsOptionsLayout.setVisibility(View.VISIBLE);
                            effectsButton.setColorFilter(getResources().getColor(R.color.selected_color), PorterDuff.Mode.MULTIPLY);
                            effectsText.setTextColor(getResources().getColor(R.color.selected_color));

                        } else {
                            handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    bottomNav.clearSelection();
                                }
                            }, 300);

                            effectsOptionsLayout.setVisibility(View.INVISIBLE);

                        }
                        break;
                    }
                }

            }
        });


        // Same suit flow as bottom bar position 0, with the suits label highlighted until the
        // delayed capture finishes.
        suitsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                progressDialog = ProgressDialog.show(Imageselection.this, "Please wait", "image is processing");
                changeButtonColor();
                suitsText.setTextColor(getResources().getColor(R.color.selected_color));
                effectsPanel.setVisibility(View.INVISIBLE);
                effectsOptionsLayout.setVisibility(View.INVISIBLE);
                borderSeekBar.setVisibility(View.INVISIBLE);
                colorScrollView.setVisibility(View.INVISIBLE);
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                            Bitmap shot = getScreenShotZoom();
                            String url = saveBitmapToInternal(Imageselection.this, shot);

                            if (!isApplicationSentToBackground(Imageselection.this)) {

                                Intent intent = new Intent(Imageselection.this, SuitsActivity.class);
                                intent.putExtra("image_uri", url.toString());
                                startActivityForResult(intent, Request_Code1);

                            }

                        progressDialog.dismiss();
                        suitsText.setTextColor(getResources().getColor(R.color.defalut_color));
                    }

                }, 1000);

                effectsPanel.setVisibility(View.INVISIBLE);
                effectsOptionsLayout.setVisibility(View.INVISIBLE);
                borderSeekBar.setVisibility(View.INVISIBLE);
            }

        });


        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Saves the full set_image composite through saveBitmap, then reads the outcome
                // from savedImageUri, which saveBitmap assigns.
                progressDialog = ProgressDialog.show(Imageselection.this, "Please Wait", "Image is saving");
                changeButtonColor();
                shareButton.setColorFilter(getResources().getColor(R.color.selected_color), PorterDuff.Mode.MULTIPLY);
                saveText.setTextColor(getResources().getColor(R.color.selected_color));
                effectsPanel.setVisibility(View.INVISIBLE);
                effectsOptionsLayout.setVisibility(View.INVISIBLE);
                borderSeekBar.setVisibility(View.INVISIBLE);
                colorScrollView.setVisibility(View.INVISIBLE);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap shot = getScreenShot();
                        saveBitmap(shot);
                        // A null URI means the save failed, which is only logged.
                        if (savedImageUri == null) {
                            Log.d("Imageselection", "Image could not be saved");
                        } else if (!isApplicationSentToBackground(Imageselection.this)) {
                            Intent intent = new Intent(Imageselection.this, ShareImage.class);
                            intent.putExtra("imageToShare-uri", savedImageUri.toString());
                            startActivity(intent);
                        } else {
                            // The app went to the background during the delay, so the saved
                            // picture is removed again on a worker thread. A content URI is
                            // deleted through the ContentResolver and a file URI by deleting the
                            // file, and then the path is scanned so the media store drops it.
                            File file = new File(savedImageUri.getPath());
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... voids) {
                                    String[] path = {savedImageUri.getPath()};
                                    if (ContentResolver.SCHEME_CONTENT.equals(savedImageUri.getScheme())) {
                                        getContentResolver().delete(savedImageUri, null, null);
                                    } else if (file.exists()) {
                                        file.delete();
                                    }
                                    MediaScannerConnection.scanFile(Imageselection.this, path, null, null);

                                    return null;
                                }
                            }.execute();
                        }
                        // Once the save step ends, the icon tint and label go back to a fixed hex
                        // color.
                        shareButton.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.MULTIPLY);
                        saveText.setTextColor(Color.parseColor("#FFFFFF"));
                        progressDialog.dismiss();
                    }
                }, 1000);

            }

        });
        lastScreenWidth = screenWidth;

        // Only clears highlighting and hides the panels; this button starts no navigation.
        copiesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeButtonColor();
                effectsPanel.setVisibility(View.INVISIBLE);
                effectsOptionsLayout.setVisibility(View.INVISIBLE);
                borderSeekBar.setVisibility(View.INVISIBLE);
                colorScrollView.setVisibility(View.INVISIBLE);

            }
        });

        // Toggles effectsPanel; hiding it also hides effectsOptionsLayout.
        effectsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                changeButtonColor();
                changeEffectsBGColor();

                borderSeekBar.setVisibility(View.INVISIBLE);
                colorScrollView.setVisibility(View.INVISIBLE);
                if (effectsPanel.getVisibility() == View.INVISIBLE) {
                    effectsPanel.setVisibility(View.VISIBLE);
                    effectsButton.setColorFilter(getResources().getColor(R.color.selected_color), PorterDuff.Mode.MULTIPLY);
                    effectsText.setTextColor(getResources().getColor(R.color.selected_color));
                } else {
                    effectsPanel.setVisibility(View.INVISIBLE);
                    effectsOptionsLayout.setVisibility(View.INVISIBLE);
                }

            }
        });


        // Highlights reset and asks for confirmation through showBackdialogbox.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetButton.setColorFilter(getResources().getColor(R.color.selected_color), PorterDuff.Mode.MULTIPLY);
                resetText.setTextColor(getResources().getColor(R.color.selected_color));

                showBackdialogbox();
            }
        });

        // Range and default are set before the listener is attached, so this setProgress doesn't
        // redraw the picture.
        contrastSeekBar.setMax(100);
        contrastSeekBar.setProgress(50);
        contrastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // progressFloatContrast is only logged. The contrast factor is (75 + i/2)/100 with
                // integer division: i = 0 gives 0.75, the default 50 gives 1.0, and 100 gives
                // 1.25. The brightness argument of 1 adds one unit per channel.
                float progressFloatContrast = i / (float) 5;
                System.out.println("@@@@@@ progress contrast  " + progressFloatContrast + " progress seekContrast " + i);
                int seekContrast = 75 + i / 2;
                imageView.setImageBitmap(changeBitmapContrastBrightness(currentBitmap, (float) seekContrast / 100, (float) 1));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Coming from another slider, this first bakes saturation and then brightness, at
                // their current positions, into a fresh copy of baseBitmap, so contrast previews
                // on top of both.
                contrastChanging = true;
                if (brightnessChanging || saturationChanging || exposureChanging) {
                    currentBitmap = baseBitmap.copy(baseBitmap.getConfig(), true);
                    float valueS = saturationSeekBar.getProgress() / (float) 256;
                    currentBitmap = updateSat(currentBitmap, valueS);
                    valueS = (brightnessSeekBar.getProgress()) / (float) 2;
                    currentBitmap = changeBitmapContrastBrightness(currentBitmap, (float) 1, valueS);
                    int seekContrast = 75 + contrastSeekBar.getProgress() / 2;
                    imageView.setImageBitmap(changeBitmapContrastBrightness(currentBitmap, (float) seekContrast / 100, (float) 1));
                    exposureChanging = false;
                    brightnessChanging = false;
                    saturationChanging = false;
                }

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The brightness offset is progress/2, so 0–50 maps to 0–25 added to each channel; the
        // default 25 adds 12.5.
        brightnessSeekBar.setMax(50);
        brightnessSeekBar.setProgress(25);
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                System.out.println("@@@@@@ progress brightness  " + (i / 2) + "  progress seekBrightness " + i);

                imageView.setImageBitmap(changeBitmapContrastBrightness(currentBitmap, (float) 1, i / (float) 2));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Coming from another slider, this bakes contrast and then saturation into a fresh
                // copy of baseBitmap before previewing brightness.
                brightnessChanging = true;
                if (contrastChanging || saturationChanging || exposureChanging) {
                    currentBitmap = baseBitmap.copy(baseBitmap.getConfig(), true);
                    int seekContrast = 75 + contrastSeekBar.getProgress() / 2;
                    currentBitmap = changeBitmapContrastBrightness(currentBitmap, (float) seekContrast / 100, 1f);
                    float valueS = saturationSeekBar.getProgress() / (float) 256;
                    currentBitmap = updateSat(currentBitmap, valueS);
                    float progressBrightness = (brightnessSeekBar.getProgress()) / (float) 2;
                    imageView.setImageBitmap(changeBitmapContrastBrightness(currentBitmap, (float) 1, progressBrightness));
                    contrastChanging = false;
                    saturationChanging = false;
                    exposureChanging = false;
                }

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Saturation is progress/256: 0 is grayscale, the default 256 gives 1.0 and leaves colors
        // unchanged, and 512 gives 2.0.
        saturationSeekBar.setMax(512);
        saturationSeekBar.setProgress(256);
        saturationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // progressF truncates to an int and is only logged.
                int progressF = (int) (saturationSeekBar.getProgress() / (float) 256);
                System.out.println("@@@@@@ progress saturation  " + progressF + "  progress seekSaturation  " + i);

                imageView.setImageBitmap(updateSat(currentBitmap, saturationSeekBar.getProgress() / (float) 256));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                saturationChanging = true;
                // Coming from another slider, this bakes contrast and then brightness into a fresh
                // copy of baseBitmap; the second setImageBitmap replaces the first with the
                // saturation preview.
                if (brightnessChanging || contrastChanging || exposureChanging) {
                    currentBitmap = baseBitmap.copy(baseBitmap.getConfig(), true);
                    int seekContrast = 75 + contrastSeekBar.getProgress() / 2;
                    currentBitmap = changeBitmapContrastBrightness(currentBitmap, (float) seekContrast / 100, 1f);
                    float progressBrightness = (brightnessSeekBar.getProgress()) / (float) 2;
                    currentBitmap = changeBitmapContrastBrightness(currentBitmap, (float) 1, progressBrightness);
                    imageView.setImageBitmap(currentBitmap);
                    imageView.setImageBitmap(updateSat(currentBitmap, saturationSeekBar.getProgress() / (float) 256));
                    brightnessChanging = false;
                    contrastChanging = false;
                    exposureChanging = false;
                }


            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Padding of i pixels on all sides shrinks each picture inside its view, so a band of
        // passportBgImageView's background color, i pixels wide, shows as the border.
        borderSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                imageView.setPadding(i, i, i, i);
                passportBgImageView.setPadding(i, i, i, i);
                passportBgImageView.setBackgroundColor(borderColor);
                suitImageView.setPadding(i, i, i, i);
                System.out.println("############## progress " + i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns result code 150 to the starting activity, then closes the screen.
                setResult(150);
                finish();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitLayout.setVisibility(View.INVISIBLE);

            }
        });

    }

    /**
     * 1 when the last SuitsActivity result put a suit on screen, otherwise 0. It decides whether
     * the suit layer is saved and passed along in the edit, crop and erase flows.
     */
    int suitSelected = 0;

    /**
     * Layout click handler. After 1000 ms it snapshots zoom_layout, plus the suit layer when
     * suitSelected is 1, into private PNGs. It then starts CropView with CropRequest_code, passing
     * the directory path as image_Uri_Crop.
     */
    public void cropImage(View view) {

        progressDialog = ProgressDialog.show(Imageselection.this, "Please Wait", "Image is processing");
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (suitSelected == 1) {
                    System.out.println("@@@@@@@@@@@@@@@@ with suit");
                    Bitmap shot = getScreenShotZoom();
                    Bitmap shot1 = getScreenShotSuit();
                    String url1 = saveBitmapToInternalAlt(Imageselection.this, shot1);
                    String url = saveBitmapToInternal(Imageselection.this, shot);

                    if (!isApplicationSentToBackground(Imageselection.this)) {
                        Intent intent = new Intent(Imageselection.this, CropView.class);
                        intent.putExtra("image_Uri_Crop", url.toString());
                        intent.putExtra("suit_image_uri", url1.toString());
                        intent.putExtra("suitSelected", suitSelected);
                        startActivityForResult(intent, CropRequest_code);


                    }

                } else {
                    System.out.println("@@@@@@@@@@@@@@@@ without suit");
                    Bitmap shot = getScreenShotZoom();
                    String url = saveBitmapToInternal(Imageselection.this, shot);

                    if (!isApplicationSentToBackground(Imageselection.this)) {
                        Intent intent = new Intent(Imageselection.this, CropView.class);
                        intent.putExtra("image_Uri_Crop", url.toString());
                        intent.putExtra("suitSelected", suitSelected);
                        startActivityForResult(intent, CropRequest_code);


                    }

                }
                progressDialog.dismiss();
                bottomNav.clearSelection();
            }

        }, 1000);

    }

    /**
     * Same capture as cropImage, then starts Eraser with eraserRequest_code, passing the directory
     * as image_Uri_Erase and from set to manualErase.
     */
    public void eraseImage(View view) {

        progressDialog = ProgressDialog.show(Imageselection.this, "Please Wait", "Image is processing");
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (suitSelected == 1) {
                    Bitmap shot = getScreenShotZoom();
                    Bitmap shot1 = getScreenShotSuit();
                    String url1 = saveBitmapToInternalAlt(Imageselection.this, shot1);
                    String url = saveBitmapToInternal(Imageselection.this, shot);
                    // Moves the freshly saved snapshot to the file name used by the erase flow.
                    new File(url, "temp_img.png").renameTo(new File(url, "temp_img_crop.png"));
                    if (!isApplicationSentToBackground(Imageselection.this)) {
                        Intent intent = new Intent(Imageselection.this, Eraser.class);
                        intent.putExtra("from", "manualErase");
                        intent.putExtra("image_Uri_Erase", url.toString());
                        intent.putExtra("suit_image_uri", url1.toString());
                        intent.putExtra("suitSelected", suitSelected);
                        startActivityForResult(intent, eraserRequest_code);

                    }
                } else {
                    Bitmap shot = getScreenShotZoom();
                    String url = saveBitmapToInternal(Imageselection.this, shot);
                    new File(url, "temp_img.png").renameTo(new File(url, "temp_img_crop.png"));
                    if (!isApplicationSentToBackground(Imageselection.this)) {
                        Intent intent = new Intent(Imageselection.this, Eraser.class);
                        intent.putExtra("from", "manualErase");
                        intent.putExtra("image_Uri_Erase", url.toString());
                        intent.putExtra("suitSelected", suitSelected);
                        startActivityForResult(intent, eraserRequest_code);

                    }

                }
                progressDialog.dismiss();
                bottomNav.clearSelection();
            }
        }, 1000);

    }


    /**
     * Each handled branch reads a PNG from the returned directory path and fits it to the screen
     * box. It then makes that bitmap both currentBitmap and baseBitmap, so later slider rebuilds
     * start from the edited picture. Other request and result combinations are ignored, and data
     * is only read after the code check passes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Crop result: result code 2 with image_Uri holding the directory; this is the only branch
        // that also calls fitLayoutToBitmap.
        if (requestCode == CropRequest_code && resultCode == 2) {
            String resultUri = data.getStringExtra("image_Uri");

            try {
                File myDir;
                myDir = new File(resultUri, "temp_img.png");
                currentBitmap = decodeBitmapFile(myDir);
                currentBitmap = resizeImageToNewSize(currentBitmap, (int) (screenWidth), (int) (screenHeight));
                currentBitmap = Bitmap.createScaledBitmap(currentBitmap, currentBitmap.getWidth(), currentBitmap.getHeight(), true);
                baseBitmap = currentBitmap;
            } catch (FileNotFoundException e) {

                // A missing file leaves currentBitmap and baseBitmap as they were, and the view is
                // still refreshed with that bitmap.
                e.printStackTrace();
            }
            imageView.setImageBitmap(currentBitmap);
            fitLayoutToBitmap(currentBitmap);

        } else if (requestCode == eraserRequest_code && resultCode == 3) {
            // The eraser reads and writes temp_img_crop.png in the same directory.
            String resultUri = data.getStringExtra("image_Uri");

            try {
                File myDir;
                myDir = new File(resultUri, "temp_img_crop.png");
                currentBitmap = decodeBitmapFile(myDir);
                currentBitmap = resizeImageToNewSize(currentBitmap, (int) (screenWidth), (int) (screenHeight));
                currentBitmap = Bitmap.createScaledBitmap(currentBitmap, currentBitmap.getWidth(), currentBitmap.getHeight(), true);
                baseBitmap = currentBitmap;
            } catch (FileNotFoundException e) {

                e.printStackTrace();
            }
            imageView.setImageBitmap(currentBitmap);
        } else if (requestCode == Request_Code) {
            // Edit result: code 5 carries bg_color and image_Uri, and the background bitmap is
            // rebuilt in the new color at the new baseBitmap's size.
            if (resultCode == 5) {
                backgroundColorHex = data.getStringExtra("bg_color");
                String resultUri = data.getStringExtra("image_Uri");

                try {
                    File myDir;
                    myDir = new File(resultUri, "temp_img.png");
                    currentBitmap = decodeBitmapFile(myDir);
                    currentBitmap = resizeImageToNewSize(currentBitmap, (int) (screenWidth), (int) (screenHeight));
                    currentBitmap = Bitmap.createScaledBitmap(currentBitmap, currentBitmap.getWidth(), currentBitmap.getHeight(), true);
                    baseBitmap = currentBitmap;
                } catch (FileNotFoundException e) {

                    e.printStackTrace();
                }
                imageView.setImageBitmap(currentBitmap);
                // Must follow the baseBitmap update above, because whiteBitmap takes its
                // dimensions from baseBitmap.
                whiteBackgroundBitmap = whiteBitmap(backgroundColorHex);
                passportBgImageView.setImageBitmap(whiteBackgroundBitmap);
            }

        } else if (requestCode == Request_Code1 && resultCode == 1) {
            // Suit result: uri is the directory holding temp_img.png, and SuitSelected, with a
            // capital S unlike the extra sent to other screens, says whether a suit came back in
            // temp_img1.png under uri1.
            String resultUri = data.getStringExtra("uri");
            suitSelected = data.getExtras().getInt("SuitSelected");
            try {
                File myDir;
                myDir = new File(resultUri, "temp_img.png");
                currentBitmap = decodeBitmapFile(myDir);
                currentBitmap = resizeImageToNewSize(currentBitmap, (int) (screenWidth), (int) (screenHeight));
                currentBitmap = Bitmap.createScaledBitmap(currentBitmap, currentBitmap.getWidth(), currentBitmap.getHeight(), true);
                baseBitmap = currentBitmap;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            imageView.setImageBitmap(currentBitmap);

            if (suitSelected == 1) {
                String resultUri1 = data.getStringExtra("uri1");
                try {
                    File myDir;
                    myDir = new File(resultUri1, "temp_img1.png");
                    suitBitmap = decodeBitmapFile(myDir);
                    suitBitmap = resizeImageToNewSize(suitBitmap, (int) (screenWidth), (int) (screenHeight));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // The suit view is sized to the suit bitmap's own fitted size, not through
                // fitLayoutToBitmap.
                suitImageView.getLayoutParams().width = suitBitmap.getWidth();
                suitImageView.getLayoutParams().height = suitBitmap.getHeight();
                suitImageView.setImageBitmap(suitBitmap);
                suitImageView.setVisibility(View.VISIBLE);
            } else {
                // With no suit, the overlay is emptied and set to GONE, so it takes no layout
                // space.
                suitImageView.setImageBitmap(null);
                suitImageView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Back never closes the screen directly: super.onBackPressed is not called. The exit prompt
     * appears, its ad area is shown only to non-subscribers, and leaving happens through the Yes
     * button.
     */
    @Override
    public void onBackPressed() {
        View ad = (RelativeLayout) findViewById(R.id.ad);
        if (getSubscribeValueFromPref()) {
            ad.setVisibility(View.GONE);
        } else {
            ad.setVisibility(View.VISIBLE);
        }
        exitLayout.setVisibility(View.VISIBLE);
        resetButton.setColorFilter(getResources().getColor(R.color.defalut_color), PorterDuff.Mode.MULTIPLY);
        resetText.setTextColor(getResources().getColor(R.color.defalut_color));
    }

    /**
     * Multiplies R, G and B by 2^progress into a new bitmap of the same config, with alpha kept:
     * progress 1 doubles each channel, -1 halves it and 0 leaves it unchanged.
     */
    public Bitmap exposure(Bitmap bmp, float progress) {
        float value = (float) Math.pow(2, progress);

        ColorMatrix cm_2 = new ColorMatrix(new float[]{
                value, 0, 0, 0, 0,
                0, value, 0, 0, 0,
                0, 0, value, 0, 0,
                0, 0, 0, 1, 0
        });
        Bitmap ret = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());

        Canvas canvas = new Canvas(ret);

        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm_2));
        canvas.drawBitmap(bmp, 0, 0, paint);
        return ret;
    }

    /**
     * Parameters come height first, then width. Draws bm through a scale matrix with bitmap
     * filtering into a new ARGB_8888 bitmap of exactly newWidth × newHeight, so the aspect ratio
     * is not kept: 400×300 with newHeight 100 and newWidth 100 scales by 0.25 and 0.333.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {

        Bitmap resizedImage = Bitmap.createBitmap(newWidth, newHeight,
                Bitmap.Config.ARGB_8888);
        float ratioX = newWidth / (float) bm.getWidth();
        float ratioY = newHeight / (float) bm.getHeight();

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, 0, 0);

        Canvas canvas = new Canvas(resizedImage);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bm, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        return resizedImage;
    }

    /**
     * If this screen showed an interstitial, the shared flag is set again on restart, and on stop
     * below.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (interstitialShown) {
            MainUiScreen.mIntersterialAd_showing = true;
        }
        System.out.println("************************ MainUiScreen.mIntersterialAd_showing onRestart " + MainUiScreen.mIntersterialAd_showing);
    }

    /**
     * For a subscriber who also has consent stored, the banner container is hidden on every
     * resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (getSubscribeValueFromPref()) {
            if (AdmobConsent.sharedPreferences_consent.getBoolean("consent", false)) {


                FrameLayout admobBannerFrameLayout = findViewById(R.id.ad_view_container);
                adContainer = admobBannerFrameLayout;

                if (admobBannerFrameLayout != null) {
                    admobBannerFrameLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (interstitialShown) {
            MainUiScreen.mIntersterialAd_showing = true;
        }
        System.out.println("************************ MainUiScreen.mIntersterialAd_showing onStop " + MainUiScreen.mIntersterialAd_showing);
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.out.println("************************ MainUiScreen.mIntersterialAd_showing onPau " + MainUiScreen.mIntersterialAd_showing);
    }

    /**
     * Also takes height before width. Scales through createBitmap with a matrix and no filtering:
     * 200×100 with newHeight 50 and newWidth 100 gives scale factors of 0.5 on each axis.
     */
    public Bitmap getResizedBitmap1(Bitmap bm, int newHeight, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();

        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        return resizedBitmap;
    }

    /**
     * Fits the bitmap into the box with its aspect ratio kept by taking the smaller ratio,
     * enlarging or shrinking as needed and truncating to int. 2000×3000 into 1080×1980 gives
     * ratios 0.54 and 0.66, so 0.54 yields 1080×1620; 500×500 gives 2.16 and 1080×1080. The
     * parameters shadow the fields with the same names.
     */
    public Bitmap resizeImageToNewSize(Bitmap originalBitMap, int screenWidth, int screenHeight) {

        int imageWidth = originalBitMap.getWidth();
        int imageHeight = originalBitMap.getHeight();
        float ratio;

        // An exact size match skips the ratio step, and the final call keeps the original
        // dimensions.
        if (imageHeight != screenHeight || imageWidth != screenWidth) {
            float widthRatio = screenWidth / (float) imageWidth;
            float heightRatio = screenHeight / (float) imageHeight;

            if (widthRatio < heightRatio) {
                ratio = widthRatio;
            } else {
                ratio = heightRatio;
            }

            imageHeight = (int) (imageHeight * ratio);
            imageWidth = (int) (imageWidth * ratio);
        }
        return Bitmap.createScaledBitmap(originalBitMap, imageWidth, imageHeight, true);

    }

    /**
     * Loads one interstitial into the static MyApplicationClass.interstitialAd_admob, or sets that
     * field to null on failure; onCreate checks the field to decide whether to show an ad.
     */
    public void loadAdmobFullScreenAd() {

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.fullscreen_ad), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                MyApplicationClass.interstitialAd_admob = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                MyApplicationClass.interstitialAd_admob = null;
            }
        });
    }

    /**
     * Resets the static MyApplicationClass values and recycles the bitmaps held in fields. Several
     * fields can reference the same Bitmap object, so no view may draw these bitmaps after this.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplicationClass.isFirstTime = true;
        MyApplicationClass.pos = 0;
        MyApplicationClass.color = "#2196F3";

        if (baseBitmap != null) {
            baseBitmap.recycle();
        }
        if (currentBitmap != null) {
            currentBitmap.recycle();
        }
        if (suitBitmap != null) {
            suitBitmap.recycle();
        }
        if (whiteBackgroundBitmap != null) {
            whiteBackgroundBitmap.recycle();
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG, named with a random number from 0 to 999, and
     * records the resulting URI in savedImageUri. Android 10 and later insert a MediaStore row in
     * a Pictures subfolder and write through its content URI. Older versions write a file in a
     * folder at the root of external storage and then register it with MediaStore.
     */
    public void saveBitmap(Bitmap bitmap) {
        OutputStream fos = null;
        int random = new Random().nextInt((1000));
        String imageName = "PassportPhotoMaker" + "_" + random + ".jpeg";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, imageName);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + "PassportPhotoMaker");
                Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                savedImageUri = imageUri;
                try {
                    // If insert returned null, savedImageUri is already null here, and
                    // requireNonNull throws NullPointerException, which the outer catch logs.
                    fos = resolver.openOutputStream(Objects.requireNonNull(imageUri));
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    Objects.requireNonNull(fos);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                // Below Android 10, a null or recycled bitmap skips the whole write, and
                // savedImageUri is not reassigned.
                if (bitmap != null && !bitmap.isRecycled()) {
                    String photoName = "PassportPhotoMaker";
                    File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/" + photoName);
                    if (!mediaStorageDir.exists()) {
                        mediaStorageDir.mkdirs();
                    }

                    // The file name is the prefix, an underscore and the random number, for
                    // example prefix_42.jpeg.
                    File sdImageMainDirectory = new File(mediaStorageDir, String.format("%s_%d.jpeg", photoName, random));

                    // Below Android 10, an existing file with the same random name is kept, and
                    // the new save gets a time suffix instead.
                    if (sdImageMainDirectory.exists())
                        sdImageMainDirectory = new File(mediaStorageDir, sdImageMainDirectory.getName().replaceFirst("\\.", "_" + System.currentTimeMillis() + "."));
                    // After the rename step the file still exists only if the timestamped name is
                    // taken too; it is then deleted and recreated empty before writing.
                    if (sdImageMainDirectory.exists() && sdImageMainDirectory.delete()) {
                        try {
                            sdImageMainDirectory.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        // A write failure is swallowed here, and the MediaStore row below is
                        // inserted anyway.
                        fos = new FileOutputStream(sdImageMainDirectory);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    } catch (Exception error) {
                    }

                    // The DATA column carries the absolute path of the file just written. The
                    // TITLE and DATA keys are taken from MediaStore.Video.Media but are the same
                    // column names used for images.
                    ContentValues contentValues = new ContentValues(3);
                    contentValues.put(MediaStore.Video.Media.TITLE, photoName);
                    contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    contentValues.put(MediaStore.Video.Media.DATA, sdImageMainDirectory.getAbsolutePath());
                    savedImageUri = Uri.fromFile(sdImageMainDirectory.getAbsoluteFile());
                    getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the stream on every path that opened one, including after an exception.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Non-cancelable confirmation. Yes restores originalBitmap as both current and base bitmap,
     * resizes the views, removes the border padding and the suit image, and resets the background
     * color and the shared MyApplicationClass values. It also puts all three sliders back to their
     * defaults. No only clears the top bar's selection after 300 ms.
     */
    public void showBackdialogbox() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Reset Image !!!");
        builder.setCancelable(false);
        builder.setMessage("You will loose all the changes,\n Do you want to reset?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                changeButtonColor();
                if (originalBitmap != null) {
                    imageView.setImageBitmap(originalBitmap);
                    suitImageView.setImageBitmap(null);
                }
                isDefaultState = true;
                currentBitmap = originalBitmap;
                baseBitmap = originalBitmap;
                fitLayoutToBitmap(originalBitmap);
                imageView.setPadding(0, 0, 0, 0);
                passportBgImageView.setPadding(0, 0, 0, 0);
                suitImageView.setPadding(0, 0, 0, 0);
                effectsPanel.setVisibility(View.INVISIBLE);
                effectsOptionsLayout.setVisibility(View.INVISIBLE);
                borderSeekBar.setVisibility(View.INVISIBLE);
                colorScrollView.setVisibility(View.INVISIBLE);
                changeEffectsBGColor();
                MyApplicationClass.color = "#ffffff";
                MyApplicationClass.isFirstTime = true;
                MyApplicationClass.pos = 0;
                backgroundColorHex = "#ffffff";
                whiteBackgroundBitmap = whiteBitmap(backgroundColorHex);
                passportBgImageView.setImageBitmap(whiteBackgroundBitmap);
                brightnessChanging = false;
                saturationChanging = false;
                contrastChanging = false;
                // The listeners are attached by now, so each bar whose value changes fires
                // onProgressChanged and redraws imageView from the just-reset currentBitmap.
                contrastSeekBar.setProgress(50);
                brightnessSeekBar.setProgress(25);
                saturationSeekBar.setProgress(256);
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bottomNav.clearSelection();
                        topBottomNav.clearSelection();
                    }
                }, 300);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        topBottomNav.clearSelection();
                    }
                }, 300);
            }
        });
        builder.show();
    }

    /**
     * Fills a new bitmap with whatever color colorHexCode parses to, at baseBitmap's size.
     * Color.parseColor throws IllegalArgumentException for an unrecognized string, such as a
     * bg_color without its leading #.
     */
    public Bitmap whiteBitmap(String colorHexCode) {
        Bitmap whiteBackgroundBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(whiteBackgroundBitmap);
        canvas.drawColor(Color.parseColor(colorHexCode));
        return whiteBackgroundBitmap;
    }

    /**
     * Layout click handler that toggles the border slider and the swatches together. Unlike bottom
     * bar position 2, every opening resets the border to 15 px and highlights the border button.
     */
    public void applyBorder(View view) {
        changeButtonColor();
        effectsPanel.setVisibility(View.INVISIBLE);
        effectsOptionsLayout.setVisibility(View.INVISIBLE);
        if (borderSeekBar.getVisibility() == View.INVISIBLE && colorScrollView.getVisibility() == View.INVISIBLE) {
            borderSeekBar.setVisibility(View.VISIBLE);
            colorScrollView.setVisibility(View.VISIBLE);
            borderButton.setColorFilter(getResources().getColor(R.color.selected_color), PorterDuff.Mode.MULTIPLY);
            borderText.setTextColor(getResources().getColor(R.color.selected_color));
            imageView.setPadding(15, 15, 15, 15);
            passportBgImageView.setPadding(15, 15, 15, 15);
            borderSeekBar.setProgress(15);
            passportBgImageView.setBackgroundColor(borderColor);
            suitImageView.setPadding(15, 15, 15, 15);
        } else {
            borderSeekBar.setVisibility(View.INVISIBLE);
            colorScrollView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Layout click handler for the effect buttons. It shows the options row, records the chosen
     * effect, shows only that effect's slider and previews that single effect on currentBitmap at
     * the slider's current position. Any other view id only shows the options row.
     */
    public void applyEffect(View view) {
        effectsOptionsLayout.setVisibility(View.VISIBLE);
        switch (view.getId()) {

            case R.id.brightness:
                currentEffect = "brightness";
                changeEffectsBGColor();
                brightnessButton.setTextColor(getResources().getColor(R.color.selected_color));
                brightnessSeekBar.setVisibility(View.VISIBLE);
                contrastSeekBar.setVisibility(View.INVISIBLE);
                saturationSeekBar.setVisibility(View.INVISIBLE);

                imageView.setImageBitmap(changeBitmapContrastBrightness(currentBitmap, (float) 1, brightnessSeekBar.getProgress() / (float) 2));

                break;


            case R.id.contrast:
                currentEffect = "contrast";
                changeEffectsBGColor();
                contrastButton.setTextColor(getResources().getColor(R.color.selected_color));
                brightnessSeekBar.setVisibility(View.INVISIBLE);
                saturationSeekBar.setVisibility(View.INVISIBLE);
                contrastSeekBar.setVisibility(View.VISIBLE);

                // Same mapping as the contrast slider: the default 50 gives (75 + 25) / 100 = 1.0.
                imageView.setImageBitmap(changeBitmapContrastBrightness(currentBitmap, (float) (75 + contrastSeekBar.getProgress() / 2) / 100, (float) 1));

                break;

            case R.id.saturation:
                currentEffect = "saturation";
                changeEffectsBGColor();
                saturationButton.setTextColor(getResources().getColor(R.color.selected_color));
                saturationSeekBar.setVisibility(View.VISIBLE);
                contrastSeekBar.setVisibility(View.INVISIBLE);
                brightnessSeekBar.setVisibility(View.INVISIBLE);
                imageView.setImageBitmap(updateSat(currentBitmap, saturationSeekBar.getProgress() / (float) 256));
                break;

        }

    }

    /**
     * Layout click handler for the sixteen border swatches. Each case sets borderColor, repaints
     * the frame, clears the old swatch's background and moves the highlight drawable to the
     * clicked swatch. An unmatched id changes nothing.
     */
    public void applycolor(View view) {
        switch (view.getId()) {
            case R.id.shadow_color1:
                borderColor = Color.parseColor("#000000");
                passportBgImageView.setBackgroundColor(borderColor);
                selectedColorButton.setBackgroundColor(Color.TRANSPARENT);
                selectedColorButton = findViewById(R.id.shadow_color1);
                selectedColorButton.setBackgroundResource(R.drawable.shape_effect_btn);
                break;
            case R.id.shadow_color2:
                borderColor = Color.parseColor("#ffffff");
                passportBgImageView.setBackgroundColor(borderColor);
                selectedColorButton.setBackgroundColor(Color.TRANSPARENT);
                selectedColorButton = findViewById(R.id.shadow_color2);
                selectedColorButton.setBackgroundResource(R.drawable.shape_effect_btn);
                break;
            case R.id.shadow_color3:
                borderColor = Color.parseColor("#00C853");
                passportBgImageView.setBackgroundColor(borderColor);
                selectedColorButton.setBackgroundColor(Color.TRANSPARENT);
                selectedColorButton = findViewById(R.id.shadow_color3);
                selectedColorButton.setBackgroundResource(R.drawable.shape_effect_btn);
                break;
            case R.id.shadow_color4:
                borderColor = Color.parseColor("#d50000");
                passportBgImageView.setBackgroundColor(borderColor);
                selectedColorButton.setBackgroundColor(Color.TRANSPARENT);
                selectedColorButton = findViewById(R.id.shadow_color4);
                selectedColorButton.setBackgroundResource(R.drawable.shape_effect_btn);
                break;
            case R.id.shadow_color5:
                borderColor = Color.parseColor("#2962FF");
                passportBgImageView.setBackgroundColor(borderColor);
                selectedColorButton.setBackgroundColor(Color.TRANSPARENT);
                selectedColorButton = findViewById(R.id.shadow_color5);
                selectedColorButton.setBackgroundResource(R.drawable.shape_effect_btn);
                break;
            case R.id.shadow_color6:
                borderColor = Color.parseColor("#9C27B0");
                passportBgImageView.setBackgroundColor(borderColor);
                selectedColorButton.setBackgroundColor(Color.TRANSPARENT);
                selectedColorButton = findViewById(R.id.shadow_color6);
                selectedColorButton.setBackgroundResource(R.drawable.shape_effect_btn);
                break;
            case R.id.shadow_color7:
                borderColor = Color.parseColor("#D500F9");
                passportBgImageView.setBackgroundColor(borderColor);
                selectedColorButton.setBackgroundColor(Color.TRANSPARENT);
                selectedColorButton = findViewById(R.id.shadow_color7);
                selectedColorButton.setBackgroundResource(R.drawable.shape_effect_btn);
                break;
            case R.id.shadow_color8:
                borderColor = Color.parseColor("#3F51B5");
                passportBgImageView.setBackgroundColor(borderColor);
                selectedColorButton.setBackgroundColor(Color.TRANSPARENT);
                selectedColorButton = findViewById(R.id.shadow_color8);
                selectedColorButton.setBackgroundResource(R.drawable.shape_effect_btn);
                break;
            case R.id.shadow_color9:
                borderColor = Color.parseColor("#2196F3");
                passportBgImageView.setBackgroundColor(borderColor);
                selectedColorButton.setBackgroundColor(Color.TRANSPARENT);
                selectedColorButton = findViewById(R.id.shadow_color9);
                selectedColorButton.setBackgroundResource(R.drawable.shape_effect_btn);
                break;


            case R.id.shadow_color10:
                borderColor = Color.parseColor("#f44336");
                passportBgImageView.setBackgroundColor(borderColor);
                selectedColorButton.setBackgroundColor(Color.TRANSPARENT);
                selectedColorButton = findViewById(R.id.shadow_color10);
                selectedColorButton.setBackgroundResource(R.drawable.shape_effect_btn);
                break;
            case R.id.shadow_color11:
                borderColor = Color.parseColor("#9E9E9E");
                passportBgImageView.setBackgroundColor(borderColor);
                selectedColorButton.setBackgroundColor(Color.TRANSPARENT);
                selectedColorButton = findViewById(R.id.shadow_color11);
                selectedColorButton.setBackgroundResource(R.drawable.shape_effect_btn);
                break;
            case R.id.shadow_color12:
                borderColor = Color.parseColor("#009688");
                passportBgImageView.setBackgroundColor(borderColor);
                selectedColorButton.setBackgroundColor(Color.TRANSPARENT);
                selectedColorButton = findViewById(R.id.shadow_color12);
                selectedColorButton.setBackgroundResource(R.drawable.shape_effect_btn);
                break;
            case R.id.shadow_color13:
                borderColor = Color.parseColor("#00E5FF");
                passportBgImageView.setBackgroundColor(borderColor);
                selectedColorButton.setBackgroundColor(Color.TRANSPARENT);
                selectedColorButton = findViewById(R.id.shadow_color13);
                selectedColorButton.setBackgroundResource(R.drawable.shape_effect_btn);
                break;
            case R.id.shadow_color14:
                borderColor = Color.parseColor("#DD2C00");
                passportBgImageView.setBackgroundColor(borderColor);
                selectedColorButton.setBackgroundColor(Color.TRANSPARENT);
                selectedColorButton = findViewById(R.id.shadow_color14);
                selectedColorButton.setBackgroundResource(R.drawable.shape_effect_btn);
                break;
            case R.id.shadow_color15:
                borderColor = Color.parseColor("#CDDC39");
                passportBgImageView.setBackgroundColor(borderColor);
                selectedColorButton.setBackgroundColor(Color.TRANSPARENT);
                selectedColorButton = findViewById(R.id.shadow_color15);
                selectedColorButton.setBackgroundResource(R.drawable.shape_effect_btn);
                break;
            case R.id.shadow_color16:
                borderColor = Color.parseColor("#FFEB3B");
                passportBgImageView.setBackgroundColor(borderColor);
                selectedColorButton.setBackgroundColor(Color.TRANSPARENT);
                selectedColorButton = findViewById(R.id.shadow_color16);
                selectedColorButton.setBackgroundResource(R.drawable.shape_effect_btn);
                break;


        }

    }

    /**
     * Returns the four effect buttons' text to the default color, so that the caller can then
     * highlight one.
     */
    public void changeEffectsBGColor() {
        brightnessButton.setTextColor(getResources().getColor(R.color.defalut_color));
        saturationButton.setTextColor(getResources().getColor(R.color.defalut_color));
        contrastButton.setTextColor(getResources().getColor(R.color.defalut_color));
        exposureButton.setTextColor(getResources().getColor(R.color.defalut_color));
    }

    /**
     * Clears highlighting on six toolbar icons and seven labels; callers then highlight their own
     * item.
     */
    public void changeButtonColor() {
        bgChangerButton.setColorFilter(getResources().getColor(R.color.defalut_color), PorterDuff.Mode.MULTIPLY);
        borderButton.setColorFilter(getResources().getColor(R.color.defalut_color), PorterDuff.Mode.MULTIPLY);
        effectsButton.setColorFilter(getResources().getColor(R.color.defalut_color), PorterDuff.Mode.MULTIPLY);
        copiesButton.setColorFilter(getResources().getColor(R.color.defalut_color), PorterDuff.Mode.MULTIPLY);
        resetButton.setColorFilter(getResources().getColor(R.color.defalut_color), PorterDuff.Mode.MULTIPLY);
        shareButton.setColorFilter(getResources().getColor(R.color.defalut_color), PorterDuff.Mode.MULTIPLY);
        suitsText.setTextColor(getResources().getColor(R.color.defalut_color));
        bgChangerText.setTextColor(getResources().getColor(R.color.defalut_color));
        borderText.setTextColor(getResources().getColor(R.color.defalut_color));
        effectsText.setTextColor(getResources().getColor(R.color.defalut_color));
        copiesText.setTextColor(getResources().getColor(R.color.defalut_color));
        resetText.setTextColor(getResources().getColor(R.color.defalut_color));
        saveText.setTextColor(getResources().getColor(R.color.defalut_color));
    }

    /**
     * Layout click handler with the same capture-and-edit flow as bottom bar position 1, plus a
     * highlight on the background button until the capture finishes; the EditActivity result
     * arrives under Request_Code.
     */
    public void nextActivity(View view) {
        progressDialog = ProgressDialog.show(Imageselection.this, "Please Wait", "Image is processing");
        changeButtonColor();
        bgChangerButton.setColorFilter(getResources().getColor(R.color.selected_color), PorterDuff.Mode.MULTIPLY);
        bgChangerText.setTextColor(getResources().getColor(R.color.selected_color));
        effectsPanel.setVisibility(View.INVISIBLE);
        effectsOptionsLayout.setVisibility(View.INVISIBLE);
        borderSeekBar.setVisibility(View.INVISIBLE);
        colorScrollView.setVisibility(View.INVISIBLE);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (suitSelected == 1) {
                    Bitmap shot = getScreenShotZoom();
                    Bitmap shot1 = getScreenShotSuit();
                    String url1 = saveBitmapToInternalAlt(Imageselection.this, shot1);
                    String url = saveBitmapToInternal(Imageselection.this, shot);
                    if (!isApplicationSentToBackground(Imageselection.this)) {

                        Intent intent = new Intent(Imageselection.this, EditActivity.class);
                        intent.putExtra("image_uri", url.toString());
                        intent.putExtra("suit_uri", url1.toString());
                        intent.putExtra("suitSelected", suitSelected);
                        startActivityForResult(intent, Request_Code);

                    }
                } else {
                    Bitmap shot = getScreenShotZoom();
                    String url = saveBitmapToInternal(Imageselection.this, shot);

                    if (!isApplicationSentToBackground(Imageselection.this)) {

                        Intent intent = new Intent(Imageselection.this, EditActivity.class);
                        intent.putExtra("image_uri", url.toString());
                        intent.putExtra("suitSelected", suitSelected);
                        startActivityForResult(intent, Request_Code);

                    }

                }
                bgChangerButton.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.MULTIPLY);
                bgChangerText.setTextColor(Color.parseColor("#FFFFFF"));
                progressDialog.dismiss();

            }
        }, 1000);
    }

    /**
     * Static wrappers that delegate to the instance's private save methods; the string returned is
     * the directory path, not the file path.
     */
    private static String saveBitmapToInternal(Imageselection imageselection, Bitmap mBitmap) {
        return imageselection.saveToInternalStorage(mBitmap);
    }

    private static String saveBitmapToInternalAlt(Imageselection imageselection, Bitmap mBitmap) {
        return imageselection.saveToInternalStorage2(mBitmap);
    }

    /**
     * Throws FileNotFoundException when the file can't be opened, and the callers catch it; a file
     * that opens but doesn't decode gives null. The stream is closed after decoding either way.
     */
    private Bitmap decodeBitmapFile(File file) throws FileNotFoundException {
        FileInputStream inputStream = new FileInputStream(file);
        try {
            return BitmapFactory.decodeStream(inputStream);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the pixel width and height of the container and both image views to the bitmap's size,
     * then asks the container for a new layout pass; the suit view is sized elsewhere.
     */
    private void fitLayoutToBitmap(Bitmap bitmap) {
        setImageLayout.getLayoutParams().width = bitmap.getWidth();
        setImageLayout.getLayoutParams().height = bitmap.getHeight();
        imageView.getLayoutParams().width = bitmap.getWidth();
        imageView.getLayoutParams().height = bitmap.getHeight();
        passportBgImageView.getLayoutParams().width = bitmap.getWidth();
        passportBgImageView.getLayoutParams().height = bitmap.getHeight();
        setImageLayout.requestLayout();
    }

    /**
     * Overwrites temp_img.png as a lossless PNG in the private directory from getDir, which
     * prefixes the name with app_. It returns the directory's absolute path, and onActivityResult
     * and the other screens append the file name themselves. Write errors are only logged, and the
     * path is returned anyway.
     */
    private String saveToInternalStorage(Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("PassportPhotoMaker", Context.MODE_PRIVATE);
        File imageFile = new File(directory, "temp_img.png");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageFile);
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
     * Same as saveToInternalStorage but writes temp_img1.png, the suit layer; both share one
     * directory, so one returned path reaches either file.
     */
    private String saveToInternalStorage2(Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("PassportPhotoMaker", Context.MODE_PRIVATE);
        File imageFile = new File(directory, "temp_img1.png");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageFile);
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
}
