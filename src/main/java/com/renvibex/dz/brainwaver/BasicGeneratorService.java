/*
 * Plays a binaural beat as a foreground service: two sine tones, one panned fully left and one
 * fully right, whose frequencies differ by the BPS value, with an optional looping background
 * sound handled by LoopMediaPlayer. onStartCommand either stops everything, when the intent
 * carries the notification's stop marker, or tears down any previous playback, starts a session
 * CountDownTimer and calls playSound. playSound starts two tone threads that read the volatile
 * frequency, volume and remaining-time fields on every buffer, plus one thread that starts the
 * background loop. Those fields are shared with bound clients, which reach the instance through
 * LocalBinder and call setFreq, setBPS and the volume setters while playback runs. In the last 45
 * seconds of a session the tone threads scale the volumes down linearly, and the timer's onFinish
 * stops the audio and the service.
 */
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

public class BasicGeneratorService extends Service {
    /**
     * Static so other classes can check it without binding; set on every start command, cleared on
     * the stop intent and in onDestroy.
     */
    private static boolean basicServiceRunning;
    /**
     * Recreated by each playSound call; stopAudio joins and then nulls all three.
     */
    private Thread rightToneThread, leftToneThread, backgroundAudioThread;
    /**
     * Returned from every onStartCommand path, so after the system kills the service it is
     * restarted with the last delivered intent.
     */
    private int mStartMode = START_REDELIVER_INTENT;  //Defines the Behavior if Kill by OS
    /**
     * Sample rate in Hz, used both to create the tracks and to compute the per-sample phase step.
     */
    private int sr = 44100;
    /**
     * Volatile so the tone loops see the false written by stopAudio; playSound must set it back to
     * true before starting new threads.
     */
    private volatile boolean isRunning = true;
    /**
     * Each track is created inside its own tone thread, so these stay null, or point at an older
     * track, until that thread has run.
     */
    private AudioTrack audioTrackLeft, audioTrackRight;
    private CountDownTimer durationLeftCDT;
    /**
     * remainedSecs rounds up for display, e.g. 59,700 ms left gives 59 + 1 = 60;
     * remainedSecsForFadeout keeps the fraction and drives the fadeout.
     */
    private long remainedSecs;
    private float remainedSecsForFadeout;
    private PowerManager.WakeLock wakeLock;
    private NotificationManager notifManager;
    /**
     * Volatile because the main thread writes them and the tone threads read them per sample; left
     * = center - BPS/2 and right = center + BPS/2, e.g. tone 200 and BPS 10 give 195 Hz and 205
     * Hz, a 10 Hz difference.
     */
    private volatile double centerTone=0, freqOfToneLeft = 126, freqOfToneRight = 128, currentBPS = 1;
    /**
     * Also parsed to an int for the PendingIntent request codes and the foreground notification
     * id.
     */
    private String channelID = "998";

    /**
     * Single binder returned to every client from onBind.
     */
    private final IBinder mBinder = new LocalBinder();
    /**
     * Last binaural volume on the 0 to 100 scale, the starting level that the fadeout scales down.
     */
    private int volumeTrackingForFadeout=50;
    /**
     * Same as above for the background sound volume.
     */
    private int bGTrackingForFadeout=50;

    public BasicGeneratorService() {
    }

    //SERVICE LIFE CYCLE METHODS

    @Override
    public void onCreate() {
        //NOTIFICATION
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher, null);

        // Tapping the notification opens MainActivity with "generator" set to "basic".
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.putExtra("generator", "basic");
        // FLAG_UPDATE_CURRENT keeps any existing matching PendingIntent but replaces its extras
        // with these.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, Integer.parseInt(channelID), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        //NOTIFICATION BUTTON
        Intent intentStop = new Intent(this, BasicGeneratorService.class);
        // "-1" is the stop marker that onStartCommand checks first; that path returns before any
        // of the other extras below are read.
        intentStop.putExtra("beatsDuration", "-1");
        intentStop.putExtra("beatsDurationHold", "0");
        intentStop.putExtra("toneFreq", "0");
        intentStop.putExtra("BPS1", "0");
        intentStop.putExtra("BPS2", "0");
        intentStop.putExtra("backgroundAudio", "0");
        intentStop.putExtra("seekbarProgress", 0);
        intentStop.putExtra("seekbarBGProgress", 0);
        intentStop.putExtra("returnChecked", false);
        // FLAG_CANCEL_CURRENT drops any existing matching PendingIntent before creating this one.
        PendingIntent pendingIntentStop = PendingIntent.getService(this, Integer.parseInt(channelID), intentStop, PendingIntent.FLAG_CANCEL_CURRENT);
        //NOTIFICATION CHANNEL
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notifManager == null) {
                notifManager = (NotificationManager) this.getSystemService
                        (Context.NOTIFICATION_SERVICE);
            }
            // The channel is created only if absent, so later onCreate calls reuse the existing
            // one and its settings.
            NotificationChannel notificationChannel = notifManager.getNotificationChannel(channelID);
            if (notificationChannel == null) {
                // Low importance with sound, vibration, lights and badge disabled, so the ongoing
                // notification stays silent.
                int importance = NotificationManager.IMPORTANCE_LOW; //Set the importance level
                notificationChannel = new NotificationChannel(channelID, "basicGenService", importance);
                notificationChannel.setSound(null, null);
                notificationChannel.setDescription("basicGenService");
                notificationChannel.enableVibration(false);
                notificationChannel.setShowBadge(false);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationChannel.enableLights(false);
                notifManager.createNotificationChannel(notificationChannel);
            }
        }
        // Set Notification Text
        NotificationCompat.Action stopAction = new NotificationCompat.Action.Builder(android.R.drawable.ic_media_pause, "Stop Binaurals", pendingIntentStop).build();
        Notification notification = new NotificationCompat.Builder(this, channelID)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentTitle("Relaxing Soundscapes")
                .setContentText(getString(R.string.basic_service_running))
                .setLargeIcon(bm)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .addAction(stopAction)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
        // A partial wake lock keeps the CPU running so the tone threads keep writing while the
        // screen is off.
        PowerManager mgr = (PowerManager) this.getSystemService(POWER_SERVICE);
        wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "brainwaver:mywakelock");
        // Acquired without a timeout, so it stays held until onDestroy releases it.
        if (wakeLock != null && !wakeLock.isHeld()) {
            Log.e("Lava Service", "wakeLock.acquire();");
            wakeLock.acquire();
        }
        // Uses the same numeric id as the channel string, so each start replaces a single
        // notification.
        startForeground(Integer.parseInt(channelID), notification);

    }
    public static boolean isBasicServiceRunning() {
        try {
            return basicServiceRunning;
        } catch (Exception e){
            Log.w("ExceptionLavaisRunning",e);
            return false;
        }
    }

    @Override
    public void onDestroy() {
        // use this method to clean up any resources
        super.onDestroy();
        // Each cleanup step has its own try block, so a failure in one does not skip the later
        // ones.
        try {
            basicServiceRunning = false;
        } catch (Exception e){
            Log.w("stopbasicserv","Already Stopped" +e);
        }
        try {
            stopAudio();
        } catch (Exception e){
            Log.w("audioTrack1","Already Stopped" +e);
        }
        try {
            // Release throws if the lock is not held; that case is caught and logged.
            wakeLock.release();
        } catch (Exception e){
            Log.w("durationLeft.cancel();",e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set before the stop check, so the stop path below has to clear it again.
        basicServiceRunning = true;
        // Cleared when the tone or BPS extras fail to parse, which skips playSound.
        int startSequence = 1;
        // IF STOP PRESSED (SPECIFIC INTENT FROM NOTIFICATION)
        if ((intent.getStringExtra("beatsDuration")).equals("-1")) {
            basicServiceRunning = false;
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
        } else {
            // A new start first tears down the previous playback, so only one set of tone threads
            // writes at a time; stopAudio blocks here until those threads finish their current
            // buffer.
            try {
                stopAudio();
            } catch (Exception e) {
                Log.w("audioTrack1", "Already Stopped" + e);
            }
        }
        // DURATION OF SESSION UPDATED
        try {
        // Minutes become milliseconds with ticks every 300 ms, e.g. "20" gives 1,200,000 ms; the
        // product is computed in int, so values above 35,791 minutes wrap around.
        durationLeftCDT = new CountDownTimer(Integer.parseInt(intent.getStringExtra("beatsDuration")) * 1000 * 60, 300) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, then +1 rounds up.
                remainedSecs = ((millisUntilFinished / 1000) + 1);
                remainedSecsForFadeout = millisUntilFinished/1000.0f;
            }
            @Override
            public void onFinish() {
                // Zeroing the fade counter drives the fade gain to 0 before the audio is stopped.
                remainedSecs = 0;
                remainedSecsForFadeout =0.0f;
                try {
                    stopAudio();
                } catch (Exception e){
                Log.w("Exception",e);
                }
                try {
                    stopForeground(true);
                } catch (Exception e) {
                    Log.w("Exception", e);
                }
                try {
                    stopSelf();
                } catch (Exception e) {
                    Log.w("Exception", e);
                }
            }

        };
            durationLeftCDT.start();
        } catch (Exception e) {
            Log.w("durationLeftCDT;",e);
        }
        try {
            // Any missing or non-numeric extra throws here, and the catch shows a message instead
            // of starting playback.
            currentBPS = Double.parseDouble(intent.getStringExtra("BPS"));
            centerTone = Double.parseDouble(intent.getStringExtra("toneFreq"));
            freqOfToneLeft = Double.parseDouble(intent.getStringExtra("toneFreq")) - (Double.parseDouble(intent.getStringExtra("BPS")) / 2.0);
            freqOfToneRight = Double.parseDouble(intent.getStringExtra("toneFreq")) + (Double.parseDouble(intent.getStringExtra("BPS")) / 2.0);
        } catch (Exception e ) {
            // The Toast is posted to the main looper because Toast needs a Looper thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "Please enter a positive integer for Tone. Maximum of 2 decimal places for BPS.", Toast.LENGTH_SHORT).show();
                }
            });
            startSequence = 0;
        }
        if (startSequence!= 0) {
            // Stored so that any fade starts from the volumes chosen for this session.
            volumeTrackingForFadeout = intent.getIntExtra("seekbarProgress", 50);
            // Reset to the full length before the threads start, because a previous session may
            // have left it at or below 45, which would start the fade at once; e.g. "20" gives
            // 1200 s until the timer's first tick.
            remainedSecsForFadeout = Integer.parseInt(intent.getStringExtra("beatsDuration")) * 60L;
            bGTrackingForFadeout = intent.getIntExtra("seekbarBGProgress", 50);
            playSound(intent.getStringExtra("backgroundAudio"), intent.getIntExtra("seekbarProgress", 50), intent.getIntExtra("seekbarBGProgress", 50));
        }

        return mStartMode;
    }
    @Override
    public IBinder onBind(Intent intent) {
        /// TO RETURN THE COMMUNICATION CHANNEL TO THE SERVICE.
        return mBinder;
    }

    /**
     * Value from the last timer tick, so it can lag by up to the 300 ms tick interval.
     */
    public long getRemainedSecs() {
        return remainedSecs;
    }
    /**
     * Maps 0 to 100 onto gain 0.0 to 1.0; each mono track feeds only its own side, so the opposite
     * side's gain stays 0.
     */
    public void setBinauralVolume(int volume){
        try {
            audioTrackLeft.setStereoVolume(volume / 100.0f, 0.0f);
            } catch (Exception e){
            Log.w("Exception",e);
        }
        try {
            audioTrackRight.setStereoVolume(0.0f, volume / 100.0f);
            } catch (Exception e){
            Log.w("Exception",e);
        }
        try {
            // Stored so that a fade in progress continues from the new level.
            volumeTrackingForFadeout=volume;
            } catch (Exception e){
            Log.w("Exception",e);
        }

    }
    /**
     * The new level is stored so the background fade scales from it.
     */
    public void setBGVolume(int volume){
        LoopMediaPlayer.setVolume(volume);
            bGTrackingForFadeout=volume;

    }
    /**
     * Changing only the fields is enough, because the tone threads read them for every sample;
     * since the phase accumulates, the pitch changes without a jump in the waveform.
     */
    public void setBPS (double BPS){
        currentBPS = BPS;
        freqOfToneLeft = centerTone - (currentBPS/2.0);
        freqOfToneRight =  centerTone + (currentBPS/2.0);
    }
    /**
     * Keeps the current BPS and moves both tones around the new center.
     */
    public void setFreq (double freq){
        centerTone = freq;
        freqOfToneLeft = freq - (currentBPS/2.0);
        freqOfToneRight =  freq + (currentBPS/2.0);
    }
    /**
     * Clears the run flag first so the loops exit, silences the tracks, stops the background loop,
     * cancels the timer, then waits for the threads; every step has its own try block because
     * these fields are null before the first playSound.
     */
    private void stopAudio() {
        try {
            isRunning = false; //To stop threads
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Zero volume silences audio already queued in the track before its thread reaches
            // stop.
            audioTrackLeft.setVolume(0.0f); //To stop music instantly
        } catch (Exception e) {
            Log.w("audioTrack2", "Already Stopped" + e);
        }
        try {
            audioTrackRight.setVolume(0.0f); //To stop music instantly
        } catch (Exception e) {
            Log.w("audioTrack2", "Already Stopped" + e);
        }
        try {
            LoopMediaPlayer.stop(); //To stop music instantly
        } catch (Exception e) {
            Log.w("audioTrack2", "Already Stopped" + e);
        }
        try {
            // Cancelling matters because an old timer's onFinish would otherwise stop the service
            // during the next session.
            durationLeftCDT.cancel(); //To stop the session timer
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Join returns once the loop has finished its current blocking write, then stopped and
            // released its track.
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
            // This thread only starts the background loop, so the join returns soon after
            // playSound.
            backgroundAudioThread.join();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            backgroundAudioThread = null;
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Maps the background key to a raw resource; an unknown key, such as the stop intent's "0",
     * leaves the background silent because the old loop is already stopped.
     */
    void playSoundRun(String backgroundAudio, int seekbarBGProgress) {
        try {
            // Stopping first ensures only one background loop plays at a time.
            LoopMediaPlayer.stop();
            if (backgroundAudio.equals("ba_rain")) {
                LoopMediaPlayer.create(this, R.raw.rain_background_mike_koenig_good, seekbarBGProgress); // good
            } else if (backgroundAudio.equals("ba_creek")) {
                LoopMediaPlayer.create(this, R.raw.babblingbrook_soundbiblemonogood, seekbarBGProgress); //good
            } else if (backgroundAudio.equals("ba_river")) {
                LoopMediaPlayer.create(this, R.raw.rivernoise_soundbiblecommonogood, seekbarBGProgress);
            } else if (backgroundAudio.equals("ba_fire")) {
                LoopMediaPlayer.create(this, R.raw.fire_burning_jaba_good, seekbarBGProgress);
            } else if (backgroundAudio.equals("ba_wind")) {
                LoopMediaPlayer.create(this, R.raw.wind_looped_bga_mark_diangelo, seekbarBGProgress);
            } else if (backgroundAudio.equals("ba_rainforest")) {
                LoopMediaPlayer.create(this, R.raw.rainforest_ambience_glorysunz_soundbible, seekbarBGProgress);
            } else if (backgroundAudio.equals("ba_oceanwaves")) {
                LoopMediaPlayer.create(this, R.raw.windy_beach_from_beach_soundscape_mike_koenig, seekbarBGProgress);
            } else if (backgroundAudio.equals("ba_warp")) {
                LoopMediaPlayer.create(this, R.raw.tng_engine_1good, seekbarBGProgress);
            } else if (backgroundAudio.equals("ba_music_one")) {
                LoopMediaPlayer.create(this, R.raw.galactic_council, seekbarBGProgress);
            } else if (backgroundAudio.equals("ba_music_two")) {
                LoopMediaPlayer.create(this, R.raw.gravity_hum, seekbarBGProgress);
            } else if (backgroundAudio.equals("ba_music_three")) {
                LoopMediaPlayer.create(this, R.raw.interstellar, seekbarBGProgress);
            } else if (backgroundAudio.equals("ba_music_four")) {
                LoopMediaPlayer.create(this, R.raw.deep_cavern, seekbarBGProgress);
            } else if (backgroundAudio.equals("ba_music_five")) {
                LoopMediaPlayer.create(this, R.raw.ice_planet, seekbarBGProgress);
            } else if (backgroundAudio.equals("ba_music_six")) {
                LoopMediaPlayer.create(this, R.raw.delta_swell, seekbarBGProgress);
            } else if (backgroundAudio.equals("ba_music_seven")) {
                LoopMediaPlayer.create(this, R.raw.binary_orbit, seekbarBGProgress);
            }else if (backgroundAudio.equals("ba_addon_1")) {
                LoopMediaPlayer.create(this, R.raw.brainwaver_bg_addon_1, seekbarBGProgress);
            }else if (backgroundAudio.equals("ba_addon_2")) {
                LoopMediaPlayer.create(this, R.raw.brainwaver_bg_addon_2, seekbarBGProgress);
            }else if (backgroundAudio.equals("ba_addon_3")) {
                LoopMediaPlayer.create(this, R.raw.brainwaver_bg_addon_3, seekbarBGProgress);
            }
            } catch (Exception e){
            Log.w("ExceptionWhiteNoise",e);
        }
    }
    void playSound(final String backgroundAudio, final int seekbarProgress, final int seekbarBGProgress) {
        // Must be true before the threads start, or their loops exit at once.
        isRunning = true; //Turns on thread to play infinite sound
        rightToneThread = new Thread(new Runnable() {
            public void run() {
                // The minimum size comes back in bytes but is used here as a count of 16-bit
                // samples.
                int bufSize = AudioTrack.getMinBufferSize(sr, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                audioTrackRight = new AudioTrack(AudioManager.STREAM_MUSIC, sr, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufSize, AudioTrack.MODE_STREAM); //Creates new Audiotrack to play sound
                // The mono track is panned hard right by giving the left channel zero gain.
                audioTrackRight.setStereoVolume(0.0f, seekbarProgress / 100.0f); //Most Left: 0.0f-1.0f : Most Right
                short[] buffer = new short[bufSize];
                double[] angle = new double[2];
                // 8·atan(1) equals 2π.
                final double twoPi = 8.*Math.atan(1.);
                float t = 0f;
                try {
                    audioTrackRight.play(); // Play AudioTrack
                } catch (Exception e) {
                    Log.w("exception", e);
                }
                while (isRunning) { //Holds thread open to play the sound in a loop until stopped
                    for (int i = 0; i < bufSize; i++) {
                        // An amplitude of 10000 out of the 16-bit maximum of 32767 gives about 30
                        // percent of full scale.
                        buffer[i] = (short) (10000 * Math.sin(angle[0])); //Each cycle, buffer[i] is the value of the current sine wave.
                        // The phase steps by 2π·f/sr per sample, e.g. 2π·128/44100 ≈ 0.0182 rad
                        // for a 128 Hz tone.
                        angle[0] += twoPi * freqOfToneRight / sr;
                    }
                    // In MODE_STREAM the write blocks until the samples are queued, which paces
                    // the loop to real time.
                    audioTrackRight.write(buffer, 0, buffer.length); // Write buffer into AUdiotrack, think AUdiotrack = Speaker, Buffer =  Sound being played at that moment,
                    // A linear fade over the last 45 s, e.g. volume 60 with 15 s left gives t =
                    // 60·15/45 = 20, a gain of 0.20.
                    if (remainedSecsForFadeout <= 45.0f){  // CONFIGURE TRACK FOR FADEOUT
                        t = (volumeTrackingForFadeout * remainedSecsForFadeout) / 45.0f;
                        // Only the right thread fades the background loop, e.g. a background
                        // volume of 80 with 15 s left gives 80·15/45 ≈ 26.
                        LoopMediaPlayer.setVolume((int) (((bGTrackingForFadeout/100.0f)*100.0f) * remainedSecsForFadeout/45.0f));
                        audioTrackRight.setStereoVolume(0.0f, t / 100.0f);
                    }
                }
                try {
                    // Runs after the loop ends; the field still refers to the released track.
                    audioTrackRight.stop(); //Stops the Sound to be played when sound stops
                    audioTrackRight.release();
                } catch (Exception e) {
                    Log.w("exception", e);
                }
            }
        });
        // Maximum priority helps the loop refill the track before it runs dry.
        rightToneThread.setPriority(Thread.MAX_PRIORITY);
        rightToneThread.start();

        leftToneThread = new Thread(new Runnable() {
            public void run() {
                int bufSize = AudioTrack.getMinBufferSize(sr, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                audioTrackLeft = new AudioTrack(AudioManager.STREAM_MUSIC, sr, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufSize, AudioTrack.MODE_STREAM); //Creates new Audiotrack to play sound
                audioTrackLeft.setStereoVolume(seekbarProgress / 100.0f, 0.0f); //Most Left: 0.0f-1.0f : Most Right
                short[] buffer = new short[bufSize];
                double[] angle = new double[2];
                final double twoPi = 8.*Math.atan(1.);
                float t = 0f;
                try {
                    audioTrackLeft.play(); // Play AudioTrack
                } catch (Exception e) {
                    Log.w("exception", e);
                }
                while (isRunning) { //Holds thread open to play the sound in a loop until stopped
                    for (int i = 0; i < bufSize; i++) {
                        buffer[i] = (short) (10000 * Math.sin(angle[0])); //Each cycle, buffer[i] is the value of the current sine wave.
                        angle[0] += twoPi * freqOfToneLeft / sr;
                    }
                    audioTrackLeft.write(buffer, 0, buffer.length); // Write buffer into AUdiotrack, think AUdiotrack = Speaker, Buffer =  Sound being played at that moment,
                    // Same fade as the right tone, but without the background volume, which the
                    // right thread handles.
                    if (remainedSecsForFadeout <= 45.0f){  // CONFIGURE TRACK FOR FADEOUT
                        t = (volumeTrackingForFadeout * remainedSecsForFadeout) / 45.0f;
                        audioTrackLeft.setStereoVolume(t / 100.0f, 0.0f); //Most Left: 0.0f-1.0f : Most Right
                    }
                }
                try {
                    audioTrackLeft.stop(); //Stops the Sound to be played when sound stops
                    audioTrackLeft.release();
                } catch (Exception e) {
                    Log.w("exception", e);
                }
            }
        });
        leftToneThread.setPriority(Thread.MAX_PRIORITY);
        leftToneThread.start();
        // The background loop is started off the main thread, so onStartCommand does not wait for
        // it.
        backgroundAudioThread=new Thread(new Runnable() {
            public void run() {
                playSoundRun(backgroundAudio, seekbarBGProgress);

            }
        });
        backgroundAudioThread.setPriority(Thread.MAX_PRIORITY);
        backgroundAudioThread.start();

    }
    /**
     * Bound clients in the same process call the service's methods directly through the returned
     * instance.
     */
    public class LocalBinder extends Binder {
        /** TO RETURN THE COMMUNICATION CHANNEL TO THE SERVICE **/
        BasicGeneratorService getService() {
            return BasicGeneratorService.this;
        }
    }
}
