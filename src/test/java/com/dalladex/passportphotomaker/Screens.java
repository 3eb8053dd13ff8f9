package com.dalladex.passportphotomaker;

import android.app.Activity;
import android.content.Intent;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** Test support: starts screens as the app starts them and lets their timers and worker threads run. */
public final class Screens {
    private Screens() {
    }

    /** Creates, starts and resumes the activity with the given intent (null: none). */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        forgetFileProviderRoots();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * FileProvider keeps the roots it read in a static cache, as for one app process; each Robolectric test
     * has its own files folder, so a root cached by an earlier test would not hold this test's files.
     */
    private static void forgetFileProviderRoots() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper for the given milliseconds of app time while worker threads get real time. */
    public static void idle(long millis) {
        for (long done = 0; done < millis; done += 100) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** The activity that the given one started last, or null. */
    public static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the screen that the intent names, as the app's startActivity would. */
    public static Activity follow(Intent intent) throws ClassNotFoundException {
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }
}
