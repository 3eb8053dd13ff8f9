/*
 * Shows a photo over a coloured background, lets the user move, pinch-scale and rotate it by
 * touch, and passes it to the crop and eraser screens or back to the caller. Each hand-off draws
 * the photo view and, with a suit, the suit layer into bitmaps, writes them as PNGs into one
 * app-private directory and sends that directory's path in the intent. onActivityResult reads the
 * edited photo back from the same directory, then resets the gesture state. Touch handling is
 * split: four gesture detectors update shared fields (scale, angle, centre, alpha), and one touch
 * listener rebuilds the image matrix from those fields on every event. Colour picks go into static
 * fields of MyApplicationClass, so the chosen colour and its button survive to the next creation
 * of this screen.
 */
package com.dalladex.passportphotomaker.activities;

import android.annotation.SuppressLint;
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
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import at.markushi.ui.CircleButton;

import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.gestureclasses.MoveGestureDetector;
import com.dalladex.passportphotomaker.gestureclasses.RotateGestureDetector;
import com.dalladex.passportphotomaker.gestureclasses.ShoveGestureDetector;
import com.dalladex.passportphotomaker.utils.MyApplicationClass;
import com.dalladex.passportphotomaker.utils.StoreData;
import com.volcaniccoder.bottomify.BottomifyNavigationView;
import com.volcaniccoder.bottomify.OnNavigationItemChangeListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Editing screen for one photo. The subject bitmap sits in mainImageView over a coloured
 * backgroundImageView, optionally with a suit layer, and is moved, scaled and rotated by touch.
 * Crop and erase run in other activities. Images pass between them as files in the app's private
 * "PassportPhotoMaker" directory: extras carry that directory's path, and the fixed names
 * temp_img.png and temp_img1.png (temp_img_crop.png for the eraser) select the file.
 */
public class EditActivity extends AppCompatActivity {
    ImageView mainImageView,backgroundImageView,suitImageView;
    CircleButton selectedColorButton;
    ImageButton eraserButton,cropButton,bgColorButton,shareButton;
    HorizontalScrollView colorScrollView;
    TextView cropTextView,eraserTextView,bgColorTextView,saveTextView;
    /**
     * editBitmap is the photo on screen; each capture and each bitmap read back from crop or erase
     * replaces it. suitBitmap follows the same cycle for the suit layer. originalBitmap keeps the
     * first fitted photo from onCreate.
     */
    Bitmap originalBitmap,editBitmap,suitBitmap;
    /**
     * Static, so the flag is shared by every instance and outlives this one. It becomes true after
     * a pinch scale or after an edited image comes back.
     */
    static boolean imageEdited = false;
    /**
     * imageWidth and imageHeight are the current photo's fitted size and drive the centring in the
     * matrix maths. screenWidth and screenHeight are display pixels. suitSelected is the intent
     * extra, where 1 means a suit layer is shown.
     */
    int imageWidth,imageHeight,screenHeight,screenWidth,suitSelected;
    BottomifyNavigationView bottomNav;
    RelativeLayout setImageLayout;
    /**
     * Each delayed task creates a new Handler here first; all of them run on the main thread.
     */
    Handler handler=new Handler();
    ProgressDialog progressDialog;
    /**
     * Display density, used only to turn the 125 dp reserved below the photo into pixels.
     */
    float density;
    /**
     * File and key of the stored subscription flag; getSubscribeValueFromPref returns false when
     * the key is absent.
     */
    public static final String PREF_FILE="Passport_subscribePref";
    public static final String SUBSCRIBE_KEY="subscribePassport";

    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE,MODE_PRIVATE);
    }
    private boolean getSubscribeValueFromPref(){
        return getPreferenceObject().getBoolean(SUBSCRIBE_KEY,false);
    }

    /**
     * These hold directory paths from the intent extras, not file paths; the file name is appended
     * where each file is read.
     */
    String imageUri,suitUri;
    /**
     * Request codes for the eraser (3) and crop (2) screens. onActivityResult accepts each only
     * together with the equal result code, 3 or 2.
     */
    public int Request_Code =3,RequestCode1=2;
    /**
     * Builds the screen in a fixed order: window flags, views, the highlighted colour button,
     * display metrics, the optional suit layer, the photo, view sizes, the first matrix, then the
     * detectors and bottom navigation. Every size and matrix step reads editBitmap's dimensions,
     * so the photo must be loaded before them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_edit);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The static MainUiScreen.mIntersterialAd_showing is set on every creation from the stored
        // subscription flag, true only when that flag is true.
        boolean sub=getSubscribeValueFromPref();
        if (sub){
            MainUiScreen.mIntersterialAd_showing=true;
        }
        else {
            MainUiScreen.mIntersterialAd_showing=false;
        }

        eraserButton = (ImageButton)findViewById(R.id.eraser);
        bgColorButton = (ImageButton)findViewById(R.id.bgcolor);
        cropButton = (ImageButton)findViewById(R.id.crop);
        cropTextView = (TextView)findViewById(R.id.crop_text);
        eraserTextView = (TextView)findViewById(R.id.eraser_text);
        bgColorTextView = (TextView)findViewById(R.id.bgColor_text);
        colorScrollView = (HorizontalScrollView)findViewById(R.id.color_scrollview);
        backgroundImageView = (ImageView)findViewById(R.id.image);
        mainImageView = (ImageView)findViewById(R.id.imageView);
        shareButton = (ImageButton)findViewById(R.id.share);
        saveTextView = (TextView)findViewById(R.id.save_text);
        setImageLayout = (RelativeLayout)findViewById(R.id.set_image);
        suitImageView = (ImageView)findViewById(R.id.suit_image);

        // Restores the highlight of the last chosen colour. The pos-to-button mapping is the
        // inverse of applycolor: 0 is shadow_color9, 1 is shadow_color2, 2 is shadow_color1, 3 to
        // 8 match their own numbers, and 9 to 15 map to shadow_color10 to shadow_color16. pos must
        // be in 0..15; any other value leaves selectedColorButton unset for the next line.
        switch(MyApplicationClass.pos){
            case 0:{
                selectedColorButton = (CircleButton)findViewById(R.id.shadow_color9);
                break;

            }
            case 1:{
                selectedColorButton = (CircleButton)findViewById(R.id.shadow_color2);
                break;

            }

            case 2:{

                selectedColorButton = (CircleButton)findViewById(R.id.shadow_color1);
                break;

            }
            case 3:{

                selectedColorButton = (CircleButton)findViewById(R.id.shadow_color3);
                break;

            }
            case 4:{

                selectedColorButton = (CircleButton)findViewById(R.id.shadow_color4);
                break;

            }
            case 5:{

                selectedColorButton = (CircleButton)findViewById(R.id.shadow_color5);
                break;

            }
            case 6:{

                selectedColorButton = (CircleButton)findViewById(R.id.shadow_color6);
                break;

            }
            case 7:{

                selectedColorButton = (CircleButton)findViewById(R.id.shadow_color7);
                break;
            }
            case 8:{

                selectedColorButton = (CircleButton)findViewById(R.id.shadow_color8);
                break;

            }
            case 9:{

                selectedColorButton = (CircleButton)findViewById(R.id.shadow_color10);
                break;

            }
            case 10:{
                selectedColorButton = (CircleButton)findViewById(R.id.shadow_color11);
                break;

            }
            case 11:{
                selectedColorButton = (CircleButton)findViewById(R.id.shadow_color12);
                break;

            }
            case 12:{
                selectedColorButton = (CircleButton)findViewById(R.id.shadow_color13);
                break;

            }
            case 13:{
                selectedColorButton = (CircleButton)findViewById(R.id.shadow_color14);
                break;

            }
            case 14:{
                selectedColorButton = (CircleButton)findViewById(R.id.shadow_color15);
                break;

            }
            case 15:{
                selectedColorButton = (CircleButton)findViewById(R.id.shadow_color16);
                break;

            }
        }

        selectedColorButton.setBackgroundResource(R.drawable.shape_effect_btn);

        // The photo box used below is screenWidth by screenHeight minus 125 dp. On a 1080x1920
        // screen at density 3 that is 1080 by 1920 - 375 = 1545 pixels.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        density = displayMetrics.density;

        // getExtras must be non-null. Only the value 1 turns the suit layer on; the suit file is
        // then read from the directory given by suit_uri.
        suitSelected = getIntent().getExtras().getInt("suitSelected");
        System.out.println("######### s "+suitSelected);
        if(suitSelected == 1 ){
            suitUri = getIntent().getStringExtra("suit_uri");
            try {

                // temp_img1.png is the name saveToInternalStorage2 writes, so the suit layer
                // passes through the same file each round.
                File f=new File(suitUri, "temp_img1.png");
                suitBitmap = decodeFile(f);
            }
            catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            try {

                // Fits the suit into the same box as the photo. If decoding failed, suitBitmap is
                // null, the resize throws inside this try, and the view receives null.
                suitBitmap = resizeImageToNewSize(suitBitmap,screenWidth,(int)(screenHeight - (125 * density)));
            }catch (Exception e){
            }
            suitImageView.setImageBitmap(suitBitmap);
        }

        imageUri = getIntent().getStringExtra("image_uri");
        try {

            // temp_img.png is also the name saveToInternalStorage writes, so later captures from
            // this screen overwrite the file read here.
            File f=new File(imageUri, "temp_img.png");
            editBitmap = decodeFile(f);
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {

           // Fits the photo into the box while keeping its ratio; see resizeImageToNewSize for a
           // worked case. The second call scales to the bitmap's own width and height. Exceptions
           // here are swallowed, so a missing or undecodable file leaves editBitmap null when
           // getWidth is called below.
           editBitmap = resizeImageToNewSize(editBitmap,screenWidth,(int)(screenHeight - (125 * density)));
            editBitmap = Bitmap.createScaledBitmap(editBitmap, editBitmap.getWidth(), editBitmap.getHeight(), true);
        }catch (Exception e){
        }

        // All later geometry uses these two sizes, so they have to be read after the resize.
        imageWidth = editBitmap.getWidth();
        imageHeight = editBitmap.getHeight();
        System.out.println("Re_w"+imageWidth+"Re_h"+imageHeight);
        // originalBitmap is only logged later, in onActivityResult.
        originalBitmap = editBitmap;
        // The container, photo view and background view all take the bitmap's exact size. The
        // colour then covers just the photo area, and a capture of mainImageView has the photo's
        // dimensions.
        setImageLayout.getLayoutParams().width = editBitmap.getWidth() ;
        setImageLayout.getLayoutParams().height = editBitmap.getHeight();
        mainImageView.getLayoutParams().width =  editBitmap.getWidth() ;
        mainImageView.getLayoutParams().height = editBitmap.getHeight();
        mainImageView.setImageBitmap(editBitmap);

        backgroundImageView.getLayoutParams().width=editBitmap.getWidth();
        backgroundImageView.getLayoutParams().height = editBitmap.getHeight();

        System.out.println("######### color "+ MyApplicationClass.color);
        // parseColor needs a #RRGGBB string; every value this class assigns to
        // MyApplicationClass.color has that form.
        backgroundImageView.setBackgroundColor(Color.parseColor(MyApplicationClass.color));

        // The focus point is where the image centre is drawn; it starts at the bitmap's own
        // centre.
        mFocusX =	imageWidth / 2f;
        mFocusY=	imageHeight / 2f;

        // The listener is attached before the detectors exist. Touch events are delivered on the
        // main thread only after onCreate returns, and by then all four detectors are built.
        mainImageView.setOnTouchListener(mTouchListener1);

        float focusX = mFocusX;
        float focusY = mFocusY;

        // First placement uses the same maths as the touch listener. With mScaleFactor at 1,
        // scaleFocusX equals focusX, so newX and newY are 0: for a width of 1030, 515 - 515 = 0,
        // and the image starts at the view's top-left. The screen-centre fallback below applies
        // only when newX is negative or beyond screenWidth.
        float scaleFocusX = imageWidth * mScaleFactor / 2f;
        float scaleFocusY = imageHeight * mScaleFactor / 2f;

        mMatrix.postScale(mScaleFactor, mScaleFactor);

        float newX = focusX - scaleFocusX;
        float newY = focusY - scaleFocusY;
        System.out.println(" newX "+newX+ " newY "+newY);

        if(newX < 0 || newX > screenWidth){
            newX	=  screenWidth / 2f;
            newY	=	screenHeight / 2f;
            mFocusX = newX;
            mFocusY	= newY;
        }

        mMatrix.postTranslate(newX, newY);

        mainImageView.setImageMatrix(mMatrix);

        // Each listener only updates the shared gesture fields; mTouchListener1 turns those fields
        // into the matrix.
        mScaleDetector = new ScaleGestureDetector(getApplicationContext(), new ScaleListener());
        mMoveDetector = new MoveGestureDetector(getApplicationContext(), new MoveListener());
        mRotateDetector = new RotateGestureDetector(getApplicationContext(), new RotateListener());
        mShoveDetector = new ShoveGestureDetector(getApplicationContext(), new ShoveListener());

        // A separate detector for touches that reach the activity itself rather than the photo
        // view.
        zoomMatrix= new Matrix();
        zoomDetector=new ScaleGestureDetector(this,new ScaleLitener());

        bottomNav = (BottomifyNavigationView) findViewById(R.id.bottomify_nav);
        // Positions: 0 crop, 1 erase, 2 background colour strip, 3 save. Positions 0, 1 and 3
        // repeat the work of cropImage, Eraseimage and saveimage without tinting the tool buttons,
        // and each clears the navigation selection when done.
        bottomNav.setOnNavigationItemChangedListener(new OnNavigationItemChangeListener() {
            @Override
            public void onNavigationItemChanged(BottomifyNavigationView.NavigationItem navigationItem) {
                if (navigationItem.getPosition() == 0){

                    // The dialog is shown first and the work runs 1000 ms later through the
                    // Handler. The capture, the PNG writes and the launch all happen inside that
                    // one main-thread runnable.
                    progressDialog=ProgressDialog.show(EditActivity.this,"Please Wait","Image is processing");
                    colorScrollView.setVisibility(View.INVISIBLE);
                    handler=new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(suitSelected == 1){
                                // With a suit, both layers are captured and written: the photo to
                                // temp_img.png and the suit to temp_img1.png in the same
                                // directory. The crop screen receives that directory twice, under
                                // two extras.
                                editBitmap = getScreenShot();
                                suitBitmap = getScreenShot1();
                                String item_boy_background = saveToInternalStorage(editBitmap);
                                String suit_image_uri = saveToInternalStorage2(suitBitmap);
                                // The current pinch scale reaches the next screen through the
                                // static StoreData.factor, not through the intent.
                                StoreData.factor = mScaleFactor;
                                // When the app is no longer in the foreground the crop screen is
                                // not opened. The files are still written, and the selection and
                                // dialog are still cleared.
                                if(!isApplicationSentToBackground(EditActivity.this)){
                                    Intent r= new Intent(EditActivity.this,CropView.class);
                                    r.putExtra("image_Uri_Crop",item_boy_background.toString());
                                    r.putExtra("suit_image_uri", suit_image_uri.toString());
                                    r.putExtra("suitSelected",suitSelected);
                                    startActivityForResult(r, RequestCode1);
                                }

                            }
                            else{
                                String item_boy_background = saveToInternalStorage(editBitmap);
                                StoreData.factor = mScaleFactor;
                                if(!isApplicationSentToBackground(EditActivity.this)){
                                    Intent r= new Intent(EditActivity.this,CropView.class);
                                    r.putExtra("image_Uri_Crop",item_boy_background.toString());
                                    r.putExtra("suitSelected",suitSelected);
                                    startActivityForResult(r, RequestCode1);
                                }
                            }

                            bottomNav.clearSelection();
                            progressDialog.dismiss();
                        }
                    },1000);
                }

                if(navigationItem.getPosition()==1){
                    progressDialog = ProgressDialog.show(EditActivity.this,"Please Wait","Image is processing");
                    colorScrollView.setVisibility(View.INVISIBLE);
                    handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(suitSelected == 1){
                                editBitmap = getScreenShot();
                                suitBitmap = getScreenShot1();
                                String item_boy_background = saveToInternalStorage(editBitmap);
                                // The eraser reads temp_img_crop.png, so the fresh capture is
                                // renamed right after it is written. The boolean returned by
                                // renameTo is not checked.
                                new File(item_boy_background, "temp_img.png").renameTo(new File(item_boy_background, "temp_img_crop.png"));
                                String suit_image_uri = saveToInternalStorage2(suitBitmap);
                                StoreData.factor = mScaleFactor;
                                if(!isApplicationSentToBackground(EditActivity.this)){
                                    Intent r= new Intent(EditActivity.this,Eraser.class);
                                    r.putExtra("from","manualErase");
                                    r.putExtra("image_Uri_Erase",item_boy_background.toString());
                                    r.putExtra("suit_image_uri", suit_image_uri.toString());
                                    r.putExtra("suitSelected",suitSelected);
                                    startActivityForResult(r, Request_Code);
                                }

                            }
                            else{
                                String item_boy_background = saveToInternalStorage(editBitmap);
                                new File(item_boy_background, "temp_img.png").renameTo(new File(item_boy_background, "temp_img_crop.png"));
                                StoreData.factor = mScaleFactor;
                                if(!isApplicationSentToBackground(EditActivity.this)){
                                    Intent r= new Intent(EditActivity.this,Eraser.class);
                                    r.putExtra("from","manualErase");
                                    r.putExtra("image_Uri_Erase",item_boy_background.toString());
                                    r.putExtra("suitSelected",suitSelected);
                                    startActivityForResult(r, Request_Code);
                                }
                            }

                            bottomNav.clearSelection();
                            progressDialog.dismiss();
                        }
                    },1000);

                }

                if(navigationItem.getPosition()==2){

                    backgroundImageView.setVisibility(View.VISIBLE);
                    // The strip toggles. Showing it also makes the background visible, pads a
                    // suit-less photo by 5 px on each side and applies the colour. Hiding it
                    // clears the navigation selection 300 ms later.
                    if(colorScrollView.getVisibility()==View.INVISIBLE){
                        colorScrollView.setVisibility(View.VISIBLE);
                        if(suitSelected == 0)
                            mainImageView.setPadding(5,5,5,5);
                        // isFirstTime stays true until applycolor runs. Until the user picks a
                        // colour, opening the strip applies #2196F3, the colour tied to pos 0.
                        if(MyApplicationClass.isFirstTime){
                            MyApplicationClass.color = "#2196F3";
                        }
                        backgroundImageView.setBackgroundColor(Color.parseColor(MyApplicationClass.color));
                    }
                    else {
                        handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bottomNav.clearSelection();
                            }
                        },300);
                        colorScrollView.setVisibility(View.INVISIBLE);
                    }

                }

                if(navigationItem.getPosition()==3){
                    progressDialog = ProgressDialog.show(EditActivity.this,"Please Wait","Image is processing");
                    colorScrollView.setVisibility(View.INVISIBLE);
                    handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Save captures only mainImageView. The background colour lives in a
                            // separate view, so the caller receives it as the bg_color extra
                            // instead.
                            Bitmap finalBitmap = getScreenShot();
                            String url_item_background = saveToInternalStorage(finalBitmap);
                            if(!isApplicationSentToBackground(EditActivity.this)){
                                Intent intent = new Intent();
                                intent.putExtra("image_Uri",url_item_background.toString());
                                intent.putExtra("bg_color",MyApplicationClass.color);
                                // Result code 5. image_Uri holds the directory containing
                                // temp_img.png, and the activity finishes only while it is in the
                                // foreground.
                                setResult(5, intent);
                                finish();
                            }

                            bottomNav.clearSelection();
                            progressDialog.dismiss();
                        }
                    },1000);

                }

            }
        });
    }

    /**
     * Handles two returns: request 3 with result 3 from the eraser, and request 2 with result 2
     * from crop; any other pair is ignored. In both handled cases data must be non-null and carry
     * image_Uri.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode==Request_Code){
            if(resultCode==3){
                // Clears the tool-button highlight before the returned photo is loaded.
                changeButtonColor();
                // This local shadows the field imageUri. The returned directory must contain
                // temp_img_crop.png, the file the eraser reads and writes.
                String imageUri = data.getStringExtra("image_Uri");

                try
                {

                    File f=new File(imageUri, "temp_img_crop.png");
                    editBitmap = decodeFile(f);
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
                try {

                    editBitmap = resizeImageToNewSize(editBitmap,screenWidth,(int)(screenHeight - (125 * density)));
                    editBitmap = Bitmap.createScaledBitmap(editBitmap, editBitmap.getWidth(), editBitmap.getHeight(), true);
                }catch (Exception e){
                }

                System.out.println("$$$$$$$$$$$$$$ width "+editBitmap.getWidth()+"$$$$$$$$$$$$$$ height "+editBitmap.getHeight());
                System.out.println("$$$$$$$$$$$$$$ t_width "+originalBitmap.getWidth()+"$$$$$$$$$$$$$$ t_height "+originalBitmap.getHeight());

                // All gesture state is reset. The returned bitmap therefore starts at scale 1,
                // unrotated, at the view's top-left, the same placement onCreate computes, and the
                // previous scale and angle are not applied again. Alpha returns to fully opaque.
                mMatrix = new Matrix();
                mScaleFactor = 1f;
                mRotationDegrees = 0f;
                mFocusX= 0f;
                mFocusY 	= 0f ;
                mAlpha=255;

                // Width and height are read again because the returned image can differ in size,
                // and the touch listener centres the image using them.
                imageWidth = editBitmap.getWidth() ;
                imageHeight = editBitmap.getHeight() ;
                float focusX = imageWidth / 2f;
                float focusY = imageHeight / 2f;
                mFocusX = focusX;
                mFocusY	= focusY;

                float scaleFocusX = imageWidth * mScaleFactor / 2f;
                float scaleFocusY = imageHeight * mScaleFactor / 2f;

                mMatrix.postScale(mScaleFactor, mScaleFactor);

                float newX = focusX - scaleFocusX;
                float newY = focusY - scaleFocusY;
                System.out.println(" newX "+newX+ " newY "+newY);

                if(newX < 0 || newX > screenWidth){
                    newX	=  screenWidth / 2f;
                    newY	=	screenHeight / 2f;
                    mFocusX = newX;
                    mFocusY	= newY;
                }

                mMatrix.postTranslate(newX, newY);

                mainImageView.setImageMatrix(mMatrix);
                mainImageView.setImageBitmap(editBitmap);
                // Marks the photo as edited in the shared static flag.
                imageEdited=true;
            }
        }
        else if (requestCode==RequestCode1){
            // Same reload as the eraser branch, except the crop screen's photo is read from
            // temp_img.png.
            if(resultCode==2){
                changeButtonColor();
                String imageUri = data.getStringExtra("image_Uri");

                try
                {
                    File f=new File(imageUri, "temp_img.png");
                    editBitmap = decodeFile(f);
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
                try {

                    editBitmap = resizeImageToNewSize(editBitmap,screenWidth,(int)(screenHeight - (125 * density)));
                    editBitmap = Bitmap.createScaledBitmap(editBitmap, editBitmap.getWidth(), editBitmap.getHeight(), true);
                }catch (Exception e){

                }

                // Same reset and placement as in the eraser branch above.
                mMatrix = new Matrix();
                mScaleFactor = 1f;
                mRotationDegrees = 0f;
                mFocusX= 0f;
                mFocusY 	= 0f ;
                mAlpha=255;

                imageWidth = editBitmap.getWidth() ;
                imageHeight = editBitmap.getHeight() ;
                float focusX = imageWidth / 2f;
                float focusY = imageHeight / 2f;
                mFocusX = focusX;
                mFocusY	= focusY;

                float scaleFocusX = imageWidth * mScaleFactor / 2f;
                float scaleFocusY = imageHeight * mScaleFactor / 2f;

                mMatrix.postScale(mScaleFactor, mScaleFactor);

                float newX = focusX - scaleFocusX;
                float newY = focusY - scaleFocusY;
                System.out.println(" newX "+newX+ " newY "+newY);

                if(newX < 0 || newX > screenWidth){
                    newX	=  screenWidth / 2f;
                    newY	=	screenHeight / 2f;
                    mFocusX = newX;
                    mFocusY	= newY;
                }

                mMatrix.postTranslate(newX, newY);

                mainImageView.setImageMatrix(mMatrix);
                mainImageView.setImageBitmap(editBitmap);
                imageEdited = true;
            }
        }

    }




    /**
     * Handles a tap on a colour button. Each known id stores the hex colour and its pos index in
     * MyApplicationClass, then clears the old button's highlight with a transparent background and
     * highlights the tapped one. An unknown id changes only isFirstTime, and the current colour is
     * applied again below.
     */
    public void applycolor(View view){
        // Once a colour has been picked, the strip no longer forces the default #2196F3 when
        // opened.
        MyApplicationClass.isFirstTime = false;
        switch (view.getId()){
            case R.id.shadow_color1:{
                MyApplicationClass.color = "#ffffff";
                MyApplicationClass.pos=2;
                // Colour 0 is fully transparent, which removes the selection shape from the
                // previously highlighted button.
                selectedColorButton.setBackgroundColor(0);
                selectedColorButton=(CircleButton)findViewById(R.id.shadow_color1);
                selectedColorButton.setBackgroundResource(R.drawable.shape_effect_btn);
                break;
            }

            case R.id.shadow_color2:{
                MyApplicationClass.color = "#000000";
                MyApplicationClass.pos=1;
                selectedColorButton.setBackgroundColor(0);
                selectedColorButton=(CircleButton)findViewById(R.id.shadow_color2);
                selectedColorButton.setBackgroundResource(R.drawable.shape_effect_btn);
                break;
            }
            case R.id.shadow_color3:{
                MyApplicationClass.color = "#00C853";
                MyApplicationClass.pos=3;
                selectedColorButton.setBackgroundColor(0);
                selectedColorButton=(CircleButton)findViewById(R.id.shadow_color3);
                selectedColorButton.setBackgroundResource(R.drawable.shape_effect_btn);
                break;
            }
            case R.id.shadow_color4:{
                MyApplicationClass.color = "#d50000";
                MyApplicationClass.pos=4;
                selectedColorButton.setBackgroundColor(0);
                selectedColorButton=(CircleButton)findViewById(R.id.shadow_color4);
                selectedColorButton.setBackgroundResource(R.drawable.shape_effect_btn);
                break;
            }
            case R.id.shadow_color5:{
                MyApplicationClass.color = "#2962FF";
                MyApplicationClass.pos=5;
                selectedColorButton.setBackgroundColor(0);
                selectedColorButton=(CircleButton)findViewById(R.id.shadow_color5);
                selectedColorButton.setBackgroundResource(R.drawable.shape_effect_btn);
                break;
            }
            case R.id.shadow_color6:{
                MyApplicationClass.color = "#9C27B0";
                MyApplicationClass.pos=6;
                selectedColorButton.setBackgroundColor(0);
                selectedColorButton=(CircleButton)findViewById(R.id.shadow_color6);
                selectedColorButton.setBackgroundResource(R.drawable.shape_effect_btn);
                break;
            }
            case R.id.shadow_color7:{
                MyApplicationClass.color = "#D500F9";
                MyApplicationClass.pos=7;
                selectedColorButton.setBackgroundColor(0);
                selectedColorButton=(CircleButton)findViewById(R.id.shadow_color7);
                selectedColorButton.setBackgroundResource(R.drawable.shape_effect_btn);
                break;
            }
            case R.id.shadow_color8:{
                MyApplicationClass.color = "#3F51B5";
                MyApplicationClass.pos=8;
                selectedColorButton.setBackgroundColor(0);
                selectedColorButton=(CircleButton)findViewById(R.id.shadow_color8);
                selectedColorButton.setBackgroundResource(R.drawable.shape_effect_btn);
                break;
            }
            case R.id.shadow_color9:{
                MyApplicationClass.color = "#2196F3";
                MyApplicationClass.pos=0;
                selectedColorButton.setBackgroundColor(0);
                selectedColorButton=(CircleButton)findViewById(R.id.shadow_color9);
                selectedColorButton.setBackgroundResource(R.drawable.shape_effect_btn);
                break;
            }

            case R.id.shadow_color10:{
                MyApplicationClass.color = "#f44336";
                MyApplicationClass.pos=9;
                selectedColorButton.setBackgroundColor(0);
                selectedColorButton=(CircleButton)findViewById(R.id.shadow_color10);
                selectedColorButton.setBackgroundResource(R.drawable.shape_effect_btn);
                break;
            }
            case R.id.shadow_color11:{
                MyApplicationClass.color = "#9E9E9E";
                MyApplicationClass.pos=10;
                selectedColorButton.setBackgroundColor(0);
                selectedColorButton=(CircleButton)findViewById(R.id.shadow_color11);
                selectedColorButton.setBackgroundResource(R.drawable.shape_effect_btn);
                break;
            }
            case R.id.shadow_color12:{
                MyApplicationClass.color = "#009688";
                MyApplicationClass.pos=11;
                selectedColorButton.setBackgroundColor(0);
                selectedColorButton=(CircleButton)findViewById(R.id.shadow_color12);
                selectedColorButton.setBackgroundResource(R.drawable.shape_effect_btn);
                break;
            }
            case R.id.shadow_color13:{
                MyApplicationClass.color = "#00E5FF";
                MyApplicationClass.pos=12;
                selectedColorButton.setBackgroundColor(0);
                selectedColorButton=(CircleButton)findViewById(R.id.shadow_color13);
                selectedColorButton.setBackgroundResource(R.drawable.shape_effect_btn);
                break;
            }
            case R.id.shadow_color14:{
                MyApplicationClass.color = "#DD2C00";
                MyApplicationClass.pos=13;
                selectedColorButton.setBackgroundColor(0);
                selectedColorButton=(CircleButton)findViewById(R.id.shadow_color14);
                selectedColorButton.setBackgroundResource(R.drawable.shape_effect_btn);
                break;
            }

            case R.id.shadow_color15:{
                MyApplicationClass.color = "#CDDC39";
                MyApplicationClass.pos=14;
                selectedColorButton.setBackgroundColor(0);
                selectedColorButton=(CircleButton)findViewById(R.id.shadow_color15);
                selectedColorButton.setBackgroundResource(R.drawable.shape_effect_btn);
                break;
            }
            case R.id.shadow_color16:{
                MyApplicationClass.color = "#FFEB3B";
                MyApplicationClass.pos=15;
                selectedColorButton.setBackgroundColor(0);
                selectedColorButton=(CircleButton)findViewById(R.id.shadow_color16);
                selectedColorButton.setBackgroundResource(R.drawable.shape_effect_btn);
                break;
            }
        }

        // Applies whichever colour is now stored, so the background always matches
        // MyApplicationClass.color after a tap.
        backgroundImageView.setBackgroundColor(Color.parseColor(MyApplicationClass.color));

    }

    /**
     * Resets the crop, eraser and background tool buttons and their labels to defalut_color with a
     * multiply filter. The share button and its label are not touched here.
     */
    public void changeButtonColor(){
        cropButton.setColorFilter(getResources().getColor(R.color.defalut_color),PorterDuff.Mode.MULTIPLY);
        eraserButton.setColorFilter(getResources().getColor(R.color.defalut_color),PorterDuff.Mode.MULTIPLY);
        bgColorButton.setColorFilter(getResources().getColor(R.color.defalut_color),PorterDuff.Mode.MULTIPLY);

        cropTextView.setTextColor(getResources().getColor(R.color.defalut_color));
        eraserTextView.setTextColor(getResources().getColor(R.color.defalut_color));
        bgColorTextView.setTextColor(getResources().getColor(R.color.defalut_color));
        
    }

    /**
     * Handles a tap on the eraser tool. It tints the eraser button, waits 1000 ms, then captures,
     * writes, renames and opens Eraser the same way as navigation position 1. Afterwards the
     * eraser button and label turn white, whether or not the eraser screen was opened.
     */
    public void Eraseimage(View view){
        progressDialog = ProgressDialog.show(this,"Please Wait","Image is processing");
        changeButtonColor();
        eraserButton.setColorFilter(getResources().getColor(R.color.selected_color),PorterDuff.Mode.MULTIPLY);
        eraserTextView.setTextColor(getResources().getColor(R.color.selected_color));
        colorScrollView.setVisibility(View.INVISIBLE);
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(suitSelected == 1){
                    editBitmap = getScreenShot();
                    suitBitmap = getScreenShot1();
                    String item_boy_background = saveToInternalStorage(editBitmap);
                    // The eraser expects temp_img_crop.png, so the capture just written as
                    // temp_img.png is renamed.
                    new File(item_boy_background, "temp_img.png").renameTo(new File(item_boy_background, "temp_img_crop.png"));
                    String suit_image_uri = saveToInternalStorage2(suitBitmap);
                    StoreData.factor = mScaleFactor;
                    if(!isApplicationSentToBackground(EditActivity.this)){
                        Intent r= new Intent(EditActivity.this,Eraser.class);
                        r.putExtra("from","manualErase");
                        r.putExtra("image_Uri_Erase",item_boy_background.toString());
                        r.putExtra("suit_image_uri", suit_image_uri.toString());
                        r.putExtra("suitSelected",suitSelected);
                        startActivityForResult(r, Request_Code);
                    }

                }
                else{
                    String item_boy_background = saveToInternalStorage(editBitmap);
                    new File(item_boy_background, "temp_img.png").renameTo(new File(item_boy_background, "temp_img_crop.png"));
                    StoreData.factor = mScaleFactor;
                    if(!isApplicationSentToBackground(EditActivity.this)){
                        Intent r= new Intent(EditActivity.this,Eraser.class);
                        r.putExtra("from","manualErase");
                        r.putExtra("image_Uri_Erase",item_boy_background.toString());
                        r.putExtra("suitSelected",suitSelected);
                        startActivityForResult(r, Request_Code);
                    }

                }

                eraserButton.setColorFilter(Color.WHITE,PorterDuff.Mode.MULTIPLY);
                eraserTextView.setTextColor(Color.WHITE);
                progressDialog.dismiss();
            }
        },1000);


    }

    /**
     * Handles a tap on the crop tool. It tints the crop button, waits 1000 ms, then captures,
     * writes and opens CropView the same way as navigation position 0. The crop button and label
     * turn white afterwards in every case.
     */
    public void cropImage(View view){
        progressDialog = ProgressDialog.show(this,"Please Wait","Image is processing");
        changeButtonColor();
        cropButton.setColorFilter(getResources().getColor(R.color.selected_color),PorterDuff.Mode.MULTIPLY);
        cropTextView.setTextColor(getResources().getColor(R.color.selected_color));
        colorScrollView.setVisibility(View.INVISIBLE);
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(suitSelected == 1){
                    editBitmap = getScreenShot();
                    suitBitmap = getScreenShot1();
                    String item_boy_background = saveToInternalStorage(editBitmap);
                    String suit_image_uri = saveToInternalStorage2(suitBitmap);
                    StoreData.factor = mScaleFactor;
                    if(!isApplicationSentToBackground(EditActivity.this)){
                        Intent r= new Intent(EditActivity.this,CropView.class);
                        r.putExtra("image_Uri_Crop",item_boy_background.toString());
                        r.putExtra("suit_image_uri", suit_image_uri.toString());
                        r.putExtra("suitSelected",suitSelected);
                        startActivityForResult(r, RequestCode1);
                    }

                }
                else{
                    String item_boy_background = saveToInternalStorage(editBitmap);
                    StoreData.factor = mScaleFactor;
                    if(!isApplicationSentToBackground(EditActivity.this)){
                        Intent r= new Intent(EditActivity.this,CropView.class);
                        r.putExtra("image_Uri_Crop",item_boy_background.toString());
                        r.putExtra("suitSelected",suitSelected);
                        startActivityForResult(r, RequestCode1);
                    }

                }

                cropButton.setColorFilter(Color.WHITE,PorterDuff.Mode.MULTIPLY);
                cropTextView.setTextColor(Color.WHITE);
                progressDialog.dismiss();
            }
        },1000);
    }

    /**
     * Toggles the colour strip like navigation position 2, and also tints the background button
     * while the strip is shown. Every call resets the tool buttons first, so hiding the strip
     * leaves all of them in the default colour.
     */
    public void apply_BGColor(View view){

        changeButtonColor();
        backgroundImageView.setVisibility(View.VISIBLE);
        if(colorScrollView.getVisibility()==View.INVISIBLE){
            colorScrollView.setVisibility(View.VISIBLE);
            bgColorButton.setColorFilter(getResources().getColor(R.color.selected_color),PorterDuff.Mode.MULTIPLY);
            bgColorTextView.setTextColor(getResources().getColor(R.color.selected_color));
            if(suitSelected == 0)
                mainImageView.setPadding(5,5,5,5);

            if(MyApplicationClass.isFirstTime)
                MyApplicationClass.color = "#2196F3";
            backgroundImageView.setBackgroundColor(Color.parseColor(MyApplicationClass.color));
        }
        else {
            colorScrollView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Handles a tap on save. After 1000 ms it captures the photo view, writes temp_img.png and
     * returns it to the caller with result code 5 and the colour string. The share button stays
     * tinted during the wait and turns white afterwards.
     */
    public void saveimage(View view){
        progressDialog = ProgressDialog.show(this,"Please Wait","Image is processing");
        changeButtonColor();
        shareButton.setColorFilter(getResources().getColor(R.color.selected_color),PorterDuff.Mode.MULTIPLY);
        saveTextView.setTextColor(getResources().getColor(R.color.selected_color));
        colorScrollView.setVisibility(View.INVISIBLE);
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Bitmap finalBitmap = getScreenShot();
                String url_item_background = saveToInternalStorage(finalBitmap);
                if(!isApplicationSentToBackground(EditActivity.this)){
                    Intent intent = new Intent();
                    intent.putExtra("image_Uri",url_item_background.toString());
                    intent.putExtra("bg_color",MyApplicationClass.color);
                    setResult(5, intent);
                    finish();
                }

                shareButton.setColorFilter(Color.WHITE,PorterDuff.Mode.MULTIPLY);
                saveTextView.setTextColor(Color.WHITE);
                progressDialog.dismiss();
            }
        },1000);


    }


    /**
     * Used only by onTouchEvent and ScaleLitener, separate from the gesture matrix mMatrix.
     */
    Matrix zoomMatrix;
    ScaleGestureDetector zoomDetector;

    /**
     * Touches the photo view does not consume arrive here. All of them go to zoomDetector, and
     * returning true marks them as handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        zoomDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Each scale step sets zoomMatrix to a fresh scale, with that step's factor held between 0.1
     * and 0.5, and shows it on mainImageView. It neither reads nor changes mMatrix or
     * mScaleFactor.
     */
    public class ScaleLitener extends ScaleGestureDetector.SimpleOnScaleGestureListener{
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float factor=Math.max(0.1f, Math.min(detector.getScaleFactor(), 0.5f));
            zoomMatrix.setScale(factor,factor);
            mainImageView.setImageMatrix(zoomMatrix);
            return true;
        }
    }




    /**
     * Gesture state shared by the four listeners, the touch listener and the resets in onCreate
     * and onActivityResult. mScaleFactor and mRotationDegrees are cumulative. mFocusX and mFocusY
     * give where the image centre is drawn, in view pixels, and mAlpha is image alpha from 0 to
     * 255. Field initialisers run when the activity is constructed, so mMatrix already exists when
     * onCreate uses it.
     */
    private Matrix mMatrix =  new Matrix();
    private float mScaleFactor = 1.f;
    private float mRotationDegrees = 0.f;
    private float mFocusX = 0.f;
    private float mFocusY = 0.f;
    private int mAlpha=255;

    /**
     * Created in onCreate and fed only by mTouchListener1.
     */
    private ScaleGestureDetector mScaleDetector;
    private MoveGestureDetector mMoveDetector;
    private RotateGestureDetector mRotateDetector;
    private ShoveGestureDetector mShoveDetector;


    /**
     * Passes each event to all four detectors, whose listeners update the shared fields, then
     * rebuilds mMatrix from zero. The steps are: scale, rotate about the scaled image's centre,
     * then move that centre to (mFocusX, mFocusY).
     */
    public View.OnTouchListener mTouchListener1 = new View.OnTouchListener() {

        @SuppressLint("LongLogTag")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The detectors run first, so the matrix built below already reflects this event.
            mScaleDetector.onTouchEvent(event);
            mMoveDetector.onTouchEvent(event);
            mRotateDetector.onTouchEvent(event);
            mShoveDetector.onTouchEvent(event);

            // Centre of the image after scaling. Example: a 1000x1500 image at scale 0.5 gives
            // (250, 375); with the focus at (540, 800) the translate below is (290, 425), which
            // puts the centre on the focus.
            float scaleFocusX = imageWidth * mScaleFactor / 2f;
            float scaleFocusY = imageHeight * mScaleFactor/ 2f;

            // Resetting instead of concatenating makes each event set the full transform from the
            // stored values, so rounding does not build up across events.
            mMatrix.reset();
            mMatrix.postScale(mScaleFactor, mScaleFactor);

            //center the image rotation around its center.
            mMatrix.postRotate(mRotationDegrees, scaleFocusX, scaleFocusY);

            //move the object being dragged
            mMatrix.postTranslate (mFocusX - scaleFocusX, mFocusY - scaleFocusY) ;
            // The cast requires v to be an ImageView; onCreate attaches this listener only to
            // mainImageView.
            ImageView view = (ImageView) v;
            view.setImageMatrix(mMatrix);
            // The int setAlpha of ImageView sets the image's alpha on the 0 to 255 scale held in
            // mAlpha.
            view.setAlpha(mAlpha);

            // Returning true consumes the down event, so the view keeps receiving the move and up
            // events the detectors need.
            return true;

        }
    };


    /**
     * Multiplies the running scale by each step's factor and keeps it in 0.1..10. For example,
     * 0.12 times 0.5 gives 0.06, which is raised to 0.1.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mScaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));
            imageEdited=true;
            return true;
        }
    }

    /**
     * Adds the focus movement since the previous event to the image centre, then clamps that
     * centre.
     */
    private class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            PointF d = detector.getFocusDelta();
            mFocusX += d.x;
            mFocusY += d.y;
            System.out.println("################# mFocusX "+mFocusX);
            System.out.println("################# mFocusY "+mFocusY);

            // Limits in pixels: X runs from -10 to screenWidth - 50, and Y from -10 to
            // screenHeight - 350. Example: a 1080x1920 screen gives X up to 1030 and Y up to 1570.
            // X and Y are checked separately, so each event enforces the limits of both axes.
            if(mFocusX <= -10){
                mFocusX = -10;
            }else if(mFocusX >= screenWidth - 50){
                mFocusX = screenWidth - 50;
            }
            if(mFocusY <= -10){
                mFocusY = -10;
            }else if(mFocusY  > screenHeight - 350){
                mFocusY = screenHeight - 350;
            }

            return true;
        }
    }





    /**
     * The detector's delta is subtracted, so the stored angle runs opposite in sign to the
     * reported delta; the touch listener passes it to postRotate.
     */
    private class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            mRotationDegrees -= detector.getRotationDegreesDelta();
            return true;
        }
    }


    private class ShoveListener extends ShoveGestureDetector.SimpleOnShoveGestureListener {
        @Override
        public boolean onShove(ShoveGestureDetector detector) {
            mAlpha +=  detector.getShovePixelsDelta();
            //restrict the value of alpha to 255 (completely opaque)
            if(mAlpha > 255 )
                mAlpha = 255 ;
                //restrict the alpha to 0 (completely transparent)
            else if(mAlpha <  0)
                mAlpha = 0 ;
            mAlpha = 255;
            return true;
        }
    }


    /**
     * Draws mainImageView at its measured size onto a new ARGB_8888 bitmap, so the current matrix
     * is baked into the pixels and uncovered areas stay transparent. The view's background is made
     * transparent first and stays that way. Any exception, such as a zero measured width or height
     * that createBitmap rejects, is logged and the result is null.
     */
    public Bitmap getScreenShot() {
        Bitmap bitmap = null;
        try {
            View view = (ImageView) findViewById(R.id.imageView);
            view.setBackgroundColor(0);
            bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                    view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
        } catch (Exception e) {
            Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
        }
        return bitmap;
    }
    /**
     * Same capture, applied to the suit_layout view.
     */
    public Bitmap getScreenShot1() {
        Bitmap bitmap = null;
        try {
            View view = (RelativeLayout) findViewById(R.id.suit_layout);
            view.setBackgroundColor(0);
            bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                    view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
        } catch (Exception e) {
            Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
        }
        return bitmap;
    }

    /**
     * Same capture, applied to the zoom_layout view.
     */
    public Bitmap getfullScreenShot() {
        Bitmap bitmap = null;
        try {
            View view = (RelativeLayout) findViewById(R.id.zoom_layout);
            view.setBackgroundColor(0);
            bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                     view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
        } catch (Exception e) {
            Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
        }
        return bitmap;
    }


    /**
     * Scales image to fit inside new_width by new_height while keeping its aspect ratio, using the
     * smaller of the two axis ratios; it can enlarge as well as shrink. Example: 2000x3000 into
     * 1080x1545 gives 0.54 and 0.515, so 0.515 wins and the result is 1030x1545. A 500x500 image
     * in the same box scales by 2.16 to 1080x1080. A null image throws.
     */
    public Bitmap resizeImageToNewSize(Bitmap image, int new_width, int new_height) {
        int w = image.getWidth();
        int h = image.getHeight();
        float bm_width = new_width;
        float bm_height = new_height;
        // When the size already matches, the scale step is skipped and the bitmap is recreated at
        // the same size.
        if(h != new_height || w != new_width)
        {
            // fit into the new size while keeping the aspect ratio
            float scale = bm_width / w;
            float heightScale = bm_height / h;
            // On a tie heightScale is used, which gives the same result.
            if(!(scale < heightScale)){
                scale = heightScale;
            }

            bm_height = h * scale;
            bm_width = w * scale;
        }
        // The float sizes are truncated to int, so a result can come out one pixel short of the
        // box.
        return Bitmap.createScaledBitmap(image, (int)bm_width, (int)bm_height, true);
    }

    /**
     * Throws FileNotFoundException if the file cannot be opened. A file that opens but does not
     * decode yields null from decodeStream. The stream is closed in both cases, and a failed close
     * is only printed.
     */
    private Bitmap decodeFile(File f) throws FileNotFoundException {
        FileInputStream fis = new FileInputStream(f);
        try {
            return BitmapFactory.decodeStream(fis);
        } finally {
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes bmp as PNG to temp_img.png in the app-private PassportPhotoMaker directory, replacing
     * any earlier file. It returns the directory's absolute path, not the file's, so each reader
     * adds the file name itself. Write errors are only printed.
     */
    private String saveToInternalStorage(Bitmap bmp){
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        // getDir creates the directory if it does not exist.
        File directory = cw.getDir("PassportPhotoMaker",  MODE_PRIVATE);
        // Every photo capture goes to this one name, so the crop, eraser and caller paths all
        // share, and overwrite, the same file.
        File imageFile = new File(directory, "temp_img.png");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageFile);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return (directory.getAbsolutePath());
    }
    /**
     * Same as saveToInternalStorage but writes temp_img1.png, the name onCreate reads the suit
     * layer from.
     */
    private String saveToInternalStorage2(Bitmap bmp){
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("PassportPhotoMaker",  MODE_PRIVATE);
        File imageFile = new File(directory, "temp_img1.png");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageFile);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return (directory.getAbsolutePath());
    }
    /**
     * True only when this app's process is not in the foreground. Any exception gives false, so the
     * caller goes ahead and launches or finishes.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        try {
            // getMyMemoryState fills processInfo with this process's state; any importance other
            // than IMPORTANCE_FOREGROUND counts as background.
            ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(processInfo);
            if (processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }catch (Exception e){

        }

        return false;
    }
}
