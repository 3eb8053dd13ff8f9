/*
 * Loads an image from an app-private directory named in the launching Intent, fits it to the
 * screen, and hands it to an EraserView. The user edits it there in auto-erase, erase, repair or
 * zoom mode, picked from two bottom navigation bars or from separate buttons. The mode is kept in
 * public static flags, and public static view and seek-bar references stay reachable after the
 * instance is gone; the four sliders feed brush width, offset, threshold and smoothness into the
 * view. On done, the edited bitmap is written as a PNG whose name depends on the "from" extra, and
 * the directory path goes either to EraseData's static interface or back through setResult with
 * code 3. In onCreate, banner and interstitial ads are set up only for users who have not
 * subscribed and whose stored consent flag is true.
 */
package com.dalladex.passportphotomaker.activities;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.dalladex.passportphotomaker.PopulateUnifiedNativeAdView;
import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.openadclasses.AdmobConsent;
import com.dalladex.passportphotomaker.utils.EraserView;
import com.dalladex.passportphotomaker.utils.EraseData;
import com.dalladex.passportphotomaker.utils.MyApplicationClass;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.volcaniccoder.bottomify.BottomifyNavigationView;
import com.volcaniccoder.bottomify.OnNavigationItemChangeListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class Eraser extends AppCompatActivity {
    /**
     * Name of the private SharedPreferences file that holds the subscription flag;
     * getPreferenceObject opens it.
     */
    public final static String PREF_FILE = "Passport_subscribePref";
    /**
     * Boolean key inside PREF_FILE; getSubscribeValueFromPref treats a missing key as not
     * subscribed.
     */
    public final static String SUBSCRIBE_KEY = "subscribePassport";
    /**
     * Created once in onCreate over workingBitmap and added to rootLayout; every mode, slider and
     * undo/redo call goes to it.
     */
    EraserView eraseView;
    BottomifyNavigationView bottomNav, bottomNav1;
    ImageButton autoEraserButton, eraserButton, repairButton, zoomButton, undoButton, redoButton, doneButton,
            adToggleButton, closeAdButton, bgColorButton;
    RelativeLayout exitLayout;
    TextView autoEraseText, eraserText, repairText, zoomText, undoText, redoText, doneText, adText, bgColorText;
    /**
     * Set to false after a save finishes and again in onDestroy.
     */
    boolean active = true;
    /**
     * This initial Handler is created during field initialisation, so it posts to the thread that
     * builds the activity. Most listeners replace it with a new one before posting, but
     * bgColorButton posts on whatever instance is current.
     */
    Handler handler = new Handler();
    ProgressDialog progressDialog;
    ImageView suitImage;
    /**
     * Static, so these references outlive the activity instance; onDestroy nulls them only when
     * they still point at this instance's views.
     */
    public static RelativeLayout mainLayout, rootLayout;
    public static RelativeLayout threshold_layout, smoothness_layout;
    public static LinearLayout brush_offset_layout;
    /**
     * Slider references; their ranges and start values are set near the end of onCreate.
     */
    public static SeekBar seek_brush, seek_offset, seek_threshold, seek_smooth;
    Button noButton, yesButton;
    ImageButton adImageButton;
    /**
     * Each mode handler sets exactly one of these four flags true and the other three false;
     * onCreate starts with only ZoomEnabled true. The done button clears the first three but
     * leaves ZoomEnabled as it was.
     */
    public static boolean EraserEnabled = true;
    public static boolean RepairEnabled = false;
    public static boolean AutoEraser = false;
    public static boolean ZoomEnabled = false;
    /**
     * Screen density, used to reserve 185 dp below the image and to scale the brush offset.
     */
    float density;
    /**
     * After onCreate, screenHeight is the screen height minus 185 dp. For example, 2000 px at
     * density 3 gives 2000 - 555 = 1445, which becomes the box both images are fitted into.
     */
    int screenWidth, screenHeight, suitSelected;
    /**
     * workingBitmap is the fitted image handed to the EraserView; at save time it is replaced by
     * the view's edited bitmap. suitBitmap is only loaded when the suitSelected extra is 1.
     */
    Bitmap workingBitmap, suitBitmap;

    /**
     * Deletes the app cache directory recursively. Any exception is swallowed and the boolean from
     * deleteDir is ignored, so the caller never learns whether anything was left.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
        }
    }

    /**
     * Depth first: every child must be deleted before the directory itself. It stops at the first
     * child that fails and returns false; later siblings are untouched and the directory is kept.
     * A null path, or one that is neither a file nor a directory, returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Callback that receives the directory path of the saved PNG, not the full file path.
     */
    public interface MyInterface {
        void getData(String path);
    }

    /**
     * Background toggle state shared by navigation item 4 and bgColorButton. It starts false, so
     * the first toggle switches to trans_icon1 and the transparent_2 background.
     */
    boolean transparentBg = false;

    /**
     * Crops to the box around non-transparent pixels using four scans, each stopping at the first
     * hit. getPixel runs per pixel, so a mostly empty image costs up to width x height reads per
     * scan. Example: opaque pixels in columns 10..90 and rows 5..50 give a crop starting at (10,5)
     * with size 81x46.
     */
    public static Bitmap TrimBitmap(Bitmap bmp) {

        int imgHeight = bmp.getHeight();
        int imgWidth = bmp.getWidth();
        // All four bounds start at 0 and are only changed by a hit. A fully transparent image
        // therefore keeps them at 0 and yields a 1x1 crop at (0,0).
        int smallX = 0;
        int largeX = 0;
        int smallY = 0;
        int largeY = 0;


        // first non-transparent column from the left
        outerloop:

        for (int i = 0; i < imgWidth; i++) {
            for (int j = 0; j < imgHeight; j++) {

                // Color.TRANSPARENT is 0, so only a pixel whose whole ARGB value is 0 is skipped.
                // A pixel with alpha 0 but non-zero RGB still counts as content.
                if (bmp.getPixel(i, j) != Color.TRANSPARENT) {

                    smallX = i;

                    break outerloop;


                }
            }

        }


        // first non-transparent column from the right
        outerloop:

        for (int i = imgWidth - 1; i >= 0; i--) {

            // Each scan reuses the label name outerloop; this is legal because each labelled loop
            // has its own scope.
            for (int j = 0; j < imgHeight; j++) {

                if (bmp.getPixel(i, j) != Color.TRANSPARENT) {

                    largeX = i;

                    break outerloop;


                }
            }


        }

        // first non-transparent row from the top
        outerloop:

        for (int i = 0; i < imgHeight; i++) {
            for (int j = 0; j < imgWidth; j++) {

                if (bmp.getPixel(j, i) != Color.TRANSPARENT) {

                    smallY = i;

                    break outerloop;


                }
            }


        }

        // first non-transparent row from the bottom
        outerloop:

        for (int i = imgHeight - 1; i >= 0; i--) {
            for (int j = 0; j < imgWidth; j++) {

                if (bmp.getPixel(j, i) != Color.TRANSPARENT) {

                    largeY = i;

                    break outerloop;


                }
            }


        }


        // The +1 terms make the width and height inclusive of both edge columns and rows.
        bmp = Bitmap.createBitmap(bmp, smallX, smallY, (largeX - smallX + 1), (largeY - smallY + 1));


        return bmp;
    }

    NativeAd nativeAd;

    /**
     * Gives the width in dp for an adaptive banner: the width in pixels divided by the density,
     * with the fraction dropped. For example, 1080 px at density 2.75 gives 392.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(Eraser.this, adWidth);
    }

    /**
     * Uses the application context, so the same preferences are read no matter which activity
     * asks.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    /**
     * Returns false when the key has never been written.
     */
    private boolean getSubscribeValueFromPref() {
        return getPreferenceObject().getBoolean(SUBSCRIBE_KEY, false);
    }

    AdView adView;
    FrameLayout adContainer;
    /**
     * Replaced in onCreate by the "from" extra. A case-insensitive match with "borderEffects"
     * chooses the file names read and written and how the result is delivered.
     */
    String sourceMode = "manualErase";
    /**
     * lottieAdLayout is an overlay shown for the two seconds before the interstitial is shown;
     * adLayout is the banner strip, which is hidden for subscribers.
     */
    RelativeLayout lottieAdLayout, adLayout;
    /**
     * Kept as a field so the load listener can ask whether the loader is still loading.
     */
    AdLoader adLoader;

    /**
     * Order matters here: the window setup comes first, then subscription and consent decide the
     * ad setup, then the two image files are decoded and fitted, the EraserView is attached, and
     * last the navigation, button, slider and exit-dialog listeners are wired.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView; Android throws if
        // content has already been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_eraser);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //for ads
        adLayout = (RelativeLayout) findViewById(R.id.rel_ad);
        // Subscribers skip all ad loading. The shared flag is set to true and the banner strip is
        // removed from the layout.
        if (getSubscribeValueFromPref()) {
            MainUiScreen.mIntersterialAd_showing = true;
            adLayout.setVisibility(View.GONE);
        } else {
            // Ads load in this pass only when stored consent exists and is true. When the consent
            // preferences are null, AdmobConsent is constructed instead, and onRestart tries
            // again.
            if (AdmobConsent.sharedPreferences_consent != null) {
                boolean consentAccepted = AdmobConsent.sharedPreferences_consent.getBoolean("consent", false);
                if (consentAccepted) {
                    adLayout.setVisibility(View.VISIBLE);
                    MainUiScreen.mIntersterialAd_showing = false;
                    lottieAdLayout = (RelativeLayout) findViewById(R.id.rel_lottie_ad);
                    // The interstitial path runs only while the app is in the foreground, as
                    // judged by isApplicationSentToBackground.
                    if (!isApplicationSentToBackground(Eraser.this)) {
                        try {
                            lottieAdLayout.setVisibility(View.VISIBLE);
                            if (MyApplicationClass.interstitialAd_admob != null) {
                                // Waits 2000 ms with the overlay visible, then shows the cached
                                // interstitial if the app is still in the foreground. The overlay
                                // is hidden in both cases.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isApplicationSentToBackground(Eraser.this)) {
                                            MyApplicationClass.interstitialAd_admob.show(Eraser.this);
                                            MainUiScreen.mIntersterialAd_showing = true;
                                        }
                                        lottieAdLayout.setVisibility(View.INVISIBLE);

                                    }
                                }, 2000);

                                // The callback is attached straight after the post, so it is in
                                // place before the delayed show runs two seconds later.
                                MyApplicationClass.interstitialAd_admob.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdClicked() {
                                        super.onAdClicked();
                                        MainUiScreen.mIntersterialAd_showing = true;
                                    }

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when fullscreen content is dismissed.
                                        Log.d("TAG", "The ad was dismissed.");
                                        lottieAdLayout.setVisibility(View.INVISIBLE);
                                        MainUiScreen.mIntersterialAd_showing = false;
                                        // After a dismissal, a fresh interstitial is requested so
                                        // the static slot in MyApplicationClass is filled for the
                                        // next screen.
                                        loadAdmobFullScreenAd();

                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when fullscreen content failed to show.
                                        lottieAdLayout.setVisibility(View.INVISIBLE);
                                        loadAdmobFullScreenAd();
                                        Log.d("TAG", "The ad failed to show.");
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when fullscreen content is shown.
                                        Log.d("TAG", "The ad was shown.");
                                        MainUiScreen.mIntersterialAd_showing = true;
                                    }
                                });

                            } else {
                                // No cached interstitial: nothing is shown now and one is
                                // requested for later.
                                lottieAdLayout.setVisibility(View.INVISIBLE);
                                loadAdmobFullScreenAd();
                            }
                        } catch (Exception e) {
                            lottieAdLayout.setVisibility(View.INVISIBLE);
                        }
                    }

                    // The banner AdView is built in code and added to the container before
                    // loadBanner sets its size and starts loading.
                    adContainer = (FrameLayout) findViewById(R.id.ad_view_container);

                    adView = new AdView(Eraser.this);
                    adView.setAdUnitId(getString(R.string.banner_ad_selectCountry));
                    adContainer.addView(adView);
                    loadBanner();
                }
            } else {
                new AdmobConsent(this);
            }
        }
        suitImage = findViewById(R.id.suit_image);
        mainLayout = findViewById(R.id.main_layout);
        rootLayout = findViewById(R.id.rootLayout);
        autoEraserButton = findViewById(R.id.auto_eraser);
        eraserButton = findViewById(R.id.eraser);
        repairButton = findViewById(R.id.repair);
        zoomButton = findViewById(R.id.zoom);
        bgColorButton = findViewById(R.id.bg_color);
        adImageButton = findViewById(R.id.ad);
        undoButton = findViewById(R.id.undo);
        redoButton = findViewById(R.id.redo);
        doneButton = findViewById(R.id.done_eraser);
        autoEraseText = findViewById(R.id.auto_erase_text);
        eraserText = findViewById(R.id.eraser_text);
        zoomText = findViewById(R.id.zoom_text);
        repairText = findViewById(R.id.repair_text);
        bgColorText = findViewById(R.id.bg_color_text);
        undoText = findViewById(R.id.undo_text);
        redoText = findViewById(R.id.redo_text);
        adText = findViewById(R.id.ad_text);
        doneText = findViewById(R.id.done_eraser_text);
        brush_offset_layout = findViewById(R.id.brush_offset_layout);
        threshold_layout = findViewById(R.id.threshold_layout);
        smoothness_layout = findViewById(R.id.smoothness_layout);
        seek_brush = findViewById(R.id.seek_brush);
        seek_offset = findViewById(R.id.seek_offset);
        seek_threshold = findViewById(R.id.seek_threshold);
        seek_smooth = findViewById(R.id.seek_smoothness);
        // The 185 dp taken off the height leaves room for the bottom bars. The second metrics
        // lookup only reads density.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        DisplayMetrics metrics1 = getResources().getDisplayMetrics();
        density = metrics1.density;
        screenHeight = screenHeight - ((int) (185 * density));

        // The "from" extra decides between the "temp_img_main.png" and "temp_img_crop.png" file
        // names, both here and in saveToInternalStorage.
        sourceMode = getIntent().getStringExtra("from");
        // getInt gives 0 when the key is absent, so the suit image is loaded only when the extra
        // is exactly 1.
        suitSelected = getIntent().getExtras().getInt("suitSelected");
        if (suitSelected == 1) {
            // The extra holds a directory; the suit file is always "temp_img1.png" inside it and
            // is fitted to the same box as the working image.
            String suitImagePath = getIntent().getStringExtra("suit_image_uri");
            try {
                File nomediaFile = new File(suitImagePath, "temp_img1.png");
                try (FileInputStream suitStream = new FileInputStream(nomediaFile)) {
                    suitBitmap = BitmapFactory.decodeStream(suitStream);
                }
                suitBitmap = resizeImageToNewSize(suitBitmap, screenWidth, screenHeight);
            } catch (IOException e) {
                e.printStackTrace();
            }
            suitImage.setImageBitmap(suitBitmap);
        }


        // Another directory path. The file name inside it follows sourceMode, matching the names
        // saveToInternalStorage writes.
        String erasePath = getIntent().getStringExtra("image_Uri_Erase");
        try {
            File f;
            if (sourceMode.equalsIgnoreCase("borderEffects")) {
                f = new File(erasePath, "temp_img_main.png");
            } else {
                f = new File(erasePath, "temp_img_crop.png");
            }
            try (FileInputStream workingStream = new FileInputStream(f)) {
                workingBitmap = BitmapFactory.decodeStream(workingStream);
            }
            // The image is fitted inside screenWidth by screenHeight with its aspect ratio kept.
            // The second call scales to the bitmap's own current size, so the dimensions stay the
            // same.
            workingBitmap = resizeImageToNewSize(workingBitmap, screenWidth, screenHeight);
            workingBitmap = Bitmap.createScaledBitmap(workingBitmap, workingBitmap.getWidth(), workingBitmap.getHeight(), true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The width is the full screen width even when the fitted image is narrower.
        mainLayout.getLayoutParams().width = screenWidth;
        // Both layouts take the full screen width but the bitmap's own height after fitting, so
        // the EraserView added to rootLayout matches the image height.
        mainLayout.getLayoutParams().height = workingBitmap.getHeight();

        rootLayout.getLayoutParams().width = screenWidth;
        rootLayout.getLayoutParams().height = workingBitmap.getHeight();

        // From here on the EraserView owns the editing. workingBitmap is only replaced by
        // eraseView.getBitmap() when saving.
        eraseView = new EraserView(this, workingBitmap);
        rootLayout.addView(eraseView);
        // The activity opens in zoom mode with no brush category active, which matches navigation
        // index 3 set just below.
        EraserEnabled = false;
        RepairEnabled = false;
        AutoEraser = false;
        ZoomEnabled = true;
        eraseView.UpdateCategoryBrush(false, false);
        bottomNav = (BottomifyNavigationView) findViewById(R.id.bottomify_nav);
        bottomNav.setActiveNavigationIndex(3);
        bottomNav.setOnNavigationItemChangedListener(new OnNavigationItemChangeListener() {
            @Override
            public void onNavigationItemChanged(BottomifyNavigationView.NavigationItem navigationItem) {
                // Positions 0 to 3 apply the same mode settings as autoEraserButton, eraserButton,
                // repairButton and zoomButton. Position 4 only toggles the background. Case 3 does
                // not call setMode, so the view keeps whatever mode number it was last given.
                switch (navigationItem.getPosition()) {
                    case 0:
                        AutoEraser = true;
                        EraserEnabled = false;
                        RepairEnabled = false;
                        ZoomEnabled = false;
                        // Auto erase passes mode 2 and the second brush-category flag, and shows
                        // the threshold and offset sliders but not smoothness.
                        eraseView.setMode(2);
                        eraseView.UpdateCategoryBrush(false, true);
                        threshold_layout.setVisibility(View.VISIBLE);
                        brush_offset_layout.setVisibility(View.VISIBLE);
                        smoothness_layout.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        AutoEraser = false;
                        EraserEnabled = true;
                        RepairEnabled = false;
                        ZoomEnabled = false;
                        // Manual erase passes mode 0 and shows both the offset and smoothness
                        // sliders.
                        eraseView.setMode(0);
                        eraseView.UpdateCategoryBrush(true, false);
                        threshold_layout.setVisibility(View.INVISIBLE);
                        brush_offset_layout.setVisibility(View.VISIBLE);
                        smoothness_layout.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        AutoEraser = false;
                        EraserEnabled = false;
                        RepairEnabled = true;
                        ZoomEnabled = false;
                        // Repair passes mode 1 and shows only the brush and offset sliders.
                        eraseView.setMode(1);
                        eraseView.UpdateCategoryBrush(true, false);
                        threshold_layout.setVisibility(View.INVISIBLE);
                        brush_offset_layout.setVisibility(View.VISIBLE);
                        smoothness_layout.setVisibility(View.INVISIBLE);
                        break;
                    case 3:
                        AutoEraser = false;
                        EraserEnabled = false;
                        RepairEnabled = false;
                        ZoomEnabled = true;
                        eraseView.UpdateCategoryBrush(false, false);
                        threshold_layout.setVisibility(View.INVISIBLE);
                        brush_offset_layout.setVisibility(View.INVISIBLE);
                        smoothness_layout.setVisibility(View.INVISIBLE);
                        break;
                    case 4:
                        // Item 4 behaves like a momentary button: its label is highlighted for 300
                        // ms, then the selection is cleared. The mode flags stay as they were.
                        bgColorText.setTextColor(getResources().getColor(R.color.selected_color));
                        handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bottomNav.clearSelection();
                                bgColorText.setTextColor(getResources().getColor(R.color.defalut_color));
                            }
                        }, 300);
                        if (!transparentBg) {
                            transparentBg = true;
                            bgColorButton.setImageResource(R.drawable.trans_icon1);
                            rootLayout.setBackgroundResource(R.drawable.transparent_2);
                        } else {
                            transparentBg = false;
                            bgColorButton.setImageResource(R.drawable.trans_icon2);
                            rootLayout.setBackgroundResource(R.drawable.transparent_1);
                        }
                        break;
                }
            }
        });
        // Second bar: position 0 is undo, 1 is redo and 2 is done. After undo or redo the
        // selection is cleared after 300 ms, so no item stays highlighted.
        bottomNav1 = (BottomifyNavigationView) findViewById(R.id.bottomify_nav1);
        bottomNav1.setOnNavigationItemChangedListener(new OnNavigationItemChangeListener() {
            @Override
            public void onNavigationItemChanged(BottomifyNavigationView.NavigationItem navigationItem) {
                switch (navigationItem.getPosition()) {
                    case 0:
                        eraseView.undo();
                        handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bottomNav1.clearSelection();
                            }
                        }, 300);
                        break;
                    case 1:
                        eraseView.redo();
                        handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bottomNav1.clearSelection();
                            }
                        }, 300);
                        break;
                    case 2:
                        // The nav-bar done path shows a progress dialog, switches to erase mode
                        // and hides all sliders, then does the save in a runnable posted for 1000
                        // ms later.
                        progressDialog = ProgressDialog.show(Eraser.this, "Please Wait", "Image is processing");
                        AutoEraser = false;
                        EraserEnabled = true;
                        RepairEnabled = false;
                        ZoomEnabled = false;
                        eraseView.setMode(0);
                        eraseView.UpdateCategoryBrush(true, false);
                        threshold_layout.setVisibility(View.INVISIBLE);
                        brush_offset_layout.setVisibility(View.INVISIBLE);
                        smoothness_layout.setVisibility(View.INVISIBLE);
                        handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Posting the save lets this listener return first, so the
                                // progress dialog can be drawn before the main thread spends time
                                // reading and compressing the bitmap.
                                workingBitmap = eraseView.getBitmap();
                                System.out.println("@@@@@@@@@@@@@@ done ");
                                // Unlike the done button, this path stores the directory in the
                                // public path field.
                                path = saveAndGetPath(Eraser.this, workingBitmap);
                                // For "borderEffects" the path goes only through the static
                                // EraseData interface and no result is set. Otherwise result code
                                // 3 carries it under "image_Uri". The lines after finish() still
                                // run, because finish only schedules the close.
                                if (sourceMode.equalsIgnoreCase("borderEffects")) {
                                    System.out.println("@@@@@@@@@@@@@@ suit selected ");
                                    EraseData.myInterface.getData(path);
                                    finish();
                                } else {
                                    Intent intent = new Intent();
                                    intent.putExtra("image_Uri", path.toString());
                                    setResult(3, intent);
                                    finish();
                                }
                                bottomNav1.clearSelection();
                                progressDialog.dismiss();
                                active = false;
                            }
                        }, 1000);
                }
            }
        });
        // Undo, redo and done buttons highlight their icon and label, then return them to the
        // default color 300 ms later through a new Handler.
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                undoButton.setColorFilter(getResources().getColor(R.color.selected_color));
                undoText.setTextColor(getResources().getColor(R.color.selected_color));
                eraseView.undo();
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        undoButton.setColorFilter(getResources().getColor(R.color.defalut_color));
                        undoText.setTextColor(getResources().getColor(R.color.defalut_color));
                    }
                }, 300);
            }
        });
        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                redoButton.setColorFilter(getResources().getColor(R.color.selected_color));
                redoText.setTextColor(getResources().getColor(R.color.selected_color));
                eraseView.redo();
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        redoButton.setColorFilter(getResources().getColor(R.color.defalut_color));
                        redoText.setTextColor(getResources().getColor(R.color.defalut_color));
                    }
                }, 300);
            }
        });
        // Same save as the nav-bar done, but with a 500 ms delay. In "borderEffects" mode it calls
        // the interface and also sets result code 3. If the app is in the background when the
        // runnable runs, nothing is delivered and the activity stays open, with the dialog
        // dismissed.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog = ProgressDialog.show(Eraser.this, "Please Wait", "Image is processing");
                // resetColor runs first so only the done icon is left highlighted among the mode
                // buttons.
                resetColor();
                doneButton.setColorFilter(getResources().getColor(R.color.selected_color));
                doneText.setTextColor(getResources().getColor(R.color.selected_color));
                AutoEraser = false;
                EraserEnabled = false;
                RepairEnabled = false;
                eraseView.UpdateCategoryBrush(false, false);
                threshold_layout.setVisibility(View.INVISIBLE);
                brush_offset_layout.setVisibility(View.INVISIBLE);
                smoothness_layout.setVisibility(View.INVISIBLE);
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        workingBitmap = eraseView.getBitmap();
                        String path = saveAndGetPath(Eraser.this, workingBitmap);
                        if (!isApplicationSentToBackground(Eraser.this)) {
                            if (sourceMode.equalsIgnoreCase("borderEffects")) EraseData.myInterface.getData(path);
                            Intent intent = new Intent();
                            intent.putExtra("image_Uri", path.toString());
                            setResult(3, intent);
                            finish();
                        }
                        doneButton.setColorFilter(getResources().getColor(R.color.defalut_color));
                        doneText.setTextColor(getResources().getColor(R.color.defalut_color));
                        progressDialog.dismiss();
                        active = false;
                    }
                }, 500);
            }
        });
        // The four mode buttons clear every mode highlight, highlight themselves, and apply the
        // same flags, mode number, brush category and slider visibility as the matching navigation
        // positions.
        autoEraserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetColor();
                autoEraserButton.setColorFilter(getResources().getColor(R.color.selected_color));
                autoEraseText.setTextColor(getResources().getColor(R.color.selected_color));
                AutoEraser = true;
                EraserEnabled = false;
                RepairEnabled = false;
                ZoomEnabled = false;
                eraseView.setMode(2);
                eraseView.UpdateCategoryBrush(false, true);
                threshold_layout.setVisibility(View.VISIBLE);
                brush_offset_layout.setVisibility(View.VISIBLE);
                smoothness_layout.setVisibility(View.INVISIBLE);
            }
        });
        eraserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetColor();
                eraserButton.setColorFilter(getResources().getColor(R.color.selected_color));
                eraserText.setTextColor(getResources().getColor(R.color.selected_color));
                AutoEraser = false;
                EraserEnabled = true;
                RepairEnabled = false;
                ZoomEnabled = false;
                eraseView.setMode(0);
                eraseView.UpdateCategoryBrush(true, false);
                threshold_layout.setVisibility(View.INVISIBLE);
                brush_offset_layout.setVisibility(View.VISIBLE);
                smoothness_layout.setVisibility(View.VISIBLE);
            }
        });
        repairButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetColor();
                repairButton.setColorFilter(getResources().getColor(R.color.selected_color));
                repairText.setTextColor(getResources().getColor(R.color.selected_color));
                AutoEraser = false;
                EraserEnabled = false;
                RepairEnabled = true;
                ZoomEnabled = false;
                eraseView.setMode(1);
                eraseView.UpdateCategoryBrush(true, false);
                threshold_layout.setVisibility(View.INVISIBLE);
                brush_offset_layout.setVisibility(View.VISIBLE);
                smoothness_layout.setVisibility(View.INVISIBLE);
            }
        });
        zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetColor();
                zoomButton.setColorFilter(getResources().getColor(R.color.selected_color));
                zoomText.setTextColor(getResources().getColor(R.color.selected_color));
                AutoEraser = false;
                EraserEnabled = false;
                RepairEnabled = false;
                ZoomEnabled = true;
                eraseView.UpdateCategoryBrush(false, false);
                threshold_layout.setVisibility(View.INVISIBLE);
                brush_offset_layout.setVisibility(View.INVISIBLE);
                smoothness_layout.setVisibility(View.INVISIBLE);
            }
        });
        // Same toggle as navigation item 4. This one posts the 300 ms label reset on the existing
        // handler field instead of creating a new Handler.
        bgColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bgColorText.setTextColor(getResources().getColor(R.color.selected_color));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bgColorText.setTextColor(getResources().getColor(R.color.defalut_color));
                    }
                }, 300);
                if (!transparentBg) {
                    transparentBg = true;
                    bgColorButton.setImageResource(R.drawable.trans_icon1);
                    rootLayout.setBackgroundResource(R.drawable.transparent_2);
                } else {
                    transparentBg = false;
                    bgColorButton.setImageResource(R.drawable.trans_icon2);
                    rootLayout.setBackgroundResource(R.drawable.transparent_1);
                }
            }
        });
        // All sliders start hidden because the starting mode is zoom, which uses none of them.
        threshold_layout.setVisibility(View.INVISIBLE);
        brush_offset_layout.setVisibility(View.INVISIBLE);
        smoothness_layout.setVisibility(View.INVISIBLE);

        // The range is 0 to 100, so the stroke width sent is 8 to 108; progress 30 maps to 38. The
        // progress is set before a listener exists, so this start value is not sent to the view
        // until the user moves the slider.
        seek_brush.setMax(100);
        seek_brush.setProgress(30);
        seek_brush.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                eraseView.setPaintStrokeWidth(i + 8);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Offset is the progress plus 25 dp worth of pixels, with the fraction dropped. For
        // example, progress 100 at density 3 gives 100 + 75 = 175.
        seek_offset.setMax(200);
        seek_offset.setProgress(100);
        seek_offset.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                eraseView.OffsetDistance((int) (i + density * 25));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The threshold progress, 0 to 50, is passed to the view unchanged.
        seek_threshold.setMax(50);
        seek_threshold.setProgress(20);
        seek_threshold.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                eraseView.sethresoldSize(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Smoothness sent is progress + 2, so 2 to 42; the start value 15 would map to 17 once the
        // slider moves.
        seek_smooth.setMax(40);
        seek_smooth.setProgress(15);
        seek_smooth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                eraseView.setSmoothness(i + 2);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Back-press confirmation overlay: onBackPressed only shows it, "no" hides it, and "yes"
        // performs the real back navigation.
        noButton = findViewById(R.id.no);
        yesButton = findViewById(R.id.yes);
        exitLayout = findViewById(R.id.exit_layout);
        exitLayout.setVisibility(View.INVISIBLE);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitLayout.setVisibility(View.INVISIBLE);
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitLayout.setVisibility(View.INVISIBLE);
                // Calling the superclass version skips this class's onBackPressed override, which
                // would only show the overlay again.
                Eraser.super.onBackPressed();
            }
        });


        // This is the same view as adImageButton, since both come from R.id.ad.
        adToggleButton = (ImageButton) findViewById(R.id.ad);
        admobNativeShow = (RelativeLayout) findViewById(R.id.ad_layout);
        // The native-ad panel starts GONE. The toggle only compares against INVISIBLE, so from
        // GONE a tap takes the hide-and-reload branch and the panel becomes INVISIBLE.
        admobNativeShow.setVisibility(View.GONE);
        closeAdButton = (ImageButton) findViewById(R.id.close_ad);
        adToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline, the only effect is a short toast; the panel is left as it is.
                if (isConnectingToInternet()) {
                    if (adVisible) {
                        if (admobNativeShow.getVisibility() == View.INVISIBLE) {
                            admobNativeShow.setVisibility(View.VISIBLE);
                        } else {

                            admobNativeShow.setVisibility(View.INVISIBLE);
                            // Each hide requests a new native ad when consent is true, so fresh
                            // content is ready for the next time the panel is shown.
                            boolean consentAccepted = AdmobConsent.sharedPreferences_consent.getBoolean("consent", false);
                            if (consentAccepted) {
                                AdmobNativeAddLoad();
                            }
                        }
                    } else {
                        admobNativeShow.setVisibility(View.INVISIBLE);
                        boolean consentAccepted = AdmobConsent.sharedPreferences_consent.getBoolean("consent", false);
                        if (consentAccepted) {
                            AdmobNativeAddLoad();
                        }
                    }
                } else {
                    Toast.makeText(Eraser.this, "Please connect to internet", Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Closing hides the panel, requests a replacement native ad if consent is true, and clears
        // the second bar's selection after 300 ms.
        closeAdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bottomNav1.clearSelection();
                    }
                }, 300);
                admobNativeShow.setVisibility(View.INVISIBLE);
                boolean consentAccepted = AdmobConsent.sharedPreferences_consent.getBoolean("consent", false);
                if (consentAccepted) {
                    AdmobNativeAddLoad();
                }
            }
        });
        // The shake animation is started once, on the ad toggle button, when the screen is
        // created.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake_animation);
        adToggleButton.startAnimation(animation);
    }

    /**
     * Directory path of the last save; only the nav-bar done path assigns it.
     */
    public String path;

    /**
     * Static entry point that delegates to the instance's private save method.
     */
    static String saveAndGetPath(Eraser activity, Bitmap bitmap) {
        return activity.saveToInternalStorage(bitmap);
    }

    /**
     * The adaptive size is set before loadAd, because the ads library needs a size before it loads
     * a banner.
     */
    private void loadBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);

    }

    /**
     * Writes the bitmap as PNG into the app's private "PassportPhotoMaker" directory; on Android
     * getDir stores it under an "app_" prefixed folder. The file is named after sourceMode, as in
     * onCreate, so a later session reading that directory finds it. A later save in the same mode
     * overwrites it.
     */
    private String saveToInternalStorage(Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        // app-private "PassportPhotoMaker" directory
        File directory = cw.getDir("PassportPhotoMaker", Context.MODE_PRIVATE);
        File mypath;
        if (sourceMode.equalsIgnoreCase("borderEffects")) {
            mypath = new File(directory, "temp_img_main.png");
        } else {
            mypath = new File(directory, "temp_img_crop.png");
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // The quality value 100 has no effect for PNG, which is lossless.
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            // Write or compress failures are only printed; the stream is still closed in finally.
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Returns the directory, not the file, even when the write failed. Receivers add the file
        // name themselves.
        return directory.getAbsolutePath();
    }


    /**
     * Builds a new loader on every call. When an ad arrives, it replaces the previous native ad
     * and fills fl_adplaceholder with a freshly inflated ad layout populated by
     * PopulateUnifiedNativeAdView.
     */
    public void AdmobNativeAddLoad() {
        adLoader = new AdLoader.Builder(this, getString(R.string.eraser_native_ad))
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                        if (!adLoader.isLoading()) {
                            // The AdLoader is finished loading ads.
                            if (nativeAd != null) {
                                // The ad being replaced is destroyed before the new one is stored,
                                // so its resources are released.
                                nativeAd.destroy();
                            }
                            nativeAd = unifiedNativeAd;
                            FrameLayout frameLayout = findViewById(R.id.fl_adplaceholder);
                            NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified_layout, null);
                            if (nativeAd != null && frameLayout != null) {
                                new PopulateUnifiedNativeAdView(unifiedNativeAd, adView);
                                // Earlier ad views are removed so the placeholder holds only the
                                // newest one.
                                frameLayout.removeAllViews();
                                frameLayout.addView(adView);
                            }

                        }

                    }
                })
                .withAdListener(new AdListener() {
                    // A failed load is ignored, so the placeholder keeps whatever ad it showed
                    // before.
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {

                    }
                }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build();
        // Load the Native ad.
        adLoader.loadAd(new AdRequest.Builder().build());

    }

    /**
     * Draws rootLayout at its measured size into an ARGB_8888 bitmap. Its background is first set
     * to transparent, and that change stays on the live view. If the measured size is zero,
     * createBitmap throws; the exception is logged and null is returned.
     */
    public Bitmap getScreenShot() {
        View rootLayout = null;
        Bitmap bitmap = null;
        try {
            rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
            rootLayout.setBackgroundColor(Color.TRANSPARENT);
            bitmap = Bitmap.createBitmap(rootLayout.getMeasuredWidth(), rootLayout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            rootLayout.draw(canvas);
        } catch (Exception e) {
            Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
        }
        return bitmap;
    }

    /**
     * Reports background only when this app's process is not in the foreground. Any exception
     * counts as foreground.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        try {

            ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
            // getMyMemoryState fills the info for the calling process, so its importance field
            // describes this app.
            ActivityManager.getMyMemoryState(processInfo);
            if (processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Back never closes the screen directly; it only reveals the exit confirmation overlay.
     */
    @Override
    public void onBackPressed() {
        exitLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true as soon as any network reports CONNECTED. A missing service or a null network
     * array gives false.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Releases the working bitmap and the views under main_rel, and empties the undo and redo
     * lists that the EraserView class keeps statically. Without that, the next Eraser instance
     * would start with this image's history.
     */
    @Override
    protected void onDestroy() {
        active = false;
        if (workingBitmap != null) {
            workingBitmap.recycle();
            workingBitmap = null;
        }
        // Removing the child views drops the screen's hold on the EraserView and its images.
        RelativeLayout mainRel = findViewById(R.id.main_rel);
        mainRel.removeAllViews();


        // These lists belong to the EraserView class, not to an instance, so they must be cleared
        // by hand.
        EraserView.UndoArray.clear();
        EraserView.RedoArray.clear();
        // The static views are dropped only if they still belong to this instance.
        if (mainLayout != null && mainLayout == findViewById(R.id.main_layout)) {
            mainLayout = null;
            rootLayout = null;
            threshold_layout = null;
            smoothness_layout = null;
            brush_offset_layout = null;
            seek_brush = null;
            seek_offset = null;
            seek_threshold = null;
            seek_smooth = null;
            admobNativeShow = null;
        }
        super.onDestroy();
    }

    /**
     * The loaded interstitial is stored in the static MyApplicationClass slot that onCreate
     * checks. A failed load sets that slot to null, so the next onCreate takes the load-for-later
     * branch instead of trying to show.
     */
    public void loadAdmobFullScreenAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(Eraser.this, getString(R.string.fullscreen_ad), adRequest, new InterstitialAdLoadCallback() {

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        MyApplicationClass.interstitialAd_admob = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        MyApplicationClass.interstitialAd_admob = null;
                    }
                }
        );
    }

    /**
     * On every resume, the shared flag is set from the subscription value: true for subscribers
     * and false for everyone else, replacing any value set while an ad was showing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (getSubscribeValueFromPref()) {
            MainUiScreen.mIntersterialAd_showing = true;
        } else {
            MainUiScreen.mIntersterialAd_showing = false;
        }
    }

    /**
     * Read by the ad toggle; Java initialises it to false.
     */
    boolean adVisible;
    public static RelativeLayout admobNativeShow;

    /**
     * Tries to set up consent again on return to the screen when the consent preferences still are
     * not loaded.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (AdmobConsent.sharedPreferences_consent == null) {
            new AdmobConsent(this);
        }
    }

    /**
     * Returns only the four mode buttons and their labels to the default color. Undo, redo, done
     * and background reset their own highlight on a timer.
     */
    public void resetColor() {
        autoEraserButton.setColorFilter(getResources().getColor(R.color.defalut_color));
        autoEraseText.setTextColor(getResources().getColor(R.color.defalut_color));
        eraserButton.setColorFilter(getResources().getColor(R.color.defalut_color));
        eraserText.setTextColor(getResources().getColor(R.color.defalut_color));
        repairButton.setColorFilter(getResources().getColor(R.color.defalut_color));
        repairText.setTextColor(getResources().getColor(R.color.defalut_color));
        zoomButton.setColorFilter(getResources().getColor(R.color.defalut_color));
        zoomText.setTextColor(getResources().getColor(R.color.defalut_color));
    }

    /**
     * Fits the image inside the given box with one uniform scale, so the aspect ratio is kept.
     * Small images are scaled up as well as large ones scaled down. Example: 3000x4000 into
     * 1080x1445 gives scaleX 0.36 and scaleY about 0.361. The smaller value, 0.36, wins, giving
     * 1080x1440.
     */
    public Bitmap resizeImageToNewSize(Bitmap originalImageBitmap, int newWidth, int newHeight) {

        int originalImageBitmapWidth = originalImageBitmap.getWidth();
        int originalImageBitmapHeight = originalImageBitmap.getHeight();
        // When the size already matches exactly, the scale step is skipped, but createScaledBitmap
        // is still called with the unchanged size.
        if (originalImageBitmapHeight != newHeight || originalImageBitmapWidth != newWidth) {

            //scale to fit the image in the given frame
            float scaleX = (float) newWidth / originalImageBitmapWidth;
            float scaleY = (float) newHeight / originalImageBitmapHeight;
            // The smaller ratio is the limiting side, so neither dimension ends up larger than the
            // box.
            float scale = scaleX < scaleY ? scaleX : scaleY;
            // The int casts drop fractions, so a result can be a pixel short of the box on the
            // limiting side.
            originalImageBitmapWidth = (int) (originalImageBitmapWidth * scale);
            originalImageBitmapHeight = (int) (originalImageBitmapHeight * scale);
        }
        originalImageBitmap = Bitmap.createScaledBitmap(originalImageBitmap, originalImageBitmapWidth, originalImageBitmapHeight, true);
        return originalImageBitmap;
    }

}
