package com.dalladex.passportphotomaker.activities;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.gridclasses.CustomGridTwo;
import com.dalladex.passportphotomaker.openadclasses.AdmobConsent;
import com.dalladex.passportphotomaker.utils.MyApplicationClass;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Random;

public class TwoImages extends AppCompatActivity implements OnUserEarnedRewardListener {

    /**
     * Two rewarded interstitials loaded from different ad unit strings. The showing code tries
     * saveRewardedAd first and falls back to rewardedAd; each field is set to null when its ad is
     * dismissed and is then reloaded.
     */
    RewardedInterstitialAd rewardedAd, saveRewardedAd;
    Button previewButton, saveButton;
    ImageView printShowImage;
    /**
     * Last capture of PrintPage_layout made by Screenshort, used only for the on-screen preview;
     * saveImage takes its own fresh capture.
     */
    Bitmap screenShot;
    RelativeLayout deviceShowLayout, printPageLayout, saveFormatLayout, lottieAdLayout;
    GridView gridView;
    /**
     * Running products from the fitting loops in onCreate; afterwards each holds the first total
     * that overflowed, or the last one tried if every step fitted.
     */
    int totalWidth, totalHeight;
    /**
     * The decoded photo after the same-size copy made in onCreate; every grid cell refers to this
     * single bitmap.
     */
    Bitmap resizedImage;
    /**
     * Fixed value rather than one read from DisplayMetrics, so the sheet has the same pixel size
     * on every device.
     */
    float dpi = 96; //device dpi
    /**
     * 96 / 25.4 is about 3.7795 pixels per millimetre; for example 74 mm gives 279.68, which the
     * int cast in onCreate truncates to 279.
     */
    float pixelsPerMm = dpi / 25.4f;
    /**
     * Raw list holding count * count1 references to resizedImage, handed to CustomGridTwo as the
     * grid's items.
     */
    ArrayList gridImages = new ArrayList();
    ProgressDialog progressDialog;
    /**
     * Save format code: 1 JPEG, 2 PNG, 3 WebP, and 4 from the PDF choice; the switches in
     * saveBitmap handle only 1 to 3.
     */
    int imageFormat = 0;
    /**
     * Reassigned to a fresh Handler before several delayed UI steps; every instance is created on
     * the main thread, so the posted runnables run there.
     */
    Handler handler = new Handler();
    /**
     * selectedFormat stays "none" until a PNG or WebP choice, and both onUserEarnedReward and the
     * ad-dismissal callbacks switch on it to decide which flag to set and whether to save.
     * pendingMessage keeps the prompt text last set for a locked format.
     */
    String selectedFormat = "none", pendingMessage = "null";
    ImageButton pngLockButton, webpLockButton;
    /**
     * When a flag is true, saveFormat saves at once instead of asking for a subscription or an ad;
     * a PNG save clears pngUnlocked again, while a WebP save leaves webpUnlocked set.
     */
    boolean pngUnlocked = false, webpUnlocked = false;

    LinearLayout premiumLayout;
    Animation slideInAnimation, slideOutAnimation;

    /**
     * Result of the last saveBitmap call: a MediaStore content URI from Android Q on, a file URI
     * before that, and null when the save failed.
     */
    Uri savedImageUri;

    /**
     * Subscription flag store, opened through the application context and read by
     * getSubscribeValueFromPref.
     */
    public static final String PREF_FILE = "Passport_subscribePref";
    public static final String SUBSCRIBE_KEY = "subscribePassport";
    /**
     * Separate "Passport" preferences opened in onCreate, with their editor kept in prefsEditor.
     */
    SharedPreferences passportPrefs;
    SharedPreferences.Editor prefsEditor;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    private boolean getSubscribeValueFromPref() {
        // A missing key counts as not subscribed.
        return getPreferenceObject().getBoolean(SUBSCRIBE_KEY, false);
    }

    public void Screenshort() {
        // Overwrites the previous preview capture; the field becomes null when getScreenShot
        // fails.
        this.screenShot = getScreenShot();
    }

    public void cancel(View view) {
        // The panel plays slideInAnimation first and is only hidden 250 ms later by the posted
        // runnable, which also clears the animation from the view.
        premiumLayout.startAnimation(slideInAnimation);
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                premiumLayout.clearAnimation();
                premiumLayout.setVisibility(View.INVISIBLE);
            }
        }, 250);
    }

    /**
     * Draws bitmap into a new ARGB_8888 bitmap that is i2 wide and i high, scaling each axis on
     * its own, so the aspect ratio is not kept. For example a 300 x 400 source with i = 200 and i2
     * = 150 gives scales 0.5 and 0.5. onCreate passes the source's own height and width, which
     * makes both scales 1.
     */
    public Bitmap getResizedBitmap(Bitmap bitmap, int i, int i2) {
        Bitmap createBitmap = Bitmap.createBitmap(i2, i, Bitmap.Config.ARGB_8888);
        float f = (float) i2;
        float f2 = (float) i;
        float width = f / ((float) bitmap.getWidth());
        float height = f2 / ((float) bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(width, height, 0.0f, 0.0f);
        Canvas canvas = new Canvas(createBitmap);
        canvas.setMatrix(matrix);
        // Paint flag 2 is Paint.FILTER_BITMAP_FLAG, which smooths the bitmap while it is scaled.
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, new Paint(2));
        return createBitmap;
    }

    /**
     * Renders PrintPage_layout into a new bitmap of its measured size, so it only yields a full
     * image once the layout has been measured. A zero width or height makes createBitmap throw;
     * the exception is logged and null is returned.
     */
    public Bitmap getScreenShot() {
        Bitmap bitmap = null;
        try {
            RelativeLayout printPage = findViewById(R.id.PrintPage_layout);
            printPage.setDrawingCacheEnabled(true);
            bitmap = Bitmap.createBitmap(printPage.getMeasuredWidth(), printPage.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            printPage.setDrawingCacheEnabled(false);
            // Drawing into a Canvas of our own copies the view tree as it currently looks,
            // whatever the drawing cache holds.
            printPage.draw(new Canvas(bitmap));
            return bitmap;
        } catch (Exception e) {
            Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
            return bitmap;
        }
    }

    /**
     * Hides the premium panel as cancel does, then opens SubscriptionActivity with request code
     * 10, so the return is handled in onActivityResult; meanwhile the format panel is closed and
     * the save button colour reset.
     */
    public void goPremium(View view) {
        premiumLayout.startAnimation(slideInAnimation);
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                premiumLayout.clearAnimation();
                premiumLayout.setVisibility(View.INVISIBLE);
            }
        }, 250);
        startActivityForResult(new Intent(this, SubscriptionActivity.class), 10);
        saveFormatLayout.setVisibility(View.INVISIBLE);
        saveButton.setTextColor(getResources().getColor(R.color.defalut_color));
    }

    /**
     * True only when this app's process is not in the foreground. Any exception counts as
     * foreground.
     */
    public boolean isApplicationSentToBackground(Context context) {
        try {
            ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
            // getMyMemoryState fills processInfo for the calling process, so the importance
            // checked is this app's and the context argument is not used.
            ActivityManager.getMyMemoryState(processInfo);
            return processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns TRUE as soon as any network reported by getAllNetworkInfo is CONNECTED; a missing
     * ConnectivityManager or a null network array counts as offline.
     */
    public Boolean isConnectingToInternet() {
        NetworkInfo[] allNetworkInfo;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!(connectivityManager == null || (allNetworkInfo = connectivityManager.getAllNetworkInfo()) == null)) {
            for (int i = 0; i < allNetworkInfo.length; i++) {
                if (allNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                    return Boolean.TRUE;
                }
            }
        }
        return Boolean.FALSE;
    }

    public void loadAd() {
        // Loads the rewarded_ad1 unit; the callbacks are attached only once an ad arrives, and a
        // failed load just logs, leaving rewardedAd unchanged.
        RewardedInterstitialAd.load(this,
                getString(R.string.rewarded_ad1),
                new AdRequest.Builder().build(),
                new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.e("TAG", "onAdFailedToLoad");
                    }

                    @Override
                    public void onAdLoaded(RewardedInterstitialAd rewardedAd) {
                        // Stored so showAddialogbox and watchVideo can show it; the callback
                        // parameter has the same name as the field, hence the qualified
                        // assignment.
                        TwoImages.this.rewardedAd = rewardedAd;
                        Log.e("TAG", "onAdLoaded");
                        rewardedAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent()
                                    {
                                        // Called when ad is dismissed.
                                        Log.i("TAG", "onAdDismissedFullScreenContent");
                                        MainUiScreen.mIntersterialAd_showing = false;
                                        // onUserEarnedReward has already set the flag for
                                        // selectedFormat, so a PNG save runs here only while
                                        // pngUnlocked is true, and it clears the flag first so the
                                        // next PNG save needs a new unlock. WebP saves on the same
                                        // condition but leaves webpUnlocked true.
                                        switch (selectedFormat) {
                                            case "png":
                                                if (pngUnlocked) {
                                                    pngUnlocked = false;
                                                    saveImage();
                                                }
                                                saveButton.setTextColor(getResources().getColor(R.color.defalut_color));
                                                break;
                                            case "webp":
                                                if (webpUnlocked) {
                                                    saveImage();
                                                }
                                                saveButton.setTextColor(getResources().getColor(R.color.defalut_color));
                                                break;
                                            default:
                                                saveButton.setTextColor(getResources().getColor(R.color.defalut_color));
                                                break;
                                        }
                                        // A loaded ad is shown once, so the field is cleared and a
                                        // new one requested at once for the next locked save.
                                        TwoImages.this.rewardedAd = null;
                                        loadAd();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when ad fails to show.
                                        Log.i("TAG", "onAdFailedToShowFullScreenContent");
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when ad is shown.
                                        Log.i("TAG", "onAdShowedFullScreenContent");
                                        MainUiScreen.mIntersterialAd_showing = true;
                                    }
                                });
                    }
                });
    }

    public void loadAd_save() {
        // Same flow as loadAd but with the rewarded_ad_save unit and the saveRewardedAd field,
        // which the showing code prefers; its dismissal reloads through loadAd_save.
        RewardedInterstitialAd.load(this,
                getString(R.string.rewarded_ad_save),
                new AdRequest.Builder().build(),
                new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.e("TAG", "onAdFailedToLoad");
                    }

                    @Override
                    public void onAdLoaded(RewardedInterstitialAd rewardedAd) {
                        TwoImages.this.saveRewardedAd = rewardedAd;
                        Log.e("TAG", "onAdLoaded");
                        rewardedAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent()
                                    {
                                        // Called when ad is dismissed.
                                        Log.i("TAG", "onAdDismissedFullScreenContent");
                                        MainUiScreen.mIntersterialAd_showing = false;
                                        // Same save decision by selectedFormat as in loadAd's
                                        // dismissal callback, so whichever of the two ads was
                                        // shown finishes the pending save.
                                        switch (selectedFormat) {
                                            case "png":
                                                if (pngUnlocked) {
                                                    pngUnlocked = false;
                                                    saveImage();
                                                }
                                                saveButton.setTextColor(getResources().getColor(R.color.defalut_color));
                                                break;
                                            case "webp":
                                                if (webpUnlocked) {
                                                    saveImage();
                                                }
                                                saveButton.setTextColor(getResources().getColor(R.color.defalut_color));
                                                break;
                                            default:
                                                saveButton.setTextColor(getResources().getColor(R.color.defalut_color));
                                                break;
                                        }
                                        TwoImages.this.saveRewardedAd = null;
                                        loadAd_save();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when ad fails to show.
                                        Log.i("TAG", "onAdFailedToShowFullScreenContent");
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when ad is shown.
                                        Log.i("TAG", "onAdShowedFullScreenContent");
                                        MainUiScreen.mIntersterialAd_showing = true;
                                    }
                                });
                    }
                });
    }

    /**
     * Loads a full-screen interstitial into the static MyApplicationClass.interstitialAd_admob,
     * where onCreate looks for it; a failed load sets it to null, so the next onCreate takes the
     * load-only branch.
     */
    public void loadAdmobFullScreenAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, getString(R.string.fullscreen_ad), adRequest,
                new InterstitialAdLoadCallback() {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getSubscribeValueFromPref()) {
            MainUiScreen.mIntersterialAd_showing = true;
            pngLockButton.setVisibility(View.GONE);
            webpLockButton.setVisibility(View.GONE);
            pngUnlocked = webpUnlocked = true;
        } else {
            MainUiScreen.mIntersterialAd_showing = false;
        }

        pngLockButton.setVisibility(View.GONE);
        webpLockButton.setVisibility(View.GONE);
        pngUnlocked = webpUnlocked = true;
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set before finishing, so the calling activity sees success for a back
        // press.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_two_images);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        int i_w, i_h, count, count1;
        int paper_height, paper_width;

        passportPrefs = getSharedPreferences("Passport", Context.MODE_PRIVATE);
        prefsEditor = passportPrefs.edit();

        slideInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
        slideOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.up_bottom);

        pngLockButton = findViewById(R.id.png_lock);
        webpLockButton = findViewById(R.id.webp_lock);
        premiumLayout = findViewById(R.id.linear_premium);

        // Interstitial section: subscribers see no ad. Otherwise one is shown only when the stored
        // consent is true, and a null consent preferences object leads to constructing
        // AdmobConsent with this activity.
        if (getSubscribeValueFromPref()) {
            MainUiScreen.mIntersterialAd_showing = true;
        } else {
            if (AdmobConsent.sharedPreferences_consent != null) {
                if (AdmobConsent.sharedPreferences_consent.getBoolean("consent", false)) {
                    MainUiScreen.mIntersterialAd_showing = false;
                    lottieAdLayout = findViewById(R.id.rel_lottie_ad);
                    // The lottie layout is shown at once as a placeholder; the ad itself is shown
                    // 2000 ms later only if the app is still in the foreground, and the
                    // placeholder is hidden either way.
                    if (!isApplicationSentToBackground(TwoImages.this)) {
                        try {
                            lottieAdLayout.setVisibility(View.VISIBLE);
                            if (MyApplicationClass.interstitialAd_admob != null) {
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        if (!isApplicationSentToBackground(TwoImages.this)) {
                                            MyApplicationClass.interstitialAd_admob.show(TwoImages.this);
                                            MainUiScreen.mIntersterialAd_showing = true;
                                        }
                                        lottieAdLayout.setVisibility(View.INVISIBLE);
                                    }
                                }, 2000);
                                // The callback is set before the delayed show runs, so it is in
                                // place when the ad opens; dismissal or a failed show hides the
                                // placeholder and loads a replacement for the next screen.
                                MyApplicationClass.interstitialAd_admob.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdClicked() {
                                        super.onAdClicked();
                                        MainUiScreen.mIntersterialAd_showing = true;
                                    }

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        Log.d("TAG", "The ad was dismissed.");
                                        lottieAdLayout.setVisibility(View.INVISIBLE);
                                        MainUiScreen.mIntersterialAd_showing = false;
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
                                        MainUiScreen.mIntersterialAd_showing = true;
                                    }
                                });
                            } else {
                                // No preloaded interstitial: the placeholder is hidden and one is
                                // requested for later.
                                lottieAdLayout.setVisibility(View.INVISIBLE);
                                loadAdmobFullScreenAd();
                            }
                        } catch (Exception e) {
                            // Any exception during the ad setup only hides the placeholder, so
                            // building the sheet goes on.
                            lottieAdLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            } else {
                new AdmobConsent(this);
            }
        }

        // Rewarded-ad section: a subscription unlocks both formats and hides the lock buttons.
        // Otherwise, with consent, the ads SDK is initialized and both rewarded ads are loaded in
        // its completion callback, so loading starts after initialization.
        if (getSubscribeValueFromPref()) {
            MainUiScreen.mIntersterialAd_showing = true;
            pngLockButton.setVisibility(View.GONE);
            webpLockButton.setVisibility(View.GONE);
            pngUnlocked = webpUnlocked = true;
        } else {
            MainUiScreen.mIntersterialAd_showing = false;
            if (AdmobConsent.sharedPreferences_consent != null) {
                if (AdmobConsent.sharedPreferences_consent.getBoolean("consent", false)) {
                    MobileAds.initialize(TwoImages.this, new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                            loadAd_save();
                            loadAd();
                        }
                    });
                }
            } else {
                new AdmobConsent(TwoImages.this);
            }
        }

        // Runs whatever the branches above decided, so both formats start unlocked with no lock
        // buttons, and saveFormat saves PNG and WebP directly until a PNG save clears pngUnlocked.
        pngLockButton.setVisibility(View.GONE);
        webpLockButton.setVisibility(View.GONE);
        pngUnlocked = webpUnlocked = true;

        previewButton =  findViewById(R.id.Preview);
        saveButton = findViewById(R.id.save);
        printShowImage = findViewById(R.id.printshow_image);
        deviceShowLayout = findViewById(R.id.device_show_layout);
        printPageLayout = findViewById(R.id.PrintPage_layout);
        deviceShowLayout.setVisibility(View.INVISIBLE);
        gridView = findViewById(R.id.grid_view);
        saveFormatLayout = findViewById(R.id.linear_saveformat);
        int i, j, k, i2 = 0;
        // The SingleImage extra is a directory path; the photo is read from temp_img.png inside
        // it.
        String singleImage = getIntent().getStringExtra("SingleImage");
        try {
            File file = new File(singleImage, "temp_img.png");
            FileInputStream imageIn = new FileInputStream(file);
            resizedImage = BitmapFactory.decodeStream(imageIn);
            imageIn.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Height is passed as i and width as i2, so the copy keeps the original size; for example
        // 300 x 400 stays 300 x 400.
        resizedImage = getResizedBitmap(resizedImage, resizedImage.getHeight(), resizedImage.getWidth());

        i_w = resizedImage.getWidth();
        i_h = resizedImage.getHeight();
        System.out.println("i_w"+ i_w + "i_h" + i_h);
        DisplayMetrics m = getResources().getDisplayMetrics();
        int wid1 = m.widthPixels;
        // Sheet size in pixels is truncated before doubling: (int) 279.68 * 2 = 558 wide and (int)
        // 396.85 * 2 = 792 high. The same values are written into the GridView's layout params.
        paper_width = (int) (74 * pixelsPerMm) * 2; // crop sheet width in pixels
        gridView = findViewById(R.id.grid_view);
        ViewGroup.LayoutParams params1 = gridView.getLayoutParams();
        params1.width = (int) (74 * pixelsPerMm) * 2;
        paper_height = (int) (105 * pixelsPerMm) * 2;
        params1.height = (int) (105 * pixelsPerMm) * 2;
        System.out.println("########## paper_width "+ paper_width);
        count1 = 0;
        // calculating no of images fit in paper sheet width
        for (i = 1; i < 5; i++) {
            totalWidth = i_w * i;
            System.out.println("########## total_width "+ totalWidth);
            System.out.println("########## i "+ i);
            if (totalWidth > paper_width) {
                break;
            }
            count1++;
        }

        System.out.println("############### count " + count1);
        gridView.setNumColumns(count1);
        count = 0;
        // calculating no of images fit in paper sheet height
        for (j = 1; j < 7; j++) {
            totalHeight = i_h * j;
            System.out.println("########## total_height "+ totalHeight);
            System.out.println("########## i "+ j);
            if (totalHeight > paper_height) {
                break;
            }
            count++;
        }

        System.out.println("############### count1 " + count);
        // creating list for grid view images
        while (true) {
            k = i2;
            if (k >= count * count1) {
                break;
            } else {
                gridImages.add(resizedImage);
                i2 = k+1;
            }
        }

        System.out.println("################ grid " + gridImages.size());
        CustomGridTwo customGridadapter = new CustomGridTwo(this, R.layout.grid_twoimages, gridImages);
        gridView.setAdapter(customGridadapter);
        handler = new Handler();
        // The preview capture waits 600 ms so the grid has been laid out; getScreenShot reads
        // measured sizes, and a capture before layout would return null.
        handler.postDelayed(new Runnable() {
            public void run() {
                Screenshort();
                printShowImage.setImageBitmap(screenShot);
                deviceShowLayout.setVisibility(View.VISIBLE);
                previewButton.setTextColor(getResources().getColor(R.color.selected_color));
            }
        }, 600);
        // Each tap highlights the save button; a tap that opens the format panel keeps the
        // highlight, while one that closes it returns the colour to default 300 ms later.
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                saveButton.setTextColor(getResources().getColor(R.color.selected_color));
                if (saveFormatLayout.getVisibility() == View.INVISIBLE) {
                    saveFormatLayout.setVisibility(View.VISIBLE);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            saveButton.setTextColor(getResources().getColor(R.color.defalut_color));
                        }
                    }, 300);
                    saveFormatLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on each resume, so the shared flag follows the stored subscription value after
        // any other screen changes it.
        if (getSubscribeValueFromPref()) {
            MainUiScreen.mIntersterialAd_showing = true;
        } else {
            MainUiScreen.mIntersterialAd_showing = false;
        }
    }

    @Override
    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
        switch (selectedFormat) {
            case "png":
                pngUnlocked = true;
                break;
            case "webp":
                webpUnlocked = true;
                webpLockButton.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Compresses bitmap at quality 100 in the format chosen by imageFormat under the name
     * PassportPhotoMaker_<0 to 999>, reporting the outcome only through savedImageUri. From
     * Android Q it inserts a MediaStore row under Pictures/PassportPhotoMaker; before Q it writes
     * a file in a PassportPhotoMaker folder on external storage and then registers it.
     */
    public void saveBitmap(Bitmap bitmap) {

        Random r = new Random();
        // Only 1000 names per format, so repeats are expected; the pre-Q path below renames on a
        // clash.
        int randomNumber = r.nextInt(1000);
        // Cleared first so a URI left from an earlier save is never reported for this one.
        savedImageUri = null;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                switch (imageFormat) {
                    case 1:
                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "PassportPhotoMaker" + "_" + randomNumber + ".jpeg");
                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                        break;
                    case 2:
                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "PassportPhotoMaker" + "_" + randomNumber + ".png");
                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                        break;
                    case 3:
                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "PassportPhotoMaker" + "_" + randomNumber + ".webp");
                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/webp");
                        break;
                }
                // RELATIVE_PATH places the item in a PassportPhotoMaker subfolder of the shared
                // Pictures collection.
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES
                        + "/PassportPhotoMaker");

                // insert returns null when the row cannot be created, which the requireNonNull
                // below turns into an exception.
                savedImageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                try {
                    // requireNonNull turns a failed insert into an exception, which the outer
                    // catch turns into a null savedImageUri.
                    OutputStream fos = resolver.openOutputStream(Objects.requireNonNull(savedImageUri));
                    // PNG is lossless and ignores the quality argument; JPEG and WebP use 100.
                    switch (imageFormat) {
                        case 1:bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);break;
                        case 2:bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);break;
                        case 3:bitmap.compress(Bitmap.CompressFormat.WEBP, 100, fos);break;
                    }
                    Objects.requireNonNull(fos).close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    savedImageUri = null;
                }
            } else {
                // Before Q, a missing or recycled bitmap returns early, so nothing is written and
                // savedImageUri stays null.
                if (bitmap == null || bitmap.isRecycled()) {
                    return;
                }
                // If the folder cannot be made, opening the FileOutputStream below fails and the
                // method returns with savedImageUri still null.
                File parent = new File(Environment.getExternalStorageDirectory() + "/PassportPhotoMaker");
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                File imageFile = null;
                switch (imageFormat) {
                    case 1:
                        imageFile = new File(parent, String.format("%s_%d.jpeg", "PassportPhotoMaker", randomNumber));
                        break;
                    case 2:
                        imageFile = new File(parent, String.format("%s_%d.png", "PassportPhotoMaker", randomNumber));
                        break;
                    case 3:
                        imageFile = new File(parent, String.format("%s_%d.webp", "PassportPhotoMaker", randomNumber));
                        break;
                }
                // A file that already has the same random name is kept, and the new image gets a
                // time suffix instead.
                if (imageFile.exists())
                    imageFile = new File(parent, imageFile.getName().replaceFirst("\\.", "_" + System.currentTimeMillis() + "."));
                // For example PassportPhotoMaker_42.png becomes
                // PassportPhotoMaker_42_<millis>.png, because replaceFirst changes only the first
                // dot. If even that name exists, the file is deleted and recreated empty so the
                // write below replaces it.
                if (imageFile.exists()
                        && imageFile.delete()) {
                    try {
                        imageFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                final FileOutputStream imageOut;
                // A failure to open or write returns at once; savedImageUri is only set after the
                // file has been written, so it stays null.
                try {
                    imageOut = new FileOutputStream(imageFile);
                    switch (imageFormat) {
                        case 1:bitmap.compress(Bitmap.CompressFormat.JPEG, 100, imageOut);break;
                        case 2:bitmap.compress(Bitmap.CompressFormat.PNG, 100, imageOut);break;
                        case 3:bitmap.compress(Bitmap.CompressFormat.WEBP, 100, imageOut);break;
                    }
                    imageOut.close();
                } catch (Exception ignored1) {
                    return;
                }
                // Registers the written file in the media store by its absolute path in DATA; the
                // URI reported to callers is the file URI, not the inserted row.
                final ContentValues imageContentValues = new ContentValues(3);
                imageContentValues.put(MediaStore.Images.ImageColumns.TITLE, "PassportPhotoMaker");
                switch (imageFormat) {
                    case 1:imageContentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");break;
                    case 2:imageContentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");break;
                    case 3:imageContentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/webp");break;
                }
                imageContentValues.put(MediaStore.Images.ImageColumns.DATA, imageFile.getAbsolutePath());
                savedImageUri = Uri.fromFile(imageFile.getAbsoluteFile());
                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageContentValues);
            }
        } catch (Exception ignored) {
            // Any other exception on either path clears savedImageUri, which saveImage reports as
            // a failure.
            savedImageUri = null;
        }
    }

    public void saveFormat(View view) {
        // Click handler for the format choices. JPEG always saves; PNG and WebP save only when
        // unlocked, otherwise PNG opens SubscriptionActivity and WebP asks whether to watch an ad;
        // PDF only records code 4.
        switch (view.getId()){
            case R.id.text_jpg:
            {
                // The premium panel, if open, is hidden first with the same animation and 250 ms
                // delay as cancel.
                if (premiumLayout.getVisibility() == View.VISIBLE) {
                    premiumLayout.startAnimation(slideInAnimation);
                    handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            premiumLayout.clearAnimation();
                            premiumLayout.setVisibility(View.INVISIBLE);
                        }
                    }, 250);
                }
                imageFormat = 1;
                saveImage();
                break;
            }
            case R.id.rel_png:
            case R.id.png_lock:
            {
                imageFormat = 2;
                selectedFormat = "png";
                // Consuming the unlock before saving means each PNG save needs a fresh unlock.
                if (pngUnlocked) {
                    pngUnlocked = false;
                    saveImage();
                } else {
                    pendingMessage = "Watch Ad to save in png format";
                    Intent intent = new Intent(TwoImages.this, SubscriptionActivity.class);
                    startActivityForResult(intent, 10);
                    saveFormatLayout.setVisibility(View.INVISIBLE);
                    saveButton.setTextColor(getResources().getColor(R.color.defalut_color));
                }
                break;
            }
            case R.id.rel_webp:
            case R.id.webp_lock:
            {
                if (premiumLayout.getVisibility() == View.VISIBLE) {
                    premiumLayout.startAnimation(slideInAnimation);
                    handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            premiumLayout.clearAnimation();
                            premiumLayout.setVisibility(View.INVISIBLE);
                        }
                    }, 250);
                }
                imageFormat = 3;
                selectedFormat = "webp";
                // webpUnlocked is not cleared here, so later WebP saves go straight through.
                if (webpUnlocked) {
                    saveImage();
                } else {
                    pendingMessage = "Watch Ad to save in webp format";
                    // The dialog can lead to a rewarded ad; the reward callback and the dismissal
                    // callback then complete the save.
                    showAddialogbox("Watch Ad to save in webp format");
                }
                break;
            }
            case R.id.text_pdf:
            {
                // Only records the code; nothing is saved from this branch.
                imageFormat = 4;
                break;
            }
        }
    }

    public void saveImage() {
        // The capture and save run 1000 ms later on the main thread, after the progress dialog has
        // been shown.
        progressDialog = ProgressDialog.show(this, "Please Wait", "Image is saving");
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // A fresh capture of PrintPage_layout, so the saved image is the sheet as
                // currently drawn, not the earlier preview bitmap.
                final Bitmap bmp = getScreenShot();
                saveBitmap(bmp);
                if (savedImageUri == null) {
                    Toast.makeText(TwoImages.this, "Something went wrong.", Toast.LENGTH_SHORT).show();
                } else if (!isApplicationSentToBackground(TwoImages.this)) {
                    Intent intent = new Intent(TwoImages.this, ShareImage.class);
                    intent.putExtra("imageToShare-uri", savedImageUri.toString());
                    startActivityForResult(intent, 10);
                } else {
                    // In the background the just-saved image is removed: a content URI through the
                    // resolver, a file URI by deleting the file, and then its path is rescanned so
                    // the media store updates.
                    File imgFile = new File(savedImageUri.getPath());
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            String filePath = savedImageUri.getPath();
                            if (ContentResolver.SCHEME_CONTENT.equals(savedImageUri.getScheme())) {
                                getContentResolver().delete(savedImageUri, null, null);
                            } else if (imgFile.exists()) {
                                imgFile.delete();
                            }
                            MediaScannerConnection.scanFile(TwoImages.this, new String[]{filePath},
                                    null, null);
                            return null;
                        }
                    }.execute();
                }
                // Resets the panel and button and dismisses the dialog on every path.
                saveFormatLayout.setVisibility(View.INVISIBLE);
                saveButton.setTextColor(getResources().getColor(R.color.defalut_color));
                progressDialog.dismiss();
            }
        }, 1000);
    }

    /**
     * Non-cancelable prompt showing mess after a leading space. Yes, when online and consent is
     * true, shows saveRewardedAd or else rewardedAd, with this activity as reward listener; if
     * neither is loaded both loads restart and a toast asks to retry. Consent stored as false does
     * nothing more, and null consent preferences construct AdmobConsent.
     */
    public void showAddialogbox(String mess) {
        AlertDialog.Builder builder = new AlertDialog.Builder(TwoImages.this);
        builder.setTitle("Watch Ad !!!");
        builder.setCancelable(false);
        builder.setMessage(" " + mess);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                saveFormatLayout.setVisibility(View.INVISIBLE);
                if (isConnectingToInternet()) {
                    if (AdmobConsent.sharedPreferences_consent != null) {
                        if (AdmobConsent.sharedPreferences_consent.getBoolean("consent", false)) {
                            if (saveRewardedAd != null) {
                                // Passing the activity as OnUserEarnedRewardListener routes the
                                // reward to onUserEarnedReward, which sets the flag for
                                // selectedFormat.
                                saveRewardedAd.show(TwoImages.this, TwoImages.this);
                                MainUiScreen.mIntersterialAd_showing = true;
                            } else if (rewardedAd != null) {
                                rewardedAd.show(TwoImages.this, TwoImages.this);
                                MainUiScreen.mIntersterialAd_showing = true;
                            } else {
                                loadAd();
                                loadAd_save();
                                saveButton.setTextColor(getResources().getColor(R.color.defalut_color));
                                Toast.makeText(TwoImages.this, "No Ad, Please try later.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        new AdmobConsent(TwoImages.this);
                    }
                } else {
                    saveButton.setTextColor(getResources().getColor(R.color.defalut_color));
                    Toast.makeText(TwoImages.this, "Please connect to internet to watch Ad.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Declining closes the format panel and resets the save button, leaving the format
                // locked.
                saveFormatLayout.setVisibility(View.INVISIBLE);
                saveButton.setTextColor(getResources().getColor(R.color.defalut_color));
            }
        });
        builder.show();
    }

    /**
     * Same ad-showing steps as the Yes button of showAddialogbox, after hiding the premium panel;
     * the reward goes to onUserEarnedReward, and selectedFormat decides which format it unlocks.
     */
    public void watchVideo(View view) {
        premiumLayout.startAnimation(slideInAnimation);
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                premiumLayout.clearAnimation();
                premiumLayout.setVisibility(View.INVISIBLE);
            }
        }, 250);
        saveFormatLayout.setVisibility(View.INVISIBLE);
        if (isConnectingToInternet()) {
            if (AdmobConsent.sharedPreferences_consent != null) {
                if (AdmobConsent.sharedPreferences_consent.getBoolean("consent", false)) {
                    if (saveRewardedAd != null) {
                        saveRewardedAd.show(this, this);
                        MainUiScreen.mIntersterialAd_showing = true;
                    } else if (rewardedAd != null) {
                        rewardedAd.show(this, this);
                        MainUiScreen.mIntersterialAd_showing = true;
                    } else {
                        loadAd();
                        loadAd_save();
                        saveButton.setTextColor(getResources().getColor(R.color.defalut_color));
                        Toast.makeText(this, "No Ad, Please try later.", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                new AdmobConsent(this);
            }
        } else {
            saveButton.setTextColor(getResources().getColor(R.color.defalut_color));
            Toast.makeText(this, "Please connect to internet to watch Ad.", Toast.LENGTH_SHORT).show();
        }
    }
}
