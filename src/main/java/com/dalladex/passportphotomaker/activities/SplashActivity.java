/*
 * Shows a fullscreen splash screen with a shimmer animation, starts the Mobile Ads SDK, and after
 * a fixed delay opens MainUiScreen and finishes itself. Separately, on every resume it connects to
 * Google Play Billing, queries subscription purchases, and writes to private SharedPreferences
 * whether a purchased, acknowledged subscription was found. The delayed navigation and the
 * asynchronous billing query do not wait on each other, so the activity can move on before the
 * stored flag is updated.
 */
package com.dalladex.passportphotomaker.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.dalladex.passportphotomaker.R;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import io.supercharge.shimmerlayout.ShimmerLayout;

public class SplashActivity extends AppCompatActivity {
    RelativeLayout loadingAdLayout;
    private BillingClient billingClient;
    /**
     * Runs the delayed navigation; onDestroy clears its queue so the callback cannot fire after
     * the activity is gone.
     */
    Handler handler = new Handler();


    /**
     * Preference file and key holding the subscription flag; any code reading the flag must use
     * both names exactly.
     */
    public static final String PREF_FILE = "Passport_subscribePref";

    public static final String SUBSCRIBE_KEY = "subscribePassport";

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(
                PREF_FILE, MODE_PRIVATE);

    }


    /**
     * Returns false when the key has never been written.
     */
    private boolean getSubscribeValueFromPref() {

        SharedPreferences myPrefs = getPreferenceObject();
        return myPrefs.getBoolean(SUBSCRIBE_KEY, false);
    }

    private void saveSubscribeValueToPref(boolean subscribe_value) {
        // commit() writes synchronously and blocks until the value is on disk, unlike apply().
        getPreferenceEditObject().putBoolean(SUBSCRIBE_KEY, subscribe_value).commit();
    }

    /**
     * Builds a fresh BillingClient on each call, so every resume and every reconnect replaces the
     * previous client reference.
     */
    void establishConnection() {
        billingClient = BillingClient.newBuilder(SplashActivity.this)
                .setListener((billingResult, list) -> {
                    int responseCode = billingResult.getResponseCode();
                })
                .enablePendingPurchases().build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // Retries immediately by building a new client and reconnecting, with no delay or
                // retry limit.
                establishConnection();
            }

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Only subscription products are queried; one-time purchases are not seen
                    // here.
                    billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), (billingResult1, list) -> {

                        // When the query fails, the stored flag keeps its previous value.
                        if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            System.out.println("############# response splash ok  " + list.size());

                            // Every purchase in the list overwrites the flag, so the last
                            // purchased entry decides it; with [acknowledged, unacknowledged] the
                            // result is false.
                            if (list.size() > 0) {
                                for (Purchase purchase : list) {
                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                                        System.out.println("############# purchased but not acknowledged");
                                        // A purchase that is not yet acknowledged counts as not
                                        // subscribed.
                                        saveSubscribeValueToPref(false);
                                    } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.isAcknowledged()) {
                                        saveSubscribeValueToPref(true);
                                        System.out.println("############# response splash purchased");
                                    } else {
                                        // Other states, such as pending, leave the stored flag
                                        // unchanged.
                                        System.out.println("############# response splash ");
                                    }
                                }
                            } else saveSubscribeValueToPref(false);
                        }
                    });
                }
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The first call already sets FLAG_FULLSCREEN; this second call adds the same flag again
        // and changes nothing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        ShimmerLayout shim = (ShimmerLayout) findViewById(R.id.loading_ad_banner_animation);
        shim.startShimmerAnimation();
        loadingAdLayout = (RelativeLayout) findViewById(R.id.loading_ad_banner_layout);
        loadingAdLayout.setVisibility(View.VISIBLE);

        // Sets the static flag on MainUiScreen before ads are initialised.
        MainUiScreen.mIntersterialAd_showing = true;

        MobileAds.initialize(SplashActivity.this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {/*Nothing to write here*/}
        });

        // After 4500 ms it starts MainUiScreen and calls finish() so Back does not return to the
        // splash screen.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(SplashActivity.this, MainUiScreen.class);
                startActivity(i);
                finish();
            }
        }, 4500);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so returning to this screen queries purchases
        // again.
        establishConnection();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
