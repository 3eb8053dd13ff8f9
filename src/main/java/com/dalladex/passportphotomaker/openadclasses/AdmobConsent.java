package com.dalladex.passportphotomaker.openadclasses;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Gathers the user's ad consent through the User Messaging Platform and stores the outcome as
 * "consent" in the "Passport" preferences: true when ads may be requested. Both statics are set
 * before the constructor returns; "consent" first holds what is known from earlier sessions and
 * is updated when the consent update (and any form) completes.
 */
public class AdmobConsent {

    public static SharedPreferences sharedPreferences_consent;
    public static ConsentInformation consentInformation;

    public AdmobConsent(Activity activity) {
        sharedPreferences_consent = activity.getSharedPreferences("Passport", Context.MODE_PRIVATE);
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);

        final SharedPreferences prefs = sharedPreferences_consent;
        final ConsentInformation info = consentInformation;
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        info.requestConsentInfoUpdate(activity, params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError -> {
                    if (formError != null) {
                        System.out.println("AdmobConsent form: " + formError.getMessage());
                    }
                    saveConsent(prefs, info);
                }),
                requestConsentError -> {
                    if (requestConsentError != null) {
                        System.out.println("AdmobConsent update: " + requestConsentError.getMessage());
                    }
                    saveConsent(prefs, info);
                });
        // Consent given in an earlier session counts until the update answers.
        saveConsent(prefs, info);
    }

    private static void saveConsent(SharedPreferences prefs, ConsentInformation info) {
        prefs.edit().putBoolean("consent", info.canRequestAds()).apply();
    }
}
