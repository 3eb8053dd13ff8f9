/*
 * Lets the user dress a photo with a suit overlay and hairstyle stickers, then hands the composed
 * layers back to the calling screen. onCreate reads the photo from a directory passed in the
 * intent, fits it to the screen and builds four thumbnail strips: men's suits, women's suits,
 * women's hairstyles and men's hairstyles. A suit tap decodes the full-size suit into
 * suitImageView. A hairstyle tap adds a StickerView1 to the photo container. Touch gestures on the
 * photo update shared transform fields, and mTouchListener turns those fields into the image
 * matrix. The "done" nav item captures the image views to PNG files and returns their directory
 * via setResult; rewarded ads are loaded only for users who are not subscribed and whose stored
 * consent is true.
 */
package com.dalladex.passportphotomaker.activities;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.gestureclasses.MoveGestureDetector;
import com.dalladex.passportphotomaker.gestureclasses.RotateGestureDetector;
import com.dalladex.passportphotomaker.gestureclasses.ShoveGestureDetector;
import com.dalladex.passportphotomaker.openadclasses.AdmobConsent;
import com.dalladex.passportphotomaker.utils.MyApplicationClass;
import com.dalladex.passportphotomaker.utils.StickerView1;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.volcaniccoder.bottomify.BottomifyNavigationView;
import com.volcaniccoder.bottomify.OnNavigationItemChangeListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The activity passes itself as the reward listener to the show calls of both ad slots, so
 * onUserEarnedReward runs for a reward earned from either ad.
 */
public class SuitsActivity extends AppCompatActivity implements OnUserEarnedRewardListener {


    /**
     * The subscription flag lives in its own preference file, separate from the "Passport" file
     * that holds per-suit reward state; getSubscribeValueFromPref reads SUBSCRIBE_KEY from this
     * file and defaults to false.
     */
    public static final String PREF_FILE="Passport_subscribePref";
    public static final String SUBSCRIBE_KEY="subscribePassport";

    /**
     * Static, so every instance of this activity shares it. It is set when any sticker's delete is
     * tapped and read in onEdit to decide whether to hide the hairstyle panel and clear the nav
     * selection.
     */
    public static boolean isClickedOnDelete = false;

    LinearLayout premiumLayout,menSuitsLayout,womenSuitsLayout,menHairStylesLayout,womenHairStylesLayout;
    Animation slideDownAnimation,slideUpAnimation;
    Handler handler = new Handler();
    HorizontalScrollView menSuitsScroll,womenSuitsScroll,menHairScroll,womenHairStylesScroll;
    ImageView imageView;
    ScaleGestureDetector zoomDetector;
    RelativeLayout imageContainer,suitLayout,hairstylesPanel,suitsPanel;
    /**
     * Each array is sized count+1 and indexed from 1, so an index equals the button's view id and
     * the numeric suffix of its drawable name; slot 0 stays null. Each clear button is created
     * with no image and shares its item's id and listener.
     */
    ImageButton[] menSuitButtons,menSuitClearButtons,menHairButtons,menHairClearButtons,womenSuitButtons,womenSuitClearButtons,womenHairButtons,womenHairClearButtons;
    /**
     * Reassigned by every create*Layout call, so after onCreate it holds the items of the last
     * strip built, the men's hairstyles.
     */
    RelativeLayout[] itemLayouts;
    TextView womenHairText,menHairText;
    Bitmap resizedBitmap;
    /**
     * Two ad slots loaded independently from different ad unit strings. Each stays null until its
     * load succeeds and is set back to null when its ad is dismissed.
     */
    RewardedInterstitialAd rewardedAd,rewardedAd1;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    ImageView suitImageView;
    Bitmap originalBitmap;
    /**
     * selectedIndex is shared by the men's and women's suit strips, and gender records which strip
     * set it. suitResourceId is scratch space reused by every drawable lookup, including
     * hairstyles.
     */
    int suitResourceId, selectedIndex,selectedHairIndex;
    /**
     * unlockedIndex is -1 when the last rewarded suit was not already in an unlocked list.
     * lastSelectedIndex mirrors the most recent suit tap.
     */
    int unlockedIndex=-1,lastSelectedIndex=0;
    /**
     * suitChosen starts at 0 and becomes 1 after any suit is picked or rewarded; when it is 1, the
     * done action also saves the suit layer as a second file.
     */
    int screenWidth, screenHeight,bitmapWidth,bitmapHeight,suitChosen;
    float density;
    BottomifyNavigationView bottomNav;
    ProgressDialog progressDialog;
    /**
     * Raw lists that are checked with contains against int indexes, which autobox to Integer for
     * the comparison; onCreate clears them before use.
     */
    ArrayList unlockedMenSuits = new ArrayList();
    ArrayList unlockedWomenSuits = new ArrayList();
    ArrayList menSuitPrefKeys = new ArrayList(),womenSuitPrefKeys = new ArrayList();
    ImageButton suitsButton,womenSuitsButton,doneButton,selectedHairButton;
    TextView suitsText,doneText,womenSuitsText,menSuitsText;

    /**
     * Stickers in the order tracked by onTop, where the last element is treated as topmost;
     * deleting a sticker removes it here as well as from the container.
     */
    private ArrayList<View> mViews;
    /**
     * The sticker currently in edit mode; setCurrentEdit sets it, and the container's touch
     * handler and the done action switch it out of edit mode.
     */
    private StickerView1 mCurrentView;

    /**
     * Transform state for the photo. The gesture listeners write it through the static setters,
     * and mTouchListener reads it on every touch to rebuild mMatrix from scratch.
     */
    private int mImageWidth, mImageHeight;
    private Matrix mMatrix = new Matrix();
    private ScaleGestureDetector mScaleDetector;
    private ShoveGestureDetector mShoveDetector;
    private RotateGestureDetector mRotateDetector;
    private MoveGestureDetector mMoveDetector;
    /**
     * Kept within 0.1 to 3.5 by ScaleListener; mAlpha starts fully opaque at 255.
     */
    private float mScaleFactor = 1.f;
    private float mRotationDegrees = 0.f;
    private float mFocusX = 0.f;
    private float mFocusY = 0.f;
    private int mAlpha=255;

    /**
     * Defaults to "men", so a reward that arrives before any suit tap is handled by the men's
     * branch of onUserEarnedReward.
     */
    String gender="men";
    ImageButton selectedSuitButton;

    /**
     * Written by ScaleLitener with the zoom detector's clamped per-event factor; it is a
     * scale-only matrix and is reset on each scale event instead of accumulating.
     */
    Matrix scaleMatrix;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The framework requires a window feature to be requested before content is set, so title
        // removal must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_suits);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
        slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.up_bottom);

        mViews = new ArrayList<>();

        unlockedMenSuits.clear();
        menSuitPrefKeys.clear();
        unlockedWomenSuits.clear();
        womenSuitPrefKeys.clear();

        // Per-suit reward state goes in the private "Passport" file. The editor is kept in a field
        // and committed right after each write so the value is on disk straight away.
        preferences = getSharedPreferences("Passport", MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        // Subscribers skip all ad loading, and the shared flag on MainUiScreen is set to true for
        // them. Non-subscribers load ads only when the consent preferences exist and hold
        // consent=true.
        if(getSubscribeValueFromPref()){
            MainUiScreen.mIntersterialAd_showing = true;
        }
        else {
            // The consent preferences are a static on AdmobConsent; when they are null, an
            // AdmobConsent is constructed with this activity instead. If consent is stored as
            // false, neither branch loads anything.
            if (AdmobConsent.sharedPreferences_consent != null) {
                if (AdmobConsent.sharedPreferences_consent.getBoolean("consent", false)) {
                    MainUiScreen.mIntersterialAd_showing = false;
                    System.out.println("@@@@@@@@@@@@@@@@@@@@ lock " + preferences.getBoolean("isLockEnabled", false));

                    // Both ad slots are requested from the initialization callback, so no load
                    // starts before the Mobile Ads SDK reports that it is ready.
                    MobileAds.initialize(this, new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                            loadAd();
                            loadAd1();
                        }
                    });
                }
            } else {
                AdmobConsent admobConsent = new AdmobConsent(this);
            }

        }

        // The flag is cleared before the loops, so the reset runs once for each image change.
        // Every key in the lists has its stored value overwritten with the literal string "null".
        if(MyApplicationClass.isImageChanged){
            MyApplicationClass.isImageChanged=false;
            for (int i=0;i<menSuitPrefKeys.size();i++){
                preferencesEditor.putString("mensuit_"+menSuitPrefKeys.get(i),"null");
                preferencesEditor.commit();
            }
            for (int i=0;i<womenSuitPrefKeys.size();i++){
                preferencesEditor.putString("womensuit_"+womenSuitPrefKeys.get(i),"null");
                preferencesEditor.commit();
            }
        }


        premiumLayout=findViewById(R.id.linear_premium);

        menSuitsLayout=findViewById(R.id.men_linearSuits);
        womenSuitsLayout=findViewById(R.id.women_linearSuits);
        menSuitsScroll=findViewById(R.id.suits_scroll);
        womenSuitsScroll=findViewById(R.id.suits_scroll_girls);
        suitImageView=findViewById(R.id.suit_img);
        doneButton=findViewById(R.id.done);
        doneText=findViewById(R.id.done_text);
        suitsButton=findViewById(R.id.suits);
        suitsText=findViewById(R.id.suits_text);
        womenSuitsButton=findViewById(R.id.suits_girl);
        womenSuitsText=findViewById(R.id.text_womenSuits);
        menSuitsText=findViewById(R.id.text_menSuits);
        menHairText=findViewById(R.id.text_menhairstyles);
        womenHairText=findViewById(R.id.text_womenhairstyles);
        imageView=findViewById(R.id.imageView);
        imageContainer=findViewById(R.id.set_image);
        suitLayout=findViewById(R.id.suit_layout);
        hairstylesPanel=findViewById(R.id.rel_hairstyles);
        suitsPanel=findViewById(R.id.rel_suits);
        menHairScroll=findViewById(R.id.menHairStyles_scroll);
        womenHairStylesScroll=findViewById(R.id.womenHairStyles_scroll);
        menHairStylesLayout=findViewById(R.id.men_linearHairStyles);
        womenHairStylesLayout=findViewById(R.id.women_linearHairStyles);


        // screenHeight reserves 130dp for the surrounding controls. For example, 2340 px at
        // density 3 gives 2340 - 390 = 1950. The width and this height together bound both the
        // photo and every suit overlay.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        density = metrics.density;
        screenHeight=(int) (metrics.heightPixels-(130*density));


        // The extra names a directory, not a file: the photo is read from temp_img.png inside it.
        // An IOException from opening or reading the file is only logged.
        String dataPath = getIntent().getStringExtra("image_uri");

        try {
            File f=new File(dataPath, "temp_img.png");

            try (FileInputStream fis = new FileInputStream(f)) {
                originalBitmap = BitmapFactory.decodeStream(fis);
            }
            // The photo is fitted inside the screenWidth by screenHeight box with its aspect ratio
            // kept; the createScaledBitmap call that follows keeps the same width and height and
            // produces a new filtered bitmap.
            originalBitmap = resizeImageToNewSize(originalBitmap,screenWidth,screenHeight);
            originalBitmap = Bitmap.createScaledBitmap(originalBitmap, originalBitmap.getWidth(), originalBitmap.getHeight(), true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println("##################### img_width "+originalBitmap.getWidth()+"############### img_height "+originalBitmap.getHeight());
        bitmapWidth=originalBitmap.getWidth();
        bitmapHeight=originalBitmap.getHeight();

        // The container and the photo view are both sized to the fitted bitmap. Stickers added
        // later match the container's size, so they cover exactly the photo's area.
        imageContainer.getLayoutParams().width=originalBitmap.getWidth();
        imageContainer.getLayoutParams().height=originalBitmap.getHeight();

        imageView.getLayoutParams().width=originalBitmap.getWidth();
        imageView.getLayoutParams().height=originalBitmap.getHeight();

        imageView.setImageBitmap(originalBitmap);

        // A HorizontalScrollView hosts a single direct child. Clearing each scroll detaches what
        // it held so the rebuilt strip can be added back as that child. The counts passed here
        // must match the numbered drawables that exist.
        menSuitsLayout.removeAllViews();
        menSuitsScroll.removeAllViews();
        createMenSuitsLayout(21);

        womenSuitsLayout.removeAllViews();
        womenSuitsScroll.removeAllViews();
        createWomenSuitsLayout(33);

        womenHairStylesLayout.removeAllViews();
        womenHairStylesScroll.removeAllViews();
        createWomenHairStylesLayout(15);

        menHairStylesLayout.removeAllViews();
        menHairScroll.removeAllViews();
        createMenHairStylesLayout(15);

        // A touch on the container takes the current sticker out of edit mode and hides the
        // hairstyle panel. Returning true consumes the event, so the container keeps receiving the
        // rest of that gesture.
        imageContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(getCurrentView(SuitsActivity.this)!=null)
                    getCurrentView(SuitsActivity.this).setInEdit(false);

                hairstylesPanel.setVisibility(View.INVISIBLE);
                return true;
            }
        });

        scaleMatrix=new Matrix();

        // Set up the initial state of the ImageView
        mMatrix = new android.graphics.Matrix();
        mScaleFactor = 1.f;
        mRotationDegrees = 0.f;
        mFocusX = 0.f;
        mFocusY = 0.f;
        mAlpha=255;
        mImageWidth = originalBitmap.getWidth();
        mImageHeight = originalBitmap.getHeight();
        // The focus starts at the image centre. With scale 1 the translation is focus minus half
        // the size, for example 450 - 900/2 = 0, so the photo starts unshifted.
        mFocusX = mImageWidth / 2f;
        mFocusY = mImageHeight / 2f;
        mMatrix.postScale(mScaleFactor, mScaleFactor);
        mMatrix.postTranslate(mFocusX - (mImageWidth * mScaleFactor) / 2f,
                mFocusY - (mImageHeight * mScaleFactor) / 2f);
        imageView.setImageMatrix(mMatrix);
        // mTouchListener both feeds the detectors and rebuilds the matrix, so the detectors
        // created below must exist before the first touch arrives.
        imageView.setOnTouchListener(mTouchListener);

        // Setup Gesture Detectors
        mScaleDetector = new ScaleGestureDetector(
                getApplicationContext(),
                new ScaleListener());
        mRotateDetector = new RotateGestureDetector(
                getApplicationContext(),
                new RotateListener());
        mMoveDetector = new MoveGestureDetector(
                getApplicationContext(),
                new MoveListener());
        mShoveDetector = new ShoveGestureDetector(
                getApplicationContext(),
                new ShoveListener());

        // A separate scale detector whose only effect is on scaleMatrix; it has its own listener
        // and does not change mScaleFactor.
        zoomDetector = new ScaleGestureDetector(
                getApplicationContext(),
                new ScaleLitener());
        bottomNav = findViewById(R.id.bottomify_nav);

        // Index 0 starts as the active nav item; the starting visibility of each panel comes from
        // the layout.
        bottomNav.setActiveNavigationIndex(0);
        bottomNav.setOnNavigationItemChangedListener(new OnNavigationItemChangeListener() {
            @Override
            public void onNavigationItemChanged(BottomifyNavigationView.NavigationItem navigationItem) {

                // Positions 0 and 1 toggle the suit and hairstyle panels, and each first hides the
                // other panel so only one is open at a time. Position 2 is the done action.
                switch (navigationItem.getPosition()) {
                    case 0:

                        hairstylesPanel.setVisibility(View.INVISIBLE);

                        if(suitsPanel.getVisibility()==View.VISIBLE){

                            // When a toggle closes its panel, the nav highlight is cleared 300 ms
                            // later, so tapping the same item again registers as a new selection.
                            handler=new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    bottomNav.clearSelection();

                                }
                            },300);

                            suitsPanel.setVisibility(View.INVISIBLE);
                        }
                        else
                            suitsPanel.setVisibility(View.VISIBLE);

                        break;
                    case 1:
                        suitsPanel.setVisibility(View.INVISIBLE);

                        if(hairstylesPanel.getVisibility()==View.VISIBLE){

                            handler=new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    bottomNav.clearSelection();

                                }
                            },300);
                            hairstylesPanel.setVisibility(View.INVISIBLE);

                        }
                        else
                            hairstylesPanel.setVisibility(View.VISIBLE);

                        break;
                    case 2:

                        // The progress dialog appears first, then the panels are hidden and the
                        // current sticker leaves edit mode. Capture is delayed 800 ms so these
                        // changes are drawn before the views are read.
                        progressDialog = ProgressDialog.show(SuitsActivity.this, "Please wait", "image is processing");
                        suitsPanel.setVisibility(View.INVISIBLE);
                        hairstylesPanel.setVisibility(View.INVISIBLE);
                        if(getCurrentView(SuitsActivity.this)!=null)
                            getCurrentView(SuitsActivity.this).setInEdit(false);
                        handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                // The photo view is saved as temp_img.png; the returned value is
                                // the directory path, which becomes the "uri" extra.
                                Bitmap bitmap=getScreenShot();
                                String uri=saveToInternalStorage(bitmap);


                                // Only when a suit was picked is the suit view also captured, to
                                // temp_img1.png in the same directory, and "uri1" added. Either
                                // way the result code is 1 and "SuitSelected" carries 0 or 1.
                                if(suitChosen==1){
                                    Bitmap imgBitmap=getScreenShot1();
                                    String uri1=saveToInternalStorage2(imgBitmap);

                                    // The result is set and the activity finished only while the
                                    // app is in the foreground; otherwise the activity stays open.
                                    if(!isApplicationSentToBackground(SuitsActivity.this)) {
                                        Intent intent = new Intent();
                                        intent.putExtra("uri", uri.toString());
                                        intent.putExtra("uri1", uri1.toString());
                                        intent.putExtra("SuitSelected", suitChosen);
                                        setResult(1, intent);
                                        finish();
                                    }
                                }else {
                                    if(!isApplicationSentToBackground(SuitsActivity.this)) {
                                        Intent intent = new Intent();
                                        intent.putExtra("uri", uri.toString());
                                        intent.putExtra("SuitSelected", suitChosen);
                                        setResult(1, intent);
                                        finish();
                                    }
                                }
                                // Runs whether or not finish was called, so the dialog never
                                // outlives the capture step.
                                progressDialog.dismiss();

                                bottomNav.clearSelection();

                            }
                        }, 800);

                        break;
                }
            }
        });
    }




    /**
     * Slides the premium panel away, hides it once the 250 ms animation has run, then opens the
     * subscription screen.
     */
    public void goPremium(View view) {

        premiumLayout.startAnimation(slideUpAnimation);

        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                premiumLayout.clearAnimation();
                premiumLayout.setVisibility(View.INVISIBLE);
            }
        }, 250);

        Intent intent=new Intent(this,SubscriptionActivity.class);
        // Request code 10; onActivityResult only calls super, so nothing here reacts to the
        // subscription screen's result.
        startActivityForResult(intent,10);

    }

    /**
     * Hides the premium panel the same way as goPremium, then tries to show a rewarded ad.
     * Offline, it shows a toast and nothing else happens.
     */
    public void watchVideo(View view) {

        premiumLayout.startAnimation(slideUpAnimation);

        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                premiumLayout.clearAnimation();
                premiumLayout.setVisibility(View.INVISIBLE);
            }
        }, 250);


        if(isConnectingToInternet()){

            if (AdmobConsent.sharedPreferences_consent != null) {
                if (AdmobConsent.sharedPreferences_consent.getBoolean("consent", false)) {

                    // rewardedAd is preferred; rewardedAd1 is the fallback. If neither has loaded,
                    // both are requested and the user is asked to try later. The reward itself
                    // comes back through onUserEarnedReward.
                    if(rewardedAd!=null) {
                        rewardedAd.show(this, this);
                        MainUiScreen.mIntersterialAd_showing = true;
                    }
                    else if(rewardedAd1!=null) {
                        rewardedAd1.show(this, this);
                        MainUiScreen.mIntersterialAd_showing = true;
                    }
                    else {
                        loadAd();
                        loadAd1();
                        Toast.makeText(this, "No Ad,Please try later", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                AdmobConsent admobConsent = new AdmobConsent(this);
            }

        }
        else {
            Toast.makeText(this, "Please connect to internet to watch Ad.", Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Loads the suit ad unit into rewardedAd. A failed load is only logged and leaves the field
     * unchanged. After a successful load, its callbacks keep the shared showing flag in step and
     * reload the slot once the ad is dismissed.
     */
    public void loadAd(){
        RewardedInterstitialAd.load(this, getString(R.string.rewarded_ad_suit), new AdRequest.Builder().build(), new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.e("TAG", "onAdFailedToLoad");
            }

            @Override
            public void onAdLoaded(RewardedInterstitialAd ad) {

                rewardedAd=ad;

                Log.e("TAG", "onAdLoaded");
                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.i("TAG", "onAdDismissedFullScreenContent");

                        // The slot is cleared and refilled on dismissal, so each loaded ad is
                        // shown at most once and a fresh one is requested straight away.
                        MainUiScreen.mIntersterialAd_showing=false;
                        rewardedAd = null;
                        loadAd();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.i("TAG", "onAdFailedToShowFullScreenContent");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.i("TAG", "onAdShowedFullScreenContent");
                        MainUiScreen.mIntersterialAd_showing=true; }
                });
            }
        });
    }

    /**
     * Same flow as loadAd, but it uses the second ad unit string and the rewardedAd1 slot, so the
     * two slots load and refill independently.
     */
    public void loadAd1(){
        RewardedInterstitialAd.load(this, getString(R.string.rewarded_ad1), new AdRequest.Builder().build(), new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.e("TAG", "onAdFailedToLoad");
            }

            @Override
            public void onAdLoaded(RewardedInterstitialAd ad) {

                rewardedAd1=ad;

                Log.e("TAG", "onAdLoaded");
                rewardedAd1.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.i("TAG", "onAdDismissedFullScreenContent");

                        MainUiScreen.mIntersterialAd_showing=false;
                        rewardedAd1 = null;
                        loadAd1();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.i("TAG", "onAdFailedToShowFullScreenContent");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.i("TAG", "onAdShowedFullScreenContent");
                        MainUiScreen.mIntersterialAd_showing=true; }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Returns true only when this app's process is not in the foreground. Any exception counts as
     * foreground.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        try{
            ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
            // getMyMemoryState fills the supplied record with this process's state, including its
            // importance. Any value other than IMPORTANCE_FOREGROUND, such as a visible or cached
            // process, counts as background.
            ActivityManager.getMyMemoryState(processInfo);

            if(processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
                return true;
            }
        }catch (Exception e){

        }

        return false;
    }

    /**
     * Builds one cell for each men's suit, numbered 1 to count. Each cell is a RelativeLayout
     * holding a thumbnail button and a small clear button aligned to its right edge, and the cells
     * are appended to the strip, which then goes into its scroll view.
     */
    public void createMenSuitsLayout(int count){
        menSuitButtons = new ImageButton[count+1];
        menSuitClearButtons = new ImageButton[count+1];
        itemLayouts = new RelativeLayout[count+1];
        // Sizes are in dp converted to pixels: at density 3 a thumbnail is 210 by 195 px and the
        // clear button is 90 px square. The 5-unit margins are raw pixels and are not scaled.
        int imgWidth= (int) (70 * getResources().getDisplayMetrics().density);
        int imgHeight= (int) (65 * getResources().getDisplayMetrics().density);
        int height= (int) (30 * getResources().getDisplayMetrics().density);
        RelativeLayout.LayoutParams cross_params = new RelativeLayout.LayoutParams(height,height);
        cross_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
        cross_params.setMargins(5,5,5,5);

        for (int i=1;i<=count;i++) {
            // A fresh params object is made on each pass and shared by the cell and its thumbnail,
            // so both get the same size, gravity and margins.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgWidth,imgHeight);
            System.out.println("$$$$$$$$ i value " + i);
            params.gravity = Gravity.CENTER;
            params.setMargins(5,5,5,5);
            itemLayouts[i]=new RelativeLayout(getApplicationContext());
            itemLayouts[i].setLayoutParams(params);

            menSuitButtons[i] = new ImageButton(getApplicationContext());
            menSuitButtons[i].setLayoutParams(params);
            menSuitButtons[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            menSuitButtons[i].setBackgroundColor(Color.TRANSPARENT);
            menSuitButtons[i].setPadding(0,0,0,12);
            menSuitButtons[i].setTag(i);
            // The id doubles as the item number; the click listener reads it back with getId to
            // pick the array slot and the drawable.
            menSuitButtons[i].setId(i);

            // The thumbnail uses "men_suit" plus the number, for example men_suit3, while the
            // listener loads the full overlay from "men_suit_3". Both names must exist for every
            // index up to count.
            suitResourceId=this.getResources().getIdentifier("men_suit"+i,"drawable", this.getPackageName());
            menSuitButtons[i].setImageResource(suitResourceId);
            menSuitButtons[i].setOnClickListener(menSuitClickListener);


            // Setting image resource 0 leaves the clear button with no image. With the same id and
            // listener as the thumbnail, tapping it selects the same suit.
            menSuitClearButtons[i]=new ImageButton(getApplicationContext());
            menSuitClearButtons[i].setLayoutParams(cross_params);
            menSuitClearButtons[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            menSuitClearButtons[i].setBackgroundColor(Color.TRANSPARENT);
            menSuitClearButtons[i].setTag(i);
            menSuitClearButtons[i].setId(i);
            menSuitClearButtons[i].setImageResource(0);
            menSuitClearButtons[i].setOnClickListener(menSuitClickListener);


            itemLayouts[i].addView(menSuitButtons[i]);
            itemLayouts[i].addView(menSuitClearButtons[i]);
            menSuitsLayout.addView(itemLayouts[i]);

        }
        menSuitsScroll.addView(menSuitsLayout);
    }

    /**
     * Highlights the tapped suit, moving the highlight off the previous suit button from either
     * strip, marks a suit as chosen, and shows the full-size suit fitted to the screen box in
     * suitImageView.
     */
    View.OnClickListener menSuitClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            ImageButton but = (ImageButton) v;
            // The id is the 1-based item number, so it indexes menSuitButtons directly; gender is
            // set so a later reward re-applies from the men's strip.
            selectedIndex = but.getId();
            gender = "men";

            // Reset background for previously selected button
            if (selectedSuitButton != null) {
                selectedSuitButton.setBackgroundResource(0); // Remove background
            }
            selectedSuitButton = menSuitButtons[selectedIndex];
            selectedSuitButton.setBackgroundResource(R.drawable.transparent_bg); // Set background for selected button

            lastSelectedIndex = selectedIndex;
            suitChosen = 1;
            suitResourceId = SuitsActivity.this.getResources().getIdentifier("men_suit_" + selectedIndex, "drawable", SuitsActivity.this.getPackageName());

            Bitmap bm = BitmapFactory.decodeResource(getResources(), suitResourceId);
            // The suit is fitted with the same box as the photo, so overlay and photo are scaled
            // by the same rule; the decoded full-size bitmap is dropped after the resize.
            resizedBitmap = resizeImageToNewSize(bm, screenWidth, screenHeight);

            suitImageView.setImageBitmap(resizedBitmap);
        }
    };






    /**
     * Mirrors createMenSuitsLayout using women_suit drawables and the women's arrays, strip and
     * scroll view; thumbnails are "women_suit"+i and the full overlays are "women_suit_"+i.
     */
    public void createWomenSuitsLayout(int count){
        womenSuitButtons = new ImageButton[count+1];
        womenSuitClearButtons = new ImageButton[count+1];
        itemLayouts = new RelativeLayout[count+1];
        int imgWidth= (int) (70 * getResources().getDisplayMetrics().density);
        int imgHeight= (int) (65 * getResources().getDisplayMetrics().density);
        int height= (int) (30 * getResources().getDisplayMetrics().density);

        RelativeLayout.LayoutParams cross_params = new RelativeLayout.LayoutParams(height,height);
        cross_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
        cross_params.setMargins(5,5,5,5);

        for (int i=1;i<=count;i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgWidth,imgHeight);
            System.out.println("$$$$$$$$ i value " + i);
            params.gravity = Gravity.CENTER;
            params.setMargins(5,5,5,5);
            itemLayouts[i]=new RelativeLayout(getApplicationContext());
            itemLayouts[i].setLayoutParams(params);

            womenSuitButtons[i] = new ImageButton(getApplicationContext());
            womenSuitButtons[i].setLayoutParams(params);
            womenSuitButtons[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            womenSuitButtons[i].setBackgroundColor(Color.TRANSPARENT);
            womenSuitButtons[i].setPadding(0,0,0,12);
            womenSuitButtons[i].setTag(i);
            womenSuitButtons[i].setId(i);

            suitResourceId=this.getResources().getIdentifier("women_suit"+i,"drawable", this.getPackageName());
            womenSuitButtons[i].setImageResource(suitResourceId);
            womenSuitButtons[i].setOnClickListener(womenSuitClickListener);

            womenSuitClearButtons[i]=new ImageButton(getApplicationContext());
            womenSuitClearButtons[i].setLayoutParams(cross_params);
            womenSuitClearButtons[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            womenSuitClearButtons[i].setBackgroundColor(Color.TRANSPARENT);
            womenSuitClearButtons[i].setTag(i);
            womenSuitClearButtons[i].setId(i);
            womenSuitClearButtons[i].setImageResource(0);
            womenSuitClearButtons[i].setOnClickListener(womenSuitClickListener);


            itemLayouts[i].addView(womenSuitButtons[i]);
            itemLayouts[i].addView(womenSuitClearButtons[i]);
            womenSuitsLayout.addView(itemLayouts[i]);

        }
        womenSuitsScroll.addView(womenSuitsLayout);
    }

    /**
     * Same flow as the men's listener but indexes womenSuitButtons and loads "women_suit_"
     * drawables; because selectedIndex and selectedSuitButton are shared, one suit is highlighted
     * across both strips.
     */
    View.OnClickListener womenSuitClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            ImageButton but = (ImageButton) v;
            selectedIndex = but.getId();
            gender="women";

            // Reset background for previously selected button
            if (selectedSuitButton != null) {
                selectedSuitButton.setBackgroundResource(0); // Remove background
            }
            selectedSuitButton = womenSuitButtons[selectedIndex];
            selectedSuitButton.setBackgroundResource(R.drawable.transparent_bg); // Set background for selected button


            lastSelectedIndex = selectedIndex;
            suitChosen = 1;
            suitResourceId = SuitsActivity.this.getResources().getIdentifier("women_suit_" + selectedIndex, "drawable", SuitsActivity.this.getPackageName());

            Bitmap bm = BitmapFactory.decodeResource(getResources(), suitResourceId);
            resizedBitmap = resizeImageToNewSize(bm, screenWidth, screenHeight);

            suitImageView.setImageBitmap(resizedBitmap);
        }
    };

    /**
     * Builds the women's hairstyle strip with the same cell layout as the suit strips; thumbnails
     * use "women_hairstyle"+i and taps go to womenHairClickListener.
     */
    public void createWomenHairStylesLayout(int count){
        womenHairButtons = new ImageButton[count+1];
        womenHairClearButtons = new ImageButton[count+1];
        itemLayouts = new RelativeLayout[count+1];
        int imgWidth= (int) (70 * getResources().getDisplayMetrics().density);
        int imgHeight= (int) (65 * getResources().getDisplayMetrics().density);
        int height= (int) (30 * getResources().getDisplayMetrics().density);
        RelativeLayout.LayoutParams cross_params = new RelativeLayout.LayoutParams(height,height);
        cross_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
        cross_params.setMargins(5,5,5,5);

        for (int i=1;i<=count;i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgWidth,imgHeight);
            System.out.println("$$$$$$$$ i value " + i);
            params.gravity = Gravity.CENTER;
            params.setMargins(5,5,5,5);
            itemLayouts[i]=new RelativeLayout(getApplicationContext());
            itemLayouts[i].setLayoutParams(params);

            womenHairButtons[i] = new ImageButton(getApplicationContext());
            womenHairButtons[i].setLayoutParams(params);
            womenHairButtons[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            womenHairButtons[i].setBackgroundColor(Color.TRANSPARENT);
            womenHairButtons[i].setPadding(0,0,0,12);
            womenHairButtons[i].setTag(i);
            womenHairButtons[i].setId(i);

            suitResourceId=this.getResources().getIdentifier("women_hairstyle"+i,"drawable", this.getPackageName());
            womenHairButtons[i].setImageResource(suitResourceId);
            womenHairButtons[i].setOnClickListener(womenHairClickListener);

            womenHairClearButtons[i]=new ImageButton(getApplicationContext());
            womenHairClearButtons[i].setLayoutParams(cross_params);
            womenHairClearButtons[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            womenHairClearButtons[i].setBackgroundColor(Color.TRANSPARENT);
            womenHairClearButtons[i].setTag(i);
            womenHairClearButtons[i].setId(i);
            womenHairClearButtons[i].setImageResource(0);
            womenHairClearButtons[i].setOnClickListener(womenHairClickListener);


            itemLayouts[i].addView(womenHairButtons[i]);
            itemLayouts[i].addView(womenHairClearButtons[i]);
            womenHairStylesLayout.addView(itemLayouts[i]);

        }
        womenHairStylesScroll.addView(womenHairStylesLayout);
    }

    /**
     * Moves the hairstyle highlight to the tapped button and adds the full "women_hairstyle_"
     * drawable as a new sticker. Each tap adds another sticker and none is replaced, so repeated
     * taps stack several stickers on the photo.
     */
    View.OnClickListener womenHairClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            ImageButton but = (ImageButton) v;
            selectedHairIndex = but.getId();
                if (selectedHairButton != null) {
                    selectedHairButton.setBackgroundResource(0); // Remove background
                }
                selectedHairButton = womenHairButtons[selectedHairIndex];
                selectedHairButton.setBackgroundResource(R.drawable.transparent_bg); // Set background for selected button

                suitResourceId=SuitsActivity.this.getResources().getIdentifier("women_hairstyle_"+selectedHairIndex,"drawable", SuitsActivity.this.getPackageName());
                addSticker(suitResourceId);

            }
    };

    /**
     * Builds the men's hairstyle strip; it is the last strip built, so itemLayouts ends up holding
     * these cells.
     */
    public void createMenHairStylesLayout(int count){
        menHairButtons = new ImageButton[count+1];
        menHairClearButtons = new ImageButton[count+1];
        itemLayouts = new RelativeLayout[count+1];
        int imgWidth= (int) (70 * getResources().getDisplayMetrics().density);
        int imgHeight= (int) (65 * getResources().getDisplayMetrics().density);
        int height= (int) (30 * getResources().getDisplayMetrics().density);
        RelativeLayout.LayoutParams cross_params = new RelativeLayout.LayoutParams(height,height);
        cross_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
        cross_params.setMargins(5,5,5,5);

        for (int i=1;i<=count;i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgWidth,imgHeight);
            System.out.println("$$$$$$$$ i value " + i);
            params.gravity = Gravity.CENTER;
            params.setMargins(5,5,5,5);
            itemLayouts[i]=new RelativeLayout(getApplicationContext());
            itemLayouts[i].setLayoutParams(params);

            menHairButtons[i] = new ImageButton(getApplicationContext());
            menHairButtons[i].setLayoutParams(params);
            menHairButtons[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            menHairButtons[i].setBackgroundColor(Color.TRANSPARENT);
            menHairButtons[i].setPadding(0,0,0,12);
            menHairButtons[i].setTag(i);
            menHairButtons[i].setId(i);

            suitResourceId=this.getResources().getIdentifier("men_hairstyle"+i,"drawable", this.getPackageName());
            menHairButtons[i].setImageResource(suitResourceId);
            menHairButtons[i].setOnClickListener(menHairClickListener);

            menHairClearButtons[i]=new ImageButton(getApplicationContext());
            menHairClearButtons[i].setLayoutParams(cross_params);
            menHairClearButtons[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            menHairClearButtons[i].setBackgroundColor(Color.TRANSPARENT);
            menHairClearButtons[i].setTag(i);
            menHairClearButtons[i].setId(i);
            menHairClearButtons[i].setImageResource(0);
            menHairClearButtons[i].setOnClickListener(menHairClickListener);


            itemLayouts[i].addView(menHairButtons[i]);
            itemLayouts[i].addView(menHairClearButtons[i]);
            menHairStylesLayout.addView(itemLayouts[i]);

        }
        menHairScroll.addView(menHairStylesLayout);
    }

    /**
     * Men's counterpart of womenHairClickListener. selectedHairButton is shared between both
     * hairstyle strips, so only one hairstyle thumbnail is highlighted at a time.
     */
    View.OnClickListener menHairClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            ImageButton but = (ImageButton) v;
            selectedHairIndex = but.getId();

            if(selectedHairButton!=null){
                selectedHairButton.setBackgroundResource(0);
            }
            selectedHairButton = menHairButtons[selectedHairIndex];
            selectedHairButton.setBackgroundResource(R.drawable.transparent_bg);

            suitResourceId=SuitsActivity.this.getResources().getIdentifier("men_hairstyle_"+selectedHairIndex,"drawable", SuitsActivity.this.getPackageName());
            addSticker(suitResourceId);

        }
    };

    /**
     * Shows a non-cancelable confirm dialog with the given text; "Yes" runs the same connectivity,
     * consent and ad-slot checks as watchVideo, and "No" only dismisses it.
     */
    public void showAddialogbox(String tag) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SuitsActivity.this);
        alertDialog.setTitle("Watch Ad !!!");
        alertDialog.setCancelable(false);
        alertDialog.setMessage(" " + tag);
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(isConnectingToInternet()){

                    if (AdmobConsent.sharedPreferences_consent != null) {
                        if (AdmobConsent.sharedPreferences_consent.getBoolean("consent", false)) {

                            if(rewardedAd!=null) {
                                rewardedAd.show(SuitsActivity.this, SuitsActivity.this);
                                MainUiScreen.mIntersterialAd_showing = true;
                            }
                            else if(rewardedAd1!=null) {
                                rewardedAd1.show(SuitsActivity.this, SuitsActivity.this);
                                MainUiScreen.mIntersterialAd_showing = true;
                            }
                            else {
                                loadAd();
                                loadAd1();
                                Toast.makeText(SuitsActivity.this, "No Ad,Please try later", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        AdmobConsent admobConsent = new AdmobConsent(SuitsActivity.this);
                    }
                }
                else {
                    Toast.makeText(SuitsActivity.this, "Please connect to internet to watch Ad.", Toast.LENGTH_SHORT).show();

                }
            }
        });

        alertDialog.setNegativeButton("No",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.show();

    }

    /**
     * Re-applies the suit picked before the ad, using gender and selectedIndex from the last suit
     * tap. An index already in the unlocked list is only recorded in unlockedIndex; otherwise its
     * clear icon is emptied and "rewarded" is saved under a key like "mensuit_4".
     */
    @Override
    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {

        switch (gender){
            case "men":
                if (unlockedMenSuits.contains(selectedIndex)) {
                    unlockedIndex = selectedIndex;
                } else {
                    unlockedIndex = -1;
                    menSuitClearButtons[selectedIndex].setImageResource(0);

                    // Committed straight away, so the reward is on disk even if the activity is
                    // destroyed right after the ad closes.
                    preferencesEditor.putString("mensuit_"+selectedIndex,"rewarded");
                    preferencesEditor.commit();

                }

                if (selectedSuitButton != null) {
                    selectedSuitButton.setBackgroundResource(0);
                }
                selectedSuitButton = menSuitButtons[selectedIndex];
                selectedSuitButton.setBackgroundResource(R.drawable.transparent_bg);

                // Highlight, suitChosen and the displayed overlay are set as in the suit click
                // listeners, so the done action saves the suit layer after a reward.
                suitChosen=1;
                suitResourceId=this.getResources().getIdentifier("men_suit_"+selectedIndex,"drawable", this.getPackageName());

                Bitmap bm = BitmapFactory.decodeResource(getResources(), suitResourceId);
                resizedBitmap = resizeImageToNewSize(bm, screenWidth, screenHeight) ;
                suitImageView.setImageBitmap(resizedBitmap);
                break;
            case "women":
                if (unlockedWomenSuits.contains(selectedIndex)) {
                    unlockedIndex = selectedIndex;
                } else {
                    unlockedIndex = -1;
                    womenSuitClearButtons[selectedIndex].setImageResource(0);

                    preferencesEditor.putString("womensuit_"+selectedIndex,"rewarded");
                    preferencesEditor.commit();

                }

                if (selectedSuitButton != null) {
                    selectedSuitButton.setBackgroundResource(0);
                }
                selectedSuitButton = womenSuitButtons[selectedIndex];
                selectedSuitButton.setBackgroundResource(R.drawable.transparent_bg);

                suitChosen=1;
                suitResourceId=this.getResources().getIdentifier("women_suit_"+selectedIndex,"drawable", this.getPackageName());

                Bitmap bm1 = BitmapFactory.decodeResource(getResources(), suitResourceId);
                resizedBitmap = resizeImageToNewSize(bm1, screenWidth, screenHeight) ;
                suitImageView.setImageBitmap(resizedBitmap);
                break;
        }

    }



    /**
     * Switches the suit panel between the men's and women's strips by swapping the tab colours and
     * scroll visibility; INVISIBLE keeps the hidden strip's space, so both strips can share one
     * area in the layout.
     */
    public void suitClicked(View view) {

        switch (view.getId()){

            case R.id.text_menSuits:

                menSuitsText.setBackgroundColor(getResources().getColor(R.color.selected_color));
                menSuitsText.setTextColor(getResources().getColor(R.color.black));
                womenSuitsText.setBackgroundColor(getResources().getColor(R.color.trans));
                womenSuitsText.setTextColor(getResources().getColor(R.color.white));
                menSuitsScroll.setVisibility(View.VISIBLE);
                womenSuitsScroll.setVisibility(View.INVISIBLE);

                break;

            case R.id.text_womenSuits:

                womenSuitsText.setBackgroundColor(getResources().getColor(R.color.selected_color));
                womenSuitsText.setTextColor(getResources().getColor(R.color.black));
                menSuitsText.setBackgroundColor(getResources().getColor(R.color.trans));
                menSuitsText.setTextColor(getResources().getColor(R.color.white));
                menSuitsScroll.setVisibility(View.INVISIBLE);
                womenSuitsScroll.setVisibility(View.VISIBLE);

                break;

        }
    }

    /**
     * Same tab switch for the hairstyle panel; it changes only which strip is visible and leaves
     * existing stickers and the highlighted hairstyle alone.
     */
    public void hairstyleClicked(View view) {
        switch (view.getId()){

            case R.id.text_menhairstyles:

                menHairText.setBackgroundColor(getResources().getColor(R.color.selected_color));
                menHairText.setTextColor(getResources().getColor(R.color.black));
                womenHairText.setBackgroundColor(getResources().getColor(R.color.trans));
                womenHairText.setTextColor(getResources().getColor(R.color.white));
                menHairScroll.setVisibility(View.VISIBLE);
                womenHairStylesScroll.setVisibility(View.INVISIBLE);

                break;

            case R.id.text_womenhairstyles:

                womenHairText.setBackgroundColor(getResources().getColor(R.color.selected_color));
                womenHairText.setTextColor(getResources().getColor(R.color.black));
                menHairText.setBackgroundColor(getResources().getColor(R.color.trans));
                menHairText.setTextColor(getResources().getColor(R.color.white));
                menHairScroll.setVisibility(View.INVISIBLE);
                womenHairStylesScroll.setVisibility(View.VISIBLE);

                break;

        }
    }

    /**
     * Closes the premium panel with the slide animation and hides it after 250 ms, with no other
     * action.
     */
    public void cancel(View view) {

        premiumLayout.startAnimation(slideUpAnimation);

        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                premiumLayout.clearAnimation();
                premiumLayout.setVisibility(View.INVISIBLE);
            }
        }, 250);
    }




    /**
     * Scales an image to fit inside the given box with its aspect ratio kept; the result may be
     * larger or smaller than the source.
     */
    public Bitmap resizeImageToNewSize(Bitmap scrImg, int newImgWidth, int newImgHeight) {

        int imgOldWidth = scrImg.getWidth();
        int imgOldHeight = scrImg.getHeight() ;

        if (imgOldHeight != newImgHeight || imgOldWidth != newImgWidth) {

            float scaleWidth = ((float) newImgWidth) / imgOldWidth;
            float scaleHeight = ((float) newImgHeight) / imgOldHeight;
            // The smaller ratio wins so both sides fit. For example 1000x2000 into 1080x1950 gives
            // ratios 1.08 and 0.975, so 0.975 makes it 975x1950.
            float scaleFactor = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;
            newImgHeight = (int) (imgOldHeight * scaleFactor);
            newImgWidth = (int) (imgOldWidth * scaleFactor);

        }

        // When the source already matches the box exactly, the box sizes are used as given and the
        // copy keeps the same size.
        return Bitmap.createScaledBitmap(scrImg, newImgWidth, newImgHeight, true);

    }

    /**
     * Creates a sticker from a drawable, wires its delete, edit and bring-to-top callbacks, adds
     * it to the container at full size and makes it the one being edited.
     */
    private void addStickerView(int sticker) {

        @SuppressLint("ResourceType") final StickerView1 newSticker = new StickerView1(getApplicationContext());
        newSticker.setImageResource(sticker);
        newSticker.setOperationListener(new StickerView1.OperationListener() {
            @Override
            public void onDeleteClick() {
                // Removes the sticker from both the tracking list and the container, then sets the
                // shared delete flag that onEdit checks.
                mViews.remove(newSticker);
                imageContainer.removeView(newSticker);
                isClickedOnDelete=true;
            }
            @Override
            public void onEdit(StickerView1 stickerView) {
                // mCurrentView is set whenever a sticker is added, so it is non-null by the time
                // any sticker reports an edit; the old sticker leaves edit mode before the new one
                // enters it.
                getCurrentView(SuitsActivity.this).setInEdit(false);
                mCurrentView =stickerView;
                getCurrentView(SuitsActivity.this).setInEdit(true);
                suitsPanel.setVisibility(View.INVISIBLE);

                // After a delete has been seen, an edit also closes the hairstyle panel and clears
                // the nav highlight 300 ms later.
                if(isClickedOnDelete) {
                    handler=new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bottomNav.clearSelection();

                        }
                    },300);

                    hairstylesPanel.setVisibility(View.INVISIBLE);
                }

            }
            @Override
            public void onTop(StickerView1 stickerView) {
                // Moves the sticker to the end of mViews, the topmost slot; a sticker already last
                // returns at once. Only the list order changes here, not the container's child
                // order.
                int position = mViews.indexOf(stickerView);
                if (position == mViews.size() - 1) {
                    return;
                }
                StickerView1 sticky1 = (StickerView1) mViews.remove(position);
                mViews.add(mViews.size(), sticky1);
            }
        });
        // Both -1 values are MATCH_PARENT, so each sticker fills the container, which is sized to
        // the fitted photo.
        @SuppressLint("ResourceType") RelativeLayout.LayoutParams params = new  RelativeLayout.LayoutParams(-1, -1);

        imageContainer.addView(newSticker,params);
        imageContainer.setGravity(RelativeLayout.CENTER_IN_PARENT);
        mViews.add(newSticker);
        setCurrentEdit(newSticker);

    }
    /**
     * Keeps at most one sticker in edit mode by turning off the previous one before marking the
     * new one.
     */
    private  void setCurrentEdit(StickerView1 stickerView1) {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        mCurrentView = stickerView1;
        stickerView1.setInEdit(true);
    }


    /**
     * Writes the bitmap as PNG to temp_img.png in the app's private PassportPhotoMaker directory,
     * replacing any earlier file. It returns the directory's path, not the file's, so the receiver
     * has to add the fixed file name.
     */
    private String saveToInternalStorage(Bitmap bitmapImage){
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("PassportPhotoMaker", Context.MODE_PRIVATE);
        File path=new File(directory, "temp_img.png");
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
        return directory.getAbsolutePath();
    }

    /**
     * Same as saveToInternalStorage but writes temp_img1.png in the same directory and returns
     * that same directory path.
     */
    private String saveToInternalStorage2(Bitmap bitmapImage){
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("PassportPhotoMaker", Context.MODE_PRIVATE);
        File path=new File(directory, "temp_img1.png");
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
        return directory.getAbsolutePath();
    }

    /**
     * Draws the photo view into a new ARGB bitmap of its measured size, so the image matrix set by
     * gestures is applied. Stickers are views in the container, not in this view, so they are not
     * drawn here. On any exception it logs the error and returns null.
     */
    public Bitmap getScreenShot() {
        View view=null;
        Bitmap bitmap = null;
        try {

            view = (ImageView) findViewById(R.id.imageView);
            view.setBackgroundColor(Color.TRANSPARENT);
            // Uses the measured size, which equals the fitted bitmap size set in onCreate; a zero
            // size makes createBitmap throw, and that is caught as a failure.
            bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888 );
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);

            return bitmap;

        }
        catch (Exception E)
        {
            Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + E.getMessage());
        }

        return bitmap;
    }

    /**
     * Captures suitImageView the same way, giving the suit layer alone at that view's measured
     * size.
     */
    public Bitmap getScreenShot1() {
        View view=null;
        Bitmap bitmap = null;
        try {

            view = (ImageView) findViewById(R.id.suit_img);

            view.setBackgroundColor(Color.TRANSPARENT);
            bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888 );
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);

            return bitmap;

        }
        catch (Exception E)
        {
            Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + E.getMessage());
        }

        return bitmap;
    }



    /**
     * Passes straight to addStickerView; both hairstyle click listeners go through here.
     */
    private void addSticker(int sticker) {
        addStickerView(sticker);
    }

    /**
     * Static accessors over the instance fields; the gesture listeners and mTouchListener read and
     * write the shared transform state only through these.
     */
    private static float getFocusX(SuitsActivity scaleActivity) {
        return scaleActivity.mFocusX;
    }

    private static float getFocusY(SuitsActivity scaleActivity) {
        return scaleActivity.mFocusY;
    }

    private static int getImageWidth(SuitsActivity scaleActivity) {
        return scaleActivity.mImageWidth;
    }

    private static int getImageHeight(SuitsActivity scaleActivity) {
        return scaleActivity.mImageHeight;
    }

    private static StickerView1 getCurrentView(SuitsActivity scaleActivity) {
        return scaleActivity.mCurrentView;
    }

    private static ScaleGestureDetector getScaleDetector(SuitsActivity scaleActivity) {
        return scaleActivity.mScaleDetector;
    }

    private static ShoveGestureDetector getShoveDetector(SuitsActivity scaleActivity) {
        return scaleActivity.mShoveDetector;
    }

    private static RotateGestureDetector getRotateDetector(SuitsActivity scaleActivity) {
        return scaleActivity.mRotateDetector;
    }

    private static MoveGestureDetector getMoveDetector(SuitsActivity scaleActivity) {
        return scaleActivity.mMoveDetector;
    }

    private static float getRotationDegrees(SuitsActivity scaleActivity) {
        return scaleActivity.mRotationDegrees;
    }

    private static int getAlpha(SuitsActivity scaleActivity) {
        return scaleActivity.mAlpha;
    }

    private static Matrix getMatrix(SuitsActivity scaleActivity) {
        return scaleActivity.mMatrix;
    }

    private static float getScaleFactor(SuitsActivity scaleActivity) {
        return scaleActivity.mScaleFactor;
    }

    private static void setScaleFactor(SuitsActivity scaleActivity, float scaleFactor) {
        scaleActivity.mScaleFactor=scaleFactor;
    }

    private static void setAlpha(SuitsActivity scaleActivity, int alpha) {
        scaleActivity.mAlpha=alpha;
    }

    private static void setRotationDegrees(SuitsActivity scaleActivity, float rotationDegrees) {
        scaleActivity.mRotationDegrees=rotationDegrees;
    }

    private static void setFocusX(SuitsActivity scaleActivity, float focusX) {
        scaleActivity.mFocusX=focusX;
    }

    private static void setFocusY(SuitsActivity scaleActivity, float focusY) {
        scaleActivity.mFocusY=focusY;
    }


    /**
     * Multiplies the running scale by each event's factor and clamps the product to 0.1 to 3.5;
     * for example 3.4 times 1.1 gives 3.74, which is stored as 3.5.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            setScaleFactor(SuitsActivity.this,getScaleFactor(SuitsActivity.this) * detector.getScaleFactor());
            setScaleFactor(SuitsActivity.this,Math.max(0.1f, Math.min(getScaleFactor(SuitsActivity.this), 3.5f)));
            return true;
        }
    }

    private class ShoveListener extends ShoveGestureDetector.SimpleOnShoveGestureListener {
        @Override
        public boolean onShove(ShoveGestureDetector detector) {

            setAlpha(SuitsActivity.this,(int) (getAlpha(SuitsActivity.this) + detector.getShovePixelsDelta()));
            if (getAlpha(SuitsActivity.this) > 255)
                setAlpha(SuitsActivity.this,255);
            else if (getAlpha(SuitsActivity.this) < 0)
                setAlpha(SuitsActivity.this,0);
            setAlpha(SuitsActivity.this,255);
            return true;
        }
    }

    /**
     * Subtracts each event's delta, so the stored angle turns opposite to the sign the detector
     * reports; the angle is not bounded.
     */
    private class RotateListener
            extends RotateGestureDetector.SimpleOnRotateGestureListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            setRotationDegrees(SuitsActivity.this,getRotationDegrees(SuitsActivity.this) - detector.getRotationDegreesDelta());
            return true;
        }
    }

    /**
     * Adds each event's focal-point movement to the focus, which mTouchListener uses as the target
     * position for the image centre.
     */
    private class MoveListener
            extends MoveGestureDetector.SimpleOnMoveGestureListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            PointF d = detector.getFocusDelta();
            setFocusX(SuitsActivity.this,getFocusX(SuitsActivity.this) + d.x);
            setFocusY(SuitsActivity.this,getFocusY(SuitsActivity.this) + d.y);

            if(getFocusX(SuitsActivity.this)<=-200)
                setFocusX(SuitsActivity.this,-200);
            else if(getFocusY(SuitsActivity.this)<=-200)
                setFocusY(SuitsActivity.this,-200);
            else if(getFocusX(SuitsActivity.this)>screenWidth+200)
                setFocusX(SuitsActivity.this,screenWidth+200);
            else if(getFocusY(SuitsActivity.this)>screenHeight-200)
                setFocusY(SuitsActivity.this,screenHeight-200);

            return true;
        }
    }


    /**
     * Stores a single event's factor, clamped to 0.1 to 3.5, as a fresh scale in scaleMatrix;
     * unlike ScaleListener, nothing is multiplied into a running total.
     */
    public class ScaleLitener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            float scaleFactorImage = Math.max(0.1f, Math.min(detector.getScaleFactor(), 3.5f));

            scaleMatrix.setScale(scaleFactorImage, scaleFactorImage);
            System.out.println("sf"+scaleFactorImage);
            return true;
        }
    }




    /**
     * Feeds every event to all four detectors, then rebuilds mMatrix from the shared state and
     * applies it to the touched photo view; errors inside are swallowed, so a bad event never
     * leaves the view mid-update.
     */
    public View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @SuppressLint("LongLogTag")
        @Override
        public boolean onTouch(View view, MotionEvent ev) {
            try {
                // Let the gesture detectors inspect all events.
                getScaleDetector(SuitsActivity.this).onTouchEvent(ev);
                getRotateDetector(SuitsActivity.this).onTouchEvent(ev);
                getMoveDetector(SuitsActivity.this).onTouchEvent(ev);
                getShoveDetector(SuitsActivity.this).onTouchEvent(ev);



                // px and py are the centre of the scaled image. Scale, then rotate about that
                // centre, then shift so the centre lands on the focus: a 900x1200 image at scale 2
                // with focus (450,600) gets translation (-450,-600).
                float px = getImageWidth(SuitsActivity.this) * getScaleFactor(SuitsActivity.this) / 2;
                float py = getImageHeight(SuitsActivity.this) * getScaleFactor(SuitsActivity.this) / 2;
                getMatrix(SuitsActivity.this).reset();
                getMatrix(SuitsActivity.this).postScale(getScaleFactor(SuitsActivity.this), getScaleFactor(SuitsActivity.this));
                getMatrix(SuitsActivity.this).postRotate(getRotationDegrees(SuitsActivity.this), px, py);
                getMatrix(SuitsActivity.this).postTranslate(
                        getFocusX(SuitsActivity.this) - px,
                        getFocusY(SuitsActivity.this) - py);

                ImageView view1 = (ImageView) view;
                view1.setImageMatrix(getMatrix(SuitsActivity.this));
                view1.setAlpha(getAlpha(SuitsActivity.this));


            }
            catch (Exception e){

            }

            // Returning true claims the gesture; returning false on ACTION_DOWN would stop later
            // move and pointer events from reaching this listener.
            return true;
        }
    };

    /**
     * Returns true as soon as any network reported by the connectivity service is in the CONNECTED
     * state; no service, no network list or no connected network gives false.
     */
    public Boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) SuitsActivity.this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    /**
     * The subscription flag is read through the application context from PREF_FILE, not from the
     * "Passport" file used for suit state.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    private boolean getSubscribeValueFromPref(){
        return getPreferenceObject().getBoolean(SUBSCRIBE_KEY,false);
    }

}
