/*
 * Lets the user trace a free-form outline over a photo and returns the cut-out region as the
 * activity's result. onCreate reads a saved PNG from the directory named in the launching intent,
 * fits it to the screen minus a 120 dp band, and adds a FreeCropView over it; FreeCropView keeps
 * the traced points in a static list that FinalImage reads. Confirming, through the done button or
 * bottom navigation position 3, masks the source with the traced path, trims the transparent
 * border, writes a PNG to app-private storage and finishes with result code 2. Reset swaps in a
 * fresh FreeCropView, and for non-subscribers with stored consent a preloaded interstitial ad is
 * shown two seconds after launch.
 */
package com.dalladex.passportphotomaker.activities;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.openadclasses.AdmobConsent;
import com.dalladex.passportphotomaker.utils.FreeCropView;
import com.dalladex.passportphotomaker.utils.MyApplicationClass;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.volcaniccoder.bottomify.BottomifyNavigationView;
import com.volcaniccoder.bottomify.OnNavigationItemChangeListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropView extends AppCompatActivity {


    /**
     * Photo after scaling in onCreate. FinalImage draws it at 0,0, and Reset hands it to every new
     * FreeCropView.
     */
    Bitmap sourceBitmap;
    /**
     * Display size in pixels, set in onCreate. FinalImage sizes its mask canvas with these values,
     * and resizeImageToNewSize has already fitted the source inside them.
     */
    int screenWidth, screenHeight;

    FreeCropView cropView;
    /**
     * Last result of TrimBitmap. FinalImage returns this field, so when trimming throws it returns
     * whatever an earlier call left here, or null on the first attempt.
     */
    Bitmap trimmedBitmap;
    /**
     * Read from the intent extra of the same name; the value 1 makes onCreate also load
     * temp_img1.png into suitBitmap.
     */
    int suitSelected;
    RelativeLayout cropContainer;
    ImageButton resetButton, closeButton, drawButton, doneButton;
    ProgressDialog progressDialog;
    ImageView imageView;
    RelativeLayout closeLayout;
    RelativeLayout exitLayout;
    Button noButton, yesButton;
    BottomifyNavigationView bottomNav;
    /**
     * Created on the main thread, so posted runnables run there. Several listeners replace it with
     * a new Handler before posting delayed selection clearing or button recolouring.
     */
    Handler handler = new Handler();
    TextView resetText, doneText;

    Bitmap suitBitmap;
    /**
     * Preferences file and boolean key that hold the subscription flag; a true value skips all ad
     * handling in onCreate.
     */
    public static final String PREF_FILE = "Passport_subscribePref";
    public static final String SUBSCRIBE_KEY = "subscribePassport";

    /**
     * Deletes the app's cache directory and everything in it through deleteDir, ignoring any
     * exception; onDestroy calls it on every teardown.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
        }
    }

    /**
     * Depth-first delete: children go first because File.delete fails on a directory that is not
     * empty. It stops at the first child that fails and returns false, leaving the later children
     * in place. A null path, or one that is neither a file nor a directory, also returns false.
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

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    // read boolean from preference and return value
    private boolean getSubscribeValueFromPref() {
        SharedPreferences preferences = getPreferenceObject();
        // A missing key defaults to false, so a user counts as subscribed only after the flag has
        // been written as true.
        return preferences.getBoolean(SUBSCRIBE_KEY, false);
    }

    /**
     * Static bridge that the posted runnables use to write a bitmap through the given activity
     * instance; it returns the directory path, not the file path.
     */
    static String saveBitmap(CropView cropView, Bitmap unboundImage) {
        return cropView.saveToInternalStorage(unboundImage);
    }

    /**
     * Writes the bitmap as a PNG to temp_img.png in the app-private PassportPhotoMaker directory,
     * replacing any earlier file. PNG is lossless, so the quality argument of 100 has no effect.
     * Callers get only the directory and must append temp_img.png themselves, which matches the
     * name onCreate reads its input from.
     */
    private String saveToInternalStorage(Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        // getDir creates the private directory if it does not exist yet.
        File directory = cw.getDir("PassportPhotoMaker", Context.MODE_PRIVATE);
        File mypath = new File(directory, "temp_img.png");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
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
        return directory.getAbsolutePath();
    }

    /**
     * Builds the cut-out. It fills the traced path onto a transparent, screen-sized canvas, using
     * the default opaque fill paint. It then draws the source over it with a transfer mode chosen
     * by value, which comes from FreeCropView.GetValue. The result is trimmed, shown in imageView
     * and returned.
     */
    public Bitmap FinalImage(boolean value) {

        System.out.println("ImageCrop=-=-=-=-=-");

        // The canvas is screen-sized, not source-sized. The source is drawn at the top-left, so
        // the leftover area stays transparent and TrimBitmap cuts it away.
        Bitmap bitmap = Bitmap.createBitmap(screenWidth, screenHeight,
                sourceBitmap.getConfig());
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Path path = new Path();

        // The first point starts the path and each later point adds a straight segment. The
        // contour is left open, but filling it closes the shape from the last point back to the
        // first.
        for (int i = 0; i < FreeCropView.points.size(); i++) {
            if (i == 0) path.moveTo(FreeCropView.points.get(i).x, FreeCropView.points.get(i).y);
            else path.lineTo(FreeCropView.points.get(i).x,
                    FreeCropView.points.get(i).y);

        }

        System.out.println("points" + FreeCropView.points.size());
        // The path is drawn before any transfer mode is set, so it lays down a plain opaque mask;
        // the mode set next applies only to the drawBitmap call.
        canvas.drawPath(path, paint);

        // SRC_IN keeps source pixels where the mask is opaque and SRC_OUT keeps them where it is
        // transparent. So true yields the inside of the outline and false the outside.
        if (value == true)
            paint.setXfermode(new PorterDuffXfermode(
                    PorterDuff.Mode.SRC_IN));
        else
            paint.setXfermode(new PorterDuffXfermode(
                    PorterDuff.Mode.SRC_OUT));

        canvas.drawBitmap(sourceBitmap, 0, 0, paint);

        // TrimBitmap throws when nothing visible is left. The catch then shows the untrimmed
        // canvas, prompts the user and closes the progress dialog.
        try {
            trimmedBitmap = TrimBitmap(bitmap);
            imageView.setImageBitmap(trimmedBitmap);

        } catch (Exception e) {

            imageView.setImageBitmap(bitmap);
            Toast.makeText( CropView.this, "Please crop it", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        }

        return trimmedBitmap;

    }

    /**
     * Removes the current FreeCropView and adds a new one built from the same sourceBitmap, so
     * whatever was drawn on the old view goes with it.
     */
    public void Reset() {

        cropContainer.removeAllViews();
        cropView = new FreeCropView(this, sourceBitmap);
        cropContainer.addView(cropView);

    }

    /**
     * Crops to the bounding box of the non-transparent pixels. The lower bounds use -1 and the
     * upper bounds 0 to mean "not yet found", so every outer loop stops at the first column or row
     * that holds a visible pixel.
     */
    public Bitmap TrimBitmap(Bitmap bmp) {
        int imgHeight = bmp.getHeight();
        int imgWidth = bmp.getWidth();
        int smallX = -1, largeX = 0, smallY = -1, largeY = 0;
        //  X axis
        for (int i = 0; i < imgWidth && smallX == -1; i++) {
            for (int j = 0; j < imgHeight; j++) {
                if (bmp.getPixel(i, j) != Color.TRANSPARENT) {
                    smallX = i;
                    break;
                }
            }
        }

        // Each scan reads whole columns or rows with getPixel, so a small outline on a large
        // canvas can cost about a million reads before the bounds are found.
        for (int i = imgWidth - 1; i >= 0 && largeX == 0; i--) {
            for (int j = 0; j < imgHeight; j++) {
                if (bmp.getPixel(i, j) != Color.TRANSPARENT) {
                    largeX = i;
                    break;
                }
            }
        }

        //  Y axis
        for (int i = 0; i < imgHeight && smallY == -1; i++) {
            for (int j = 0; j < imgWidth; j++) {
                if (bmp.getPixel(j, i) != Color.TRANSPARENT) {
                    smallY = i;
                    break;
                }
            }
        }

        for (int i = imgHeight - 1; i >= 0 && largeY == 0; i--) {
            for (int j = 0; j < imgWidth; j++) {
                if (bmp.getPixel(j, i) != Color.TRANSPARENT) {
                    largeY = i;
                    break;
                }
            }
        }

        // Width and height span the found bounds inclusively. For visible columns 40 to 200, the
        // result starts at x 40 and is 161 wide. A fully transparent bitmap leaves the lower
        // bounds at -1, so createBitmap gets a negative start and throws, which FinalImage catches.
        return Bitmap.createBitmap(bmp, smallX, smallY, largeX - smallX + 1, largeY - smallY + 1);
    }

    /**
     * Renders imageView into a new ARGB_8888 bitmap at its measured size after clearing its
     * background, so the result holds the displayed cut-out on a transparent backing. Any
     * exception is logged and gives null, including the one createBitmap throws for a zero
     * measured size.
     */
    public Bitmap getScreenShot() {
        Bitmap bitmap = null;
        try {
            View v1 = (ImageView) findViewById(R.id.img);
            v1.setBackgroundColor(Color.TRANSPARENT);
            bitmap = Bitmap.createBitmap(v1.getMeasuredWidth(),
                    v1.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            v1.draw(canvas);
        } catch (Exception e) {
            Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
        }
        return bitmap;
    }

    /**
     * Returns true only when this app's process is not in the foreground; any exception counts as
     * foreground. The result decides whether the ad is shown and whether the activity finishes with
     * a result.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        try {
            ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
            // getMyMemoryState fills the passed object for the calling process only.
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
     * Starts an asynchronous interstitial load with the ad unit id from resources. The callbacks
     * put the loaded ad into the static slot on MyApplicationClass, or clear the slot on failure,
     * and onCreate reads that slot on a later launch.
     */
    public void loadAdmobFullScreenAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(CropView.this, getString(R.string.fullscreen_ad), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        MyApplicationClass.interstitialAd_admob = interstitialAd;

                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        MyApplicationClass.interstitialAd_admob = null;

                    }
                });
    }
    /**
     * Overlay shown while an ad is pending. It is assigned only in onCreate's consent branch, so
     * it stays null for subscribers and for users without consent.
     */
    RelativeLayout adLayout;
    /**
     * Back only reveals the confirmation layout. Leaving happens when the yes button calls the
     * superclass handler, which bypasses this override.
     */
    @Override
    public void onBackPressed() {
        exitLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requesting a window feature has to happen before setContentView, which is why this call
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_crop_view);
        // hide status bar
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Subscribers get the shared showing flag set to true and skip every ad step. For other
        // users the ad path runs only when the consent preferences exist and hold true.
        if (getSubscribeValueFromPref()) {
            MainUiScreen.mIntersterialAd_showing = true;

        } else {
            if (AdmobConsent.sharedPreferences_consent != null) {
                Boolean b = AdmobConsent.sharedPreferences_consent.getBoolean("consent", false);

                if (b) {

                    MainUiScreen.mIntersterialAd_showing = false;
                    adLayout = (RelativeLayout) findViewById(R.id.rel_lottie_ad);

                    // The overlay and the ad appear only while the app is in the foreground. The
                    // check is repeated after the delay because the user may leave during those
                    // two seconds.
                    if (!isApplicationSentToBackground(this)) {
                        try {

                            adLayout.setVisibility(View.VISIBLE);

                            if (MyApplicationClass.interstitialAd_admob != null) {

                                // The overlay stays up for 2000 ms before the ad is shown, and is
                                // hidden afterwards whether or not the ad was shown.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isApplicationSentToBackground(CropView.this) == false) {

                                            MyApplicationClass.interstitialAd_admob.show(CropView.this);
                                            MainUiScreen.mIntersterialAd_showing = true;
                                        }
                                        adLayout.setVisibility(View.INVISIBLE);
                                    }
                                }, 2000);

                                // The callback is attached right after the delayed show is posted,
                                // so it is in place before show runs. Dismissal and show failure
                                // both request a new ad into the shared slot.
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
                                });
                            } else {

                                // No ad is ready: the overlay is hidden at once and an ad is
                                // requested for a later launch.
                                adLayout.setVisibility(View.INVISIBLE);
                                loadAdmobFullScreenAd();

                            }
                        } catch (Exception e) {

                            adLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            } else {
                // Without stored consent preferences, an AdmobConsent is created for this activity
                // and no ad is requested on this launch.
                new AdmobConsent( CropView.this);
            }
        }

        noButton = (Button) findViewById(R.id.no);
        yesButton = (Button) findViewById(R.id.yes);
        exitLayout = (RelativeLayout) findViewById(R.id.exit_layout);
        // The exit confirmation starts hidden; no hides it again, and yes hands off to the
        // superclass back handler, which by default finishes the activity.
        exitLayout.setVisibility(View.INVISIBLE);

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitLayout.setVisibility(View.INVISIBLE);
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                exitLayout.setVisibility(View.INVISIBLE);
                CropView.super.onBackPressed();
            }
        });

        cropContainer = (RelativeLayout) findViewById(R.id.crop_it);
        resetButton = (ImageButton) findViewById(R.id.reset);
        doneButton = (ImageButton) findViewById(R.id.done);
        closeLayout = (RelativeLayout) findViewById(R.id.closeView);
        closeButton = (ImageButton) findViewById(R.id.CloseView);
        resetText = (TextView) findViewById(R.id.reset_text);
        doneText = (TextView) findViewById(R.id.done_text);

        imageView = (ImageView) findViewById(R.id.img);

        // The image gets the full display width and the display height minus 120 dp, converted
        // with the density. At density 3 on a 1080x2340 display, h is 2340 minus 360, which is
        // 1980.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        float dp = 120f; // specified in dp

        float fpixels = getResources().getDisplayMetrics().density;
        System.out.println("************" + fpixels);

        int w = screenWidth;
        int h = screenHeight - (int) (fpixels * dp);


        Intent i = getIntent();
        Bundle bn = i.getExtras();


        // getInt returns 0 when the key is absent, which leaves suit mode off.
        suitSelected = bn.getInt("suitSelected");

        // In suit mode a second image is read from temp_img1.png in the directory passed as
        // suit_image_uri, then fitted to the full screen.
        if (suitSelected == 1) {

            String imageUri = i.getStringExtra("suit_image_uri");
            try {
                File mypath = new File(imageUri, "temp_img1.png");
                FileInputStream fis = new FileInputStream(mypath);
                suitBitmap = BitmapFactory.decodeStream(fis);
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                suitBitmap = resizeImageToNewSize(suitBitmap, screenWidth, screenHeight);
            } catch (Exception e) {

            }

        }


        // The main photo is read from temp_img.png in the directory passed as image_Uri_Crop, the
        // same file name that saveToInternalStorage writes, and is then fitted into w by h.
        String imageUri = i.getStringExtra("image_Uri_Crop");
        try {
            File mypath = new File(imageUri, "temp_img.png");
            FileInputStream fis = new FileInputStream(mypath);

            sourceBitmap = BitmapFactory.decodeStream(fis);
            fis.close();
            sourceBitmap = resizeImageToNewSize(sourceBitmap, w, h);

            sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);

        } catch (IOException e) {
            e.printStackTrace();
        }


        // The container and the image view are sized to the scaled bitmap, so the traced points,
        // the mask in FinalImage and the source pixels share one coordinate space with its origin
        // at the top-left.
        cropContainer.getLayoutParams().width = sourceBitmap.getWidth();
        cropContainer.getLayoutParams().height = sourceBitmap.getHeight();

        imageView.getLayoutParams().width = sourceBitmap.getWidth();
        imageView.getLayoutParams().height = sourceBitmap.getHeight();
        cropView = new FreeCropView(this, sourceBitmap);
        cropContainer.addView(cropView);



        bottomNav = (BottomifyNavigationView) findViewById(R.id.bottomify_nav);
        bottomNav.setOnNavigationItemChangedListener(new OnNavigationItemChangeListener() {
            @Override
            public void onNavigationItemChanged(BottomifyNavigationView.NavigationItem navigationItem) {

                // Position 3 runs the confirm flow and position 0 resets; other positions do
                // nothing here.
                switch (navigationItem.getPosition()) {

                    case 3:
                        progressDialog = ProgressDialog.show(CropView.this, "Please Wait", "Image is processing");
                        doneButton.setColorFilter(getResources().getColor(R.color.selected_color));
                        doneText.setTextColor(getResources().getColor(R.color.selected_color));

                        // Ten or fewer traced points count as no outline. The user is prompted,
                        // the crop view is replaced, and the selection is cleared 300 ms later.
                        if (FreeCropView.points.size() <= 10) {
                            System.out.println("@@@@@@@@@@@@@@@@ points <10");
                            Toast.makeText( CropView.this, "Please crop it", Toast.LENGTH_SHORT).show();

                            progressDialog.dismiss();
                            Reset();
                            handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    bottomNav.clearSelection();

                                }
                            }, 300);

                            return;
                        } else {
                            System.out.println("@@@@@@@@@@@@@@@@ points >10");

                            handler = new Handler();
                            // Posting the work 1000 ms later lets the main thread draw the
                            // progress dialog before masking and trimming keep it busy.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    boolean value = FreeCropView.GetValue();
                                    System.out.println("boolean_value" + value);

                                    Bitmap trimmedBitmap = FinalImage(value);

                                    // A null result, or one narrower or shorter than 10 pixels,
                                    // resets with a message. Otherwise the on-screen image view is
                                    // captured and saved, not the trimmed bitmap itself.
                                    if (trimmedBitmap == null) {
                                        Reset();
                                        Toast.makeText( CropView.this, "Incompatible Image", Toast.LENGTH_SHORT).show();


                                    } else if (trimmedBitmap.getWidth() < 10 || trimmedBitmap.getHeight() < 10) {
                                        Reset();
                                        Toast.makeText( CropView.this, "Incompatible Image", Toast.LENGTH_SHORT).show();

                                    } else {

                                        Bitmap finalBitmap = getScreenShot();

                                        if (finalBitmap != null) {
                                            String uri = saveBitmap(CropView.this, finalBitmap);


                                            // The result is delivered and the activity finished
                                            // only in the foreground. From the background the file
                                            // is still written but the screen stays open.
                                            if (isApplicationSentToBackground(CropView.this) == false) {

                                                Intent intent = new Intent();
                                                intent.putExtra("image_Uri", uri.toString());
                                                // Result code 2 and the image_Uri extra give the
                                                // caller the directory that holds temp_img.png.
                                                setResult(2, intent);
                                                finish();


                                            }
                                        } else {
                                            Reset();
                                            Toast.makeText( CropView.this, "Incompatible Image", Toast.LENGTH_SHORT).show();

                                        }

                                    }


                                    // The dialog is dismissed and the selection cleared after
                                    // every outcome of the posted work.
                                    progressDialog.dismiss();

                                    bottomNav.clearSelection();


                                }
                            }, 1000);


                        }


                        break;

                    case 0:
                        Reset();
                        handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bottomNav.clearSelection();
                            }
                        }, 300);
                        break;


                }


            }
        });


        // Highlights the button, replaces the crop view, and restores the default colours 300 ms
        // later.
        resetButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {


                resetButton.setColorFilter(getResources().getColor(R.color.selected_color));
                resetText.setTextColor(getResources().getColor(R.color.selected_color));
                Reset();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetButton.setColorFilter(getResources().getColor(R.color.defalut_color));
                        resetText.setTextColor(getResources().getColor(R.color.defalut_color));
                    }
                }, 300);
            }
        });

        closeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                closeLayout.setVisibility(View.INVISIBLE);

            }
        });

        // Runs the same point check and delay as navigation position 3. It saves the trimmed
        // bitmap directly instead of a capture of the image view, has no minimum-size check, and a
        // null result just resets without a message.
        doneButton.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View arg0) {

                progressDialog = ProgressDialog.show(CropView.this, "Please Wait", "Image is processing");
                doneButton.setColorFilter(getResources().getColor(R.color.selected_color));
                doneText.setTextColor(getResources().getColor(R.color.selected_color));

                if (FreeCropView.points.size() <= 10) {
                    Toast.makeText( CropView.this, "Please crop it", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    Reset();
                    handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            doneButton.setColorFilter(getResources().getColor(R.color.defalut_color));
                            doneText.setTextColor(getResources().getColor(R.color.defalut_color));

                        }
                    }, 500);


                } else {
                    handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            boolean value = FreeCropView.GetValue();
                            System.out.println("boolean_value" + value);
                            Bitmap trimmedBitmap = FinalImage(value);

                            if (trimmedBitmap != null) {
                                String uri = saveBitmap(CropView.this, trimmedBitmap);


                                if (isApplicationSentToBackground(CropView.this) == false) {

                                    Intent intent = new Intent();
                                    intent.putExtra("image_Uri", uri.toString());
                                    setResult(2, intent);
                                    finish();


                                }

                            } else
                                Reset();

                            progressDialog.dismiss();
                            doneButton.setColorFilter(getResources().getColor(R.color.defalut_color));
                            doneText.setTextColor(getResources().getColor(R.color.defalut_color));


                        }
                    }, 1000);


                }


            }
        });


        // The draw button only shows a toast.
        drawButton = (ImageButton) findViewById(R.id.draw_on_image);
        drawButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(CropView.this, "Draw on Image ", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Frees the source pixels, removes every child of the root layout and deletes the cache
     * directory. After the recycle, nothing may draw sourceBitmap, and the finalization and gc
     * calls are only requests to the runtime.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }

        RelativeLayout parentLayout = (RelativeLayout) findViewById(R.id.activity_crop_view);
        parentLayout.removeAllViews();
        deleteCache(this);

        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();
    }


    /**
     * Scales uniformly by the smaller of the two ratios, so the image fits inside the box and
     * keeps its aspect ratio; it enlarges as well as shrinks. For a 4000x3000 photo into 1080x1980
     * the scales are 0.27 and 0.66, so 0.27 wins and the result is 1080x810. Sizes are truncated
     * to int.
     */
    public Bitmap resizeImageToNewSize(Bitmap imageToResize, int intendedSizeWidth, int intendedSizeHeight) {
        int width = imageToResize.getWidth();
        int height = imageToResize.getHeight();

        float newWidth = width;
        float newHeight = height;
        if (height != intendedSizeHeight || width != intendedSizeWidth) {
            float widthScale = intendedSizeWidth / newWidth;
            float heightScale = intendedSizeHeight / newHeight;
            float scale = (widthScale < heightScale ? widthScale : heightScale);
            newWidth = newWidth * scale;
            newHeight = newHeight * scale;
        }
        return Bitmap.createScaledBitmap(imageToResize, (int) newWidth, (int) newHeight, true);
    }

}
