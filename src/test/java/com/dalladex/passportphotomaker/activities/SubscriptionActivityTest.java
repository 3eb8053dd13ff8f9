/*
 * Exercises the subscription screen while its product list stays empty. The tests cover the
 * unloaded plans, plan taps that do nothing, the countdown that leads to the watch-ad button, the
 * terms link, leaving the screen, and price labels filled from ProductDetails built by reflection.
 * Static flags on AdmobConsent, MyApplicationClass and MainUiScreen live beyond a single activity,
 * so the @Before method clears them for every test.
 */
package com.dalladex.passportphotomaker.activities;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.ProductDetails;
import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.Screens;
import com.dalladex.passportphotomaker.openadclasses.AdmobConsent;
import com.dalladex.passportphotomaker.utils.MyApplicationClass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {

    @Before
    public void freshStatics() {
        // Frames only as the clock is idled: the infinite pulse on text_watchAd would otherwise keep idling forever.
        ShadowChoreographer.setPaused(true);
        // Values left over from an earlier test would change which branch a screen takes, so each
        // of these is reset.
        AdmobConsent.sharedPreferences_consent = null;
        MyApplicationClass.interstitialAd_admob = null;
        MainUiScreen.isclickedcreate = false;
        MainUiScreen.isAdWatched_fiveseconds = false;
    }

    private static SubscriptionActivity open(String from, String to) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubscriptionActivity.class);
        // With no from value, neither extra is set, which matches the screens that start it with a
        // bare intent.
        if (from != null) {
            intent.putExtra("activity", from);
            intent.putExtra("activityTo", to);
        }
        return Screens.open(SubscriptionActivity.class, intent);
    }

    private static boolean subscribed() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Passport_subscribePref", 0)
                .getBoolean("subscribePassport", false);
    }

    @Test
    public void goPremiumWithoutExtrasOpensWithThePlansUnloadedAndUnpaid() {
        // The sheet screens, CopiesFragment, SuitsActivity... start it with no extras.
        SubscriptionActivity sub = open(null, null);
        Screens.idle(1500);

        assertFalse(sub.isFinishing());
        assertEquals(View.VISIBLE, sub.findViewById(R.id.rel_lottie1).getVisibility());
        assertEquals(View.VISIBLE, sub.findViewById(R.id.rel_lottie3).getVisibility());
        // The weekly label stays empty until setProductDetails fills it from a loaded product.
        assertEquals("", ((TextView) sub.findViewById(R.id.weekly)).getText().toString());
        assertTrue(sub.products.isEmpty());
        assertFalse(subscribed());
    }

    @Test
    public void aPlanTappedBeforeThePlansLoadDoesNothing() {
        SubscriptionActivity sub = open("CustomPassportOutPut", "FilterAdjust");
        Screens.idle(1000);

        // Each plan is tapped with no products loaded; none of them may finish the screen or set
        // the subscribe flag.
        sub.findViewById(R.id.rel_week).performClick();
        sub.findViewById(R.id.rel_month).performClick();
        sub.findViewById(R.id.rel_year).performClick();

        assertFalse(sub.isFinishing());
        assertFalse(subscribed());
    }

    @Test
    public void afterTheCountdownWatchAdWithNoAdGoesOnToSelectCountry() {
        MainUiScreen.isclickedcreate = true; // set by the home screen's create-passport over the quota
        SubscriptionActivity sub = open("main", "selectCountry");
        TextView count = sub.findViewById(R.id.text_count);
        View watchAd = sub.findViewById(R.id.text_watchAd);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertFalse(count.getText().toString().isEmpty());
        // Back during the countdown is ignored, so the screen stays open.
        sub.onBackPressed();
        assertFalse(sub.isFinishing());

        // 5500 ms takes the countdown past its end, after which the count hides and the watch-ad
        // button shows.
        Screens.idle(5500);
        assertEquals(View.GONE, count.getVisibility());
        assertEquals(View.VISIBLE, watchAd.getVisibility());

        watchAd.performClick();
        // interstitialAd_admob was cleared in setup, so the tap shows this toast, goes on to the
        // activityTo target and leaves isAdWatched_fiveseconds false.
        assertEquals("No Ad. Please try later.", ShadowToast.getTextOfLatestToast());
        assertEquals(SelectCountry.class.getName(), Screens.started(sub).getComponent().getClassName());
        assertTrue(sub.isFinishing());
        assertFalse(MainUiScreen.isAdWatched_fiveseconds);
    }

    @Test
    public void termsLinkOpensTheServerPage() {
        SubscriptionActivity sub = open("main", "main");
        sub.findViewById(R.id.termsconditions).performClick();
        Intent web = Screens.started(sub);
        // The terms link goes out as an ACTION_VIEW intent whose data is the page address.
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://127.0.0.1:8089/termandconditions.php", web.getDataString());
    }

    @Test
    public void closeAndBackLeaveTheScreen() {
        SubscriptionActivity sub = open("main", "main");
        Screens.idle(500);
        ArrayList<View> close = new ArrayList<>();
        // The close control is found by its visible text rather than an id, and the first match is
        // tapped.
        sub.getWindow().getDecorView().findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_TEXT);
        close.get(0).performClick();
        assertTrue(sub.isFinishing());
        assertFalse(subscribed());

        // One who refused ad consent sees no ad and leaves at once.
        SubscriptionActivity refused = open("main", "main");
        Screens.idle(500);
        // The consent preference exists once the screen has opened; turning consent off before the
        // close tap makes close finish at once.
        AdmobConsent.sharedPreferences_consent.edit().putBoolean("consent", false).commit();
        close.clear();
        refused.getWindow().getDecorView().findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_TEXT);
        close.get(0).performClick();
        assertTrue(refused.isFinishing());

        SubscriptionActivity again = open(null, null);
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void weeklyAndMonthlyPricesCarryTheirOwnPeriod() throws Exception {
        SubscriptionActivity sub = open("main", "main");
        // Products are added directly and setProductDetails is called by hand in place of a
        // billing query.
        sub.products.add(product("noad_weekly", "Weekly", "$1.99", "P1W"));
        sub.products.add(product("monthly_subscription", "Monthly", "$4.99", "P1M"));
        sub.products.add(product("yearly_subscription", "Yearly", "$29.99", "P1Y"));
        sub.setProductDetails();

        assertEquals("$1.99 / week", ((TextView) sub.findViewById(R.id.weekly)).getText().toString());
        assertEquals("$4.99 / month", ((TextView) sub.findViewById(R.id.monthly)).getText().toString());
        assertEquals("$29.99 / Year", ((TextView) sub.findViewById(R.id.yearly)).getText().toString());
        // Once prices are filled, the rel_lottie1 loading view is hidden.
        assertEquals(View.GONE, sub.findViewById(R.id.rel_lottie1).getVisibility());
    }

    /** A subscription as Play Billing returns it: one base-plan offer with one pricing phase. */
    private static ProductDetails product(String id, String name, String price, String period) throws Exception {
        // The JSON carries one subs offer with one pricing phase: the formatted price the labels
        // show and the billing period the labels name (P1W, P1M or P1Y).
        String json = "{\"productId\":\"" + id + "\",\"type\":\"subs\",\"title\":\"" + name + "\",\"name\":\"" + name
                + "\",\"description\":\"\",\"skuDetailsToken\":\"t\",\"subscriptionOfferDetails\":[{\"offerIdToken\":\"o-"
                + id + "\",\"basePlanId\":\"b\",\"offerTags\":[],\"pricingPhases\":[{\"formattedPrice\":\"" + price
                + "\",\"priceAmountMicros\":1,\"priceCurrencyCode\":\"USD\",\"billingPeriod\":\"" + period
                + "\",\"billingCycleCount\":0,\"recurrenceMode\":1}]}]}";
        // The String constructor is reached with getDeclaredConstructor and setAccessible, because
        // it is not callable directly from test code.
        Constructor<ProductDetails> c = ProductDetails.class.getDeclaredConstructor(String.class);
        c.setAccessible(true);
        return c.newInstance(json);
    }
}
