/*
 * Settings screen that inflates its layout, measures the display to size a dialog and to widen
 * margins, and draws row dividers. It also makes sure a purchase controller exists with its
 * billing client started, then wires each row (a checkbox plus its surrounding LinearLayout) to
 * one shared click listener. Purchase rows read ownership flags from the "ads" preferences and
 * either show a toast or ask the controller to show a purchase prompt. The share, rate and privacy
 * rows launch an intent or a dialog and then untick their box. rootview, sp and the controller
 * must all be set before any setUp method runs, because each setUp method reads them.
 */
package com.renvibex.dz.brainwaver;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class AppSettingsFragment extends Fragment {

    /**
     * Can be injected through the setter before the view is created; otherwise it is created on
     * demand in onCreateView or onResume. The purchase setUp methods call its getters, so it must
     * be non-null before they run.
     */
    private InAppPurchaseDialogsAndControl inAppPurchaseDialogsAndControl = null;
    /**
     * Holds ownership booleans keyed by "adsRemoved" and by the controller's SKU strings.
     */
    private SharedPreferences sp;

    /**
     * Every findViewById in this class goes through this view, so it must be inflated before any
     * setUp method is called.
     */
    private View rootview;

    private CheckBox premiumUpgradeCheckBox;
    private LinearLayout premiumUpgradeLL;
    private CheckBox removeAdsCheckBox;
    private LinearLayout removeAdsLL;
    private CheckBox advGenUnlockCheckBox;
    private LinearLayout advGenUnlockLL;
    private CheckBox bgPackOneCheckBox;
    private LinearLayout bgPackOneLL;
    private CheckBox shareCheckBox;
    private LinearLayout shareLL;
    private CheckBox rateCheckBox;
    private LinearLayout rateLL;
    private CheckBox privacyPolicyCheckBox;
    private LinearLayout privacyPolicyLL;

    /**
     * Full display width in physical pixels, captured in onCreateView. The privacy dialog uses it
     * for its title width and to decide whether to stretch the window.
     */
    private int width; //for dialog

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState){

        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        rootview = inflater.inflate(R.layout.app_settings_fragment, container, false);

        //for dialog sizing
        final DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;

        // Dividing pixels by density gives dp. For example, 1440 px at density 2.0 is 720 dp,
        // which passes the 560 check and gets wider margins. 1080 px at density 3.0 is 360 dp and
        // keeps the layout's own margins.
        final float scale = getResources().getDisplayMetrics().density;
        if( width /scale >= 560){
            adjustMarginsForLargerDisplays();
        }

        setUpScrollViewDividers();

        // A controller is created here only when none was injected. Its billing client is started
        // here because the purchase rows call into it.
        if(inAppPurchaseDialogsAndControl == null){
            inAppPurchaseDialogsAndControl = new InAppPurchaseDialogsAndControl(getActivity(), getActivity());
            inAppPurchaseDialogsAndControl.initializeBillingClient();
        }
        // This must run before the setUp calls, since they read ownership flags from these
        // preferences.
        sp = getActivity().getSharedPreferences("ads", Context.MODE_PRIVATE);

        // Each setUp method also assigns the checkbox field that its own listener later uses to
        // reset the tick.
        setUpPremiumUpgradeButtons();
        setUpRemoveAdsButtons();
        setUpAdvGenUnlockButtons();
        setUpShareButtons();
        setUpRateButtons();
        setUpPrivacyPolicyButtons();

        return rootview;
    }

    @Override
    public void onResume() {
        super.onResume();
        // If no controller exists on resume, one is recreated. Any exception is logged and
        // swallowed, so resuming still completes.
        try{
            if(inAppPurchaseDialogsAndControl == null) {
                inAppPurchaseDialogsAndControl = new InAppPurchaseDialogsAndControl(getActivity(), getActivity());
                inAppPurchaseDialogsAndControl.initializeBillingClient();
            }
        }
        catch (Exception e){
            Log.w("Exception", e);        }
    }

    /**
     * Lets the host share one controller. It must be called before onCreateView, or a second
     * controller is created there.
     */
    public void setInAppPurchaseDialogsAndControl(InAppPurchaseDialogsAndControl inAppPurchaseDialogsAndControl){
        this.inAppPurchaseDialogsAndControl = inAppPurchaseDialogsAndControl;
    }

    private void setUpPremiumUpgradeButtons(){
        // The flag is read once here and captured by the listener. A later change in preferences
        // is not seen until the view is created again.
        final boolean premiumUpgradeOwned = sp.getBoolean("adsRemoved", false);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(premiumUpgradeOwned){
                    Toast.makeText(getActivity(), "Already purchased", Toast.LENGTH_SHORT).show();
                }
                else{
                    // Passes a new, unattached Button and a new Dialog built on the activity.
                    Button button = new Button(getActivity());
                    inAppPurchaseDialogsAndControl.showPremiumAd(button,false,
                            new Dialog(AppSettingsFragment.this.getActivity()));
                }
                // Clicking a CheckBox toggles it, so this puts it back to the owned state. For
                // example, when the item is not owned, the click ticks it and this line unticks
                // it.
                premiumUpgradeCheckBox.setChecked(premiumUpgradeOwned);
            }
        };

        premiumUpgradeCheckBox = rootview.findViewById(R.id.premium_upgrade_checkbox);
        premiumUpgradeCheckBox.setChecked(premiumUpgradeOwned);
        premiumUpgradeCheckBox.setOnClickListener(onClickListener);

        premiumUpgradeLL = rootview.findViewById(R.id.premium_upgrade_ll);
        premiumUpgradeLL.setOnClickListener(onClickListener);
    }

    private void setUpRemoveAdsButtons(){
        // The premium upgrade also covers this item, so the box shows ticked if either flag is
        // true.
        final boolean removeAdsOwned = sp.getBoolean(inAppPurchaseDialogsAndControl.getRemoveAdsNoAdvGenSkuString(), false);
        final boolean premiumUpgradeOwned = sp.getBoolean("adsRemoved", false);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (removeAdsOwned) {
                    Toast.makeText(getActivity(), "Already purchased", Toast.LENGTH_SHORT).show();
                }
                else{
                    // A premium owner gets a toast instead of a purchase prompt for an item the
                    // upgrade already covers.
                    if(premiumUpgradeOwned){
                        Toast.makeText(getActivity(), "Premium Upgrade purchased",
                                Toast.LENGTH_SHORT).show();
                    }
                    else{
                        inAppPurchaseDialogsAndControl.showRemoveAdsAd();
                    }
                }
                // Undoes the toggle caused by the click, as in the premium row.
                removeAdsCheckBox.setChecked((removeAdsOwned || premiumUpgradeOwned));
            }
        };

        removeAdsCheckBox = rootview.findViewById(R.id.remove_ads_checkbox);
        removeAdsCheckBox.setChecked((removeAdsOwned || premiumUpgradeOwned));
        removeAdsCheckBox.setOnClickListener(onClickListener);

        removeAdsLL = rootview.findViewById(R.id.remove_ads_ll);
        removeAdsLL.setOnClickListener(onClickListener);
    }

    private void setUpAdvGenUnlockButtons(){
        final boolean premiumUpgradeOwned = sp.getBoolean("adsRemoved", false);
        // The same pattern as remove-ads: the item counts as owned if either its own SKU flag or
        // "adsRemoved" is true.
        final boolean advGenUnlockOwned = sp.getBoolean(inAppPurchaseDialogsAndControl.getAdvGenUnlockSkuString(), false);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (advGenUnlockOwned) {
                    Toast.makeText(getActivity(), "Already purchased", Toast.LENGTH_SHORT).show();
                } else {
                    if(premiumUpgradeOwned){
                        Toast.makeText(getActivity(), "Premium Upgrade purchased",
                                Toast.LENGTH_SHORT).show();
                    }
                    else{
                        inAppPurchaseDialogsAndControl.showAdvGenUnlockAd();
                    }
                }
                advGenUnlockCheckBox.setChecked((advGenUnlockOwned || premiumUpgradeOwned));
            }
        };

        advGenUnlockCheckBox = rootview.findViewById(R.id.advanced_binaurals_checkbox);
        advGenUnlockCheckBox.setChecked((advGenUnlockOwned || premiumUpgradeOwned));
        advGenUnlockCheckBox.setOnClickListener(onClickListener);

        advGenUnlockLL = rootview.findViewById(R.id.advanced_binaurals_ll);
        advGenUnlockLL.setOnClickListener(onClickListener);
    }

    private void setUpScrollViewDividers(){
        // Two identical grey stops make a solid bar. This one drawable is shared by all the
        // dividers.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                new int[] {0xffaaaaaa, 0xffaaaaaa});

        // Height is 3 raw pixels, not dp, while the 30 dp vertical margins are converted to
        // pixels.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3);
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                getResources().getDisplayMetrics());
        layoutParams.topMargin = margin;
        layoutParams.bottomMargin = margin;

        // The same LayoutParams object is set on each divider, so changing it affects all of them.
        ImageView iv = this.rootview.findViewById(R.id.settings_divider_1);
        iv.setImageDrawable(gradientDrawable);
        iv.setLayoutParams(layoutParams);

        iv = this.rootview.findViewById(R.id.settings_divider_2);
        iv.setImageDrawable(gradientDrawable);
        iv.setLayoutParams(layoutParams);

        iv = this.rootview.findViewById(R.id.settings_divider_3);
        iv.setImageDrawable(gradientDrawable);
        iv.setLayoutParams(layoutParams);

        iv = this.rootview.findViewById(R.id.settings_divider_5);
        iv.setImageDrawable(gradientDrawable);
        iv.setLayoutParams(layoutParams);
    }

    private void setUpRateButtons(){
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store link string with ACTION_VIEW, then unticks the box, because this
                // row is an action rather than a setting.
                getActivity().startActivity( new Intent( Intent.ACTION_VIEW,
                       Uri.parse(getActivity().getString(R.string.play_store_link))));
                rateCheckBox.setChecked(false);
            }
        };

        rateCheckBox = rootview.findViewById(R.id.rate_checkbox);
        rateCheckBox.setOnClickListener(onClickListener);

        rateLL = rootview.findViewById(R.id.rate_ll);
        rateLL.setOnClickListener(onClickListener);
    }

    private void setUpShareButtons(){
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the link as plain text through the system chooser. The null title leaves
                // the chooser's default heading.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.play_store_link));
                shareIntent.setType("text/plain");
                Intent chooser = Intent.createChooser(shareIntent, null);
                startActivity(chooser);
                shareCheckBox.setChecked(false);
            }
        };

        shareCheckBox = rootview.findViewById(R.id.share_checkbox);
        shareCheckBox.setOnClickListener(onClickListener);

        shareLL = rootview.findViewById(R.id.share_ll);
        shareLL.setOnClickListener(onClickListener);
    }

    private void setUpPrivacyPolicyButtons(){
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(AppSettingsFragment.this.getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // getWindow can return null. The exception is caught and logged, so the dialog
                // still opens without the inset background.
                try {
                    dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_popup_inset_background);
                }
                catch (NullPointerException e){
                    Log.w("NullPointerException", e);
                }
                dialog.setContentView(R.layout.privacy_policy);

                TextView textView = dialog.findViewById(R.id.textViewDialogTitle);
                // The title is made 85% of the display pixel width. For example, 1080 px gives 918
                // px.
                textView.setWidth((int) (0.85 * width));

                Button dialogButton = dialog.findViewById(R.id.buttonCancel);

                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
                final float scale = getActivity().getResources().getDisplayMetrics().density;
                // At 560 dp and below the window stretches to full width. Exactly 560 dp therefore
                // gets both the wide margins from onCreateView and a full-width dialog.
                if( width / scale <= 560){
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    // Copies the window's current attributes so that only width and height change.
                    lp.copyFrom(dialog.getWindow().getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    dialog.getWindow().setAttributes(lp);
                }
                privacyPolicyCheckBox.setChecked(false);
            }
        };

        privacyPolicyCheckBox = rootview.findViewById(R.id.privacy_policy_checkbox);
        privacyPolicyCheckBox.setOnClickListener(onClickListener);

        privacyPolicyLL = rootview.findViewById(R.id.privacy_policy_ll);
        privacyPolicyLL.setOnClickListener(onClickListener);
    }

    /**
     * Applies fixed dp margins to the title and to the scroll content. Each LayoutParams class
     * must match its view's parent layout type, or layout fails with a ClassCastException.
     */
    private void adjustMarginsForLargerDisplays(){
        TextView tv = this.rootview.findViewById(R.id.app_settings_title);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Each dp value is converted to pixels and truncated by the cast. For example, 35 dp at
        // density 2.0 gives 70 px.
        int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35,
                getResources().getDisplayMetrics());
        lp.leftMargin = pixels;

        pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25,
                getResources().getDisplayMetrics());
        lp.rightMargin = pixels;

        pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        lp.topMargin = pixels;

        pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                getResources().getDisplayMetrics());
        lp.bottomMargin = pixels;

        tv.setLayoutParams(lp);

        // The scroll content gets side and bottom margins but no top margin, because the title's
        // bottom margin already separates them.
        LinearLayout ll = this.rootview.findViewById(R.id.scroll_view_ll);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35,
                getResources().getDisplayMetrics());
        flp.leftMargin = pixels;

        pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25,
                getResources().getDisplayMetrics());
        flp.rightMargin = pixels;

        pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
        flp.bottomMargin = pixels;

        ll.setLayoutParams(flp);


    }
}
