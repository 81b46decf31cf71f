/*
 * Builds and drives the basic beat-generator screen. It inflates the layout, restores the last
 * tone, beat rate, duration, volume and background-sound settings from the "saved_settings_basic"
 * preferences, and passes them to BasicGeneratorService when Start is pressed. Start repairs the
 * text fields, saves everything, stops any running service, then starts and binds a fresh one. The
 * binding callback stores the service reference that the sliders and spinner use for live changes,
 * and it starts a countdown label. Presets are forty separate preference files: a tap loads one
 * and a long press overwrites one. A shared "ads" preference file holds use counters that gate
 * first-use hints, a rating dialog and the full-screen ad shown after starting.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Keeps view references, the bound service and preference handles in fields because the anonymous
 * listeners created in onCreateView read them long after that method returns. onCreateView must
 * run before onResume, which calls setUpFreqSeekbar and reads sp, rootview and startButton.
 * onPause undoes what onResume sets up by unbinding and stopping the once-a-second check that
 * updates the ad label.
 */
public class BinauralGeneratorBasicFragment extends Fragment {

    private View rootview;
    private Spinner spinner;
    private EditText toneFreqET;
    private EditText beatsPerSecondET;
    private EditText durationET;
    private SeekBar binVolumeSeekbar;
    private SeekBar bGVolumeSeekbar;
    private TextView durationLeftTV;
    private Button startButton;
    private Button stopButton;
    private Button presetsButton;
    /**
     * Preferences file named "ads", opened in onCreateView with mode 0, which is
     * Context.MODE_PRIVATE. Besides the two ad-removal flags it stores the use counters
     * startstopbutton2, mutePhoneRingNotifWarning and firstTimeGenUsed, the ratedialogshown flag,
     * the onResumeFrag marker, and the 432Hz table switch read by setUpFreqSeekbar.
     */
    private SharedPreferences sp;
    /**
     * One-shot suppression flag read by the spinner's onItemSelected. While it is true, the next
     * selection event skips changeBGSound and then clears the flag. It is raised when the view is
     * rebuilt during playback, so restoring the saved selection does not restart the sound, and by
     * presetsInfo before it moves the spinner.
     */
    private boolean preventBGAudioFromRestarting=false;
    /**
     * Threshold for the rating dialog, compared with firstTimeGenUsed before that counter is
     * bumped. Starting from 0, the counter reaches 15 after fifteen Start presses. The test 14 <
     * 15 first holds on the sixteenth press, which shows the dialog instead of counting.
     */
    private int numberOfGensTilRateDialog = 14;
    /**
     * Preferences file "saved_settings_basic". It holds the screen's last state as strings under
     * tone, bps, duration_mins, volume_progress, bg_volume_progress and background_audio.
     * onCreateView restores from it and setUpFreqSeekbar reads the tone back from it.
     */
    private SharedPreferences savedSettings;
    /**
     * Single editor on savedSettings, kept for the fragment's lifetime. Values put by the Start
     * handler, the slider listeners and getBGAudioNameForService pile up on it. Whichever apply or
     * commit runs next writes them all together, so a put is not stored until then.
     */
    SharedPreferences.Editor beatsSPEditor;
    /**
     * Display names for the background spinner. An entry's index is the position that
     * changeBGSound, getBGAudioNameForService, getSelectedSpinnerAudioTag and
     * setSpinnerToCorrectElement translate to and from a sound tag. Inserting or reordering names
     * therefore shifts every one of those tables.
     */
    private List<String> backgroundAudioNamesList;

    /**
     * Set in onServiceConnected and null before the first connection. Each call made on it in this
     * class sits inside a try block, so using it before binding logs a NullPointerException
     * instead of ending the app.
     */
    private BasicGeneratorService basicGenService = null;
    /**
     * Start intent of the last launch. It is replaced on each start and set to null by
     * stopBasicGeneratorService.
     */
    private Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Created in onCreateView only when neither ad-removal flag is set. The Start handler calls
     * showAd under the same flag check.
     */
    private InterstitialAdControl interstitialAdControl;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot set to false because the fragment manager adds the returned
        // view to the container itself.
        rootview =  inflater.inflate(R.layout.binaural_generator_basic_fragment_layout, container, false);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Screen size in pixels and the density factor, kept in fields. Dividing a pixel width by
        // density gives dp: 1080 px at density 2.625 is about 411 dp. The adapters and dialogs
        // compare that value with 560.
        width = displaymetrics.widthPixels;
        height = displaymetrics.heightPixels;
        density= displaymetrics.density;
        //set up ads unless they were removed
        sp = getActivity().getSharedPreferences("ads", 0);
        // Ads count as removed if either flag is true: the general adsRemoved flag, or the flag
        // stored under the key held in the remove_ads_no_adv_gen_sku_string resource.
        boolean bln = sp.getBoolean("adsRemoved", false);
        boolean bln2 = sp.getBoolean(getActivity().getString(R.string.remove_ads_no_adv_gen_sku_string),false);
        boolean adsRemoved=bln || bln2;
        if(!adsRemoved){
            // The banner width is passed in dp: the screen width less 4 pixels, divided by
            // density. For example, (1080 - 4) / 2.625 gives 409 after the int cast.
            AdViewBanner adViewBannerObject=new AdViewBanner(getActivity(), (int)((width -4)/density));
            adViewBannerObject.createNewAdView();
            interstitialAdControl = new InterstitialAdControl();
            interstitialAdControl.setUpAndLoadAd(getActivity());
            LinearLayout adview_LL = rootview.findViewById(R.id.show_ads_LL);
            adview_LL.addView(adViewBannerObject.getAdView());
        }
        savedSettings =getActivity().getSharedPreferences("saved_settings_basic", Context.MODE_PRIVATE);
        // The editor is taken once here and reused by the Start handler and the slider listeners.
        beatsSPEditor = savedSettings.edit();
        spinner = rootview.findViewById(R.id.background_audio_spinner);
        toneFreqET = rootview.findViewById(R.id.toneFreqET);
        // setFilters replaces every filter set by the layout with this single TwoDecimalFilter.
        // The beat-rate field gets the same treatment below; the duration field gets none.
        toneFreqET.setFilters(new InputFilter[] {new TwoDecimalFilter()});
        beatsPerSecondET = rootview.findViewById(R.id.beatsPerSecondET);
        beatsPerSecondET.setFilters(new InputFilter[] {new TwoDecimalFilter()});
        durationET = rootview.findViewById(R.id.durationET);
        binVolumeSeekbar = rootview.findViewById(R.id.seekBarBinVolume);
        bGVolumeSeekbar = rootview.findViewById(R.id.seekBarBGVolume);
        // Both sliders are looked up here but configured later. mBPSSeekbar is set up by
        // updateBPSSeekbar once the saved rate is in its text field, and freqSeekbar by
        // setUpFreqSeekbar from onResume and after each Start.
        mBPSSeekbar = rootview.findViewById(R.id.bps_seekbar);
        freqSeekbar = rootview.findViewById(R.id.freq_seekbar);
        // An exception anywhere in the spinner and volume setup is logged by the outer catch and
        // skips the rest of the setup in this block. The restore of saved values that follows
        // still runs.
        try {
            //text size and padding for the spinner
            setUpBGAudioNamesStringList();
            final float scale = getResources().getDisplayMetrics().density;
            // Rounds dp to pixels. At density 2.625, 10 dp is 26.25 + 0.5 = 26.75, cast down to 26
            // px, and 20 dp becomes 53 px.
            final int padding_in_10dp = (int) (10 * scale + 0.5f);
            final int padding_in_20dp = (int) (20 * scale + 0.5f);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, backgroundAudioNamesList) {
                final float scale = getResources().getDisplayMetrics().density;
                // The width in dp decides the row style. At 560 dp or wider, rows get 18 sp text
                // and 20 dp side padding; narrower screens get 16 sp and 10 dp.
                final float screenSizeInDp = width / scale;
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // The cast holds because android.R.layout.simple_list_item_1 has a TextView as
                    // its root view.
                    TextView view = (TextView) super.getView(position, convertView, parent);
                    try {
                        if (screenSizeInDp >= 560) {
                            view.setTextSize(18);
                            view.setPadding(padding_in_20dp, 0, padding_in_20dp, 0);
                        } else {
                            view.setTextSize(16);
                            view.setPadding(padding_in_10dp, 0, padding_in_10dp, 0);
                        }
                        view.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
                    }catch(Exception e){
                        Log.w("exception",e);
                    }
                    return view;
                }
            };
            spinner.setAdapter(adapter);
            // The Spinner reports selections made with setSelection as well as those made by
            // touch. That is why restoring a value or loading a preset also passes through here,
            // and why preventBGAudioFromRestarting is consulted.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    // The sound is swapped live only when a service is running and the flag is
                    // down. The flag is cleared right after, so only one event is skipped each
                    // time it is raised.
                    if (isMyServiceRunning() && preventBGAudioFromRestarting==false)
                    {
                            changeBGSound();
                    }
                    preventBGAudioFromRestarting=false;
                    // getBGAudioNameForService also stages the same tag on beatsSPEditor. This
                    // line writes it through a fresh editor so it is saved at once.
                    savedSettings.edit().putString("background_audio", getBGAudioNameForService()).apply();
                    // During playback the choice is mirrored into "saved_settings_advanced", so
                    // that file's background_audio matches the sound in use.
                    if(isMyServiceRunning()){
                        SharedPreferences advanced_prefs = getActivity().getSharedPreferences("saved_settings_advanced", Context.MODE_PRIVATE);
                        advanced_prefs.edit().putString("background_audio", getBGAudioNameForService()).apply();
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });
            try {
                binVolumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        try{
                            // Fires on every step, whether from touch or from setProgress, and
                            // pushes the new binaural volume to the service while it runs. The
                            // value is saved only when the touch ends.
                            if(isMyServiceRunning()){
                                basicGenService.setBinauralVolume(progress);
                            }
                        }
                        catch(Exception e){
                            Log.w("Exception",e);
                        }
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Saved on release, so a drag writes the preference once rather than at
                        // every progress step.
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
                        try{
                            if(isMyServiceRunning()){
                                // The same live update as the binaural slider, applied to the
                                // background sound volume.
                                basicGenService.setBGVolume(progress);
                            }
                        }
                        catch(Exception e){
                            Log.w("Exception",e);
                        }
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    public void onStopTrackingTouch(SeekBar seekBar) {
                        savedSettings.edit().putString("bg_volume_progress", Integer.toString(bGVolumeSeekbar.getProgress())).apply();
                        // While the service runs, the value is also mirrored into the advanced
                        // settings file, as the spinner listener does for the sound tag.
                        if(isMyServiceRunning()) {
                            SharedPreferences advanced_prefs = getActivity().getSharedPreferences("saved_settings_advanced", Context.MODE_PRIVATE);
                            advanced_prefs.edit().putString("bg_volume_progress", Integer.toString(bGVolumeSeekbar.getProgress())).apply();
                        }
                    }
                });
            } catch (Exception e) {
                Log.w("exception", e);
            }

        } catch (Exception e) {
            Log.w("Exception", e);
        }
        try {
            // Restores the last state, with defaults of 128.0 for the tone, .5 beats per second,
            // 37 minutes, volumes 80 and 85, and the ba_warp sound. All these statements share one
            // try, so a non-numeric stored volume makes Integer.parseInt throw and skips the lines
            // after it, including the spinner restore.
            toneFreqET.setText(savedSettings.getString("tone", "128.0"));
            beatsPerSecondET.setText(savedSettings.getString("bps", ".5"));
            // Must come after the beat-rate text is set, because updateBPSSeekbar sizes the slider
            // from the number in beatsPerSecondET.
            updateBPSSeekbar();
            durationET.setText(savedSettings.getString("duration_mins", "37"));
            binVolumeSeekbar.setProgress(Integer.parseInt(savedSettings.getString("volume_progress", "80")));
            bGVolumeSeekbar.setProgress(Integer.parseInt(savedSettings.getString("bg_volume_progress", "85")));
            // The default ba_warp maps to spinner position 8, which is "Warp".
            setSpinnerToCorrectElement(savedSettings.getString("background_audio", "ba_warp"));
        } catch (Exception e) {
            Log.w("savedSettingsPrefs", e);
        }
        durationLeftTV = rootview.findViewById(R.id.durationLeftTV);
        startButton = rootview.findViewById(R.id.start_button);
        startButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // First-use hints, driven by two counters in sp. Press 1 raises
                    // startstopbutton2 to 1 and shows the slider hint. After that,
                    // mutePhoneRingNotifWarning counts from 0 to 3: presses 2 and 3 show the
                    // muting toast, press 4 only moves the counter to 3, and later presses leave
                    // it there.
                    if (sp.getInt("startstopbutton2", 0)  < 1) {
                        SharedPreferences.Editor ratedialogeditor = sp.edit();
                        // The leading plus is unary and leaves the value unchanged. commit writes
                        // synchronously here, unlike the apply used for the mute counter.
                        ratedialogeditor.putInt("startstopbutton2", +sp.getInt("startstopbutton2", 0)  + 1);
                        Toast.makeText(getActivity(), "Use the sliders to make adjustments while playing", Toast.LENGTH_LONG).show();
                        ratedialogeditor.commit();
                    }else{
                        if(sp.getInt("mutePhoneRingNotifWarning",0) < 3){
                            if(sp.getInt("mutePhoneRingNotifWarning",0) < 2){
                                Toast.makeText(getActivity(), "Recommend muting device notifications and ring tone", Toast.LENGTH_LONG).show();
                            }
                            SharedPreferences.Editor mutePhoneRingNotifWarningEditor = sp.edit();
                            mutePhoneRingNotifWarningEditor.putInt("mutePhoneRingNotifWarning", +sp.getInt("mutePhoneRingNotifWarning", 0) + 1);
                            mutePhoneRingNotifWarningEditor.apply();
                        }
                    }
                } catch (Exception e) {
                    Log.w("BWException", e);
                }
                //Ask for a rating after enough uses
                try {
                    // Once ratedialogshown is true none of this runs, so the counter stops
                    // changing. Otherwise the press either shows the dialog, when the counter is
                    // above 14, or adds one to firstTimeGenUsed.
                    if(!sp.getBoolean("ratedialogshown", false)){
                        if(numberOfGensTilRateDialog<sp.getInt("firstTimeGenUsed", 0)) {
                            final Dialog dialog = new Dialog(getActivity());
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            try {
                                // getWindow can return null, hence the catch. In that case the
                                // dialog shows with its default background.
                                dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_popup_inset_background);
                            } catch (NullPointerException e) {
                                Log.w("Exception", e);
                            }
                            dialog.setContentView(R.layout.rate_brain_waver);
                            Button agree_warning = dialog.findViewById(R.id.agree_warning);
                            agree_warning.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // Opens the app's store page with ACTION_VIEW, then marks the
                                    // prompt as finished for good.
                                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.renvibex.dz.brainwaver"));
                                    startActivity(viewIntent);
                                    SharedPreferences.Editor ratedialogeditor = sp.edit();
                                    // -3000000 puts the counter far below the threshold. With
                                    // ratedialogshown also true, the outer check skips the whole
                                    // block from now on.
                                    ratedialogeditor.putInt("firstTimeGenUsed", -3000000);
                                    ratedialogeditor.putBoolean("ratedialogshown", true);
                                    ratedialogeditor.apply();
                                }
                            });
                            Button disagree_warning = dialog.findViewById(R.id.disagree_warning);
                            disagree_warning.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    SharedPreferences.Editor ratedialogeditor = sp.edit();
                                    // Postpones the prompt. A counter of 15 becomes 8, the next
                                    // seven presses count it back up to 15, and the eighth press
                                    // after declining shows the dialog again.
                                    ratedialogeditor.putInt("firstTimeGenUsed", +sp.getInt("firstTimeGenUsed", 0) - 7);
                                    ratedialogeditor.apply();
                                }
                            });
                            Button disagree_warning2 = dialog.findViewById(R.id.disagree_warning2);
                            disagree_warning2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    SharedPreferences.Editor ratedialogeditor = sp.edit();
                                    // The second decline button ends the prompt permanently. It
                                    // makes the same writes as the accept button but does not open
                                    // the store.
                                    ratedialogeditor.putInt("firstTimeGenUsed", -3000000);
                                    ratedialogeditor.putBoolean("ratedialogshown", true);
                                    ratedialogeditor.apply();
                                }
                            });
                            // Dismissing with Back or a touch outside counts as a postpone and
                            // takes 7 off the counter, like the first decline button.
                            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface arg0) {
                                    SharedPreferences.Editor ratedialogeditor = sp.edit();
                                    ratedialogeditor.putInt("firstTimeGenUsed", +sp.getInt("firstTimeGenUsed", 0) - 7);
                                    ratedialogeditor.apply();
                                }
                            });
                            // The window size is changed after show. On screens up to 560 dp wide,
                            // the dialog spans the full width with a height that fits its content.
                            dialog.show();
                            final float scale = getActivity().getResources().getDisplayMetrics().density;
                            final float screenWidthInDp = width / scale;
                            if(screenWidthInDp<=560) {
                                // Copies the current attributes first, so only the width and
                                // height differ from what the dialog already has.
                                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                                lp.copyFrom(dialog.getWindow().getAttributes());
                                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                dialog.getWindow().setAttributes(lp);
                            }
                        }else{
                            SharedPreferences.Editor ratedialogeditor = sp.edit();
                            ratedialogeditor.putInt("firstTimeGenUsed", +sp.getInt("firstTimeGenUsed", 0) + 1);
                            ratedialogeditor.apply();
                        }
                    }

                } catch (Exception e) {
                    Log.w("mInterstitialAd", e);
                }
                //Check and fix all possible settings to prevent crash after onClick
                try {
                    try {
                        // Parsing here only validates. An empty or non-numeric tone makes
                        // Double.parseDouble throw NumberFormatException, and the tone is then
                        // replaced with 144 before saving, so the text later passed to the service
                        // parses.
                        Double.parseDouble(toneFreqET.getText().toString());
                    } catch (NumberFormatException except) {
                        toneFreqET.setText("144");
                    }
                    beatsSPEditor.putString("tone", toneFreqET.getText().toString());
                } catch (Exception e) {
                    Log.w("beatsSPEditorTone", e);
                }
                try {
                    try {
                        // The same check for the beat rate, falling back to 1 beat per second.
                        Double.parseDouble(beatsPerSecondET.getText().toString());
                    } catch (NumberFormatException except) {
                        beatsPerSecondET.setText("1");
                    }
                    beatsSPEditor.putString("bps", beatsPerSecondET.getText().toString());
                } catch (Exception e) {
                    Log.w("beatsSPEditorBPS", e);
                }
                try {
                    try {
                        // An unparsable duration falls back to 9999 minutes. The range check below
                        // also catches values that parse but are too large: 3000000000 exceeds
                        // 2147483647 and becomes 9999.
                        Double.parseDouble(durationET.getText().toString());
                    } catch (NumberFormatException except) {
                        durationET.setText("9999");
                    }
                    // Durations above Integer.MAX_VALUE are replaced with 9999
                    // minutes.
                    if (Double.parseDouble(durationET.getText().toString()) > Integer.MAX_VALUE) {
                        durationET.setText("9999");
                    }
                    beatsSPEditor.putString("duration_mins", durationET.getText().toString());
                } catch (Exception e) {
                    Log.w("beatsSPEditorDuration", e);
                }
                try {
                    // Slider positions are stored as decimal strings to match the other entries in
                    // the file.
                    beatsSPEditor.putString("volume_progress", Integer.toString(binVolumeSeekbar.getProgress()));
                } catch (Exception e) {
                    Log.w("beatsSPEditorVolume", e);
                }
                try {
                    // The background volume goes to both files: it is staged on beatsSPEditor for
                    // the basic file and applied at once to the advanced one.
                    beatsSPEditor.putString("bg_volume_progress", Integer.toString(bGVolumeSeekbar.getProgress()));
                    //Save background audio volume again
                    SharedPreferences advanced_prefs = getActivity().getSharedPreferences("saved_settings_advanced", Context.MODE_PRIVATE);
                    advanced_prefs.edit().putString("bg_volume_progress", Integer.toString(bGVolumeSeekbar.getProgress())).apply();
                } catch (Exception e) {
                    Log.w("beatsSPEditorVolume", e);
                }
                // Read once and reused for the saved entry and the start intent, so both carry the
                // same tag.
                String tempBGAudio = getBGAudioNameForService();
                try {
                    beatsSPEditor.putString("background_audio", tempBGAudio);
                    //Save last background audio to advanced settings
                    SharedPreferences advanced_prefs = getActivity().getSharedPreferences("saved_settings_advanced", Context.MODE_PRIVATE);
                    advanced_prefs.edit().putString("background_audio", getBGAudioNameForService()).apply();
                }catch (Exception e){
                    Log.w("Exception", e);
                }
                try {
                    // Writes every value staged above in one apply. apply updates the in-memory
                    // preferences at once and saves to disk in the background.
                    beatsSPEditor.apply();
                } catch (Exception e) {
                    Log.w("beatsSPEditorapply();", e);
                }
                //Restart the service
                stopBasicGeneratorService();

                    // Runs after the apply, so it reads the freshly saved tone. It moves the
                    // frequency slider to the first step at or above that tone, or to the top
                    // step, without changing the tone field.
                    setUpFreqSeekbar();

                // Because the stop comes first, the new run starts with these settings. All values
                // are sent as strings except the two slider positions.
                startBasicGeneratorService(durationET.getText().toString(),toneFreqET.getText().toString(), beatsPerSecondET.getText().toString(),tempBGAudio, binVolumeSeekbar.getProgress(),bGVolumeSeekbar.getProgress());
                boolean bln = sp.getBoolean("adsRemoved", false);
                boolean bln2 = sp.getBoolean(getActivity().getString(R.string.remove_ads_no_adv_gen_sku_string),false);
                boolean adsRemoved=bln || bln2;
                if(!adsRemoved) {
                    // The full-screen ad is offered only once the hint counter has reached 3, that
                    // is from the fourth Start press on, and only while ads are not removed.
                    if (sp.getInt("mutePhoneRingNotifWarning", 0) > 2) {
                        //Show the interstitial ad
                        interstitialAdControl.showAd(getActivity(),getActivity());
                    }
                }

            }
        });
        stopButton = rootview.findViewById(R.id.stop_button);
        stopButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stop unbinds, stops the service and clears the countdown label.
                stopBasicGeneratorService();
            }
        });
        presetsButton = rootview.findViewById(R.id.presets_button);
        presetsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Preset picker. A tap loads a slot into the form; a long press opens a second
                    // dialog that saves the current form into that slot.
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_popup_inset_background);
                    }
                    catch(NullPointerException e){
                        Log.w("dialog.getWindow();", e);
                    }
                    dialog.setContentView(R.layout.presets_popup);
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(dialog.getWindow().getAttributes());
                    // The dialog width is set to 95 % of the screen width in pixels; the window
                    // keeps its default height.
                    lp.width = (int)(width *0.95f);
                    dialog.getWindow().setAttributes(lp);
                    ListView lv = dialog.findViewById(R.id.presets_listview);
                    List<String> presetList = new ArrayList<String>();
                    // getPresetsList appends forty names, one per slot file, in slot order. The
                    // list position is therefore the slot index used by presetsInfo and
                    // whichPreset.
                    presetList = getPresetsList(presetList);
                    //text size and padding for listview
                    final float scale = getResources().getDisplayMetrics().density;
                    // 15 dp of vertical padding per row, rounded to pixels the same way as in the
                    // spinner adapter.
                    final int padding_px = (int) (15 * scale + 0.5f);
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, presetList) {
                        final float scale = getResources().getDisplayMetrics().density;
                        final float screenSizeInDp = width / scale;
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            TextView view = (TextView) super.getView(position, convertView, parent);
                             try {
                                 if (screenSizeInDp >= 560) {
                                     view.setTextSize(18);
                                 } else {
                                     view.setTextSize(16);
                                 }
                                 view.setTextColor(getResources().getColor(R.color.colorPrimary));
                                 view.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
                                 view.setPadding(0, padding_px, 0, padding_px);
                             }catch(Exception e){
                                 Log.w("exception",e);
                             }
                            return view;
                        }
                    };
                    lv.setAdapter(adapter);
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // presetsInfo dismisses the picker itself after a successful load.
                            presetsInfo(position, dialog);
                        }
                    });

                    lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                                       final int pos, long id) {
                                // Save dialog for slot pos. It stays open until OK or Cancel is
                                // pressed, and OK closes both it and the picker.
                                final Dialog savePresetDialog = new Dialog(getActivity());
                                savePresetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        try {
                            savePresetDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            Log.w("Exception",e);
                        }

                                savePresetDialog.setContentView(R.layout.save_new_preset_dialog);
                                TextView textViewDialogTitle = savePresetDialog.findViewById(R.id.textViewDialogTitle);
                                // The title width is set to 85 % of the screen width in pixels.
                                textViewDialogTitle.setWidth((int)(width*.85));
                                final EditText editTextDialog = savePresetDialog.findViewById(R.id.editTextDialog);
                                // whichPreset maps the list position to the slot's preference file
                                // name, the same names that getPresetsList and presetsInfo use.
                                final SharedPreferences savedSettingsSavePreset =getActivity().getSharedPreferences(whichPreset(pos), Context.MODE_PRIVATE);
                                List<String> mychoices=new ArrayList<String>();
                                mychoices=getPresetsList(mychoices);
                                // A second, freshly built name list supplies the slot's current
                                // name as the editable default.
                                editTextDialog.setText(mychoices.get(pos));
                                Button okButton = savePresetDialog.findViewById(R.id.buttonSaveText);
                                okButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try{
                                            SharedPreferences.Editor tempEditor = savedSettingsSavePreset.edit();
                                            // Saves the form as shown, without validation. The
                                            // text fields are stored as typed, whereas the Start
                                            // handler repairs them first. The sound tag comes from
                                            // getSelectedSpinnerAudioTag, which stages nothing on
                                            // beatsSPEditor.
                                            tempEditor.putString("name", editTextDialog.getText().toString());
                                            tempEditor.putString("tone", toneFreqET.getText().toString());
                                            tempEditor.putString("bps", beatsPerSecondET.getText().toString());
                                            tempEditor.putString("duration_mins", durationET.getText().toString());
                                            tempEditor.putString("volume_progress", Integer.toString(binVolumeSeekbar.getProgress()));
                                            tempEditor.putString("bg_volume_progress",Integer.toString(bGVolumeSeekbar.getProgress()));
                                            try {
                                                tempEditor.putString("background_audio", getSelectedSpinnerAudioTag());
                                            } catch (Exception except) {
                                                Log.w("ExceptionWhiteNoise", except);
                                            }
                                            tempEditor.apply();
                                            // Slots are shown 1-based, so list position 0 is
                                            // reported as slot 1.
                                            Toast.makeText(getActivity(), editTextDialog.getText().toString() + " saved to slot " + Integer.toString(pos + 1), Toast.LENGTH_LONG).show();
                                        }catch (Exception e){
                                            // Any failure while saving shows this toast; both
                                            // dialogs are still dismissed below.
                                            Toast.makeText(getActivity(), "Something went wrong while saving preset, please try again making sure all inputs are valid.", Toast.LENGTH_LONG).show();
                                        }
                                        //close both windows
                                        savePresetDialog.dismiss();
                                        dialog.dismiss();
                                    }
                                });
                                Button cancelTextButton = savePresetDialog.findViewById(R.id.buttonCancelText);
                                cancelTextButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        savePresetDialog.dismiss();
                                    }
                                });
                                savePresetDialog.show();
                                // Returning true consumes the long press, so the list does not
                                // also deliver an item click and load the slot.
                                return true;
                        }
                    });
                    dialog.show();
                }
                catch (Exception e){
                    Log.w("Exception",e);
                }
            }
        });
        //if service is running, prevent background audio from restarting
        if(isMyServiceRunning()){
            // The spinner's first onItemSelected after creation, caused by the restored selection,
            // then skips changeBGSound and playback continues without a restart of the sound.
            preventBGAudioFromRestarting=true;
        }
        return rootview;
    }

    /**
     * Nine-step slider that snaps the tone to fixed frequencies.
     */
    private SeekBar freqSeekbar;
    /**
     * Beat-rate slider whose progress counts tenths of a beat per second.
     */
    private SeekBar mBPSSeekbar;
    /**
     * Screen metrics in pixels plus the density factor, filled in by onCreateView.
     */
    private float width,height,density;

    /**
     * Syncs the nine-step frequency slider with the saved tone, then installs the listener that
     * turns a step into a frequency. The first table is 108, 128, 144, 192, 216, 256, 288, 384 and
     * 432. The second is 110, 130.8, 146.8, 196, 220, 261.6, 293.7, 392 and 440. With a max of 8,
     * steps run from 0 to 8.
     */
    private void setUpFreqSeekbar(){
        freqSeekbar.setMax(8);
        // A do-nothing listener replaces any earlier one before the setProgress calls below.
        // Otherwise, positioning the slider would run the old listener, send a step frequency to
        // the service and overwrite a custom tone such as 200 with 216.
        freqSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        try{
            // The 432Hz flag in sp, true by default, picks the table. Each threshold is a step
            // frequency, so a tone lands on the first step at or above it: 144 gives step 2, 130
            // also gives step 2, and 200 gives step 4. Each comparison re-reads and re-parses the
            // stored string.
            if(sp.getBoolean("432Hz", true)) {
                //setProgress if return is< numberAtOption
                if (Double.parseDouble(savedSettings.getString("tone", "128")) <= 108) {
                    freqSeekbar.setProgress(0);
                } else if (Double.parseDouble(savedSettings.getString("tone", "128")) <= 128) {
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
                    // Tones above the top threshold, such as 500, still land on step 8. The second
                    // table below works the same way: 200 is above 196 and at most 220, so it also
                    // gives step 4.
                    freqSeekbar.setProgress(8);
                }
            }else{
                //setProgress if return is< numberAtOption
                if (Double.parseDouble(savedSettings.getString("tone", "128")) <= 110) {
                    freqSeekbar.setProgress(0);
                } else if (Double.parseDouble(savedSettings.getString("tone", "128")) <= 130.8) {
                    freqSeekbar.setProgress(1);
                } else if (Double.parseDouble(savedSettings.getString("tone", "128")) <= 146.8) {
                    freqSeekbar.setProgress(2);
                } else if (Double.parseDouble(savedSettings.getString("tone", "128")) <= 196.0) {
                    freqSeekbar.setProgress(3);
                } else if (Double.parseDouble(savedSettings.getString("tone", "128")) <= 220.0) {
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
        }catch(Exception except){
            // An unparsable stored tone parks the slider on step 4 and stores "216" with commit,
            // whichever table is active.
            Log.w("Exception",except);
            freqSeekbar.setProgress(4);
            try {
                beatsSPEditor.putString("tone", "216").commit();
            } catch (Exception e) {
                Log.w("beatsSPEditorTone", e);
            }
        }
        // This listener replaces the do-nothing one only after the slider is positioned, so from
        // here on only real moves change the frequency.
        freqSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar arg0, final int progress, boolean arg2) {
                try {
                    final double newFreq;
                    if (sp.getBoolean("432Hz", true)) {
                        // Any progress outside 1 to 8, which for this slider means 0, maps to the
                        // lowest frequency of the table.
                        newFreq = progress == 1?128.0:
                                progress == 2?144.0:
                                        progress == 3?192.0:
                                                progress == 4?216.0:
                                                        progress == 5?256.0:
                                                                progress == 6?288.0:
                                                                        progress == 7?384.0:
                                                                                progress == 8?432.0:
                                                                                        108.0;
                    } else {
                        // The same step mapping for the second table.
                        newFreq = progress == 1?130.8:
                                progress == 2?146.8:
                                        progress == 3?196.0:
                                                progress == 4?220.0:
                                                        progress == 5?261.6:
                                                                progress == 6?293.7:
                                                                        progress == 7?392.0:
                                                                                progress == 8?440.0:
                                                                                        110.0;
                    }
                    try {
                        // The service call sits in its own try, so a missing service, for example
                        // before binding, still lets the field and the preference update below.
                        basicGenService.setFreq(newFreq);
                    } catch (Exception e) {
                        Log.w("beatsSPEditorTone", e);
                    }
                    getActivity().runOnUiThread(new Runnable(){
                        public void run(){
                            // US symbols make the decimal separator a dot in every locale, so the
                            // text stays parsable by Double.parseDouble. The pattern ###.0 keeps
                            // one decimal: 216 becomes "216.0" and 146.8 stays "146.8".
                            DecimalFormatSymbols otherSymbols = DecimalFormatSymbols.getInstance(Locale.US);
                            DecimalFormat df = new DecimalFormat("###.0", otherSymbols);
                            toneFreqET.setText(df.format(newFreq ));
                            try {
                                // commit writes synchronously, so setUpFreqSeekbar reads this tone
                                // on its next run.
                                beatsSPEditor.putString("tone", df.format(newFreq )).commit();
                            } catch (Exception e) {
                                Log.w("beatsSPEditorTone", e);
                            }
                        }
                    });
                }catch(Exception e){
                    Log.w("exception",e);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar arg0) {}
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {}
        });
    }

    /**
     * Centers the beat-rate slider on the rate in beatsPerSecondET, with progress counting tenths.
     * Rates up to .5 get a fixed range of 0 to 1.0: .5 gives max 10 and progress 5. Above that,
     * the max is twenty steps per beat, so the range runs from 0 to twice the rate: 4 gives max 80
     * and progress 40, read back as 40 / 10.0 = 4.0. A non-numeric rate makes parseDouble throw,
     * and the slider is left as it was.
     */
    private void updateBPSSeekbar(){
        final int STEPS_PER_NUMBER=20;
        try{
            double the_starting_bps = Double.parseDouble(beatsPerSecondET.getText().toString());
            final int midpoint;
            if (the_starting_bps <= .5) {
                mBPSSeekbar.setMax(STEPS_PER_NUMBER / 2);
                midpoint = (int)(the_starting_bps * 10);
            } else {
                // The int cast truncates. 15.7 gives 314 exactly, but 4.33 gives 86.6 and a max of
                // 86, so the midpoint 43 stands for 4.3.
                mBPSSeekbar.setMax((int) (the_starting_bps * STEPS_PER_NUMBER));
                midpoint=mBPSSeekbar.getMax() / 2;
            }
            // Progress is set before the new listener is attached. When the progress changes, any
            // listener left by an earlier call sees it and rewrites the field and the saved rate
            // as progress / 10, so 4.33 becomes "4.3".
            mBPSSeekbar.setProgress(midpoint);
            mBPSSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                    try{
                        // Converts tenths to beats per second: progress 157 sends 15.7.
                        basicGenService.setBPS(progress / 10.0);
                    }catch(Exception e){
                        Log.w("exception",e);
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // Double.toString prints whole numbers with a trailing .0, so progress
                            // 40 shows "4.0".
                            final String newBPS=Double.toString(progress / 10.0);
                            beatsPerSecondET.setText(newBPS);
                            try {
                                beatsSPEditor.putString("bps", newBPS).commit();
                            } catch (Exception e) {
                                Log.w("beatsSPEditorTone", e);
                            }
                        }
                    });
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                // Rebuilding on release recenters the range. Start at 1, drag to the top (2.0) and
                // let go: the max becomes 40 and the progress 20, so the slider now reaches 4.0.
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    //update the seekbar since the max might change
                    updateBPSSeekbar();
                }
            });
        }catch(Exception e){
            Log.w("exception",e);
        }
    }

    /**
     * Packs the form values as string extras under the keys the service reads, starts the service,
     * then binds so that onServiceConnected can store it and start the countdown. The bind uses a
     * separate intent without extras, and BIND_AUTO_CREATE creates the service if it is not
     * already up.
     */
    private void startBasicGeneratorService(String lengthOfbeats, String beatsFrequency, String beatsPerSecond, String backgroundAudio,
                                           int volumeProgress, int volumeProgressBG){
        intent=new Intent(getActivity(), BasicGeneratorService.class);
        intent.putExtra("beatsDuration", lengthOfbeats);
        intent.putExtra("toneFreq", beatsFrequency);
        intent.putExtra("BPS", beatsPerSecond);
        intent.putExtra("backgroundAudio", backgroundAudio);
        intent.putExtra("seekbarProgress",volumeProgress);
        intent.putExtra("seekbarBGProgress",volumeProgressBG);
        // From API 26 the foreground variant of start is used, and the platform then expects the
        // service to call startForeground soon after starting. Older releases use startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getActivity().startForegroundService(intent);}
        else{getActivity().startService(intent);
        }
        getActivity().bindService(new Intent(getActivity(), BasicGeneratorService.class), mConnection,
                Context.BIND_AUTO_CREATE);
    }

    /**
     * Ends a run: it unbinds, marks the fragment unbound, forgets the start intent, stops the
     * service and stops the countdown label. When nothing is bound, unbindService throws
     * IllegalArgumentException; that is caught, so the stop still goes ahead.
     */
    private void stopBasicGeneratorService(){
        try {
            getActivity().unbindService(mConnection);
        }catch(Exception e){
            Log.w("Exception",e);
        }
        mBound = false;
        intent=null;
        Intent stopIntent=new Intent(getActivity(), BasicGeneratorService.class);
        // The stop intent carries the extra beatsDuration set to "-1".
        stopIntent.putExtra("beatsDuration","-1");
        getActivity().stopService(stopIntent);
        try{
            // Before any connection the timer is null. The NullPointerException is caught, and the
            // label reset on the next line is skipped as well.
            durationLeftCDT.cancel();
            durationLeftTV.setText(" ");
        }catch(Exception e){
            Log.w("Exception",e);
        }
    }

    /**
     * Asks BasicGeneratorService through a static call, so the answer does not depend on this
     * fragment being bound.
     */
    private boolean isMyServiceRunning() {
        return BasicGeneratorService.isBasicServiceRunning();
    }

    /**
     * While a run is active, records "basic" under onResumeFrag in sp with a synchronous commit.
     * It then unbinds and stops the ad-label updates. The started service itself keeps running
     * after the unbind.
     */
    @Override
    public void onPause(){
        super.onPause();
        try{
            if(isMyServiceRunning()){
                SharedPreferences.Editor rootswitcheditor = sp.edit();
                rootswitcheditor.putString("onResumeFrag","basic");
                rootswitcheditor.commit();
            }
        }catch(Exception e){
            Log.w("Exception",e);
        }
        try {
            // Pairs with the bind in onResume; the catch covers pauses where no binding exists.
            getActivity().unbindService(mConnection);
        }catch(Exception e){
            Log.w("Exception",e);
        }
        mBound = false;
        disableInterstitialAdCheckingHandler();
    }

    /**
     * Counts down the run's remaining time in the label. It is replaced on each service connection
     * and cancelled in onDestroy.
     */
    private CountDownTimer durationLeftCDT;

    /**
     * Connection state, written by the connection callbacks, by the stop method and by the
     * lifecycle methods.
     */
    private boolean mBound = false;

    /**
     * Bound from startBasicGeneratorService and onResume. On connect it stores the service,
     * rescales the beat-rate slider and restarts the countdown from the service's remaining
     * seconds.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is cast to the service's LocalBinder, whose getService gives direct
            // access to the running service instance.
            BasicGeneratorService.LocalBinder binder = (BasicGeneratorService.LocalBinder) service;
            basicGenService = binder.getService();
            mBound = true;
            try {
                // Rescaling here centers the slider on the rate in the field, which is the rate
                // the run was started with.
                updateBPSSeekbar();
            } catch (Exception e) {
                Log.w("exception",e);
            }
            try {
                // Cancelling first means only one timer writes the label when the service
                // reconnects, for example after onResume binds again.
                if(durationLeftCDT!=null){  durationLeftCDT.cancel();}
                // Remaining seconds become milliseconds through a long multiply; the timer ticks
                // once per second.
                durationLeftCDT = new CountDownTimer(basicGenService.getRemainedSecs()*1000L, 1000) {
                    public void onTick(long millisUntilFinished) {
                        // Formats minutes and seconds with the seconds padded to two digits: 125
                        // seconds left gives 2 and 5, shown as "(2:05)", and 600 gives "(10:00)".
                        long secLeft = millisUntilFinished / 1000;
                        long sleftover=secLeft%60;
                        if(sleftover<10)
                            durationLeftTV.setText("(" + Long.toString(secLeft / 60) + ":0" + Long.toString(sleftover) + ")");
                        else
                            durationLeftTV.setText("(" + Long.toString(secLeft / 60) + ":" + Long.toString(sleftover) + ")");
                    }
                    // When the countdown reaches zero the label is blanked.
                    public void onFinish() {
                        durationLeftTV.setText(" ");
                    }
                }.start();
            } catch (Exception e) {
                Log.w("Exception",e);
            }
        }

        // Called when the connection is lost unexpectedly, not on unbindService. basicGenService
        // keeps its last reference.
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
        }

    };

    /**
     * Rebinds to a run that is still active, so the sliders can control it again and the countdown
     * resumes. It then re-snaps the frequency slider to the saved tone, and either removes the
     * banner area or starts the ad-label updates.
     */
    @Override
    public void onResume(){
        super.onResume();
        // Binding only when a run is active keeps BIND_AUTO_CREATE from creating an idle service
        // on every resume.
        if(isMyServiceRunning()){
            Intent bindingIntent = new Intent(getActivity(), BasicGeneratorService.class);
            getActivity().bindService(bindingIntent, mConnection,
                    Context.BIND_AUTO_CREATE);
        }
        setUpFreqSeekbar();

        boolean bln = sp.getBoolean("adsRemoved", false);
        boolean bln2 = sp.getBoolean(getActivity().getString(R.string.remove_ads_no_adv_gen_sku_string),false);
        boolean adsRemoved=bln || bln2;
        // Ads may have been removed after the view was built, so the banner container is emptied
        // and hidden here.
        if(adsRemoved){
            LinearLayout adview_LL = rootview.findViewById(R.id.show_ads_LL);
            adview_LL.removeAllViews();
            adview_LL.setVisibility(View.GONE);
        }else{
            //start the interstitial ad handler
            enableInterstitialAdCheckingHandler();
        }
    }
    /**
     * Stops the countdown so its ticks no longer write to the label once the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        mBound = false;
        if(durationLeftCDT!=null){  durationLeftCDT.cancel();}
    }

    //BG audio
    public interface ShowBGAudioPackAdListener {
        /**
         * The host implements this and registers it through setOnShowBGAudioPackAdListener.
         */
        void showBGAudioPackAd();
    }
    /**
     * Holds the last listener set, or null if none was set.
     */
    ShowBGAudioPackAdListener showBGAudioPackAdListenerCallback;
    /**
     * Replaces any earlier listener; passing null clears it.
     */
    public void setOnShowBGAudioPackAdListener(ShowBGAudioPackAdListener listener) {
        showBGAudioPackAdListenerCallback = listener; // Save the listener
    }

    /**
     * Swaps the background sound of a running service in place. It translates the spinner position
     * to a tag, asks the service to play that tag at the current background volume, and saves the
     * tag only if that call does not throw. Positions outside 0 to 18 keep the initial "none".
     */
    private void changeBGSound() {
        try {
            String bgSound="none";
            if (spinner.getSelectedItemPosition() == 0) {
                bgSound = "none";
            } else if (spinner.getSelectedItemPosition() == 1) {//ba_rain
                bgSound = "ba_rain";
            } else if (spinner.getSelectedItemPosition() == 2) {//ba_creek
                bgSound = "ba_creek";
            } else if (spinner.getSelectedItemPosition() == 3) {//ba_river
                bgSound = "ba_river";
            } else if (spinner.getSelectedItemPosition() == 4) {//ba_fire
                bgSound = "ba_fire";
            } else if (spinner.getSelectedItemPosition() == 5) {//ba_wind
                bgSound = "ba_wind";
            } else if (spinner.getSelectedItemPosition() == 6) {//ba_rainforest
                bgSound = "ba_rainforest";
            } else if (spinner.getSelectedItemPosition() == 7) {//ba_oceanwaves
                bgSound = "ba_oceanwaves";
            } else if (spinner.getSelectedItemPosition() == 8) {//ba_warp
                bgSound = "ba_warp";
            } else if (spinner.getSelectedItemPosition() == 9) {//ba_music_one
                bgSound = "ba_music_one";
            } else if (spinner.getSelectedItemPosition() == 10) {//ba_music_two
                bgSound = "ba_music_two";
            } else if (spinner.getSelectedItemPosition() == 11) {//ba_music_three
                bgSound = "ba_music_three";
            } else if (spinner.getSelectedItemPosition() == 12) {//ba_music_four
                bgSound = "ba_music_four";
            } else if (spinner.getSelectedItemPosition() == 13) {//ba_music_five
                bgSound = "ba_music_five";
            } else if (spinner.getSelectedItemPosition() == 14) {//ba_music_six
                bgSound = "ba_music_six";
            } else if (spinner.getSelectedItemPosition() == 15) {//ba_music_seven
                bgSound = "ba_music_seven";
            } else if (spinner.getSelectedItemPosition() == 16) {//ba_addon_1
                bgSound = "ba_addon_1";
            } else if (spinner.getSelectedItemPosition() == 17) {//ba_addon_2
                bgSound = "ba_addon_2";
            } else if (spinner.getSelectedItemPosition() == 18) {//ba_addon_3
                bgSound = "ba_addon_3";
            }
            try{
                // With no bound service, basicGenService is null and the call throws, so this
                // method does not save the tag. The spinner listener saves it separately.
                basicGenService.playSoundRun(bgSound,bGVolumeSeekbar.getProgress());
                savedSettings.edit().putString("background_audio", bgSound).apply();
            } catch (Exception e) {
                Log.w("exception", e);
            }
        }catch(Exception e){
            Log.w("exception",e);
        }
    }

    /**
     * Uses the same position-to-tag table as changeBGSound, but each branch also stages the tag on
     * beatsSPEditor, so it reaches disk only with the editor's next apply or commit. Positions
     * outside the table, including -1 when nothing is selected, return "none" without staging
     * anything. An exception also yields "none".
     */
    private String getBGAudioNameForService(){
        try{
            if (spinner.getSelectedItemPosition() == 0) {
                beatsSPEditor.putString("background_audio", "none");
                return "none";
            } else if (spinner.getSelectedItemPosition() == 1) {//ba_rain
                beatsSPEditor.putString("background_audio", "ba_rain");
                return "ba_rain";
            } else if (spinner.getSelectedItemPosition() == 2) {//ba_creek
                beatsSPEditor.putString("background_audio", "ba_creek");
                return "ba_creek";
            } else if (spinner.getSelectedItemPosition() == 3) {//ba_river
                beatsSPEditor.putString("background_audio", "ba_river");
                return "ba_river";
            } else if (spinner.getSelectedItemPosition() == 4) {//ba_fire
                beatsSPEditor.putString("background_audio", "ba_fire");
                return "ba_fire";
            } else if (spinner.getSelectedItemPosition() == 5) {//ba_wind
                beatsSPEditor.putString("background_audio", "ba_wind");
                return "ba_wind";
            } else if (spinner.getSelectedItemPosition() == 6) {//ba_rainforest
                beatsSPEditor.putString("background_audio", "ba_rainforest");
                return "ba_rainforest";
            } else if (spinner.getSelectedItemPosition() == 7) {//ba_oceanwaves
                beatsSPEditor.putString("background_audio", "ba_oceanwaves");
                return "ba_oceanwaves";
            } else if (spinner.getSelectedItemPosition() == 8) {//ba_warp
                beatsSPEditor.putString("background_audio", "ba_warp");
                return "ba_warp";
            } else if (spinner.getSelectedItemPosition() == 9) {//ba_music_one
                beatsSPEditor.putString("background_audio", "ba_music_one");
                return "ba_music_one";
            } else if (spinner.getSelectedItemPosition() == 10) {//ba_music_two
                beatsSPEditor.putString("background_audio", "ba_music_two");
                return "ba_music_two";
            } else if (spinner.getSelectedItemPosition() == 11) {//ba_music_three
                beatsSPEditor.putString("background_audio", "ba_music_three");
                return "ba_music_three";
            } else if (spinner.getSelectedItemPosition() == 12) {//ba_music_four
                beatsSPEditor.putString("background_audio", "ba_music_four");
                return "ba_music_four";
            } else if (spinner.getSelectedItemPosition() == 13) {//ba_music_five
                beatsSPEditor.putString("background_audio", "ba_music_five");
                return "ba_music_five";
            } else if (spinner.getSelectedItemPosition() == 14) {//ba_music_six
                beatsSPEditor.putString("background_audio", "ba_music_six");
                return "ba_music_six";
            } else if (spinner.getSelectedItemPosition() == 15) {//ba_music_seven
                beatsSPEditor.putString("background_audio", "ba_music_seven");
                return "ba_music_seven";
            } else if (spinner.getSelectedItemPosition() == 16) {//ba_addon_1
                beatsSPEditor.putString("background_audio", "ba_addon_1");
                return "ba_addon_1";
            } else if (spinner.getSelectedItemPosition() == 17) {//ba_addon_2
                beatsSPEditor.putString("background_audio", "ba_addon_2");
            return "ba_addon_2";
            }  else if (spinner.getSelectedItemPosition() == 18) {//ba_addon_3
                beatsSPEditor.putString("background_audio", "ba_addon_3");
                return "ba_addon_3";
            }else{
            // Fallback for positions without a branch. Nothing is staged on the editor here.
            return "none";}
        }catch(Exception makeException){
            Log.w("Exception",makeException);
        return "none";
        }
    }

    /**
     * Nineteen names, at positions 0 to 18. Position 7, "Beach", pairs with the tag ba_oceanwaves.
     * Positions 9 to 15 pair with ba_music_one to ba_music_seven, and 16 to 18 with ba_addon_1 to
     * ba_addon_3.
     */
    private void setUpBGAudioNamesStringList(){
        backgroundAudioNamesList = new ArrayList<String>();
        backgroundAudioNamesList.add("None");
        backgroundAudioNamesList.add("Rain");
        backgroundAudioNamesList.add("Creek");
        backgroundAudioNamesList.add("River");
        backgroundAudioNamesList.add("Fire");
        backgroundAudioNamesList.add("Wind");
        backgroundAudioNamesList.add("Rainforest");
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

    /**
     * Inverse of the tag tables: selects the position for a stored tag, and an unknown tag leaves
     * the current selection as it is. setSelection is reported back through onItemSelected, which
     * then saves the tag and may swap the running sound.
     */
    private void setSpinnerToCorrectElement(String correctElement){
        if (correctElement.equals("none")) {
            spinner.setSelection(0);
        } else if (correctElement.equals("ba_rain")) {//ba_rain
            spinner.setSelection(1);
        } else if (correctElement.equals("ba_creek")) {//ba_creek
            spinner.setSelection(2);
        } else if (correctElement.equals("ba_river")) {//ba_river
            spinner.setSelection(3);
        } else if (correctElement.equals("ba_fire")) {//ba_fire
            spinner.setSelection(4);
        } else if (correctElement.equals("ba_wind")) {//ba_wind
            spinner.setSelection(5);
        } else if (correctElement.equals("ba_rainforest")) {//ba_rainforest
            spinner.setSelection(6);
        } else if (correctElement.equals("ba_oceanwaves")) {//ba_oceanwaves
            spinner.setSelection(7);
        } else if (correctElement.equals("ba_warp")) {//ba_warp
            spinner.setSelection(8);
        } else if (correctElement.equals("ba_music_one")) {//ba_music_one
            spinner.setSelection(9);
        } else if (correctElement.equals("ba_music_two")) {//ba_music_two
            spinner.setSelection(10);
        } else if (correctElement.equals("ba_music_three")) {//ba_music_three
            spinner.setSelection(11);
        } else if (correctElement.equals("ba_music_four")) {//ba_music_four
            spinner.setSelection(12);
        } else if (correctElement.equals("ba_music_five")) {//ba_music_five
            spinner.setSelection(13);
        } else if (correctElement.equals("ba_music_six")) {//ba_music_six
            spinner.setSelection(14);
        } else if (correctElement.equals("ba_music_seven")) {//ba_music_seven
            spinner.setSelection(15);
        } else if (correctElement.equals("ba_addon_1")) {//ba_addon_1
            spinner.setSelection(16);
        } else if (correctElement.equals("ba_addon_2")) {//ba_addon_2
            spinner.setSelection(17);
        } else if (correctElement.equals("ba_addon_3")) {//ba_addon_3
            spinner.setSelection(18);
        }
    }

    /**
     * Position-to-tag lookup without side effects, used when saving a preset so that nothing is
     * staged on beatsSPEditor. Position 0 and any position outside 1 to 18 give "none".
     */
    private String getSelectedSpinnerAudioTag(){
        String bgSound="none";
        if (spinner.getSelectedItemPosition() == 0) {

        } else if (spinner.getSelectedItemPosition() == 1) {//ba_rain
            bgSound = "ba_rain";
        } else if (spinner.getSelectedItemPosition() == 2) {//ba_creek
            bgSound = "ba_creek";
        } else if (spinner.getSelectedItemPosition() == 3) {//ba_river
            bgSound = "ba_river";
        } else if (spinner.getSelectedItemPosition() == 4) {//ba_fire
            bgSound = "ba_fire";
        } else if (spinner.getSelectedItemPosition() == 5) {//ba_wind
            bgSound = "ba_wind";
        } else if (spinner.getSelectedItemPosition() == 6) {//ba_rainforest
            bgSound = "ba_rainforest";
        } else if (spinner.getSelectedItemPosition() == 7) {//ba_oceanwaves
            bgSound = "ba_oceanwaves";
        } else if (spinner.getSelectedItemPosition() == 8) {//ba_warp
            bgSound = "ba_warp";
        } else if (spinner.getSelectedItemPosition() == 9) {//ba_music_one
            bgSound = "ba_music_one";
        } else if (spinner.getSelectedItemPosition() == 10) {//ba_music_two
            bgSound = "ba_music_two";
        } else if (spinner.getSelectedItemPosition() == 11) {//ba_music_three
            bgSound = "ba_music_three";
        } else if (spinner.getSelectedItemPosition() == 12) {//ba_music_four
            bgSound = "ba_music_four";
        } else if (spinner.getSelectedItemPosition() == 13) {//ba_music_five
            bgSound = "ba_music_five";
        } else if (spinner.getSelectedItemPosition() == 14) {//ba_music_six
            bgSound = "ba_music_six";
        } else if (spinner.getSelectedItemPosition() == 15) {//ba_music_seven
            bgSound = "ba_music_seven";
        } else if (spinner.getSelectedItemPosition() == 16) {//ba_addon_1
            bgSound = "ba_addon_1";
        } else if (spinner.getSelectedItemPosition() == 17) {//ba_addon_2
            bgSound = "ba_addon_2";
        } else if (spinner.getSelectedItemPosition() == 18) {//ba_addon_3
            bgSound = "ba_addon_3";
        }
        return bgSound;
    }

    /**
     * Appends one display name per slot, forty in order, and returns the list it was given. Each
     * name comes from the slot's own preference file under "name". Slots 1 to 19 default to string
     * resources and slots 20 to 40 to "Preset N". A list that already holds entries would shift
     * every position, which is why both callers pass a new empty list.
     */
    private List<String> getPresetsList(List<String> choices){
        SharedPreferences savedSettingsFileOne =getActivity().getSharedPreferences("saved_preset_one_basic", Context.MODE_PRIVATE);
        // The //N markers give the list position each entry lands at; slot 1 is position 0.
        choices.add(savedSettingsFileOne.getString("name", getActivity().getString(R.string.delta_sleep_healing)));//0
        SharedPreferences savedSettingsFileTwo =getActivity().getSharedPreferences("saved_preset_two_basic", Context.MODE_PRIVATE);
        choices.add(savedSettingsFileTwo.getString("name",getActivity().getString(R.string.warp_beta_concentration)));//1
        SharedPreferences savedSettingsFileThree =getActivity().getSharedPreferences("saved_preset_three_basic", Context.MODE_PRIVATE);
        choices.add(savedSettingsFileThree.getString("name",getActivity().getString(R.string.theta_healing)));//2
        SharedPreferences savedSettingsFileFour =getActivity().getSharedPreferences("saved_preset_four_basic", Context.MODE_PRIVATE);
        choices.add(savedSettingsFileFour.getString("name",getActivity().getString(R.string.creak_delta_relaxation)));//3
        SharedPreferences savedSettingsFileFive =getActivity().getSharedPreferences("saved_preset_five_basic", Context.MODE_PRIVATE);
        choices.add(savedSettingsFileFive.getString("name",getActivity().getString(R.string.monaural_bg_noise)));//4
        SharedPreferences savedSettingsFileSix =getActivity().getSharedPreferences("saved_preset_six_basic", Context.MODE_PRIVATE);
        choices.add(savedSettingsFileSix.getString("name",getActivity().getString(R.string.astral_travel_one)));//5
        SharedPreferences savedSettingsFileSeven =getActivity().getSharedPreferences("saved_preset_seven_basic", Context.MODE_PRIVATE);
        choices.add(savedSettingsFileSeven.getString("name",getActivity().getString(R.string.astral_travel_two)));//6
        SharedPreferences savedSettingsFileEight =getActivity().getSharedPreferences("saved_preset_eight_basic", Context.MODE_PRIVATE);
        choices.add(savedSettingsFileEight.getString("name",getActivity().getString(R.string.schumann_res)));//7
        SharedPreferences savedSettingsFileNine =getActivity().getSharedPreferences("saved_preset_nine_basic", Context.MODE_PRIVATE);
        choices.add(savedSettingsFileNine.getString("name",getActivity().getString(R.string.deep_delta_meditation)));//8
        SharedPreferences savedSettingsFileTen =getActivity().getSharedPreferences("saved_preset_ten_basic", Context.MODE_PRIVATE);
        choices.add(savedSettingsFileTen.getString("name",getString(R.string.dreamy_theta)));//9
        SharedPreferences savedSettingsFileEleven =getActivity().getSharedPreferences("saved_preset_eleven_basic", Context.MODE_PRIVATE);
        choices.add(savedSettingsFileEleven.getString("name",getString(R.string.atmospheric_delta)));//10
        SharedPreferences savedSettingsFileTwelve =getActivity().getSharedPreferences("saved_preset_twelve_basic", Context.MODE_PRIVATE);
        choices.add(savedSettingsFileTwelve.getString("name",getString(R.string.alpha_focus)));//11
        SharedPreferences savedSettingsFileThirteen =getActivity().getSharedPreferences("saved_preset_thirteen_basic", Context.MODE_PRIVATE);
        choices.add(savedSettingsFileThirteen.getString("name",getString(R.string.alpha_drive)));//12
        SharedPreferences savedSettingsFileFourteen =getActivity().getSharedPreferences("saved_preset_fourteen_basic", Context.MODE_PRIVATE);
        choices.add(savedSettingsFileFourteen.getString("name",getString(R.string.beta_schumann)));//13
        SharedPreferences savedSettingsFileFifteen =getActivity().getSharedPreferences("saved_preset_fifteen_basic", Context.MODE_PRIVATE);
        choices.add(savedSettingsFileFifteen.getString("name",getString(R.string.monaural_bg_noise_two)));//14
        SharedPreferences savedSettingsFileSixteen =getActivity().getSharedPreferences("saved_preset_sixteen_basic", Context.MODE_PRIVATE);
        choices.add(savedSettingsFileSixteen.getString("name",getString(R.string.monaural_bg_noise_three)));//15
        SharedPreferences savedSettingsFileSeventeen =getActivity().getSharedPreferences("saved_preset_seventeen_basic", Context.MODE_PRIVATE);
        choices.add(savedSettingsFileSeventeen.getString("name",getString(R.string.monaural_bg_noise_four)));//16
        SharedPreferences savedSettingsFileEighteen =getActivity().getSharedPreferences("saved_preset_eighteen_basic", Context.MODE_PRIVATE);
        choices.add(savedSettingsFileEighteen.getString("name",getString(R.string.gamma_hyper_drive)));//17
        SharedPreferences savedSettingsFileNineteen =getActivity().getSharedPreferences("saved_preset_nineteen_basic", Context.MODE_PRIVATE);
        choices.add(savedSettingsFileNineteen.getString("name",getString(R.string.gamma_hyper_awareness)));//18
        SharedPreferences savedSettingsFileTwenty =getActivity().getSharedPreferences("saved_preset_twenty_basic", Context.MODE_PRIVATE);
        // From here on the default names are literal text rather than resources.
        choices.add(savedSettingsFileTwenty.getString("name","Preset 20"));//19
        SharedPreferences savedSettingsFileTwentyOne =getActivity().getSharedPreferences("saved_preset_twentyone_basic", Context.MODE_PRIVATE);
        choices.add(savedSettingsFileTwentyOne.getString("name","Preset 21"));//20
        SharedPreferences savedSettingsFileTwentyTwo =getActivity().getSharedPreferences("saved_preset_twentytwo_basic", Context.MODE_PRIVATE);
        choices.add(savedSettingsFileTwentyTwo.getString("name","Preset 22"));//21
        SharedPreferences savedSettingsFileTwentyThree =getActivity().getSharedPreferences("saved_preset_twentythree_basic", Context.MODE_PRIVATE);
        choices.add(savedSettingsFileTwentyThree.getString("name","Preset 23"));//22
        SharedPreferences savedSettingsFileTwentyFour =getActivity().getSharedPreferences("saved_preset_twentyfour_basic", Context.MODE_PRIVATE);
        choices.add(savedSettingsFileTwentyFour.getString("name","Preset 24"));//23
        SharedPreferences savedSettingsFileTwentyFive =getActivity().getSharedPreferences("saved_preset_twentyfive_basic", Context.MODE_PRIVATE);
        choices.add(savedSettingsFileTwentyFive.getString("name","Preset 25"));//24
        SharedPreferences savedSettingsFileTwentySix =getActivity().getSharedPreferences("saved_preset_twentysix_basic", Context.MODE_PRIVATE);
        choices.add(savedSettingsFileTwentySix.getString("name","Preset 26"));//25
        SharedPreferences savedSettingsFileTwentySeven =getActivity().getSharedPreferences("saved_preset_twentyseven_basic", Context.MODE_PRIVATE);
        choices.add(savedSettingsFileTwentySeven.getString("name","Preset 27"));//26
        SharedPreferences savedSettingsFileTwentyEight =getActivity().getSharedPreferences("saved_preset_twentyeight_basic", Context.MODE_PRIVATE);
        choices.add(savedSettingsFileTwentyEight.getString("name","Preset 28"));//27
        SharedPreferences savedSettingsFileTwentyNine =getActivity().getSharedPreferences("saved_preset_twentynine_basic", Context.MODE_PRIVATE);
        choices.add(savedSettingsFileTwentyNine.getString("name","Preset 29"));//28
        SharedPreferences savedSettingsFileThirty =getActivity().getSharedPreferences("saved_preset_thirty_basic", Context.MODE_PRIVATE);
        choices.add(savedSettingsFileThirty.getString("name","Preset 30"));//29
        SharedPreferences savedSettingsFileThirtyOne =getActivity().getSharedPreferences("saved_preset_thirtyone_basic", Context.MODE_PRIVATE);
        choices.add(savedSettingsFileThirtyOne.getString("name","Preset 31"));//30
        SharedPreferences savedSettingsFileThirtyTwo =getActivity().getSharedPreferences("saved_preset_thirtytwo_basic", Context.MODE_PRIVATE);
        choices.add(savedSettingsFileThirtyTwo.getString("name","Preset 32"));//31
        SharedPreferences savedSettingsFileThirtyThree =getActivity().getSharedPreferences("saved_preset_thirtythree_basic", Context.MODE_PRIVATE);
        choices.add(savedSettingsFileThirtyThree.getString("name","Preset 33"));//32
        SharedPreferences savedSettingsFileThirtyFour =getActivity().getSharedPreferences("saved_preset_thirtyfour_basic", Context.MODE_PRIVATE);
        choices.add(savedSettingsFileThirtyFour.getString("name","Preset 34"));//33
        SharedPreferences savedSettingsFileThirtyFive =getActivity().getSharedPreferences("saved_preset_thirtyfive_basic", Context.MODE_PRIVATE);
        choices.add(savedSettingsFileThirtyFive.getString("name","Preset 35"));//34
        SharedPreferences savedSettingsFileThirtySix =getActivity().getSharedPreferences("saved_preset_thirtysix_basic", Context.MODE_PRIVATE);
        choices.add(savedSettingsFileThirtySix.getString("name","Preset 36"));//35
        SharedPreferences savedSettingsFileThirtySeven =getActivity().getSharedPreferences("saved_preset_thirtyseven_basic", Context.MODE_PRIVATE);
        choices.add(savedSettingsFileThirtySeven.getString("name","Preset 37"));//36
        SharedPreferences savedSettingsFileThirtyEight =getActivity().getSharedPreferences("saved_preset_thirtyeight_basic", Context.MODE_PRIVATE);
        choices.add(savedSettingsFileThirtyEight.getString("name","Preset 38"));//37
        SharedPreferences savedSettingsFileThirtyNine =getActivity().getSharedPreferences("saved_preset_thirtynine_basic", Context.MODE_PRIVATE);
        choices.add(savedSettingsFileThirtyNine.getString("name","Preset 39"));//38
        SharedPreferences savedSettingsFileFourty =getActivity().getSharedPreferences("saved_preset_fourty_basic", Context.MODE_PRIVATE);
        choices.add(savedSettingsFileFourty.getString("name","Preset 40"));//39
        return choices;
    }

    /**
     * Loads slot positionIndex into the form. For each slot it sets the tone, rate and duration
     * fields, positions the two volume sliders and moves the spinner, falling back to the slot's
     * built-in default wherever the file has no value. Only then is the picker dismissed and a
     * toast shown. If the service is running, the load is followed by a programmatic Start press
     * so the new values take effect.
     */
    private void presetsInfo(int positionIndex, Dialog dialogSimple){
        try {
            // Raised before the spinner moves, so the resulting selection event does not swap the
            // sound in the running service. The Start press at the end restarts the run with the
            // preset's sound.
            preventBGAudioFromRestarting = true;
            // Remembered so that the check after the slot branches can tell whether the preset
            // changed the selection.
            int shownBGAudio = spinner.getSelectedItemPosition();
            if (positionIndex == 0) {
                SharedPreferences savedSettingsFileOne =getActivity().getSharedPreferences("saved_preset_one_basic", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(savedSettingsFileOne.getString("tone", "128"));
                    beatsPerSecondET.setText(savedSettingsFileOne.getString("bps", ".5"));
                    durationET.setText(savedSettingsFileOne.getString("duration_mins", "37"));
                    // A non-numeric stored volume makes Integer.parseInt throw. The catch then
                    // skips the remaining assignments, the dismiss and the toast, so the picker
                    // stays open with the form partly filled.
                    binVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileOne.getString("volume_progress", "80")));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileOne.getString("bg_volume_progress", "85")));
                    try {
                        // The volume sliders set above fire their listeners, so a running service
                        // gets the preset volumes at once, before the restart.
                        setSpinnerToCorrectElement(savedSettingsFileOne.getString("background_audio", "ba_warp"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    // Dismissed only after every field is set, so a failed load leaves the picker
                    // open for another choice.
                    dialogSimple.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (positionIndex == 1) {
                SharedPreferences savedSettingsFileTwo =getActivity().getSharedPreferences("saved_preset_two_basic", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(savedSettingsFileTwo.getString("tone", "256"));
                    // Loading a preset does not rescale the beat-rate slider. It is recentered on
                    // the next service connection or when the slider is released; with the default
                    // of 15.7, that gives a range up to 31.4.
                    beatsPerSecondET.setText(savedSettingsFileTwo.getString("bps", "15.7"));
                    durationET.setText(savedSettingsFileTwo.getString("duration_mins", "20"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileTwo.getString("volume_progress", "33")));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileTwo.getString("bg_volume_progress", "100")));
                    try {
                        setSpinnerToCorrectElement(savedSettingsFileTwo.getString("background_audio", "ba_music_three"));//ba_music_three
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialogSimple.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (positionIndex == 2) {
                SharedPreferences savedSettingsFileThree =getActivity().getSharedPreferences("saved_preset_three_basic", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(savedSettingsFileThree.getString("tone", "192"));
                    beatsPerSecondET.setText(savedSettingsFileThree.getString("bps", "3.9"));
                    durationET.setText(savedSettingsFileThree.getString("duration_mins", "37"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileThree.getString("volume_progress", "50")));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileThree.getString("bg_volume_progress", "75")));
                    try {
                        setSpinnerToCorrectElement(savedSettingsFileThree.getString("background_audio", "ba_music_two"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialogSimple.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();

                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (positionIndex == 3) {
                SharedPreferences savedSettingsFileFour =getActivity().getSharedPreferences("saved_preset_four_basic", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(savedSettingsFileFour.getString("tone", "192"));
                    beatsPerSecondET.setText(savedSettingsFileFour.getString("bps", "3"));
                    durationET.setText(savedSettingsFileFour.getString("duration_mins", "37"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileFour.getString("volume_progress", "50")));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileFour.getString("bg_volume_progress", "75")));
                    try {
                        setSpinnerToCorrectElement(savedSettingsFileFour.getString("background_audio", "ba_music_six"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialogSimple.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (positionIndex == 4) {
                SharedPreferences savedSettingsFileFive =getActivity().getSharedPreferences("saved_preset_five_basic", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(savedSettingsFileFive.getString("tone", "128"));
                    beatsPerSecondET.setText(savedSettingsFileFive.getString("bps", ".2"));
                    durationET.setText(savedSettingsFileFive.getString("duration_mins", "1000"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileFive.getString("volume_progress", "50")));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileFive.getString("bg_volume_progress", "100")));
                    try {
                        setSpinnerToCorrectElement(savedSettingsFileFive.getString("background_audio", "ba_warp"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialogSimple.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (positionIndex == 5) {
                SharedPreferences savedSettingsFileSix =getActivity().getSharedPreferences("saved_preset_six_basic", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(savedSettingsFileSix.getString("tone", "128"));
                    beatsPerSecondET.setText(savedSettingsFileSix.getString("bps", "1"));
                    durationET.setText(savedSettingsFileSix.getString("duration_mins", "100"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileSix.getString("volume_progress", "50")));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileSix.getString("bg_volume_progress", "25")));
                    try {
                        setSpinnerToCorrectElement(savedSettingsFileSix.getString("background_audio", "none"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialogSimple.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (positionIndex == 6) {
                SharedPreferences savedSettingsFileSeven =getActivity().getSharedPreferences("saved_preset_seven_basic", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(savedSettingsFileSeven.getString("tone", "128"));
                    beatsPerSecondET.setText(savedSettingsFileSeven.getString("bps", "3.9"));
                    durationET.setText(savedSettingsFileSeven.getString("duration_mins", "100"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileSeven.getString("volume_progress", "50")));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileSeven.getString("bg_volume_progress", "25")));
                    try {
                        setSpinnerToCorrectElement(savedSettingsFileSeven.getString("background_audio", "none"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialogSimple.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (positionIndex == 7) {
                SharedPreferences savedSettingsFileEight =getActivity().getSharedPreferences("saved_preset_eight_basic", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(savedSettingsFileEight.getString("tone", "144"));
                    beatsPerSecondET.setText(savedSettingsFileEight.getString("bps", "7.8"));
                    durationET.setText(savedSettingsFileEight.getString("duration_mins", "37"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileEight.getString("volume_progress", "70")));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileEight.getString("bg_volume_progress", "90")));
                    try {
                        setSpinnerToCorrectElement(savedSettingsFileEight.getString("background_audio", "ba_music_five"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialogSimple.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (positionIndex == 8) {
                SharedPreferences savedSettingsFileNine =getActivity().getSharedPreferences("saved_preset_nine_basic", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(savedSettingsFileNine.getString("tone", "128"));
                    beatsPerSecondET.setText(savedSettingsFileNine.getString("bps", ".2"));
                    durationET.setText(savedSettingsFileNine.getString("duration_mins", "37"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileNine.getString("volume_progress", "60")));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileNine.getString("bg_volume_progress", "100")));
                    try {
                        setSpinnerToCorrectElement(savedSettingsFileNine.getString("background_audio", "ba_wind"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialogSimple.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (positionIndex == 9) {
                SharedPreferences savedSettingsFileTen =getActivity().getSharedPreferences("saved_preset_ten_basic", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(savedSettingsFileTen.getString("tone", "256"));
                    beatsPerSecondET.setText(savedSettingsFileTen.getString("bps", "5"));
                    durationET.setText(savedSettingsFileTen.getString("duration_mins", "37"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileTen.getString("volume_progress", "65")));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileTen.getString("bg_volume_progress", "65")));
                    try {
                        setSpinnerToCorrectElement(savedSettingsFileTen.getString("background_audio", "ba_addon_1"));//ba_addon_1
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialogSimple.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (positionIndex == 10) {
                SharedPreferences savedSettingsFileEleven =getActivity().getSharedPreferences("saved_preset_eleven_basic", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(savedSettingsFileEleven.getString("tone", "192"));
                    beatsPerSecondET.setText(savedSettingsFileEleven.getString("bps", "1"));
                    durationET.setText(savedSettingsFileEleven.getString("duration_mins", "37"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileEleven.getString("volume_progress", "90")));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileEleven.getString("bg_volume_progress", "90")));
                    try {
                        setSpinnerToCorrectElement(savedSettingsFileEleven.getString("background_audio", "ba_addon_2"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialogSimple.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (positionIndex == 11) {
                SharedPreferences savedSettingsFileTwelve =getActivity().getSharedPreferences("saved_preset_twelve_basic", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(savedSettingsFileTwelve.getString("tone", "256"));
                    beatsPerSecondET.setText(savedSettingsFileTwelve.getString("bps", "9"));
                    durationET.setText(savedSettingsFileTwelve.getString("duration_mins", "37"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileTwelve.getString("volume_progress", "50")));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileTwelve.getString("bg_volume_progress", "90")));
                    try {
                        setSpinnerToCorrectElement(savedSettingsFileTwelve.getString("background_audio", "ba_addon_3"));//ba_addon_3
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialogSimple.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (positionIndex == 12) {
                SharedPreferences savedSettingsFileThirteen =getActivity().getSharedPreferences("saved_preset_thirteen_basic", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(savedSettingsFileThirteen.getString("tone", "256"));
                    beatsPerSecondET.setText(savedSettingsFileThirteen.getString("bps", "11"));
                    durationET.setText(savedSettingsFileThirteen.getString("duration_mins", "37"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileThirteen.getString("volume_progress", "40")));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileThirteen.getString("bg_volume_progress", "100")));
                    try {
                        setSpinnerToCorrectElement(savedSettingsFileThirteen.getString("background_audio", "ba_music_five"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialogSimple.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (positionIndex == 13) {
                SharedPreferences savedSettingsFileFourteen =getActivity().getSharedPreferences("saved_preset_fourteen_basic", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(savedSettingsFileFourteen.getString("tone", "384"));
                    beatsPerSecondET.setText(savedSettingsFileFourteen.getString("bps", "23.5"));
                    durationET.setText(savedSettingsFileFourteen.getString("duration_mins", "37"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileFourteen.getString("volume_progress", "15")));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileFourteen.getString("bg_volume_progress", "100")));
                    try {
                        setSpinnerToCorrectElement(savedSettingsFileFourteen.getString("background_audio", "ba_music_five"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialogSimple.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (positionIndex == 14) {
                SharedPreferences savedSettingsFileFifteen =getActivity().getSharedPreferences("saved_preset_fifteen_basic", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(savedSettingsFileFifteen.getString("tone", "128"));
                    beatsPerSecondET.setText(savedSettingsFileFifteen.getString("bps", "0.2"));
                    durationET.setText(savedSettingsFileFifteen.getString("duration_mins", "1000"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileFifteen.getString("volume_progress", "20")));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileFifteen.getString("bg_volume_progress", "80")));
                    try {
                        setSpinnerToCorrectElement(savedSettingsFileFifteen.getString("background_audio", "ba_oceanwaves"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialogSimple.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (positionIndex == 15) {
                SharedPreferences savedSettingsFileSixteen =getActivity().getSharedPreferences("saved_preset_sixteen_basic", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(savedSettingsFileSixteen.getString("tone", "128"));
                    beatsPerSecondET.setText(savedSettingsFileSixteen.getString("bps", "0.2"));
                    durationET.setText(savedSettingsFileSixteen.getString("duration_mins", "1000"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileSixteen.getString("volume_progress", "25")));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileSixteen.getString("bg_volume_progress", "100")));
                    try {
                        setSpinnerToCorrectElement(savedSettingsFileSixteen.getString("background_audio", "ba_wind"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialogSimple.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (positionIndex == 16) {
                SharedPreferences savedSettingsFileSeventeen =getActivity().getSharedPreferences("saved_preset_seventeen_basic", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(savedSettingsFileSeventeen.getString("tone", "192"));
                    beatsPerSecondET.setText(savedSettingsFileSeventeen.getString("bps", "3.9"));
                    durationET.setText(savedSettingsFileSeventeen.getString("duration_mins", "1000"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileSeventeen.getString("volume_progress", "15")));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileSeventeen.getString("bg_volume_progress", "100")));
                    try {
                        setSpinnerToCorrectElement(savedSettingsFileSeventeen.getString("background_audio", "ba_warp"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialogSimple.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (positionIndex == 17) {
                SharedPreferences savedSettingsFileEighteen =getActivity().getSharedPreferences("saved_preset_eighteen_basic", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(savedSettingsFileEighteen.getString("tone", "256"));
                    beatsPerSecondET.setText(savedSettingsFileEighteen.getString("bps", "32"));
                    durationET.setText(savedSettingsFileEighteen.getString("duration_mins", "37"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileEighteen.getString("volume_progress", "25")));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileEighteen.getString("bg_volume_progress", "100")));
                    try {
                        setSpinnerToCorrectElement(savedSettingsFileEighteen.getString("background_audio", "ba_music_two"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialogSimple.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (positionIndex == 18) {
                SharedPreferences savedSettingsFileNineteen =getActivity().getSharedPreferences("saved_preset_nineteen_basic", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(savedSettingsFileNineteen.getString("tone", "288"));
                    beatsPerSecondET.setText(savedSettingsFileNineteen.getString("bps", "40"));
                    durationET.setText(savedSettingsFileNineteen.getString("duration_mins", "37"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileNineteen.getString("volume_progress", "14")));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileNineteen.getString("bg_volume_progress", "100")));
                    try {
                        setSpinnerToCorrectElement(savedSettingsFileNineteen.getString("background_audio", "ba_music_four"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialogSimple.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (positionIndex == 19) {
                // Slots 20 to 40 share one set of defaults: tone 128, 4 beats per second, 90
                // minutes, volumes 30 and 25, and no background sound.
                SharedPreferences savedSettingsFileTwenty =getActivity().getSharedPreferences("saved_preset_twenty_basic", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(savedSettingsFileTwenty.getString("tone", "128"));
                    beatsPerSecondET.setText(savedSettingsFileTwenty.getString("bps", "4"));
                    durationET.setText(savedSettingsFileTwenty.getString("duration_mins", "90"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileTwenty.getString("volume_progress", "30")));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileTwenty.getString("bg_volume_progress", "25")));
                    try {
                        setSpinnerToCorrectElement(savedSettingsFileTwenty.getString("background_audio", "none"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialogSimple.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (positionIndex == 20) {
                SharedPreferences savedSettingsFileTwentyOne =getActivity().getSharedPreferences("saved_preset_twentyone_basic", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(savedSettingsFileTwentyOne.getString("tone", "128"));
                    beatsPerSecondET.setText(savedSettingsFileTwentyOne.getString("bps", "4"));
                    durationET.setText(savedSettingsFileTwentyOne.getString("duration_mins", "90"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileTwentyOne.getString("volume_progress", "30")));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileTwentyOne.getString("bg_volume_progress", "25")));
                    try {
                        setSpinnerToCorrectElement(savedSettingsFileTwentyOne.getString("background_audio", "none"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialogSimple.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (positionIndex == 21) {
                SharedPreferences savedSettingsFileTwentyTwo =getActivity().getSharedPreferences("saved_preset_twentytwo_basic", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(savedSettingsFileTwentyTwo.getString("tone", "128"));
                    beatsPerSecondET.setText(savedSettingsFileTwentyTwo.getString("bps", "4"));
                    durationET.setText(savedSettingsFileTwentyTwo.getString("duration_mins", "90"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileTwentyTwo.getString("volume_progress", "30")));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileTwentyTwo.getString("bg_volume_progress", "25")));
                    try {
                        setSpinnerToCorrectElement(savedSettingsFileTwentyTwo.getString("background_audio", "none"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialogSimple.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (positionIndex == 22) {
                SharedPreferences savedSettingsFileTwentyThree =getActivity().getSharedPreferences("saved_preset_twentythree_basic", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(savedSettingsFileTwentyThree.getString("tone", "128"));
                    beatsPerSecondET.setText(savedSettingsFileTwentyThree.getString("bps", "4"));
                    durationET.setText(savedSettingsFileTwentyThree.getString("duration_mins", "90"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileTwentyThree.getString("volume_progress", "30")));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileTwentyThree.getString("bg_volume_progress", "25")));
                    try {
                        setSpinnerToCorrectElement(savedSettingsFileTwentyThree.getString("background_audio", "none"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialogSimple.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (positionIndex == 23) {
                SharedPreferences savedSettingsFileTwentyFour =getActivity().getSharedPreferences("saved_preset_twentyfour_basic", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(savedSettingsFileTwentyFour.getString("tone", "128"));
                    beatsPerSecondET.setText(savedSettingsFileTwentyFour.getString("bps", "4"));
                    durationET.setText(savedSettingsFileTwentyFour.getString("duration_mins", "90"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileTwentyFour.getString("volume_progress", "30")));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileTwentyFour.getString("bg_volume_progress", "25")));
                    try {
                        setSpinnerToCorrectElement(savedSettingsFileTwentyFour.getString("background_audio", "none"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialogSimple.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (positionIndex == 24) {
                SharedPreferences savedSettingsFileTwentyFive =getActivity().getSharedPreferences("saved_preset_twentyfive_basic", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(savedSettingsFileTwentyFive.getString("tone", "128"));
                    beatsPerSecondET.setText(savedSettingsFileTwentyFive.getString("bps", "4"));
                    durationET.setText(savedSettingsFileTwentyFive.getString("duration_mins", "90"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileTwentyFive.getString("volume_progress", "30")));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileTwentyFive.getString("bg_volume_progress", "25")));
                    try {
                        setSpinnerToCorrectElement(savedSettingsFileTwentyFive.getString("background_audio", "none"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialogSimple.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (positionIndex == 25) {
                SharedPreferences savedSettingsFileTwentySix =getActivity().getSharedPreferences("saved_preset_twentysix_basic", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(savedSettingsFileTwentySix.getString("tone", "128"));
                    beatsPerSecondET.setText(savedSettingsFileTwentySix.getString("bps", "4"));
                    durationET.setText(savedSettingsFileTwentySix.getString("duration_mins", "90"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileTwentySix.getString("volume_progress", "30")));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileTwentySix.getString("bg_volume_progress", "25")));
                    try {
                        setSpinnerToCorrectElement(savedSettingsFileTwentySix.getString("background_audio", "none"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialogSimple.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (positionIndex == 26) {
                SharedPreferences savedSettingsFileTwentySeven =getActivity().getSharedPreferences("saved_preset_twentyseven_basic", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(savedSettingsFileTwentySeven.getString("tone", "128"));
                    beatsPerSecondET.setText(savedSettingsFileTwentySeven.getString("bps", "4"));
                    durationET.setText(savedSettingsFileTwentySeven.getString("duration_mins", "90"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileTwentySeven.getString("volume_progress", "30")));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileTwentySeven.getString("bg_volume_progress", "25")));
                    try {
                        setSpinnerToCorrectElement(savedSettingsFileTwentySeven.getString("background_audio", "none"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialogSimple.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (positionIndex == 27) {
                SharedPreferences savedSettingsFileTwentyEight =getActivity().getSharedPreferences("saved_preset_twentyeight_basic", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(savedSettingsFileTwentyEight.getString("tone", "128"));
                    beatsPerSecondET.setText(savedSettingsFileTwentyEight.getString("bps", "4"));
                    durationET.setText(savedSettingsFileTwentyEight.getString("duration_mins", "90"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileTwentyEight.getString("volume_progress", "30")));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileTwentyEight.getString("bg_volume_progress", "25")));
                    try {
                        setSpinnerToCorrectElement(savedSettingsFileTwentyEight.getString("background_audio", "none"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialogSimple.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (positionIndex == 28) {
                SharedPreferences savedSettingsFileTwentyNine =getActivity().getSharedPreferences("saved_preset_twentynine_basic", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(savedSettingsFileTwentyNine.getString("tone", "128"));
                    beatsPerSecondET.setText(savedSettingsFileTwentyNine.getString("bps", "4"));
                    durationET.setText(savedSettingsFileTwentyNine.getString("duration_mins", "90"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileTwentyNine.getString("volume_progress", "30")));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileTwentyNine.getString("bg_volume_progress", "25")));
                    try {
                        setSpinnerToCorrectElement(savedSettingsFileTwentyNine.getString("background_audio", "none"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialogSimple.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (positionIndex == 29) {
                SharedPreferences savedSettingsFileThirty =getActivity().getSharedPreferences("saved_preset_thirty_basic", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(savedSettingsFileThirty.getString("tone", "128"));
                    beatsPerSecondET.setText(savedSettingsFileThirty.getString("bps", "4"));
                    durationET.setText(savedSettingsFileThirty.getString("duration_mins", "90"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileThirty.getString("volume_progress", "30")));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileThirty.getString("bg_volume_progress", "25")));
                    try {
                        setSpinnerToCorrectElement(savedSettingsFileThirty.getString("background_audio", "none"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialogSimple.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (positionIndex == 30) {
                SharedPreferences savedSettingsFileThirtyOne =getActivity().getSharedPreferences("saved_preset_thirtyone_basic", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(savedSettingsFileThirtyOne.getString("tone", "128"));
                    beatsPerSecondET.setText(savedSettingsFileThirtyOne.getString("bps", "4"));
                    durationET.setText(savedSettingsFileThirtyOne.getString("duration_mins", "90"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileThirtyOne.getString("volume_progress", "30")));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileThirtyOne.getString("bg_volume_progress", "25")));
                    try {
                        setSpinnerToCorrectElement(savedSettingsFileThirtyOne.getString("background_audio", "none"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialogSimple.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (positionIndex == 31) {
                SharedPreferences savedSettingsFileThirtyTwo =getActivity().getSharedPreferences("saved_preset_thirtytwo_basic", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(savedSettingsFileThirtyTwo.getString("tone", "128"));
                    beatsPerSecondET.setText(savedSettingsFileThirtyTwo.getString("bps", "4"));
                    durationET.setText(savedSettingsFileThirtyTwo.getString("duration_mins", "90"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileThirtyTwo.getString("volume_progress", "30")));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileThirtyTwo.getString("bg_volume_progress", "25")));
                    try {
                        setSpinnerToCorrectElement(savedSettingsFileThirtyTwo.getString("background_audio", "none"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialogSimple.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (positionIndex == 32) {
                SharedPreferences savedSettingsFileThirtyThree =getActivity().getSharedPreferences("saved_preset_thirtythree_basic", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(savedSettingsFileThirtyThree.getString("tone", "128"));
                    beatsPerSecondET.setText(savedSettingsFileThirtyThree.getString("bps", "4"));
                    durationET.setText(savedSettingsFileThirtyThree.getString("duration_mins", "90"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileThirtyThree.getString("volume_progress", "30")));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileThirtyThree.getString("bg_volume_progress", "25")));
                    try {
                        setSpinnerToCorrectElement(savedSettingsFileThirtyThree.getString("background_audio", "none"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialogSimple.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (positionIndex == 33) {
                SharedPreferences savedSettingsFileThirtyFour =getActivity().getSharedPreferences("saved_preset_thirtyfour_basic", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(savedSettingsFileThirtyFour.getString("tone", "128"));
                    beatsPerSecondET.setText(savedSettingsFileThirtyFour.getString("bps", "4"));
                    durationET.setText(savedSettingsFileThirtyFour.getString("duration_mins", "90"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileThirtyFour.getString("volume_progress", "30")));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileThirtyFour.getString("bg_volume_progress", "25")));
                    try {
                        setSpinnerToCorrectElement(savedSettingsFileThirtyFour.getString("background_audio", "none"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialogSimple.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (positionIndex == 34) {
                SharedPreferences savedSettingsFileThirtyFive =getActivity().getSharedPreferences("saved_preset_thirtyfive_basic", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(savedSettingsFileThirtyFive.getString("tone", "128"));
                    beatsPerSecondET.setText(savedSettingsFileThirtyFive.getString("bps", "4"));
                    durationET.setText(savedSettingsFileThirtyFive.getString("duration_mins", "90"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileThirtyFive.getString("volume_progress", "30")));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileThirtyFive.getString("bg_volume_progress", "25")));
                    try {
                        setSpinnerToCorrectElement(savedSettingsFileThirtyFive.getString("background_audio", "none"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialogSimple.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (positionIndex == 35) {
                SharedPreferences savedSettingsFileThirtySix =getActivity().getSharedPreferences("saved_preset_thirtysix_basic", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(savedSettingsFileThirtySix.getString("tone", "128"));
                    beatsPerSecondET.setText(savedSettingsFileThirtySix.getString("bps", "4"));
                    durationET.setText(savedSettingsFileThirtySix.getString("duration_mins", "90"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileThirtySix.getString("volume_progress", "30")));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileThirtySix.getString("bg_volume_progress", "25")));
                    try {
                        setSpinnerToCorrectElement(savedSettingsFileThirtySix.getString("background_audio", "none"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialogSimple.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (positionIndex == 36) {
                SharedPreferences savedSettingsFileThirtySeven =getActivity().getSharedPreferences("saved_preset_thirtyseven_basic", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(savedSettingsFileThirtySeven.getString("tone", "128"));
                    beatsPerSecondET.setText(savedSettingsFileThirtySeven.getString("bps", "4"));
                    durationET.setText(savedSettingsFileThirtySeven.getString("duration_mins", "90"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileThirtySeven.getString("volume_progress", "30")));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileThirtySeven.getString("bg_volume_progress", "25")));
                    try {
                        setSpinnerToCorrectElement(savedSettingsFileThirtySeven.getString("background_audio", "none"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialogSimple.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (positionIndex == 37) {
                SharedPreferences savedSettingsFileThirtyEight =getActivity().getSharedPreferences("saved_preset_thirtyeight_basic", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(savedSettingsFileThirtyEight.getString("tone", "128"));
                    beatsPerSecondET.setText(savedSettingsFileThirtyEight.getString("bps", "4"));
                    durationET.setText(savedSettingsFileThirtyEight.getString("duration_mins", "90"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileThirtyEight.getString("volume_progress", "30")));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileThirtyEight.getString("bg_volume_progress", "25")));
                    try {
                        setSpinnerToCorrectElement(savedSettingsFileThirtyEight.getString("background_audio", "none"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialogSimple.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (positionIndex == 38) {
                SharedPreferences savedSettingsFileThirtyNine =getActivity().getSharedPreferences("saved_preset_thirtynine_basic", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(savedSettingsFileThirtyNine.getString("tone", "128"));
                    beatsPerSecondET.setText(savedSettingsFileThirtyNine.getString("bps", "4"));
                    durationET.setText(savedSettingsFileThirtyNine.getString("duration_mins", "90"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileThirtyNine.getString("volume_progress", "30")));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileThirtyNine.getString("bg_volume_progress", "25")));
                    try {
                        setSpinnerToCorrectElement(savedSettingsFileThirtyNine.getString("background_audio", "none"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialogSimple.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            } else if (positionIndex == 39) {
                SharedPreferences savedSettingsFileFourty =getActivity().getSharedPreferences("saved_preset_fourty_basic", Context.MODE_PRIVATE);
                try {
                    toneFreqET.setText(savedSettingsFileFourty.getString("tone", "128"));
                    beatsPerSecondET.setText(savedSettingsFileFourty.getString("bps", "4"));
                    durationET.setText(savedSettingsFileFourty.getString("duration_mins", "90"));
                    binVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileFourty.getString("volume_progress", "30")));
                    bGVolumeSeekbar.setProgress(Integer.parseInt(savedSettingsFileFourty.getString("bg_volume_progress", "25")));
                    try {
                        setSpinnerToCorrectElement(savedSettingsFileFourty.getString("background_audio", "none"));
                    } catch (Exception e) {
                        Log.w("savedSettingsPrefs", e);
                    }
                    dialogSimple.dismiss();
                    Toast.makeText(getActivity(), "Preset loaded", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.w("savedSettingsPrefs", e);
                }
            }
            // A preset with the sound already shown moves no selection, so nothing would clear the flag.
            if (spinner.getSelectedItemPosition() == shownBGAudio) { preventBGAudioFromRestarting = false; }
            //restart the generator with the loaded preset if it is running
            if(isMyServiceRunning()){
                // performClick runs the whole Start handler synchronously: the first-use counters,
                // the rating check, input repair and a possible ad, then the stop and restart of
                // the service.
                startButton.performClick();
            }
        }catch (Exception makeException){
            Log.w("Exception",makeException);
        }

    }

    /**
     * Maps a preset list position to its preference file name. Positions 0 to 38 have explicit
     * branches. Any other value, 39 included, keeps the fortieth slot's name set on the first
     * line.
     */
    private String whichPreset(int pos){
        String prefName = "saved_preset_fourty_basic";
        if (pos==0) {
            prefName = "saved_preset_one_basic";
        } else if (pos==1) {
            prefName = "saved_preset_two_basic";
        } else  if (pos==2) {
            prefName = "saved_preset_three_basic";
        } else if (pos==3) {
            prefName = "saved_preset_four_basic";
        } else if (pos==4) {
            prefName = "saved_preset_five_basic";
        } else if (pos==5) {
            prefName = "saved_preset_six_basic";
        } else if (pos==6) {
            prefName = "saved_preset_seven_basic";
        } else if (pos==7) {
            prefName = "saved_preset_eight_basic";
        } else if (pos==8) {
            prefName = "saved_preset_nine_basic";
        } else if (pos==9) {
            prefName = "saved_preset_ten_basic";
        } else if (pos==10) {
            prefName = "saved_preset_eleven_basic";
        } else if (pos==11) {
            prefName = "saved_preset_twelve_basic";
        }  else if (pos==12) {
            prefName = "saved_preset_thirteen_basic";
        }  else if (pos==13) {
            prefName = "saved_preset_fourteen_basic";
        } else if (pos==14) {
            prefName = "saved_preset_fifteen_basic";
        } else if (pos==15) {
            prefName = "saved_preset_sixteen_basic";
        } else if (pos==16) {
            prefName = "saved_preset_seventeen_basic";
        } else if (pos==17) {
            prefName = "saved_preset_eighteen_basic";
        } else if (pos==18) {
            prefName = "saved_preset_nineteen_basic";
        } else if (pos==19) {
            prefName = "saved_preset_twenty_basic";
        }else if (pos==20) {
            prefName = "saved_preset_twentyone_basic";
        } else if (pos==21) {
            prefName = "saved_preset_twentytwo_basic";
        } else if (pos==22) {
            prefName = "saved_preset_twentythree_basic";
        } else if (pos==23) {
            prefName = "saved_preset_twentyfour_basic";
        } else if (pos==24) {
            prefName = "saved_preset_twentyfive_basic";
        } else if (pos==25) {
            prefName = "saved_preset_twentysix_basic";
        } else if (pos==26) {
            prefName = "saved_preset_twentyseven_basic";
        } else if (pos==27) {
            prefName = "saved_preset_twentyeight_basic";
        } else if (pos==28) {
            prefName = "saved_preset_twentynine_basic";
        } else if (pos==29) {
            prefName = "saved_preset_thirty_basic";
        }else if (pos==30) {
            prefName = "saved_preset_thirtyone_basic";
        }else if (pos==31) {
            prefName = "saved_preset_thirtytwo_basic";
        }else if (pos==32) {
            prefName = "saved_preset_thirtythree_basic";
        }else if (pos==33) {
            prefName = "saved_preset_thirtyfour_basic";
        }else if (pos==34) {
            prefName = "saved_preset_thirtyfive_basic";
        }else if (pos==35) {
            prefName = "saved_preset_thirtysix_basic";
        }else if (pos==36) {
            prefName = "saved_preset_thirtyseven_basic";
        }else if (pos==37) {
            prefName = "saved_preset_thirtyeight_basic";
        }else if (pos==38) {
            prefName = "saved_preset_thirtynine_basic";
        }
        return prefName;
    }

    /**
     * Created in enableInterstitialAdCheckingHandler with the no-argument constructor, which ties
     * it to the looper of the calling thread, here the main thread during onResume.
     */
    private Handler checkIfAdWillPlayHandler;

    /**
     * Starts a check that runs one second after resume and then reposts itself every second. Each
     * run switches the Start label between the start_ad and start strings according to
     * isItTimeToPlayTheNextInterstitialAd. The loop lasts until
     * disableInterstitialAdCheckingHandler clears the handler's queue in onPause.
     */
    private void enableInterstitialAdCheckingHandler(){
        try {
            checkIfAdWillPlayHandler = new Handler();
            checkIfAdWillPlayHandler.postDelayed(new Runnable() {
                public void run() {
                    //show on the start button whether an ad will play
                    if (isItTimeToPlayTheNextInterstitialAd()) {
                        // The Runnable runs on the main thread through the handler, so the button
                        // text can be changed directly.
                        startButton.setText(getActivity().getString(R.string.start_ad));
                    } else {
                        startButton.setText(getActivity().getString(R.string.start));
                    }
                    // Reposting the same Runnable keeps the loop going.
                    // removeCallbacksAndMessages(null) in the disable method removes the pending
                    // post and ends it.
                    checkIfAdWillPlayHandler.postDelayed(this, 1000);
                }
            }, 1000);
        } catch (Exception e) {
            Log.w("Exception",e);
        }
    }

    /**
     * removeCallbacksAndMessages with a null token drops every pending post on this handler.
     * Before the first resume the handler is null and nothing happens.
     */
    private void disableInterstitialAdCheckingHandler(){
        try {
            if(checkIfAdWillPlayHandler!=null)
            {checkIfAdWillPlayHandler.removeCallbacksAndMessages(null);}
        } catch (Exception e) {
            Log.w("Exception",e);
        }
    }

    /**
     * Returns true once the hint counter in the "ads" file is above 1, which takes at least three
     * Start presses, and the configured number of minutes has passed since lastTimeIntAdShown.
     * With a setting of 5 minutes and an ad last shown at time T, it turns true at T + 300000 ms.
     * A missing timestamp defaults to 0, so the time condition then holds at once.
     */
    private boolean isItTimeToPlayTheNextInterstitialAd(){
            SharedPreferences appInfo = getActivity().getSharedPreferences("ads", Context.MODE_PRIVATE);
            if(appInfo.getInt("mutePhoneRingNotifWarning",0)>1) {
            long lastShownIntAdTime = appInfo.getLong("lastTimeIntAdShown", 0);
            // The minutes come from a string resource parsed in base 10. Text that is not a whole
            // number makes Long.parseLong throw NumberFormatException.
            long setMinutesBetweenIntAd = Long.parseLong(getActivity().getString(R.string.minutes_between_interstitial_ads), 10);
            // Converts minutes to milliseconds as minutes * 60 * 1000 and adds the stored
            // timestamp, all in long arithmetic.
            long savedPlusSetMinutes = (lastShownIntAdTime + setMinutesBetweenIntAd * 60 * 1000);
            // The comparison uses wall-clock time, so changing the device clock moves the moment
            // the label switches.
            if (System.currentTimeMillis() >= savedPlusSetMinutes) {
                return true;
            } else {
                return false;
            }
        }else{
                return false;
            }
    }
}
