/*
 * Drives the advanced binaural generator end to end on a Robolectric phone. Each test opens
 * MainActivity with the "generator" extra set to "advanced", fills in the tone, starting and
 * ending BPS, total and hold minutes, and presses start. It then checks AdvancedGeneratorService,
 * its notification and the screen labels. Tests that expect a session call unlock first, because
 * without the purchase flag the screen only offers the upgrade. ServiceHost is installed as a
 * shadow so the live service instance can be fetched, and waits through Phone.wait let the ramp be
 * checked at chosen points in a session.
 */
package com.renvibex.dz.brainwaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ServiceHost.class, ServiceHost.SelfStop.class})
public class AdvancedGeneratorTest {

    // Runs after every test, even one that fails, so services a test started are stopped before
    // the next test begins.
    @After
    public void stopServices() {
        ServiceHost.stopAll();
    }


    // Writes the advanced-generator purchase flag into the "ads" preferences under the key held in
    // adv_gen_unlock_sku_string. Using commit rather than apply means the write has finished
    // before the screen is opened.
    private static void unlock() {
        Phone.context().getSharedPreferences("ads", 0).edit()
                .putBoolean(Phone.context().getString(R.string.adv_gen_unlock_sku_string), true).commit();
    }

    // Opens MainActivity with "generator" set to "advanced" and returns the root view of the
    // fragment it shows, so lookups by id reach the generator's own widgets.
    private static View advancedScreen() {
        Intent intent = new Intent(Phone.context(), MainActivity.class).putExtra("generator", "advanced");
        return Phone.screen(Phone.launch(intent)).getView();
    }

    // Fills the five fields in order with the tone fixed at 200, then presses start. Returns
    // whatever ServiceHost reports as running, which the unpaid test expects to be null.
    private static AdvancedGeneratorService startSession(View root, String bps1, String bps2, String total, String hold) {
        Phone.type(root, R.id.toneFreqET, "200");
        Phone.type(root, R.id.beatsPerSecondET, bps1);
        Phone.type(root, R.id.beatsPerSecondET2, bps2);
        Phone.type(root, R.id.durationET, total);
        Phone.type(root, R.id.durationET2, hold);
        Phone.click(root, R.id.start_button);
        return ServiceHost.running(AdvancedGeneratorService.class);
    }

    // Both tones are compared within 1e-6 Hz because they come from floating-point ramp
    // arithmetic.
    private static void assertTones(AdvancedGeneratorService service, double left, double right) {
        assertEquals(left, service.getFreqToneLeft(), 1e-6);
        assertEquals(right, service.getFreqToneRight(), 1e-6);
    }

    // The current-BPS label must begin with "Now: ", and the text after that five-character prefix
    // is parsed, e.g. "Now: 7.000" gives 7.0. The whole label is passed as the assertion message,
    // so a wrong prefix shows the full text.
    private static double nowBps(View root) {
        String label = Phone.text(root, R.id.durationLeftTV2);
        assertTrue(label, label.startsWith("Now: "));
        return Double.parseDouble(label.substring(5));
    }

    // Counts the offer as showing only if a shown dialog is still open and has a remove_ads_title
    // view whose text equals premium_upgrade. Other open dialogs, and dismissed ones still in
    // ShadowDialog's list, do not match.
    private static boolean premiumOfferShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View title = dialog.findViewById(R.id.remove_ads_title);
            if (dialog.isShowing() && title != null && Phone.context().getString(R.string.premium_upgrade)
                    .equals(((android.widget.TextView) title).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    // Without the unlock flag, the offer appears on opening and a banner AdView fills the first
    // slot of show_ads_LL. Pressing start must then bring the offer back, start no service and
    // save no tone.
    @Test
    public void unpaidUsersGetThePremiumOfferAndNothingStarts() {
        View root = advancedScreen();
        assertTrue(premiumOfferShowing());
        assertTrue(((android.widget.LinearLayout) root.findViewById(R.id.show_ads_LL)).getChildAt(0)
                instanceof com.google.android.gms.ads.AdView);
        // Dismissing everything first means the later premiumOfferShowing check proves that the
        // start press reopened the offer, rather than finding the one shown on opening.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }

        startSession(root, "10", "4", "10", "2");

        assertTrue(premiumOfferShowing());
        assertNull(ServiceHost.running(AdvancedGeneratorService.class));
        assertNull(shadowOf(Phone.context()).getNextStartedService());
        assertFalse(Phone.context().getSharedPreferences("saved_settings_advanced", 0).contains("tone"));
    }

    // Tone 200 at a starting 10 BPS puts the ears at 200 ∓ 5, so 195 and 205. A 10 minute total
    // with a 2 minute hold leaves an 8 minute (480 s) ramp from 10 down to 4 BPS.
    @Test
    public void paidSessionRampsTheBeatsAndHoldsThem() {
        unlock();
        View root = advancedScreen();
        AdvancedGeneratorService service = startSession(root, "10", "4", "10", "2");

        SharedPreferences saved = Phone.context().getSharedPreferences("saved_settings_advanced", 0);
        assertEquals("200", saved.getString("tone", null));
        assertEquals("2", saved.getString("duration_mins2", null));
        assertTrue(AdvancedGeneratorService.isAdvancedServiceRunning());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(Phone.context().getString(R.string.advanced_service_running), shadowOf(notification).getContentText());
        assertTones(service, 195, 205);

        // The expected values are those at 240 s, halfway through the 480 s ramp. There BPS is 10
        // − 6·0.5 = 7 and the tones are 200 ∓ 3.5, so 196.5 and 203.5.
        Phone.wait(Duration.ofMillis(239500));
        assertTones(service, 196.5, 203.5);
        assertEquals("(6:02)", Phone.text(root, R.id.durationLeftTV));
        assertEquals(7.0, nowBps(root), 0.05);

        // 240 s later the ramp has reached 4 BPS (tones 198 and 202). A further minute inside the
        // hold leaves them unchanged, with the label at "Now: 4.000".
        Phone.wait(Duration.ofSeconds(240));
        assertTones(service, 198, 202);
        Phone.wait(Duration.ofSeconds(60));
        assertTones(service, 198, 202);
        assertEquals("Now: 4.000", Phone.text(root, R.id.durationLeftTV2));

        // Stop clears the running flag and blanks the countdown to a single space.
        Phone.click(root, R.id.stop_button);
        assertFalse(AdvancedGeneratorService.isAdvancedServiceRunning());
        assertEquals(" ", Phone.text(root, R.id.durationLeftTV));
    }

    // With loopToggle checked, the same 480 s of ramp is split into 240 s out and 240 s back
    // around the 2 minute hold. The session goes from 10 to 4 BPS over 0–240 s, holds 4 until 360
    // s, and climbs back to 10 by 600 s.
    @Test
    public void returnModeRampsOutHoldsAndRampsBack() {
        unlock();
        View root = advancedScreen();
        ((CheckBox) root.findViewById(R.id.loopToggle)).setChecked(true);
        AdvancedGeneratorService service = startSession(root, "10", "4", "10", "2");

        // The checkpoints are about 120 s at 7 BPS (196.5/203.5), about 300 s inside the hold
        // (198/202), and about 480 s halfway back (196.5/203.5 again).
        Phone.wait(Duration.ofMillis(119500));
        assertTones(service, 196.5, 203.5);
        Phone.wait(Duration.ofSeconds(180));
        assertTones(service, 198, 202);
        Phone.wait(Duration.ofSeconds(180));
        assertTones(service, 196.5, 203.5);
        // The expected tones are those at 599 s, which is 239 s into the return: 4 + 6·239/240 =
        // 9.975 BPS. Half of that is 4.9875, giving 195 + 3/240 and 205 − 3/240.
        Phone.wait(Duration.ofSeconds(119));
        assertTones(service, 195 + 3.0 / 240, 205 - 3.0 / 240);

        // Two more seconds take the session past its 600 s total, and it must have stopped on its
        // own.
        Phone.wait(Duration.ofSeconds(2));
        assertFalse(AdvancedGeneratorService.isAdvancedServiceRunning());
    }

    // A 2 minute total that equals the 2 minute hold is refused with a toast. The service is still
    // bound but is not marked running and never created its right-tone thread.
    @Test
    public void aTotalNotLongerThanTheHoldOrAToneThatIsNotANumberIsRejected() {
        unlock();
        View root = advancedScreen();
        startSession(root, "10", "4", "2", "2");

        assertEquals("Please ensure Total Duration is longer than Ending BPS Time", ShadowToast.getTextOfLatestToast());
        assertFalse(AdvancedGeneratorService.isAdvancedServiceRunning());
        AdvancedGeneratorService bound = ServiceHost.running(AdvancedGeneratorService.class);
        assertFalse(bound.isRunningAdvanced);
        assertNull(Phone.field(bound, "rightToneThread"));

        // Starting the service directly with the tone extra "tone" skips the screen entirely, so
        // the refusal and its toast come from the service's own parse check, after which the
        // service is gone.
        Phone.context().startService(new Intent(Phone.context(), AdvancedGeneratorService.class)
                .putExtra("beatsDuration", "10").putExtra("beatsDurationHold", "2")
                .putExtra("toneFreq", "tone").putExtra("BPS1", "10").putExtra("BPS2", "4"));
        Phone.idle();

        assertEquals("Please enter a positive integer for Tone. Maximum of 2 decimal places for BPS.",
                ShadowToast.getTextOfLatestToast());
        assertFalse(AdvancedGeneratorService.isAdvancedServiceRunning());
        assertNull(ServiceHost.running(AdvancedGeneratorService.class));
    }

    // The starting bar's max of 78 is twice its progress of 39, so its thumb opens centred.
    // Progress counts tenths of a beat: 50 writes "5.0" and 3 writes "0.3" into the BPS fields
    // while no session is bound.
    @Test
    public void bpsBarsFollowTheSavedFieldsBeforeASessionIsBound() {
        unlock();
        View root = advancedScreen();
        SeekBar starting = root.findViewById(R.id.bps1_seekbar_advanced);
        SeekBar ending = root.findViewById(R.id.bps2_seekbar_advanced);
        assertEquals(78, starting.getMax());
        assertEquals(39, starting.getProgress());

        starting.setProgress(50);
        ending.setProgress(3);
        Phone.idle();

        assertEquals("5.0", Phone.text(root, R.id.beatsPerSecondET));
        assertEquals("0.3", Phone.text(root, R.id.beatsPerSecondET2));
    }

    // Each control is changed during a running session, and its effect is read from the service's
    // fields.
    @Test
    public void liveChangesReachTheRunningService() throws Exception {
        unlock();
        View root = advancedScreen();
        Phone.playable(R.raw.interstellar);
        AdvancedGeneratorService service = startSession(root, "10", "4", "10", "2");

        ((SeekBar) root.findViewById(R.id.freq_seekbar_advanced)).setProgress(8);
        Phone.idle();
        // Frequency progress 8 sets the centre to 432, and with 10 BPS the left tone starts at 432
        // − 5.
        assertEquals(432 - 5, service.getFreqToneLeftStart(), 1e-9);
        ((SeekBar) root.findViewById(R.id.bps1_seekbar_advanced)).setProgress(60);
        ((SeekBar) root.findViewById(R.id.bps2_seekbar_advanced)).setProgress(20);
        Phone.idle();
        // 60 tenths sets the starting BPS to 6, so the right tone starts at 432 + 3; 20 tenths
        // sets the ending BPS to 2.0.
        assertEquals(432 + 3, service.getFreqToneRightStart(), 1e-9);
        assertEquals(2.0, (double) Phone.field(service, "BPS2"), 1e-9);
        root.findViewById(R.id.loopToggle).performClick();
        assertTrue((boolean) Phone.field(service, "returnBPSBoolean"));

        // The two audio track fields are not set at once. The test polls wall-clock time in 5 ms
        // sleeps, for up to 5 s, until both are non-null before it moves the volume bars.
        long deadline = System.nanoTime() + 5_000_000_000L;
        while ((Phone.field(service, "audioTrackLeft") == null || Phone.field(service, "audioTrackRight") == null)
                && System.nanoTime() < deadline) {
            Thread.sleep(5);
        }
        ((SeekBar) root.findViewById(R.id.seekBarBinVolume)).setProgress(30);
        assertEquals(30, (int) Phone.field(service, "volumeTrackingForFadeout"));
        ((SeekBar) root.findViewById(R.id.seekBarBGVolume)).setProgress(40);
        assertEquals(40, (int) Phone.field(service, "bGTrackingForFadeout"));
        ((Spinner) root.findViewById(R.id.background_audio_spinner)).setSelection(11);
        // Spinner entry 11 must leave LoopMediaPlayer's current player on the same data source
        // that Phone.playable gives for the interstellar resource.
        Phone.idle();
        MediaPlayer loop = (MediaPlayer) Phone.field(LoopMediaPlayer.class, "mCurrentPlayer");
        assertEquals(Phone.playable(R.raw.interstellar), shadowOf(loop).getDataSource());
        Phone.click(root, R.id.stop_button);
    }

    // There are forty slots. A long press on the last one, index 39, proposes "Preset 40", and
    // saving it as "Ramp" stores the typed fields and the checked loop. Tapping slot 1 loads a
    // preset that sets ending BPS 15.7 and unchecks loopToggle, so reloading slot 39 proves the
    // saved values came back.
    @Test
    public void presetsSaveByLongPressAndLoadByTap() {
        unlock();
        View root = advancedScreen();
        Phone.type(root, R.id.beatsPerSecondET, "6");
        Phone.type(root, R.id.beatsPerSecondET2, "2.5");
        Phone.type(root, R.id.durationET2, "5");
        ((CheckBox) root.findViewById(R.id.loopToggle)).setChecked(true);
        Phone.click(root, R.id.presets_button);
        ListView slots = ShadowDialog.getLatestDialog().findViewById(R.id.presets_listview);
        assertEquals(40, slots.getAdapter().getCount());
        slots.getOnItemLongClickListener().onItemLongClick(slots, null, 39, 39);
        View save = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Preset 40", Phone.text(save, R.id.editTextDialog));
        Phone.type(save, R.id.editTextDialog, "Ramp");
        Phone.click(save, R.id.buttonSaveText);

        Phone.click(root, R.id.presets_button);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.presets_listview)).performItemClick(null, 1, 1);
        Phone.idle();
        assertEquals("15.7", Phone.text(root, R.id.beatsPerSecondET2));
        assertFalse(((CheckBox) root.findViewById(R.id.loopToggle)).isChecked());

        Phone.click(root, R.id.presets_button);
        slots = ShadowDialog.getLatestDialog().findViewById(R.id.presets_listview);
        assertEquals("Ramp", slots.getAdapter().getItem(39));
        slots.performItemClick(null, 39, 39);
        Phone.idle();
        assertEquals("6", Phone.text(root, R.id.beatsPerSecondET));
        assertEquals("2.5", Phone.text(root, R.id.beatsPerSecondET2));
        assertEquals("5", Phone.text(root, R.id.durationET2));
        assertTrue(((CheckBox) root.findViewById(R.id.loopToggle)).isChecked());
    }

    // Action 0 of the foreground notification stops the session and unbinds it. The content
    // intent, sent afterwards, still launches MainActivity on BinauralGeneratorFragment.
    @Test
    public void notificationStopActionEndsTheSessionAndItsTapOpensTheAdvancedGenerator() throws Exception {
        unlock();
        View root = advancedScreen();
        Notification notification = shadowOf(startSession(root, "10", "4", "10", "2")).getLastForegroundNotification();

        notification.actions[0].actionIntent.send();
        Phone.idle();
        assertFalse(AdvancedGeneratorService.isAdvancedServiceRunning());
        assertNull(ServiceHost.running(AdvancedGeneratorService.class));

        notification.contentIntent.send();
        Intent opened = shadowOf(Phone.context()).getNextStartedActivity();
        assertNotNull(opened);
        assertTrue(Phone.screen(Phone.launch(opened)) instanceof BinauralGeneratorFragment);
    }
}
