/*
 * Hosts the app's single screen, a drawer-and-toolbar shell whose container view is swapped among
 * the basic generator, the advanced generator, settings and attributions fragments. onCreate picks
 * the first fragment from the launch intent's "generator" extra or from whichever generator
 * service reports running, and builds one InAppPurchaseDialogsAndControl that purchase prompts and
 * the settings fragment share. Purchase flags read from the "ads" preferences decide whether the
 * ads SDK starts and which drawer items onResume hides. Fragments reach the purchase prompts
 * through listener interfaces that this activity implements and hands to them in onAttachFragment.
 */
package com.renvibex.dz.brainwaver;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.navigation.NavigationView;

/**
 * Implements the drawer item listener and three fragment callback interfaces, so generator
 * fragments can ask for purchase prompts without holding the billing controller themselves.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, BinauralGeneratorBasicFragment.ShowBGAudioPackAdListener, BinauralGeneratorFragment.ShowBGAudioPackAdListener, BinauralGeneratorFragment.ShowPremiumAdListener {
    /**
     * Set to this in onCreate before anything reads it; onResume and initializeMobileAds use it
     * for string resources and SDK setup.
     */
    public Context context;
    NavigationView navigationView;
    /**
     * Built in onCreate, handed to settings fragments and prompt callbacks, and closed in
     * onDestroy; onResume rebuilds it only when it is still null.
     */
    private InAppPurchaseDialogsAndControl inAppPurchaseDialogsAndControl;
    /**
     * Screen width in physical pixels, captured once in onCreate; the dialogs this activity builds
     * size themselves from it rather than from their own window.
     */
    private int width;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Registering the toolbar as the action bar is what lets onCreateOptionsMenu place its
        // items in it.
        setSupportActionBar(toolbar);

        this.context = this;

        //display metrics to modify the ui based on screen size
        DisplayMetrics metrics = new DisplayMetrics();
        // Fills metrics from the default display; only the pixel width is kept.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;


        SharedPreferences sp = MainActivity.this.getSharedPreferences("ads", 0);
        // Ads count as unlocked when either the general "adsRemoved" flag or the flag keyed by the
        // remove-ads SKU string is true; both default to false, so on a fresh install the ads SDK
        // starts.
        boolean basicGeneratorAdUnlocked = sp.getBoolean("adsRemoved", false) || sp.getBoolean(context.getString(R.string.remove_ads_no_adv_gen_sku_string), false);
        if (! basicGeneratorAdUnlocked)
            initializeMobileAds();

        inAppPurchaseDialogsAndControl = new InAppPurchaseDialogsAndControl(this, this);
        // The controller is assigned and its billing client started before any fragment is
        // committed below, so fragment callbacks find the field already set.
        inAppPurchaseDialogsAndControl.initializeBillingClient();

        //code to represent what the button in app settings does so we can pass it around.
        Button appSettingsButton = new Button(this);
        // This button is not added to any layout here; it only packages the click action of
        // opening settings with the shared controller injected, so the controller can trigger it.
        appSettingsButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                AppSettingsFragment appSettingsFragment = new AppSettingsFragment();
                appSettingsFragment.setInAppPurchaseDialogsAndControl(inAppPurchaseDialogsAndControl);
                fragmentManager.beginTransaction().replace(R.id.container, appSettingsFragment).commit();
            }
        });

        inAppPurchaseDialogsAndControl.makeButtonForAppSettings(appSettingsButton);

        //sidebar code with fragment switching
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // syncState matches the toolbar's drawer icon to the drawer's current open or closed state
        // after the toggle is attached.
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Launch choice: "advanced" opens the advanced generator, while "basic" or any other value
        // opens the basic one. Without the extra, a running service decides, the basic service
        // being checked first, and the basic fragment is the fallback.
        if (getIntent().getStringExtra("generator") != null) {
            if (getIntent().getStringExtra("generator").equals("basic")) {
                getFragmentManager().beginTransaction().replace(R.id.container, new BinauralGeneratorBasicFragment()).commit();
            } else if (getIntent().getStringExtra("generator").equals("advanced")) {
                getFragmentManager().beginTransaction().replace(R.id.container, new BinauralGeneratorFragment()).commit();
            } else {
                getFragmentManager().beginTransaction().replace(R.id.container, new BinauralGeneratorBasicFragment()).commit();
            }
        } else {
            if (BasicGeneratorService.isBasicServiceRunning()) {
                getFragmentManager().beginTransaction().replace(R.id.container, new BinauralGeneratorBasicFragment()).commit();
            } else if (AdvancedGeneratorService.isAdvancedServiceRunning()) {
                getFragmentManager().beginTransaction().replace(R.id.container, new BinauralGeneratorFragment()).commit();
            } else {
                getFragmentManager().beginTransaction().replace(R.id.container, new BinauralGeneratorBasicFragment()).commit();
            }
        }
    }

    //safely close the sidebar when you push the back button instead of quitting the app
    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only when it is already closed does the default back
        // behaviour run.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    //menu options that aren't just fragment switch
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Instructions and the two dialogs below are handled here; any other id falls through to
        // the superclass at the end.
        if (id == R.id.instructions) {
            showInstructions();
            return true;
        } else if (id == R.id.advanced_instructions) {

            //Dialog for warning about advanced generator audio beating
            //and feature explanation

            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.adv_instruc_popup);
            try {
                // A transparent window background lets the popup layout's own background show; a
                // missing window is logged rather than thrown.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (NullPointerException e) {
                Log.w("Exception",e);
            }
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            // Starts from the dialog's current window attributes so only the width changes below.
            lp.copyFrom(dialog.getWindow().getAttributes());
            float density = getResources().getDisplayMetrics().density;
            // Converts the pixel width to dp to tell wide screens from narrow ones. Example: 1440
            // px at density 2.0 is 720 dp, at least 560, so the dialog is 1008 px wide; 1080 px at
            // density 3.0 is 360 dp, so it is 1026 px wide.
            float dpWidth = width / density;
            if (dpWidth >= 560) {
                lp.width = (int) (width * 0.70f);
            } else {
                lp.width = (int) (width * 0.95f);
            }

            dialog.getWindow().setAttributes(lp);

            // The dialog's disagree button only dismisses it; nothing is saved.
            Button disagree = dialog.findViewById(R.id.disagree_warning);
            disagree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
            return true;
        } else if (id == R.id.app_tuning) {

            //Dialog for tuning app from 440 to 432 hz

            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.tuning_dialog);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (NullPointerException e) {
                Log.w("Exception",e);
            }
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            // The tuning dialog always takes 95% of the screen width, whatever the dp width.
            lp.width = (int) (width * 0.95f);

            dialog.getWindow().setAttributes(lp);

            final RadioButton radioButton432Hz = dialog.findViewById(R.id.radio_button_432hz);
            final RadioButton radioButton440Hz = dialog.findViewById(R.id.radio_button_440hz);

            // The tuning choice lives in the same "ads" preferences file that holds the purchase
            // flags.
            final SharedPreferences savedSettings = getSharedPreferences("ads", Context.MODE_PRIVATE);

            // With no stored value the default is true, so 432 Hz is shown as selected until the
            // user saves 440 Hz.
            boolean tuning432Hz = savedSettings.getBoolean("432Hz", true);

            if(tuning432Hz){
                radioButton432Hz.setChecked(true);
                radioButton440Hz.setChecked(false);
            } else {
                radioButton432Hz.setChecked(false);
                radioButton440Hz.setChecked(true);
            }

            Button save = dialog.findViewById(R.id.save_button);
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // commit writes synchronously, so the choice is on disk by the time onClick
                    // returns; cancel and outside dismissals leave the stored value untouched.
                    if(radioButton432Hz.isChecked()){
                        savedSettings.edit().putBoolean("432Hz", true).commit();
                    } else {
                        savedSettings.edit().putBoolean("432Hz", false).commit();
                    }
                }
            });

            Button cancel = dialog.findViewById(R.id.cancel_button);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //sidebar
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        DrawerLayout drawer =  findViewById(R.id.drawer_layout);
        // The drawer is closed before the chosen action runs, whatever item was picked.
        drawer.closeDrawer(GravityCompat.START);
        int id = item.getItemId();

        if(id == R.id.premium_ad_options){
            // Same hidden-button pattern as in onCreate: the controller can fire it to open
            // settings with the controller injected.
            Button button = new Button(this);
            button.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    FragmentManager fragmentManager = getFragmentManager();
                    AppSettingsFragment appSettingsFragment = new AppSettingsFragment();
                    appSettingsFragment.setInAppPurchaseDialogsAndControl(inAppPurchaseDialogsAndControl);
                    fragmentManager.beginTransaction().replace(R.id.container, appSettingsFragment).commit();
                }
            });
            inAppPurchaseDialogsAndControl.showPremiumAd(button, true, new Dialog(context));
        }  else if (id == R.id.bin_gen_basic) {
            getFragmentManager().beginTransaction().replace(R.id.container, new BinauralGeneratorBasicFragment()).commit();
        } else if (id == R.id.bin_gen) {
            getFragmentManager().beginTransaction().replace(R.id.container, new BinauralGeneratorFragment()).commit();
        } else if (id == R.id.app_settings) {
            // This path creates the settings fragment without calling
            // setInAppPurchaseDialogsAndControl, unlike the button actions above.
            getFragmentManager().beginTransaction().replace(R.id.container, new AppSettingsFragment()).commit();
        } else if (id == R.id.attribution){
            getFragmentManager().beginTransaction().replace(R.id.container, new AttributionsFragment()).commit();
        } else if (id == R.id.bb_books_amazon) {
            // Opens an external search page for binaural beat recordings with whatever app handles
            // the link.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.amazon.com/gp/search?ie=UTF8&tag=YOUR_ASSOCIATE_TAG&linkCode=ur2&linkId=YOUR_LINK_ID&camp=1789&creative=9325&index=digital-music&keywords=binaural%20beats"));
            startActivity(i);
        } else if (id == R.id.rate_bw) {
            // The store listing address comes from a string resource rather than being built here.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_store_link)));
            startActivity(intent);
        }
        // Returning true for every id marks each drawer item as handled and selected.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.w("slkvndwiovbn", "activityOnResume");
        // The flag is written before the dialog is shown, so the automatic instructions appear
        // only on the first resume after install; apply updates the in-memory value at once and
        // saves in the background.
        SharedPreferences sp = getSharedPreferences("instructions", Context.MODE_PRIVATE);

            SharedPreferences.Editor sped = sp.edit();
            boolean shown = sp.getBoolean("inst_shown", false);
                if(!shown) {
                    sped.putBoolean("inst_shown", true);
                    sped.apply();
                    showInstructions();
                }

        try {
            // Rebuilds the controller with the same setup as onCreate if the field is null; any
            // exception here is logged so resume still completes.
            if (inAppPurchaseDialogsAndControl == null) {
                inAppPurchaseDialogsAndControl = new InAppPurchaseDialogsAndControl(this, this);
                inAppPurchaseDialogsAndControl.initializeBillingClient();

                //code to represent what the button in app settings does so we can pass it around.
                Button appSettingsButton = new Button(this);
                appSettingsButton.setOnClickListener(new Button.OnClickListener() {
                        public void onClick(View v) {
                        FragmentManager fragmentManager = getFragmentManager();
                        AppSettingsFragment appSettingsFragment = new AppSettingsFragment();
                        appSettingsFragment.setInAppPurchaseDialogsAndControl(inAppPurchaseDialogsAndControl);
                        fragmentManager.beginTransaction().replace(R.id.container, appSettingsFragment).commit();
                    }
                });

                inAppPurchaseDialogsAndControl.makeButtonForAppSettings(appSettingsButton);
            }
        } catch (Exception e){
            Log.w("Exception",e);
        }

        SharedPreferences sp1 = MainActivity.this.getSharedPreferences("ads", 0);

        // Same unlock test as in onCreate, re-read on each resume so a purchase made while paused
        // takes effect without a restart.
        boolean basicGeneratorAdUnlocked = sp1.getBoolean("adsRemoved", false) || sp1.getBoolean(context.getString(R.string.remove_ads_no_adv_gen_sku_string), false);
        // The advanced-generator unlock is a separate SKU flag; it alone does not hide the book
        // link below.
        boolean advancedGeneratorUnlocked = sp1.getBoolean(context.getString(R.string.adv_gen_unlock_sku_string), false);

        //Hide the book link in the sidebar if ads are removed
        if(basicGeneratorAdUnlocked){
            // Items are only ever hidden here; nothing in this activity sets them visible again.
            navigationView.getMenu().findItem(R.id.bb_books_amazon).setVisible(false);
        }

        //Hide remove ads or unlock advanced generator in menu if unlocked
        if(basicGeneratorAdUnlocked || advancedGeneratorUnlocked){
            // The premium menu item goes away once either unlock flag is set.
            navigationView.getMenu().findItem(R.id.premium_ad_options).setVisible(false);
        }

    }

	@Override
	protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls return it; the fragment choice made in
		// onCreate is not re-run.
		setIntent(intent);
	}

    /**
     * Builds and shows the brainwave-band help dialog, used by the instructions menu item and
     * automatically on the first resume. Each band label opens its public encyclopedia article in
     * an external viewer.
     */
    private void showInstructions(){
        //Dialog for basic dual beat generation instructions

        //Starting point dialog
        final Dialog instructionsDialog = new Dialog(this);
        instructionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        try{
            // Same transparent-background step as the menu dialogs, done here before the content
            // view is set.
            instructionsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        } catch (NullPointerException npe){
            Log.w("NPE",npe);
        }
        instructionsDialog.setContentView(R.layout.binaural_info_popup);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(instructionsDialog.getWindow().getAttributes());
        // Like the tuning dialog, the width is fixed at 95% of the screen's pixel width.
        lp.width = (int) (width * 0.95f);

        instructionsDialog.getWindow().setAttributes(lp);

        TextView web_link_Gamma = instructionsDialog.findViewById(R.id.wiki_link_Gamma);
        web_link_Gamma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent implicit = new Intent(Intent.ACTION_VIEW, Uri.parse("https://en.m.wikipedia.org/wiki/Gamma_wave"));
                startActivity(implicit);
            }
        });

        TextView web_link_Beta = instructionsDialog.findViewById(R.id.wiki_link_Beta);
        web_link_Beta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent implicit = new Intent(Intent.ACTION_VIEW, Uri.parse("https://en.m.wikipedia.org/wiki/Beta_wave"));
                startActivity(implicit);
            }
        });

        TextView web_link_Alpha = instructionsDialog.findViewById(R.id.wiki_link_Alpha);
        web_link_Alpha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent implicit = new Intent(Intent.ACTION_VIEW, Uri.parse("https://en.m.wikipedia.org/wiki/Alpha_wave"));
                startActivity(implicit);
            }
        });

        TextView web_link_Theta = instructionsDialog.findViewById(R.id.wiki_link_Theta);
        web_link_Theta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent implicit = new Intent(Intent.ACTION_VIEW, Uri.parse("https://en.m.wikipedia.org/wiki/Theta_wave"));
                startActivity(implicit);
            }
        });

        TextView web_link_Delta = instructionsDialog.findViewById(R.id.wiki_link_Delta);
        web_link_Delta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent implicit = new Intent(Intent.ACTION_VIEW, Uri.parse("https://en.m.wikipedia.org/wiki/Delta_wave"));
                startActivity(implicit);
            }
        });

        // The dismiss button only closes the dialog; the first-run flag was already saved in
        // onResume.
        Button dismiss = instructionsDialog.findViewById(R.id.dismiss_button);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instructionsDialog.dismiss();
            }
        });

        instructionsDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            // Ends the billing connection; any exception, including an unset controller, is logged
            // instead of disturbing teardown.
            inAppPurchaseDialogsAndControl.endConnection();
        } catch (Exception e){
            Log.w("Exception",e);
        }
    }

    //transmit logic layer interfaces to fragments if they need them so if the dialogs are needed they have a button to pass it.
    @Override
    public void onAttachFragment(Fragment fragment) {
        // Called as each fragment attaches. The basic generator gets only the sound-pack listener,
        // the advanced one also gets the premium listener, and other fragments get nothing.
        if (fragment instanceof BinauralGeneratorBasicFragment) {
            BinauralGeneratorBasicFragment binauralGeneratorBasicFragment = (BinauralGeneratorBasicFragment) fragment;
            binauralGeneratorBasicFragment.setOnShowBGAudioPackAdListener(this);
        } else if (fragment instanceof BinauralGeneratorFragment){
            BinauralGeneratorFragment binauralGeneratorFragment = (BinauralGeneratorFragment) fragment;
            binauralGeneratorFragment.setOnShowBGAudioPackAdListener(this);
            binauralGeneratorFragment.setOnShowPremiumAdListener(this);
        }
    }



    // implemented methods between transmitted interfaces and fragment implementers
    @Override
    public void showBGAudioPackAd() {
        try{
            // Controller exceptions are logged here rather than propagating back into the calling
            // fragment.
            inAppPurchaseDialogsAndControl.showBGSoundPackOneAd();
        } catch (Exception e){
            Log.w("Exception",e);
        }
    }

    @Override
    public void showPremiumAd(){
        try{
        // Builds the same settings-opening button as the drawer's premium item and passes it with
        // a fresh dialog, so fragment and drawer requests show the same prompt.
        Button button = new Button(this);
        button.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                AppSettingsFragment appSettingsFragment = new AppSettingsFragment();
                appSettingsFragment.setInAppPurchaseDialogsAndControl(inAppPurchaseDialogsAndControl);
                fragmentManager.beginTransaction().replace(R.id.container, appSettingsFragment).commit();
            }
        });
        inAppPurchaseDialogsAndControl.showPremiumAd(button, true, new Dialog(context));
        } catch (Exception e){
            Log.w("Exception",e);
        }
    }

    /**
     * Called from onCreate only when ads are not unlocked; the default request configuration is
     * applied once the SDK reports that initialization has finished.
     */
    private void initializeMobileAds() {
        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().build());
            }
        });
    }
}
