/*
 * Starts MainActivity against the local PromoServer and checks what its taps start: the paywall
 * and promo tiles, the store fallback when offline, the gallery pick through the in-screen
 * cropper, the home buttons with their free-use limits, and the drawer links. Started intents are
 * read with lastStarted, which keeps the latest and drops the rest so that the next check sees
 * only new starts. idleUntil advances the paused clock until an asynchronous load shows. Static
 * flags on MainUiScreen and the Passport preferences carry state between the home screen and the
 * paywall, so setUp resets the ad flag before each test.
 */
package com.dalladex.passportphotomaker.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.Screens;
import com.dalladex.server.PromoServer;
import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Before
    public void setUp() {
        // Frames only as the clock is idled, as on a device (the shimmer runs forever).
        ShadowChoreographer.setPaused(true);
        // A static flag, so a true left by one test would change the next test's flow.
        MainUiScreen.isAdWatched_fiveseconds = false;
        // Port 8089 matches the privacy link the drawer test expects on 127.0.0.1.
        PromoServer.start(8089);
        // Picasso.get() (exit-ad grid) takes its context from PicassoProvider, which the AAR's manifest declares and
        // a device creates; Robolectric creates no providers from manifests.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.dalladex.passportphotomaker.com.squareup.picasso");
    }

    private static MainActivity open() {
        return Screens.open(MainActivity.class, null);
    }

    private static void grantMedia() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    private static void idleUntil(BooleanSupplier done) {
        // At most 300 steps of 100 ms, 30 s of simulated time, before giving up.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Screens.idle(100);
        }
        // Checked again after the loop so that a condition never met fails the test instead of
        // passing silently.
        assertTrue(done.getAsBoolean());
    }

    private static View button(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // get(0) throws if no view shows that text, so the test fails at the lookup.
        return found.get(0);
    }

    /** What the screen started last; the earlier ones are dropped. */
    private static Intent lastStarted(Activity activity) {
        Intent last = Screens.started(activity);
        // The loop ends only once Screens.started returns null, so every pending start is taken
        // off.
        while (Screens.started(activity) != null) {
            // older ones, such as the storage permission request from onCreate
        }
        return last;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void opensThePaywallAndShowsThePromoAndExitListsFromTheServer() {
        MainActivity main = open();
        Intent paywall = null;
        // Walks all started intents and keeps the last explicit one; the storage permission
        // request has no component and is skipped.
        for (Intent next = Screens.started(main); next != null; next = Screens.started(main)) {
            paywall = next.getComponent() != null ? next : paywall;
        }
        assertEquals(SubscriptionActivity.class.getName(), paywall.getComponent().getClassName());
        assertEquals("main", paywall.getStringExtra("activity"));
        assertEquals("main", paywall.getStringExtra("activityTo"));

        ImageButton seventh = main.findViewById(R.id.app_id7);
        GridView exitApps = main.findViewById(R.id.gridView1);
        // Waits until the seventh promo tile holds a downloaded bitmap and the exit grid has its
        // adapter, both filled from the server.
        idleUntil(() -> seventh.getDrawable() instanceof BitmapDrawable && exitApps.getAdapter() != null);
        assertEquals("Sample Notes", text(main, R.id.app_name1));
        assertEquals("Sample Recipes", text(main, R.id.app_name7));
        assertEquals(4, exitApps.getAdapter().getCount());
        // The exit list is also stored as exitadd.xml in the app's private folder.
        assertTrue(new File(main.getDir("PassportPhotoMaker", Context.MODE_PRIVATE), "exitadd.xml").length() > 0);

        main.findViewById(R.id.app_id2).performClick();
        // Promo tiles and exit grid items open the store page of their listed package.
        assertEquals("market://details?id=com.example.promo.two", lastStarted(main).getDataString());
        exitApps.performItemClick(null, 0, 0);
        assertEquals("market://details?id=com.example.promo.eight", lastStarted(main).getDataString());
    }

    @Test
    public void aPromoTileTappedWithNoListFallsBackToTheStoreSearch() {
        // Offline: neither the paywall nor the promo list is fetched, so the tiles have no app ids.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setDefaultNetworkActive(false);
        MainActivity main = open();
        assertNull(lastStarted(main).getComponent()); // only the storage permission request

        // With no downloaded list, tile 3 has no package to open.
        main.findViewById(R.id.app_id3).performClick();
        assertEquals("market://search?q=pub:Example Studio", lastStarted(main).getDataString());
    }

    @Test
    public void galleryPhotoIsCroppedAndHandedToTheBackgroundSteps() throws IOException {
        grantMedia();
        MainActivity main = open();
        // Drops the start-up intents so that the next lastStarted sees only the pick.
        lastStarted(main);

        main.findViewById(R.id.gallery).performClick();
        Intent pick = lastStarted(main);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        File photo = new File(main.getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            BitmapFactory.decodeResource(main.getResources(), R.drawable.passport_girl_sample).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the pick with RESULT_OK and a file Uri of a PNG of the sample.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        View cropOverlay = main.findViewById(R.id.Crop_Activity);
        // The crop overlay belongs to this screen and shows once the picked photo has loaded.
        idleUntil(() -> cropOverlay.getVisibility() == View.VISIBLE);

        main.findViewById(R.id.done).performClick();
        // 1200 ms lets the delayed save and start run after done.
        Screens.idle(1200);
        Intent steps = lastStarted(main);
        assertEquals(StepCountActivity.class.getName(), steps.getComponent().getClassName());
        assertEquals("bg", steps.getStringExtra("cat"));
        File dir = main.getDir("PassportPhotoMaker", Context.MODE_PRIVATE);
        assertEquals(dir.getAbsolutePath(), steps.getStringExtra("image_uri"));
        Bitmap cropped = BitmapFactory.decodeStream(new FileInputStream(new File(dir, "temp_img.png")));
        // The saved temp_img.png matches the size of the crop rectangle, so the crop is saved
        // unscaled.
        assertEquals(main.cropImageView.getCropRect().width(), cropped.getWidth());
        assertEquals(main.cropImageView.getCropRect().height(), cropped.getHeight());
    }

    @Test
    public void homeButtonsOpenTheirScreens() {
        grantMedia();
        MainActivity main = open();
        lastStarted(main);

        SelectCountryTest.assertAppFont(main.findViewById(R.id.rel_root));
        button(main, "Create Passport Photo").performClick();
        assertEquals(SelectCountry.class.getName(), lastStarted(main).getComponent().getClassName());
        button(main, "My Photos").performClick();
        assertEquals(SavedWorkActivity.class.getName(), lastStarted(main).getComponent().getClassName());
        main.findViewById(R.id.subscribe).performClick();
        Intent premium = lastStarted(main);
        assertEquals(SubscriptionActivity.class.getName(), premium.getComponent().getClassName());
        assertEquals("main", premium.getStringExtra("activityTo"));

        // Past the free uses, create passport goes to the paywall, which reads where to go next.
        main.getSharedPreferences("Passport", Context.MODE_PRIVATE).edit().putInt("count_createPassport", 3).commit();
        // Cleared first, so a later true can only come from this tap.
        MainUiScreen.isclickedcreate = false;
        // With a stored count of 3 the free uses are spent, so this tap opens the paywall with
        // activityTo selectCountry.
        button(main, "Create Passport Photo").performClick();
        assertEquals("selectCountry", lastStarted(main).getStringExtra("activityTo"));
        assertTrue(MainUiScreen.isclickedcreate);
    }

    @Test
    public void pastTheFreeBackgroundRemovalsTheGalleryOpensOnlyAfterTheAd() {
        grantMedia();
        // An ActivityController keeps the lifecycle in the test's hands, which is needed to bring
        // the screen back after the paywall.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        lastStarted(main);
        main.getSharedPreferences("Passport", Context.MODE_PRIVATE).edit().putInt("count_bg", 3).commit();

        button(main, "Background Remover").performClick();
        Intent paywall = lastStarted(main);
        assertEquals(SubscriptionActivity.class.getName(), paywall.getComponent().getClassName());
        // The tap itself counts a use, taking count_bg from 3 to 4.
        assertEquals(4, main.getSharedPreferences("Passport", Context.MODE_PRIVATE).getInt("count_bg", 0));

        MainUiScreen.isAdWatched_fiveseconds = true; // what the paywall's rewarded ad sets
        // Coming back with the flag set opens the gallery pick and resets the flag to false.
        home.pause().stop().restart().start().resume(); // back from the paywall
        assertEquals(Intent.ACTION_PICK, lastStarted(main).getAction());
        assertFalse(MainUiScreen.isAdWatched_fiveseconds);
    }

    @Test
    public void drawerItemsOpenTheirPages() {
        MainActivity main = open();
        lastStarted(main);
        NavigationView nav = main.findViewById(R.id.nav_view);

        // Each drawer item is fired through the menu, as a tap would do.
        nav.getMenu().performIdentifierAction(R.id.nav_privacy, 0);
        assertEquals("http://127.0.0.1:8089/privacypolicynew.php", lastStarted(main).getDataString());
        nav.getMenu().performIdentifierAction(R.id.nav_rate, 0);
        assertEquals("market://details?id=com.dalladex.passportphotomaker", lastStarted(main).getDataString());
        nav.getMenu().performIdentifierAction(R.id.nav_share, 0);
        // The share and suggestion items start chooser intents, with the actual intent inside
        // EXTRA_INTENT.
        Intent share = lastStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.dalladex.passportphotomaker",
                share.getStringExtra(Intent.EXTRA_TEXT));
        nav.getMenu().performIdentifierAction(R.id.nav_sugg, 0);
        Intent mail = lastStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
        // The mail intent is limited to one package and carries recipient addresses.
        assertEquals("com.google.android.gm", mail.getPackage());
        assertNotNull(mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
