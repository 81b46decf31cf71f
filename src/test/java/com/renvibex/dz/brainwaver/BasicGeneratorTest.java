/*
 * Drives the basic binaural generator on a Robolectric phone. Tests type tone, BPS and minutes,
 * press start, and read BasicGeneratorService's fields, its foreground notification,
 * LoopMediaPlayer's background players and the screen labels. The same screen runs the tips,
 * rating and ad logic off counters in the "ads" preferences, so several tests seed those counters
 * before pressing start. ServiceHost is installed as a shadow so the live service can be fetched
 * and every service stopped after each test. Phone.wait places checks at set points for the
 * countdown, the session's end and the background fade.
 */
package com.renvibex.dz.brainwaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.ads.AdView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ServiceHost.class, ServiceHost.SelfStop.class})
public class BasicGeneratorTest {

    @After
    public void stopServices() {
        ServiceHost.stopAll();
    }


    // Launches MainActivity as Phone.launch does with no extra and returns the shown fragment's
    // root view, which these tests use as the basic generator screen.
    private static View basicScreen() {
        return Phone.screen(Phone.launch()).getView();
    }

    // Returns the player LoopMediaPlayer holds as mCurrentPlayer, whose data source and volume the
    // tests check.
    private static MediaPlayer loopPlayer() {
        return (MediaPlayer) Phone.field(LoopMediaPlayer.class, "mCurrentPlayer");
    }

    // The service's backgroundAudioThread, when set, is joined for up to 5 s so its work on the
    // background players has finished before they are read. A null thread is simply not waited on.
    private static void awaitBackgroundLoop(BasicGeneratorService service) throws InterruptedException {
        Thread loader = (Thread) Phone.field(service, "backgroundAudioThread");
        if (loader != null) {
            loader.join(5000);
        }
    }

    // Tone 200 at 10 BPS gives left 195 and right 205. Spinner entry 1 is the rain loop, saved as
    // "ba_rain". Two seconds in, the countdown reads "(0:59)"; after 62 s the one-minute session
    // has ended by itself and the label is blanked.
    @Test
    public void startPlaysTheSessionAndEndsItAtTheDuration() throws Exception {
        View root = basicScreen();
        Phone.playable(R.raw.rain_background_mike_koenig_good);
        Phone.type(root, R.id.toneFreqET, "200");
        Phone.type(root, R.id.beatsPerSecondET, "10");
        Phone.type(root, R.id.durationET, "1");
        ((Spinner) root.findViewById(R.id.background_audio_spinner)).setSelection(1);
        Phone.idle();

        Phone.click(root, R.id.start_button);

        SharedPreferences saved = Phone.context().getSharedPreferences("saved_settings_basic", 0);
        assertEquals("200", saved.getString("tone", null));
        // BPS is compared as a parsed number, so a saved "10" and "10.0" both pass.
        assertEquals(10.0, Double.parseDouble(saved.getString("bps", null)), 1e-9);
        assertEquals("1", saved.getString("duration_mins", null));
        assertEquals("ba_rain", saved.getString("background_audio", null));
        BasicGeneratorService service = ServiceHost.running(BasicGeneratorService.class);
        assertTrue(BasicGeneratorService.isBasicServiceRunning());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(Phone.context().getString(R.string.basic_service_running),
                shadowOf(notification).getContentText());
        assertEquals("Stop Binaurals", notification.actions[0].title);
        assertEquals(195.0, (double) Phone.field(service, "freqOfToneLeft"), 1e-9);
        assertEquals(205.0, (double) Phone.field(service, "freqOfToneRight"), 1e-9);
        awaitBackgroundLoop(service);
        assertEquals(Phone.playable(R.raw.rain_background_mike_koenig_good), shadowOf(loopPlayer()).getDataSource());

        Phone.wait(Duration.ofSeconds(2));
        assertEquals("(0:59)", Phone.text(root, R.id.durationLeftTV));

        Phone.wait(Duration.ofSeconds(60));
        assertFalse(BasicGeneratorService.isBasicServiceRunning());
        assertNull(ServiceHost.running(BasicGeneratorService.class));
        assertEquals(" ", Phone.text(root, R.id.durationLeftTV));
    }

    private static SharedPreferences ads() {
        return Phone.context().getSharedPreferences("ads", 0);
    }

    // Types the three fields, presses start and returns the running service, or null if none is
    // running.
    private static BasicGeneratorService startSession(View root, String tone, String bps, String minutes) {
        Phone.type(root, R.id.toneFreqET, tone);
        Phone.type(root, R.id.beatsPerSecondET, bps);
        Phone.type(root, R.id.durationET, minutes);
        Phone.click(root, R.id.start_button);
        return ServiceHost.running(BasicGeneratorService.class);
    }

    // Both LoopMediaPlayer players, current and next, are captured before stop. Stopping must
    // leave each in ShadowMediaPlayer's END state, the state MediaPlayer reaches after release,
    // besides clearing the running flag and the countdown.
    @Test
    public void stopEndsTheSessionAtOnceAndReleasesTheBackgroundPlayers() throws Exception {
        View root = basicScreen();
        Phone.playable(R.raw.rain_background_mike_koenig_good);
        ((Spinner) root.findViewById(R.id.background_audio_spinner)).setSelection(1);
        Phone.idle();
        awaitBackgroundLoop(startSession(root, "200", "10", "5"));
        MediaPlayer current = loopPlayer();
        MediaPlayer next = (MediaPlayer) Phone.field(LoopMediaPlayer.class, "mNextPlayer");
        Phone.wait(Duration.ofSeconds(2));

        Phone.click(root, R.id.stop_button);

        assertFalse(BasicGeneratorService.isBasicServiceRunning());
        assertNull(ServiceHost.running(BasicGeneratorService.class));
        assertEquals(" ", Phone.text(root, R.id.durationLeftTV));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(current).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(next).getState());
    }

    // A tone of "." is corrected to 144 on the screen before the service starts, and the service
    // uses 144 as its centre. Sent straight to the service, the non-numeric "tone" extra is
    // refused with a toast, and no right-tone thread is made.
    @Test
    public void aToneThatIsNotANumberIsFixedBeforeStartOrRejectedByTheService() {
        View root = basicScreen();
        BasicGeneratorService service = startSession(root, ".", "10", "5");
        assertEquals("144", Phone.text(root, R.id.toneFreqET));
        assertEquals(144.0, (double) Phone.field(service, "centerTone"), 1e-9);
        Phone.click(root, R.id.stop_button);

        Intent unreadable = new Intent(Phone.context(), BasicGeneratorService.class)
                .putExtra("beatsDuration", "5").putExtra("toneFreq", "tone").putExtra("BPS", "10");
        Phone.context().startService(unreadable);
        Phone.idle();

        assertEquals("Please enter a positive integer for Tone. Maximum of 2 decimal places for BPS.",
                ShadowToast.getTextOfLatestToast());
        assertNull(Phone.field(ServiceHost.running(BasicGeneratorService.class), "rightToneThread"));
    }

    @Test
    public void liveChangesReachTheRunningService() throws Exception {
        View root = basicScreen();
        Phone.playable(R.raw.babblingbrook_soundbiblemonogood);
        BasicGeneratorService service = startSession(root, "200", "10", "5");

        SeekBar frequency = root.findViewById(R.id.freq_seekbar);
        frequency.setProgress(8);
        Phone.idle();
        // Frequency stop 8 sets the centre to 432 and writes "432.0" into the field.
        assertEquals(432.0, (double) Phone.field(service, "centerTone"), 1e-9);
        assertEquals("432.0", Phone.text(root, R.id.toneFreqET));

        SeekBar bps = root.findViewById(R.id.bps_seekbar);
        bps.setProgress(57);
        Phone.idle();
        // BPS progress 57 is 5.7 beats, moving the left tone to 432 − 5.7/2 = 429.15.
        assertEquals(5.7, (double) Phone.field(service, "currentBPS"), 1e-9);
        assertEquals(432.0 - 2.85, (double) Phone.field(service, "freqOfToneLeft"), 1e-9);
        assertEquals("5.7", Phone.text(root, R.id.beatsPerSecondET));

        ((SeekBar) root.findViewById(R.id.seekBarBinVolume)).setProgress(30);
        assertEquals(30, (int) Phone.field(service, "volumeTrackingForFadeout"));
        ((SeekBar) root.findViewById(R.id.seekBarBGVolume)).setProgress(40);
        assertEquals(40, (int) Phone.field(service, "bGTrackingForFadeout"));

        ((Spinner) root.findViewById(R.id.background_audio_spinner)).setSelection(2);
        Phone.idle();
        assertEquals(Phone.playable(R.raw.babblingbrook_soundbiblemonogood), shadowOf(loopPlayer()).getDataSource());
        assertEquals(0.4f, shadowOf(loopPlayer()).getLeftVolume(), 1e-6f);
        Phone.click(root, R.id.stop_button);
    }

    // Slot 0 holds "Delta Sleep Healing" and slot 19 "Preset 20". A long press on index 2 proposes
    // its current name "Theta Healing". Saving as "Evening" stores the typed 300, 7.5 and 12, and
    // the toast numbers slots from one, so it says "slot 3". Changing the tone to 100 and tapping
    // slot 2 brings back 300; tapping slot 1 loads 256 Hz at 15.7 BPS with "Preset loaded".
    @Test
    public void presetsSaveByLongPressAndLoadByTap() {
        View root = basicScreen();
        Phone.click(root, R.id.presets_button);
        ListView slots = ShadowDialog.getLatestDialog().findViewById(R.id.presets_listview);
        assertEquals(40, slots.getAdapter().getCount());
        assertEquals("Delta Sleep Healing", slots.getAdapter().getItem(0));
        assertEquals("Preset 20", slots.getAdapter().getItem(19));

        Phone.type(root, R.id.toneFreqET, "300");
        Phone.type(root, R.id.beatsPerSecondET, "7.5");
        Phone.type(root, R.id.durationET, "12");
        slots.getOnItemLongClickListener().onItemLongClick(slots, null, 2, 2);
        Dialog save = ShadowDialog.getLatestDialog();
        assertEquals("Theta Healing", Phone.text(save.getWindow().getDecorView(), R.id.editTextDialog));
        Phone.type(save.getWindow().getDecorView(), R.id.editTextDialog, "Evening");
        Phone.click(save.getWindow().getDecorView(), R.id.buttonSaveText);
        assertEquals("Evening saved to slot 3", ShadowToast.getTextOfLatestToast());

        Phone.type(root, R.id.toneFreqET, "100");
        Phone.click(root, R.id.presets_button);
        slots = ShadowDialog.getLatestDialog().findViewById(R.id.presets_listview);
        assertEquals("Evening", slots.getAdapter().getItem(2));
        slots.performItemClick(null, 2, 2);
        Phone.idle();
        assertEquals("300", Phone.text(root, R.id.toneFreqET));
        assertEquals("7.5", Phone.text(root, R.id.beatsPerSecondET));
        assertEquals("12", Phone.text(root, R.id.durationET));

        Phone.click(root, R.id.presets_button);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.presets_listview)).performItemClick(null, 1, 1);
        Phone.idle();
        assertEquals("256", Phone.text(root, R.id.toneFreqET));
        assertEquals("15.7", Phone.text(root, R.id.beatsPerSecondET));
        assertEquals("Preset loaded", ShadowToast.getTextOfLatestToast());
    }

    // The tap intent carries "generator" = "basic", and launching with it shows
    // BinauralGeneratorBasicFragment. Action 0, "Stop Binaurals", ends the session and unbinds it.
    @Test
    public void notificationStopActionEndsTheSessionAndItsTapOpensTheBasicGenerator() throws Exception {
        View root = basicScreen();
        BasicGeneratorService service = startSession(root, "200", "10", "5");
        Notification notification = shadowOf(service).getLastForegroundNotification();

        PendingIntent tap = notification.contentIntent;
        assertEquals("basic", shadowOf(tap).getSavedIntent().getStringExtra("generator"));
        notification.actions[0].actionIntent.send();
        Phone.idle();
        assertFalse(BasicGeneratorService.isBasicServiceRunning());
        assertNull(ServiceHost.running(BasicGeneratorService.class));

        tap.send();
        Intent opened = shadowOf(Phone.context()).getNextStartedActivity();
        assertTrue(Phone.screen(Phone.launch(opened)) instanceof BinauralGeneratorBasicFragment);
    }

    // The firstTimeGenUsed counter in "ads" rises with each start press and reads 4 after four
    // presses. Three toasts appear over the first three presses and none on the fourth. With the
    // counter at 15, the next start shows the rate dialog.
    @Test
    public void startsShowTheTipsAndTheRateDialogAsCounted() {
        View root = basicScreen();
        startSession(root, "200", "10", "5");
        assertEquals("Use the sliders to make adjustments while playing", ShadowToast.getTextOfLatestToast());
        Phone.click(root, R.id.start_button);
        Phone.click(root, R.id.start_button);
        assertEquals("Recommend muting device notifications and ring tone", ShadowToast.getTextOfLatestToast());
        assertEquals(3, ShadowToast.shownToastCount());
        Phone.click(root, R.id.start_button);
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(4, ads().getInt("firstTimeGenUsed", 0));

        ads().edit().putInt("firstTimeGenUsed", 15).commit();
        Phone.click(root, R.id.start_button);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        Phone.click(rate.getWindow().getDecorView(), R.id.disagree_warning);
        // Answering with disagree_warning sets the counter to 8. Agreeing instead opens the store
        // page and sets ratedialogshown, after which a further start opens no new dialog.
        assertEquals(8, ads().getInt("firstTimeGenUsed", 0));

        ads().edit().putInt("firstTimeGenUsed", 15).commit();
        Phone.click(root, R.id.start_button);
        Phone.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.agree_warning);
        Intent store = shadowOf(Phone.context()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.renvibex.dz.brainwaver", store.getDataString());
        assertTrue(ads().getBoolean("ratedialogshown", false));

        Dialog before = ShadowDialog.getLatestDialog();
        Phone.click(root, R.id.start_button);
        assertTrue(before == ShadowDialog.getLatestDialog());
        Phone.click(root, R.id.stop_button);
    }

    // The other answer, disagree_warning2, also sets ratedialogshown and parks the counter at
    // −3000000, far from the 15 that brought the dialog up.
    @Test
    public void rateDialogNeverStopsIt() {
        View root = basicScreen();
        ads().edit().putInt("firstTimeGenUsed", 15).commit();
        startSession(root, "200", "10", "5");
        Phone.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.disagree_warning2);
        assertTrue(ads().getBoolean("ratedialogshown", false));
        assertEquals(-3000000, ads().getInt("firstTimeGenUsed", 0));
        Phone.click(root, R.id.stop_button);
    }

    // For an unpaid user, a banner AdView sits first in show_ads_LL. With startstopbutton2 at 1,
    // mutePhoneRingNotifWarning at 3 and the last interstitial four minutes ago, the start button
    // reads start_ad after a second. Pressing it records a newer lastTimeIntAdShown, and the label
    // returns to start.
    @Test
    public void unpaidUsersGetTheBannerAndTheDueInterstitial() {
        View root = basicScreen();
        LinearLayout banner = root.findViewById(R.id.show_ads_LL);
        assertTrue(banner.getChildAt(0) instanceof AdView);

        // The timestamp is in System.currentTimeMillis milliseconds. Four minutes back counts as
        // due here, while one minute back, in the next test, does not.
        long longAgo = System.currentTimeMillis() - 4 * 60 * 1000;
        ads().edit().putInt("startstopbutton2", 1).putInt("mutePhoneRingNotifWarning", 3)
                .putLong("lastTimeIntAdShown", longAgo).commit();
        Phone.wait(Duration.ofSeconds(1));
        assertEquals(Phone.context().getString(R.string.start_ad), Phone.text(root, R.id.start_button));

        startSession(root, "200", "10", "5");
        assertTrue(ads().getLong("lastTimeIntAdShown", 0) > longAgo);
        Phone.wait(Duration.ofSeconds(1));
        assertEquals(Phone.context().getString(R.string.start), Phone.text(root, R.id.start_button));
        Phone.click(root, R.id.stop_button);
    }

    // With the same counters but the last interstitial only a minute ago, the button keeps the
    // plain start label and starting leaves lastTimeIntAdShown untouched.
    @Test
    public void anInterstitialWaitsForTheInterval() {
        View root = basicScreen();
        long lastShown = System.currentTimeMillis() - 60 * 1000;
        ads().edit().putInt("startstopbutton2", 1).putInt("mutePhoneRingNotifWarning", 3)
                .putLong("lastTimeIntAdShown", lastShown).commit();
        Phone.wait(Duration.ofSeconds(1));
        assertEquals(Phone.context().getString(R.string.start), Phone.text(root, R.id.start_button));

        startSession(root, "200", "10", "5");
        assertEquals(lastShown, ads().getLong("lastTimeIntAdShown", 0));
        Phone.click(root, R.id.stop_button);
    }

    // adsRemoved leaves show_ads_LL empty and keeps lastTimeIntAdShown unset, read back as the
    // default 0, even with the interstitial counters seeded.
    @Test
    public void paidUsersGetNoAds() {
        ads().edit().putBoolean("adsRemoved", true).putInt("startstopbutton2", 1)
                .putInt("mutePhoneRingNotifWarning", 3).commit();
        View root = basicScreen();
        assertEquals(0, ((LinearLayout) root.findViewById(R.id.show_ads_LL)).getChildCount());

        startSession(root, "200", "10", "5");
        assertEquals(0, ads().getLong("lastTimeIntAdShown", 0));
        Phone.click(root, R.id.stop_button);
    }

    // The frequency bar moves between fixed stops from a tuning table chosen by the "432Hz" flag
    // in "ads". With the default table, a 200 Hz session puts the thumb at stop 4, and stop 0 is
    // 108. With the flag false, 250 Hz puts it at stop 5, stop 8 saves 440.0 and stop 1 is 130.8.
    @Test
    public void frequencyBarStopsFollowTheTuningTable() {
        View root = basicScreen();
        SeekBar frequency = root.findViewById(R.id.freq_seekbar);
        SharedPreferences saved = Phone.context().getSharedPreferences("saved_settings_basic", 0);
        startSession(root, "200", "10", "5");
        assertEquals(4, frequency.getProgress());
        frequency.setProgress(0);
        Phone.idle();
        assertEquals("108.0", Phone.text(root, R.id.toneFreqET));
        Phone.click(root, R.id.stop_button);

        ads().edit().putBoolean("432Hz", false).commit();
        startSession(root, "250", "10", "5");
        assertEquals(5, frequency.getProgress());
        frequency.setProgress(8);
        Phone.idle();
        assertEquals("440.0", saved.getString("tone", null));
        frequency.setProgress(1);
        Phone.idle();
        assertEquals("130.8", Phone.text(root, R.id.toneFreqET));
        Phone.click(root, R.id.stop_button);
    }

    // Before a session the BPS bar runs 0–10 and sits at 5. After starting at 4 BPS it runs 0–80
    // at 40, twice the value in tenths, so the thumb sits centred on the field. Moving it to 57
    // and releasing recentres it to max 114, progress 57, with "5.7" in the field.
    @Test
    public void bpsBarCentresOnTheFieldAndRecentresOnRelease() {
        View root = basicScreen();
        SeekBar bps = root.findViewById(R.id.bps_seekbar);
        assertEquals(10, bps.getMax());
        assertEquals(5, bps.getProgress());

        startSession(root, "200", "4", "5");
        assertEquals(80, bps.getMax());
        assertEquals(40, bps.getProgress());
        bps.setProgress(57);
        shadowOf(bps).getOnSeekBarChangeListener().onStopTrackingTouch(bps);
        Phone.idle();
        assertEquals(114, bps.getMax());
        assertEquals(57, bps.getProgress());
        assertEquals("5.7", Phone.text(root, R.id.beatsPerSecondET));
        Phone.click(root, R.id.stop_button);
    }

    // Background volume 80 plays the loop at 0.8. The fade covers the last 45 s of the 60 s
    // session, starting at 15 s. At 37.5 s it is 22.5 s in, halfway, so the volume has fallen to
    // 0.4.
    @Test
    public void theLast45SecondsFadeTheBackgroundAndTheCountdownPadsSeconds() throws Exception {
        View root = basicScreen();
        Phone.playable(R.raw.rain_background_mike_koenig_good);
        ((Spinner) root.findViewById(R.id.background_audio_spinner)).setSelection(1);
        ((SeekBar) root.findViewById(R.id.seekBarBGVolume)).setProgress(80);
        Phone.idle();
        BasicGeneratorService service = startSession(root, "200", "10", "1");
        awaitBackgroundLoop(service);
        assertEquals(0.8f, shadowOf(loopPlayer()).getLeftVolume(), 1e-6f);

        Phone.wait(Duration.ofMillis(37500));
        MediaPlayer player = loopPlayer();
        // The new volume does not show up at once, so the test polls wall-clock time for up to 5 s
        // until it is within 0.011 of 0.4, then asserts with the same tolerance.
        long deadline = System.nanoTime() + 5_000_000_000L;
        while (Math.abs(shadowOf(player).getLeftVolume() - 0.4f) > 0.011f && System.nanoTime() < deadline) {
            Thread.sleep(5);
        }
        assertEquals(0.4f, shadowOf(player).getLeftVolume(), 0.011f);

        // At 52 s the countdown shows "(0:09)", with the seconds padded to two digits.
        Phone.wait(Duration.ofMillis(14500));
        assertEquals("(0:09)", Phone.text(root, R.id.durationLeftTV));
        Phone.click(root, R.id.stop_button);
    }
}
