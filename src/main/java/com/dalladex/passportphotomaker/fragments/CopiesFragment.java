/*
 * Shows a bordered passport photo scaled to fit the screen, and lets the user turn it into
 * printable sheets of copies, save it to shared storage, or share it to a social app. onCreateView
 * reads the bordered image from the directory passed in the arguments and fits it to the screen
 * width and to the height left after 140 dp. It then wires a bottom navigation whose item 0
 * toggles the paper-size panel and whose item 3 toggles the save-format panel. A size click writes
 * an enlarged PNG to app-private storage and starts a sheet-layout activity with that directory
 * path; a format click sets saveFormat1 and calls save, which captures the image container, writes
 * it through saveBitmap and opens the share screen. The fields savetype, sizeType and typeSelected
 * record the last choice, so the rewarded-ad dismissal callbacks and onUserEarnedReward can resume
 * or unlock that choice.
 */
package com.dalladex.passportphotomaker.fragments;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.activities.CustomCopies;
import com.dalladex.passportphotomaker.activities.Custom_Size_Copies;
import com.dalladex.passportphotomaker.activities.Eight_Images;
import com.dalladex.passportphotomaker.activities.FourImage;
import com.dalladex.passportphotomaker.activities.MainUiScreen;
import com.dalladex.passportphotomaker.activities.ShareImage;
import com.dalladex.passportphotomaker.activities.SubscriptionActivity;
import com.dalladex.passportphotomaker.activities.Twenty_Images;
import com.dalladex.passportphotomaker.activities.TwoImages;
import com.dalladex.passportphotomaker.utils.EraseData;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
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
import java.io.OutputStream;
import java.util.Objects;
import java.util.Random;

public class CopiesFragment extends Fragment implements OnUserEarnedRewardListener {
    /**
     * Display labels for the four paper sizes, each giving millimetres on the first line and
     * inches on the second.
     */
    public static String[] Sizes = {"A7 (74 * 105 mm)\n 2.9 * 4.1 inch", "A6 (105 * 148 mm) \n 4.1 * 5.8 inch", "A5 (148 * 210 mm) \n 5.8 * 8.3 inch", "A4 (210 * 297 mm) \n 8.3 * 11.7 inch"};

    View view;
    RelativeLayout copiesLayout;
    RelativeLayout imageContainer;
    ImageView image;
    TextView textA7, textA6, textA5, textA4, textCustom, textCustomSize;
    ImageButton lockA5, lockA4, lockCustom, lockCus, pngLock, webpLock;
    LinearLayout premium_layout;
    BottomifyNavigationView bottomNavigation;
    LinearLayout socialnetwork_layout;
    RelativeLayout savetype_layout;
    AdView adView;
    RewardedInterstitialAd rewardedAd;
    RewardedInterstitialAd rewardedInterstitialAd_save;
    ImageButton fb, insta, link, twitter;
    /**
     * path holds the directory returned by saveToInternalStorage for the last size click. savetype
     * is "size" or "save" for the last panel used, and sizeType or typeSelected names the exact
     * choice; the ad dismissal callbacks read all three to decide what to resume.
     */
    String path, sizeType = "none", typeSelected = "none", savetype = "null";
    /**
     * Fitted copy of the bordered image that is shown on screen; it is also the source for the
     * enlarged sheet copy and for social sharing.
     */
    Bitmap original;
    /**
     * Copy drawn at twice the argument width and height, written to private storage before a sheet
     * activity starts.
     */
    Bitmap resized;
    float density;
    /**
     * img_width and img_height come from the arguments, not from the decoded bitmap; wi is the
     * screen width in pixels.
     */
    int img_width, img_height, wi;
    /**
     * Screen height in pixels minus 140 dp; for example 2340 px at density 3 gives 2340 - 420 =
     * 1920 px.
     */
    int availableHeight;
    /**
     * Prompt text chosen when a locked size or format is tapped; it is only assigned in the
     * handlers.
     */
    String watchAdText = "null";
    /**
     * Preference file and key for the subscription flag; getSubscribeValueFromPref reads them with
     * a default of false.
     */
    public static final String PREF_FILE = "Passport_subscribePref";
    public static final String SUBSCRIBE_KEY = "subscribePassport";

    /**
     * URI of the last image written by saveBitmap, or null when the last save failed or wrote
     * nothing.
     */
    Uri savedUri;
    /**
     * nitro_up is played on the premium panel before it is hidden; nitro_down is loaded alongside
     * it.
     */
    Animation nitro_up, nitro_down;

    /**
     * Unlock flags, one per locked size or format, read by the click handlers and the ad callbacks
     * and set by onUserEarnedReward.
     */
    boolean a4_unlocked = false, a5_unlocked = false, png_unlocked = false, webp_unlocked = false, custom_unlocked = false, customsize_unlocked = false;
    /**
     * Editor and preferences for the "Passport" file, which stores the free-use counter for the
     * copies panel.
     */
    SharedPreferences.Editor editor;
    SharedPreferences shref;

    /**
     * Replaced by a new Handler before each delayed post. Runnables already posted through an
     * earlier instance still run, because they are queued on the main thread's looper.
     */
    Handler handler = new Handler();

    /**
     * Converts the display width from pixels to dp, for example 1080 px at density 2.75 gives 392
     * dp, and asks for an anchored adaptive banner of that width in the current orientation.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The cast truncates, so a fractional dp width rounds down.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
    }

    /**
     * The adaptive size has to be set on adView before loadAd is called, so the size lookup comes
     * first.
     */
    private void loadBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Get the ad size with screen width.
        AdSize adSize = getAdSize();

        // Set the adaptive ad size to the ad view.
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    /**
     * Loads a rewarded interstitial under the rewarded_ad1 unit string and, once it loads,
     * attaches a full-screen callback. On dismissal the callback resumes the pending action named
     * by savetype, provided its unlock flag is set. It then drops the ad and loads a new one, so
     * each instance is shown at most once. A failed load only logs, which leaves rewardedAd
     * unchanged.
     */
    public void loadAd() {

        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedInterstitialAd.load(getActivity(), getString(R.string.rewarded_ad1),
                adRequest, new RewardedInterstitialAdLoadCallback() {
                    public void onAdLoaded(RewardedInterstitialAd ad) {
                        rewardedAd = ad;
                        Log.e("TAG", "onAdLoaded");

                        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Sets the static MainUiScreen flag while the ad covers the
                                // screen; the dismissal callback and onResume write it again
                                // later.
                                MainUiScreen.mIntersterialAd_showing = true;


                                Log.i("TAG", "onAdShowedFullScreenContent");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {

                                Log.i("TAG", "onAdFailedToShowFullScreenContent");


                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {


                                Log.i("TAG", "onAdDismissedFullScreenContent");


                                MainUiScreen.mIntersterialAd_showing = false;
                                // Resumes what the user picked before the ad. "save" re-runs save
                                // for PNG or WEBP. "size" starts the sheet screen for the chosen
                                // size, reusing path from the last size click. JPEG never appears
                                // here because saveFormat never sets typeSelected for it.
                                switch (savetype) {
                                    case "save":
                                        switch (typeSelected) {
                                            case "png":
                                                if (png_unlocked) {
                                                    save();
                                                }
                                                break;
                                            case "webp":
                                                if (webp_unlocked) {
                                                    save();
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    case "size":
                                        switch (sizeType) {
                                            case "a4":
                                                // The foreground check keeps a sheet screen from
                                                // being launched while the app is in the background.
                                                if (a4_unlocked && !isApplicationSentToBackground(getActivity())) {
                                                    Intent intentA4 = new Intent(getActivity(), Twenty_Images.class);
                                                    intentA4.putExtra("SingleImage", path.toString());
                                                    startActivityForResult(intentA4, 10);
                                                }
                                                break;
                                            case "a5":
                                                if (a5_unlocked && !isApplicationSentToBackground(getActivity())) {
                                                    Intent intentA5 = new Intent(getActivity(), Eight_Images.class);
                                                    intentA5.putExtra("SingleImage", path.toString());
                                                    startActivityForResult(intentA5, 10);
                                                }

                                                break;
                                            case "cus":
                                                if (custom_unlocked && !isApplicationSentToBackground(getActivity())) {
                                                    Intent intentCustom = new Intent(getActivity(), CustomCopies.class);
                                                    intentCustom.putExtra("SingleImage", path.toString());

                                                    startActivityForResult(intentCustom, 10);
                                                }

                                                break;
                                            case "custom":
                                                if (customsize_unlocked && !isApplicationSentToBackground(getActivity())) {
                                                    Intent intentCustomSize = new Intent(getActivity(), Custom_Size_Copies.class);
                                                    intentCustomSize.putExtra("SingleImage", path.toString());

                                                    startActivityForResult(intentCustomSize, 10);
                                                }

                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    default:
                                        break;
                                }

                                // The ad is cleared before loadAd runs, so rewardedAd is null
                                // until the replacement finishes loading.
                                rewardedAd = null;
                                loadAd();

                            }
                        });




                    }

                    // Only logs. rewardedAd keeps its previous value, which is null after a
                    // dismissal.
                    public void onAdFailedToLoad(LoadAdError adError) {
                        Log.e("TAG", "onAdFailedToLoad");
                    }
                });
    }


    /**
     * Same flow as loadAd, but uses the rewarded_ad_save unit and the rewardedInterstitialAd_save
     * field. Its dismissal dispatch is identical, so either ad resumes the same pending choice.
     */
    public void loadAd_save() {

        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedInterstitialAd.load(getActivity(), getString(R.string.rewarded_ad_save),
                adRequest, new RewardedInterstitialAdLoadCallback() {
                    public void onAdLoaded(RewardedInterstitialAd ad) {
                        rewardedInterstitialAd_save = ad;
                        Log.e("TAG", "onAdLoaded");
                        rewardedInterstitialAd_save.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Same shared flag as in loadAd; set while this ad is visible and
                                // cleared on dismissal.
                                MainUiScreen.mIntersterialAd_showing = true;
                                Log.i("TAG", "onAdShowedFullScreenContent");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.i("TAG", "onAdFailedToShowFullScreenContent");
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {


                                Log.i("TAG", "onAdDismissedFullScreenContent");


                                MainUiScreen.mIntersterialAd_showing = false;
                                // Same dispatch on savetype, sizeType and typeSelected as in
                                // loadAd, with each step gated by its unlock flag.
                                switch (savetype) {
                                    case "save":
                                        switch (typeSelected) {
                                            case "png":
                                                if (png_unlocked) {
                                                    save();
                                                }
                                                break;
                                            case "webp":
                                                if (webp_unlocked) {
                                                    save();
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    case "size":
                                        switch (sizeType) {
                                            case "a4":
                                                if (a4_unlocked && !isApplicationSentToBackground(getActivity())) {
                                                    Intent intentA4 = new Intent(getActivity(), Twenty_Images.class);
                                                    intentA4.putExtra("SingleImage", path.toString());
                                                    startActivityForResult(intentA4, 10);
                                                }
                                                break;
                                            case "a5":
                                                if (a5_unlocked && !isApplicationSentToBackground(getActivity())) {
                                                    Intent intentA5 = new Intent(getActivity(), Eight_Images.class);
                                                    intentA5.putExtra("SingleImage", path.toString());
                                                    startActivityForResult(intentA5, 10);
                                                }

                                                break;
                                            case "cus":
                                                if (custom_unlocked && !isApplicationSentToBackground(getActivity())) {
                                                    Intent intentCustom = new Intent(getActivity(), CustomCopies.class);
                                                    intentCustom.putExtra("SingleImage", path.toString());

                                                    startActivityForResult(intentCustom, 10);
                                                }

                                                break;
                                            case "custom":
                                                if (customsize_unlocked && !isApplicationSentToBackground(getActivity())) {
                                                    Intent intentCustomSize = new Intent(getActivity(), Custom_Size_Copies.class);
                                                    intentCustomSize.putExtra("SingleImage", path.toString());
                                                    startActivityForResult(intentCustomSize, 10);
                                                }

                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // Clearing the field before reloading keeps a dismissed ad from
                                // being shown again.
                                rewardedInterstitialAd_save = null;
                                loadAd_save();
                            }
                        });
                    }

                    public void onAdFailedToLoad(LoadAdError adError) {
                        Log.e("TAG", "onAdFailedToLoad");
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    /**
     * The arguments must carry actual_width, actual_height and image_uri. The bitmap is decoded
     * and fitted before the container and ImageView are sized, because both views take its fitted
     * dimensions.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        view = inflater.inflate(R.layout.fragment_copies, container, false);

        // "Passport" holds the free-use counter; the subscription flag is kept in a different
        // file, PREF_FILE.
        shref = getActivity().getSharedPreferences("Passport", Context.MODE_PRIVATE);
        editor = shref.edit();
        // Both animations are loaded from the application context, so they don't depend on the
        // fragment's view.
        nitro_up = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.bottom_up);
        nitro_down = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.up_bottom);

        textA7 = view.findViewById(R.id.text_A7);
        textA6 = view.findViewById(R.id.text_A6);
        textA5 = view.findViewById(R.id.text_A5);
        textA4 = view.findViewById(R.id.text_A4);
        textCustom = view.findViewById(R.id.text_custom);
        textCustomSize = view.findViewById(R.id.text_customsize_copies);
        premium_layout = view.findViewById(R.id.linear_premium);

        copiesLayout = view.findViewById(R.id.copies_layout);
        imageContainer = view.findViewById(R.id.set_image);
        image = view.findViewById(R.id.imageView);
        savetype_layout = view.findViewById(R.id.linear_saveformat);
        lockA5 = view.findViewById(R.id.lock_A5);
        lockA4 = view.findViewById(R.id.lock_A4);
        lockCustom = view.findViewById(R.id.lock_Custom);
        lockCus = view.findViewById(R.id.lock_cus);
        pngLock = view.findViewById(R.id.png_lock);
        webpLock = view.findViewById(R.id.webp_lock);
        // All six labels and two lock icons share size_clicked, which tells them apart by view id.
        textA7.setOnClickListener(size_clicked);
        textA6.setOnClickListener(size_clicked);
        textA5.setOnClickListener(size_clicked);
        textA4.setOnClickListener(size_clicked);
        textCustom.setOnClickListener(size_clicked);
        textCustomSize.setOnClickListener(size_clicked);
        lockCus.setOnClickListener(size_clicked);
        lockCustom.setOnClickListener(size_clicked);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        wi = displayMetrics.widthPixels;
        density = displayMetrics.density;
        // 140 dp is converted to pixels with the density and taken off the height, leaving the
        // room the photo may fill.
        availableHeight = (int) (displayMetrics.heightPixels - density * 140);

        lockA4.setVisibility(View.GONE);
        lockA5.setVisibility(View.GONE);
        pngLock.setVisibility(View.GONE);
        webpLock.setVisibility(View.GONE);

        // With every flag set here, the size and format handlers take their direct branches rather
        // than the subscription or reward path.
        a5_unlocked = true;
        a4_unlocked = true;
        webp_unlocked = true;
        png_unlocked = true;
        customsize_unlocked = true;
        custom_unlocked = true;

        // Bundle.getInt returns 0 when the key is missing, so absent dimensions become 0 and the
        // enlarged copy would be 0 by 0.
        img_width = getArguments().getInt("actual_width");

        img_height = getArguments().getInt("actual_height");

        // image_uri is used as a directory path; the file read is temp_imgBorder.png inside it.
        String imageDir = getArguments().getString("image_uri");
        System.out.println("########### actuval_width " + img_width + " actuval_height " + img_height);
        try {
            String imageName = "temp_imgBorder.png";
            File f = new File(imageDir, imageName);
            FileInputStream fis = new FileInputStream(f);
            // If the file is missing, the exception is printed and original keeps its previous
            // value.
            original = BitmapFactory.decodeStream(fis);
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {

            e.printStackTrace();
        }
        System.out.println("##################### img_width " + original.getWidth() + "############### img_height " + original.getHeight());

        try {
            // Fits the image inside wi by availableHeight and keeps its aspect. For example,
            // 600x800 into 1080x1920 gives ratios 1.8 and 2.4, and the smaller one yields
            // 1080x1440. Any exception is ignored, leaving the unfitted bitmap.
            original = resizeImageToNewSize(original, wi, availableHeight);

            // Rescales to its own width and height with filtering, so the size does not change.
            original = Bitmap.createScaledBitmap(original, original.getWidth(), original.getHeight(), true);
        } catch (Exception e) {

        }
        System.out.println("########### OriginalImage.wi " + original.getWidth() + " height " + original.getHeight());
        // The container and the ImageView take the exact fitted size, so FIT_XY draws without
        // distortion and getScreenShot later captures that size.
        imageContainer.getLayoutParams().width = original.getWidth();
        imageContainer.getLayoutParams().height = original.getHeight();

        image.getLayoutParams().width = original.getWidth();
        image.getLayoutParams().height = original.getHeight();
        image.setImageBitmap(original);
        image.setScaleType(ImageView.ScaleType.FIT_XY);

        bottomNavigation = view.findViewById(R.id.bottomify_nav);
        socialnetwork_layout = view.findViewById(R.id.social_media_layout);
        // The shared MainUiScreen flag picks which bar to show. true shows the share buttons and
        // false shows the navigation. INVISIBLE keeps the hidden bar's space in the layout.
        if (!MainUiScreen.isClickedSocialMediaOption) {
            bottomNavigation.setVisibility(View.VISIBLE);
            socialnetwork_layout.setVisibility(View.INVISIBLE);
        } else {
            bottomNavigation.setVisibility(View.INVISIBLE);
            socialnetwork_layout.setVisibility(View.VISIBLE);
        }
        fb = view.findViewById(R.id.facebook);
        insta = view.findViewById(R.id.instagram);
        link = view.findViewById(R.id.linkdin);
        twitter = view.findViewById(R.id.twitter);

        // Every share button passes the fitted original, not a capture of the container, together
        // with a platform key that shareBitmapToSocialMedia maps to an app package.
        fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareBitmapToSocialMedia(getActivity(), original, "facebook");
            }
        });

        insta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareBitmapToSocialMedia(getActivity(), original, "instagram");
            }
        });
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareBitmapToSocialMedia(getActivity(), original, "linkedin");
            }
        });
        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareBitmapToSocialMedia(getActivity(), original, "twitter");
            }
        });

        bottomNavigation.setOnNavigationItemChangedListener(new OnNavigationItemChangeListener() {
            @Override
            public void onNavigationItemChanged(BottomifyNavigationView.NavigationItem navigationItem) {
                int copies_count;
                // Only positions 0 and 3 are handled; taps on any other item change nothing.
                switch (navigationItem.getPosition()) {
                    case 0:
                        // the first three uses are free, later ones need a subscription
                        copies_count = shref.getInt("count_copiesPassport", 0);
                        copies_count = copies_count + 1;
                        editor.putInt("count_copiesPassport", copies_count);
                        editor.commit();
                        if (copies_count > 3) {
                            if (getSubscribeValueFromPref()) {
                                // Calls the listener held in EraseData.myInterface1 before the
                                // panel toggles.
                                EraseData.myInterface1.updateLayout();

                                savetype_layout.setVisibility(View.INVISIBLE);
                                // Toggle. A hidden panel is shown; a visible panel is hidden, and
                                // the navigation highlight is cleared 300 ms later so the item can
                                // be chosen again.
                                if (copiesLayout.getVisibility() == View.INVISIBLE) {
                                    copiesLayout.setVisibility(View.VISIBLE);
                                } else {
                                    handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                            bottomNavigation.clearSelection();

                                        }
                                    }, 300);
                                    copiesLayout.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                // Without a subscription after the free uses, only the toast
                                // appears and the panel stays as it was.
                                Toast.makeText(getActivity(), "Please subscribe to any plan to create copies.", Toast.LENGTH_SHORT).show();

                            }
                        } else {
                            // Within the free uses the same update and toggle run without any
                            // subscription check.
                            EraseData.myInterface1.updateLayout();

                            savetype_layout.setVisibility(View.INVISIBLE);
                            if (copiesLayout.getVisibility() == View.INVISIBLE) {
                                copiesLayout.setVisibility(View.VISIBLE);
                            } else {
                                handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        bottomNavigation.clearSelection();
                                    }
                                }, 300);
                                copiesLayout.setVisibility(View.INVISIBLE);
                            }
                        }

                        break;

                    case 3:
                        // The size panel is hidden first, so the two panels are never open
                        // together.
                        copiesLayout.setVisibility(View.INVISIBLE);
                        if (savetype_layout.getVisibility() == View.INVISIBLE) {
                            savetype_layout.setVisibility(View.VISIBLE);
                        } else {
                            handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    bottomNavigation.clearSelection();
                                }
                            }, 300);

                            savetype_layout.setVisibility(View.INVISIBLE);
                        }
                        break;

                }
            }
        });

        return view;
    }


    /**
     * The 250 ms delay lets the slide-up animation play before the animation is cleared and the
     * panel hidden.
     */
    public void cancel(View view) {
        premium_layout.startAnimation(nitro_up);
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                premium_layout.clearAnimation();
                premium_layout.setVisibility(View.INVISIBLE);

            }
        }, 250);

    }

    /**
     * Hides the premium panel, opens SubscriptionActivity with request code 10, closes whichever
     * panel savetype names, and clears the navigation highlight after 300 ms.
     */
    public void goPremium(View view) {
        premium_layout.startAnimation(nitro_up);
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                premium_layout.clearAnimation();
                premium_layout.setVisibility(View.INVISIBLE);

            }
        }, 250);
        Intent intent = new Intent(getActivity(), SubscriptionActivity.class);
        startActivityForResult(intent, 10);
        // savetype decides which panel to close: "save" closes the format panel and "size" closes
        // the size panel; any other value closes neither.
        switch (savetype) {
            case "save":
                savetype_layout.setVisibility(View.INVISIBLE);
                break;
            case "size":
                copiesLayout.setVisibility(View.INVISIBLE);
                break;

            default:
                break;
        }
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bottomNavigation.clearSelection();

            }
        }, 300);

    }

    /**
     * Runs the same panel-closing steps as goPremium but does not open the subscription screen.
     */
    public void watchVideo(View view) {

        premium_layout.startAnimation(nitro_up);
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                premium_layout.clearAnimation();
                premium_layout.setVisibility(View.INVISIBLE);

            }
        }, 250);
        switch (savetype) {
            case "save":
                savetype_layout.setVisibility(View.INVISIBLE);
                break;
            case "size":
                copiesLayout.setVisibility(View.INVISIBLE);
                break;

            default:
                break;
        }
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bottomNavigation.clearSelection();

            }
        }, 300);
    }

    /**
     * Sets savetype to "size", writes an enlarged copy to private storage, and then, by view id,
     * records sizeType and starts the matching sheet activity with the directory under
     * "SingleImage". Each branch that launches a screen also hides the size panel and clears the
     * navigation highlight after 300 ms.
     */
    View.OnClickListener size_clicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            savetype = "size";
            // If resizing throws, resized stays as the fitted original, so a file is still
            // written.
            resized = original;
            try {

                // getResizedBitmap takes height before width. For actual 413x531 the copy is 826
                // wide and 1062 high, and the aspect ratio of original is not preserved.
                resized = getResizedBitmap(original, img_height * 2, img_width * 2);
            } catch (Exception e) {

            }
            // path is the directory, not the file; the image inside it is always named
            // temp_img.png.
            path = saveToInternalStorage(resized);
            switch (view.getId()) {

                // When a4_unlocked is set, A4 starts Twenty_Images without waiting for a result.
                // Otherwise the subscription screen opens with request code 10.
                case R.id.text_A4:
                case R.id.rel_A4:
                    sizeType = "a4";
                    if (a4_unlocked) {
                        Intent intentA4 = new Intent(getActivity(), Twenty_Images.class);
                        intentA4.putExtra("SingleImage", path.toString());
                        startActivity(intentA4);

                        handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bottomNavigation.clearSelection();

                            }
                        }, 300);
                        copiesLayout.setVisibility(View.INVISIBLE);
                    } else {
                        watchAdText = "Watch Ad to create A4 paper size copies";
                        Intent intent = new Intent(getActivity(), SubscriptionActivity.class);
                        startActivityForResult(intent, 10);
                        // savetype was set to "size" at the top of the handler, so this switch
                        // hides only the size panel.
                        switch (savetype) {
                            case "save":
                                savetype_layout.setVisibility(View.INVISIBLE);
                                break;
                            case "size":
                                copiesLayout.setVisibility(View.INVISIBLE);
                                break;

                            default:
                                break;
                        }
                        handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bottomNavigation.clearSelection();

                            }
                        }, 300);
                    }
                    break;
                case R.id.text_A5:
                case R.id.rel_A5:
                    // Any open premium panel is slid away before A5 is handled.
                    if (premium_layout.getVisibility() == View.VISIBLE) {
                        premium_layout.startAnimation(nitro_up);
                        handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                premium_layout.clearAnimation();
                                premium_layout.setVisibility(View.INVISIBLE);

                            }
                        }, 250);
                    }

                    sizeType = "a5";

                    // A5 opens Eight_Images; when locked, only the prompt text changes and nothing
                    // else happens.
                    if (a5_unlocked) {
                        Intent intentA5 = new Intent(getActivity(), Eight_Images.class);
                        intentA5.putExtra("SingleImage", path.toString());

                        startActivity(intentA5);
                        handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bottomNavigation.clearSelection();

                            }
                        }, 300);
                        copiesLayout.setVisibility(View.INVISIBLE);
                    } else {
                        watchAdText = "Watch Ad to create A5 paper size copies";
                    }

                    break;

                // A6 has no lock and always opens FourImage.
                case R.id.text_A6:

                    if (premium_layout.getVisibility() == View.VISIBLE) {
                        premium_layout.startAnimation(nitro_up);
                        handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                premium_layout.clearAnimation();
                                premium_layout.setVisibility(View.INVISIBLE);

                            }
                        }, 250);
                    }
                    Intent intentSixTeen = new Intent(getActivity(), FourImage.class);
                    intentSixTeen.putExtra("SingleImage", path.toString());
                    startActivity(intentSixTeen);
                    handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bottomNavigation.clearSelection();

                        }
                    }, 300);
                    copiesLayout.setVisibility(View.INVISIBLE);
                    break;

                // A7 has no lock and always opens TwoImages.
                case R.id.text_A7:

                    if (premium_layout.getVisibility() == View.VISIBLE) {
                        premium_layout.startAnimation(nitro_up);
                        handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                premium_layout.clearAnimation();
                                premium_layout.setVisibility(View.INVISIBLE);

                            }
                        }, 250);
                    }
                    Intent intentFourTeen = new Intent(getActivity(), TwoImages.class);
                    intentFourTeen.putExtra("SingleImage", path.toString());
                    startActivity(intentFourTeen);

                    handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bottomNavigation.clearSelection();

                        }
                    }, 300);
                    copiesLayout.setVisibility(View.INVISIBLE);
                    break;

                // The custom branch starts CustomCopies for a result only when the app is in the
                // foreground. The panel is hidden and the highlight cleared even when nothing
                // starts.
                case R.id.lock_cus:
                case R.id.text_custom:
                case R.id.rel_cus:
                    sizeType = "cus";


                    // An intent built from the application context still names its target class
                    // directly.
                    if (!isApplicationSentToBackground(getActivity().getApplicationContext())) {
                        Intent intentCustom = new Intent(getActivity()
                                .getApplicationContext(), CustomCopies.class);
                        intentCustom.putExtra("SingleImage", path.toString());
                        startActivityForResult(intentCustom, 10);
                    }

                    handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bottomNavigation.clearSelection();

                        }
                    }, 300);
                    copiesLayout.setVisibility(View.INVISIBLE);

                    break;
                // Same pattern as the custom branch, opening Custom_Size_Copies.
                case R.id.lock_Custom:
                case R.id.text_customsize_copies:
                case R.id.rel_custom:
                    sizeType = "custom";


                    if (!isApplicationSentToBackground(getActivity().getApplicationContext())) {
                        Intent intentcustomSize = new Intent(getActivity()
                                .getApplicationContext(), Custom_Size_Copies.class);
                        intentcustomSize.putExtra("SingleImage", path.toString());
                        startActivityForResult(intentcustomSize, 10);
                    }

                    handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bottomNavigation.clearSelection();

                        }
                    }, 300);
                    copiesLayout.setVisibility(View.INVISIBLE);

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Writes the bitmap as PNG to temp_img.png inside the private PassportPhotoMaker directory,
     * replacing the previous file on each call. getDir creates that directory when it is missing.
     * The directory path is returned whether or not the write succeeded.
     */
    private String saveToInternalStorage(Bitmap bitmapImage) {

        ContextWrapper cw = new ContextWrapper(getActivity().getApplicationContext());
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
                // The stream is closed in finally so the file handle is released even when
                // compress throws.
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return directory.getAbsolutePath();
    }

    /**
     * Draws bm into a new ARGB_8888 bitmap of exactly width by height, scaling each axis on its
     * own, so the aspect can change. 500x600 drawn to 1000x1200 uses ratios 2 and 2. The filter
     * flag smooths the result.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int height, int width) {
        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        float ratioX = width / (float) bm.getWidth();
        float ratioY = height / (float) bm.getHeight();

        Matrix scaleMatrix = new Matrix();

        // Scaling about the origin makes the drawn image start at the top-left corner and fill the
        // target exactly.
        scaleMatrix.setScale(ratioX, ratioY, 0, 0);
        Canvas canvas = new Canvas(newBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bm, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

        return newBitmap;
    }

    /**
     * Scales uniformly so the result fits inside the target box and touches at least one edge. For
     * example, 800x600 into 1080x1920 gives ratios 1.35 and 3.2; the smaller, 1.35, yields
     * 1080x810.
     */
    public Bitmap resizeImageToNewSize(Bitmap bitmap, int targetWidth, int targetHeight) {
        int currentWidth = bitmap.getWidth();
        int currentHeight = bitmap.getHeight();

        if (currentHeight != targetHeight || currentWidth != targetWidth) {
            float scale;
            // Taking the smaller ratio keeps both dimensions within the target.
            if ((((float) targetWidth) / currentWidth) < (((float) targetHeight) / currentHeight)) {
                scale = ((float) targetWidth) / currentWidth;
            } else {
                scale = ((float) targetHeight) / currentHeight;
            }
            // The casts truncate, so a dimension can come out one pixel below the exact product.
            currentWidth = (int) (currentWidth * scale);
            currentHeight = (int) (currentHeight * scale);
        }

        return Bitmap.createScaledBitmap(bitmap, currentWidth, currentHeight, true);
    }

    /**
     * Closes the size panel and clears the navigation highlight after 300 ms; it does nothing when
     * the panel is already hidden.
     */
    public void invisibleLayout() {
        if (copiesLayout.getVisibility() == View.VISIBLE) {
            copiesLayout.setVisibility(View.INVISIBLE);
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    bottomNavigation.clearSelection();

                }
            }, 300);


        }
    }

    /**
     * Returns true only when this app's process is not in the foreground. Any exception gives
     * false.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        try {
            ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
            // getMyMemoryState fills in the info for the calling process, so the passed context
            // does not affect the answer.
            ActivityManager.getMyMemoryState(processInfo);
            // Any importance other than foreground, visible states included, counts as background.
            if (processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        } catch (Exception e) {
            // do nothing
        }
        return false;
    }

    /**
     * Reads PREF_FILE through the application context; it is a separate file from the "Passport"
     * counter preferences.
     */
    private SharedPreferences getPreferenceObject() {
        return getActivity().getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    /**
     * A missing value reads as false, meaning not subscribed.
     */
    private boolean getSubscribeValueFromPref() {
        return getPreferenceObject().getBoolean(SUBSCRIBE_KEY, false);
    }

    /**
     * Returns true as soon as any network reports CONNECTED. A missing connectivity service or a
     * null list gives false.
     */
    public Boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Shown by save and dismissed in its delayed runnable.
     */
    ProgressDialog progress;

    /**
     * Draws the set_image container into a bitmap of its measured size. Clearing the background
     * first keeps the transparent areas in PNG and WEBP output. A zero measured size makes
     * createBitmap throw, and the catch then returns null.
     */
    public Bitmap getScreenShot() {
        View v = null;
        Bitmap bitmap = null;
        try {
            v = (RelativeLayout) view.findViewById(R.id.set_image);
            v.setBackgroundColor(Color.TRANSPARENT);
            bitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas c1 = new Canvas(bitmap);
            v.draw(c1);
        } catch (Exception e) {
            Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
        }
        return bitmap;
    }


    /**
     * Format code read by saveBitmap: 1 JPEG, 2 PNG, 3 WEBP, and 4 set by the PDF option; it keeps
     * its last value between saves.
     */
    int saveFormat1 = 0;
    /**
     * Cached result of the first successful share save; later shares reuse the same image without
     * writing it again.
     */
    Uri shareUri;

    /**
     * Shows a progress dialog, hides the format panel, and then, after a one-second delay on the
     * main thread, captures, saves and opens ShareImage with the URI string. On failure it shows a
     * toast. If the app went to the background it deletes the saved image. The dialog is dismissed
     * and the highlight cleared on every path.
     */
    public void save() {
        progress = ProgressDialog.show(getActivity(), "Please Wait", "Image is saving");
        savetype_layout.setVisibility(View.INVISIBLE);


        handler = new Handler();
        // The capture runs on the main thread and draws only the image container, so the panel
        // visibility does not enter the saved image.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                Bitmap b = getScreenShot();

                saveBitmap(b);


                // A null savedUri means saveBitmap threw or returned before recording a location.
                if (savedUri == null) {
                    Toast.makeText(getActivity(), "Something went wrong.", Toast.LENGTH_SHORT).show();
                } else if (!isApplicationSentToBackground(getActivity())) {
                    Intent intent = new Intent(getActivity(), ShareImage.class);
                    intent.putExtra("imageToShare-uri", savedUri.toString());

                    startActivityForResult(intent, 10);

                } else {
                    // app is in the background: drop the saved file and rescan its path
                    File fileDelete = new File(savedUri.getPath());

                    AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            // For a content URI this is the URI path, not a filesystem path;
                            // content rows are deleted through the resolver, while file paths are
                            // deleted directly.
                            String filePathPng = savedUri.getPath();

                            if (ContentResolver.SCHEME_CONTENT.equals(savedUri.getScheme())) {
                                getActivity().getContentResolver().delete(savedUri, null, null);
                            } else if (fileDelete.exists()) {
                                fileDelete.delete();
                            }
                            // Rescanning the path afterwards updates the media index for the
                            // removed file.
                            MediaScannerConnection.scanFile(getActivity(), new String[]{filePathPng}, null, null);

                            return null;
                        }
                    };

                    // doInBackground runs off the main thread, so the deletion and the scan don't
                    // block the UI.
                    task.execute();
                }
                // Reached on every branch, so the dialog never stays open after the delayed work.
                progress.dismiss();
                bottomNavigation.clearSelection();
            }
        }, 1000);


    }


    /**
     * Saves in the format chosen by saveFormat1: 1 JPEG, 2 PNG, 3 WEBP. On Android 10 and later
     * the image goes through MediaStore into Pictures/PassportPhotoMaker. Earlier versions write a
     * PassportPhotoMaker folder at the external storage root and register the file through the
     * DATA column. Every exception is swallowed; a failed save leaves savedUri null.
     */
    public void saveBitmap(Bitmap bitmap) {
        Random random = new Random();
        // Random suffix from 0 to 999, giving names such as PassportPhotoMaker_417.png; repeated
        // numbers are possible.
        int imageNumber = random.nextInt(1000);
        // Cleared first, so a URI from an earlier save is never reported for this one.
        savedUri = null;
        try {
            // check if SDK running on is Android 10 or higher
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // get the content resolver
                ContentResolver resolver = getActivity().getContentResolver();

                // set the content values for the new media
                ContentValues values = new ContentValues();
                // Codes 0 and 4 match no case, so no name or MIME type is put.
                switch (saveFormat1) {

                    case 1:
                        // name of the image
                        values.put(MediaStore.Images.Media.DISPLAY_NAME, "PassportPhotoMaker_" + imageNumber
                                + ".jpeg");
                        // type of the content
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                        break;
                    case 2:
                        // name of the image
                        values.put(MediaStore.Images.Media.DISPLAY_NAME, "PassportPhotoMaker_" + imageNumber
                                + ".png");
                        // type of the content
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                        break;
                    case 3:
                        // name of the image
                        values.put(MediaStore.Images.Media.DISPLAY_NAME, "PassportPhotoMaker_" + imageNumber
                                + ".webp");
                        // type of the content
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/webp");
                        break;
                    default:
                        break;
                }
                // location of the new media
                values.put(
                        MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES +
                                "/PassportPhotoMaker");
                // insert the values
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                /*
                 Open an output stream using the generated media uri
                 so that the bitmap can write itself there
                 */
                savedUri = uri;  //saving uri to open this saved image later
                // savedUri is set before writing, and the catches clear it if writing fails. If
                // insert returns null, requireNonNull throws, the outer catch ends the method, and
                // savedUri stays null.
                try {
                    // Any exception other than FileNotFoundException reaches the outer catch,
                    // which also clears savedUri.
                    FileOutputStream outputStream = (FileOutputStream) resolver.openOutputStream(Objects.requireNonNull(uri));
                    // Codes 1 to 3 pick the encoder; for any other code nothing is written and the
                    // stream is just closed.
                    switch (saveFormat1) {

                        case 1:
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                            break;
                        case 2:
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                            break;
                        case 3:
                            bitmap.compress(Bitmap.CompressFormat.WEBP, 100, outputStream);
                            break;

                        default:
                            break;
                    }

                    /*
                    Get the output stream of the file, compress it to store it
                     and set 100 to compress at max quality
                     */

                    Objects.requireNonNull(outputStream).close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    savedUri = null;
                }
            } else {

                // On this branch a null or recycled bitmap writes nothing, and savedUri stays null.
                if (bitmap == null || bitmap.isRecycled()) {
                    return;
                }
                File file;
                OutputStream fOut = null;
                // On older versions the folder sits at the root of external storage and is created
                // when missing.
                String mediaDir = Environment.getExternalStorageDirectory() + "/PassportPhotoMaker";
                File dir = new File(mediaDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // Codes other than 1 to 3 leave file null.
                switch (saveFormat1) {
                    case 1:
                        file = new File(dir, String.format("%s_%d.jpeg", "PassportPhotoMaker", imageNumber));
                        break;
                    case 2:
                        file = new File(dir, String.format("%s_%d.png", "PassportPhotoMaker", imageNumber));
                        break;
                    case 3:
                        file = new File(dir, String.format("%s_%d.webp", "PassportPhotoMaker", imageNumber));
                        break;
                    default:
                        file = null;
                        break;
                }

                // A file from an earlier save with the same random number is kept; the new one gets a time suffix.
                if (file.exists())
                    file = new File(dir, file.getName().replaceFirst("\\.", "_" + System.currentTimeMillis() + "."));
                // After the timestamp rename, for example PassportPhotoMaker_417.png becoming
                // PassportPhotoMaker_417_<millis>.png, a name that still exists is deleted and
                // recreated empty before writing. replaceFirst changes only the first dot.
                if (file.exists()) {
                    boolean rst = file.delete();
                    if (rst) {
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // If opening, compressing or closing fails, the method returns with savedUri still
                // null.
                try {
                    fOut = new FileOutputStream(file);
                    switch (saveFormat1) {
                        case 1:
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                            break;
                        case 2:
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                            break;
                        case 3:
                            bitmap.compress(Bitmap.CompressFormat.WEBP, 100, fOut);
                            break;

                        default:
                            break;
                    }
                    fOut.close();
                } catch (Exception e) {
                    return;
                }

                // The argument is only the initial capacity of ContentValues.
                ContentValues values = new ContentValues(3);
                values.put(MediaStore.Images.Media.TITLE, "PassportPhotoMaker");
                switch (saveFormat1) {
                    case 1:
                        // image format
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                        break;
                    case 2:
                        // image format
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                        break;
                    case 3:
                        // image format
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/webp");
                        break;

                    default:
                        break;
                }
                // image file path
                values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
                Uri inserted = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // When the insert returns null, a file URI for the written file is used, so the
                // caller still receives a location.
                savedUri = inserted != null ? inserted : Uri.fromFile(file.getAbsoluteFile());  //saving uri to open this saved image later
            }
        } catch (Exception e) {
            savedUri = null;
        }
    }


    /**
     * Forces PNG, saves once, and caches the URI in shareUri. It then sends an ACTION_SEND with
     * the image as EXTRA_STREAM, limited to the app for the platform key. When the save fails
     * nothing is shown, and the next tap tries again because shareUri stays null.
     */
    public void shareBitmapToSocialMedia(Context context, Bitmap bitmap, String platform) {
        // This also changes the format for later calls, since saveFormat1 is only reset by the
        // format buttons.
        saveFormat1 = 2;
        if (shareUri == null) {
            saveBitmap(bitmap);
            shareUri = savedUri;
        }

        if (shareUri != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The MIME type is the wildcard image type whatever format was written.
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, shareUri);

            // setPackage limits delivery to that one app; an unknown key shows a toast and sends
            // nothing.
            switch (platform) {
                case "facebook":
                    intent.setPackage("com.facebook.katana");
                    break;
                case "instagram":
                    intent.setPackage("com.instagram.android");
                    break;
                case "linkedin":
                    intent.setPackage("com.linkedin.android");
                    break;
                case "twitter":
                    intent.setPackage("com.twitter.android");
                    break;
                default:
                    // If the platform is not supported
                    Toast.makeText(context, "Platform not supported!", Toast.LENGTH_SHORT).show();
                    return;
            }

            // When the target app is not installed, starting the activity throws and the toast
            // reports it.
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(context, "App not installed!", Toast.LENGTH_SHORT).show();

            }
        }
    }


    /**
     * Single-method callback; the instance this fragment calls is the one stored in
     * EraseData.myInterface1.
     */
    public interface MyInterface1 {
        void updateLayout();
    }

    /**
     * Copies the subscription flag into the shared MainUiScreen flag each time the fragment
     * resumes, overwriting any value an ad callback left.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getSubscribeValueFromPref()) {
            MainUiScreen.mIntersterialAd_showing = true;
        } else {
            MainUiScreen.mIntersterialAd_showing = false;
        }
    }


    /**
     * Handles the format buttons. JPEG always saves. PNG saves when unlocked and otherwise opens
     * the subscription screen. WEBP saves when unlocked and otherwise only sets the prompt. PDF
     * records code 4 without saving.
     */
    public void saveFormat(View view) {
        savetype = "save";
        switch (view.getId()) {

            case R.id.text_jpg:
                if (premium_layout.getVisibility() == View.VISIBLE) {
                    premium_layout.startAnimation(nitro_up);
                    handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            premium_layout.clearAnimation();
                            premium_layout.setVisibility(View.INVISIBLE);

                        }
                    }, 250);
                }
                // typeSelected is not changed for JPEG, so an ad dismissal after this will not
                // re-save it.
                saveFormat1 = 1;
                save();
                break;

            case R.id.rel_png:
                saveFormat1 = 2;
                typeSelected = "png";
                // When PNG is locked, the same subscription-and-close steps as goPremium run, with
                // the format panel closed because savetype is "save".
                if (png_unlocked) {
                    save();
                } else {
                    watchAdText = "Watch Ad to save in png format";
                    Intent intent = new Intent(getActivity(), SubscriptionActivity.class);
                    startActivityForResult(intent, 10);
                    switch (savetype) {
                        case "save":
                            savetype_layout.setVisibility(View.INVISIBLE);
                            break;
                        case "size":
                            copiesLayout.setVisibility(View.INVISIBLE);
                            break;

                        default:
                            break;
                    }
                    handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bottomNavigation.clearSelection();

                        }
                    }, 300);

                }

                break;

            case R.id.text_pdf:
                // Only the code is recorded; no save starts, and saveBitmap has no case for 4.
                saveFormat1 = 4;

                break;
            case R.id.rel_webp:
                if (premium_layout.getVisibility() == View.VISIBLE) {
                    premium_layout.startAnimation(nitro_up);
                    handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            premium_layout.clearAnimation();
                            premium_layout.setVisibility(View.INVISIBLE);

                        }
                    }, 250);
                }
                // The WEBP code and choice are recorded before the unlock check, so a reward
                // followed by dismissal can resume this save.
                saveFormat1 = 3;
                typeSelected = "webp";
                if (webp_unlocked) {
                    save();
                } else {
                    watchAdText = "Watch Ad to save in webp format";
                }

                break;
            default:
                break;
        }

    }


    @Override
    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
        switch (savetype) {
            case "save":
                switch (typeSelected) {
                    case "png":
                        png_unlocked = true;
                        break;
                    case "webp":
                        webp_unlocked = true;
                        // Only the WEBP and A5 branches hide a lock icon; PNG, A4 and the custom
                        // sizes only set their flag.
                        webpLock.setVisibility(View.INVISIBLE);
                        break;

                    default:
                        break;
                }

                break;
            case "size":
                switch (sizeType) {

                    case "a4":
                        a4_unlocked = true;
                        break;
                    case "a5":
                        a5_unlocked = true;
                        lockA5.setVisibility(View.INVISIBLE);
                        break;


                    case "cus":
                        custom_unlocked = true;
                        break;
                    case "custom":
                        customsize_unlocked = true;
                        break;
                    default:
                        break;

                }
                break;
        }
    }

}
