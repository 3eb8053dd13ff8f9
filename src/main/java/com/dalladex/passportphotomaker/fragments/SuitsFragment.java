/*
 * Lets the user dress a cropped passport photo. It loads the saved crop, fits it to the screen and
 * builds scrollable rows of men's and women's suits and hairstyles. Picking a suit puts a fitted
 * suit bitmap into suitView over the photo. Picking a hairstyle either adds a StickerView1 to
 * suitLayout or swaps the image of the sticker being edited. Without a subscription, ids in the
 * locked lists stay blocked until a rewarded ad pays out; the payout marks that id true in the
 * matching lock map and applies the item. Gesture detectors write shared fields that each touch
 * rebuilds into the photo's matrix, and getResult renders the composed layout to a PNG.
 */
package com.dalladex.passportphotomaker.fragments;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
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
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.activities.MainUiScreen;
import com.dalladex.passportphotomaker.gestureclasses.MoveGestureDetector;
import com.dalladex.passportphotomaker.gestureclasses.RotateGestureDetector;
import com.dalladex.passportphotomaker.gestureclasses.ShoveGestureDetector;
import com.dalladex.passportphotomaker.utils.MyApplicationClass;
import com.dalladex.passportphotomaker.utils.StickerView1;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.volcaniccoder.bottomify.BottomifyNavigationView;
import com.volcaniccoder.bottomify.OnNavigationItemChangeListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Every click, touch and ad callback works through shared fields. Each handler therefore acts on
 * whatever the most recent click stored in suitId, hairId, selectedCategory and the lock-button
 * fields, not on values captured when the callback was created.
 */
public class SuitsFragment extends Fragment {
    View rootView;

    //hairstyles
    ImageButton[] menHairButtons;
    ImageButton[] menHairLocks;
    /**
     * Lock overlay of the men's suit row tapped last. mensuitRelated hides it when a reward is
     * earned, so a click must set it before the watch-ad prompt can lead to an unlock.
     */
    ImageButton menSuitLock;
    ImageButton womenSuitLock;

    /**
     * Lock overlays of the hairstyle rows tapped last. menhairRelated and womenhairRelated clear
     * their image after a reward, acting on whichever row was clicked most recently.
     */
    ImageButton menHairLock;
    ImageButton womenHairLock;

    /**
     * Each create…Layout method replaces this array. After onCreateView it refers only to the
     * men's hairstyle rows, while the earlier rows stay reachable only through their containers.
     */
    RelativeLayout[] itemLayouts;
    LinearLayout menHairContainer;
    LinearLayout womenHairContainer;

    float screenDensity; // display density
    ImageView photoView, suitView;
    Bitmap photoBitmap, suitBitmap; // photoBitmap for the user photo, suitBitmap for the selected suit
    int photoWidth; // bitmap width
    int photoHeight; // bitmap height
    /**
     * Scratch value shared by every drawable lookup. getIdentifier yields 0 when no drawable has
     * the built name, so a missing image shows up here as 0.
     */
    int drawableId; // for resource id
    int suitId;  // id of the clicked suit
    /**
     * appliedSuitId and suitApplied are set to the suit id and to 1 each time a suit bitmap is put
     * on suitView, whether through a free, already unlocked or rewarded pick.
     */
    int appliedSuitId = 0; // id of the suit shown on the photo
    int hairId; // view id for hairstyle
    /**
     * Stickers currently on suitLayout. Its size alone decides whether a hairstyle pick adds a new
     * sticker (when empty) or changes the image of mCurrentView. onTop reorders it and
     * onDeleteClick removes from it.
     */
    private ArrayList<View> mViews;
    /**
     * screenHeight is not the full display height: onCreateView subtracts 140 dp from it before
     * any bitmap is fitted.
     */
    int screenWidth, screenHeight; // screenWidth for screen width, screenHeight for available height
    int suitApplied = 0, deselectedIndex = -1; // suitApplied is set once a suit image is shown
    /**
     * Replaced with a new instance before each delayed clearSelection post. A no-argument Handler
     * binds to the looper of the thread that creates it, which here is the main thread for both
     * the field and the navigation callback.
     */
    Handler handler = new Handler();
    ScaleGestureDetector zoomDetector;
    Matrix zoomMatrix;
    ImageButton selectedButton;
    RelativeLayout imageLayout, suitLayout; // imageLayout for full screen layout, suitLayout for stickers
    RelativeLayout hairstylesLayout, suitsLayout, zoomLayout;
    TextView womenSuitsText, menSuitsText, menHairText, womenHairText;
    HorizontalScrollView menSuitsScroll, womenSuitsScroll, menHairScroll, womenHairScroll;
    LinearLayout menSuitsContainer, womenSuitsContainer;
    BottomifyNavigationView bottomNav;

    ImageButton[] menSuitButtons, menSuitLocks; // men
    ImageButton[] womenSuitButtons, womenSuitLocks; // women
    ImageButton[] womenHairButtons, womenHairLocks; // women  hair

    /**
     * Map an item id to whether a rewarded ad has unlocked it. They are built only when there is
     * no subscription, so for subscribers they stay null; the subscribed click paths never read
     * them.
     */
    public Map<Integer, Boolean> men_lock;
    public Map<Integer, Boolean> women_lock;
    public Map<Integer, Boolean> men_lock_hair;
    public Map<Integer, Boolean> women_lock_hair;
    /**
     * Ids that show a lock icon and need an ad when there is no subscription. Each list holds
     * exactly the keys of its lock map, so the Boolean unboxing in the click handlers always finds
     * an entry. contains works because the int id autoboxes to an Integer, which equals the stored
     * Integer.
     */
    ArrayList lockedMenSuits = new ArrayList<>();
    ArrayList lockedWomenSuits = new ArrayList<>();
    ArrayList lockedMenHairs = new ArrayList<>();
    ArrayList lockedWomenHairs = new ArrayList<>();
    /**
     * selectedCategory is set by the last item clicked. The watch-ad button switches on it to pick
     * the unlock routine, so its four values must match the case labels there: suit_men,
     * suit_women, hair_men and hair_women.
     */
    String gender = "men";
    String selectedCategory = "suit_men";

    Animation bottomUpAnim, upBottomAnim;
    RelativeLayout watchAdLayout;

    // ads
    Button noThanksButton, watchAdButton;

    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    FrameLayout adContainer;
    AdView adView;


    /* Ads */
    private final String TAG = "SubscriptionActivity";
    /**
     * Two rewarded ad slots. Each is set to null after a load failure, a dismissal or a failure to
     * show, so a non-null value means an ad is loaded and has not been shown yet.
     */
    private RewardedAd rewardedAd;
    private RewardedAd rewardedAd2;
    /**
     * getSubscribeValueFromPref reads the boolean under this file and key. When it is true, the
     * locks, lock icons, banner and rewarded ads are all skipped.
     */
    public static final String PREF_FILE = "Passport_subscribePref";
    public static final String SUBSCRIBE_KEY = "subscribePassport";
    /* Ads */


    // Matrix
    private ScaleGestureDetector mScaleDetector;
    private RotateGestureDetector mRotateDetector;
    private MoveGestureDetector mMoveDetector;
    private ShoveGestureDetector mShoveDetector;
    private Matrix mMatrix = new Matrix();
    /**
     * Gesture state that mTouchListener turns into mMatrix on every touch. mScaleFactor is a
     * running product of pinch ratios, mRotationDegrees an accumulated angle, and mFocusX/mFocusY
     * the point where the image centre is placed. mImageWidth/mImageHeight hold the size of the
     * fitted photo.
     */
    private float mScaleFactor = 1.f;
    private float mRotationDegrees = 0.f;
    private float mFocusX = 0.f;
    private float mFocusY = 0.f;
    private int mAlpha = 255;
    private int mImageWidth;
    private int mImageHeight;

    /**
     * Set true when any sticker's delete control is tapped. Nothing in this class sets it back to
     * false.
     */
    public static boolean isClickedOnDelete;
    private StickerView1 mCurrentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to container, because the fragment machinery
        // adds the returned root itself.
        rootView = inflater.inflate(com.dalladex.passportphotomaker.R.layout.fragment_suits, container, false);

        bottomUpAnim = AnimationUtils.loadAnimation(getActivity(), com.dalladex.passportphotomaker.R.anim.bottom_up);// load an animation
        upBottomAnim = AnimationUtils.loadAnimation(getActivity(), com.dalladex.passportphotomaker.R.anim.up_bottom);// load an animation

        // Lock maps are rebuilt with every gated id set to false on each call for non-subscribers.
        // Unlocks earned through ads therefore last only until the view is created again.
        if(!getSubscribeValueFromPref()){
            men_lock=new HashMap<Integer,Boolean>();
            women_lock=new HashMap<Integer,Boolean>();

            men_lock_hair=new HashMap<Integer,Boolean>();
            women_lock_hair=new HashMap<Integer,Boolean>();

            men_lock.put(3,false);
            men_lock.put(5,false);
            men_lock.put(8,false);
            men_lock.put(9,false);
            men_lock.put(10,false);
            men_lock.put(11,false);
            men_lock.put(14,false);
            men_lock.put(15,false);
            men_lock.put(16,false);
            men_lock.put(17,false);
            men_lock.put(19,false);
            men_lock.put(20,false);
            men_lock.put(21,false);
            men_lock.put(22,false);
            men_lock.put(24,false);
            men_lock.put(25,false);
            men_lock.put(26,false);
            men_lock.put(28,false);
            men_lock.put(29,false);
            men_lock.put(30,false);

            women_lock.put(2,false);
            women_lock.put(4,false);
            women_lock.put(5,false);
            women_lock.put(7,false);
            women_lock.put(9,false);
            women_lock.put(10,false);
            women_lock.put(12,false);
            women_lock.put(13,false);
            women_lock.put(15,false);
            women_lock.put(17,false);
            women_lock.put(19,false);
            women_lock.put(20,false);
            women_lock.put(21,false);
            women_lock.put(22,false);
            women_lock.put(23,false);
            women_lock.put(24,false);
            women_lock.put(27,false);
            women_lock.put(28,false);
            women_lock.put(29,false);
            women_lock.put(30,false);
            women_lock.put(32,false);
            women_lock.put(33,false);
            women_lock.put(35,false);
            women_lock.put(36,false);
            women_lock.put(37,false);
            women_lock.put(38,false);
            women_lock.put(39,false);

            men_lock_hair.put(3,false);
            men_lock_hair.put(4,false);
            men_lock_hair.put(5,false);
            men_lock_hair.put(6,false);
            men_lock_hair.put(7,false);
            men_lock_hair.put(8,false);
            men_lock_hair.put(9,false);
            men_lock_hair.put(10,false);

            women_lock_hair.put(2,false);
            women_lock_hair.put(3,false);
            women_lock_hair.put(4,false);
            women_lock_hair.put(5,false);
            women_lock_hair.put(6,false);
            women_lock_hair.put(7,false);
            women_lock_hair.put(8,false);
            women_lock_hair.put(9,false);
            women_lock_hair.put(10,false);
        }


        // Each list is cleared before it is filled because onCreateView can run again on the same
        // fragment instance. Without the clear, add would append a second copy of every id.
        lockedMenSuits.clear();
        lockedMenSuits.add(3);
        lockedMenSuits.add(5);
        lockedMenSuits.add(8);
        lockedMenSuits.add(9);
        lockedMenSuits.add(10);
        lockedMenSuits.add(11);
        lockedMenSuits.add(14);
        lockedMenSuits.add(15);
        lockedMenSuits.add(16);
        lockedMenSuits.add(17);
        lockedMenSuits.add(19);
        lockedMenSuits.add(20);
        lockedMenSuits.add(21);
        lockedMenSuits.add(22);
        lockedMenSuits.add(24);
        lockedMenSuits.add(25);
        lockedMenSuits.add(26);
        lockedMenSuits.add(28);
        lockedMenSuits.add(29);
        lockedMenSuits.add(30);

        lockedWomenSuits.clear();
        lockedWomenSuits.add(2);
        lockedWomenSuits.add(4);
        lockedWomenSuits.add(5);
        lockedWomenSuits.add(7);
        lockedWomenSuits.add(9);
        lockedWomenSuits.add(10);
        lockedWomenSuits.add(12);
        lockedWomenSuits.add(13);
        lockedWomenSuits.add(15);
        lockedWomenSuits.add(17);
        lockedWomenSuits.add(19);
        lockedWomenSuits.add(20);
        lockedWomenSuits.add(21);
        lockedWomenSuits.add(22);
        lockedWomenSuits.add(23);
        lockedWomenSuits.add(24);
        lockedWomenSuits.add(27);
        lockedWomenSuits.add(28);
        lockedWomenSuits.add(29);
        lockedWomenSuits.add(30);
        lockedWomenSuits.add(32);
        lockedWomenSuits.add(33);
        lockedWomenSuits.add(35);
        lockedWomenSuits.add(36);
        lockedWomenSuits.add(37);
        lockedWomenSuits.add(38);
        lockedWomenSuits.add(39);

        lockedMenHairs.clear();
        lockedMenHairs.add(3);
        lockedMenHairs.add(4);
        lockedMenHairs.add(5);
        lockedMenHairs.add(6);
        lockedMenHairs.add(7);
        lockedMenHairs.add(8);
        lockedMenHairs.add(9);
        lockedMenHairs.add(10);

        lockedWomenHairs.clear();
        lockedWomenHairs.add(2);
        lockedWomenHairs.add(3);
        lockedWomenHairs.add(4);
        lockedWomenHairs.add(5);
        lockedWomenHairs.add(6);
        lockedWomenHairs.add(7);
        lockedWomenHairs.add(8);
        lockedWomenHairs.add(9);
        lockedWomenHairs.add(10);


        mViews = new ArrayList<View>();
        // Separate "Passport" preferences. In this method they only feed the debug print of
        // isLockEnabled.
        preferences = getActivity().getSharedPreferences("Passport", Context.MODE_PRIVATE);
        editor = preferences.edit();

        // Subscribers get the MainUiScreen flag set true and no ads at all. Others get the flag
        // cleared, both rewarded slots requested once the ads SDK finishes initialising, and an
        // adaptive banner in fl_adplaceholder2.
        if (getSubscribeValueFromPref()) {
            MainUiScreen.mIntersterialAd_showing = true;
        } else {
            MainUiScreen.mIntersterialAd_showing = false;

            System.out.println("@@@@@@@@@@@@@@@@@@@@ lock " + (preferences.getBoolean("isLockEnabled", false)));

            // Rewarded loads wait for SDK initialisation. The callback then fills both slots, so
            // either one can serve the first unlock request.
            MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    loadRewardedAd1();
                    loadRewardedAd2();
                }
            });

            adContainer=rootView.findViewById(R.id.fl_adplaceholder2);

            // The unit id is set before loadBanner runs, because loadBanner then sets the size and
            // starts the request on this same AdView.
            adView = new AdView(getActivity());
            adView.setAdUnitId(getString(R.string.banner_ad_selectCountry));
            adContainer.addView(adView);

            loadBanner();


        }

        // Consumes the shared isImageChanged flag. The fragment reloads the saved crop from disk
        // below whatever its value was.
        if (MyApplicationClass.isImageChanged) {
            MyApplicationClass.isImageChanged = false;
        }

        menSuitsContainer = rootView.findViewById(com.dalladex.passportphotomaker.R.id.men_linearSuits);
        womenSuitsContainer = rootView.findViewById(com.dalladex.passportphotomaker.R.id.women_linearSuits);

        menSuitsScroll = rootView.findViewById(com.dalladex.passportphotomaker.R.id.suits_scroll);
        womenSuitsScroll = rootView.findViewById(com.dalladex.passportphotomaker.R.id.suits_scroll_girls);

        suitView = rootView.findViewById(com.dalladex.passportphotomaker.R.id.suit_img);
        photoView = rootView.findViewById(com.dalladex.passportphotomaker.R.id.imageView);
        imageLayout = rootView.findViewById(com.dalladex.passportphotomaker.R.id.set_image);
        suitLayout = rootView.findViewById(com.dalladex.passportphotomaker.R.id.suit_layout);
        womenSuitsText = rootView.findViewById(com.dalladex.passportphotomaker.R.id.text_womenSuits);
        menSuitsText = rootView.findViewById(com.dalladex.passportphotomaker.R.id.text_menSuits);
        menHairText = rootView.findViewById(com.dalladex.passportphotomaker.R.id.text_menhairstyles);
        womenHairText = rootView.findViewById(com.dalladex.passportphotomaker.R.id.text_womenhairstyles);
        hairstylesLayout = rootView.findViewById(com.dalladex.passportphotomaker.R.id.rel_hairstyles);
        suitsLayout = rootView.findViewById(com.dalladex.passportphotomaker.R.id.rel_suits);

        zoomLayout = rootView.findViewById(com.dalladex.passportphotomaker.R.id.zoom_layout);


        // hair styles
        menHairScroll = rootView.findViewById(com.dalladex.passportphotomaker.R.id.menHairStyles_scroll);
        womenHairScroll = rootView.findViewById(com.dalladex.passportphotomaker.R.id.womenHairStyles_scroll);
        menHairContainer = rootView.findViewById(com.dalladex.passportphotomaker.R.id.men_linearHairStyles);
        womenHairContainer = rootView.findViewById(com.dalladex.passportphotomaker.R.id.women_linearHairStyles);

        // ads views
        watchAdLayout = rootView.findViewById(com.dalladex.passportphotomaker.R.id.watchAd_layout);
        watchAdButton = rootView.findViewById(com.dalladex.passportphotomaker.R.id.watchAd);
        noThanksButton = rootView.findViewById(com.dalladex.passportphotomaker.R.id.noThanks);

        // Usable height is the display height minus 140 dp; for example, 2340 px at density 3
        // becomes 2340 − 420 = 1920 px. The photo and every suit bitmap are fitted into
        // screenWidth by this height, so suits line up with the photo's scale.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenDensity = metrics.density;
        screenHeight = metrics.heightPixels;
        screenHeight -= 140 * screenDensity;
        // The "image_uri" argument is treated as a directory path, and the crop is read from
        // temp_img_crop.png inside it. The lines after the try read photoBitmap's size, so that
        // file must exist and decode for the rest of the setup to run.
        String path = getArguments().getString("image_uri");

        try {
            File f = new File(path, "temp_img_crop.png");
            try (FileInputStream in = new FileInputStream(f)) {
                photoBitmap = BitmapFactory.decodeStream(in);
            }
            photoBitmap = resizeImageToNewSize(photoBitmap, screenWidth, screenHeight);
            // Rescaling to its own width and height yields a filtered bitmap of the same size.
            photoBitmap = Bitmap.createScaledBitmap(photoBitmap, photoBitmap.getWidth(), photoBitmap.getHeight(), true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println("##################### img_width " + photoBitmap.getWidth()
                + "############### img_height " + photoBitmap.getHeight());
        photoWidth = photoBitmap.getWidth();
        photoHeight = photoBitmap.getHeight();

        // Sizing imageLayout and photoView to the fitted bitmap means the set_image layout that
        // getScreenShotFull captures takes the photo's dimensions.
        imageLayout.getLayoutParams().width = photoBitmap.getWidth();
        imageLayout.getLayoutParams().height = photoBitmap.getHeight();

        photoView.getLayoutParams().width = photoBitmap.getWidth();
        photoView.getLayoutParams().height = photoBitmap.getHeight();
        photoView.setImageBitmap(photoBitmap);

        // Each container is emptied and detached from its scroll view before rebuilding. The
        // create methods add the container back, and a scroll view takes only one child and
        // rejects a view that still has a parent.
        menSuitsContainer.removeAllViews();
        menSuitsScroll.removeAllViews();
        // Men's suits are numbered 1–31 and women's 1–40, and each hairstyle row has 10. These
        // numbers double as view ids and as drawable name suffixes.
        createMenSuitsLayout(31);
        womenSuitsContainer.removeAllViews();
        womenSuitsScroll.removeAllViews();
        createWomenSuitsLayout(40);

        womenHairContainer.removeAllViews();
        womenHairScroll.removeAllViews();
        createWomenHairStylesLayout(10);

        menHairContainer.removeAllViews();
        menHairScroll.removeAllViews();
        createMenHairStylesLayout(10);
/*
 *
 * Touch Listener for the image layout
 */
        imageLayout.setOnTouchListener(new View.OnTouchListener() {
            // Any touch that reaches imageLayout ends sticker editing and hides the hairstyles
            // panel. Returning true consumes the whole gesture, so the following move and up
            // events keep coming here.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }

                hairstylesLayout.setVisibility(View.INVISIBLE);

                return true; // indicate event was handled
            }
        });
/*
 *
 * Matrix Initialization
 */

        zoomMatrix = new Matrix();
        // Initial transform is scale 1 with the focus at the image centre, so the translation is
        // mFocusX − width/2 = 0 and the photo sits unmoved. For example, a 900×1200 bitmap gets
        // focus (450, 600) and translation (0, 0).
        mMatrix = new Matrix();
        mScaleFactor = 1.f;
        mRotationDegrees = 0.f;
        mFocusX = 0.f;
        mFocusY = 0.f;
        mAlpha = 255;
        mImageWidth = photoBitmap.getWidth();
        mImageHeight = photoBitmap.getHeight();
        mFocusX = mImageWidth / 2f;
        mFocusY = mImageHeight / 2f;
        mMatrix.postScale(mScaleFactor, mScaleFactor);
        mMatrix.postTranslate(
                mFocusX - (mImageWidth * mScaleFactor) / 2f,
                mFocusY - (mImageHeight * mScaleFactor) / 2f);
        photoView.setImageMatrix(mMatrix);
        // From here on, mTouchListener rebuilds mMatrix from the gesture fields on every touch of
        // the photo.
        photoView.setOnTouchListener(mTouchListener);
/*
* Initialising ScaleDetector and RotateDetector and MoveDetector
*
 */
        mScaleDetector = new ScaleGestureDetector(getActivity().getApplicationContext(),
                new ScaleListener());
        // The rotate, move and shove detectors, like the scale detector, only update the shared
        // fields. mTouchListener passes every event to all of them and then applies the combined
        // result.
        mRotateDetector = new RotateGestureDetector(getActivity().getApplicationContext(),
                new RotateListener());
        mMoveDetector = new MoveGestureDetector(getActivity().getApplicationContext(),
                new MoveListener());
        mShoveDetector = new ShoveGestureDetector(getActivity().getApplicationContext(), new ShoveListener());

        zoomDetector = new ScaleGestureDetector(getActivity().getApplicationContext(), new ScaleLitener());

        bottomNav = rootView.findViewById(R.id.bottomify_nav);

        bottomNav.setActiveNavigationIndex(0);

        // Each tab toggles its own panel and always hides the other one first. Tapping the tab of
        // a panel that is already open hides it, and 300 ms later clears the bar's highlight so no
        // tab looks selected while nothing is open.
        bottomNav.setOnNavigationItemChangedListener(new OnNavigationItemChangeListener() {
            @Override
            public void onNavigationItemChanged(@NonNull BottomifyNavigationView.NavigationItem navigationItem) {

                int selected_pos = navigationItem.getPosition();

                switch (selected_pos) {
                    case 0:

                        hairstylesLayout.setVisibility(View.INVISIBLE);

                        if (suitsLayout.getVisibility() == View.VISIBLE) {
                            // Replacing the field does not cancel a runnable already posted to the
                            // previous Handler; that one still runs.
                            handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    bottomNav.clearSelection();
                                }
                            }, 300);

                            suitsLayout.setVisibility(View.INVISIBLE);
                        } else {
                            suitsLayout.setVisibility(View.VISIBLE);
                        }


                        break;

                    case 1:

                        suitsLayout.setVisibility(View.INVISIBLE);

                        if (hairstylesLayout.getVisibility() == View.VISIBLE) {

                            handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    bottomNav.clearSelection();
                                }
                            }, 300);

                            hairstylesLayout.setVisibility(View.INVISIBLE);
                        } else {
                            hairstylesLayout.setVisibility(View.VISIBLE);
                        }


                        break;
                }
            }

        });


        // Both gender labels of each panel go to one method, which switches on the tapped view's
        // id.
        menSuitsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                suitClicked(v);
            }
        });

        womenSuitsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                suitClicked(v);
            }
        });

        menHairText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hairstyleClicked(v);
            }
        });

        womenHairText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hairstyleClicked(v);
            }
        });


        // Hides the prompt first. Only with a connected network does it run the unlock routine for
        // the category of the item tapped last; offline it shows a toast and the item stays
        // locked.
        watchAdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                watchAdLayout.setVisibility(View.INVISIBLE);


                if(isConnectingToInternet()){

                    switch (selectedCategory){

                        case "suit_men":

                            mensuitRelated();

                            break;


                        case "suit_women":

                            womensuitRelated();
                            break;

                        case "hair_men":

                            menhairRelated();
                            break;


                        case "hair_women":

                            womenhairRelated();
                            break;
                    }


                }else{

                    Toast.makeText(getActivity(),"Please connect to Internet",Toast.LENGTH_SHORT).show();
                }


            }
        });

        noThanksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only closes the prompt; the item's lock map entry stays false, so the next tap
                // on it brings the prompt back.
                watchAdLayout.setVisibility(View.INVISIBLE);

            }
        });



        return rootView;
    }


    // scale the image
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        /**
         * Multiplies each pinch ratio into the running factor before clamping. For example, 3.0 ×
         * 1.5 = 4.5 becomes 3.5, and 0.12 × 0.5 = 0.06 becomes 0.1.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mScaleFactor *= detector.getScaleFactor();
            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 3.5f));
            return true;
        }
    }

    /**
     * Subtracts each detector delta, so mRotationDegrees accumulates with the opposite sign to the
     * reported delta. mTouchListener rotates the image by this angle about its scaled centre.
     */
    private class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            mRotationDegrees -= detector.getRotationDegreesDelta();
            return true;
        }
    }


    /**
     * Adds the finger movement to the focus point, then keeps x within 200 px beyond either side
     * and y between 200 px above the top and 200 px above the usable bottom. For example, with
     * screenWidth 1080 the x range is −200 to 1280.
     */
    private class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            PointF d = detector.getFocusDelta();
            mFocusX += d.x;
            mFocusY += d.y;

            if (mFocusX <= -200) {
                mFocusX = -200;
            } else if (mFocusX > screenWidth + 200) {
                mFocusX = screenWidth + 200;
            }
            if (mFocusY <= -200) {
                mFocusY = -200;
            } else if (mFocusY > screenHeight - 200) {
                mFocusY = screenHeight - 200;
            }

            return true;
        }
    }

    /**
     * Adds the vertical shove distance to mAlpha and clamps it to 0–255. The last assignment then
     * sets it to 255, so the alpha that mTouchListener applies stays fully opaque.
     */
    private class ShoveListener
            extends ShoveGestureDetector.SimpleOnShoveGestureListener {
        @Override
        public boolean onShove(ShoveGestureDetector detector) {
            mAlpha += detector.getShovePixelsDelta();
            if (mAlpha > 255) {
                mAlpha = 255;
            } else if (mAlpha < 0) {
                mAlpha = 0;
            }
            mAlpha = 255;
            return true;
        }
    }


    /**
     * Handles taps on both a suit thumbnail and its lock overlay, since they share the id and this
     * listener. It records suitId and the category and takes child 1 of the row (the lock, added
     * after the thumbnail) as menSuitLock. It then shows the suit if there is a subscription, the
     * id is not gated, or men_lock already marks it unlocked; otherwise it shows the watch-ad
     * prompt.
     */
    View.OnClickListener menSuitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            ImageButton imagebutton = (ImageButton) v;
            suitId = imagebutton.getId();
            gender="men";
            selectedCategory="suit_men";

            RelativeLayout relativeLayout = (RelativeLayout) v.getParent();
             System.out.println("######### relativeLayout.ch men "+relativeLayout.getChildCount());

          for (int m = 0; m < relativeLayout.getChildCount(); m++) {
              System.out.println("######### relativeLayout.childAt -- " + relativeLayout.getChildAt(m) + " --- " + m);
          }

              menSuitLock = (ImageButton) relativeLayout.getChildAt(1);

                menSuitLock.setTag(suitId);

            if (getSubscribeValueFromPref()) {

                appliedSuitId = suitId;
                suitApplied = 1;

                // Full suit images use the name with an underscore, such as men_suit_7, while the
                // row thumbnails use men_suit7. The decoded image is fitted into the same screen
                // box as the photo.
                String ImageName = "men_suit_" + suitId;
                drawableId = getResources().getIdentifier(ImageName,
                        "drawable", getActivity().getPackageName());
                suitBitmap = BitmapFactory.decodeResource(getResources(), drawableId);
                suitBitmap = resizeImageToNewSize(suitBitmap, screenWidth, screenHeight);
                suitView.setImageBitmap(suitBitmap);
            } else {
                if(lockedMenSuits.contains(suitId)) {
                    System.out.println("######### tag " + suitId + "  men_lock.get(tag) " + men_lock.get(suitId));
                    // Unboxing is safe here, because contains has just confirmed that the id is
                    // one of the map's keys.
                    if (men_lock.get(suitId)) {
                        appliedSuitId = suitId;
                        suitApplied = 1;

                        String ImageName = "men_suit_" + suitId;
                        drawableId = getResources().getIdentifier(ImageName,
                                "drawable", getActivity().getPackageName());
                        suitBitmap = BitmapFactory.decodeResource(getResources(), drawableId);
                        suitBitmap = resizeImageToNewSize(suitBitmap, screenWidth, screenHeight);
                        suitView.setImageBitmap(suitBitmap);
                    } else {

                        // Only the prompt appears; the suit already on screen stays until an ad
                        // unlocks the new one.
                        watchAdLayout.setVisibility(View.VISIBLE);
                    }

                }else{
                    appliedSuitId = suitId;
                    suitApplied = 1;

                    String ImageName = "men_suit_" + suitId;
                    drawableId = getResources().getIdentifier(ImageName,
                            "drawable", getActivity().getPackageName());
                    suitBitmap = BitmapFactory.decodeResource(getResources(), drawableId);
                    suitBitmap = resizeImageToNewSize(suitBitmap, screenWidth, screenHeight);
                    suitView.setImageBitmap(suitBitmap);
                }

            }
        }
    };


    /**
     * Same flow as the men's listener, using the women_suit_ drawables, lockedWomenSuits,
     * women_lock and womenSuitLock.
     */
    View.OnClickListener womenSuitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            ImageButton imagebutton = (ImageButton) v;
            suitId = imagebutton.getId();
            gender="women";
            selectedCategory="suit_women";
            RelativeLayout relativeLayout = (RelativeLayout) v.getParent();
            System.out.println("######### relativeLayout.ch women "+relativeLayout.getChildCount());

            for (int m = 0; m < relativeLayout.getChildCount(); m++) {
                System.out.println("######### relativeLayout.childAt -- " + relativeLayout.getChildAt(m) + " --- " + m);
            }

                womenSuitLock = (ImageButton) relativeLayout.getChildAt(1);

                womenSuitLock.setTag(suitId);


            if (getSubscribeValueFromPref()) {
                appliedSuitId = suitId;
                suitApplied = 1;
                String ImageName = "women_suit_" + suitId;
                drawableId = getResources().getIdentifier(ImageName,
                        "drawable", getActivity().getPackageName());
                suitBitmap = BitmapFactory.decodeResource(getResources(), drawableId);
                suitBitmap = resizeImageToNewSize(suitBitmap, screenWidth, screenHeight);
                suitView.setImageBitmap(suitBitmap);
            } else {
                if(lockedWomenSuits.contains(suitId)){
                    if (women_lock.get(suitId)) {

                        appliedSuitId = suitId;
                        suitApplied = 1;
                        String ImageName = "women_suit_" + suitId;
                        drawableId = getResources().getIdentifier(ImageName,
                                "drawable", getActivity().getPackageName());
                        suitBitmap = BitmapFactory.decodeResource(getResources(), drawableId);
                        suitBitmap = resizeImageToNewSize(suitBitmap, screenWidth, screenHeight);
                        suitView.setImageBitmap(suitBitmap);
                    } else {

                        watchAdLayout.setVisibility(View.VISIBLE);
                    }
                }else{
                    appliedSuitId = suitId;
                    suitApplied = 1;
                    String ImageName = "women_suit_" + suitId;
                    drawableId = getResources().getIdentifier(ImageName,
                            "drawable", getActivity().getPackageName());
                    suitBitmap = BitmapFactory.decodeResource(getResources(), drawableId);
                    suitBitmap = resizeImageToNewSize(suitBitmap, screenWidth, screenHeight);
                    suitView.setImageBitmap(suitBitmap);
                }


            }

        }
    };


    /**
     * Puts women_hairstyle_<id> on the photo as a sticker. The first pick, while mViews is empty,
     * adds one sticker; later picks swap the image of mCurrentView and add none. Gating follows
     * the suit handlers, using lockedWomenHairs and women_lock_hair.
     */
    View.OnClickListener womenHairClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            ImageButton imagebutton = (ImageButton) v;
            hairId = imagebutton.getId();
            selectedCategory="hair_women";

            RelativeLayout relativeLayout = (RelativeLayout) v.getParent();
            System.out.println("######### relativeLayout.ch women "+relativeLayout.getChildCount());

            for (int m = 0; m < relativeLayout.getChildCount(); m++) {
                System.out.println("######### relativeLayout.childAt -- " + relativeLayout.getChildAt(m) + " --- " + m);
            }

                womenHairLock = ((ImageButton) (relativeLayout.getChildAt(1)));

                womenHairLock.setTag(hairId);

            if (getSubscribeValueFromPref()) {
                String ImageName = "women_hairstyle_" + hairId;
                drawableId = getResources().getIdentifier(ImageName,
                        "drawable", getActivity().getPackageName());
                // After the only sticker is deleted, mViews is empty again, so the next pick adds
                // a fresh sticker instead of changing the removed one.
                if (mViews.size() == 0) {
                    addStickerView(drawableId);
                } else {
                    if (mCurrentView != null) {


                        mCurrentView.changeBitmap(drawableId);
                    }
                }
            } else {
                if(lockedWomenHairs.contains(hairId)) {

                    if (women_lock_hair.get(hairId)) {

                        String ImageName = "women_hairstyle_" + hairId;
                        drawableId = getResources().getIdentifier(ImageName, "drawable",
                                getActivity().getPackageName());

                        if (mViews.size() == 0) {
                            addStickerView(drawableId);
                        } else {
                            if (mCurrentView != null) {
                                mCurrentView.changeBitmap(drawableId);


                            }
                        }


                    }else{

                        watchAdLayout.setVisibility(View.VISIBLE);
                    }
                }else{

                    String ImageName = "women_hairstyle_" + hairId;
                    drawableId = getResources().getIdentifier(ImageName, "drawable",
                            getActivity().getPackageName());

                    if (mViews.size() == 0) {
                        addStickerView(drawableId);
                    } else {
                        if (mCurrentView != null) {
                            mCurrentView.changeBitmap(drawableId);
                        }
                    }
                }
            }



        }
    };

    /**
     * Mirror of the women's hairstyle handler, using the men_hairstyle_ drawables, lockedMenHairs,
     * men_lock_hair and menHairLock.
     */
    View.OnClickListener menHairClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            ImageButton imagebutton = (ImageButton) v;
            hairId = imagebutton.getId();
            selectedCategory="hair_men";

            RelativeLayout relativeLayout = (RelativeLayout) v.getParent();
            System.out.println("######### relativeLayout.ch women "+relativeLayout.getChildCount());

            for (int m = 0; m < relativeLayout.getChildCount(); m++) {
                System.out.println("######### relativeLayout.childAt -- " + relativeLayout.getChildAt(m) + " --- " + m);
            }

                menHairLock = (ImageButton) (relativeLayout.getChildAt(1));

                menHairLock.setTag(hairId);

            if (getSubscribeValueFromPref()) {
                String ImageName = "men_hairstyle_" + hairId;
                drawableId = getResources().getIdentifier(ImageName,
                        "drawable", getActivity().getPackageName());
                if (mViews.size() == 0) {
                    addStickerView(drawableId);
                } else {
                    if (mCurrentView != null) {
                        mCurrentView.changeBitmap(drawableId);
                    }
                }
            } else {
                if(lockedMenHairs.contains(hairId)) {
                    if (men_lock_hair.get(hairId)) {

                        String ImageName = "men_hairstyle_" + hairId;
                        drawableId = getResources().getIdentifier(ImageName,
                                "drawable", getActivity().getPackageName());
                        if (mViews.size() == 0) {
                            addStickerView(drawableId);
                        } else {
                            if (mCurrentView != null) {
                                mCurrentView.changeBitmap(drawableId);
                            }
                        }

                    } else {

                        watchAdLayout.setVisibility(View.VISIBLE);
                    }
                }else{
                    String ImageName = "men_hairstyle_" + hairId;
                    drawableId = getResources().getIdentifier(ImageName,
                            "drawable", getActivity().getPackageName());
                    if (mViews.size() == 0) {
                        addStickerView(drawableId);
                    } else {
                        if (mCurrentView != null) {
                            mCurrentView.changeBitmap(drawableId);
                        }
                    }
                }
            }

        }
    };

    // applies scale, rotation and translation from the gesture detectors to the touched image
    public View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        @SuppressLint("LongLogTag")
        public boolean onTouch(View view, MotionEvent event) {
            // All four detectors see every event before the matrix is rebuilt, so a single gesture
            // can scale, rotate and move at once. Any exception is swallowed and the event still
            // counts as handled.
            try {
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }
                mScaleDetector.onTouchEvent(event);
                mRotateDetector.onTouchEvent(event);
                mMoveDetector.onTouchEvent(event);
                mShoveDetector.onTouchEvent(event);

                // The matrix scales first, then rotates about the centre of the scaled image, then
                // translates that centre onto the focus. For example, a 900×1200 image at scale 2
                // has scaled centre (900, 1200); with focus (450, 600) the translation is (−450,
                // −600), which puts the centre back on (450, 600).
                float scaledImageCenterX = (mImageWidth * mScaleFactor) / 2f;
                float scaledImageCenterY = (mImageHeight * mScaleFactor) / 2f;

                // reset makes the matrix depend only on the accumulated fields, never on the
                // matrix left by earlier events.
                mMatrix.reset();
                mMatrix.postScale(mScaleFactor, mScaleFactor);
                mMatrix.postRotate(mRotationDegrees, scaledImageCenterX, scaledImageCenterY);
                mMatrix.postTranslate(mFocusX - scaledImageCenterX, mFocusY - scaledImageCenterY);

                ImageView imageView = (ImageView) view;
                imageView.setImageMatrix(mMatrix);
                // The int overload of setAlpha on ImageView sets the image alpha in the 0–255
                // range, taken from mAlpha.
                imageView.setAlpha(mAlpha);
            } catch (Exception e) {
            }
            return true;
        }
    };

    private SharedPreferences getPreferenceObject() {
        return getActivity().getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Reads the stored flag on every call, defaulting to false, so each lock check and layout
     * build sees the value stored at that moment rather than a cached one.
     */
    private boolean getSubscribeValueFromPref() {
        return getPreferenceObject().getBoolean(SUBSCRIBE_KEY, false);
    }


    /**
     * Builds rows 1..size. Each row is a RelativeLayout with the thumbnail button as child 0 and a
     * lock button aligned right as child 1; the click listeners depend on that child order. The
     * arrays have size + 1 slots and leave index 0 null, so each index equals its item id.
     */
    public void createMenSuitsLayout(int size) {

        menSuitButtons = new ImageButton[size + 1];
        menSuitLocks = new ImageButton[size + 1];
        itemLayouts = new RelativeLayout[size + 1];

        DisplayMetrics metrics_dis = getResources().getDisplayMetrics();
        // Rows and thumbnails are 70×65 dp and the lock is 30×30 dp; for example, at density 2
        // they are 140×130 px and 60×60 px. The 5-unit margins are raw pixels, not dp.
        float bt = (70 * metrics_dis.density);
        float bh = (65 * metrics_dis.density);

        float btn = (30 * metrics_dis.density);

        RelativeLayout.LayoutParams params_lock = new RelativeLayout.LayoutParams(
                (int) btn, (int) btn);

        // One lock LayoutParams object is shared by every row, since all locks use the same size,
        // right alignment and margins.
        params_lock.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params_lock.setMargins(5, 5, 5, 5);

        for (int i1 = 1; i1 <= size; i1++) {

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) bt, (int) bh);
            System.out.println("$$$$$$$$ i value " + i1);
            params.gravity = Gravity.CENTER;
            params.setMargins(5, 5, 5, 5);

            itemLayouts[i1] = new RelativeLayout(getActivity().getApplicationContext());
            itemLayouts[i1].setLayoutParams(params);


            menSuitButtons[i1] = new ImageButton(getActivity().getApplicationContext());
            menSuitButtons[i1].setLayoutParams(params);
            menSuitButtons[i1].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            menSuitButtons[i1].setBackgroundColor(Color.TRANSPARENT);
            menSuitButtons[i1].setPadding(0, 0, 0, 12);
            // Tag and id are both the item number, and the listener reads getId to know which suit
            // was tapped. The lock button gets the same id, so tapping the lock selects the same
            // item.
            menSuitButtons[i1].setTag(i1);
            menSuitButtons[i1].setId(i1);

            String ImageName = "men_suit" + i1;
            drawableId = getResources().getIdentifier(ImageName, "drawable", getActivity().getPackageName());
            menSuitButtons[i1].setImageResource(drawableId);
            menSuitButtons[i1].setOnClickListener(menSuitClickListener);



            menSuitLocks[i1] = new ImageButton(getActivity().getApplicationContext());
            menSuitLocks[i1].setLayoutParams(params_lock);
            menSuitLocks[i1].setScaleType(ImageView.ScaleType.CENTER_CROP);
            menSuitLocks[i1].setBackgroundColor(Color.TRANSPARENT);
            menSuitLocks[i1].setTag(i1);
            menSuitLocks[i1].setId(i1);

            // The lock starts blank, and the icon is drawn only for non-subscribers and only on
            // gated ids.
            menSuitLocks[i1].setImageResource(0);
            menSuitLocks[i1].setOnClickListener(menSuitClickListener);

            if (!getSubscribeValueFromPref()) {
               if( lockedMenSuits.contains(i1)) {
                   menSuitLocks[i1].setImageResource(com.dalladex.passportphotomaker.R.drawable.lock);
               }else{
                   menSuitLocks[i1].setImageResource(0);
               }
            }

            itemLayouts[i1].addView(menSuitButtons[i1]);
            itemLayouts[i1].addView(menSuitLocks[i1]);
            menSuitsContainer.addView(itemLayouts[i1]);

        }

        // The filled container goes back into the scroll view it was detached from in
        // onCreateView.
        menSuitsScroll.addView(menSuitsContainer);

    }


    /**
     * Same construction as createMenSuitsLayout for the women's suits. women_suit<n> drawables are
     * used as thumbnails, and lockedWomenSuits decides which rows get a lock icon.
     */
    public void createWomenSuitsLayout(int size) {

        womenSuitButtons = new ImageButton[size + 1];
        womenSuitLocks = new ImageButton[size + 1];
        itemLayouts = new RelativeLayout[size + 1];


        DisplayMetrics metrics_girls = getResources().getDisplayMetrics();
        float bt = (70 * metrics_girls.density);
        float bh = (65 * metrics_girls.density);


        float btn = (30 * metrics_girls.density);

        RelativeLayout.LayoutParams params_lock = new RelativeLayout.LayoutParams(
                (int) btn, (int) btn);

        params_lock.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params_lock.setMargins(5, 5, 5, 5);


        for (int i1 = 1; i1 <= size; i1++) {

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) bt, (int) bh);
            System.out.println("$$$$$$$$ i value " + i1);
            params.gravity = Gravity.CENTER;
            params.setMargins(5, 5, 5, 5);

            itemLayouts[i1] = new RelativeLayout(getActivity().getApplicationContext());
            itemLayouts[i1].setLayoutParams(params);

            womenSuitButtons[i1] = new ImageButton(getActivity().getApplicationContext());
            womenSuitButtons[i1].setLayoutParams(params);
            womenSuitButtons[i1].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            womenSuitButtons[i1].setBackgroundColor(Color.TRANSPARENT);
            womenSuitButtons[i1].setPadding(0, 0, 0, 12);
            womenSuitButtons[i1].setTag(i1);
            womenSuitButtons[i1].setId(i1);

            String ImageName = "women_suit" + i1;
            drawableId = getResources().getIdentifier(ImageName, "drawable", getActivity().getPackageName());
            womenSuitButtons[i1].setImageResource(drawableId);
            womenSuitButtons[i1].setOnClickListener(womenSuitClickListener);

            womenSuitLocks[i1] = new ImageButton(getActivity().getApplicationContext());
            womenSuitLocks[i1].setLayoutParams(params_lock);
            womenSuitLocks[i1].setScaleType(ImageView.ScaleType.CENTER_CROP);
            womenSuitLocks[i1].setBackgroundColor(Color.TRANSPARENT);
            womenSuitLocks[i1].setTag(i1);
            womenSuitLocks[i1].setId(i1);

            womenSuitLocks[i1].setImageResource(0);
            womenSuitLocks[i1].setOnClickListener(womenSuitClickListener);

            if (!getSubscribeValueFromPref()) {
                if(lockedWomenSuits.contains(i1)) {
                    womenSuitLocks[i1].setImageResource(com.dalladex.passportphotomaker.R.drawable.lock);
                }else{
                    womenSuitLocks[i1].setImageResource(0);
                }
            }


            itemLayouts[i1].addView(womenSuitButtons[i1]);
            itemLayouts[i1].addView(womenSuitLocks[i1]);
            womenSuitsContainer.addView(itemLayouts[i1]);
        }

        womenSuitsScroll.addView(womenSuitsContainer);

    }


    /**
     * Same row construction for women's hairstyles, using women_hairstyle<n> thumbnails,
     * lockedWomenHairs for the icons and womenHairClickListener on both buttons.
     */
    public void createWomenHairStylesLayout(int size) {
        womenHairButtons = new ImageButton[size + 1];
        womenHairLocks = new ImageButton[size + 1];
        itemLayouts = new RelativeLayout[size + 1];
        DisplayMetrics metrics_dis = getResources().getDisplayMetrics();
        float bt = 70 * metrics_dis.density;
        float bh = 65 * metrics_dis.density;

        float btn = 30 * metrics_dis.density;

        RelativeLayout.LayoutParams params_lock = new RelativeLayout.LayoutParams(
                (int) btn, (int) btn);

        params_lock.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params_lock.setMargins(5, 5, 5, 5);
        for (int i = 1; i <= size; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) bt, (int) bh);
            System.out.println("$$$$$$$$ i value " + i);
            params.gravity = Gravity.CENTER;
            params.setMargins(5, 5, 5, 5);

            itemLayouts[i] = new RelativeLayout(getActivity().getApplicationContext());
            itemLayouts[i].setLayoutParams(params);

            womenHairButtons[i] = new ImageButton(getActivity().getApplicationContext());
            womenHairButtons[i].setLayoutParams(params);
            womenHairButtons[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            womenHairButtons[i].setBackgroundColor(Color.TRANSPARENT);
            womenHairButtons[i].setPadding(0, 0, 0, 12);
            womenHairButtons[i].setTag(i);
            womenHairButtons[i].setId(i);
            String ImageName = "women_hairstyle" + i;
            drawableId = getResources().getIdentifier(ImageName, "drawable", getActivity().getPackageName());
            womenHairButtons[i].setImageResource(drawableId);
            womenHairButtons[i].setOnClickListener(womenHairClickListener);

            womenHairLocks[i] = new ImageButton(getActivity().getApplicationContext());
            womenHairLocks[i].setLayoutParams(params_lock);
            womenHairLocks[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            womenHairLocks[i].setBackgroundColor(Color.TRANSPARENT);
            womenHairLocks[i].setTag(i);
            womenHairLocks[i].setId(i);

            womenHairLocks[i].setImageResource(0);
            womenHairLocks[i].setOnClickListener(womenHairClickListener);

            if (!getSubscribeValueFromPref()) {
                if(lockedWomenHairs.contains(i)) {
                    womenHairLocks[i].setImageResource(com.dalladex.passportphotomaker.R.drawable.lock);
                }else{
                    womenHairLocks[i].setImageResource(0);
                }

            }

            itemLayouts[i].addView(womenHairButtons[i]);
            itemLayouts[i].addView(womenHairLocks[i]);
            womenHairContainer.addView(itemLayouts[i]);
        }
        womenHairScroll.addView(womenHairContainer);
    }

    /**
     * Same row construction for men's hairstyles, using men_hairstyle<n> thumbnails,
     * lockedMenHairs for the icons and menHairClickListener on both buttons.
     */
    public void createMenHairStylesLayout(int size) {
        menHairButtons = new ImageButton[size + 1];
        menHairLocks = new ImageButton[size + 1];
        itemLayouts = new RelativeLayout[size + 1];
        DisplayMetrics metrics_dis = getResources().getDisplayMetrics();
        float bt = 70 * metrics_dis.density;
        float bh = 65 * metrics_dis.density;

        float btn = 30 * metrics_dis.density;

        RelativeLayout.LayoutParams params_lock = new RelativeLayout.LayoutParams(
                (int) btn, (int) btn);

        params_lock.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params_lock.setMargins(5, 5, 5, 5);
        for (int i = 1; i <= size; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) bt, (int) bh);
            System.out.println("$$$$$$$$ i value " + i);
            params.gravity = Gravity.CENTER;
            params.setMargins(5, 5, 5, 5);

            itemLayouts[i] = new RelativeLayout(getActivity().getApplicationContext());
            itemLayouts[i].setLayoutParams(params);

            menHairButtons[i] = new ImageButton(getActivity().getApplicationContext());
            menHairButtons[i].setLayoutParams(params);
            menHairButtons[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            menHairButtons[i].setBackgroundColor(Color.TRANSPARENT);
            menHairButtons[i].setPadding(0, 0, 0, 12);
            menHairButtons[i].setTag(i);
            menHairButtons[i].setId(i);
            String ImageName = "men_hairstyle" + i;
            drawableId = getResources().getIdentifier(ImageName, "drawable", getActivity().getPackageName());
            menHairButtons[i].setImageResource(drawableId);
            menHairButtons[i].setOnClickListener(menHairClickListener);

            menHairLocks[i] = new ImageButton(getActivity().getApplicationContext());
            menHairLocks[i].setLayoutParams(params_lock);
            menHairLocks[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            menHairLocks[i].setBackgroundColor(Color.TRANSPARENT);
            menHairLocks[i].setTag(i);
            menHairLocks[i].setId(i);

            menHairLocks[i].setImageResource(0);
            menHairLocks[i].setOnClickListener(menHairClickListener);

            if (!getSubscribeValueFromPref()) {
                if(lockedMenHairs.contains(i)) {
                    menHairLocks[i].setImageResource(com.dalladex.passportphotomaker.R.drawable.lock);
                }else{
                    menHairLocks[i].setImageResource(0);
                }

            }

            itemLayouts[i].addView(menHairButtons[i]);
            itemLayouts[i].addView(menHairLocks[i]);

            menHairContainer.addView(itemLayouts[i]);
        }
        menHairScroll.addView(menHairContainer);
    }


    /**
     * Highlights the tapped gender label and resets the other to transparent with white text, then
     * shows only the matching row. INVISIBLE keeps the hidden row's space, so both scroll views
     * stay laid out in place. Any other id is ignored.
     */
    public void suitClicked(View view) {
        switch (view.getId()) {
            case com.dalladex.passportphotomaker.R.id.text_menSuits:
                menSuitsText.setBackgroundResource(R.drawable.suits_bg_sel);
                menSuitsText.setTextColor(getResources().getColor(R.color.black));
                womenSuitsText.setBackgroundColor(getResources().getColor(R.color.trans));
                womenSuitsText.setTextColor(getResources().getColor(R.color.white));

                menSuitsScroll.setVisibility(View.VISIBLE);
                womenSuitsScroll.setVisibility(View.INVISIBLE);

                break;
            case com.dalladex.passportphotomaker.R.id.text_womenSuits:

                womenSuitsText.setBackgroundResource(R.drawable.suits_bg_sel);
                womenSuitsText.setTextColor(getResources().getColor(R.color.black));
                menSuitsText.setBackgroundColor(getResources().getColor(R.color.trans));
                menSuitsText.setTextColor(getResources().getColor(R.color.white));

                menSuitsScroll.setVisibility(View.INVISIBLE);
                womenSuitsScroll.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Same tab switch for the hairstyle panel, toggling menHairScroll and womenHairScroll.
     */
    public void hairstyleClicked(View view) {
        switch (view.getId()) {
            case R.id.text_menhairstyles:

                menHairText.setBackgroundResource(R.drawable.suits_bg_sel);
                menHairText.setTextColor(getResources().getColor(R.color.black));
                womenHairText.setBackgroundColor(getResources().getColor(R.color.trans));
                womenHairText.setTextColor(getResources().getColor(R.color.white));

                menHairScroll.setVisibility(View.VISIBLE);
                womenHairScroll.setVisibility(View.INVISIBLE);

                break;
            case R.id.text_womenhairstyles:

                womenHairText.setBackgroundResource(R.drawable.suits_bg_sel);
                womenHairText.setTextColor(getResources().getColor(R.color.black));
                menHairText.setBackgroundColor(getResources().getColor(R.color.trans));
                menHairText.setTextColor(getResources().getColor(R.color.white));

                menHairScroll.setVisibility(View.INVISIBLE);
                womenHairScroll.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();

    }


    /**
     * Fits the image inside width by height while keeping its aspect ratio, and it enlarges as
     * well as shrinks. For example, 1000×2000 into 1080×1920 gives ratios 1.08 and 0.96; 0.96
     * wins, so the result is 960×1920. An exact size match keeps the original dimensions, and
     * fractional sizes are truncated by the int cast.
     */
    public Bitmap resizeImageToNewSize(Bitmap image, int width, int height) {
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        float newWidth = width;
        float newHeight = height;
        if (imageHeight != height || imageWidth != width) {
            // scale by the smaller ratio so the image fits inside the target size
            float rate = (float) width / (float) imageWidth;
            float heightRate = (float) height / (float) imageHeight;
            if (!(rate < heightRate)) {
                rate = heightRate;
            }
            newHeight = imageHeight * rate;
            newWidth = imageWidth * rate;
        }
        return Bitmap.createScaledBitmap(image, (int) newWidth, (int) newHeight, true);

    }

    /**
     * Uses only the current event's ratio, not a running product, clamped to 0.03–3.5, and sets
     * zoomMatrix to that uniform scale. The local mScaleFactor hides the field of the same name,
     * so the photo's own scale is untouched.
     */
    public class ScaleLitener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float mScaleFactor = detector.getScaleFactor();
            mScaleFactor = Math.max(0.03f, Math.min(mScaleFactor, 3.5f));
            zoomMatrix.setScale(mScaleFactor, mScaleFactor);

            System.out.println("sf" + mScaleFactor);
            return true;
        }
    }

    /**
     * Clears set_image's background, which stays transparent afterwards, and draws the view into a
     * new ARGB bitmap of its measured size. Before layout the measured size is 0, so createBitmap
     * throws; the catch logs the failure and null is returned.
     */
    public Bitmap getScreenShot() {
        Bitmap bitmap = null;
        try {
            View view = rootView.findViewById(R.id.set_image);

            view.setBackgroundColor(Color.TRANSPARENT);

            bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
        } catch (Exception e) {
            Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
        }


        return bitmap;
    }

    /**
     * Same capture applied to suit_img alone, giving only the suit layer without the photo or
     * stickers.
     */
    public Bitmap getScreenShot1() {
        Bitmap bitmap = null;
        try {
            View view = rootView.findViewById(R.id.suit_img);

            view.setBackgroundColor(Color.TRANSPARENT);

            bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
        } catch (Exception e) {
            Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
        }


        return bitmap;
    }

    /**
     * Same capture of set_image as getScreenShot; getResult uses this one.
     */
    public Bitmap getScreenShotFull() {
        Bitmap bitmap = null;
        try {
            View view = rootView.findViewById(R.id.set_image);

            view.setBackgroundColor(Color.TRANSPARENT);

            bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
        } catch (Exception e) {
            Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
        }


        return bitmap;
    }

    /**
     * Writes the bitmap as PNG to temp_imgsuit.png in the private PassportPhotoMaker directory,
     * which getDir creates if needed, replacing any earlier file. It returns the directory path,
     * not the file path, so readers must append the file name. Quality 100 has no effect on the
     * lossless PNG format.
     */
    private String saveToInternalStorage(Bitmap bitmapImage) {

        ContextWrapper cw = new ContextWrapper(getActivity().getApplicationContext());

        File directory = cw.getDir("PassportPhotoMaker", Context.MODE_PRIVATE);
        File mypath = new File(directory, "temp_imgsuit.png");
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
     * Captures set_image and saves it, returning the directory that holds temp_imgsuit.png. It
     * needs a laid-out view to give a non-null capture.
     */
    public String getResult() {
        Bitmap myImage = getScreenShotFull();

        return saveToInternalStorage(myImage);
    }

    /**
     * Creates a sticker that fills suitLayout, adds it to mViews and makes it the sticker being
     * edited, which turns off edit mode on the previous one.
     */
    private void addStickerView(int resId) {

        final StickerView1 sticker = new StickerView1(getActivity().getApplicationContext());
        sticker.setImageResource(resId);

        sticker.setOperationListener(new StickerView1.OperationListener() {
            @Override
            public void onDeleteClick() {

                // Removes the sticker from both the list and the layout, so the next hairstyle
                // pick sees an empty mViews and adds a new sticker.
                mViews.remove(sticker);
                suitLayout.removeView(sticker);

                isClickedOnDelete = true;

                if (selectedButton != null) {
                    selectedButton.setBackgroundResource(0);
                }
            }

            @Override
            public void onEdit(StickerView1 stickerView) {

                // mCurrentView is non-null here, because setCurrentEdit sets it when each sticker
                // is added.
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(true);

            }

            @Override
            public void onTop(StickerView1 stickerView) {
                // Moves the sticker to the end of mViews. A sticker that is already last returns
                // early, and the remove-then-add pair keeps the list size unchanged.
                int position = mViews.indexOf(stickerView);
                if (position == mViews.size() - 1) {
                    return;
                }
                StickerView1 stkr = (StickerView1) mViews.remove(position);
                mViews.add(mViews.size(), stkr);
            }

        });

        // MATCH_PARENT in both directions gives the sticker the whole of suitLayout to draw and
        // receive touches in.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        suitLayout.addView(sticker, rlp);
        suitLayout.setGravity(RelativeLayout.CENTER_IN_PARENT);
        mViews.add(sticker);
        setCurrentEdit(sticker);
    }

    /**
     * Ends edit mode on the current sticker if there is one, and does nothing when no sticker has
     * been added yet.
     */
    public void invisibleBorder() {

        if (this.mCurrentView != null) {
            this.mCurrentView.setInEdit(false);
        }
    }

    /**
     * Returns true as soon as any network reported by getAllNetworkInfo is CONNECTED. A null
     * manager, a null array or no connected entry gives false.
     */
    public Boolean isConnectingToInternet(){

        ConnectivityManager connectivity = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null)
        {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED)
                    {
                        return true;
                    }

        }
        return false;
    }

    /**
     * Only one sticker is in edit mode at a time: the previous one is switched off before the new
     * one is switched on.
     */
    private void setCurrentEdit(StickerView1 stickerView) {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        mCurrentView = stickerView;
        mCurrentView.setInEdit(true);

    }

    /**
     * True only when this app's process is not in the foreground; any exception counts as
     * foreground.
     */
    public boolean isApplicationSentToBackground(Context context) {
        try {
            ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(processInfo);

            // getMyMemoryState fills processInfo for the calling process, so any importance other
            // than IMPORTANCE_FOREGROUND, such as a visible or service level, counts as
            // background.
            if (processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        } catch (Exception yourException) {
            return false;
        }
        return false;
    }


    /**
     * Loads a banner ad.
     */
    private void loadBanner() {

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Get the ad size and assign it to the ad view.
        AdSize adSize = getAdSize();
        // The size is set before loadAd. It is an adaptive size worked out from the current
        // orientation and screen width.
        adView.setAdSize(adSize);

        // Start loading the ad.
        adView.loadAd(adRequest);

    }

    /**
     * Converts the display width from pixels to dp, for example 1080 px / 2.625 = 411 dp, and asks
     * for an anchored adaptive banner of that width in the current orientation. No insets or
     * margins are subtracted, so the width spans the whole display.
     */
    private AdSize getAdSize() {


        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);


        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
    }


    /**
     * Requests a rewarded ad into rewardedAd. On load it attaches callbacks that set the
     * MainUiScreen flags while the ad is up, and clear the reference on dismissal or a failure to
     * show. A used ad is thus never shown twice, and the next unlock falls through to the other
     * slot or a reload. A load failure also clears the reference and the showing flag.
     */
    public void loadRewardedAd1(){

        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(getActivity(), getString(R.string.reawded_ad1),
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d(TAG, loadAdError.toString());
                        rewardedAd = null;
                        MainUiScreen.mIntersterialAd_showing = false;
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        rewardedAd = ad;
                        Log.d(TAG, "Ad was loaded.");



                        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                            @Override
                            public void onAdClicked() {
                                // Called when a click is recorded for an ad.
                                Log.d(TAG, "Ad was clicked.");
                                // A click on the ad marks it as showing too, in the same way as
                                // onAdShowedFullScreenContent.
                                MainUiScreen.mIntersterialAd_showing = true;
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when ad is dismissed.
                                // Set the ad reference to null so you don't show the ad a second time.
                                Log.d(TAG, "Ad dismissed fullscreen content.");
                                rewardedAd = null;
                                MainUiScreen.mIntersterialAd_showing = false;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when ad fails to show.
                                Log.e(TAG, "Ad failed to show fullscreen content.");
                                rewardedAd = null;
                                MainUiScreen.mIntersterialAd_showing = false;
                            }

                            @Override
                            public void onAdImpression() {
                                // Called when an impression is recorded for an ad.
                                Log.d(TAG, "Ad recorded an impression.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when ad is shown.
                                Log.d(TAG, "Ad showed fullscreen content.");
                                // In this class, isAdWatched_fiveseconds is only ever set true,
                                // here and in the matching callback of loadRewardedAd2; nothing
                                // here sets it false.
                                MainUiScreen.mIntersterialAd_showing = true;
                                MainUiScreen.isAdWatched_fiveseconds = true;
                            }
                        });

                    }
                });
    }

    /**
     * Same load and callback wiring as loadRewardedAd1, but it fills rewardedAd2, so two ads can
     * be held at once.
     */
    public void loadRewardedAd2(){

        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(getActivity(), getString(R.string.reawded_ad1),
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d(TAG, loadAdError.toString());
                        rewardedAd2 = null;
                        MainUiScreen.mIntersterialAd_showing = false;
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        rewardedAd2 = ad;
                        Log.d(TAG, "Ad was loaded.");



                        rewardedAd2.setFullScreenContentCallback(new FullScreenContentCallback(){
                            @Override
                            public void onAdClicked() {
                                // Called when a click is recorded for an ad.
                                Log.d(TAG, "Ad was clicked.");
                                MainUiScreen.mIntersterialAd_showing = true;
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when ad is dismissed.
                                // Set the ad reference to null so you don't show the ad a second time.
                                Log.d(TAG, "Ad dismissed fullscreen content.");
                                rewardedAd2 = null;
                                MainUiScreen.mIntersterialAd_showing = false;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when ad fails to show.
                                Log.e(TAG, "Ad failed to show fullscreen content.");
                                rewardedAd2 = null;
                                MainUiScreen.mIntersterialAd_showing = false;
                            }

                            @Override
                            public void onAdImpression() {
                                // Called when an impression is recorded for an ad.
                                Log.d(TAG, "Ad recorded an impression.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when ad is shown.
                                Log.d(TAG, "Ad showed fullscreen content.");
                                MainUiScreen.mIntersterialAd_showing = true;
                                MainUiScreen.isAdWatched_fiveseconds = true;
                            }
                        });

                    }
                });
    }

    /**
     * Shows the first ready ad for the men's suit tapped last. If rewardedAd is ready it is shown;
     * otherwise slot 1 starts reloading and rewardedAd2 is tried. With neither ready, both slots
     * reload and a toast asks the user to retry. Only the earned-reward callback unlocks: it hides
     * menSuitLock, marks suitId true in men_lock so later taps skip the prompt, and shows the
     * suit. Closing the ad before the reward leaves the suit locked.
     */
    public void mensuitRelated(){

        if (rewardedAd != null) {
            FragmentActivity activityContext = getActivity();
            rewardedAd.show(activityContext, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    // Handle the reward.
                    Log.d(TAG, "The user earned the reward 1 .");
                    MainUiScreen.mIntersterialAd_showing = true;

                    // The men's suit lock is hidden with GONE, while the other three unlock
                    // routines clear the lock image instead; either way the icon disappears for
                    // that row.
                    menSuitLock.setVisibility(View.GONE);

                    // men_lock exists here because the prompt that leads to this routine appears
                    // only on the non-subscriber path, which is where the maps are built.
                    men_lock.put(suitId,true);
                    appliedSuitId = suitId;

                    suitApplied = 1;

                    String ImageName = "men_suit_" + suitId;
                    drawableId = getResources().getIdentifier(ImageName,
                            "drawable", getActivity().getPackageName());
                    suitBitmap = BitmapFactory.decodeResource(getResources(), drawableId);
                    suitBitmap = resizeImageToNewSize(suitBitmap, screenWidth, screenHeight);
                    suitView.setImageBitmap(suitBitmap);


                }
            });
        } else {

            // Slot 1 starts reloading at once, so it may be ready for a later unlock even if slot
            // 2 serves this one.
            loadRewardedAd1();

            if(rewardedAd2!=null){

                FragmentActivity activityContext = getActivity();
                rewardedAd2.show(activityContext, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        // Handle the reward.
                        Log.d(TAG, "The user earned the reward 2 .");
                        MainUiScreen.mIntersterialAd_showing = true;

                        menSuitLock.setVisibility(View.GONE);

                        men_lock.put(suitId,true);
                        appliedSuitId = suitId;

                        suitApplied = 1;

                        String ImageName = "men_suit_" + suitId;
                        drawableId = getResources().getIdentifier(ImageName,
                                "drawable", getActivity().getPackageName());
                        suitBitmap = BitmapFactory.decodeResource(getResources(), drawableId);
                        suitBitmap = resizeImageToNewSize(suitBitmap, screenWidth, screenHeight);
                        suitView.setImageBitmap(suitBitmap);


                    }
                });



            }else {

                // With neither slot ready, both reload; the user has to tap the watch-ad button
                // again once one finishes loading.
                loadRewardedAd1();
                loadRewardedAd2();
                Toast.makeText(getActivity(),"No Ad. Please try later.",Toast.LENGTH_SHORT).show();
                Log.d(TAG, "The rewarded ad wasn't ready yet.");
            }


        }
    }

    /**
     * Same two-slot fallback as mensuitRelated. The reward marks suitId true in women_lock, clears
     * womenSuitLock's icon and shows the women's suit.
     */
    public void womensuitRelated(){

        if(rewardedAd != null){
            FragmentActivity activityContext = getActivity();
            rewardedAd.show(activityContext, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    // Handle the reward.
                    Log.d(TAG, "The user earned the reward.");
                    MainUiScreen.mIntersterialAd_showing = true;

                    womenSuitLock.setImageResource(0);

                    women_lock.put(suitId,true);

                    appliedSuitId = suitId;
                    suitApplied = 1;

                    String ImageName = "women_suit_" + suitId;
                    drawableId = getResources().getIdentifier(ImageName,
                            "drawable", getActivity().getPackageName());
                    suitBitmap = BitmapFactory.decodeResource(getResources(), drawableId);
                    suitBitmap = resizeImageToNewSize(suitBitmap, screenWidth, screenHeight);
                    suitView.setImageBitmap(suitBitmap);
                }
            });
        }else{

            loadRewardedAd1();

            if(rewardedAd2!=null){

                FragmentActivity activityContext = getActivity();
                rewardedAd2.show(activityContext, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        // Handle the reward.
                        Log.d(TAG, "The user earned the reward.");
                        MainUiScreen.mIntersterialAd_showing = true;

                        womenSuitLock.setImageResource(0);

                        women_lock.put(suitId,true);

                        appliedSuitId = suitId;
                        suitApplied = 1;

                        String ImageName = "women_suit_" + suitId;
                        drawableId = getResources().getIdentifier(ImageName,
                                "drawable", getActivity().getPackageName());
                        suitBitmap = BitmapFactory.decodeResource(getResources(), drawableId);
                        suitBitmap = resizeImageToNewSize(suitBitmap, screenWidth, screenHeight);
                        suitView.setImageBitmap(suitBitmap);
                    }
                });



            }else {

                loadRewardedAd1();
                loadRewardedAd2();

                Toast.makeText(getActivity(),"No Ad. Please try later.",Toast.LENGTH_SHORT).show();
                Log.d(TAG, "The rewarded ad wasn't ready yet.");
            }
        }


    }

    /**
     * Same two-slot fallback. The reward marks hairId true in men_lock_hair, clears menHairLock's
     * icon and adds or swaps the hairstyle sticker just as a free pick would.
     */
    public void menhairRelated(){

        if(rewardedAd != null){
            FragmentActivity activityContext = getActivity();
            rewardedAd.show(activityContext, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    // Handle the reward.
                    Log.d(TAG, "The user earned the reward.");
                    MainUiScreen.mIntersterialAd_showing = true;

                    menHairLock.setImageResource(0);
                    men_lock_hair.put(hairId,true);

                    String ImageName = "men_hairstyle_" + hairId;
                    drawableId = getResources().getIdentifier(ImageName,
                            "drawable", getActivity().getPackageName());
                    if (mViews.size() == 0) {
                        addStickerView(drawableId);
                    } else {
                        if (mCurrentView != null) {
                            mCurrentView.changeBitmap(drawableId);
                        }
                    }

                }
            });
        }else{

            loadRewardedAd1();

            if(rewardedAd2!=null){

                FragmentActivity activityContext = getActivity();
                rewardedAd2.show(activityContext, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        // Handle the reward.
                        Log.d(TAG, "The user earned the reward.");
                        MainUiScreen.mIntersterialAd_showing = true;

                        menHairLock.setImageResource(0);
                        men_lock_hair.put(hairId,true);

                        String ImageName = "men_hairstyle_" + hairId;
                        drawableId = getResources().getIdentifier(ImageName,
                                "drawable", getActivity().getPackageName());
                        if (mViews.size() == 0) {
                            addStickerView(drawableId);
                        } else {
                            if (mCurrentView != null) {
                                mCurrentView.changeBitmap(drawableId);
                            }
                        }

                    }
                });



            }else {

                loadRewardedAd1();
                loadRewardedAd2();
                Toast.makeText(getActivity(),"No Ad. Please try later.",Toast.LENGTH_SHORT).show();
                Log.d(TAG, "The rewarded ad wasn't ready yet.");
            }
        }
    }

    /**
     * Same two-slot fallback for women's hairstyles. The reward marks hairId true in
     * women_lock_hair, clears womenHairLock's icon, and adds a sticker when mViews is empty or
     * else swaps mCurrentView's image.
     */
    public void womenhairRelated(){

        if(rewardedAd != null){
            FragmentActivity activityContext = getActivity();
            rewardedAd.show(activityContext, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    // Handle the reward.
                    Log.d(TAG, "The user earned the reward.");
                    MainUiScreen.mIntersterialAd_showing = true;

                    womenHairLock.setImageResource(0);
                    women_lock_hair.put(hairId,true);

                    String ImageName = "women_hairstyle_" + hairId;
                    drawableId = getResources().getIdentifier(ImageName, "drawable",
                            getActivity().getPackageName());

                    if (mViews.size() == 0) {
                        addStickerView(drawableId);
                    } else {
                        if (mCurrentView != null) {
                            mCurrentView.changeBitmap(drawableId);
                        }
                    }
                }
            });
        }else{

            loadRewardedAd1();

            if(rewardedAd2!=null){

                FragmentActivity activityContext = getActivity();
                rewardedAd2.show(activityContext, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        // Handle the reward.
                        Log.d(TAG, "The user earned the reward.");
                        MainUiScreen.mIntersterialAd_showing = true;

                        womenHairLock.setImageResource(0);
                        women_lock_hair.put(hairId,true);

                        String ImageName = "women_hairstyle_" + hairId;
                        drawableId = getResources().getIdentifier(ImageName, "drawable",
                                getActivity().getPackageName());

                        if (mViews.size() == 0) {
                            addStickerView(drawableId);
                        } else {
                            if (mCurrentView != null) {
                                mCurrentView.changeBitmap(drawableId);
                            }
                        }
                    }
                });



            }else {

                loadRewardedAd1();
                loadRewardedAd2();

                Toast.makeText(getActivity(),"No Ad. Please try later.",Toast.LENGTH_SHORT).show();
                Log.d(TAG, "The rewarded ad wasn't ready yet.");
            }
        }
    }
}
