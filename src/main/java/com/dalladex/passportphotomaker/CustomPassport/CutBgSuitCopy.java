/*
 * Edits a cut-out photo for a passport picture. It loads a saved image, runs background
 * segmentation on a worker thread, and stacks a coloured background, the eraser view over the
 * mask, a draggable suit overlay and a border preview inside one capture layout. Tabs open one
 * panel at a time for background colour, border colour and width, suits, and print-copy layouts;
 * each tab hides the other panels and re-tints the tab bar. The eraser tools are wired only after
 * segmentation returns, because they all act on the eraserView field built there. Saving, or
 * choosing a copy layout, draws the capture layout to a bitmap, fits it inside twice the custom
 * pixel size from MainUiScreen, and writes it to the gallery or to app-private storage before
 * opening the next screen.
 */
package com.dalladex.passportphotomaker.CustomPassport;

import android.app.ActivityManager;
import android.app.AlertDialog;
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
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import at.markushi.ui.CircleButton;

import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.MultiTouchClasses.MultiTouchListener;
import com.dalladex.passportphotomaker.activities.Eight_Images;
import com.dalladex.passportphotomaker.activities.FourImage;
import com.dalladex.passportphotomaker.activities.MainUiScreen;
import com.dalladex.passportphotomaker.activities.ShareImage;
import com.dalladex.passportphotomaker.activities.Twenty_Images;
import com.dalladex.passportphotomaker.activities.TwoImages;
import com.dalladex.passportphotomaker.openadclasses.AdmobConsent;
import com.dalladex.passportphotomaker.utils.MyApplicationClass;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Nearly all state lives in fields that onCreate, the layout-time callback and the click listeners
 * read and replace, so the order in which they are assigned matters more than the order of the
 * methods.
 */
public class CutBgSuitCopy extends AppCompatActivity {

    /**
     * Created while the activity is constructed, so it posts to the main looper. The startup
     * dismissal, the undo flash, the delayed save and the late copies wiring all run through it.
     */
    Handler handler = new Handler();
    /**
     * Shared by the startup "Image processing" notice and by the save flow, which retitles it and
     * shows it again.
     */
    ProgressDialog progressDialog;

    /**
     * The photo being edited. It is fitted to the screen after loading and fitted again to
     * rootLayout once layout is known. Every overlay view, the mask and each chosen suit are sized
     * from that second value.
     */
    Bitmap originalBitmap;
    /**
     * Segmentation output fitted to originalBitmap, or a copy of originalBitmap when segmentation
     * fails. Reset builds the new eraser view from this field.
     */
    Bitmap maskBitmap;
    /**
     * Current suit overlay. A tap on the tag-0 button replaces it with a blank bitmap of the
     * photo's size.
     */
    Bitmap suitBitmap;

    /**
     * Solid-colour layer shown in bgPreview. It is rebuilt by whiteBitmap on every background
     * colour tap.
     */
    Bitmap backgroundBitmap;

    /**
     * Display size in pixels, read in onCreate. Only the first fit of originalBitmap uses it.
     */
    int screenWidth, screenHeight;
    float density;
    /**
     * Read from the launching intent with 0 as the default, and only printed in this class.
     */
    float pixels1;
    float pixels2;

    /**
     * Parent rows of the highlighted tool and of the undo tool. ResetColour and
     * ResetColourUndoRedoBgColor cast a button's parent to RelativeLayout, so each tool button
     * must sit directly inside one.
     */
    RelativeLayout selectedToolLayout, undoToolLayout;
    LinearLayout eraserOptionsLayout;
    FloatingActionButton eraserOptionButton;

    /**
     * Copy of originalBitmap taken after the screen fit but before the layout fit. whiteBitmap
     * sizes background layers from it, so those layers can differ in size from the final photo.
     */
    Bitmap sourceBitmap;
    ImageView borderPreview, bgPreview, suitImage;

    /**
     * True until the border tab is first opened. That first open sets a starting width of 15 and
     * clears this flag.
     */
    boolean isDefaultStroke = true;
    /**
     * One drawable reused for the border preview. Both the colour listener and the border seek bar
     * restroke it and set it again as the preview's background.
     */
    GradientDrawable borderDrawable;

    /**
     * Last chosen background colour. The first background layer in onCreate is drawn with this
     * starting value.
     */
    int bgColor = Color.parseColor("#ffffff");

    TextView backgroundText;
    TextView suitsText;
    TextView borderText;
    TextView copyText;
    /**
     * Preference file and key holding the subscription flag. When the flag is true, onCreate skips
     * all ad code.
     */
    public static final String PREF_FILE = "Passport_subscribePref";
    public static final String SUBSCRIBE_KEY = "subscribePassport";

    RelativeLayout adLayout;

    /**
     * The highlighted button in each palette, kept so the next tap can clear the previous
     * highlight.
     */
    CircleButton selectedBorderColorButton, selectedBgColorButton;
    /**
     * Sixteen border colours. createBorderColors gives each button its index as its id, and the
     * click listener reads borderColors[id], so button order and array order must match.
     */
    int[] borderColors = {
            Color.parseColor("#2962FF"),
            Color.parseColor("#ffffff"),
            Color.parseColor("#00C853"),
            Color.parseColor("#d50000"),
            Color.parseColor("#000000"),
            Color.parseColor("#9C27B0"),
            Color.parseColor("#D500F9"),
            Color.parseColor("#3F51B5"),
            Color.parseColor("#2196F3"),
            Color.parseColor("#f44336"),
            Color.parseColor("#9E9E9E"),
            Color.parseColor("#009688"),
            Color.parseColor("#00E5FF"),
            Color.parseColor("#DD2C00"),
            Color.parseColor("#CDDC39"),
            Color.parseColor("#FFEB3B")
    };

    /**
     * Sixteen background colours, indexed through button ids in the same way as borderColors.
     */
    int[] bgColors = {
            Color.parseColor("#000000"),
            Color.parseColor("#ffffff"),
            Color.parseColor("#00C853"),
            Color.parseColor("#d50000"),
            Color.parseColor("#2962FF"),
            Color.parseColor("#9C27B0"),
            Color.parseColor("#D500F9"),
            Color.parseColor("#3F51B5"),
            Color.parseColor("#2196F3"),
            Color.parseColor("#f44336"),
            Color.parseColor("#9E9E9E"),
            Color.parseColor("#009688"),
            Color.parseColor("#00E5FF"),
            Color.parseColor("#DD2C00"),
            Color.parseColor("#CDDC39"),
            Color.parseColor("#FFEB3B")
    };

    /**
     * Border stroke in pixels. At 0 the preview shows no border. The border seek bar sets it to
     * its progress value, and the first border-tab open sets it to 15.
     */
    int strokeWidth = 0;
    /**
     * -1 as an ARGB int is opaque white, which stays the border colour until a palette button is
     * tapped.
     */
    int borderColor = -1;
    /**
     * Holds whichever palette createBorderColors or createBgColors built last. onCreate calls
     * createBgColors second, so it ends up holding the background buttons.
     */
    CircleButton[] colorButtons;

    HorizontalScrollView bgColorScroll, borderColorScroll, menSuitsScroll, womenSuitsScroll;
    LinearLayout bgColorContainer, borderColorContainer, menSuitsContainer, womenSuitsContainer;
    RelativeLayout captureLayout, suitsLayout, eraserHostLayout, canvasLayout, copiesLayout;

    SeekBar borderSeekBar, brushSeekBar, offsetSeekBar;
    ImageButton doneButton, eraserButton, undoButton, repairButton, zoomButton, resetButton, suitsButton,
            backgroundButton, borderButton, backButton, saveButton, copiesButton;

    /**
     * Shared by both suit builders. After onCreate it holds the women's buttons, because
     * womenSuitsCreation runs last.
     */
    ImageButton[] suitButtons;

    TextView eraserText, undoText, repairText, zoomText, resetText, a7CopiesText, a6CopiesText, a5CopiesText, a4CopiesText;
    TextView menSuitsText, womenSuitsText;
    /**
     * Moves the highlight to the tapped border colour and applies it with the current strokeWidth.
     * The button id is the palette index set in createBorderColors: the fifth button has id 4 and
     * strokes with borderColors[4].
     */
    View.OnClickListener borderColorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CircleButton selectedButton = (CircleButton) v;
            int id = selectedButton.getId();

            // Reset the background of the previously selected button
            if (selectedBorderColorButton != null) {
                selectedBorderColorButton.setBackgroundResource(0); // Remove background
            }

            // Set the selected button to have a background
            selectedBorderColorButton = selectedButton;
            selectedButton.setBackgroundResource(R.drawable.shape_effect_btn); // Custom drawable for selection

            // Perform your color setting logic here
            borderColor = borderColors[id];
            borderDrawable.setStroke(strokeWidth, borderColor);
            borderPreview.setBackground(borderDrawable);
        }
    };

    /**
     * Uses the same selection scheme as the border palette. The id indexes bgColors, the choice is
     * kept in bgColor, and whiteBitmap draws a fresh full-size layer, so each tap allocates a new
     * bitmap.
     */
    View.OnClickListener bgColorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CircleButton selectedButton = (CircleButton) v;
            int id = selectedButton.getId();

            // Reset the background of the previously selected button
            if (selectedBgColorButton != null) {
                selectedBgColorButton.setBackgroundResource(0); // Remove background
            }

            // Set the selected button to have a background
            selectedBgColorButton = selectedButton;
            selectedButton.setBackgroundResource(R.drawable.shape_effect_btn); // Custom drawable for selection

            // Perform your color setting logic here
            bgColor = bgColors[id];
            backgroundBitmap = whiteBitmap(bgColors[id]);
            bgPreview.setImageBitmap(backgroundBitmap);
        }
    };

    /**
     * Each suit button carries its index as its tag. Tag 0 is the no-suit button: the overlay
     * becomes an empty bitmap of the photo's size, dragging is turned off and the eraser goes back
     * to zoom. Any other tag loads a drawable by name, fits it inside the photo's size and makes
     * the overlay draggable.
     */
    View.OnClickListener menSuitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageButton selectedButton = (ImageButton) v;
            int id = selectedButton.getId();

            // setTag stored an Integer, so parsing its string form gives back the same index.
            if (Integer.parseInt(String.valueOf(selectedButton.getTag())) == 0) {
                suitBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                suitImage.setImageBitmap(suitBitmap);
                eraserOptionButton.setVisibility(View.INVISIBLE);
                suitImage.setOnTouchListener(null);

                if (eraserView != null)
                    eraserView.zoomState = true;
            } else {
                // Construct the resource name dynamically
                String resourceName = "men_suit_" + Integer.parseInt(String.valueOf(selectedButton.getTag()));
                // Tag 5, for example, builds the name men_suit_5 and looks it up among the
                // package's drawables.
                int resourceId = getResources().getIdentifier(resourceName, "drawable", getPackageName());

                suitBitmap = BitmapFactory.decodeResource(getResources(), resourceId);
                // The fit keeps the suit's aspect ratio, so the suit can end up narrower or
                // shorter than the photo.
                suitBitmap = resizeImageToNewSize(suitBitmap, originalBitmap.getWidth(), originalBitmap.getHeight());
                suitImage.setImageBitmap(suitBitmap);
                eraserOptionButton.setVisibility(View.VISIBLE);
                suitImage.setOnTouchListener(new MultiTouchListener());

                if (eraserView != null)
                    eraserView.zoomState = false;
            }
        }
    };

    /**
     * Mirrors menSuitClickListener for the women's set. Tag 7, for example, resolves the drawable
     * named women_suit_7.
     */
    View.OnClickListener womenSuitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageButton selectedButton = (ImageButton) v;
            int id = selectedButton.getId();

            if (Integer.parseInt(String.valueOf(selectedButton.getTag())) == 0) {
                suitBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                suitImage.setImageBitmap(suitBitmap);
                eraserOptionButton.setVisibility(View.INVISIBLE);
                suitImage.setOnTouchListener(null);

                if (eraserView != null)
                    eraserView.zoomState = true;
            } else {
                // Construct the resource name dynamically
                String resourceName = "women_suit_" + Integer.parseInt(String.valueOf(selectedButton.getTag()));
                int resourceId = getResources().getIdentifier(resourceName, "drawable", getPackageName());

                suitBitmap = BitmapFactory.decodeResource(getResources(), resourceId);
                suitBitmap = resizeImageToNewSize(suitBitmap, originalBitmap.getWidth(), originalBitmap.getHeight());
                suitImage.setImageBitmap(suitBitmap);
                eraserOptionButton.setVisibility(View.VISIBLE);
                suitImage.setOnTouchListener(new MultiTouchListener());

                if (eraserView != null)
                    eraserView.zoomState = false;
            }
        }
    };

    /**
     * Uses the application context, so any code that opens PREF_FILE reads the same flag.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    // Get Boolean from SharedPreferences
    private boolean getSubscribeValueFromPref() {
        // Defaults to false, so a missing key is treated as not subscribed.
        return getPreferenceObject().getBoolean(SUBSCRIBE_KEY, false);
    }

    /**
     * saveBitmap resets this to null at its start and sets it only after a successful write. The
     * save button opens ShareImage only when it is non-null.
     */
    Uri savedImageUri;

    /**
     * Clears the blue tint from the tab icons and labels listed here. Each tab handler calls this
     * before tinting its own icon and label.
     */
    public void ButtonColorChange()
    {
        backgroundButton.setColorFilter(getResources().getColor(R.color.black));
        borderButton.setColorFilter(getResources().getColor(R.color.black));
        copiesButton.setColorFilter(getResources().getColor(R.color.black));
        backgroundText.setTextColor(getResources().getColor(R.color.black));
        suitsText.setTextColor(getResources().getColor(R.color.black));
        borderText.setTextColor(getResources().getColor(R.color.black));
        copyText.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * Wires the eraser panel: done, the panel toggle, the tools, undo, reset and the two seek
     * bars. It runs from the segmentation callbacks. Each listener reads the eraserView field at
     * click time instead of holding one instance, so the listeners keep acting on the new view
     * that reset creates.
     */
    public void LoadDrawingRelated() {
        // Set done button
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the panel always leaves the eraser in zoom mode, and moves the tool
                // highlight to zoom.
                eraserOptionsLayout.setVisibility(View.INVISIBLE);
                if (eraserView != null)
                    eraserView.UpdateCategoryBrush(false, false);
                eraserOptionButton.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_IN);
                eraserView.autoeraserState = false;
                eraserView.eraserState = false;
                eraserView.zoomState = true;
                eraserView.repairState = false;
                eraserView.UpdateCategoryBrush(false, false);
                eraserView.setMode(0);
                ResetColour(zoomButton, true);
            }
        });

        // Set eraser option button
        eraserOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the eraser panel hides the other tab panels. Both branches put the
                // eraser into zoom mode and stop suit dragging; they differ only in panel
                // visibility and button tint.
                bgColorScroll.setVisibility(View.INVISIBLE);
                borderColorScroll.setVisibility(View.INVISIBLE);
                borderSeekBar.setVisibility(View.INVISIBLE);
                suitsLayout.setVisibility(View.INVISIBLE);

                if (eraserOptionsLayout.getVisibility() == View.INVISIBLE) {
                    eraserOptionsLayout.setVisibility(View.VISIBLE);
                    eraserOptionButton.setColorFilter(getResources().getColor(R.color.blue_ori), PorterDuff.Mode.SRC_IN);
                    eraserView.autoeraserState = false;
                    eraserView.eraserState = false;
                    eraserView.zoomState = true;
                    eraserView.repairState = false;
                    eraserView.UpdateCategoryBrush(false, false);
                    eraserView.setMode(0);
                    ResetColour(zoomButton, true);
                    suitImage.setOnTouchListener(null);
                } else {
                    eraserOptionsLayout.setVisibility(View.INVISIBLE);
                    if (eraserView != null)
                        eraserView.UpdateCategoryBrush(false, false);
                    eraserOptionButton.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_IN);
                    eraserView.autoeraserState = false;
                    eraserView.eraserState = false;
                    eraserView.zoomState = true;
                    eraserView.repairState = false;
                    eraserView.UpdateCategoryBrush(false, false);
                    eraserView.setMode(0);
                    ResetColour(zoomButton, true);
                    suitImage.setOnTouchListener(null);
                }
            }
        });

        // Zoom starts highlighted, matching the zoom mode that the callbacks set on the new eraser
        // view.
        selectedToolLayout = (RelativeLayout) zoomButton.getParent();
        selectedToolLayout.setBackgroundResource(R.drawable.gradient_selected);

        // undoToolLayout is set here so that the first undo tap has a row to clear.
        undoToolLayout = (RelativeLayout) undoButton.getParent();
        undoToolLayout.setBackgroundResource(R.color.button_default);

        // Set erase button
        eraserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The eraser and repair tools both pass true to UpdateCategoryBrush. The eraser
                // uses mode 0 and repair uses mode 1, and each tool sets exactly one of the four
                // state flags to true.
                ResetColour(v, true);
                eraserView.autoeraserState = false;
                eraserView.eraserState = true;
                eraserView.zoomState = false;
                eraserView.repairState = false;
                eraserView.setMode(0);
                eraserView.UpdateCategoryBrush(true, false);
            }
        });

        // Set repair button
        repairButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repair differs from the eraser only in repairState and mode 1.
                ResetColour(v, true);
                eraserView.autoeraserState = false;
                eraserView.eraserState = false;
                eraserView.zoomState = false;
                eraserView.repairState = true;
                eraserView.setMode(1);
                eraserView.UpdateCategoryBrush(true, false);
            }
        });

        // Set zoom button
        zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zoom is the one tool that passes false to UpdateCategoryBrush. The done button,
                // the panel toggle and the callbacks also leave the eraser in this state.
                ResetColour(v, true);
                eraserView.autoeraserState = false;
                eraserView.eraserState = false;
                eraserView.zoomState = true;
                eraserView.repairState = false;
                eraserView.UpdateCategoryBrush(false, false);
                eraserView.setMode(0);
            }
        });

        // Set undo button
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The undo row is highlighted as a tap flash, and the posted runnable clears it
                // 300 ms later.
                ResetColourUndoRedoBgColor(v, true);
                eraserView.undo();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ResetColourUndoRedoBgColor(v, false);
                    }
                }, 300);
            }
        });

        // Set reset button
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation because reset discards the current eraser view and every
                // child of canvasLayout.
                AlertDialog.Builder builder = new AlertDialog.Builder(CutBgSuitCopy.this);
                builder.setMessage("Do you want to reset?")
                        .setCancelable(false)
                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(@NonNull DialogInterface dialog, int id) {
                                dialog.cancel();

                                // The old view is cleared and removed along with every child of
                                // canvasLayout. A fresh host sized to originalBitmap then gets a
                                // new EraserClassDirect, built from the maskBitmap and
                                // originalBitmap fields and put into zoom mode.
                                eraserView.UpdateCategoryBrush(false, false);
                                eraserView.clear();

                                canvasLayout.removeAllViews();

                                eraserHostLayout = new RelativeLayout(getApplicationContext());
                                // These params are replaced with the photo's exact width and
                                // height just below, before the eraser view is added.
                                eraserHostLayout.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
                                canvasLayout.addView(eraserHostLayout);

                                eraserHostLayout.getLayoutParams().width = originalBitmap.getWidth();
                                eraserHostLayout.getLayoutParams().height = originalBitmap.getHeight();
                                eraserHostLayout.requestLayout();
                                eraserView = new EraserClassDirect(CutBgSuitCopy.this, maskBitmap, originalBitmap);
                                eraserHostLayout.addView(eraserView);
                                eraserView.UpdateCategoryBrush(false, false);
                                eraserView.autoeraserState = false;
                                eraserView.eraserState = false;
                                eraserView.zoomState = true;
                                eraserView.repairState = false;
                                eraserView.setMode(0);
                                eraserOptionsLayout.setVisibility(View.INVISIBLE);
                                if (eraserView != null)
                                    eraserView.UpdateCategoryBrush(false, false);
                                eraserOptionButton.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_IN);
                            }
                        })
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(@NonNull DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .show();
            }
        });


        // Set seek bar for brush size
        brushSeekBar.setMax(100);
        // setProgress runs before the listener is attached, so the default of 30 is not sent to
        // the eraser. The first width arrives with the first change.
        brushSeekBar.setProgress(30);
        brushSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.unselected_color), android.graphics.PorterDuff.Mode.SRC_IN);
        brushSeekBar.getThumb().setColorFilter(getResources().getColor(R.color.unselected_color), android.graphics.PorterDuff.Mode.SRC_IN);
        brushSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The width is progress plus 8, so 0..100 maps to 8..108. Progress 30 gives 38.
                eraserView.setPaintStrokeWidth(progress + 8);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        // Set seek bar for offset
        offsetSeekBar.setMax(200);
        // As with the brush, this initial progress is set before the listener exists and is not
        // sent.
        offsetSeekBar.setProgress(100);
        offsetSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.unselected_color), android.graphics.PorterDuff.Mode.SRC_IN);
        offsetSeekBar.getThumb().setColorFilter(getResources().getColor(R.color.unselected_color), android.graphics.PorterDuff.Mode.SRC_IN);
        offsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The offset is progress plus 50, so 0..200 maps to 50..250, and the midpoint 100
                // gives 150.
                eraserView.OffsetDistance(progress + 50);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Moves the gradient highlight from the previous tool row to v's parent row. When isSelected
     * is false it only clears the current row, and the field still points at that row.
     */
    public void ResetColour(View v, boolean isSelected) {
        if (isSelected) {
            if (selectedToolLayout != null)
                selectedToolLayout.setBackgroundResource(R.color.button_default);

            selectedToolLayout = (RelativeLayout) v.getParent();
            selectedToolLayout.setBackgroundResource(R.drawable.gradient_selected);

        } else {
            if (selectedToolLayout != null)
                selectedToolLayout.setBackgroundResource(R.color.button_default);
        }
    }

    /**
     * Same highlight logic as ResetColour, kept separate for the undo row so an undo flash does
     * not clear the highlighted tool.
     */
    public void ResetColourUndoRedoBgColor(View v, boolean isSelected) {
        if (isSelected) {
            if (undoToolLayout != null)
                undoToolLayout.setBackgroundResource(R.color.button_default);

            undoToolLayout = (RelativeLayout) v.getParent();
            undoToolLayout.setBackgroundResource(R.drawable.gradient_selected);

        } else {
            if (undoToolLayout != null)
                undoToolLayout.setBackgroundResource(R.color.button_default);
        }
    }

    /**
     * Fills the background palette. removeAllViews detaches the layout's container from its scroll
     * view, and the container is attached again after filling, because a HorizontalScrollView
     * holds one child. Buttons are 50 dp square, e.g. 137 px at density 2.75. Each button gets its
     * index as both tag and id for the click listener.
     */
    public void  createBgColors()
    {
        bgColorScroll.removeAllViews();

        colorButtons = new CircleButton[bgColors.length];
        // Set the layout parameters
       int width = (int) (50 * getResources().getDisplayMetrics().density);  // Convert dp to pixels
       int height = (int) (50 * getResources().getDisplayMetrics().density);

        for (int i = 0; i < borderColors.length; i++) {

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            System.out.println("$$$$$$$$ i value "+i);

            layoutParams.gravity = Gravity.CENTER;
            layoutParams.setMargins(5, 5, 5, 5);

            colorButtons[i] = new CircleButton(getApplicationContext());
            colorButtons[i].setLayoutParams(layoutParams);
            colorButtons[i].setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Set the background color of the button
            colorButtons[i].setBackgroundColor(Color.TRANSPARENT);

            // Set the tag so you can keep track of the button
            colorButtons[i].setTag(i);
            colorButtons[i].setId(i);

            colorButtons[i].setColor(bgColors[i]);
            colorButtons[i].setOnClickListener(bgColorClickListener);
            bgColorContainer.addView(colorButtons[i]);
        }

        // Set the container as the content of the scroll view
        bgColorScroll.addView(bgColorContainer);
    }

    /**
     * Builds the border palette in the same way as createBgColors, with borderColorClickListener
     * on each button.
     */
    public void  createBorderColors()
    {
        borderColorScroll.removeAllViews();

        colorButtons = new CircleButton[borderColors.length];
        // Set the layout parameters
        int width = (int) (50 * getResources().getDisplayMetrics().density);  // Convert dp to pixels
        int height = (int) (50 * getResources().getDisplayMetrics().density);

        for (int i = 0; i < borderColors.length; i++) {

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            System.out.println("$$$$$$$$ i value "+i);

            layoutParams.gravity = Gravity.CENTER;
            layoutParams.setMargins(5, 5, 5, 5);

            colorButtons[i] = new CircleButton(getApplicationContext());
            colorButtons[i].setLayoutParams(layoutParams);
            colorButtons[i].setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Set the background color of the button
            colorButtons[i].setBackgroundColor(Color.TRANSPARENT);
            // Set the tag so you can keep track of the button
            colorButtons[i].setTag(i);
            colorButtons[i].setId(i);

            colorButtons[i].setColor(borderColors[i]);
            colorButtons[i].setOnClickListener(borderColorClickListener);
            borderColorContainer.addView(colorButtons[i]);
        }

        // Set the container as the content of the scroll view
        borderColorScroll.addView(borderColorContainer);
    }

    /**
     * Renders captureLayout, which holds all the stacked layers, into a new ARGB bitmap. The
     * drawing cache only supplies the size; the pixels come from drawing the view into a fresh
     * canvas. The view must already be laid out, which is why only click handlers call this.
     */
    public Bitmap getScreenShot() {
        View v = captureLayout;

        v.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);

        Bitmap outputBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);

        v.draw(canvas);

        return outputBitmap;
    }

    /**
     * Returns true only when this app's process is not in the foreground. Any exception counts as
     * foreground.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        try {
            ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(processInfo);
            if (processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * Loads an interstitial into the static slot on MyApplicationClass, or clears that slot on
     * failure. onCreate shows whatever is in the slot on the next visit.
     */
    public void loadAdmobFullScreenAd()
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.fullscreen_ad), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Handle the error
                MyApplicationClass.interstitialAd_admob = null;
            }

            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                MyApplicationClass.interstitialAd_admob = interstitialAd;
            }
        });

    }
    /**
     * Builds 32 men's suit buttons. Index 0 shows the no_suit icon, and indices 1 to 31 show
     * drawables named men_suit plus the index, e.g. men_suit12. Each button's tag is its index,
     * which the click listener uses to pick the full-size suit. The container is detached and
     * reattached as in createBgColors.
     */
    public void menSuitsCreation()
    {
        menSuitsScroll.removeAllViews();

        suitButtons = new ImageButton[33];
        // Set the layout parameters
        int width = (int) (50 * getResources().getDisplayMetrics().density);  // Convert dp to pixels
        int height = (int) (50 * getResources().getDisplayMetrics().density);

        for (int i = 0; i < 32; i++) {

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            System.out.println("$$$$$$$$ i value "+i);

            layoutParams.gravity = Gravity.CENTER;
            layoutParams.setMargins(5, 5, 5, 5);
            int drawableResId ;
            if(i==0) {
                drawableResId = getResources().getIdentifier("no_suit", "drawable", getPackageName());
            }
            else {
                drawableResId = getResources().getIdentifier("men_suit" + i, "drawable", getPackageName());
            }

            suitButtons[i] = new ImageButton(getApplicationContext());
            suitButtons[i].setLayoutParams(layoutParams);
            suitButtons[i].setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Set the background color of the button
            suitButtons[i].setBackgroundColor(Color.TRANSPARENT);

            // Set the tag so you can keep track of the button
            suitButtons[i].setTag(i);
            suitButtons[i].setImageResource(drawableResId);
            suitButtons[i].setId(i);

            suitButtons[i].setOnClickListener(menSuitClickListener);
            menSuitsContainer.addView(suitButtons[i]);
        }
        // Set the container as the content of the scroll view
        menSuitsScroll.addView(menSuitsContainer);
    }

    /**
     * Confirms before finishing. The header back button shows the same dialog.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(CutBgSuitCopy.this);
        builder.setMessage(R.string.DoYouWantToGoBack)
                .setCancelable(false)
                .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                    public void onClick(@NonNull DialogInterface dialog, int id) {
                        CutBgSuitCopy.this.finish();
                    }
                })
                .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                    public void onClick(@NonNull DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Sets up in a fixed order: ads, loading the photo, finding views, scheduling the layout-time
     * resize and segmentation, building the palettes and suit lists, then attaching the tab
     * listeners. Listeners that use views found later in this method, such as copiesLayout and the
     * tab labels, still work, because no click can arrive before onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        getWindow().setFlags(1024, 1024);
        setContentView(R.layout.activity_cut_bg_suit_copy);

        // The startup notice is dismissed after a fixed 1000 ms, whether or not segmentation has
        // finished.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Please Wait");
        progressDialog.setMessage("Image processing");
        progressDialog.show();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
            }
        },1000);

        // AD CODE

        if(getSubscribeValueFromPref())
        {
            // Subscribers get the showing flag set and no ad is requested.
            MainUiScreen.mIntersterialAd_showing = true;
        }
        else {

            // Ads run only when the consent preferences exist and hold consent=true. If the
            // preferences are missing, an AdmobConsent is created instead and nothing is shown
            // this time.
            if (AdmobConsent.sharedPreferences_consent != null) {
                boolean isAdsAllowed = AdmobConsent.sharedPreferences_consent.getBoolean("consent", false);
                if (isAdsAllowed) {

                    MobileAds.initialize(this, new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                        }
                    });

                    MainUiScreen.mIntersterialAd_showing = false;
                    adLayout = findViewById(R.id.rel_lottie_ad);

                    // The overlay appears only while the app is in the foreground. A cached
                    // interstitial is shown after 2000 ms if the app is still in the foreground,
                    // and the overlay is hidden either way. With no cached ad, the overlay is
                    // hidden at once and a new load starts for a later visit.
                    if (!isApplicationSentToBackground(this)) {

                        try {
                            adLayout.setVisibility(View.VISIBLE);
                            if (MyApplicationClass.interstitialAd_admob != null) {

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isApplicationSentToBackground(CutBgSuitCopy.this)) {
                                            MyApplicationClass.interstitialAd_admob.show(CutBgSuitCopy.this);
                                            MainUiScreen.mIntersterialAd_showing = true;
                                        }

                                        adLayout.setVisibility(View.INVISIBLE);
                                    }
                                }, 2000);

                                // After a dismissal or a failed show, the callbacks load a new
                                // interstitial, so the static slot is refilled for the next
                                // screen.
                                MyApplicationClass.interstitialAd_admob.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdClicked() {
                                        super.onAdClicked();
                                        MainUiScreen.mIntersterialAd_showing = true;
                                    }

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        Log.d("TAG", "The ad was dismissed.");
                                        adLayout.setVisibility(View.INVISIBLE);
                                        MainUiScreen.mIntersterialAd_showing = false;
                                        loadAdmobFullScreenAd();

                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        adLayout.setVisibility(View.INVISIBLE);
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
                                adLayout.setVisibility(View.INVISIBLE);
                                loadAdmobFullScreenAd();
                            }
                        } catch (Exception e) {
                            adLayout.setVisibility(View.INVISIBLE);
                        }

                    }


                }
            } else {
                new AdmobConsent(this);
            }

        }

        // ENDS

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        density = displayMetrics.density;

        pixels1 = getIntent().getFloatExtra("Pixels1", 0);
        pixels2 = getIntent().getFloatExtra("Pixels2", 0);

        System.out.println("####### Pixels1 CutBgSuitCopy "+pixels1+ " Pixels2 "+pixels2);

        String imagePath = getIntent().getStringExtra("imagePath");

        System.out.println("############# imagePath CPOP "+imagePath);
        // set original image

        File f;
        try {
            // imagePath names a directory, and the image is always read from temp_img_new.png
            // inside it.
            f = new File(imagePath, "temp_img_new.png");
            try (FileInputStream fis = new FileInputStream(f)) {
                originalBitmap = BitmapFactory.decodeStream(fis);
            }
            // A file that does not decode counts as a read failure.
            if (originalBitmap == null)
                throw new IOException("Cannot decode " + f);

        }
        catch (Exception e)
        {
            // On a read failure this goes straight to the framework's back handling, bypassing the
            // confirmation dialog in onBackPressed, and sets up nothing more.
            super.onBackPressed();
            return;
        }

        // First fit, to the screen. A 3000×4000 photo on a 1080×2340 screen gives a ratio of
        // min(0.36, 0.585) = 0.36, so 1080×1440. The layout listener fits it again later.
        originalBitmap = resizeImageToNewSize(originalBitmap, screenWidth, screenHeight);
        // Taken after this first fit, so background layers use the screen-fit size.
        sourceBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);

        borderPreview = findViewById(R.id.borderColorImg);
        bgPreview = findViewById(R.id.bgColorImg);
        suitImage = findViewById(R.id.Suit_Image);

        canvasLayout = findViewById(R.id.canvasLayout);

        // Host for the eraser view, created in code so reset can replace it. The layout listener
        // sets its size.
        eraserHostLayout = new RelativeLayout(getApplicationContext());
        eraserHostLayout.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        canvasLayout.addView(eraserHostLayout);

        captureLayout = findViewById(R.id.subscribeImageLayout);
        rootLayout = findViewById(R.id.subscribeRootLayout);
        backgroundButton = findViewById(R.id.background);
        suitsButton = findViewById(R.id.suits);
        borderButton = findViewById(R.id.border_button);

        eraserOptionButton = findViewById(R.id.eraser_option_button);
        eraserOptionsLayout = findViewById(R.id.eraser_options);
        eraserOptionsLayout.setVisibility(View.INVISIBLE);

        // The result depends on whether the layout gives Suit_Image a drawable. suitBitmap,
        // decoded below, is only kept in the field and is not placed on this view here.
        if (suitImage.getDrawable() == null) {
            // ImageView does not contain an image

            Log.d("ImageView", "No image set.");
            eraserOptionButton.setVisibility(View.INVISIBLE);
            suitImage.setOnTouchListener(null);

        } else {
            // ImageView contains an image

            Log.d("ImageView", "Image is set.");
            eraserOptionButton.setVisibility(View.VISIBLE);
            suitImage.setOnTouchListener(new MultiTouchListener());
        }

        borderColorScroll = findViewById(R.id.border_color_scrollview);
        bgColorScroll = findViewById(R.id.bgcolor_scrollview);
        bgColorContainer = findViewById(R.id.linear_bgcolor);
        borderColorContainer = findViewById(R.id.linear_color);
        borderSeekBar = findViewById(R.id.seekbar_border);
        suitsLayout = findViewById(R.id.rel_suits);
        menSuitsText = findViewById(R.id.text_menSuits);
        womenSuitsText = findViewById(R.id.text_womenSuits);
        menSuitsScroll = findViewById(R.id.suits_scroll);
        menSuitsContainer = findViewById(R.id.men_linearSuits);
        womenSuitsScroll = findViewById(R.id.suits_scroll_girls);
        womenSuitsContainer = findViewById(R.id.women_linearSuits);

        brushSeekBar = findViewById(R.id.seek_brush);
        offsetSeekBar = findViewById(R.id.seek_offset);

        doneButton = findViewById(R.id.done);
        eraserButton = findViewById(R.id.eraser);
        eraserText = findViewById(R.id.eraser_text);
        undoButton = findViewById(R.id.undo);
        undoText = findViewById(R.id.undo_text);
        repairButton = findViewById(R.id.repair);
        repairText = findViewById(R.id.repair_text);
        zoomButton = findViewById(R.id.zoom);
        zoomText = findViewById(R.id.zoom_text);
        resetButton = findViewById(R.id.reset);
        resetText = findViewById(R.id.reset_text);

        backButton = findViewById(R.id.back);
        // Shows the same confirmation as onBackPressed before finishing.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CutBgSuitCopy.this);
                builder.setMessage(R.string.DoYouWantToGoBack)
                        .setCancelable(false)
                        .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                            public void onClick(@NonNull DialogInterface dialog, int id) {
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                            public void onClick(@NonNull DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .show();
            }
        });

        saveButton = findViewById(R.id.save_it);

        suitBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.men_suit1);

        // Runs once, after the first layout pass, when rootLayout has a real size. originalBitmap
        // is fitted to it, and the capture layout, eraser host, canvas, both previews and the suit
        // view all get that exact size so the layers line up pixel for pixel.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Remove the listener to prevent multiple calls
                rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                System.out.println("######### width Ob "+rootLayout.getWidth()+" height Ob "+rootLayout.getHeight());

                // A 1080×1440 bitmap in a 1080×1600 root gets a ratio of 1.0 and stays 1080×1440.
                // In a 1000×1200 root the ratio is min(0.926, 0.833) = 0.833, giving 900×1200.
                originalBitmap = resizeImageToNewSize(originalBitmap, rootLayout.getWidth(), rootLayout.getHeight());
                System.out.println("######### width OriginalImage "+originalBitmap.getWidth()+" height OriginalImage "+originalBitmap.getHeight());

                captureLayout.getLayoutParams().width = originalBitmap.getWidth();
                captureLayout.getLayoutParams().height = originalBitmap.getHeight();
                captureLayout.requestLayout();

                eraserHostLayout.getLayoutParams().width = originalBitmap.getWidth();
                eraserHostLayout.getLayoutParams().height = originalBitmap.getHeight();
                eraserHostLayout.requestLayout();

                canvasLayout.getLayoutParams().width = originalBitmap.getWidth();
                canvasLayout.getLayoutParams().height = originalBitmap.getHeight();
                canvasLayout.requestLayout();

                borderPreview.getLayoutParams().width = originalBitmap.getWidth();
                borderPreview.getLayoutParams().height = originalBitmap.getHeight();
                borderPreview.requestLayout();

                bgPreview.getLayoutParams().width = originalBitmap.getWidth();
                bgPreview.getLayoutParams().height = originalBitmap.getHeight();
                bgPreview.requestLayout();

                suitImage.getLayoutParams().width = originalBitmap.getWidth();
                suitImage.getLayoutParams().height = originalBitmap.getHeight();
                suitImage.requestLayout();

                // A single-thread executor runs segmentation off the main thread. Both callbacks
                // switch back with runOnUiThread before touching views, and shut the executor down
                // once the eraser is built.
                executor = Executors.newSingleThreadExecutor();

                executor.execute(new Runnable() {
                    @Override
                    public void run() {

                        ImageSegmentationHelper.INSTANCE.getResultWithCallback(originalBitmap, new ImageSegmentationHelper.ImageSegmentationCallback() {
                            @Override
                            public void onFailure(Exception e) {
                                e.printStackTrace();
                                System.out.println("###### exec error e " + e.getMessage());

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // maskBitmap is normally still null at this point, so the
                                        // fallback mask is a full copy of the photo.
                                        if (maskBitmap != null)
                                            maskBitmap = resizeImageToNewSize(maskBitmap, originalBitmap.getWidth(), originalBitmap.getHeight());
                                        else
                                            maskBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);


                                        // eraserView is assigned only here, in the success branch
                                        // and on reset. Until one of the callbacks runs, the tab
                                        // and suit listeners find it null and leave it.
                                        eraserView = new EraserClassDirect(CutBgSuitCopy.this, maskBitmap, originalBitmap);
                                        // The eraser view is added to the host that the layout
                                        // listener sized to the photo, so it covers the same area
                                        // as the other layers.
                                        eraserHostLayout.addView(eraserView);
                                        eraserView.UpdateCategoryBrush(false, false);
                                        eraserView.autoeraserState = false;
                                        eraserView.eraserState = false;
                                        eraserView.zoomState = true;
                                        eraserView.repairState = false;
                                        eraserView.setMode(0);
                                        eraserOptionsLayout.setVisibility(View.INVISIBLE);
                                        eraserOptionButton.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_IN);

                                        // The eraser controls are wired only now. Until a callback
                                        // runs, those buttons and seek bars have no listeners.
                                        LoadDrawingRelated();
                                        Toast.makeText(CutBgSuitCopy.this, "Unable to remove the background of the image", Toast.LENGTH_SHORT).show();

                                        if (executor != null)
                                            executor.shutdown();

                                    }
                                });
                            }

                            @Override
                            public void onSuccess(Bitmap resultBitmap) {

                                System.out.println("###### exec resultBitmap " + resultBitmap);
                                runOnUiThread(() -> {

                                    // The result is copied into a mutable bitmap and fitted to the
                                    // photo's size so the mask and the photo match.
                                    maskBitmap = resultBitmap.copy(resultBitmap.getConfig(), true);

                                    maskBitmap = resizeImageToNewSize(maskBitmap, originalBitmap.getWidth(), originalBitmap.getHeight());
                                    eraserView = new EraserClassDirect(CutBgSuitCopy.this, maskBitmap, originalBitmap);
                                    eraserHostLayout.addView(eraserView);
                                    eraserView.UpdateCategoryBrush(false, false);
                                    eraserView.autoeraserState = false;
                                    eraserView.eraserState = false;
                                    eraserView.zoomState = true;
                                    eraserView.repairState = false;
                                    eraserView.setMode(0);
                                    eraserOptionsLayout.setVisibility(View.INVISIBLE);
                                    eraserOptionButton.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_IN);

                                    LoadDrawingRelated();

                                    if (executor != null)
                                        executor.shutdown();

                                });

                            }
                        });

                    }
                });


            }
        });

        // Both palettes are built now and hidden just below. whiteBitmap, called next, relies on
        // the sourceBitmap set in the load step.
        createBorderColors();
        createBgColors();

        bgColorScroll.setVisibility(View.INVISIBLE);
        borderColorScroll.setVisibility(View.INVISIBLE);

        // create bitmap
        backgroundBitmap = whiteBitmap(bgColor);
        bgPreview.setImageBitmap(backgroundBitmap);

        // Highlighting option text
        backgroundText = findViewById(R.id.background_text);
        // The labels are found here, after the tab listeners that call ButtonColorChange are
        // defined, but before any click can reach them.
        suitsText = findViewById(R.id.suits_text);
        borderText = findViewById(R.id.border_text);
        copyText = findViewById(R.id.copy_text);

        // The preview starts with a stroke of width 0, so no border shows until the border tab or
        // the seek bar sets a width.
        borderDrawable = new GradientDrawable();
        borderDrawable.setShape(GradientDrawable.RECTANGLE); // Set shape to rectangle
        borderDrawable.setStroke(strokeWidth, borderColor);
        borderPreview.setBackground(borderDrawable);

        // Set change listener to border seekbar
        borderSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                System.out.println("#### strokeWidth be " + strokeWidth);
                System.out.println("#### i " + i);
                // The progress value is used directly as the stroke width in pixels, with the
                // current border colour.
                strokeWidth = i;
                System.out.println("#### strokeWidth af " + strokeWidth);
                borderDrawable.setStroke(strokeWidth, borderColor);
                borderPreview.setBackground(borderDrawable);
                System.out.println("############## progress " + i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Border tab: hides the other panels, stops suit dragging and returns the eraser to zoom,
        // then toggles the border palette and the seek bar together.
        borderButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                copiesLayout.setVisibility(View.INVISIBLE);
                bgColorScroll.setVisibility(View.INVISIBLE);
                suitsLayout.setVisibility(View.INVISIBLE);

                if (eraserView != null)
                    eraserView.zoomState = true;
                suitImage.setOnTouchListener(null);

                ButtonColorChange();

                if (borderColorScroll.getVisibility() == View.VISIBLE) {
                    borderColorScroll.setVisibility(View.INVISIBLE);
                    borderSeekBar.setVisibility(View.INVISIBLE);
                } else {
                    borderColorScroll.setVisibility(View.VISIBLE);
                    borderSeekBar.setVisibility(View.VISIBLE);

                    borderButton.setColorFilter(getResources().getColor(R.color.blue_ori));
                    borderText.setTextColor(getResources().getColor(R.color.blue_ori));
                }

                // Runs only on the first open: width 15 is applied and the seek bar moved to
                // match. If the bar was at another value, setProgress also fires the listener
                // above, which applies 15 again.
                if (isDefaultStroke) {
                    isDefaultStroke = false;
                    strokeWidth = 15;
                    borderDrawable.setStroke(strokeWidth, borderColor);
                    borderPreview.setBackground(borderDrawable);
                    borderSeekBar.setProgress(strokeWidth);
                }

            }
        });

        // Background tab: the same hide, zoom and tint steps as the border tab, toggling only the
        // background palette.
        backgroundButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                copiesLayout.setVisibility(View.INVISIBLE);
                borderSeekBar.setVisibility(View.INVISIBLE);
                borderColorScroll.setVisibility(View.INVISIBLE);
                suitsLayout.setVisibility(View.INVISIBLE);

                if (eraserView != null)
                    eraserView.zoomState = true;
                suitImage.setOnTouchListener(null);

                ButtonColorChange();
                if (bgColorScroll.getVisibility() == View.VISIBLE) {
                    bgColorScroll.setVisibility(View.INVISIBLE);
                } else {
                    bgColorScroll.setVisibility(View.VISIBLE);

                    backgroundButton.setColorFilter(getResources().getColor(R.color.blue_ori));
                    backgroundText.setTextColor(getResources().getColor(R.color.blue_ori));
                }
            }
        });

        // The suits panel starts hidden, with the men's list as the visible list inside it.
        suitsLayout.setVisibility(View.INVISIBLE);
        menSuitsScroll.setVisibility(View.VISIBLE);

        // Suits tab. Opening it makes the suit overlay draggable and sets the eraser's zoomState
        // to false; closing it reverses both.
        suitsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                borderSeekBar.setVisibility(View.INVISIBLE);
                borderColorScroll.setVisibility(View.INVISIBLE);
                bgColorScroll.setVisibility(View.INVISIBLE);
                copiesLayout.setVisibility(View.INVISIBLE);
                ButtonColorChange();

                if (suitsLayout.getVisibility() == View.VISIBLE) {
                    suitsLayout.setVisibility(View.INVISIBLE);
                    if (eraserView != null)
                        eraserView.zoomState = true;
                    suitImage.setOnTouchListener(null);
                } else {
                    suitsLayout.setVisibility(View.VISIBLE);
                    if (eraserView != null)
                        eraserView.zoomState = false;
                    suitImage.setOnTouchListener(new MultiTouchListener());

                    suitsText.setTextColor(getResources().getColor(R.color.blue_ori));
                }
            }
        });

        // The men's and women's labels switch which list is visible and swap the selected
        // background and text colours between the two labels.
        menSuitsText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                menSuitsScroll.setVisibility(View.VISIBLE);
                womenSuitsScroll.setVisibility(View.INVISIBLE);

                menSuitsText.setBackgroundResource(R.drawable.suits_bg_sel);
                menSuitsText.setTextColor(getResources().getColor(R.color.black));

                womenSuitsText.setBackgroundColor(getResources().getColor(R.color.trans));
                womenSuitsText.setTextColor(getResources().getColor(R.color.white));

            }
        });

        womenSuitsText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                menSuitsScroll.setVisibility(View.INVISIBLE);
                womenSuitsScroll.setVisibility(View.VISIBLE);

                womenSuitsText.setBackgroundResource(R.drawable.suits_bg_sel);
                womenSuitsText.setTextColor(getResources().getColor(R.color.black));

                menSuitsText.setBackgroundColor(getResources().getColor(R.color.trans));
                menSuitsText.setTextColor(getResources().getColor(R.color.white));

            }
        });

        menSuitsCreation();
        womenSuitsCreation();

        // Save shows the dialog, then captures, resizes and writes the image, and opens ShareImage
        // only when the write produced a uri.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                progressDialog.setTitle("Please Wait");
                progressDialog.setMessage("Image saving");
                progressDialog.show();

                // The 250 ms delay lets the dialog appear before the capture, resize and write,
                // which all run on the main thread.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Bitmap bitmap = getScreenShot();
                        // The cast applies before the multiply: a custom width of 413.7 becomes
                        // 413, then 826. The capture is fitted inside twice the custom size and
                        // keeps its aspect ratio.
                        bitmap = resizeImageToNewSize(bitmap, (int) MainUiScreen.custom_width_pixel * 2,
                                (int) MainUiScreen.custom_height_pixel * 2);
                        saveBitmap(bitmap);


                        // ShareImage opens only when saveBitmap recorded a uri. saveBitmap
                        // leaves it null on failure, so this check is the only signal of success.
                        if(savedImageUri != null)
                        {
                            // ShareImage receives the uri as a string under imageToShare-uri.
                            // Before Q it is a file uri, and on Q and later a MediaStore uri.
                            startActivity(new Intent(CutBgSuitCopy.this, ShareImage.class)
                                    .putExtra("imageToShare-uri", savedImageUri.toString()));
                        }

                        progressDialog.dismiss();

                    }
                },250);
            }
        });


        copiesButton = findViewById(R.id.copies_button);
        copiesLayout = findViewById(R.id.copies_layout);
        a7CopiesText = findViewById(R.id.text_A7);
        a6CopiesText = findViewById(R.id.text_A6);
        a5CopiesText = findViewById(R.id.text_A5);
        a4CopiesText = findViewById(R.id.text_A4);
        copiesLayout.setVisibility(View.INVISIBLE);

        // The copies tab listener is attached 2000 ms after onCreate, so taps on that button
        // before then do nothing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                copiesButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        suitsLayout.setVisibility(View.INVISIBLE);
                        if (eraserView != null)
                            eraserView.zoomState = true;
                        borderSeekBar.setVisibility(View.INVISIBLE);
                        borderColorScroll.setVisibility(View.INVISIBLE);
                        bgColorScroll.setVisibility(View.INVISIBLE);

                        ButtonColorChange();

                        if (copiesLayout.getVisibility() == View.VISIBLE) {
                            copiesLayout.setVisibility(View.INVISIBLE);

                        } else {
                            copiesLayout.setVisibility(View.VISIBLE);

                            copiesButton.setColorFilter(getResources().getColor(R.color.blue_ori));
                            copyText.setTextColor(getResources().getColor(R.color.blue_ori));
                        }
                    }

                });

            }
        },2000);


        System.out.println("#### density"+density);
        System.out.println("(int) custom_width_pixel * 2 "+(int) MainUiScreen.custom_width_pixel * 2+" Pixels1 "+pixels1);
        // Only the A4 option stays visible. The other three are gone but keep their listeners.
        a7CopiesText.setVisibility(View.GONE);
        a6CopiesText.setVisibility(View.GONE);
        a5CopiesText.setVisibility(View.GONE);

        // Each copy option captures and resizes like save, then writes temp_img.png into
        // app-private storage and passes the directory path as SingleImage. The file name is
        // fixed, so each capture overwrites the last one. A7 opens TwoImages, A6 FourImage, A5
        // Eight_Images and A4 Twenty_Images.
        a7CopiesText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Bitmap bitmap = getScreenShot();
                bitmap = resizeImageToNewSize(bitmap, (int) MainUiScreen.custom_width_pixel * 2,
                        (int) MainUiScreen.custom_height_pixel * 2);
                String path = saveBitmapToInternal(CutBgSuitCopy.this, bitmap);
                Intent intent = new Intent(CutBgSuitCopy.this, TwoImages.class);
                intent.putExtra("SingleImage", path.toString());
                startActivity(intent);

                copiesLayout.setVisibility(View.INVISIBLE);
                ButtonColorChange();
            }

        });

        a6CopiesText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Bitmap bitmap = getScreenShot();
                bitmap = resizeImageToNewSize(bitmap, (int) MainUiScreen.custom_width_pixel * 2,
                        (int) MainUiScreen.custom_height_pixel * 2);
                String path = saveBitmapToInternal(CutBgSuitCopy.this, bitmap);
                Intent intent = new Intent(CutBgSuitCopy.this, FourImage.class);
                intent.putExtra("SingleImage", path.toString());
                startActivity(intent);

                copiesLayout.setVisibility(View.INVISIBLE);
                ButtonColorChange();
            }

        });

        a5CopiesText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Bitmap bitmap = getScreenShot();
                bitmap = resizeImageToNewSize(bitmap, (int) MainUiScreen.custom_width_pixel * 2,
                        (int) MainUiScreen.custom_height_pixel * 2);
                String path = saveBitmapToInternal(CutBgSuitCopy.this, bitmap);
                Intent intent = new Intent(CutBgSuitCopy.this, Eight_Images.class);
                intent.putExtra("SingleImage", path.toString());
                startActivity(intent);

                copiesLayout.setVisibility(View.INVISIBLE);
                ButtonColorChange();
            }

        });

        a4CopiesText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Bitmap bitmap = getScreenShot();
                bitmap = resizeImageToNewSize(bitmap, (int) MainUiScreen.custom_width_pixel * 2,
                        (int) MainUiScreen.custom_height_pixel * 2);
                String path = saveBitmapToInternal(CutBgSuitCopy.this, bitmap);
                Intent intent = new Intent(CutBgSuitCopy.this, Twenty_Images.class);
                intent.putExtra("SingleImage", path.toString());
                startActivity(intent);

                copiesLayout.setVisibility(View.INVISIBLE);
                ButtonColorChange();
            }

        });

    }

    /**
     * Created in the layout listener and shut down by whichever segmentation callback runs.
     */
    ExecutorService executor ;
    /**
     * Null until a segmentation callback runs, and replaced on reset. Tab and suit listeners
     * null-check it, while the listeners set in LoadDrawingRelated are attached only after it
     * exists.
     */
    EraserClassDirect eraserView;

    // Resize bitmap to fit inside the requested size, keeping the aspect ratio
    public Bitmap resizeImageToNewSize(Bitmap bitmap, int newWidth, int newHeight) {
        // Scales by the smaller of the two ratios, so the result can grow as well as shrink. When
        // the size already matches exactly, the ratio step is skipped and a same-size copy is
        // made. Fractional sizes are truncated, and any exception, including a null bitmap,
        // returns the input unchanged.
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            float finalWidth = newWidth;
            float finalHeight = newHeight;

            if(height != newHeight || width != newWidth) {
                float ratio = Math.min(finalWidth / width, finalHeight / height);
                finalWidth = width * ratio;
                finalHeight = height * ratio;
            }

            return Bitmap.createScaledBitmap(bitmap, (int) finalWidth, (int) finalHeight, true);
        }catch (Exception e)
        {
            e.printStackTrace();
            return bitmap;
        }
    }




    /**
     * Writes the image as a JPEG at quality 100, under Pictures/PassportPhotoMaker through
     * MediaStore on Android Q and later, or as a file in external storage before Q. On either path
     * the resulting uri is left in savedImageUri, which stays null if the save fails.
     */
    public void saveBitmap(Bitmap image) {

        // A random number from 0 to 999 names the file, so names can repeat between saves.
        // savedImageUri is cleared first so a failed save leaves no stale uri.
        Random random = new Random();
        int num = random.nextInt(1000);
        savedImageUri = null;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = this.getApplicationContext().getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "PassportPhotoMaker_" + num + ".jpeg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/PassportPhotoMaker");
                Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                try {
                    // If insert returned null, requireNonNull throws. The outer catch swallows
                    // that, and savedImageUri stays null.
                    FileOutputStream fos = (FileOutputStream) resolver.openOutputStream(Objects.requireNonNull(imageUri));
                    image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    Objects.requireNonNull(fos).close();
                    // The uri is recorded only once the bytes are written.
                    savedImageUri = imageUri;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                if (image != null && !image.isRecycled()) {
                    File path = new File(Environment.getExternalStorageDirectory() + "/PassportPhotoMaker");
                    if (!path.exists()) {
                        path.mkdirs();
                    }
                    File file = new File(path, String.format("%s_%d.jpeg", "PassportPhotoMaker", num));

                    // Before Q, a file with a repeated random name is kept, and the new file gets
                    // a time suffix instead.
                    if (file.exists())
                        file = new File(path, file.getName().replaceFirst("\\.", "_" + System.currentTimeMillis() + "."));
                    // The first dot is the one before the extension, so PassportPhotoMaker_42.jpeg
                    // becomes PassportPhotoMaker_42_ followed by the millis and .jpeg. If that
                    // name also exists, the file is deleted and recreated empty before writing.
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
                        image.compress(Bitmap.CompressFormat.JPEG, 100,
                                fos);
                        fos.close();
                    } catch (final Exception ignored) {
                        // A failed write returns early, leaving savedImageUri null and adding no
                        // MediaStore row.
                        return;
                    }
                    {
                        // Before Q, the gallery row is added by inserting the file's path. The uri
                        // kept for sharing is the file uri, not the uri of the inserted row.
                        ContentValues values = new ContentValues(3);
                        values.put(MediaStore.Images.Media.TITLE, "PassportPhotoMaker");
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                        values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
                        savedImageUri = Uri.fromFile(file.getAbsoluteFile());
                        this.getApplicationContext().getContentResolver().insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                    }

                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fills a new bitmap, sized from sourceBitmap, with whatever colour it is given, so it must
     * run after onCreate has set sourceBitmap.
     */
    public Bitmap whiteBitmap(int color) {
        Bitmap adaptiveBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),
                sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(adaptiveBitmap);
        canvas.drawColor(color);
        return adaptiveBitmap;
    }

    /**
     * Static route into the instance method, used by the copy-option listeners.
     */
    static String saveBitmapToInternal(CutBgSuitCopy context, Bitmap bitmapImage) {
        return context.saveToInternalStorage(bitmapImage);
    }

    /**
     * Writes a PNG to temp_img.png in the app-private PassportPhotoMaker directory, overwriting
     * any earlier file, and returns the directory path, not the file path. Failures are only
     * printed, and the path is returned either way.
     */
    private String saveToInternalStorage(Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("PassportPhotoMaker", Context.MODE_PRIVATE);
        File mypath = new File(directory, "temp_img.png");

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

        return directory.getAbsolutePath();
    }

    /**
     * Builds 41 women's suit buttons in the same way as menSuitsCreation. Index 0 is no_suit, and
     * indices 1 to 40 use women_suit plus the index, e.g. women_suit40.
     */
    public void womenSuitsCreation()
    {

        womenSuitsScroll.removeAllViews();

        suitButtons = new ImageButton[42];
        // Set the layout parameters
        int width = (int) (50 * getResources().getDisplayMetrics().density);  // Convert dp to pixels
        int height = (int) (50 * getResources().getDisplayMetrics().density);

        for (int i = 0; i < 41; i++) {

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            System.out.println("$$$$$$$$ i value "+i);

            layoutParams.gravity = Gravity.CENTER;
            layoutParams.setMargins(5, 5, 5, 5);
            int drawableResId ;
            if(i==0) {
                drawableResId = getResources().getIdentifier("no_suit", "drawable", getPackageName());
            }
            else {
                drawableResId = getResources().getIdentifier("women_suit" + i, "drawable", getPackageName());
            }

            suitButtons[i] = new ImageButton(getApplicationContext());
            suitButtons[i].setLayoutParams(layoutParams);
            suitButtons[i].setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Set the background color of the button
            suitButtons[i].setBackgroundColor(Color.TRANSPARENT);

            // Set the tag so you can keep track of the button
            suitButtons[i].setTag(i);
            suitButtons[i].setImageResource(drawableResId);
            suitButtons[i].setId(i);

            suitButtons[i].setOnClickListener(womenSuitClickListener);
            womenSuitsContainer.addView(suitButtons[i]);

        }

        // Set the container as the content of the scroll view
        womenSuitsScroll.addView(womenSuitsContainer);
    }

    /**
     * Outer layout. Its size after the first layout pass sets the final photo size and the size of
     * every stacked layer.
     */
    RelativeLayout rootLayout;
}
