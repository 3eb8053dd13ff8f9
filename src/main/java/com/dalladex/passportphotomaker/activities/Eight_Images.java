/*
 * Lays one photo out as repeated copies on a fixed-size grid, shows a snapshot of that sheet as a
 * preview, and saves the snapshot to device storage as JPEG, PNG or WebP. onCreate decodes the
 * photo, sizes the grid to an A5 sheet doubled, fills it with as many copies as fit, and 600 ms
 * later captures the page layout into the preview image. Each format tap goes through saveFormat,
 * which either calls saveImage at once or first sends the user to SubscriptionActivity or to a
 * rewarded-ad dialog. The ad dismissal callbacks and onUserEarnedReward share the formatName,
 * pngUnlocked and webpUnlocked fields to finish a pending save. saveImage captures the page again,
 * passes it to saveBitmap, and reads the savedUri field it leaves behind to open ShareImage or
 * report failure.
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.gridclasses.CustomGridEight;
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
 * Implements OnUserEarnedRewardListener so the activity itself can be passed as the reward
 * listener to both rewarded ads' show calls.
 */
public class Eight_Images extends AppCompatActivity implements OnUserEarnedRewardListener {
    Bitmap singleBitmap;
    GridView gridView;
    Bitmap screenShot;
    ImageView printPreviewImage;
    Button previewButton, saveButton;
    RelativeLayout deviceShowLayout;
    int totalWidth, totalHeight;
    float pixelsPerMm = (float) 3.7795275591;
    /**
     * Holds count * count1 references to the same singleBitmap, one per grid cell, and is handed
     * to the CustomGridEight adapter in onCreate.
     */
    ArrayList gridBitmaps = new ArrayList();
    RelativeLayout saveFormatLayout;
    int pendingIndex = 0;
    /**
     * Set by saveFormat and read by saveBitmap; it stays 0 until the user picks a format, and the
     * PDF entry sets it to 4.
     */
    int imageFormat = 0;
    /**
     * Replaced by a new Handler before each delayed hide; runnables already posted through an
     * older instance still run, because they sit in the main thread's message queue.
     */
    Handler handler = new Handler();
    Animation bottomUpAnimation, upBottomAnimation;
    RelativeLayout adLayout;
    LinearLayout premiumLayout;
    /**
     * Each of the two rewarded ads is null until its load succeeds, and is set back to null and
     * reloaded once it has been shown and dismissed.
     */
    RewardedInterstitialAd rewardAd, rewardSaveAd;
    ProgressDialog progressDialog;
    /**
     * Records the last PNG or WebP choice made in saveFormat, so the ad dismissal callbacks and
     * onUserEarnedReward know which unlock flag to read or set; "none" takes the default branch.
     */
    String formatName = "none";
    String lockMessage = "null";
    /**
     * Unlock flags checked before PNG and WebP saves. A PNG save consumes pngUnlocked by resetting
     * it to false, while webpUnlocked stays set after a WebP save.
     */
    boolean pngUnlocked = false;
    boolean webpUnlocked = false;
    ImageButton pngLockButton, webpLockButton;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Name of the preferences file and the boolean key that holds the subscription state; a
     * missing key reads as false, meaning not subscribed.
     */
    public static final String PREF_FILE = "Passport_subscribePref";
    public static final String SUBSCRIBE_KEY = "subscribePassport";
    Uri savedUri;


    /**
     * This file is separate from the "Passport" preferences opened in onCreate.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    /**
     * Read fresh from preferences on each call, so a subscription recorded while
     * SubscriptionActivity was open is seen on return.
     */
    private boolean getSubscribeValueFromPref() {
        return getPreferenceObject().getBoolean(SUBSCRIBE_KEY, false);
    }

    /**
     * Refreshes the screenShot field with a new capture of the page layout; the 600 ms preview
     * runnable in onCreate calls it.
     */
    public void Screenshort() {
        screenShot = getScreenShot();
    }

    /**
     * Slides the premium panel away: the bottom_up animation starts, and 250 ms later the
     * animation is cleared and the panel is made invisible.
     */
    public void cancel(View view) {
        premiumLayout.startAnimation(bottomUpAnimation);
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                premiumLayout.clearAnimation();
                premiumLayout.setVisibility(View.INVISIBLE);
            }
        }, 250);
    }

    /**
     * Draws the PrintPage_layout view into a new ARGB_8888 bitmap of its measured size. If the
     * view has not been measured yet its size is 0, Bitmap.createBitmap throws, the catch logs it
     * and null is returned, which saveBitmap turns into a null savedUri.
     */
    public Bitmap getScreenShot() {
        Bitmap bitmap = null;
        try {
            View rootView = (RelativeLayout) findViewById(R.id.PrintPage_layout);
            rootView.setDrawingCacheEnabled(true);
            bitmap = Bitmap.createBitmap(rootView.getMeasuredWidth(), rootView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            rootView.setDrawingCacheEnabled(false);
            Canvas canvas = new Canvas(bitmap);
            // draw renders the whole view tree, including the grid of photos, at its laid-out size
            // onto the bitmap.
            rootView.draw(canvas);
        } catch (Exception e) {
            Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
        }
        return bitmap;
    }

    /**
     * Hides the premium panel the same way cancel does, then opens SubscriptionActivity with
     * request code 10 and closes the format panel; the result comes back through onActivityResult.
     */
    public void goPremium(View view) {
        premiumLayout.startAnimation(bottomUpAnimation);
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                premiumLayout.clearAnimation();
                premiumLayout.setVisibility(View.INVISIBLE);
            }
        }, 250);
        Intent intent = new Intent(this, SubscriptionActivity.class);
        startActivityForResult(intent, 10);
        saveFormatLayout.setVisibility(View.INVISIBLE);
        saveButton.setTextColor(getResources().getColor(R.color.defalut_color));
    }

    /**
     * Returns true only when this app's process is not in the foreground. Any exception gives
     * false, which counts as being in the foreground.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        try {
            ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
            // getMyMemoryState fills processInfo for the calling process, so importance describes
            // this app only.
            ActivityManager.getMyMemoryState(processInfo);
            if (processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Returns true as soon as any network from getAllNetworkInfo is in the CONNECTED state; a
     * missing ConnectivityManager or a null array gives false.
     */
    public Boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
        }
        return false;
    }

    //rewarded ads
    public void loadAd() {
        // Loads a rewarded interstitial for the rewarded_ad1 unit. Its dismissal callback finishes
        // a pending save: for "png" it consumes pngUnlocked and saves, for "webp" it saves and
        // leaves webpUnlocked set, and in every branch it restores the save button colour.
        RewardedInterstitialAd.load(this, getString(R.string.rewarded_ad1), new AdRequest.Builder().build(), new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedInterstitialAd ad) {
                rewardAd = ad;
                Log.e("TAG", "onAdLoaded");
                rewardAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.i("TAG", "onAdShowedFullScreenContent");
                        MainUiScreen.mIntersterialAd_showing = true;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.i("TAG", "onAdFailedToShowFullScreenContent");
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.i("TAG", "onAdDismissedFullScreenContent");
                        MainUiScreen.mIntersterialAd_showing = false;
                        // If onUserEarnedReward set the flag that matches formatName, the save
                        // runs here; if the user closed the ad without earning the reward, the
                        // flag is unchanged and nothing is saved.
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
                                break;
                        }
                        // Clearing the reference and reloading means the same ad object is not
                        // shown again; until the new load finishes, the dialog sees null and falls
                        // back.
                        rewardAd = null;
                        loadAd();
                    }
                });
            }

            public void onAdFailedToLoad(LoadAdError adError) {
                Log.e("TAG", "onAdFailedToLoad");
            }
        });
    }

    /**
     * Same flow as loadAd, for the rewarded_ad_save unit; showAddialogbox and watchVideo try this
     * ad first and fall back to rewardAd.
     */
    public void loadAd_save() {
        RewardedInterstitialAd.load(this, getString(R.string.rewarded_ad_save), new AdRequest.Builder().build(), new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedInterstitialAd ad) {
                rewardSaveAd = ad;
                Log.e("TAG", "onAdLoaded");
                rewardSaveAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        MainUiScreen.mIntersterialAd_showing = true;
                        Log.i("TAG", "onAdShowedFullScreenContent");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.i("TAG", "onAdFailedToShowFullScreenContent");
                    }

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
                                break;
                        }
                        // Cleared and reloaded after each showing, as with rewardAd.
                        rewardSaveAd = null;
                        loadAd_save();
                    }
                });
            }

            public void onAdFailedToLoad(LoadAdError adError) {
                Log.e("TAG", "onAdFailedToLoad");
            }
        });
    }

    // Loads the AdMob interstitial ad shared through MyApplicationClass
    public void loadAdmobFullScreenAd() {
        AdRequest interstitialRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this,
                getString(R.string.fullscreen_ad),
                interstitialRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        // The interstitialAd reference will be null until
                        // an ad is loaded.
                        MyApplicationClass.interstitialAd_admob = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        MyApplicationClass.interstitialAd_admob = null;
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
            webpUnlocked = true;
            pngUnlocked = true;
        } else {
            MainUiScreen.mIntersterialAd_showing = false;
        }
        pngLockButton.setVisibility(View.GONE);
        webpLockButton.setVisibility(View.GONE);
        webpUnlocked = true;
        pngUnlocked = true;
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set before the default back handling finishes the activity, so the activity
        // that started this one receives OK.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs in a fixed order: ad setup, then format unlocking, then view lookup, grid sizing
        // and filling, and finally the delayed preview capture and the save button listener.
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_eight__images);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        prefs = getSharedPreferences("Passport", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        bottomUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
        upBottomAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.up_bottom);
        pngLockButton = findViewById(R.id.png_lock);
        webpLockButton = findViewById(R.id.webp_lock);
        premiumLayout = findViewById(R.id.linear_premium);

        // First ad block: for a non-subscriber with stored consent and the app in the foreground,
        // it shows the lottie overlay and, if MyApplicationClass already holds a loaded
        // interstitial, shows that ad after 2 s. When the consent preferences are absent, an
        // AdmobConsent is created instead.
        if (getSubscribeValueFromPref()) {
            MainUiScreen.mIntersterialAd_showing = true;
        } else {
            MainUiScreen.mIntersterialAd_showing = false;
            if (AdmobConsent.sharedPreferences_consent != null) {
                if (AdmobConsent.sharedPreferences_consent.getBoolean("consent", false)) {
                    adLayout = findViewById(R.id.rel_lottie_ad);
                    boolean CheckFlag = isApplicationSentToBackground(this);
                    if (!CheckFlag) {
                        try {
                            adLayout.setVisibility(View.VISIBLE);
                            if (MyApplicationClass.interstitialAd_admob != null) {
                                // The foreground state is checked again after the 2 s wait, so the
                                // ad is not shown if the user left in the meantime; the overlay is
                                // hidden either way.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        boolean CheckFlag = isApplicationSentToBackground(Eight_Images.this);
                                        if (!CheckFlag) {
                                            MyApplicationClass.interstitialAd_admob.show(Eight_Images.this);
                                            MainUiScreen.mIntersterialAd_showing = true;
                                        }
                                        adLayout.setVisibility(View.INVISIBLE);
                                    }
                                }, 2000);
                                // The callback is attached right away, before the delayed show, so
                                // it is in place when the ad appears. Dismissal and failure both
                                // hide the overlay and load a replacement into the shared static
                                // field.
                                MyApplicationClass.interstitialAd_admob.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when fullscreen content is dismissed.
                                        Log.d("TAG", "The ad was dismissed.");
                                        adLayout.setVisibility(View.INVISIBLE);
                                        MainUiScreen.mIntersterialAd_showing = false;
                                        loadAdmobFullScreenAd();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when fullscreen content failed to show.
                                        adLayout.setVisibility(View.INVISIBLE);
                                        loadAdmobFullScreenAd();
                                        Log.d("TAG", "The ad failed to show.");
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when fullscreen content is shown.
                                        Log.d("TAG", "The ad was shown.");
                                        MainUiScreen.mIntersterialAd_showing = true;
                                    }

                                    @Override
                                    public void onAdClicked() {
                                        super.onAdClicked();
                                        MainUiScreen.mIntersterialAd_showing = true;
                                    }
                                });
                            } else {
                                // With no cached interstitial, the overlay is hidden at once and a
                                // load is started so a later screen can use the ad.
                                adLayout.setVisibility(View.INVISIBLE);
                                loadAdmobFullScreenAd();
                            }
                        } catch (Exception e) {
                            adLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            } else {
                new AdmobConsent(Eight_Images.this);
            }
        }

        // Second block: the rewarded ads load only after MobileAds.initialize completes, and only
        // for a non-subscriber whose stored consent is true.
        if (getSubscribeValueFromPref()) {
            MainUiScreen.mIntersterialAd_showing = true;
            pngLockButton.setVisibility(View.GONE);
            webpLockButton.setVisibility(View.GONE);
            webpUnlocked = true;
            pngUnlocked = true;
        } else {
            MainUiScreen.mIntersterialAd_showing = false;
            if (AdmobConsent.sharedPreferences_consent != null) {
                if (AdmobConsent.sharedPreferences_consent.getBoolean("consent", false)) {
                    MobileAds.initialize(this, new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                            loadAd_save();
                            loadAd();
                        }
                    });
                }
            } else {
                new AdmobConsent(Eight_Images.this);
            }
        }
        pngLockButton.setVisibility(View.GONE);
        webpLockButton.setVisibility(View.GONE);
        webpUnlocked = true;
        pngUnlocked = true;
        previewButton = (Button) findViewById(R.id.Preview);
        saveButton = (Button) findViewById(R.id.save);
        deviceShowLayout = (RelativeLayout) findViewById(R.id.device_show_layout);
        printPreviewImage = (ImageView) findViewById(R.id.printshow_image);
        deviceShowLayout.setVisibility(View.INVISIBLE);

        saveFormatLayout = findViewById(R.id.linear_saveformat);

        // The caller passes a directory path in the SingleImage extra, and the photo is read from
        // temp_img.png inside it; the file must exist and decode for getWidth below to succeed.
        String mypath = getIntent().getStringExtra("SingleImage");
        File f = new File(mypath, "temp_img.png");
        try (FileInputStream in = new FileInputStream(f)) {
            singleBitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The photo's pixel width and height decide how many copies fit on the sheet below.
        int i_width = singleBitmap.getWidth();
        int i_height = singleBitmap.getHeight();
        System.out.println("i_w" + i_width + "i_h" + i_height);

        int s_width = getResources().getDisplayMetrics().widthPixels;
        // pixelsPerMm equals 96 / 25.4, so this turns millimetres into pixels. The A5 sheet's
        // 148 mm gives (int) 559.37 = 559 and 210 mm gives (int) 793.70 = 793.
        int n_width = (int) (148 * pixelsPerMm);
        int n_height = (int) (210 * pixelsPerMm);

        System.out.println("n_w " + n_width + "n_h " + n_height);
        gridView = (GridView) findViewById(R.id.grid_view);

        // Width is set through params and height through getLayoutParams(); both refer to the same
        // LayoutParams object.
        ViewGroup.LayoutParams params = gridView.getLayoutParams();

        // Doubling gives a grid of 1118 x 1586 pixels on every device, whatever the screen width.
        int paper_width = n_width * 2;
        int paper_height = n_height * 2;

        params.width = paper_width;
        gridView.getLayoutParams().height = paper_height;
        System.out.println("########## paper_width " + paper_width);

        int count = 0;
        // Counts how many photo widths fit side by side, capped at 14 by the loop bound. For
        // example, a 200 px wide photo gives 5 columns (1000 <= 1118, 1200 > 1118). A photo wider
        // than 1118 px gives 0 columns and an empty grid.
        for (int i = 1; i < 15; i++) {
            totalWidth = i_width * i;
            System.out.println("########## total_width " + totalWidth);
            System.out.println("########## i " + i);
            if (totalWidth <= paper_width) {
                count++;
            } else {
                break;
            }
        }
        System.out.println("############### count " + count);
        gridView.setNumColumns(count);

        // Rows are fitted the same way against the 1586 px height, also capped at 14. A 250 px
        // tall photo gives 6 rows (1500 <= 1586, 1750 > 1586), so with the 200 px width from above
        // there are 5 x 6 = 30 cells.
        int count1 = 0;
        for (int i = 1; i < 15; i++) {
            totalHeight = i_height * i;
            System.out.println("########## total_height " + totalHeight);
            System.out.println("########## i " + i);
            if (totalHeight <= paper_height) {
                count1++;
            } else {
                break;
            }
        }
        System.out.println("############### count1 " + count1);

        // Adds the same bitmap reference once per cell, count columns by count1 rows, so the list
        // holds a single bitmap object however many cells there are.
        for (int j = 0; j < count * count1; j++) {
            gridBitmaps.add(singleBitmap);
        }
        System.out.println("################ grid " + gridBitmaps.size());

        CustomGridEight adapter = new CustomGridEight(this, R.layout.grid_eight_images, gridBitmaps);
        gridView.setAdapter(adapter);

        handler = new Handler();
        // The capture is posted 600 ms later rather than made here because the page has not been
        // measured during onCreate, and getScreenShot would return null.
        handler.postDelayed(new Runnable() {
            public void run() {
                Screenshort();
                printPreviewImage.setImageBitmap(screenShot);
                deviceShowLayout.setVisibility(View.VISIBLE);
                // Highlights the preview button once the preview is visible.
                previewButton.setTextColor(getResources().getColor(R.color.selected_color));

            }
        }, 600);

        // The save button toggles the format panel: the first tap shows it and highlights the
        // button, the next tap hides it and restores the button colour after 300 ms.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveButton.setTextColor(getResources().getColor(R.color.selected_color));
                if (saveFormatLayout.getVisibility() == View.INVISIBLE) {
                    saveFormatLayout.setVisibility(View.VISIBLE);
                } else {
                    new Handler().postDelayed(new Runnable() {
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

    @Override
    protected void onResume() {
        // Re-derives the static ad flag from the subscription value each time the activity
        // resumes, replacing whatever an ad callback last set.
        super.onResume();
        if (getSubscribeValueFromPref()) {
            MainUiScreen.mIntersterialAd_showing = true;
        } else {
            MainUiScreen.mIntersterialAd_showing = false;
        }
    }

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
        }
    }

    /**
     * imageFormat selects the output: 1 is JPEG, 2 is PNG, 3 is WebP. Any other value writes no
     * image data. Any exception in here is logged and leaves savedUri null, so the caller can tell the save failed.
     */
    public void saveBitmap(Bitmap bitmap) {
        Random rand = new Random();
        // n runs from 0 to 999 and becomes the file name suffix, for example
        // PassportPhotoMaker_417.png.
        int n = rand.nextInt(1000);
        // Cleared first so a failure anywhere below leaves null rather than the URI of an earlier
        // save.
        savedUri = null;
        try {
            // On Android 10 and later the image goes through MediaStore, and RELATIVE_PATH places
            // it in Pictures/PassportPhotoMaker without a direct file path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                Uri uri = null;

                // When imageFormat is outside 1 to 3, no display name or MIME type is set.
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
                        break;
                }
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/PassportPhotoMaker");
                // insert returns null on failure; requireNonNull below then throws, the outer
                // catch logs it and savedUri ends up null.
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                // The row is inserted and savedUri set before any bytes are written. If compression
                // then throws, the outer catch clears savedUri.
                savedUri = uri;
                // Try-with-resources closes the stream once compress returns; quality 100 matters
                // only for JPEG and WebP, because PNG is lossless.
                try (FileOutputStream outputStream = (FileOutputStream) resolver.openOutputStream(Objects.requireNonNull(uri))) {

                    switch (imageFormat) {
                        case 1:
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                            break;
                        case 2:
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                            break;
                        case 3:
                            bitmap.compress(Bitmap.CompressFormat.WEBP, 100, outputStream);
                            break;
                    }

                    Objects.requireNonNull(outputStream);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

            } else {
                // Saves the bitmap with quality 100 in the chosen format.
                if (bitmap == null || bitmap.isRecycled()) {
                    // A null or recycled bitmap returns with savedUri still null, so saveImage
                    // reports the failure.
                    return;
                }

                // On versions before Android 10 the file goes straight into a PassportPhotoMaker
                // folder at the root of external storage, created together with any missing
                // parents.
                File appDir = new File(Environment.getExternalStorageDirectory() + "/PassportPhotoMaker");
                if (!appDir.exists()) {
                    appDir.mkdirs();
                }

                File newFile = null;
                // When imageFormat is outside 1 to 3, newFile stays null, the existence check
                // below throws, and the outer catch turns that into a null savedUri.
                switch (imageFormat) {
                    case 1:
                        newFile = new File(appDir, String.format("%s_%d.jpeg", "PassportPhotoMaker", n));
                        break;
                    case 2:
                        newFile = new File(appDir, String.format("%s_%d.png", "PassportPhotoMaker", n));
                        break;
                    case 3:
                        newFile = new File(appDir, String.format("%s_%d.webp", "PassportPhotoMaker", n));
                        break;
                }

                // A name collision from the random suffix moves on to the next free number, so the
                // older file is kept.
                while (newFile.exists()) {
                    String name = newFile.getName();
                    // Keeps the old extension: with n = 417 and PassportPhotoMaker_417.png already
                    // present, the next name tried is PassportPhotoMaker_418.png.
                    newFile = new File(appDir, String.format("%s_%d%s", "PassportPhotoMaker", ++n, name.substring(name.lastIndexOf('.'))));
                }
                if (newFile.exists()) {
                    if (newFile.delete()) {
                        try {
                            newFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // A write failure returns with savedUri still null from the start of the method,
                // and no MediaStore row is added.
                try (FileOutputStream out = new FileOutputStream(newFile)) {

                    switch (imageFormat) {
                        case 1:
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            break;
                        case 2:
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                            break;
                        case 3:
                            bitmap.compress(Bitmap.CompressFormat.WEBP, 100, out);
                            break;
                    }

                } catch (Exception e) {
                    Log.e("Eight_Images", "Failed to write image", e);
                    return;
                }

                // Insert into MediaStore.
                ContentValues values = new ContentValues(3);
                values.put(MediaStore.Images.ImageColumns.TITLE, "PassportPhotoMaker");
                switch (imageFormat) {
                    case 1:
                        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
                        break;
                    case 2:
                        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
                        break;
                    case 3:
                        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/webp");
                        break;
                }
                values.put(MediaStore.Images.ImageColumns.DATA, newFile.getAbsolutePath());

                savedUri = Uri.fromFile(newFile.getAbsoluteFile());

                ContentResolver cr = getContentResolver();
                cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        } catch (Exception e) {
            Log.e("Eight_Images", "Failed to save image", e);
            savedUri = null;
        }
    }

    public void saveFormat(View view) {
        // Handles taps on the format entries; each case sets imageFormat and decides whether to
        // save now or first ask for an unlock.
        switch (view.getId()) {
            // PNG: a set pngUnlocked is consumed and the save runs; otherwise the user is sent to
            // SubscriptionActivity with request code 10, and its return through onActivityResult
            // sets the flag again.
            case R.id.rel_png:
            case R.id.png_lock:
                imageFormat = 2;
                formatName = "png";
                if (pngUnlocked) {
                    pngUnlocked = false;
                    saveImage();
                } else {
                    lockMessage = "Watch Ad to save in png format";
                    Intent intent = new Intent(this, SubscriptionActivity.class);
                    startActivityForResult(intent, 10);
                    saveFormatLayout.setVisibility(View.INVISIBLE);
                    saveButton.setTextColor(getResources().getColor(R.color.defalut_color));
                }
                break;
            case R.id.rel_webp:
            case R.id.webp_lock:
                // If the premium panel is showing, it is slid away first with the same 250 ms hide
                // that cancel uses.
                if (premiumLayout.getVisibility() == View.VISIBLE) {
                    premiumLayout.startAnimation(bottomUpAnimation);
                    handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            premiumLayout.clearAnimation();
                            premiumLayout.setVisibility(View.INVISIBLE);
                        }
                    }, 250);
                }
                imageFormat = 3;
                formatName = "webp";
                // WebP does not reset webpUnlocked, so once it is set, later WebP saves go
                // straight through; without it the rewarded-ad dialog is shown.
                if (webpUnlocked) {
                    saveImage();
                } else {
                    lockMessage = "Watch Ad to save in webp format";
                    showAddialogbox(lockMessage);
                }
                break;
            case R.id.text_jpg:
                if (premiumLayout.getVisibility() == View.VISIBLE) {
                    premiumLayout.startAnimation(bottomUpAnimation);
                    handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            premiumLayout.clearAnimation();
                            premiumLayout.setVisibility(View.INVISIBLE);
                        }
                    }, 250);
                }
                // JPEG needs no unlock and saves at once; formatName is not changed, so it keeps
                // the previous PNG or WebP value.
                imageFormat = 1;
                saveImage();
                break;
            case R.id.text_pdf:
                // The PDF entry only records format 4; nothing is saved from here.
                imageFormat = 4;
                break;
        }
    }

    public void saveImage() {
        // Shows a progress dialog, then 1 s later, on the main thread, captures the page, saves it
        // and acts on savedUri; the delay lets the dialog appear before that work runs.
        progressDialog = ProgressDialog.show(Eight_Images.this, "Please Wait", "Image is saving");
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Bitmap screenshoot = getScreenShot();
                saveBitmap(screenshoot);
                // The foreground check comes after saving: in the foreground the share screen
                // opens, and if the app went to the background meanwhile, the image just saved is
                // removed again.
                boolean CheckFlag = isApplicationSentToBackground(Eight_Images.this);
                if (savedUri == null) {
                    android.widget.Toast.makeText(Eight_Images.this, "Image could not be saved.", android.widget.Toast.LENGTH_SHORT).show();
                } else if (!CheckFlag) {
                    Intent intent = new Intent(Eight_Images.this, ShareImage.class);
                    // The URI is passed as a string extra under imageToShare-uri; ShareImage
                    // returns through onActivityResult with request code 10.
                    intent.putExtra("imageToShare-uri", savedUri.toString());
                    startActivityForResult(intent, 10);
                } else {
                    File file = new File(savedUri.getPath());
                    new AsyncTask<Void, Void, Void>() {
                        protected Void doInBackground(Void... unused) {
                            String _path = savedUri.getPath();
                            if (ContentResolver.SCHEME_CONTENT.equals(savedUri.getScheme())) {
                                getContentResolver().delete(savedUri, null, null);
                            } else if (file.exists()) {
                                file.delete();
                            }
                            MediaScannerConnection.scanFile(Eight_Images.this, new String[]{_path}, null, null);
                            return null;
                        }
                    }.execute();
                }
                // These UI resets and the dialog dismissal run on every path, failure included.
                saveFormatLayout.setVisibility(View.INVISIBLE);
                saveButton.setTextColor(getResources().getColor(R.color.defalut_color));
                progressDialog.dismiss();
            }
        }, 1000);
    }

    /**
     * Shows a non-cancelable dialog that offers a rewarded ad. Yes tries rewardSaveAd first and,
     * only with stored consent, rewardAd; if neither is loaded it starts both loads and asks the
     * user to try later. Without a network it only shows a message.
     */
    public void showAddialogbox(String Msg) {
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Watch Ad !!!");
            builder.setCancelable(false);
            builder.setMessage(" " + Msg);
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    saveFormatLayout.setVisibility(View.INVISIBLE);
                    if (isConnectingToInternet()) {
                        if (rewardSaveAd != null) {
                            // Passing this activity as the listener routes the reward to
                            // onUserEarnedReward; the save follows in the ad's dismissal callback.
                            rewardSaveAd.show(Eight_Images.this, Eight_Images.this);
                            MainUiScreen.mIntersterialAd_showing = true;
                        } else {
                            if (AdmobConsent.sharedPreferences_consent != null) {
                                if (AdmobConsent.sharedPreferences_consent.getBoolean("consent", false)) {
                                    if (rewardAd != null) {
                                        rewardAd.show(Eight_Images.this, Eight_Images.this);
                                        MainUiScreen.mIntersterialAd_showing = true;
                                    } else {
                                        loadAd();
                                        loadAd_save();
                                        saveButton.setTextColor(getResources().getColor(R.color.defalut_color));
                                        android.widget.Toast.makeText(Eight_Images.this, "No Ad, Please try later.", android.widget.Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                new AdmobConsent(Eight_Images.this);
                            }
                        }
                    } else {
                        saveButton.setTextColor(getResources().getColor(R.color.defalut_color));
                        android.widget.Toast.makeText(Eight_Images.this, "Please connect to internet to watch Ad.", android.widget.Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // No closes the format panel and restores the save button colour; nothing is saved.
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    saveFormatLayout.setVisibility(View.INVISIBLE);
                    saveButton.setTextColor(getResources().getColor(R.color.defalut_color));

                }
            });
            builder.show();
        }
    }

    /**
     * Uses the same ad selection as the dialog's Yes button and is reached from the premium panel:
     * the panel is slid away, the format panel is hidden, and rewardSaveAd or rewardAd is shown
     * with this activity as the reward listener.
     */
    public void watchVideo(View view) {
        premiumLayout.startAnimation(bottomUpAnimation);
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                premiumLayout.clearAnimation();
                premiumLayout.setVisibility(View.INVISIBLE);
            }
        }, 250);
        saveFormatLayout.setVisibility(View.INVISIBLE);
        if (isConnectingToInternet()) {
            if (rewardSaveAd != null) {
                rewardSaveAd.show(Eight_Images.this, Eight_Images.this);
                MainUiScreen.mIntersterialAd_showing = true;
            } else {
                if (AdmobConsent.sharedPreferences_consent != null) {
                    if (AdmobConsent.sharedPreferences_consent.getBoolean("consent", false)) {
                        if (rewardAd != null) {
                            rewardAd.show(Eight_Images.this, Eight_Images.this);
                            MainUiScreen.mIntersterialAd_showing = true;
                        } else {
                            loadAd();
                            loadAd_save();
                            saveButton.setTextColor(getResources().getColor(R.color.defalut_color));
                            android.widget.Toast.makeText(Eight_Images.this, "No Ad, Please try later.", android.widget.Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    new AdmobConsent(Eight_Images.this);
                }
            }
        } else {
            saveButton.setTextColor(getResources().getColor(R.color.defalut_color));
            android.widget.Toast.makeText(Eight_Images.this, "Please connect to internet to watch Ad.", android.widget.Toast.LENGTH_SHORT).show();
        }
    }
}
