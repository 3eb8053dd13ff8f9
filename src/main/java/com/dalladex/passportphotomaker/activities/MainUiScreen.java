/*
 * Home screen activity that launches the photo features, namely standard ID photos, square
 * social-media photos, background removal and custom sizes, and runs ads, subscriptions, consent,
 * in-app updates and a scrolling row of app tiles alongside them. A gallery pick takes one of two
 * paths, chosen by useUCropFlow. One is an in-layout CropImageView whose crop is saved and handed
 * to StepCountActivity. The other is a UCrop crop at the cropWidth:cropHeight aspect ratio, saved
 * and handed on the same way. A subscription flag cached in a private SharedPreferences file is
 * refreshed from Play Billing by establishConnection on every resume, and it decides whether ads,
 * the premium banner or the subscription screen appear. Tap counters in a second preferences file
 * meter free use, and public static flags share state with other screens.
 */
package com.dalladex.passportphotomaker.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.dalladex.passportphotomaker.CustomPassport.CustomViewDisplay;
import com.dalladex.passportphotomaker.CustomPassport.ImageSegmentationHelper;
import com.dalladex.passportphotomaker.FirebaseClass;
import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.openadclasses.AdmobConsent;
import com.dalladex.passportphotomaker.utils.HttpHandler;
import com.dalladex.passportphotomaker.utils.MyApplicationClass;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.canhub.cropper.CropImageView;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.yalantis.ucrop.UCrop;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainUiScreen extends AppCompatActivity {
    /**
     * Request code for the flexible in-app update flow started in onStart.
     */
    private static final int RC_APP_UPDATE = 11;
    /**
     * Base name of the UCrop output file in the cache directory; ".png" is appended where the
     * destination Uri is built.
     */
    private static final String SAMPLE_CROPPED_IMAGE_NAME = "SampleCropImage";

    /**
     * Per-unit bounds for the custom-size dialog. Each pair is applied to width and height alike.
     * At DPI 300 the cm pair maps to about 413 to 827 px (3.5 cm is 35 / 25.4 * 300 ≈ 413.4), and
     * the mm pair maps to about 236 to 1772 px.
     */
    private static final float MAX_CM = 7.0f;     // 300 DPI के लिए अधिकतम
    private static final float MIN_CM = 3.5f;     // 300 DPI के लिए न्यूनतम
    private static final float MAX_MM = 150f;
    private static final float MIN_MM = 20f;
    /**
     * Print resolution fed to mmToPx, cmToPx and inchesToPx, so every physical size entered in the
     * dialog becomes pixels at 300 dots per inch before it is passed on.
     */
    private static final float DPI = 300;
    /**
     * Inch bounds; at 300 DPI, 1.07 in becomes 321 px and 6.0 in becomes 1800 px, both inside the
     * 320 to 1920 px range the px option accepts.
     */
    private static final float MAX_IN = 6.0f;
    private static final float MIN_IN = 1.07f;
    private final String TAG = MainActivity.class.getSimpleName();
    /**
     * validateDimensionsInPx declares its own local 320 and 1920 rather than reading these two
     * constants, so changing them here does not change what the px option accepts.
     */
    private static final float MIN_PX = 320f;
    private static final float MAX_PX = 1920f;
    /**
     * Only this code and MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE_T have branches in
     * onRequestPermissionsResult.
     */
    private static final int CHECK_PERMISSION_REQUEST_WRITE_STORAGE = 51;
    /**
     * Shared by openGallery and the first branch of onActivityResult, which matches on this value
     * to handle the picked image.
     */
    private static final int IMAGE_GALLERY_REQUEST = 20;
    private static final int CAMERA_REQUEST = 1888;
    /**
     * Set true when a metered feature was refused for lack of a subscription and the subscription
     * screen was opened instead; set false when the feature ran. It is public static, so other
     * screens can read it.
     */
    public static boolean isclickedcreate = false;
    /**
     * Nothing in this class sets this true. onResume reads it only while pendingAction is "bg";
     * when true it is reset to false and the gallery is reopened for background removal.
     */
    public static boolean isAdWatched_fiveseconds = false;
    /**
     * True only after one of the four social-media buttons; every other entry point clears it. It
     * is static so the screens started afterwards can see which path began the flow.
     */
    public static boolean isClickedSocialMediaOption = false;
    /**
     * Filled by the custom-size dialog at a 96-per-inch scale, separate from the 300 DPI pixels
     * put into the intent. The px branch does not touch them, so after a px entry they keep
     * whatever an earlier entry set.
     */
    public static float custom_width_pixel, custom_height_pixel;   //in pixel
    SharedPreferences legacyPrefs = null;
    boolean imagesLoaded = false;
    Bitmap editedBitmap;
    /**
     * Path appended to the server_url string resource to fetch the JSON list of app tiles.
     */
    String firstScreenAdUrl = "/passport_firstscreenad.json";
    int sdkVersion = android.os.Build.VERSION.SDK_INT;
    /**
     * Three parallel lists where index i of each describes the same app. GETIMAGES appends to them
     * and no code in this class clears them, so a second successful fetch adds entries after the
     * first.
     */
    ArrayList imageUrls = new ArrayList<>();
    ArrayList appNames = new ArrayList<>();
    ArrayList appIds = new ArrayList<>();
    /**
     * Crop target used as the UCrop aspect ratio and later passed on as whole numbers. The default
     * 30:40 reduces to 3:4. Social buttons set equal values for a square crop, and the custom
     * dialog stores the computed pixel sizes here.
     */
    float cropWidth = 30;
    float cropHeight = 40;
    /**
     * Static, so the subscription screen opened automatically in onCreate appears once per
     * process; onDestroy resets it so a fresh activity can show it again.
     */
    public static boolean isSubscriptionScreenShown = false;
    ProgressDialog progressDialog;
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE_T = 2;
    /**
     * Subscription product ids. establishConnection queries all subscription purchases by product
     * type rather than filtering by these ids.
     */
    public static final String ITEM_SKU_SUBSCRIBE = "noad_weekly";
    public static final String ITEM_SKU_SUBSCRIBE1 = "monthly_subscription";
    public static final String ITEM_SKU_SUBSCRIBE2 = "yearly_subscription";
    private BillingClient billingClient;
    HorizontalScrollView appScrollView;
    List purchaseList;
    /**
     * Boolean.parseBoolean(null) returns false, so this starts false; it becomes true when a
     * storage or media permission result comes back granted.
     */
    boolean storageGranted = Boolean.parseBoolean(null);
    DrawerLayout drawerLayout;Snackbar snackbar;
    HorizontalScrollView appScrollView2;
    /**
     * Each timer drives one auto-scrolling row on a background thread and posts the actual scroll
     * to the UI thread; onDestroy cancels both.
     */
    Timer timer, timer2;
    ActionBarDrawerToggle drawerToggle;
    boolean isAppActive = true;
    ExecutorService executor;
    Activity activityRef;
    /**
     * Written into the saved-state bundle and read back in onRestoreInstanceState.
     */
    private Uri selectedImageUri = null;
     int screenWidth,screenHeight;float screenDensity;
    NavigationView navigationView;
     ImageButton subscribeButton;
     RelativeLayout premiumLayout,gifLayout;
    FrameLayout adOverlay;
    AdView bannerAdView;
    View headerView;
    ImageView headerImageView;
     Toolbar toolbar;
    /**
     * Direction flags for the two auto-scrolling rows: true means the row is moving toward the
     * left edge, false toward the right edge.
     */
    public boolean scrollingLeft = true;
    public boolean scrollingLeft2 = true;
    /**
     * A value of 1 means the next back press only shows the exit hint and drops this to 0; at 0
     * the following press leaves. onResume sets it back to 1.
     */
    int backPressCount = 1;

    /**
     * Public static flag that other code can read. It is set true at creation and on each activity
     * result, then cleared 3 s later by onActivityResult or by onResume's delayed check for
     * non-subscribers.
     */
    public static boolean mIntersterialAd_showing;
     FrameLayout adContainer;

    private AppUpdateManager mAppUpdateManager;

    /**
     * Builds an indefinite snackbar whose action asks the update manager to install the
     * already-downloaded flexible update. It is kept in the shared snackbar field so onBackPressed
     * can dismiss it, and the permission snackbars reuse the same field.
     */
    private void popupSnackbarForCompleteUpdate() {
         snackbar = Snackbar.make(findViewById(android.R.id.content), "New app is ready!", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Install", view -> {
            if (mAppUpdateManager != null) {
                mAppUpdateManager.completeUpdate();
            }
        });
        snackbar.setActionTextColor(getResources().getColor(R.color.red));
        snackbar.show();
    }

    /**
     * Reacts to flexible-update progress. DOWNLOADED prompts the user to install, INSTALLED
     * detaches this listener, and every other status is only logged.
     */
    InstallStateUpdatedListener installStateListener = new InstallStateUpdatedListener() {
        @Override
        public void onStateUpdate(InstallState state) {
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                popupSnackbarForCompleteUpdate();
            } else if (state.installStatus() == InstallStatus.INSTALLED) {
                if (mAppUpdateManager != null) {
                    // Once the update is installed there is nothing left to observe, so the
                    // listener is removed here as well as in onStop.
                    mAppUpdateManager.unregisterListener(installStateListener);
                }

            } else {
                Log.i(TAG, "InstallStateUpdatedListener: state: " + state.installStatus());
            }
        }
    };
    /**
     * Returns true only if the permission is already held. Otherwise it fires the system request
     * and returns false, so the caller's action does not run in this call and the user has to tap
     * again after granting.
     */
    private boolean checkPermissionReadExtStorage(int requestCode) {
        String[] arrPermission = {Manifest.permission.READ_EXTERNAL_STORAGE};
        if (checkSelfPermission(arrPermission[0]) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrPermission, requestCode);
            return false;
        }
        return true;
    }

    /**
     * Below API 33 it returns true without checking anything, because those versions go through
     * the two legacy helpers instead; callers branch on the SDK level before choosing.
     */
    private boolean checkPermissionReadExtStorageForTiramisu(int requestCode) {
        String[] arrPermission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrPermission = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
            if (checkSelfPermission(arrPermission[0]) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrPermission, requestCode);
                return false;
            }
        }
        return true;
    }

    private boolean checkPermissionWriteExtStorage(int requestCode) {
        String[] arrPermission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (checkSelfPermission(arrPermission[0]) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrPermission, requestCode);
            return false;
        }
        return true;
    }



    /**
     * Picks the branch in onActivityResult: true sends the pick to UCrop, false to the in-layout
     * crop view. LoadGallery sets it true and clickBgRemover sets it false, and the gallery
     * reopened from onResume uses whatever value was last set.
     */
    boolean useUCropFlow = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, so these window calls stay
        // ahead of inflating the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main_ui_screen);


        // Constructed before any of AdmobConsent's static members are read below, including the
        // consent preferences and consentInformation used by isPrivacyOptionsRequired.
        new AdmobConsent(this);
        // The tile list is fetched here only when a network is up; otherwise networkReceiver
        // retries once connectivity returns, for as long as no tile image has loaded.
        if (isConnectingToInternet()) {
            if(isPrivacyOptionsRequired()) {
                invalidateOptionsMenu();
            }
            LoadIMages1();
        }


        ShimmerLayout shimmerText = findViewById(R.id.shimmer_text_subscription);
        shimmerText.startShimmerAnimation();

        mIntersterialAd_showing = true;
        purchaseList = new ArrayList<>();
        activityRef = this;
        progressDialog = new ProgressDialog(this);

        // The "Passport" file holds the lock flag and the tap counters. The subscription flag
        // lives in PREF_FILE instead. commit() writes synchronously, so the value is on disk
        // before the checks below.
        prefs = MainUiScreen.this.getSharedPreferences("Passport", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        prefsEditor.putBoolean("isLockEnabled", false);
        prefsEditor.commit();

        // This reads the cached flag, which can lag the store until establishConnection in
        // onResume has finished its asynchronous query.
        if (getSubscribeValueFromPref()) {
            System.out.println("************ - true " + getSubscribeValueFromPref());

        } else {
            System.out.println("************ - false " + getSubscribeValueFromPref() + " sharedPreferences.getBoolean(\"consent\", false) -- " + prefs.getBoolean("consent", false));
            // Non-subscribers with consent get the interstitial and banner loaded, and when online
            // they are sent to the subscription screen, at most once while the static flag stays
            // set.
            if (!isSubscriptionScreenShown) {
                if (AdmobConsent.sharedPreferences_consent.getBoolean("consent", false)) {

                    loadAdmobFullScreenAd();
                    loadBannerAd();
                }
                if (isConnectingToInternet()) {
                    Intent intent = new Intent(MainUiScreen.this, SubscriptionActivity.class);
                    intent.putExtra("activity", "main");
                    intent.putExtra("activityTo", "main");
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    isSubscriptionScreenShown = true;
                }
            }


            if (!getSubscribeValueFromPref()) {

                boolean consentGiven = AdmobConsent.sharedPreferences_consent.getBoolean("consent", false);


            }
        }


        // setVmPolicy replaces the whole VM policy, so the policy with no detectors set further
        // down in onCreate supersedes this one.
        StrictMode.VmPolicy.Builder builder1 = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder1.detectAll().penaltyLog().build());

        FirebaseClass fb = new FirebaseClass();
        fb.RemoteConfig(this);



         premiumLayout = findViewById(R.id.rel_premium);
        subscribeButton = findViewById(R.id.subscribe);




        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);

        navigationView = findViewById(R.id.nav_view);
        // Tapping the image in the drawer header only closes the drawer.
        headerView = navigationView.getHeaderView(0);
        headerImageView = headerView.findViewById(R.id.imageView);
        headerImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        });

         // Ties the drawer to the toolbar's navigation icon. syncState runs after the listener is
         // added so the icon matches the drawer's current open or closed state.
         drawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        );

        drawerToggle.getDrawerArrowDrawable().setColor(getResources().getColor(android.R.color.black)); // or any resource color
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        // The privacy-choices item is shown or hidden only when online; offline it keeps the
        // visibility set in the menu resource.
        MenuItem privacyConsentMenuItem = navigationView.getMenu().findItem(R.id.privacy_consent);

        // Check if the user can change their privacy choices
        if(isConnectingToInternet()) {
            boolean canChangePrivacyChoices = isPrivacyOptionsRequired();
            privacyConsentMenuItem.setVisible(canChangePrivacyChoices);
        }

        // Handle item selection
         navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                int id = menuItem.getItemId();
                // This check runs before the if-chain below. A tap on the privacy item therefore
                // first refreshes its visibility, or shows a toast when offline, and then still
                // reaches the privacy_consent branch that opens the form.
                if (menuItem.getItemId() == R.id.privacy_consent) {
                    if (isConnectingToInternet()) {
                        boolean canChangePrivacyChoices = isPrivacyOptionsRequired();
                        menuItem.setVisible(canChangePrivacyChoices);
                    }
                    else
                    {

                        Toast.makeText(MainUiScreen.this, "Please connect to Internet", Toast.LENGTH_SHORT).show();

                    }

                }

                if (id == R.id.nav_checkUpdate) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.dalladex.passportphotomaker")));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.dalladex.passportphotomaker")));
                    }

                } else if (id == R.id.nav_more_apps) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID&hl=en_IN")));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID&hl=en_IN")));
                    }
                } else if (id == R.id.nav_share) {
                    shareApp();
                } else if (id == R.id.nav_sugg) {
                    // setPackage limits the send intent to one mail app, and the chooser wraps it
                    // so the user confirms before sending.
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for Passport Photo Maker app");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, " Your suggestion here....");
                    emailIntent.putExtra(Intent.EXTRA_CC, "cc@mail.example");
                    emailIntent.setType("text/html");
                    emailIntent.setPackage("com.google.android.gm");
                    startActivity(Intent.createChooser(emailIntent, "Send mail"));
                } else if (id == R.id.nav_privacy) {
                    privacyPolicy();
                } else if (id == R.id.nav_rate) {
                    String appPackageName = "com.dalladex.passportphotomaker";
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                } else if (id == R.id.privacy_consent) {
                    // Opens the consent library's privacy options form. Errors from the form are
                    // dropped, and the drawer is closed before returning.
                    UserMessagingPlatform.showPrivacyOptionsForm(
                            MainUiScreen.this,
                            // Errors from showing the privacy options form are ignored
                            formError -> {
                            });
                    drawerLayout.closeDrawer(GravityCompat.START);
                    return true;
                }
                drawerLayout.closeDrawer(GravityCompat.START);
                return true;
            }
        });

        // Screen size is cached in fields and later used to size the app tiles and their images.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // Calculate screen density to convert dp to pixels
        screenDensity = getResources().getDisplayMetrics().density;
        gifLayout = (RelativeLayout) findViewById(R.id.gif);

        appScrollView = (HorizontalScrollView) findViewById(R.id.companyappscrollview);
// Use a timer to scroll the scrollview
        timer = new Timer("horizontalScrollViewTimer");
        // Runs every 100 ms after a 3 s delay and moves the first row by 3 px per tick. Trace: at
        // scrollX 0 it moves right and flips scrollingLeft to false. It keeps moving right while
        // canScrollHorizontally reports more room, then steps left and flips the flag back. It
        // keeps moving left until scrollX reaches 0 again.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(scrollingLeft) {

                            // Check if we're at the left edge
                            if (appScrollView.getScrollX() == 0) {
                                // We're at the left edge, so scroll to the right
                                appScrollView.smoothScrollBy(3, 0);
                                scrollingLeft = false;
                            } else {
                                // Scroll to the left
                                appScrollView.smoothScrollBy(-3, 0);
                            }

                        }
                        else
                        {

                            // Check if we're at the right edge
                            if (appScrollView.canScrollHorizontally(View.FOCUS_RIGHT)) {
                                // Scroll to the right
                                appScrollView.smoothScrollBy(3, 0);
                            } else {
                                // We're at the right edge, so scroll to the left
                                appScrollView.smoothScrollBy(-3, 0);
                                scrollingLeft = true;
                            }

                        }
                    }
                });
            }
        }, 3000, 100); // Start after 3 seconds, then scroll every 100ms


        // Second row with the same back-and-forth logic, tracked by its own flag so the two rows
        // move independently.
        appScrollView2 = (HorizontalScrollView) findViewById(R.id.companyappscrollview2);
// Use a timer to scroll the scrollview
        timer2 = new Timer("horizontalScrollViewTimer");
        timer2.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(scrollingLeft2) {

                            // Check if we're at the left edge
                            if (appScrollView2.getScrollX() == 0) {
                                // We're at the left edge, so scroll to the right
                                appScrollView2.smoothScrollBy(3, 0);
                                scrollingLeft2 = false;
                            } else {
                                // Scroll to the left
                                appScrollView2.smoothScrollBy(-3, 0);
                            }

                        }
                        else
                        {

                            // Check if we're at the right edge
                            if (appScrollView2.canScrollHorizontally(View.FOCUS_RIGHT)) {
                                // Scroll to the right
                                appScrollView2.smoothScrollBy(3, 0);
                            } else {
                                // We're at the right edge, so scroll to the left
                                appScrollView2.smoothScrollBy(-3, 0);
                                scrollingLeft2 = true;
                            }

                        }
                    }
                });
            }
        }, 3000, 100); // Start after 3 seconds, then scroll every 100ms


        // A VM policy built with no detectors; this replaces the logging policy set near the top
        // of onCreate.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // Request storage permissions up front
        if (Build.VERSION.SDK_INT < 33) {
            checkPermissionWriteExtStorage(CHECK_PERMISSION_REQUEST_WRITE_STORAGE);
            checkPermissionReadExtStorage(MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        } else {
            checkPermissionReadExtStorageForTiramisu(MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE_T);
        }

        legacyPrefs = getSharedPreferences("com.dalladex.couplephotoframes", MODE_PRIVATE);








        // The crop UI is part of this screen's layout and stays invisible until a gallery image
        // has loaded in the non-UCrop flow.
        cropLayout = (RelativeLayout)findViewById(R.id.Crop_Activity);
        cropLayout.setVisibility(View.INVISIBLE);
        cropImageView = (CropImageView)findViewById(R.id.PhotoCropImageView);
        rotateButton = (Button)findViewById(R.id.rotate);
        doneButton = (Button)findViewById(R.id.done);
        squareButton = (Button)findViewById(R.id.square);
        freeSizeButton = (Button)findViewById(R.id.free_size);
        // Button colours show the current crop mode; free-size starts as the pressed one to match
        // the unlocked aspect ratio set when an image loads.
        squareButton.setBackgroundColor(getResources().getColor(R.color.button_default));
        freeSizeButton.setBackgroundColor(getResources().getColor(R.color.button_pressed));



        freeSizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImageView.setFixedAspectRatio(false);

                findViewById(R.id.square).setBackgroundColor(getResources().getColor(R.color.button_default));
                findViewById(R.id.free_size).setBackgroundColor(getResources().getColor(R.color.button_pressed));


            }
        });
        squareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locking the ratio uses the 1080:1080 ratio set in onResourceReady, so "square"
                // really yields a square crop.
                cropImageView.setFixedAspectRatio(true);

                findViewById(R.id.square).setBackgroundColor(getResources().getColor(R.color.button_pressed));
                findViewById(R.id.free_size).setBackgroundColor(getResources().getColor(R.color.button_default));

            }
        });
        findViewById(R.id.rotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button text flashes blue for 400 ms as tap feedback.
                rotateButton.setTextColor(getResources().getColor(R.color.blue_color));

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rotateButton.setTextColor(getResources().getColor(R.color.dark_gray));
                    }
                }, 400);
                // The value passed is rotation + 90. rotation starts at 0 and this listener only
                // resets it at 360, so each tap passes 90.
                int nextRotation = rotation + 90;
                if (rotation == 360) {
                    rotation = 0;
                }
                cropImageView.rotateImage(nextRotation);
            }
        });

        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
             @RequiresApi(api = Build.VERSION_CODES.Q)
             @Override
            public void onClick(View v) {
                // A new progress dialog replaces the field's instance. It is dismissed after the
                // next screen starts, and again in onRestart in case it is still up.
                progressDialog = ProgressDialog.show(MainUiScreen.this, "Please Wait", "loading");
                cropLayout.setVisibility(View.INVISIBLE);

                doneButton.setTextColor(getResources().getColor(R.color.blue_color));

                // After 1 s the cropped bitmap is written to app storage and its Uri goes to
                // StepCountActivity under "image_uri", with "cat" set to "bg".
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doneButton.setTextColor(getResources().getColor(R.color.dark_gray));
                          // saveToInternalStorage returns a Uri built from the directory path;
                          // this string form is what the next screen receives.
                          Uri uri = saveToInternalStorage(cropImageView.getCroppedImage());

                        Intent intent = new Intent(MainUiScreen.this, StepCountActivity.class);
                        intent.putExtra("cat", "bg");
                        intent.putExtra("image_uri", uri.toString());
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                         progressDialog.dismiss();
                        if (progressDialog.isShowing()) {
                             progressDialog.dismiss();
                        }
                    }
                }, 1000);
            }
        });






        // Custom sizes go through the dialog, which computes pixel sizes before any image is
        // picked.
        findViewById(R.id.custom_passport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isClickedSocialMediaOption = false;
                showCustomIdDialog(v);
            }
        });

        // Each social button sets a square crop target and takes the UCrop path through
        // LoadGallery. UCrop only uses the ratio (170:170 is 1:1), but the raw numbers are also
        // passed as "width" and "editText_height" after cropping.
        findViewById(R.id.facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isClickedSocialMediaOption = true;

                cropWidth = 170;
                 cropHeight = 170;

                LoadGallery();

            }
        });

        findViewById(R.id.instagram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isClickedSocialMediaOption = true;

                cropWidth = 320;
                 cropHeight = 320;

                LoadGallery();

            }
        });

        findViewById(R.id.linkdin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isClickedSocialMediaOption = true;

                 cropWidth = 400;
                 cropHeight = 400;

                LoadGallery();

            }
        });

        findViewById(R.id.twitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isClickedSocialMediaOption = true;

                 cropWidth = 400;
                 cropHeight = 400;

                LoadGallery();

            }
        });

         // Runs the segmentation helper once on a bundled sample bitmap on a single-thread
         // executor and discards its output. Only the outcome matters here: success shuts the
         // executor down, and failure also closes this screen.
         executor = Executors.newSingleThreadExecutor();
         executor.execute(new Runnable() {
            @Override
            public void run() {
                ImageSegmentationHelper helper = ImageSegmentationHelper.INSTANCE;
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.passport_girl_sample);
                helper.getResultWithCallback(bitmap, new ImageSegmentationHelper.ImageSegmentationCallback() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        runOnUiThread(() -> {
                            if (executor != null) {
                                executor.shutdown();
                            }

                        });
                    }

                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (executor != null) {
                                    executor.shutdown();
                                }
                                // A segmentation failure ends this activity, so the rest of the
                                // screen depends on the helper working on the sample image.
                                finish();
                            }
                        });
                    }
                });
            }
        });
    }

    
  private   RelativeLayout cropLayout;
  private   CropImageView cropImageView;
  private   Button rotateButton,doneButton,freeSizeButton,squareButton;
    /**
     * A no-argument Handler binds to the looper of the thread that creates it; field initialisers
     * run on the main thread here, so posted runnables can touch views.
     */
    Handler handler = new Handler();
    int rotation = 0;
    /**
     * The subscription flag is kept under SUBSCRIBE_KEY in this separate file, reached through the
     * application context so every screen reads the same store.
     */
    public static final String PREF_FILE = "Passport_subscribePref";
    public static final String SUBSCRIBE_KEY = "subscribePassport";
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        return editor;
    }

    //get Shared Pref Object
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    //save value to prefs
    private void saveSubscribeValueToPref(boolean val){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(SUBSCRIBE_KEY,val);
        editor.commit();
    }

    //get subscribe value from prefs
    private boolean getSubscribeValueFromPref(){
        SharedPreferences prefs = getPreferenceObject();
        boolean subscribeVal = prefs.getBoolean(SUBSCRIBE_KEY,false);
        return subscribeVal;
    }


    /**
     * Reads the static consentInformation held by AdmobConsent, which must already be non-null
     * when this runs; onCreate constructs AdmobConsent before calling this.
     */
    public boolean isPrivacyOptionsRequired() {
        return AdmobConsent.consentInformation.getPrivacyOptionsRequirementStatus() ==
                ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }
    /**
     * Loads one interstitial into the static holder in MyApplicationClass for other code to show;
     * a failed load clears the holder so no stale ad stays there.
     */
    public void loadAdmobFullScreenAd() {

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(
                this,
                this.getString(R.string.fullscreen_ad),
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        MyApplicationClass.interstitialAd_admob = ad;

                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {

                        MyApplicationClass.interstitialAd_admob = null;

                        System.out.println("######### ad loadAdError fullscreen  " + loadAdError.getMessage());
                    }
                });

    }

    /**
     * Replaces whatever is in the banner container with a new AdView. The request is built inside
     * post() so the container has been laid out and getAdSize can read its real width.
     */
    private void loadBannerAd() {

        bannerAdView = new AdView(this);
        bannerAdView.setAdUnitId(this.getString(R.string.banner_ad_selectCountry));
         adContainer = findViewById(R.id.ad_view_container);
        adContainer.removeAllViews();
        adContainer.addView(bannerAdView);
         adContainer.post(
                new Runnable() {
                    @Override
                    public void run() {
                        Bundle extras = new Bundle();
                        // Network extra asking for a collapsible banner anchored at the bottom;
                        // the listener only logs whether the served banner is collapsible.
                        extras.putString("collapsible", "bottom");

                        AdRequest adRequest = new AdRequest.Builder()

                                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                .build();

                        AdSize adSize = getAdSize();
                        bannerAdView.setAdSize(adSize);
                        bannerAdView.loadAd(adRequest);
                        bannerAdView.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();

                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                System.out.println("#### Banner Ad Failed " + (bannerAdView.isCollapsible()?" YES ": "not !!!! "));


                            }

                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();


                                Log.i(TAG,  String.format("The last loaded banner is %scollapsible.",  bannerAdView.isCollapsible() ? " YES " : "not !!!! "));
                                System.out.println("#### Banner Ad " + (bannerAdView.isCollapsible()?" YES ": "not !!!! "));

                            }
                        });
                    }
                });
    }

    /**
     * Width in dp for an adaptive anchored banner: the container width, or the screen width if the
     * container is not laid out yet, divided by density. Example: 1080 px at density 2.75 gives
     * (int)392.7 = 392 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainer.getWidth();
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(MainUiScreen.this, adWidth);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("picUri", selectedImageUri);
        // clear() runs after the Uri and the superclass state are written, so the bundle handed
        // back holds no entries.
        outState.clear();
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getParcelable returns null when the key is absent, so selectedImageUri can come back
        // null.
        selectedImageUri = savedInstanceState.getParcelable("picUri");
    }


    Uri galleryUri=null;
    /**
     * Returns null when the stream cannot be opened or the data does not decode; every exception
     * is printed and swallowed.
     */
    public static Bitmap decodeUriToBitmap(Context mContext, Uri sendUri) {
        Bitmap getBitmap = null;
        try {
            try (InputStream image_stream = mContext.getContentResolver().openInputStream(sendUri)) {
                getBitmap = BitmapFactory.decodeStream(image_stream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getBitmap;
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result opens a 3 s window with the static flag set, then the posted runnable clears
        // it again.
        mIntersterialAd_showing = true;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIntersterialAd_showing = false;
            }
        }, 3000);

        // Gallery picks are split by useUCropFlow. Social buttons go to UCrop; the background
        // remover goes to the in-layout crop view.
        if (requestCode == IMAGE_GALLERY_REQUEST && resultCode == RESULT_OK) {

            if (!useUCropFlow) {

                Uri imageUri = data.getData();

                // Get screen dimensions
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                int screenWidth = displayMetrics.widthPixels;
                int screenHeight = displayMetrics.heightPixels;

                // Get the height of your other layouts (in pixels)
                int cropButtonsLayoutHeight = (int) (50 * getResources().getDisplayMetrics().density); // Convert 50dp to pixels

                // Glide decodes the picked image downsampled to fit the screen area above the
                // buttons, which keeps large photos from being decoded at full size.
                Glide.with(this)
                        .asBitmap()
                        .load(imageUri)
                        .apply(new RequestOptions().override(screenWidth, screenHeight - cropButtonsLayoutHeight))
                        .override(screenWidth, screenHeight - cropButtonsLayoutHeight)
                        .into(new CustomTarget<Bitmap>() {



                            // When Glide clears this target the whole cache directory is deleted,
                            // including any UCrop output stored there.
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                                Runtime.getRuntime().runFinalization();
                                Runtime.getRuntime().gc();
                                deleteCache(MainUiScreen.this);

                            }
                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                // An undecodable pick keeps the crop UI hidden and shows a toast.
                                cropLayout.setVisibility(View.INVISIBLE);
                                Toast.makeText(MainUiScreen.this,"Incompatible image ",Toast.LENGTH_SHORT).show();

                            }

                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                                System.out.println("###@@##@@@#######@@@#  ffr233" + imageUri.getPath());
                                cropLayout.setVisibility(View.VISIBLE);

                                // Create a copy of the bitmap in a mutable format
                                editedBitmap = resource.copy(resource.getConfig(), true);

                                // The crop view is sized to the decoded bitmap, which already fits
                                // the bounds requested above.
                                cropImageView.getLayoutParams().width = editedBitmap.getWidth() ;
                                cropImageView.getLayoutParams().height = editedBitmap.getHeight();
                                System.out.println("###################" + ("" + editedBitmap.getWidth()) + " ### " + editedBitmap.getHeight());



                                cropImageView.setImageBitmap(editedBitmap);
                                // A 1:1 ratio is stored but left unlocked, so free-size is the
                                // starting mode and the square button only has to turn locking on.
                                cropImageView.setAspectRatio(1080, 1080);
                                cropImageView.setFixedAspectRatio(false);
                                findViewById(R.id.square).setBackgroundColor(getResources().getColor(R.color.button_default));
                                findViewById(R.id.free_size).setBackgroundColor(getResources().getColor(R.color.button_pressed));

                            }


                        });

            } else {
                galleryUri = data.getData();
                System.out.println("######## result1 gallery " + galleryUri.toString());
                Uri sourceUri = galleryUri;
                System.out.println("############## uri image " + sourceUri);

                try {
                     if (sourceUri != null) {
                        String imageFileName = SAMPLE_CROPPED_IMAGE_NAME + ".png";
                        if (requestCode == IMAGE_GALLERY_REQUEST && resultCode == RESULT_OK) {

                            Uri photoURI = data.getData();
                            System.out.println("####### photoURI GG -- " + photoURI);

                            if (photoURI != null) {

                                // Starts UCrop on the picked image with output to
                                // SampleCropImage.png in the cache. The aspect is
                                // cropWidth:cropHeight (30:40 by default, 1:1 from social buttons)
                                // and the result is capped at 1080 x 1920.
                                UCrop.of(galleryUri, Uri.fromFile(new File(getCacheDir(), imageFileName)))
                                        .withAspectRatio(cropWidth, cropHeight)
                                        .withMaxResultSize(1080, 1920)
                                        .start(this, UCrop.REQUEST_CROP);

                            } else {
                                Toast.makeText(getApplicationContext(), "Incompatible image", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (Exception e) {

                    Toast.makeText(this,"Incompatible image",Toast.LENGTH_SHORT).show();


                }
            }
        } else if(requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK){
            mIntersterialAd_showing = true;

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mIntersterialAd_showing = false;
                }
            }, 3000);

            final Uri resultUri = UCrop.getOutput(data);

            try {
                // A read failure is rethrown unchecked, which ends the app rather than returning
                // to the picker.
                galleryUri = saveToInternalStorage(uriToBitmap(resultUri));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

            System.out.println("####### photoURI resultUri -- " + resultUri);
            // Crop sizes are truncated to ints for the extras; for example a 35 mm custom width is
            // 413.39 px and becomes 413.
            int cropPixel1 = (int) cropWidth;
            int cropPixel2 = (int) cropHeight;
            Intent intent = new Intent(MainUiScreen.this, StepCountActivity.class);
            intent.putExtra("cat", "passport");
            intent.putExtra("width", cropPixel1);
            intent.putExtra("editText_height", cropPixel2);
            intent.putExtra("image_uri", galleryUri.toString());
            startActivity(intent);


        } else if (resultCode == UCrop.RESULT_ERROR) {
            Toast.makeText(this,"Incompatible image",Toast.LENGTH_SHORT).show();

        }
    }
    /**
     * Decodes the whole image at full size. It returns null if the data cannot be decoded and
     * throws if the Uri cannot be opened.
     */
    private Bitmap uriToBitmap(Uri resultUri) throws IOException {

        InputStream input = getApplicationContext().getContentResolver().openInputStream(resultUri);
        final Bitmap bitmap = BitmapFactory.decodeStream(input);
        if (input != null) {
            input.close();
        }

        return bitmap;

    }

    /**
     * Keeps one image at a time: every file in the private PassportPhotoMaker directory is
     * deleted, then the bitmap is written there as temp_img.png.
     */
    private Uri saveToInternalStorage(Bitmap bitmapImage) {

        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        FileOutputStream fos = null;
        File mypath;

        File directory;
        ContextWrapper cw1 = new ContextWrapper(getApplicationContext());
        // Clear any previously saved files
        directory = cw1.getDir("PassportPhotoMaker", Context.MODE_PRIVATE);
        System.out.println("#### dir " + directory);
        if (directory.isDirectory()) {
            String[] children = directory.list();
            System.out.println("#### children " + children);
            for (int i = 0; i < children.length; i++) {
                new File(directory, children[i]).delete();
            }
        }
        directory = cw.getDir("PassportPhotoMaker", Context.MODE_PRIVATE);
        mypath = new File(directory, "temp_img.png");
        try {
            fos = new FileOutputStream(mypath);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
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
        // The Uri is built from the directory's absolute path; callers pass its string form to the
        // next screen.
        return Uri.parse(directory.getAbsolutePath());
    }

    /**
     * Entry point for the social buttons. It selects the UCrop branch before checking permissions,
     * so the pick that follows is routed there.
     */
    public void LoadGallery(){
         useUCropFlow = true;
        if (Build.VERSION.SDK_INT < 33) {
            // The && short-circuits: if write access is missing, only that request is shown now
            // and read access is asked for on a later tap.
            if (checkPermissionWriteExtStorage(CHECK_PERMISSION_REQUEST_WRITE_STORAGE)
                    && checkPermissionReadExtStorage(MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)) {
                openGallery();
            }
        } else {
            if (checkPermissionReadExtStorageForTiramisu(MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE_T)) {
                openGallery();
            }
        }
    }


    public void LoadIMages1() {
        new GETIMAGES().execute();
    }

    /**
     * Counter trace: a stored 3 becomes 4, which is over 3. From the fourth tap on, a
     * non-subscriber is sent to the subscription screen instead of the gallery. The counter is
     * saved before the check and grows for subscribers too.
     */
    public void clickBgRemover(View v) {
        isClickedSocialMediaOption = false;
        useUCropFlow = false;

        int count;

        count = prefs.getInt("count_bg", 0);
        count += 1;
        prefsEditor.putInt("count_bg", count);
        prefsEditor.commit();
        if (count > 3) {
            if (!getSubscribeValueFromPref()) {
                isclickedcreate = true;
                // onResume reopens the gallery for this pending action once
                // isAdWatched_fiveseconds has been set elsewhere.
                pendingAction = "bg";
                if (isConnectingToInternet()) {
                Intent intent1 = new Intent(MainUiScreen.this, SubscriptionActivity.class);
                intent1.putExtra("activity", "main");
                intent1.putExtra("activityTo", "main");
                intent1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent1);
                }
                else
                {
                    Toast.makeText(this, "Please connect to internet.", Toast.LENGTH_SHORT).show();
                }

            } else {
                isclickedcreate = false;
                pendingAction = "null";
                if (Build.VERSION.SDK_INT < 33) {
                    if (checkPermissionWriteExtStorage(CHECK_PERMISSION_REQUEST_WRITE_STORAGE)
                            && checkPermissionReadExtStorage(MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)) {
                        openGallery();
                    }
                } else {
                    if (checkPermissionReadExtStorageForTiramisu(MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE_T)) {
                        openGallery();
                    }
                }
            }

        } else {
            pendingAction = "null";
            isclickedcreate = false;
            if (Build.VERSION.SDK_INT < 33) {
                if (checkPermissionWriteExtStorage(CHECK_PERMISSION_REQUEST_WRITE_STORAGE)
                        && checkPermissionReadExtStorage(MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)) {
                    openGallery();
                }
            } else {
                if (checkPermissionReadExtStorageForTiramisu(MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE_T)) {
                    openGallery();
                }
            }

        }

    }


    /**
     * Opens saved work only while this process is in the foreground, after the same
     * version-specific permission checks as the other features.
     */
    public void clickMyPhotos(View v) {
        isClickedSocialMediaOption = false;
        boolean res = isApplicationSentToBackground(MainUiScreen.this);
        if (!res) {
            if (Build.VERSION.SDK_INT < 33) {
                if (checkPermissionWriteExtStorage(CHECK_PERMISSION_REQUEST_WRITE_STORAGE)
                        && checkPermissionReadExtStorage(MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)) {

                    Intent i = new Intent(MainUiScreen.this, SavedWorkActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(i);
                }
            } else {
                if (checkPermissionReadExtStorageForTiramisu(MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE_T)) {
                    Intent i = new Intent(MainUiScreen.this, SavedWorkActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(i);
                }
            }
            isAppActive = false;
        }
    }
    /**
     * Creates a new billing client and, once it connects, syncs the cached subscription flag with
     * the store's subscription purchases. onResume calls it every time, so each resume starts a
     * new connection.
     */
    void establishConnection() {
         // The purchases-updated listener reads the response code and does nothing further; only
         // the query below updates the flag.
         billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener((billingResult, list) -> {
            int response = billingResult.getResponseCode();
        })
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), (billingResult1, list) -> {
                        int response = billingResult1.getResponseCode();
                        if (response == 0) {
                            System.out.println("############# response ok " + list.size());
                            if (list.size() > 0) {
                                for (Purchase purchase : list) {
                                    // Each purchase overwrites the flag in turn: purchased and
                                    // acknowledged saves true, purchased but unacknowledged saves
                                    // false, and any other state leaves it as is. With several
                                    // purchases, the last matching one in the list decides.
                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                                        System.out.println("############# purchased but not acknowledged");
                                        saveSubscribeValueToPref(false);
                                    } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.isAcknowledged()) {
                                        saveSubscribeValueToPref(true);
                                        System.out.println("############# response main purchased");


                                    } else {
                                        System.out.println("############# response main ");
                                    }
                                }

                                       } else {
                                saveSubscribeValueToPref(false);
                            }
                        }
                    });
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // A dropped connection immediately builds a new client and reconnects through the
                // same method.
                establishConnection();
            }
        });
    }
    @Override
    public void onBackPressed() {
        if(snackbar!=null)
        {
            snackbar.dismiss();

        }
        // Back presses are handled in this order: hide the crop UI, then close the drawer, then
        // show the exit hint, and only on the next press leave.
        if(cropLayout.getVisibility()==View.VISIBLE)
        {
            cropLayout.setVisibility(View.INVISIBLE);
        }
        else if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else if (backPressCount == 1) {
            backPressCount--;
            Toast.makeText(MainUiScreen.this, "Press again to exit", Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }


    }


    /**
     * Fills tile slot no (0 to 6) with an app name and starts loading its image.
     */
    public void updateAd(int no, String app_id, String image_url, String app_name) {
        ImageButton disp;
        TextView disptxt;
        int res_id, res_id2;
        switch (no) {
            case 0:
                res_id = R.id.app_id1;
                res_id2 = R.id.app_name1;
                break;
            case 1:
                res_id = R.id.app_id2;
                res_id2 = R.id.app_name2;
                break;
            case 2:
                res_id = R.id.app_id3;
                res_id2 = R.id.app_name3;
                break;
            case 3:
                res_id = R.id.app_id4;
                res_id2 = R.id.app_name4;
                break;
            case 4:
                res_id = R.id.app_id5;
                res_id2 = R.id.app_name5;
                break;
            case 5:
                res_id = R.id.app_id6;
                res_id2 = R.id.app_name6;
                break;
            case 6:
                res_id = R.id.app_id7;
                res_id2 = R.id.app_name7;
                break;
            // Slot numbers above 6 fall to id 0, where findViewById returns null and the next call
            // throws. GETIMAGES.onPostExecute catches that and stops its loop, so at most seven
            // tiles are filled.
            default:
                res_id = 0;
                res_id2 = 0;
        }
        disp = (ImageButton) findViewById(res_id);
        disptxt = (TextView) findViewById(res_id2);
        disptxt.setText(app_name);
        RelativeLayout relativeLayout = (RelativeLayout) disp.getParent();
        // Each tile's parent is a third of the screen width plus 10 px; for example 1080 / 3 + 10
        // = 370 px.
        relativeLayout.getLayoutParams().width = ((screenWidth) / 3) + 10;
        new GetImageClass(image_url, disp).execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timers run on their own threads; cancelling them stops posting scroll steps to this
        // activity's views.
        if (timer != null) { timer.cancel(); }
        if (timer2 != null) { timer2.cancel(); }
        isAppActive = false;
        // Resetting the static flag lets the next instance of this screen open the subscription
        // screen again.
        isSubscriptionScreenShown = false;
        if (billingClient != null) {
            billingClient.endConnection();
        }

        // Clean up the bitmap to prevent memory leaks
        if (editedBitmap != null) {
            // The mutable copy made for the crop view is released here, after which the field no
            // longer points to it.
            editedBitmap.recycle();
            editedBitmap = null;
        }


        // These calls only ask the runtime to collect; they do not force memory to be freed.
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();

        deleteCache(MainUiScreen.this);
        freeMemory();
    }


    public void freeMemory() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with registerReceiver in onResume, so the receiver is only registered while the
        // screen is in the foreground.
        unregisterReceiver(networkReceiver);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            // A grant marks storage as available and removes any permission snackbar. A denial
            // shows an indefinite snackbar whose ENABLE action opens this app's system settings
            // page.
            case CHECK_PERMISSION_REQUEST_WRITE_STORAGE: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    File sdCard = Environment.getExternalStorageDirectory();
                    sdCard.canWrite();
                     storageGranted = true;
                    isConnectingToInternet();
                    if (snackbar != null) {
                        snackbar.dismiss();

                    }


                }
                else
                {
                    View.OnClickListener myOnClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            startActivity(intent);
                        }
                    };
                    snackbar = Snackbar.make(findViewById(android.R.id.content), "App Requires Storage Permissions Please Enable it", Snackbar.LENGTH_INDEFINITE).setAction("ENABLE", myOnClickListener);
                    View sbView = snackbar.getView();
                    snackbar.setActionTextColor(Color.RED);
                    TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    snackbar.show();


                }
                break;


            }
            // The same denial snackbar for the API 33 media permission; any exception in this
            // case, such as an empty result array, is swallowed.
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE_T: {
                try {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        storageGranted = true;
                    } else {
                        View.OnClickListener myOnClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(intent);
                            }
                        };
                        snackbar = Snackbar.make(findViewById(android.R.id.content), "App Requires Storage Permissions Please Enable it", Snackbar.LENGTH_INDEFINITE).setAction("ENABLE", myOnClickListener);
                        View sbView = snackbar.getView();
                        snackbar.setActionTextColor(Color.RED);
                        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();
                    }
                } catch (Exception e) {

                }
                break;
            }
        }


    }


    /**
     * Scales to fit inside newWidth x newHeight while keeping the aspect ratio. Example: 1000 x
     * 500 into 360 x 800 gives ratios 0.36 and 1.6, min 0.36, so 360 x 180. If both sides already
     * match, the image is copied at the same size.
     */
    public Bitmap resizeImageToNewSize(Bitmap image, int newWidth, int newHeight) {
        int width = image.getWidth();
        int height = image.getHeight();
        float newWidth2 = newWidth;
        float newHeight2 = newHeight;

        if (height != newHeight || width != newWidth) {
            float ratioX = newWidth / (float) width;
            float ratioY = newHeight / (float) height;
            float ratio = Math.min(ratioX, ratioY);
            newHeight2 = height * ratio;
            newWidth2 = width * ratio;
        }

        return Bitmap.createScaledBitmap(image, (int) newWidth2, (int) newHeight2, true);

    }

    /**
     * On a connectivity broadcast that reports a connected network, the tile list is fetched again
     * as long as no tile image has loaded yet.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getExtras() != null) {
                NetworkInfo ni = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
                    if(!imagesLoaded)
                    {
                        LoadIMages1();
                    }
                }
            }
        }

    };

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("############# val " + getSubscribeValueFromPref());
                backPressCount = 1;

        // Called on every resume so the subscription flag follows purchases made on the
        // subscription screen.
        establishConnection();

        final Handler handler11 = new Handler();
        // After 500 ms, and only with ad consent, the premium banner and ad overlay are shown or
        // hidden from the cached flag. The billing query may not have finished by then, so this
        // can reflect the previous value.
        handler11.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AdmobConsent.sharedPreferences_consent.getBoolean("consent", false)) {

                    if (getSubscribeValueFromPref()) {
                        System.out.println("############ subsc yes");

                        mIntersterialAd_showing = true;
                        premiumLayout.setVisibility(View.GONE);

                        if(adOverlay!=null)
                        {
                            adOverlay.setVisibility(View.INVISIBLE);
                        }





                    } else {
                        System.out.println("############ subsc no");
                        mIntersterialAd_showing = false;
                        premiumLayout.setVisibility(View.VISIBLE);


                    }
                    }
            }
        }, 500);


        // Registered on every resume and removed in onPause, so the pair stays balanced.
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkReceiver, intentFilter);


        if(pendingAction.equalsIgnoreCase("bg"))
        {
            if( isAdWatched_fiveseconds)
            {
                isAdWatched_fiveseconds = false;
                if (Build.VERSION.SDK_INT < 33) {
                    if (checkPermissionWriteExtStorage(CHECK_PERMISSION_REQUEST_WRITE_STORAGE)
                            && checkPermissionReadExtStorage(MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)) {
                        openGallery();
                    }
                } else {
                    if (checkPermissionReadExtStorageForTiramisu(MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE_T)) {
                        openGallery();
                    }
                }
            }
        }
        // mAppUpdateManager is created in onStart, which the lifecycle always runs before
        // onResume. This only re-checks whether a downloaded update is waiting to be installed.
        mAppUpdateManager
                .getAppUpdateInfo()
                .addOnSuccessListener(
                        appUpdateInfo -> {
                            if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                                popupSnackbarForCompleteUpdate();
                            }
                        });

    }




    /**
     * On return to this screen, a non-subscriber with consent gets a fresh interstitial loaded; if
     * the consent preferences are not set up yet, AdmobConsent is constructed instead.
     */
    @Override
    protected void onRestart() {
        if (getSubscribeValueFromPref()) {
            System.out.println("************ - true " + getSubscribeValueFromPref());

        } else {


            System.out.println("************ - false " + getSubscribeValueFromPref() + " sharedPreferences.getBoolean(\"consent\", false) -- " + prefs.getBoolean("consent", false));
            if(AdmobConsent.sharedPreferences_consent!=null) {
                if (AdmobConsent.sharedPreferences_consent.getBoolean("consent", false)) {

                    loadAdmobFullScreenAd();
                }
            }
            else
            {
                new AdmobConsent(this);

            }

        }
        // Clears any progress dialog left by the crop Done action once the user comes back.
        progressDialog.dismiss();
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();

        }
        super.onRestart();
    }
    @Override
    protected void onStart() {
        super.onStart();

        // A new manager is created on each start. The listener is registered before the check so
        // download progress is reported while the screen is visible.
        mAppUpdateManager = AppUpdateManagerFactory.create(this);
        mAppUpdateManager.registerListener(installStateListener);
        mAppUpdateManager
                .getAppUpdateInfo()
                .addOnSuccessListener(
                        appUpdateInfo -> {
                            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                                    appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                                try {
                                    // Starts a flexible update when one is available and allowed;
                                    // the download runs in the background and the listener above
                                    // prompts for install.
                                    mAppUpdateManager.startUpdateFlowForResult(
                                            appUpdateInfo,
                                            AppUpdateType.FLEXIBLE,
                                            MainUiScreen.this,
                                            RC_APP_UPDATE);
                                } catch (IntentSender.SendIntentException e) {
                                    e.printStackTrace();
                                }
                            } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {

                                popupSnackbarForCompleteUpdate();
                            } else {
                                Log.e(TAG, "checkForAppUpdateAvailability: something else");
                            }
                        });
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mAppUpdateManager != null) {
            // Detaches the listener when the screen stops; onStart registers it again on a fresh
            // manager.
            mAppUpdateManager.unregisterListener(installStateListener);
        }
    }


    /**
     * Opens the system image picker; the result comes back to onActivityResult under
     * IMAGE_GALLERY_REQUEST.
     */
    public void openGallery() {

         Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, IMAGE_GALLERY_REQUEST);

    }


    /**
     * With no tile data yet, a tap opens a store search by publisher. Otherwise the tapped tile's
     * view id picks its package from appIds, and the hard-coded id stays in use only when the view
     * is none of the seven tiles.
     */
    public void openStore(View v) {
        if (appIds == null || appIds.isEmpty()) {
            boolean res = isApplicationSentToBackground(MainUiScreen.this);
            if (!res) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + "Sample Studio")));
                } catch (Exception anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:" + "Sample Studio")));
                }

            }
        }
        else
        {
            String id = "com.dalladex.echonatureeditor";
            switch (v.getId()) {
                case R.id.app_id1:
                    id = (String) appIds.get(0);
                    break;
                case R.id.app_id2:
                    id = (String) appIds.get(1);
                    break;
                case R.id.app_id3:
                    id = (String) appIds.get(2);
                    break;
                case R.id.app_id4:
                    id = (String) appIds.get(3);
                    break;
                case R.id.app_id5:
                    id = (String) appIds.get(4);
                    break;
                case R.id.app_id6:
                    id = (String) appIds.get(5);
                    break;
                case R.id.app_id7:
                    id = (String) appIds.get(6);
                    break;

            }
            boolean res = isApplicationSentToBackground(MainUiScreen.this);
            if (!res) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
                }

            }
        }


    }


    /**
     * Returns true only when this app's process is not in the foreground. Any exception yields
     * false, so callers go ahead.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        try {

            ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
            // Fills processInfo for this process; any importance other than foreground counts as
            // backgrounded.
            ActivityManager.getMyMemoryState(processInfo);
            if (processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }


    /**
     * Check the internet connection.
     *
     * @return true, if successful
     */
    public Boolean isConnectingToInternet() {
        // Returns true as soon as any reported network is in the CONNECTED state, and false when
        // the service or the network list is unavailable.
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
     * Deletes the whole cache directory, including the directory itself, and ignores any failure.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
        }
    }

    /**
     * Deletes depth-first: children first, then the directory. It stops and returns false at the
     * first child that cannot be deleted, and also returns false for null or a path that does not
     * exist.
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
     * Downloads one tile image off the UI thread and places it on its button; a failed download
     * yields a null bitmap.
     */
    public class GetImageClass extends AsyncTask<String, Void, Bitmap> {

        private String imageUrl;
        private ImageButton button;

        private GetImageClass(String imageUrl, ImageButton button) {
            this.imageUrl = imageUrl;
            this.button = button;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            Bitmap bitmap = null;
            try {
                URL url = new URL(imageUrl);
                InputStream inputStream = url.openConnection().getInputStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            } catch (Exception e) {

            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // The placeholder layout is collapsed to zero height after every download, whether it
            // succeeded or not.
            gifLayout.getLayoutParams().height = 0;

            try {
                // Fits the image inside a third of the screen in each direction. A null bitmap
                // throws here and is caught, so imagesLoaded stays false and networkReceiver can
                // retry.
                Bitmap bit = resizeImageToNewSize(bitmap, (screenWidth / 3), (screenHeight / 3));
                button.setImageBitmap(bit);
                imagesLoaded = true;
            } catch (Exception e) {

            }
        }
    }

    public void goPremium(View v) {
        if (isConnectingToInternet()) {
            isclickedcreate = false;

            Intent intent1 = new Intent(MainUiScreen.this, SubscriptionActivity.class);
            intent1.putExtra("activity", "main");
            intent1.putExtra("activityTo", "main");
            intent1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent1);
        } else {
            Toast.makeText(this, "Please connect to internet to get subscription details.", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Fetches the tile list from the server on a background thread and fills the parallel lists;
     * onPostExecute then fills one tile per entry on the UI thread.
     */
    private class GETIMAGES extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            System.out.println("Hi Hello entered");

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            HttpHandler sh = new HttpHandler();
            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(getString(R.string.server_url) + firstScreenAdUrl);
            System.out.println("Response from url: " + jsonStr);


            System.out.println("Hi Hello entered 3");
            if (jsonStr != null) {


                try {
                    try {

                        // Expected shape: an object with a "Category" array whose items carry
                        // imageurl, appname and apkid. A missing key throws mid-loop, and entries
                        // added before the failure stay in the lists.
                        JSONObject jobj = new JSONObject(jsonStr);

                        JSONArray category1Arr = jobj.getJSONArray("Category");

                        for (int i = 0; i < category1Arr.length(); i++) {
                            JSONObject obj2 = category1Arr.getJSONObject(i);

                            String tv1 = obj2.getString("imageurl");
                            String tv2 = obj2.getString("appname");
                            String tv6 = obj2.getString("apkid");


                            imageUrls.add(tv1);
                            appNames.add(tv2);
                            appIds.add(tv6);


                            System.out.println("######### Category1 array value are2 " + appNames.get(i));
                            System.out.println("######### Category1 array value are3 " + imageUrls.get(i));
                            System.out.println("######### Category1 array value are4 " + appIds.get(i));



                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                } catch (final Exception e) {
                    System.out.println("############# catch " + e.getMessage());

                }

            } else {
                System.out.println("JSON  str EMPTY");
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void dummy) {

            System.out.println("Hi Hello entered 4");
            try {
                if (appIds != null && imageUrls != null && appNames != null) {
                    // The lists are appended in step, so their sizes match, and index i of each
                    // feeds slot i.
                    for (int i = 0; i < appIds.size(); i++) {
                        updateAd(i, (String) appIds.get(i), (String) imageUrls.get(i), (String) appNames.get(i));
                    }
                } else {
                    System.out.println("############# else null arraylist");
                }
            } catch (Exception e) {
                System.out.println("################ post catched ---- " + e.getMessage());
            }
            super.onPostExecute(dummy);
        }
    }

    public void privacyPolicy() {
        boolean res = isApplicationSentToBackground(MainUiScreen.this);
        if (!res) {

            // Opens the policy page from the server_url resource, only while this process is in
            // the foreground.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.server_url) + "/privacypolicynew.php")));
        }
    }

    public void shareApp() {
        boolean res = isApplicationSentToBackground(MainUiScreen.this);
        if (!res) {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            String shareBody = "Passport Photo Maker";
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Try this awesome Passport Photo Maker app");

            shareBody = "https://play.google.com/store/apps/details?id=com.dalladex.passportphotomaker";
            // This second EXTRA_TEXT replaces the first, so the shared text is the store link.
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, "Passport Photo Maker"));
        }

    }


    /**
     * Holds "null", "bg" or "passport": the metered feature a non-subscriber was trying to reach
     * when sent to the subscription screen. onResume acts only on "bg".
     */
    String pendingAction = "null";

    /**
     * Overloads Activity.startActivity by taking a View, so it serves as a click handler without
     * replacing the Intent versions used elsewhere. It meters standard photo creation the same way
     * clickBgRemover meters background removal.
     */
    public void startActivity(View v) {
        isClickedSocialMediaOption = false;
        int count;
        count = prefs.getInt("count_createPassport", 0);
        count = count + 1;
        prefsEditor.putInt("count_createPassport", count);
        prefsEditor.commit();
        if (count > 3) {

            if (!getSubscribeValueFromPref()) {
                pendingAction = "passport";

                isclickedcreate = true;
                if (isConnectingToInternet()) {
                    Intent intent1 = new Intent(MainUiScreen.this, SubscriptionActivity.class);
                    intent1.putExtra("activity", "main");
                    // Unlike the other subscription launches, this one passes "selectCountry" as
                    // the destination.
                    intent1.putExtra("activityTo", "selectCountry");
                    intent1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent1);


                } else {
                    Toast.makeText(this, "Please connect to internet.", Toast.LENGTH_SHORT).show();

                }
            } else {
                pendingAction = "null";

                isclickedcreate = false;
                boolean res = isApplicationSentToBackground(MainUiScreen.this);
                if (!res) {
                    if (Build.VERSION.SDK_INT < 33) {
                        if (checkPermissionWriteExtStorage(CHECK_PERMISSION_REQUEST_WRITE_STORAGE)
                                && checkPermissionReadExtStorage(MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)) {

                            Intent i = new Intent(MainUiScreen.this, SelectCountry.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(i);
                        }
                    } else {
                        if (checkPermissionReadExtStorageForTiramisu(MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE_T)) {
                            Intent i = new Intent(MainUiScreen.this, SelectCountry.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(i);
                        }
                    }
                    isAppActive = false;
                }
            }

        } else {
            pendingAction = "null";

            isclickedcreate = false;
            boolean res = isApplicationSentToBackground(MainUiScreen.this);
            if (!res) {
                if (Build.VERSION.SDK_INT < 33) {
                    if (checkPermissionWriteExtStorage(CHECK_PERMISSION_REQUEST_WRITE_STORAGE)
                            && checkPermissionReadExtStorage(MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)) {

                        Intent i = new Intent(MainUiScreen.this, SelectCountry.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(i);
                    }
                } else {
                    if (checkPermissionReadExtStorageForTiramisu(MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE_T)) {
                        Intent i = new Intent(MainUiScreen.this, SelectCountry.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(i);
                    }
                }
                isAppActive = false;
            }
        }

    }

    /**
     * Example: 35 mm at 300 DPI is 35 / 25.4 * 300 ≈ 413.4 px.
     */
    private float mmToPx(float mm, float dpi) {
        return (mm / 25.4f) * dpi; // 1 inch = 25.4mm
    }
    /**
     * Centimetres are turned into millimetres and then into inches; for example 4.5 cm is 45 /
     * 25.4 * 300 ≈ 531.5 px.
     */
    private float cmToPx(float cm, float dpi) {
        return cm*10 / 25.4f * dpi; // 1 inch = 2.54cm
    }
    /**
     * Example: 2 in at 300 DPI is 600 px.
     */
    private float inchesToPx(float inches, float dpi) {
        return inches * dpi;
    }
    private void showInvalidDimensionsToast(String message) {
        Toast.makeText(this,"Invalid dimensions! Please enter valid " + message + " values.",Toast.LENGTH_SHORT).show();
    }
    /**
     * Both sides must fall within 320 to 1920 inclusive; for example 320 x 1921 fails.
     */
    private boolean validateDimensionsInPx(float widthPx, float heightPx) {
        float minPx = 320;
        float maxPx = 1920;

        // Check if values are within acceptable range
        return widthPx >= minPx && widthPx <= maxPx && heightPx >= minPx && heightPx <= maxPx;
    }

    /**
     * Stores the computed pixel sizes as the crop target, then opens CustomViewDisplay with those
     * pixels and the values as typed. If a permission request fires instead, the crop target has
     * still been changed.
     */
    private void passDimensionsToNextScreen(float widthPx, float heightPx, String unit, float originalWidth, float originalHeight, String originalUnit) {
        cropWidth = widthPx;
        cropHeight = heightPx;
        System.out.println("##### next Screen Pixels1 " + cropWidth + " Pixels2 " + cropHeight);
        if (Build.VERSION.SDK_INT < 33) {
            if (checkPermissionWriteExtStorage(CHECK_PERMISSION_REQUEST_WRITE_STORAGE)
                    && checkPermissionReadExtStorage(MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)) {

                Intent intent = new Intent(MainUiScreen.this, CustomViewDisplay.class)
                        .putExtra("Pixels1", cropWidth)
                        .putExtra("Pixels2", cropHeight)
                        .putExtra("width", originalWidth)
                        .putExtra("height", originalHeight)
                        .putExtra("unitType", originalUnit);
                startActivity(intent);
            }
        } else {
            if (checkPermissionReadExtStorageForTiramisu(MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE_T)) {

                Intent intent = new Intent(MainUiScreen.this, CustomViewDisplay.class)
                        .putExtra("Pixels1", cropWidth)
                        .putExtra("Pixels2", cropHeight)
                        .putExtra("width", originalWidth)
                        .putExtra("height", originalHeight)
                        .putExtra("unitType", originalUnit);
                startActivity(intent);
            }
        }
    }
    /**
     * Builds the custom-size dialog: each unit choice changes the input hints, and OK validates
     * against that unit's bounds, converts to 300 DPI pixels and moves on.
     */
    public void showCustomIdDialog(View v) {
        Dialog dialog = new Dialog(this, R.style.Theme_DialogCustom);
        dialog.setContentView(R.layout.dialog_custom_id_layout);

        EditText etWidth = dialog.findViewById(R.id.etWidth);
        EditText etHeight = dialog.findViewById(R.id.etHeight);
        RadioGroup radioGroup = dialog.findViewById(R.id.radioGroupUnits);
        TextView btnCancel = dialog.findViewById(R.id.btnCancel);
        TextView btnOk = dialog.findViewById(R.id.btnOk);

        // The hints are display text only. Validation uses one MIN..MAX pair per unit for both
        // sides, so the cm hints are narrower than what is accepted.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbCm:
                        etWidth.setHint("3.5 ~ 4.5");
                        etHeight.setHint("5.0 ~ 7.0");
                        break;
                    case R.id.rbInches:
                        etWidth.setHint("1.07 ~ 6.0");
                        etHeight.setHint("1.07 ~ 6.0");
                        break;
                    case R.id.rbMm:
                        etWidth.setHint("20 ~ 150");
                        etHeight.setHint("20 ~ 150");
                        break;
                    case R.id.rbPx:
                        etWidth.setHint("320 ~ 1920");
                        etHeight.setHint("320 ~ 1920");
                        break;

                }
            }
        });

        // Semi-transparent light grey in ARGB form, so the hints read as placeholders.
        etWidth.setHintTextColor(Color.parseColor("#8FC3C3C3"));
        etHeight.setHintTextColor(Color.parseColor("#8FC3C3C3"));

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String widthStr = etWidth.getText().toString();
                String heightStr = etHeight.getText().toString();

                // Empty fields keep the dialog open with a prompt instead of parsing.
                if (TextUtils.isEmpty(widthStr) || TextUtils.isEmpty(heightStr)) {
                    Toast.makeText(MainUiScreen.this, "Please enter both width and height", Toast.LENGTH_SHORT).show();
                    return;
                }

                float widthInput = Float.parseFloat(widthStr);
                float heightInput = Float.parseFloat(heightStr);

                float pixels1, pixels2;

                // The unit is taken from the checked button's visible text and compared against
                // "mm", "cm", "inch" and "px"; any other text matches no branch and the tap does
                // nothing.
                int id = radioGroup.getCheckedRadioButtonId();
                RadioButton selectedRadioButton = dialog.findViewById(id);
                String unit = selectedRadioButton.getText().toString();

                System.out.println("##### next Dialog width " + widthInput + " height " + heightInput);

                if (unit.equals("mm")) {
                    // अपनी रेंज चेक करें
                    if (widthInput >= MIN_MM && widthInput <= MAX_MM &&
                            heightInput >= MIN_MM && heightInput <= MAX_MM) {
                        // सही रेंज में है तो कन्वर्ट करें PX में
                         pixels1 = mmToPx(widthInput, DPI);  // किसी भी DPI के लिए
                         pixels2 = mmToPx(heightInput, DPI);
                        // 3.7795275591 equals 96 / 25.4, the same 96-per-inch scale the inch
                        // branch uses; for example 35 mm gives about 132.3.
                        custom_width_pixel = (float) (widthInput*3.7795275591);
                        custom_height_pixel = (float) (heightInput*3.7795275591);
                        passDimensionsToNextScreen(pixels1, pixels2, "px", widthInput, heightInput, "mm");
                        dialog.dismiss();

                    } else {
                        // गलत रेंज में तो error message
                        showInvalidDimensionsToast("mm");
                    }
                }

                else if (unit.equals("cm")) {
                    if (widthInput >= MIN_CM && widthInput <= MAX_CM &&
                            heightInput >= MIN_CM && heightInput <= MAX_CM) {
                        // सही रेंज में है तो कन्वर्ट करें PX में
                         pixels1 = cmToPx(widthInput, DPI);
                         pixels2 = cmToPx(heightInput, DPI);
                        // This factor is ten times the millimetre one, since 1 cm is 10 mm; for
                        // example 4.5 cm gives about 170.1.
                        custom_width_pixel = (float) (widthInput * 37.7952755906);
                        custom_height_pixel = (float) (heightInput * 37.7952755906);
                        passDimensionsToNextScreen(pixels1, pixels2, "px", widthInput, heightInput, "cm");
                        dialog.dismiss();

                    } else {
                        // गलत रेंज में तो error message
                        showInvalidDimensionsToast("cm");
                    }
                }

                else if (unit.equals("inch")) {
                    if (widthInput >= MIN_IN && widthInput <= MAX_IN &&
                            heightInput >= MIN_IN && heightInput <= MAX_IN) {
                        // सही रेंज में है तो कन्वर्ट करें PX में
                         pixels1 = inchesToPx(widthInput, DPI);
                         pixels2 = inchesToPx(heightInput, DPI);

                        custom_width_pixel = (float) (widthInput * 96);
                        custom_height_pixel = (float) (heightInput * 96);
                        passDimensionsToNextScreen(pixels1, pixels2, "px", widthInput, heightInput, "in");
                        dialog.dismiss();

                    } else {
                        // गलत रेंज में तो error message
                        showInvalidDimensionsToast("inches");
                    }
                }

                else if (unit.equals("px")) {
                    // Pixel input is passed on unchanged once it is in range; custom_width_pixel
                    // and custom_height_pixel are not updated here.
                    if (validateDimensionsInPx(widthInput, heightInput)) {
                         pixels1 = widthInput;
                         pixels2 = heightInput;
                        passDimensionsToNextScreen(pixels1, pixels2, "px", widthInput, heightInput, "px");
                        dialog.dismiss();
                    } else {
                        showInvalidDimensionsToast("px");
                    }
                }

            }
        });

        // The dialog stays open on a validation error and closes only after a valid entry has been
        // handed on.
        dialog.show();


    }

}
