/*
 * Builds a print sheet that tiles one passport photo across a 210 × 296 mm page at 96 dpi, shows a
 * captured preview of it, and saves that page as JPEG, PNG or WebP to the device's pictures.
 * onCreate decodes temp_img.png from the folder named by the SingleImage extra, sizes the GridView
 * to the page, fills it with copies of the photo, and after 600 ms captures the laid-out page into
 * the preview image. A tap on a format goes through saveFormat, which either calls saveImage at
 * once or first goes through a subscription screen or a rewarded ad. saveImage captures the page
 * again, saveBitmap writes it through MediaStore or a file, and the resulting savedUri is handed
 * to ShareImage. A subscription flag in shared preferences and a stored consent flag decide which
 * ads load and show, and the static MainUiScreen.mIntersterialAd_showing flag is kept in step with
 * both.
 */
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
import android.util.Log;
import android.view.View;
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
import com.dalladex.passportphotomaker.gridclasses.CustomGridFour;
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
import java.util.ArrayList;
import java.util.Objects;
import java.util.Random;

/**
 * Implements OnUserEarnedRewardListener so it can pass itself to both rewarded ads' show calls;
 * the reward callback only unlocks the format picked last, and each ad's dismiss callback then
 * performs the save.
 */
public class FourImage extends AppCompatActivity implements OnUserEarnedRewardListener {

    /**
     * Rewarded ad filled by loadAd_save; it is tried first when the user agrees to watch an ad,
     * and is cleared after dismissal without being loaded again.
     */
    RewardedInterstitialAd rewardedSaveAd;
    Animation bottomUpAnim,upBottomAnim;
    /**
     * lottieAdLayout is only looked up on the consent path in onCreate, so on every other path it
     * stays null.
     */
    RelativeLayout deviceShowLayout, saveFormatLayout,lottieAdLayout;
    ImageView printImageView;
    /**
     * After the loops in onCreate these hold the last product tried, which can be one step past
     * the paper size.
     */
    int totalWidth,totalHeight;


    /**
     * Private preferences file and boolean key read by getSubscribeValueFromPref; a missing key
     * counts as not subscribed.
     */
    public static final String PREF_FILE = "Passport_subscribePref";
    public static final String SUBSCRIBE_KEY = "subscribePassport";
    /**
     * Opened in onCreate on a separate file named Passport, not on PREF_FILE.
     */
    SharedPreferences passportPrefs;
    SharedPreferences.Editor passportPrefsEditor;
    ProgressDialog progressDialog;
    Button saveButton,previewButton;
    LinearLayout premiumLayout;
    /**
     * screenShot holds the preview capture taken 600 ms after onCreate; sourceBitmap is the
     * decoded photo that every grid cell shows.
     */
    Bitmap screenShot, sourceBitmap;
    float dpi = 96f;
    /**
     * At 96 dpi one millimetre is 96 / 25.4 ≈ 3.7795 pixels, so in onCreate 105 mm truncates to
     * 396 px and 148 mm to 559 px.
     */
    float pixelsPerMm = (dpi / 25.4f);
    /**
     * Raw list holding the same sourceBitmap reference once per grid cell; it is the data given to
     * CustomGridFour.
     */
    ArrayList gridImages = new ArrayList();
    GridView gridView;
    int spareCounter = 0;
    /**
     * Format code read by saveBitmap; the meaning of each value is listed in saveFormat.
     */
    int imageFormat = 0;
    /**
     * Main-thread handler; replacing it with a new instance before a delayed post does not cancel
     * runnables already posted through the old one.
     */
    Handler handler = new Handler();
    /**
     * Result of the latest saveBitmap call: a MediaStore content Uri on Android 10 and up, a file
     * Uri below that, or null when the save failed.
     */
    Uri savedUri;
    /**
     * Rewarded ad filled by loadAd; it is the fallback when rewardedSaveAd is not loaded, and is
     * loaded again after each dismissal.
     */
    RewardedInterstitialAd rewardedAd;
    /**
     * formatName records which locked format, png or webp, was requested last, so the reward and
     * dismiss callbacks know what to unlock and save; adMessage is the text of the ad dialog.
     */
    String formatName = "none", adMessage = "null";
    /**
     * pngUnlocked drops back to false whenever a PNG save starts from saveFormat or an ad
     * dismissal, while webpUnlocked stays true once set.
     */
    boolean pngUnlocked = false;
    ImageButton pngLockButton;
    boolean webpUnlocked = false;
    ImageButton webpLockButton;
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    /**
     * True only if the subscription key was stored as true, so ads and format locks apply by
     * default.
     */
    private boolean getSubscribeValueFromPref(){

        return getPreferenceObject().getBoolean(SUBSCRIBE_KEY, false);

    }
    //take the screenshot
    public void Screenshort() {
        // Keeps the capture for the preview; the field is null if getScreenShot failed.
        screenShot = getScreenShot();
    }

    /**
     * Plays bottom_up on the premium panel, then after 250 ms clears the animation and hides it,
     * so the panel stays visible while the slide runs.
     */
    public void cancel(View view) {

        premiumLayout.startAnimation(bottomUpAnim);
        handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                premiumLayout.clearAnimation();
                premiumLayout.setVisibility(View.INVISIBLE);
            }
        }, 250);

    }

    //Get the screenshot
    public Bitmap getScreenShot() {
        // Draws PrintPage_layout into a new ARGB_8888 bitmap of its measured size, so it only has
        // content after a layout pass. A zero measured size makes createBitmap throw, and the
        // catch then returns null.
        View view = null;
        Bitmap bitmap = null;
        try {
            view = (RelativeLayout) findViewById(R.id.PrintPage_layout);
            view.setDrawingCacheEnabled(true);
            bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            view.setDrawingCacheEnabled(false);
            // The pixels come from view.draw into this canvas, which renders the view and its
            // children at their current layout.
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
        } catch (Exception e) {
            Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
        }
        return bitmap;
    }

    /**
     * Hides the premium panel as cancel does, opens SubscriptionActivity with request code 10 and
     * closes the format picker; onActivityResult handles the return.
     */
    public void goPremium(View view) {

        premiumLayout.startAnimation(bottomUpAnim);
        handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                premiumLayout.clearAnimation();
                premiumLayout.setVisibility(View.INVISIBLE);
            }
        }, 250);

        Intent i = new Intent(this, SubscriptionActivity.class);
        startActivityForResult(i,  10);

        saveFormatLayout.setVisibility(View.INVISIBLE);
        saveButton.setTextColor(getResources().getColor(R.color.defalut_color));

    }


    /**
     * Returns true only when this app's process is not in the foreground. Any exception counts as
     * still in front. Callers use it to skip showing ads or the share screen while the user is in
     * another app.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        // getMyMemoryState fills processInfo for this process as a whole, so the importance
        // reflects the app rather than this one activity.
        try {
            ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(processInfo);
            if (processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }


    /**
     * Returns true as soon as any network reported by getAllNetworkInfo is CONNECTED; a missing
     * service, a null array or an empty array gives false.
     */
    public Boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) for (int i = 0; i < info.length; i++)
                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
        }
        return false;
    }


    /**
     * Loads the rewarded interstitial for the rewarded_ad1 unit into rewardedAd. Its dismiss
     * callback saves the page if onUserEarnedReward set the matching unlock flag, then clears the
     * reference and calls loadAd again, so one ad is requested after each showing. A failed load
     * only logs and leaves rewardedAd as it was.
     */
    public void loadAd() {

        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedInterstitialAd.load(this, getString(R.string.rewarded_ad1),
                adRequest, new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedInterstitialAd ad) {
                        rewardedAd = ad;
                        Log.e(
                                "TAG",
                                         "onAdLoaded");

                        rewardedAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {

                                        Log.i("TAG", "onAdDismissedFullScreenContent");
                                        MainUiScreen.mIntersterialAd_showing = false;
                                        // For png the flag is cleared before saving, so one reward
                                        // gives one PNG save; webpUnlocked is left set. In every
                                        // case the save button returns to the default colour.
                                        switch (formatName) {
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
                                        }

                                        // Clear the reference and load a fresh ad.
                                        rewardedAd = null;
                                        loadAd();

                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        Log.i("TAG", "onAdFailedToShowFullScreenContent");
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        Log.i("TAG", "onAdShowedFullScreenContent");
                                        // The static flag is true while a full-screen ad is up;
                                        // the dismiss callbacks set it back to false.
                                        MainUiScreen.mIntersterialAd_showing = true;
                                    }
                                });

                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        Log.e("TAG", "onAdFailedToLoad");
                    }
                });

    }


    /**
     * Same as loadAd but for the rewarded_ad_save unit into rewardedSaveAd. After dismissal it
     * clears the field without loading again, so later requests fall back to rewardedAd, or reload
     * both from the ad dialog or watchVideo.
     */
    public void loadAd_save() {

        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedInterstitialAd.load(this, getString(R.string.rewarded_ad_save),
                adRequest, new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedInterstitialAd ad) {
                        rewardedSaveAd = ad;

                        Log.e(        "TAG",         "onAdLoaded");

                        rewardedSaveAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        Log.i("TAG", "onAdDismissedFullScreenContent");
                                        MainUiScreen.mIntersterialAd_showing = false;
                                        switch (formatName) {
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
                                        }
                                        rewardedSaveAd = null;
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        Log.i("TAG", "onAdFailedToShowFullScreenContent");
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        Log.i("TAG", "onAdShowedFullScreenContent");
                                        MainUiScreen.mIntersterialAd_showing = true;
                                    }
                                });

                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        Log.e("TAG", "onAdFailedToLoad");

                    }
                });




    }

    /**
     * Loads an interstitial into the app-wide MyApplicationClass.interstitialAd_admob, which
     * onCreate shows; a failed load sets it to null, so the next onCreate takes its load-only
     * branch.
     */
    public void loadAdmobFullScreenAd(){
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(
                this,getString(R.string.fullscreen_ad), adRequest, new InterstitialAdLoadCallback() {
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
     * Runs for every request code, so both the SubscriptionActivity return and the ShareImage
     * return land here. A stored subscription sets the ad flag true, otherwise false; after that
     * branch both lock buttons are hidden and both formats unlocked in either case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (getSubscribeValueFromPref()){
            MainUiScreen.mIntersterialAd_showing = true;
            pngLockButton.setVisibility(View.GONE);
            webpLockButton.setVisibility(View.GONE);
            webpUnlocked = true;
            pngUnlocked = true;
        }else{
            MainUiScreen.mIntersterialAd_showing = false;
        }
        pngLockButton.setVisibility(View.GONE);
        webpLockButton.setVisibility(View.GONE);
        webpUnlocked = true;
        pngUnlocked = true;
    }
    /**
     * Reports RESULT_OK to the caller before the default back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    /**
     * The steps run in order: window setup before setContentView, view lookups after it, then ad
     * setup, decoding, grid sizing and filling, and finally the 600 ms delayed capture that reads
     * the filled grid.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView; Android throws if content was
        // already added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_four_image);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);


        passportPrefs = getSharedPreferences("Passport", MODE_PRIVATE);
        passportPrefsEditor = passportPrefs.edit();
        bottomUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
        upBottomAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.up_bottom);
        pngLockButton = findViewById(R.id.png_lock);
        webpLockButton = findViewById(R.id.webp_lock);
        premiumLayout = findViewById(R.id.linear_premium);


        // First pass over ad setup. Subscribers only get the flag set. Non-subscribers with
        // consent stored as true get the app-wide interstitial; with no consent store an
        // AdmobConsent is created, and stored refusal does nothing here.
        if (getSubscribeValueFromPref()){

            MainUiScreen.mIntersterialAd_showing = true;
        }else{
            if (AdmobConsent.sharedPreferences_consent!=null){
                boolean conssent = AdmobConsent.sharedPreferences_consent.getBoolean("consent", false);
                if (conssent) {

                    MainUiScreen.mIntersterialAd_showing = false;
                    lottieAdLayout = findViewById(R.id.rel_lottie_ad);
                    // The overlay is shown only while the app is in front; it stays visible until
                    // the interstitial is shown or the attempt ends.
                    if (!isApplicationSentToBackground(FourImage.this)) {

                        try {
                            lottieAdLayout.setVisibility(View.VISIBLE);
                            if (MyApplicationClass.interstitialAd_admob != null) {

                                // Waits 2000 ms with the overlay visible, then shows the
                                // interstitial only if the app is still in front; the overlay is
                                // hidden either way.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        if (!isApplicationSentToBackground(FourImage.this)) {
                                            MyApplicationClass.interstitialAd_admob.show(FourImage.this);
                                            MainUiScreen.mIntersterialAd_showing = true;
                                        }
                                        lottieAdLayout.setVisibility(View.INVISIBLE);

                                    }

                                }, 2000);

                                // Set right after posting but before the 2000 ms delay runs, so
                                // these callbacks are in place before show is called. Dismissal
                                // and failure both hide the overlay and load the next
                                // interstitial.
                                MyApplicationClass.interstitialAd_admob.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdClicked() {
                                        // Called when a click is recorded for an ad.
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
                                    public void onAdFailedToShowFullScreenContent(AdError it) {
                                        // Called when ad fails to show.
                                        lottieAdLayout.setVisibility(View.INVISIBLE);
                                        loadAdmobFullScreenAd();
                                        Log.d("TAG", "The ad failed to show.");

                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when ad is shown.
                                        Log.d("TAG", "The ad was shown.");
                                        MainUiScreen.mIntersterialAd_showing = true;
                                    }
                                });


                            } else {
                                // No interstitial is ready: the overlay is hidden and a load
                                // starts, whose result a later onCreate can show.
                                lottieAdLayout.setVisibility(View.INVISIBLE);
                                loadAdmobFullScreenAd();
                            }
                        } catch (Exception e) {
                            // Any exception while wiring or showing the ad only hides the overlay.
                            lottieAdLayout.setVisibility(View.INVISIBLE);
                        }

                    }

                }
            }else{

                new AdmobConsent(this);
            }
        }

        // Second pass: for non-subscribers with consent, MobileAds is initialized and both
        // rewarded ads load only once initialization completes, so rewardedAd and rewardedSaveAd
        // are null until then.
        if (getSubscribeValueFromPref()) {

            MainUiScreen.mIntersterialAd_showing = true;
            pngLockButton.setVisibility(View.GONE);
            webpLockButton.setVisibility(View.GONE);
            webpUnlocked = true;
            pngUnlocked = true;
        }else {
            if (AdmobConsent.sharedPreferences_consent != null) {
                // Set false before consent is read, so the flag is false for every non-subscriber
                // whose consent store exists.
                MainUiScreen.mIntersterialAd_showing = false;
                boolean conssent = AdmobConsent.sharedPreferences_consent.getBoolean("consent", false);
                if (conssent) {

                    MobileAds.initialize(this, new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                            loadAd_save();
                            loadAd();

                        }
                    });
                }
            }else{
                new AdmobConsent(this);
            }
        }

        // Whatever the subscription or consent state, both formats end up unlocked and their lock
        // buttons hidden from here on.
        pngLockButton.setVisibility(View.GONE);
        webpLockButton.setVisibility(View.GONE);
        webpUnlocked = true;
        pngUnlocked = true;
        previewButton = findViewById(R.id.Preview);
        saveButton = findViewById(R.id.save);
        printImageView = findViewById(R.id.printshow_image);
        deviceShowLayout = findViewById(R.id.device_show_layout);
        // The preview frame stays hidden until the delayed capture fills printImageView.
        deviceShowLayout.setVisibility(View.INVISIBLE);
        saveFormatLayout = findViewById(R.id.linear_saveformat);
        // directory of the image, passed through the intent
        String base = getIntent().getStringExtra("SingleImage");
        //decode the image file
        try {
            // Reads temp_img.png from that directory; the stream is closed right after decoding,
            // and a close failure is only logged.
            File filePath = new File(base,"temp_img.png");
            FileInputStream fi = new FileInputStream(filePath);
            sourceBitmap = BitmapFactory.decodeStream(fi);
            try {
                fi.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Scales to the bitmap's own width and height with filtering, so the pixel size does
            // not change.
            sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }


        //picture param:
        int i_w = sourceBitmap.getWidth();
        int i_h = sourceBitmap.getHeight();

        System.out.println("i_w"+i_w+"i_h"+i_h);



        //paper(device) param:
        int display_width = getResources().getDisplayMetrics().widthPixels;
        // Half-page cell of 105 × 148 mm in pixels: (int)(105 × 3.7795) = 396 and (int)(148 ×
        // 3.7795) = 559.
        int n_w = (int) (105 * pixelsPerMm);
        int n_h = (int) (148 * pixelsPerMm);

        System.out.println("n_w "+n_w+"n_h "+n_h);

        gridView = findViewById(R.id.grid_view);

        // The page is twice the cell each way, 792 × 1118 px, and is set on the GridView's layout
        // params in pixels, not dp.
        int paper_width = n_w * 2;
        int paper_height = n_h * 2;
        gridView.getLayoutParams().width = paper_width;
        gridView.getLayoutParams().height = paper_height;

        System.out.println("########## paper_width "+paper_width);



        //calculating total width:
        int count = 0;
        // Counts columns as the largest i from 1 to 9 with i_w × i ≤ paper_width, so the loop caps
        // it at 9. For a photo 150 px wide, 150, 300, 450, 600 and 750 fit and 900 exceeds 792, so
        // count is 5; a photo wider than 792 px gives 0 columns.
        for (int i = 1; i < 10; i++) {

            totalWidth = i_w * i;
            System.out.println("########## total_width "+ totalWidth);
            System.out.println("########## i "+ i);

            if (totalWidth <= paper_width) {
                count = count + 1;
            } else {
                break;
            }
        }
        System.out.println("############### count "+count);
        gridView.setNumColumns(count);


        //calculating total height
        int count1 = 0;
        // Same count for rows against 1118 px: a photo 200 px tall fits at 200 to 1000 and stops
        // at 1200, so count1 is 5.
        for (int i = 1; i < 10; i++) {

            totalHeight = i_h * i;
            System.out.println("########## total_height "+totalHeight);
            System.out.println("########## i "+i);

            if (totalHeight <= paper_height) {
                count1 = count1 + 1;
            } else {
                break;
            }

        }

        System.out.println("############### count1 "+count1);

        // Cells are columns times rows, 25 in the example above; the list gets one reference to
        // the same bitmap per cell.
        int totalimages = count*count1;

        for (int i=0; i<totalimages; i++){

            gridImages.add(sourceBitmap);
        }

        System.out.println("################ grid "+gridImages.size());

        CustomGridFour customAdapter = new CustomGridFour(FourImage.this, R.layout.grid_four_images, gridImages);
        gridView.setAdapter(customAdapter);


        // The 600 ms delay gives the grid time to lay out its tiles before PrintPage_layout is
        // captured; the capture then fills the preview and the preview button is marked selected.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                Screenshort();
                printImageView.setImageBitmap(screenShot);
                deviceShowLayout.setVisibility(View.VISIBLE);
                previewButton.setTextColor(getResources().getColor(R.color.selected_color));

            }
        }, 600);

        //Toggle the save format options after clicking the save button
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                saveButton.setTextColor(getResources().getColor(R.color.selected_color));

                // Toggles the format picker: one tap shows it, the next hides it and resets the
                // button colour after 300 ms.
                if (saveFormatLayout.getVisibility() == View.INVISIBLE) {
                    saveFormatLayout.setVisibility(View.VISIBLE);
                } else {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            saveButton.setTextColor(getResources().getColor(R.color.defalut_color));
                        }
                    }, 300);

                    saveFormatLayout.setVisibility(View.INVISIBLE);
                }
            }
        });

    }


    /**
     * Derives the ad flag from the subscription alone each time the activity comes back to the
     * front, replacing any value an ad left behind.
     */
    @Override
    protected void onResume() {
        super.onResume();


        if (getSubscribeValueFromPref()){
            MainUiScreen.mIntersterialAd_showing = true;
        }else{
            MainUiScreen.mIntersterialAd_showing = false;
        }
    }

    /**
     * Called by a rewarded ad shown with this activity as listener. It only sets the unlock flag
     * for the last requested format, and the ad's dismiss callback performs the save; any other
     * formatName earns nothing.
     */
    @Override
    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
        switch (formatName) {
            case "png":
                pngUnlocked = true;
                break;
            case "webp":
                webpUnlocked = true;
                webpLockButton.setVisibility(View.INVISIBLE);
                break;
            default:
        }
    }

    //save the bitmap to the gallery in the selected format
    public void saveBitmap(Bitmap bitmap) {
        // n is in 0..999, so repeated saves can reuse a name. On the file path below, an existing
        // file with that name is kept, and the new file gets a time suffix instead.
        final Random generator = new Random();
        int n = 1000;
        n = generator.nextInt(n);
        // Cleared first so that a failure anywhere below leaves null, which saveImage reports with
        // a toast instead of sharing an older file.
        savedUri = null;
        try {
            // Android 10 and up save through MediaStore into Pictures/PassportPhotoMaker without a
            // file path; older versions write a file under external storage and register it
            // afterwards.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                FileOutputStream fop;
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                switch (imageFormat) {
                    case 1:
                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "PassportPhotoMaker_" + n + ".jpeg");
                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                        break;
                    case 2:
                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "PassportPhotoMaker_" + n + ".png");
                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                        break;
                    case 3:
                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "PassportPhotoMaker_" + n + ".webp");
                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/webp");
                    default:
                        break;
                }
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/PassportPhotoMaker");
                // insert returns the new row's content Uri; a null result makes requireNonNull
                // throw, the outer catch swallows it, and savedUri stays null.
                Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);


                try {
                    fop = (FileOutputStream) resolver.openOutputStream(Objects.requireNonNull(imageUri));
                    // PNG ignores the quality argument; for JPEG and WebP a quality of 100 is the
                    // highest setting.
                    switch (imageFormat) {
                        case 1:
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fop);
                            break;
                        case 2:
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fop);
                            break;
                        case 3:
                            bitmap.compress(Bitmap.CompressFormat.WEBP, 100, fop);
                            break;
                        default:
                            break;
                    }
                    Objects.requireNonNull(fop);
                    fop.close();
                    // savedUri is set only after the image is written and the stream closed.
                    savedUri = imageUri;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

            } else {

                Bitmap imageBitmap = bitmap;

                // A null or recycled bitmap returns at once with savedUri still null.
                if (imageBitmap == null || imageBitmap.isRecycled()) {
                    return;
                }
                // Folder PassportPhotoMaker at the root of external storage; the result of mkdirs
                // is not checked, so a failure surfaces when the output stream is opened.
                File file = new File(Environment.getExternalStorageDirectory()
                        + File.separator + "PassportPhotoMaker");
                if (!file.exists()) {
                    file.mkdirs();
                }

                File imageFileFolder = null;
                // Name pattern PassportPhotoMaker_<n>.<ext>; a code outside 1 to 3 leaves the file
                // null, and the exists call below then throws into the outer catch with savedUri
                // null.
                switch (imageFormat) {
                    case 1:
                        imageFileFolder = new File(file, String.format("%s_%d.jpeg", "PassportPhotoMaker", n));
                        break;
                    case 2:
                        imageFileFolder = new File(file, String.format("%s_%d.png", "PassportPhotoMaker", n));
                        break;
                    case 3:
                        imageFileFolder = new File(file, String.format("%s_%d.webp", "PassportPhotoMaker", n));
                        break;
                    default:
                        break;
                }

                // Any earlier file with the same random name is kept; the new one gets a time suffix.
                if (imageFileFolder.exists())
                    imageFileFolder = new File(file, imageFileFolder.getName().replaceFirst("\\.", "_" + System.currentTimeMillis() + "."));
                // The rename above turns PassportPhotoMaker_42.png into
                // PassportPhotoMaker_42_<millis>.png, since replaceFirst hits the only dot, before
                // the extension. If even that name exists, it is deleted and recreated empty so
                // the stream below starts on a fresh file.
                if (imageFileFolder.exists()) {    //check if file exist
                    if (imageFileFolder.delete()) {  //delete if exist
                        try {
                            imageFileFolder.createNewFile(); //then create it
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // A failure opening, compressing or closing returns with savedUri null, so
                // saveImage shows its error toast.
                try {
                    //Compress image and save it to file
                    FileOutputStream out = new FileOutputStream(imageFileFolder);
                    switch (imageFormat) {
                        case 1:
                            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            break;
                        case 2:
                            imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                            break;
                        case 3:
                            imageBitmap.compress(Bitmap.CompressFormat.WEBP, 100, out);
                            break;
                        default:
                            break;
                    }
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                // Save the path as a string value
                String extStorageDirectory1 = imageFileFolder.toString();
                // Registers the written file with MediaStore by its absolute DATA path, with a
                // fixed TITLE and the format's MIME type, so gallery apps can list it.
                ContentValues values = new ContentValues(3);
                values.put(MediaStore.Images.Media.TITLE, "PassportPhotoMaker");
                switch (imageFormat) {
                    case 1:
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                        break;
                    case 2:
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                        break;
                    case 3:
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/webp");
                        break;
                    default:
                        break;
                }
                values.put(MediaStore.Images.Media.DATA, extStorageDirectory1);
                // savedUri is a file Uri here and is set before the insert, so if insert throws,
                // the outer catch swallows it with savedUri already set.
                savedUri = Uri.fromFile(imageFileFolder.getAbsoluteFile());
                // Insert into media store
                ContentResolver contentResolver = getContentResolver();
                contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);


            }
        } catch (Exception e) {
        }
    }

    /**
     * Handles taps on the format options: JPEG saves at once, PDF only records its code, PNG saves
     * if unlocked and otherwise opens SubscriptionActivity, and WebP saves if unlocked and
     * otherwise offers a rewarded ad.
     */
    public void saveFormat(View view) {
        /*
            0 for None
            1 for Jpeg
            2 for PNG
            3 for WebP
            4 for PDF
        */
        switch (view.getId()) {
            case R.id.text_jpg:
                // Slides the premium panel away first when it is up, with the same 250 ms delay as
                // cancel.
                if (premiumLayout.getVisibility() == View.VISIBLE) {
                    premiumLayout.startAnimation(bottomUpAnim);
                    handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            premiumLayout.clearAnimation();
                            premiumLayout.setVisibility(View.INVISIBLE);
                        }
                    }, 250);
                }
                imageFormat = 1;
                saveImage();
                break;
            case R.id.text_pdf:
                // Only the code is recorded; no save starts on this path.
                imageFormat = 4;
                break;
            case R.id.png_lock:
            case R.id.rel_png:
                imageFormat = 2;
                formatName = "png";
                // One save per unlock: the flag drops to false before saving and comes back
                // through onActivityResult, the reward callback or the next onCreate.
                if (pngUnlocked) {
                    pngUnlocked = false;
                    saveImage();

                } else {

                    adMessage = "Watch Ad to save in png format";

                    // This branch opens SubscriptionActivity with request code 10 rather than the
                    // ad dialog; onActivityResult then unlocks both formats.
                    Intent i = new Intent(this, SubscriptionActivity.class);
                    startActivityForResult(i,  10);

                    saveFormatLayout.setVisibility(View.INVISIBLE);
                    saveButton.setTextColor(getResources().getColor(R.color.defalut_color));
                }
                break;
            case R.id.webp_lock:
            case R.id.rel_webp:

                if (premiumLayout.getVisibility()==View.VISIBLE) {

                    premiumLayout.startAnimation(bottomUpAnim);
                    handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            premiumLayout.clearAnimation();
                            premiumLayout.setVisibility(View.INVISIBLE);
                        }
                    }, 250);

                }
                imageFormat = 3;
                formatName = "webp";
                // Unlike PNG, the WebP flag is not cleared on save, so after one unlock every
                // later WebP tap saves directly.
                if(webpUnlocked)
                {
                    saveImage();
                }
                else
                {
                    adMessage = "Watch Ad to save in webp format";
                    showAddialogbox(adMessage);
                }
                break;
            default:
        }
    }


    /**
     * Waits 1000 ms so the progress dialog can appear, then captures the print layout and saves
     * it. If the save failed it shows a toast. If this app is still on top it opens ShareImage with
     * savedUri. Otherwise it deletes the saved file and rescans its path in a background task.
     */
    public void saveImage() {

        // Shown at once and dismissed at the end of the delayed runnable below.
        progressDialog = ProgressDialog.show(this, "Please Wait", "Image is saving");

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // A fresh capture is taken here rather than reusing screenShot, so it reflects the
                // page at save time; a null capture makes saveBitmap fail and savedUri stays null.
                Bitmap print = getScreenShot();
                saveBitmap(print);
                if (savedUri == null) {
                    Toast.makeText(FourImage.this, "Something went wrong.", Toast.LENGTH_SHORT).show();
                } else if (!isApplicationSentToBackground(FourImage.this)) {

                    Intent intent = new Intent(FourImage.this, ShareImage.class);
                    intent.putExtra("imageToShare-uri", savedUri.toString());
                    // Request code 10 means the return from ShareImage also passes through
                    // onActivityResult.
                    startActivityForResult(intent,  10);
                } else {
                    // With the app no longer in front, the image just saved is removed off the
                    // main thread, through the resolver for a content Uri or by deleting the file
                    // otherwise.
                    final File file = new File(savedUri.getPath());
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... arg0) {
                            String[] paths = {savedUri.getPath()};
                            if (ContentResolver.SCHEME_CONTENT.equals(savedUri.getScheme())) {
                                getContentResolver().delete(savedUri, null, null);
                            } else if (file.exists()) {
                                file.delete();
                            }
                            // Rescans the removed path so the media store can catch up; for a
                            // content Uri this is the Uri's path rather than a file path.
                            MediaScannerConnection.scanFile(FourImage.this, paths, null, null);
                            return null;
                        }
                    }.execute();
                }


                // The picker closes and the save button resets whatever the outcome.
                saveFormatLayout.setVisibility(View.INVISIBLE);
                saveButton.setTextColor(getResources().getColor(R.color.defalut_color));

                progressDialog.dismiss();


            }
        }, 1000);

    }

    /**
     * Non-cancelable dialog offering a rewarded ad for the locked format. Yes tries rewardedSaveAd
     * first, then rewardedAd when consent is stored as true; with neither loaded it starts loading
     * both and asks the user to try later. Without a connection it only shows a toast.
     */
    public void showAddialogbox(String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set title
        alertDialogBuilder.setTitle("Watch Ad !!!");

        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setMessage(" " + msg)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                        saveFormatLayout.setVisibility(View.INVISIBLE);


                        if (isConnectingToInternet()) {
                            if(rewardedSaveAd!=null)
                            {
                                // The activity is both the context and the reward listener, so
                                // onUserEarnedReward sets the flag and the ad's dismiss callback
                                // saves.
                                rewardedSaveAd.show(FourImage.this, FourImage.this);
                                MainUiScreen.mIntersterialAd_showing = true;
                            }
                            else
                            {
                                // With a consent store holding false nothing happens here; with no
                                // store at all an AdmobConsent is created.
                                if (AdmobConsent.sharedPreferences_consent!=null){
                                    boolean conssent = AdmobConsent.sharedPreferences_consent.getBoolean("consent", false);
                                    if (conssent) {
                                        if(rewardedAd!=null)
                                        {
                                            rewardedAd.show(FourImage.this, FourImage.this);
                                            MainUiScreen.mIntersterialAd_showing = true;
                                        }
                                        else
                                        {
                                            loadAd();
                                        loadAd_save();
                                        saveButton.setTextColor(getResources().getColor(R.color.defalut_color));
                                        Toast.makeText(FourImage.this, "No Ad, Please try later.", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }else{

                                    new AdmobConsent(FourImage.this);
                                }


                            }
                        } else {
                            saveButton.setTextColor(getResources().getColor(R.color.defalut_color));
                            Toast.makeText(FourImage.this, "Please connect to internet to watch Ad.", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    // No closes the picker and resets the save button without saving.
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                        saveFormatLayout.setVisibility(View.INVISIBLE);
                        saveButton.setTextColor(getResources().getColor(R.color.defalut_color));
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }


    /**
     * Same ad choice as the dialog's Yes button, reached from the premium panel, which it first
     * slides away with the usual 250 ms delay.
     */
    public void watchVideo(View view) {

        premiumLayout.startAnimation(bottomUpAnim);
        handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                premiumLayout.clearAnimation();
                premiumLayout.setVisibility(View.INVISIBLE);
            }
        }, 250);

        saveFormatLayout.setVisibility(View.INVISIBLE);
        if (isConnectingToInternet()) {
            if(rewardedSaveAd!=null)
            {
                rewardedSaveAd.show(this, this);
                MainUiScreen.mIntersterialAd_showing = true;
            }
            else
            {
                if (AdmobConsent.sharedPreferences_consent!=null){
                    boolean conssent = AdmobConsent.sharedPreferences_consent.getBoolean("consent", false);
                    if (conssent) {
                        if(rewardedAd!=null)
                        {
                            rewardedAd.show(this, this);
                            MainUiScreen.mIntersterialAd_showing = true;
                        }
                        else
                        {
                            loadAd();
                        loadAd_save();
                        saveButton.setTextColor(getResources().getColor(R.color.defalut_color));
                        Toast.makeText(this, "No Ad, Please try later.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }else{
                    new AdmobConsent(this);
                }
            }
        } else {
            saveButton.setTextColor(getResources().getColor(R.color.defalut_color));
            Toast.makeText(this, "Please connect to internet to watch Ad.", Toast.LENGTH_SHORT).show();
        }
    }

}
