/*
 * Lays out repeated copies of one photo in a grid twice the size of A4 at 96 dpi, renders the
 * print page into a bitmap, and saves it as JPEG, PNG or WebP under the shared Pictures folder.
 * The PNG and WebP choices are gated by the isPngUnlocked and isWebpUnlocked flags, which are set
 * by the subscription check, by activity results and by rewarded-ad rewards. saveFormat records
 * the chosen format in format_code and format_extension. saveBitmap and the ad callbacks read
 * those fields later. A save runs saveImage, which after a delay calls getScreenShot and then
 * saveBitmap, and then reads savedImageUri to open ShareImage or remove the file. Rewarded ads are
 * loaded once MobileAds initialises and are reloaded after each dismissal.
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
import com.dalladex.passportphotomaker.gridclasses.CustomGridTwenty;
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
 * The activity itself is the reward listener handed to every rewarded ad's show call, so
 * onUserEarnedReward below receives rewards from both ad slots.
 */
public class Twenty_Images extends AppCompatActivity implements OnUserEarnedRewardListener {
    // pixels per millimetre at 96 dpi
    float pxPerMm = 3.7795277F;
    /**
     * Ad from loadAd_save. It is null before the first load finishes and again from each dismissal
     * until the reload completes; the show paths try it before rewardedAd.
     */
    RewardedInterstitialAd rewardedSaveAd;
    /**
     * Written by saveBitmap: a MediaStore content Uri on API 29 and above, a file Uri below, or
     * null when the insert or the write failed; saveImage treats null as no save.
     */
    Uri savedImageUri;
    GridView gridview;
    Bitmap s_bitmap;
    RewardedInterstitialAd rewardedAd;
    /**
     * Raw list that holds the same bitmap reference once per grid cell, so rows times columns
     * entries share one decoded image.
     */
    ArrayList gridImages = new ArrayList();
    /**
     * The local count1 declared in onCreate hides this field, so the row count computed there
     * never reaches it and the field stays 0.
     */
    int count1 = 0;
    /**
     * 1 means JPEG, 2 PNG, 3 WebP, 4 the PDF choice; saveBitmap has cases only for 1 to 3.
     */
    int format_code = 0;
    ImageButton png_lock, webp_lock;
    /**
     * Replaced by a fresh Handler in several methods; each is created on the main thread, so every
     * posted runnable runs there.
     */
    Handler handler = new Handler();
    /**
     * Becomes "png" or "webp" when that format is picked and keeps the last such value, even after
     * a JPEG save; the ad callbacks and onUserEarnedReward switch on it.
     */
    String format_extension = "none";
    ProgressDialog progressDialog;
    RelativeLayout relativeLayout, rel_saveformat;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    int totalWidth, totalHeight;
    Button preview, saving;
    ImageView i_v;
    LinearLayout linearLayout;
    Animation bottom_up, top_bottom;
    /**
     * Message text shown in the watch-ad dialog for the format that is still locked.
     */
    String set_max = "null";

    /**
     * Unlock flags consumed by saveFormat and by the ad-dismissal callbacks; the PNG flag is
     * cleared after each PNG save, the WebP flag is not.
     */
    boolean isPngUnlocked = false;
    boolean isWebpUnlocked = false;

    /**
     * Refreshes the shared MainUiScreen.mIntersterialAd_showing flag from the stored subscription
     * value each time the screen returns, so a subscription bought elsewhere sets it to true.
     */
    protected void onResume() {
        super.onResume();
        if (getSubscribeValueFromPref()) {
            MainUiScreen.mIntersterialAd_showing = true;
        } else {
            MainUiScreen.mIntersterialAd_showing = false;
        }

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_twenty__images);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Preferences named "Passport" with an editor, kept apart from the subscription store read
        // by getPreferenceObject.
        sharedPreferences = getSharedPreferences("Passport", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        bottom_up = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
        top_bottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.up_bottom);
        png_lock = findViewById(R.id.png_lock);
        webp_lock = findViewById(R.id.webp_lock);
        linearLayout = findViewById(R.id.linear_premium);
        // Subscribers skip all ad setup. Both branches hide the lock icons and set both unlock
        // flags, so on entry PNG and WebP save without an ad.
        if (getSubscribeValueFromPref()) {
            MainUiScreen.mIntersterialAd_showing = true;

            png_lock.setVisibility(View.GONE);
            webp_lock.setVisibility(View.GONE);
            isWebpUnlocked = true;
            isPngUnlocked = true;

        } else {
            // With consent stored, ads load only after MobileAds has initialised, because both
            // loads are started from the completion callback; a false consent value loads nothing.
            if (AdmobConsent.sharedPreferences_consent != null) {
                MainUiScreen.mIntersterialAd_showing = false;
                boolean consent__result = AdmobConsent.sharedPreferences_consent.getBoolean("consent", false);
                if (consent__result) {
                    MobileAds.initialize(Twenty_Images.this, new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                            loadAd_save();
                            loadAd();
                        }
                    });
                }
            } else {
                new AdmobConsent(Twenty_Images.this);
            }
            png_lock.setVisibility(View.GONE);
            webp_lock.setVisibility(View.GONE);
            isWebpUnlocked = true;
            isPngUnlocked = true;

        }
        preview = findViewById(R.id.Preview);
        saving = findViewById(R.id.save);
        i_v = findViewById(R.id.printshow_image);
        relativeLayout = findViewById(R.id.device_show_layout);
        // Kept invisible until the delayed capture below has filled the preview image.
        relativeLayout.setVisibility(View.INVISIBLE);
        rel_saveformat = findViewById(R.id.linear_saveformat);
        Intent i = getIntent();
        // The extra is a directory path; the photo is read from temp_img.png inside it.
        String file1 = i.getStringExtra("SingleImage");
        try {
            File f = new File(file1, "temp_img.png");
            FileInputStream fis = new FileInputStream(f);
            s_bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        int i_w = s_bitmap.getWidth();
        int i_h = s_bitmap.getHeight();
        System.out.println("i_w" + i_w + "i_h" + i_h);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        // A4 paper size in pixels
        int n_w = (int) (pxPerMm * 210);
        // 3.7795277 × 210 = 793.7 truncates to 793, and 3.7795277 × 297 = 1122.5 truncates to
        // 1122.
        int n_h = (int) (pxPerMm * 297);
        System.out.println("n_w" + n_w + "n_h" + n_h);
        gridview = findViewById(R.id.grid_view);
        ViewGroup.LayoutParams params1 = gridview.getLayoutParams();

        // The grid is set to twice those sizes, 1586 × 2244 px, and the column and row fits below
        // are measured against this doubled size.
        params1.width = n_w * 2;
        params1.height = n_h * 2;
        System.out.println("########## paper_width " + params1.width);
        // number of columns that fit the paper width
        int count = 0;
        // At most 9 columns are tried. A 300 px wide photo fits 5 (1500 ≤ 1586, 1800 > 1586); a
        // photo wider than 1586 px gives count 0 and so an empty grid.
        for (int i_ = 1; i_ < 10; i_++) {
            totalWidth = i_w * i_;
            System.out.println("########## total_width " + totalWidth);
            System.out.println("########## i " + i_);
            if (totalWidth <= params1.width) {
                count++;
            } else {
                break;
            }
        }
        System.out.println("############### count " + count);
        gridview.setNumColumns(count);
        // number of rows that fit the paper height
        int count1 = 0;
        // At most 14 rows are tried. A 400 px tall photo fits 5 rows (2000 ≤ 2244, 2400 > 2244),
        // so with 5 columns the list gets 25 entries.
        for (int a = 1; a < 15; a++) {
            totalHeight = i_h * a;
            System.out.println("########## total_height " + totalHeight);
            System.out.println("########## i " + a);
            if (totalHeight <= params1.height) {
                count1++;
            } else {
                break;
            }
        }
        System.out.println("############### count1 " + count1);
        for (int j = 0; j < count * count1; j++) {
            gridImages.add(s_bitmap);
        }
        System.out.println("################ grid " + gridImages.size());
        CustomGridTwenty customGridTweenty = new CustomGridTwenty(Twenty_Images.this, R.layout.grid_twenty_images, gridImages);
        gridview.setAdapter(customGridTweenty);
        handler = new Handler();
        // The 600 ms delay gives the grid time to be laid out and measured before getScreenShot
        // reads the page's measured size; the preview then shows the captured page.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Screenshort();
                i_v.setImageBitmap(screenShot);
                relativeLayout.setVisibility(View.VISIBLE);
                preview.setTextColor(getResources().getColor(R.color.selected_color));
            }
        }, 600);

        // First tap shows the format panel; a tap while it is showing hides it and resets the
        // button colour after 300 ms.
        saving.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saving.setTextColor(getResources().getColor(R.color.selected_color));
                if (rel_saveformat.getVisibility() == View.INVISIBLE) {
                    rel_saveformat.setVisibility(View.VISIBLE);
                } else {
                    Handler handler1 = new Handler();
                    handler1.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            saving.setTextColor(getResources().getColor(R.color.defalut_color));
                        }
                    }, 300);

                    rel_saveformat.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Subscription state lives in a separate preference file under the application context, so any
     * activity reading PREF_FILE sees the same value.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    public static final String PREF_FILE = "Passport_subscribePref";
    public static final String SUBSCRIBE_KEY = "subscribePassport";

    /**
     * False when the key was never written, so a fresh install counts as unsubscribed.
     */
    private boolean getSubscribeValueFromPref() {
        return getPreferenceObject().getBoolean(SUBSCRIBE_KEY, false);
    }

    Bitmap screenShot;

    /**
     * Stores the capture in the screenShot field for the preview; saveImage takes its own fresh
     * capture instead of using this field.
     */
    public void Screenshort() {
        screenShot = getScreenShot();
    }

    /**
     * Slides the premium panel out with bottom_up; hiding it only after 250 ms leaves the
     * animation on screen for that long before the panel disappears.
     */
    public void cancel(View v) {
        linearLayout.startAnimation(bottom_up);
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                linearLayout.clearAnimation();
                linearLayout.setVisibility(View.INVISIBLE);
            }
        }, 250);
    }

    /**
     * Draws the PrintPage_layout view into a new ARGB_8888 bitmap of its measured size. Before
     * measurement that size is 0, createBitmap throws, the catch logs it and null is returned.
     */
    public Bitmap getScreenShot() {
        RelativeLayout viewv1 = null;
        Bitmap bitmap = null;
        try {
            viewv1 = findViewById(R.id.PrintPage_layout);
            viewv1.setDrawingCacheEnabled(true);
            bitmap = Bitmap.createBitmap(viewv1.getMeasuredWidth(), viewv1.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            viewv1.setDrawingCacheEnabled(false);
            Canvas g = new Canvas(bitmap);
            viewv1.draw(g);
        } catch (Exception e) {
            Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
        }
        return bitmap;
    }

    /**
     * Closes the premium panel and the format panel, then opens SubscriptionActivity with request
     * code 10, whose result is handled in onActivityResult.
     */
    public void goPremium(View v) {
        linearLayout.startAnimation(bottom_up);
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                linearLayout.clearAnimation();
                linearLayout.setVisibility(View.INVISIBLE);
            }
        }, 250);
        startActivityForResult(new Intent(this, SubscriptionActivity.class), 10);
        rel_saveformat.setVisibility(View.INVISIBLE);
        saving.setTextColor(getResources().getColor(R.color.defalut_color));
    }

    /**
     * True only when this app's process is not in the foreground. Any exception counts as
     * foreground.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        // getMyMemoryState fills importance for this process only; any value other than
        // IMPORTANCE_FOREGROUND, such as a visible-but-covered state, counts as background.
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
     * True as soon as any reported network is in the CONNECTED state; a missing service or a null
     * array gives false.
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

    /**
     * Loads the general rewarded ad. Its dismissal callback saves in the format named by
     * format_extension if that format's flag is set, which onUserEarnedReward sets when the reward
     * is earned, and then clears and reloads the ad.
     */
    public void loadAd() {
        RewardedInterstitialAd.load(this, getString(R.string.rewarded_ad1),
                new AdRequest.Builder().build(), new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedInterstitialAd ad) {
                        rewardedAd = ad;
                        Log.e("TAG", "onAdLoaded");
                        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.i("TAG", "onAdDismissedFullScreenContent");
                                MainUiScreen.mIntersterialAd_showing = false;
                                switch (format_extension) {
                                    case "png":
                                        // Clearing the PNG flag before saving makes one reward
                                        // cover one PNG save.
                                        if (isPngUnlocked == true) {
                                            isPngUnlocked = false;
                                            saveImage();
                                        }
                                        saving.setTextColor(getResources().getColor(R.color.defalut_color));
                                        break;
                                    case "webp":
                                        // The WebP flag is left set, so after one reward later
                                        // WebP saves go through without another ad.
                                        if (isWebpUnlocked) {
                                            saveImage();
                                        }
                                        saving.setTextColor(getResources().getColor(R.color.defalut_color));
                                        break;
                                    default:
                                        saving.setTextColor(getResources().getColor(R.color.defalut_color));
                                        break;
                                }
                                // Dropping the shown ad before reloading keeps the show paths from
                                // reusing it; until the reload finishes, both fields may be null
                                // and the user gets the no-ad toast.
                                rewardedAd = null;
                                loadAd();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                Log.i("TAG", "onAdFailedToShowFullScreenContent");

                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                Log.i("TAG", "onAdShowedFullScreenContent");
                                // The shared flag stays true from show until dismissal, where it
                                // is set back to false.
                                MainUiScreen.mIntersterialAd_showing = true;
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // A failed load leaves rewardedAd null, so the show paths fall through to
                        // the reload-and-toast branch.
                        Log.e("TAG", "onAdFailedToLoad");

                    }
                });
    }

    /**
     * Loads the save-specific rewarded ad into rewardedSaveAd, which the show paths prefer over
     * rewardedAd.
     */
    public void loadAd_save() {
        RewardedInterstitialAd.load(this, getString(R.string.rewarded_ad_save),
                new AdRequest.Builder().build(), new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedInterstitialAd ad) {
                        rewardedSaveAd = ad;
                        Log.e("TAG", "onAdLoaded");
                        rewardedSaveAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.i("TAG", "onAdDismissedFullScreenContent");
                                MainUiScreen.mIntersterialAd_showing = false;

                                // Same flow as loadAd, and rewardedSaveAd is likewise cleared
                                // and reloaded afterwards.
                                switch (format_extension) {
                                    case "png":
                                        if (isPngUnlocked == true) {
                                            isPngUnlocked = false;
                                            saveImage();
                                        }
                                        saving.setTextColor(getResources().getColor(R.color.defalut_color));
                                        break;
                                    case "webp":
                                        if (isWebpUnlocked) {
                                            saveImage();
                                        }
                                        saving.setTextColor(getResources().getColor(R.color.defalut_color));
                                        break;
                                    default:
                                        saving.setTextColor(getResources().getColor(R.color.defalut_color));
                                        break;
                                }
                                rewardedSaveAd = null;
                                loadAd_save();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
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
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.e("TAG", "onAdFailedToLoad");

                    }
                });
    }

    /**
     * Loads an interstitial into the static MyApplicationClass.interstitialAd_admob, or sets it to
     * null when the load fails, so other screens can read the last result.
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
     * Runs for any request code, including 10 from SubscriptionActivity and ShareImage. The lines
     * after the if/else run in both cases, so after any result both formats are unlocked and both
     * lock icons hidden.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getSubscribeValueFromPref()) {
            MainUiScreen.mIntersterialAd_showing = true;
            png_lock.setVisibility(View.GONE);
            webp_lock.setVisibility(View.GONE);
            isWebpUnlocked = true;
            isPngUnlocked = true;
        } else {
            MainUiScreen.mIntersterialAd_showing = false;
        }
        png_lock.setVisibility(View.GONE);
        webp_lock.setVisibility(View.GONE);
        isWebpUnlocked = true;
        isPngUnlocked = true;
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set before the activity finishes, so the caller gets it on every back
        // press.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
        switch (format_extension) {
            case "png":
                isPngUnlocked = true;
                break;
            case "webp":
                isWebpUnlocked = true;
                // Only the WebP lock icon is hidden here; the PNG icon is left as it was.
                webp_lock.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }

    }

    /**
     * Writes the bitmap to Pictures/PassportPhotoMaker with a random suffix from 0 to 999, for
     * example PassportPhotoMaker_42.png. On API 29 and above it goes through a MediaStore insert;
     * below that it writes a file directly and then registers it.
     */
    public void saveBitmap(Bitmap b) {
        Random generator = new Random();
        int randomInt = generator.nextInt(1000);
        try {
            if (Build.VERSION.SDK_INT >= 29) {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                // For format codes other than 1 to 3 no name or MIME type is put, and nothing is
                // compressed into the stream below.
                switch (format_code) {
                    case 1:
                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "PassportPhotoMaker_" + randomInt + ".jpeg");
                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                        break;
                    case 2:
                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "PassportPhotoMaker_" + randomInt + ".png");
                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                        break;
                    case 3:
                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "PassportPhotoMaker_" + randomInt + ".webp");
                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/webp");
                        break;
                }

                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/PassportPhotoMaker");
                // A null Uri from insert makes requireNonNull throw a NullPointerException. The
                // inner catch does not take it, so the outer catch ends the method with
                // savedImageUri already set to null.
                Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                savedImageUri = imageUri;
                try {
                    Objects.requireNonNull(imageUri);
                    // The cast assumes the resolver hands back a FileOutputStream.
                    FileOutputStream fos = (FileOutputStream) resolver.openOutputStream(imageUri);
                    switch (format_code) {
                        case 1:
                            b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            break;
                        case 2:
                            b.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            break;
                        case 3:
                            b.compress(Bitmap.CompressFormat.WEBP, 100, fos);
                            break;
                        default:
                            break;
                    }

                    Objects.requireNonNull(fos);
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                String file_path = null;
                // Only this legacy path checks for a null or recycled bitmap; returning here
                // leaves savedImageUri unchanged from any earlier call.
                if (b == null || b.isRecycled())
                    return;
                // Writes straight to external storage; this path runs only below API 29.
                File dir = new File(Environment.getExternalStorageDirectory() + "/PassportPhotoMaker");
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                File file = null;
                // For a code outside 1 to 3, file stays null and the exists check below throws,
                // which the outer catch swallows.
                switch (format_code) {
                    case 1:
                        file = new File(dir,
                                String.format("%s_%d.jpeg", "PassportPhotoMaker", randomInt));
                        break;
                    case 2:
                        file = new File(dir,
                                String.format("%s_%d.png", "PassportPhotoMaker", randomInt));
                        break;
                    case 3:
                        file = new File(dir,
                                String.format("%s_%d.webp", "PassportPhotoMaker", randomInt));
                        break;
                    default:
                        break;
                }

                // On older versions an existing file with the same random name is kept, and the
                // new file gets a time suffix instead.
                if (file.exists())
                    file = new File(dir, file.getName().replaceFirst("\\.", "_" + System.currentTimeMillis() + "."));
                // If the time-suffixed name is also taken, the old file is deleted and an empty
                // one created, so the write below replaces it.
                if (file.exists())
                    if (file.delete()) {
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                try {
                    FileOutputStream ex = new FileOutputStream(file);
                    switch (format_code) {
                        case 1:
                            b.compress(Bitmap.CompressFormat.JPEG, 100, ex);
                            break;
                        case 2:
                            b.compress(Bitmap.CompressFormat.PNG, 100, ex);
                            break;
                        case 3:
                            b.compress(Bitmap.CompressFormat.WEBP, 100, ex);
                            break;
                        default:
                            break;
                    }
                    ex.close();
                } catch (Exception e) {
                    savedImageUri = null;
                    return;
                }

                file_path = file.getAbsolutePath();
                // Registers the written file with MediaStore by path under its DATA column, so
                // galleries can list it; savedImageUri keeps the file Uri, not the Uri the insert
                // returns.
                ContentValues values = new ContentValues(3);
                values.put(MediaStore.Images.Media.TITLE, "PassportPhotoMaker");
                switch (format_code) {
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
                values.put(MediaStore.Images.Media.DATA, file_path);
                File fdelete = new File(file_path);
                savedImageUri = Uri.fromFile(fdelete.getAbsoluteFile());
                this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Dispatches on the tapped view; a row and its lock icon map to the same format.
     */
    public void saveFormat(View v) {
        switch (v.getId()) {
            case R.id.rel_png:
            case R.id.png_lock:
                format_code = 2;
                format_extension = "png";
                // Without the PNG flag this opens the subscription screen rather than the ad
                // dialog used for WebP.
                if (isPngUnlocked == true) {
                    isPngUnlocked = false;
                    saveImage();
                } else {
                    set_max = "Watch Ad to save in png format";
                    startActivityForResult(new Intent(this, SubscriptionActivity.class), 10);
                    rel_saveformat.setVisibility(View.INVISIBLE);
                    saving.setTextColor(getResources().getColor(R.color.defalut_color));
                }

                break;

            case R.id.rel_webp:
            case R.id.webp_lock:
                // Slides the premium panel away first if it is open, the same 250 ms sequence as
                // cancel.
                if (linearLayout.getVisibility() == View.VISIBLE) {
                    linearLayout.startAnimation(bottom_up);
                    handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            linearLayout.clearAnimation();
                            linearLayout.setVisibility(View.INVISIBLE);
                        }
                    }, 250);
                }
                format_code = 3;
                format_extension = "webp";
                if (isWebpUnlocked) {
                    saveImage();
                } else {
                    set_max = "Watch Ad to save in webp format";
                    showAddialogbox(set_max);
                }
                break;
            case R.id.text_pdf:
                // Only records the code; no save starts, and saveBitmap has no case for 4.
                format_code = 4;
                break;
            case R.id.text_jpg:
                if (linearLayout.getVisibility() == View.VISIBLE) {
                    linearLayout.startAnimation(bottom_up);
                    handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            linearLayout.clearAnimation();
                            linearLayout.setVisibility(View.INVISIBLE);
                        }
                    }, 250);
                }
                // JPEG needs no unlock and saves at once; format_extension is left as it was.
                format_code = 1;
                saveImage();
                break;
        }
    }

    /**
     * Shows a progress dialog, then captures and saves on the main thread 1000 ms later. After
     * that, if a Uri was saved, it either opens ShareImage with it, or deletes the file and rescans its path
     * if another app is in front.
     */
    public void saveImage() {
        progressDialog = ProgressDialog.show(Twenty_Images.this, "Please Wait", "Image is saving");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed runnable runs on the main thread, so the capture, compression and
                // file I/O all run there while the dialog is shown.
                Bitmap screenShot = getScreenShot();
                saveBitmap(screenShot);
                if (savedImageUri == null) {
                    progressDialog.dismiss();
                    return;
                }
                // If the app lost the foreground during the save, the saved image is removed
                // instead of shared: content Uris are deleted through the resolver, file Uris
                // through File.delete. A rescan of the path follows so the media index drops it.
                if (isApplicationSentToBackground(Twenty_Images.this)) {
                    final File savedFile = new File(savedImageUri.getPath());
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            String savedFileAbsolutePath = savedImageUri.getPath();
                            if (ContentResolver.SCHEME_CONTENT.equals(savedImageUri.getScheme())) {
                                getContentResolver().delete(savedImageUri, null, null);
                            } else if (savedFile.exists()) {
                                savedFile.delete();
                            }
                            MediaScannerConnection.scanFile(Twenty_Images.this, new String[]{savedFileAbsolutePath}, null, null);
                            return null;
                        }
                    }.execute();
                } else {
                    Intent intent = new Intent(Twenty_Images.this, ShareImage.class);
                    intent.putExtra("imageToShare-uri", savedImageUri.toString());
                    // Request code 10 brings the result back to onActivityResult, which unlocks
                    // both formats again.
                    startActivityForResult(intent, 10);
                }
                rel_saveformat.setVisibility(View.INVISIBLE);
                saving.setTextColor(getResources().getColor(R.color.defalut_color));
                progressDialog.dismiss();
            }
        }, 1000);
    }

    /**
     * Non-cancellable dialog. Yes tries to show rewardedSaveAd, then rewardedAd, and with neither
     * loaded it reloads both and shows a toast.
     */
    public void showAddialogbox(String s) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Twenty_Images.this);
        alertDialog.setTitle("Watch Ad !!!");
        alertDialog.setCancelable(false);
        alertDialog.setMessage(" " + s);
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                rel_saveformat.setVisibility(View.INVISIBLE);
                if (isConnectingToInternet()) {
                    // Without stored consent an AdmobConsent is created instead; with a false
                    // consent value the dialog just closes with no ad and no message.
                    if (AdmobConsent.sharedPreferences_consent != null) {
                        boolean consent__result = AdmobConsent.sharedPreferences_consent.getBoolean("consent", false);
                        if (consent__result) {
                            if (rewardedSaveAd != null) {
                                rewardedSaveAd.show(Twenty_Images.this, Twenty_Images.this);
                                MainUiScreen.mIntersterialAd_showing = true;
                            } else {
                                if (rewardedAd != null) {
                                    rewardedAd.show(Twenty_Images.this, Twenty_Images.this);
                                    MainUiScreen.mIntersterialAd_showing = true;
                                } else {
                                    loadAd();
                                    loadAd_save();
                                    saving.setTextColor(getResources().getColor(R.color.defalut_color));
                                    Toast.makeText(Twenty_Images.this, "No Ad, Please try later.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } else {
                        new AdmobConsent(Twenty_Images.this);
                    }
                } else {
                    saving.setTextColor(getResources().getColor(R.color.defalut_color));
                    Toast.makeText(Twenty_Images.this, "Please connect to internet to watch Ad.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                rel_saveformat.setVisibility(View.INVISIBLE);
                saving.setTextColor(getResources().getColor(R.color.defalut_color));
            }
        });
        alertDialog.show();
    }

    /**
     * Same show sequence as the dialog's Yes button, started from a view click, after sliding away
     * the premium panel and hiding the format panel.
     */
    public void watchVideo(View v) {
        linearLayout.startAnimation(bottom_up);
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                linearLayout.clearAnimation();
                linearLayout.setVisibility(View.INVISIBLE);
            }
        }, 250);
        rel_saveformat.setVisibility(View.INVISIBLE);
        if (isConnectingToInternet()) {
            if (AdmobConsent.sharedPreferences_consent != null) {
                boolean consent__result = AdmobConsent.sharedPreferences_consent.getBoolean("consent", false);
                if (consent__result) {
                    if (rewardedSaveAd != null) {
                        rewardedSaveAd.show(this, this);
                        MainUiScreen.mIntersterialAd_showing = true;
                    } else {
                        if (rewardedAd != null) {
                            rewardedAd.show(this, this);
                            MainUiScreen.mIntersterialAd_showing = true;
                        } else {
                            loadAd();
                            loadAd_save();
                            saving.setTextColor(getResources().getColor(R.color.defalut_color));
                            Toast.makeText(this, "No Ad, Please try later.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else {
                new AdmobConsent(this);
            }
        } else {
            saving.setTextColor(getResources().getColor(R.color.defalut_color));
            Toast.makeText(this, "Please connect to internet to watch Ad.", Toast.LENGTH_SHORT).show();
        }
    }

}
