/*
 * Drives the advanced binaural-beat screen. It restores the last-used tone, start and end beats
 * per second, two durations, two volumes, a return toggle and a background sound from the
 * saved_settings_advanced prefs. When Start is pressed it checks and re-saves those values, then
 * restarts AdvancedGeneratorService with them as intent extras. While the service runs, the
 * fragment binds to it: the sliders push live changes through the bound reference, and a countdown
 * created in onServiceConnected shows the time left and the current beat rate. One long-lived
 * editor, beatsSPEditor, collects writes from several listeners, so any commit or apply on it
 * flushes everything staged there. Forty preset slots, each its own prefs file, can be loaded into
 * the widgets or saved from them, and purchase flags in the ads prefs decide whether the premium
 * callback, banner and interstitial appear.
 */
package com.renvibex.dz.brainwaver;

import android.app.Dialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BinauralGeneratorFragment extends Fragment {

    /**
     * Display names for the background-sound spinner, filled by setUpBGAudioNamesStringList.
     * Position n here must name the same sound as tag n in getBGAudioNameForService,
     * changeBGSound, getSelectedSpinnerAudioTag and setSpinnerToCorrectElement, because all four
     * map by index.
     */
    private List<String> backgroundAudioNamesList;

    private Spinner spinner;
    /**
     * Carrier tone text. It is checked and saved under "tone" only when Start is pressed, but the
     * frequency slider also overwrites it with one of its fixed steps.
     */
    private EditText toneFreqET;
    /**
     * Starting beats per second. updateStartingBPSSeekbar reads this text to size the start
     * slider, and that slider writes its value back here as progress / 10.
     */
    private EditText beatsPerSecondET;
    /**
     * Ending beats per second, paired with mEndingBPSSeekbar the same way the start field is
     * paired with the start slider.
     */
    private EditText beatsPerSecondET2;
    /**
     * Total minutes, sent as beatsDuration. The countdown in onServiceConnected also parses it as
     * a whole number to work out elapsed time.
     */
    private EditText durationET;
    /**
     * Second duration in minutes, sent as beatsDurationHold. When invalid on Start it falls back
     * to the total minus 15.
     */
    private EditText durationET2;
    /**
     * Checkbox for the return flag. Its click listener from setUpReturnBoolean pushes each user
     * click to the service, while setChecked during restore or preset load does not fire that
     * listener.
     */
    private CheckBox returnToggleButton;
    /**
     * Shows the remaining time as "(m:ss)". Stop and the countdown's finish both clear it to a
     * single space.
     */
    private TextView durationLeftTVAdvanced;
    /**
     * Shows "Now: " followed by the beat rate with three decimals, taken from the service's right
     * and left tones.
     */
    private TextView currentBPSNow;

    /**
     * Screen size in pixels, taken once in onCreateView. Row styling, the rate dialog and both
     * preset dialogs size themselves against width.
     */
    private float width, height;
    /**
     * Pixels per dp, used only for the banner width.
     */
    private float density;
    private SeekBar binVolumeSeekbar;
    /**
     * Nine steps, 0 to 8, each standing for one fixed tone. setUpFreqSeekbar places it and
     * attaches its listener.
     */
    private SeekBar freqSeekbar;
    private SeekBar bGVolumeSeekbar;
    /**
     * Start BPS slider. Its range is rebuilt around the current field value on every call to
     * updateStartingBPSSeekbar, so one step is always 0.1 BPS.
     */
    private SeekBar mStartingBPSSeekbar;
    private SeekBar mEndingBPSSeekbar;
    private Button startButton;
    private Button stopButton;
    private Button presetsButton;
    /**
     * Inflated layout, kept so onResume can reach the ad container after creation.
     */
    private View rootview;

    /**
     * The saved_settings_advanced prefs with the last-used settings of this screen.
     * setUpFreqSeekbar places the tone slider from its "tone" value, not from the text field.
     */
    private SharedPreferences savedSettings;
    /**
     * A single editor on savedSettings kept for the life of the view. Puts staged on it by the
     * Start handler, getBGAudioNameForService and the slider listeners stay pending until any of
     * them calls commit or apply, which then writes them all together.
     */
    private SharedPreferences.Editor beatsSPEditor;
    /**
     * Start intent of the most recent start, set in startAdvancedGeneratorService and cleared in
     * stopAdvancedGeneratorService.
     */
    private Intent intent;

    /**
     * Bound service reference, set in onServiceConnected. It stays null until the first bind
     * completes, so every call on it from a listener sits inside a try whose catch logs the
     * failure.
     */
    private AdvancedGeneratorService advancedGenService = null;
    private boolean mBound = false;

    /**
     * Countdown for the time-left and current-rate display. onServiceConnected cancels the
     * previous one before creating another, and stop and onDestroy cancel it.
     */
    private CountDownTimer durationLeftCDT;

    /**
     * Created in onCreateView only when neither adsRemoved nor the no-advanced-generator ad
     * removal flag is set. That is the same condition under which the Start handler calls showAd
     * on it.
     */
    private InterstitialAdControl interstitialAdControl;
    /**
     * The "ads" prefs: purchase flags, the tip counters, the rate-dialog counter and flag, the
     * 432Hz table flag and the time of the last interstitial.
     */
    private SharedPreferences sp;
    /**
     * Marks the next spinner selection as set by code, so the selection callback skips
     * changeBGSound once. The callback clears it every time it runs.
     */
    private boolean preventBGAudioFromRestarting = false;
    private int adLastShownTime = 0;
    /**
     * Handler for the once-per-second loop that relabels Start. A new one is made on each resume,
     * and onPause removes its callbacks.
     */
    private Handler checkIfAdWillPlayHandler;
    /**
     * The rate dialog appears once the stored firstTimeGenUsed count is greater than this value.
     */
    private int numberOfGensTilRateDialog = 14;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootview = inflater.inflate(R.layout.binaural_generator_fragment_layout, container, false);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        // getMetrics fills in the window size in pixels and the density. The width is reused in
        // several size checks below, so it is read once here.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        width = displaymetrics.widthPixels;
        height = displaymetrics.heightPixels;

        density = displaymetrics.density;

        sp = getActivity().getSharedPreferences("ads", Context.MODE_PRIVATE);

        try {
            //if neither the ad removal nor the advanced unlock is purchased, show the paid version screen
            if (!((sp.getBoolean("adsRemoved", false)) || (sp.getBoolean(getActivity().getString(R.string.adv_gen_unlock_sku_string), false)))) {
                // If the host has not set showPremiumAdListenerCallback yet, this call throws a
                // NullPointerException. The surrounding catch logs it, and view creation carries
                // on.
                showPremiumAdListenerCallback.showPremiumAd();
            }
        } catch (Exception e) {
            Log.w("BWException", e);
        }

        //if both skus are not purchased, show the ad banner
        if ((sp.getBoolean("adsRemoved", false)) || (sp.getBoolean(getActivity().getString(R.string.remove_ads_no_adv_gen_sku_string), false))) {
            //don't show the ad..
        } else {
            // Banner width in dp is the screen width in pixels minus 4, divided by density. For
            // example, 1080 px at density 2.625 gives 1076 / 2.625 = 409.9, which the cast cuts to
            // 409.
            AdViewBanner adViewBanner = new AdViewBanner(getActivity(), (int) ((width - (2f * 2f)) / density)); //number = # of pixels to reduce
            adViewBanner.createNewAdView();

            //Interstitial Ad section
            interstitialAdControl = new InterstitialAdControl();
            // The interstitial is loaded now so that a later Start press can show it without
            // waiting.
            interstitialAdControl.setUpAndLoadAd(getActivity());
            // The banner only goes into show_ads_LL on this branch. onResume empties and hides
            // that container whenever an ad removal flag is set.
            LinearLayout showadsLL = rootview.findViewById(R.id.show_ads_LL);
            showadsLL.addView(adViewBanner.getAdView());
        }

        //The last-edited settings are kept in 'saved_settings_advanced' so they are the same when the app is re-opened.

        savedSettings = getActivity().getSharedPreferences("saved_settings_advanced", Context.MODE_PRIVATE);
        // Kept for the life of the view and shared by the Start handler, setUpFreqSeekbar, the BPS
        // sliders and the return toggle.
        beatsSPEditor = savedSettings.edit();

        spinner = rootview.findViewById(R.id.background_audio_spinner);
        returnToggleButton = rootview.findViewById(R.id.loopToggle);
        toneFreqET = rootview.findViewById(R.id.toneFreqET);

        // One filter array is shared by the tone field and both BPS fields. The two duration
        // fields get no filter.
        InputFilter[] filter = new InputFilter[1];
        filter[0] = new TwoDecimalFilter();
        toneFreqET.setFilters(filter);

        beatsPerSecondET = rootview.findViewById(R.id.beatsPerSecondET);
        beatsPerSecondET.setFilters(filter);
        beatsPerSecondET2 = rootview.findViewById(R.id.beatsPerSecondET2);
        beatsPerSecondET2.setFilters(filter);
        durationET = rootview.findViewById(R.id.durationET);
        durationET2 = rootview.findViewById(R.id.durationET2);

        binVolumeSeekbar = rootview.findViewById(R.id.seekBarBinVolume);
        bGVolumeSeekbar = rootview.findViewById(R.id.seekBarBGVolume);
        freqSeekbar = rootview.findViewById(R.id.freq_seekbar_advanced);
        mStartingBPSSeekbar = rootview.findViewById(R.id.bps1_seekbar_advanced);
        mEndingBPSSeekbar = rootview.findViewById(R.id.bps2_seekbar_advanced);

        try {
            // The name list must exist before the adapter below is built from it.
            setUpBGAudioNamesStringList();
            //Set Spinner adapter - elements have auto-entered text size based on screen size
            float scale = getResources().getDisplayMetrics().density;
            // The +0.5f rounds to the nearest pixel: at
            // density 2.625, 10 dp gives 26 px and 20 dp gives 53 px.
            final int padding_in_10dp = (int) (10 * scale + 0.5f);
            final int padding_in_20dp = (int) (20 * scale + 0.5f);
            // Rows are styled by the screen's width in dp: 560 dp or more gets 18 sp text with 20
            // dp side padding, narrower screens get 16 sp with 10 dp.
            ArrayAdapter spinnerAdapter = new ArrayAdapter(getActivity(),
                    android.R.layout.simple_list_item_1, backgroundAudioNamesList) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // simple_list_item_1 is a single TextView, which is why the cast of the row
                    // from super.getView holds.
                    final TextView tv = (TextView) super.getView(position, convertView, parent);
                    try {
                        float scale = getResources().getDisplayMetrics().density;
                        // For example, 1080 px at density 2.625 gives about 411 dp, so a typical
                        // phone takes the narrow branch.
                        float dpWidth = (width / scale);
                        if (dpWidth >= 560) {
                            tv.setTextSize(18f);
                            tv.setPadding(padding_in_20dp, 0, padding_in_20dp, 0);
                        } else {
                            tv.setTextSize(16f);
                            tv.setPadding(padding_in_10dp, 0, padding_in_10dp, 0);
                        }
                        tv.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
                    } catch (Exception e) {
                        Log.w("exception", e);
                    }
                    return tv;
                }
            };

            spinner.setAdapter(spinnerAdapter);

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // While the service runs, a new selection swaps the sound at once. The
                    // exception is a selection made by code (restore on a rebuilt view, or a
                    // preset load), which the flag marks to be skipped.
                    if ((isMyServiceRunning()) && (!preventBGAudioFromRestarting)) {
                        Log.w("slkvndwiovbn", "execute");
                        changeBGSound();
                    }
                    Log.w("slkvndwiovbn", "false1");
                    // The flag only blocks one callback. It is cleared after every selection,
                    // whether or not that selection restarted anything.
                    preventBGAudioFromRestarting = false;

                    // getBGAudioNameForService also stages the tag on beatsSPEditor as a side
                    // effect. This line writes it at once through a separate editor. When the
                    // service is not running, the first callback after creation just re-saves the
                    // restored tag.
                    savedSettings.edit().putString("background_audio", getBGAudioNameForService()).apply();
                    if (isMyServiceRunning()) {
                        // While playing, the tag is also copied to saved_settings_basic, so both
                        // prefs files name the sound the service is playing.
                        getActivity().getSharedPreferences("saved_settings_basic", Context.MODE_PRIVATE).edit().putString("background_audio", getBGAudioNameForService()).apply();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            try {
                binVolumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        try {
                            if (isMyServiceRunning()) {
                                // This fires for drags and also for setProgress calls from code,
                                // such as restoring settings or loading a preset. Those changes
                                // therefore reach a running service too.
                                advancedGenService.setBinauralVolume(progress);
                            }
                        } catch (Exception e) {
                            Log.w("Exception", e);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        //save volume in SharedPrefs to restore back to it
                        savedSettings.edit().putString("volume_progress", Integer.toString(binVolumeSeekbar.getProgress())).apply();
                    }
                });
            } catch (Exception e) {
                Log.w("exception", e);
            }
            try {
                bGVolumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        try {
                            if (isMyServiceRunning()) {
                                // Same live push as the binaural volume: any progress change, by
                                // user or by code, reaches a running service.
                                advancedGenService.setBGVolume(progress);
                            }
                        } catch (Exception e) {
                            Log.w("Exception", e);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        //save volume in SharedPrefs to revert to it
                        savedSettings.edit().putString("bg_volume_progress", Integer.toString(bGVolumeSeekbar.getProgress())).apply();
                        if (isMyServiceRunning()) {
                            getActivity().getSharedPreferences("saved_settings_basic", Context.MODE_PRIVATE).edit().putString("bg_volume_progress", Integer.toString(bGVolumeSeekbar.getProgress())).apply();
                        }
                    }
                });
            } catch (Exception e) {
                Log.w("exception", e);
            }
        } catch (Exception e)
        {
            Log.w("Exception",e);
        }


        try {
            // Defaults here apply on first launch. If any parse below throws, the rest of this
            // block is skipped and the remaining widgets keep their layout values. For example, a
            // bad volume_progress leaves the background volume, toggle and spinner unrestored.
            toneFreqET.setText(savedSettings.getString("tone", "128.0"));
            // The click listener is attached before setChecked below. setChecked does not fire a
            // click listener, so restoring the toggle does not push the flag to the service.
            setUpReturnBoolean();
            beatsPerSecondET.setText(savedSettings.getString("bps","3.9"));
            beatsPerSecondET2.setText(savedSettings.getString("bps2",".5"));
            // These two read the BPS fields, so they come after the setText calls above.
            // onServiceConnected calls both again once the service is bound.
            updateStartingBPSSeekbar();
            updateEndingBPSSeekbar();
            durationET.setText(savedSettings.getString("duration_mins","37"));
            durationET2.setText(savedSettings.getString("duration_mins2", "32"));
            // Volumes are stored as strings. Integer.parseInt throws on anything that is not a
            // whole number, which ends this restore block early.
            binVolumeSeekbar.setProgress(Integer.parseInt(savedSettings.getString("volume_progress", "80")));
            bGVolumeSeekbar.setProgress(Integer.parseInt(savedSettings.getString("bg_volume_progress", "85")));
            returnToggleButton.setChecked(savedSettings.getBoolean("return_checked",false));
            // A tag that matches no case leaves the spinner on its first item, "None".
            setSpinnerToCorrectElement(savedSettings.getString("background_audio","ba_warp"));
        }
        catch (Exception e)
        {
            Log.w("savedSettingsPrefs", e);
        }
        // These two views are looked up after the restore block. Nothing above uses them; only the
        // countdown and stop do.
        durationLeftTVAdvanced = rootview.findViewById(R.id.durationLeftTV);
        currentBPSNow = rootview.findViewById(R.id.durationLeftTV2);


        startButton = rootview.findViewById(R.id.start_button);
        // The Start handler runs in this order: purchase gate, one-time tips, rate-dialog counter,
        // checking and staging of each field, one apply, stop, tone-slider placement, a fresh
        // start, and finally the interstitial. Each field is checked in its own try, so one
        // failure does not keep the others from being saved.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Start proceeds only when ads are removed or the advanced unlock is set.
                // Otherwise the premium callback runs and the method returns before anything is
                // saved or started.
                try {
                    //if neither the ad removal nor the advanced unlock is purchased, show the paid version screen instead of starting
                    if (!((sp.getBoolean("adsRemoved", false)) || (sp.getBoolean(getActivity().getString(R.string.adv_gen_unlock_sku_string), false)))) {
                        showPremiumAdListenerCallback.showPremiumAd();
                        return;
                    }
                } catch (Exception e) {
                    Log.w("BWException", e);
                }

                //shown 2x
                try {
                    // On the first counted start, a one-time slider tip is shown and
                    // startstopbutton is raised to 1. commit writes that synchronously.
                    if (sp.getInt("startstopbutton", 0) < 1) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("startstopbutton", (sp.getInt("startstopbutton", 0) + 1));

                        Toast.makeText(getActivity(), "Use the sliders to make adjustments while playing", Toast.LENGTH_LONG).show();

                    editor.commit();
                } else if (sp.getInt("mutePhoneRingNotifWarning", 0) < 3) {
                        if (sp.getInt("mutePhoneRingNotifWarning", 0) < 2) {
                            Toast.makeText(getActivity(), "Recommend muting device notifications and ring tone", Toast.LENGTH_LONG).show();
                        }
                    // apply updates the in-memory value at once, so the interstitial check later
                    // in this click already sees the new count. On the fourth counted start it
                    // goes from 2 to 3, and 3 > 2 lets the ad show.
                    sp.edit().putInt("mutePhoneRingNotifWarning", (sp.getInt("mutePhoneRingNotifWarning", 0) + 1)).apply();
                }
                } catch (Exception e) {
                    Log.w("BWException", e);
                }

                /////////////////////////////////////////////////// Rate My App
                try {
                    //ask to rate my app
                    if (!(sp.getBoolean("ratedialogshown", false))) {
                        // firstTimeGenUsed counts starts against the limit of 14. Starts 1 to 15
                        // only count up, from 0 to 15. The 16th start finds 15 > 14, shows the
                        // dialog and does not count.
                        if (numberOfGensTilRateDialog < sp.getInt("firstTimeGenUsed", 0)) {
                        final Dialog dialog = new Dialog(getActivity());
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        try
                        {
                            dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_popup_inset_background);
                        }
                        catch (NullPointerException e)
                        {
                            Log.e("method", e.toString());
                        }
                        dialog.setContentView(R.layout.rate_brain_waver);

                        Button agreeButton = dialog.findViewById(R.id.agree_warning);
                        agreeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Opens the app's store listing through ACTION_VIEW before
                                // recording the rating.
                                String url = "https://play.google.com/store/apps/details?id=com.renvibex.dz.brainwaver";
                                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                                viewIntent.setData(Uri.parse(url));
                                startActivity(viewIntent);
                                SharedPreferences.Editor editor = sp.edit();
                                // Rating moves the counter far below the limit and sets
                                // ratedialogshown. The flag alone already stops the prompt,
                                // because the outer check tests it first.
                                editor.putInt("firstTimeGenUsed", -3000000);
                                editor.putBoolean("ratedialogshown", true);
                                editor.apply();
                            }
                        });


                        Button disagreeButton = dialog.findViewById(R.id.disagree_warning);
                        disagreeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                SharedPreferences.Editor editor = sp.edit();
                                // Declining subtracts 7. From 15 the count drops to 8, so seven
                                // more starts bring it back to 15 and the start after that shows
                                // the dialog again.
                                editor.putInt("firstTimeGenUsed", (sp.getInt("firstTimeGenUsed", 0) - 7));
                                editor.apply();
                            }
                        });

                        Button disagreeButton2 = dialog.findViewById(R.id.disagree_warning2);
                        disagreeButton2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                SharedPreferences.Editor editor = sp.edit();
                                // This button ends the prompt for good, like rating but without
                                // opening the store.
                                editor.putInt("firstTimeGenUsed", -3000000);
                                editor.putBoolean("ratedialogshown", true);
                                editor.apply();
                            }
                        });

                        // Back or a touch outside counts as a decline and subtracts 7, the same as
                        // the first decline button.
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putInt("firstTimeGenUsed", (sp.getInt("firstTimeGenUsed", 0) - 7));
                                editor.apply();
                            }
                        });

                        dialog.show();
                        //On narrower screens, stretch the dialog to the full width
                            float scale = getActivity().getResources().getDisplayMetrics().density;
                            float dpWidth = (width / scale);
                            // For example, a 411 dp wide phone gets a full-width dialog, while at
                            // 600 dp the layout's own width is kept. Exactly 560 dp still counts
                            // as narrow here.
                            if (dpWidth <= 560) {
                            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                            lp.copyFrom(dialog.getWindow().getAttributes());
                            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            dialog.getWindow().setAttributes(lp);
                        }
                        } else {
                            // Below the limit, each start adds one. The start that shows the
                            // dialog is not counted.
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putInt("firstTimeGenUsed", (sp.getInt("firstTimeGenUsed", 0) + 1));
                            editor.apply();
                        }
                    }
                } catch (Exception e) {
                    Log.w("mInterstitialAd", e);
                }
                /////////////////////////////////////////////////// RATE MY APP



                //try catching each setting separately
                try {
                    try {
                        // The parse only checks the text. An empty or non-numeric tone is replaced
                        // with 144 before it is staged.
                        Double.parseDouble(toneFreqET.getText().toString()); //check if valid double or int
                    } catch (NumberFormatException e) {
                        toneFreqET.setText("144");
                    }
                    // Staged on beatsSPEditor. It is written by the single apply further down,
                    // together with the other settings.
                    beatsSPEditor.putString("tone", toneFreqET.getText().toString());
                } catch (Exception e)
                {
                    Log.w("beatsSPEditorTone", e);
                }


                try {
                    try {
                        // An empty or non-numeric start rate becomes 4.
                        Double.parseDouble(beatsPerSecondET.getText().toString());
                    } catch (NumberFormatException e) {
                        beatsPerSecondET.setText("4");
                    }
                    beatsSPEditor.putString("bps", beatsPerSecondET.getText().toString());
                } catch (Exception e)
                {
                    Log.w("beatsSPEditorBPS", e);
                }
                try {
                    try {
                        // An empty or non-numeric end rate becomes 1.
                        Double.parseDouble(beatsPerSecondET2.getText().toString());
                    } catch (NumberFormatException e) {
                        beatsPerSecondET2.setText("1");
                    }
                    beatsSPEditor.putString("bps2", beatsPerSecondET2.getText().toString());
                } catch (Exception e)
                {
                    Log.w("beatsSPEditorBPS", e);
                }





                try {
                    try {
                        // An empty or non-numeric total duration becomes 9999 minutes.
                        Double.parseDouble(durationET.getText().toString()); //check if valid double or int
                    } catch (NumberFormatException e) {
                        durationET.setText("9999");
                    }
                    // This check parses the field, so after a replacement it reads "9999". Values
                    // above Integer.MAX_VALUE (2147483647) are replaced as well.
                    if (Double.parseDouble(durationET.getText().toString()) > Integer.MAX_VALUE) {
                        durationET.setText("9999");
                    }
                    beatsSPEditor.putString("duration_mins", durationET.getText().toString());
                } catch (Exception e)
                {
                    Log.w("beatsSPEditorDuration", e);
                }
                try {
                    try {
                        Double.parseDouble(durationET2.getText().toString()); //check if valid double or int
                    } catch (NumberFormatException e) {
                        // The fallback is the total minus 15, never below 0: "37" gives 22, "9999"
                        // gives 9984, "10" gives 0. Integer.parseInt needs a whole number here, so
                        // a total like "37.5" throws out of this block. The catch logs it and
                        // duration_mins2 stays unsaved.
                        durationET2.setText(Integer.toString(Math.max(0, Integer.parseInt(durationET.getText().toString()) - 15))); //duration minus 15, no lower than 0
                    }
                    if (Double.parseDouble(durationET2.getText().toString()) > Integer.MAX_VALUE) {
                        durationET2.setText(Integer.toString(Math.max(0, Integer.parseInt(durationET.getText().toString()) - 15))); //duration minus 15, no lower than 0
                    }
                    beatsSPEditor.putString("duration_mins2", durationET2.getText().toString());
                } catch (Exception e)
                {
                    Log.w("beatsSPEditorDuration", e);
                }
                try {
                    // The volumes, toggle and sound come straight from widget state, which cannot
                    // hold an invalid value, so they are staged without checks.
                    beatsSPEditor.putString("volume_progress", Integer.toString(binVolumeSeekbar.getProgress()));
                } catch (Exception e)
                {
                    Log.w("beatsSPEditorVolume", e);
                }
                try {
                    beatsSPEditor.putString("bg_volume_progress", Integer.toString(bGVolumeSeekbar.getProgress()));
                    // The basic prefs file gets the background volume at once through its own
                    // editor, whether or not the service was running.
                    getActivity().getSharedPreferences("saved_settings_basic", Context.MODE_PRIVATE).edit().putString("bg_volume_progress", Integer.toString(bGVolumeSeekbar.getProgress())).apply();
                } catch (Exception e)
                {
                    Log.w("beatsSPEditorVolume", e);
                }
                try {
                    // Staging the toggle here also covers the case where it was changed without a
                    // click, for example by loading a preset.
                    beatsSPEditor.putBoolean("return_checked", returnToggleButton.isChecked());
                } catch (Exception e)
                {
                    Log.w("beatsSPEditorVolume", e);
                }
                // Read once and used both for the saved value and for the start intent, so the two
                // agree.
                String bGChosen = getBGAudioNameForService();
                try {
                    beatsSPEditor.putString("background_audio", bGChosen);
                    // Unlike the spinner callback, Start writes the tag to saved_settings_basic
                    // whether or not the service was running.
                    getActivity().getSharedPreferences("saved_settings_basic", Context.MODE_PRIVATE).edit().putString("background_audio", getBGAudioNameForService()).apply();
                } catch (Exception e) {
                    Log.w("Exception", e);
                }


                try {
                    // Flushes everything staged on beatsSPEditor, including the background tag
                    // that getBGAudioNameForService put there just above.
                    beatsSPEditor.apply();
                } catch (Exception e)
                {
                    Log.w("beatsSPEditorapply();", e);
                }

                // Any running session is stopped first, so each Start launches a fresh service run
                // with the values just saved.
                stopAdvancedGeneratorService();
                // Runs after the apply above so that the slider is placed from the newly saved
                // tone. For example, a saved "130" lands on step 2 in the default table, since it
                // is above 128 and at most 144.
                setUpFreqSeekbar();

                // The fields pass their checked text as strings, so the service receives the same
                // values that were just saved.
                startAdvancedGeneratorService(durationET.getText().toString(),durationET2.getText().toString(),
                        toneFreqET.getText().toString(), beatsPerSecondET.getText().toString(), beatsPerSecondET2.getText().toString(), bGChosen, binVolumeSeekbar.getProgress(),
                        returnToggleButton.isChecked(), bGVolumeSeekbar.getProgress());

                //Interstitial ad
                if ((!sp.getBoolean("adsRemoved", false)) && ((!sp.getBoolean(getActivity().getString(R.string.remove_ads_no_adv_gen_sku_string), false)))) { //If both ad removal purchases return false, the ads weren't removed by the user
                    // The ad shows only once mutePhoneRingNotifWarning has reached 3.
                    // interstitialAdControl was created in onCreateView under this same purchase
                    // condition.
                    if (sp.getInt("mutePhoneRingNotifWarning", 0) > 2) {
                        interstitialAdControl.showAd(getActivity(), getActivity());
                    }
                }
            }
        });

        stopButton = rootview.findViewById(R.id.stop_button);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stop unbinds, stops the service and clears the countdown display. It does not
                // save any settings.
                stopAdvancedGeneratorService();
            }
        });


        presetsButton = rootview.findViewById(R.id.presets_button);
        presetsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // The presets dialog lists 40 slot names. A tap loads that slot into the
                    // widgets, and a long press saves the current widgets into it.
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_popup_inset_background);
                    } catch (NullPointerException e) {
                        Log.w("dialog.getWindow();", e);
                    }
                    dialog.setContentView(R.layout.presets_popup);

                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(dialog.getWindow().getAttributes());
                    // Dialog width is 95 percent of the screen in pixels; for example, 1080 px
                    // gives 1026.
                    lp.width = (int) (width * .95f);
                    dialog.getWindow().setAttributes(lp);

                    final ListView listView = dialog.findViewById(R.id.presets_listview);


                    // Filled by getPresetsList in slot order, so list position i is slot i + 1 and
                    // matches whichPreset(i) and presetsInfo(i).
                    final List<String> presetList = new ArrayList<String>();

                    //scale the height of ListView rows by screen dp density
                    float scale = getResources().getDisplayMetrics().density;
                    // 15 dp of vertical padding per row, rounded to the nearest pixel.
                    final int padding_in_dp = (int) (15 * scale + 0.5f);

                    listView.setAdapter(new ArrayAdapter(getActivity(),
                            android.R.layout.simple_list_item_1, getPresetsList(presetList)) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            final TextView tv = (TextView) super.getView(position, convertView, parent);

                            try {
                                float scale = getResources().getDisplayMetrics().density;
                                float dpWidth = (width / scale);
                                if (dpWidth >= 560) {
                                    tv.setTextSize(18f);
                                } else {
                                    tv.setTextSize(16f);
                                }
                                tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                                tv.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
                                // Rows use the same 560 dp size rule as the spinner, but with
                                // vertical padding instead of side padding.
                                tv.setPadding(0, padding_in_dp, 0, padding_in_dp);
                            } catch (Exception e) {
                                Log.w("exception", e);
                            }
                            return tv;
                        }
                    });

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // On success the load dismisses this dialog. If a volume fails to
                            // parse, the dialog stays open.
                            presetsInfo(i,dialog);
                        }
                    });


                    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
                            // A second dialog names the slot and saves the current widgets into
                            // the file whichPreset(i) returns.
                            final Dialog savePresetDialog = new Dialog(getActivity());
                            savePresetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            try {
                                // Transparent window background, unlike the inset drawable the
                                // other dialogs use.
                                savePresetDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            } catch (Exception e) {
                                Log.w("Exception", e);
                            }
                            savePresetDialog.setContentView(R.layout.save_new_preset_dialog);

                            TextView title = savePresetDialog.findViewById(R.id.textViewDialogTitle);
                            // Title width is 85 percent of the screen width in pixels.
                            title.setWidth((int) (width * .85));

                            final EditText editText = savePresetDialog.findViewById(R.id.editTextDialog);
                            final SharedPreferences savedSettingsSavePreset = getActivity().getSharedPreferences(whichPreset(i), Context.MODE_PRIVATE);
                            // Prefilled with the slot's current name. A fresh call to
                            // getPresetsList yields the same order as the list shown, so index i
                            // matches.
                            editText.setText(getPresetsList(new ArrayList<String>()).get(i));

                            Button okButton = savePresetDialog.findViewById(R.id.buttonSaveText);
                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        SharedPreferences.Editor editor = savedSettingsSavePreset.edit();

                                        // Field texts are stored as typed, without the checks
                                        // Start applies. presetsInfo later puts back exactly what
                                        // was saved here.
                                        editor.putString("name", editText.getText().toString());
                                        editor.putString("tone", toneFreqET.getText().toString());
                                        editor.putString("bps", beatsPerSecondET.getText().toString());
                                        editor.putString("bps2", beatsPerSecondET2.getText().toString());
                                        editor.putString("duration_mins", durationET.getText().toString());
                                        editor.putString("duration_mins2", durationET2.getText().toString());
                                        editor.putString("volume_progress", Integer.toString(binVolumeSeekbar.getProgress()));
                                        editor.putString("bg_volume_progress", Integer.toString(bGVolumeSeekbar.getProgress()));
                                        editor.putBoolean("return_checked", returnToggleButton.isChecked());
                                        try {
                                            // The tag comes from the spinner position, with "none"
                                            // for any position outside 0 to 18. Its failure has
                                            // its own catch, so the rest of the slot is still
                                            // saved.
                                            editor.putString("background_audio", getSelectedSpinnerAudioTag());
                                        } catch (Exception e) {
                                            Log.w("ExceptionWhiteNoise", e);
                                        }
                                        editor.apply();

                                        // Slot numbers shown to the user are one-based: position 0
                                        // is slot 1.
                                        Toast.makeText(getActivity(), editText.getText().toString() + " saved to slot " + Integer.toString(i + 1), Toast.LENGTH_LONG).show();
                                    } catch (Exception e) {
                                        // Any other exception while saving shows a retry message
                                        // instead. Both dialogs close either way.
                                        Toast.makeText(getActivity(), "Something went wrong while saving preset, please try again making sure all inputs are valid.", Toast.LENGTH_LONG).show();
                                    }
                                    savePresetDialog.dismiss();
                                    dialog.dismiss();
                                }
                            });

                            Button cancelButton = savePresetDialog.findViewById(R.id.buttonCancelText);
                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    savePresetDialog.dismiss();
                                }
                            });
                            savePresetDialog.show();
                            // Returning true consumes the long press, so the tap handler does not
                            // also load the slot.
                            return true;
                        }
                    });
                    dialog.show();
                } catch (Exception e)
                {
                    Log.w("Exception", e);
                }
            }

        });

        // When the view is rebuilt while playing, the spinner's first selection callback arrives
        // after this method returns. It must not restart the sound that is already playing, so the
        // flag is set here.
        if (isMyServiceRunning()) {
            Log.w("slkvndwiovbn", "true1");
            preventBGAudioFromRestarting = true;

        }


        return rootview;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Records that the advanced screen was open while playing. commit writes it synchronously
        // before the fragment goes to the background.
        try {
            if (isMyServiceRunning()) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("onResumeFrag", "advanced");
                editor.commit();
            }
        } catch (Exception e)
        {
            Log.w("Exception", e);
        }
        try {
            // unbindService throws IllegalArgumentException when nothing is bound, for example if
            // the service was not running at resume. The catch logs it.
            getActivity().unbindService(mConnection);
        } catch (Exception e)
        {
            Log.w("Exception", e);
        }
        mBound = false;

        // Stops the once-per-second relabel loop so it does not keep running while paused.
        disableInterstitialAdCheckingHandler();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.w("slkvndwiovbn", "fragmentOnResume");

        // Rebinding while playing calls onServiceConnected again. That recentres both BPS sliders
        // and restarts the countdown from the service's remaining seconds.
        if (isMyServiceRunning()) {
            Intent intent = new Intent(getActivity(), AdvancedGeneratorService.class);
            getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }

        // Places the tone slider from the saved tone each time the screen comes back.
        setUpFreqSeekbar();

        //if no ad removal purchase, keep checking whether the next start will show an ad
        if (!((sp.getBoolean("adsRemoved", false)) || (sp.getBoolean(getActivity().getString(R.string.remove_ads_no_adv_gen_sku_string), false)))) { //Ads being shown
            // The relabel loop only runs when ads can still be shown.
            enableInterstitialAdCheckingHandler();
        } else { //ads not being shown
            LinearLayout showadsLL = rootview.findViewById(R.id.show_ads_LL);
            // With ads removed, any banner added at creation is dropped and the container takes no
            // space.
            showadsLL.removeAllViews();
            showadsLL.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBound = false;
        // Cancelling stops further tick callbacks into views that are going away.
        if (durationLeftCDT != null) { durationLeftCDT.cancel(); }
    }

    //Check if Service is already running
    private boolean isMyServiceRunning() {
        // This is a static method on the service class, so it works before any bind and does not
        // depend on advancedGenService.
        return AdvancedGeneratorService.isAdvancedServiceRunning();
    }

    //This preps the frequency slider so when changing settings, it is set to the correct column
    private void setUpFreqSeekbar() {

        // Nine positions, 0 to 8, each mapped to one fixed tone in the tables below.
        freqSeekbar.setMax(8);

        // A listener that does nothing is set first so that the setProgress calls below cannot
        // send a tone to the service or overwrite the saved tone. The real listener is attached
        // only after the slider is placed.
        freqSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        try {
            // The 432Hz flag from the ads prefs, default true, picks one of two tone tables. The
            // saved tone goes to the lowest step whose upper bound it does not exceed. For
            // example, 200 is above 192 and at most 216, so it lands on step 4; anything above 384
            // lands on step 8.
            if ((sp.getBoolean("432Hz", true))) {
                if (Double.parseDouble(savedSettings.getString("tone", "128")) <= 108) {
                    freqSeekbar.setProgress(0);
                }
                else if (Double.parseDouble(savedSettings.getString("tone", "128")) <= 128) {
                    freqSeekbar.setProgress(1);
                } else if (Double.parseDouble(savedSettings.getString("tone", "128")) <= 144) {
                    freqSeekbar.setProgress(2);
                } else if (Double.parseDouble(savedSettings.getString("tone", "128")) <= 192) {
                    freqSeekbar.setProgress(3);
                } else if (Double.parseDouble(savedSettings.getString("tone", "128")) <= 216) {
                    freqSeekbar.setProgress(4);
                } else if (Double.parseDouble(savedSettings.getString("tone", "128")) <= 256) {
                    freqSeekbar.setProgress(5);
                } else if (Double.parseDouble(savedSettings.getString("tone", "128")) <= 288) {
                    freqSeekbar.setProgress(6);
                } else if (Double.parseDouble(savedSettings.getString("tone", "128")) <= 384) {
                    freqSeekbar.setProgress(7);
                } else {
                    freqSeekbar.setProgress(8);
                }
            } else {
                // The other table uses the same rule. For example, 128 is above 110 and at most
                // 130.8, so it lands on step 1; anything above 392 lands on step 8.
                if (Double.parseDouble(savedSettings.getString("tone", "128")) <= 110) {
                    freqSeekbar.setProgress(0);
                }
                else if (Double.parseDouble(savedSettings.getString("tone", "128")) <= 130.8) {
                    freqSeekbar.setProgress(1);
                } else if (Double.parseDouble(savedSettings.getString("tone", "128")) <= 146.8) {
                    freqSeekbar.setProgress(2);
                } else if (Double.parseDouble(savedSettings.getString("tone", "128")) <= 196) {
                    freqSeekbar.setProgress(3);
                } else if (Double.parseDouble(savedSettings.getString("tone", "128")) <= 220) {
                    freqSeekbar.setProgress(4);
                } else if (Double.parseDouble(savedSettings.getString("tone", "128")) <= 261.6) {
                    freqSeekbar.setProgress(5);
                } else if (Double.parseDouble(savedSettings.getString("tone", "128")) <= 293.7) {
                    freqSeekbar.setProgress(6);
                } else if (Double.parseDouble(savedSettings.getString("tone", "128")) <= 392) {
                    freqSeekbar.setProgress(7);
                } else {
                    freqSeekbar.setProgress(8);
                }
            }
        } catch (Exception e)
        {
            Log.w("Exception", e);

            // An unparsable saved tone puts the slider on step 4 and commits "216" through
            // beatsSPEditor. That commit also flushes any other puts pending on the editor.
            freqSeekbar.setProgress(4);
            try {
                beatsSPEditor.putString("tone", "216").commit();
            } catch (Exception e2) {
                Log.w("beatsSPEditorTone", e2);
            }
        }
        // The real listener: each step sets a fixed tone, sends it to the bound service, and
        // writes it into the tone field and the prefs.
        freqSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {


                try {
                    double newFreq;
                    if (sp.getBoolean("432Hz", true)) {
                        // Default table, steps 0 to 8: 108, 128, 144, 192, 216, 256, 288, 384,
                        // 432. Step 0 keeps the starting value.
                        newFreq = 108;
                        if (progress == 1) {
                            newFreq = 128;
                        } else if (progress == 2) {
                            newFreq = 144;
                        } else if (progress == 3) {
                            newFreq = 192;
                        } else if (progress == 4) {
                            newFreq = 216;
                        } else if (progress == 5) {
                            newFreq = 256;
                        } else if (progress == 6) {
                            newFreq = 288;
                        } else if (progress == 7) {
                            newFreq = 384;
                        } else if (progress == 8) {
                            newFreq = 432;
                        }
                    } else {
                        // Other table, steps 0 to 8: 110, 130.8, 146.8, 196, 220, 261.6, 293.7,
                        // 392, 440.
                        newFreq = 110;
                        if (progress == 1) {
                            newFreq = 130.8;
                        } else if (progress == 2) {
                            newFreq = 146.8;
                        } else if (progress == 3) {
                            newFreq = 196;
                        } else if (progress == 4) {
                            newFreq = 220;
                        } else if (progress == 5) {
                            newFreq = 261.6;
                        } else if (progress == 6) {
                            newFreq = 293.7;
                        } else if (progress == 7) {
                            newFreq = 392;
                        } else if (progress == 8) {
                            newFreq = 440;
                        }
                    }
                    try {
                        // Before the first bind the reference is null and this call throws. The
                        // tone is still shown and saved below.
                        advancedGenService.setFreq(newFreq);
                    } catch (Exception e) {
                        Log.w("beatsSPEditorTone", e);
                    }


                    final double newFreqFinal = newFreq;
                    // Slider callbacks already arrive on the UI thread, and runOnUiThread then
                    // runs the block at once rather than queueing it.
                    getActivity().runOnUiThread(new Runnable() { //show and save the new frequency on the UI thread
                        @Override
                        public void run() {
                            final DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.US);
                            // "###.0" with US symbols always gives one decimal and a dot: 128
                            // becomes "128.0", 130.8 stays "130.8".
                            final DecimalFormat df = new DecimalFormat("###.0", symbols);
                            toneFreqET.setText(df.format(newFreqFinal));
                            try {
                                // commit writes synchronously and also flushes anything else
                                // staged on beatsSPEditor.
                                beatsSPEditor.putString("tone", df.format(newFreqFinal)).commit();
                            } catch (Exception e) {
                                Log.w("beatsSPEditorTone", e);
                            }
                        }
                    });

            } catch (Exception e)
            {
                Log.w("exception", e);
            }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    //This binds this fragment to the service for communication
    private ServiceConnection mConnection = new ServiceConnection() {
        // On connection, the service reference is stored, both BPS sliders are rebuilt, and one
        // countdown is started. This runs after every bind, both the bind that follows a start and
        // the rebind in onResume.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast expects the LocalBinder that AdvancedGeneratorService returns from its
            // binding.
            AdvancedGeneratorService.LocalBinder binder = (AdvancedGeneratorService.LocalBinder) service;
            advancedGenService = binder.getService();
            mBound = true;


            //Keeps the BPS start and end seekbars' progress updated to be the correct amount.
            try
            {
                // The listeners from earlier calls are still attached, so these re-runs can fire
                // onProgressChanged. That sends the recentred BPS values to the now-bound service
                // and rewrites the fields and prefs.
                updateStartingBPSSeekbar();
                updateEndingBPSSeekbar();
            }
            catch (Exception e)
            {
                Log.w("exception", e);
            }

            try {
                try {
                // On the first connection durationLeftCDT is null and cancel throws. This inner
                // catch logs it, so the new timer is still created.
                durationLeftCDT.cancel(); //can only run one of these, this one keeps updating the text view displaying the amount of time left the app is running.
            } catch (Exception e)
            {
                Log.w("exception",e);
            }
            // Read once at connection time. The text must be a whole number, otherwise parseInt
            // throws, the outer catch logs it and no countdown runs.
            final int durationintfinal = Integer.parseInt(durationET.getText().toString());
            // The length comes from the service's remaining seconds and the timer ticks every
            // second; for example, 2220 s gives 2,220,000 ms.
            durationLeftCDT = new CountDownTimer(1000L * advancedGenService.getRemainedSecs(), 1000) {
                public void onTick(long millisUntilFinished) {
                    final DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.US);
                    // "#####.000" with half-up rounding gives three decimals and drops a zero
                    // integer part: 3.9 becomes "3.900" and 0.25 becomes ".250".
                    final DecimalFormat df = new DecimalFormat("#####.000", symbols);
                    df.setRoundingMode(RoundingMode.HALF_UP);
                    // The milliseconds are split into minutes and seconds: 125000 ms is 125 s,
                    // which is 2 min and 5 s.
                    long secondsLeft = millisUntilFinished / 1000;
                    long minutesLeft = secondsLeft / 60;
                    secondsLeft = secondsLeft % 60;
                    // Seconds under ten get a leading zero, so 2 min 5 s shows "(2:05)" and 2 min
                    // 30 s shows "(2:30)".
                    if (secondsLeft < 10) {
                        String secondsLeftStr = "(" + minutesLeft + ":0" + secondsLeft + ")";
                        durationLeftTVAdvanced.setText(secondsLeftStr);
                    } else {
                        String secondsLeftStr = "(" + minutesLeft + ":" + secondsLeft + ")";
                        durationLeftTVAdvanced.setText(secondsLeftStr);
                    }
                    // Elapsed seconds are the duration times 60 minus the remaining seconds. While
                    // elapsed is 0 or 1, the rate comes from the starting tones; after that it
                    // comes from the current ones. For example, 37 minutes is 2220 s, and with
                    // 2219 s left the elapsed value is 1, which still uses the start values.
                    if ((durationintfinal * 60 - (secondsLeft + (minutesLeft * 60))) > 1) {
                        String currentBPSTxt = "Now: " + df.format(advancedGenService.getFreqToneRight() - advancedGenService.getFreqToneLeft());
                        currentBPSNow.setText(currentBPSTxt);
                    } else {
                        String currentBPSTxt = "Now: " + df.format(advancedGenService.getFreqToneRightStart() - advancedGenService.getFreqToneLeftStart());
                        currentBPSNow.setText(currentBPSTxt);
                    }

                }

                public void onFinish() {
                    // Finishing clears both views to a space, the same state that stop leaves.
                    durationLeftTVAdvanced.setText(" ");
                    currentBPSNow.setText(" ");
                }
            }.start();

            } catch (Exception e)
            {
                Log.w("Exception", e);
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is reset; advancedGenService keeps its last reference.
            mBound = false;

        }
    };


    /**
     * Rebuilds the start slider around the value in beatsPerSecondET so that every step is 0.1
     * BPS. Values up to 0.5 get a fixed 0 to 10 range, that is 0.0 to 1.0 BPS. Larger values get a
     * range of twice the value with the thumb in the middle.
     */
    private void updateStartingBPSSeekbar() {
        try {
            double bps1double = Double.parseDouble(beatsPerSecondET.getText().toString());
            if (bps1double <= .5) {
                mStartingBPSSeekbar.setMax(10);
                // The cast truncates: 0.5 gives 5 and 0.25 gives 2. A start rate of 0 sits at the
                // left end.
                mStartingBPSSeekbar.setProgress((int) (bps1double * 10));
            } else {
                // For example, 3.9 gives max 78 and progress 39, so the thumb sits in the middle
                // at 3.9. A drag to 60 then means 6.0.
                mStartingBPSSeekbar.setMax((int) (bps1double * 20)); //set the max to double the bps - the bps is the halfway mark
                mStartingBPSSeekbar.setProgress((mStartingBPSSeekbar.getMax()) / 2);
            }
            // Each call replaces the previous listener with a new one. That listener is also
            // attached to setProgress calls made by later rebuilds.
            mStartingBPSSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                    try {
                        // progress / 10 is the rate in BPS, for example 39 gives 3.9. While
                        // unbound this throws and is logged, but the field and prefs are still
                        // updated below.
                        advancedGenService.setStartingBPS((double) progress / 10);
                    } catch (Exception e)
                    {
                        Log.w("exception",e);
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Double.toString gives "3.9" for 39 and "6.0" for 60, and that text
                            // is also what a later rebuild parses.
                            String progressVsTen = Double.toString((double) progress / 10);
                                beatsPerSecondET.setText(progressVsTen);
                            try {
                                beatsSPEditor.putString("bps", progressVsTen).commit();
                            } catch (Exception e) {
                                Log.w("beatsSPEditorTone", e);
                            }

                        }
                    });
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // When a drag ends, the range is rebuilt around the new value so the next drag
                    // can reach up to double it. For example, releasing at 6.0 gives max 120 with
                    // the centre at 60.
                    updateStartingBPSSeekbar();
                }
            });
        } catch (Exception e)
        {
            Log.w("exception", e);
        }


    }

    /**
     * Same scheme as updateStartingBPSSeekbar, applied to the ending field, slider, service setter
     * and "bps2" key. For example, the default ".5" gives max 10 and progress 5, while "15.7"
     * gives max 314 with the centre at 157.
     */
    private void updateEndingBPSSeekbar() {
        try {
            double bps2double = Double.parseDouble(beatsPerSecondET2.getText().toString());
            if (bps2double <= .5) {
                mEndingBPSSeekbar.setMax(10);
                // Truncates the same way: 0.2 gives 2 and 0.5 gives 5.
                mEndingBPSSeekbar.setProgress((int) (bps2double * 10));
            } else {
                mEndingBPSSeekbar.setMax((int) (bps2double * 20)); //set the max to double the bps - the bps is the halfway mark
                mEndingBPSSeekbar.setProgress((mEndingBPSSeekbar.getMax()) / 2);
            }
            mEndingBPSSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                    try {
                        // Sends the ending rate to the service as progress / 10.
                        advancedGenService.setEndingBPS((double) progress / 10);
                    } catch (Exception e)
                    {
                        Log.w("exception",e);
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String progressVsTen = Double.toString((double) progress / 10);
                                beatsPerSecondET2.setText(progressVsTen);
                            try {
                                beatsSPEditor.putString("bps2", progressVsTen).commit();
                            } catch (Exception e) {
                                Log.w("beatsSPEditorTone", e);
                            }

                        }
                    });
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Recentres the ending slider on the value where the drag stopped.
                    updateEndingBPSSeekbar();
                }
            });
        } catch (Exception e)
        {
            Log.w("exception", e);
        }

    }

    /**
     * Attaches the toggle's click listener. Each user click sends the new state to the service if
     * bound and commits return_checked through the shared editor.
     */
    private void setUpReturnBoolean() {
        returnToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // This throws while unbound; the commit below still runs.
                    advancedGenService.setReturnBoolean(returnToggleButton.isChecked());
                } catch (Exception e) {
                    Log.w("exception", e);
                }
                try {
                    // commit also writes any other puts pending on beatsSPEditor.
                    beatsSPEditor.putBoolean("return_checked", returnToggleButton.isChecked()).commit();
                } catch (Exception e) {
                    Log.w("beatsSPEditorVolume", e);
                }
            }
        });
    }

    //This starts the Service to start the beats generation
    private void startAdvancedGeneratorService(final String beatsDuration,final String beatsDurationHold, final String toneFreq, final String BPS1, final String BPS2, String backgroundAudio, int seekbarProgress, boolean returnChecked, int seekbarBGProgress) {
        // Durations, tone and rates go as strings, the sound as its tag, the volumes as ints and
        // the toggle as a boolean.
        intent = new Intent(getActivity(), AdvancedGeneratorService.class);
        intent.putExtra("beatsDuration", beatsDuration);
        intent.putExtra("beatsDurationHold", beatsDurationHold);
        intent.putExtra("toneFreq", toneFreq);
        intent.putExtra("BPS1", BPS1);
        intent.putExtra("BPS2", BPS2);
        intent.putExtra("backgroundAudio", backgroundAudio);
        intent.putExtra("seekbarProgress", seekbarProgress);
        intent.putExtra("returnChecked", returnChecked);
        intent.putExtra("seekbarBGProgress", seekbarBGProgress);
        // From API 26 a start from the app must go through startForegroundService; older versions
        // use startService.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            getActivity().startForegroundService(intent);
        } else {
            getActivity().startService(intent);
        }
        // Binding after the start leads to onServiceConnected, which sets advancedGenService and
        // starts the countdown.
        getActivity().bindService(new Intent(getActivity(), AdvancedGeneratorService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Ends a session in a fixed order: unbind, stop the service, then cancel the countdown and
     * clear its two views.
     */
    private void stopAdvancedGeneratorService() {
        try {
            // The binding is released before stopService is called. unbindService throws when
            // nothing is bound, and that exception is logged.
            getActivity().unbindService(mConnection);
        } catch (Exception e)
        {
            Log.w("Exception", e);
        }
        mBound = false;
        // Clears the stored start intent so it no longer refers to the stopped run.
        intent = null;
        //The stop intent carries a beatsDuration of -1
        Intent stopIntent = new Intent(getActivity(), AdvancedGeneratorService.class);
        stopIntent.putExtra("beatsDuration","-1");
        getActivity().stopService(stopIntent);
        //cancel the countdown timer
        try {
            // durationLeftCDT is null until the first connection. The resulting exception is
            // logged, and the views are still cleared below.
            durationLeftCDT.cancel();
        } catch (Exception e)
        {
            Log.w("Exception", e);
        }
        try {
            durationLeftTVAdvanced.setText(" ");
        } catch (Exception e)
        {
            Log.w("Exception", e);
        }
        try {
            currentBPSNow.setText(" ");
        } catch (Exception e)
        {
            Log.w("Exception", e);
        }
    }

    //get the string of the background audio tag that was selected
    private String getBGAudioNameForService() {
        // Maps the spinner position to a background tag and, as a side effect, stages that tag on
        // beatsSPEditor. The put is written by whatever next commits or applies the editor.
        // Positions outside 0 to 18, such as the -1 returned when nothing is selected, return
        // "none" without staging anything.
        String bGName = "none";
        try {

            // Each position is compared separately; the first match both stages and returns its
            // tag.
            if (spinner.getSelectedItemPosition() == 0) {
                beatsSPEditor.putString("background_audio", "none");
                bGName = "none";
            } else if (spinner.getSelectedItemPosition() == 1) {
                beatsSPEditor.putString("background_audio", "ba_rain");
                bGName = "ba_rain";
            } else if (spinner.getSelectedItemPosition() == 2) {
                beatsSPEditor.putString("background_audio", "ba_creek");
                bGName = "ba_creek";
            } else if (spinner.getSelectedItemPosition() == 3) {
                beatsSPEditor.putString("background_audio", "ba_river");
                bGName = "ba_river";
            } else if (spinner.getSelectedItemPosition() == 4) {
                beatsSPEditor.putString("background_audio", "ba_fire");
                bGName = "ba_fire";
            } else if (spinner.getSelectedItemPosition() == 5) {
                beatsSPEditor.putString("background_audio", "ba_wind");
                bGName = "ba_wind";
            } else if (spinner.getSelectedItemPosition() == 6) {
                beatsSPEditor.putString("background_audio", "ba_rainforest");
                bGName = "ba_rainforest";
            } else if (spinner.getSelectedItemPosition() == 7) {
                beatsSPEditor.putString("background_audio", "ba_oceanwaves");
                bGName = "ba_oceanwaves";
            } else if (spinner.getSelectedItemPosition() == 8) {
                beatsSPEditor.putString("background_audio", "ba_warp");
                bGName = "ba_warp";
            } else if (spinner.getSelectedItemPosition() == 9) {
                beatsSPEditor.putString("background_audio", "ba_music_one");
                bGName = "ba_music_one";
            } else if (spinner.getSelectedItemPosition() == 10) {
                beatsSPEditor.putString("background_audio", "ba_music_two");
                bGName = "ba_music_two";
            } else if (spinner.getSelectedItemPosition() == 11) {
                beatsSPEditor.putString("background_audio", "ba_music_three");
                bGName = "ba_music_three";
            } else if (spinner.getSelectedItemPosition() == 12) {
                beatsSPEditor.putString("background_audio", "ba_music_four");
                bGName = "ba_music_four";
            } else if (spinner.getSelectedItemPosition() == 13) {
                beatsSPEditor.putString("background_audio", "ba_music_five");
                bGName = "ba_music_five";
            } else if (spinner.getSelectedItemPosition() == 14) {
                beatsSPEditor.putString("background_audio", "ba_music_six");
                bGName = "ba_music_six";
            } else if (spinner.getSelectedItemPosition() == 15) {
                beatsSPEditor.putString("background_audio", "ba_music_seven");
                bGName = "ba_music_seven";
            } else if (spinner.getSelectedItemPosition() == 16) {
                beatsSPEditor.putString("background_audio", "ba_addon_1");
                bGName = "ba_addon_1";
            } else if (spinner.getSelectedItemPosition() == 17) {
                beatsSPEditor.putString("background_audio", "ba_addon_2");
                bGName = "ba_addon_2";
            } else if (spinner.getSelectedItemPosition() == 18) {
                beatsSPEditor.putString("background_audio", "ba_addon_3");
                bGName = "ba_addon_3";
            }
        } catch (Exception e) {
            Log.w("Exception", e);
        }
        return bGName;
    }



    /**
     * The order of the adds defines the spinner positions used by every tag mapping in this class.
     */
    private void setUpBGAudioNamesStringList() {
        backgroundAudioNamesList = new ArrayList<>();
        backgroundAudioNamesList.add("None");
        backgroundAudioNamesList.add("Rain");
        backgroundAudioNamesList.add("Creek");
        backgroundAudioNamesList.add("River");
        backgroundAudioNamesList.add("Fire");
        backgroundAudioNamesList.add("Wind");
        backgroundAudioNamesList.add("Rainforest");
        // Position 7, shown as "Beach", pairs with the tag ba_oceanwaves. From position 9 on, the
        // names pair with the ba_music and ba_addon tags in order.
        backgroundAudioNamesList.add("Beach");
        backgroundAudioNamesList.add("Warp");
        backgroundAudioNamesList.add("Galactic Council");
        backgroundAudioNamesList.add("Gravity Hum");
        backgroundAudioNamesList.add("Interstellar");
        backgroundAudioNamesList.add("Deep Cavern");
        backgroundAudioNamesList.add("Ice Planet");
        backgroundAudioNamesList.add("Delta Swell");
        backgroundAudioNamesList.add("Binary Orbit");
        backgroundAudioNamesList.add("Phase Modulator");
        backgroundAudioNamesList.add("Atmospheric");
        backgroundAudioNamesList.add("Ancient Temple");
    }

    //select the chosen new selected background audio recording
    private void setSpinnerToCorrectElement(String audioTag) {
        // Tag to position, the reverse of getBGAudioNameForService. A tag with no case leaves the
        // selection unchanged. A changed selection fires the spinner's selection callback, which
        // is why callers set preventBGAudioFromRestarting first while playing.
        if (audioTag.equals("none")) {
            spinner.setSelection(0);
        } else if (audioTag.equals("ba_rain")) {
            spinner.setSelection(1);
        } else if (audioTag.equals("ba_creek")) {
            spinner.setSelection(2);
        } else if (audioTag.equals("ba_river")) {
            spinner.setSelection(3);
        } else if (audioTag.equals("ba_fire")) {
            spinner.setSelection(4);
        } else if (audioTag.equals("ba_wind")) {
            spinner.setSelection(5);
        } else if (audioTag.equals("ba_rainforest")) {
            spinner.setSelection(6);
        } else if (audioTag.equals("ba_oceanwaves")) {
            spinner.setSelection(7);
        } else if (audioTag.equals("ba_warp")) {
            spinner.setSelection(8);
        } else if (audioTag.equals("ba_music_one")) {
            spinner.setSelection(9);
        } else if (audioTag.equals("ba_music_two")) {
            spinner.setSelection(10);
        } else if (audioTag.equals("ba_music_three")) {
            spinner.setSelection(11);
        } else if (audioTag.equals("ba_music_four")) {
            spinner.setSelection(12);
        } else if (audioTag.equals("ba_music_five")) {
            spinner.setSelection(13);
        } else if (audioTag.equals("ba_music_six")) {
            spinner.setSelection(14);
        } else if (audioTag.equals("ba_music_seven")) {
            spinner.setSelection(15);
        } else if (audioTag.equals("ba_addon_1")) {
            spinner.setSelection(16);
        } else if (audioTag.equals("ba_addon_2")) {
            spinner.setSelection(17);
        } else if (audioTag.equals("ba_addon_3")) {
            spinner.setSelection(18);
        }
    }

    //change the background music once it is selected
    private void changeBGSound() {
        // Plays the selected sound on the bound service at the current background volume. The tag
        // is saved only if that call succeeds, because the put comes after it in the same try.
        try {
            String bGName = "none";
            if (spinner.getSelectedItemPosition() == 0) {
                bGName = "none";
            } else if (spinner.getSelectedItemPosition() == 1) {
                bGName = "ba_rain";
            } else if (spinner.getSelectedItemPosition() == 2) {
                bGName = "ba_creek";
            } else if (spinner.getSelectedItemPosition() == 3) {
                bGName = "ba_river";
            } else if (spinner.getSelectedItemPosition() == 4) {
                bGName = "ba_fire";
            } else if (spinner.getSelectedItemPosition() == 5) {
                bGName = "ba_wind";
            } else if (spinner.getSelectedItemPosition() == 6) {
                bGName = "ba_rainforest";
            } else if (spinner.getSelectedItemPosition() == 7) {
                bGName = "ba_oceanwaves";
            } else if (spinner.getSelectedItemPosition() == 8) {
                bGName = "ba_warp";
            } else if (spinner.getSelectedItemPosition() == 9) {
                bGName = "ba_music_one";
            } else if (spinner.getSelectedItemPosition() == 10) {
                bGName = "ba_music_two";
            } else if (spinner.getSelectedItemPosition() == 11) {
                bGName = "ba_music_three";
            } else if (spinner.getSelectedItemPosition() == 12) {
                bGName = "ba_music_four";
            } else if (spinner.getSelectedItemPosition() == 13) {
                bGName = "ba_music_five";
            } else if (spinner.getSelectedItemPosition() == 14) {
                bGName = "ba_music_six";
            } else if (spinner.getSelectedItemPosition() == 15) {
                bGName = "ba_music_seven";
            } else if (spinner.getSelectedItemPosition() == 16) {
                bGName = "ba_addon_1";
            } else if (spinner.getSelectedItemPosition() == 17) {
                bGName = "ba_addon_2";
            } else if (spinner.getSelectedItemPosition() == 18) {
                bGName = "ba_addon_3";
            }
            try {
                // While unbound this throws; the sound then stays as it was, and no tag is saved
                // here.
                advancedGenService.playSoundRun(bGName, bGVolumeSeekbar.getProgress());
                savedSettings.edit().putString("background_audio", bGName).apply();
            } catch (Exception e)
            {
                Log.w("exception", e);
            }
        } catch (Exception e)
        {
            Log.w("exception",e);
        }
    }

    //Get the selected BG audio recording tag name
    private String getSelectedSpinnerAudioTag() {
        // Same mapping as getBGAudioNameForService but without staging anything on beatsSPEditor.
        // The preset save uses it so that it leaves the shared editor untouched.
        String bGName = "none";


        if (spinner.getSelectedItemPosition() == 0) {
            bGName = "none";
        } else if (spinner.getSelectedItemPosition() == 1) {
            bGName = "ba_rain";
        } else if (spinner.getSelectedItemPosition() == 2) {
            bGName = "ba_creek";
        } else if (spinner.getSelectedItemPosition() == 3) {
            bGName = "ba_river";
        } else if (spinner.getSelectedItemPosition() == 4) {
            bGName = "ba_fire";
        } else if (spinner.getSelectedItemPosition() == 5) {
            bGName = "ba_wind";
        } else if (spinner.getSelectedItemPosition() == 6) {
            bGName = "ba_rainforest";
        } else if (spinner.getSelectedItemPosition() == 7) {
            bGName = "ba_oceanwaves";
        } else if (spinner.getSelectedItemPosition() == 8) {
            bGName = "ba_warp";
        } else if (spinner.getSelectedItemPosition() == 9) {
            bGName = "ba_music_one";
        } else if (spinner.getSelectedItemPosition() == 10) {
            bGName = "ba_music_two";
        } else if (spinner.getSelectedItemPosition() == 11) {
            bGName = "ba_music_three";
        } else if (spinner.getSelectedItemPosition() == 12) {
            bGName = "ba_music_four";
        } else if (spinner.getSelectedItemPosition() == 13) {
            bGName = "ba_music_five";
        } else if (spinner.getSelectedItemPosition() == 14) {
            bGName = "ba_music_six";
        } else if (spinner.getSelectedItemPosition() == 15) {
            bGName = "ba_music_seven";
        } else if (spinner.getSelectedItemPosition() == 16) {
            bGName = "ba_addon_1";
        } else if (spinner.getSelectedItemPosition() == 17) {
            bGName = "ba_addon_2";
        } else if (spinner.getSelectedItemPosition() == 18) {
            bGName = "ba_addon_3";
        }
        return bGName;
    }

    /**
     * Appends the 40 slot names to the given list and returns that same list. Each slot file's
     * "name" overrides a default, which comes from a string resource for slots 1 to 19 and is
     * "Preset" plus the slot number for 20 to 40. The file order must match whichPreset and
     * presetsInfo.
     */
    private List<String> getPresetsList (List<String> presetList) {
        presetList.add(getActivity().getSharedPreferences("saved_preset_one", Context.MODE_PRIVATE).getString("name", getActivity().getString(R.string.delta_sleep_healing)));
        presetList.add(getActivity().getSharedPreferences("saved_preset_two", Context.MODE_PRIVATE).getString("name", getActivity().getString(R.string.warp_beta_concentration)));
        presetList.add(getActivity().getSharedPreferences("saved_preset_three", Context.MODE_PRIVATE).getString("name", getActivity().getString(R.string.theta_healing)));
        presetList.add(getActivity().getSharedPreferences("saved_preset_four", Context.MODE_PRIVATE).getString("name", getActivity().getString(R.string.creak_delta_relaxation)));
        presetList.add(getActivity().getSharedPreferences("saved_preset_five", Context.MODE_PRIVATE).getString("name", getActivity().getString(R.string.monaural_bg_noise)));
        presetList.add(getActivity().getSharedPreferences("saved_preset_six", Context.MODE_PRIVATE).getString("name", getActivity().getString(R.string.astral_travel_one)));
        presetList.add(getActivity().getSharedPreferences("saved_preset_seven", Context.MODE_PRIVATE).getString("name", getActivity().getString(R.string.astral_travel_two)));
        presetList.add(getActivity().getSharedPreferences("saved_preset_eight", Context.MODE_PRIVATE).getString("name", getActivity().getString(R.string.schumann_res)));
        presetList.add(getActivity().getSharedPreferences("saved_preset_nine", Context.MODE_PRIVATE).getString("name", getActivity().getString(R.string.deep_delta_meditation)));
        // From slot 10 on, the default is fetched through the fragment's getString rather than the
        // activity's; both read the same app resources.
        presetList.add(getActivity().getSharedPreferences("saved_preset_ten", Context.MODE_PRIVATE).getString("name", getString(R.string.dreamy_theta)));
        presetList.add(getActivity().getSharedPreferences("saved_preset_eleven", Context.MODE_PRIVATE).getString("name", getString(R.string.atmospheric_delta)));
        presetList.add(getActivity().getSharedPreferences("saved_preset_twelve", Context.MODE_PRIVATE).getString("name", getString(R.string.alpha_focus)));
        presetList.add(getActivity().getSharedPreferences("saved_preset_thirteen", Context.MODE_PRIVATE).getString("name", getString(R.string.alpha_drive)));
        presetList.add(getActivity().getSharedPreferences("saved_preset_fourteen", Context.MODE_PRIVATE).getString("name", getString(R.string.beta_schumann)));
        presetList.add(getActivity().getSharedPreferences("saved_preset_fifteen", Context.MODE_PRIVATE).getString("name", getString(R.string.monaural_bg_noise_two)));
        presetList.add(getActivity().getSharedPreferences("saved_preset_sixteen", Context.MODE_PRIVATE).getString("name", getString(R.string.monaural_bg_noise_three)));
        presetList.add(getActivity().getSharedPreferences("saved_preset_seventeen", Context.MODE_PRIVATE).getString("name", getString(R.string.monaural_bg_noise_four)));
        presetList.add(getActivity().getSharedPreferences("saved_preset_eighteen", Context.MODE_PRIVATE).getString("name", getString(R.string.gamma_hyper_drive)));
        presetList.add(getActivity().getSharedPreferences("saved_preset_nineteen", Context.MODE_PRIVATE).getString("name", getString(R.string.gamma_hyper_awareness)));
        // Slots 20 to 40 have no resource default, so their names fall back to "Preset" plus the
        // slot number.
        presetList.add(getActivity().getSharedPreferences("saved_preset_twenty", Context.MODE_PRIVATE).getString("name", "Preset 20"));
        presetList.add(getActivity().getSharedPreferences("saved_preset_twentyone", Context.MODE_PRIVATE).getString("name", "Preset 21"));
        presetList.add(getActivity().getSharedPreferences("saved_preset_twentytwo", Context.MODE_PRIVATE).getString("name", "Preset 22"));
        presetList.add(getActivity().getSharedPreferences("saved_preset_twentythree", Context.MODE_PRIVATE).getString("name", "Preset 23"));
        presetList.add(getActivity().getSharedPreferences("saved_preset_twentyfour", Context.MODE_PRIVATE).getString("name", "Preset 24"));
        presetList.add(getActivity().getSharedPreferences("saved_preset_twentyfive", Context.MODE_PRIVATE).getString("name", "Preset 25"));
        presetList.add(getActivity().getSharedPreferences("saved_preset_twentysix", Context.MODE_PRIVATE).getString("name", "Preset 26"));
        presetList.add(getActivity().getSharedPreferences("saved_preset_twentyseven", Context.MODE_PRIVATE).getString("name", "Preset 27"));
        presetList.add(getActivity().getSharedPreferences("saved_preset_twentyeight", Context.MODE_PRIVATE).getString("name", "Preset 28"));
        presetList.add(getActivity().getSharedPreferences("saved_preset_twentynine", Context.MODE_PRIVATE).getString("name", "Preset 29"));
        presetList.add(getActivity().getSharedPreferences("saved_preset_thirty", Context.MODE_PRIVATE).getString("name", "Preset 30"));
        presetList.add(getActivity().getSharedPreferences("saved_preset_thirtyone", Context.MODE_PRIVATE).getString("name", "Preset 31"));
        presetList.add(getActivity().getSharedPreferences("saved_preset_thirtytwo", Context.MODE_PRIVATE).getString("name", "Preset 32"));
        presetList.add(getActivity().getSharedPreferences("saved_preset_thirtythree", Context.MODE_PRIVATE).getString("name", "Preset 33"));
        presetList.add(getActivity().getSharedPreferences("saved_preset_thirtyfour", Context.MODE_PRIVATE).getString("name", "Preset 34"));
        presetList.add(getActivity().getSharedPreferences("saved_preset_thirtyfive", Context.MODE_PRIVATE).getString("name", "Preset 35"));
        presetList.add(getActivity().getSharedPreferences("saved_preset_thirtysix", Context.MODE_PRIVATE).getString("name", "Preset 36"));
        presetList.add(getActivity().getSharedPreferences("saved_preset_thirtyseven", Context.MODE_PRIVATE).getString("name", "Preset 37"));
        presetList.add(getActivity().getSharedPreferences("saved_preset_thirtyeight", Context.MODE_PRIVATE).getString("name", "Preset 38"));
        presetList.add(getActivity().getSharedPreferences("saved_preset_thirtynine", Context.MODE_PRIVATE).getString("name", "Preset 39"));
        // The fortieth file is named saved_preset_fourty. whichPreset and presetsInfo use the same
        // spelling, so all three must change together or saved slot data would no longer be found.
        presetList.add(getActivity().getSharedPreferences("saved_preset_fourty", Context.MODE_PRIVATE).getString("name", "Preset 40"));

        return presetList;
    }

    /**
     * Loads slot i + 1 into the widgets. If the service is running, it then presses Start so the
     * service restarts with the loaded values.
     */
    private void presetsInfo (int i, Dialog dialog) {
        try {
            // Set before the spinner moves, so the selection callback does not play the new sound
            // on the old session. When playing, the Start restart at the end plays it instead.
            preventBGAudioFromRestarting = true;
            // Remembered so the code can tell when a preset keeps the same sound and no selection
            // callback will arrive.
            int shownBGAudio = spinner.getSelectedItemPosition();
            //i is the position clicked in the listView
            if (i == 0) {
                // Each branch reads its slot file and falls back to that slot's built-in defaults.
                // A volume that does not parse as an int throws, which skips the remaining fields,
                // the dismissal and the toast for that slot.
                SharedPreferences presetSaved = getActivity().getSharedPreferences("saved_preset_one", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(presetSaved.getString("tone", "128"));
                    beatsPerSecondET.setText(presetSaved.getString("bps", "3"));
                    beatsPerSecondET2.setText(presetSaved.getString("bps2", ".5"));
                    durationET.setText(presetSaved.getString("duration_mins", "37"));
                    durationET2.setText(presetSaved.getString("duration_mins2", "32"));
                    // The binaural volume is set before the toggle and background volume, so a bad
                    // value here also leaves those two unchanged.
                    binVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("volume_progress", "80")));
                    returnToggleButton.setChecked(presetSaved.getBoolean("return_checked", false));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("bg_volume_progress", "85")));
                    try {
                        // The spinner step has its own catch, so a failure there still dismisses
                        // the dialog and shows the toast.
                        setSpinnerToCorrectElement(presetSaved.getString("background_audio", "ba_warp"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    // The dialog is dismissed only after every widget has been set, so a failed
                    // load leaves it open for another choice.
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (i == 1) {
                // The slot 2 defaults start at 0 BPS and end at 15.7. A 0 start puts its slider at
                // the left end of the 0 to 10 range once it is rebuilt.
                SharedPreferences presetSaved = getActivity().getSharedPreferences("saved_preset_two", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(presetSaved.getString("tone", "256"));
                    beatsPerSecondET.setText(presetSaved.getString("bps", "0"));
                    beatsPerSecondET2.setText(presetSaved.getString("bps2", "15.7"));
                    durationET.setText(presetSaved.getString("duration_mins", "37"));
                    durationET2.setText(presetSaved.getString("duration_mins2", "32"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("volume_progress", "33")));
                    returnToggleButton.setChecked(presetSaved.getBoolean("return_checked", false));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("bg_volume_progress", "100")));
                    try {
                        setSpinnerToCorrectElement(presetSaved.getString("background_audio", "ba_music_three"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (i == 2) {
                // Slot 3 is the only built-in slot whose return toggle defaults to checked.
                SharedPreferences presetSaved = getActivity().getSharedPreferences("saved_preset_three", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(presetSaved.getString("tone", "192"));
                    beatsPerSecondET.setText(presetSaved.getString("bps", "7.8"));
                    beatsPerSecondET2.setText(presetSaved.getString("bps2", "3.9"));
                    durationET.setText(presetSaved.getString("duration_mins", "37"));
                    durationET2.setText(presetSaved.getString("duration_mins2", "32"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("volume_progress", "50")));
                    returnToggleButton.setChecked(presetSaved.getBoolean("return_checked", true));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("bg_volume_progress", "75")));
                    try {
                        setSpinnerToCorrectElement(presetSaved.getString("background_audio", "ba_music_two"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (i == 3) {
                SharedPreferences presetSaved = getActivity().getSharedPreferences("saved_preset_four", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(presetSaved.getString("tone", "192"));
                    beatsPerSecondET.setText(presetSaved.getString("bps", "7.8"));
                    beatsPerSecondET2.setText(presetSaved.getString("bps2", "3"));
                    durationET.setText(presetSaved.getString("duration_mins", "37"));
                    durationET2.setText(presetSaved.getString("duration_mins2", "32"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("volume_progress", "50")));
                    returnToggleButton.setChecked(presetSaved.getBoolean("return_checked", false));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("bg_volume_progress", "75")));
                    try {
                        setSpinnerToCorrectElement(presetSaved.getString("background_audio", "ba_music_six"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (i == 4) {
                // Slots 5, 15, 16 and 17 default to long runs of 1000 and 990 minutes.
                SharedPreferences presetSaved = getActivity().getSharedPreferences("saved_preset_five", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(presetSaved.getString("tone", "128"));
                    beatsPerSecondET.setText(presetSaved.getString("bps", "1"));
                    beatsPerSecondET2.setText(presetSaved.getString("bps2", ".2"));
                    durationET.setText(presetSaved.getString("duration_mins", "1000"));
                    durationET2.setText(presetSaved.getString("duration_mins2", "990"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("volume_progress", "50")));
                    returnToggleButton.setChecked(presetSaved.getBoolean("return_checked", false));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("bg_volume_progress", "100")));
                    try {
                        setSpinnerToCorrectElement(presetSaved.getString("background_audio", "ba_warp"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (i == 5) {
                // Slots 6 and 7 default to no background sound, with the background volume at 25.
                SharedPreferences presetSaved = getActivity().getSharedPreferences("saved_preset_six", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(presetSaved.getString("tone", "128"));
                    beatsPerSecondET.setText(presetSaved.getString("bps", "4"));
                    beatsPerSecondET2.setText(presetSaved.getString("bps2", "1"));
                    durationET.setText(presetSaved.getString("duration_mins", "100"));
                    durationET2.setText(presetSaved.getString("duration_mins2", "90"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("volume_progress", "50")));
                    returnToggleButton.setChecked(presetSaved.getBoolean("return_checked", false));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("bg_volume_progress", "25")));
                    try {
                        setSpinnerToCorrectElement(presetSaved.getString("background_audio", "none"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (i == 6) {
                SharedPreferences presetSaved = getActivity().getSharedPreferences("saved_preset_seven", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(presetSaved.getString("tone", "128"));
                    beatsPerSecondET.setText(presetSaved.getString("bps", "7.8"));
                    beatsPerSecondET2.setText(presetSaved.getString("bps2", "3.9"));
                    durationET.setText(presetSaved.getString("duration_mins", "100"));
                    durationET2.setText(presetSaved.getString("duration_mins2", "90"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("volume_progress", "50")));
                    returnToggleButton.setChecked(presetSaved.getBoolean("return_checked", false));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("bg_volume_progress", "25")));
                    try {
                        setSpinnerToCorrectElement(presetSaved.getString("background_audio", "none"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (i == 7) {
                // The slot 8 defaults start at 11 BPS, which gives a start slider range of 0 to
                // 220 centred on 110.
                SharedPreferences presetSaved = getActivity().getSharedPreferences("saved_preset_eight", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(presetSaved.getString("tone", "144"));
                    beatsPerSecondET.setText(presetSaved.getString("bps", "11"));
                    beatsPerSecondET2.setText(presetSaved.getString("bps2", "7.8"));
                    durationET.setText(presetSaved.getString("duration_mins", "37"));
                    durationET2.setText(presetSaved.getString("duration_mins2", "32"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("volume_progress", "70")));
                    returnToggleButton.setChecked(presetSaved.getBoolean("return_checked", false));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("bg_volume_progress", "90")));
                    try {
                        setSpinnerToCorrectElement(presetSaved.getString("background_audio", "ba_music_five"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (i == 8) {
                SharedPreferences presetSaved = getActivity().getSharedPreferences("saved_preset_nine", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(presetSaved.getString("tone", "128"));
                    beatsPerSecondET.setText(presetSaved.getString("bps", "3.9"));
                    beatsPerSecondET2.setText(presetSaved.getString("bps2", ".2"));
                    durationET.setText(presetSaved.getString("duration_mins", "37"));
                    durationET2.setText(presetSaved.getString("duration_mins2", "32"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("volume_progress", "60")));
                    returnToggleButton.setChecked(presetSaved.getBoolean("return_checked", false));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("bg_volume_progress", "100")));
                    try {
                        setSpinnerToCorrectElement(presetSaved.getString("background_audio", "ba_wind"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (i == 9) {
                SharedPreferences presetSaved = getActivity().getSharedPreferences("saved_preset_ten", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(presetSaved.getString("tone", "256"));
                    beatsPerSecondET.setText(presetSaved.getString("bps", "7.8"));
                    beatsPerSecondET2.setText(presetSaved.getString("bps2", "5"));
                    durationET.setText(presetSaved.getString("duration_mins", "37"));
                    durationET2.setText(presetSaved.getString("duration_mins2", "32"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("volume_progress", "65")));
                    returnToggleButton.setChecked(presetSaved.getBoolean("return_checked", false));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("bg_volume_progress", "65")));
                    try {
                        setSpinnerToCorrectElement(presetSaved.getString("background_audio", "ba_addon_1"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (i == 10) {
                SharedPreferences presetSaved = getActivity().getSharedPreferences("saved_preset_eleven", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(presetSaved.getString("tone", "192"));
                    beatsPerSecondET.setText(presetSaved.getString("bps", "4"));
                    beatsPerSecondET2.setText(presetSaved.getString("bps2", "1"));
                    durationET.setText(presetSaved.getString("duration_mins", "37"));
                    durationET2.setText(presetSaved.getString("duration_mins2", "32"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("volume_progress", "90")));
                    returnToggleButton.setChecked(presetSaved.getBoolean("return_checked", false));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("bg_volume_progress", "90")));
                    try {
                        setSpinnerToCorrectElement(presetSaved.getString("background_audio", "ba_addon_2"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (i == 11) {
                SharedPreferences presetSaved = getActivity().getSharedPreferences("saved_preset_twelve", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(presetSaved.getString("tone", "256"));
                    beatsPerSecondET.setText(presetSaved.getString("bps", "0"));
                    beatsPerSecondET2.setText(presetSaved.getString("bps2", "9"));
                    durationET.setText(presetSaved.getString("duration_mins", "37"));
                    durationET2.setText(presetSaved.getString("duration_mins2", "32"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("volume_progress", "50")));
                    returnToggleButton.setChecked(presetSaved.getBoolean("return_checked", false));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("bg_volume_progress", "90")));
                    try {
                        setSpinnerToCorrectElement(presetSaved.getString("background_audio", "ba_addon_3"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (i == 12) {
                SharedPreferences presetSaved = getActivity().getSharedPreferences("saved_preset_thirteen", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(presetSaved.getString("tone", "256"));
                    beatsPerSecondET.setText(presetSaved.getString("bps", "15.7"));
                    beatsPerSecondET2.setText(presetSaved.getString("bps2", "11"));
                    durationET.setText(presetSaved.getString("duration_mins", "37"));
                    durationET2.setText(presetSaved.getString("duration_mins2", "32"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("volume_progress", "40")));
                    returnToggleButton.setChecked(presetSaved.getBoolean("return_checked", false));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("bg_volume_progress", "100")));
                    try {
                        setSpinnerToCorrectElement(presetSaved.getString("background_audio", "ba_music_five"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (i == 13) {
                SharedPreferences presetSaved = getActivity().getSharedPreferences("saved_preset_fourteen", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(presetSaved.getString("tone", "384"));
                    beatsPerSecondET.setText(presetSaved.getString("bps", "15.7"));
                    beatsPerSecondET2.setText(presetSaved.getString("bps2", "23.5"));
                    durationET.setText(presetSaved.getString("duration_mins", "37"));
                    durationET2.setText(presetSaved.getString("duration_mins2", "32"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("volume_progress", "15")));
                    returnToggleButton.setChecked(presetSaved.getBoolean("return_checked", false));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("bg_volume_progress", "100")));
                    try {
                        setSpinnerToCorrectElement(presetSaved.getString("background_audio", "ba_music_five"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (i == 14) {
                SharedPreferences presetSaved = getActivity().getSharedPreferences("saved_preset_fifteen", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(presetSaved.getString("tone", "128"));
                    beatsPerSecondET.setText(presetSaved.getString("bps", "3.9"));
                    beatsPerSecondET2.setText(presetSaved.getString("bps2", "0.2"));
                    durationET.setText(presetSaved.getString("duration_mins", "1000"));
                    durationET2.setText(presetSaved.getString("duration_mins2", "990"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("volume_progress", "20")));
                    returnToggleButton.setChecked(presetSaved.getBoolean("return_checked", false));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("bg_volume_progress", "80")));
                    try {
                        setSpinnerToCorrectElement(presetSaved.getString("background_audio", "ba_oceanwaves"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (i == 15) {
                SharedPreferences presetSaved = getActivity().getSharedPreferences("saved_preset_sixteen", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(presetSaved.getString("tone", "128"));
                    beatsPerSecondET.setText(presetSaved.getString("bps", "3.9"));
                    beatsPerSecondET2.setText(presetSaved.getString("bps2", "0.2"));
                    durationET.setText(presetSaved.getString("duration_mins", "1000"));
                    durationET2.setText(presetSaved.getString("duration_mins2", "990"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("volume_progress", "25")));
                    returnToggleButton.setChecked(presetSaved.getBoolean("return_checked", false));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("bg_volume_progress", "100")));
                    try {
                        setSpinnerToCorrectElement(presetSaved.getString("background_audio", "ba_wind"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (i == 16) {
                SharedPreferences presetSaved = getActivity().getSharedPreferences("saved_preset_seventeen", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(presetSaved.getString("tone", "192"));
                    beatsPerSecondET.setText(presetSaved.getString("bps", "7.8"));
                    beatsPerSecondET2.setText(presetSaved.getString("bps2", "3.9"));
                    durationET.setText(presetSaved.getString("duration_mins", "1000"));
                    durationET2.setText(presetSaved.getString("duration_mins2", "990"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("volume_progress", "15")));
                    returnToggleButton.setChecked(presetSaved.getBoolean("return_checked", false));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("bg_volume_progress", "100")));
                    try {
                        setSpinnerToCorrectElement(presetSaved.getString("background_audio", "ba_warp"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (i == 17) {
                SharedPreferences presetSaved = getActivity().getSharedPreferences("saved_preset_eighteen", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(presetSaved.getString("tone", "256"));
                    beatsPerSecondET.setText(presetSaved.getString("bps", "15.7"));
                    beatsPerSecondET2.setText(presetSaved.getString("bps2", "32"));
                    durationET.setText(presetSaved.getString("duration_mins", "37"));
                    durationET2.setText(presetSaved.getString("duration_mins2", "32"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("volume_progress", "25")));
                    returnToggleButton.setChecked(presetSaved.getBoolean("return_checked", false));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("bg_volume_progress", "100")));
                    try {
                        setSpinnerToCorrectElement(presetSaved.getString("background_audio", "ba_music_two"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (i == 18) {
                SharedPreferences presetSaved = getActivity().getSharedPreferences("saved_preset_nineteen", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(presetSaved.getString("tone", "288"));
                    beatsPerSecondET.setText(presetSaved.getString("bps", "15.7"));
                    beatsPerSecondET2.setText(presetSaved.getString("bps2", "40"));
                    durationET.setText(presetSaved.getString("duration_mins", "37"));
                    durationET2.setText(presetSaved.getString("duration_mins2", "32"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("volume_progress", "14")));
                    returnToggleButton.setChecked(presetSaved.getBoolean("return_checked", false));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("bg_volume_progress", "100")));
                    try {
                        setSpinnerToCorrectElement(presetSaved.getString("background_audio", "ba_music_four"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (i == 19) {
                // Slots 20 to 40 all share one set of defaults: tone 128, 7 to 4 BPS, 90 and 75
                // minutes, volumes 30 and 25, and no background sound.
                SharedPreferences presetSaved = getActivity().getSharedPreferences("saved_preset_twenty", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(presetSaved.getString("tone", "128"));
                    beatsPerSecondET.setText(presetSaved.getString("bps", "7"));
                    beatsPerSecondET2.setText(presetSaved.getString("bps2", "4"));
                    durationET.setText(presetSaved.getString("duration_mins", "90"));
                    durationET2.setText(presetSaved.getString("duration_mins2", "75"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("volume_progress", "30")));
                    returnToggleButton.setChecked(presetSaved.getBoolean("return_checked", false));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("bg_volume_progress", "25")));
                    try {
                        setSpinnerToCorrectElement(presetSaved.getString("background_audio", "none"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (i == 20) {
                SharedPreferences presetSaved = getActivity().getSharedPreferences("saved_preset_twentyone", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(presetSaved.getString("tone", "128"));
                    beatsPerSecondET.setText(presetSaved.getString("bps", "7"));
                    beatsPerSecondET2.setText(presetSaved.getString("bps2", "4"));
                    durationET.setText(presetSaved.getString("duration_mins", "90"));
                    durationET2.setText(presetSaved.getString("duration_mins2", "75"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("volume_progress", "30")));
                    returnToggleButton.setChecked(presetSaved.getBoolean("return_checked", false));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("bg_volume_progress", "25")));
                    try {
                        setSpinnerToCorrectElement(presetSaved.getString("background_audio", "none"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (i == 21) {
                SharedPreferences presetSaved = getActivity().getSharedPreferences("saved_preset_twentytwo", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(presetSaved.getString("tone", "128"));
                    beatsPerSecondET.setText(presetSaved.getString("bps", "7"));
                    beatsPerSecondET2.setText(presetSaved.getString("bps2", "4"));
                    durationET.setText(presetSaved.getString("duration_mins", "90"));
                    durationET2.setText(presetSaved.getString("duration_mins2", "75"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("volume_progress", "30")));
                    returnToggleButton.setChecked(presetSaved.getBoolean("return_checked", false));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("bg_volume_progress", "25")));
                    try {
                        setSpinnerToCorrectElement(presetSaved.getString("background_audio", "none"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (i == 22) {
                SharedPreferences presetSaved = getActivity().getSharedPreferences("saved_preset_twentythree", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(presetSaved.getString("tone", "128"));
                    beatsPerSecondET.setText(presetSaved.getString("bps", "7"));
                    beatsPerSecondET2.setText(presetSaved.getString("bps2", "4"));
                    durationET.setText(presetSaved.getString("duration_mins", "90"));
                    durationET2.setText(presetSaved.getString("duration_mins2", "75"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("volume_progress", "30")));
                    returnToggleButton.setChecked(presetSaved.getBoolean("return_checked", false));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("bg_volume_progress", "25")));
                    try {
                        setSpinnerToCorrectElement(presetSaved.getString("background_audio", "none"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (i == 23) {
                SharedPreferences presetSaved = getActivity().getSharedPreferences("saved_preset_twentyfour", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(presetSaved.getString("tone", "128"));
                    beatsPerSecondET.setText(presetSaved.getString("bps", "7"));
                    beatsPerSecondET2.setText(presetSaved.getString("bps2", "4"));
                    durationET.setText(presetSaved.getString("duration_mins", "90"));
                    durationET2.setText(presetSaved.getString("duration_mins2", "75"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("volume_progress", "30")));
                    returnToggleButton.setChecked(presetSaved.getBoolean("return_checked", false));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("bg_volume_progress", "25")));
                    try {
                        setSpinnerToCorrectElement(presetSaved.getString("background_audio", "none"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (i == 24) {
                SharedPreferences presetSaved = getActivity().getSharedPreferences("saved_preset_twentyfive", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(presetSaved.getString("tone", "128"));
                    beatsPerSecondET.setText(presetSaved.getString("bps", "7"));
                    beatsPerSecondET2.setText(presetSaved.getString("bps2", "4"));
                    durationET.setText(presetSaved.getString("duration_mins", "90"));
                    durationET2.setText(presetSaved.getString("duration_mins2", "75"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("volume_progress", "30")));
                    returnToggleButton.setChecked(presetSaved.getBoolean("return_checked", false));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("bg_volume_progress", "25")));
                    try {
                        setSpinnerToCorrectElement(presetSaved.getString("background_audio", "none"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (i == 25) {
                SharedPreferences presetSaved = getActivity().getSharedPreferences("saved_preset_twentysix", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(presetSaved.getString("tone", "128"));
                    beatsPerSecondET.setText(presetSaved.getString("bps", "7"));
                    beatsPerSecondET2.setText(presetSaved.getString("bps2", "4"));
                    durationET.setText(presetSaved.getString("duration_mins", "90"));
                    durationET2.setText(presetSaved.getString("duration_mins2", "75"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("volume_progress", "30")));
                    returnToggleButton.setChecked(presetSaved.getBoolean("return_checked", false));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("bg_volume_progress", "25")));
                    try {
                        setSpinnerToCorrectElement(presetSaved.getString("background_audio", "none"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (i == 26) {
                SharedPreferences presetSaved = getActivity().getSharedPreferences("saved_preset_twentyseven", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(presetSaved.getString("tone", "128"));
                    beatsPerSecondET.setText(presetSaved.getString("bps", "7"));
                    beatsPerSecondET2.setText(presetSaved.getString("bps2", "4"));
                    durationET.setText(presetSaved.getString("duration_mins", "90"));
                    durationET2.setText(presetSaved.getString("duration_mins2", "75"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("volume_progress", "30")));
                    returnToggleButton.setChecked(presetSaved.getBoolean("return_checked", false));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("bg_volume_progress", "25")));
                    try {
                        setSpinnerToCorrectElement(presetSaved.getString("background_audio", "none"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (i == 27) {
                SharedPreferences presetSaved = getActivity().getSharedPreferences("saved_preset_twentyeight", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(presetSaved.getString("tone", "128"));
                    beatsPerSecondET.setText(presetSaved.getString("bps", "7"));
                    beatsPerSecondET2.setText(presetSaved.getString("bps2", "4"));
                    durationET.setText(presetSaved.getString("duration_mins", "90"));
                    durationET2.setText(presetSaved.getString("duration_mins2", "75"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("volume_progress", "30")));
                    returnToggleButton.setChecked(presetSaved.getBoolean("return_checked", false));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("bg_volume_progress", "25")));
                    try {
                        setSpinnerToCorrectElement(presetSaved.getString("background_audio", "none"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (i == 28) {
                SharedPreferences presetSaved = getActivity().getSharedPreferences("saved_preset_twentynine", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(presetSaved.getString("tone", "128"));
                    beatsPerSecondET.setText(presetSaved.getString("bps", "7"));
                    beatsPerSecondET2.setText(presetSaved.getString("bps2", "4"));
                    durationET.setText(presetSaved.getString("duration_mins", "90"));
                    durationET2.setText(presetSaved.getString("duration_mins2", "75"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("volume_progress", "30")));
                    returnToggleButton.setChecked(presetSaved.getBoolean("return_checked", false));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("bg_volume_progress", "25")));
                    try {
                        setSpinnerToCorrectElement(presetSaved.getString("background_audio", "none"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (i == 29) {
                SharedPreferences presetSaved = getActivity().getSharedPreferences("saved_preset_thirty", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(presetSaved.getString("tone", "128"));
                    beatsPerSecondET.setText(presetSaved.getString("bps", "7"));
                    beatsPerSecondET2.setText(presetSaved.getString("bps2", "4"));
                    durationET.setText(presetSaved.getString("duration_mins", "90"));
                    durationET2.setText(presetSaved.getString("duration_mins2", "75"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("volume_progress", "30")));
                    returnToggleButton.setChecked(presetSaved.getBoolean("return_checked", false));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("bg_volume_progress", "25")));
                    try {
                        setSpinnerToCorrectElement(presetSaved.getString("background_audio", "none"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (i == 30) {
                SharedPreferences presetSaved = getActivity().getSharedPreferences("saved_preset_thirtyone", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(presetSaved.getString("tone", "128"));
                    beatsPerSecondET.setText(presetSaved.getString("bps", "7"));
                    beatsPerSecondET2.setText(presetSaved.getString("bps2", "4"));
                    durationET.setText(presetSaved.getString("duration_mins", "90"));
                    durationET2.setText(presetSaved.getString("duration_mins2", "75"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("volume_progress", "30")));
                    returnToggleButton.setChecked(presetSaved.getBoolean("return_checked", false));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("bg_volume_progress", "25")));
                    try {
                        setSpinnerToCorrectElement(presetSaved.getString("background_audio", "none"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (i == 31) {
                SharedPreferences presetSaved = getActivity().getSharedPreferences("saved_preset_thirtytwo", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(presetSaved.getString("tone", "128"));
                    beatsPerSecondET.setText(presetSaved.getString("bps", "7"));
                    beatsPerSecondET2.setText(presetSaved.getString("bps2", "4"));
                    durationET.setText(presetSaved.getString("duration_mins", "90"));
                    durationET2.setText(presetSaved.getString("duration_mins2", "75"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("volume_progress", "30")));
                    returnToggleButton.setChecked(presetSaved.getBoolean("return_checked", false));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("bg_volume_progress", "25")));
                    try {
                        setSpinnerToCorrectElement(presetSaved.getString("background_audio", "none"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (i == 32) {
                SharedPreferences presetSaved = getActivity().getSharedPreferences("saved_preset_thirtythree", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(presetSaved.getString("tone", "128"));
                    beatsPerSecondET.setText(presetSaved.getString("bps", "7"));
                    beatsPerSecondET2.setText(presetSaved.getString("bps2", "4"));
                    durationET.setText(presetSaved.getString("duration_mins", "90"));
                    durationET2.setText(presetSaved.getString("duration_mins2", "75"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("volume_progress", "30")));
                    returnToggleButton.setChecked(presetSaved.getBoolean("return_checked", false));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("bg_volume_progress", "25")));
                    try {
                        setSpinnerToCorrectElement(presetSaved.getString("background_audio", "none"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (i == 33) {
                SharedPreferences presetSaved = getActivity().getSharedPreferences("saved_preset_thirtyfour", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(presetSaved.getString("tone", "128"));
                    beatsPerSecondET.setText(presetSaved.getString("bps", "7"));
                    beatsPerSecondET2.setText(presetSaved.getString("bps2", "4"));
                    durationET.setText(presetSaved.getString("duration_mins", "90"));
                    durationET2.setText(presetSaved.getString("duration_mins2", "75"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("volume_progress", "30")));
                    returnToggleButton.setChecked(presetSaved.getBoolean("return_checked", false));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("bg_volume_progress", "25")));
                    try {
                        setSpinnerToCorrectElement(presetSaved.getString("background_audio", "none"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (i == 34) {
                SharedPreferences presetSaved = getActivity().getSharedPreferences("saved_preset_thirtyfive", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(presetSaved.getString("tone", "128"));
                    beatsPerSecondET.setText(presetSaved.getString("bps", "7"));
                    beatsPerSecondET2.setText(presetSaved.getString("bps2", "4"));
                    durationET.setText(presetSaved.getString("duration_mins", "90"));
                    durationET2.setText(presetSaved.getString("duration_mins2", "75"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("volume_progress", "30")));
                    returnToggleButton.setChecked(presetSaved.getBoolean("return_checked", false));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("bg_volume_progress", "25")));
                    try {
                        setSpinnerToCorrectElement(presetSaved.getString("background_audio", "none"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (i == 35) {
                SharedPreferences presetSaved = getActivity().getSharedPreferences("saved_preset_thirtysix", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(presetSaved.getString("tone", "128"));
                    beatsPerSecondET.setText(presetSaved.getString("bps", "7"));
                    beatsPerSecondET2.setText(presetSaved.getString("bps2", "4"));
                    durationET.setText(presetSaved.getString("duration_mins", "90"));
                    durationET2.setText(presetSaved.getString("duration_mins2", "75"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("volume_progress", "30")));
                    returnToggleButton.setChecked(presetSaved.getBoolean("return_checked", false));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("bg_volume_progress", "25")));
                    try {
                        setSpinnerToCorrectElement(presetSaved.getString("background_audio", "none"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (i == 36) {
                SharedPreferences presetSaved = getActivity().getSharedPreferences("saved_preset_thirtyseven", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(presetSaved.getString("tone", "128"));
                    beatsPerSecondET.setText(presetSaved.getString("bps", "7"));
                    beatsPerSecondET2.setText(presetSaved.getString("bps2", "4"));
                    durationET.setText(presetSaved.getString("duration_mins", "90"));
                    durationET2.setText(presetSaved.getString("duration_mins2", "75"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("volume_progress", "30")));
                    returnToggleButton.setChecked(presetSaved.getBoolean("return_checked", false));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("bg_volume_progress", "25")));
                    try {
                        setSpinnerToCorrectElement(presetSaved.getString("background_audio", "none"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (i == 37) {
                SharedPreferences presetSaved = getActivity().getSharedPreferences("saved_preset_thirtyeight", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(presetSaved.getString("tone", "128"));
                    beatsPerSecondET.setText(presetSaved.getString("bps", "7"));
                    beatsPerSecondET2.setText(presetSaved.getString("bps2", "4"));
                    durationET.setText(presetSaved.getString("duration_mins", "90"));
                    durationET2.setText(presetSaved.getString("duration_mins2", "75"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("volume_progress", "30")));
                    returnToggleButton.setChecked(presetSaved.getBoolean("return_checked", false));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("bg_volume_progress", "25")));
                    try {
                        setSpinnerToCorrectElement(presetSaved.getString("background_audio", "none"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (i == 38) {
                SharedPreferences presetSaved = getActivity().getSharedPreferences("saved_preset_thirtynine", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(presetSaved.getString("tone", "128"));
                    beatsPerSecondET.setText(presetSaved.getString("bps", "7"));
                    beatsPerSecondET2.setText(presetSaved.getString("bps2", "4"));
                    durationET.setText(presetSaved.getString("duration_mins", "90"));
                    durationET2.setText(presetSaved.getString("duration_mins2", "75"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("volume_progress", "30")));
                    returnToggleButton.setChecked(presetSaved.getBoolean("return_checked", false));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("bg_volume_progress", "25")));
                    try {
                        setSpinnerToCorrectElement(presetSaved.getString("background_audio", "none"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (i == 39) {
                SharedPreferences presetSaved = getActivity().getSharedPreferences("saved_preset_fourty", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(presetSaved.getString("tone", "128"));
                    beatsPerSecondET.setText(presetSaved.getString("bps", "7"));
                    beatsPerSecondET2.setText(presetSaved.getString("bps2", "4"));
                    durationET.setText(presetSaved.getString("duration_mins", "90"));
                    durationET2.setText(presetSaved.getString("duration_mins2", "75"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("volume_progress", "30")));
                    returnToggleButton.setChecked(presetSaved.getBoolean("return_checked", false));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(presetSaved.getString("bg_volume_progress", "25")));
                    try {
                        setSpinnerToCorrectElement(presetSaved.getString("background_audio", "none"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            }

            // A preset with the sound already shown moves no selection, so nothing would clear the flag.
            if (spinner.getSelectedItemPosition() == shownBGAudio) { preventBGAudioFromRestarting = false; }
            if (isMyServiceRunning()) {
                // performClick runs the whole Start handler right away. The loaded values are
                // checked, saved and sent exactly as on a manual start, including its tips,
                // rate-dialog counter and possible ad.
                startButton.performClick();
            }
        } catch (Exception e)
        {
            Log.w("Exception", e);
        }

    }

    /**
     * Host-supplied callback, stored by setOnShowBGAudioPackAdListener.
     */
    ShowBGAudioPackAdListener showBGAudioPackAdListenerCallback;
    public interface ShowBGAudioPackAdListener
    {
        public void showBGAudioPackAd();
    }

    /**
     * Replaces any callback set before; passing null clears it.
     */
    public void setOnShowBGAudioPackAdListener(ShowBGAudioPackAdListener showBGAudioPackAdListenerCallback)
    {
        this.showBGAudioPackAdListenerCallback = showBGAudioPackAdListenerCallback;
    }

    /**
     * Called at creation and on Start when neither ads removal nor the advanced unlock is set. It
     * stays null until the host sets it, and both calls sit inside try blocks that log the
     * failure.
     */
    ShowPremiumAdListener showPremiumAdListenerCallback;
    public interface ShowPremiumAdListener
    {
        public void showPremiumAd();
    }

    /**
     * Should be set before the view is created, because onCreateView may already call it.
     */
    public void setOnShowPremiumAdListener(ShowPremiumAdListener showPremiumAdListenerCallback)
    {
        this.showPremiumAdListenerCallback = showPremiumAdListenerCallback;
    }

    //////////////////////////////////////////////////// Change text of start button when an interstitial ad will play on click

    private void enableInterstitialAdCheckingHandler() {
        // Starts a loop that checks once per second whether the next Start will show an
        // interstitial and relabels the button to match.
        try {
            // new Handler() binds to the calling thread's looper. Since onResume runs on the main
            // thread, the runnable may change the button.
            checkIfAdWillPlayHandler = new Handler();
            checkIfAdWillPlayHandler.postDelayed(
                    new Runnable() {
                        public void run() {

                            // The label swaps between the start_ad and start strings; the check
                            // itself lives in isItTimeToPlayTheNextInterstitialAd.
                            if (isItTimeToPlayTheNextInterstitialAd()) {
                                startButton.setText(getActivity().getString(R.string.start_ad));
                            } else {
                                startButton.setText(getActivity().getString(R.string.start));
                            }

                            // The runnable re-posts itself and keeps running until
                            // disableInterstitialAdCheckingHandler removes it.
                            checkIfAdWillPlayHandler.postDelayed(this, 1000);
                        }
                    }, 1000);
        } catch (Exception e) {
            Log.w("Exception", e);
        }
    }

    /**
     * Stops the relabel loop. onPause calls it before the next onResume makes a new handler, so
     * only one loop runs at a time.
     */
    private void disableInterstitialAdCheckingHandler() {
        try {
            if (checkIfAdWillPlayHandler != null) {
                // Passing null removes every pending callback and message on this handler.
                checkIfAdWillPlayHandler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            Log.w("Exception", e);
        }
    }

    /**
     * True when the start counter is above 1 and the set number of minutes has passed since
     * lastTimeIntAdShown. With N minutes in the resource, the result turns true N × 60000 ms after
     * the stored time. When no time is stored it defaults to 0, so the result is true at once.
     */
    private boolean isItTimeToPlayTheNextInterstitialAd() {
        // Minutes between ads, read from a string resource and parsed as a base-10 long. A
        // non-numeric value throws NumberFormatException, which propagates out of this method into
        // the handler's catch.
        String setAdTimeMinutesReplay = getActivity().getString(R.string.minutes_between_interstitial_ads);
        // This local sp hides the field of the same name; both open the same "ads" file.
        SharedPreferences sp = getActivity().getSharedPreferences("ads", Context.MODE_PRIVATE);

        //never while the start counter is 1 or less
        if (sp.getInt("mutePhoneRingNotifWarning", 0) <= 1) {
            // The counter reaches 2 only after the third counted start, so the ad label cannot
            // appear before then.
            return false;
        }

        //true once the set minutes have passed since the last displayed ad
        return (System.currentTimeMillis() >= (((Long.parseLong(setAdTimeMinutesReplay, 10) * 60L * 1000L)) + sp.getLong("lastTimeIntAdShown", 0L)));
    }


    //////////////////////////////////////////////////// Change text of start button when an interstitial ad will play on click

    private String whichPreset (int i) {
        // Maps a list position to its slot file name, matching getPresetsList and presetsInfo.
        // Position 39, and any other value outside 0 to 38 including negatives, gives
        // saved_preset_fourty.
        if (i == 0) {
            return "saved_preset_one";
        } else if (i == 1) {
            return "saved_preset_two";
        } else if (i == 2) {
            return "saved_preset_three";
        } else if (i == 3) {
            return "saved_preset_four";
        } else if (i == 4) {
            return "saved_preset_five";
        } else if (i == 5) {
            return "saved_preset_six";
        } else if (i == 6) {
            return "saved_preset_seven";
        } else if (i == 7) {
            return "saved_preset_eight";
        } else if (i == 8) {
            return "saved_preset_nine";
        } else if (i == 9) {
            return "saved_preset_ten";
        } else if (i == 10) {
            return "saved_preset_eleven";
        } else if (i == 11) {
            return "saved_preset_twelve";
        } else if (i == 12) {
            return "saved_preset_thirteen";
        } else if (i == 13) {
            return "saved_preset_fourteen";
        } else if (i == 14) {
            return "saved_preset_fifteen";
        } else if (i == 15) {
            return "saved_preset_sixteen";
        } else if (i == 16) {
            return "saved_preset_seventeen";
        } else if (i == 17) {
            return "saved_preset_eighteen";
        } else if (i == 18) {
            return "saved_preset_nineteen";
        } else if (i == 19) {
            return "saved_preset_twenty";
        } else if (i == 20) {
            return "saved_preset_twentyone";
        } else if (i == 21) {
            return "saved_preset_twentytwo";
        } else if (i == 22) {
            return "saved_preset_twentythree";
        } else if (i == 23) {
            return "saved_preset_twentyfour";
        } else if (i == 24) {
            return "saved_preset_twentyfive";
        } else if (i == 25) {
            return "saved_preset_twentysix";
        } else if (i == 26) {
            return "saved_preset_twentyseven";
        } else if (i == 27) {
            return "saved_preset_twentyeight";
        } else if (i == 28) {
            return "saved_preset_twentynine";
        } else if (i == 29) {
            return "saved_preset_thirty";
        } else if (i == 30) {
            return "saved_preset_thirtyone";
        } else if (i == 31) {
            return "saved_preset_thirtytwo";
        } else if (i == 32) {
            return "saved_preset_thirtythree";
        } else if (i == 33) {
            return "saved_preset_thirtyfour";
        } else if (i == 34) {
            return "saved_preset_thirtyfive";
        } else if (i == 35) {
            return "saved_preset_thirtysix";
        } else if (i == 36) {
            return "saved_preset_thirtyseven";
        } else if (i == 37) {
            return "saved_preset_thirtyeight";
        } else if (i == 38) {
            return "saved_preset_thirtynine";
        } else {
            return "saved_preset_fourty";
        }
    }
}
