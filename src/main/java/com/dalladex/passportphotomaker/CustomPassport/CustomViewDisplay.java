/*
 * Lets the user pick a source photo for a custom-size passport picture from the camera or the
 * gallery, and sends it on to AdjustPhoto once ML Kit finds a face turned no more than 10 degrees
 * in yaw or roll. onCreate reads the requested pixel and unit sizes from the launching Intent,
 * sizes the preview box to that aspect ratio after the first layout pass, and wires the buttons.
 * Camera and gallery results both arrive in onActivityResult, are decoded by Glide at screen size,
 * then pass through processImage and handleFaceResult. Banner and interstitial ads run only when
 * the stored subscription flag is false, and the static mIntersterialAd_showing flag shared with
 * MainUiScreen is toggled around ads and picker returns.
 */
package com.dalladex.passportphotomaker.CustomPassport;

import static com.dalladex.passportphotomaker.activities.MainUiScreen.mIntersterialAd_showing;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.activities.MainUiScreen;
import com.dalladex.passportphotomaker.openadclasses.AdmobConsent;
import com.dalladex.passportphotomaker.utils.MyApplicationClass;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CustomViewDisplay extends AppCompatActivity {

    /**
     * Request code for the camera Intent; onActivityResult matches it and reads the photo from
     * photoURI.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Request code passed to requestPermissions for CAMERA; onRequestPermissionsResult starts the
     * camera only for this code when the first result is granted.
     */
    public static final int REQUEST_CAMERA_PERMISSION = 101;
    /**
     * Request code for the gallery pick; its image Uri comes back in the result Intent's data
     * rather than in photoURI.
     */
    private static final int IMAGE_GALLERY_REQUEST = 20;
    AdView adView;
    String photoPath;
    FrameLayout adViewContainer;
    /**
     * Pixel size of the requested photo (extras Pixels1, Pixels2) and its size in unitType units
     * (extras width, height); each reads 0 when the extra is absent.
     */
    float sourceWidthPx, sourceHeightPx, targetWidth, targetHeight;
    ProgressDialog progressDialog;
    String unitType;
    TouchImageView touchImageView;
    /**
     * Blank bitmap used only for its dimensions: created at the source pixel size, then rescaled
     * to fit the TouchImageView so the preview frames take the requested aspect ratio.
     */
    Bitmap bitmap;
    int screenWidth;
    int screenHeight;
    float screenDensity;
    TextView topWidthText, bottomWidthText, leftHeightText, rightHeightText, galleryText, cameraText;
    LinearLayout topWidthLayout, bottomWidthLayout, rightHeightLayout, leftHeightLayout;
    ImageButton backButton;
    RelativeLayout touchImageRootLayout, cameraIconLayout, lottieAdLayout, centerLayout, galleryIconLayout;
    ImageButton cameraIcon, galleryIcon, cameraButton, galleryButton;
    /**
     * Content Uri the camera writes into; kept in the saved instance state because the result of a
     * capture with EXTRA_OUTPUT need not carry the image.
     */
    private Uri photoURI = null;
    /**
     * Handler bound to the thread that constructs the activity, the main thread, used to clear
     * mIntersterialAd_showing after a picker result.
     */
    Handler handler = new Handler();

    //********************************************* App subscription Feature *************************************************
    public static final String PREF_FILE = "Passport_subscribePref";
    /**
     * Boolean key in PREF_FILE; when true, onCreate hides the banner and loads no ads.
     */
    public static final String SUBSCRIBE_KEY = "subscribePassport";

    /**
     * Creates an empty, uniquely named JPEG file in the app's external Pictures directory for the
     * camera to fill, and records its absolute path in photoPath.
     */
    private File createImageFile() throws IOException {

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        // createTempFile inserts generated characters between prefix and suffix, so two captures
        // within the same second still get different files.
        File imageFile = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        photoPath = imageFile.getAbsolutePath();
        return imageFile;
    }

    /**
     * Deletes the app cache directory with everything in it; any exception is swallowed, so
     * teardown callers never fail here.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
        }
    }

    /**
     * Removes a file or directory tree depth first, children before the parent, since a non-empty
     * directory cannot be deleted. It stops and returns false at the first child that fails,
     * leaving the rest in place; null, or a path that is neither a file nor a directory, also
     * gives false.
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
     * Starts the camera app with an output file it must write the full-size photo into. Nothing
     * happens when no app handles ACTION_IMAGE_CAPTURE or when the file cannot be created, because
     * the IOException is dropped and photoFile stays null.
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
                // FileProvider turns the private file path into a content Uri the camera app may
                // write to; the authority string must match a provider declared for this package
                // or the call throws.
                photoURI = FileProvider.getUriForFile(this,
                        "com.dalladex.passportphotomaker" + ".fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    /**
     * Computes an anchored adaptive banner size from the width of adViewContainer converted to dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        int adWidthPixels = adViewContainer.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Pixels to dp: for example an unlaid container on a 1080 px wide screen at density 2.75
        // falls back to 1080 px and gives 392 dp once the int cast drops the fraction.
        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    /**
     * A missing key reads as false, so ads run until the subscription flag has been stored as
     * true.
     */
    private boolean getSubscribeValueFromPref() {
        SharedPreferences pref = getPreferenceObject();
        boolean subscription_status = pref.getBoolean(SUBSCRIBE_KEY, false);
        return subscription_status;
    }

    /**
     * Each detected face is checked in turn. The first straight face saves the bitmap and starts
     * AdjustPhoto with the source pixel size passed on unchanged.
     */
    private void handleFaceResult(List<Face> faces, Bitmap bitmap) {
        // With no face the dialog closes and nothing is saved, so the user stays on this screen to
        // pick another image.
        if (faces.isEmpty()) {
            // No face detected
            Toast.makeText(this, "No face detected", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } else {
            for (Face face : faces) {
                // Get face rotation
                float rotY = face.getHeadEulerAngleY();
                float rotZ = face.getHeadEulerAngleZ();

                // Threshold for "straight" face
                if (Math.abs(rotY) > 10 || Math.abs(rotZ) > 10) {
                    Toast.makeText(this, "Please select a straight face", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } else {
                    Toast.makeText(this, "Face is straight", Toast.LENGTH_SHORT).show();
                    // The image is written over the previous temp file before AdjustPhoto starts;
                    // the Uri travels as a string extra named imagePath.
                    Uri photo_uri = saveToInternalStorage(bitmap);
                    if (photo_uri != null) {
                        startActivity(new Intent(CustomViewDisplay.this, AdjustPhoto.class)
                                .putExtra("imagePath", photo_uri.toString())
                                .putExtra("Pixels1", sourceWidthPx)
                                .putExtra("Pixels2", sourceHeightPx));
                    }
                    progressDialog.dismiss();
                    if (progressDialog != null) {
                        progressDialog.dismiss(); // Optional: dismiss dialog
                    }
                    // Ends the loop, so faces after the first straight one are neither checked nor
                    // toasted.
                    break;
                }
            }
        }
    }


    /**
     * Creates a banner AdView inside ad_view_container, replacing any earlier child, and loads it
     * once the container has a measured width.
     */
    private void loadBannerAd() {
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_ad_selectCountry));
        adViewContainer = findViewById(R.id.ad_view_container);

        // Remove the previous BannerAd View.
        adViewContainer.removeAllViews();
        adViewContainer.addView(adView);
        // Since we're loading the banner based on the adContainerView size, we need
        // to wait until this view is laid out before we can get the width.
        adViewContainer.post(new Runnable() {
            @Override
            public void run() {
                Bundle extras = new Bundle();
                // The collapsible extra set to bottom asks the Mobile Ads SDK for a collapsible
                // banner anchored at the bottom; the listeners below only log whether the served
                // banner is collapsible.
                extras.putString("collapsible", "bottom");
                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
                // Runs inside post so getAdSize sees the container's laid-out width instead of 0.
                AdSize adSize = getAdSize();
                // Set the adaptive ad size on the ad view.
                adView.setAdSize(adSize);
                // Start loading the ad in the background.
                adView.loadAd(adRequest);

                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        System.out.println("#### Banner Ad Failed " + (adView.isCollapsible() ? " YES " : "not !!!! "));
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Log.i("ContentValues", String.format("The last loaded banner is %scollapsible.", adView.isCollapsible() ? " YES " : "not !!!! "));
                        System.out.println("#### Banner Ad " + (adView.isCollapsible() ? " YES " : "not !!!! "));
                    }
                });
            }
        });
    }


    /**
     * Saves the bitmap as a PNG named temp_img.png in the app-private PassportPhotoMaker
     * directory, which getDir creates when needed. Every file already in that directory is deleted
     * first, so it holds at most this one image afterwards.
     */
    private Uri saveToInternalStorage(Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory1 = cw.getDir("PassportPhotoMaker", Context.MODE_PRIVATE);
        System.out.println("#### dir " + directory1);
        if (directory1.isDirectory()) {
            String[] children = directory1.list();
            System.out.println("#### children " + children);
            for (int i = 0; i < children.length; i++) {
                File file = new File(directory1, children[i]);
                boolean newFile = file.delete();
            }
        }
        // Create imageDir
        File directory = cw.getDir("PassportPhotoMaker", Context.MODE_PRIVATE);
        File path = new File(directory, "temp_img" + ".png");

        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(path);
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
        // The returned Uri names the directory; the image inside it is the fixed name
        // temp_img.png.
        return Uri.parse(directory.getAbsolutePath());
    }

    /**
     * Asks before leaving: Yes finishes this activity, No only closes the dialog. Both the
     * on-screen back button and the system back callback use it.
     */
    private void showConfirmDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Alert")
                .setMessage("Do you want to go back?")
                .setPositiveButton("Yes", (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                })
                .setNegativeButton("No", (dialog, which) -> {
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * Only asks the runtime to finalize and collect; these are hints the VM may ignore, so no
     * amount of memory is guaranteed to be freed.
     */
    public void freeMemory() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * True only when this app's process is not in the foreground. Any exception gives false.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        try {
            ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
            // getMyMemoryState fills importance for the calling process; any level other than
            // IMPORTANCE_FOREGROUND counts as background.
            ActivityManager.getMyMemoryState(processInfo);
            if (processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }


    /**
     * Loads one interstitial into the application-wide MyApplicationClass.interstitialAd_admob
     * slot, which onCreate shows on a later visit. A load failure sets the slot to null, so
     * onCreate takes the branch that starts a fresh load.
     */
    public void loadAdmobFullScreenAd() {

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Load an ad.
        InterstitialAd.load(
                CustomViewDisplay.this,
                getString(R.string.fullscreen_ad),
                adRequest,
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
     * Handles camera and gallery results: each success path shows the progress dialog, decodes the
     * image with Glide at screen size and hands the bitmap to processImage, whose callbacks close
     * the dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Sets the shared flag at once and clears it 3000 ms later on the main thread, whatever
        // the request code or result.
        mIntersterialAd_showing = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIntersterialAd_showing = false;
            }
        }, 3000);
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            // The camera returns its image through photoURI rather than in data, which may be null
            // for this request.
            Uri imageUri = photoURI;
            if (imageUri != null) {
                progressDialog.setTitle("Please Wait");
                progressDialog.setMessage("identifying face");
                progressDialog.show();
            }
            // override is given twice with the same screen size, so Glide decodes within
            // screenWidth by screenHeight and face detection runs on that scaled bitmap.
            Glide.with(this).asBitmap().load(imageUri).
                    apply(new RequestOptions().override(screenWidth, screenHeight)).
                    override(screenWidth, screenHeight).
                    into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                            processImage(bitmap);
                        }

                        // When Glide clears the target, a collection is requested and the whole
                        // cache directory is deleted.
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            Runtime.getRuntime().runFinalization();
                            Runtime.getRuntime().gc();
                            deleteCache(CustomViewDisplay.this);

                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            Toast.makeText(CustomViewDisplay.this, "Incompatible image ", Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }
                    });
        } else if (requestCode == IMAGE_GALLERY_REQUEST && resultCode == RESULT_OK) {


            // For a gallery pick the chosen image Uri comes from the returned Intent.
            Uri imageUri = data.getData();
            if (imageUri != null) {
                progressDialog.setTitle("Please Wait");
                progressDialog.setMessage("identifying face");
                progressDialog.show();
            }
            Glide.with(this).asBitmap().load(imageUri).
                    apply(new RequestOptions().override(screenWidth, screenHeight)).
                    override(screenWidth, screenHeight).
                    into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                            processImage(bitmap);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            Runtime.getRuntime().runFinalization();
                            Runtime.getRuntime().gc();
                            deleteCache(CustomViewDisplay.this);

                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            Toast.makeText(CustomViewDisplay.this, "Incompatible image ", Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }
                    });
        } else if (resultCode != RESULT_CANCELED) {
            Toast.makeText(this, "Incompatible image", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_custom_view_display);


        progressDialog = new ProgressDialog(this);
        // The size extras default to 0; Pixels1 and Pixels2 must be positive because createBitmap
        // below rejects a zero width or height.
        sourceWidthPx = getIntent().getFloatExtra("Pixels1", 0);
        sourceHeightPx = getIntent().getFloatExtra("Pixels2", 0);
        targetWidth = getIntent().getFloatExtra("width", 0);
        targetHeight = getIntent().getFloatExtra("height", 0);
        unitType = getIntent().getStringExtra("unitType");


        // A subscribed user gets no ads: the flag is held true and the banner container collapses
        // to zero height. Otherwise ads load only when the stored consent answer is true; with no
        // consent preferences yet, AdmobConsent is constructed to obtain them, and a stored false
        // loads nothing.
        if (getSubscribeValueFromPref()) {
            mIntersterialAd_showing = true;
            adViewContainer = findViewById(R.id.ad_view_container);
            adViewContainer.getLayoutParams().height = 0;
        } else if (AdmobConsent.sharedPreferences_consent != null) {
            if (AdmobConsent.sharedPreferences_consent.getBoolean("consent", false)) {
                mIntersterialAd_showing = false;
                MobileAds.initialize(this, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                });
                loadBannerAd();
                mIntersterialAd_showing = false;
                lottieAdLayout = (RelativeLayout) findViewById(R.id.rel_lottie_ad);
                //********************************** Loading Admob Interstitial ********************************************

                if (!isApplicationSentToBackground(CustomViewDisplay.this)) {

                    try {
                        lottieAdLayout.setVisibility(View.VISIBLE);
                        if (MyApplicationClass.interstitialAd_admob != null) {
                            // The cached interstitial is shown after 2000 ms and only if the app
                            // is still in the foreground then; the rel_lottie_ad overlay stays
                            // visible during the wait and is hidden afterwards either way.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isApplicationSentToBackground(CustomViewDisplay.this)) {
                                        MyApplicationClass.interstitialAd_admob.show(CustomViewDisplay.this);
                                        mIntersterialAd_showing = true;
                                    }
                                    lottieAdLayout.setVisibility(View.INVISIBLE);
                                }
                            }, 2000);

                            // After the ad is dismissed or fails to show, a replacement is loaded
                            // into the shared slot for the next visit.
                            MyApplicationClass.interstitialAd_admob.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdClicked() {
                                    super.onAdClicked();
                                    mIntersterialAd_showing = true;
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    Log.d("TAG", "The ad was dismissed.");
                                    lottieAdLayout.setVisibility(View.INVISIBLE);
                                    mIntersterialAd_showing = false;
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
                                    mIntersterialAd_showing = true;
                                }
                            });

                        } else {
                            // No cached ad: hide the overlay and start a load so a later visit has
                            // one to show.
                            lottieAdLayout.setVisibility(View.INVISIBLE);
                            loadAdmobFullScreenAd();
                        }

                    } catch (Exception e) {
                        lottieAdLayout.setVisibility(View.INVISIBLE);
                    }
                }
            }

        } else {
            new AdmobConsent(CustomViewDisplay.this);
        }


        // Screen size in pixels is also the bound Glide decodes to in onActivityResult.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        screenDensity = getResources().getDisplayMetrics().density;

        System.out.println("######### width " + screenWidth + " height " + screenHeight);

        bitmap = Bitmap.createBitmap((int) sourceWidthPx, (int) sourceHeightPx, Bitmap.Config.ARGB_8888);

        System.out.println("######### width B1 " + bitmap.getWidth() + " height " + bitmap.getHeight());

        touchImageView = findViewById(R.id.touchImageView);
        backButton = findViewById(R.id.back_custom);
        touchImageRootLayout = findViewById(R.id.root_touchImageView);
        centerLayout = findViewById(R.id.centerLayout);
        cameraText = findViewById(R.id.camera);
        galleryText = findViewById(R.id.gallery);
        cameraButton = findViewById(R.id.cameraButton);
        galleryButton = findViewById(R.id.galleryButton);

        galleryIcon = findViewById(R.id.gallery_icon);
        cameraIcon = findViewById(R.id.camera_icon);
        galleryIconLayout = findViewById(R.id.gallery_icon_layout);
        cameraIconLayout = findViewById(R.id.camera_icon_layout);

        topWidthLayout = findViewById(R.id.top_width_set_layout);
        bottomWidthLayout = findViewById(R.id.bottom_width_set_layout);
        rightHeightLayout = findViewById(R.id.right_height_set_layout);
        leftHeightLayout = findViewById(R.id.left_height_set_layout);

        topWidthText = findViewById(R.id.text_width_top);
        bottomWidthText = findViewById(R.id.text_width_bottom);
        leftHeightText = findViewById(R.id.text_height_left);
        rightHeightText = findViewById(R.id.text_height_right);

        // Bottom and right labels show the requested size in unitType, top and left show the pixel
        // sizes held by MainUiScreen.
        bottomWidthText.setText(targetWidth + " " + unitType);
        topWidthText.setText(MainUiScreen.custom_width_pixel + " px");
        rightHeightText.setText(targetHeight + " " + unitType);
        leftHeightText.setText(MainUiScreen.custom_height_pixel + " px");

        touchImageView.setImageResource(R.drawable.passport_girl_sample);

        System.out.println("####### Pixels1 " + sourceWidthPx + " Pixels2 " + sourceHeightPx);
        // The TouchImageView has no size until the first layout pass, so the preview box is
        // computed in a global layout listener that removes itself at once and so runs a single
        // time.
        touchImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                touchImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                touchImageView.getHeight();
                System.out.println("######### width Ob " + touchImageView.getWidth() + " height Ob " + touchImageView.getHeight());

                // The source-size bitmap is scaled to fit inside the view, keeping its ratio; its
                // new width and height then size the image view, its root, the width rows, the
                // height columns and the center row, so all frames share the requested aspect
                // ratio.
                bitmap = resizeImageToNewSize(bitmap, touchImageView.getWidth(), touchImageView.getHeight());

                System.out.println("######### width B2 " + bitmap.getWidth() + " height " + bitmap.getHeight());

                touchImageView.getLayoutParams().width = bitmap.getWidth();
                touchImageView.getLayoutParams().height = bitmap.getHeight();
                touchImageView.requestLayout();

                touchImageRootLayout.getLayoutParams().width = bitmap.getWidth();
                touchImageRootLayout.getLayoutParams().height = bitmap.getHeight();
                touchImageRootLayout.requestLayout();

                topWidthLayout.getLayoutParams().width = bitmap.getWidth();
                topWidthLayout.requestLayout();

                bottomWidthLayout.getLayoutParams().width = bitmap.getWidth();
                bottomWidthLayout.requestLayout();

                leftHeightLayout.getLayoutParams().height = bitmap.getHeight();
                leftHeightLayout.requestLayout();

                rightHeightLayout.getLayoutParams().height = bitmap.getHeight();
                rightHeightLayout.requestLayout();

                centerLayout.getLayoutParams().height = bitmap.getHeight();
                centerLayout.requestLayout();

                // CENTER_CROP with the zoom reset makes the sample image fill the resized box.
                touchImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                touchImageView.setZoom(1);
                touchImageView.resetZoom();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog();
            }
        });

        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                showConfirmDialog();
            }
        };
        getOnBackPressedDispatcher().addCallback(callback);

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without camera permission the request is made and the click ends;
                // onRequestPermissionsResult starts the camera if the user grants it.
                if (ContextCompat.checkSelfPermission(CustomViewDisplay.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(CustomViewDisplay.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                    return;
                } else {
                    dispatchTakePictureIntent();
                }
            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
            }
        });
    }

    /**
     * Recycles the layout bitmap, deletes the cache directory and requests garbage collection.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }

        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();
        deleteCache(this);
        freeMemory();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // An empty grantResults array means the request was interrupted, and it is treated as
            // a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                dispatchTakePictureIntent();
            } else {
                Toast.makeText(this, "Camera permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the camera output Uri so a capture result still finds its file when the
        // activity was recreated while the camera app was open.
        photoURI = savedInstanceState.getParcelable("picUri");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("picUri", photoURI);
    }

    /**
     * Opens a picker over external images; the result arrives in onActivityResult under
     * IMAGE_GALLERY_REQUEST.
     */
    public void openGallery() {
        Intent index = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(index, IMAGE_GALLERY_REQUEST);
    }


    /**
     * Runs ML Kit face detection on the decoded bitmap, where rotation 0 means the pixels are
     * already upright. Accurate mode without landmarks or classification is used, and only the
     * head angles are read afterwards. A new detector is built for each call and closed when its
     * task completes, on success or failure.
     */
    public void processImage(Bitmap bitmap) {
        InputImage inputImage = InputImage.fromBitmap(bitmap, 0);

        FaceDetectorOptions options = new FaceDetectorOptions.Builder()
                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
                .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_NONE)
                .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_NONE)
                .build();

        FaceDetector detector = FaceDetection.getClient(options);

        detector.process(inputImage)
                .addOnSuccessListener(faces -> handleFaceResult(faces, bitmap))
                .addOnFailureListener(e -> {
                    Toast.makeText(CustomViewDisplay.this, "Face detection failed", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                })
                .addOnCompleteListener(task -> detector.close());
    }

    /**
     * Scales a bitmap to fit inside newWidth by newHeight while keeping its aspect ratio, using
     * the smaller of the two scale factors. For example 600 by 800 into 1080 by 1200 gives factors
     * 1.8 and 1.5, so 1.5 wins and the result is 900 by 1200. When the size already matches, the
     * requested size is passed on unchanged, and float sizes are truncated by the int casts.
     */
    public Bitmap resizeImageToNewSize(Bitmap bitmap, int newWidth, int newHeight) {
        int imgWidth = bitmap.getWidth();
        int imgHeight = bitmap.getHeight();
        float newSizeWidth = newWidth;
        float newSizeHeight = newHeight;

        if (imgHeight != newHeight || imgWidth != newWidth) {
            // calculate the scale
            float scaleWidth = ((float) newWidth) / imgWidth;
            float scaleHeight = ((float) newHeight) / imgHeight;

            //**** getting a resized image that fits inside the new size
            float scaleMin = scaleWidth;
            // On equal factors scaleHeight is taken, which gives the same result.
            if (!(scaleMin < scaleHeight)) {
                scaleMin = scaleHeight;
            }

            newSizeHeight = imgHeight * scaleMin;
            newSizeWidth = imgWidth * scaleMin;
        }
        // recreate the new Bitmap
        return Bitmap.createScaledBitmap(bitmap, (int) newSizeWidth, (int) newSizeHeight, true);
    }

    /**
     * Converts pixels to millimetres at the given dots per inch, 25.4 mm per inch: 300 px at 300
     * dpi gives 25.4 mm; a dpi of 0 yields infinity or NaN.
     */
    public float pxToMm(float px, float dpi) {
        return (px / dpi) * 25.4f;
    }


}
