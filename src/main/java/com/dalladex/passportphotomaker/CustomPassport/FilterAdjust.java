/*
 * Lets the user restyle a photo before the next passport step. It reads temp_img_new.png from the
 * directory named by the imagePath extra, scales it to fit the screen, and offers a row of filter
 * thumbnails and five adjustment sliders; on Done it snapshots the preview, saves it as a PNG in
 * app-private storage and opens the next screen. Three bitmaps carry the state: originalBitmap is
 * the scaled source, filteredBitmap is the last chosen filter's output, and workingBitmap is the
 * base that the saturation, brightness and contrast previews draw from. The thumbnail row is built
 * 700 ms after onCreate, so thumbnails stays null until then. When the stored subscription flag is
 * false, onCreate also runs the consent check, a banner and an interstitial, and that flag also
 * picks which activity Done opens.
 */
package com.dalladex.passportphotomaker.CustomPassport;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.dalladex.passportphotomaker.CustomPassport.FilterUtils.FilterPack;
import com.dalladex.passportphotomaker.CustomPassport.FilterUtils.imageprocessors.Filter;
import com.dalladex.passportphotomaker.CustomPassport.FilterUtils.utils.ThumbnailItem;
import com.dalladex.passportphotomaker.CustomPassport.FilterUtils.utils.ThumbnailsManager;
import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.activities.MainUiScreen;
import com.dalladex.passportphotomaker.openadclasses.AdmobConsent;
import com.dalladex.passportphotomaker.utils.MyApplicationClass;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class FilterAdjust extends AppCompatActivity {
    ImageView imageView;
    FrameLayout adContainer;
    AdView adView;
    /**
     * originalBitmap is the decoded image scaled to the screen. filteredBitmap holds the chosen
     * filter's output, and is a plain copy of originalBitmap until a thumbnail is tapped.
     * workingBitmap is an ARGB_8888 copy that the saturation, brightness and contrast listeners
     * read from, and that their drag-start code and the hue slider replace.
     */
    Bitmap originalBitmap,filteredBitmap,workingBitmap;
    /**
     * Raw list returned by ThumbnailsManager.processThumbs. It is null until the delayed runnable
     * in onCreate fills it, and thumbClickListener indexes it by the tapped view's tag.
     */
    List thumbnails;
    TextView selectedEffectText,selectedToolLabel;
    RelativeLayout rootLayout,adjustSeekBarLayout,lottieAdLayout;
    SeekBar saturationSeekBar,contrastSeekBar,brightnessSeekBar,hueSeekBar,vignetteSeekBar;
    ImageButton backButton, filterButton,adjustmentButton,doneButton,selectedToolButton,saturationButton,contrastButton,brightnessButton,hueButton,vignetteButton;;
    /**
     * Created when the activity object is constructed, so it is bound to the main thread's looper.
     * The delayed thumbnail build and the Done processing both run on the UI thread through it,
     * and onDestroy clears its queue.
     */
    Handler handler=new Handler();
    public List<String> effect_category_names_string_array;
    ProgressDialog progressDialog;
    /**
     * Filled by CreateFilterButtons with one entry per thumbnail; thumbClickListener uses
     * effectTextViews to move the blue highlight to the tapped label.
     */
    TextView[] effectTextViews;
    ImageView[] effectImageViews;
    /**
     * All three start false, so the first drag on any of the three sliders previews straight from
     * workingBitmap without rebuilding it.
     */
    public boolean isInContrast = false,isInBrightness = false,isInSaturation = false;
    int screenWidth,screenHeight;
    float density;
    HorizontalScrollView effectsScrollView;
    /**
     * Forwarded unchanged from this screen's intent to whichever activity Done opens; 0 when the
     * extra is absent.
     */
    float pixels1,pixels2;

    static{
        // Runs once when the class is initialized, before any instance exists. If the library
        // can't be found, class initialization fails with UnsatisfiedLinkError and the activity
        // can't start.
        System.loadLibrary("NativeImageProcessor");
    }

    /**
     * Applies the tapped filter to a fresh copy of originalBitmap, so filters never stack: each
     * tap replaces filteredBitmap and workingBitmap outright. Slider positions are not reset, but
     * the shown image is the bare filter result until a slider moves again.
     */
    View.OnClickListener thumbClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the Integer index set in CreateFilterButtons. Going through toString and
            // parseInt turns it back into the position in thumbnails and effectTextViews.
            int index=Integer.parseInt(((ImageView) v).getTag().toString());
            System.out.println("########## index "+index);
            ThumbnailItem tI = (ThumbnailItem) thumbnails.get(index);
            // The item's image is replaced by a new mutable copy of originalBitmap, so the filter
            // runs on the full preview-size image and never on an earlier filter's output.
            tI.image =  originalBitmap.copy(originalBitmap.getConfig(), true);
            Bitmap bmp = tI.image;
            filteredBitmap = tI.filter.processFilter(bmp);
            // A separate ARGB_8888 copy, so slider previews that read or replace workingBitmap
            // don't share pixels with filteredBitmap, which hue and vignette start from.
            workingBitmap = filteredBitmap.copy(Bitmap.Config.ARGB_8888, true);
            imageView.setImageBitmap(resizeImageToNewSize(filteredBitmap, screenWidth,screenHeight));
            // Resets the previous label to white before highlighting the new one. The null check
            // matters only if the row was never built, since CreateFilterButtons already selects
            // entry 0.
            if (selectedEffectText != null){
                selectedEffectText.setTextColor(getResources().getColor(R.color.white));
            }

            selectedEffectText = effectTextViews[index];
            selectedEffectText.setTextColor(getResources().getColor(R.color.blue_ori));

        }
    };


    /**
     * Builds the thumbnail row: one card per filter, each holding the thumbnail over a 20 dp
     * label. It reads exactly 17 entries from both thumbnails and
     * effect_category_names_string_array, so either list shorter than 17 throws
     * IndexOutOfBoundsException. Cards are sized from originalBitmap, which must already be
     * loaded.
     */
    public void CreateFilterButtons(List<ThumbnailItem> thumbnails) {
        // A HorizontalScrollView accepts only one direct child. Any old row is removed first;
        // otherwise a second call would throw IllegalStateException when the new row is added.
        effectsScrollView.removeAllViews();
        LinearLayout li = new LinearLayout(this);
        li.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        li.setBackgroundColor(Color.TRANSPARENT);
        li.setLayoutParams(lp);
        // Sized 18 while the loop fills indices 0 to 16, so the last slot stays null.
        effectImageViews = new ImageView[18];
        effectTextViews = new TextView[18];
        for (int i = 0; i < 17; i++) {
            ThumbnailItem tI = (ThumbnailItem) thumbnails.get(i);
            CardView cardView = new CardView(this);
            cardView.setCardElevation(5);
            cardView.setRadius(7f);
            cardView.setBackgroundColor(getResources().getColor(R.color.bg_color));
            // Card size is one fifth of the preview bitmap plus room for the label. For a 1080 x
            // 1440 preview at density 3, each card is 216 px wide and 288 + 60 = 348 px tall, with
            // 6 px margins.
            LinearLayout.LayoutParams cardViewLayoutParams = new LinearLayout.LayoutParams(originalBitmap.getWidth()/5, (int) ((originalBitmap.getHeight()/5)+(20*density)));
            cardViewLayoutParams.setMargins((int) (2 *density), (int) (2*density), (int)(2*density), (int) (2*density));
            cardView.setLayoutParams(cardViewLayoutParams);

            LinearLayout innerVlayout = new LinearLayout(this);
            LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            innerVlayout.setBackgroundColor(Color.TRANSPARENT);
            innerVlayout.setOrientation(LinearLayout.VERTICAL);
            innerVlayout.setLayoutParams(lp5);

            //layout for image views of effect and corresponding Category TextViews
            effectImageViews[i] = new ImageView(this);
            // The image takes the card's width and one fifth of the bitmap height, the same height
            // the thumbnails are generated at in onCreate. CENTER_CROP fills that area.
            effectImageViews[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, originalBitmap.getHeight()/5));
            effectImageViews[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            effectImageViews[i].setBackgroundResource(0);
            effectImageViews[i].setTag(i);
            effectImageViews[i].setId(i);
            effectImageViews[i].setImageBitmap(tI.image);
            effectImageViews[i].setOnClickListener(thumbClickListener);

            //TextView with Category names of effects
            LinearLayout.LayoutParams lp2= new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (20*density)));
            effectTextViews[i] = new TextView(this);
            effectTextViews[i].setLayoutParams(lp2);
            effectTextViews[i].setPadding((int) (2*density), (int) (2*density), (int) (2*density), (int) (2*density));
            effectTextViews[i].setBackgroundColor(getResources().getColor(R.color.black));
            effectTextViews[i].setTag(i);
            effectTextViews[i].setId(i);
            effectTextViews[i].setTextSize(11);
            effectTextViews[i].setTypeface(null, Typeface.BOLD);
            effectTextViews[i].setTextColor(getResources().getColor(R.color.white));
            System.out.println("###### effect_category_names_string_array.get(i) "+effect_category_names_string_array.get(i));
            effectTextViews[i].setText(effect_category_names_string_array.get(i));
            effectTextViews[i].setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            innerVlayout.addView(effectImageViews[i]);
            RelativeLayout.LayoutParams rlp5 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (20*density));
            rlp5.addRule(RelativeLayout.CENTER_IN_PARENT);
            innerVlayout.addView(effectTextViews[i],rlp5);
            cardView.addView(innerVlayout);
            li.addView(cardView);
            // Runs on every pass but always picks entry 0. After the row is built, the first label
            // is highlighted blue whatever was selected before.
            selectedEffectText = effectTextViews[0];
            selectedEffectText.setTextColor(getResources().getColor(R.color.blue_ori));
        }
        effectsScrollView.addView(li);
    }



    /**
     * INVISIBLE rather than GONE keeps each slider's space in the layout, so showing a different
     * slider doesn't move the panel's other views.
     */
    public void InVisibleSeekBars(){
        saturationSeekBar.setVisibility(View.INVISIBLE);
        contrastSeekBar.setVisibility(View.INVISIBLE);
        brightnessSeekBar.setVisibility(View.INVISIBLE);
        hueSeekBar.setVisibility(View.INVISIBLE);
        vignetteSeekBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Shared click handler for the five adjustment buttons. It hides every slider, moves the blue
     * tint from the previous button and its label to this one, then shows only the slider that
     * matches the button id. Each button must sit in a RelativeLayout whose second child is its
     * TextView label; any other layout throws ClassCastException at the casts. Lint flags switch
     * cases on R ids because those ids aren't guaranteed to be final, and the annotation silences
     * that check.
     */
    @SuppressLint("NonConstantResourceId")
    public void OnClickAdjustFilters(View v){
        InVisibleSeekBars();
        if (selectedToolButton!=null){
            selectedToolButton.setColorFilter(getResources().getColor(R.color.black));
        }
        selectedToolButton = (ImageButton) v;
        selectedToolButton.setColorFilter(getResources().getColor(R.color.blue_ori));

        if (selectedToolLabel!=null){
            selectedToolLabel.setTextColor(getResources().getColor(R.color.black));
        }
        RelativeLayout linearLayout = (RelativeLayout) selectedToolButton.getParent();
        selectedToolLabel = (TextView) linearLayout.getChildAt(1);
        selectedToolLabel.setTextColor(getResources().getColor(R.color.blue_ori));
        // An id outside the five cases leaves every slider hidden, with the tint already moved.
        switch (v.getId()){

            case R.id.saturation:
                saturationSeekBar.setVisibility(View.VISIBLE);
                break;
            case R.id.contrast:
                contrastSeekBar.setVisibility(View.VISIBLE);
                break;
            case R.id.brightness:
                brightnessSeekBar.setVisibility(View.VISIBLE);
                break;
            case R.id.hue:
                hueSeekBar.setVisibility(View.VISIBLE);
                break;
            case R.id.vignette:
                vignetteSeekBar.setVisibility(View.VISIBLE);
                break;
        }
    }


    /**
     * Sets up the screen in this order: window flags and layout, the ad path, and the image load,
     * which leaves early on failure. Then come the view lookups, the delayed thumbnail build and
     * the listeners. The sliders are looked up before InVisibleSeekBars and the slider setup,
     * which both need them non-null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; requesting a window feature after content has been
        // added throws AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_fliter_adjust);
        // Subscribed users get no ads: the static showing flag is set true and the banner
        // container collapses to zero height, so it takes no space.
        if (getSubscribeValueFromPref()){
            MainUiScreen.mIntersterialAd_showing = true;
            adContainer = findViewById(R.id.ad_view_container);
            adContainer.getLayoutParams().height = 0;
        }
        else{
            //ad consent
            if (AdmobConsent.sharedPreferences_consent!=null)
            {
                // Ads load only when the stored consent is true. With consent false nothing
                // ad-related runs, and the static flag keeps whatever value it had.
                if (AdmobConsent.sharedPreferences_consent.getBoolean("consent", false))
                {
                    // The completion listener is empty; the banner and interstitial requests below
                    // don't wait for initialization to finish.
                    MobileAds.initialize(this, new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                        }
                    });

                    loadBannerAd();

                    MainUiScreen.mIntersterialAd_showing = false;
                    lottieAdLayout = findViewById(R.id.rel_lottie_ad);
                    // The overlay and interstitial are attempted only while this process is in the
                    // foreground, as reported by isApplicationSentToBackground.
                    if (!isApplicationSentToBackground(FilterAdjust.this)) {
                        try {
                            lottieAdLayout.setVisibility(View.VISIBLE);
                            if(MyApplicationClass.interstitialAd_admob!=null) {
                                // Uses its own Handler rather than the field, so onDestroy's
                                // removeCallbacksAndMessages doesn't cancel it. After 2000 ms the
                                // foreground check runs again before the preloaded interstitial is
                                // shown, and the overlay is hidden whether or not the ad appears.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isApplicationSentToBackground(FilterAdjust.this)) {
                                            MyApplicationClass.interstitialAd_admob.show(FilterAdjust.this);
                                            MainUiScreen.mIntersterialAd_showing=true;
                                        }
                                        lottieAdLayout.setVisibility(View.INVISIBLE);
                                    }
                                }, 2000);

                                // Registered right after the delay is posted, so it is in place
                                // before show() runs two seconds later. On dismissal or on a
                                // failure to show, the overlay is hidden and a fresh interstitial
                                // is requested, since this one is spent.
                                MyApplicationClass.interstitialAd_admob.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdClicked() {
                                        super.onAdClicked();
                                        MainUiScreen.mIntersterialAd_showing=true;
                                    }

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        Log.d("TAG", "The ad was dismissed.");
                                        lottieAdLayout.setVisibility(View.INVISIBLE);
                                        MainUiScreen.mIntersterialAd_showing=false;
                                        loadAdmobFullScreenAd();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        lottieAdLayout.setVisibility(View.INVISIBLE);
                                        loadAdmobFullScreenAd();
                                        Log.d("TAG", "The ad failed to show.");
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {

                                        Log.d("TAG", "The ad was shown.");
                                        MainUiScreen.mIntersterialAd_showing=true;
                                    }
                                });
                            }
                            else {
                                // No preloaded interstitial: hide the overlay at once and start a
                                // load that may fill the static field for the next attempt.
                                lottieAdLayout.setVisibility(View.INVISIBLE);
                                loadAdmobFullScreenAd();
                            }
                        }
                        catch (Exception ex){
                            // Any exception in the ad setup only hides the overlay; the image
                            // loading below still runs.
                            lottieAdLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
            else {
                // With no consent preferences loaded, the consent flow starts instead and this
                // visit shows no ads.
                new AdmobConsent(FilterAdjust.this);
            }

        }

        pixels1 = getIntent().getFloatExtra("Pixels1",0);
        pixels2 = getIntent().getFloatExtra("Pixels2",0);
        System.out.println("####### Pixels1 FilterAdjust " + pixels1 + " Pixels2 "+pixels2 );
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        density = displayMetrics.density;
        // imagePath names a directory, and the image is always the file temp_img_new.png inside
        // it.
        String imagePath = getIntent().getStringExtra("imagePath");
        System.out.println("############# imagePath "+imagePath);
        try {
            File f = new File(imagePath, "temp_img_new.png");
            // The stream is closed by try-with-resources even when decoding fails.
            try (FileInputStream fis = new FileInputStream(f)) {
                originalBitmap = BitmapFactory.decodeStream(fis);
            }
            // Fits the image inside the screen while keeping its shape. A 600 x 800 image on a
            // 1080 x 2340 screen gets ratio min(1.8, 2.925) = 1.8 and becomes 1080 x 1440.
            originalBitmap = resizeImageToNewSize(originalBitmap, screenWidth,screenHeight);
            filteredBitmap = originalBitmap.copy(originalBitmap.getConfig(),true);
            workingBitmap =originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        } catch (Exception e) {
            // Lands here on a missing file, on an undecodable image or on any other failure. For
            // an undecodable image, decodeStream returns null, the resize returns that null, and
            // copy throws NullPointerException. No back callback is registered yet, so the default
            // back handling finishes the activity, and the return skips the rest of setup.
            FilterAdjust.super.onBackPressed();
            return;
        }


        imageView = findViewById(R.id.imageView);
        imageView.setImageBitmap(originalBitmap);

        rootLayout = findViewById(R.id.rootLayoutFilter);
        effectsScrollView = findViewById(R.id.image_effects_category_scrollView);
        adjustSeekBarLayout = findViewById(R.id.adjustEffects_seekBar_layout);
        backButton = (ImageButton) findViewById(R.id.back);
        filterButton = (ImageButton) findViewById(R.id.filter);
        adjustmentButton  = (ImageButton) findViewById(R.id.adjustment);
        doneButton = (ImageButton) findViewById(R.id.done);

        // Label names come from a string array resource and are matched to filters by position;
        // CreateFilterButtons needs at least 17 of them.
        this.effect_category_names_string_array = Arrays.asList(getResources().getStringArray(R.array.filter_names_string_array));
        progressDialog = new ProgressDialog(FilterAdjust.this);

        // The root is sized to the bitmap, so getScreenShot, which draws this layout, yields an
        // image of the bitmap's size rather than the screen's.
        rootLayout.getLayoutParams().width = originalBitmap.getWidth();
        rootLayout.getLayoutParams().height = originalBitmap.getHeight();
        rootLayout.requestLayout();

        // Deferred by 700 ms on the UI thread, so onCreate returns and the screen can draw before
        // the filters and thumbnails are produced. Until this runs, thumbnails is null and the
        // filter row is empty.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // ThumbnailsManager is used through static calls, so it is cleared before this
                // screen queues one item per filter.
                ThumbnailsManager.clearThumbs();
                List<Filter> filters = FilterPack.getFilterPack(FilterAdjust.this);
                for (Filter filter : filters) {
                    ThumbnailItem tI = new ThumbnailItem();
                    // Each item starts with its own mutable, full preview-size copy of
                    // originalBitmap.
                    tI.image = originalBitmap.copy(originalBitmap.getConfig(), true);
                    tI.filter = filter;
                    ThumbnailsManager.addThumb(tI);
                }
                // Thumbnails are requested at one fifth of the preview size, matching the card
                // dimensions in CreateFilterButtons.
                thumbnails  = ThumbnailsManager.processThumbs(FilterAdjust.this,originalBitmap.getWidth()/5, originalBitmap.getHeight()/5);
                CreateFilterButtons(thumbnails);
            }
        }, 700);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConfirmDialog();
            }
        });
        // Back presses open the same confirmation dialog as the back button. The callback is
        // enabled from the start, so leaving happens only through the dialog's Yes.
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                showConfirmDialog();
            }
        };
        getOnBackPressedDispatcher().addCallback(onBackPressedCallback);


        // Initial state: the filter row is shown with its button tinted blue, and the adjustment
        // panel is hidden.
        effectsScrollView.setVisibility(View.VISIBLE);
        filterButton.setColorFilter(getResources().getColor(R.color.blue_ori));
        adjustSeekBarLayout.setVisibility(View.INVISIBLE);
        adjustmentButton.setColorFilter(getResources().getColor(R.color.black));
        // The two panels are exclusive: this button always hides the adjustment panel and resets
        // its tint, then toggles the filter row and its own tint.
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustSeekBarLayout.setVisibility(View.INVISIBLE);
                adjustmentButton.setColorFilter(getResources().getColor(R.color.black));
                if (effectsScrollView.getVisibility() == View.VISIBLE){
                    effectsScrollView.setVisibility(View.INVISIBLE);
                    filterButton.setColorFilter(getResources().getColor(R.color.black));
                }
                else {
                    effectsScrollView.setVisibility(View.VISIBLE);
                    filterButton.setColorFilter(getResources().getColor(R.color.blue_ori));
                }
            }
        });

        // Mirror of the filter toggle: it always hides the filter row, then toggles the adjustment
        // panel.
        adjustmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                effectsScrollView.setVisibility(View.INVISIBLE);
                filterButton.setColorFilter(getResources().getColor(R.color.black));
                if (adjustSeekBarLayout.getVisibility() == View.VISIBLE){
                    adjustSeekBarLayout.setVisibility(View.INVISIBLE);
                    adjustmentButton.setColorFilter(getResources().getColor(R.color.black));
                }
                else {
                    adjustSeekBarLayout.setVisibility(View.VISIBLE);
                    adjustmentButton.setColorFilter(getResources().getColor(R.color.blue_ori));
                }
            }
        });


        saturationSeekBar = findViewById(R.id.saturationseek);
        contrastSeekBar = findViewById(R.id.contrastseek);
        brightnessSeekBar = findViewById(R.id.brightseek);
        hueSeekBar = findViewById(R.id.hueSeek);
        vignetteSeekBar = findViewById(R.id.vignetteseek);

        saturationButton = (ImageButton) findViewById(R.id.saturation);
        contrastButton = (ImageButton) findViewById(R.id.contrast);
        brightnessButton = (ImageButton) findViewById(R.id.brightness);
        hueButton = (ImageButton) findViewById(R.id.hue);
        vignetteButton = (ImageButton) findViewById(R.id.vignette);

        // Has to follow the slider lookups above; called any earlier, it would hit null fields.
        InVisibleSeekBars();

        saturationButton.setOnClickListener(view->OnClickAdjustFilters(view));

        contrastButton.setOnClickListener(view->OnClickAdjustFilters(view));

        brightnessButton.setOnClickListener(view->OnClickAdjustFilters(view));

        hueButton.setOnClickListener(view->OnClickAdjustFilters(view));

        vignetteButton.setOnClickListener(view->OnClickAdjustFilters(view));


        // Progress 0..512 maps to a saturation factor of progress / 256. So 0 is grayscale, the
        // starting 256 is 1.0 (unchanged), 384 gives 1.5 and 512 gives 2.0. Range and start are
        // set before the listener is attached, so they trigger no redraw.
        saturationSeekBar.setMax(512);
        saturationSeekBar.setProgress(256);
        saturationSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_IN);
        saturationSeekBar.getThumb().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_IN);

        saturationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                System.out.println("@@@@@@ progress saturation  " + progress / 256 );
                // Each change recomputes from workingBitmap and only updates the display, so moves
                // don't compound. workingBitmap keeps the state from the last rebuild.
                imageView.setImageBitmap(updateSat(workingBitmap,saturationSeekBar.getProgress() / 256.0f));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The saturation slider sets isInSaturation, the brightness slider sets
                // isInContrast and the contrast slider sets isInBrightness. When a slider starts a
                // drag after another was used, workingBitmap is rebuilt from the filtered image with the
                // other sliders' current values baked in. The dragged slider's live value is then
                // applied on top.
                isInSaturation = true;
                if (isInBrightness || isInContrast) {
                    // Rebuild order is contrast, then brightness, then saturation at this slider's
                    // current value. The result is shown, but workingBitmap keeps only contrast
                    // and brightness, so later moves of this slider apply saturation once on top.
                    workingBitmap = filteredBitmap.copy(filteredBitmap.getConfig(), true);
                    // Integer division happens before the float conversion. Progress 0..100 gives
                    // 75..125, so the contrast factor spans 0.75 to 1.25, and both 50 and 51 give
                    // 1.0.
                    float contrast=(contrastSeekBar.getProgress()/2)+75;
                    workingBitmap= changeBitmapContrastBrightness(workingBitmap,contrast/100,1);
                    // Brightness is progress / 2 as a float, 0 to 25 on the 0..255 channel scale;
                    // the slider's starting value of 25 adds 12.5.
                    workingBitmap= changeBitmapContrastBrightness(workingBitmap,1,brightnessSeekBar.getProgress()/2f);
                    imageView.setImageBitmap(updateSat(workingBitmap,saturationSeekBar.getProgress() / 256.0f));
                    isInContrast = false;
                    isInBrightness = false;
                }
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Brightness range is 0..50, starting at 25; progress / 2 becomes the amount added to each
        // colour channel.
        brightnessSeekBar.setMax(50);
        brightnessSeekBar.setProgress(25);
        brightnessSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_IN);
        brightnessSeekBar.getThumb().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_IN);

        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                System.out.println("@@@@@@ progress brightness  " + progress/2);
                // A contrast factor of 1 leaves the channels unscaled, so only the brightness
                // offset changes.
                imageView.setImageBitmap(changeBitmapContrastBrightness(workingBitmap,1,progress/2f));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isInContrast = true;
                // Rebuild for a brightness drag after another slider was used: contrast and then
                // saturation are baked into workingBitmap, and the live brightness is added on top
                // as this slider moves.
                if (isInBrightness || isInSaturation) {
                    workingBitmap = filteredBitmap.copy(filteredBitmap.getConfig(), true);
                    float contrast=(contrastSeekBar.getProgress()/2)+75;
                    workingBitmap= changeBitmapContrastBrightness(workingBitmap,contrast/100,1);
                    workingBitmap= updateSat(workingBitmap,saturationSeekBar.getProgress() / 256.0f);
                    imageView.setImageBitmap(workingBitmap);
                    isInBrightness = false;
                    isInSaturation = false;
                }
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Contrast range is 0..100, starting at 50, which maps to a factor of 1.0 through
        // (progress / 2 + 75) / 100.
        contrastSeekBar.setMax(100);
        contrastSeekBar.setProgress(50);
        contrastSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_IN);
        contrastSeekBar.getThumb().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_IN);

        contrastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 80 gives 40 + 75 = 115, a factor of 1.15. Each channel is multiplied by
                // it and the offset argument then adds 1, so 200 becomes 231 and 100 becomes 116.
                float contrast = (progress/2) + 75;
                imageView.setImageBitmap(changeBitmapContrastBrightness(workingBitmap, contrast / 100, 1));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isInBrightness = true;
                if (isInContrast || isInSaturation) {
                    // Rebuild for a contrast drag: saturation and then brightness are baked into
                    // workingBitmap before the live contrast factor is applied on top.
                    workingBitmap = filteredBitmap.copy(filteredBitmap.getConfig(), true);
                    workingBitmap = updateSat(workingBitmap,saturationSeekBar.getProgress() / 256.0f);
                    workingBitmap= changeBitmapContrastBrightness(workingBitmap,1,brightnessSeekBar.getProgress()/2f);
                    imageView.setImageBitmap(workingBitmap);
                    isInContrast = false;
                    isInSaturation = false;
                }
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Hue range is 0..100, starting at 50; adjustHue receives the raw progress value.
        hueSeekBar.setMax(100);
        hueSeekBar.setProgress(50);
        hueSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_IN);
        hueSeekBar.getThumb().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_IN);

        hueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each change starts from a fresh copy of the filtered image and replaces workingBitmap.
                // Hue therefore discards earlier saturation, contrast and brightness work, and
                // later slider moves build on the hue result.
                workingBitmap =filteredBitmap.copy(filteredBitmap.getConfig(), true);
                // The canvas wraps workingBitmap and draws that same bitmap onto itself through
                // the hue filter, replacing its pixels in place.
                Canvas c = new Canvas(workingBitmap);
                Paint paint = new Paint();
                paint.setColorFilter(ColorFilterGenerator.adjustHue(progress));
                c.drawBitmap(workingBitmap, 0, 0, paint);
                imageView.setImageBitmap(workingBitmap);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Vignette range is 0..100, starting at 0. The start is set before the listener is
        // attached, so no vignette is drawn until the slider moves.
        vignetteSeekBar.setMax(100);
        vignetteSeekBar.setProgress(0);
        vignetteSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_IN);
        vignetteSeekBar.getThumb().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_IN);

        // While the vignette preview is on screen it shows only the filter result, without
        // saturation, brightness, contrast or hue changes. The next move of another slider shows
        // that slider's own preview without the vignette.
        vignetteSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Always drawn on a fresh copy of the filtered image. The vignette changes only what is
                // displayed, never workingBitmap.
                imageView.setImageBitmap(vignette(filteredBitmap.copy(filteredBitmap.getConfig(), true),progress));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Done shows a progress dialog, then after 250 ms captures whatever rootLayout displays,
        // saves it and opens the next screen. The saved image is the preview as displayed, so the
        // last slider or vignette preview on screen is what is kept, not workingBitmap.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog.setTitle("Please Wait");
                progressDialog.setMessage("Image processing");
                progressDialog.show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This local shadows the field of the same name and holds the screenshot,
                        // not the filter result.
                        Bitmap filteredBitmap = getScreenShot();
                        Uri imagePath = saveToInternalStorage(filteredBitmap);
                        // Subscribers go to CutBgSuitCopy and others to CustomPassportOutPut, both
                        // with the saved directory path and the two pixel extras. If saving
                        // failed, no screen opens and only the dialog is dismissed.
                        if (getSubscribeValueFromPref()) {
                            System.out.println("@@@@@@@@@@@@@@@ true");
                            MainUiScreen.mIntersterialAd_showing = true;
                            if (imagePath != null) {
                        startActivity(new Intent(FilterAdjust.this, CutBgSuitCopy.class).putExtra("imagePath",imagePath.toString())
                                .putExtra("Pixels1",pixels1)
                                .putExtra("Pixels2",pixels2));
                            }

                        }
                        else {
                            if (imagePath != null) {
                                startActivity(new Intent(FilterAdjust.this, CustomPassportOutPut.class).putExtra("imagePath",imagePath.toString())
                                        .putExtra("Pixels1",pixels1)
                                        .putExtra("Pixels2",pixels2));
                            }

                        }
                        progressDialog.dismiss();
                    }
                },250);
            }
        });
    }

    /**
     * First clears pending runnables on the field handler, so the delayed thumbnail build and the
     * Done work can't touch recycled bitmaps. Then it frees the original and filtered bitmaps and
     * empties the app cache directory. runFinalization and gc are only requests that the runtime
     * may ignore.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (originalBitmap != null) {
            originalBitmap.recycle();
            originalBitmap = null;
        }
        if (filteredBitmap != null) {
            filteredBitmap.recycle();
            filteredBitmap = null;
        }
        // Deletes the app's whole cache directory, including the directory itself, not just files
        // this screen made.
        deleteCache(FilterAdjust.this);
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();
    }

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }
    /**
     * An unset flag reads as false, so users count as unsubscribed until the key is written as
     * true.
     */
    private boolean getSubscribeValueFromPref() {
        return getPreferenceObject().getBoolean(SUBSCRIBE_KEY, false);
    }

    public static final String PREF_FILE = "Passport_subscribePref";
    public static final String SUBSCRIBE_KEY = "subscribePassport";


    /**
     * Any exception from the deletion is swallowed, so a failed or partial clear goes unreported.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) { }
    }
    /**
     * Deletes depth-first, children before their directory; the first failure returns false at
     * once and leaves the remaining entries in place. A null path, or one that is neither a file
     * nor a directory such as a path that doesn't exist, returns false. If dir.list() returns null
     * after an I/O error, the loop throws NullPointerException to the caller.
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
     * Scales each of R, G and B by contrast, then adds brightness on the 0..255 scale, leaving
     * alpha alone; results clamp to 0..255. With contrast 1.25 and brightness 0, 200 becomes 250
     * and 220 becomes 255 after clamping. The input is left untouched, and a new bitmap of the
     * same size and config is returned.
     */
    public static Bitmap changeBitmapContrastBrightness(Bitmap bmp, float contrast, float brightness) {

        ColorMatrix cmx = new ColorMatrix(new float[]{
                contrast, 0, 0, 0, brightness,
                0, contrast, 0, 0, brightness,
                0, 0, contrast, 0, brightness,
                0, 0, 0, 1, 0
        });

        Bitmap bitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cmx));
        canvas.drawBitmap(bmp, 0, 0, paint);

        return bitmap;
    }

    /**
     * Scales by the smaller of the two ratios, so the image fits inside maxImageSizeX by
     * maxImageSizeY with its aspect ratio kept; the sizes are truncated to ints. A 3000 x 4000
     * image into 1080 x 2340 gets min(0.36, 0.585) = 0.36 and becomes 1080 x 1440. An image that
     * already has exactly the target size keeps it. Any exception, including one from a null
     * input, is caught, and the input is returned as given.
     */
    public static Bitmap resizeImageToNewSize(Bitmap realImage, int maxImageSizeX,int maxImageSizeY)
    {
        try{
            int width = realImage.getWidth();
            int height = realImage.getHeight();
            float newWidth = maxImageSizeX;
            float newHeight = maxImageSizeY;
            if ((height != maxImageSizeY) || (width != maxImageSizeX)) {
                // keep the aspect ratio while fitting inside the requested size
                float bitmapRatio = Math.min((float) maxImageSizeX / (float) width, (float) maxImageSizeY / (float) height);
                newWidth = width * bitmapRatio;
                newHeight = height * bitmapRatio;
            }
            realImage = Bitmap.createScaledBitmap(realImage, (int) newWidth, (int) newHeight, true);
            return realImage;
        }catch (Exception e){
            e.printStackTrace();
        }

        return realImage;
    }

    /**
     * Writes the bitmap as temp_img_new.png in the private directory from getDir, which Android
     * names with an app_ prefix, overwriting any earlier file. It returns the directory's path as
     * a Uri, not the file's, and null when compressing or closing failed. PNG is lossless, so the
     * quality argument of 100 has no effect.
     */
    private Uri saveToInternalStorage(Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());


        File directory = cw.getDir("PassportPhotoMaker",Context.MODE_PRIVATE);
        File mypath = new File(directory,"temp_img_new.png");

        FileOutputStream fos = null;
        boolean saved = false;
        try {

            fos = new FileOutputStream(mypath);

            // Use the compress method on the BitMap object to write image to the OutputStream
            saved = bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                // A failed close counts as a failed save, since the file may be incomplete.
                saved = false;
                e.printStackTrace();
            }
        }
        if (!saved) {
            return null;
        }
        return Uri.parse(directory.getAbsolutePath());
    }


    /**
     * Draws the source through a saturation colour matrix into a new ARGB_8888 bitmap: 0 gives
     * grayscale, 1 leaves colours as they are, and values above 1 push them further from gray. The
     * source bitmap is not modified.
     */
    private Bitmap updateSat(Bitmap sourceBitmap,  float sat) {
        Bitmap dest = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        Paint paint = new Paint();
        ColorMatrix satMatrix = new ColorMatrix();
        satMatrix.setSaturation(sat);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(satMatrix);
        paint.setColorFilter(f);
        canvas.drawBitmap(sourceBitmap, 0, 0, paint );

        return dest;
    }

    /**
     * Copies bmp into a new ARGB_8888 bitmap, then paints a radial gradient over it centred on the
     * image. The gradient is fully transparent for the inner tenth of the radius, fades to black
     * at the edge radius and stays black beyond it because of CLAMP. Higher intensity shrinks the
     * radius, so the dark ring closes in.
     */
    public Bitmap vignette(Bitmap bmp, int intensity) {
        Bitmap resultImg = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasResult = new Canvas(resultImg);
        Paint paintBackground = new Paint();
        canvasResult.drawBitmap(bmp, 0, 0, paintBackground);
        int transparentColor = Color.TRANSPARENT;
        int midtoneColor = Color.TRANSPARENT;
        int stop2Color = Color.BLACK;
        int edgeRadius;
        // The radius comes from the larger side (width when the sides are equal), worked in
        // integer steps from left to right. For a 1080 x 1500 image at intensity 60: 1500 * 2 /
        // 100 = 30, times 60 = 1800, / 3 = 600, so the radius is 900. At intensity 100 it is 500,
        // and at 0 it is the full 1500.
        if (bmp.getWidth() < bmp.getHeight()) {
            edgeRadius = bmp.getHeight() - bmp.getHeight() * 2 / 100 * intensity / 3;
        } else {
            edgeRadius = bmp.getWidth() - bmp.getWidth() * 2 / 100 * intensity / 3;
        }
        Rect oval = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
        RectF rectf = new RectF(oval);
        RadialGradient gradient = new RadialGradient(
                oval.centerX(), oval.centerY(), edgeRadius, new int[]{transparentColor, midtoneColor, stop2Color}, new float[]{0, 0.1f, 1f}, Shader.TileMode.CLAMP);
        Paint p = new Paint();
        p.setShader(gradient);
        p.setAntiAlias(true);
        p.setDither(true);
        p.setAlpha(255);
        canvasResult.drawRect(rectf, p);
        return resultImg;
    }

    /**
     * Uses the drawing cache only to learn the view's size, then draws rootLayout afresh into a
     * new ARGB_8888 bitmap of that size. The result is everything the layout shows, not any one of
     * the working bitmaps.
     */
    public Bitmap getScreenShot() {
        View view = rootLayout;
        view.setDrawingCacheEnabled(true);
        Bitmap snapshotWithAlpha = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        Bitmap snapshot = Bitmap.createBitmap(snapshotWithAlpha.getWidth(), snapshotWithAlpha.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(snapshot);
        view.draw(canvas);
        return snapshot;
    }

    /**
     * Yes finishes the activity and No only closes the dialog. The dialog is cancelable by
     * default, so tapping outside it also leaves the user here.
     */
    private void showConfirmDialog(){
        AlertDialog.Builder builder=new AlertDialog.Builder(FilterAdjust.this);
        builder.setTitle("Alert").setMessage("Do you want to go back?").setPositiveButton("Yes",(((dialogInterface, i) ->
        {
            dialogInterface.dismiss();
            finish();
        } ))).setNegativeButton("No",(((dialogInterface, i) -> dialogInterface.dismiss())) ).show();
    }


    /**
     * Reports background only when this app's process is not in the foreground. Any exception
     * counts as foreground.
     */
    public boolean isApplicationSentToBackground(Context context) {
        boolean isInBackground = false;

        try {
            ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
            // getMyMemoryState fills in this process's state. Any importance other than
            // IMPORTANCE_FOREGROUND, including IMPORTANCE_VISIBLE, counts as background here.
            ActivityManager.getMyMemoryState(processInfo);
            if (processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                isInBackground = true;
            }
        }
        catch (Exception ex){
            isInBackground = false;
        }


        return isInBackground;
    }

    /**
     * Adds a new AdView to the container, then defers the request with post so getAdSize can read
     * the container's width after layout. The collapsible extra set to bottom asks AdMob for a
     * collapsible banner at the bottom. The size is set before loadAd, as the library requires.
     */
    private void loadBannerAd() {
        // Create a new ad view.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_ad_selectCountry));
        adContainer = findViewById(R.id.ad_view_container);
        // Clears any earlier ad view, so repeated calls leave a single banner.
        adContainer.removeAllViews();
        adContainer.addView(adView);

        adContainer.post(new Runnable() {
            @Override
            public void run() {
                Bundle extras = new Bundle();
                extras.putString("collapsible", "bottom");
                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();

                AdSize adSize = getAdSize();
                // Set the adaptive ad size to the ad view.
                adView.setAdSize(adSize);

                // Start loading the ad in the background.
                adView.loadAd(adRequest);
                // The listener only logs whether the loaded or failed banner is collapsible.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();

                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        System.out.println("#### Banner Ad Failed " + (adView.isCollapsible() ? " YES " : "not !!!! "));
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Log.i("ContentValues", String.format("The last loaded banner is %scollapsible.",
                                adView.isCollapsible() ? " YES " : "not !!!! "));

                        System.out.println("#### Banner Ad " + (adView.isCollapsible() ? " YES " : "not !!!! "));
                    }
                });


            }
        });
    }
    /**
     * Gives the width in dp for an anchored adaptive banner: the container's width once it is
     * measured, otherwise the full display width. A 1080 px width at density 2.75 gives 392 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth;
        if (adContainer.getWidth() == 0) {
            adWidth = (int) (widthPixels / density);
        } else {
            adWidth = (int) (adContainer.getWidth() / density);
        }

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    /**
     * Requests a new interstitial and stores it in the static field on MyApplicationClass, or
     * stores null on failure. onCreate reads that field, and its null branch starts this same
     * load.
     */
    public void loadAdmobFullScreenAd(){
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.fullscreen_ad), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                MyApplicationClass.interstitialAd_admob = null;
            }

            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                MyApplicationClass.interstitialAd_admob = interstitialAd;
            }
        });
    }

}
