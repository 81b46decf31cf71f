/*
 * Sells the app's in-app products through the Play Billing library and records owned products as
 * boolean flags in the "ads" SharedPreferences file. initializeBillingClient must run first. It
 * opens that file into sp, builds the BillingClient and, once connected, loads the owned purchases
 * and the SkuDetails of the four products into fields. Purchases from that query or from
 * purchasesUpdatedListener go through handlePurchaseAndSyncWithAppMemory, which acknowledges them,
 * sets one flag per product and restarts MainActivity when a flag changed. The four show…Ad
 * methods fill one shared popup layout with different text; their buy buttons pass the cached
 * SkuDetails to launchBillingFlow, and premiumUpgradeAdCalculator also opens the premium popup on
 * a launch-count and time schedule.
 */
package com.renvibex.dz.brainwaver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class InAppPurchaseDialogsAndControl {
    private InAppPurchaseDialogsAndControl instance = null;

    /**
     * Null until initializeBillingClient runs. endConnection, getBillingClient callers and
     * launchBillingFlow with non-null details all depend on that call having happened first.
     */
    private BillingClient mBillingClient = null;

    /**
     * The button the premium popup clicks to open App Settings when premiumUpgradeAdCalculator
     * shows it. It stays null unless makeButtonForAppSettings is called before the SKU details
     * arrive.
     */
    private Button buttonForAppSettings = null;

    private Context context;
    private Activity activity;
    /**
     * True only while the premium popup is on screen. It is set after show() succeeds and cleared
     * by each popup button and by cancel or dismiss, so premiumUpgradeAdCalculator never stacks a
     * second copy.
     */
    private boolean currentlyShowingPremiumUpgradeAd = false;

    /**
     * The "ads" preferences file, holding one boolean per owned product. It is assigned in
     * initializeBillingClient, so every reader must run after that call.
     */
    private SharedPreferences sp;

    /**
     * Product IDs read from string resources in the constructor. They serve as query keys and,
     * except for the premium ID, as the preference keys that mark ownership.
     */
    private String premiumUpgradeSkuString;
    private String removeAdsNoAdvGenSkuString;
    private String advGenUnlockSkuString;
    private String bgPackOneSkuString;

    /**
     * Details from the SKU query, matched by ID. Each stays null until that query returns it; a
     * null entry makes the matching buy button show a toast instead of starting a billing flow.
     */
    private SkuDetails premiumUpgradeSku;
    private SkuDetails removeAdsNoAdvGenSku;
    private SkuDetails advGenUnlockSku;
    private SkuDetails bgPackOneSku;

    InAppPurchaseDialogsAndControl(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        premiumUpgradeSkuString = context.getString(R.string.premium_upgrade_sku_string);
        removeAdsNoAdvGenSkuString = context.getString(R.string.remove_ads_no_adv_gen_sku_string);
        advGenUnlockSkuString = context.getString(R.string.adv_gen_unlock_sku_string);
        bgPackOneSkuString = context.getString(R.string.background_audio_pack_1_sku_string);
    }

//     Declare a PurchasesUpdatedListener. This listener will be notified
//      whenever a purchase is updated.
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            // Only a successful result that carries a list is synced. Cancelled or failed
            // purchases leave the preference flags untouched.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                handlePurchaseAndSyncWithAppMemory(purchases);
            }
        }
    };

//      Listen to updated, specifically, when purchases are made outside the app
    void initializeBillingClient() {
        // Mode 0 is MODE_PRIVATE. sp has to exist before the listener or the queries deliver
        // purchases, because handlePurchaseAndSyncWithAppMemory writes through it.
        sp = context.getSharedPreferences("ads", 0);


        // Pending purchases are enabled and still reach the listener.
        // handlePurchaseAndSyncWithAppMemory skips them until their state becomes PURCHASED.
        mBillingClient = BillingClient.newBuilder(activity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        // Everything below runs asynchronously once the service connects. A disconnect is only
        // logged.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                Log.d("RSoundscapes","onBillingServiceDisconnected()");
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // On any non-OK setup result, neither purchases nor SKU details are loaded, so all
                // four SkuDetails fields stay null and every buy button shows the toast.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.

                    //query for owned iap purchases, falling back to a history refresh when none are found
                    mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseList) {
                            // An empty owned list starts a purchase history query, then a second
                            // owned-purchases query, and syncs whatever that second query returns.
                            // The history records themselves are not read.
                            if (purchaseList.size() > 0) {
                                handlePurchaseAndSyncWithAppMemory(purchaseList);
                            } else {
                                mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
                                    @Override
                                    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                                        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                                            @Override
                                            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseList) {
                                                if (purchaseList.size() > 0) {
                                                    handlePurchaseAndSyncWithAppMemory(purchaseList);
                                                }
                                            }
                                        });
                                    }
                                });
                            }

                            //query details of the application's iaps
                            List<String> skuList = new ArrayList<>();
                            // The SKU details query is issued from this callback whichever branch
                            // ran above. It therefore waits for the first owned-purchases answer
                            // but not for the history path.
                            skuList.add(premiumUpgradeSkuString);
                            skuList.add(removeAdsNoAdvGenSkuString);
                            skuList.add(advGenUnlockSkuString);
                            skuList.add(bgPackOneSkuString);
                            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                            mBillingClient.querySkuDetailsAsync(params.build(),
                                    new SkuDetailsResponseListener() {
                                        @Override
                                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                            // A failed or empty response leaves the previous
                                            // SkuDetails values in place.
                                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                                for (SkuDetails skuDetails : skuDetailsList) {
                                                    String sku = skuDetails.getSku();

                                                    // Matches on the exact product ID, and IDs outside
                                                    // the four are ignored. Premium details also trigger
                                                    // premiumUpgradeAdCalculator, the only caller in
                                                    // this class, so the automatic popup can appear only
                                                    // after the premium price is known.
                                                    if (sku.equals(premiumUpgradeSkuString)) {
                                                        premiumUpgradeSku = skuDetails;
                                                        premiumUpgradeAdCalculator();
                                                    } else if (sku.equals(removeAdsNoAdvGenSkuString)) {
                                                        removeAdsNoAdvGenSku = skuDetails;
                                                    } else if (sku.equals(advGenUnlockSkuString)) {
                                                        advGenUnlockSku = skuDetails;
                                                    } else if (sku.equals(bgPackOneSkuString)) {
                                                        bgPackOneSku = skuDetails;
                                                    }
                                                }
                                            }
                                        }
                                    });
                        }
                    });
                }
            }
        });
    }


    /**
     * Requires initializeBillingClient to have run, since mBillingClient is null before that.
     */
    void endConnection() {
        mBillingClient.endConnection();
    }

    BillingClient getBillingClient() {
        return mBillingClient;
    }

    /**
     * These IDs double as keys in the "ads" file, so a caller can read ownership of a product with
     * the returned string.
     */
    String getRemoveAdsNoAdvGenSkuString() {
        return removeAdsNoAdvGenSkuString;
    }

    String getAdvGenUnlockSkuString() {
        return advGenUnlockSkuString;
    }

    String getBgPackOneSkuString() {
        return bgPackOneSkuString;
    }

    /**
     * Decides whether to open the premium popup by itself, using three values in the "removeAdsAd"
     * preferences: a launch counter, the first-launch time and the time the popup was last shown
     * or closed.
     */
    private void premiumUpgradeAdCalculator() {

        if (!currentlyShowingPremiumUpgradeAd) {
            boolean adsRemovedThroughPanels = false;
            SharedPreferences sharedPref = context.getSharedPreferences("removeAdsAd", 0);
            SharedPreferences.Editor editor = sharedPref.edit();
            // The stored count stops at 7. When 7 is read, 8 is computed but not written, so every
            // later call computes 8 and passes the launch_count >= 8 test. Example: a stored 3
            // becomes 4 and is saved.
            long launch_count = sharedPref.getLong("launch_count", 0);
            launch_count += 1;
            if (launch_count < 8) {
                editor.putLong("launch_count", launch_count).commit();
            }
            long adLastShownTime = sharedPref.getLong("adLastShownTime", 0);
            //don't execute any further if the ad was shown or dismissed within the last 48 hours
            if (System.currentTimeMillis() <= adLastShownTime + 172800000) {
                return;
            } else {
                // Owning the remove-ads product, the premium flag "adsRemoved" or the generator
                // unlock suppresses the popup. The background pack is not checked.
                if (sp.getBoolean(removeAdsNoAdvGenSkuString, false) || sp.getBoolean("adsRemoved", false)
                        || sp.getBoolean(advGenUnlockSkuString, false)) {
                    adsRemovedThroughPanels = true;
                }
                Long date_firstlaunch = sharedPref.getLong("date_firstlaunch", 0);
                // The first call that gets past the 48-hour check records the first-launch time.
                if (date_firstlaunch == 0) {
                    date_firstlaunch = System.currentTimeMillis();
                    editor.putLong("date_firstlaunch", date_firstlaunch).commit();
                }
                // All three conditions must hold: 8 counted launches, no ad-free product and 48
                // hours since the recorded first launch. Example: first launch at time T with
                // nothing owned; the eighth call at T plus 50 hours shows the popup.
                if (launch_count >= 8 && !adsRemovedThroughPanels && System.currentTimeMillis() >= date_firstlaunch + 172800000) {
                    // The parentDialog is a fresh Dialog that is never shown. Passing true makes
                    // the secondary button open App Settings.
                    showPremiumAd(buttonForAppSettings,true,new Dialog(context));
                    // The time is recorded when the popup is shown, so the next 48 hours are
                    // blocked even if the user never touches it.
                    editor.putLong("adLastShownTime", System.currentTimeMillis()).commit();

                }
            }
        }
    }

    /**
     * Must be called before the SKU details arrive if the automatic premium popup is to get a real
     * settings button.
     */
    void makeButtonForAppSettings(Button button) {
        buttonForAppSettings = button;
    }

    /**
     * isTrue switches the secondary button between App Settings, which clicks appSettingsButton
     * and dismisses parentDialog, and a plain close. Both paths store the current time so the
     * automatic popup waits another 48 hours.
     */
    void showPremiumAd(final Button appSettingsButton, boolean isTrue, final Dialog parentDialog) {
        final Dialog dialog = new Dialog(context);
        // Pixel width, used to size both text views to 90% of the screen. Example: 1080 px gives
        // 972 px.
        int width = context.getResources().getDisplayMetrics().widthPixels;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.remove_ads_popup_layout);
        try {
            // getWindow() can return null. The resulting NullPointerException is logged and the
            // popup keeps its default background.
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_popup_inset_background);
        } catch (NullPointerException e) {
            Log.w("NullPointerException", e);
        }

        TextView title_tv = (TextView) dialog.findViewById(R.id.remove_ads_title);
        title_tv.setText(R.string.premium_upgrade);
        title_tv.setWidth((int) (width * 0.9));

        TextView textView = (TextView) dialog.findViewById(R.id.textView3);
        textView.setWidth((int) (width * 0.9));
        textView.setText(context.getString(R.string.premium_upgrade_text) + ". These App Upgrades can also be purchased separately in App Settings");

        Button buyButton = (Button) dialog.findViewById(R.id.check_price_button);
        // Until the premium details load, the button keeps the layout's label. A click at that
        // point reaches launchBillingFlow with null and shows a toast.
        if (premiumUpgradeSku != null && premiumUpgradeSku.getPrice() != null) {
            buyButton.setText("Current Price: " + premiumUpgradeSku.getPrice());
        }
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchBillingFlow(premiumUpgradeSku);
            }
        });
        Button mayBeLaterButton = (Button) dialog.findViewById(R.id.maybe_later_button);
        if (isTrue) {
            mayBeLaterButton.setText("App Settings");
            mayBeLaterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Each step has its own try, so a null or failing settings button still lets
                    // the parent dialog and this popup close.
                    try {
                        appSettingsButton.performClick();
                    } catch (Exception e) {
                        Log.w("Exception", e);
                    }
                    try {
                        parentDialog.dismiss();
                    } catch (Exception e) {
                        Log.w("Exception", e);
                    }
                    dialog.dismiss();
                    currentlyShowingPremiumUpgradeAd = false;
                    SharedPreferences sharedPref = context.getSharedPreferences("removeAdsAd", 0);
                    // apply() writes in the background. Because this value is at least the shown
                    // time, it restarts the 48-hour wait from the moment of closing.
                    sharedPref.edit().putLong("adLastShownTime", System.currentTimeMillis()).apply();
                }
            });

        } else {
            mayBeLaterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    currentlyShowingPremiumUpgradeAd = false;
                    SharedPreferences sharedPref = context.getSharedPreferences("removeAdsAd", 0);
                    sharedPref.edit().putLong("adLastShownTime", System.currentTimeMillis()).apply();
                }
            });
        }

        Button dontAskAgainButton = (Button) dialog.findViewById(R.id.dont_ask_again_button);
        dontAskAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sharedPref = context.getSharedPreferences("removeAdsAd", 0);
                // Pushes adLastShownTime 3153600000000 ms ahead, which is 36500 days. The 48-hour
                // check in premiumUpgradeAdCalculator then keeps returning early.
                sharedPref.edit().putLong("adLastShownTime", System.currentTimeMillis() + 3153600000000l).apply();
                currentlyShowingPremiumUpgradeAd = false;
                dialog.dismiss();
            }
        });

        // Cancel and dismiss both clear the flag, so any way of closing the popup lets
        // premiumUpgradeAdCalculator open it again on a later call.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                currentlyShowingPremiumUpgradeAd = false;
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                currentlyShowingPremiumUpgradeAd = false;
            }
        });

        // If show() throws, the assignment below is skipped and currentlyShowingPremiumUpgradeAd
        // stays false.
        try {
            dialog.show();
            // Converts pixels to dp; at 560 dp or less the window is forced to full width.
            // Example: 1080 px at density 3.0 is 360 dp, so full width. 1600 px at density 2.0 is
            // 800 dp, so the window keeps its default width.
            float dpWidth = context.getResources().getDisplayMetrics().widthPixels / context.getResources().getDisplayMetrics().density;
            if (dpWidth <= 560) {
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(dialog.getWindow().getAttributes());
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(layoutParams);
            }
            currentlyShowingPremiumUpgradeAd = true;
        } catch (Exception e) {
            Log.w("Exception", e);
        }
    }

    /**
     * Uses the same layout as showPremiumAd to sell the remove-ads product. It writes no
     * preferences, so closing it never delays the automatic premium popup.
     */
    void showRemoveAdsAd() {
        final Dialog dialog = new Dialog(context);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.remove_ads_popup_layout);
        try {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_popup_inset_background);
        } catch (NullPointerException e) {
            Log.w("NullPointerException", e);
        }

        TextView title_tv = (TextView) dialog.findViewById(R.id.remove_ads_title);
        title_tv.setWidth((int) (width * 0.9));
        title_tv.setText(R.string.remove_ads);

        TextView textView3 = (TextView) dialog.findViewById(R.id.textView3);
        textView3.setWidth((int) (width * 0.9));
        textView3.setText(R.string.remove_ads_pitch);

        Button button = (Button) dialog.findViewById(R.id.check_price_button);
        if (removeAdsNoAdvGenSku != null && removeAdsNoAdvGenSku.getPrice() != null) {
            button.setText("Current Price: " + removeAdsNoAdvGenSku.getPrice());
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchBillingFlow(removeAdsNoAdvGenSku);
            }
        });

        Button mayBeLaterButton = (Button) dialog.findViewById(R.id.maybe_later_button);
        // The maybe-later slot is hidden, and the don't-ask-again slot is relabelled to serve as
        // the only close button.
        mayBeLaterButton.setVisibility(View.GONE);
        Button dontAskAgainButton = (Button) dialog.findViewById(R.id.dont_ask_again_button);
        dontAskAgainButton.setText(R.string.maybe_later);
        dontAskAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        try {
            dialog.show();
            float dpWidth = context.getResources().getDisplayMetrics().widthPixels / context.getResources().getDisplayMetrics().density;
            if (dpWidth <= 560) {
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(dialog.getWindow().getAttributes());
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(layoutParams);
            }
        } catch (Exception e) {
            Log.w("Exception", e);
        }
    }

    /**
     * Same structure as showRemoveAdsAd, selling the advanced generator unlock with its own title
     * and pitch.
     */
    void showAdvGenUnlockAd() {
        final Dialog dialog = new Dialog(context);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.remove_ads_popup_layout);
        try {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_popup_inset_background);
        } catch (NullPointerException e) {
            Log.w("NullPointerException", e);
        }

        TextView title_tv = (TextView) dialog.findViewById(R.id.remove_ads_title);
        title_tv.setWidth((int) (width * 0.9));
        title_tv.setText(R.string.binaural_generator_advanced);

        TextView textView3 = (TextView) dialog.findViewById(R.id.textView3);
        textView3.setWidth((int) (width * 0.9));
        textView3.setText(R.string.adv_gen_unlock_pitch);

        Button button = (Button) dialog.findViewById(R.id.check_price_button);
        // The button falls back to the layout's label until advGenUnlockSku has loaded.
        if (advGenUnlockSku != null && advGenUnlockSku.getPrice() != null) {
            button.setText("Current Price: " + advGenUnlockSku.getPrice());
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchBillingFlow(advGenUnlockSku);
            }
        });

        Button mayBeLaterButton = (Button) dialog.findViewById(R.id.maybe_later_button);
        mayBeLaterButton.setVisibility(View.GONE);
        Button dontAskAgainButton = (Button) dialog.findViewById(R.id.dont_ask_again_button);
        dontAskAgainButton.setText(R.string.maybe_later);
        dontAskAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        try {
            dialog.show();
            float dpWidth = context.getResources().getDisplayMetrics().widthPixels / context.getResources().getDisplayMetrics().density;
            if (dpWidth <= 560) {
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(dialog.getWindow().getAttributes());
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(layoutParams);
            }
        } catch (Exception e) {
            Log.w("Exception", e);
        }
    }

    /**
     * Same structure again, for the first background audio pack. Its ownership flag is
     * bgPackOneSkuString in the "ads" file.
     */
    void showBGSoundPackOneAd() {
        final Dialog dialog = new Dialog(context);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.remove_ads_popup_layout);
        try {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_popup_inset_background);
        } catch (NullPointerException e) {
            Log.w("NullPointerException", e);
        }

        TextView title_tv = (TextView) dialog.findViewById(R.id.remove_ads_title);
        title_tv.setWidth((int) (width * 0.9));
        title_tv.setText(R.string.bg_pack_one_title);

        TextView textView3 = (TextView) dialog.findViewById(R.id.textView3);
        textView3.setWidth((int) (width * 0.9));
        textView3.setText(R.string.unlock_access_to_5_new_background_audio_tracks_wlist);

        Button button = (Button) dialog.findViewById(R.id.check_price_button);
        if (bgPackOneSku != null && bgPackOneSku.getPrice() != null) {
            button.setText("Current Price: " + bgPackOneSku.getPrice());
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchBillingFlow(bgPackOneSku);
            }
        });

        Button mayBeLaterButton = (Button) dialog.findViewById(R.id.maybe_later_button);
        mayBeLaterButton.setVisibility(View.GONE);
        Button dontAskAgainButton = (Button) dialog.findViewById(R.id.dont_ask_again_button);
        dontAskAgainButton.setText(R.string.maybe_later);
        dontAskAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        try {
            dialog.show();
            float dpWidth = context.getResources().getDisplayMetrics().widthPixels / context.getResources().getDisplayMetrics().density;
            if (dpWidth <= 560) {
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(dialog.getWindow().getAttributes());
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(layoutParams);
            }
        } catch (Exception e) {
            Log.w("Exception", e);
        }
    }


    /**
     * Non-null details open the Play purchase screen over activity, and the outcome arrives
     * through purchasesUpdatedListener, not here. Null means the details never loaded, so a toast
     * is posted to the main looper instead.
     */
    private void launchBillingFlow(SkuDetails skuDetails) {
        if (skuDetails != null) {
            BillingFlowParams billingParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            mBillingClient.launchBillingFlow(activity, billingParams);
        } else {
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "Something went wrong, try closing and reloading the App", Toast.LENGTH_LONG).show();
                }
            });
        }

    }

    /**
     * Only logs; the result code is not examined. An unacknowledged purchase is seen again on the
     * next sync, where consumePurchase retries it.
     */
    private AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            Log.w("RelaxingSoundscapes", "PurchaseAcknowledged");
        }
    };

    /**
     * Acknowledges through the purchase token rather than consuming, so the product stays owned.
     * Already acknowledged or non-PURCHASED purchases are skipped.
     */
    private void consumePurchase(Purchase purchase) {

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
            // Acknowledge the purchase
            String consumeToken = purchase.getPurchaseToken();
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(consumeToken)
                            .build();
            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams,
                    acknowledgePurchaseResponseListener);
        }
    }

    /**
     * Handles both the startup query and live purchase updates. Each PURCHASED entry is
     * acknowledged and mapped to one flag: the premium product sets "adsRemoved", and the others
     * use their own ID as the key.
     */
    private void handlePurchaseAndSyncWithAppMemory(List<Purchase> purchases) {
        boolean changesWereMade = false;
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                consumePurchase(purchase);
                // The else-if chain maps a purchase to the first matching ID only, checked in this
                // order.
                if (purchase.getSkus().contains(premiumUpgradeSkuString)) {
                    // Writing only when the flag is still false keeps changesWereMade false for
                    // purchases already synced, so a startup query of known purchases does not
                    // restart the app.
                    if (!sp.getBoolean("adsRemoved", false)) {
                        sp.edit().putBoolean("adsRemoved", true).commit();
                        changesWereMade = true;
                    }
                } else if (purchase.getSkus().contains(removeAdsNoAdvGenSkuString)) {
                    if (!sp.getBoolean(removeAdsNoAdvGenSkuString, false)) {
                        sp.edit().putBoolean(removeAdsNoAdvGenSkuString, true).commit();
                        changesWereMade = true;
                    }
                } else if (purchase.getSkus().contains(advGenUnlockSkuString)) {
                    if (!sp.getBoolean(advGenUnlockSkuString, false)) {
                        sp.edit().putBoolean(advGenUnlockSkuString, true).commit();
                        changesWereMade = true;
                    }
                } else if (purchase.getSkus().contains(bgPackOneSkuString)) {
                    if (!sp.getBoolean(bgPackOneSkuString, false)) {
                        sp.edit().putBoolean(bgPackOneSkuString, true).commit();
                        changesWereMade = true;
                    }
                }
            }
        }
        // Posting to the main looper runs the toast and restart on the UI thread whichever thread
        // called this. NEW_TASK with CLEAR_TASK replaces the current task with a fresh
        // MainActivity, and NEW_TASK also permits starting from a non-Activity context.
        if (changesWereMade) {
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "Upgrade Complete", Toast.LENGTH_LONG).show();
                    Intent i = new Intent(context, MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(i);
                }
            });
        }
    }

}
