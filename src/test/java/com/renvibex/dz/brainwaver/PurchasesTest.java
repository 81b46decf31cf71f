/*
 * Checks how MainActivity treats purchases placed in the static BillingClient.OWNED_PURCHASES list
 * and when it raises offer dialogs. Purchased items become boolean flags in the ads preferences
 * and are acknowledged; a completed unlock shows a toast and restarts the app, while pending
 * purchases write nothing. The premium offer is timed by launch_count, date_firstlaunch and
 * adLastShownTime in the removeAdsAd preferences, which tests write directly with commit before
 * launching. OWNED_PURCHASES is static and would carry over to later tests, so ownNothing clears
 * it after each one.
 */
package com.renvibex.dz.brainwaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {
    /**
     * 49 hours in milliseconds, one hour past the 48-hour gap the offer waits for, so a timestamp
     * set this far back always counts as old enough.
     */
    private static final long HOURS_49 = 49L * 60 * 60 * 1000;

    @After
    public void ownNothing() {
        BillingClient.OWNED_PURCHASES.clear();
    }

    private static SharedPreferences ads() {
        return Phone.context().getSharedPreferences("ads", 0);
    }

    private static SharedPreferences offerTimes() {
        return Phone.context().getSharedPreferences("removeAdsAd", 0);
    }

    /**
     * Adds a purchase for the SKU named by the string resource, with a token built from the
     * resource id so each purchase gets its own token.
     */
    private static void owned(int skuRes, int state) {
        BillingClient.OWNED_PURCHASES.add(new Purchase(Phone.context().getString(skuRes), state, "token-" + skuRes));
    }

    @Test
    public void startConnectsToBillingAndAnUnpaidUserStaysUnpaid() {
        MainActivity activity = Phone.launch();

        // Reads private fields by name; the test takes non-null SKU fields as the sign that
        // start-up reached billing.
        Object control = Phone.field(activity, "inAppPurchaseDialogsAndControl");
        assertNotNull(Phone.field(control, "premiumUpgradeSku"));
        assertNotNull(Phone.field(control, "advGenUnlockSku"));
        // With nothing owned, no flag is written and no restart intent is started.
        assertEquals(0, ads().getAll().size());
        assertNull(shadowOf(Phone.context()).getNextStartedActivity());
    }

    @Test
    public void anOwnedPurchaseIsWrittenAndRestartsTheApp() {
        // A purchased unlock must be stored under its SKU string, acknowledged, announced by a
        // toast and followed by a restart of MainActivity in a new, cleared task.
        owned(R.string.adv_gen_unlock_sku_string, Purchase.PurchaseState.PURCHASED);
        Phone.launch();

        assertTrue(ads().getBoolean(Phone.context().getString(R.string.adv_gen_unlock_sku_string), false));
        assertEquals("Upgrade Complete", ShadowToast.getTextOfLatestToast());
        Intent restart = shadowOf(Phone.context()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertTrue(BillingClient.OWNED_PURCHASES.get(0).isAcknowledged());

        // Launching from the restart intent must not restart again, or an owned purchase would
        // keep relaunching the app.
        Phone.launch(restart);
        assertNull(shadowOf(Phone.context()).getNextStartedActivity());
    }

    @Test
    public void eachPurchaseSetsItsOwnFlagAndPendingOnesNone() {
        // The premium purchase sets adsRemoved rather than a flag under its own SKU, the other two
        // purchased items set their SKU flags, and the pending unlock writes nothing and stays
        // unacknowledged.
        owned(R.string.premium_upgrade_sku_string, Purchase.PurchaseState.PURCHASED);
        owned(R.string.remove_ads_no_adv_gen_sku_string, Purchase.PurchaseState.PURCHASED);
        owned(R.string.background_audio_pack_1_sku_string, Purchase.PurchaseState.PURCHASED);
        owned(R.string.adv_gen_unlock_sku_string, Purchase.PurchaseState.PENDING);
        Phone.launch();

        assertTrue(ads().getBoolean("adsRemoved", false));
        assertFalse(ads().contains(Phone.context().getString(R.string.premium_upgrade_sku_string)));
        assertTrue(ads().getBoolean(Phone.context().getString(R.string.remove_ads_no_adv_gen_sku_string), false));
        assertTrue(ads().getBoolean(Phone.context().getString(R.string.background_audio_pack_1_sku_string), false));
        assertFalse(ads().contains(Phone.context().getString(R.string.adv_gen_unlock_sku_string)));
        assertFalse(BillingClient.OWNED_PURCHASES.get(3).isAcknowledged());
    }

    @Test
    public void thePremiumOfferAppearsOnTheEighthLaunchAfter48Hours() {
        // Seven launches only raise launch_count; the eighth still shows nothing while the first
        // launch is recent.
        for (int launch = 1; launch <= 7; launch++) {
            Phone.launch();
            assertNull(MainActivityTest.offerTitled(R.string.premium_upgrade));
        }
        assertEquals(7, offerTimes().getLong("launch_count", 0));
        Phone.launch();
        assertNull(MainActivityTest.offerTitled(R.string.premium_upgrade));

        // Moving the first launch 49 hours back makes the next launch show the offer.
        offerTimes().edit().putLong("date_firstlaunch", System.currentTimeMillis() - HOURS_49).commit();
        Phone.launch();
        Dialog offer = MainActivityTest.offerTitled(R.string.premium_upgrade);
        assertNotNull(offer);
        offer.dismiss();

        // Right after a showing, the next launch stays quiet; moving adLastShownTime 49 hours back
        // lets the offer appear again.
        Phone.launch();
        assertNull(MainActivityTest.offerTitled(R.string.premium_upgrade));

        offerTimes().edit().putLong("adLastShownTime", System.currentTimeMillis() - HOURS_49).commit();
        Phone.launch();
        offer = MainActivityTest.offerTitled(R.string.premium_upgrade);
        // Don't ask again closes the offer, and later launches stay quiet even with the first
        // launch pushed back to time 1.
        Phone.click(MainActivityTest.content(offer), R.id.dont_ask_again_button);
        assertFalse(offer.isShowing());
        offerTimes().edit().putLong("date_firstlaunch", 1).commit();
        Phone.launch();
        assertNull(MainActivityTest.offerTitled(R.string.premium_upgrade));
    }

    @Test
    public void thePremiumOfferIsNotShownToPayingUsers() {
        // A remove-ads buyer whose offer would otherwise be due (launch_count 7, so this launch is
        // the eighth, and first launch at time 1) gets no offer.
        ads().edit().putBoolean(Phone.context().getString(R.string.remove_ads_no_adv_gen_sku_string), true).commit();
        offerTimes().edit().putLong("launch_count", 7).putLong("date_firstlaunch", 1).commit();
        Phone.launch();
        assertNull(MainActivityTest.offerTitled(R.string.premium_upgrade));
    }

    @Test
    public void thePriceButtonStartsTheBillingFlowOrSaysThatNoProductCame() {
        MainActivity activity = Phone.launch();
        MainActivityTest.drawer(activity, R.id.premium_ad_options);
        Dialog offer = MainActivityTest.offerTitled(R.string.premium_upgrade);
        // From the drawer's offer, the price button raises neither the error toast nor the success
        // toast and writes no adsRemoved flag.
        Phone.click(MainActivityTest.content(offer), R.id.check_price_button);
        assertFalse(ShadowToast.showedToast("Something went wrong, try closing and reloading the App"));
        assertFalse(ShadowToast.showedToast("Upgrade Complete"));
        assertFalse(ads().contains("adsRemoved"));

        ((com.google.android.material.navigation.NavigationView) activity.findViewById(R.id.nav_view))
                .getMenu().performIdentifierAction(R.id.app_settings, 0);
        // Runs the pending transaction at once so the settings fragment's view exists before its
        // remove-ads row is clicked.
        activity.getFragmentManager().executePendingTransactions();
        Phone.screen(activity).getView().findViewById(R.id.remove_ads_ll).performClick();
        // The remove-ads row opens its own dialog, found as the latest one; its price button must
        // show the error toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.check_price_button).performClick();
        Phone.idle();
        assertTrue(ShadowToast.showedToast("Something went wrong, try closing and reloading the App"));
    }

    @Test
    public void theBackgroundPackOfferAndMaybeLater() {
        MainActivity activity = Phone.launch();
        // The pack offer is raised by calling the activity method directly; it reuses the
        // dont_ask_again_button view but labels it maybe later, and clicking it closes the dialog.
        activity.showBGAudioPackAd();
        Dialog offer = MainActivityTest.offerTitled(R.string.bg_pack_one_title);
        assertNotNull(offer);
        assertEquals(Phone.context().getString(R.string.maybe_later), Phone.text(MainActivityTest.content(offer), R.id.dont_ask_again_button));
        Phone.click(MainActivityTest.content(offer), R.id.dont_ask_again_button);
        assertFalse(offer.isShowing());
    }

    @Test
    public void maybeLaterPostponesThePremiumOfferFor48Hours() {
        MainActivity activity = Phone.launch();
        MainActivityTest.drawer(activity, R.id.app_settings);
        // Opened from the settings screen's premium row, the offer has a separate
        // maybe_later_button; clicking it closes the offer.
        Phone.click(Phone.screen(activity).getView(), R.id.premium_upgrade_ll);
        Dialog offer = MainActivityTest.offerTitled(R.string.premium_upgrade);
        assertEquals(Phone.context().getString(R.string.maybe_later), Phone.text(MainActivityTest.content(offer), R.id.maybe_later_button));
        Phone.click(MainActivityTest.content(offer), R.id.maybe_later_button);
        assertFalse(offer.isShowing());

        // These values would make the offer due, yet the maybe-later choice keeps the next launch
        // from showing it.
        offerTimes().edit().putLong("launch_count", 7).putLong("date_firstlaunch", 1).commit();
        Phone.launch();
        assertNull(MainActivityTest.offerTitled(R.string.premium_upgrade));
    }
}
