/*
 * Exercises the home screen's own behaviour under Robolectric. That covers start-up (executor
 * shutdown, a one-time subscription screen, the storage permission), the navigation drawer's
 * items, the gated Create Passport and premium entries, promo tiles filled from a local
 * PromoServer, and the order in which back undoes things. It also holds static helpers that
 * MainUiScreenPhotoTest imports. home() opens the screen and drains the start-up intents,
 * offline() and subscribe() change what the screen's gates read, counters() exposes the use
 * counters, and tap() and assertOpens() drive and check the screen. Each test reads
 * Screens.started right after an action to see the intent that action caused.
 */
package com.dalladex.passportphotomaker.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.Screens;
import com.dalladex.server.PromoServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's own jobs: drawer, gated entries, promo tiles, back, start-up. */
@RunWith(RobolectricTestRunner.class)
public class MainUiScreenTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Static flag of the screen: each test starts as a fresh process would.
        MainUiScreen.isSubscriptionScreenShown = false;
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** Opens the home screen with storage access granted and drops the start-up subscription screen. */
    static MainUiScreen home(Application app) {
        // Granted before opening, so start-up does not ask for storage access, unlike the
        // permission test below.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        MainUiScreen home = Screens.open(MainUiScreen.class, null);
        // One second of idle time lets start-up work run before the started intents are drained.
        Screens.idle(1000);
        // Keeps taking started intents until none is left, so the next Screens.started call
        // returns only what a later action starts.
        while (Screens.started(home) != null) {
            // the start-up SubscriptionActivity (non-subscriber, online)
        }
        return home;
    }

    /** No network is reported any more (getAllNetworkInfo answers null). */
    static void offline(Application app) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
    }

    static void subscribe(Application app) {
        // commit() writes synchronously, so the very next tap reads the subscriber flag.
        app.getSharedPreferences("Passport_subscribePref", 0).edit().putBoolean("subscribePassport", true).commit();
    }

    static SharedPreferences counters(Application app) {
        // The "Passport" preferences hold the use counters the gates count, such as count_bg and
        // count_createPassport.
        return app.getSharedPreferences("Passport", 0);
    }

    /** Taps the home button with the given label (the buttons wired by android:onClick have no id). */
    public static void tap(Activity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the label, ignoring case. A label
        // that is part of another view's text would therefore match twice.
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // Exactly one match is required; otherwise the assert fails with the label as its message.
        assertEquals(label, 1, found.size());
        found.get(0).performClick();
    }

    /** One second of frames: time passes and the window is drawn, which moves the drawer's slide on. */
    static void frames(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The bitmap is sized to the decor view, which must already be laid out: createBitmap
        // refuses a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Ten steps of 100 ms, each followed by a draw, make up the second of frames.
        for (int frame = 0; frame < 10; frame++) {
            Screens.idle(100);
            root.draw(new Canvas(bitmap));
        }
    }

    static void assertOpens(Intent intent, Class<?> screen) {
        assertNotNull("nothing started", intent);
        // Only the component's class name is compared. An implicit intent without a component
        // makes getComponent() null, and this line then throws.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** Taps the toolbar's menu button (the drawer toggle) and lets the drawer slide in. */
    private static void openDrawer(MainUiScreen home) {
        // Clicks every ImageButton child of the toolbar, the drawer toggle among them.
        for (int i = 0; i < home.toolbar.getChildCount(); i++) {
            if (home.toolbar.getChildAt(i) instanceof ImageButton) {
                home.toolbar.getChildAt(i).performClick();
            }
        }
        frames(home);
    }

    /** Picks a drawer item the way the navigation menu does and returns what it started. */
    private Intent drawer(MainUiScreen home, int itemId) {
        openDrawer(home);
        assertTrue(home.drawerLayout.isDrawerOpen(GravityCompat.START));
        // performIdentifierAction returns true when the item's action was handled, which is the
        // path a tap on the item takes.
        assertTrue(home.navigationView.getMenu().performIdentifierAction(itemId, 0));
        // The closing slide also needs frames before the drawer reports itself closed.
        frames(home);
        assertFalse(home.drawerLayout.isDrawerOpen(GravityCompat.START));
        return Screens.started(home);
    }

    private static void assertView(Intent intent, String url) {
        assertNotNull("nothing started", intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    // ---- start-up ------------------------------------------------------------------------------

    @Test
    public void warmUpSegmentationSucceedsAndTheScreenStaysOpen() {
        MainUiScreen home = home(app);
        // By the time home() returns, the screen's executor is shut down and the screen has not
        // finished itself.
        assertTrue(home.executor.isShutdown());
        assertFalse(home.isFinishing());
    }

    @Test
    public void startUpShowsTheSubscriptionScreenOnceToANonSubscriber() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        MainUiScreen home = Screens.open(MainUiScreen.class, null);
        Intent subscription = Screens.started(home);
        assertOpens(subscription, SubscriptionActivity.class);
        assertEquals("main", subscription.getStringExtra("activity"));
        assertEquals("main", subscription.getStringExtra("activityTo"));

        // The first open set the static flag, so a second open in the same process starts no
        // subscription screen; setUp clears the flag for the next test.
        MainUiScreen second = Screens.open(MainUiScreen.class, null); // again in the same run
        assertNull(Screens.started(second));
    }

    @Test
    public void missingStoragePermissionIsAskedForAndHoldsBackMyPhotos() {
        // No permission is granted here, so opening the screen requests READ_MEDIA_IMAGES with the
        // screen's own request code.
        MainUiScreen home = Screens.open(MainUiScreen.class, null);
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, asked.requestedPermissions);
        assertEquals(MainUiScreen.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE_T, asked.requestCode);
        while (Screens.started(home) != null) {
            // the start-up SubscriptionActivity
        }

        // Still without the grant, My Photos starts nothing and asks for the permission again.
        tap(home, "My Photos");
        assertNull(Screens.started(home));
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES,
                shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
    }

    // ---- drawer --------------------------------------------------------------------------------

    @Test
    public void drawerPrivacyOptionsGoesThroughTheConsentStandInAndClosesTheDrawer() {
        MainUiScreen home = home(app);
        MenuItem item = home.navigationView.getMenu().findItem(R.id.privacy_consent);
        // The item stays hidden before and after the action, and picking it starts nothing.
        assertFalse(item.isVisible()); // the UMP stand-in: privacy options NOT_REQUIRED
        assertNull(drawer(home, R.id.privacy_consent));
        assertFalse(item.isVisible());
        assertFalse(home.isFinishing());
    }

    @Test
    public void drawerPrivacyOptionsOfflineAsksForAConnection() {
        MainUiScreen home = home(app);
        // Switched offline after opening, so only the drawer action sees the missing connection.
        offline(app);
        assertNull(drawer(home, R.id.privacy_consent));
        assertEquals("Please connect to Internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerCheckUpdateOpensTheStorePage() {
        assertView(drawer(home(app), R.id.nav_checkUpdate), "market://details?id=com.dalladex.passportphotomaker");
    }

    @Test
    public void drawerMoreAppsOpensTheDeveloperPage() {
        assertView(drawer(home(app), R.id.nav_more_apps),
                "https://play.google.com/store/apps/dev?id=DEVELOPER_ID&hl=en_IN");
    }

    @Test
    public void drawerShareSharesTheStoreLink() {
        // The share intent is wrapped in a chooser; the ACTION_SEND inside it is read from
        // EXTRA_INTENT.
        Intent chooser = drawer(home(app), R.id.nav_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.dalladex.passportphotomaker",
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Try this awesome Passport Photo Maker app", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void drawerFeedbackWritesAMailInGmail() {
        Intent chooser = drawer(home(app), R.id.nav_sugg);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail intent is pinned to one mail app's package and wrapped in a chooser like the
        // share.
        assertEquals("com.google.android.gm", mail.getPackage());
        assertArrayEquals(new String[]{"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback for Passport Photo Maker app", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void drawerPrivacyPolicyOpensThePolicyPage() {
        assertView(drawer(home(app), R.id.nav_privacy), "http://127.0.0.1:8089/privacypolicynew.php");
    }

    @Test
    public void drawerRateOpensTheStorePage() {
        // Rate opens the same store page as Check update.
        assertView(drawer(home(app), R.id.nav_rate), "market://details?id=com.dalladex.passportphotomaker");
    }

    // ---- create passport, my photos, premium ---------------------------------------------------

    @Test
    public void createPassportCountsTheUseAndOpensSelectCountry() {
        MainUiScreen home = home(app);
        tap(home, "Create Passport Photo");
        // Even a free use increments the counter.
        assertEquals(1, counters(app).getInt("count_createPassport", 0));
        Intent next = Screens.started(home);
        assertOpens(next, SelectCountry.class);
    }

    @Test
    public void createPassportAfterThreeFreeUsesAsksANonSubscriberToSubscribe() {
        MainUiScreen home = home(app);
        for (int use = 1; use <= 3; use++) {
            tap(home, "Create Passport Photo");
            assertOpens(Screens.started(home), SelectCountry.class);
        }
        tap(home, "Create Passport Photo");
        // The fourth use is diverted like the background remover's, but activityTo is
        // "selectCountry" rather than "main".
        assertEquals(4, counters(app).getInt("count_createPassport", 0));
        Intent subscription = Screens.started(home);
        assertOpens(subscription, SubscriptionActivity.class);
        assertEquals("main", subscription.getStringExtra("activity"));
        assertEquals("selectCountry", subscription.getStringExtra("activityTo"));

        offline(app);
        tap(home, "Create Passport Photo");
        assertNull(Screens.started(home));
        // The offline toast here ends in "internet." with a lower-case i, unlike the drawer's
        // "Please connect to Internet".
        assertEquals("Please connect to internet.", ShadowToast.getTextOfLatestToast());

        subscribe(app);
        // A subscriber passes the gate even though the counter stands at 4.
        tap(home, "Create Passport Photo");
        assertOpens(Screens.started(home), SelectCountry.class);
    }

    @Test
    public void myPhotosOpensSavedWork() {
        MainUiScreen home = home(app);
        tap(home, "My Photos");
        Intent next = Screens.started(home);
        assertOpens(next, SavedWorkActivity.class);
    }

    @Test
    public void premiumOpensTheSubscriptionScreenOrAsksForAConnection() {
        MainUiScreen home = home(app);
        // The premium button has an id, so it is clicked directly rather than found by its label.
        home.findViewById(R.id.subscribe).performClick();
        Intent subscription = Screens.started(home);
        assertOpens(subscription, SubscriptionActivity.class);
        assertEquals("main", subscription.getStringExtra("activity"));
        assertEquals("main", subscription.getStringExtra("activityTo"));

        offline(app);
        home.findViewById(R.id.subscribe).performClick();
        assertNull(Screens.started(home));
        assertEquals("Please connect to internet to get subscription details.", ShadowToast.getTextOfLatestToast());
    }

    // ---- promo tiles ---------------------------------------------------------------------------

    @Test
    public void promoTilesFillFromTheServerAndOpenTheirStorePage() {
        // Started before the screen opens, so the promo list is served by the time the screen asks
        // for it.
        PromoServer.start(8089);
        MainUiScreen home = home(app);
        // Polls up to 100 times with 100 ms each, about ten seconds, until the screen reports its
        // tiles loaded.
        for (int wait = 0; wait < 100 && !home.imagesLoaded; wait++) {
            Screens.idle(100);
        }
        assertTrue(home.imagesLoaded);
        // Tile names come from the server's list: the first and seventh tiles are checked, and the
        // first tile also has an image.
        assertEquals("Sample Notes", ((TextView) home.findViewById(R.id.app_name1)).getText().toString());
        assertEquals("Sample Recipes", ((TextView) home.findViewById(R.id.app_name7)).getText().toString());
        assertNotNull(((ImageButton) home.findViewById(R.id.app_id1)).getDrawable());

        // A loaded tile opens the store page of its own package.
        home.findViewById(R.id.app_id3).performClick();
        assertView(Screens.started(home), "market://details?id=com.example.promo.three");
    }

    @Test
    public void promoTileTappedBeforeTheListLoadsOpensThePublisherSearch() {
        // Offline before opening, so the list never loads and a tile falls back to a publisher
        // search.
        offline(app); // nothing loads
        MainUiScreen home = home(app);
        home.findViewById(R.id.app_id1).performClick();
        assertView(Screens.started(home), "market://search?q=pub:Sample Studio");
    }

    // ---- back ----------------------------------------------------------------------------------

    @Test
    public void backClosesTheOverlayThenTheDrawerThenWarnsThenExits() throws Exception {
        MainUiScreen home = home(app);
        MainUiScreenPhotoTest.openCropOverlay(home, app);
        // Overlay and drawer are both open, so each back press below can undo one layer in turn.
        openDrawer(home);

        // The first back hides the overlay and leaves the drawer open.
        home.onBackPressed();
        assertEquals(View.INVISIBLE, home.findViewById(R.id.Crop_Activity).getVisibility());
        assertTrue(home.drawerLayout.isDrawerOpen(GravityCompat.START));

        // The second back closes the drawer; frames finish its slide.
        home.onBackPressed();
        frames(home);
        assertFalse(home.drawerLayout.isDrawerOpen(GravityCompat.START));

        // The third back only warns with a toast.
        home.onBackPressed();
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());

        // The fourth back finishes the screen.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
