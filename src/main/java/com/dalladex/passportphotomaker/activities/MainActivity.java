/*
 * Runs the home screen, where a photo from the camera or gallery is shown in an in-page crop
 * overlay, saved as temp_img.png in a private directory and handed to StepCountActivity. Repeat
 * uses of the main features are counted in the "Passport" preferences and, past three, gated by a
 * subscribed flag that a Play Billing query rewrites on every resume. Static flags on MainUiScreen
 * carry the pending-action and ad state across screens. AdMob native and interstitial ads load
 * only when consent is stored, two downloads fill a promoted-app strip and grid, and flexible
 * in-app updates are tracked from onStart to onStop.
 */
package com.dalladex.passportphotomaker.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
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
import android.graphics.Typeface;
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
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.dalladex.passportphotomaker.FirebaseClass;
import com.dalladex.passportphotomaker.PopulateUnifiedNativeAdView;
import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.openadclasses.AdmobConsent;
import com.dalladex.passportphotomaker.utils.HttpHandler;
import com.dalladex.passportphotomaker.utils.MyApplicationClass;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.canhub.cropper.CropImageView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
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
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import static com.dalladex.passportphotomaker.activities.MainUiScreen.isclickedcreate;

public class MainActivity extends AppCompatActivity {
    private final String TAG = MainActivity.class.getSimpleName();
    /**
     * Request codes for startActivityForResult and requestPermissions; onActivityResult and
     * onRequestPermissionsResult branch on them, so each must stay distinct within its own
     * callback.
     */
    private static final int IMAGE_GALLERY_REQUEST = 20;
    private static final int CAMERA_REQUEST = 1888;
    private static final int CHECK_PERMISSION_REQUEST_WRITE_STORAGE = 51;
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE_T = 2;
    ImageButton cameraButton, galleryButton, subscribeButton;
    TextView moreAppsText;
    RelativeLayout premiumLayout, exitLayout;
    List itemList;
    FrameLayout adPlaceholder;
    Activity currentActivity;
    /**
     * Each scroll view is driven by its own timer and direction flag in onCreate; onDestroy
     * cancels both timers.
     */
    HorizontalScrollView scrollView, scrollView2;
    Timer horizontalScrollViewTimer, horizontalScrollViewTimer2;
    /**
     * Path appended to the server_url string resource by GETIMAGES; the JSON it returns fills the
     * three parallel lists below.
     */
    String appListUrl = "/passport_firstscreenad.json";
    /**
     * Parallel lists where entry i in each describes the same promoted app, appended in JSON order
     * by GETIMAGES and read by index in updateAd and openStore.
     */
    ArrayList imageUrlList = new ArrayList<>();
    ArrayList appNameList = new ArrayList<>();
    ArrayList appIdList = new ArrayList<>();
    Button cancelButton, exitButton;
    String[] appNameArray = null;
    SharedPreferences couplePrefs = null;
    /**
     * isImageLoaded turns true once any promoted-app icon decodes in GetImageClass; until then
     * networkReceiver reloads the list on each reconnect.
     */
    boolean isOnMainScreen = true,
            isImageLoaded = false;
    /**
     * Direction flags for the two bouncing scroll timers; each flips when its strip reaches an
     * end.
     */
    public boolean scrollingLeft = true, scrollingLeft2 = true;
    /**
     * Downloaded by DownloadurlTask into exitadd.xml and then parsed by ReadUrlTask.
     */
    String exitAdUrl = "/exitad/exitad_new.xml";
    ImageView logoImage;
    GridView appGrid;
    InterstitialAd exitInterstitialAd;
    /**
     * Filled by ReadUrlTask alongside appNameArray and imageUrlArray; all three get one slot per
     * "application" element and back ImageAdapter.
     */
    String[] appIdArray = null;
    String[] imageUrlArray = null;
    Snackbar snackbar;
    // For Admob ad
    RelativeLayout nativeAdLayout, rootLayout;
    /**
     * The activity itself, used as the context for toasts.
     */
    Context appContext = this;
    /**
     * Boolean.parseBoolean(null) returns false, so this starts false; only
     * onRequestPermissionsResult sets it true.
     */
    boolean isStoragePermitted = Boolean.parseBoolean(null);
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    ActionBarDrawerToggle drawerToggle;
    View navHeaderView;
    ImageView navHeaderImage;
    Toolbar toolbar;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    ProgressDialog progressDialog;
    /**
     * FileProvider content Uri that the camera writes its photo to; onActivityResult reads the
     * image back from here for CAMERA_REQUEST.
     */
    private Uri selectedImageUri = null;
    private BillingClient billingClient;
    private FirebaseRemoteConfig firebaseRemoteConfig;
    Bitmap passportBitmap;
    int screenWidth;
    int screenHeight;
    float density;
    int sdkVersion = Build.VERSION.SDK_INT;
    /**
     * Set once SubscriptionActivity is opened from onCreate and reset in onDestroy.
     */
    public boolean isSubscriptionScreenShown = false;
    /**
     * A value of 1 means the next plain back press only warns; onBackPressed lowers it to 0 so the
     * following press exits, and onResume resets it to 1.
     */
    int backPressCount = 1;
    public boolean isAdWatched_fiveseconds = false;
    /**
     * Holds the string "null" rather than null; records which gated action ("bg" or "passport")
     * sent the user to SubscriptionActivity, and onResume resumes "bg".
     */
    String pendingAction = "null";
    int rotationAngle = 0;
    /**
     * cgLayout is hidden after each activity result and by back; gifLayout collapses to zero
     * height when an icon arrives.
     */
    RelativeLayout cropLayout, cgLayout, gifLayout;
    CropImageView cropImageView;
    Button rotateButton;
    Button doneButton, squareButton, freeSizeButton;
    /**
     * Preference file kept apart from "Passport"; the only value written to it is the subscribed
     * flag under SUBSCRIBE_KEY.
     */
    public static final String PREF_FILE = "Passport_subscribePref";
    Uri pendingUri = null;
    public static final String SUBSCRIBE_KEY = "subscribePassport";
    public static final String ITEM_SKU_SUBSCRIBE = "noad_weekly";
    public static final String ITEM_SKU_SUBSCRIBE1 = "monthly_subscription";
    public static final String ITEM_SKU_SUBSCRIBE2 = "yearly_subscription";
    private final String SAMPLE_CROPPED_IMAGE_NAME = "SampleCropImage";
    /**
     * Constructed with the activity, on the main thread, so its runnables run there and may touch
     * views.
     */
    Handler uiHandler = new Handler();
    Animation heartAnimation;
    /**
     * Mutable copy of the bitmap Glide delivered, shown in the crop view and recycled in
     * onDestroy.
     */
    Bitmap croppedBitmap;
    /**
     * Created afresh in onStart; onResume dereferences it, which relies on onStart having run
     * first.
     */
    private AppUpdateManager mAppUpdateManager;
    private static final int RC_APP_UPDATE = 11;

    // installStateUpdatedListener: calls back when an update is downloaded or installed.
    InstallStateUpdatedListener installStateListener = new InstallStateUpdatedListener() {

        @Override
        public void onStateUpdate(InstallState state) {
            // DOWNLOADED means the flexible update is on the device but not yet applied; the
            // snackbar gives the user the Install action.
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                showUpdateSnackbar(MainActivity.this);
            } else if (state.installStatus() == InstallStatus.INSTALLED) {
                // After install the listener has nothing left to report, so it detaches here;
                // onStop also unregisters it.
                if (getAppUpdateManager(MainActivity.this) != null) {
                    getAppUpdateManager(MainActivity.this).unregisterListener(installStateListener);
                }
            } else {
                // Any other state, such as one still downloading, is only logged.
                Log.i(getLogTag(MainActivity.this), "InstallStateUpdatedListener: state: " + state.installStatus());
            }
        }
    };

    // reloads the promoted apps once the network is connected again
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null) {
                // Reads the NetworkInfo extra carried by the CONNECTIVITY_ACTION broadcast; only a
                // CONNECTED state counts, and only while no promoted icon has loaded yet.
                NetworkInfo networkInfo = (NetworkInfo) intent.getExtras().get("networkInfo");
                if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    if (!isImageLoaded) {
                        LoadIMages1();
                    }
                }
            }
        }
    };

    /**
     * Static bridges that let the anonymous listeners and lambdas below reach private members and
     * fields; each one only forwards to the instance member.
     */
    static boolean checkReadExtStorage(MainActivity mainActivity, int i) {
        return mainActivity.checkPermissionReadExtStorage(i);
    }

    static boolean checkReadMediaPermission(MainActivity mainActivity, int i) {
        return mainActivity.checkPermissionReadExtStorageForTiramisu(i);
    }

    static boolean checkWriteExtStorage(MainActivity mainActivity, int i) {
        return mainActivity.checkPermissionWriteExtStorage(i);
    }

    static void launchCamera(MainActivity mainActivity) {
        mainActivity.dispatchTakePictureIntent();
    }

    static boolean isSubscribed(MainActivity mainActivity) {
        return mainActivity.getSubscribeValueFromPref();
    }

    static void showUpdateSnackbar(MainActivity mainActivity) {
        mainActivity.popupSnackbarForCompleteUpdate();
    }

    static void setSubscribed(MainActivity mainActivity, boolean z) {
        mainActivity.saveSubscribeValueToPref(z);
    }

    static Uri saveBitmapToStorage(MainActivity mainActivity, Bitmap bitmap) {
        return mainActivity.saveToInternalStorage(bitmap);
    }

    static String getLogTag(MainActivity mainActivity) {
        return mainActivity.TAG;
    }

    /**
     * Removes the app's cache directory tree; any failure is swallowed so onDestroy and Glide's
     * onLoadCleared carry on.
     */
    public static void deleteCache(Context context) {
        try {
            deleteDir(context.getCacheDir());
        } catch (Exception exception) {
        }
    }

    static BillingClient getBillingClient(MainActivity mainActivity) {
        return mainActivity.billingClient;
    }

    static AppUpdateManager getAppUpdateManager(MainActivity mainActivity) {
        return mainActivity.mAppUpdateManager;
    }

    /**
     * Opens the Uri through the content resolver and decodes it; the result is null when the
     * stream can't open or the data doesn't decode, and try-with-resources closes the stream on
     * every path.
     */
    public static Bitmap decodeUriToBitmap(Context context, Uri uri) {
        Bitmap bitmap = null;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Reads the static ConsentInformation on AdmobConsent, so an AdmobConsent must be built first;
     * onCreate does that before its first call. The drawer's privacy_consent item is shown only
     * when this returns true.
     */
    public boolean isPrivacyOptionsRequired() {
        return AdmobConsent.consentInformation.getPrivacyOptionsRequirementStatus() ==
                ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /**
     * Depth-first delete: children go before their directory because File.delete fails on a
     * non-empty directory. It stops and returns false at the first child that can't be removed,
     * leaving the rest; a null or missing path also returns false.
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
     * Returns true when already granted; otherwise it starts the system request and returns false,
     * so callers skip the action and the user has to repeat it after granting.
     */
    private boolean checkPermissionReadExtStorage(int requestCode) {
        if (!(checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {

            //add permission
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
            return false;
        }

        return true;
    }

    /**
     * Below API 33 this always returns true, since READ_MEDIA_IMAGES exists only from API 33 on.
     */
    private boolean checkPermissionReadExtStorageForTiramisu(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!(checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED)) {

                //add permission
                requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, requestCode);
                return false;
            }
        }
        return true;
    }

    /**
     * Same grant-or-request pattern; callers join it with the read check using &&, so the read
     * request is sent only once write access is granted.
     */
    private boolean checkPermissionWriteExtStorage(int requestCode) {
        if (!(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {

            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            return false;
        }

        return true;
    }

    /**
     * Creates an empty, uniquely named file in the app's external Pictures directory: the prefix
     * JPEG_ plus a yyyyMMdd_HHmmss stamp and underscore, a random part added by createTempFile,
     * then .jpg. Its absolute path is kept in photoPath.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Save a file: path for use with ACTION_VIEW intents
        photoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Does nothing unless some app handles ACTION_IMAGE_CAPTURE, or when creating the file fails.
     * The camera receives a FileProvider content Uri as EXTRA_OUTPUT and writes the full-size
     * photo there, so onActivityResult reads it through selectedImageUri. The authority string has
     * to match the FileProvider declared for the app.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
                System.out.println("#### photoFile " + photoFile);
            } catch (IOException ex) {
            }
            if (photoFile != null) {
                selectedImageUri = FileProvider.getUriForFile(this,
                        "com.dalladex.passportphotomaker.fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImageUri);
                startActivityForResult(takePictureIntent, CAMERA_REQUEST);
            }
        }
    }

    /**
     * Both preference helpers open PREF_FILE through the application context, so every caller sees
     * the same subscribed flag.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        return editor;
    }

    private SharedPreferences getPreferenceObject() {
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref;
    }

    /**
     * Reads false until a billing query has saved a value.
     */
    private boolean getSubscribeValueFromPref() {
        return getPreferenceObject().getBoolean(SUBSCRIBE_KEY, false);
    }

    /**
     * Walks the view tree recursively and sets the Gilroy-Regular asset font on each TextView
     * leaf; Button extends TextView, so buttons change too. Each TextView gets a fresh
     * createFromAsset call, and any exception ends the walk silently.
     */
    private void overrideFonts(final Context context, final View v) {
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    overrideFonts(context, child);
                }
            } else if (v instanceof TextView) {
                ((TextView) v).setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + "Gilroy-Regular.ttf"));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Indefinite snackbar that stays until dismissed; its Install action calls completeUpdate,
     * which applies the downloaded flexible update and restarts the app.
     */
    private void popupSnackbarForCompleteUpdate() {
        snackbar =
                Snackbar.make(
                        findViewById(android.R.id.content),
                        "New app is ready!",
                        Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(
                "Install",
                view -> {
                    if (mAppUpdateManager != null) {
                        mAppUpdateManager.completeUpdate();
                    }
                });
        snackbar.setActionTextColor(getResources().getColor(R.color.red));
        snackbar.show();
    }

    /**
     * Builds a new BillingClient on every call and connects it; once setup reports OK it queries
     * subscription purchases and rewrites the subscribed flag. onResume calls this each time, and
     * onBillingServiceDisconnected calls it again, building a fresh client. The purchases listener
     * only reads the response code.
     */
    void establishConnection() {
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener((billingResult1, list) -> {
                    billingResult1.getResponseCode();
                }).build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // Purchases are queried only after setup reports OK; any other setup result leaves
                // the stored flag as it was.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    getBillingClient(MainActivity.this).queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), (billingResult1, list) -> {
                        if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            System.out.println("############# response ok " + list.size());
                            // The loop writes the flag once per purchase, so the last purchase
                            // decides it. Example: one PURCHASED and acknowledged purchase saves
                            // true; PURCHASED but unacknowledged saves false; a PENDING purchase
                            // leaves the flag unchanged; an empty list saves false.
                            if (list.size() > 0) {
                                for (Object purchase : list) {
                                    if (((Purchase) purchase).getPurchaseState() == Purchase.PurchaseState.PURCHASED && ((Purchase) purchase).isAcknowledged() == false) {
                                        System.out.println("############# purchased but not acknowledged");
                                        setSubscribed(MainActivity.this, false);
                                    } else if (((Purchase) purchase).getPurchaseState() == Purchase.PurchaseState.PURCHASED && ((Purchase) purchase).isAcknowledged() == true) {
                                        setSubscribed(MainActivity.this, true);
                                        System.out.println("############# response main purchased");
                                    } else {
                                        System.out.println("############# response main ");
                                    }
                                }
                            } else {
                                setSubscribed(MainActivity.this, false);
                            }
                        }
                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                establishConnection();
            }
        });

    }

    /**
     * commit writes synchronously, so the flag is on disk before the billing callback returns and
     * later reads see it.
     */
    private void saveSubscribeValueToPref(boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(SUBSCRIBE_KEY, value);
        editor.commit();
    }

    /**
     * Deletes every file in the private PassportPhotoMaker directory first, which also removes the
     * exitadd.xml that DownloadurlTask keeps there, then writes the bitmap as temp_img.png. PNG is
     * lossless, so the quality argument of 100 has no effect. The returned Uri holds the directory
     * path, not the file; the image inside is always named temp_img.png.
     */
    private Uri saveToInternalStorage(Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File file = cw.getDir("PassportPhotoMaker", Context.MODE_PRIVATE);
        System.out.println("#### dir " + file);
        // Clear the previous images from the directory
        if (file.isDirectory()) {
            String[] children = file.list();
            System.out.println("#### children " + children);
            for (int i = 0; i < children.length; i++) {
                new File(file, children[i]).delete();
            }
        }
        File dir = cw.getDir("PassportPhotoMaker", Context.MODE_PRIVATE);
        File mypath = new File(dir, "temp_img.png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);

            // Use the compress method on the BitMap object to write image to the OutputStream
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
        return Uri.parse(dir.getAbsolutePath());
    }

    /**
     * Requests one native ad; when it arrives, ad_unified_layout is inflated, handed with the ad
     * to PopulateUnifiedNativeAdView, and replaces whatever fl_adplaceholder held. Videos start
     * muted. onCreate calls this only when consent is stored.
     */
    public void AdmobNativeAddLoad() {
        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.main_native_ad));
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
                FrameLayout frameLayout = findViewById(R.id.fl_adplaceholder);
                NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified_layout, null);
                if (nativeAd != null) {
                    PopulateUnifiedNativeAdView populateUnifiedNativeAdView = new PopulateUnifiedNativeAdView(nativeAd, adView);
                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);
                }
            }
        });
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                System.out.println("######### ad loadAdError native  " + loadAdError.getMessage());
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                System.out.println("######### ad loaded ");
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());

    }

    /**
     * Plain capture intent without EXTRA_OUTPUT, used by the camera button only on API 19 and
     * below; its result still arrives under CAMERA_REQUEST.
     */
    public void Camera(View view) {
        Intent photoCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(photoCaptureIntent, CAMERA_REQUEST);
    }

    /**
     * AsyncTask.execute runs tasks one at a time on a single background thread, so GETIMAGES
     * queues behind any task already running.
     */
    public void LoadIMages1() {
        new GETIMAGES().execute();
    }

    /**
     * Each tap raises count_bg before any check, so taps one to three are free and from the fourth
     * on (4 > 3) the subscribed flag is required. Without it the tap records pendingAction "bg",
     * sets the shared isclickedcreate flag and opens SubscriptionActivity when online, returning
     * before the gallery opens.
     */
    public void clickBgRemover(View v) {
        int count_bg = prefs.getInt("count_bg", 0);
        count_bg++;
        prefsEditor.putInt("count_bg", count_bg);
        prefsEditor.commit();
        if (count_bg > 3) {
            if(!getSubscribeValueFromPref()){
                isclickedcreate = true;
                pendingAction = "bg";
                if (isConnectingToInternet()) {
                    Intent selectCountry = new Intent(this, SubscriptionActivity.class);
                    selectCountry.putExtra("activity", "main");
                    selectCountry.putExtra("activityTo", "main");
                    selectCountry.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(selectCountry);
                } else {
                    Toast.makeText(appContext, "Please connect to internet.", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            isclickedcreate = false;
            pendingAction = "null";
        }
        else{
            isclickedcreate = false;
            pendingAction = "null";
        }
        // Below API 33 both write and read storage must be granted; from API 33 only
        // READ_MEDIA_IMAGES is checked.
        if (sdkVersion < Build.VERSION_CODES.TIRAMISU) {
            if (checkPermissionWriteExtStorage(CHECK_PERMISSION_REQUEST_WRITE_STORAGE) && checkPermissionReadExtStorage(MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)) {
                openGallery();
            }
        } else {
            if (checkPermissionReadExtStorageForTiramisu(MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE_T)) {
                openGallery();
            }
        }
    }

    /**
     * Opens SavedWorkActivity only while the process is in the foreground and permissions are in
     * place; isOnMainScreen is cleared even when a permission request holds the launch back.
     */
    public void clickMyPhotos(View v) {
        if (!isApplicationSentToBackground(this)) {
            if (sdkVersion < Build.VERSION_CODES.TIRAMISU) {
                if (checkPermissionWriteExtStorage(CHECK_PERMISSION_REQUEST_WRITE_STORAGE) && checkPermissionReadExtStorage(MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)) {
                    Intent openSavedActivity = new Intent(this, SavedWorkActivity.class);
                    openSavedActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(openSavedActivity);
                }
            } else {
                if (checkPermissionReadExtStorageForTiramisu(MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE_T)) {
                    Intent openSavedActivity = new Intent(this, SavedWorkActivity.class);
                    openSavedActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(openSavedActivity);
                }
            }
            isOnMainScreen = false;
        }
    }

    /**
     * Asks the runtime to run pending finalizers and collect garbage; these calls are hints the VM
     * may act on later.
     */
    public void freeMemory() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Clears isclickedcreate before opening SubscriptionActivity, unlike the gated paths that set
     * it.
     */
    public void goPremium(View v) {
        if (isConnectingToInternet()) {
            isclickedcreate = false;
            Intent selectCountry = new Intent(this, SubscriptionActivity.class);
            selectCountry.putExtra("activity", "main");
            selectCountry.putExtra("activityTo", "main");
            selectCountry.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(selectCountry);
        } else {
            Toast.makeText(appContext, "Please connect to internet to get subscription details.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills a RunningAppProcessInfo for this process; any importance other than
     * IMPORTANCE_FOREGROUND counts as backgrounded, and callers then skip startActivity. If the
     * call throws, the answer is false.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        try {
            ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(processInfo);
            if (processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        } catch (Exception ex) {

        }
        return false;
    }

    /**
     * True as soon as any network reports CONNECTED; a missing service, a null list or no
     * connected entry gives false.
     */
    public Boolean isConnectingToInternet() {
        boolean isOnline;

        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();

            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        isOnline = true;
                        return isOnline;
                    }
        }

        isOnline = false;

        return isOnline;
    }

    /**
     * Stores the loaded ad in the static MyApplicationClass.interstitialAd_admob and resets it to
     * null on failure, so no earlier ad is kept after a failed load.
     */
    public void loadAdmobFullScreenAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.fullscreen_ad), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        MyApplicationClass.interstitialAd_admob = null;
                        System.out.println("######### ad loadAdError fullscreen  " + loadAdError.getMessage());
                    }

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        MyApplicationClass.interstitialAd_admob = interstitialAd;
                    }
                });
    }

    /**
     * Keeps the exit interstitial in exitInterstitialAd. Once it shows, the field is nulled so the
     * same ad can't show twice; after it is dismissed the exit confirmation layout appears.
     */
    public void loadAdmobFullScreenAd_exit() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.fullscreen_ad_exit), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        exitInterstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        exitInterstitialAd = interstitialAd;
                        exitInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d("TAG", "The ad was dismissed.");
                                exitLayout.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.d("TAG", "The ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                // Make sure to set your reference to null so you don't
                                // show the interstitial ad more than once.
                                exitInterstitialAd = null;
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result, even a cancelled one, holds MainUiScreen.mIntersterialAd_showing true for
        // 2.5 seconds before it is cleared.
        MainUiScreen.mIntersterialAd_showing = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MainUiScreen.mIntersterialAd_showing = false;
            }
        }, 2500);
        // Camera result: the photo is read from selectedImageUri, the output Uri given to the
        // camera, not from the returned intent.
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
            final Uri imageUri = selectedImageUri;
            final DisplayMetrics d = getResources().getDisplayMetrics();
            int screenWidth = d.widthPixels;
            int screenHeight = d.heightPixels;
            float scale = getResources().getDisplayMetrics().density;
            // Takes 50 dp off the height bound. Example: density 3.0 gives 150 px, so a 1080 x
            // 2400 screen asks Glide for at most 1080 x 2250.
            int pixels = (int) (50 * scale);
            screenHeight = screenHeight - pixels;

            Glide.with(this)
                    .asBitmap()
                    .load(imageUri)
                    .apply(new RequestOptions().override(screenWidth, screenHeight))
                    .override(screenWidth, screenHeight)

                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            System.out.println("###@@##@@@#######@@@#  ffr233" + imageUri.getPath());
                            cropLayout.setVisibility(View.VISIBLE);

                            // Copies Glide's bitmap as mutable, because Glide may reuse its own
                            // resource once the load is cleared; the copy is what the crop view
                            // shows and onDestroy recycles.
                            croppedBitmap = resource.copy(resource.getConfig(), true);    //resource is a Bitmap
                            // Sizes the crop view to the bitmap so the overlay matches the image
                            // pixel for pixel.
                            cropImageView.getLayoutParams().width = croppedBitmap.getWidth();
                            cropImageView.getLayoutParams().height = croppedBitmap.getHeight();
                            System.out.println("###################" + croppedBitmap.getWidth() + " ### " + croppedBitmap.getHeight());

                            cropImageView.setImageBitmap(croppedBitmap);
                            // The 720:720 ratio is 1:1 and only takes effect once the Square
                            // button fixes the aspect; the overlay always opens in free-size mode
                            // with button colors to match.
                            cropImageView.setAspectRatio(720, 720);
                            cropImageView.setFixedAspectRatio(false);
                            findViewById(R.id.square).setBackgroundColor(getResources().getColor(R.color.button_default));
                            findViewById(R.id.free_size).setBackgroundColor(getResources().getColor(R.color.button_pressed));
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            // Glide calls this when it releases the load, for example when the
                            // activity is destroyed; memory is reclaimed and the cache directory
                            // wiped.
                            Runtime.getRuntime().runFinalization();
                            Runtime.getRuntime().gc();
                            deleteCache(MainActivity.this);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable placeholder) {
                            super.onLoadFailed(placeholder);
                            // A failed decode hides the overlay and tells the user the image can't
                            // be used.
                            cropLayout.setVisibility(View.INVISIBLE);
                            Toast.makeText(MainActivity.this, "Incompatible image ", Toast.LENGTH_SHORT).show();
                        }
                    });
        } else if (requestCode == IMAGE_GALLERY_REQUEST && resultCode == RESULT_OK) {
            // Gallery result: the picked image comes back as the intent's data Uri; everything
            // after mirrors the camera branch.
            final Uri imageUri = data.getData();

            final DisplayMetrics d = getResources().getDisplayMetrics();
            int screenWidth = d.widthPixels;
            int screenHeight = d.heightPixels;
            float scale = getResources().getDisplayMetrics().density;
            int pixels = (int) (50 * scale);
            screenHeight = screenHeight - pixels;

            Glide.with(this)
                    .asBitmap()
                    .load(imageUri)
                    .apply(new RequestOptions().override(screenWidth, screenHeight))
                    .override(screenWidth, screenHeight)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            System.out.println("###@@##@@@#######@@@#  ffr233" + imageUri.getPath());
                            cropLayout.setVisibility(View.VISIBLE);

                            croppedBitmap = resource.copy(resource.getConfig(), true);    //resource is a Bitmap
                            cropImageView.getLayoutParams().width = croppedBitmap.getWidth();
                            cropImageView.getLayoutParams().height = croppedBitmap.getHeight();
                            System.out.println("###################" + croppedBitmap.getWidth() + " ### " + croppedBitmap.getHeight());

                            cropImageView.setImageBitmap(croppedBitmap);
                            cropImageView.setAspectRatio(720, 720);
                            cropImageView.setFixedAspectRatio(false);
                            findViewById(R.id.square).setBackgroundColor(getResources().getColor(R.color.button_default));
                            findViewById(R.id.free_size).setBackgroundColor(getResources().getColor(R.color.button_pressed));
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            Runtime.getRuntime().runFinalization();
                            Runtime.getRuntime().gc();
                            deleteCache(MainActivity.this);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable placeholder) {
                            super.onLoadFailed(placeholder);
                            cropLayout.setVisibility(View.INVISIBLE);
                            Toast.makeText(MainActivity.this, "Incompatible image ", Toast.LENGTH_SHORT).show();
                        }
                    });
        } else if (requestCode == UCrop.REQUEST_CROP) {
            // UCrop result: decodes the cropped output, saves it through saveToInternalStorage and
            // opens StepCountActivity in the "bg" category with the directory path as image_uri.
            final Uri resultUri = UCrop.getOutput(data);
            Uri uri = saveBitmapToStorage(MainActivity.this, decodeUriToBitmap(MainActivity.this, resultUri));
            Intent selectCountry = new Intent(this, StepCountActivity.class);
            selectCountry.putExtra("cat", "bg");
            selectCountry.putExtra("image_uri", uri.toString());
            selectCountry.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(selectCountry);
        } else if (resultCode == UCrop.RESULT_ERROR) {
            Toast.makeText(appContext, "Incompatible image", Toast.LENGTH_SHORT).show();
        }
        // Runs after every result, whichever branch was taken.
        cgLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back closes one layer at a time: the crop overlay, then an open drawer, then cgLayout.
        // With none open, the first press only warns and lowers backPressCount to 0, and the next
        // press leaves; onResume restores the count, so leaving and returning restarts the double
        // press.
        if (snackbar != null) {
            snackbar.dismiss();
        }
        if (cropLayout.getVisibility() == View.VISIBLE) {
            cropLayout.setVisibility(View.INVISIBLE);
        } else if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (cgLayout.getVisibility() == View.VISIBLE) {
            cgLayout.setVisibility(View.INVISIBLE);
        } else if (backPressCount == 1) {
            backPressCount--;
            Toast toast = Toast.makeText(appContext, "Press again to exit", Toast.LENGTH_SHORT);
            toast.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; the fullscreen flag is set both
        // before and after the content is attached.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Building AdmobConsent here comes before every read of its static consent fields later in
        // onCreate and in onResume.
        new AdmobConsent(MainActivity.this);

        if (isConnectingToInternet()) {
            if (isPrivacyOptionsRequired()) {
                invalidateOptionsMenu();
            }
        }

        // Held true through startup; onResume's delayed check later sets it from the subscribed
        // flag when consent exists.
        MainUiScreen.mIntersterialAd_showing = true;
        itemList = new ArrayList<>();
        currentActivity = MainActivity.this;
        progressDialog = new ProgressDialog(MainActivity.this);

        // The "Passport" file holds this screen's usage counters and flags; isLockEnabled is reset
        // to false on every create.
        prefs = getSharedPreferences("Passport", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        prefsEditor.putBoolean("isLockEnabled", false);
        prefsEditor.commit();

        nativeAdLayout = findViewById(R.id.main_native_adLayout);
        // Unsubscribed: ads load only when consent is stored, and SubscriptionActivity opens
        // whenever online. isSubscriptionScreenShown is a fresh false on each new activity, so
        // every create opens it again.
        if (getSubscribeValueFromPref() == true) {
            System.out.println("************ - true " + getSubscribeValueFromPref());
            nativeAdLayout.setVisibility(View.GONE);
        } else {
            System.out.println("************ - false " + getSubscribeValueFromPref() + " sharedPreferences.getBoolean(\"consent\", false) -- " + prefs.getBoolean("consent", false));
            nativeAdLayout.setVisibility(View.VISIBLE);
            if (!isSubscriptionScreenShown) {
                if (AdmobConsent.sharedPreferences_consent.getBoolean("consent", false)) {
                    loadAdmobFullScreenAd();
                    AdmobNativeAddLoad();
                }
                if (isConnectingToInternet()) {
                    Intent selectCountry = new Intent(this, SubscriptionActivity.class);
                    selectCountry.putExtra("activity", "main");
                    selectCountry.putExtra("activityTo", "main");
                    selectCountry.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(selectCountry);
                    isSubscriptionScreenShown = true;
                }
            }
            if (getSubscribeValueFromPref()) {
                nativeAdLayout.setVisibility(View.GONE);
            } else {
                if (AdmobConsent.sharedPreferences_consent.getBoolean("consent", false)) {
                    nativeAdLayout.setVisibility(View.VISIBLE);
                }
            }
        }


        // Logs every VM policy violation; the empty policy set later in onCreate replaces this
        // one.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .build());
        FirebaseClass firebaseClass = new FirebaseClass();
        firebaseClass.RemoteConfig(MainActivity.this);
        cameraButton = findViewById(R.id.camera);
        galleryButton = findViewById(R.id.gallery);
        premiumLayout = findViewById(R.id.rel_premium);
        subscribeButton = findViewById(R.id.subscribe);
        adPlaceholder = findViewById(R.id.fl_adplaceholder);
        rootLayout=findViewById(R.id.rel_root);
        // Applies the asset font to every text view under rel_root, so it has to run after
        // setContentView.
        overrideFonts(appContext, rootLayout);

        //new side menu navigation drawer
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navHeaderView = navigationView.getHeaderView(0);
        navHeaderImage = navHeaderView.findViewById(R.id.imageView);
        navHeaderImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        });
        ShimmerLayout shimmerLayout = findViewById(R.id.shimmer_text);
        shimmerLayout.startShimmerAnimation();
        // The toggle ties the toolbar's drawer icon to the DrawerLayout; syncState draws the icon
        // for the drawer's current state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        // The privacy options item is shown only when online and the consent information reports
        // options REQUIRED; offline it keeps the visibility from the menu resource.
        final MenuItem menuItem = navigationView.getMenu().findItem(R.id.privacy_consent);
        if (isConnectingToInternet()) {
            menuItem.setVisible(isPrivacyOptionsRequired());
        }

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                int id = menuItem.getItemId();
                // privacy_consent is handled twice: first its visibility is refreshed, then the
                // branch further down opens the privacy options form.
                if (menuItem.getItemId() == R.id.privacy_consent) {
                    if (isConnectingToInternet()) {
                        menuItem.setVisible(isPrivacyOptionsRequired());
                    } else {
                        Toast.makeText(MainActivity.this, "Please connect to Internet", Toast.LENGTH_SHORT).show();
                    }
                }
                // The market: scheme opens the store app; when nothing handles it,
                // ActivityNotFoundException falls back to the store's web page.
                if (id == R.id.nav_checkUpdate) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.dalladex.passportphotomaker")));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.dalladex.passportphotomaker")));
                    }
                } else if (id == R.id.nav_more_apps) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000&hl=en_IN")));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000&hl=en_IN")));
                    }


                } else if (id == R.id.nav_share) {
                    shareApp();
                } else if (id == R.id.nav_sugg) {
                    // Builds a feedback mail; setPackage restricts the intent to a single mail app
                    // package.
                    String appName = "Passport Photo Maker";
                    String[] recipients = {"feedback@example.com"};

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_EMAIL, recipients);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for " + appName + " app");
                    intent.putExtra(Intent.EXTRA_TEXT, " Your suggestion here....");
                    intent.putExtra(Intent.EXTRA_CC, "cc@example.com");
                    intent.setType("text/html");
                    intent.setPackage("com.google.android.gm");
                    startActivity(Intent.createChooser(intent, "Send mail"));
                } else if (id == R.id.nav_privacy) {
                    privacyPolicy();
                } else if (id == R.id.nav_rate) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.dalladex.passportphotomaker")));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.dalladex.passportphotomaker")));
                    }
                } else if (id == R.id.privacy_consent) {
                    // Shows the UMP privacy options form; form errors are ignored.
                    UserMessagingPlatform.showPrivacyOptionsForm(MainActivity.this, formError -> {
                    });
                    drawerLayout.closeDrawer(GravityCompat.START);
                    return true;
                }

                drawerLayout.closeDrawer(GravityCompat.START);
                return true;
            }
        });

        gifLayout = findViewById(R.id.gif);

        cgLayout = findViewById(R.id.rel_CG);
        String Build_Model = Build.MODEL;
        System.out.println("################# model " + Build_Model);
        heartAnimation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.heartpulseanimation);

        final DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = getResources().getDisplayMetrics().density;
        // Decoded once and scaled to fit the screen while keeping its aspect ratio; if the resize
        // throws, the full-size decode stays, and onDestroy recycles it.
        passportBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.passport_front);
        try {
            passportBitmap = resizeImageToNewSize(passportBitmap, screenWidth, screenHeight);
        } catch (Exception ex) {

        }

        TextView textView = (TextView) findViewById(R.id.appname);
        textView.setVisibility(View.VISIBLE);
        textView.setText("Passport Photo Maker");
        // scroll the horizontal scrollviews back and forth, starting after 3 seconds
        scrollView = (HorizontalScrollView) findViewById(R.id.companyappscrollview);
        horizontalScrollViewTimer = new Timer("horizontalScrollViewTimer");
        // Every 100 ms after a 3 s delay the timer thread posts to the UI thread, since views may
        // only move there, and shifts the strip 3 px, about 30 px per second.
        horizontalScrollViewTimer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Bounce: scrollingLeft starts true, so at x = 0 the strip steps 3 px
                        // right and flips; it keeps going right while canScrollHorizontally
                        // reports room in the positive direction (66 counts only by its sign),
                        // then steps left at the end, flips back and heads left until x returns to
                        // 0.
                        if (scrollingLeft) {
                            if (scrollView.getScrollX() == 0) {
                                scrollView.smoothScrollBy(3, 0);
                                scrollingLeft = false;
                            } else {
                                scrollView.smoothScrollBy(-3, 0);
                            }
                        } else {
                            if (scrollView.canScrollHorizontally(66)) {
                                scrollView.smoothScrollBy(3, 0);
                            } else {
                                scrollView.smoothScrollBy(-3, 0);
                                scrollingLeft = true;
                            }
                        }
                    }
                });
            }
        }, 3000, 100);
        // Second strip with its own timer and flag, bouncing the same way.
        scrollView2 = (HorizontalScrollView) findViewById(R.id.companyappscrollview2);
        horizontalScrollViewTimer2 = new Timer("horizontalScrollViewTimer");
        horizontalScrollViewTimer2.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (scrollingLeft2) {
                            if (scrollView2.getScrollX() == 0) {
                                scrollView2.smoothScrollBy(3, 0);
                                scrollingLeft2 = false;
                            } else {
                                scrollView2.smoothScrollBy(-3, 0);
                            }
                        } else {
                            if (scrollView2.canScrollHorizontally(66)) {
                                scrollView2.smoothScrollBy(3, 0);
                            } else {
                                scrollView2.smoothScrollBy(-3, 0);
                                scrollingLeft2 = true;
                            }
                        }
                    }
                });
            }
        }, 3000, 100);

        // Replaces the detectAll policy set above with an empty one, so from here on no VM
        // violations are logged.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // Asks for storage access at launch; the answers arrive in onRequestPermissionsResult,
        // where granted write access also triggers parseUrl.
        if (sdkVersion < Build.VERSION_CODES.TIRAMISU) {

            checkPermissionWriteExtStorage(CHECK_PERMISSION_REQUEST_WRITE_STORAGE);
            checkPermissionReadExtStorage(MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        } else {
            checkPermissionReadExtStorageForTiramisu(MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE_T);
        }


        couplePrefs = getSharedPreferences("com.dalladex.couplephotoframes", MODE_PRIVATE);

        logoImage = findViewById(R.id.logo);
        moreAppsText = findViewById(R.id.text_moreapps);

        // Online at launch: both promoted-app sources are fetched and the text_moreapps label
        // hidden; offline, networkReceiver retries GETIMAGES once a connection appears.
        if (isConnectingToInternet()) {
            parseUrl();
            LoadIMages1();
            moreAppsText.setVisibility(View.INVISIBLE);
        }
        // Exit confirmation: Exit finishes the activity and Cancel hides the layout again; it
        // becomes visible when the exit interstitial is dismissed.
        exitLayout = findViewById(R.id.exit_layout);
        exitLayout.setVisibility(View.INVISIBLE);
        exitButton = findViewById(R.id.exit);
        cancelButton = findViewById(R.id.cancel);

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitLayout.setVisibility(View.INVISIBLE);
            }
        });


        appGrid = (GridView) findViewById(R.id.gridView1);
        // Grid positions line up with appIdArray from ReadUrlTask; nothing opens while the app is
        // in the background.
        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                if (!isApplicationSentToBackground(MainActivity.this)) {
                    try {
                        startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + appIdArray[position])));
                    } catch (
                            android.content.ActivityNotFoundException e) { // if market app is not
                        // installed in your
                        // device
                        startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id="
                                        + appIdArray[position])));
                    }
                }
            }
        });


        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // API 33 and up need only READ_MEDIA_IMAGES; below that both storage permissions.
                // On API 19 and below Camera sends a plain capture intent, above it launchCamera
                // supplies a FileProvider output Uri.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    if (checkWriteExtStorage(MainActivity.this, CHECK_PERMISSION_REQUEST_WRITE_STORAGE) && checkReadExtStorage(MainActivity.this, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)) {
                        if (sdkVersion <= Build.VERSION_CODES.KITKAT) {
                            Camera(view);
                        } else {
                            launchCamera(MainActivity.this);
                        }
                    }
                } else {
                    if (checkReadMediaPermission(MainActivity.this, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE_T)) {
                        launchCamera(MainActivity.this);
                    }
                }
            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sdkVersion < Build.VERSION_CODES.TIRAMISU) {
                    if (checkWriteExtStorage(MainActivity.this, CHECK_PERMISSION_REQUEST_WRITE_STORAGE) && checkReadExtStorage(MainActivity.this, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)) {
                        openGallery();
                    }
                } else {
                    if (checkReadMediaPermission(MainActivity.this, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE_T)) {
                        openGallery();
                    }
                }
            }
        });

        // Crop overlay views start hidden; onActivityResult shows them once Glide delivers the
        // bitmap.
        cropLayout = findViewById(R.id.Crop_Activity);
        cropLayout.setVisibility(View.INVISIBLE);
        cropImageView = findViewById(R.id.PhotoCropImageView);
        rotateButton = findViewById(R.id.rotate);
        doneButton = findViewById(R.id.done);
        squareButton = findViewById(R.id.square);
        freeSizeButton = findViewById(R.id.free_size);
        squareButton.setBackgroundColor(getResources().getColor(R.color.button_default));
        freeSizeButton.setBackgroundColor(getResources().getColor(R.color.button_pressed));
        // Free size unlocks the aspect ratio; the pressed color marks the active mode on both
        // buttons.
        freeSizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImageView.setFixedAspectRatio(false);
                findViewById(R.id.square).setBackgroundColor(getResources().getColor(R.color.button_default));
                findViewById(R.id.free_size).setBackgroundColor(getResources().getColor(R.color.button_pressed));
            }
        });
        // Square locks the crop box to the 1:1 ratio set in onActivityResult.
        squareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImageView.setFixedAspectRatio(true);
                findViewById(R.id.square).setBackgroundColor(getResources().getColor(R.color.button_pressed));
                findViewById(R.id.free_size).setBackgroundColor(getResources().getColor(R.color.button_default));
            }
        });
        findViewById(R.id.rotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tints the label blue as tap feedback and back to dark gray after 400 ms.
                rotateButton.setTextColor(getResources().getColor(R.color.blue_color));

                uiHandler.postDelayed(new Runnable() {
                    public void run() {
                        rotateButton.setTextColor(getResources().getColor(R.color.dark_gray));
                    }

                }, 400);
                // Passes rotationAngle + 90 to rotateImage; with rotationAngle at its starting 0,
                // each tap asks for 90 degrees.
                int rotateAngle = rotationAngle;
                rotateAngle = rotateAngle + 90;
                if (rotationAngle == 360) {
                    rotationAngle = 0;
                }
                cropImageView.rotateImage(rotateAngle);
            }
        });
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {

            @RequiresApi(api = Build.VERSION_CODES.Q)
            @Override
            public void onClick(View v) {
                // Shows a blocking progress dialog and hides the overlay; the crop is read, saved
                // and passed on 1 s later on the main thread, after which the dialog is dismissed.
                progressDialog = ProgressDialog.show(MainActivity.this, "Please Wait", "loading");//start the ProgressDialog
                cropLayout.setVisibility(View.INVISIBLE);
                doneButton.setTextColor(getResources().getColor(R.color.blue_color));
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doneButton.setTextColor(getResources().getColor(R.color.dark_gray));
                        // The cropped bitmap replaces temp_img.png, and StepCountActivity gets the
                        // directory path as image_uri under the "bg" category.
                        Uri uri = saveBitmapToStorage(MainActivity.this, cropImageView.getCroppedImage());
                        Intent selectCountry = new Intent(MainActivity.this, StepCountActivity.class);
                        selectCountry.putExtra("cat", "bg");
                        selectCountry.putExtra("image_uri", uri.toString());
                        selectCountry.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        MainActivity.this.startActivity(selectCountry);
                        progressDialog.dismiss();
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }, 1000);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels both scroll timers; without this their threads keep posting to the activity
        // after it is gone.
        if (horizontalScrollViewTimer != null) { horizontalScrollViewTimer.cancel(); }
        if (horizontalScrollViewTimer2 != null) { horizontalScrollViewTimer2.cancel(); }
        isOnMainScreen = false;
        heartAnimation.cancel();
        isSubscriptionScreenShown = false;
        // Closes the client from the most recent establishConnection call.
        if (billingClient != null) {
            billingClient.endConnection();
        }
        // Recycles both bitmaps and nulls the fields so nothing draws a recycled bitmap later.
        if (passportBitmap != null) {
            passportBitmap.recycle();
            passportBitmap = null;
        }
        if (croppedBitmap != null) {
            croppedBitmap.recycle();
            croppedBitmap = null;
        }
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();
        deleteCache(MainActivity.this);
        freeMemory();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with registerReceiver in onResume; unregistering a receiver that isn't registered
        // throws, so the two calls must stay matched.
        unregisterReceiver(networkReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request codes 2 and 51 are handled; a result for code 1, READ_EXTERNAL_STORAGE, has
        // no case and causes nothing.
        switch (requestCode) {

            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE_T: {

                try {

                    // grantResults[0] is the single permission each request asks for; an empty
                    // array from a cancelled dialog throws here and the catch ends the case
                    // quietly.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        isStoragePermitted = true;

                    } else {

                        String permissionText = "App Requires Storage Permissions Please Enable it";
                        // Indefinite snackbar whose ENABLE action opens this app's system settings
                        // page in a new task kept out of history and recents, where the permission
                        // can be granted by hand.
                        snackbar = Snackbar.make(findViewById(android.R.id.content), permissionText,
                                Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent();
                                        intent.setAction(
                                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                                        intent.setData(Uri.parse("package:" + getPackageName()));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                        startActivity(intent);
                                    }
                                });
                        snackbar.setActionTextColor(Color.RED);
                        View sbView = snackbar.getView();
                        TextView textView = sbView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();
                    }
                } catch (Exception e) {
                }
                break;
            }
            case CHECK_PERMISSION_REQUEST_WRITE_STORAGE: {
                String permissionText;
                // Denied: the same settings snackbar, then stop. Granted: record it, fetch the
                // promoted apps when online, and dismiss any snackbar left from an earlier denial.
                if (!(grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    permissionText = "App Requires Storage Permissions Please Enable it";
                    snackbar = Snackbar.make(findViewById(android.R.id.content), permissionText,
                            Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setAction(
                                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.setData(Uri.parse("package:" + getPackageName()));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    startActivity(intent);
                                }
                            });
                    snackbar.setActionTextColor(Color.RED);
                    View sbView = snackbar.getView();
                    TextView textView = sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    snackbar.show();
                    return;
                }

                Environment.getExternalStorageDirectory().canWrite();
                isStoragePermitted = true;
                if (isConnectingToInternet()) {
                    parseUrl();
                }

                if (snackbar != null) {
                    snackbar.dismiss();
                }


                return;
            }

        }
    }

    @Override
    protected void onRestart() {
        // On return from another screen the native ad area is re-hidden or re-shown from the
        // stored flag; with no consent preferences available, AdmobConsent is built again instead
        // of loading an ad.
        if (getSubscribeValueFromPref() == true) {
            System.out.println("************ - true " + getSubscribeValueFromPref());
            nativeAdLayout.setVisibility(View.GONE);
        } else {
            System.out.println("************ - false " + getSubscribeValueFromPref() + " sharedPreferences.getBoolean(\"consent\", false) -- " + prefs.getBoolean("consent", false));
            nativeAdLayout.setVisibility(View.VISIBLE);
            if (AdmobConsent.sharedPreferences_consent != null) {
                if (AdmobConsent.sharedPreferences_consent.getBoolean("consent", false)) {
                    nativeAdLayout.setVisibility(View.VISIBLE);
                    loadAdmobFullScreenAd();
                }
            } else {
                new AdmobConsent(MainActivity.this);
            }
        }
        // Closes a progress dialog that may remain from the Done button.
        progressDialog.dismiss();
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onRestart();
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
        selectedImageUri = savedInstanceState.getParcelable("picUri");

    }

    /**
     * Absolute path of the last file made by createImageFile.
     */
    String photoPath;

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("############# val " + getSubscribeValueFromPref());
        backPressCount = 1;
        // Rechecks the subscription on every resume, so a purchase made in SubscriptionActivity is
        // picked up on return.
        establishConnection();

        // After 500 ms, and only with consent stored, shows or hides the premium layout and ad
        // placeholder from the subscribed flag as stored at that moment; the billing query started
        // above writes that flag asynchronously.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AdmobConsent.sharedPreferences_consent.getBoolean("consent", false)) {
                    if (isSubscribed(MainActivity.this)) {
                        System.out.println("############ subsc yes");
                        MainUiScreen.mIntersterialAd_showing = true;
                        premiumLayout.setVisibility(View.GONE);
                        if (adPlaceholder != null) {
                            adPlaceholder.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        System.out.println("############ subsc no");
                        MainUiScreen.mIntersterialAd_showing = false;
                        premiumLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, 500);

        // Registered here and unregistered in onPause, so reconnect reloads happen only while the
        // screen is in front.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, intentFilter);

        // Resumes the background-remover flow: when pendingAction is "bg" and MainUiScreen reports
        // the five-second ad watched, that flag is consumed and the gallery opens once permissions
        // allow.
        if (pendingAction.equalsIgnoreCase("bg") && MainUiScreen.isAdWatched_fiveseconds == true) {
            MainUiScreen.isAdWatched_fiveseconds = false;
            if (sdkVersion < Build.VERSION_CODES.TIRAMISU) {
                if (checkPermissionWriteExtStorage(CHECK_PERMISSION_REQUEST_WRITE_STORAGE) && checkPermissionReadExtStorage(MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)) {
                    openGallery();
                }
            } else {
                if (checkPermissionReadExtStorageForTiramisu(MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE_T)) {
                    openGallery();
                }
            }
        }

        // Catches an update that finished downloading while the app was away; mAppUpdateManager is
        // set here because onStart runs before onResume.
        mAppUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                popupSnackbarForCompleteUpdate();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("picUri", selectedImageUri);
        outState.clear();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new manager on every start; the listener registered here is removed in onStop, keeping
        // the pair balanced.
        mAppUpdateManager = AppUpdateManagerFactory.create(MainActivity.this);

        mAppUpdateManager.registerListener(installStateListener);

        // check for in-app updates
        mAppUpdateManager
                .getAppUpdateInfo()
                .addOnSuccessListener(
                        appUpdateInfo -> {
                            // Flexible flow: the update downloads in the background while the app
                            // stays usable, and installStateListener reports DOWNLOADED when it
                            // can be completed. An update already downloaded just gets the install
                            // snackbar.
                            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                                // Start an update.
                                try {
                                    mAppUpdateManager.startUpdateFlowForResult(
                                            // Pass the intent that is returned by 'getAppUpdateInfo()'.
                                            appUpdateInfo, AppUpdateType.FLEXIBLE, MainActivity.this, RC_APP_UPDATE);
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
            mAppUpdateManager.unregisterListener(installStateListener);
        }
    }

    public void openGallery() {
        // ACTION_PICK on the external images collection; the chosen item returns as a content Uri
        // under IMAGE_GALLERY_REQUEST.
        Intent galleyIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleyIntent, IMAGE_GALLERY_REQUEST);

    }

    public void openStore(View v) {
        String packageVal = "com.dalladex.echonatureeditor";

        // With no promoted list loaded, any tap opens a publisher search in the store instead.
        if (appIdList.isEmpty()) {
            if (!isApplicationSentToBackground(MainActivity.this)) {

                try {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://search?q=pub:" + "Example Studio")));
                } catch (Exception e) { // if market app is not
                    // installed in your
                    // device
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/search?q=pub:" + "Example Studio")));
                }

            }
        } else {
            // The tapped slot's view id picks the package at the same index in appIdList, app_id1
            // being index 0; the initial value stays only for a view id outside these seven cases.
            switch (v.getId()) {
                case R.id.app_id1:
                    packageVal = (String) appIdList.get(0);
                    break;
                case R.id.app_id2:
                    packageVal = (String) appIdList.get(1);
                    break;
                case R.id.app_id3:
                    packageVal = (String) appIdList.get(2);
                    break;
                case R.id.app_id4:
                    packageVal = (String) appIdList.get(3);
                    break;
                case R.id.app_id5:
                    packageVal = (String) appIdList.get(4);
                    break;
                case R.id.app_id6:
                    packageVal = (String) appIdList.get(5);
                    break;
                case R.id.app_id7:
                    packageVal = (String) appIdList.get(6);
                    break;
            }

            if (!isApplicationSentToBackground(MainActivity.this)) {
                try {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://" + "details?id=" + packageVal)));
                } catch (
                        android.content.ActivityNotFoundException e) { // if market app is not
                    // installed in your
                    // device
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id="
                                    + packageVal)));
                }
            }
        }
    }

    /**
     * execute runs AsyncTasks serially on one thread, so ReadUrlTask starts only after
     * DownloadurlTask has finished writing exitadd.xml.
     */
    public void parseUrl() {

        System.out.println("++++++++Entered");
        new DownloadurlTask().execute();
        new ReadUrlTask().execute();

    }

    /**
     * Opens the privacy policy page under the server_url resource, and does nothing while the app
     * is in the background.
     */
    public void privacyPolicy() {
        String privacyUrl = getString(R.string.server_url) + "/privacypolicynew.php";
        if (!isApplicationSentToBackground(this)) {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(privacyUrl)));
        }
    }

    /**
     * Scales to fit inside width x height while keeping the aspect ratio, using the smaller of the
     * two factors. Example: a 1000 x 500 image into 720 x 1280 gives factorX 0.72 and factorY
     * 2.56, so factor 0.72 and a 720 x 360 result. Smaller images are scaled up the same way, and
     * a null photo throws, which every caller here catches.
     */
    public Bitmap resizeImageToNewSize(Bitmap photo, int width, int height) {
        float newWidth = (float) width, newHeight = (float) height;
        int oldWidth = photo.getWidth();
        int oldHeight = photo.getHeight();


        if (oldHeight != height || oldWidth != width) {


            float factorX = newWidth / (float) oldWidth;
            float factorY = newHeight / (float) oldHeight;

            // we want to fit the smallest
            float factor = factorX < factorY ? factorX : factorY;

            newWidth = oldWidth * factor;
            newHeight = oldHeight * factor;

        }

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(photo, (int) newWidth, (int) newHeight, true);
        return scaledBitmap;
    }

    /**
     * Downloads the JSON list on a background thread and appends each entry of its "Category"
     * array to the three parallel lists; onPostExecute then fills one strip slot per entry on the
     * UI thread.
     */
    private class GETIMAGES extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            System.out.println("Hi Hello entered");
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(getString(R.string.server_url) + appListUrl);

            System.out.println("Response from url: " + jsonStr);
            System.out.println("Hi Hello entered 3");
            try {
                // A null response leaves the lists unchanged.
                if (jsonStr != null) {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // Getting JSON Array node
                    JSONArray jsonArrayItem = jsonObject.getJSONArray("Category");


                    // looping through all items
                    for (int i = 0; i < jsonArrayItem.length(); i++) {
                        JSONObject jsonObjectItem = jsonArrayItem.getJSONObject(i);

                        // Key-to-list mapping: "imageurl" goes to imageUrlList, "appname" to
                        // appNameList and "apkid" to appIdList. A missing key throws
                        // JSONException, which ends the loop with the earlier entries kept.
                        String imageTitle = jsonObjectItem.getString("imageurl");
                        String imageUrl = jsonObjectItem.getString("appname");
                        String description = jsonObjectItem.getString("apkid");

                        imageUrlList.add(imageTitle);
                        appNameList.add(imageUrl);
                        appIdList.add(description);

                        System.out.println("######### Category1 array value are2 " + appNameList.get(i));
                        System.out.println("######### Category1 array value are3 " + imageUrlList.get(i));
                        System.out.println("######### Category1 array value are4 " + appIdList.get(i));

                    }

                } else {
                    System.out.println("JSON  str EMPTY");
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {

                System.out.println("############# catch " + e.getMessage());
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            System.out.println("Hi Hello entered 4");

            try {
                if (appIdList != null && imageUrlList != null && appNameList != null) {
                    // Slot i gets entry i; an exception from any slot stops the remaining ones and
                    // is caught below.
                    for (int i = 0; i < appIdList.size(); i++) {

                        updateAd(i, (String) appIdList.get(i), (String) imageUrlList.get(i), (String) appNameList.get(i));
                    }
                } else {
                    System.out.println("############# else null arraylist");
                }
            } catch (Exception e) {
                System.out.println("################ post catched ---- " + e.getMessage());
            }

            super.onPostExecute(result);
        }

    }

    /**
     * Maps indexes 0 to 6 onto the seven fixed strip slots, sets the caption, widens the slot's
     * parent to a third of the screen plus 10 px, and starts the icon download. Any other index
     * matches no case and leaves both ids at 0.
     */
    public void updateAd(int i, String val, String url, String adName) {
        int id = 0;
        int appNameId = 0;
        switch (i) {
            case 0:
                id = R.id.app_id1;
                appNameId = R.id.app_name1;
                break;

            case 1:
                id = R.id.app_id2;
                appNameId = R.id.app_name2;
                break;
            case 2:
                id = R.id.app_id3;
                appNameId = R.id.app_name3;
                break;
            case 3:
                id = R.id.app_id4;
                appNameId = R.id.app_name4;
                break;
            case 4:
                id = R.id.app_id5;
                appNameId = R.id.app_name5;
                break;
            case 5:
                id = R.id.app_id6;
                appNameId = R.id.app_name6;
                break;
            case 6:
                id = R.id.app_id7;
                appNameId = R.id.app_name7;
                break;
        }

        ImageButton appButton = (ImageButton) findViewById(id);
        TextView appNameText = (TextView) findViewById(appNameId);
        appNameText.setText(adName);
        RelativeLayout relativeLayout = (RelativeLayout) appButton.getParent();
        // Example: a 1080 px wide screen gives each slot 360 + 10 = 370 px.
        relativeLayout.getLayoutParams().width = (screenWidth / 3) + 10;
        GetImageClass getImageClass = new GetImageClass(url, appButton);
        getImageClass.execute();
    }

    /**
     * Downloads one icon on a background thread; the varargs parameter is ignored, as the URL and
     * target button come in through the constructor.
     */
    public class GetImageClass extends AsyncTask<String, Void, Bitmap> {
        private String imageUrl;

        private ImageButton button;


        @Override
        protected Bitmap doInBackground(String... strings) {
            Bitmap image = null;
            try {
                URL url = new URL(imageUrl);
                URLConnection ucon = url.openConnection();

                InputStream is = ucon.getInputStream();
                image = BitmapFactory.decodeStream(is);
                is.close();

            } catch (Exception e) {
                // On any failure the bitmap stays null.
                return image;
            }


            return image;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            super.onPostExecute(bitmap);
            // Every finished icon collapses the gif layout to zero height, whether the download
            // worked or not.
            gifLayout.getLayoutParams().height = 0;

            // A null bitmap throws inside resizeImageToNewSize and the catch leaves isImageLoaded
            // false, so a later reconnect can reload the list. Icons are fitted into a third of
            // the screen in each direction.
            try {
                Bitmap resized = resizeImageToNewSize(bitmap, screenWidth / 3, screenHeight / 3);
                button.setImageBitmap(resized);
                isImageLoaded = true;
            } catch (Exception ex) {

            }
        }


        private GetImageClass(String imageUrl, ImageButton button) {
            this.imageUrl = imageUrl;
            this.button = button;

        }


    }

    /**
     * Downloads the exit-ad XML into exitadd.xml in the private PassportPhotoMaker directory,
     * replacing any earlier copy, copying 1 KB at a time until read returns a count of zero or
     * less. Errors are only printed, and the result is always null.
     */
    public class DownloadurlTask extends AsyncTask<String, Void, URLConnection> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected URLConnection doInBackground(String... params) {

            try {
                URL url = new URL(getString(R.string.server_url) + exitAdUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                ContextWrapper cw = new ContextWrapper(getApplicationContext());
                File file = cw.getDir("PassportPhotoMaker", Context.MODE_PRIVATE);
                File output = new File(file, "exitadd.xml");
                if (output.exists()) {
                    if (output.delete()) {
                        System.out.println("******* file Deleted :");
                    } else {
                        System.out.println("******* file not Deleted :");
                    }
                }
                output.createNewFile();

                FileOutputStream fos = new FileOutputStream(output);
                InputStream is = connection.getInputStream();

                int lenghtOfFile = connection.getContentLength();
                byte[] buffer = new byte[1024];
                int len1 = 0;
                while ((len1 = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, len1);
                }
                fos.close();
                is.close();

            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(URLConnection result) {


        }
    }

    /**
     * Parses exitadd.xml from that same directory; each "application" element becomes one grid
     * entry, with entity-reference expansion turned off on the parser factory. The three arrays
     * are sized here and filled in onPostExecute; a missing or malformed file returns null.
     */
    public class ReadUrlTask extends AsyncTask<String, Void, NodeList> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected NodeList doInBackground(String... params) {
            try {
                ContextWrapper cw = new ContextWrapper(getApplicationContext());
                File file = cw.getDir("PassportPhotoMaker", Context.MODE_PRIVATE);
                File output = new File(file, "exitadd.xml");
                FileInputStream fis = new FileInputStream(output.getPath());

                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setExpandEntityReferences(false);
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document doc = builder.parse(new InputSource(fis));
                doc.getDocumentElement().normalize();

                NodeList node = doc.getElementsByTagName("application");
                System.out.println("Node" + node.getLength());
                appIdArray = new String[node.getLength()];
                appNameArray = new String[node.getLength()];
                imageUrlArray = new String[node.getLength()];
                return node;

            } catch (Exception e) {
                System.out.println("XML Pasing Excpetion = " + e);
                return null;
            }

        }

        @Override
        protected void onPostExecute(NodeList result) {


            try {
                // Reads the first text child of each entry's apkid, appname and imageurl elements
                // into the same index. A null result, or an entry missing one of those elements,
                // throws and is caught below, and then no adapter is set.
                for (int i = 0; i < result.getLength(); i++) {

                    // get app-id value
                    Element e = (Element) result.item(i);
                    NodeList id = e.getElementsByTagName("apkid");
                    Element line = (Element) id.item(0);
                    String value = line.getChildNodes().item(0).getNodeValue();
                    appIdArray[i] = value;

                    System.out.println("+++++value1" + appIdArray.length);

                    // get app-name value
                    NodeList name = e.getElementsByTagName("appname");
                    line = (Element) name.item(0);
                    appNameArray[i] = line.getChildNodes().item(0).getNodeValue();
                    System.out.println("++++++value2" + appNameArray.length);


                    // get image-url value
                    NodeList url = e.getElementsByTagName("imageurl");
                    line = (Element) url.item(0);
                    imageUrlArray[i] = line.getChildNodes().item(0).getNodeValue();
                    System.out.println("+++++++++++value3" + imageUrlArray.length);


                }

                if (appIdArray != null && imageUrlArray != null && appNameArray != null) {
                    // The adapter reads the arrays directly, so they have to be filled before it
                    // is set.
                    appGrid.setAdapter(new ImageAdapter(MainActivity.this));
                }


            } catch (Exception e3) {


            }
        }


    }

    /**
     * Grid adapter over the arrays from ReadUrlTask; item and id are both just the position.
     */
    public class ImageAdapter extends BaseAdapter {
        LayoutInflater inflater = null;
        private Context con;

        public ImageAdapter(Context con2) {
            con = con2;
        }

        @Override
        public int getCount() {
            // The count comes from appIdArray; ReadUrlTask sizes all three arrays from one node
            // count, so the name and image arrays are always as long.
            return appIdArray.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused when given; its views are looked up again on each call
            // since the Holder is never stored as a tag.
            if (convertView == null) {
                inflater = (LayoutInflater) con
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.gridimagelist, null);
            }
            // Any cell being drawn hides the logo image.
            logoImage.setVisibility(View.INVISIBLE);
            Holder holder = new Holder();

            holder.layoutShape = (RelativeLayout) convertView.findViewById(R.id.layout_shape);
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView1);
            holder.nameText = (TextView) convertView.findViewById(R.id.textView1);

            holder.nameText.setText(appNameArray[position]);


            // Picasso shows ad_logo while loading, sizes the image to the view and keeps all of it
            // inside.
            Picasso.get().load(imageUrlArray[position]).placeholder(R.drawable.ad_logo).fit().centerInside().into(holder.imageView);

            return convertView;
        }

        public class Holder {
            ImageView imageView;
            TextView nameText;
            RelativeLayout layoutShape;
        }
    }

    /**
     * Share sheet with a store link; the second EXTRA_TEXT replaces the first, so only the link is
     * sent.
     */
    public void shareApp() {
        if (!isApplicationSentToBackground(MainActivity.this)) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Passport Photo Maker");

            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Try this awesome Passport Photo Maker app");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + "com.dalladex.passportphotomaker");
            sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sendIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivity(Intent.createChooser(sendIntent, "Passport Photo Maker"));

        }
    }

    /**
     * Overloads Activity.startActivity with a View parameter so it can serve as a click callback;
     * the calls inside pass an Intent and reach the framework method. Taps are counted in
     * count_createPassport: after three, the fourth stores 4 and unsubscribed users go to
     * SubscriptionActivity with activityTo "selectCountry" instead.
     */
    public void startActivity(View view) {
        int count_createPassport = prefs.getInt("count_createPassport", 0);
        count_createPassport++;
        prefsEditor.putInt("count_createPassport", count_createPassport);
        prefsEditor.commit();
        if (count_createPassport > 3) {
            if(!getSubscribeValueFromPref()){
                pendingAction = "passport";
                isclickedcreate = true;
                if (isConnectingToInternet()) {
                    Intent selectCountry = new Intent(this, SubscriptionActivity.class);
                    selectCountry.putExtra("activity", "main");
                    selectCountry.putExtra("activityTo", "selectCountry");
                    selectCountry.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(selectCountry);
                } else {
                    Toast.makeText(appContext, "Please connect to internet.", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            pendingAction = "null";
            isclickedcreate = false;
            // Subscribed, or within the free count: SelectCountry opens once permissions are
            // granted, and isOnMainScreen is cleared even when a permission request holds the
            // launch back.
            if (!isApplicationSentToBackground(MainActivity.this)) {
                if (sdkVersion < Build.VERSION_CODES.TIRAMISU) {
                    if (checkPermissionWriteExtStorage(CHECK_PERMISSION_REQUEST_WRITE_STORAGE) && checkPermissionReadExtStorage(MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)) {
                        Intent selectCountry = new Intent(this, SelectCountry.class);
                        selectCountry.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(selectCountry);
                    }
                } else {
                    if (checkPermissionReadExtStorageForTiramisu(MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE_T)) {
                        Intent selectCountry = new Intent(this, SelectCountry.class);
                        selectCountry.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(selectCountry);
                    }
                }
                isOnMainScreen = false;
            }
        } else {
            pendingAction = "null";
            isclickedcreate = false;
            if (!isApplicationSentToBackground(MainActivity.this)) {
                if (sdkVersion < Build.VERSION_CODES.TIRAMISU) {
                    if (checkPermissionWriteExtStorage(CHECK_PERMISSION_REQUEST_WRITE_STORAGE) && checkPermissionReadExtStorage(MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)) {
                        Intent selectCountry = new Intent(this, SelectCountry.class);
                        selectCountry.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(selectCountry);
                    }
                } else {
                    if (checkPermissionReadExtStorageForTiramisu(MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE_T)) {
                        Intent selectCountry = new Intent(this, SelectCountry.class);
                        selectCountry.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(selectCountry);
                    }
                }
                isOnMainScreen = false;
            }
        }
    }
}
