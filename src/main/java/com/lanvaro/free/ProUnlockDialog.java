/*
 * Offers the user a choice between watching a rewarded ad and buying a subscription, and records
 * whether an unlock was earned. showUnlockDialog builds the unlock dialog and stores it in the
 * shared dialog field. The ad option calls startRewardFlow, whose load callbacks either show the
 * ad through setFullScreenCallback and showRewardedAd or count failures in adRetries.
 * rewardUnlocked, read through isUnlocked, becomes true from the reward callback or after repeated
 * load failures with error code 3. The purchase option opens showProDialog, which starts a
 * purchase through the LicenseManager.
 */
package com.lanvaro.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.core.LicenseManager;
import app.core.RepeatingTimer;
import app.core.ViewIds;

public class ProUnlockDialog {
    private Context context;
    /**
     * Set by showUnlockDialog and cleared by its negative button. The load callback reads null as
     * a cancelled dialog: a late ad is still stored but is not shown.
     */
    AlertDialog dialog = null;
    /**
     * Counts consecutive load failures with error code 3. It is reset to 0 on the unlock and on
     * any other error.
     */
    int adRetries = 0;
    Activity activity = null;
    /**
     * Nothing in this class sets it back to false. It becomes true in the reward callback or on
     * the third consecutive code-3 load failure.
     */
    boolean rewardUnlocked = false;
    LicenseManager billing = null;
    /**
     * Holds the loaded ad until it closes or fails to show. Null means no ad is ready, which is
     * what isAdNotLoaded reports.
     */
    public R0.c_2 rewardedAd;
    boolean adFailed = false;
    /**
     * Gates the Log.d calls only; the show-failure Log.e in setFullScreenCallback is written
     * either way.
     */
    private boolean loggingEnabled = false;
    Preferences settings;
    private FirebaseAnalytics analytics;
    //Contructor
    ProUnlockDialog(Context context, LicenseManager licenseManager){
        this.context = context;
        this.activity = (Activity)context;
        settings =  new Preferences();
        billing = licenseManager;
        analytics = FirebaseAnalytics.getInstance(context);

    }

    /**
     * Maps 1, 2 and 3 to the request, failure and success events; any other state logs nothing.
     */
    private void logDisplayEvent(int state){
        switch (state){
            case 1:
                analytics.logEvent("Display_request",null);
                break;
            case 2:
                analytics.logEvent("Display_Failure",null);
                break;
            case  3:
                analytics.logEvent("Display_Success",null);
                break;
        }
    }
    //Check Vars
    boolean isUnlocked(){
        return  rewardUnlocked;
    }

    /**
     * @return  True when no rewarded ad is loaded.
     */
    boolean isAdNotLoaded(){
        return rewardedAd == null;
    }

    /**
     * The load is asynchronous, so rewardedAd is normally still null when this method returns and
     * the result arrives later in the callback. A RepeatingTimer is also scheduled with 5000, 5000
     * and true, and its onTick recolors the dialog's progress track green.
     */
    public void startRewardFlow() {
        logDisplayEvent(1);

        y0.g_2 adRequest = new y0.g_2.a_2().g();

        R0.c_2.b(
                this.context,
                "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                adRequest,
                new R0.d_2() {
                    @Override
                    public void b(Object loadedAd){
                        onAdLoaded((R0.c_2)loadedAd);

                    }
                    @Override
                    public void a(y0.m_2 loadAdError) {
                        // Handle the error.
                        if(loggingEnabled){
                            Log.d("REWARDED ADS: ", loadAdError.toString());
                        }
                        // Each code-3 failure dismisses the dialog and shows how many tries
                        // remain; the third consecutive one grants the unlock anyway. Example:
                        // adRetries goes 0→1 with "unlock after 2-retries", then 1→2 with
                        // "1-retries", and at 2 rewardUnlocked is set and the counter returns to
                        // 0.
                        if(loadAdError.a() == 3){
                            if(adRetries >= 2) {
                                rewardUnlocked = true;
                                adRetries = 0;
                                logDisplayEvent(2);
                                Toast t = Toast.makeText(activity, "Ready to go ..", Toast.LENGTH_SHORT);
                                t.setGravity(Gravity.CENTER, 0, 200);
                                t.show();
                                dialog.dismiss();
                                // Returns before the rewardedAd reset at the end of this callback.
                                return;
                            }
                            else {
                                adRetries++;
                                Toast t = Toast.makeText(activity, "Ad load failed.. unlock after " + String.valueOf(3 - adRetries) + "-retries", Toast.LENGTH_SHORT);
                                t.setGravity(Gravity.CENTER, 0, 200);
                                t.show();
                                dialog.dismiss();
                            }
                        }else
                        {
                            // Resetting here means only consecutive code-3 failures can reach the
                            // unlock.
                            adFailed = true;
                            adRetries = 0;
                            if(dialog != null) {
                                Toast t = Toast.makeText(activity, "Ad failed to load..", Toast.LENGTH_SHORT);
                                t.setGravity(Gravity.CENTER, 0, 200);
                                t.show();
                                dialog.dismiss();
                            }
                        }

                        // Clears any earlier ad, so isAdNotLoaded reports true after a failed
                        // load.
                        rewardedAd = null;
                    }

                    // Not an override; b calls it with the loaded object. The ad is always stored,
                    // but callbacks are registered and the ad shown only while the unlock dialog
                    // is still set.
                    public void onAdLoaded(R0.c_2 ad) {
                        // The rewardedAd reference will be null until
                        // an ad is loaded.
                        rewardedAd = ad;
                        if (dialog != null) {
                            rewardedAd.d(true);
                            setFullScreenCallback();
                            showRewardedAd();
                        }
                        if (loggingEnabled) {
                            Log.d("REWARDED ADS: ", "Ad was loaded.");
                        }
                    }
                });

        // onTick looks up the progress indicator in the stored dialog and does nothing once dialog
        // is null.
        new RepeatingTimer() {
            @Override
            public void onTick() {
                if(dialog!= null){
                    CircularProgressIndicator indicator = dialog.findViewById(ViewIds.progressIndicator);
                    indicator.setTrackColor(Color.GREEN);
                }
            }
        }.scheduleTimer(5000,5000,true);

    }


    /**
     * The quarterly option is preselected and the yearly option hidden, so the start button
     * normally launches the bwr_main_sub purchase.
     */
    public void showProDialog(String message){
        final DialogHolder titled = new DialogHolder();
        final AlertDialog dlg = DialogFactory.createProDialog(this.activity, this.activity.getLayoutInflater(),titled,this.activity);
        final TextView message_text = titled.root.findViewById(ViewIds.proMessageText);
        TextView rooted_mode_state = titled.root.findViewById(ViewIds.rootStateText);
        message_text.setText("Counting data in this connection is possible however Setting speed  is a pro feature. You can start by a free trial and then switch to one of the following plans:");
        Button free_trial = titled.root.findViewById(ViewIds.freeTrialButton);
        Button start_sub = titled.root.findViewById(ViewIds.startSubButton);
        RadioGroup radioGroup = titled.root.findViewById(ViewIds.planGroup);
        final RadioButton yearly = titled.root.findViewById(ViewIds.yearlyPlanOption);
        RadioButton rb3 =   titled.root.findViewById(ViewIds.quarterlyPlanOption);
        rb3.setChecked(true);
        // rootStateText is shown only when the preferences report no root.
        if(settings.isRooted()){
            rooted_mode_state.setVisibility(View.GONE);
        }
        else{
            rooted_mode_state.setVisibility(View.VISIBLE);
        }

        // Shows the stored price for bwr_main_sub, or the default below when the stored string is
        // empty.
        String displayCost =  settings.getPrefString(context,"bwr_main_sub");
        String defValue = "$3.58";
        if(displayCost.isEmpty()){
            displayCost = defValue;
        }
        yearly.setVisibility(View.GONE);
        rb3.setText("3-days trial then " + " " + displayCost + " /3-Months");
        start_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();

                // With yearly hidden, the else branch is the usual path.
                if(radioGroup.getCheckedRadioButtonId() == yearly.getId()){
                    billing.launchPurchaseFlow(activity,"bwr_dev_yearly_sub");
                }
                else {
                    billing.launchPurchaseFlow(activity,"bwr_main_sub");
                }
            }
        });

        free_trial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        dlg.show();
        // The decor background is made transparent after show(), so only the inflated layout's own
        // background appears.
        View decorView = dlg.getWindow().getDecorView();
        decorView.setBackgroundColor(Color.TRANSPARENT);
    }


    /**
     * Storing dlg in dialog lets the ad callbacks dismiss it and decide whether to show a loaded
     * ad.
     */
    public void showUnlockDialog()
    {
        final DialogHolder titled = new DialogHolder();
        final AlertDialog dlg = DialogFactory.createUnlockDialog(this.activity, this.activity.getLayoutInflater(),titled,this.activity);

        final TextView statusText = titled.root.findViewById(ViewIds.statusText);
        final Button positiveButton = titled.root.findViewById(ViewIds.positiveButton);
        final Button negativeButton = titled.root.findViewById(ViewIds.negativeButton);
        final CircularProgressIndicator indicator = titled.root.findViewById(ViewIds.progressIndicator);
        dialog = dlg;

        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });

        final RadioGroup radioGroup = titled.root.findViewById(ViewIds.unlockGroup);
        final RadioButton ad = titled.root.findViewById(ViewIds.adOption);
        final RadioButton purchase = titled.root.findViewById(ViewIds.purchaseOption);


        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int checkedId = radioGroup.getCheckedRadioButtonId();
                // Shows the spinner and disables both buttons while loading. Because the load is
                // asynchronous, the check below dismisses here only when an ad from an earlier,
                // cancelled load is still held. Otherwise the callback dismisses the dialog.
                if(checkedId == ad.getId()) {
                    statusText.setVisibility(View.VISIBLE);
                    indicator.setTrackColor(Color.WHITE);
                    indicator.setVisibility(View.VISIBLE);
                    positiveButton.setClickable(false);
                    negativeButton.setClickable(false);
                    startRewardFlow();
                    if (!isAdNotLoaded()) {
                        if(loggingEnabled){
                            Log.d("RWARDED_ADSS","Dissmissing and showing...");
                        }
                        dlg.dismiss();
                    }

                } else if (checkedId == purchase.getId()) {

                    String message;
                    // The note about root is appended only when the preferences report no root.
                    dlg.dismiss();
                    if(!settings.isRooted()){
                        message = "Counting data in this connection is possible however Setting speed  is a pro feature. You can start a 7 day trial and start saving your data.";
                        message += " Also, Throttling requires ROOT.";
                    }
                    else {
                        message = "Counting data in this connection is possible however Setting speed  is a pro feature. You can start a 7 day trial and start saving your data.";
                    }
                    showProDialog(message);
                }
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing dialog before dismissing tells a pending load callback that the user
                // cancelled.
                dialog = null;dlg.dismiss();
            }
        });
        dlg.show();
        View decorView = dlg.getWindow().getDecorView();
        decorView.setBackgroundColor(Color.TRANSPARENT);

    }

    /**
     * Does nothing without an ad. The b and c overrides both clear rewardedAd, so once the ad
     * closes or fails to show, isAdNotLoaded reports true again and a new startRewardFlow is
     * needed.
     */
    public void setFullScreenCallback() {
        if (rewardedAd == null) {
            return;
        }
        // Register callbacks for the full-screen ad
        rewardedAd.c(
                new y0.l_2() {
                    @Override
                    public void a() {
                        if (loggingEnabled) {
                            Log.d("REWARDED ADS: ", "Ad was clicked.");
                        }
                    }

                    @Override
                    public void b() {
                        if (loggingEnabled) {
                            Log.d("REWARDED ADS: ", "Ad dismissed fullscreen content.");
                        }
                        rewardedAd = null;

                    }

                    @Override
                    public void c(y0.b_2 adError) {
                        Log.e("REWARDED ADS: ", "Ad failed to show fullscreen content.");
                        rewardedAd = null;
                    }

                    @Override
                    public void d() {
                        if (loggingEnabled) {
                            Log.d("REWARDED ADS: ", "Ad recorded an impression.");
                        }
                    }

                    @Override
                    public void e() {
                        if (loggingEnabled) {
                            Log.d("REWARDED ADS: ", "Ad showed fullscreen content.");
                        }
                    }});
    }

    /**
     * Dismisses the unlock dialog before presenting the ad. The reward callback sets
     * rewardUnlocked and logs the success event. When no ad is held, the method only logs.
     */
    public void showRewardedAd() {
        if (rewardedAd != null) {
            if(dialog!= null){
                dialog.dismiss();
            }
            Activity activityContext = (Activity) context;
            rewardedAd.e(
                    activityContext,
                    new y0.p_2() {
                        @Override
                        public void a(R0.b_2 rewardItem) {
                            if(loggingEnabled){
                                Log.d("REWARDED ADS: ", "The user earned the reward.");
                            }
                            rewardItem.b();
                            rewardItem.a();
                            rewardUnlocked = true;
                            logDisplayEvent(3);
                        }
                    });
        } else {
            if(loggingEnabled){
                Log.d("REWARDED ADS: ", "The rewarded ad wasn't ready yet.");
            }
        }
    }

}
