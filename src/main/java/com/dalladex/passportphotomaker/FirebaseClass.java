package com.dalladex.passportphotomaker;

import android.app.Activity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;

/**
 * Fetches the Remote Config values and activates them. Failures are only logged, so the calling
 * screen never stops here.
 */
public class FirebaseClass {

    public FirebaseClass() {
    }

    public void RemoteConfig(Activity activity) {
        try {
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(3600)
                    .build();
            remoteConfig.setConfigSettingsAsync(settings);
            // No value is read by the app yet, so there are no defaults to declare.
            remoteConfig.setDefaultsAsync(new HashMap<String, Object>());
            remoteConfig.fetchAndActivate().addOnCompleteListener(activity, task -> {
                if (task.isSuccessful()) {
                    System.out.println("RemoteConfig activated: " + task.getResult());
                } else {
                    System.out.println("RemoteConfig fetch failed: " + task.getException());
                }
            });
        } catch (Exception e) {
            System.out.println("RemoteConfig: " + e);
        }
    }
}
