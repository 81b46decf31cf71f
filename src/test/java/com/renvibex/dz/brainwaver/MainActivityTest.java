/*
 * Drives MainActivity under Robolectric and checks what a user meets: the first screen fragment,
 * the one-time instructions dialog, drawer and options-menu items, the tuning dialog and how wide
 * dialogs are drawn. Each test launches the activity through Phone, which idles the main looper,
 * then reads shown dialogs through ShadowDialog and started intents through the application's
 * shadow. The ServiceHost shadows keep a started generator service running, so a later launch can
 * react to it. The static dialog and drawer helpers are also called from PurchasesTest.
 */
package com.renvibex.dz.brainwaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ServiceHost.class, ServiceHost.SelfStop.class})
public class MainActivityTest {

    // ServiceHost keeps its running services in a static map that outlives the test, so they are
    // destroyed here after every test.
    @After
    public void stopServices() {
        ServiceHost.stopAll();
    }

    // Root view of the dialog's window, so Phone.click and Phone.text can look up views in it by
    // id.
    static View content(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    // Walks every dialog recorded as shown and keeps the last one that is still showing and holds
    // the given view, or null; the isShowing check skips dialogs already dismissed.
    static Dialog shownDialogWith(int viewId) {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                found = dialog;
            }
        }
        return found;
    }

    // Offer dialogs share the remove_ads_title view, so the title text tells them apart; for
    // example, after showBGAudioPackAd, offerTitled(R.string.bg_pack_one_title) finds the dialog
    // while offerTitled(R.string.premium_upgrade) returns null.
    static Dialog offerTitled(int titleRes) {
        Dialog offer = shownDialogWith(R.id.remove_ads_title);
        if (offer != null && Phone.context().getString(titleRes).equals(Phone.text(content(offer), R.id.remove_ads_title))) {
            return offer;
        }
        return null;
    }

    // Fires the navigation item as a tap would, then idles the looper so the fragment transaction,
    // dialog or intent it causes is in place before the caller checks.
    static void drawer(MainActivity activity, int itemId) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        Phone.idle();
    }

    // Pops the next activity intent started from the application context, so each call checks the
    // intent of one click.
    private static Intent viewed() {
        return shadowOf(Phone.context()).getNextStartedActivity();
    }

    @Test
    public void startShowsTheBasicGeneratorAndTheInstructionsOnce() {
        // A launch with no generator extra and no running service lands on the basic generator.
        MainActivity activity = Phone.launch();

        assertTrue(Phone.screen(activity) instanceof BinauralGeneratorBasicFragment);
        Dialog instructions = ShadowDialog.getLatestDialog();
        assertTrue(instructions.isShowing());
        assertTrue(instructions.findViewById(R.id.wiki_link_Gamma) != null);
        Phone.click(content(instructions), R.id.dismiss_button);
        assertFalse(instructions.isShowing());

        // A second launch raises no new instructions dialog: the latest dialog is still the one
        // dismissed above.
        Phone.launch();
        assertTrue(instructions == ShadowDialog.getLatestDialog());
    }

    @Test
    public void instructionBandLinksOpenTheirPages() {
        Phone.launch();
        View dialog = content(ShadowDialog.getLatestDialog());
        // The two arrays are walked in step, so links[i] must open a view intent for the page
        // named after bands[i].
        int[] links = {R.id.wiki_link_Gamma, R.id.wiki_link_Beta, R.id.wiki_link_Alpha, R.id.wiki_link_Theta, R.id.wiki_link_Delta};
        String[] bands = {"Gamma", "Beta", "Alpha", "Theta", "Delta"};
        for (int i = 0; i < links.length; i++) {
            Phone.click(dialog, links[i]);
            Intent page = viewed();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals("https://en.m.wikipedia.org/wiki/" + bands[i] + "_wave", page.getDataString());
        }
    }

    @Test
    public void theGeneratorExtraOrARunningServicePicksTheScreen() {
        // Only the value "advanced" picks the advanced screen; any other value falls back to the
        // basic one.
        Intent advanced = new Intent(Phone.context(), MainActivity.class).putExtra("generator", "advanced");
        assertTrue(Phone.screen(Phone.launch(advanced)) instanceof BinauralGeneratorFragment);
        Intent other = new Intent(Phone.context(), MainActivity.class).putExtra("generator", "other");
        assertTrue(Phone.screen(Phone.launch(other)) instanceof BinauralGeneratorBasicFragment);

        // Through ServiceHost this start creates the service and runs onStartCommand, so it is
        // still running at the next plain launch, which must then open the advanced screen even
        // without the extra.
        Phone.context().startService(new Intent(Phone.context(), AdvancedGeneratorService.class)
                .putExtra("beatsDuration", "10").putExtra("beatsDurationHold", "2").putExtra("toneFreq", "200")
                .putExtra("BPS1", "10").putExtra("BPS2", "4").putExtra("backgroundAudio", "none"));
        assertTrue(Phone.screen(Phone.launch()) instanceof BinauralGeneratorFragment);
    }

    @Test
    public void backClosesAnOpenDrawerFirst() {
        MainActivity activity = Phone.launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer counts as open once the looper idles.
        drawer.openDrawer(GravityCompat.START, false);
        Phone.idle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // Back must close the drawer, not finish the activity; the closing slide is animated, so
        // the clock moves one second ahead and computeScroll lets the drawer settle before its
        // state is read.
        activity.onBackPressed();
        Phone.wait(Duration.ofSeconds(1));
        drawer.computeScroll();
        Phone.idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void drawerItemsOpenTheirScreensDialogsAndPages() {
        MainActivity activity = Phone.launch();
        drawer(activity, R.id.bin_gen);
        assertTrue(Phone.screen(activity) instanceof BinauralGeneratorFragment);
        drawer(activity, R.id.bin_gen_basic);
        assertTrue(Phone.screen(activity) instanceof BinauralGeneratorBasicFragment);
        drawer(activity, R.id.app_settings);
        assertTrue(Phone.screen(activity) instanceof AppSettingsFragment);
        drawer(activity, R.id.attribution);
        assertTrue(Phone.screen(activity) instanceof AttributionsFragment);
        // The attribution screen's first child is a TextView whose text must include the credits
        // line.
        assertTrue(((TextView) ((android.view.ViewGroup) Phone.screen(activity).getView()).getChildAt(0))
                .getText().toString().contains("Mike Koenig"));

        // This item raises an offer dialog rather than a screen; the two link items after it start
        // view intents, read back with viewed().
        drawer(activity, R.id.premium_ad_options);
        assertTrue(offerTitled(R.string.premium_upgrade) != null);
        drawer(activity, R.id.bb_books_amazon);
        assertTrue(viewed().getDataString().startsWith("https://www.amazon.com/"));
        drawer(activity, R.id.rate_bw);
        assertEquals(Phone.context().getString(R.string.play_store_link), viewed().getDataString());
    }

    @Test
    public void paidFlagsHideTheBooksAndPremiumItems() {
        // Each launch reads the flags from the ads preferences, so values written with commit
        // before Phone.launch shape the drawer the new activity builds.
        Menu unpaid = ((NavigationView) Phone.launch().findViewById(R.id.nav_view)).getMenu();
        assertTrue(unpaid.findItem(R.id.bb_books_amazon).isVisible());
        assertTrue(unpaid.findItem(R.id.premium_ad_options).isVisible());

        // adsRemoved alone hides both the books item and the premium item.
        Phone.context().getSharedPreferences("ads", 0).edit().putBoolean("adsRemoved", true).commit();
        Menu paid = ((NavigationView) Phone.launch().findViewById(R.id.nav_view)).getMenu();
        assertFalse(paid.findItem(R.id.bb_books_amazon).isVisible());
        assertFalse(paid.findItem(R.id.premium_ad_options).isVisible());

        // With adsRemoved cleared, a true flag under the advanced-generator unlock SKU string
        // hides only the premium item.
        Phone.context().getSharedPreferences("ads", 0).edit().putBoolean("adsRemoved", false)
                .putBoolean(Phone.context().getString(R.string.adv_gen_unlock_sku_string), true).commit();
        Menu unlocked = ((NavigationView) Phone.launch().findViewById(R.id.nav_view)).getMenu();
        assertTrue(unlocked.findItem(R.id.bb_books_amazon).isVisible());
        assertFalse(unlocked.findItem(R.id.premium_ad_options).isVisible());
    }

    @Test
    public void optionsMenuShowsTheInstructionsAndTheAdvancedWarning() {
        MainActivity activity = Phone.launch();
        // The startup instructions also contain wiki_link_Delta, so they are dismissed first;
        // otherwise shownDialogWith could find them instead of the dialog the menu item opens.
        content(ShadowDialog.getLatestDialog()).findViewById(R.id.dismiss_button).performClick();

        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.instructions));
        assertTrue(shownDialogWith(R.id.wiki_link_Delta) != null);

        assertTrue(shadowOf(activity).clickMenuItem(R.id.advanced_instructions));
        // The advanced warning closes when its disagree view is clicked.
        Dialog warning = shownDialogWith(R.id.disagree_warning);
        Phone.click(content(warning), R.id.disagree_warning);
        assertFalse(warning.isShowing());
    }

    @Test
    public void tuningSaveWritesTheChoiceAndCancelKeepsIt() {
        MainActivity activity = Phone.launch();
        SharedPreferences ads = Phone.context().getSharedPreferences("ads", 0);
        shadowOf(activity).clickMenuItem(R.id.app_tuning);
        Dialog tuning = ShadowDialog.getLatestDialog();
        // With no 432Hz preference stored, the dialog opens on 432 Hz; saving with 440 Hz selected
        // must store false, and the true default in the read shows the key was actually written.
        assertTrue(((RadioButton) tuning.findViewById(R.id.radio_button_432hz)).isChecked());
        ((RadioButton) tuning.findViewById(R.id.radio_button_440hz)).setChecked(true);
        Phone.click(content(tuning), R.id.save_button);
        assertFalse(ads.getBoolean("432Hz", true));

        // Reopening shows the saved 440 Hz; choosing 432 Hz and then cancelling closes the dialog
        // and leaves the stored false as it was.
        shadowOf(activity).clickMenuItem(R.id.app_tuning);
        tuning = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) tuning.findViewById(R.id.radio_button_440hz)).isChecked());
        ((RadioButton) tuning.findViewById(R.id.radio_button_432hz)).setChecked(true);
        Phone.click(content(tuning), R.id.cancel_button);
        assertFalse(tuning.isShowing());
        assertFalse(ads.getBoolean("432Hz", true));

        // The current screen reads the saved tuning: at seek bar progress 8 the frequency field
        // must show 440.0.
        SeekBar frequency = Phone.screen(activity).getView().findViewById(R.id.freq_seekbar);
        frequency.setProgress(8);
        Phone.idle();
        assertEquals("440.0", Phone.text(Phone.screen(activity).getView(), R.id.toneFreqET));
    }

    @Test
    public void dialogsWidenOnNarrowScreensOnly() {
        // The default display counts as narrow: the warning takes 95 percent of the width, cut
        // down to an int (a 320-pixel display gives 304), and the premium offer matches its
        // parent.
        MainActivity narrow = Phone.launch();
        int narrowWidth = narrow.getResources().getDisplayMetrics().widthPixels;
        shadowOf(narrow).clickMenuItem(R.id.advanced_instructions);
        assertEquals((int) (narrowWidth * 0.95f), shownDialogWith(R.id.disagree_warning).getWindow().getAttributes().width);
        drawer(narrow, R.id.premium_ad_options);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT,
                offerTitled(R.string.premium_upgrade).getWindow().getAttributes().width);

        // These qualifiers make later launches wide, where the warning takes 70 percent of the
        // width and the offer no longer matches its parent; the warning is the last dialog opened,
        // so getLatestDialog finds it.
        RuntimeEnvironment.setQualifiers("w800dp-h1280dp");
        MainActivity wide = Phone.launch();
        int wideWidth = wide.getResources().getDisplayMetrics().widthPixels;
        shadowOf(wide).clickMenuItem(R.id.advanced_instructions);
        assertEquals((int) (wideWidth * 0.70f), ShadowDialog.getLatestDialog().getWindow().getAttributes().width);
        drawer(wide, R.id.premium_ad_options);
        assertTrue(offerTitled(R.string.premium_upgrade).getWindow().getAttributes().width != WindowManager.LayoutParams.MATCH_PARENT);
    }
}
