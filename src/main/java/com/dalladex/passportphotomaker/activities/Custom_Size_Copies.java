/*
 * Lays out several copies of one passport photo on a print page whose size the user types in
 * millimetres, centimetres or inches, previews the page as a bitmap, and saves that bitmap to the
 * shared Pictures collection as JPEG, PNG or WebP. Text watchers parse the typed width and height
 * into shared fields. checkForSize turns them into pixels and a column-by-row capacity, and the OK
 * button fills a GridView with the requested copies before a delayed capture of the page layout.
 * Saving runs saveFormat, then saveImage, then saveBitmap, which leaves the result in savedUri for
 * the share screen. PNG and WebP can be gated behind a subscription screen or a rewarded ad, whose
 * callbacks set the unlock flags and resume the save. A static flag on MainUiScreen is kept true
 * while an ad is showing or the user is subscribed.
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
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registered as the reward listener whenever either rewarded ad is shown, so onUserEarnedReward
 * receives the grant for the format held in savefrmt.
 */
public class Custom_Size_Copies extends AppCompatActivity implements OnUserEarnedRewardListener {
    /**
     * Slide-up animation played on the premium panel before it is hidden.
     */
    Animation slideUpAnimation;
    Animation slideDownAnimation;
    Spinner paperSizeSpinner;
    GridView gridView;
    EditText widthInput;
    EditText heightInput;
    EditText copiesInput;
    /**
     * Pixel size of the loaded photo, read once in onCreate. checkForSize compares multiples of
     * these against the page size.
     */
    int imageWidth, imageHeight;
    /**
     * Spinner labels. The selected position is stored in paperUnit, so 0 means mm, 1 means cm and
     * 2 means inch in every unit switch in this class.
     */
    String[] unitNames = {"mm", "cm", "inch"};
    /**
     * The photo decoded in onCreate and handed to the grid adapter.
     */
    Bitmap src;
    /**
     * Panel offering premium or a rewarded ad. It is hidden by cancel, goPremium, watchVideo and
     * the WebP and JPEG choices.
     */
    LinearLayout premiumLayout;
    /**
     * Form with the size inputs. It is swapped for the preview layout once a page has been built.
     */
    RelativeLayout customCopiesLayout;
    RelativeLayout deviceShowLayout;
    ImageView printImageView;
    /**
     * Last capture of the print page, shown in the preview image.
     */
    Bitmap screenShot;
    /**
     * Preference file and key that hold the subscription state.
     */
    public static final String PREF_FILE = "Passport_subscribePref";
    public static final String SUBSCRIBE_KEY = "subscribePassport";
    private Button cancelButton;
    private Button okButton;
    /**
     * Assumed density of 96 pixels per inch, from which the per-unit factors below are derived.
     */
    float screen_dpi = (float) 96;
    /**
     * 96 / 2.54 gives about 37.8 pixels per centimetre.
     */
    float px_per_cm = (float) (screen_dpi / 2.54);
    /**
     * 96 / 25.4 gives about 3.78 pixels per millimetre. checkForSize reads the equal value in
     * px_per_mm_new.
     */
    float px_per_mm = (float) (screen_dpi / 25.4);
    float px_per_mm_new = (float) (screen_dpi / 25.4);
    /**
     * Requested number of copies, parsed by the copies watcher and passed to CustomGrid.
     */
    int copies = 0;
    int count = 0;
    /**
     * Columns times rows that fit, as computed by the latest checkForSize. A value of 0 means not
     * even one copy fits.
     */
    int total_count = 0;
    /**
     * Page cell size in pixels, written by checkForSize. The page is twice this size in each
     * direction.
     */
    float new_width, new_height;
    int total_width = 0;
    int total_height = 0;
    /**
     * Last successfully parsed width and height in the selected unit. Clearing a field does not
     * reset them, since the watchers skip empty text.
     */
    float width, height;
    Button previewButton;
    Button saveButton;
    ProgressDialog pDialog;
    /**
     * Lock icons over PNG and WebP in the chooser. Clicking one is handled the same as choosing
     * its format.
     */
    ImageButton pngLockButton;
    ImageButton webpLockButton;
    /**
     * Second-choice rewarded ad, loaded by loadAd and null between showings.
     */
    RewardedInterstitialAd rewardedAd;
    /**
     * Created during construction on the main thread, so runnables posted to it run on the UI
     * thread and may touch views.
     */
    Handler mHandler = new Handler();
    /**
     * Format awaiting an ad reward: none, png or webp. Both ad dismissal callbacks and
     * onUserEarnedReward switch on it.
     */
    String savefrmt = "none";
    /**
     * Text shown in the watch-ad dialog for the format being unlocked.
     */
    String pendingMessage = "null";
    /**
     * Format chooser opened by the save button.
     */
    RelativeLayout saveFormatLayout;
    RelativeLayout lottieAdLayout;
    /**
     * Unlock flags for the gated formats. Each PNG save clears the PNG flag, so it must be granted
     * again; the WebP flag stays set once granted.
     */
    boolean pngAdUnlocked = false;
    boolean webpAdUnlocked = false;
    /**
     * Location of the last save, set by saveBitmap and null when that save failed.
     */
    Uri savedUri;
    /**
     * Index of the selected unit, matching the positions in unitNames.
     */
    int paperUnit = 0;

    /**
     * Re-checks the already parsed width and height against the limit of the newly selected unit:
     * 500 for mm, 50 for cm, 20 for inch. For example, switching from 300 mm to cm clears the
     * width with a toast, because 300 is greater than 50.
     */
    public AdapterView.OnItemSelectedListener spin = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // Stored before the checks, so the text watchers and checkForSize use the new unit
            // from now on.
            paperUnit = position;

            switch (position) {

                case 0:
                    if (width > 500 && height > 500) {
                        Toast.makeText(Custom_Size_Copies.this, "Please enter width and height less than or equal to 500", Toast.LENGTH_SHORT).show();
                        // Emptying the fields makes the OK button refuse the request until new
                        // sizes are typed.
                        widthInput.setText("");
                        heightInput.setText("");
                    } else if (width > 500) {

                        Toast.makeText(Custom_Size_Copies.this, "Please enter width less than or equal to 500", Toast.LENGTH_SHORT).show();
                        widthInput.setText("");
                    } else if (height > 500) {

                        Toast.makeText(Custom_Size_Copies.this, "Please enter height less than or equal to 500", Toast.LENGTH_SHORT).show();
                        heightInput.setText("");
                    }
                    break;
                case 1:

                    if (width > 50 && height > 50) {
                        Toast.makeText(Custom_Size_Copies.this, "Please enter width and height less than or equal to 50", Toast.LENGTH_SHORT).show();
                        widthInput.setText("");
                        heightInput.setText("");
                    } else if (width > 50) {

                        Toast.makeText(Custom_Size_Copies.this, "Please enter width less than or equal to 50", Toast.LENGTH_SHORT).show();
                        widthInput.setText("");
                    } else if (height > 50) {

                        Toast.makeText(Custom_Size_Copies.this, "Please enter height less than or equal to 50", Toast.LENGTH_SHORT).show();
                        heightInput.setText("");
                    }
                    break;
                case 2:

                    if (width > 20 && height > 20) {
                        Toast.makeText(Custom_Size_Copies.this, "Please enter width and height less than or equal to 20", Toast.LENGTH_SHORT).show();
                        widthInput.setText("");
                        heightInput.setText("");
                    } else if (width > 20) {

                        Toast.makeText(Custom_Size_Copies.this, "Please enter width less than or equal to 20", Toast.LENGTH_SHORT).show();
                        widthInput.setText("");
                    } else if (height > 20) {

                        Toast.makeText(Custom_Size_Copies.this, "Please enter height less than or equal to 20", Toast.LENGTH_SHORT).show();
                        heightInput.setText("");
                    }
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    /**
     * Subscription state lives in its own preference file, read through the application context.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    /**
     * Returns false when the key has never been written.
     */
    private boolean getSubscribeValueFromPref() {
        SharedPreferences preferences = getPreferenceObject();
        return preferences.getBoolean(SUBSCRIBE_KEY, false);
    }

    /**
     * Captures the print page and keeps the result in screenShot for the preview. The field
     * becomes null when the capture fails.
     */
    public void Screenshort() {


        Bitmap bitmap = getScreenShot();


        screenShot = bitmap;

    }

    /**
     * Click handler for the premium panel's cancel control. It plays the slide-up animation and
     * hides the panel 250 ms later, so the animation can run before the view disappears.
     */
    public void cancel(View v) {
        premiumLayout.startAnimation(slideUpAnimation);
        // A new handler is made here, as in the other panel handlers, replacing the instance held
        // in the field.
        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                premiumLayout.clearAnimation();
                premiumLayout.setVisibility(View.INVISIBLE);
            }
        }, 250);
    }

    /**
     * Turns the typed width and height into a page cell size in pixels for paperUnit, then counts
     * how many copies of the photo fit on a page twice that size. As side effects it sets the
     * grid's column count and total_count. Example in mm: 50 × 40 mm gives 188 × 151 px cells and
     * a 376 × 302 px page. A 100 × 120 px photo then fits 3 columns and 2 rows, so total_count is
     * 6.
     */
    public void checkForSize() {


        // The counters restart on every call, so an earlier, larger page cannot leave its result
        // behind.
        count = 0;
        total_count = 0;
        int count1 = 0;
        int count2 = 0;


        switch (paperUnit) {


            case 0:


                // Millimetres are multiplied by about 3.78 and cut to whole pixels: 50 mm gives
                // 188.97, stored as 188.
                new_width = (int) (width * px_per_mm_new);
                new_height = (int) (height * px_per_mm_new);

                break;

            case 1:

                // Centimetres are converted to millimetres first and are not truncated: 5 cm gives
                // 5 × 10 × 3.78, about 188.98 px.
                new_width = width * 10 * px_per_mm_new;
                new_height = height * 10 * px_per_mm_new;

                break;

            case 2:

                // Inches become millimetres, are cut to whole millimetres, and are raised by one
                // before the pixel conversion. For example, 2 inch is 50.8 mm, which becomes 51 mm
                // and about 192.76 px.
                new_width = width * 25.4f;
                new_height = height * 25.4f;
                System.out.println("########## new_width1 " + new_width);
                System.out.println("########## new_height1 " + new_height);

                new_width = ((int) new_width + 1) * px_per_mm_new;
                new_height = ((int) new_height + 1) * px_per_mm_new;

                break;


        }


        // The page is double the cell size. The OK handler sizes the grid with the same doubled
        // values, so the count matches what the grid can show.
        float paper_width = 2 * new_width;
        float paper_height = 2 * new_height;

        System.out.println("########## paper_width " + paper_width);
        System.out.println("########## new_width " + new_width);

        System.out.println("########## new_height " + new_height);


        // Counts columns by widening a row of photos until it passes the page width. The loop
        // stops at 39 columns. A photo wider than the page gives 0 columns and so a total_count of
        // 0.
        for (int i = 1; i < 40; i++) {
            total_width = imageWidth * i;
            System.out.println("########## total_width " + total_width);
            System.out.println("########## i " + i);
            if (total_width <= paper_width) {
                count1 += 1;
            } else {
                break;
            }

        }

        System.out.println("############### count " + count1);
        // Applied even when the count is 0 or when the OK button later refuses the request.
        gridView.setNumColumns(count1);


        // Rows are counted the same way against the page height, also capped at 39.
        for (int j = 1; j < 40; j++) {
            total_height = imageHeight * j;


            System.out.println("########## total_height " + total_height);
            System.out.println("########## i " + j);

            if (total_height <= paper_height) {
                count2 += 1;
            } else {
                break;
            }

        }
        // At most 39 × 39 = 1521. The copies watcher still refuses more than 100.
        total_count = count1 * count2;
        System.out.println("############### count1 " + count2);
        System.out.println("@@@@@@@@@@@@ total_count " + total_count);


    }

    /**
     * Draws the print page layout into a new ARGB bitmap of its measured size. Bitmap.createBitmap
     * throws for a zero width or height, so a page that has not been measured yet lands in the
     * catch and the method returns null. A missing view does the same.
     */
    public Bitmap getScreenShot() {
        View screenView = null;
        Bitmap image = null;

        try {
            screenView = (RelativeLayout) findViewById(R.id.PrintPage_layout);

            image = Bitmap.createBitmap(screenView.getMeasuredWidth(),
                    screenView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(image);
            // Drawing the view onto this canvas renders it and all its children into the bitmap
            // without showing anything on screen.
            screenView.draw(canvas);


        } catch (Exception e) {
            Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());


        }
        return image;

    }

    /**
     * Closes the premium panel the same way as cancel, then opens the subscription screen with
     * request code 10. onActivityResult handles the return whatever the code.
     */
    public void goPremium(View v) {
        premiumLayout.startAnimation(slideUpAnimation);
        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                premiumLayout.clearAnimation();
                premiumLayout.setVisibility(View.INVISIBLE);

            }
        }, 250);

        Intent intent = new Intent(this, SubscriptionActivity.class);
        startActivityForResult(intent, 10);
        // The format chooser is hidden and the save button's colour reset, as after a finished
        // save.
        saveFormatLayout.setVisibility(View.INVISIBLE);
        saveButton.setTextColor(getResources().getColor(R.color.defalut_color));
    }

    /**
     * True only when this app's process is not in the foreground. Any exception gives false, and
     * the caller then treats the app as in the foreground.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        try {
            ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
            // Fills processInfo with the importance of this process. Anything other than
            // IMPORTANCE_FOREGROUND, including a visible but not foreground state, counts as
            // background.
            ActivityManager.getMyMemoryState(processInfo);
            if (processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * True when any network the system reports is in the CONNECTED state. A missing service or
     * network list gives false.
     */
    public Boolean isConnectingToInternet() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] networks = cm.getAllNetworkInfo();
            if (networks != null) {
                for (int i = 0; i < networks.length; i++) {
                    if (networks[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Loads the rewarded interstitial used as the second choice when a save ad is requested. Its
     * callbacks keep the shared ad flag in step with the screen. On dismissal they resume a
     * pending save and request the next ad.
     */
    public void loadAd() {
        RewardedInterstitialAd.load(
                this, getString(R.string.rewarded_ad1),
                new AdRequest.Builder().build(),
                new RewardedInterstitialAdLoadCallback() {
                    public void onAdLoaded(RewardedInterstitialAd rewardedInterstitialAd) {
                        // Kept in a field so showAddialogbox and watchVideo can show it. It is
                        // null until loaded, and again after each dismissal.
                        rewardedAd = rewardedInterstitialAd;
                        Log.e("TAG", "onAdLoaded");

                        rewardedAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdShowedFullScreenContent() {

                                        // Raised while the ad covers the screen and lowered again
                                        // on dismissal.
                                        MainUiScreen.mIntersterialAd_showing = true;
                                        Log.i("TAG", "onAdShowedFullScreenContent");
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when ad fails to show.
                                        Log.i("TAG", "onAdFailedToShowFullScreenContent");
                                    }

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        MainUiScreen.mIntersterialAd_showing = false;
                                        Log.i("TAG", "onAdDismissedFullScreenContent");
                                        // Completes the save that was waiting for this ad. A
                                        // format is saved only when onUserEarnedReward has set its
                                        // flag, so closing the ad without a reward saves nothing.
                                        switch (savefrmt) {

                                            case "webp":
                                                if (webpAdUnlocked) {
                                                    saveImage();
                                                }
                                                break;

                                            case "png":
                                                if (pngAdUnlocked) {
                                                    // PNG unlocks one save only, so the flag is cleared
                                                    // before saving.
                                                    pngAdUnlocked = false;
                                                    saveImage();
                                                }
                                                break;


                                        }

                                        // A rewarded ad object is used for one showing, so the
                                        // reference is dropped and a new ad requested at once.
                                        rewardedAd = null;
                                        loadAd();


                                    }
                                });
                    }

                    // Failures are only logged. rewardedAd stays null, so callers fall back to the
                    // other ad or report that none is available.
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.e("TAG", "onAdFailedToLoad");
                    }
                });
    }
    /**
     * Preferred ad for unlocking a save. It is tried before rewardedAd.
     */
    RewardedInterstitialAd ad_save;
    /**
     * Same flow as loadAd but with a separate ad unit, so two rewarded ads can be ready at once.
     */
    public void loadAd_save() {
        RewardedInterstitialAd.load(
                this, getString(R.string.rewarded_ad_save),
                new AdRequest.Builder().build(),
                new RewardedInterstitialAdLoadCallback() {
                    public void onAdLoaded(RewardedInterstitialAd rewardedInterstitialAd) {

                        ad_save = rewardedInterstitialAd;
                        Log.e("TAG", "onAdLoaded");

                        ad_save.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when ad is shown.
                                        Log.i("TAG", "onAdShowedFullScreenContent");
                                        MainUiScreen.mIntersterialAd_showing = true;
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when ad fails to show.
                                        Log.i("TAG", "onAdFailedToShowFullScreenContent");
                                    }

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when ad is dismissed.


                                        Log.i("TAG", "onAdDismissedFullScreenContent");
                                        MainUiScreen.mIntersterialAd_showing = false;
                                        switch (savefrmt) {

                                            case "webp":
                                                if (webpAdUnlocked) {
                                                    saveImage();
                                                }
                                                break;

                                            case "png":
                                                if (pngAdUnlocked) {
                                                    pngAdUnlocked = false;
                                                    saveImage();
                                                }
                                                break;


                                        }

                                        // Dropped and reloaded after each showing, as in loadAd.
                                        ad_save = null;
                                        loadAd_save();


                                    }
                                });
                    }

                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.e("TAG", "onAdFailedToLoad");
                    }
                });

    }

    /**
     * Preloads a full-screen interstitial into the application-wide slot that onCreate reads when
     * the screen opens.
     */
    public void loadAdmobFullScreenAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.fullscreen_ad), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {

                        MyApplicationClass.interstitialAd_admob = interstitialAd;


                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // A failed load clears the slot, so onCreate will not try to show an old
                        // ad.
                        MyApplicationClass.interstitialAd_admob = null;

                    }
                });

    }

    /**
     * Runs when the subscription or share screen returns; the request and result codes are not
     * checked. A subscriber raises the shared ad flag.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getSubscribeValueFromPref()) {
            MainUiScreen.mIntersterialAd_showing = true;
            pngLockButton.setVisibility(View.GONE);
            webpLockButton.setVisibility(View.GONE);
            pngAdUnlocked = true;
            webpAdUnlocked = true;
        } else {
            MainUiScreen.mIntersterialAd_showing = false;
        }
        // These lines run after either branch, so returning here unlocks PNG and WebP whatever the
        // subscription state.
        pngLockButton.setVisibility(View.GONE);
        webpLockButton.setVisibility(View.GONE);
        pngAdUnlocked = true;
        webpAdUnlocked = true;
    }

    @Override
    public void onBackPressed() {
        // Reports a normal finish to the calling activity before the default back handling closes
        // this screen.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    /**
     * Builds the screen. It sets a full-screen window, finds the views, runs the consent and ad
     * start-up, and loads the photo passed in by the caller. It then attaches the listeners that
     * drive checkForSize, the grid preview and the save chooser.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_custom_size_copies);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        SharedPreferences sharedPreferences = getSharedPreferences(
                "Passport", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.bottom_up
        );
        slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.up_bottom
        );
        premiumLayout = (LinearLayout) findViewById(R.id.linear_premium);
        customCopiesLayout = (RelativeLayout) findViewById(R.id.rel_customCopies);
        widthInput = (EditText) findViewById(R.id.editText_width);
        heightInput = (EditText) findViewById(R.id.editText_height);
        copiesInput = (EditText) findViewById(R.id.editText_copies);
        paperSizeSpinner = (Spinner) findViewById(R.id.spinner_paperSize);
        gridView = (GridView) findViewById(R.id.grid_view);
        cancelButton = (Button) findViewById(R.id.cancel);
        okButton = (Button) findViewById(R.id.ok);
        pngLockButton = (ImageButton) findViewById(R.id.png_lock);
        webpLockButton = (ImageButton) findViewById(R.id.webp_lock);
        cancelButton = (Button) findViewById(R.id.cancel);
        okButton = (Button) findViewById(R.id.ok);
        previewButton = (Button) findViewById(R.id.Preview);
        saveButton = (Button) findViewById(R.id.save);
        deviceShowLayout = (RelativeLayout) findViewById(R.id.device_show_layout);
        printImageView = (ImageView) findViewById(R.id.printshow_image);
        // The preview area stays hidden until the OK button has built a page.
        deviceShowLayout.setVisibility(View.INVISIBLE);
        saveFormatLayout = (RelativeLayout) findViewById(R.id.linear_saveformat);

        // Subscribers see no entry ad. Otherwise an interstitial is shown only with stored
        // consent. When no consent preferences exist yet, AdmobConsent is created to obtain them.
        if (getSubscribeValueFromPref()) {
            MainUiScreen.mIntersterialAd_showing = true;

        } else if (AdmobConsent.sharedPreferences_consent != null) {
            if (AdmobConsent.sharedPreferences_consent.getBoolean("consent", false)) {
                MainUiScreen.mIntersterialAd_showing = false;
                // Overlay shown while the entry ad is about to appear.
                lottieAdLayout = (RelativeLayout) findViewById(R.id.rel_lottie_ad);
                if (!isApplicationSentToBackground(this)) {
                    try {
                        lottieAdLayout.setVisibility(View.VISIBLE);
                        // An interstitial preloaded elsewhere in the app is shown after 2 seconds,
                        // and only if the app is still in the foreground by then. The overlay is
                        // hidden either way.
                        if (MyApplicationClass.interstitialAd_admob != null) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isApplicationSentToBackground(Custom_Size_Copies.this)) {
                                        MyApplicationClass.interstitialAd_admob.show(Custom_Size_Copies.this);
                                        MainUiScreen.mIntersterialAd_showing = true;
                                    }
                                    lottieAdLayout.setVisibility(View.INVISIBLE);
                                }
                            }, 2000);
                            // The callback is attached at once, before the delayed show, so both
                            // dismissal and failure hide the overlay and preload the next ad.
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

                                    Log.d("TAG", "The ad was shown.");
                                    MainUiScreen.mIntersterialAd_showing = true;
                                }
                            });
                        } else {
                            // No ad is ready, so the overlay is removed and an ad is loaded for a
                            // later visit.
                            lottieAdLayout.setVisibility(View.INVISIBLE);
                            loadAdmobFullScreenAd();
                        }

                    } catch (Exception e) {
                        // Any exception on this path only removes the overlay, and the screen
                        // carries on without an ad.
                        lottieAdLayout.setVisibility(View.INVISIBLE);

                    }
                }
            }
        } else {
            new AdmobConsent(this);
        }

        // Rewarded ads are loaded only for users who are not subscribed and have consented. The
        // SDK is initialised first, and both ads are requested once it reports completion.
        if (getSubscribeValueFromPref()) {
            MainUiScreen.mIntersterialAd_showing = true;
            pngLockButton.setVisibility(View.GONE);
            webpLockButton.setVisibility(View.GONE);
            pngAdUnlocked = true;
            webpAdUnlocked = true;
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
                new AdmobConsent(this);

            }
        }


        // Both formats are unlocked and their lock icons hidden here for every user, after the
        // checks above.
        pngLockButton.setVisibility(View.GONE);
        webpLockButton.setVisibility(View.GONE);
        pngAdUnlocked = true;
        webpAdUnlocked = true;


        // The caller passes a directory in the SingleImage extra, and the photo is read from
        // temp_img.png inside it.
        String path = getIntent().getStringExtra("SingleImage");

        try {
            File f = new File(path, "temp_img.png");

            FileInputStream fis = new FileInputStream(f);


            src = BitmapFactory.decodeStream(fis);
            fis.close();
            // Scaled to its own width and height, so the pixel size is unchanged.
            src = Bitmap.createScaledBitmap(src, src.getWidth(), src.getHeight(), true);

        } catch (IOException e) {
            e.printStackTrace();
        }
        // These are the photo's pixel dimensions, which checkForSize measures against the page.
        imageWidth = src.getWidth();
        imageHeight = src.getHeight();

        System.out.println("i_w" + imageWidth + "" + "i_h" + imageHeight);


        final int screenWidth = getResources().getDisplayMetrics().widthPixels;


        // The spinner lists unitNames, and its listener stores the chosen position in paperUnit.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, unitNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        paperSizeSpinner.setAdapter(adapter);

        paperSizeSpinner.setOnItemSelectedListener(spin);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepts only when both sizes and copies are filled in, both parsed sizes are at
                // least 2, and copies is at least 1. checkForSize then runs again, so the capacity
                // reflects the current unit and sizes.
                if (!heightInput.getText().toString().equals("") && !widthInput.getText().toString().equals("") && !(width < 2) && !(height < 2) && !copiesInput.getText().toString().equalsIgnoreCase("") && copies >= 1) {


                    checkForSize();


                    if (total_count > 0 && copies <= total_count) {

                        // The progress dialog stays up until the delayed capture below finishes or
                        // fails.
                        pDialog = ProgressDialog.show(Custom_Size_Copies.this, "Please wait", "creating the copies");
                        gridView = (GridView) findViewById(R.id.grid_view);

                        // The grid is sized to the same doubled page that checkForSize counted
                        // against.
                        gridView.getLayoutParams().width = (int) (2 * new_width);

                        gridView.getLayoutParams().height = (int) (2 * new_height);

                        try {
                            System.out.println("@@@@@@@@@@@@@@@@ crashed");
                            // CustomGrid receives the copy count, the cell layout and the photo.
                            CustomGrid adapter = new CustomGrid(Custom_Size_Copies.this, copies, R.layout.grid_one_image, src);
                            gridView.setAdapter(adapter);
                            System.out.println("@@@@@@@@@@@@@@@@ crashed1");
                            mHandler = new Handler();
                            // The capture waits 2 seconds so the grid can lay out and draw its
                            // cells, then replaces the form with the preview. Any failure here
                            // closes the screen.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Screenshort();
                                        printImageView.setImageBitmap(screenShot);
                                        customCopiesLayout.setVisibility(View.INVISIBLE);
                                        deviceShowLayout.setVisibility(View.VISIBLE);
                                        previewButton.setTextColor(getResources().getColor(R.color.selected_color));
                                        pDialog.dismiss();
                                    } catch (Exception e) {
                                        pDialog.dismiss();
                                        Toast.makeText(Custom_Size_Copies.this, "Something went wrong.", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                }
                            }, 2000);
                        } catch (Exception e) {
                            pDialog.dismiss();
                            Toast.makeText(Custom_Size_Copies.this, "Something went wrong.", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else if (total_count <= 0) {

                        widthInput.setText("");
                        heightInput.setText("");
                        Toast.makeText(Custom_Size_Copies.this, "Unable to create copies with the specified width and height.", Toast.LENGTH_LONG).show();
                    } else if (copies > total_count) {

                        copiesInput.setText("");
                        if (total_count == 1) {
                            Toast.makeText(Custom_Size_Copies.this, "you can create only one copy.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(Custom_Size_Copies.this, "Please select copies in between 1 to " + total_count, Toast.LENGTH_SHORT).show();
                        }
                    }

                } else if (!heightInput.getText().toString().equals("") && !widthInput.getText().toString().equals("") && !copiesInput.getText().toString().equalsIgnoreCase("")) {
                    if (width < 2 || height < 2 || copies < 1) {

                        Toast.makeText(Custom_Size_Copies.this, "Please enter valid dimensions", Toast.LENGTH_SHORT).show();
                        widthInput.setText("");
                        heightInput.setText("");

                    } else {
                        Toast.makeText(Custom_Size_Copies.this, "Please enter atleast one copy", Toast.LENGTH_SHORT).show();

                    }
                } else {
                    Toast.makeText(Custom_Size_Copies.this, "Please enter all details", Toast.LENGTH_SHORT).show();

                }
                // Hides the keyboard after every press, whatever the outcome.
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);

                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
        // Clears the hint on touch. Returning false lets the field handle the touch as usual.
        widthInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                widthInput.setHint("");

                return false;
            }
        });
        // Restores the hint when focus leaves the field.
        widthInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    widthInput.setHint("Width");
                }
            }
        });
        // Limits typed width to about three digits and one decimal; see DecimalDigitsInputFilter
        // for how the lag works.
        widthInput.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(3, 1)});
        widthInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Parses width on every change and enforces the range for the current unit: at
                // least 1, and at most 500 mm, 50 cm or 20 inch. Out-of-range text is cleared,
                // which calls this method again with empty text that it ignores.
                if (!widthInput.getText().toString().equals("")) {
                    // A leading dot is refused outright rather than read as a fraction.
                    if (widthInput.getText().toString().startsWith(".")) {
                        Toast.makeText(Custom_Size_Copies.this, "Please enter valid width", Toast.LENGTH_SHORT).show();
                        widthInput.setText("");
                    } else {
                        try {
                            width = Float.parseFloat(widthInput.getText().toString());

                        } catch (Exception e) {
                            Toast.makeText(Custom_Size_Copies.this, "Please enter valid width", Toast.LENGTH_SHORT).show();
                            // A parse failure leaves width at its previous value.
                            return;
                        }
                        if (width < 1) {
                            Toast.makeText(Custom_Size_Copies.this, "Please enter valid", Toast.LENGTH_SHORT).show();
                            widthInput.setText("");
                        } else {
                            switch (paperUnit) {
                                case 0:
                                    if (width > 500) {

                                        Toast.makeText(Custom_Size_Copies.this, "Please enter width less than or equal to 500", Toast.LENGTH_SHORT).show();
                                        widthInput.setText("");
                                    }

                                    break;
                                case 1:
                                    if (width > 50) {

                                        Toast.makeText(Custom_Size_Copies.this, "Please enter width less than or equal to 50", Toast.LENGTH_SHORT).show();
                                        widthInput.setText("");
                                    }

                                    break;
                                case 2:
                                    if (width > 20) {

                                        Toast.makeText(Custom_Size_Copies.this, "Please enter width less than or equal to 20", Toast.LENGTH_SHORT).show();
                                        widthInput.setText("");
                                    }

                                    break;
                            }
                        }
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        heightInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                heightInput.setHint("");

                return false;
            }
        });
        heightInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    heightInput.setHint("Height");
                }
            }
        });
        heightInput.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(3, 1)});
        // Mirrors the width watcher for height, with the same limits per unit and the same
        // re-entry on clearing.
        heightInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!heightInput.getText().toString().equals("")) {
                    if (heightInput.getText().toString().startsWith(".")) {
                        Toast.makeText(Custom_Size_Copies.this, "Please enter valid height", Toast.LENGTH_SHORT).show();
                        heightInput.setText("");
                    } else {
                        try {
                            height = Float.parseFloat(heightInput.getText().toString());

                        } catch (Exception e) {
                            Toast.makeText(Custom_Size_Copies.this, "Please enter valid height", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (height < 1) {
                            Toast.makeText(Custom_Size_Copies.this, "Please enter valid height", Toast.LENGTH_SHORT).show();
                            heightInput.setText("");
                        } else {
                            switch (paperUnit) {
                                case 0:
                                    if (height > 500) {

                                        Toast.makeText(Custom_Size_Copies.this, "Please enter height less than or equal to 500", Toast.LENGTH_SHORT).show();
                                        heightInput.setText("");
                                    }

                                    break;
                                case 1:
                                    if (height > 50) {

                                        Toast.makeText(Custom_Size_Copies.this, "Please enter height less than or equal to 50", Toast.LENGTH_SHORT).show();
                                        heightInput.setText("");
                                    }

                                    break;
                                case 2:
                                    if (height > 20) {

                                        Toast.makeText(Custom_Size_Copies.this, "Please enter height less than or equal to 20", Toast.LENGTH_SHORT).show();
                                        heightInput.setText("");
                                    }

                                    break;
                            }
                        }
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Checks the copy count on every edit. checkForSize runs first so total_count matches the
        // current sizes and unit. The count is then tested in this order: fits, nothing fits, too
        // many for the page, over 100, under 1.
        copiesInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (!copiesInput.getText().toString().equals("")) {
                    if (copiesInput.getText().toString().startsWith(".")) {
                        Toast.makeText(Custom_Size_Copies.this, "Please enter valid copies.", Toast.LENGTH_SHORT).show();
                        copiesInput.setText("");
                    } else {

                        checkForSize();
                        try {
                            copies = Integer.parseInt(copiesInput.getText().toString());
                        } catch (NumberFormatException e) {
                            // A number past int's range (or a trailing dot) is over the maximum.
                            copies = Integer.MAX_VALUE;
                        }

                        // Example: with total_count 6, 4 copies pass silently, and 8 copies clear
                        // the field and ask for 1 to 6. With total_count 200, 150 copies hit the
                        // 100 limit instead.
                        if (total_count > 0 && copies > 0 && copies <= 100 && copies <= total_count) {
                            // valid number of copies, nothing to report
                        } else if (total_count <= 0) {

                            widthInput.setText("");
                            heightInput.setText("");
                            Toast.makeText(Custom_Size_Copies.this, "Unable to create copies with the specified width and height.", Toast.LENGTH_LONG).show();
                        } else if (copies > 0 && copies <= 100 && copies > total_count) {
                            copiesInput.setText("");
                            if (total_count == 1) {
                                Toast.makeText(Custom_Size_Copies.this, "you can create only one copy.", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(Custom_Size_Copies.this, "Please select copies in between 1 to " + total_count, Toast.LENGTH_SHORT).show();
                            }
                        } else if (copies > 0 && copies > 100) {
                            Toast.makeText(Custom_Size_Copies.this, "Maximum is 100 copies.", Toast.LENGTH_SHORT).show();
                            copiesInput.setText("");
                        } else if (copies <= 0) {
                            Toast.makeText(Custom_Size_Copies.this, "Please enter atleast one copy", Toast.LENGTH_SHORT).show();
                            copiesInput.setText("");
                        }
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Toggles the format chooser. Showing it highlights the save button, and hiding it resets
        // the colour 300 ms later.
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

    /**
     * Brings the shared ad flag back in line with the subscription state each time the screen
     * returns to the front, since ad callbacks may have changed it.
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
     * Called by the rewarded ad when it grants the reward. It sets the unlock flag for the format
     * in savefrmt, and the ad's dismissal callback then performs the save. Any other value of
     * savefrmt grants nothing.
     */
    @Override
    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {

        switch (savefrmt) {
            case "png":
                pngAdUnlocked = true;


                break;

            case "webp":
                webpAdUnlocked = true;
                // Only WebP hides its lock icon here.
                webpLockButton.setVisibility(View.INVISIBLE);


                break;
        }


    }

    /**
     * Writes the bitmap in the format held in selectedFormat (1 JPEG, 2 PNG, 3 WebP) under
     * Pictures/PassportPhotoMaker and records its location in savedUri. Any other value gives no
     * name or type. Exceptions are swallowed and leave savedUri null.
     */
    public void saveBitmap(final Bitmap bitmap) {


        // A random number from 0 to 999 goes into the file name, so names can repeat across saves.
        Random rand = new Random();
        int nu = rand.nextInt(1000);
        // Reset first, so saveImage sees any early exit or exception as a failed save.
        savedUri = null;


        try {
            // From Android 10 on, the image is written through MediaStore with a relative path.
            // Older versions write a file directly to external storage and then register it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                //scoped storage
                ContentResolver contentResolver = getContentResolver();
                ContentValues contentValues = new ContentValues();

                switch (this.selectedFormat) {

                    case 1:
                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "PassportPhotoMaker" + "_" + nu + ".jpeg");                                    //change extension according to file format
                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                        break;
                    case 2:
                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "PassportPhotoMaker" + "_" + nu + ".png");                                    //change extension according to file format
                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                        break;


                    case 3:
                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "PassportPhotoMaker" + "_" + nu + ".webp");                                    //change extension according to file format
                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/webp");
                        break;

                }


                //for scoped storage APIs 29+
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + "PassportPhotoMaker");
                // insert returns null when the row cannot be created. requireNonNull then throws,
                // the outer catch takes it, and savedUri stays null.
                Uri Insert_uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                try {
                    FileOutputStream fos = (FileOutputStream) contentResolver.openOutputStream(Objects.requireNonNull(Insert_uri));




                    // Quality 100 is passed to every format; PNG is lossless and ignores it.
                    switch (this.selectedFormat) {

                        case 1:
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, (fos));
                            break;
                        case 2:

                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, (fos));
                            break;


                        case 3:

                            bitmap.compress(Bitmap.CompressFormat.WEBP, 100, (fos));
                            break;


                    }

                    Objects.requireNonNull(fos).close();
                    // savedUri is set only after the stream closes, so a failed write leaves it
                    // null.
                    savedUri = Insert_uri;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

            } else {
                //Old Scoped storage implementation
                File file = null;
                // A null or recycled bitmap skips the save, leaving savedUri null.
                if (bitmap != null && bitmap.isRecycled() == false) {

                    // Saved into a PassportPhotoMaker folder at the root of external storage,
                    // created if missing.
                    File myDir = new File(Environment.getExternalStorageDirectory() +
                            "/PassportPhotoMaker");
                    if (!myDir.exists()) {
                        myDir.mkdirs();
                    }

                    // A selectedFormat of 0 or 4 leaves file null, and the next call on it throws
                    // into the outer catch.
                    switch (this.selectedFormat) {

                        case 1:
                            file = new File(myDir, String.format("%s_%d.jpeg",
                                    "PassportPhotoMaker", nu)); 						//change extension according to file format
                            break;
                        case 2:

                            file = new File(myDir, String.format("%s_%d.png",
                                    "PassportPhotoMaker", nu)); 						//change extension according to file format
                            break;
                        case 3:
                            file = new File(myDir, String.format("%s_%d.webp",
                                    "PassportPhotoMaker", nu)); 						//change extension according to file format
                            break;

                    }


                    // A file with the same random name is kept, and the new image gets a time
                    // suffix instead.
                    if (file.exists())
                        file = new File(myDir, file.getName().replaceFirst("\\.", "_" + System.currentTimeMillis() + "."));
                    // The timestamped name normally does not exist yet. If it does, the file is
                    // deleted and recreated empty before the write.
                    if (file.exists()) {
                        if (file.delete()) {
                            try {
                                file.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    try {
                        FileOutputStream fos = new FileOutputStream(file);

                        switch (this.selectedFormat) {

                            case 1:
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, (fos));
                                break;
                            case 2:

                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, (fos));
                                break;


                            case 3:

                                bitmap.compress(Bitmap.CompressFormat.WEBP, 100, (fos));
                                break;


                        }
                        fos.close();

                    } catch (Exception e) {
                        // A failed write returns without registering the file, leaving savedUri
                        // null.
                        return;
                    }

                    //to get the image from gallery
                    ContentValues values = new ContentValues(3);
                    // The file is registered with MediaStore by its absolute path so gallery apps
                    // list it. savedUri keeps a file URI, not the content URI this insert returns.
                    values.put(MediaStore.Images.Media.TITLE, "PassportPhotoMaker");

                    switch (this.selectedFormat) {

                        case 1:
                            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                            break;
                        case 2:

                            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                            break;

                        case 3:

                            values.put(MediaStore.Images.Media.MIME_TYPE, "image/webp");
                            break;


                    }

                    values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
                    savedUri = Uri.fromFile(file.getAbsoluteFile());
                    this.getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
            }


        } catch (Exception e) {
        }
    }


    /**
     * Format chosen in the chooser: 1 JPEG, 2 PNG, 3 WebP, 4 PDF. It stays 0 until a choice is
     * made.
     */
    int selectedFormat = 0;

    /**
     * Click handler for the format chooser. It sets selectedFormat and starts a save if that
     * format may be used: JPEG always, PNG when pngAdUnlocked is set, and WebP when webpAdUnlocked
     * is set. PDF only records the choice.
     */
    public void saveFormat(View v) {
        switch (v.getId()) {

            case R.id.png_lock:
            case R.id.rel_png:
                this.selectedFormat = 2;
                savefrmt = "png";

                // A PNG save uses up the unlock. Without it, the subscription screen opens, and
                // onActivityResult grants the unlock on return.
                if (pngAdUnlocked) {
                    pngAdUnlocked = false;
                    saveImage();
                } else {
                    pendingMessage = "Watch Ad to save in png format";
                    Intent intent = new Intent(this, SubscriptionActivity.class);
                    startActivityForResult(intent, 10);

                    saveFormatLayout.setVisibility(View.INVISIBLE);
                    saveButton.setTextColor(getResources().getColor(R.color.defalut_color));

                }

                break;

            case R.id.rel_webp:
            case R.id.webp_lock:
                // Closes the premium panel first if it is open, with the same 250 ms delay as
                // cancel.
                if (premiumLayout.getVisibility() == View.VISIBLE) {
                    premiumLayout.startAnimation(slideUpAnimation);
                    mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            premiumLayout.clearAnimation();
                            premiumLayout.setVisibility(View.INVISIBLE);
                        }
                    }, 250);

                }
                this.selectedFormat = 3;
                savefrmt = "webp";
                // WebP stays unlocked once granted. Otherwise the watch-ad dialog offers to earn
                // it.
                if (webpAdUnlocked) {
                    saveImage();
                } else {
                    pendingMessage = "Watch Ad to save in webp format";
                    showAddialogbox(pendingMessage);
                }

                break;

            case R.id.text_jpg:
                if (premiumLayout.getVisibility() == View.VISIBLE) {
                    premiumLayout.startAnimation(slideUpAnimation);
                    mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            premiumLayout.clearAnimation();
                            premiumLayout.setVisibility(View.INVISIBLE);
                        }
                    }, 250);

                }
                this.selectedFormat = 1;

                // JPEG needs no unlock.
                saveImage();
                break;

            case R.id.text_pdf:
                // Only records the choice; no save starts for this format.
                this.selectedFormat = 4;
                break;
        }
    }

    /**
     * Shows a progress dialog, then 1 second later on the main thread captures the print page,
     * writes it through saveBitmap, and opens the share screen with the result.
     */
    public void saveImage() {

        pDialog = ProgressDialog.show(Custom_Size_Copies.this, "Please Wait", "Image is saving");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = getScreenShot();

                Custom_Size_Copies.this.saveBitmap(bitmap);

                // A null savedUri means saveBitmap failed, which includes the case where the
                // capture returned null.
                if (savedUri == null) {
                    Toast.makeText(Custom_Size_Copies.this, "Something went wrong.", Toast.LENGTH_SHORT).show();
                } else if (!isApplicationSentToBackground(Custom_Size_Copies.this)) {
                    Intent mainIntent = new Intent(Custom_Size_Copies.this, ShareImage.class);
                    mainIntent.putExtra("imageToShare-uri", savedUri.toString());
                    startActivityForResult(mainIntent, 10);
                }
                else {
                    // If the app went to the background in the meantime, the new image is deleted
                    // off the main thread. A content URI is deleted through the resolver and a
                    // file path by File.delete, and the path is then rescanned so the media index
                    // drops it.
                    final File a = new File(savedUri.getPath());

                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... unused) {

                            String path = savedUri.getPath();
                            if (ContentResolver.SCHEME_CONTENT.equals(savedUri.getScheme())) {
                                getContentResolver().delete(savedUri, null, null);
                            } else if (a.exists())
                                a.delete();

                            MediaScannerConnection.scanFile(Custom_Size_Copies.this, new String[]{
                                    path
                            }, null, null);

                            return (null);
                        }

                    }.execute();
                }

                // Runs on every outcome, so the chooser closes and the dialog is dismissed even
                // after a failure.
                saveFormatLayout.setVisibility(View.INVISIBLE);
                saveButton.setTextColor(getResources().getColor(R.color.defalut_color));
                pDialog.dismiss();
            }
        }, 1000);
    }

    /**
     * Non-cancellable dialog offering a rewarded ad for the format in savefrmt. Yes shows ad_save
     * if it is loaded, otherwise rewardedAd; if neither is ready it reloads both and reports that
     * no ad is available. The activity is passed as reward listener so onUserEarnedReward receives
     * the grant. Without a connected network no ad is shown.
     */
    public void showAddialogbox(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Custom_Size_Copies.this);
        // set title
        alertDialogBuilder.setTitle("Watch Ad !!!");
        alertDialogBuilder.setCancelable(false);
        // set dialog message


        alertDialogBuilder
                .setMessage(" " + message).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        saveFormatLayout.setVisibility(View.INVISIBLE);
                        if (isConnectingToInternet()) {
                            if (AdmobConsent.sharedPreferences_consent != null) {
                                // With consent stored but refused, Yes does nothing beyond closing
                                // the chooser.
                                if (AdmobConsent.sharedPreferences_consent.getBoolean("consent", false)) {


                                    if (ad_save != null) {
                                        ad_save.show(Custom_Size_Copies.this, Custom_Size_Copies.this);
                                        MainUiScreen.mIntersterialAd_showing = true;

                                    } else if (rewardedAd != null) {
                                        rewardedAd.show(Custom_Size_Copies.this, Custom_Size_Copies.this);
                                        MainUiScreen.mIntersterialAd_showing = true;

                                    } else {
                                        loadAd();
                                        loadAd_save();
                                        saveButton.setTextColor(getResources().getColor(R.color.defalut_color));
                                        Toast.makeText(Custom_Size_Copies.this, "No Ad, Please try later.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                // No consent preferences exist yet, so the consent flow starts
                                // instead of an ad.
                                new AdmobConsent(Custom_Size_Copies.this);

                            }
                        } else {
                            saveButton.setTextColor(getResources().getColor(R.color.defalut_color));
                            Toast.makeText(Custom_Size_Copies.this, "Please connect to internet to watch Ad.", Toast.LENGTH_SHORT).show();
                        }
                    }
                })

                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    // No closes the dialog and the chooser and resets the save button.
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
     * Click handler in the premium panel. It closes the panel and shows a rewarded ad, with the
     * same choice order and fallbacks as the dialog's Yes button.
     */
    public void watchVideo(View v) {
        premiumLayout.startAnimation(slideUpAnimation);
        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                premiumLayout.clearAnimation();
                premiumLayout.setVisibility(View.INVISIBLE);
            }
        }, 250);
        saveFormatLayout.setVisibility(View.INVISIBLE);

        if (isConnectingToInternet()) {
            if (AdmobConsent.sharedPreferences_consent != null) {
                if (AdmobConsent.sharedPreferences_consent.getBoolean("consent", false)) {

                    if (ad_save != null) {
                        ad_save.show(this, this);
                        MainUiScreen.mIntersterialAd_showing = true;


                    } else if (rewardedAd != null) {
                        rewardedAd.show(this, this);
                        MainUiScreen.mIntersterialAd_showing = true;
                    } else {
                        loadAd();
                        loadAd_save();
                        saveButton.setTextColor(getResources().getColor(R.color.defalut_color));
                        Toast.makeText(Custom_Size_Copies.this, "No Ad, Please try later.", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                new AdmobConsent(this);

            }
        } else {
            saveButton.setTextColor(getResources().getColor(R.color.defalut_color));
            Toast.makeText(Custom_Size_Copies.this, "Please connect to internet to watch Ad.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Input filter that decides from the field's current text whether an edit may go in.
     */
    public class DecimalDigitsInputFilter implements InputFilter {


        Pattern mPattern;


        public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {

            // With (3, 1) the pattern becomes [0-9]{0,2}+((\.[0-9]{0,0})?)||(\.)?. It matches up
            // to two digits with an optional trailing dot, the empty text, or a lone dot.
            mPattern = Pattern.compile("[0-9]{0," + (digitsBeforeZero - 1) + "}+((\\.[0-9]{0," + (digitsAfterZero - 1) + "})?)||(\\.)?");

        }


        @Override

        public CharSequence filter(CharSequence charSequence, int i, int i2, Spanned spanned, int i3, int i4) {


            // spanned is the text before the edit, not the result, so the check lags one
            // character. Example with (3, 1): 12 matches, so a third digit is let in, but 123 does
            // not match, so further insertions are dropped. Likewise, 12. lets in 12.5 and then
            // nothing more.
            Matcher matcher = mPattern.matcher(spanned);

            // Returning an empty string replaces the inserted characters with nothing, while
            // returning null accepts them unchanged.
            if (!matcher.matches())

                return "";


            return null;

        }

    }
}
