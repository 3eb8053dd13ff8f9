/*
 * Lays out a chosen number of copies of one photo on an A7 to A4 sheet, shows a preview of the
 * sheet and saves it as a JPEG, PNG or WebP image. The photo is temp_img.png in a directory passed
 * in the launching intent. checkForSize turns the selected paper and the photo's pixel size into a
 * column count and a copy limit, and the copies field, the spinner and the OK button all check the
 * count against that limit. OK fills the grid and, after a short delay, draws the page layout into
 * a bitmap for the preview; saving captures the page again, writes it through saveBitmap and opens
 * the share screen with the resulting URI. PNG and WebP are gated by flags that rewarded ads, the
 * subscription screen and the subscription preference set, and a static flag in MainUiScreen is
 * set true when a full-screen ad shows or the user is subscribed.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.gridclasses.CustomGrid;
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
import java.util.Objects;
import java.util.Random;

/**
 * Implements OnUserEarnedRewardListener so that passing this activity to
 * RewardedInterstitialAd.show sends each granted reward to onUserEarnedReward.
 */
public class CustomCopies extends AppCompatActivity implements OnUserEarnedRewardListener {

    /*-------------------     getting the value of premium subcription -------------------*/
    private SharedPreferences getPreferenceObject() {
        // This file holds only the subscription flag and is separate from the "Passport"
        // preferences opened in onCreate.
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    /**
     * Reads the subscription flag and defaults to false when the key was never written. onCreate,
     * onResume and onActivityResult each reread it rather than caching it, so a change made on the
     * subscription screen is seen on return.
     */
    private boolean getSubscribeValueFromPref() {
        return this.getPreferenceObject().getBoolean(SUBSCRIBE_KEY, false);
    }

    /**
     * The file name and key must match whatever writes the flag, because getBoolean silently
     * returns the false default on any mismatch.
     */
    public static final String PREF_FILE = "Passport_subscribePref";
    public static final String SUBSCRIBE_KEY = "subscribePassport";
    /*-------------------     getting the value of premium subcription -------------------*/

    float pixelsPerMm = 3.7795277f;
    /**
     * pixelsPerMm above converts millimetres to pixels: 210 mm times 3.7795277 is 793.7, truncated
     * to 793. pendingSize is only ever reset to 0, by checkForSize.
     */
    int pendingSize = 0;
    /**
     * Grid of copies. checkForSize sets its column count, and the OK handler sets its size and its
     * adapter.
     */
    GridView gridView;

    /**
     * Lock icons drawn over the PNG and WebP choices, hidden once the matching format is unlocked.
     * Taps on them reach saveFormat just like taps on the format rows.
     */
    private ImageButton pngLockButton, webpLockButton;
    /**
     * Output format code read by saveBitmap: 1 is JPEG, 2 is PNG and 3 is WebP. saveFormat(View)
     * sets it before each save.
     */
    int saveFormat = 0;
    /**
     * Stores a fresh capture of the page in screenShot for the preview. saveImage takes its own
     * capture instead of reusing this one.
     */
    public void Screenshort() {
        screenShot = getScreenShot();
    }

    /**
     * Built on the activity's thread when the activity is constructed, so posted runnables run on
     * the UI thread. Several methods replace it with a new Handler before posting.
     */
    Handler handler = new Handler();

    /**
     * The gated format the user last picked, "png" or "webp". The reward listener and both
     * ad-dismiss callbacks read it to choose which flag to set or which save to run. It stays
     * "none" until a PNG or WebP choice, and a JPEG choice leaves it unchanged.
     */
    String saveFormatName = "none";
    /* -------------------------- Premium changes -----------------------------*/

    @Override
    public void onBackPressed() {
        // -1 is Activity.RESULT_OK, so the caller receives an OK result even when the user simply
        // leaves with Back.
        setResult(-1);
        super.onBackPressed();

    }

    /**
     * Opened in onCreate on the private "Passport" preference file, which is separate from the
     * subscription file.
     */
    SharedPreferences passportPreferences;
    SharedPreferences.Editor passportPreferencesEditor;

    /**
     * Its TextWatcher parses the text into copies and clears any value outside 1 to maxCopies.
     */
    EditText copiesEditText;
    Spinner paperSizeSpinner;
    /**
     * Panel holding the copies field, the spinner and Cancel/OK. It is hidden once OK accepts a
     * count.
     */
    RelativeLayout customCopiesLayout;
    Button cancelButton, okButton;
    ImageView printShowImage;
    /**
     * previewButton is highlighted once a preview has been captured. saveButton toggles the format
     * panel, and its color shows whether that panel is open.
     */
    Button previewButton, saveButton;
    /**
     * Two rewarded interstitials from different ad units. Each is null until loaded, and each is
     * set back to null when dismissed, just before a replacement is requested.
     */
    RewardedInterstitialAd rewardedAd;
    RewardedInterstitialAd saveRewardedAd;
    /**
     * Loading overlay shown during the 2-second wait before an interstitial appears. It is looked
     * up only on the consent path of onCreate and stays null on every other path.
     */
    RelativeLayout lottieAdLayout;
    /**
     * deviceShowLayout holds the preview image and starts invisible. saveFormatLayout is the
     * format picker toggled by the Save button.
     */
    RelativeLayout deviceShowLayout, saveFormatLayout;
    /**
     * Premium offer panel. cancel, goPremium, watchVideo and the WebP and JPEG choices slide it
     * out with bottomUpAnimation and hide it 250 ms later.
     */
    LinearLayout premiumLayout;
    Animation upBottomAnimation, bottomUpAnimation;

    /**
     * selectedPaperIndex is the spinner position, from 0 for A7 to 3 for A4. All widths and
     * heights are in pixels: image* come from the decoded photo, and paper* and total* are written
     * by checkForSize.
     */
    int selectedPaperIndex = 0, imageWidth, imageHeight, totalWidth, totalHeight, paperWidth, paperHeight;
    /**
     * copies starts at 1 so the spinner's first selection passes the positive-count check.
     * maxCopies is 0 until checkForSize runs.
     */
    int copies = 1, maxCopies = 0;
    /**
     * The order must match the cases in checkForSize: position 0 is A7 and position 3 is A4.
     */
    String paperSizeNames[] = {"A7", "A6", "A5", "A4"};

    /**
     * Photo decoded in onCreate. Its size drives checkForSize, and the grid adapter receives it.
     */
    Bitmap sourceBitmap;
    ProgressDialog progressDialog;
    /**
     * Result of the last saveBitmap call: a content URI on Android 10 and later, a file URI before
     * that, or null when the write failed.
     */
    Uri savedUri;
    /**
     * Capture taken by the OK handler and shown in printShowImage.
     */
    Bitmap screenShot;

    /**
     * Text for the ad dialog. It is also set on the PNG path, where the subscription screen opens
     * instead of the dialog.
     */
    String lockMessage = "null";

    /**
     * Unlock flags for the gated formats. A PNG unlock is spent by one save, while a WebP unlock
     * stays set once it is granted.
     */
    boolean pngAdUnlocked = false;

    boolean webpAdUnlocked = false;

    /**
     * Rechecks the current count against the newly chosen paper. checkForSize must run first so
     * that maxCopies, paperWidth and paperHeight belong to the new paper; the OK handler later
     * sizes the grid from those paper fields.
     */
    public AdapterView.OnItemSelectedListener spin = new AdapterView.OnItemSelectedListener(){
        @Override
        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
            selectedPaperIndex = position;
            checkForSize();
            // Clearing the field fires the TextWatcher, which ignores empty text, so copies keeps
            // its previous value. The OK handler catches this case through its empty-text check.
            if (copies <= 0) {
                Toast.makeText(CustomCopies.this, "Please enter atleast one copy", Toast.LENGTH_SHORT).show();
                copiesEditText.setText("");
            } else {
                checkForSize();
                // Example: A7 with 2 columns and 3 rows gives maxCopies 6, so an entered 8 is
                // cleared with a message naming 6.
                if (copies > maxCopies) {
                    copiesEditText.setText("");
                    Toast.makeText(CustomCopies.this, "Please select copies in between 1 to " + maxCopies, Toast.LENGTH_SHORT).show();
                }
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }
    };

    /**
     * Hides the premium panel if it is showing. The slide-out animation starts at once, and the
     * view is cleared of the animation and made invisible 250 ms later.
     */
    public void cancel(View v) {
        if (premiumLayout.getVisibility() == View.VISIBLE) {
            premiumLayout.startAnimation(bottomUpAnimation);
            handler = new Handler();
            //delay and call the Runnable after delay
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    premiumLayout.clearAnimation();
                    premiumLayout.setVisibility(View.INVISIBLE);
                }

            }, 250);
        }
    }

    /**
     * Computes how many copies fit on the selected paper. The paper's millimetre size is converted
     * to pixels and doubled. Columns are counted by adding photo widths until the sum passes twice
     * the paper width, and rows the same way with heights, each count capped by its loop bound.
     * maxCopies is columns times rows, and the column count also goes to the grid. Example for A7:
     * the limits are 558 by 792 px, and a 200 by 250 px photo fits 2 columns (600 > 558) and 3
     * rows (1000 > 792), so maxCopies is 6.
     */
    public void checkForSize(){
        // count is reused: it first counts columns, is saved into columns, and is then reset to
        // count rows.
        int count = 0;
        int columns = 0;
        pendingSize = 0;
        switch (selectedPaperIndex){
            case 0:
                /*************  A7 paper *************/
                paperWidth = (int) (74 * pixelsPerMm);
                // A7 allows at most 4 columns and 6 rows, the loop bounds below. A photo wider
                // than 558 px gives 0 columns and so maxCopies 0, which rejects every count.
                paperHeight = (int) (105 * pixelsPerMm);

                System.out.println("########## paper_width " + (paperWidth*2));
                for (int i = 1; i < 5; i++) {
                    totalWidth = imageWidth * i;
                    System.out.println("########## total_width " + totalWidth);
                    System.out.println("########## i " + i);
                    // The test is strictly greater, so a row that exactly fills the doubled width
                    // still counts: two 279 px photos fit across 558 px.
                    if (totalWidth > (paperWidth*2)) {
                        break;
                    }
                    count++;
                }
                System.out.println("############### count " + count);
                gridView.setNumColumns(count);

                columns = count;
                count = 0;
                for (int i = 1; i < 7; i++) {
                    totalHeight = imageHeight * i;
                    System.out.println("########## total_height " + totalHeight);
                    System.out.println("########## i " + i);
                    if (totalHeight > (paperHeight*2)) {
                        break;
                    }
                    count++;
                }
                System.out.println("############### count1 " + count);
                break;
            case 1:
                /*************  A6 paper *************/
                paperWidth = (int) (105 * pixelsPerMm);
                // A6 is 396 by 559 px, doubled to 792 by 1118, with at most 9 columns and 9 rows.
                paperHeight = (int) (148 * pixelsPerMm);

                System.out.println("########## paper_width " + (paperWidth*2));
                for (int i = 1; i < 10; i++) {
                    totalWidth = imageWidth * i;
                    System.out.println("########## total_width " + totalWidth);
                    System.out.println("########## i " + i);
                    if (totalWidth > (paperWidth*2)) {
                        break;
                    }
                    count++;
                }
                System.out.println("############### count " + count);
                gridView.setNumColumns(count);

                columns = count;
                count = 0;
                for (int i = 1; i < 10; i++) {
                    totalHeight = imageHeight * i;
                    System.out.println("########## total_height " + totalHeight);
                    System.out.println("########## i " + i);
                    if (totalHeight > (paperHeight*2)) {
                        break;
                    }
                    count++;
                }
                System.out.println("############### count1 " + count);
                break;
            case 2:
                /*************  A5 paper *************/
                paperWidth = (int) (148 * pixelsPerMm);
                // 148 × 210 mm gives 559 × 793 px, with at most 14 columns and 14 rows.
                paperHeight = (int) (210 * pixelsPerMm);

                System.out.println("########## paper_width " + (paperWidth*2));
                for (int i = 1; i < 15; i++) {
                    totalWidth = imageWidth * i;
                    System.out.println("########## total_width " + totalWidth);
                    System.out.println("########## i " + i);
                    if (totalWidth > (paperWidth*2)) {
                        break;
                    }
                    count++;
                }
                System.out.println("############### count " + count);
                gridView.setNumColumns(count);

                columns = count;
                count = 0;
                for (int i = 1; i < 15; i++) {
                    totalHeight = imageHeight * i;
                    System.out.println("########## total_height " + totalHeight);
                    System.out.println("########## i " + i);
                    if (totalHeight > (paperHeight*2)) {
                        break;
                    }
                    count++;
                }
                System.out.println("############### count1 " + count);
                break;
            case 3:
                /*************  A4 paper *************/
                paperWidth = (int) (210 * pixelsPerMm);
                // A4 is 793 by 1122 px, doubled to 1586 by 2244, with at most 9 columns but up to
                // 14 rows.
                paperHeight = (int) (297 * pixelsPerMm);

                System.out.println("########## paper_width " + (paperWidth*2));
                for (int i = 1; i < 10; i++) {
                    totalWidth = imageWidth * i;
                    System.out.println("########## total_width " + totalWidth);
                    System.out.println("########## i " + i);
                    if (totalWidth > (paperWidth*2)) {
                        break;
                    }
                    count++;
                }
                System.out.println("############### count " + count);
                gridView.setNumColumns(count);

                columns = count;
                count = 0;
                for (int i = 1; i < 15; i++) {
                    totalHeight = imageHeight * i;
                    System.out.println("########## total_height " + totalHeight);
                    System.out.println("########## i " + i);
                    if (totalHeight > (paperHeight*2)) {
                        break;
                    }
                    count++;
                }
                System.out.println("############### count1 " + count);
                break;
        }
        System.out.println("@@@@@@@@@@@@ count " + columns);
        // Uses the counts from whichever case ran. A selectedPaperIndex outside 0 to 3 matches no
        // case and leaves maxCopies 0.
        maxCopies = columns * count;
    }

    /**
     * Draws the page layout into a new ARGB bitmap at its measured size. It returns null if the
     * view is missing or not yet measured, because Bitmap.createBitmap rejects a zero width or
     * height and the exception is only logged. Callers must cope with a null result.
     */
    public Bitmap getScreenShot()
    {
        Bitmap bitmap = null;
        try {
            RelativeLayout view = (RelativeLayout) findViewById(R.id.PrintPage_layout);
            bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            // draw renders the current state of the view tree, so the grid must already be laid
            // out for the copies to appear. The OK and save paths both wait before calling this.
            view.draw(canvas);
        } catch (Exception e) {
            Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
        }
        // return the bitmap
        return bitmap;
    }

    /**
     * Opens the subscription screen. Request code 10 brings the result to onActivityResult, which
     * rereads the subscription flag. The format panel is closed and the Save color reset so the
     * screen is idle on return.
     */
    public void goPremium(View v) {

        if (premiumLayout.getVisibility() == View.VISIBLE) {
            premiumLayout.startAnimation(bottomUpAnimation);

            handler = new Handler();
            //delay and call the Runnable after delay
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    premiumLayout.clearAnimation();
                    premiumLayout.setVisibility(View.INVISIBLE);

                }

            }, 250);

        }

        Intent premiumIntent = new Intent(CustomCopies.this, SubscriptionActivity.class);
        startActivityForResult(premiumIntent, 10);

        saveFormatLayout.setVisibility(View.INVISIBLE);


        saveButton.setTextColor(getResources().getColor(R.color.defalut_color));

    }


    /**
     * Returns true only when this app's process is not in the foreground. Any exception counts as
     * still in front.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        try {
            // getMyMemoryState fills in the state of the calling app's own process, so no process
            // list has to be searched.
            ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(processInfo);
            if (processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }catch (Exception e){}
        return false;
    }

    /**
     * Returns true if any known network reports CONNECTED. It does not test whether a given server
     * can actually be reached.
     */
    public Boolean isConnectingToInternet(){
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null)
        {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED)
                    {
                        return true;
                    }

        }
        return false;
    }

    /**
     * Loads the general rewarded interstitial into rewardedAd. On success it attaches a content
     * callback, so that when the ad closes, the save the user was unlocking runs, the used ad is
     * dropped and a new one is requested at once. A failed load is only logged and leaves
     * rewardedAd unchanged.
     */
    public void loadAd(){
        AdRequest adRequest = new AdRequest.Builder().build();
        // The first request comes from the MobileAds initialization callback in onCreate. Later
        // requests come from the dismiss callback and from the ad paths when no ad was ready.
        RewardedInterstitialAd.load(CustomCopies.this, getString(R.string.rewarded_ad1), adRequest, new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.e("TAG", "onAdFailedToLoad");
            }
            @Override
            public void onAdLoaded(RewardedInterstitialAd ad) {
                rewardedAd = ad;
                Log.e("TAG", "onAdLoaded");
                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        MainUiScreen.mIntersterialAd_showing = false;
                        Log.i("TAG", "onAdDismissedFullScreenContent");
                        // If the reward was granted before dismissal, onUserEarnedReward has
                        // already set the matching flag. A PNG unlock is cleared here before
                        // saving so it pays for one save only. If no reward was granted, nothing
                        // is saved.
                        switch (saveFormatName) {
                            case "png":
                                if(pngAdUnlocked){
                                    pngAdUnlocked = false;
                                    saveImage();
                                }
                                break;
                            case "webp":
                                if(webpAdUnlocked){
                                    saveImage();
                                }
                                break;
                        }
                        // A full-screen ad object is shown once, so the field is cleared before a
                        // replacement is requested.
                        rewardedAd = null;
                        loadAd();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.i("TAG", "onAdFailedToShowFullScreenContent");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        MainUiScreen.mIntersterialAd_showing = true;
                        Log.i("TAG", "onAdShowedFullScreenContent");
                    }
                });
            }
        });
    }

    /**
     * Same as loadAd, but for the save-specific ad unit and the saveRewardedAd field.
     * showAddialogbox and watchVideo prefer this ad and fall back to rewardedAd.
     */
    public void loadAd_save(){
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedInterstitialAd.load(CustomCopies.this, getString(R.string.rewarded_ad_save), adRequest, new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.e("TAG", "onAdFailedToLoad");
            }
            @Override
            public void onAdLoaded(RewardedInterstitialAd ad) {
                saveRewardedAd = ad;
                Log.e("TAG", "onAdLoaded");
                saveRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        MainUiScreen.mIntersterialAd_showing = false;
                        Log.i("TAG", "onAdDismissedFullScreenContent");
                        // Same save-after-reward logic as in loadAd. Whichever of the two ads was
                        // shown runs it.
                        switch (saveFormatName) {
                            case "png":
                                if(pngAdUnlocked){
                                    pngAdUnlocked = false;
                                    saveImage();
                                }
                                break;
                            case "webp":
                                if(webpAdUnlocked){
                                    saveImage();
                                }
                                break;
                        }
                        saveRewardedAd = null;
                        loadAd_save();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.i("TAG", "onAdFailedToShowFullScreenContent");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        MainUiScreen.mIntersterialAd_showing = true;
                        Log.i("TAG", "onAdShowedFullScreenContent");
                    }
                });
            }
        });
    }

    /**
     * Loads a plain interstitial into a static field on MyApplicationClass, where a later onCreate
     * can show it. A failed load sets the field to null, so onCreate takes its no-ad branch.
     */
    public void loadAdmobFullScreenAd(){
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.fullscreen_ad), adRequest,
                new InterstitialAdLoadCallback() {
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
     * Runs for every request code, including returns from the subscription screen and from
     * ShareImage, which both use 10. A subscription sets the shared ad flag. After that, both lock
     * buttons are hidden and both formats unlocked, whichever branch ran.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(getSubscribeValueFromPref()){
            MainUiScreen.mIntersterialAd_showing = true;
            pngLockButton.setVisibility(View.GONE);
            webpLockButton.setVisibility(View.GONE);
            webpAdUnlocked = true;
            pngAdUnlocked = true;
        }else{
            MainUiScreen.mIntersterialAd_showing = false;
        }
        pngLockButton.setVisibility(View.GONE);
        webpLockButton.setVisibility(View.GONE);
        webpAdUnlocked = true;
        pngAdUnlocked = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_custom_copies);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        passportPreferences = getSharedPreferences("Passport", Context.MODE_PRIVATE);
        passportPreferencesEditor = passportPreferences.edit();

        bottomUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
        upBottomAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.up_bottom);

        premiumLayout = (LinearLayout) findViewById(R.id.linear_premium);

        pngLockButton = findViewById(R.id.png_lock);
        webpLockButton = findViewById(R.id.webp_lock);

        copiesEditText = (EditText) findViewById(R.id.editText_copies);
        paperSizeSpinner = (Spinner) findViewById(R.id.spinner_paperSize);

        customCopiesLayout = (RelativeLayout) findViewById(R.id.rel_customCopies);
        cancelButton = (Button) findViewById(R.id.cancel);
        okButton = (Button) findViewById(R.id.ok);

        // Interstitial on entry: subscribers see none. Without a subscription, the ad is shown
        // only when stored consent is true and the app is in the foreground. A missing consent
        // preferences object instead leads to constructing AdmobConsent with this activity.
        if (getSubscribeValueFromPref()) {
            MainUiScreen.mIntersterialAd_showing = true;
        } else {
            if (AdmobConsent.sharedPreferences_consent != null) {
                if(AdmobConsent.sharedPreferences_consent.getBoolean("consent",false)){
                    MainUiScreen.mIntersterialAd_showing = false;
                    lottieAdLayout = (RelativeLayout) findViewById(R.id.rel_lottie_ad);
                    // The overlay appears at once, and the cached interstitial follows 2 s later
                    // if the app is still in front by then. The overlay is hidden either way when
                    // the delay ends.
                    if (!isApplicationSentToBackground(CustomCopies.this)) {
                        try{
                            lottieAdLayout.setVisibility(View.VISIBLE);
                            if (MyApplicationClass.interstitialAd_admob != null) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isApplicationSentToBackground(CustomCopies.this)) {
                                            MyApplicationClass.interstitialAd_admob.show(CustomCopies.this);
                                            MainUiScreen.mIntersterialAd_showing = true;
                                        }
                                        lottieAdLayout.setVisibility(View.INVISIBLE);
                                    }
                                }, 2000);
                                // The callback is attached right after the delayed show is posted,
                                // so it is already in place when show runs. A dismissal or a
                                // failed show reloads the cached interstitial for a later visit.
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
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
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
                            }else{
                                // No cached ad: the overlay is hidden and a load starts, so a
                                // later visit can show one.
                                lottieAdLayout.setVisibility(View.INVISIBLE);
                                loadAdmobFullScreenAd();
                            }
                        }catch (Exception e ){
                            // Any exception here only hides the overlay, so an ad problem does not
                            // stop the screen from opening.
                            lottieAdLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }else{
                AdmobConsent admobConsent = new AdmobConsent(CustomCopies.this);
            }
        }


        // Second pass over the subscription. Subscribers get both formats unlocked. Otherwise,
        // with stored consent, the Mobile Ads SDK is initialized and both rewarded ads are
        // requested only after initialization completes.
        if (getSubscribeValueFromPref()) {
            MainUiScreen.mIntersterialAd_showing = true;
            pngLockButton.setVisibility(View.GONE);
            webpLockButton.setVisibility(View.GONE);
            webpAdUnlocked = true;
            pngAdUnlocked = true;
        } else {
            MainUiScreen.mIntersterialAd_showing = false;
            if (AdmobConsent.sharedPreferences_consent != null) {
                if(AdmobConsent.sharedPreferences_consent.getBoolean("consent",false)){
                    MobileAds.initialize(CustomCopies.this, new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                            loadAd_save();
                            loadAd();
                        }
                    });
                }
            }else{
                AdmobConsent admobConsent = new AdmobConsent(CustomCopies.this);
            }
        }

        // Runs on every path, so both lock buttons end hidden and both flags true when onCreate
        // returns.
        pngLockButton.setVisibility(View.GONE);
        webpLockButton.setVisibility(View.GONE);
        webpAdUnlocked = true;
        pngAdUnlocked = true;

        previewButton = (Button) findViewById(R.id.Preview);
        saveButton = (Button) findViewById(R.id.save);


        deviceShowLayout = (RelativeLayout) findViewById(R.id.device_show_layout);
        printShowImage = (ImageView) findViewById(R.id.printshow_image);
        // The preview stays hidden until the OK handler has captured the page.
        deviceShowLayout.setVisibility(View.INVISIBLE);

        saveFormatLayout = (RelativeLayout) findViewById(R.id.linear_saveformat);

        // The extra names a directory, and the photo is always the file temp_img.png inside it.
        // The file must exist and decode, because sourceBitmap's width and height are read right
        // after the try block.
        String currentImagePath = getIntent().getStringExtra("SingleImage");
        FileInputStream fis = null;
        try {
            File file = new File(currentImagePath, "temp_img.png");
            fis = new FileInputStream(file);
            sourceBitmap = BitmapFactory.decodeStream(fis);
            fis.close();
            sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // These two sizes drive every fit calculation in checkForSize.
        imageWidth = sourceBitmap.getWidth();
        imageHeight = sourceBitmap.getHeight();

        System.out.println("i_w" + imageWidth + "i_h" + imageHeight);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        gridView = (GridView) findViewById(R.id.grid_view);

        // Spinner positions map directly to selectedPaperIndex through the spin listener.
        ArrayAdapter<String> adapter = new ArrayAdapter<>
                (CustomCopies.this, android.R.layout.simple_spinner_item,
                        paperSizeNames);
        adapter.setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);
        paperSizeSpinner.setAdapter(adapter);

        paperSizeSpinner.setOnItemSelectedListener(spin);
        copiesEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {



            }
        });



        copiesEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            // Validates each edit against the current paper. Empty text is ignored. A leading dot,
            // zero or a negative number clears the field, and a count above maxCopies clears it
            // with a message giving the allowed range. Clearing re-enters this watcher with empty
            // text, which returns at once. Example: with maxCopies 6, typing 1 then 2 gives 12,
            // which is cleared.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String editedText = copiesEditText.getText().toString();

                if(!editedText.equals("")) {
                    if (copiesEditText.getText().toString().startsWith(".")) {
                        Toast.makeText(CustomCopies.this, "Please enter atleast one copy", Toast.LENGTH_SHORT).show();
                        copiesEditText.setText("");
                        return;
                    }
                    try {
                        copies = Integer.parseInt(copiesEditText.getText().toString());
                    } catch (NumberFormatException e) {
                        // A number past int's range (or a trailing dot) fits no paper.
                        copies = Integer.MAX_VALUE;
                    }
                    if (copies <= 0) {
                        Toast.makeText(CustomCopies.this, "Please enter atleast one copy", Toast.LENGTH_SHORT).show();
                        copiesEditText.setText("");
                        return;
                    }
                    // Recomputed on every edit so that maxCopies matches the paper selected at
                    // that moment.
                    checkForSize();
                    if (copies > maxCopies) {
                        copiesEditText.setText("");
                        Toast.makeText(CustomCopies.this, "Please select copies in between 1 to " + maxCopies, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the screen without setting a result here.
                finish();

            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepts the count only when the field is non-empty and copies is at least 1. The
                // grid is sized to twice the paper's pixel size, the same limits checkForSize
                // used, and given a CustomGrid adapter built from copies and sourceBitmap. After
                // 600 ms, which gives the grid time to lay out, the page is captured into the
                // preview. The keyboard is hidden whichever branch ran.
                if(copiesEditText.getText().toString().equals("")){
                    copiesEditText.setText("");
                    Toast.makeText(CustomCopies.this, "Please enter atleast one copy.", Toast.LENGTH_SHORT).show();
                }else{
                    if (copies >= 1) {
                        customCopiesLayout.setVisibility(View.INVISIBLE);
                        gridView = (GridView) findViewById(R.id.grid_view);

                        ViewGroup.LayoutParams layoutParams = gridView.getLayoutParams();
                        // Example: on A4 the grid becomes 1586 by 2244 px.
                        layoutParams.width = paperWidth * 2;
                        gridView.getLayoutParams().height = paperHeight * 2;
                        CustomGrid adapterViewAndroid = new CustomGrid(CustomCopies.this,
                                copies, R.layout.grid_one_image, sourceBitmap);
                        gridView.setAdapter(adapterViewAndroid);

                        handler = new Handler();
                        //delay and call the Runnable after delay
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Screenshort();
                                printShowImage.setImageBitmap(screenShot);
                                deviceShowLayout.setVisibility(View.VISIBLE);
                                previewButton.setTextColor(getResources().getColor(R.color.selected_color));
                            }

                        }, 600);


                    } else {
                        copiesEditText.setText("");
                        Toast.makeText(CustomCopies.this, "Please enter atleast one copy.", Toast.LENGTH_SHORT).show();
                    }
                }
                // The clicked button's window token identifies the window whose keyboard is
                // closed.
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

            }
        });
        // Toggles the format panel. The first tap highlights the button and opens the panel. A
        // second tap closes it and restores the default color 300 ms later.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveButton.setTextColor(getResources().getColor(R.color.selected_color));
                if(saveFormatLayout.getVisibility() == View.INVISIBLE) {
                    saveFormatLayout.setVisibility(View.VISIBLE);
                }else{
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


    /**
     * Handles a tap on a format row or lock icon. JPEG saves at once. WebP saves if unlocked and
     * otherwise asks the user to watch an ad. PNG spends its unlock on one save and otherwise
     * opens the subscription screen. saveFormat and saveFormatName are set before any save or ad,
     * because saveBitmap and the ad callbacks read them later.
     */
    public void saveFormat(View v){
        switch (v.getId()){
            case R.id.rel_webp:
            case R.id.webp_lock:
                if (premiumLayout.getVisibility() == View.VISIBLE) {
                    premiumLayout.startAnimation(bottomUpAnimation);

                    handler = new Handler();
                    //delay and call the Runnable after delay
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            premiumLayout.clearAnimation();
                            premiumLayout.setVisibility(View.INVISIBLE);
                        }

                    }, 250);

                }
                saveFormat = 3;
                saveFormatName = "webp";
                // A WebP unlock is not cleared here, so after one reward every later WebP tap
                // saves directly.
                if(webpAdUnlocked) {
                    saveImage();
                }else {
                    lockMessage = "Watch Ad to save in webp format";
                    showAddialogbox(lockMessage);
                }
                break;
            case R.id.text_pdf:
                saveFormat = 4;
                break;
            case R.id.rel_png:
            case R.id.png_lock:
                saveFormat = 2;
                saveFormatName = "png";
                if (pngAdUnlocked) {
                    // Clearing before saving makes each PNG unlock pay for one save.
                    pngAdUnlocked = false;
                    saveImage();
                } else {
                    lockMessage = "Watch Ad to save in png format";
                    // Without an unlock, PNG leads to the subscription screen rather than the ad
                    // dialog, and lockMessage is set but not shown on this path.
                    Intent premiumIntent = new Intent(CustomCopies.this, SubscriptionActivity.class);
                    startActivityForResult(premiumIntent, 10);

                    saveFormatLayout.setVisibility(View.INVISIBLE);
                    saveButton.setTextColor(getResources().getColor(R.color.defalut_color));
                }
                break;
            case R.id.text_jpg:
                if (premiumLayout.getVisibility() == View.VISIBLE) {
                    premiumLayout.startAnimation(bottomUpAnimation);

                    handler = new Handler();
                    //delay and call the Runnable after delay
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            premiumLayout.clearAnimation();
                            premiumLayout.setVisibility(View.INVISIBLE);
                        }

                    }, 250);

                }
                // JPEG has no gate and leaves saveFormatName unchanged.
                saveFormat = 1;
                saveImage();
                break;
        }
    }




    /**
     * Shows a progress dialog, then after 1 s captures the page afresh and writes it with
     * saveBitmap. On success with the app in front, the share screen opens with the URI as a
     * string extra. If the app has gone to the background in the meantime, the new image is
     * deleted again on a worker thread. In every case the format panel closes, the Save color
     * resets and the dialog is dismissed.
     */
    public void saveImage() {

        progressDialog = ProgressDialog.show(CustomCopies.this, "Please Wait", "Image is saving");

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = getScreenShot();

                saveBitmap(bitmap);

                // A null URI covers every failure in saveBitmap, including a null capture.
                if (savedUri == null) {
                    Toast.makeText(CustomCopies.this, "Something went wrong.", Toast.LENGTH_SHORT).show();
                } else if (!isApplicationSentToBackground(CustomCopies.this)) {
                    Intent intent = new Intent(CustomCopies.this, ShareImage.class);
                    intent.putExtra("imageToShare-uri", savedUri.toString());
                    startActivityForResult(intent, 10);

                }else{
                    File file = new File(savedUri.getPath());
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            String[] fileToScan = new String[]{ savedUri.getPath() };
                            // A content URI is removed through the resolver, and a file URI is
                            // deleted on disk. The path is then passed to the media scanner.
                            if (ContentResolver.SCHEME_CONTENT.equals(savedUri.getScheme())) {
                                getContentResolver().delete(savedUri, null, null);
                            } else if (file.exists())
                                //noinspection ResultOfMethodCallIgnored
                                file.delete();

                            MediaScannerConnection.scanFile(CustomCopies.this, fileToScan, null, null);
                            return null;
                        }
                    }.execute();
                }

                saveFormatLayout.setVisibility(View.INVISIBLE);
                saveButton.setTextColor(getResources().getColor(R.color.defalut_color));

                progressDialog.dismiss();

            }
        }, 1000);
    }

    /**
     * Writes bmp at quality 100 under a name with a random suffix from 0 to 999. From Android 10
     * (Q) it inserts a MediaStore entry under Pictures/PassportPhotoMaker and writes through the
     * resolver. On older versions it writes a file under external storage /PassportPhotoMaker and
     * registers that path. savedUri receives the content URI or the file URI respectively. Every
     * exception is swallowed; a failed write leaves savedUri null, which the caller reports.
     */
    public void saveBitmap(Bitmap bmp) {


        // The suffix runs from 0 to 999; for example, 42 gives a name ending in _42.png for PNG.
        int fileNameSuffix = new Random().nextInt(1000);
        FileOutputStream out = null;
        File f = null;
        savedUri = null;
        try {

            // On Android 10 and later the image goes into the shared Pictures collection through
            // MediaStore, without a direct file path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                switch (saveFormat) {
                    case 2:
                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "PassportPhotoMaker_" + fileNameSuffix + ".png");
                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                        break;
                    case 1:
                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "PassportPhotoMaker_" + fileNameSuffix + ".jpeg");
                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                        break;
                    case 3:
                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "PassportPhotoMaker_" + fileNameSuffix + ".webp");
                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/webp");
                        break;
                }
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/PassportPhotoMaker");

                // insert returns null on failure. requireNonNull then throws, the outer catch
                // swallows the exception and savedUri stays null.
                Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                try {
                    Objects.requireNonNull(imageUri);
                    // Each format is written at quality 100. PNG ignores the quality value because
                    // it is lossless.
                    FileOutputStream fos = (FileOutputStream) resolver.openOutputStream(imageUri);

                    switch (saveFormat) {
                        case 1:
                            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            break;
                        case 2:
                            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            break;
                        case 3:
                            bmp.compress(Bitmap.CompressFormat.WEBP, 100, fos);
                            break;
                    }
                    Objects.requireNonNull(fos).close();
                    // savedUri is assigned only after the stream has closed without an exception.
                    savedUri = imageUri;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }


            } else {
                // Before Android 10, a null or recycled bitmap skips the whole save and leaves
                // savedUri null.
                if (bmp != null && !bmp.isRecycled()){
                    File parent = new File(Environment.getExternalStorageDirectory() + "/PassportPhotoMaker");
                    if(!parent.exists()){
                        parent.mkdirs();
                    }
                    switch (saveFormat) {
                        case 2:
                            f = new File(parent, String.format("%s_%d.png", "PassportPhotoMaker", fileNameSuffix));
                            break;
                        case 1:
                            f = new File(parent, String.format("%s_%d.jpeg", "PassportPhotoMaker", fileNameSuffix));
                            break;
                        case 3:
                            f = new File(parent, String.format("%s_%d.webp", "PassportPhotoMaker", fileNameSuffix));
                            break;
                    }

                    // With only 1000 possible suffixes, a name collision keeps the older file:
                    // the new file gets a time suffix instead.
                    if (f.exists())
                        f = new File(parent, f.getName().replaceFirst("\\.", "_" + System.currentTimeMillis() + "."));
                    // If the chosen file still exists, it is deleted and recreated empty before
                    // writing.
                    if (f.exists())
                        //noinspection ResultOfMethodCallIgnored
                        if (f.delete()) {
                            try {
                                //noinspection ResultOfMethodCallIgnored
                                f.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    try {
                        out = new FileOutputStream(f);

                        switch (saveFormat) {
                            case 1:
                                bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                break;
                            case 2:
                                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                                break;
                            case 3:
                                bmp.compress(Bitmap.CompressFormat.WEBP, 100, out);
                                break;
                        }
                        out.close();

                    } catch (Exception e) {
                        // A failed write returns early with savedUri still null, so nothing is
                        // registered.
                        return;
                    }


                    // Registers the written file with MediaStore by title, MIME type and absolute
                    // path, so it appears in the image collection.
                    ContentValues values = new ContentValues(3);
                    values.put(MediaStore.Images.Media.TITLE, "PassportPhotoMaker");

                    switch (saveFormat) {
                        case 2:
                            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                            break;
                        case 1:
                            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                            break;
                        case 3:
                            values.put(MediaStore.Images.Media.MIME_TYPE, "image/webp");
                            break;
                    }
                    values.put(MediaStore.Images.ImageColumns.DATA, f.getAbsolutePath());

                    // savedUri is set before the insert, so a failing insert, caught below, still
                    // reports the written file as saved.
                    savedUri = Uri.fromFile(f.getAbsoluteFile());
                    this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Asks whether to watch an ad to unlock a format. The dialog cannot be cancelled, so one of
     * its buttons must be used. Yes closes the format panel and, when online with stored consent,
     * shows the save ad or else the general ad; with neither loaded, it requests both and tells
     * the user to try later. No just closes the panel and resets the Save color.
     */
    public void showAddialogbox(String watchVideo) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Watch Ad !!!");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage(" " + watchVideo);
        // set dialog message
        alertDialogBuilder.setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                saveFormatLayout.setVisibility(View.INVISIBLE);
                if (isConnectingToInternet()) {
                    if (AdmobConsent.sharedPreferences_consent != null) {
                        // With consent stored as false, Yes only closes the panel.
                        if (AdmobConsent.sharedPreferences_consent.getBoolean("consent", false)) {
                            if (saveRewardedAd != null) {
                                // Passing this activity as the reward listener sends the reward to
                                // onUserEarnedReward. The save then runs from the ad's dismiss
                                // callback.
                                saveRewardedAd.show(CustomCopies.this, CustomCopies.this);
                                MainUiScreen.mIntersterialAd_showing = true;
                            } else if (rewardedAd != null) {
                                rewardedAd.show(CustomCopies.this, CustomCopies.this);
                                MainUiScreen.mIntersterialAd_showing = true;
                            } else {
                                loadAd();
                                loadAd_save();
                                saveButton.setTextColor(getResources().getColor(R.color.defalut_color));
                                Toast.makeText(CustomCopies.this, "No Ad, Please try later.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        AdmobConsent admobConsent = new AdmobConsent(CustomCopies.this);
                    }
                } else {
                    saveButton.setTextColor(getResources().getColor(R.color.defalut_color));
                    Toast.makeText(CustomCopies.this, "Please connect to internet to watch Ad.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                saveFormatLayout.setVisibility(View.INVISIBLE);
                saveButton.setTextColor(getResources().getColor(R.color.defalut_color));
            }
        });
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Uses the same ad choice as the dialog's Yes button, after sliding out the premium panel.
     * Unlike the dialog, stored consent of false constructs AdmobConsent here, while a missing
     * consent preferences object does nothing.
     */
    public void watchVideo(View v) {

        if (premiumLayout.getVisibility() == View.VISIBLE) {
            premiumLayout.startAnimation(bottomUpAnimation);

            handler = new Handler();
            //delay and call the Runnable after delay
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    premiumLayout.clearAnimation();
                    premiumLayout.setVisibility(View.INVISIBLE);
                }

            }, 250);

        }

        saveFormatLayout.setVisibility(View.INVISIBLE);

        if (isConnectingToInternet()) {
            if (AdmobConsent.sharedPreferences_consent != null) {
                if(AdmobConsent.sharedPreferences_consent.getBoolean("consent",false)){
                    if (saveRewardedAd != null) {
                        saveRewardedAd.show(CustomCopies.this, CustomCopies.this);
                        MainUiScreen.mIntersterialAd_showing = true;
                    }else if (rewardedAd != null) {
                        rewardedAd.show(CustomCopies.this, CustomCopies.this);
                        MainUiScreen.mIntersterialAd_showing = true;
                    } else {
                        loadAd();
                        loadAd_save();
                        saveButton.setTextColor(getResources().getColor(R.color.defalut_color));
                        Toast.makeText(CustomCopies.this, "No Ad, Please try later.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    AdmobConsent admobConsent = new AdmobConsent(CustomCopies.this);
                }
            }
        } else {
            saveButton.setTextColor(getResources().getColor(R.color.defalut_color));
            Toast.makeText(CustomCopies.this, "Please connect to internet to watch Ad.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
        // Unlocks the format named in saveFormatName when the ad grants its reward. The save
        // itself waits for the ad's dismiss callback. Only WebP also hides its lock icon here, and
        // any other name, such as the initial "none", changes nothing.
        switch (saveFormatName) {
            case "png":
                pngAdUnlocked = true;
                break;
            case "webp":
                webpAdUnlocked = true;
                webpLockButton.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resyncs the shared ad flag with the subscription preference each time the screen comes
        // back to the front, for example after a full-screen ad or the subscription screen.
        if (getSubscribeValueFromPref()) {
            MainUiScreen.mIntersterialAd_showing = true;
        } else {
            MainUiScreen.mIntersterialAd_showing = false;
        }

    }
}
