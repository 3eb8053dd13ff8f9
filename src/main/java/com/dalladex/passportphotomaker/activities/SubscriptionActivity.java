/*
 * Runs a paywall screen that offers three subscription plans through the Play Billing library,
 * plus a rewarded ad and a close action that may show an interstitial. onCreate binds the views
 * and, when stored consent is true, initializes mobile ads and preloads two rewarded ads. It may
 * run a five-second countdown before revealing the watch-ad button, and it opens the billing
 * connection last. Once billing is ready, showProducts fetches the three plans, setProductDetails
 * fills the price labels, and tapping a plan launches its purchase flow. Completed purchases go to
 * verifySubPurchase, which stores a subscribed flag in private preferences and finishes the
 * screen. Ad callbacks update static flags on MainUiScreen and MyApplicationClass.
 */
package com.dalladex.passportphotomaker.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.openadclasses.AdmobConsent;
import com.dalladex.passportphotomaker.utils.MyApplicationClass;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionActivity extends AppCompatActivity {

    /**
     * PREF_FILE and SUBSCRIBE_KEY name the private preferences file and the boolean key that hold
     * the subscribed flag; displayFullscreenAd reads that flag to skip the interstitial.
     */
    public static final String PREF_FILE = "Passport_subscribePref";
    public static final String SUBSCRIBE_KEY = "subscribePassport";
    /**
     * The week, month and year layouts launch products.get(0), get(1) and get(2), and showProducts
     * lists these three IDs in that same order.
     */
    public static final String ITEM_SKU_SUBSCRIBE = "noad_weekly";
    public static final String ITEM_SKU_SUBSCRIBE1 = "monthly_subscription";
    public static final String ITEM_SKU_SUBSCRIBE2 = "yearly_subscription";

    /**
     * Holds 0 for week, 1 for month and 2 for year; the plan click handlers set it before they try
     * to launch a purchase.
     */
    public int selection_type = 0;
    /**
     * Replaced in onCreate and setResult; it delays the interstitial, the product list update and
     * the success message on the thread that created it.
     */
    Handler handler = new Handler();
    /**
     * Set by verifySubPurchase and only logged in displayFullscreenAd, which decides from the
     * stored preference instead.
     */
    boolean subscribed;
    int screenHeight, screenWidth;
    float screenDensity;
    ProgressDialog progressDialog;
    Activity activity;
    Animation pulseAnimation;
    TextView watchAdText;
    TextView countText;
    TextView weeklyLabel, monthlyLabel, yearlyLabel,monthlyTitle,weeklyTitle,yearlyTitle,freeTrialText,termsText;
    RelativeLayout lottie1Layout, lottie2Layout, lottie3Layout;
    RelativeLayout weekLayout, monthLayout, yearLayout;
    RelativeLayout adLayout;
    /**
     * Raw list of ProductDetails, cleared and refilled by showProducts; the plan click handlers
     * launch a purchase only while it holds exactly three entries.
     */
    List products;
    private BillingClient billingClient;
    String fromActivity;
    String targetActivity;
    private final String TAG = "SubscriptionActivity";
    /**
     * Two independently loaded rewarded ads, so one can be shown while the other reloads; null
     * means the slot is empty, not yet loaded, or already used.
     */
    private RewardedAd rewardedAd;
    private RewardedAd rewardedAd2;

    /**
     * Each call opens the private preferences file again and returns a fresh editor; the caller
     * must commit or apply it.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        return editor;
    }

    private SharedPreferences getPreferenceObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref;
    }

    private boolean getSubscribeValueFromPref() {
        return getPreferenceObject().getBoolean(SUBSCRIBE_KEY, false);
    }

    /**
     * commit() writes synchronously, so the flag is stored before verifySubPurchase finishes the
     * activity.
     */
    private void saveSubscribeValueToPref(boolean value) {
        getPreferenceEditObject().putBoolean(SUBSCRIBE_KEY, value).commit();
    }

    /**
     * Click handler for the close view. When stored consent is true it goes through
     * displayFullscreenAd; when it is false it finishes at once. If the consent preferences do not
     * exist yet, it constructs AdmobConsent and the screen stays open.
     */
    public void close(View v) {
        if(AdmobConsent.sharedPreferences_consent!=null){
            if (AdmobConsent.sharedPreferences_consent.getBoolean("consent", false)) {
                displayFullscreenAd();

            } else {
                finish();
            }
        }else {
            new AdmobConsent(this);

        }


    }


    /**
     * Subscribers leave at once. When offline it only shows a toast and the screen stays. When
     * online with a loaded interstitial it shows adLayout, then the ad, and finishes once the ad
     * ends. With no ad loaded, or on any exception, it hides the overlay and finishes.
     */
    public void displayFullscreenAd() {
        System.out.println("############### is subscribed " + subscribed);
        if (getSubscribeValueFromPref()) {
            // The showing flag is set to true even on the subscriber path, where no ad appears.
            MainUiScreen.mIntersterialAd_showing = true;
            finish();
        } else if (isConnectingToInternet()) {

            try {
                MainUiScreen.mIntersterialAd_showing = true;
                if (MyApplicationClass.interstitialAd_admob != null) {
                    // While adLayout is visible, onBackPressed ignores back, so the user cannot
                    // leave during the 1500 ms wait before the ad.
                    adLayout.setVisibility(View.VISIBLE);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MainUiScreen.mIntersterialAd_showing = true;
                            adLayout.setVisibility(View.INVISIBLE);
                            // Checked again because the static slot can be cleared during the
                            // delay, for example by the failure callback in loadAdmobFullScreenAd.
                            if (MyApplicationClass.interstitialAd_admob != null) {
                                MyApplicationClass.interstitialAd_admob.show(SubscriptionActivity.this);
                                // Dismissal and failure both clear the showing flag and finish, so
                                // the screen closes however the ad ends.
                                MyApplicationClass.interstitialAd_admob.setFullScreenContentCallback(new FullScreenContentCallback(){
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        super.onAdDismissedFullScreenContent();
                                        Log.d("TAG", "The ad was dismissed.");
                                        adLayout.setVisibility(View.INVISIBLE);
                                        MainUiScreen.mIntersterialAd_showing = false;
                                        finish();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                        super.onAdFailedToShowFullScreenContent(adError);
                                        MainUiScreen.mIntersterialAd_showing = false;
                                        adLayout.setVisibility(View.INVISIBLE);
                                        Log.d("TAG", "The ad failed to show.");
                                        finish();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        super.onAdShowedFullScreenContent();
                                        Log.d("TAG", "The ad was shown.");
                                        MainUiScreen.mIntersterialAd_showing = true;
                                    }
                                });

                            } else {
                                MainUiScreen.mIntersterialAd_showing = false;
                                finish();
                            }

                        }
                    }, 1500);

                } else {
                    adLayout.setVisibility(View.INVISIBLE);
                    finish();

                }
            } catch (Exception e) {
                adLayout.setVisibility(View.INVISIBLE);
                finish();
            }
        } else {
            Toast.makeText(this, "Plese connect to Internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each call builds a new BillingClient and replaces the field. The purchase listener sends
     * every purchase from a successful update to verifySubPurchase. A disconnect calls this method
     * again. A successful setup triggers showProducts, so every reconnect also queries the
     * products again.
     */
    public void establishConnection() {
        billingClient = BillingClient.newBuilder(SubscriptionActivity.this)
                .enablePendingPurchases()
                .setListener((billingResult, list) -> {
                    // A cancelled or failed purchase, or a null list, is ignored and the paywall
                    // stays open.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                        for (Purchase purchase : list) {
                            verifySubPurchase(purchase);
                        }
                    }
                }).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                establishConnection();
            }

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    showProducts();

                }
            }
        });
    }

    /**
     * Reads this process's importance through ActivityManager.getMyMemoryState; any importance
     * other than IMPORTANCE_FOREGROUND counts as background, and an exception yields false.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        try {
            ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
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
     * Scans every network that getAllNetworkInfo reports and returns true at the first CONNECTED
     * one; a null service, a null array or no connected network gives false.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo info[] = connectivityManager.getAllNetworkInfo();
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
     * Precondition: the product has at least one subscription offer, because the first offer's
     * token is always used. The activity field set in onCreate hosts the flow, and the result
     * arrives through the purchases listener in establishConnection.
     */
    public void launchPurchaseFlow(ProductDetails skuDetails) {
        ImmutableList productDetailsParamsList =
                ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                .setProductDetails(skuDetails)
                                // to get an offer token, call ProductDetails.getSubscriptionOfferDetails()
                                // for a list of offers that are available to the user
                                .setOfferToken(skuDetails.getSubscriptionOfferDetails().get(0).getOfferToken())
                                .build()
                );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();
        billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    /**
     * Stores the loaded interstitial in the static MyApplicationClass.interstitialAd_admob slot
     * that displayFullscreenAd reads; a failed load clears that slot.
     */
    public void loadAdmobFullScreenAd() {

        AdRequest adRequest_admob = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.fullscreen_ad), adRequest_admob, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {

                MyApplicationClass.interstitialAd_admob = null;

            }

            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                MyApplicationClass.interstitialAd_admob = ad;

            }
        });
    }


    /**
     * Loads into the rewardedAd slot and attaches its content callback only after the load
     * succeeds.
     */
    public void loadRewardedAd1() {

        AdRequest rewardadRequest = new AdRequest.Builder().build();

        RewardedAd.load(this, getString(R.string.reawded_ad1),
                rewardadRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d(TAG, loadAdError.toString());
                        setRewardedAd(null);
                        MainUiScreen.mIntersterialAd_showing = false;
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        setRewardedAd(rewardedAd);
                        Log.d(TAG, "Ad was loaded.");
                        getRewardedAd().setFullScreenContentCallback(new FullScreenContentCallback() {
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
                                setRewardedAd(null);
                                MainUiScreen.mIntersterialAd_showing = false;
// After a dismissal the screen opens SelectCountry when targetActivity equals "selectCountry"
// (ignoring case); otherwise it just finishes.
if(targetActivity.equalsIgnoreCase("selectCountry")){
    startActivity(new Intent(SubscriptionActivity.this, SelectCountry.class));
    finish();
}else {
    finish();
}

                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when ad fails to show.
                                Log.e(TAG, "Ad failed to show fullscreen content.");
                                // If the ad fails to show, the slot is cleared but the screen
                                // stays open, so the user can tap again or close.
                                setRewardedAd(null);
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
                                // isAdWatched_fiveseconds is set once the ad shows, not only when
                                // the reward is earned.
                                MainUiScreen.isAdWatched_fiveseconds = true;

                            }
                        });
                    }
                });
    }
    /**
     * Same flow as loadRewardedAd1 with the same ad unit string resource, but the result goes into
     * the rewardedAd2 slot.
     */
    public void loadRewardedAd2() {

        AdRequest rewardadRequest = new AdRequest.Builder().build();

        RewardedAd.load(this, getString(R.string.reawded_ad1),
                rewardadRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d(TAG, loadAdError.toString());
                        setRewardedAd2(null);
                        MainUiScreen.mIntersterialAd_showing = false;
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        setRewardedAd2(rewardedAd);
                        Log.d(TAG, "Ad was loaded.");
                        getRewardedAd2().setFullScreenContentCallback(new FullScreenContentCallback() {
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
                                setRewardedAd2(null);
                                MainUiScreen.mIntersterialAd_showing = false;

if(targetActivity.equalsIgnoreCase("selectCountry")){
    startActivity(new Intent(SubscriptionActivity.this, SelectCountry.class));
    finish();
}else {
    finish();
}

                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when ad fails to show.
                                Log.e(TAG, "Ad failed to show fullscreen content.");
                                setRewardedAd2(null);
                                MainUiScreen.mIntersterialAd_showing = false;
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

    @Override
    public void onBackPressed() {

        // Back is ignored while the countdown or the ad overlay is shown
        if(countText.getVisibility()== View.VISIBLE){

        }else if(adLayout.getVisibility()== View.VISIBLE){

        }else {
            // Unlike close, back finishes without trying to show an interstitial.
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView; calling it after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_subscription);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
        screenDensity = getResources().getDisplayMetrics().density;



        termsText = findViewById(R.id.termsconditions);
        // OR-ing the flag adds an underline and keeps the text's existing paint flags.
        termsText.setPaintFlags(termsText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        adLayout = findViewById(R.id.rel_lottie_ad);

        weeklyLabel = findViewById(R.id.weekly);
        monthlyLabel = findViewById(R.id.monthly);
        yearlyLabel = findViewById(R.id.yearly);
        weekLayout = findViewById(R.id.rel_week);
        monthLayout = findViewById(R.id.rel_month);
        yearLayout = findViewById(R.id.rel_year);
        monthlyTitle = findViewById(R.id.text_monthly);
        weeklyTitle = findViewById(R.id.text_weekly);
        yearlyTitle = findViewById(R.id.text_yearly);
        lottie1Layout = findViewById(R.id.rel_lottie1);
        lottie2Layout = findViewById(R.id.rel_lottie2);
        lottie3Layout = findViewById(R.id.rel_lottie3);
        freeTrialText = findViewById(R.id.text_yearlyFreeTrial);



        watchAdText = this.findViewById(R.id.text_watchAd);
        countText = this.findViewById(R.id.text_count);
        products = new ArrayList();
        activity = this;
        // Recreated here so delayed work posts to the main thread's looper.
        handler = new Handler();
        pulseAnimation = AnimationUtils.loadAnimation(this, R.anim.heartpulseanimation1);

        // Ads are initialized only when the stored consent is true, and both rewarded slots start
        // loading only after initialization completes. When the consent preferences are missing,
        // AdmobConsent is constructed and no ads load during this onCreate.
        if(AdmobConsent.sharedPreferences_consent!=null){
            if (AdmobConsent.sharedPreferences_consent.getBoolean("consent", false)) {

                MobileAds.initialize(activity, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {

                        loadRewardedAd1();
                        loadRewardedAd2();
                    }
                });

            }
        }else {
            new AdmobConsent(this);

        }



        // A missing "activity" extra becomes an empty string, so the equalsIgnoreCase checks below
        // run without a null check.
        fromActivity = java.util.Objects.toString(getIntent().getStringExtra("activity"), "");
        System.out.println("######## name1 " + fromActivity);
        if (fromActivity.equalsIgnoreCase("main")) {
            // targetActivity is set only when the screen is launched from "main"; it decides
            // between opening SelectCountry and finishing after a rewarded ad.
            targetActivity = getIntent().getExtras().getString("activityTo");
            System.out.println("######## name " + targetActivity);
        }
        if (fromActivity.equalsIgnoreCase("main")) {
            System.out.println("######## name " + targetActivity);

            // The countdown runs only when MainUiScreen.isclickedcreate is set. Each 1000 ms tick
            // shows the whole seconds left by integer division; for example, 3998 ms shows "3". On
            // finish the count hides and the watch-ad text appears with the pulse animation.
            if (MainUiScreen.isclickedcreate) {


                countText.setVisibility(View.VISIBLE);
                new CountDownTimer(5000, 1000) {

                    public void onTick(long millisUntilFinished) {

                        countText.setText("" + millisUntilFinished / 1000);
                    }

                    public void onFinish() {
                        countText.setVisibility(View.GONE);
                        watchAdText.setVisibility(View.VISIBLE);
                        watchAdText.startAnimation(pulseAnimation);
                    }

                }.start();
            }
        }


        // Prefers the first rewarded slot and falls back to the second. With both slots empty it
        // reloads both, shows a toast and leaves the way a dismissed ad would. When the stored
        // consent is false, the tap does nothing.
        watchAdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(AdmobConsent.sharedPreferences_consent!=null){
                    if (AdmobConsent.sharedPreferences_consent.getBoolean("consent", false)) {
                        if (getRewardedAd() != null) {
                            getRewardedAd().show(SubscriptionActivity.this, new OnUserEarnedRewardListener() {
                                @Override
                                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                    // Handle the reward.
                                    Log.d(TAG, "The user earned the reward.");
                                    MainUiScreen.mIntersterialAd_showing = true;
                                    MainUiScreen.isAdWatched_fiveseconds = true;


                                }
                            });


                        } else if (getRewardedAd2() != null) {
                            // Slot 1 starts reloading before slot 2 is shown, so a later tap is
                            // more likely to find a ready ad.
                            loadRewardedAd1();
                            getRewardedAd2().show(SubscriptionActivity.this, new OnUserEarnedRewardListener() {
                                @Override
                                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                    // Handle the reward.
                                    Log.d(TAG, "The user earned the reward.");
                                    MainUiScreen.mIntersterialAd_showing = true;
                                    MainUiScreen.isAdWatched_fiveseconds = true;

                                }
                            });


                        } else {
                            // Both reloads start before the screen finishes; their callbacks may
                            // arrive after the activity is gone.
                            loadRewardedAd1();
                            loadRewardedAd2();
                            Toast.makeText(SubscriptionActivity.this, "No Ad. Please try later.", Toast.LENGTH_SHORT).show();

                            Log.d(TAG, "The rewarded ad wasn't ready yet.");
                            if(targetActivity.equalsIgnoreCase("selectCountry")){
                                startActivity(new Intent(SubscriptionActivity.this, SelectCountry.class));
                                finish();
                            }else {
                                finish();
                            }

                        }

                    }
                }else {
                    new AdmobConsent(SubscriptionActivity.this);

                }




            }
        });


        // Each plan handler records selection_type. It calls launchPurchaseFlow only when exactly
        // three product details are loaded; otherwise the tap changes nothing visible.
        selection_type = 0;

        weekLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                selection_type = 0;
                if (products.size() == 3) launchPurchaseFlow((ProductDetails) products.get(0));


            }
        });

        monthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selection_type = 1;
                if (products.size() == 3) launchPurchaseFlow((ProductDetails) products.get(1));

            }
        });
        yearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selection_type = 2;
                if (products.size() == 3) launchPurchaseFlow((ProductDetails) products.get(2));

            }
        });

        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When online, it opens the terms page, built from the server_url string plus a
                // fixed path, in whatever app handles ACTION_VIEW; when offline it only shows a
                // toast.
                if (isConnectingToInternet()) {
                    String url = getString(R.string.server_url) + "/termandconditions.php";
                    Uri uri = Uri.parse(url);
                    Intent myWebLink = new Intent(Intent.ACTION_VIEW,uri);
                    startActivity(myWebLink);
                }else {
                    Toast.makeText(SubscriptionActivity.this,"please connect to internet",Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Started last, after every click listener is set up.
        establishConnection();


    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The receiver is registered in onResume and unregistered here, so it listens only while
        // the screen is in the foreground. Unregistering a receiver that was never registered
        // throws, so the two calls must stay paired.
        unregisterReceiver(networkReceiver);
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // This is the legacy connectivity broadcast, whose extras carry a NetworkInfo that
        // networkReceiver inspects.
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkReceiver, intentFilter);
    }

    /**
     * Restores the default background and black text on the week and month plans; the year layout
     * and its labels are left untouched.
     */
    public void resetColor() {
        weekLayout.setBackgroundResource(R.drawable.policy_bg);
        monthLayout.setBackgroundResource(R.drawable.policy_bg);
        weeklyLabel.setTextColor(getResources().getColor(R.color.black));
        monthlyLabel.setTextColor(getResources().getColor(R.color.black));
        weeklyTitle.setTextColor(getResources().getColor(R.color.black));
        monthlyTitle.setTextColor(getResources().getColor(R.color.black));
    }

    // Reconnects to billing whenever the network comes back
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a CONNECTED state in EXTRA_NETWORK_INFO triggers a reconnect; disconnects and
            // broadcasts without extras are ignored.
            if (intent.getExtras() != null) {
                NetworkInfo ni = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {

                    establishConnection();
                }
            }

        }
    };

    /**
     * Precondition: products holds three ProductDetails at indices 0 to 2, each with at least one
     * offer. Hiding the three lottie layouts replaces the loading placeholders with the price
     * cards. The week and month labels show the formatted price of the first pricing phase of the
     * first offer.
     */
    public void setProductDetails() {
        lottie1Layout.setVisibility(View.GONE);
        lottie2Layout.setVisibility(View.GONE);
        lottie3Layout.setVisibility(View.GONE);

        weeklyTitle.setText(""+((ProductDetails)products.get(0)).getName());
        weeklyLabel.setText(((ProductDetails.PricingPhase)((ProductDetails)products.get(0)).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0)).getFormattedPrice()+" / week");

        monthlyTitle.setText(""+((ProductDetails)products.get(1)).getName());
        monthlyLabel.setText(((ProductDetails.PricingPhase)((ProductDetails)products.get(1)).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0)).getFormattedPrice()+" / month");


     // The yearly card starts in free-trial mode, with the trial text shown and the title and
     // price hidden, and switches to a normal price card when the first phase is not "free".
     try{
        yearlyTitle.setVisibility(View.INVISIBLE);
        yearlyLabel.setVisibility(View.INVISIBLE);
        freeTrialText.setVisibility(View.VISIBLE);

        String price = ((ProductDetails.PricingPhase)((ProductDetails)products.get(2)).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0)).getFormattedPrice();
        System.out.println("############ free " + price);

        // The compared value is the store's formatted price string, so the trial path depends on
        // that string equalling "free" (ignoring case).
        if (!price.equalsIgnoreCase("free")) {
            yearlyTitle.setVisibility(View.VISIBLE);
            yearlyLabel.setVisibility(View.VISIBLE);
            freeTrialText.setVisibility(View.INVISIBLE);
            yearlyTitle.setText(""+((ProductDetails)products.get(2)).getName());
            System.out.println("####### prize yearly " + ((ProductDetails)products.get(2)).getSubscriptionOfferDetails().get(0).getOfferToken());

            yearlyLabel.setText(((ProductDetails.PricingPhase)((ProductDetails)products.get(2)).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0)).getFormattedPrice()+" / Year");
        } else {


            // get(1) needs a second offer. If the product has only one, this throws and the catch
            // block shows the regular yearly title and price instead.
            String price1 = ((ProductDetails.PricingPhase)((ProductDetails)products.get(2)).getSubscriptionOfferDetails().get(1).getPricingPhases().getPricingPhaseList().get(0)).getFormattedPrice();
            // Takes the single character after "P" in the first phase's ISO 8601 billing period;
            // for example, "P3D" gives 3, so the trial text stays. Only 0 switches to the price
            // card, and a non-digit character throws into the catch block.
            int validity_price1 = Integer.parseInt(((ProductDetails.PricingPhase)((ProductDetails)products.get(2)).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0)).getBillingPeriod().substring(1, 2));

            if (validity_price1 < 1) {
                freeTrialText.setVisibility(View.INVISIBLE);
                yearlyTitle.setVisibility(View.VISIBLE);
                yearlyLabel.setVisibility(View.VISIBLE);
                yearlyTitle.setText(""+((ProductDetails)products.get(2)).getName());
                System.out.println("####### prize yearly " + ((ProductDetails)products.get(2)).getSubscriptionOfferDetails().get(0).getOfferToken());

                yearlyLabel.setText(((ProductDetails.PricingPhase)((ProductDetails)products.get(2)).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0)).getFormattedPrice()+" / Year");
            }
        }
    } catch( Exception e){

        // Any failure above falls back to a normal yearly card that uses the first offer's
        // first-phase price.
        yearlyTitle.setVisibility(View.VISIBLE);
        yearlyLabel.setVisibility(View.VISIBLE);
        freeTrialText.setVisibility(View.INVISIBLE);
        yearlyTitle.setText(""+((ProductDetails)products.get(2)).getName());
        System.out.println("@@@@@@@@@@@@@@@ catch "+e.getMessage());
        System.out.println("####### prize yearly catch " + ((ProductDetails)products.get(2)).getSubscriptionOfferDetails().get(0).getOfferToken());

        yearlyLabel.setText(((ProductDetails.PricingPhase)((ProductDetails)products.get(2)).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0)).getFormattedPrice()+" / Year");

     }



    }

    /**
     * Shows a modal progress dialog for 2000 ms, then dismisses it, shows a success toast and
     * finishes. The toast appears whatever the stored flag holds.
     */
    public void setResult() {
        progressDialog = ProgressDialog.show(this, "please wait", "processing your request");
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                System.out.println("############### ok bolean "+getSubscribeValueFromPref());
                System.out.println("############### result ok");
                progressDialog.dismiss();
                Toast.makeText(activity, "You have Successfully subscribed.", Toast.LENGTH_SHORT).show();
                finish();
                System.out.println("############### result ok finish");

            }
        }, 2000);
    }

    /**
     * Queries the three subscription IDs in a single request. The response clears products at once
     * and adds the new details 500 ms later through handler, which moves the list update and view
     * changes onto the main thread.
     */
    @SuppressLint("SetTextI18n")
    public void showProducts(){
        ImmutableList productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(ITEM_SKU_SUBSCRIBE)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build(),
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(ITEM_SKU_SUBSCRIBE1)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build(),
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(ITEM_SKU_SUBSCRIBE2)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
        );

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                (billingResult, productDetailsList) -> {

                    products.clear();
                    handler.postDelayed(() -> {
                        products.addAll(productDetailsList);
                        System.out.println("############## product size " + productDetailsList.size());
                        // Any count other than three leaves the loading layouts visible and keeps
                        // the plan buttons from launching purchases.
                        if (productDetailsList.size() > 0 && productDetailsList.size() == 3) {
                            setProductDetails();


                        }
                    }, 500);
                }
        );
    }

    /**
     * Acknowledges the purchase by its token. On OK it stores true and finishes; on any other
     * response it stores false and still finishes, so the screen closes either way.
     */
    public void verifySubPurchase(Purchase purchases) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchases.getPurchaseToken())
                        .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
            System.out.println("############### acknowledgePurchase " + billingResult.getResponseCode());
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                saveSubscribeValueToPref(true);

                System.out.println("############### ok");
                subscribed=true;
                activity.finish();
            } else {
                System.out.println("################## ack else");
                subscribed=false;
                saveSubscribeValueToPref(false);
                activity.finish();
            }
        });
    }

    /**
     * Accessors for the two rewarded slots, used by the load callbacks and the watch-ad handler;
     * null means the slot holds no ad.
     */
    private RewardedAd getRewardedAd() {
        return rewardedAd;
    }

    private void setRewardedAd(RewardedAd rewardedAd) {
        this.rewardedAd = rewardedAd;
    }
    private RewardedAd getRewardedAd2() {
        return rewardedAd2;
    }

    private void setRewardedAd2(RewardedAd rewardedAd2) {
        this.rewardedAd2 = rewardedAd2;
    }




}
