package com.renvibex.dz.brainwaver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

public class AdvancedGeneratorService extends Service {

    /**
     * Every path of onStartCommand returns this, so a service killed by the system is restarted
     * with its last intent redelivered.
     */
    private int mStartMode = START_REDELIVER_INTENT;
    private final IBinder mBinder  = new LocalBinder();
    /**
     * Loop condition for both tone threads; volatile so that the false written by stopAudio on the
     * main thread is seen by the audio threads.
     */
    public volatile boolean isRunningAdvanced;
    private Thread rightToneThread;
    private Thread leftToneThread;
    private Thread backgroundAudioThread;
    /**
     * Static, so activities can query it without binding. It is true from onStartCommand until a
     * stop request, an unreadable tone or BPS, or onDestroy.
     */
    private static boolean advancedServiceRunning;
    private PowerManager.WakeLock wakeLock;
    private NotificationManager notifManager;

    /**
     * Sample rate in Hz, used to create both AudioTracks and to compute the per-sample phase step.
     */
    private int sr =44100;
    /**
     * Ramp endpoints are always derived as centerTone minus or plus half a BPS value; the defaults
     * match centerTone 127 with a BPS of 2 (126 and 128).
     */
    private double freqOfToneLeftStart =126.0d;
    private double freqOfToneRightStart =128.0d;
    private double freqOfToneLeftEnd =126.0d;
    private double freqOfToneRightEnd =128.0d;
    /**
     * Frequencies actually played right now; written by toneRampCDT on the main looper and read
     * once per sample by the tone threads, hence volatile.
     */
    private volatile double freqOfToneLeft =126.0d;
    private volatile double freqOfToneRight =128.0d;

    /**
     * Starting and ending beat rates; the right tone minus the left tone equals the current BPS at
     * each ramp endpoint.
     */
    private double BPS1;
    private double BPS2;
    private double centerTone = 127.0d;
    /**
     * When true the ramp goes start to end and back to start; when false it goes start to end and
     * then holds.
     */
    private boolean returnBPSBoolean = false;

    private CountDownTimer durationLeftCDT;
    private CountDownTimer toneRampCDT;
    private long remainedSecs = 1;
    private long remainedSecsRoundedDown = 1;
    /**
     * Seconds left as a float; once it is 45 or less, the tone threads scale their volume down
     * linearly toward zero.
     */
    private float remainedSecsForFadeout;
    /**
     * Last binaural and background volumes on a 0 to 100 scale, used as the starting level of the
     * fade-out.
     */
    private int volumeTrackingForFadeout = 50;
    private int bGTrackingForFadeout = 50;
    private AudioTrack audioTrackLeft;
    private AudioTrack audioTrackRight;

    /**
     * Used as the channel ID, and parsed to an int as the foreground notification ID and as the
     * request code of both PendingIntents.
     */
    private String channelID = "999";

    @Override
    public void onCreate() {

        Bitmap largeNotificationIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher, null);

        // Tapping the notification opens MainActivity with the extra generator=advanced.
        Intent activityIntent = new Intent(this, MainActivity.class);
        activityIntent.putExtra("generator", "advanced");
        PendingIntent contentIntent = PendingIntent.getActivity(this, Integer.parseInt(channelID), activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Stop intent sent back to this service; beatsDuration "-1" is what onStartCommand treats
        // as a stop request, and that branch returns before reading any other extra.
        Intent intent = new Intent(this, AdvancedGeneratorService.class);
        intent.putExtra("beatsDuration", "-1");
        intent.putExtra("beatsDurationHold", "0");
        intent.putExtra("toneFreq", "0");
        intent.putExtra("BPS1", "0");
        intent.putExtra("BPS2", "0");
        intent.putExtra("backgroundAudio", "0");
        intent.putExtra("seekbarProgress", 0);
        intent.putExtra("returnChecked", false);

        // FLAG_CANCEL_CURRENT replaces any earlier stop PendingIntent that has the same request
        // code.
        PendingIntent pendingIntentStop = PendingIntent.getService(this, Integer.parseInt(channelID), intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Notification channels exist only from API 26; the channel is created once and reused on
        // later starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notifManager == null) {
                notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }
            NotificationChannel mChannel = notifManager.getNotificationChannel(channelID);
            if (mChannel == null) {
                mChannel = new NotificationChannel(channelID, "advancedGenService", NotificationManager.IMPORTANCE_LOW);
                // The channel is silent, with no vibration, lights or badge, so the ongoing
                // notification does not interrupt the audio.
                mChannel.setSound(null, null);
                mChannel.setDescription("advancedGenService");
                mChannel.enableVibration(false);
                mChannel.setShowBadge(false);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                mChannel.enableLights(false);
                notifManager.createNotificationChannel(mChannel);
            }
        }

        NotificationCompat.Action stopAction = new
                NotificationCompat.Action.Builder(android.R.drawable.ic_media_pause, "Stop Binaurals", pendingIntentStop).build();

        Notification notification = new NotificationCompat.Builder(this, channelID)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setContentTitle("Relaxing Soundscapes")
                        .setContentText(getString(R.string.advanced_service_running))
    					.setLargeIcon(largeNotificationIcon)
                        .setSmallIcon(android.R.drawable.ic_media_play)
                        .setWhen(System.currentTimeMillis())
                        .setContentIntent(contentIntent)
                        .addAction(stopAction)
						.setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_LOW)
                        .build();

        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);

        // A partial wake lock keeps the CPU running with the screen off so the tone threads keep
        // writing; it is held with no timeout until onDestroy releases it.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "brainwaver:wakelock");
        if (wakeLock != null && !wakeLock.isHeld()) {
            Log.e("Lava Service", "wakeLock.acquire();");
            wakeLock.acquire();
        }

        // Promotes the service to the foreground with the notification built above, using the same
        // integer ID as the channel.
        startForeground(Integer.parseInt(channelID), notification);
    }

    /**
     * Reads the static flag, so callers need not bind to find out whether a session is active.
     */
    public static boolean isAdvancedServiceRunning(){
        boolean isAdvancedServiceRunning = false;
        try {
            isAdvancedServiceRunning = advancedServiceRunning;
        }
        catch (Exception e) {
            Log.w("ExceptionLavaisRunning", e);
        }
        return isAdvancedServiceRunning;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            advancedServiceRunning = false;
        } catch (Exception e) {
            Log.w("audioTrack1", "Already Stopped" + e);
        }
        try {
            stopAudio();
        } catch (Exception e) {
            Log.w("audioTrack1", "Already Stopped" + e);
        }
        try{ wakeLock.release(); } catch(Exception e) {


            Log.w("durationLeft.cancel();", e);

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        advancedServiceRunning = true;

        // Stop request, as sent by the notification's Stop action: end playback, drop the
        // foreground notification, stop the service.
        if (intent.getStringExtra("beatsDuration").equals("-1")) {
            advancedServiceRunning = false;
                try {
                    stopAudio();
                } catch (Exception e) {
                    Log.w("audioTrack1", "Already Stopped" + e);
                }
                try {
                    stopForeground(true);
                } catch (Exception e) {
                    Log.w("audioTrack1", "Already Stopped" + e);
                }
                try {
                    stopSelf();
                } catch (Exception e) {
                    Log.w("audioTrack1", "Already Stopped" + e);
                }
            return mStartMode;
        }

        // Stops a session that is already playing, so its timers are cancelled and its threads
        // joined before this start replaces those fields.
        try {
            stopAudio();
        } catch (Exception e) {
            Log.w("audioTrack1", "Already Stopped" + e);
        }

        boolean inputsCorrect = true;

        try{

            // A missing extra or a non-numeric string throws here, which leads to the toast below.
            // Example: toneFreq 200, BPS1 10 and BPS2 4 give start tones 195/205 and end tones
            // 198/202.
            centerTone = Double.parseDouble(intent.getStringExtra("toneFreq"));
            BPS1 = Double.parseDouble(intent.getStringExtra("BPS1"));
            BPS2 = Double.parseDouble(intent.getStringExtra("BPS2"));
            freqOfToneLeftStart = (centerTone - BPS1 / 2.0d);
            freqOfToneRightStart = (centerTone + BPS1 / 2.0d);
            freqOfToneLeftEnd = (centerTone - BPS2 / 2.0d);
            freqOfToneRightEnd = (centerTone + BPS2 / 2.0d);

        } catch (Exception e) {

            // Toasts must be shown on the main thread, so the message is posted through a
            // main-looper Handler.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "Please enter a positive integer for Tone. Maximum of 2 decimal places for BPS.", Toast.LENGTH_SHORT).show();
                }
            });

            // inputsCorrect false blocks playback further down; the duration check below still
            // runs, but it cannot set inputsCorrect back to true.
            inputsCorrect = false;
            advancedServiceRunning = false;
            stopForeground(true);
            stopSelf();
        }

        try{

            // Both extras are whole minutes. Total duration must exceed the hold time because the
            // ramp divides by their difference; for example, 10 and 10 are rejected here, while 30
            // and 10 pass.
            if (Integer.parseInt(intent.getStringExtra("beatsDuration")) <= Integer.parseInt(intent.getStringExtra("beatsDurationHold")))

                    {

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Please ensure Total Duration is longer than Ending BPS Time", Toast.LENGTH_SHORT).show();
                            }
                        });

                        inputsCorrect = false;

                        try {
                            stopAudio();
                        } catch (Exception e) {
                            Log.w("audioTrack1", "Already Stopped" + e);
                        }
                        try {
                            stopForeground(true);
                        } catch (Exception e) {
                            Log.w("audioTrack1", "Already Stopped" + e);
                        }
                        try {
                            stopSelf();
                        } catch (Exception e) {
                            Log.w("audioTrack1", "Already Stopped" + e);
                        }
                    }

        } catch (Exception e) {

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "Please ensure Total Duration is longer than Ending BPS Time", Toast.LENGTH_SHORT).show();
                }
            });

            inputsCorrect = false;

            try {
                stopAudio();
            } catch (Exception e1) {
                Log.w("audioTrack1", "Already Stopped" + e);
            }
            try {
                stopForeground(true);
            } catch (Exception e1) {
                Log.w("audioTrack1", "Already Stopped" + e);
            }
            try {
                stopSelf();
            } catch (Exception e1) {
                Log.w("audioTrack1", "Already Stopped" + e);
            }

        }

        // Playback starts only if both the frequency parse and the duration check passed.
        if (inputsCorrect) {

// durationLeftCDT starts - tracks the remaining time

            try{

                // Minutes become milliseconds in int arithmetic, so a duration above 35,791
                // minutes overflows. The timer ticks every 200 ms.
                durationLeftCDT = new CountDownTimer(Integer.parseInt(intent.getStringExtra("beatsDuration")) * 1000 * 60, 200) {
                    @Override
                    public void onTick(long durationLeft) {

                        // remainedSecs rounds up and remainedSecsRoundedDown truncates. For example, 59,800
                        // ms left gives 60 and 59. The UI reads the first; the frequency ramp uses
                        // the second.
                        remainedSecs = (1 + durationLeft / 1000);
                        remainedSecsRoundedDown = (durationLeft / 1000);
                        remainedSecsForFadeout = (durationLeft / 1000.0f);

                    }

// handles finish
                    @Override
                    public void onFinish() {
                        remainedSecs = 0;
                        remainedSecsRoundedDown = 0;
                        remainedSecsForFadeout = 0.0f;

                        try {
                            stopAudio();
                        } catch (Exception e) {
                            Log.w("Exception", e);
                        }
                        try{ stopForeground(true); } catch(Exception e) {
                            Log.w("Exception", e); }
                        try{ stopSelf(); } catch(Exception e) {
                            Log.w("Exception", e); }


                    }
                }.start();
            } catch (Exception e) {
                Log.w("durationLeftCDT;", e);
            }// durationLeftCDT ends
            // Fade scales start at the requested volumes. remainedSecsForFadeout is preset to the
            // full duration in seconds because the first tick runs later on the main looper, and
            // until then the field may still be 0, which would mute the tones at once.
            volumeTrackingForFadeout = intent.getIntExtra("seekbarProgress", 50);
            remainedSecsForFadeout = (Integer.parseInt(intent.getStringExtra("beatsDuration")) * 60L);
            bGTrackingForFadeout = intent.getIntExtra("seekbarBGProgress", 50);

            // The volume extras default to 50 when absent; returnChecked defaults to a one-way
            // ramp.
            playSound(intent.getStringExtra("backgroundAudio"), intent.getIntExtra("seekbarProgress", 50), intent.getBooleanExtra("returnChecked", false), intent.getStringExtra("beatsDuration"), intent.getStringExtra("beatsDurationHold"), intent.getIntExtra("seekbarBGProgress", 50));
        }

        return mStartMode;
    }

    @Override
    public IBinder onBind(Intent intent) { return mBinder; }

    /**
     * Gives in-process clients direct access to this service instance so they can call the getters
     * and setters below.
     */
    public class LocalBinder extends Binder {
        AdvancedGeneratorService getService() {
            return AdvancedGeneratorService.this;
        }
    }

    /**
     * Rounded-up seconds left, as written by durationLeftCDT; 0 after the timer finishes.
     */
    public long getRemainedSecs() { return remainedSecs; }

    /**
     * Current left and right frequencies, which change on each ramp tick.
     */
    public double getFreqToneLeft() { return freqOfToneLeft; }

    public double getFreqToneRight() { return freqOfToneRight; }

    public double getFreqToneLeftStart() { return freqOfToneLeftStart; }

    public double getFreqToneRightStart() { return freqOfToneRightStart; }

    /**
     * Both tracks are created inside the tone threads, so this needs a session to be playing. The
     * 0 to 100 value becomes a 0.0 to 1.0 gain, each track keeps its own side, and the new value
     * becomes the starting level of any fade-out.
     */
    public void setBinauralVolume(int newVal) {
        audioTrackLeft.setStereoVolume(newVal / 100.0f, 0.0f);
        audioTrackRight.setStereoVolume(0.0f, newVal / 100.0f);
        volumeTrackingForFadeout = newVal;
    }

    /**
     * Sets the background loop volume and records it as the level the background fade-out starts
     * from.
     */
    public void setBGVolume(int newVal) {
        LoopMediaPlayer.setVolume(newVal);
        bGTrackingForFadeout = newVal;
    }

    /**
     * Recomputes all four ramp endpoints around the new center; the played frequencies follow on
     * the next ramp tick, within about 200 ms.
     */
    public void setFreq(double newVal) {
        centerTone = newVal;
        freqOfToneLeftStart = (centerTone - BPS1 / 2.0d);
        freqOfToneRightStart = (centerTone + BPS1 / 2.0d);
        freqOfToneLeftEnd = (centerTone - BPS2 / 2.0d);
        freqOfToneRightEnd = (centerTone + BPS2 / 2.0d);
    }

    /**
     * Same recomputation with a new starting BPS; the end frequencies are rebuilt from the
     * unchanged BPS2.
     */
    public void setStartingBPS(double newVal) {
        BPS1 = newVal;
        freqOfToneLeftStart = (centerTone - BPS1 / 2.0d);
        freqOfToneRightStart = (centerTone + BPS1 / 2.0d);
        freqOfToneLeftEnd = (centerTone - BPS2 / 2.0d);
        freqOfToneRightEnd = (centerTone + BPS2 / 2.0d);
    }

    /**
     * Same recomputation with a new ending BPS; the start frequencies are rebuilt from the
     * unchanged BPS1.
     */
    public void setEndingBPS(double newVal) {
        BPS2 = newVal;
        freqOfToneLeftStart = (centerTone - BPS1 / 2.0d);
        freqOfToneRightStart = (centerTone + BPS1 / 2.0d);
        freqOfToneLeftEnd = (centerTone - BPS2 / 2.0d);
        freqOfToneRightEnd = (centerTone + BPS2 / 2.0d);
    }

    /**
     * The ramp timer reads this field on every tick, so changing it mid-session switches the ramp
     * shape at once.
     */
    public void setReturnBoolean(boolean newVal) { returnBPSBoolean = newVal; }


    /**
     * Order matters: clearing the loop flag lets both tone loops exit after their current write,
     * muting avoids a tail of sound, and cancelling the timers stops frequency and time updates.
     * Each field starts null, so on a first call the null accesses throw and are caught and
     * logged.
     */
    private void stopAudio() {


        try {
            isRunningAdvanced = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try{ audioTrackLeft.setVolume(0); }
        catch (Exception e) {
            Log.w("audioTrack2", "Already Stopped" + e);
        }
        try{ audioTrackRight.setVolume(0); }
        catch (Exception e) {
            Log.w("audioTrack2", "Already Stopped" + e);
        }


        try{ durationLeftCDT.cancel(); } catch (Exception e) {
            e.printStackTrace(); }


        try{ toneRampCDT.cancel(); } catch (Exception e) {
            e.printStackTrace(); }
        try {
            // Blocks the caller, normally the main thread, until the right tone loop finishes its
            // current buffer and has stopped and released its track.
            rightToneThread.join();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            rightToneThread = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            leftToneThread.join();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            leftToneThread = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The background thread only runs playSoundRun, so this join waits for the loop's
            // creation to finish before it is stopped below.
            backgroundAudioThread.join();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            backgroundAudioThread = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stops the background loop after its starter thread is finished, so a loop that is still
        // being created cannot outlive the stop.
        try{ LoopMediaPlayer.stop(); }
        catch (Exception e) {
            Log.w("audioTrack2", "Already Stopped" + e);
        }

    }

    /**
     * Stops any current loop, then maps the key to a raw resource and starts it at the given
     * volume. An unrecognised key, such as the "0" in the stop intent, leaves no background
     * playing.
     */
    void playSoundRun(String backgroundAudio, int seekbarBGProgress) {
        try {
            LoopMediaPlayer.stop();
            if (backgroundAudio.equals("ba_rain")) {
                LoopMediaPlayer
                        .create(this, R.raw.rain_background_mike_koenig_good, seekbarBGProgress);
            } else if (backgroundAudio.equals("ba_creek")) {
                LoopMediaPlayer
                        .create(this, R.raw.babblingbrook_soundbiblemonogood, seekbarBGProgress);
            } else if (backgroundAudio.equals("ba_river")) {
                LoopMediaPlayer
                        .create(this, R.raw.rivernoise_soundbiblecommonogood, seekbarBGProgress);
            } else if (backgroundAudio.equals("ba_fire")) {
                LoopMediaPlayer
                        .create(this, R.raw.fire_burning_jaba_good, seekbarBGProgress);
            } else if (backgroundAudio.equals("ba_wind")) {
                LoopMediaPlayer
                        .create(this, R.raw.wind_looped_bga_mark_diangelo, seekbarBGProgress);
            } else if (backgroundAudio.equals("ba_rainforest")) {
                LoopMediaPlayer
                        .create(this, R.raw.rainforest_ambience_glorysunz_soundbible, seekbarBGProgress);
            } else if (backgroundAudio.equals("ba_oceanwaves")) {
                LoopMediaPlayer
                        .create(this, R.raw.windy_beach_from_beach_soundscape_mike_koenig, seekbarBGProgress);
            } else if (backgroundAudio.equals("ba_warp")) {
                LoopMediaPlayer
                        .create(this, R.raw.tng_engine_1good, seekbarBGProgress);
            } else if (backgroundAudio.equals("ba_music_one")) {
                LoopMediaPlayer
                        .create(this, R.raw.galactic_council, seekbarBGProgress);
            } else if (backgroundAudio.equals("ba_music_two")) {
                LoopMediaPlayer
                        .create(this, R.raw.gravity_hum, seekbarBGProgress);
            } else if (backgroundAudio.equals("ba_music_three")) {
                LoopMediaPlayer
                        .create(this, R.raw.interstellar, seekbarBGProgress);
            } else if (backgroundAudio.equals("ba_music_four")) {
                LoopMediaPlayer
                        .create(this, R.raw.deep_cavern, seekbarBGProgress);
            } else if (backgroundAudio.equals("ba_music_five")) {
                LoopMediaPlayer
                        .create(this, R.raw.ice_planet, seekbarBGProgress);
            } else if (backgroundAudio.equals("ba_music_six")) {
                LoopMediaPlayer
                        .create(this, R.raw.delta_swell, seekbarBGProgress);
            } else if (backgroundAudio.equals("ba_music_seven")) {
                LoopMediaPlayer
                        .create(this, R.raw.binary_orbit, seekbarBGProgress);
            } else if (backgroundAudio.equals("ba_addon_1")) {
                LoopMediaPlayer
                        .create(this, R.raw.brainwaver_bg_addon_1, seekbarBGProgress);
            } else if (backgroundAudio.equals("ba_addon_2")) {
                LoopMediaPlayer
                        .create(this, R.raw.brainwaver_bg_addon_2, seekbarBGProgress);
            } else if (backgroundAudio.equals("ba_addon_3")) {
                LoopMediaPlayer
                        .create(this, R.raw.brainwaver_bg_addon_3, seekbarBGProgress);
            }
        }
        catch (Exception e) {
            Log.w("ExceptionWhiteNoise", e);
        }
    }


    void playSound(final String backgroundAudio, final int seekbarProgress, boolean returnBPSBoolean, final String duration, final String durationHold, final int seekbarBGProgress) {




        isRunningAdvanced = true;
        this.returnBPSBoolean = returnBPSBoolean;
        freqOfToneLeft = freqOfToneLeftStart;
        freqOfToneRight = freqOfToneRightStart;
        // Parsed into floats so that remainedSecsRoundedDown (a long) is promoted and the weight divisions
        // below are not integer divisions.
        final float durationMinutes = Integer.parseInt(duration);
        final float durationHoldMinutes = Integer.parseInt(durationHold);

// toneRampCDT starts - interpolates the tone frequencies between start and end

        toneRampCDT = new CountDownTimer(Integer.parseInt(duration) * 1000 * 60, 200) {
            @Override
            public void onTick(long durationLeft) {

                // Reads remainedSecsRoundedDown, which durationLeftCDT writes. Both timers tick every 200
                // ms on the main looper, so each tick uses the most recent whole-second count.
                if (!AdvancedGeneratorService.this.returnBPSBoolean) {

                    // One-way ramp over the part of the session before the hold. For example, with
                    // a duration of 30 and a hold of 10 the ramp spans 1200 s; with 1500 s left
                    // the start weight is (1500-600)/1200 = 0.75, so a left tone going from 195 to
                    // 198 plays 195.75. Once 600 s or less remain, the end values are held.
                    if (remainedSecsRoundedDown > durationHoldMinutes * 60) {






                        freqOfToneLeft =
                                ((((remainedSecsRoundedDown - durationHoldMinutes * 60)) / ((durationMinutes - durationHoldMinutes) * 60)) * freqOfToneLeftStart)+((((durationMinutes - durationHoldMinutes) * 60) - (remainedSecsRoundedDown - durationHoldMinutes * 60)) / ((durationMinutes - durationHoldMinutes) * 60)) * freqOfToneLeftEnd;
                        freqOfToneRight =
                                ((((remainedSecsRoundedDown - durationHoldMinutes * 60)) / ((durationMinutes - durationHoldMinutes) * 60)) * freqOfToneRightStart)+((((durationMinutes - durationHoldMinutes) * 60) - (remainedSecsRoundedDown - durationHoldMinutes * 60)) / ((durationMinutes - durationHoldMinutes) * 60)) * freqOfToneRightEnd;

                        Log.w("freqOfToneLeft", Double.toString(freqOfToneLeft));
                        Log.w("freqOfToneRight", Double.toString(freqOfToneRight));

                    } else {

                        freqOfToneLeft =  freqOfToneLeftEnd;
                        freqOfToneRight =  freqOfToneRightEnd;


                    }

                } else {

                    // Return ramp with a midpoint M = (D-H)/2 + H in seconds. For D=30 and H=10, M
                    // is 1200: from 1800 down to 1200 s left the tones move from start to end, and
                    // with 1500 s left the start weight is (1500-1200)/600 = 0.5.
                    if (remainedSecsRoundedDown > ((durationMinutes * 60 - durationHoldMinutes * 60) / 2 + durationHoldMinutes * 60)) {

                        freqOfToneLeft =
                                ((((remainedSecsRoundedDown - ((durationMinutes * 60 - durationHoldMinutes * 60) / 2 + durationHoldMinutes * 60))) / (durationMinutes * 60 - ((durationMinutes * 60 - durationHoldMinutes * 60) / 2 + durationHoldMinutes * 60))) * freqOfToneLeftStart)
                                        +(((durationMinutes * 60 - ((durationMinutes * 60 - durationHoldMinutes * 60) / 2 + durationHoldMinutes * 60) - (remainedSecsRoundedDown - ((durationMinutes * 60 - durationHoldMinutes * 60) / 2 + durationHoldMinutes * 60))) / (durationMinutes * 60 - ((durationMinutes * 60 - durationHoldMinutes * 60) / 2 + durationHoldMinutes * 60))) * freqOfToneLeftEnd);
                        freqOfToneRight =
                                ((((remainedSecsRoundedDown - ((durationMinutes * 60 - durationHoldMinutes * 60) / 2 + durationHoldMinutes * 60))) / (durationMinutes * 60 - ((durationMinutes * 60 - durationHoldMinutes * 60) / 2 + durationHoldMinutes * 60))) * freqOfToneRightStart)
                                        +(((durationMinutes * 60 - ((durationMinutes * 60 - durationHoldMinutes * 60) / 2 + durationHoldMinutes * 60) - (remainedSecsRoundedDown - ((durationMinutes * 60 - durationHoldMinutes * 60) / 2 + durationHoldMinutes * 60))) / (durationMinutes * 60 - ((durationMinutes * 60 - durationHoldMinutes * 60) / 2 + durationHoldMinutes * 60))) * freqOfToneRightEnd);

                        Log.w("freqOfToneLeft", Double.toString(freqOfToneLeft));
                        Log.w("freqOfToneRight", Double.toString(freqOfToneRight));

                    } else if (remainedSecsRoundedDown < (durationMinutes * 60 - durationHoldMinutes * 60) / 2) {



                        freqOfToneLeft =
                                (((((durationMinutes * 60 - durationHoldMinutes * 60) / 2) - remainedSecsRoundedDown) / ((durationMinutes * 60 - durationHoldMinutes * 60) / 2)) * freqOfToneLeftStart) + ((remainedSecsRoundedDown / ((durationMinutes * 60 - durationHoldMinutes * 60) / 2)) * freqOfToneLeftEnd);
                        freqOfToneRight =
                                (((((durationMinutes * 60 - durationHoldMinutes * 60) / 2) - remainedSecsRoundedDown) / ((durationMinutes * 60 - durationHoldMinutes * 60) / 2)) * freqOfToneRightStart) + ((remainedSecsRoundedDown / ((durationMinutes * 60 - durationHoldMinutes * 60) / 2)) * freqOfToneRightEnd);

                        Log.w("freqOfToneLeft", Double.toString(freqOfToneLeft));
                        Log.w("freqOfToneRight", Double.toString(freqOfToneRight));

                    } else {

                        freqOfToneLeft = freqOfToneLeftEnd;
                        freqOfToneRight =  freqOfToneRightEnd;

                    }

                }
            }

            @Override
            public void onFinish() {

            }
        }.start();

// toneRampCDT ends

        backgroundAudioThread = new Thread(new Runnable() { // SoundFX
            public void run() {
                playSoundRun(backgroundAudio, seekbarBGProgress);
            }
        });
        // The background loop is started on its own thread, alongside the two tone threads.
        backgroundAudioThread.setPriority(Thread.MAX_PRIORITY);
        backgroundAudioThread.start();

// STEREO - Right
        rightToneThread = new Thread(new Runnable() {
            public void run() {
                // minSize is a byte count but sizes a short array, so each write sends the track
                // twice its minimum buffer; in stream mode write blocks until the data is
                // accepted, which paces the loop to the playback rate.
                int minSize = AudioTrack.getMinBufferSize(sr, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                audioTrackRight = new AudioTrack(AudioManager.STREAM_MUSIC, sr, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, minSize, AudioTrack.MODE_STREAM);
                // This track plays only in the right channel.
                audioTrackRight.setStereoVolume(0.0f, (seekbarProgress / 100.0f));

                short[] buffer = new short[minSize];
                double angle = 0;
                double angular_frequency;

                try {
                    audioTrackRight.play();
                } catch (Exception e) {
                    Log.w("exception", e);
                }
                while (isRunningAdvanced) {

                    for (int i = 0; i < buffer.length; i++) {

                        // The amplitude is 10000 out of 32767. The phase keeps accumulating across
                        // samples and buffers, so a frequency change from the ramp shifts pitch
                        // without a jump in the waveform.
                        buffer[i] = (short) (10000 * Math.sin(angle));
                        angular_frequency = 2 * Math.PI * freqOfToneRight / sr;  // phase increment per sample: 2π * F / Fs
                        angle = angle + angular_frequency;

                    }
                    audioTrackRight.write(buffer, 0, buffer.length);

                    // Linear fade over the last 45 s: a volume of 80 with 22.5 s left gives 40, or
                    // gain 0.4. Only this thread also fades the background loop; for example, a
                    // background volume of 50 with 9 s left gives 10.
                    if (remainedSecsForFadeout <= 45.0f) {
                        float newVolume = ((volumeTrackingForFadeout * remainedSecsForFadeout) / 45.0f);
                        LoopMediaPlayer
                                .setVolume((int) ((bGTrackingForFadeout / 100.0f) * 100.0f * remainedSecsForFadeout / 45.0f));
                        audioTrackRight.setStereoVolume(0.0f, (newVolume / 100.0f));
                    }

                }
                // The track is stopped and released only after the loop exits; stopAudio's join
                // waits for this.
                try {
                    audioTrackRight.stop();
                    audioTrackRight.release();
                } catch (Exception e) {
                    Log.w("exception", e);
                }
            }
        });

        // Both tone threads run at maximum priority so their writes keep up with playback.
        rightToneThread.setPriority(Thread.MAX_PRIORITY);
        rightToneThread.start();

// STEREO - Left
        leftToneThread = new Thread(new Runnable() {
            public void run() {
                int minSize = AudioTrack.getMinBufferSize(sr, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                audioTrackLeft = new AudioTrack(AudioManager.STREAM_MUSIC, sr, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, minSize, AudioTrack.MODE_STREAM);
                // This track plays only in the left channel, mirroring the right thread.
                audioTrackLeft.setStereoVolume((seekbarProgress / 100.0f), 0.0f);

                short[] buffer = new short[minSize];
                double angle = 0;
                double angular_frequency;

                try {
                    audioTrackLeft.play();
                } catch (Exception e) {
                    Log.w("exception", e);
                }
                while (isRunningAdvanced) {

                    for (int i = 0; i < buffer.length; i++) {

                        buffer[i] = (short) (10000 * Math.sin(angle));
                        angular_frequency = 2 * Math.PI * freqOfToneLeft / sr;  // phase increment per sample: 2π * F / Fs
                        angle = angle + angular_frequency;

                    }
                    audioTrackLeft.write(buffer, 0, buffer.length);

                    // Fades only the left track with the same 45 s linear formula; the background
                    // is faded by the right thread.
                    if (remainedSecsForFadeout <= 45.0f) {
                        float newVolume = ((volumeTrackingForFadeout * remainedSecsForFadeout) / 45.0f);
                        audioTrackLeft.setStereoVolume((newVolume / 100.0f), 0.0f);
                    }

                }
                // Stops and releases the left track after its loop ends, before stopAudio's join
                // on this thread returns.
                try {
                    audioTrackLeft.stop();
                    audioTrackLeft.release();
                } catch (Exception e) {
                    Log.w("exception", e);
                }
            }
        });

        leftToneThread.setPriority(Thread.MAX_PRIORITY);
        leftToneThread.start();



    }
}
