package com.dalladex.passportphotomaker.activities;

import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.print.PrintHelper;

import com.dalladex.passportphotomaker.PopulateUnifiedNativeAdView;
import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.openadclasses.AdmobConsent;
import com.dalladex.passportphotomaker.utils.HttpHandler;
import com.dalladex.passportphotomaker.utils.MyApplicationClass;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareImage extends AppCompatActivity {


    /**
     * Pixel size of the display, read in onCreate. It bounds the preview bitmap and sizes the app
     * tiles (a third of the width plus 10) and their icons (a third of each dimension).
     */
    int screenWidth,screenHeight;
    /**
     * Set near the end of onCreate from the intent extra. showPhoto opens this URI, while
     * ShareImage parses the extra again instead of using this field.
     */
    Uri imageUri;
    /**
     * The saved photo decoded and scaled to fit the screen box. PrintPhoto prints it. It stays
     * null when the input stream could not be opened in onCreate.
     */
    Bitmap decodedBitmap;
    /**
     * The last path segment of imagePath, used as the print job name.
     */
    String imageName;
    String imagePath;
    TextView savedText;
    ImageButton shareButton;
    RelativeLayout outputLayout;
    RelativeLayout nativeAdLayout;
    ImageView outputImage;
    ImageView outputCancelButton;
    ImageView savedImage;
    RelativeLayout adLayout,gifLayout;
    /**
     * Key and file name of the subscription flag. true hides every ad; an absent key reads as
     * false, so ads are shown by default.
     */
    public static final String SUBSCRIBE_KEY = "subscribePassport";
    public static final String PREF_FILE = "Passport_subscribePref";
    /**
     * Runs the downward scroll in animate. It is cancelled by the reset runnable and on back
     * press.
     */
    ObjectAnimator scrollAnimator;
    ObjectAnimator resetAnimator;
    ScrollView scrollView;

    /**
     * Rows of promoted-app tiles that the two timers in onCreate move a few pixels at a time.
     */
    HorizontalScrollView appScrollView1,appScrollView2;
    /**
     * Each timer runs on its own background thread. Both are cancelled in onDestroy.
     */
    Timer horizontalScrollViewTimer, horizontalScrollViewTimer2;

    /**
     * Current direction of the first row. true moves it left until scrollX reaches 0, and false
     * moves it right until it can scroll no further; each timer tick may flip it.
     */
    public boolean scrollingLeft = true;
    /**
     * The same direction flag for the second row, kept separately so the rows reverse
     * independently.
     */
    public boolean scrollingLeft2 = true;

    //lottie ad
    RelativeLayout  lottieAdLayout;

    //ad mob ad
    FrameLayout adViewContainer;
    AdView bannerAdView;

    //others ad
    boolean adLoaded = false;
    /**
     * The activity itself, used as the dialog's context because a dialog needs an activity window.
     */
    Context appContext = this;
    /**
     * Value written under "isFirstTime" once the user taps rate now. While the stored string
     * differs from it (null before any rating), the rate-us dialog is shown instead of going
     * straight to the native ad.
     */
    String firstTimeKey = "IsFirstTime";


    /**
     * Filled in the same order as appNames and appIds by GETIMAGES, so index i in all three lists
     * describes the same app.
     */
    ArrayList imageUrls = new ArrayList<>(); // to store all the servers url images in string
    ArrayList appNames = new ArrayList<>(); // to store all the servers url appnames

    /**
     * Package names of the promoted apps. Index 0 to 6 matches tiles app_id1 to app_id7 in
     * openStore. The list stays empty until a fetch succeeds, which makes openStore fall back to a
     * publisher search.
     */
    ArrayList appIds = new ArrayList<>(); // package names
    /**
     * Appended to the server_url string resource to build the request URL in GETIMAGES.
     */
    String adListUrl = "/passport_firstscreenad.json";

    /**
     * Removes everything under the app cache directory, including the directory itself. Any
     * exception is swallowed so that onDestroy always reaches super.onDestroy.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        }
        catch (Exception e) {}
    }
    /**
     * Deletes depth-first, because a directory can only be removed once it is empty. For
     * cache/a/b.jpg the order is b.jpg, then a, then cache. The first child that fails stops the
     * walk and returns false, leaving the remaining entries. A plain file is deleted directly, and
     * null or a path that is neither file nor directory returns false.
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
        }
        else if(dir!= null && dir.isFile()) {
            return dir.delete();
        }
        else {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        // The timers must be stopped here. Otherwise their threads would keep posting scroll steps
        // to the views of the destroyed activity.
        if (horizontalScrollViewTimer != null) { horizontalScrollViewTimer.cancel(); }
        if (horizontalScrollViewTimer2 != null) { horizontalScrollViewTimer2.cancel(); }
        // These are only requests to the runtime to collect garbage and run finalizers before and
        // after the cache is cleared; nothing waits on their outcome.
        Runtime.getRuntime().gc();
        deleteCache(this);
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();

        super.onDestroy();
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Cancelling stops the scroll animator from driving the ScrollView after back has started
        // finishing the activity.
        if (scrollAnimator != null) {scrollAnimator.cancel();}
    }

    /**
     * Waits for the next layout pass so that the content height is known. It then scrolls to the
     * bottom over 1.5 s and, 1.8 s after that starts, cancels whatever remains and scrolls back to
     * the top over 2 s. Callers run it once the ad flow is done.
     */
    public void animate(){
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
               // Removing the listener first makes it fire once. Otherwise every later layout pass
               // would restart the animation.
               scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

               // The target is the largest scroll offset, content height minus viewport height.
               // For example, content of 2400 px in a 1600 px view scrolls to 800.
               scrollAnimator = ObjectAnimator.ofInt(scrollView, "scrollY",scrollView.getChildAt(0).getHeight() - scrollView.getHeight());
               scrollAnimator.setDuration(1500);
               scrollAnimator.setInterpolator(new LinearInterpolator());
               scrollAnimator.start();

               // The 1800 ms delay leaves 300 ms after the 1500 ms scroll before the reset begins.
               // The cancel covers a scroll that is still running.
               new Handler().postDelayed(new Runnable() {
                   @Override
                   public void run() {
                       if ( scrollAnimator != null) {
                           scrollAnimator.cancel();
                       }
                       resetAnimator = ObjectAnimator.ofInt(scrollView, "scrollY",0);
                       resetAnimator.setDuration(2000);
                       resetAnimator.setInterpolator(new LinearInterpolator());
                       resetAnimator.start();

                   }
               }, 1800);

            }
        });

    }

    public void showPhoto(View view){
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(imageUri, "image/*");
            startActivity(intent);
        }catch (Exception e){
        }
    }

    /**
     * SCALE_MODE_FIT shrinks the whole bitmap onto the page while keeping its aspect ratio. The
     * job is named after the file, for example photo.jpg.
     */
    public void PrintPhoto(View view) {
        PrintHelper photoPrinter = new PrintHelper(this);
        photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        String jobName = imageName;
        photoPrinter.printBitmap(jobName, decodedBitmap);
    }

    /**
     * Builds an ACTION_SEND chooser for the JPEG at the intent's URI. Extras are keyed by name, so
     * the second EXTRA_TEXT replaces the first and the receiver gets the store link text.
     */
    public void ShareImage(View view) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Uri imageUri = Uri.parse(getIntent().getStringExtra("imageToShare-uri"));
        shareIntent.setType("image/jpeg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.putExtra(Intent.EXTRA_TEXT,"Passport Photo Maker");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Created by Passport Photo Maker App");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalladex.passportphotomaker");
        // setFlags replaces any flags set so far, and addFlags then adds the write grant, so the
        // receiving app gets both read and write permission on the URI.
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, "Passport Photo Maker"));
    }

    public void goback(View view) {
        finish();
    }

    public void goToHome(View view) {
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainUiScreen to the front and removes the
        // activities above it. The finish call also drops this screen.
        Intent intent = new Intent(this, MainUiScreen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private SharedPreferences getPreferenceObject() {
        // Uses the application context, so the same private file is read from any screen that
        // opens PREF_FILE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }
    private boolean getSubscribeValueFromPref() {
        return getPreferenceObject().getBoolean(SUBSCRIBE_KEY, false);
    }

    /**
     * Fits the bitmap inside newWidth by newHeight while keeping its aspect ratio, using the
     * smaller of the two axis scales. For example, 1000x500 into 540x960 gives scalex 0.54 and
     * scaley 1.92, so the result is 540x270. When the size already matches, a same-size copy is
     * still created. GetImageClass can pass a null bitmap after a failed download, and its try
     * block absorbs the exception that follows.
     */
    public Bitmap resizeImageToNewSize(Bitmap b, int newWidth, int newHeight) {
        float scale = 0;
        float scalex = 0;
        float scaley = 0;
        int width = b.getWidth();
        int height = b.getHeight();
        if (width != newWidth || height != newHeight) {
            scalex = ((float) newWidth) / ((float) width);
            scaley = ((float) newHeight) / ((float) height);
            if (scalex < scaley) {
                scale = scalex;
            } else {
                scale = scaley;
            }
            newWidth = (int) (((float) width) * scale);
            newHeight = (int) (((float) height) * scale);
        }
        b = Bitmap.createScaledBitmap(b, newWidth, newHeight, true);
        return b;
    }






    //banner ad
    private AdSize getAdSize() {

        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Converts pixels to dp because the adaptive banner API takes its width in dp. For
        // example, 1080 px at density 2.625 gives 411.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }



    // receiver for CONNECTIVITY_ACTION broadcasts, reloads the app list once connected
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The connectivity broadcast carries a NetworkInfo in its extras. On a CONNECTED
            // state, the promoted-app list is fetched again, but only while no icon has loaded
            // yet. Each reconnect before the first success therefore starts another fetch.
            if (intent.getExtras() != null) {
                NetworkInfo ni = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {

                    if (!adLoaded){
                        LoadIMages1();
                    }

                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, because the framework
        // rejects feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_share_image);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        outputLayout = findViewById(R.id.showOutPut);
        outputImage = findViewById(R.id.display_out_put);
        outputCancelButton = findViewById(R.id.display_out_put_cancel);
        // The full-screen preview stays hidden until the saved thumbnail is tapped.
        outputLayout.setVisibility(View.INVISIBLE);

        savedText = (TextView)findViewById(R.id.image_saved);
        adLayout = (RelativeLayout) findViewById(R.id.rel_ad);
        savedImage =  (ImageView)findViewById(R.id.saved_img);

        gifLayout = (RelativeLayout) findViewById(R.id.gif);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight= metrics.heightPixels;

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        Bitmap passport_front;
        // The drawable is decoded only for its size. After fitting it to the screen, its width and
        // height become the box the saved photo is scaled into. If resizing throws, the unscaled
        // drawable size is used.
        passport_front = BitmapFactory.decodeResource(getResources(), R.drawable.passport_front);
        try{
            passport_front = resizeImageToNewSize(passport_front, screenWidth , screenHeight);
        }catch (Exception e) {}

        scrollView=(ScrollView)findViewById(R.id.scrollView);

        nativeAdLayout = (RelativeLayout)findViewById(R.id.native_adLayout);
        // Subscribers get no native ad area at all.
        if (getSubscribeValueFromPref()) {
            nativeAdLayout.setVisibility(View.GONE);
        } else {
            nativeAdLayout.setVisibility(View.VISIBLE);
        }


        // Subscribed branch: the ad area is hidden and MainUiScreen's shared static flag is set to
        // true. If online, the flow continues to the native ad or the rate dialog.
        // diaplayAdmobNativeAd rechecks the subscription, so it loads nothing here.
        if (getSubscribeValueFromPref()) {
            adLayout.setVisibility(View.GONE);
            MainUiScreen.mIntersterialAd_showing = true;

            animate();

            // isConnectingToInternet returns a boxed Boolean, so !equals(false) is the same as the
            // result being true.
            if(!isConnectingToInternet().equals(false)){
                // Once rate now has stored firstTimeKey, the dialog is skipped and the native ad
                // path runs directly.
                if (firstTimeKey.equals(GetShareFreFerence())) {
                    diaplayAdmobNativeAd();
                }else{
                    System.out.println("==========================");
                    DialogBoxClass_Back_2();
                }
            }

        }
        else {
            // AdmobConsent holds the consent preferences in a static field. When that field is
            // null, an AdmobConsent is constructed with this activity and no ads are set up in
            // this call.
            SharedPreferences sharedPreferences = AdmobConsent.sharedPreferences_consent;

            if (sharedPreferences != null) {
                // Banner, native ad and interstitial run only when the stored consent flag is
                // true; an absent flag counts as false.
                if (sharedPreferences.getBoolean("consent", false)) {
                    adLayout.setVisibility(View.VISIBLE);
                    MainUiScreen.mIntersterialAd_showing = false;

                    diaplayAdmobNativeAd();

                    MobileAds.initialize(this, new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                        }
                    });

                    // Container from the layout that holds the banner ad view.
                    adViewContainer = (FrameLayout)findViewById(R.id.ad_view_container);

                    // admob banner
                    bannerAdView = new AdView(this);
                    // The banner view is created in code and placed in the layout container.
                    // loadBanner sets the adaptive size before requesting an ad.
                    bannerAdView.setAdUnitId(getString(R.string.banner_ad_selectCountry));

                    adViewContainer.addView(bannerAdView);
                    loadBanner();

                    //admob lottie ad
                    lottieAdLayout = (RelativeLayout) findViewById(R.id.rel_lottie_ad);
                    try {

                        // The interstitial flow runs only while the process is in the foreground.
                        // In the background, this whole block is skipped, including animate and
                        // the dialog.
                        if (!isApplicationSentToBackground(this)) {


                            lottieAdLayout.setVisibility(View.VISIBLE);
                            // A preloaded interstitial kept statically in MyApplicationClass is
                            // shown after 2 s, while the lottie overlay covers the screen.
                            // Foreground state is checked again at that moment, and the overlay is
                            // hidden whether or not the ad shows.
                            if(MyApplicationClass.interstitialAd_admob!= null) {
                                        new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                            if (!isApplicationSentToBackground(ShareImage.this)) {
                                                MyApplicationClass.interstitialAd_admob.show(ShareImage.this);
                                                MainUiScreen.mIntersterialAd_showing = true;
                                            }
                                            lottieAdLayout.setVisibility(View.INVISIBLE);

                                        }
                                    }, 2000);


                                    // The callback is attached right after the delayed show is
                                    // posted, so it is in place before the ad can appear.
                                    // Dismissal runs the animation and then the native-ad or
                                    // rating flow.
                                    MyApplicationClass.interstitialAd_admob.setFullScreenContentCallback(new FullScreenContentCallback() {
                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            animate();
                                            lottieAdLayout.setVisibility(View.INVISIBLE);
                                            MainUiScreen.mIntersterialAd_showing = false;
                                            if(!isConnectingToInternet().equals(false)){
                                                if (firstTimeKey.equals(GetShareFreFerence())) {
                                                    diaplayAdmobNativeAd();
                                                }else{
                                                    System.out.println("==========================");
                                                    DialogBoxClass_Back_2();
                                                }
                                            }
                                            // Called when fullscreen content is dismissed.
                                            Log.d("TAG", "The ad was dismissed.");
                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                                            animate();
                                            lottieAdLayout.setVisibility(View.INVISIBLE);
                                            // After a failed show, a new interstitial is requested
                                            // so that a later visit can show it.
                                            loadAdmobFullScreenAd();
                                            if(!isConnectingToInternet().equals(false)){
                                                if (firstTimeKey.equals(GetShareFreFerence())) {
                                                    diaplayAdmobNativeAd();
                                                }else{
                                                    System.out.println("==========================");
                                                    DialogBoxClass_Back_2();
                                                }
                                            }
                                            // Called when fullscreen content failed to show.
                                            Log.d("TAG", "The ad failed to show.");
                                        }

                                        @Override
                                        public void onAdShowedFullScreenContent() {
                                            // Called when fullscreen content is shown.
                                            Log.d("TAG", "The ad was shown.");
                                            // The shared flag stays true while the full-screen ad
                                            // is on screen.
                                            MainUiScreen.mIntersterialAd_showing = true;
                                        }

                                        @Override
                                        public void onAdClicked() {
                                            super.onAdClicked();

                                            MainUiScreen.mIntersterialAd_showing = true;
                                        }

                                    });
                            }
                            else {
                                // With no preloaded interstitial, one is requested for a later
                                // visit. The native ad was already requested above, so this path
                                // only adds the rate dialog when it is still due.
                                animate();
                                loadAdmobFullScreenAd();
                                lottieAdLayout.setVisibility(View.INVISIBLE);
                                if(!isConnectingToInternet().equals(false) && !firstTimeKey.equals(GetShareFreFerence())){
                                    System.out.println("==========================");
                                    DialogBoxClass_Back_2();
                                }
                            }


                        }

                    } catch (Exception e){
                        // Any exception in the interstitial block falls back to the same post-ad
                        // flow used on dismissal.
                        animate();
                        lottieAdLayout.setVisibility(View.INVISIBLE);
                        if(!isConnectingToInternet().equals(false)){
                            if (firstTimeKey.equals(GetShareFreFerence())) {
                                diaplayAdmobNativeAd();
                            }else{
                                System.out.println("==========================");
                                DialogBoxClass_Back_2();
                            }
                        }
                    }
                }
            }else {
                new AdmobConsent(this);
            }
        }

        //others ad
        LoadIMages1();

        // scroll the app row back and forth
        appScrollView1 = (HorizontalScrollView) findViewById(R.id.companyappscrollview);
        // After a 3 s delay the timer ticks every 100 ms, about 30 px of travel per second. Each
        // tick posts to the UI thread because views can only be touched there. A tick moves the
        // row 3 px in the current direction and flips the direction at either edge.
        horizontalScrollViewTimer = new Timer("horizontalScrollViewTimer");
        horizontalScrollViewTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(scrollingLeft){
                            if(appScrollView1.getScrollX() == 0 ){
                                scrollingLeft = false;
                                appScrollView1.smoothScrollBy(3,0);
                            } else {
                                appScrollView1.smoothScrollBy(-3,0);
                            }
                        } else {
                            // A positive direction argument asks View.canScrollHorizontally
                            // whether the row can still move right.
                            if (appScrollView1.canScrollHorizontally(66)) {
                                appScrollView1.smoothScrollBy(3,0);
                            } else {
                                scrollingLeft = true;
                                appScrollView1.smoothScrollBy(-3,0);
                            }
                        }
                    }
                });
            }
        },3000,100);

        // scroll the second app row back and forth
        appScrollView2 = (HorizontalScrollView) findViewById(R.id.companyappscrollview2);
        // Drives the second row with the same timing and edge logic, using its own direction flag.
        horizontalScrollViewTimer2 = new Timer("horizontalScrollViewTimer");
        horizontalScrollViewTimer2.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(scrollingLeft2){
                            if(appScrollView2.getScrollX() == 0 ){
                                scrollingLeft2 = false;
                                appScrollView2.smoothScrollBy(3,0);
                            } else {
                                appScrollView2.smoothScrollBy(-3,0);
                            }
                        } else {
                            if (appScrollView2.canScrollHorizontally(66)) {
                                appScrollView2.smoothScrollBy(3,0);
                            } else {
                                scrollingLeft2 = true;
                                appScrollView2.smoothScrollBy(-3,0);
                            }
                        }
                    }
                });
            }
        },3000,100);

        // running text shimmer
        ShimmerLayout shimmerLayout = (ShimmerLayout) findViewById(R.id.shimmer_text);
        // Starts the shimmer sweep over the running text.
        shimmerLayout.startShimmerAnimation();

        shareButton = (ImageButton)findViewById(R.id.multiple);

        Intent intent = getIntent();
        // The launching intent must carry the "imageToShare-uri" extra. Uri.parse of a missing
        // extra fails before anything below runs.
        Uri imageUri = Uri.parse(intent.getStringExtra("imageToShare-uri"));

        // The path part of the URI is shown to the user. Its last segment becomes imageName, so
        // /a/b/photo.jpg gives photo.jpg.
        imagePath = new File(imageUri.getPath()).getAbsolutePath();

        savedText.setText("Image Saved to Gallery:\n"+imagePath);
        imageName = imagePath.substring(imagePath.lastIndexOf('/') + 1);


        // The local variable shadows the field, so the field has to be assigned explicitly.
        this.imageUri = imageUri;
        outputImage.setImageURI(imageUri);

        InputStream inputStream = null;
        try {
            // Opening through the ContentResolver accepts both file and content URIs.
            inputStream = getContentResolver().openInputStream(imageUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // If the stream could not be opened, decodedBitmap stays null and the share button gets no
        // click listener.
        if(inputStream != null){
            decodedBitmap = BitmapFactory.decodeStream(inputStream);
            try { inputStream.close(); } catch (Exception e) { e.printStackTrace(); }
            // Fits the photo into the screen-fitted passport_front box computed above.
            decodedBitmap = resizeImageToNewSize(decodedBitmap, passport_front.getWidth(), passport_front.getHeight());
            savedImage.setImageBitmap(decodedBitmap);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabling the button for 3 s keeps rapid taps from opening several share
                    // choosers.
                    shareButton.setClickable(false);
                    ShareImage(v);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            shareButton.setClickable(true);
                        }
                    },3000 );
                }
            });
        }

        savedImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the thumbnail reveals the full-screen preview. The cancel button below
                // hides it again.
                outputLayout.setVisibility(View.VISIBLE);
            }
        });

        outputCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                outputLayout.setVisibility(View.INVISIBLE);
            }
        });

    }


    /**
     * Tiles app_id1 to app_id7 map to appIds indices 0 to 6, the same order updateAd fills them.
     * With an empty list, the store's publisher search opens instead, with a web URL as fallback.
     * Any other view id uses a fixed package name. A tile whose index is beyond the fetched list
     * returns without doing anything.
     */
    public void openStore(View view){
        String appNamePkg = null;
        if(appIds.isEmpty()){
            if (!isApplicationSentToBackground(this)) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sample Studio")));
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:Sample Studio")));
                }
            }
        }else {
            try {
            switch (view.getId()) {

                case R.id.app_id1 :
                    appNamePkg=(String) appIds.get(0);
                    break;
                case R.id.app_id2 :
                    appNamePkg=(String) appIds.get(1);
                    break;

                case R.id.app_id3 :
                    appNamePkg=(String) appIds.get(2);
                    break;

                case R.id.app_id4 :
                    appNamePkg=(String) appIds.get(3);
                    break;

                case R.id.app_id5 :
                    appNamePkg=(String) appIds.get(4);
                    break;

                case R.id.app_id6 :
                    appNamePkg=(String) appIds.get(5);
                    break;

                case R.id.app_id7 :
                    appNamePkg=(String) appIds.get(6);
                    break;

                default:
                    appNamePkg = "com.dalladex.echonatureeditor";
            }
            } catch (IndexOutOfBoundsException e) { return; }

            // Opens the store app through the market scheme. If no app handles that scheme, it
            // falls back to the web store page. Nothing opens while the process is not in the
            // foreground.
            if (!isApplicationSentToBackground(this)) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appNamePkg)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appNamePkg)));
                }
            }
        }
    }


    /**
     * getMyMemoryState fills in this process's importance, and any value other than
     * IMPORTANCE_FOREGROUND counts as background. If the query throws, the result is false, which
     * callers treat as foreground.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        try {
            ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(processInfo);
            if (processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }catch (Exception e){
            return false;
        }
        return false;
    }

    // rate-us / feedback dialog
    public void DialogBoxClass_Back_2() {

         // Builds the rate-us dialog. Every way out of it (close, suggestions, rate now, or
         // cancel) leads to diaplayAdmobNativeAd. dialog.cancel() also fires the cancel listener,
         // so those paths call diaplayAdmobNativeAd twice.
         final Dialog dialog = new Dialog(appContext,R.style.Theme_DialogCustom);
         dialog.setContentView(R.layout.dialogbox_rateus);

        Button suggestionsButton = (Button) dialog.findViewById(R.id.suggestions);
        Button rate_now = (Button) dialog.findViewById(R.id.rate_now);
        ImageButton closeBtn = (ImageButton) dialog.findViewById(R.id.close_view);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                diaplayAdmobNativeAd();
            }
        });

         suggestionsButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  if (!isApplicationSentToBackground(ShareImage.this)) {

                      Intent email = new Intent(Intent.ACTION_SEND);
                      // Prefills a feedback mail. setPackage limits the chooser to a single mail
                      // app's package.
                      email.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                      email.putExtra(Intent.EXTRA_SUBJECT, "Feedback for PassportPhoto Maker app");
                      email.putExtra(Intent.EXTRA_TEXT, " Your suggestion here....");
                      email.putExtra(Intent.EXTRA_CC, "cc@mail.example");
                      email.setType("text/html");
                      email.setPackage("com.google.android.gm");

                      startActivity(Intent.createChooser(email, "Send mail"));
                      dialog.cancel();
                      diaplayAdmobNativeAd();
                  }
              }
         });

         rate_now.setOnClickListener(new View.OnClickListener() {
            @Override
              public void onClick(View v) {
                // Storing the key before leaving means later visits go straight to the native ad
                // instead of this dialog.
                ShredPreferenceFirstTime(firstTimeKey);
                if (!isApplicationSentToBackground(ShareImage.this)) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.dalladex.passportphotomaker")));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=" + "com.dalladex.passportphotomaker")));
                    }
                 }
                dialog.cancel();
                diaplayAdmobNativeAd();
            }
         });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                diaplayAdmobNativeAd();
            }
        });

         // The dialog is shown only while the activity is not finishing, since a dialog needs a
         // live activity window.
         if (!isFinishing()) {
             dialog.show();
         }
    }


    //admob native ad
    public void AdmobNativeAddLoad() {
        // Builds a native ad loader for the share_native_ad unit. On load, it inflates the ad
        // layout, binds the ad through PopulateUnifiedNativeAdView, and replaces the placeholder's
        // children so repeated loads do not stack. Video starts muted, and a load failure is only
        // printed.
        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.share_native_ad));
        builder.forNativeAd(
                new NativeAd.OnNativeAdLoadedListener() {

                    @Override
                    public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
                        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fl_adplaceholder);
                        NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified_layout, null);

                        if(nativeAd != null){
                            new PopulateUnifiedNativeAdView(nativeAd,adView);
                            frameLayout.removeAllViews();
                            frameLayout.addView(adView);
                        }
                    }
                });
           VideoOptions videoOptions =
                    new VideoOptions.Builder().setStartMuted(true).build();
            NativeAdOptions adOptions =
                    new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
            builder.withNativeAdOptions(adOptions);

            AdLoader adLoader =
                    builder
                            .withAdListener(
                                    new AdListener() {
                                        @Override
                                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                            super.onAdFailedToLoad(loadAdError);

                                            System.out.println("######### ad loadAdError native  " + loadAdError.getMessage());
                                        }

                                        @Override
                                        public void onAdLoaded() {
                                            super.onAdLoaded();
                                        }
                                    })
                            .build();
            adLoader.loadAd(new AdRequest.Builder().build());
    }


    /**
     * Returns the string stored by ShredPreferenceFirstTime, or null when nothing has been stored
     * yet.
     */
    public String GetShareFreFerence() {
        SharedPreferences prefs;
        prefs = getSharedPreferences("FirstTime", Context.MODE_PRIVATE);
        String savedReturning = prefs.getString("isFirstTime", null);
        return savedReturning;
    }

    /**
     * apply writes in the background and commit writes synchronously. Both store the same value,
     * so the result is the same either way.
     */
    public void ShredPreferenceFirstTime(String value) {
        SharedPreferences prefs;
        prefs = getSharedPreferences("FirstTime", Context.MODE_PRIVATE);
        SharedPreferences.Editor editors;
        editors = prefs.edit();
        editors.putString("isFirstTime", value);
        editors.apply();
        editors.commit();
    }

    @Override
    protected void onRestart() {

        // On return to this activity, the native ad is refreshed when consent preferences exist.
        // diaplayAdmobNativeAd still checks subscription and consent. Otherwise an AdmobConsent is
        // constructed.
        if(AdmobConsent.sharedPreferences_consent!= null){
            diaplayAdmobNativeAd();
        }
        else {
            new AdmobConsent(this);
        }
        super.onRestart();
    }

    /**
     * Loads a native ad only for non-subscribers whose stored consent is true. It reads the static
     * consent preferences directly, so AdmobConsent must have set them before a non-subscriber
     * reaches this call.
     */
    public void diaplayAdmobNativeAd() {
        if (!getSubscribeValueFromPref()) {
            SharedPreferences sharedPreferences = AdmobConsent.sharedPreferences_consent;
            if (sharedPreferences.getBoolean("consent", false)) {
                AdmobNativeAddLoad();
            }
        }
    }

    public void LoadIMages1(){
        // Creates a new task on every call, because an AsyncTask instance can run only once.
        new GETIMAGES().execute();
    }

    /**
     * Index 0 to 6 picks the matching tile button and name label. Only the first seven entries get
     * tiles: a larger index leaves both views null, and GETIMAGES.onPostExecute catches the
     * resulting exception, which ends its loop.
     */
    public void updateAd(int idx, String myappIds, String image, String appnames){
        ImageButton app_click ;
        TextView appname_txt ;

        switch (idx){
            case 0:
                int app_id1 = R.id.app_id1;
                int app_name1 = R.id.app_name1;
                app_click = findViewById(app_id1);
                appname_txt = findViewById(app_name1);
                 break;
            case 1:
                int app_id2 = R.id.app_id2;
                int app_name2 = R.id.app_name2;
                app_click = findViewById(app_id2);
                appname_txt = findViewById(app_name2);
                 break;
            case 2:
                int app_id3 = R.id.app_id3;
                int app_name3 = R.id.app_name3;
                app_click = findViewById(app_id3);
                appname_txt = findViewById(app_name3);
                 break;
            case 3:
                int app_id4 = R.id.app_id4;
                int app_name4 = R.id.app_name4;
                app_click = findViewById(app_id4);
                appname_txt = findViewById(app_name4);
                 break;
            case 4:
                int app_id5 = R.id.app_id5;
                int app_name5 = R.id.app_name5;
                app_click = findViewById(app_id5);
                appname_txt = findViewById(app_name5);
                 break;
            case 5:
                int app_id6 = R.id.app_id6;
                int app_name6 = R.id.app_name6;
                app_click = findViewById(app_id6);
                appname_txt = findViewById(app_name6);
                 break;
            case 6:
                int app_id7 = R.id.app_id7;
                int app_name7 = R.id.app_name7;
                app_click = findViewById(app_id7);
                appname_txt = findViewById(app_name7);
                 break;
            default: app_click = null;
                appname_txt = null;
        }

            appname_txt.setText(appnames);
            ViewGroup.LayoutParams ll = ((RelativeLayout)app_click.getParent()).getLayoutParams();
            // Each tile's parent is made a third of the screen plus 10 px wide; for example, 1080
            // gives 370.
            ll.width = screenWidth/3 + 10;
            new GetImageClass(image,app_click).execute();

    }

    /**
     * Downloads one promoted-app icon from the URL given to the constructor; the execute arguments
     * are unused. Any download or decode failure yields null. onPostExecute runs on the UI thread,
     * scales the icon to fit a third of the screen in each dimension, and sets it on the tile.
     */
    public class GetImageClass extends AsyncTask<String, Void, Bitmap> {
        private String imageUrl;
        private ImageButton imagebutton;
        @Override
        protected Bitmap doInBackground(String...args) {
            try {
                // The finally block closes the stream even when decoding throws.
                InputStream in = new URL(imageUrl).openConnection().getInputStream();
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                return null;
            }
        }
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // gifLayout collapses to zero height on the first result, even when the download
            // failed.
            gifLayout.getLayoutParams().height = 0;

            try {
                Bitmap scaledBitmap = resizeImageToNewSize(bitmap,screenWidth/3,screenHeight/3);
                imagebutton.setImageBitmap(scaledBitmap);
                // adLoaded becomes true only after an icon has actually been set. From then on the
                // connectivity receiver stops refetching.
                adLoaded = true;
            }catch (Exception e){}

        }
        /**
         * Instances are created only by updateAd, one per tile.
         */
        private GetImageClass(String imageUrl, ImageButton imagebutton) {
            this.imageUrl = imageUrl;
            this.imagebutton = imagebutton;
        }
    }


    // loads the list of promoted apps from the server json
    private class GETIMAGES extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            System.out.println("Hi Hello entered");
        }
        /**
         * Expects {"Category":[{"imageurl","appname","apkid"},...]}. The three lists are cleared
         * and refilled in step, so a repeated fetch replaces the old entries. A missing key stops
         * the loop with a JSONException and keeps the entries read so far. A null reply leaves the
         * lists unchanged.
         */
        @Override
        protected Void doInBackground(Void... arg0) {

            HttpHandler sh = new HttpHandler();
            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(getString(R.string.server_url) + adListUrl);
            System.out.println("Response from url: " + jsonStr);
            System.out.println("Hi Hello entered 3");

            if (jsonStr != null) {
                try {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        // Getting JSON Array node
                        JSONArray Category = jsonObj.getJSONArray("Category");
                        // Clearing happens only after the reply parsed and has a Category array. A
                        // malformed reply therefore keeps the previous lists.
                        imageUrls.clear();
                        appNames.clear();
                        appIds.clear();
                        // looping through all entries
                        for (int i = 0; i < Category.length(); i++) {
                            JSONObject c = Category.getJSONObject(i);
                            String  banner1     = c.getString("imageurl");
                            String banner2      = c.getString("appname");
                            String banner3      = c.getString("apkid");

                            imageUrls.add(banner1);
                            appNames.add(banner2);
                            appIds.add(banner3);

                            System.out.println("######### Category1 array value are2 " + appNames.get(i));
                            System.out.println("######### Category1 array value are3 " + imageUrls.get(i));
                            System.out.println("######### Category1 array value are4 " + appIds.get(i));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e){
                    System.out.println("############# catch");
                }
            } else {
                System.out.println("JSON  str EMPTY");
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            System.out.println("Hi Hello entered 4");
            try {
                if (appIds != null && imageUrls != null && appNames!= null ) {
                    for (int i = 0; i < appIds.size(); i++) {
                        updateAd( i, (String) appIds.get(i), (String) imageUrls.get(i),(String) appNames.get(i));
                    }
                } else {
                    System.out.println("############# else null arraylist");
                }
            }catch (Exception e){System.out.println("################ post catched ----"+e.getMessage());}

            super.onPostExecute(result);
        }
    }


    //admob Banner ad
    private void loadBanner() {
        AdRequest adRequest = new AdRequest.Builder().build();

        // Apply the adaptive ad size.
        AdSize adSize = getAdSize();
        // The size has to be set before loadAd, because the AdView needs it to make the request.
        bannerAdView.setAdSize(adSize);

        bannerAdView.loadAd(adRequest);
    }


    // to check internet connectvity
    public Boolean isConnectingToInternet() {
        // Returns true as soon as any network reports CONNECTED, and false when the service or its
        // list is unavailable.
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();

            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED){
                        return true;
                    }
                }
            }
        }
        return false;
    }


    //admob fullScreen Ad
    public void loadAdmobFullScreenAd(){
        // Loads asynchronously. A loaded ad is stored in the static MyApplicationClass field for
        // the next screen to show. A failure clears that field, so the next visit takes the path
        // without an interstitial.
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this,getString(R.string.fullscreen_ad), adRequest,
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


    @Override
    protected void onResume() {
        super.onResume();
        // The shared MainUiScreen flag is reset on every resume from the subscription state.
        if (getSubscribeValueFromPref()) {
            MainUiScreen.mIntersterialAd_showing = true;
        } else {
            MainUiScreen.mIntersterialAd_showing = false;
        }
        //Registering BroadcastReceiver
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on each resume and unregistered in onPause, so the receiver is active exactly
        // while this screen is resumed.
        registerReceiver(networkReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must balance the registration made in onResume.
        unregisterReceiver(networkReceiver);
    }
}
