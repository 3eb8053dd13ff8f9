/*
 * Runs an interactive background-erasing screen. It loads an original image and a cut-out image
 * from two directories named in the launching Intent, scales both to fit above a 120dp strip, and
 * hands them to an EraserView that it adds to the root layout. Tool buttons switch the view
 * between zoom, erase, repair and auto-erase by setting its four state flags, mode and brush
 * category together, and seek bars feed brush size, offset, threshold and smoothness into it. The
 * done button writes the view's bitmap to app-private storage and returns its location with
 * RESULT_OK. A native ad loads separately and is toggled by an ad button, and onDestroy recycles
 * the held bitmaps and empties the cache directory.
 */
package com.dalladex.passportphotomaker.CustomPassport;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.activities.MainUiScreen;
import com.dalladex.passportphotomaker.openadclasses.PopulateUnifiedNativeAdViewIcon;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class EraseImage extends AppCompatActivity {
    ImageButton autoEraserButton;
    ImageButton eraserButton;
    ImageButton repairButton;
    ImageButton zoomButton;
    ImageButton bgColorButton;
    ImageButton adTopButton;
    ImageButton undoButton;
    ImageButton redoButton;
    ImageButton doneButton;
    public RelativeLayout mainLayout;
    public RelativeLayout rootLayout;


    TextView autoEraseText;
    TextView eraserText;
    TextView repairText;
    TextView zoomText;
    TextView bgColorText;
    TextView adText;
    TextView undoText;
    TextView redoText;


    int screenWidth;
    int screenHeight;
    float screenDensity;

    /**
     * Holds the decoded, screen-fitted source image until done is pressed, when it is replaced by
     * the view's edited bitmap; onDestroy recycles whichever bitmap it holds at that point.
     */
    Bitmap originalBitmap;
    Uri pendingUri = null;
    int counter = 0;
    Random random = new Random();
    ProgressDialog progressDialog;
    int loopCounter = 0;
    Handler handler = new Handler();
    Bitmap tempBitmap;
    Bitmap cachedBitmap;

    public LinearLayout bottom_layout;
    public LinearLayout header_layout;
    public RelativeLayout ad_layout;

    public LinearLayout brush_offset_layout;
    public RelativeLayout threshold_layout;
    public RelativeLayout smoothness_layout;
    public SeekBar seek_brush;
    public SeekBar seek_offset;
    public SeekBar seek_threshold;
    public SeekBar seek_smooth;


    /**
     * The parent layout of the currently highlighted tool button, so only one tool shows the
     * selected gradient at a time; it starts as the zoom button's parent.
     */
    RelativeLayout selectedToolLayout;
    /**
     * The parent layout of the undo, redo or background button last flashed; these buttons are
     * highlighted only briefly, never held.
     */
    RelativeLayout selectedUndoRedoLayout;


    /**
     * With state true, reverts the previously highlighted tool to the default colour, then
     * highlights the parent of view and remembers it. With state false, it only reverts the
     * remembered layout and keeps the reference. The cast requires every button passed in to sit
     * directly inside a RelativeLayout, or a ClassCastException is thrown.
     */
    public void ResetColour(View view, boolean state) {
        if (state == true) {
            if (selectedToolLayout != null) {
                selectedToolLayout.setBackgroundResource(R.color.button_default);
            }
            selectedToolLayout = (RelativeLayout) view.getParent();
            selectedToolLayout.setBackgroundResource(R.drawable.gradient_selected);
        } else {
            if (selectedToolLayout != null) {
                selectedToolLayout.setBackgroundResource(R.color.button_default);
            }

        }
    }

    /**
     * Same pattern as ResetColour but with its own remembered layout, so a momentary flash here
     * never clears the highlighted tool; callers pass true on click and false 300 ms later.
     */
    public void ResetColourUndoRedoBgColor(View view, boolean state) {

        if (state == true) {
            if (selectedUndoRedoLayout != null) {
                selectedUndoRedoLayout.setBackgroundResource(R.color.button_default);
            }
            selectedUndoRedoLayout = (RelativeLayout) view.getParent();
            selectedUndoRedoLayout.setBackgroundResource(R.drawable.gradient_selected);
        } else {
            if (selectedUndoRedoLayout != null) {
                selectedUndoRedoLayout.setBackgroundResource(R.color.button_default);
            }

        }
    }


    Bitmap eraserBitmap;
    EraserView eraseView;


    private String ADMOB_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    private String ADMOB_APP_ID = "ca-app-pub-0000000000000000~0000000000";


    /**
     * Recursively removes the app's cache directory through deleteDir; any exception is swallowed,
     * so a failure leaves files behind without notice.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
        }
    }

    /**
     * Depth-first delete: children go before the directory itself, because File.delete fails on a
     * non-empty directory. It stops at the first child that cannot be deleted and returns false,
     * leaving the remaining siblings in place. A null or non-existent path also returns false.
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

    boolean backgroundSelected = false;

    /**
     * Asks for confirmation before leaving. The dialog is not cancelable, so the user must pick a
     * button; Yes finishes without setting a result, and No only closes the dialog.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.DoYouWantToGoBack)
                .setCancelable(false)
                .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })

                .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_erase_image);
        progressDialog = new ProgressDialog(this);

        bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
        header_layout = (LinearLayout) findViewById(R.id.header_layout);
        ad_layout = (RelativeLayout) findViewById(R.id.ad_layout);


        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        screenDensity = displayMetrics.density;

        // Both extras are directory paths, not file paths; fixed file names are appended inside
        // each below.
        String imagePath = getIntent().getStringExtra("imagePath");
        String cutPath = getIntent().getStringExtra("cutPath");

        System.out.println("#############" +
                " imagePath " + imagePath
                + " cutPath " + cutPath);


        // If either file is missing or unreadable, super.onBackPressed leaves without the
        // confirmation dialog, but onCreate keeps running. The bitmap that failed stays null, and
        // resizeImageToNewSize then returns it unchanged.
        try {
            File file = new File(imagePath, "temp_img_ori.png");
            try (FileInputStream originalStream = new FileInputStream(file)) {
                originalBitmap = BitmapFactory.decodeStream(originalStream);
            }

            file = new File(cutPath, "temp_img_eraser.png");
            try (FileInputStream eraserStream = new FileInputStream(file)) {
                eraserBitmap = BitmapFactory.decodeStream(eraserStream);
            }
        } catch (Exception e) {
            super.onBackPressed();
        }

        // Reserves 120dp for the toolbars. For example, a 1080x2280 screen at density 3.0 gives
        // bounds of 1080 by 2280 - 360 = 1920.
        int availableWidth = getResources().getDisplayMetrics().widthPixels;
        int availableHeight = (int) (getResources().getDisplayMetrics().heightPixels - (120 * getResources().getDisplayMetrics().density));
        // Both bitmaps are scaled against the same bounds, so two inputs with equal dimensions
        // come out with equal dimensions.
        originalBitmap = resizeImageToNewSize(originalBitmap, availableWidth, availableHeight);
        eraserBitmap = resizeImageToNewSize(eraserBitmap, availableWidth, availableHeight);

        eraseView = new EraserView(this, eraserBitmap, originalBitmap);
        rootLayout.addView(eraseView);
        // The initial view state matches the zoom tool, which is also the tool highlighted further
        // down.
        eraseView.UpdateCategoryBrush(false, false);
        eraseView.autoeraserState = false;
        eraseView.eraserState = false;
        eraseView.zoomState = true;
        eraseView.repairState = false;
        eraseView.setMode(0);
        progressDialog.dismiss();
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }


        // Shows a blocking progress dialog and posts the save 500 ms later on the main handler, so
        // the dialog can be drawn before the save work runs on the UI thread.
        findViewById(R.id.done_eraser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                progressDialog = ProgressDialog.show(EraseImage.this, getResources().getString(R.string.Pleasewait), getResources().getString(R.string.ImageIsProcessing));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                       // If the view yields no bitmap, the runnable returns early and the progress
                       // dialog stays on screen.
                       originalBitmap= eraseView.getBitmap();
                        if (originalBitmap == null) {
                            return;
                        }
                        // resultUri names the app-private directory, not the file. The file inside
                        // is always temp_img_eraser.png, so each save overwrites the previous one.
                        resultUri = storeBitmap(EraseImage.this, originalBitmap);
                        // Reuses the launching Intent as the result, so imagePath and cutPath
                        // travel back alongside image_Uri_eraser.
                        Intent intent = getIntent();
                        intent.putExtra("image_Uri_eraser", resultUri.toString());
                        setResult(RESULT_OK, intent);
                        finish();
                        progressDialog.dismiss();

                    }
                }, 500);

            }
        });
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        autoEraserButton = (ImageButton) findViewById(R.id.auto_eraser);
        eraserButton = (ImageButton) findViewById(R.id.eraser);
        repairButton = (ImageButton) findViewById(R.id.repair);
        zoomButton = (ImageButton) findViewById(R.id.zoom);
        bgColorButton = (ImageButton) findViewById(R.id.bg_color);
        adTopButton = (ImageButton) findViewById(R.id.ad);
        undoButton = (ImageButton) findViewById(R.id.undo);
        redoButton = (ImageButton) findViewById(R.id.redo);
        doneButton = (ImageButton) findViewById(R.id.done_eraser);



        autoEraseText = (TextView) findViewById(R.id.auto_erase_text);
        eraserText = (TextView) findViewById(R.id.eraser_text);
        zoomText = (TextView) findViewById(R.id.zoom_text);
        repairText = (TextView) findViewById(R.id.repair_text);
        bgColorText = (TextView) findViewById(R.id.bg_color_text);
        undoText = (TextView) findViewById(R.id.undo_text);
        redoText = (TextView) findViewById(R.id.redo_text);
        adText = (TextView) findViewById(R.id.ad_text);
        doneEraserText = (TextView) findViewById(R.id.done_eraser_text);


        brush_offset_layout = (LinearLayout) findViewById(R.id.brush_offset_layout);
        threshold_layout = (RelativeLayout) findViewById(R.id.threshold_layout);
        smoothness_layout = (RelativeLayout) findViewById(R.id.smoothness_layout);
        threshold_layout.setVisibility(View.INVISIBLE);
        brush_offset_layout.setVisibility(View.INVISIBLE);
        smoothness_layout.setVisibility(View.INVISIBLE);
        seek_brush = (SeekBar) findViewById(R.id.seek_brush);
        seek_offset = (SeekBar) findViewById(R.id.seek_offset);
        seek_threshold = (SeekBar) findViewById(R.id.seek_threshold);
        seek_smooth = (SeekBar) findViewById(R.id.seek_smoothness);
        // The zoom tool starts highlighted to match the state already given to the view; the undo
        // group starts in the default colour.
        selectedToolLayout = (RelativeLayout) findViewById(R.id.zoom).getParent();
        selectedToolLayout.setBackgroundResource(R.drawable.gradient_selected);
        selectedUndoRedoLayout = (RelativeLayout) findViewById(R.id.undo).getParent();
        selectedUndoRedoLayout.setBackgroundResource(R.color.button_default);

        // Undo and redo act on the view immediately; only the highlight is delayed, reverted 300
        // ms later through the shared handler.
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ResetColourUndoRedoBgColor(view, true);
                eraseView.undo();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ResetColourUndoRedoBgColor(view, false);
                    }
                }, 300);
            }
        });

        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ResetColourUndoRedoBgColor(view, true);
                eraseView.redo();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ResetColourUndoRedoBgColor(view, false);
                    }
                }, 300);
            }
        });
        // Each drawing tool sets all four flags so exactly one is true, then sets a mode number
        // and brush category: eraser uses mode 0, repair 1 and auto-erase 2. Auto-erase is the
        // only tool that shows the threshold panel.
        autoEraserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResetColour(view, true);
                eraseView.autoeraserState = true;
                eraseView.eraserState = false;
                eraseView.zoomState = false;
                eraseView.repairState = false;
                eraseView.setMode(2);
                eraseView.UpdateCategoryBrush(false, true);
                threshold_layout.setVisibility(View.VISIBLE);
                brush_offset_layout.setVisibility(View.VISIBLE);
                smoothness_layout.setVisibility(View.INVISIBLE);

            }
        });
        // Eraser is the only tool that shows the smoothness panel alongside the brush and offset
        // controls.
        eraserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResetColour(view, true);
                eraseView.autoeraserState = false;
                eraseView.eraserState = true;
                eraseView.zoomState = false;
                eraseView.repairState = false;
                eraseView.setMode(0);
                eraseView.UpdateCategoryBrush(true, false);
                threshold_layout.setVisibility(View.INVISIBLE);
                brush_offset_layout.setVisibility(View.VISIBLE);
                smoothness_layout.setVisibility(View.VISIBLE);

            }
        });
        repairButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResetColour(view, true);
                eraseView.autoeraserState = false;
                eraseView.eraserState = false;
                eraseView.zoomState = false;
                eraseView.repairState = true;
                eraseView.setMode(1);
                eraseView.UpdateCategoryBrush(true, false);
                threshold_layout.setVisibility(View.INVISIBLE);
                brush_offset_layout.setVisibility(View.VISIBLE);
                smoothness_layout.setVisibility(View.INVISIBLE);
            }
        });
        // Zoom calls no setMode, so the view keeps the mode of the previously chosen tool; only
        // the flags and brush category change, and all three panels are hidden.
        zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResetColour(view, true);
                eraseView.autoeraserState = false;
                eraseView.eraserState = false;
                eraseView.zoomState = true;
                eraseView.repairState = false;
                eraseView.UpdateCategoryBrush(false, false);
                threshold_layout.setVisibility(View.INVISIBLE);
                brush_offset_layout.setVisibility(View.INVISIBLE);
                smoothness_layout.setVisibility(View.INVISIBLE);
            }
        });
        // Flips mainLayout between two background drawables. backgroundSelected records which one
        // is shown, and the button icon is swapped to match; the flash runs on every tap.
        bgColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ResetColourUndoRedoBgColor(view, true);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ResetColourUndoRedoBgColor(view, false);
                    }
                }, 300);
                if (!backgroundSelected) {
                    bgColorButton.setImageResource(R.drawable.bg_unselection);
                    mainLayout.setBackgroundResource(R.drawable.transperent_bg2);
                    backgroundSelected = true;
                } else {
                    bgColorButton.setImageResource(R.drawable.bg_selection);
                    mainLayout.setBackgroundResource(R.drawable.transperent_bg1);
                    backgroundSelected = false;
                }

            }
        });
        threshold_layout.setVisibility(View.INVISIBLE);
        brush_offset_layout.setVisibility(View.INVISIBLE);
        smoothness_layout.setVisibility(View.INVISIBLE);

        // Each bar gets its range and start value before its listener is attached, so the start
        // value is never pushed into the view; the view keeps its own default until the bar is
        // moved. Brush width is progress + 8, so 0..100 maps to 8..108.
        seek_brush.setMax(100);
        seek_brush.setProgress(30);
        seek_brush.getProgressDrawable().setColorFilter(getResources().getColor(R.color.unselected_color), PorterDuff.Mode.SRC_IN);
        seek_brush.getThumb().setColorFilter(getResources().getColor(R.color.unselected_color), PorterDuff.Mode.SRC_IN);
        seek_brush.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                eraseView.setPaintStrokeWidth(progress + 8);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        seek_offset.setMax(200);
        seek_offset.setProgress(100);
        seek_offset.getProgressDrawable().setColorFilter(getResources().getColor(R.color.unselected_color), PorterDuff.Mode.SRC_IN);
        seek_offset.getThumb().setColorFilter(getResources().getColor(R.color.unselected_color), PorterDuff.Mode.SRC_IN);
        seek_offset.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Precedence matters here: 25 * screenDensity is added to progress before the
                // cast. At density 3.0, progress 100 gives (int)(100 + 75) = 175, so only the
                // fixed 25 scales with density while the slider part stays in raw units.
                eraseView.OffsetDistance((int) (progress + 25 * screenDensity));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Threshold passes through unchanged, 0..50, starting at 5.
        seek_threshold.setMax(50);
        seek_threshold.setProgress(5);
        seek_threshold.getProgressDrawable().setColorFilter(getResources().getColor(R.color.unselected_color), PorterDuff.Mode.SRC_IN);
        seek_threshold.getThumb().setColorFilter(getResources().getColor(R.color.unselected_color), PorterDuff.Mode.SRC_IN);
        seek_threshold.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                eraseView.sethresoldSize(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        seek_smooth.setMax(40);
        seek_smooth.setProgress(5);
        seek_smooth.getProgressDrawable().setColorFilter(getResources().getColor(R.color.unselected_color), PorterDuff.Mode.SRC_IN);
        seek_smooth.getThumb().setColorFilter(getResources().getColor(R.color.unselected_color), PorterDuff.Mode.SRC_IN);
        seek_smooth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Smoothness is offset by 2, so the 0..40 bar yields 2..42.
                eraseView.setSmoothness(progress + 2);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // adButton is the same view as adTopButton, since both are looked up by R.id.ad.
        adButton = (ImageButton) findViewById(R.id.ad);
        admobNativeShow = (RelativeLayout) findViewById(R.id.ad_layout);
        admobNativeShow.setVisibility(View.INVISIBLE);
        closeAdButton = (ImageButton) findViewById(R.id.close_ad);
        // With no connection, only a toast is shown. With an ad already loaded, taps toggle the
        // panel, and hiding it requests a fresh ad. When nothing is loaded, the panel stays hidden
        // and a load is requested.
        adButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isConnectingToInternet()) {
                    if (adLoaded) {
                        if (admobNativeShow.getVisibility() == View.INVISIBLE) {
                            admobNativeShow.setVisibility(View.VISIBLE);
                        } else {
                            admobNativeShow.setVisibility(View.INVISIBLE);
                            AdmobNativeAddLoad();
                        }

                    } else {
                        admobNativeShow.setVisibility(View.INVISIBLE);
                        AdmobNativeAddLoad();
                    }
                } else {
                    Toast.makeText(EraseImage.this, "Please connect to internet", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Closing hides the panel and starts loading the next ad, so the following tap can show
        // new content.
        closeAdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                admobNativeShow.setVisibility(View.INVISIBLE);
                AdmobNativeAddLoad();
            }
        });
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_animation);
        adButton.startAnimation(hyperspaceJumpAnimation);
        // The first load happens only when online and when the MainUiScreen subscription flag is
        // false. When that flag is true, the ad button's whole container is removed from the
        // layout with GONE. When offline, neither happens.
        if (isConnectingToInternet()) {
            if (!MainUiScreen.isSubscriptionScreenShown) {
                AdmobNativeAddLoad();
            } else {

                ((RelativeLayout)adButton.getParent()).setVisibility(View.GONE);
            }
        }
    }

    ImageButton adButton;
    ImageButton closeAdButton;
    public RelativeLayout admobNativeShow;
    /**
     * adLoaded is written only by the AdListener callbacks below; adsEnabled gates rendering
     * inside onNativeAdLoaded.
     */
    boolean adLoaded,adsEnabled=true;

    /**
     * Builds a fresh AdLoader on every call. A loaded native ad is inflated into
     * ad_unified_layout, filled by PopulateUnifiedNativeAdViewIcon together with adButton, and
     * replaces any earlier child of fl_adplaceholder. Video ads start muted.
     */
    public void AdmobNativeAddLoad() {

        AdLoader.Builder builder = new AdLoader.Builder(this, ADMOB_AD_UNIT_ID);
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {


            @Override
            public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
                if (adsEnabled) {
                    NativeAdView adView;
                    try {
                        FrameLayout frameLayout
                                = findViewById(R.id.fl_adplaceholder);




                        adView
                                = (NativeAdView) getLayoutInflater()
                                .inflate(R.layout.ad_unified_layout, null);

                        if (nativeAd != null) {
                            new PopulateUnifiedNativeAdViewIcon(nativeAd, adView, adButton);
                            frameLayout.removeAllViews();
                            frameLayout.addView(adView);
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        // adLoaded follows the latest request's outcome, and the ad button reads it to choose
        // between toggling the panel and requesting a new ad.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                adLoaded = false;
                super.onAdFailedToLoad(adError);
            }

            @Override
            public void onAdLoaded() {
                adLoaded = true;
                super.onAdLoaded();
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Returns true only when this app's process is not in the foreground.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        // getMyMemoryState fills processInfo for the calling process, so the importance compared
        // below is this app's own.
        ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(processInfo);
        if (processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            return true;
        }
        return false;
    }

    /**
     * Recycles each bitmap this activity holds and nulls its field so nothing draws a recycled
     * bitmap, then removes the children of rootRelative12 and empties the whole app cache
     * directory, not only files from this screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (originalBitmap != null) {
            originalBitmap.recycle();
            originalBitmap = null;
        }
        if (cachedBitmap != null) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
        if (tempBitmap != null) {
            tempBitmap.recycle();
            tempBitmap = null;
        }
        rootLayout = (RelativeLayout) findViewById(R.id.rootRelative12);
        rootLayout.removeAllViews();
        if(originalBitmap!=null){
            if (eraseView.UndoArray.size() != 0) {
                eraseView.UndoArray.clear();
            }
            if (eraseView.RedoArray.size() != 0) {
                eraseView.RedoArray.clear();
            }
        }
        deleteCache(this);
        // Asks the runtime to run pending finalizers and collect garbage after the large bitmaps
        // are released; both are requests, not guarantees.
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();
    }

    /**
     * Dismisses a progress dialog still left showing when the user comes back to this activity.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Returns true as soon as any network reports CONNECTED. That shows a link is up, not that a
     * given server is reachable. A missing ConnectivityManager or network list yields false.
     */
    public boolean isConnectingToInternet() {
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

    Uri resultUri;
/**
 * Static helper that delegates to the instance's saveToInternalStorage and returns its Uri
 * unchanged.
 */
static Uri storeBitmap(EraseImage image, Bitmap bitmap) {
        Uri uri = null;
        uri = image.saveToInternalStorage(bitmap);
        return uri;
    }
Uri outputUri=null;


    TextView doneEraserText;

    // Scales the bitmap to fit inside the given size while keeping its aspect ratio.
    public Bitmap resizeImageToNewSize(Bitmap bitmap, int newWidth, int newHeight) {
        try {
            // A null bitmap throws here; the catch swallows it and the method returns null.
            int imageWidth = bitmap.getWidth();
            int imageHeight = bitmap.getHeight();
            float scaledWidth = newWidth;
            float scaledHeight = newHeight;
            // When the size already matches, the scaled size stays equal to the bounds and
            // createScaledBitmap is still called.
            if ((imageHeight != newHeight) || (imageWidth != newWidth)) {
                // The smaller ratio wins so the whole image fits. For example, 2000x1500 into
                // 1080x1920 gives sx 0.54 and sy 1.28, so the factor is 0.54 and the result is
                // 1080x810. Casts truncate, so fractional pixels are dropped.
                float sx = ((float) newWidth / imageWidth);
                float sy = ((float) newHeight / imageHeight);
                float factor;
                if (sx < sy)
                    factor = sx;
                else
                    factor = sy;
                scaledWidth = (imageWidth * factor);
                scaledHeight = (imageHeight * factor);
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) scaledWidth, (int) scaledHeight, true);
        } catch (Exception e) {
        }
        return bitmap;
    }


    /**
     * getDir creates the private directory on first use, and the file name is fixed, so every call
     * overwrites the same file. PNG is lossless, so the quality value 100 has no effect. A failed
     * write is only printed, and the directory Uri is still returned.
     */
    private Uri saveToInternalStorage(Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("PassportPhotoMaker", Context.MODE_PRIVATE);
        File mypath = new File(directory, "temp_img_eraser.png");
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
        // Parses the bare absolute directory path, with no scheme and no file name, into the
        // returned Uri.
        return Uri.parse(directory.getAbsolutePath());
    }
}
