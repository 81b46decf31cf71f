/*
 * Covers the app settings screen reached from the drawer: which purchase rows open offers and
 * which only toast, plus the share, rate and privacy policy rows. Ownership is set by writing
 * flags into the "ads" preferences before MainActivity launches, so a test relaunches after
 * changing them. The last test enters from the premium offer's second button and checks that the
 * settings fragment holds the very same billing-control object as the activity.
 */
package com.renvibex.dz.brainwaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    /**
     * Selects the app_settings drawer item through MainActivityTest's helper and returns the view
     * of the fragment now shown.
     */
    private static View settings(MainActivity activity) {
        MainActivityTest.drawer(activity, R.id.app_settings);
        return Phone.screen(activity).getView();
    }

    /**
     * commit finishes the write before returning, so the flag is in place for the launch that
     * follows.
     */
    private static void own(String flag) {
        Phone.context().getSharedPreferences("ads", 0).edit().putBoolean(flag, true).commit();
    }

    /**
     * With nothing owned, each purchase row opens its own offer dialog. Tapping the advanced
     * checkbox opens the unlock offer with its pitch text and leaves the box unchecked.
     */
    @Test
    public void purchaseRowsOpenTheirOffersWhenUnpaid() {
        View root = settings(Phone.launch());
        assertFalse(((CheckBox) root.findViewById(R.id.premium_upgrade_checkbox)).isChecked());

        Phone.click(root, R.id.premium_upgrade_ll);
        assertNotNull(MainActivityTest.offerTitled(R.string.premium_upgrade));
        Phone.click(root, R.id.remove_ads_ll);
        assertNotNull(MainActivityTest.offerTitled(R.string.remove_ads));
        Phone.click(root, R.id.advanced_binaurals_checkbox);
        Dialog unlock = MainActivityTest.offerTitled(R.string.binaural_generator_advanced);
        assertEquals(Phone.context().getString(R.string.adv_gen_unlock_pitch), Phone.text(MainActivityTest.content(unlock), R.id.textView3));
        assertFalse(((CheckBox) root.findViewById(R.id.advanced_binaurals_checkbox)).isChecked());
    }

    /**
     * Owning adsRemoved alone makes the premium row say "Already purchased" and the other two rows
     * name the premium upgrade, with both checkboxes ticked.
     */
    @Test
    public void purchaseRowsSayWhatIsOwned() {
        own("adsRemoved");
        View root = settings(Phone.launch());
        Phone.click(root, R.id.premium_upgrade_ll);
        assertEquals("Already purchased", ShadowToast.getTextOfLatestToast());
        Phone.click(root, R.id.remove_ads_ll);
        assertEquals("Premium Upgrade purchased", ShadowToast.getTextOfLatestToast());
        Phone.click(root, R.id.advanced_binaurals_ll);
        assertEquals("Premium Upgrade purchased", ShadowToast.getTextOfLatestToast());
        assertTrue(((CheckBox) root.findViewById(R.id.remove_ads_checkbox)).isChecked());
        assertTrue(((CheckBox) root.findViewById(R.id.advanced_binaurals_checkbox)).isChecked());

        // The advanced row says "Already purchased" only once its own flag is also owned and the
        // screen has been launched again.
        own(Phone.context().getString(R.string.adv_gen_unlock_sku_string));
        root = settings(Phone.launch());
        Phone.click(root, R.id.advanced_binaurals_ll);
        assertEquals("Already purchased", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Share starts a chooser wrapping an ACTION_SEND whose text is the store link, and leaves
     * share_checkbox unchecked. The rate checkbox opens the same link, and the privacy policy
     * dialog closes through its cancel button.
     */
    @Test
    public void shareRateAndPrivacyPolicyRows() {
        View root = settings(Phone.launch());
        Phone.click(root, R.id.share_ll);
        Intent chooser = shadowOf(Phone.context()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Phone.context().getString(R.string.play_store_link), share.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(((CheckBox) root.findViewById(R.id.share_checkbox)).isChecked());

        Phone.click(root, R.id.rate_checkbox);
        assertEquals(Phone.context().getString(R.string.play_store_link),
                shadowOf(Phone.context()).getNextStartedActivity().getDataString());

        Phone.click(root, R.id.privacy_policy_ll);
        Dialog policy = ShadowDialog.getLatestDialog();
        assertTrue(policy.isShowing());
        Phone.click(MainActivityTest.content(policy), R.id.buttonCancel);
        assertFalse(policy.isShowing());
    }

    /**
     * Reached from the drawer, the premium offer labels maybe_later_button "App Settings".
     * Pressing it dismisses the offer and puts AppSettingsFragment in place.
     */
    @Test
    public void thePremiumOffersAppSettingsButtonOpensSettingsWithTheActivitysBillingControl() {
        MainActivity activity = Phone.launch();
        MainActivityTest.drawer(activity, R.id.premium_ad_options);
        Dialog offer = MainActivityTest.offerTitled(R.string.premium_upgrade);
        assertEquals("App Settings", Phone.text(MainActivityTest.content(offer), R.id.maybe_later_button));

        Phone.click(MainActivityTest.content(offer), R.id.maybe_later_button);

        assertFalse(offer.isShowing());
        assertTrue(Phone.screen(activity) instanceof AppSettingsFragment);
        assertSame(Phone.field(activity, "inAppPurchaseDialogsAndControl"),
                Phone.field(Phone.screen(activity), "inAppPurchaseDialogsAndControl"));
    }
}
