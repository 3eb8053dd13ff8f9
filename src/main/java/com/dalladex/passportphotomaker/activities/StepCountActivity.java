package com.dalladex.passportphotomaker.activities;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.fragments.BorderAndEffectsFragment;
import com.dalladex.passportphotomaker.fragments.CopiesFragment;
import com.dalladex.passportphotomaker.fragments.EraseFragment;
import com.dalladex.passportphotomaker.fragments.SuitsFragment;
import com.dalladex.passportphotomaker.openadclasses.AdmobConsent;
import com.dalladex.passportphotomaker.utils.EraseData;
import com.dalladex.passportphotomaker.utils.MyApplicationClass;
import com.example.selfiesegmentation.util.ProcessedListener;
import com.example.selfiesegmentation.util.SegmentHelper;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.shuhart.stepview.StepView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.Random;

/**
 * The three interfaces supply the overridden callbacks imageProcessed, getData and updateLayout,
 * through which the segmenter, the eraser and the copies fragment report back to this activity.
 */
public class StepCountActivity extends AppCompatActivity implements ProcessedListener, Eraser.MyInterface, CopiesFragment.MyInterface1 {

    /**
     * Preferences file that holds only the subscription flag here; the daily auto cut counter
     * lives in a separate file named "Passport".
     */
    public static final String PREF_FILE = "Passport_subscribePref";
    private static final String SAMPLE_CROPPED_IMAGE_NAME = "SampleCropImage";
    /**
     * Boolean key inside PREF_FILE; a missing entry reads as false, so a fresh install is treated
     * as not subscribed.
     */
    public static final String SUBSCRIBE_KEY = "subscribePassport";

    RelativeLayout saveformat_layout;
    RelativeLayout layout_ad_lottie;
    StepView step;
    /**
     * Working image of the wizard. It is decoded from temp_img.png in onCreate, replaced by the
     * segmentation mask in imageProcessed or by the erased image in onActivityResult, fed to auto
     * cut, and recycled in onDestroy.
     */
    Bitmap bitmap;
    FrameLayout frame;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    SegmentHelper segmentHelper;
    ProgressDialog progressDialog;
    EraseData eraseData;
    EraseData mEraseData;
    LottieAnimationView animationView;
    String current_date;
    SharedPreferences sharedPref_autocutCount;
    SharedPreferences.Editor editor_autoCutCount;
    AdView adView;
    FrameLayout adViewContainer;
    float density;
    /**
     * File URI of the incoming temp_img.png; it stays null when that file could not be read.
     */
    Uri cacheUri;
    /**
     * Set by saveBitmap to the saved image's content or file URI; null after any failed save,
     * which save reports as an error.
     */
    Uri savedImageUri;
    /**
     * Directory path, not a file path, of the erased image; readers append "temp_img_crop.png".
     * Null means no erase result yet, and every step that needs the image then falls back to
     * originalImagePath. Going back to the Erase step clears it.
     */
    String croppedImagePath;
    /**
     * Directory holding temp_img_crop.png written from the input bitmap in onCreate; the same
     * directory and file name are reused by imageProcessed.
     */
    String originalImagePath;
    /**
     * Result path from SuitsFragment.getResult, cached so that a repeated Next reuses it; it is
     * cleared when the user steps back to the suit step so the next advance reads a new choice.
     */
    String suit;
    /**
     * Result path from BorderAndEffectsFragment.getResult; save expects this directory to contain
     * temp_imgBorder.png and does nothing when it is null.
     */
    String brdr;
    int screenWidth;
    /**
     * Screen height minus 140 dp, used as the height bound when the final image is scaled in save.
     * Example: 2340 px tall at density 3 gives 2340 - 420 = 1920.
     */
    int availHeight;
    /**
     * Photo size handed to CopiesFragment as actual_width and actual_height; passports take it
     * from intent extras, other categories use 2 * dpi = 192.
     */
    int photo_width;
    int photo_height;
    ImageButton done;
    ImageButton previous_btn;
    ImageButton premium_autoCutButton;
    Button manual_erase;
    Button autoCutButton;
    TextView functionality_name;
    TextView textCount_autoCutBut;
    LinearLayout buttons_layout;
    /**
     * Replaced in onCreate by the "cat" intent extra; "passport", compared case-insensitively,
     * selects the four-step flow and anything else the three-step flow.
     */
    String category = "passport";
    String launchState = "first";
    /**
     * Set to "manual" by the manual erase button and to "auto" whenever an auto cut starts.
     */
    String cutMode = "manual";
    /**
     * Records "png" or "webp" for those choices; the JPEG and PDF choices leave it unchanged.
     */
    String saveFormat_name_submenu = "none";
    // current step of the wizard
    int count = 0;
    /**
     * Output format code chosen in saveFormat(View): 1 JPEG, 2 PNG, 3 WebP, 4 PDF; saveBitmap
     * writes only for 1 to 3.
     */
    int saveFormat = 0;
    /**
     * Number of circles in the StepView: set to 4 for passports and 3 otherwise before the view
     * state is committed.
     */
    int stepNum = 6;
    /**
     * Each step fragment field keeps the most recent instance added; the casts in the next button,
     * getData and onActivityResult assume the matching field has been set by an earlier step.
     */
    Fragment fragment = null;
    Fragment suitsFragment = null;
    Fragment borderFragment = null;
    Fragment eraseFragment = null;
    Fragment copiesFragment = null;
    /**
     * Built while the activity is constructed on the main thread, so its delayed tasks run on the
     * UI thread. Several methods replace it with a new Handler; later postDelayed calls then go
     * through the newest instance, still on the main looper.
     */
    Handler handler = new Handler();
    /**
     * Fixed dots-per-inch value; non-passport photos are sized as two of these units, 192 by 192.
     */
    float dpi = 96.0f;
    /**
     * Same object as the activity; used by the premium button's toast.
     */
    Context context = this;
    /**
     * In-memory copy of the "auto_cut_count" preference; onCreate and the auto cut button reload
     * it before deciding on the limit.
     */
    int auto_cut_count = 0;

    /**
     * Returns an anchored adaptive banner size for the current orientation, whose width in dp is
     * the container width divided by the screen density.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        // getWidth reports 0 until the container has been laid out, which is why loadBannerAd
        // calls this from a posted Runnable.
        float adWidthPixels = adViewContainer.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Pixels to dp. Example: a 1080 px wide container at density 2.75 gives 392 dp as the
        // banner width.
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }
    /**
     * Reads the subscription flag; false when it was never written.
     */
    private boolean getSubscribeValueFromPref() {
        return getPreferenceObject().getBoolean(SUBSCRIBE_KEY, false);
    }
    /**
     * Creates a fresh AdView, places it in ad_view_container, and defers sizing and the request
     * until the container has a measured width.
     */
    private void loadBannerAd() {
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_ad_selectCountry));
        adViewContainer = findViewById(R.id.ad_view_container);

        // Clearing first keeps a repeated call from stacking a second banner inside the container.
        adViewContainer.removeAllViews();
        adViewContainer.addView(adView);
        // post runs after the pending layout pass, so getAdSize can see the container's real width
        // instead of falling back to the screen width.
        adViewContainer.post(new Runnable() {
            @Override
            public void run() {
                AdSize adSize = getAdSize();
                adView.setAdSize(adSize);
                Bundle extras = new Bundle();
                // Asks AdMob for a collapsible banner that collapses toward the bottom.
                extras.putString("collapsible", "bottom");
                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
                // Start loading the ad in the background.
                adView.loadAd(adRequest);
            }
        });
    }
    /**
     * Removes the app's whole cache directory, including the directory itself, not only files
     * written by this screen; any exception is swallowed.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
        }
    }
    /**
     * Depth-first delete. It returns false at the first child that cannot be removed, leaving the
     * rest in place. A null path, or a path that is neither a directory nor a file, also returns
     * false.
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
            // The directory itself is deleted only after all of its children were removed, since a
            // non-empty directory cannot be deleted.
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }
    // Writes the bitmap as temp_img_crop.png into the app's private directory and returns the directory path.
    private String saveToInternalStorage(Bitmap bitmapImage) {
        // getDir creates the private "PassportPhotoMaker" directory under the app's data area when
        // it does not exist yet.
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("PassportPhotoMaker", Context.MODE_PRIVATE);
        // The file name is fixed, so each call overwrites the previous temp_img_crop.png. onCreate
        // and imageProcessed therefore write the same file, and originalImagePath and
        // croppedImagePath end up naming the same directory.
        File myPath = new File(directory, "temp_img_crop.png");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(myPath);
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
        // Returns the directory rather than the file; every reader appends "temp_img_crop.png"
        // itself.
        return directory.getAbsolutePath();
    }
    @Override
    public void imageProcessed() {
        // The mask replaces the working bitmap, so a later auto cut or Eraser call starts from the
        // cut image, not the original.
        bitmap = segmentHelper.generateMaskImage(bitmap);
        croppedImagePath = saveToInternalStorage(bitmap);
        ((EraseFragment) eraseFragment).updateImage(croppedImagePath);
        // Dismiss is attempted again if the dialog still reports itself showing after the first
        // call.
        if (progressDialog != null) {
            progressDialog.dismiss();
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        Intent intent  =  new Intent(getApplicationContext(),Eraser.class);
        // croppedImagePath was assigned just above from saveToInternalStorage, which returns a
        // directory path, so the cropped path is the one sent here.
        if (croppedImagePath==null) {
            intent.putExtra("image_Uri_Erase",originalImagePath);
        }else {
            intent.putExtra("image_Uri_Erase",croppedImagePath);
        }
        intent.putExtra("from","manualErase");
        intent.putExtra("suitSelected", 0);
        // REORDER_TO_FRONT brings an existing Eraser instance forward instead of stacking a second
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Request code 10 pairs with result code 3 in onActivityResult, which then advances the
        // wizard past the Erase step.
        startActivityForResult(intent, 10);
    }
    /**
     * Returns true only when this app's process is not in the foreground. Any exception counts as
     * in front.
     */
    public boolean isApplicationSentToBackground(Context context) {
        try {
            ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
            // getMyMemoryState fills the importance field for the calling process.
            ActivityManager.getMyMemoryState(processInfo);
            if (processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }
    /**
     * Shows an interstitial on three conditions: consent preferences exist, consent is true, and
     * the user is not subscribed. A subscriber only has the shared flag set, missing consent
     * preferences construct AdmobConsent, and a stored consent of false leaves the method without
     * doing anything. When shown, a loading overlay appears and the ad follows after two seconds.
     */
    public void displayFullscreenAd() {
        if (getSubscribeValueFromPref()) {
            // Subscribers get the shared static flag in MainUiScreen set to true, the same value
            // set while an interstitial is on screen, and no ad is requested.
            MainUiScreen.mIntersterialAd_showing = true;
        }
        else if(AdmobConsent.sharedPreferences_consent!=null) {
            if(AdmobConsent.sharedPreferences_consent.getBoolean("consent", false)) {
                MainUiScreen.mIntersterialAd_showing = false;
                // Overlay shown while the ad waits out the two-second delay.
                layout_ad_lottie = (RelativeLayout)findViewById(R.id.rel_lottie_ad);
                if(!isApplicationSentToBackground(this)){
                    try {
                        layout_ad_lottie.setVisibility(View.VISIBLE);
                        if(MyApplicationClass.interstitialAd_admob != null){
                            // After the two-second wait the foreground test runs again, because
                            // the user may have left the app meanwhile. The overlay is hidden
                            // whether or not the ad was shown.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isApplicationSentToBackground(StepCountActivity.this)) {
                                        MyApplicationClass.interstitialAd_admob.show(StepCountActivity.this);
                                        MainUiScreen.mIntersterialAd_showing = true;
                                    }
                                    layout_ad_lottie.setVisibility(View.INVISIBLE);
                                }
                            }, 2000);
                            // The callback is attached before the delayed Runnable calls show, so
                            // it is in place for every event of this showing.
                            MyApplicationClass.interstitialAd_admob.setFullScreenContentCallback(new FullScreenContentCallback(){

                                @Override
                                public void onAdClicked() {
                                    // Called when a click is recorded for an ad.
                                    super.onAdClicked();
                                    MainUiScreen.mIntersterialAd_showing = true;
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when ad is dismissed.
                                    Log.d("TAG", "The ad was dismissed.");
                                    layout_ad_lottie.setVisibility(View.INVISIBLE);
                                    MainUiScreen.mIntersterialAd_showing = false;
                                    // A shown interstitial cannot be shown again, so a new one is
                                    // requested as soon as this one closes.
                                    loadAdmobFullScreenAd();
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when ad fails to show.
                                    layout_ad_lottie.setVisibility(View.INVISIBLE);
                                    // On a show failure the overlay is hidden and a replacement is
                                    // loaded so the next request has an ad.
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
                        }
                        else {
                            // No cached ad: the overlay is hidden at once and a load starts for
                            // the next opportunity.
                            layout_ad_lottie.setVisibility(View.INVISIBLE);
                            loadAdmobFullScreenAd();
                        }

                    } catch (Exception e) { layout_ad_lottie.setVisibility(View.INVISIBLE);}

                }
            }
        }
        else {
            // The consent preferences are not initialised yet, so AdmobConsent is constructed with
            // this activity instead of showing an ad.
            new AdmobConsent(this);
        }
    }

    @Override
    public void getData(String result) {
        System.out.println("@@@@@@@@@@@@@@@@@@@@ interface called");
        ((BorderAndEffectsFragment)borderFragment).updateImage(result);

    }
    /**
     * Moves the StepView to the current count with animation.
     */
    public void updateNextStepCount(){
        step.go(count, true);
    }

    @Override
    public void onBackPressed() {
        System.out.println("@@@@@@@@@@@@@@ count " + count);
        // The erase buttons are hidden first and shown again only by the branches that return to
        // the Erase step.
        buttons_layout.setVisibility(View.GONE);
        if (category.equalsIgnoreCase("passport")) {
            int i = count;
            if (i != 1) {
                if (i == 2) {
                    count = i - 1;
                    // Clearing suit makes the next advance read a fresh choice from SuitsFragment
                    // instead of the cached one.
                    suit = null;
                    step.go(count, true);
                    functionality_name.setText("Suit");
                    // popBackStack with flag 0 removes every entry above the named one and keeps
                    // that entry, so the suit fragment becomes visible again.
                    getSupportFragmentManager().popBackStack("suit", 0);
                } else if (i == 3) {
                    brdr=null;
                    // Restores the check icon and the default tint that the Copies step replaced
                    // with the save icon and highlight, and hides the format panel.
                    done.setImageResource(R.drawable.ic_done);
                    saveformat_layout.setVisibility(View.INVISIBLE);
                    done.setColorFilter(getResources().getColor(R.color.defalut_color));
                    count--;
                    step.go(count, true);
                    functionality_name.setText("Border and Effects");
                    getSupportFragmentManager().popBackStack("border", 0);
                    // An interstitial is offered when the user leaves Copies for Border and
                    // Effects.
                    displayFullscreenAd();
                } else if (i != 4) {
                    // At count 0 the user is on the Erase step, so Back leaves the wizard.
                    finish();
                } else {
                    count--;
                    step.go(count, true);
                    functionality_name.setText("Copies");
                    getSupportFragmentManager().popBackStack("copies", 0);
                }
            } else {
                count = i - 1;
                // Dropping the cropped path makes later steps use the original image unless the
                // user erases again.
                croppedImagePath = null;
                step.go(count, true);
                functionality_name.setText("Erase");
                buttons_layout.setVisibility(View.VISIBLE);
                getSupportFragmentManager().popBackStack("erase", 0);
            }
        } else {
            int i = count;
            if (i != 1) {
                if (i != 2) {
                    if (i != 3) {
                        finish();
                    } else {
                        count--;
                        step.go(count, true);
                        functionality_name.setText("Copies");
                        getSupportFragmentManager().popBackStack("copies", 0);
                        // For non-passport categories the interstitial is offered at count 3
                        // instead.
                        displayFullscreenAd();
                    }
                } else {
                    brdr=null;
                    done.setImageResource(R.drawable.ic_done);
                    saveformat_layout.setVisibility(View.INVISIBLE);
                    done.setColorFilter(getResources().getColor(R.color.defalut_color));
                    count--;
                    step.go(count, true);
                    functionality_name.setText("Border and Effects");
                    getSupportFragmentManager().popBackStack("border", 0);
                }
            } else {
                count = i - 1;
                croppedImagePath = null;
                step.go(count, true);
                functionality_name.setText("Erase");
                buttons_layout.setVisibility(View.VISIBLE);
                getSupportFragmentManager().popBackStack("erase", 0);
            }
        }
    }

    /**
     * Loads an interstitial into the static MyApplicationClass.interstitialAd_admob, shared with
     * other screens. A failure stores null, so the next displayFullscreenAd call takes its reload
     * branch instead of showing.
     */
    public void loadAdmobFullScreenAd(){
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10 && resultCode == 3) {

            // The returned extra is a directory path; temp_img_crop.png inside it is decoded below
            // as the new working bitmap.
            croppedImagePath = data.getStringExtra("image_Uri");
            ((EraseFragment) eraseFragment).updateImage(croppedImagePath);
                try {
                    File file = new File(croppedImagePath, "temp_img_crop.png");
                    try (FileInputStream fis = new FileInputStream(file)) {
                        bitmap = BitmapFactory.decodeStream(fis);
                    }

                    buttons_layout.setVisibility(View.GONE);
                    // Briefly highlights the next button, as a normal advance does.
                    setColorFilter();
                    Bundle run = new Bundle();

                    // A null extra falls back to the original image directory.
                    if (croppedImagePath==null)
                        run.putString("image_uri", originalImagePath);
                    else
                        run.putString("image_uri", croppedImagePath);

                    // Passports continue to the suit step; other categories jump straight to
                    // Border and Effects, which also needs the category under "cat".
                    if (category.equalsIgnoreCase("passport")) {
                        suitsFragment = new SuitsFragment();
                        suitsFragment.setArguments(run);
                        fragmentManager = getSupportFragmentManager();
                        fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.add(R.id.frameLayout, suitsFragment, "suit");
                        fragmentTransaction.addToBackStack("suit");
                        fragmentTransaction.commit();
                        functionality_name.setText("Suit");
                    } else {
                        run.putString("cat",category);
                        borderFragment = new BorderAndEffectsFragment();
                        borderFragment.setArguments(run);
                        fragmentManager = getSupportFragmentManager();
                        fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.add(R.id.frameLayout, borderFragment, "border");
                        fragmentTransaction.addToBackStack("border");
                        fragmentTransaction.commit();
                        functionality_name.setText("Border and Effects");
                    }

                    // count is raised and held at most at 3 on this path for both categories.
                    count++;
                    if (count >= 3) {
                        count = 3;
                    }
                    // The StepView moves 300 ms later, after the fragment transaction has been
                    // committed.
                    if (count > 0) {
                        handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                StepCountActivity.this.step.go(count, true);
                            }
                        }, 300);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        else if (requestCode == 50 && getSubscribeValueFromPref()) {
            textCount_autoCutBut.setVisibility(View.GONE);
            premium_autoCutButton.setVisibility(View.GONE);
        }
    }
    @Override
    public void updateLayout() {
        System.out.println("@@@@@@@@@@@@@@@@@@@@ interface1 called");
        saveformat_layout.setVisibility(View.INVISIBLE);
        done.setColorFilter(getResources().getColor(R.color.defalut_color));

    }

    // Briefly highlights the next button.
    public void setColorFilter() {
        done.setColorFilter(getResources().getColor(R.color.selected_color));
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                StepCountActivity.this.done.setColorFilter(StepCountActivity.this.getResources().getColor(R.color.defalut_color));
            }
        }, 300);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_step_count);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        System.out.println("################## MainUiScreen.mIntersterialAd_showing "+MainUiScreen.mIntersterialAd_showing);

        // Keeps the field non-null for early dismiss checks; each dialog that is displayed is
        // created later by ProgressDialog.show with this activity as context.
        progressDialog = new ProgressDialog(getApplicationContext());
        if (getSubscribeValueFromPref()) {
            MainUiScreen.mIntersterialAd_showing = true;
            adViewContainer = findViewById(R.id.ad_view_container);
            // Subscribers get a zero-height banner container, so no ad space is reserved.
            adViewContainer.getLayoutParams().height = 0;

        }
        else if(AdmobConsent.sharedPreferences_consent!=null) {
            if(AdmobConsent.sharedPreferences_consent.getBoolean("consent", false)) {
                MainUiScreen.mIntersterialAd_showing = false;
                layout_ad_lottie = (RelativeLayout)findViewById(R.id.rel_lottie_ad);
                // The banner loads only in the consent branch; the interstitial logic below
                // follows the same steps as displayFullscreenAd.
                loadBannerAd();
                if(!isApplicationSentToBackground(this)){
                    try {
                        layout_ad_lottie.setVisibility(View.VISIBLE);
                        if(MyApplicationClass.interstitialAd_admob != null){
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isApplicationSentToBackground(StepCountActivity.this)) {
                                        MyApplicationClass.interstitialAd_admob.show(StepCountActivity.this);
                                        MainUiScreen.mIntersterialAd_showing = true;
                                    }
                                   layout_ad_lottie.setVisibility(View.INVISIBLE);
                                }
                            }, 2000);
                            MyApplicationClass.interstitialAd_admob.setFullScreenContentCallback(new FullScreenContentCallback() {

                                @Override
                                public void onAdClicked() {
                                    // Called when a click is recorded for an ad.
                                    super.onAdClicked();
                                    MainUiScreen.mIntersterialAd_showing = true;
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when ad is dismissed.
                                    Log.d("TAG", "The ad was dismissed.");
                                    layout_ad_lottie.setVisibility(View.INVISIBLE);
                                    MainUiScreen.mIntersterialAd_showing = false;
                                    loadAdmobFullScreenAd();
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when ad fails to show.
                                    layout_ad_lottie.setVisibility(View.INVISIBLE);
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
                        }
                        else {
                            layout_ad_lottie.setVisibility(View.INVISIBLE);
                            loadAdmobFullScreenAd();
                        }

                    } catch (Exception e) { layout_ad_lottie.setVisibility(View.INVISIBLE);}

                }
            }
        }
        else {
            new AdmobConsent(this);
        }

        // daily auto cut counter
        sharedPref_autocutCount = getSharedPreferences("Passport", Context.MODE_PRIVATE);
        // Editor reused by onCreate and the auto cut button; each change is written with commit,
        // which saves synchronously.
        editor_autoCutCount = sharedPref_autocutCount.edit();

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        density = displayMetrics.density;
        // Leaves 140 dp of the screen out of the height bound used when the saved image is scaled.
        availHeight = (int) (displayMetrics.heightPixels - density * 140.0f);

        done = (ImageButton) findViewById(R.id.next);
        previous_btn = (ImageButton) findViewById(R.id.previous);
        step = (StepView) findViewById(R.id.step_view);
        functionality_name = (TextView) findViewById(R.id.functionality_name);
        buttons_layout = (LinearLayout) findViewById(R.id.linear_layout_buttons);
        manual_erase = (Button) findViewById(R.id.manual_erase);
        autoCutButton = (Button) findViewById(R.id.auto_cut_bg);

        textCount_autoCutBut = (TextView) findViewById(R.id.count_autoCutText);
        premium_autoCutButton = (ImageButton)findViewById(R.id.premium_autoCutBut);
        // Buttons stay hidden until the image copy below is written, then are shown again.
        buttons_layout.setVisibility(View.GONE);
        saveformat_layout = (RelativeLayout)findViewById(R.id.linear_saveformat);
        animationView = (LottieAnimationView) findViewById(R.id.animation_view);
        animationView.setVisibility(View.GONE);
        category = getIntent().getStringExtra("cat");
        if (category.equalsIgnoreCase("passport")) {
            // Missing width or height extras read as 0 through getInt.
            this.photo_width = getIntent().getExtras().getInt("width");
            this.photo_height = getIntent().getExtras().getInt("editText_height");
            stepNum = 4;
        }
        else {
            stepNum = 3;
            // 96 * 2 = 192 pixels on each side for non-passport photos.
            this.photo_width = (int) (this.dpi * 2);
            this.photo_height = (int) (this.dpi * 2);
        }


        // Configures the StepView with stepNum circles, an 800 ms animation and grey circles for
        // upcoming steps; the state only applies after commit.
        step.getState().animationType(0).stepsNumber(stepNum).animationDuration(800)
                .nextStepCircleEnabled(true)
                .nextStepCircleColor(Color.GRAY)
                .commit();
        // The extra is a directory; the image inside it must be named temp_img.png.
        String imagePath = getIntent().getStringExtra("image_uri");
        System.out.println("############# imagePath "+imagePath);

        // A missing or unreadable file is only logged, leaving bitmap and cacheUri null.
        try {
            File file = new File(imagePath, "temp_img.png");
            try (FileInputStream fis = new FileInputStream(file)) {
                bitmap = BitmapFactory.decodeStream(fis);
            }
            cacheUri = Uri.fromFile(file);
            System.out.println("############# path name " + cacheUri);
        } catch (Exception e) {
            System.out.println("############# path null return " + cacheUri);
        }
        frame = findViewById(R.id.frameLayout);
        segmentHelper = new SegmentHelper(this);
        eraseData = new EraseData(this);
        mEraseData = new EraseData(this, this);
        buttons_layout.setVisibility(View.VISIBLE);
        // saveToInternalStorage returns the directory path even when writing fails, so
        // originalImagePath is not null after this line.
        originalImagePath = saveToInternalStorage(bitmap);

        System.out.println("############# path eraser " + originalImagePath);

        // The Erase fragment is added 500 ms later under the back stack name "erase", which every
        // backward move to step 0 pops to.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (originalImagePath != null) {
                    functionality_name.setText("Erase");
                    buttons_layout.setVisibility(View.VISIBLE);
                    eraseFragment = new EraseFragment();
                    Bundle run = new Bundle();
                    run.putString("image_Uri_Erase", originalImagePath);
                    run.putInt("suitSelected", 0);
                    eraseFragment.setArguments(run);
                    fragmentManager = getSupportFragmentManager();
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.add(R.id.frameLayout, eraseFragment, "erase");
                    fragmentTransaction.addToBackStack("erase");
                    fragmentTransaction.commit();
                }
            }
        }, 500);


        // reset the auto cut counter when the date changes
        Date date = new Date();
        // Day-month-year string; equality with the stored string decides whether the daily count
        // still applies.
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        current_date = formatter.format(date);
        System.out.println("############ date " + current_date);

        // First run: the literal "null" default means no date was stored, so today's date is
        // recorded.
        if (sharedPref_autocutCount.getString("date", "null").equalsIgnoreCase("null")) {
            editor_autoCutCount.putString("date", current_date);
            editor_autoCutCount.commit();
        }

        // A different stored day resets the count to 0 but leaves the stored date and limit
        // unchanged; the auto cut button updates them. Example: yesterday's date with count 2 and
        // limit "reached" becomes count 0 here, and the first tap today takes the new-day branch,
        // storing today, count 1 and "not_reached".
        if (!current_date.equalsIgnoreCase(sharedPref_autocutCount.getString("date", "null"))) {
            editor_autoCutCount.putInt("auto_cut_count", 0);
            editor_autoCutCount.commit();
        }

        auto_cut_count = sharedPref_autocutCount.getInt("auto_cut_count", 0);

        textCount_autoCutBut.setText(""+auto_cut_count);

        // Two cuts per day: at 2 or more the number is swapped for the premium button.
        if (auto_cut_count>=2) {
            textCount_autoCutBut.setVisibility(View.GONE);
            premium_autoCutButton.setVisibility(View.VISIBLE);
        }

        // Subscribers see neither the counter nor the premium button.
        if (getSubscribeValueFromPref()) {
            textCount_autoCutBut.setVisibility(View.GONE);
            premium_autoCutButton.setVisibility(View.GONE);
        }

        // Tapping a step circle only logs; navigation happens through the buttons.
        step.setOnStepClickListener(new StepView.OnStepClickListener() {
            @Override
            public void onStepClick(int step) {
                System.out.println("########## step "+step);
            }
        });
        // Advances the wizard. The button is disabled and a progress dialog is shown. After 700 ms
        // the action for the current count runs. After 1500 ms the button is re-enabled and the
        // dialog closed.
        done.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Blocks repeated taps while the delayed step change is pending.
                done.setClickable(false);
                progressDialog = ProgressDialog.show(StepCountActivity.this, "Please wait", "Image is processing");

                handler.postDelayed(new Runnable() {
                    public void run() {

                        done.setClickable(true);
                        buttons_layout.setVisibility(View.GONE);
                        if (category.equalsIgnoreCase("passport")) {
                            Bundle args = new Bundle();
                            // Passport steps by count: 0 adds Suits, 1 adds Border and Effects, 2
                            // adds Copies, 3 opens the save-format panel.
                            switch (count) {
                                case 0:
                                    setColorFilter();
                                    // With no erase result the original image goes to the suit
                                    // step.
                                    if (croppedImagePath==null)
                                        args.putString("image_uri", originalImagePath);
                                    else
                                        args.putString("image_uri", croppedImagePath);
                                    suitsFragment = new SuitsFragment();
                                    suitsFragment.setArguments(args);
                                    fragmentManager = getSupportFragmentManager();
                                    fragmentTransaction = fragmentManager.beginTransaction();
                                    fragmentTransaction.add(R.id.frameLayout, suitsFragment, "suit");
                                    fragmentTransaction.addToBackStack("suit");
                                    fragmentTransaction.commit();
                                    functionality_name.setText("Suit");
                                    break;
                                case 1:
                                    setColorFilter();
                                    // The fragment's result is read only once; after a step back
                                    // to Suit, suit is null again and is re-read.
                                    if (suit==null) {
                                        ((SuitsFragment)suitsFragment).invisibleBorder();
                                        suit = ((SuitsFragment)suitsFragment).getResult();
                                    }
                                    System.out.println("################ suit result "+suit);
                                    Bundle run1 = new Bundle();
                                    run1.putString("image_uri", suit);
                                    run1.putString("cat",category);
                                    borderFragment = new BorderAndEffectsFragment();
                                    borderFragment.setArguments(run1);
                                    fragmentManager = getSupportFragmentManager();
                                    fragmentTransaction = fragmentManager.beginTransaction();
                                    fragmentTransaction.add(R.id.frameLayout, borderFragment, "border");
                                    fragmentTransaction.addToBackStack("border");
                                    fragmentTransaction.commit();
                                    functionality_name.setText("Border and Effects");
                                    break;
                                case 2:
                                    setColorFilter();
                                    // Border result read once per visit, like suit; stepping back
                                    // from Copies clears it.
                                    if (brdr==null)
                                       brdr = ((BorderAndEffectsFragment)borderFragment).getResult();
                                    Bundle run11 = new Bundle();
                                    run11.putString("image_uri", brdr);
                                    // The target photo size goes to CopiesFragment together with
                                    // the bordered image.
                                    run11.putInt("actual_width",photo_width);
                                    run11.putInt("actual_height",photo_height);
                                    copiesFragment = new CopiesFragment();
                                    copiesFragment.setArguments(run11);
                                    fragmentManager = getSupportFragmentManager();
                                    fragmentTransaction = fragmentManager.beginTransaction();
                                    fragmentTransaction.add(R.id.frameLayout,copiesFragment, "copies");
                                    fragmentTransaction.addToBackStack("copies");
                                    fragmentTransaction.commit();
                                    handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            // The save icon appears 1500 ms after entering Copies.
                                            StepCountActivity.this.done.setImageResource(R.drawable.ic_save);
                                        }
                                    }, 1500);
                                    functionality_name.setText("Copies");
                                    break;
                                case 3:
                                    ((CopiesFragment)copiesFragment).invisibleLayout();
                                    done.setColorFilter(getResources().getColor(R.color.selected_color));
                                    saveformat_layout.setVisibility(View.VISIBLE);
                                    break;
                            }
                            // Held at 3, so further taps while on Copies keep reopening the save
                            // panel. Example: 3 + 1 = 4, reset to 3.
                            count++;
                            if (count >= 3) {
                                count = 3;
                            }

                            if (count > 0) {
                                handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        StepCountActivity.this.step.go(count, true);
                                    }
                                }, 300);
                            }
                        }else {

                            Bundle args = new Bundle();
                            // Non-passport steps by count: 0 adds Border and Effects, 1 adds
                            // Copies, 2 opens the save-format panel.
                            switch (count) {
                                case 0:
                                    setColorFilter();
                                    if (croppedImagePath==null)
                                        args.putString("image_uri", originalImagePath);
                                    else
                                        args.putString("image_uri", croppedImagePath);
                                    args.putString("cat",category);
                                    borderFragment = new BorderAndEffectsFragment();
                                    borderFragment.setArguments(args);
                                    fragmentManager =getSupportFragmentManager();
                                    fragmentTransaction = fragmentManager.beginTransaction();
                                    fragmentTransaction.add(R.id.frameLayout, borderFragment, "border");
                                    fragmentTransaction.addToBackStack("border");
                                    fragmentTransaction.commit();
                                    functionality_name.setText("Border and Effects");
                                    break;
                                case 1:
                                    setColorFilter();
                                    if (brdr==null)
                                        brdr = ((BorderAndEffectsFragment)borderFragment).getResult();
                                    Bundle run11 = new Bundle();
                                    run11.putString("image_uri",brdr);
                                    run11.putInt("actual_width",photo_width);
                                    run11.putInt("actual_height",photo_height);
                                    copiesFragment = new CopiesFragment();
                                    copiesFragment.setArguments(run11);
                                    fragmentManager = getSupportFragmentManager();
                                    fragmentTransaction = fragmentManager.beginTransaction();
                                    fragmentTransaction.add(R.id.frameLayout,copiesFragment, "copies");
                                    fragmentTransaction.addToBackStack("copies");
                                    fragmentTransaction.commit();
                                    functionality_name.setText("Copies");
                                    // Here the save icon is set at once, not after a delay.
                                    done.setImageResource(R.drawable.ic_save);
                                    break;
                                case 2:
                                    ((CopiesFragment)copiesFragment).invisibleLayout();
                                    done.setColorFilter(getResources().getColor(R.color.selected_color));
                                    saveformat_layout.setVisibility(View.VISIBLE);
                                    break;
                            }
                            count++;
                            // Capped at 2, the last position of the three-step flow.
                            if (count >= 2) {
                                count = 2;
                            }
                            if (count > 0) {
                                handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        StepCountActivity.this.step.go(count, true);
                                    }
                                }, 300);
                            }
                        }
                    }
                }, 700);
                // Timed from the tap, so the dialog closes 800 ms after the step change ran.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        done.setClickable(true);
                        progressDialog.dismiss();
                        if (  progressDialog.isShowing() ) {
                            progressDialog.dismiss();
                        }

                    }
                }, 1500);


                    }


        });
        // Same backward mapping as onBackPressed, but without offering an interstitial.
        previous_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                buttons_layout.setVisibility(View.GONE);
                if (category.equalsIgnoreCase("passport")) {

                    int i = count;
                    if (i != 1) {
                        if (i == 2) {
                            count = i - 1;

                            suit=null;
                            step.go(count, true);
                            functionality_name.setText("Suit");
                            getSupportFragmentManager().popBackStack("suit", 0);
                        } else if (i == 3) {
                            brdr=null;
                            done.setImageResource(R.drawable.ic_done);
                            saveformat_layout.setVisibility(View.INVISIBLE);
                            done.setColorFilter(getResources().getColor(R.color.defalut_color));
                            count--;
                            step.go(count, true);
                            functionality_name.setText("Border and Effects");
                            getSupportFragmentManager().popBackStack("border", 0);
                        } else if (i != 4) {
                            finish();
                        } else {
                            count--;
                            step.go(count, true);
                            functionality_name.setText("Copies");
                            getSupportFragmentManager().popBackStack("copies", 0);
                        }
                    } else {
                        count = i - 1;
                        croppedImagePath = null;
                        step.go(count, true);
                        functionality_name.setText("Erase");
                        buttons_layout.setVisibility(View.VISIBLE);
                        getSupportFragmentManager().popBackStack("erase", 0);
                    }
                }  else {
                    int i = count;
                    if (i != 1) {
                        if (i != 2) {
                            if (i != 3) {
                                finish();
                            } else {
                                count--;
                                step.go(count, true);
                                functionality_name.setText("Copies");
                                getSupportFragmentManager().popBackStack("copies", 0);

                            }
                        } else {
                            brdr=null;
                            done.setImageResource(R.drawable.ic_done);
                            saveformat_layout.setVisibility(View.INVISIBLE);
                            done.setColorFilter(getResources().getColor(R.color.defalut_color));
                            count--;
                            step.go(count, true);
                            functionality_name.setText("Border and Effects");
                            getSupportFragmentManager().popBackStack("border", 0);
                        }
                    } else {
                        count = i - 1;
                        croppedImagePath = null;
                        step.go(count, true);
                        functionality_name.setText("Erase");
                        buttons_layout.setVisibility(View.VISIBLE);
                        getSupportFragmentManager().popBackStack("erase", 0);
                    }
                }

            }
        });
        // Opens Eraser on the cropped image if one exists, otherwise on the original; the result
        // arrives as request 10, result 3.
        manual_erase.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                cutMode = "manual";
                Intent intent  =  new Intent(getApplicationContext(),Eraser.class);
                if (croppedImagePath==null) {
                    intent.putExtra("image_Uri_Erase",originalImagePath);
                }else {
                    intent.putExtra("image_Uri_Erase",croppedImagePath);
                }
                intent.putExtra("from","manualErase");
                intent.putExtra("suitSelected", 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(intent, 10);
            }
        });
        // Shown instead of the auto cut counter once the daily limit is used up.
        premium_autoCutButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Toast.makeText(StepCountActivity.this.context, "Subscribe to get access to Auto Cut", Toast.LENGTH_SHORT).show();
            }
        });
        // Starts an automatic cut. Subscribers go straight to segmentation; others pass the daily
        // quota first. Segmentation starts 5000 ms after the progress dialog appears and reports
        // back through imageProcessed.
        autoCutButton.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {
                if (getSubscribeValueFromPref()) {
                    progressDialog = ProgressDialog.show(StepCountActivity.this, "Please Wait", "working on it");
                    cutMode = "auto";
                    segmentHelper = new SegmentHelper(StepCountActivity.this);
                    // A null working bitmap skips processImage.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            if(bitmap!=null)

                                segmentHelper.processImage(bitmap);
                        }
                    }, 5000);

                }
                else {

                    System.out.println("########## sp date "+sharedPref_autocutCount.getString("date", "null")+" ########## date "+current_date);


                    // Same stored day: the quota applies.
                    if (current_date.equalsIgnoreCase(sharedPref_autocutCount.getString("date", "null"))) {

                        // Once "reached" is stored, only the subscription dialog is shown and no
                        // cut starts.
                        if ("reached".equalsIgnoreCase(sharedPref_autocutCount.getString("auto_cut_limit", "not_reached"))) {
                            showSubcsriptiondialogbox();
                        } else {
                            auto_cut_count = sharedPref_autocutCount.getInt("auto_cut_count", 0);

                            // Two or more cuts already counted without the limit stored: the limit
                            // is written and the premium button shown.
                            if (auto_cut_count > 1) {

                                editor_autoCutCount.putString("auto_cut_limit", "reached");
                                editor_autoCutCount.commit();

                                textCount_autoCutBut.setText("" + auto_cut_count);
                               textCount_autoCutBut.setVisibility(View.GONE);
                                premium_autoCutButton.setVisibility(View.VISIBLE);

                            } else {

                                // Counting the cut. Example: stored 0 becomes 1 and stays
                                // "not_reached"; stored 1 becomes 2, the premium button appears
                                // and "reached" is stored, so the next tap opens the subscription
                                // dialog.
                                auto_cut_count = auto_cut_count + 1;
                                textCount_autoCutBut.setText("" + auto_cut_count);

                                editor_autoCutCount.putInt("auto_cut_count", auto_cut_count);

                                if (auto_cut_count >= 2) {
                                    textCount_autoCutBut.setVisibility(View.GONE);
                                    premium_autoCutButton.setVisibility(View.VISIBLE);
                                    editor_autoCutCount.putString("auto_cut_limit", "reached");
                                }
                                else {textCount_autoCutBut.setVisibility(View.VISIBLE);
                                    editor_autoCutCount.putString("auto_cut_limit", "not_reached");
                                }

                                editor_autoCutCount.commit();
                            }


                            progressDialog = ProgressDialog.show(StepCountActivity.this, "Please Wait", "working on it");
                            cutMode = "auto";
                            segmentHelper = new SegmentHelper(StepCountActivity.this);
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if(bitmap!=null)
                                        segmentHelper.processImage(bitmap);
                                }
                            }, 5000);
                        }
                    }
                    else {

                        // A new day or first use: today's date is stored and this cut counts as 1
                        // of 2.
                        editor_autoCutCount.putString("date",current_date);
                        editor_autoCutCount.commit();


                        auto_cut_count = 1;

                        editor_autoCutCount.putInt("auto_cut_count", auto_cut_count);
                        editor_autoCutCount.putString("auto_cut_limit","not_reached");
                        editor_autoCutCount.commit();
                        textCount_autoCutBut.setText(""+auto_cut_count);

                        progressDialog = ProgressDialog.show(StepCountActivity.this, "Please Wait", "working on it");
                        cutMode = "auto";
                       segmentHelper = new SegmentHelper(StepCountActivity.this);
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if(bitmap!=null)
                                segmentHelper.processImage(bitmap);
                            }
                        }, 5000);

                    }



                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Recycles the working bitmap and clears the cache directory before the activity is torn
        // down; the gc and finalization calls are only hints to the runtime.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        Runtime.getRuntime().gc();
        // Deletes everything under the app cache directory, not just files from this screen.
        deleteCache(this);
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getSubscribeValueFromPref()) {
            MainUiScreen.mIntersterialAd_showing = true;
            return;
        }
        MainUiScreen.mIntersterialAd_showing = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Initialise the Mobile Ads SDK off the main thread.
        new Thread(() -> MobileAds.initialize(this, initializationStatus -> {})).start();
    }

    /**
     * Offers a subscription when the daily auto cut limit is reached. Subscribe opens
     * SubscriptionActivity with request 50, whose return lets onActivityResult hide the quota
     * views.
     */
    public void showSubcsriptiondialogbox() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // Setting Dialog Title
        alertDialogBuilder.setTitle("Go Premium\n");

        // Setting Dialog Message
        alertDialogBuilder
                .setMessage("You have reached the daily limit, Please do subscribe to continue editing with auto cut background.\n");

        // Setting Positive "Yes" Button
        alertDialogBuilder.setPositiveButton("Subscribe", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                MainUiScreen.isclickedcreate = false;
                Intent inSubscribe;
                inSubscribe = new Intent(StepCountActivity.this, SubscriptionActivity.class);
                inSubscribe.putExtra("activity", "erase_stepCount");
                inSubscribe.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(inSubscribe, 50);
            }
        });

        // Setting Negative "NO" Button
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Showing Alert Message
        alertDialogBuilder.show();

    }

    /**
     * Saves the finished photo. It shows a progress dialog and hides the format panel. After 1000
     * ms it loads temp_imgBorder.png from the border result directory, scales it to fit
     * screenWidth by availHeight, and writes it with saveBitmap. Then it opens ShareImage if the
     * app is still in front, otherwise it deletes the saved image again.
     */
    public void save() {
        progressDialog = ProgressDialog.show(StepCountActivity.this, "Please Wait", "Image is saving");
        saveformat_layout.setVisibility(View.INVISIBLE);
        handler = new Handler();
        handler.postDelayed(new Runnable() {


            public void run() {

                if (brdr == null)
                    return;
                Bitmap bitmap_img = null;
                try {
                    File file = new File(brdr, "temp_imgBorder.png");
                    try (FileInputStream fis = new FileInputStream(file)) {
                        bitmap_img = BitmapFactory.decodeStream(fis);
                    }
                    // Fit inside the screen area. Example: a 600 x 800 image into 1080 x 1920
                    // gives ratios 1.8 and 2.4, the smaller 1.8 is used, and the result is 1080 x
                    // 1440.
                    bitmap_img = resizeImageToNewSize(bitmap_img,(int) (screenWidth),(int) (availHeight));


                } catch (IOException e) {
                    e.printStackTrace();
                }

                System.out.println("##################### img_width "+bitmap_img.getWidth()+"############### img_height "+bitmap_img.getHeight());
                saveBitmap(bitmap_img);

                // A null URI means saveBitmap failed.
                if (savedImageUri == null) {
                    Toast.makeText(StepCountActivity.this, "Something went wrong.", Toast.LENGTH_SHORT).show();
                } else if (!isApplicationSentToBackground(StepCountActivity.this)) {
                    Intent in_share = new Intent(StepCountActivity.this, ShareImage.class);
                    in_share.putExtra("imageToShare-uri", savedImageUri.toString());
                    in_share.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    // Request code 10 again; onActivityResult only reacts to it when the result
                    // code is 3.
                    startActivityForResult(in_share, 10);
                } else {
                    // The app went to the background: remove the saved file again.
                    final File a = new File(savedImageUri.getPath());

                    // Deletion runs off the main thread. Content URIs from the Q path go through
                    // the resolver; file URIs from the legacy path are removed from disk. The scan
                    // then updates the media index for that path.
                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... voids) {


                            String path = savedImageUri.getPath();
                            if (ContentResolver.SCHEME_CONTENT.equals(savedImageUri.getScheme())) {
                                getContentResolver().delete(savedImageUri, null, null);
                            } else if (a.exists()) {
                                a.delete();
                            }
                            MediaScannerConnection.scanFile(
                                    StepCountActivity.this,
                                    new String[]{path}, null, null);
                            return null;
                        }
                    }.execute();
                }

            // Closes the progress dialog after the share screen was started, the error toast
            // shown, or the deletion scheduled.
            progressDialog.dismiss();
        }
    }, 1000);}

    /**
     * Writes the image to Pictures/PassportPhotoMaker with a random suffix from 0 to 999, so the
     * same name can recur; on older versions a taken suffix is raised until the name is free.
     * Android Q and later insert through MediaStore with RELATIVE_PATH. Older
     * versions write the file directly and register it via the DATA column.
     */
    public void saveBitmap(Bitmap img) {
        Random random = new Random();

        // Suffix from 0 to 999.
        int randomNum = random.nextInt(1000);
        // Cleared first so any failure below leaves null for save to detect.
        savedImageUri = null;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getApplicationContext().getContentResolver();
                ContentValues contentValues = new ContentValues();
                // Format codes 1 to 3 set the display name and MIME type; with any other code
                // neither is set.
                if (saveFormat == 1) {
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "" + "PassportPhotoMaker" + "_" + randomNum + ".jpeg");
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                } else if (saveFormat == 2) {
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "" + "PassportPhotoMaker" + "_" + randomNum + ".png");
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                } else if (saveFormat == 3) {
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "" + "PassportPhotoMaker" + "_" + randomNum + ".webp");
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/webp");
                }

                // On Android Q and later the image goes to Pictures/PassportPhotoMaker in shared
                // storage.
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/PassportPhotoMaker");
                // insert can return null; requireNonNull then throws, and the outer catch turns
                // that into a null savedImageUri.
                savedImageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                try {
                    Uri uri = savedImageUri;
                    Objects.requireNonNull(uri);
                    FileOutputStream fileOutputStream = (FileOutputStream) resolver.openOutputStream(uri);
                    if (saveFormat == 1) {
                        img.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    } else if (saveFormat == 2)
                        img.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    else if (saveFormat == 3) {
                        img.compress(Bitmap.CompressFormat.WEBP, 100, fileOutputStream);
                    }
                    Objects.requireNonNull(fileOutputStream);
                    fileOutputStream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    savedImageUri = null;
                }
            } else if (img != null && !img.isRecycled()) {
                String image = "PassportPhotoMaker";
                // On this path the folder sits at the top level of external storage, not under
                // Pictures.
                File root = new File(Environment.getExternalStorageDirectory() + "/PassportPhotoMaker");

                if (!root.exists()) {
                    root.mkdirs();
                }
                // Remains null unless saveFormat is 1, 2 or 3.
                File saveFile = null;

                if (saveFormat == 1) {
                    saveFile = new File(root, String.format("%s_%d.jpeg", image, randomNum));
                } else if (saveFormat == 2) {
                    saveFile = new File(root, String.format("%s_%d.png", image, randomNum));
                } else if (saveFormat == 3) {
                    saveFile = new File(root, String.format("%s_%d.webp", image, randomNum));
                }

                // On the legacy path, the suffix is raised past existing files, so an earlier
                // image is never replaced.
                String ext = saveFile.getName().substring(saveFile.getName().lastIndexOf('.'));
                while (saveFile.exists()) {
                    randomNum++;
                    saveFile = new File(root, String.format("%s_%d%s", image, randomNum, ext));
                }
                if (saveFile.exists()) {
                    if (saveFile.delete()) {
                        try {
                            saveFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // try-with-resources closes the stream even when compress fails.
                try (FileOutputStream out = new FileOutputStream(saveFile)) {

                    if (saveFormat == 1) {
                        img.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    } else if (saveFormat == 2)
                        img.compress(Bitmap.CompressFormat.PNG, 100, out);
                    else if (saveFormat == 3) {
                        img.compress(Bitmap.CompressFormat.WEBP, 100, out);
                    }

                } catch (Exception e) {
                    // A write failure returns with savedImageUri still null from the reset above.
                    return;
                }

                // Sized for the three values put below.
                ContentValues values = new ContentValues(3);
                values.put(MediaStore.Images.Media.TITLE, "PassportPhotoMaker");
                if (saveFormat == 1) {
                    values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
                } else if (saveFormat == 2) {
                    values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
                } else if (saveFormat == 3) {
                    values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/webp");
                }
                // The DATA column registers the absolute file path so the media store lists the
                // image.
                values.put(MediaStore.MediaColumns.DATA, saveFile.getAbsolutePath());
                // The file URI is kept for ShareImage, or for deletion in save.
                savedImageUri = Uri.fromFile(saveFile.getAbsoluteFile());
                StepCountActivity.this.getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        } catch (Exception e) {
            savedImageUri = null;
        }
    }

    /**
     * Takes the tapped format option; its view id picks the format code. PNG, WebP and JPEG start
     * save at once, while PDF only records code 4.
     */
    public void saveFormat(View view1) {


        // Removes the next button's highlight set when the format panel was opened.
        done.setColorFilter(getResources().getColor(R.color.defalut_color));
        switch (view1.getId()){
            case R.id.rel_png:
                saveFormat=2;
                saveFormat_name_submenu="png";
                this.save();
                break;

            case R.id.rel_webp:
                saveFormat=3;
                saveFormat_name_submenu="webp";
                this.save();
                break;

            case R.id.text_jpg:
                saveFormat =1;
                this.save();
                break;

            case R.id.text_pdf:
                saveFormat = 4;
                break;
        }
    }

    // Scales the image to fit inside img_width x img_height, keeping its aspect ratio.
    public Bitmap resizeImageToNewSize(Bitmap img, int img_width, int img_height){
        // The same scale factor is used for both sides, and images smaller than the box are
        // enlarged too.
        int width = img.getWidth();
        int height = img.getHeight();
        float newWidth = (float) img_width;
        float newHeight = (float) img_height;
        // When the image already has the exact target size, the new size stays the target and the
        // scale is 1.
        if (height != img_height || width != img_width)
        {
            float w = (float) (img_width) / (float) width;
            float h = (float) (img_height) / (float) height;
            // Taking the smaller ratio keeps both sides inside the box. Example: 400 x 300 into
            // 1080 x 1920 gives ratios 2.7 and 6.4, so 2.7 is used and the result is 1080 x 810.
            float m = w < h ? w : h;
            newHeight = (float) height * m;
            newWidth = (float) width * m;
        }
        // Sizes are truncated to whole pixels, and filtering is on so the scaled photo is
        // smoothed.
        Bitmap resizedImage = Bitmap.createScaledBitmap(img, (int) newWidth, (int) newHeight, true);

        return resizedImage;
    }
}
