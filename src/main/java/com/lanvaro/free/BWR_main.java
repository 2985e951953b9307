/*
 * Main screen of the traffic-limiting app. It shows one network at a time: ids 1, 2 and 3 are
 * mobile, wifi and bluetooth access, and ids 6, 7 and 8 are wifi, usb and bluetooth tethering. For
 * that network it builds one table row per stored rule and lets the user add, edit, start, stop,
 * watch, reset and remove rules. Every change is written through RuleManager and also announced to
 * the Tservice background service by broadcasts scoped to this package, while a receiver turns the
 * service's broadcasts into page rebuilds and toasts. Tab clicks, swipes, the mode toggle, dialogs
 * and resumes all end in refreshView, the single path that rebuilds a page. The service is started
 * on create and on every resume, and onPause stops it only when no rule is active and
 * skipPauseCleanup does not mark the pause as a trip to another screen.
 */
package com.lanvaro.free;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;

import app.core.DrawableIds;
import app.core.LayoutIds;
import app.core.LicenseManager;
import app.core.MenuIds;
import app.core.RepeatingTimer;
import app.core.SwipeGestureListener;
import app.core.ViewIds;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * BWR Free edition main screen/activity.
 *
 * <p>Hosts the network tabs, the rule rows and the control of the
 * {@link Tservice} traffic service.</p>
 */
public class BWR_main extends AppCompatActivity {
	/** Highest rule id known when the last rule id was assigned. */
	public static int maxRuleId;
	/** Network whose tab is currently selected. */
	public static int selectedNetwork;
	/** Last selected access network. */
	public static int lastAccessNetwork;
	/** Last selected tethering network. */
	public static int lastTetherNetwork;
	/** 0 in access mode, 1 in tethering mode. */
	public static int tetherMode;

	/** Dialog offering the pro unlock. */
	ProUnlockDialog purchasePrompt;
	/** Launcher for the rule editor activity. */
	ActivityResultLauncher activityLauncher;

	/** Enables verbose logging for development/maintenance. */
	boolean debug = false;

	/** Set when the rule list must be refreshed on resume. */
	boolean needsRefresh = false;

    /** Utility/storage helper. */
    public Preferences ruleStorage = null;
	/** Network currently shown. */
	public int currentNetId = 0;

	/** Number of rules over all networks. */
	public int ruleCount = 0;

	/** Network type constants. */
	Constants netTypes = null;

	/** Network/interface monitor */
	public NetworkMonitor netMonitor = null;

	/** Rule access and persistence */
	public RuleManager ruleManager = null;
	/** Cached activity reference. */
	Activity context = null;

	/** Screen metrics and the confirmation step of the remove dialog. */
    int screenWidth = 0, screenHeight = 0, actionCount = 0;
    final int defaultNetworkId = 1;

	/** Rate prompt counter. */
	int rateCount = 0, shownCount = 0;

	/** Flag for "ad currently shown" UI behavior */
	boolean adPending = false;

	boolean viewsEnabled = true, viewsLocked = false;
	/**
	 * Looked up in onCreate; while it is non-null, every dialog here is resized after show() into
	 * a centered window 400 by 500 pixels in size.
	 */
	LinearLayout dialogContainer = null;
	/**
	 * Created and registered in onCreate and unregistered in onDestroy; onResume registers it only
	 * while it is still null.
	 */
	BroadcastReceiver ruleReceiver = null;
	/**
	 * Read once from NetworkMonitor in onCreate. It is passed to the rule editor as
	 * is_free_country and, in onStart, decides whether the rating counter runs.
	 */
	boolean freeCountry = false;

	/** License manager helper */
	LicenseManager licenseChecker = null;
	/**
	 * Always the opposite of subscribed once onCreate has set both; onStart refreshes the pair
	 * only when billing reports ready.
	 */
	boolean trialExpired = false;
	boolean subscribed = false;

	/** Set when leaving for another screen of the app, so onPause keeps the service. */
	boolean skipPauseCleanup = false;

	FirewallRule pendingRule = null;

	public RepeatingTimer billingClient = null;

	/**
	 * Starts the traffic service if it is not running yet.
	 */
	private void startTrafficService(Context iContext){
		// Called from onCreate and from each onResume; the running check keeps a second
		// startService from being sent while the service is already up.
		if(!isServiceRunning(Tservice.class))
		{
			Intent iMyIntent = new Intent(iContext, Tservice.class);
			iMyIntent.putExtra("started_by_ui", true);
			startService(iMyIntent);
		}
	}
	/**
	 * Stops the traffic service.
	 * <p>This is only invoked when the UI knows no rules are active.</p>
	 */
	private void stopTrafficService(Context iContext)
	{
		// Only onPause calls this, after counting zero active rules on all networks; when the
		// service isn't listed as running, no stop request is sent.
		if(isServiceRunning(Tservice.class))
		{
			Intent iMyIntent = new Intent(iContext, Tservice.class);
			stopService(iMyIntent);
		}
	}
    private void createShortcut()
    {
        // Runs on every onCreate but acts only once. The BW_PREF_KEY_SHORTCUT_ADDED flag in this
        // activity's private preferences is set right after the first broadcast, whether or not a
        // launcher handled it.
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);

        // Create the shortcut only once
        boolean  added = settings.getBoolean("BW_PREF_KEY_SHORTCUT_ADDED",false);

        if (added)
            return;
        //Creating an intent for my activity. Basically the activity which you want to add to home screen
        Intent myIntent = new Intent(getApplicationContext(), BWR_main.class);
        //Specifying the action to be performed
        myIntent.setAction(Intent.ACTION_MAIN);
        // The launcher request is an implicit broadcast whose extras carry the launch intent, the
        // label and the icon resource; the ACTION_MAIN launch intent reopens this activity.
        Intent addIntent = new Intent();
        //Adding the extra data, like shortcut name and icon
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, myIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "BW Ruler");

		addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(getApplicationContext(), DrawableIds.appIcon));

        //Specifying the action INSTALL_SHORTCUT, so that our activity will be added to home screen
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        //Sending a broadcast,so that some Home launcher will received and created the shortcut
        getApplicationContext().sendBroadcast(addIntent);

        SharedPreferences.Editor prefEditor = settings.edit();
        prefEditor.putBoolean("BW_PREF_KEY_SHORTCUT_ADDED", true);
        // commit writes synchronously, so the flag is on disk before onCreate goes on to the
        // license and rule setup.
        prefEditor.commit();
    }
	/**
	 * Checks whether a service is currently running.
	 */
	private boolean isServiceRunning(Class<?> serviceClass) {
		// Scans every running service the ActivityManager reports (Integer.MAX_VALUE lifts the
		// count limit) and compares fully qualified class names, so only the class decides a
		// match.
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Wires button actions to their corresponding behaviors.
	 */
	public void bindButtons() {
		// Needs setContentView to have run first. The quit and info buttons are used without null
		// checks, while the remove-rules button is optional in the layout and is wired only when
		// it is found.
		final Button quit = (Button) findViewById(ViewIds.quitButton);
		quit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vi) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					finish();
				} else {
					finish();
				}
			}
		});
		final Button info = (Button)findViewById(ViewIds.infoButton);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vi) {

				showAboutDialog();
			}
		});
		final Button removal = (Button)findViewById(ViewIds.removeRulesButton);
		if (removal != null) {
			removal.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View vi) {

					showRemoveRulesDialog();
				}
			});
		}
	}

	/**
	 * Highlights the tab of the chosen connection type.
	 *
	 * @param netId network id selected in the top bar.
	 */
	public void highlightNetworkTab(int netId) {
		// Only paints the chosen tab as selected; the previous tab must be unpainted separately
		// with resetNetworkButtons. Id 4 shares the usb tethering tab with id 7, and any other id
		// changes nothing.
		if(netId == 1)
		{
			RelativeLayout mobileTab = (RelativeLayout) findViewById(ViewIds.mobileTab);
			mobileTab.setBackgroundResource(DrawableIds.tabSelected);
		}else if(netId == 2)
		{
			RelativeLayout wifiTab= (RelativeLayout) findViewById(ViewIds.wifiTab);
			wifiTab.setBackgroundResource(DrawableIds.tabSelected);
		}
		else if(netId == 6)
		{
			RelativeLayout wifiTetherTab= (RelativeLayout) findViewById(ViewIds.wifiTetherTab);
			wifiTetherTab.setBackgroundResource(DrawableIds.tabSelected);
		}
		else if(netId == 3)
		{
			RelativeLayout bluetoothTab= (RelativeLayout) findViewById(ViewIds.bluetoothTab);
			bluetoothTab.setBackgroundResource(DrawableIds.tabSelected);
		}
		else if(netId == 8){
			RelativeLayout bluetoothTetherTab= (RelativeLayout) findViewById(ViewIds.bluetoothTetherTab);
			bluetoothTetherTab.setBackgroundResource(DrawableIds.tabSelected);
		}
		else if(netId == 7 ||
				netId == 4)
		{
			RelativeLayout usbTetherTab= (RelativeLayout) findViewById(ViewIds.usbTetherTab);
			usbTetherTab.setBackgroundResource(DrawableIds.tabSelected);
		}
	}

	/**
	 * Refreshes the connection status line for the given network type.
	 */
    public void updateConnectionStatus(int netId) {

    	String text;
    	TextView status = (TextView) findViewById(ViewIds.connectionStatus);

		// markChanged is called before the state is read. There are four outcomes: a disconnected
		// access network shows 'Disconnected' and an inactive tethering network shows
		// 'Desactivated', both in red; connected ones show the interface address in green.
		netMonitor.markChanged(netId);
    	if(!netMonitor.isConnected(netId))
    	{
    		if(netMonitor.isTethering(netId))
    			text = "Desactivated";
    		else
    			text= "Disconnected";

    		status.setTextColor(Color.RED);
    		status.setText(text);
    	}
    	else
    	{
    		// The address comes from Preferences.getIfaceIp, applied to the interface name that
    		// NetworkMonitor maps this network id to.
    		if(netMonitor.isTethering(netId))
    			text = String.format("Active : %s",ruleStorage.getIfaceIp(netMonitor.getInterfaceName(netId)));
    		else
    			text = String.format("Connected : %s",ruleStorage.getIfaceIp(netMonitor.getInterfaceName(netId)));
    		status.setTextColor(Color.GREEN);
    		status.setText(text);
    	}
    }

	/**
	 * Opens the Android share sheet with the app link.
	 */
	public void shareApp() {
		// A plain-text share through the system chooser, with a fixed subject and the store link
		// as the body; nothing is attached.
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		String shareBody = "https://play.google.com/store/apps/details?id=com.lanvaro.free";
		String shareSub = "Bandwidth ruler Free";
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSub);
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}

	/**
	 * Shows either the access tabs or the tethering tabs.
	 */
	public void setTabsVisible(boolean iAccess) {

		// The access and tethering groups exclude each other. Each call shows one group of three
		// tabs and sets the other three to GONE, so they take no layout space. Only visibility
		// changes; the selection and currentNetId stay as they are.
		RelativeLayout mobileTab= (RelativeLayout) findViewById(ViewIds.mobileTab);
		RelativeLayout wifiTab= (RelativeLayout) findViewById(ViewIds.wifiTab);
		RelativeLayout bluetoothTab= (RelativeLayout) findViewById(ViewIds.bluetoothTab);

		RelativeLayout wifiTetherTab= (RelativeLayout) findViewById(ViewIds.wifiTetherTab);
		RelativeLayout usbTetherTab= (RelativeLayout) findViewById(ViewIds.usbTetherTab);
		RelativeLayout bluetoothTetherTab= (RelativeLayout) findViewById(ViewIds.bluetoothTetherTab);
		if(iAccess)
		{
			/*
			 * Access mode: access tabs shown, tethering tabs hidden */
			mobileTab.setVisibility(View.VISIBLE);
			wifiTab.setVisibility(View.VISIBLE);
			bluetoothTab.setVisibility(View.VISIBLE);
			wifiTetherTab.setVisibility(View.GONE);
			usbTetherTab.setVisibility(View.GONE);
			bluetoothTetherTab.setVisibility(View.GONE);

		}
		else
		{

			mobileTab.setVisibility(View.GONE);
			wifiTab.setVisibility(View.GONE);
			bluetoothTab.setVisibility(View.GONE);
			wifiTetherTab.setVisibility(View.VISIBLE);
			usbTetherTab.setVisibility(View.VISIBLE);
			bluetoothTetherTab.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Starts the rule editor through the result launcher.
	 */
	public void launchRuleEditor(Intent iIntent, int iRequestCode)
	{
		// The launcher is null until registerResultLauncher has run in onCreate, and a launch
		// before that is skipped. Results come back to handleResult, which routes them by the
		// 'requestCode' extra in the returned intent.
		ActivityResultLauncher launcher = activityLauncher;
		if(launcher != null)
		{
			launcher.launch(iIntent);
		}
	}

	/**
	 * Registers the result launcher for rule create/edit activities.
	 */
	public void registerResultLauncher()
	{
		// Must run in onCreate, because registerForActivityResult may only be called before the
		// activity is started. The callback unwraps the ActivityResult and passes it to
		// handleLegacyResult only when the returned intent has extras.
		activityLauncher = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback() {

					@Override
					public void onActivityResult(Object result) {
						handleResult((ActivityResult) result);
					}
					public void handleResult(ActivityResult result)
					{
						Bundle data;

						Intent resultIntent = result.getData();
						if(resultIntent != null)
						{
							data = resultIntent.getExtras();
						}
						else
						{
							data = null;
						}
						if(data != null)
						{
							// getInt returns 0 when the editor left requestCode out, and 0 matches
							// neither branch of handleLegacyResult, so such a result changes
							// nothing.
							int requestCode = data.getInt("requestCode");
							handleLegacyResult(requestCode,result.getResultCode(),resultIntent);
						}

					}      });
	}
	/**
	 * Routes editor results: request 2 creates a rule and request 1 applies an edit. Both need the
	 * 'result' extra holding a serialized rule, and any OK or cancel also sets needsRefresh so
	 * that the next onResume rebuilds the page.
	 */
	protected void handleLegacyResult(int requestCode, int resultCode, Intent data) {
		FirewallRule vRule;
		String dataStr ;

		if(data == null)
		{
			return ;
		}
		System.out.println("onActivityResult_legacy requestcode :"+requestCode);

		// 2: rule added, 1: rule edited
		if(requestCode == 2)
		{
			if(resultCode ==  Activity.RESULT_OK)
			{
				dataStr = data.getStringExtra("result");
				if(dataStr !=  null)
				{
					if(debug) System.out.println(dataStr);
					// parseRuleStats turns the editor's string back into a rule. Forcing ruleId to
					// 0 makes addRuleRow give it a fresh id: if the highest id RuleManager holds
					// for its type is 4, the new rule becomes 5.
					vRule = ruleStorage.parseRuleStats(dataStr);
					vRule.ruleId = 0;
					// The first rule of a network that is not tethering, if it has a data quota,
					// starts out watched (warnEnabled 1).
					if(!netMonitor.isTethering(vRule.type) && ruleManager.sizeOf(currentNetId)==0
							&& vRule.quota>0) {
						vRule.warnEnabled = 1;
					}
					// The rule is stored under the network on screen (currentNetId), not under
					// vRule.type; the broadcast afterwards hands the service the same serialized
					// rule.
					ruleManager.addRule(currentNetId, vRule,false);
					// Already stored just above, so addRuleRow must not store it again.
					addRuleRow(vRule,true);
					// ruleCount counts rules over all networks and is kept in step by hand here
					// and in both removal paths.
					ruleCount ++;
					updateRuleCountLabel();
					sendAddRuleBroadcast(ruleStorage.serializeRule(vRule));
					needsRefresh = true;
					if(debug) System.out.println("onActivityResult:"+"RULE_ADD_REQUEST");
				}
			}else if(resultCode == Activity.RESULT_CANCELED)
			{

				needsRefresh = true;
			}
		}else if(requestCode == 1)
		{
			if(resultCode ==  Activity.RESULT_OK)
			{
				dataStr = data.getStringExtra("result");
				if(dataStr !=  null)
				{
					vRule = ruleStorage.parseRuleStats(dataStr);
					// firstActiveId gives a positive id when some rule of this type is running. An
					// edited rule that is switched on with a speed limit may not run beside it.
					// For example, with active rule 3 and rule 5 saved with downLimit 512 and
					// state 1, rule 5 is stopped and saved with state 0.
					int activeRuleId = ruleManager.firstActiveId(vRule.type);
					if (activeRuleId > 0 && vRule.state==1
							&&(vRule.downLimit > 0 || vRule.upLimit > 0))
						if(activeRuleId!=vRule.ruleId)
						{
							ruleManager.stopRule(currentNetId,vRule.ruleId);
							sendDisableRuleBroadcast(currentNetId,vRule.ruleId);
							vRule.state = 0;
						}
					// The service is told first, then RuleManager stores the rule, so both hold
					// the same state, including a forced stop.
					sendUpdateRuleBroadcast(ruleStorage.serializeRule(vRule));
					ruleManager.updateRule(vRule, vRule.type, vRule.ruleId);
					needsRefresh = true;
					// Update label
					TableRow vrow = (TableRow)findViewById(vRule.ruleId);
					if(vrow != null)
					{
						LinearLayout vVChild = (LinearLayout)vrow.getChildAt(1);
						((TextView)vVChild.getChildAt(0)).setText(formatSpeedAndData(vRule.downLimit,vRule.quota));
						((TextView)vVChild.getChildAt(1)).setText(getRuleStatusShort(vRule.type,vRule.ruleId));
					}
					if(debug) System.out.println("onActivityResult:"+"RULE_EDIT_REQUEST");
				}
			}else if(resultCode == Activity.RESULT_CANCELED)
			{
				// Even a cancelled edit can carry lock_speed, which sends the
				// BW_RULER_ZEROSPEED_ALL broadcast.
				if(data.getBooleanExtra("lock_speed",false))
					sendZeroSpeedBroadcast();
				needsRefresh = true;
			}
		}

	}
    /**
     * Empty hook, called before leaving for the editor or a settings screen whenever adPending is
     * set.
     */
    public void onBeforeRuleAction()
    {
    }
    /**
     * Turns the two-button message dialog into a single OK: the confirm button is hidden, and the
     * cancel button is relabelled 'OK' and only dismisses.
     */
    public void showInfoDialog(String iMessage)
    {
        DialogHolder holder = new DialogHolder(); final AlertDialog dialog = DialogFactory.createMessageDialog(this, getLayoutInflater(), holder, "BWR Info", iMessage, dialogContainer);
        ((Button)holder.root.findViewById(ViewIds.dialogOkButton)).setVisibility(View.GONE);
        Button ok = (Button) holder.root.findViewById(ViewIds.dialogCancelButton);
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
                                 @Override
                                 public void onClick(View view) {
                                     dialog.dismiss();
                                 }
                             }
        );
        dialog.show();
		// The dialog window exists only after show(), so the transparent background and the fixed
		// size are applied afterwards. The 400 by 500 pixel centered size is used only when the
		// layout has the dialog container.
		dialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        if(dialogContainer != null) {
            WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
            windowParams.copyFrom(dialog.getWindow().getAttributes());
            windowParams.y = 0;
            windowParams.x = 0;
            windowParams.width = 400;
            windowParams.height = 500;
            windowParams.gravity = Gravity.CENTER;

            dialog.getWindow().setAttributes(windowParams);
        }
    }
	/**
	 * Displays the rule watch/edit/reset/remove menu for a rule row.
	 */
    public void showRuleMenu(
    		final int ruleId, final View view) {


        // Long-press menu of one rule. The dialog is built before the lookup, and when ruleId
        // isn't found under currentNetId the method returns without showing it. Each button closes
        // this menu before opening its own step, so only one dialog is up at a time.
        final DialogHolder holder = new DialogHolder();
        final  AlertDialog dialog = DialogFactory.createWatchDialog(this, getLayoutInflater(), holder, "BWR Watcher", "Do you want to watch this rule  in the status bar?", dialogContainer);
        final FirewallRule rule = ruleManager.findRule(currentNetId,  ruleId);
        if(rule == null)
        {
            return;
        }
        /*
         * Cancel button Configuration
         * */

        final Button cancel = (Button)holder.root.findViewById(ViewIds.watcherCancelButton);
        cancel.setOnClickListener(new View.OnClickListener() {
									  @Override
									  public void onClick(View view) {

										  dialog.dismiss();
									  }
								  }

        );


        /*
         * Edit button Configuration
         * */

		final Button ok = (Button)holder.root.findViewById(ViewIds.watcherEditButton);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				dialog.dismiss();
				editRule(ruleId,null);

			}
		});
		/*
		 * Watch button Configuration
		 * */

		final Button watch = (Button)holder.root.findViewById(ViewIds.watchButton);
		// Watching needs a data quota, so the watch button is hidden when quota is 0 or less; its
		// label follows warnEnabled, where 0 means not watched.
		if(rule.quota<=0)
			watch.setVisibility(View.GONE);
		else
			watch.setVisibility(View.VISIBLE);
		if(rule.warnEnabled == 0)
		{
			watch.setText("WATCH RULE");
		}
		else
		{
			watch.setText("UNWATCH RULE");
		}
		watch.setOnClickListener(new View.OnClickListener() {
									 @Override
									 public void onClick(View vi) {

										 dialog.dismiss();
										 toggleWatchDialog(ruleId,null);

									 }
								 }
		);
		/*
		 * Reset button Configuration
		 * */

		final Button reset = (Button)holder.root.findViewById(ViewIds.resetButton);
		// Reset is offered only for a rule that has a quota and recorded usage. For example, quota
		// 1000 with lastUsed 0 hides the button.
		if(rule.quota <=0 ||  rule.lastUsed == 0)
		{
			reset.setVisibility(View.GONE);
		}
		else
		{
			reset.setVisibility(View.VISIBLE);
		}
		reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vi) {

				// The rule is looked up again at click time. Zeroing lastUsed and baseline
				// restarts the count; the service hears of it before RuleManager stores the rule
				// and reloads the list.
				FirewallRule gRule = ruleManager.findRule(currentNetId,  ruleId);
				gRule.lastUsed = 0; gRule.baseline = 0;
				String dataStr = ruleStorage.serializeRule(gRule);
				sendUpdateRuleBroadcast(dataStr);
				ruleManager.updateRule(gRule,gRule.type,gRule.ruleId);
				ruleManager.reloadList(currentNetId);
				dialog.dismiss();

			}
		});

		/*
		 * Remove button Configuration
		 * */

		final Button remove = (Button)holder.root.findViewById(ViewIds.removeRuleButton);


		remove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View vi) {

				dialog.dismiss();
				// view is the rule's TableRow, which the confirmation step takes out of the table.
				confirmRuleRemoval(ruleId,view);
			}
		});



        dialog.show();
		dialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        if (dialogContainer != null) {
            WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
            windowParams.copyFrom(dialog.getWindow().getAttributes());
            // A y of -10 lifts this dialog slightly above the center used by the info and about
            // dialogs.
            windowParams.y = -10;
            windowParams.x = 0;
            windowParams.width = 400;
            windowParams.height = 500;
            windowParams.gravity = Gravity.CENTER;

            dialog.getWindow().setAttributes(windowParams);
        }
    }
    public void toggleWatchDialog(final int iRuleId,View view)
    {
    	AlertDialog dialog;
    	DialogHolder holder = new DialogHolder();
    	// The prompt text is chosen from warnEnabled when the dialog opens, while the OK handler
    	// reads the rule again and flips whatever state it holds at that moment.
    	FirewallRule vRule =ruleManager.findRule(currentNetId, iRuleId);
    	if(vRule.warnEnabled == 0)
    	{
    		dialog = DialogFactory.createMessageDialog(this, getLayoutInflater(), holder, "BWR Watcher", "Do you want to watch this rule  in the status bar?", dialogContainer);

    	}
    	else
    	{
    		dialog = DialogFactory.createMessageDialog(this, getLayoutInflater(), holder, "BWR Watcher", "Do you want to unwatch this rule ?", dialogContainer);
    	}
    	final AlertDialog confirm = dialog;
    	((Button)holder.root.findViewById(ViewIds.dialogOkButton)).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view)
					{
						String dataStr;
						FirewallRule vRule = ruleManager.findRule(currentNetId,iRuleId);
						// Both directions follow the same order: flip the flag, broadcast the
						// serialized rule, store it, reload the list. Unwatching then also clears
						// the status-bar notification.
						if(vRule.warnEnabled == 0)
						{
							vRule.warnEnabled = 1;
							dataStr = ruleStorage.serializeRule(vRule);
							sendUpdateRuleBroadcast(dataStr);
							ruleManager.updateRule(vRule, vRule.type, vRule.ruleId);
							ruleManager.reloadList(currentNetId);


						}
						else
						{
							vRule.warnEnabled = 0;
							dataStr = ruleStorage.serializeRule(vRule);
							sendUpdateRuleBroadcast(dataStr);
							ruleManager.updateRule(vRule, vRule.type, vRule.ruleId);
							ruleManager.reloadList(currentNetId);
							// Remove notification
							ruleStorage.sendNotification(getApplicationContext(), null, true);
						}
						confirm.dismiss();

					}
				}
        );

        ((Button)holder.root.findViewById(ViewIds.dialogCancelButton)).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						confirm.dismiss();
					}
				}
        );
        dialog.show();
        dialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        if(dialogContainer != null) {
        	WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
        	windowParams.copyFrom(dialog.getWindow().getAttributes());
        	windowParams.y = -10;
        	windowParams.x = 0;
        	windowParams.width = 400;
        	windowParams.height = 500;
        	windowParams.gravity = Gravity.CENTER;

        	dialog.getWindow().setAttributes(windowParams);
        }

    }
    public void editRule(int iRuleId,View view)
    {
    	String dataStr;

    	// Opens the editor on a copy, so the stored rule stays untouched until a result comes
    	// back; an unknown id does nothing.
    	FirewallRule wRule = new FirewallRule();
   		FirewallRule vRule = ruleManager.findRule(currentNetId,iRuleId);
   		if(vRule != null)
   		{
   			wRule.quota= vRule.quota; wRule.ruleId= vRule.ruleId;
   		 wRule.downLimit= vRule.downLimit;
   		 wRule.type= vRule.type;
   		 wRule.lastUsed= vRule.lastUsed;
   		 wRule.ruleName= vRule.ruleName;
   		 wRule.upLimit= vRule.upLimit;
   		 wRule.notifyType= vRule.notifyType;
   		 wRule.state= vRule.state;
   		 wRule.fallbackDown= vRule.fallbackDown;
   		 wRule.repeat = vRule.repeat;
   		 wRule.warnEnabled = vRule.warnEnabled;

   		 // The quota is sent to the editor divided by 1,000,000 with integer division. For
   		 // example, 2,500,000,000 becomes 2500 and 999,999 becomes 0. The edited value comes back
   		 // through parseRuleStats.
   		 wRule.quota= vRule.quota/1000000L;
    		dataStr = ruleStorage.serializeRule(wRule);

    		Intent i = new Intent(context, rule_activity.class);
    		i.putExtra("data_str", dataStr);


    		if(freeCountry)
    		{
    			i.putExtra("is_free_country", true);
    		}
    		else
    		{
    			i.putExtra("is_free_country", false);
    		}
			// handleLegacyResult treats the returned intent as an edit only if this extra comes
			// back as 1.
			i.putExtra("requestCode", 1);
            if(adPending)
                onBeforeRuleAction();
			// Set before launching so that the onPause which follows keeps the service running;
			// onResume clears it again.
			skipPauseCleanup = true;
			launchRuleEditor(i, 1);
    	}
    }

    public void showAboutDialog() {
        // Fills the about dialog with fixed help texts. Only the root line depends on the device:
        // it turns green when Preferences.isRooted is true. The throttling and hotspot lines are
        // hidden.
        DialogHolder holder = new DialogHolder(); final AlertDialog dialog = DialogFactory.createAboutDialog(this, getLayoutInflater(), holder, dialogContainer);
        TextView rootText = (TextView) holder.root.findViewById(ViewIds.aboutRootText);
        TextView throttlingText = (TextView) holder.root.findViewById(ViewIds.aboutThrottlingText);
        TextView hotSpotText = (TextView) holder.root.findViewById(ViewIds.aboutHotspotText);
        TextView howtoText = (TextView) holder.root.findViewById(ViewIds.aboutHowToText);
        TextView rulesText = (TextView) holder.root.findViewById(ViewIds.aboutRulesText);
        TextView appsText = (TextView) holder.root.findViewById(ViewIds.aboutAppsText);
		TextView appVersion = (TextView) holder.root.findViewById(ViewIds.aboutVersionText);
        String root;
        if (ruleStorage.isRooted())
        {
            rootText.setTextColor(Color.GREEN);
            root = " ► Your device has root access !\n\n";
        }
        else
            root = " ► Your device is not rooted. Throttling requires root\n\n";

	    rootText.setText(root+ " ► You can create multiple data plans per connection");
	    throttlingText.setTextColor(Color.GREEN);
	    hotSpotText.setTextColor(Color.GREEN);
	    throttlingText.setVisibility(View.GONE);
	    hotSpotText.setVisibility(View.GONE);
	    String howTo = " ► In the top-right corner , click on the Teth/Net button to toggle between tethering/access connections.\n\n ► Choose your connection by clicking in the dedicated button in the top menu.\n\n ► Click on add to create a rule.\n\n ► Click on the rule number or longclick on the rule to edit it.\n\n ► Only one rule can control the connection speed per time";
	    howtoText.setText(howTo);

	    String rules = " ► BWR rules are data plans that can be applied at anytime,Per day or per month.\n\n ► A rule may be used to track data limited options provided by some prepaid services";
	    rulesText.setText(rules);

	    String apps = " ► Use Apps Manager to select apps that bypass the rule or to select those that the rule will be applied to.You can move all list apps to another list  by a long click on the list head title. You can block apps from accessing the net too.\n\n ► Use BWR to limit your upload speed when sharing a Wifi connection.\n\n ► Use BWR to limit the download speed of the tethered connections.\n\n ► BWR will make your access to internet 3 times faster. Also tethered connections will be accelerated.\n\n ► Limiting your bandwidth saves your data and increases your data plan lifetime  ";
	    appsText.setText(apps);
	    String versionName = null;
		int versionCode;
		PackageInfo pinfo = null;
		// If the package lookup fails, pinfo stays null and the version line keeps its layout
		// text; otherwise versionName and versionCode are shown together, e.g. '  Version : 2.1
		// (21)'.
		try {
			pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
		if (pinfo != null) {
			versionName = pinfo.versionName;
			versionCode = pinfo.versionCode;
			if (versionName != null)
			{
				appVersion.setText("  Version : "+versionName +" ("+versionCode+")");
				appVersion.setTextColor(Color.BLACK);
			}
		}
        Button info = (Button) holder.root.findViewById(ViewIds.dialogOkButton); info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vi) {
                dialog.dismiss();
            } } );

        dialog.show();
        dialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        if(dialogContainer != null) {
            WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
            windowParams.copyFrom(dialog.getWindow().getAttributes());
            windowParams.y = 0;
            windowParams.x = 0;
            windowParams.width = 400;
            windowParams.height = 500;
            windowParams.gravity = Gravity.CENTER;

            dialog.getWindow().setAttributes(windowParams);
        } }

    public void confirmRuleRemoval(final int iRuleId, final View iView) {
        // Removes one rule after a yes/no step. The OK handler works in a fixed order: clear the
        // watch notification of a watched rule, remove the rule from RuleManager, update the
        // count, notify the service, reload, then take the row out and renumber the rest.
        final DialogHolder holder = new DialogHolder(); final AlertDialog dialog = DialogFactory.createMessageDialog(this, getLayoutInflater(), holder, "BWR Rule Removal", "Do you really want to remove this rule ?", dialogContainer);
        ((Button) holder.root.findViewById(ViewIds.dialogOkButton)).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ViewGroup lViewGroup = null;
						TextView vSBRN = null;

						FirewallRule vRule = ruleManager.findRule(currentNetId,iRuleId);
						if(vRule != null && vRule.warnEnabled == 1)
						{
							ruleStorage.sendNotification(getApplicationContext(), null, true);
						}
						ruleManager.removeRuleById(currentNetId, iRuleId,false);
						ruleCount--;
						updateRuleCountLabel();
						sendRemoveRuleBroadcast(currentNetId,iRuleId);
						ruleManager.reloadList(currentNetId);

						lViewGroup = (TableLayout) findViewById(ViewIds.ruleTable);
						lViewGroup.removeView(iView);
						// reset row index
						int nbrChild = lViewGroup.getChildCount();
						TableRow sbrow;
						// Column 0 shows positions, not ids. Removing the second of three rows
						// turns the old third row's '3' into '2'.
						for (int i = 0; i < nbrChild; i++) {
							sbrow = (TableRow) lViewGroup.getChildAt(i);
							if (sbrow != null) {
								vSBRN = (TextView) sbrow.getChildAt(0);
								if (vSBRN != null)
									vSBRN.setText(Integer.toString(i + 1));
							}

						}

						// With no rows left the list caption is hidden, as clearRuleRows does.
						if (lViewGroup.getChildCount() == 0) {
							// Hide info text
							TextView info = (TextView) findViewById(ViewIds.ruleListInfo);
							info.setVisibility(View.GONE);
						}
						dialog.dismiss();

					}
				}
        );
        ((Button) holder.root.findViewById(ViewIds.dialogCancelButton)).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						dialog.dismiss();
					}
				}
        );


        dialog.show();
        dialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        if (dialogContainer != null) {
            WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
            windowParams.copyFrom(dialog.getWindow().getAttributes());
            windowParams.y = -10;
            windowParams.x = 0;
            windowParams.width = 400;
            windowParams.height = 500;
            windowParams.gravity = Gravity.CENTER;

            dialog.getWindow().setAttributes(windowParams);
        } }
    public void showRemoveRulesDialog() {
        // Bulk stop/remove dialog with four options. Every option needs two OK clicks, and the
        // first click only shows the warning text. The field actionCount carries that step from
        // one click to the next.
        final DialogHolder holder = new DialogHolder();
        final AlertDialog dialog = DialogFactory.createRemoveRulesDialog(this, getLayoutInflater(), holder, context);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // However the dialog closes (OK on an empty list, back, cancel), the next one
                // starts again at the warning step.
                actionCount = 0;
                // However the dialog closed, the page of the current network is rebuilt after a
                // 600 ms pause on the thread that delivers the dismiss event.
                try { Thread.sleep(600); } catch (InterruptedException e) { e.printStackTrace(); }
                refreshView(currentNetId); } } );
        /*
		 * Options configuration
		 * */

        final RadioGroup removeOptions = (RadioGroup) holder.root.findViewById(ViewIds.removeOptions);
        final RadioButton stop = (RadioButton) holder.root.findViewById(ViewIds.stopRulesOption);
        final RadioButton remove = (RadioButton) holder.root.findViewById(ViewIds.removeRulesOption);

        final RadioButton disableAll = (RadioButton) holder.root.findViewById(ViewIds.disableAllOption);
        final RadioButton removeAll = (RadioButton) holder.root.findViewById(ViewIds.removeAllOption);
        final TextView textW =(TextView) holder.root.findViewById(ViewIds.removeWarning);
        final Button ok = (Button) holder.root.findViewById(ViewIds.removeOkButton);
        ok.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View vi) {
						TableLayout lViewGroup = null;

						// The checked option picks the action. With nothing checked, no branch
						// runs, actionCount stays 0 and the code at the end closes the dialog at
						// once.
						int selectedId = removeOptions.getCheckedRadioButtonId();
						lViewGroup = (TableLayout) findViewById(ViewIds.ruleTable);
						// nbrChild is the number of rows of the network on screen. The first two
						// options act on those rows only; the last two reach every network through
						// the service.
						int nbrChild =lViewGroup.getChildCount();
						// The first click shows a warning, the second one confirms
						if (selectedId == stop.getId()) {

							// With no rows the dialog is dismissed, but the step counting below
							// still runs for this click.
							if (nbrChild <= 0)
								dialog.dismiss();
							if (actionCount == 0) {
								actionCount++;
								textW.setVisibility(View.VISIBLE);

							} else {
								actionCount++;

								// Stop all rules of the current network
								for (int i = 0; i < nbrChild; i++) {
									TableRow sbrow = (TableRow) lViewGroup.getChildAt(i);
									if (sbrow != null) {

										// Row ids are rule ids, so each row's rule is stopped in
										// RuleManager and in the service.
										ruleManager.stopRule(currentNetId, sbrow.getId());
										sendDisableRuleBroadcast(currentNetId, sbrow.getId());
									}

								}

							}
						} else if (selectedId == remove.getId()) {

							if (nbrChild <= 0)
								dialog.dismiss();
							if (actionCount == 0) {
								actionCount++;
								textW.setVisibility(View.VISIBLE);

							} else {
								actionCount++;
								// Delete all rules of the current network
								for (int i = 0; i < nbrChild; i++) {
									TableRow sbrow = (TableRow) lViewGroup.getChildAt(i);
									if (sbrow != null) {
										// The table itself isn't touched here; the rows disappear
										// when the dismiss listener calls refreshView.
										ruleManager.removeRuleById(currentNetId, sbrow.getId(), false);
										sendRemoveRuleBroadcast(currentNetId, sbrow.getId());
										ruleCount--;
									}

								}
							}
						} else if (selectedId == disableAll.getId()) {

							// These two options test ruleCount over all networks, not the rows on
							// screen.
							if (ruleCount  <= 0)
								dialog.dismiss();
							if (actionCount == 0) {
								actionCount++;
								textW.setVisibility(View.VISIBLE);

							} else {
								actionCount++;

								// Stop all rules//
								sendDisableAllBroadcast();

							}
						}
						else if (selectedId == removeAll.getId()) {

							if (ruleCount <= 0)
								dialog.dismiss();
							if (actionCount == 0) {
								actionCount++;
								textW.setVisibility(View.VISIBLE);

							} else {
								actionCount++;

								// Remove all rules//
								sendRemoveAllBroadcast();
								// The service gets REM_ALL; here only the local counter is zeroed,
								// and the rebuild after dismiss shows whatever RuleManager then
								// holds.
								ruleCount = 0;

							}
						}
						// Worked case: the first click moves actionCount from 0 to 1 and returns
						// with the warning shown. The second click moves it to 2, which passes on
						// to the reset and the dismiss.
						if(actionCount != 0 && actionCount <=1)
						{
							return;
						}
						actionCount = 0;
						dialog.dismiss();
					}
				}
        );
        /*
		 * Cancel button configuration
		 * */

        final Button cancel = (Button) holder.root.findViewById(ViewIds.removeCancelButton);
        cancel.setOnClickListener(new View.OnClickListener() {
									  @Override
									  public void onClick(View vi) {
										  // actionCount is a field, not local to the dialog; it is
										  // reset here and again when the dialog is dismissed.
										  actionCount = 0;
										  dialog.dismiss();
									  }
								  }
        );
        dialog.show();
        dialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        if (dialogContainer != null) {
            WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
            windowParams.copyFrom(dialog.getWindow().getAttributes());
            windowParams.y = 0;
            windowParams.x = 0;
            windowParams.width = 400;
            windowParams.height = 500;
            windowParams.gravity = Gravity.CENTER;

            dialog.getWindow().setAttributes(windowParams);
        } }
    public void showRuleActiveWarning(int iRuleId) {
    	 /*
		 * Rule  Active info-Dialog
		 * */
  String ruleName ="";
   ViewGroup ruleRow;
   TextView elem;
	// The rule is named by the text in column 0 of its row, which is the row's position number,
	// e.g. 'Rule  -1-  is currently controlling…'. If the row isn't on screen, the name stays
	// empty.
	ruleRow = (TableRow) findViewById(iRuleId);
	 if(ruleRow !=null)
	 {
		elem= (TextView) ruleRow.getChildAt(0);
		if(elem !=null)
		{
			 ruleName = elem.getText().toString();
		}
	 }
	 DialogHolder dialogVars = new DialogHolder();
	 final AlertDialog dialog = DialogFactory.createMessageDialog(this, getLayoutInflater(), dialogVars, "BWR Info", "Rule  -"+ruleName+"-  is currently controlling your connection speed.", dialogContainer);
	 ((Button)dialogVars.root.findViewById(ViewIds.dialogOkButton)).setVisibility(View.GONE);
	 Button ok = (Button)dialogVars.root.findViewById(ViewIds.dialogCancelButton);
	 ok.setText("OK");
	 ok.setOnClickListener(new View.OnClickListener() {
								   @Override
								   public void onClick(View vi) {
									   dialog.dismiss();
								   }
							   }
	 );
	 dialog.show();
	 dialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);

	 if(dialogContainer != null) {
		 WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
		 windowParams.copyFrom(dialog.getWindow().getAttributes());
		 windowParams.y = 0;
		 windowParams.x = 0;
		 windowParams.width = 400;
		 windowParams.height = 500;
		 windowParams.gravity = Gravity.CENTER;

		 dialog.getWindow().setAttributes(windowParams);
	 }

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the options menu; closing its panel later rebuilds the page through
        // onPanelClosed.
        getMenuInflater().inflate(MenuIds.main, menu);

		return true;
    }

    /**
	 * Updates the network label text shown at the bottom of the rule panel.
	 */
    public void updateNetworkLabel(int Id)
    {
    	// Id 4 keeps whatever text the label had, and unknown ids get a single space, so the line
    	// keeps its height. Size 16 and bold are applied in every case.
    	TextView netLabel = (TextView)findViewById(ViewIds.networkLabel);

    	if(Id == 1)
    	{
    		netLabel.setText("Mobile Access Connection");
    	}
    	else if(Id == 2)
    	{

    		netLabel.setText("Wifi Access Connection");
    	}
    	else if(Id == 3)
    	{
    		netLabel.setText("Bluetooth Access Connection");
    	}
    	else if (Id == 4)
    	{
    		// label left unchanged
    	}
    	else if (Id == 6)
        	netLabel.setText("Wifi Tethering Connection");

    	else if (Id == 8)
    		netLabel.setText("Bluetooth Tethering Connection");

        else if(Id == 7)
			netLabel.setText("Usb Tethering Connection");
    	else
    	{
			netLabel.setText(" ");

		}
		netLabel.setTextSize(16);
		netLabel.setTypeface(Typeface.DEFAULT,Typeface.BOLD);
    }
/**
 * Builds one table row for a rule and wires all its controls. The listeners rely on this child
 * layout: child 0 is the position number; child 1 is a vertical layout with the speed/data text
 * and the status text; child 2 holds a divider and a layout with the on/off checkbox. With exists
 * false the rule is also stored in RuleManager under its type.
 */
public void addRuleRow(final FirewallRule iRule, final boolean exists)
{
	final TableLayout tView = (TableLayout)findViewById(ViewIds.ruleTable);

	final  TableRow row = new TableRow(this);
	// densityDpi of the display, compared further down against the standard density buckets.
	final int density = getScreenDensity();
	// Id 0 marks a new rule. It gets one more than the highest id RuleManager holds for its type,
	// and that highest id is also kept in the static maxRuleId.
	if(iRule.ruleId ==0)
		iRule.ruleId = (maxRuleId = ruleManager.maxRuleId(iRule.type))+1;
	// The row's view id is the rule id; findViewById(ruleId) and every listener below depend on
	// this.
	row.setId(iRule.ruleId);
	TableRow.LayoutParams lparams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
	row.setLayoutParams(lparams);

	/*
	 * Configure row background
	 * */
	row.setBackgroundResource(DrawableIds.ruleRowBackground);

	/*
	 * Configure the row elements and size
	 * */
	//Serial Number

	TableRow.LayoutParams lparams3 = null;
	final TextView SBRN = new TextView(this);
	SBRN.setTextColor(Color.WHITE);
	SBRN.setTypeface(Typeface.SERIF, Typeface.BOLD);
	SBRN.setGravity(Gravity.CENTER);
	SBRN.setBackgroundResource(DrawableIds.ruleNumberBackground);

	 SBRN.setOnClickListener(new View.OnClickListener() {

 		@Override
 		public void onClick(View vi)
 		{
 			FirewallRule wRule = new FirewallRule();
    		// Tapping the number opens the editor the same way editRule does, with the rule id
    		// read from the parent row.
    		FirewallRule vRule = ruleManager.findRule(currentNetId,  ((TableRow)vi.getParent()).getId());
    		if(vRule != null)
    		{
    			wRule.quota= vRule.quota; wRule.ruleId= vRule.ruleId;
    			wRule.downLimit= vRule.downLimit;
    			wRule.type= vRule.type;
    			wRule.lastUsed= vRule.lastUsed;
    			wRule.ruleName= vRule.ruleName;
    			wRule.upLimit= vRule.upLimit;
    			wRule.notifyType= vRule.notifyType;
    			wRule.state= vRule.state;
    			wRule.fallbackDown= vRule.fallbackDown;
    			wRule.repeat = vRule.repeat;
    			wRule.warnEnabled = vRule.warnEnabled;
    			 wRule.quota= vRule.quota/1000000L;
    			 String dataStr = ruleStorage.serializeRule(wRule);
        		Intent i = new Intent(context, rule_activity.class);
        		i.putExtra("data_str", dataStr);
        		if(freeCountry)
        		{
        			i.putExtra("is_free_country", true);
        		}
        		else
        		{
        			i.putExtra("is_free_country", false);
        		}
				i.putExtra("requestCode", 1);
                if(adPending)
                    onBeforeRuleAction();
				skipPauseCleanup = true;
				i.putExtra("requestCode", 1);
				launchRuleEditor(i, 1);
    		}
 		}
 	});

	if(debug) System.out.println(screenWidth);
	if(debug) System.out.println("Density"+density);

	// The shown number is the row's 1-based position at the moment it is added.
	SBRN.setText(Integer.toString(tView.getChildCount()+1));


	/*
     * Configure row Data processing status layout
     * */

    final LinearLayout dataStatus = new LinearLayout(this);
    dataStatus.setOrientation(LinearLayout.VERTICAL);
    dataStatus.setClickable(true);

    /*
     * Configure timing status layout
     * */

    	TextView tv = new TextView(this);
    	 final TextView timeView = new TextView(this);
    	 tv.setText(formatSpeedAndData(iRule.downLimit,iRule.quota));
    	 tv.setTextColor(Color.WHITE);
    	 tv.setGravity(Gravity.BOTTOM | Gravity.LEFT);
    	 tv.setTypeface(Typeface.SERIF,Typeface.NORMAL);

    	 timeView.setTextColor(Color.GREEN);
    	 timeView.setGravity(Gravity.TOP| Gravity.LEFT);
    	 timeView.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);




final LinearLayout vlayout  = new LinearLayout(this);
vlayout.setOrientation(LinearLayout.HORIZONTAL);
vlayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
/*
 * Margin
 * */
final View margin = new View(this);
// A divider one pixel wide and the full row height, between the data column and the checkbox.
TableRow.LayoutParams marginLp = new TableRow.LayoutParams(1,TableRow.LayoutParams.MATCH_PARENT);
margin.setBackgroundColor(Color.parseColor("#434475"));


/*
 * Enable/Disable rule checkbox
 * */
final CheckBox status = new CheckBox(this);
TableRow.LayoutParams lparams1 = null;
LinearLayout.LayoutParams lparams4 = null;
status.setPadding(15, 5, 5, 5);
status.setButtonDrawable(DrawableIds.ruleCheckbox);
status.setFocusable(true);
status.setText("");
// Empty text at size 0 leaves only the checkbox drawable visible.
status.setTextSize(0);
status.setGravity(Gravity.RIGHT);

final LinearLayout vlayoutLeft  = new LinearLayout(this);
vlayoutLeft.setOrientation(LinearLayout.HORIZONTAL);
vlayoutLeft.setPadding(5, 5, 0, 5);
vlayoutLeft.setGravity(Gravity.CENTER);
WindowManager.LayoutParams lparams2 = new WindowManager.LayoutParams();
lparams2.gravity = Gravity.CENTER_HORIZONTAL;
lparams2.horizontalMargin = 2f;
lparams2.verticalMargin = 1f;
TableRow.LayoutParams lparamL = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT,0.1f);
lparamL.setMargins(0, 0, 0, 0);
TableRow.LayoutParams centerLp;

    // A bucket is chosen by the first bound the density does not exceed: LOW 120, MEDIUM 160, HIGH
    // 240, XHIGH 320, XXHIGH 480, and the last branch above that. For example, 420 dpi takes the
    // XXHIGH branch. Integer LayoutParams sizes are pixels; setTextSize values are sp.
    if(density <=DisplayMetrics.DENSITY_LOW)
		{
		    SBRN.setTextSize(20f);

			tv.setTextSize(10f);
			timeView.setTextSize(10f);
			tv.setPadding(2, 7, 0, 0);

			marginLp.setMargins(2, 6, 0, 3);
			lparams1 = new TableRow.LayoutParams(50,TableRow.LayoutParams.WRAP_CONTENT,0.1f);
			lparams1.setMargins(0, 5, 0, 2);
			lparams1.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
			marginLp.gravity = Gravity.RIGHT;
			lparams1.setMargins(0, 5, 0, 2);
			vlayout.setLayoutParams(lparams1);

			// In this lowest bucket the data layout keeps its default layout parameters.
			lparams3 = new TableRow.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT, 1);
			lparams3.setMargins(3, 1, 0, 3);
			lparams3.gravity = Gravity.RIGHT;
			lparams4 = new TableRow.LayoutParams(30, 45);
			lparams4.setMargins(0, 2, 4, 4);
			SBRN.setLayoutParams(lparams4);
			SBRN.setPadding(5, 2, 5, 5);
			row.setPadding(5, 2, 5, 2);


		}else if(density <= DisplayMetrics.DENSITY_MEDIUM)
		{
			SBRN.setTextSize(28f);

			tv.setTextSize(12f);
			tv.setPadding(2, 5, 0, 4);

			marginLp.setMargins(2,10,2,10);

			timeView.setTextSize(11f);
			timeView.setPadding(2, 2, 2, 10);
			lparams1 = new TableRow.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.MATCH_PARENT,0.1f);
			lparams1.setMargins(5, 5, 5, 5);
			vlayout.setLayoutParams(lparams1);

			lparams3 = new TableRow.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT, 1);
			lparams3.setMargins(8, 2, 2, 1);
			lparams3.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;

			centerLp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.MATCH_PARENT,1f);
			centerLp.setMargins(5,5,5,8);
			dataStatus.setLayoutParams(centerLp);

			lparams4 = new TableRow.LayoutParams(40, 60);
			lparams4.setMargins(5, 10, 15, 10);
			SBRN.setLayoutParams(lparams4);
			SBRN.setPadding(10, 5, 5, 10);
			row.setPadding(10, 10, 10, 10);
		}
		else if(density <=DisplayMetrics.DENSITY_HIGH)
		{

			SBRN.setTextSize(25f);

			tv.setTextSize(11f);
			timeView.setTextSize(10f);
			// set margins for left view
			marginLp.setMargins(0, 10, 0, 10);
			timeView.setPadding(0, 10, 0, 10);
			//set margins for right view

			lparams1 = new TableRow.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.MATCH_PARENT,0.1f);
			lparams1.setMargins(30, 25, 25, 25);
			vlayout.setLayoutParams(lparams1);

			// This second call replaces lparams1, so in this bucket vlayout has no margins and is
			// spaced only by its padding.
			vlayout.setLayoutParams(new TableRow.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.MATCH_PARENT,0.1f));
			vlayout.setPadding(0, 15, 3,10);
			lparams3 = new TableRow.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT, 1);
			lparams3.setMargins(8, 0, 0, 1);
			lparams3.gravity = Gravity.RIGHT;
			// set margins for center view
			centerLp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.MATCH_PARENT,1f);
			centerLp.setMargins(5,5,20,15);
			dataStatus.setLayoutParams(centerLp);
			//set margins for left view
			lparams4 = new TableRow.LayoutParams(60, 80);
			lparams4.setMargins(5, 7, 10, 7);
			SBRN.setPadding(5, 5, 10, 10);
			SBRN.setLayoutParams(lparams4);
			row.setPadding(5, 5, 10, 5);

		}else if(density <=DisplayMetrics.DENSITY_XHIGH)
		{
			SBRN.setTextSize(28f);
			tv.setTextSize(12f);
			tv.setPadding(2, 15, 0, 4);
			// set margins for left view
			marginLp.setMargins(0, 10, 0, 10);


			timeView.setTextSize(11f);
			timeView.setPadding(0, 10, 0, 10);

			//set margins for right view
			lparams1 = new TableRow.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.MATCH_PARENT,0.1f);
			lparams1.setMargins(30, 25, 25, 25);
			vlayout.setLayoutParams(lparams1);



			lparams3 = new TableRow.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT, 1);
			lparams3.setMargins(8, 0, 0, 1);
			lparams3.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
			// set margins for center view
			centerLp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.MATCH_PARENT,1f);
			centerLp.setMargins(5,5,20,25);
			dataStatus.setLayoutParams(centerLp);
			//set margins for left view
			lparams4 = new TableRow.LayoutParams(90, 130);
			lparams4.setMargins(5, 10, 15, 10);
			SBRN.setLayoutParams(lparams4);
			SBRN.setPadding(10, 10, 10, 10);
			row.setPadding(20, 10, 10, 10);

		}
		else if(density <= DisplayMetrics.DENSITY_XXHIGH)
		{
			SBRN.setTextSize(28f);
			tv.setTextSize(12f);
			// set margins for left view
			marginLp.setMargins(0, 10, 0, 10);


			timeView.setTextSize(11f);
			//set margins for right view

			lparams1 = new TableRow.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.MATCH_PARENT,0.1f);
			lparams1.setMargins(30, 25, 25, 25);
			vlayout.setLayoutParams(lparams1);


			lparams3 = new TableRow.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT, 1);
			lparams3.setMargins(8, 0, 0, 1);
			lparams3.gravity = Gravity.RIGHT;
			// set margins for center view
			centerLp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.MATCH_PARENT,1f);
			centerLp.setMargins(30,25,25,25);
			dataStatus.setLayoutParams(centerLp);
			//set margins for left view
			lparams4 = new TableRow.LayoutParams(120, 160);
			lparams4.setMargins(5, 15, 10, 15);
			SBRN.setLayoutParams(lparams4);
			SBRN.setPadding(30, 30, 30, 30);
			row.setPadding(20, 10, 20, 10);
		}else
		{
			SBRN.setTextSize(28f);
			tv.setTextSize(12f);
			timeView.setTextSize(12f);
			// set margins for left view
			timeView.setPadding(5, 20, 0, 10);
			marginLp.setMargins(0, 20, 0, 20);
			//set margins for right view

			lparams1 = new TableRow.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.MATCH_PARENT,0.1f);
			lparams1.setMargins(30, 25, 25, 25);
			vlayout.setLayoutParams(lparams1);

			lparams3 = new TableRow.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT, 1);
			lparams3.gravity = Gravity.RIGHT;
			// set margins for center view
			centerLp = new TableRow.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT,1f);
			centerLp.setMargins(30,25,25,25);
			dataStatus.setLayoutParams(centerLp);
			//set margins for left view
			lparams4 = new TableRow.LayoutParams(150, 220);
			lparams4.setMargins(10, 25, 15, 20);
			SBRN.setLayoutParams(lparams4);
			SBRN.setPadding(35, 35, 35, 35);
			 row.setPadding(25, 15, 25, 15);
		}

		// Every branch sets marginLp and lparams3, so the divider and checkbox always get
		// parameters for their bucket.
		margin.setLayoutParams(marginLp);

		status.setLayoutParams(lparams3);

		vlayoutLeft.setLayoutParams(lparamL);

	dataStatus.addView(tv);
	dataStatus.addView(timeView);

	vlayout.addView(margin);

	vlayoutLeft.addView(status);
	vlayout.addView(vlayoutLeft);

	// The order of addView fixes the child indexes 0, 1 and 2 that handleLegacyResult,
	// showRuleActiveWarning and confirmRuleRemoval read.
	row.addView(SBRN);
	row.addView(dataStatus);
	row.addView(vlayout);
	tView.addView(row);


	// A long press on the data area or on the row opens the same rule menu; the data area finds
	// the row through its parent.
	dataStatus.setOnLongClickListener(new View.OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View vi)
		{
			int ruleId = ((TableRow)vi.getParent()).getId();
			TableRow row = (TableRow)vi.getParent();

			showRuleMenu(ruleId,row);

				return true;
			}

	}
	);
	row.setOnLongClickListener(new View.OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View vi) {
			int ruleId = vi.getId();
			TableRow row = (TableRow)vi;

			showRuleMenu(ruleId,row);

			return true;
		}
	}
	);
		// The initial checked state is set before the listener is attached, so rebuilding rows
		// sends no run or stop broadcasts.
		if(iRule.state == 1)
	{
		status.setChecked(true);
	}
	else
	{
		status.setChecked(false);
	}

	/*
	 * A new row is also stored in the rule manager
	 * */
	if(exists == false) {
		// Stored under iRule.type; handleLegacyResult instead stores new rules under currentNetId
		// before calling this with exists true.
		ruleManager.addRule(iRule.type, iRule, false);

	}
	LinearLayout.LayoutParams gparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	gparams.setMargins(0, 15, 0, 0);
	timeView.setLayoutParams(gparams);
	if(debug) System.out.println("current_network_id:");
	if(debug) System.out.println(currentNetId);

	// Needs the row to be in the table already: timeView's grandparent is the row, whose id is the
	// rule id.
	timeView.setText(getRuleStatus(currentNetId,((TableRow)timeView.getParent().getParent()).getId()));



	/*
	 * CheckedListener active and disable methods
	 * */

	status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

	@Override
	public void onCheckedChanged(final CompoundButton arg0, boolean arg1){

			boolean clean = false;
			// Prevent a new change before the current one is processed
			status.setEnabled(false);

			status.postDelayed(new Runnable() {
				@Override
				public void run() {
					status.setEnabled(true);

				}
			},3000L);
			// The parent chain is checkbox, inner layout, right layout, row, so three getParent
			// calls reach the row and its rule id.
			TableRow row = (TableRow)arg0.getParent().getParent().getParent();
			TextView ruleTitle = (TextView)row.getChildAt(0);
			ruleTitle.setTextColor(Color.WHITE);
			LinearLayout chl = (LinearLayout)row.getChildAt(1);
			TextView statusLabel = (TextView)chl.getChildAt(1);


			// checked
			if(arg1 == true)
			{
				try {
					// Blocks the UI thread for 200 ms before the list is reloaded from
					// RuleManager.
					Thread.sleep(200);
				} catch (InterruptedException e1) {

					e1.printStackTrace();
				}
				ruleManager.reloadList(currentNetId);
				FirewallRule aRule = ruleManager.findRule(currentNetId,((TableRow)arg0.getParent().getParent().getParent()).getId());
				// A rule with a download limit may start only for a subscriber or after the unlock
				// dialog has unlocked it. Otherwise the box is unchecked again, which calls this
				// listener with false and runs the stop path.
				if(aRule.downLimit >0 && !licenseChecker.isUserSubscribed() && !purchasePrompt.isUnlocked()) {
					status.setChecked(false);
					purchasePrompt.showUnlockDialog();
				}else {

					// Another rule may already control the speed of this network
					int activeRuleId = ruleManager.firstActiveId(currentNetId);
					// activeRuleId > 0 means another rule already controls this network's speed. A
					// rule with a speed limit may not start while that holds, but a data-only rule may.
					if(activeRuleId >0 && (aRule.downLimit>0|| aRule.upLimit > 0))
					{
						showRuleActiveWarning(activeRuleId);
						status.setChecked(false);
					}else {

						// A rule that used its whole quota is restarted. For example, with
						// lastUsed 1000 of quota 1000, restart=true goes to the service and
						// lastUsed is zeroed locally.
						if (aRule.lastUsed == aRule.quota) clean = true;
						ruleManager.saveRules(currentNetId);
						if (debug) System.out.println(aRule.lastUsed);
						// For tethering networks, the fallback download limit is written through
						// Preferences before the run broadcast.
						if (netMonitor.isTethering(aRule.type)) {
							ruleStorage.setTetherLimit(aRule.type, aRule.fallbackDown);
						}
						// The rule's type is sent as network_id here, while the stop path below
						// sends currentNetId.
						sendRunRuleBroadcast(aRule.type, aRule.ruleId, clean);
						aRule.state = 1;
						if (clean)
							aRule.lastUsed = 0;
						ruleManager.updateRule(aRule, currentNetId, ((TableRow) arg0.getParent().getParent().getParent()).getId());
					}
				}

			}
	//un-checked
			else
			{
				// Unchecking clears the dialog's rewardUnlocked flag; the stop is then broadcast
				// before the stored state is set to 0.
				if(purchasePrompt != null)
					purchasePrompt.rewardUnlocked = false;
				if(debug) System.out.println(currentNetId);
				if(debug) System.out.println(((TableRow)arg0.getParent().getParent().getParent()).getId());
				ruleManager.reloadList(currentNetId);

				sendStopRuleBroadcast(currentNetId,((TableRow)arg0.getParent().getParent().getParent()).getId());
				FirewallRule vRule = ruleManager.findRule(currentNetId,((TableRow)arg0.getParent().getParent().getParent()).getId());
				vRule.state = 0;
				ruleManager.updateRule(vRule, currentNetId,((TableRow)arg0.getParent().getParent().getParent()).getId());
			}

			// getRuleStatusShort reads the rule without a reload, so it shows the state updateRule
			// has just written.
			statusLabel.setText(getRuleStatusShort(currentNetId,((TableRow)arg0.getParent().getParent().getParent()).getId()));
		}
	});



	timeView.setClickable(true);

	// Tapping the status text recomputes it with getRuleStatus, which reloads the list first.
	timeView.setOnClickListener(new View.OnClickListener(){
		 @Override
		 public void onClick(View vi)
		 {
			TextView sl = (TextView)vi;
			sl.setText(getRuleStatus(currentNetId,((TableRow)vi.getParent().getParent()).getId()));
		 }
	 });
	/*At end reload and show the current list*/
	ruleManager.reloadList(currentNetId);

	// Adding any row shows the list caption; clearRuleRows and the removal of the last row hide
	// it.
	TextView info = (TextView) findViewById(ViewIds.ruleListInfo);

	info.setVisibility(View.VISIBLE);

}
public void clearRuleRows()
{
	 // Clears views only; the rules in RuleManager and ruleCount are untouched.
	 TableLayout lViewGroup = (TableLayout)findViewById(ViewIds.ruleTable);
	 lViewGroup.removeAllViews();

	// Hide info text
	TextView info = (TextView) findViewById(ViewIds.ruleListInfo);

	info.setVisibility(View.GONE);

}


public int getScreenDensity()
{
	// Returns densityDpi of the default display, e.g. 480 on an XXHIGH screen, which addRuleRow
	// maps to a layout bucket.
	DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    return metrics.densityDpi;
}

@Override
protected void onDestroy() {

	if(debug) System.out.println(">>>>>>>>>>>>>onDestroy APP<<<<<<<<<<<<<");

	// Releases the receiver registered in onCreate, so no broadcast reaches a destroyed activity.
	if (ruleReceiver != null) {
		unregisterReceiver(ruleReceiver);
	}

	super.onDestroy();
}
@Override
protected void onResume() {

	// Starts the service each time the screen returns and clears the skip flag set before leaving
	// for another screen. It then either follows a notification launch or rebuilds when a result
	// set needsRefresh.
	super.onResume();
	if(debug) System.out.println(">>>>>>>>>>>>>onResume APP<<<<<<<<<<<<<");
	// Always on
	startTrafficService(context.getBaseContext());
	skipPauseCleanup = false;
	if(ruleReceiver == null) {

		// Register rule broadcast receiver
		IntentFilter  intFilter = new IntentFilter();
		intFilter.addAction("BW_RULER.TCONFIG.UPDATE_VIEW");
		intFilter.addAction("BW_RULER.TCONFIG.SPEED_SET");
		intFilter.addAction("BW_RULER.TCONFIG.CLEAN_RULE");

		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
				registerReceiver(ruleReceiver, intFilter,RECEIVER_NOT_EXPORTED);
		}else
		{
			registerReceiver(ruleReceiver, intFilter);
		}
	}



	final Bundle extras = (getIntent() == null) ? null : getIntent().getExtras();

	// type_notif 1: opened from a notification to show a network page
	if(extras != null && extras.getInt("type_notif") == 1)
	{
		int  nid = extras.getInt("network_id");
		int rid = extras.getInt("rule_id");
		// Only network ids from 1 to 19 are followed; the page then shows the whole network.
		if(nid >0 && nid <20)
		{
			selectNetworkButton(nid);
		    refreshView(nid);
		    currentNetId = nid;
			// A later resume with the same intent no longer takes this branch, so it reaches the
			// needsRefresh branch below.
			getIntent().removeExtra("network_id");
			getIntent().removeExtra("type_notif");
		}

	}
	else if(needsRefresh == true)
	{
		refreshView(currentNetId);

		needsRefresh = false;

	}


}
@Override
protected  void onStart()
{
    // Runs after onCreate, so licenseChecker already exists; billing is reconnected when it is
    // neither ready nor connecting.
    if(this.debug)System.out.println(">>>>>>>>>>>>> onStart APP <<<<<<<<<<<<<"+rateCount);
   if(licenseChecker == null)
   {
	   System.out.println(">>>>>>>>>>>>> license null <<<<<<<<<<<<<");
   }
	if(!licenseChecker.getBillingReady() && !licenseChecker.isConnecting())
		licenseChecker.startConnection(getApplicationContext());
	// Without a ready billing connection, subscribed and trialExpired keep their earlier values.
	if(licenseChecker.getBillingReady())
	{
		subscribed = licenseChecker.isUserSubscribed();
		if(subscribed)
			trialExpired = false;
		else
		{
			trialExpired = true;

		}
	}else
	{
		System.out.println("Problem setting APP billing:");
	}

	// Counts app starts for the rating prompt, but only while freeCountry is set and the app isn't
	// rated yet. The count is saved as BWR_SHOW_RATE and read back in onCreate.
	if(this.freeCountry && !ruleStorage.isRated(context.getApplicationContext()))
    {
        rateCount++;
        ruleStorage.putPrefInt(context.getApplicationContext(), "BWR_SHOW_RATE", rateCount);

    }

   super.onStart();


}



@Override
protected  void onStop()
{
	if(this.debug)System.out.println(">>>>>>>>>>>>> onStop APP <<<<<<<<<<<<<");

   if(isFinishing() && debug )System.out.println(">>>>>>>>>>>>>finishing APP2<<<<<<<<<<<<<");
   super.onStop();


}


@Override
protected void onPause() {
	if(debug) System.out.println(">>>>>>>>>>>>>onPause APP<<<<<<<<<<<<<");
	// The network on screen is saved on every pause, so the next launch can reopen it through
	// getLastDisplayedId.
	saveLastDisplayedId();

	if(isFinishing() && debug )System.out.println(">>>>>>>>>>>>>finishing APP2<<<<<<<<<<<<<");
	// Stop the service and remove Notification when active rule is not found
	if(!skipPauseCleanup)
	{
		// The count covers active rules on all networks. At 0 the service is stopped and the
		// notification is updated with sendNotification(…, null, false).
		int nbrRules  = ruleManager.countActiveAll();
		if(debug) System.out.println("Service stopped ondestroy + nbr_rules_enables :"+nbrRules);
		if(nbrRules ==0)
		{
			if(debug) System.out.println("Service stopped ondestroy");

			stopTrafficService(context.getBaseContext());
			ruleStorage.sendNotification(getApplicationContext(), null, false);

		}
	}


	super.onPause();
}







public String getNetworkName(int networkId)
{
	// Supplies the names used in the receiver's toasts. Id 4 gives an empty string and unknown ids
	// a single space; for example, 6 gives 'Speed limited for Wifi Tethering Connection'.
	String str = new String("");
	if(networkId == 1)
	{
		return(String.format("%s","Mobile"));
	}
	else if(networkId == 2)
	{
		return(String.format("%s","Wifi Access"));
	}
	else if(networkId == 3)
	{
		return(String.format("%s","Bluetooth Access"));
	}
	else if(networkId == 4)
	{
		return(str);
	}
	else if(networkId == 6)
	{
		return(String.format("%s","Wifi Tethering"));
	}else if(networkId == 8)
	{
		return(String.format("%s","Bluetooth Tethering"));
	}else if(networkId== 7)
	{
		return(String.format("%s","Usb Tethering"));
	}
	else
	{
		return(String.format("%s"," "));
	}

}

public String formatSpeedAndData(long lspeed,long ldata)
{
        String stringToShow="";

        if(this.debug)System.out.println("downsp");
        if(this.debug)System.out.println(lspeed);
        // The speed is multiplied by 1000 before formatRate. The cases are: speed 0 with data
        // shows 'Speed: Full | Data: …'; a negative speed with data, such as the new-rule default
        // -1, shows the data only; a positive speed with data 0 shows the speed only; anything
        // else shows both. For example, speed 512 reaches formatRate as 512000.
        lspeed *= 1000;

        // It can be that there is no limit
        if(lspeed == 0 && ldata >0)
        {
        	stringToShow = String.format("Speed: Full | Data: %s",ruleStorage.formatBytes(ldata));
        }
        // It can be that there is no downspeed limit
        else if(lspeed < 0 && ldata >0)
        {
        		stringToShow = String.format("Data: %s",ruleStorage.formatBytes(ldata));
        }
        else if(lspeed> 0 && ldata  == 0)
        {
        		stringToShow = String.format("Speed: %s ",ruleStorage.formatRate(lspeed));
        }

        else
        {
        		stringToShow = String.format("Speed: %s | Data: %s",ruleStorage.formatRate(lspeed),ruleStorage.formatBytes(ldata));
        }

        return(stringToShow);

}
public String getRuleStatus(int networkId,int rId)
{
			FirewallRule vRule;
			// Reloads the network's list, then picks a text. A quota not yet used up gives the
			// usage text, with '» ' in front when state is 1. Quota 0 gives 'No Data Limit'. A
			// used-up quota or any other state gives usage plus ' (Complete)', and no rule gives
			// 'Idle'. For example, quota 1000, lastUsed 400 and state 1 give '» ' plus the usage.
			ruleManager.reloadList(networkId);
			 vRule =ruleManager.findRule(networkId, rId);
			 if(vRule != null && vRule.quota !=0 && (vRule.lastUsed < vRule.quota && vRule.state ==0))
			 {
				 return(ruleManager.getUsageText(networkId,vRule.ruleId));
			 }
			 else if(vRule != null&&  vRule.quota !=0 &&(vRule.lastUsed < vRule.quota && vRule.state ==1))
			 {
				return("» "+ruleManager.getUsageText(networkId, vRule.ruleId));
		 	 }
			 else if(vRule != null&&  vRule.quota ==0)
			 {
				return( "No Data Limit");
			 }
			 else if(vRule != null)
			 {
				 return(ruleManager.getUsageText(networkId, vRule.ruleId)+" (Complete)");
			 }else
			        return("Idle");
}

    public String getRuleStatusShort(int networkId,int rId)
    {
        FirewallRule vRule;
        // Same choice as getRuleStatus but without a reload; any state other than 0 gets the '» '
        // prefix while usage is below the quota.
        vRule =ruleManager.findRule(networkId, rId);
        if(vRule != null && vRule.quota !=0 && (vRule.lastUsed < vRule.quota && vRule.state ==0))
        {
            return(ruleManager.getUsageText(networkId,vRule.ruleId));
        }
        else if(vRule != null&&  vRule.quota !=0 &&(vRule.lastUsed < vRule.quota))
        {
            return("» "+ruleManager.getUsageText(networkId, vRule.ruleId));
        }
        else if(vRule != null&&  vRule.quota ==0)
        {
            return( "No Data Limit");
        }
        else if(vRule != null)
        {
            return(ruleManager.getUsageText(networkId, vRule.ruleId)+" (Complete)");
        }else
            return("Idle");
    }
    protected int  getLastDisplayedId()
    {
    	// Reads the network id that saveLastDisplayedId wrote to a small file in the app's files
    	// directory, or returns the mobile network 1 when the file can't be read. A first line
    	// that isn't a number makes parseInt throw NumberFormatException.
    	String filePath =  getApplicationContext().getFilesDir().getParent().concat("/files/");
    	if(this.debug)System.out.println("getlastDisplayedID from"+filePath);
       if(ruleStorage.isReadableFile(filePath+"/.ybbwrla.l"))
        {
        	int nid = Integer.parseInt(ruleStorage.readFirstLine(filePath+"/.ybbwrla.l"));
        	if(this.debug)System.out.println("getlastDisplayedID returns "+nid);
        	return(nid);
        }else
        {
			return(1);
		}

    }
    protected void saveLastDisplayedId()
    {

    	// Same path as the reader, written on every onPause; the value is currentNetId as decimal
    	// text.
    	String filePath =  getApplicationContext().getFilesDir().getParent().concat("/files/");
    	ruleStorage.writeTextFile(filePath+"/.ybbwrla.l", String.valueOf(currentNetId));

    }
    protected void sendAddRuleBroadcast(String iDataStr)
    {

		// Every sender below pins the intent to this package with setPackage, so other apps don't
		// receive it. The action is given both to the constructor and to setAction with the same
		// value. This one sends the serialized rule under rule_str.
		Intent intRuleEdit = new Intent("BW_RULER_PRO.BW_RULER_ADD_RULE");
		intRuleEdit.setAction("BW_RULER_PRO.BW_RULER_ADD_RULE");
		intRuleEdit.setPackage(getPackageName());
		intRuleEdit.putExtra("rule_str", iDataStr);
		sendBroadcast(intRuleEdit);
    }
    protected void sendRemoveAllBroadcast()
    {

		// Carries no extras: the action alone covers every network.
		Intent intRuleEdit = new Intent("BW_RULER_PRO.BW_RULER_REM_ALL");
		intRuleEdit.setAction("BW_RULER_PRO.BW_RULER_REM_ALL");
		intRuleEdit.setPackage(getPackageName());
		sendBroadcast(intRuleEdit);
}
	protected void sendDisableAllBroadcast()
	{

		Intent intRuleEdit = new Intent("BW_RULER_PRO.BW_RULER_DISABLE_ALL");
		intRuleEdit.setAction("BW_RULER_PRO.BW_RULER_DISABLE_ALL");
		intRuleEdit.setPackage(getPackageName());
		sendBroadcast(intRuleEdit);
	}
    protected void sendDisableRuleBroadcast(int iNetId, int iRuleId){

		// network_id and rule_id together identify the one rule to disable.
		Intent intent = new Intent("BW_RULER_PRO.BW_RULER_DISABLE_RULE");
		intent.setAction("BW_RULER_PRO.BW_RULER_DISABLE_RULE");
		intent.setPackage(getPackageName());
		intent.putExtra("network_id",iNetId);
		intent.putExtra("rule_id", iRuleId);
		sendBroadcast(intent);
	}
    protected void sendRemoveRuleBroadcast(int iNetId, int iRuleId){

		Intent intRuleComplete = new Intent("BW_RULER_PRO.BW_RULER_REM_RULE");
		intRuleComplete.setAction("BW_RULER_PRO.BW_RULER_REM_RULE");
		intRuleComplete.setPackage(getPackageName());
		intRuleComplete.putExtra("network_id",iNetId);
		intRuleComplete.putExtra("rule_id", iRuleId);
		sendBroadcast(intRuleComplete);
    }
    protected void sendRunRuleBroadcast(int iNetId, int iRuleId,boolean iOverWrite)
    {
		// restart is true when the rule had used its whole quota and its usage is to start over.
		Intent intRuleEdit = new Intent("BW_RULER_PRO.BW_RULER_RUN_RULE");
		intRuleEdit.setAction("BW_RULER_PRO.BW_RULER_RUN_RULE");
		intRuleEdit.setPackage(getPackageName());
		intRuleEdit.putExtra("network_id",iNetId);
		intRuleEdit.putExtra("restart",iOverWrite);
		intRuleEdit.putExtra("rule_id", iRuleId);
		sendBroadcast(intRuleEdit);
    }
    protected void sendStopRuleBroadcast(int iNetId, int iRuleId){

		Intent intRuleEdit = new Intent("BW_RULER_PRO.BW_RULER_STOP_RULE");
		intRuleEdit.setAction("BW_RULER_PRO.BW_RULER_STOP_RULE");
		intRuleEdit.setPackage(getPackageName());
		intRuleEdit.putExtra("network_id",iNetId);
		intRuleEdit.putExtra("rule_id", iRuleId);
		sendBroadcast(intRuleEdit);
    }
    protected void sendUpdateRuleBroadcast(String iDataStr)
    {
		// At each call site here it is sent before RuleManager.updateRule, carrying the full
		// serialized rule.
		Intent intRuleEdit = new Intent("BW_RULER_PRO.BW_RULER_UPDATE_RULE");
		intRuleEdit.setAction("BW_RULER_PRO.BW_RULER_UPDATE_RULE");
		intRuleEdit.setPackage(getPackageName());

		intRuleEdit.putExtra("rule_str",iDataStr);
		sendBroadcast(intRuleEdit);
    }
	protected void sendZeroSpeedBroadcast()
	{
		// Carries no extras; it is sent when a cancelled edit asks for lock_speed.
		Intent intent = new Intent("BW_RULER_PRO.BW_RULER_ZEROSPEED_ALL");
		intent.setAction("BW_RULER_PRO.BW_RULER_ZEROSPEED_ALL");
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}
	@Override
    protected void onCreate(Bundle savedInstanceState) {

        // The window feature has to be requested before setContentView, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Call on create of parent class
        super.onCreate(savedInstanceState);

        // Create the view

        setContentView(LayoutIds.main);
        // A spinner covers start-up, and the window ignores touches until the end of onCreate,
        // where both are undone.
        final ProgressBar spinner = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        RelativeLayout stripView = (RelativeLayout) findViewById(ViewIds.stripView);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(100,100);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		spinner.setVisibility(View.VISIBLE);

		stripView.addView(spinner, layoutParams);
		// No touch events until the screen is ready
	    this.getWindow().setFlags( WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);


        // context is set first because the helpers below read it.
        context = this;
        ruleStorage = new Preferences();
        netTypes = new Constants();

        selectedNetwork = 1;
        currentNetId = 1;
        dialogContainer = (LinearLayout)findViewById(ViewIds.dialogContainer);
        getApplicationContext().getFilesDir().getParent();
        String filePath =  getApplicationContext().getFilesDir().getParent().concat("/files/");
		// The data directory is set before the preference read, and the license and rule managers
		// get the same path.
		ruleStorage.setDataDir(filePath);

		rateCount = ruleStorage.getPrefInt(context.getApplicationContext(),"BWR_SHOW_RATE");

        createShortcut();

		licenseChecker = new LicenseManager(filePath,getApplicationContext());
		licenseChecker.startConnection(getApplicationContext());
		// Registration must happen here, before the activity starts, or registerForActivityResult
		// is refused.
		registerResultLauncher();
		this.startTrafficService(context.getBaseContext());
		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		// Display the current screeen size
		if(debug) System.out.println(screenWidth);
		if(debug) System.out.println(screenHeight);
		// NetworkMonitor is created before RuleManager, which receives it; freeCountry is fixed
		// from here on for the activity's life.
		netMonitor = new NetworkMonitor(getBaseContext());
		freeCountry= netMonitor.isFreeCountry();

		ruleManager = new RuleManager(filePath, netMonitor,ruleStorage,getApplicationContext());
		// One list per network id the screen can show, 4 included; countAll then totals them into
		// ruleCount.
		ruleManager.createList(7);
		ruleManager.createList(6);
		ruleManager.createList(8);
		ruleManager.createList(1);
		ruleManager.createList(2);
		ruleManager.createList(4);
		ruleManager.createList(3);
		ruleCount = ruleManager.countAll();

		bindButtons();

        if(!adPending) {
            final BWR_main host = this;
            // The ads SDK is initialized on a new thread with an empty completion callback, off
            // the UI thread.
            new Thread(() -> MobileAds.initialize(host.getApplicationContext(), initStatus -> {          })).start();
        }
		purchasePrompt = new ProUnlockDialog(context, licenseChecker);

		if(!licenseChecker.isUserSubscribed()) {
            subscribed = false;
            trialExpired =true;
        } else{
            subscribed = true;
            trialExpired = false;
        }
    	// Handles broadcasts coming back to the screen. UPDATE_VIEW reloads and rebuilds the
    	// network on screen. SPEED_SET and CLEAN_RULE show a toast naming the network in the
    	// network_id extra, which is 0 when there are no extras. SCREEN_DEBUG shows the 'text'
    	// extra as a toast.
    	ruleReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context ctx, Intent intent) {
                if(debug)System.out.println("##BW-A: "+intent.getAction());
                if(debug)
                {
                    Toast.makeText(context,"##BW: "+intent.getAction(),Toast.LENGTH_SHORT).show();
                }
                if (intent.getAction().equalsIgnoreCase("BW_RULER.TCONFIG.UPDATE_VIEW")) {

                    ruleManager.reloadList(currentNetId);
                    refreshView(currentNetId);
                }else if(intent.getAction().equalsIgnoreCase("BW_RULER.TCONFIG.SPEED_SET"))
                {
                    Bundle bx = intent.getExtras();
                    int networkId =0;
                    if(bx != null)
                    {
                        networkId = bx.getInt("network_id");
                    }
                    String msg;
                    // The toast depends on hasRoot: "limited" when it is set, "activating"
                    // when it is not.
                    if(ruleStorage.hasRoot)
                        msg= String.format("Speed limited for %s Connection",getNetworkName(networkId));
                    else
                        msg= String.format("Activating rule for %s Connection",getNetworkName(networkId));
                    Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL, 0, 100);
                    toast.show();

                }
                // Network name cleaning
                else if(intent.getAction().equalsIgnoreCase("BW_RULER.TCONFIG.CLEAN_RULE"))
                {
                    Bundle bx = intent.getExtras();
                    int networkId =0;
                    if(bx != null)
                    {
                        networkId = bx.getInt("network_id");
                    }
                    String msg= String.format("Cleaning %s configuration rule..",getNetworkName(networkId));
                    Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL, 0, 100);
                    toast.show();

                }
                else if(intent.getAction().equalsIgnoreCase("BW_RULER.SCREEN_DEBUG"))
        		{
        			Bundle bx = intent.getExtras();
        			String line =  bx.getString("text");
        			Toast toast = Toast.makeText(context, line, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL, 0, 100);
                    toast.show();
        		}
            } };

    	// On API 33 and later the receiver is registered as not exported, so only broadcasts from
    	// this app reach it.
    	IntentFilter  intFilter = new IntentFilter();
    	intFilter.addAction("BW_RULER.TCONFIG.UPDATE_VIEW");
		intFilter.addAction("BW_RULER.TCONFIG.SPEED_SET");
    	intFilter.addAction("BW_RULER.TCONFIG.CLEAN_RULE");
		intFilter.addAction("BW_RULER.SCREEN_DEBUG");
    	if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
    	{
           registerReceiver(ruleReceiver, intFilter,RECEIVER_NOT_EXPORTED);
    	}else
    	{
    		registerReceiver(ruleReceiver, intFilter);
    	}
       	ImageButton share = (ImageButton)findViewById(ViewIds.shareButton);
    	ToggleButton tethButton  = (ToggleButton)findViewById(ViewIds.tetherToggle);

    	// Set before its listener is attached, so no mode switch runs; checked means the access
    	// tabs.
    	tethButton.setChecked(true);// Access connections are shown by default

		/*
		 * Add button Configuration
		 * */
    	final Button add = (Button)findViewById(ViewIds.addButton);


		 share.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View vi)
			 {
				shareApp();
			 }
		 });
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vi)
			{

				// The reload lets countRules see the stored state. The check counts only the rules
				// of the network on screen, allowing one at most.
				ruleManager.reloadList(currentNetId);
				if(ruleManager.countRules(currentNetId) >= 1 )
				{
					showInfoDialog("BW ruler can not manage more than 1 rules per device .\n\n Long-click on existing rule to edit !");
					return;
				}
				FirewallRule newRule = new FirewallRule();
				newRule.ruleName = "rule";
				newRule.type = currentNetId;
				if(netMonitor.isTethering(newRule.type))
				{
					// New rules start with -1 speeds, which formatSpeedAndData shows as data only,
					// and a quota of 1000, which the editor receives undivided, unlike the quota
					// editRule sends.
					newRule.downLimit = -1;
					newRule.fallbackDown = -1;
				}
				else
					newRule.downLimit = -1;
				newRule.repeat = 1;
				newRule.quota = 1000L;
				if(netMonitor.isTethering(currentNetId))
					newRule.upLimit = -1;
				else
					newRule.upLimit = -1;
				newRule.notifyType = 3;
				newRule.startTime = 0;
				String dataStr = ruleStorage.serializeRule(newRule);
				if(debug) System.out.println(dataStr);
				Intent i = new Intent(context, rule_activity.class);
				i.putExtra("data_str", dataStr);
				if(freeCountry)
				{
					i.putExtra("is_free_country", true);
				}
				else
				{
					i.putExtra("is_free_country", false);
				}

				// requestCode 2 marks the returned result as a new rule in handleLegacyResult.
				i.putExtra("requestCode", 2);
				if(adPending)
					onBeforeRuleAction();
				skipPauseCleanup = true;
				i.putExtra("requestCode", 2);
				launchRuleEditor(i, 2);

			}
		});

        final Button appsManager = (Button)findViewById(ViewIds.appsManagerButton);
        if(appsManager != null) {
            appsManager.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vi) {
					// Opening the apps screen keeps the service alive through the onPause that
					// follows.
					skipPauseCleanup = true;
					Intent i = new Intent(context, apps_activity.class);
                    startActivity(i);
                }
            });
        }

		final RelativeLayout mobileTab = (RelativeLayout)findViewById(ViewIds.mobileTab);
		mobileTab.setVisibility(View.VISIBLE);
		mobileTab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View vi)
				{

					// Switching tabs follows fixed steps: paint this tab, clear the rows, unpaint
					// the tab selected before, record the new selection and rebuild. Clicking the
					// tab already shown only rebuilds.
					if(currentNetId != 1)
					{
						mobileTab.setBackgroundResource(DrawableIds.tabSelected);

						clearRuleRows();
						resetNetworkButtons(selectedNetwork);
						selectedNetwork = 1;
						currentNetId = 1;
						refreshView(1);

					}
					else
					{
						mobileTab.setBackgroundResource(DrawableIds.tabSelected);

						refreshView(1);
					}
				} });

		final RelativeLayout usbTetherTab = (RelativeLayout)findViewById(ViewIds.usbTetherTab);
		usbTetherTab.setVisibility(View.GONE);
		usbTetherTab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View vi)
				{

					// Same switching steps as the mobile tab, for the usb tethering id 7.
					if(currentNetId != 7)
					{
						usbTetherTab.setBackgroundResource(DrawableIds.tabSelected);

						clearRuleRows();
						resetNetworkButtons(selectedNetwork);
						selectedNetwork = 7;
						currentNetId = 7;
						refreshView(7);

					}
					else
					{
						usbTetherTab.setBackgroundResource(DrawableIds.tabSelected);

						refreshView(7);
					}
				} });
	final RelativeLayout bluetoothTab = (RelativeLayout)findViewById(ViewIds.bluetoothTab);

	bluetoothTab.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View vi)
		{

			// Same switching steps, for bluetooth access id 3.
			if(currentNetId != 3)
			{
				bluetoothTab.setBackgroundResource(DrawableIds.tabSelected);

				clearRuleRows();
				resetNetworkButtons(selectedNetwork);
				selectedNetwork = 3;
				currentNetId = 3;
				refreshView(3);

			}
			else
			{
				bluetoothTab.setBackgroundResource(DrawableIds.tabSelected);

				refreshView(3);
			}
		} });
		final RelativeLayout wifiTab = (RelativeLayout)findViewById(ViewIds.wifiTab);
		wifiTab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View vi)
				{

					// Same switching steps, for wifi access id 2.
					if(currentNetId != 2)
					{
						wifiTab.setBackgroundResource(DrawableIds.tabSelected);
						clearRuleRows();
						resetNetworkButtons(selectedNetwork);
						selectedNetwork = 2;
						currentNetId = 2;
						refreshView(2);

					}
					else
					{
						wifiTab.setBackgroundResource(DrawableIds.tabSelected);
						refreshView(2);
					}
				} });
	final RelativeLayout wifiTetherTab = (RelativeLayout)findViewById(ViewIds.wifiTetherTab);
	wifiTetherTab.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View vi)
		{

			// Same switching steps, for wifi tethering id 6.
			if(currentNetId != 6)
			{
				wifiTetherTab.setBackgroundResource(DrawableIds.tabSelected);

				clearRuleRows();
				resetNetworkButtons(selectedNetwork);
				selectedNetwork = 6;
				currentNetId = 6;
				refreshView(6);

			}
			else
			{

				wifiTetherTab.setBackgroundResource(DrawableIds.tabSelected);
				refreshView(6);
			}
		} });
		final RelativeLayout bluetoothTetherTab = (RelativeLayout)findViewById(ViewIds.bluetoothTetherTab);
		bluetoothTetherTab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View vi)
				{

					// Same switching steps, for bluetooth tethering id 8.
					if(currentNetId != 8)
					{
						bluetoothTetherTab.setBackgroundResource(DrawableIds.tabSelected);
						clearRuleRows();
						resetNetworkButtons(selectedNetwork);
						selectedNetwork = 8;
						currentNetId = 8;
						refreshView(8);

					}
					else
					{
						bluetoothTetherTab.setBackgroundResource(DrawableIds.tabSelected);
						refreshView(8);
					}
				} });
		// Network settings button configuration
		Button  netSettings = (Button)findViewById(ViewIds.networkSettingsButton);
		netSettings.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View vi) {
					// openNetworkSettings returns false on success, so the skip flag is set only
					// when a settings screen actually opened.
					if(!openNetworkSettings(currentNetId))
						skipPauseCleanup = true;

				}
		});
		ToggleButton tetherBtn = (ToggleButton)findViewById(ViewIds.tetherToggle);
		tetherBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				 boolean isChecked) {

			// Checked means access mode (tetherMode 0). Each switch unpaints the current tab,
			// saves it as the last network of the mode being left, and restores, paints and
			// rebuilds the last network of the mode being entered.
			resetNetworkButtons(selectedNetwork) ;
			if(isChecked == true)
			{
				lastTetherNetwork = selectedNetwork;
				tetherMode =  0;
				usbTetherTab.setVisibility(View.GONE);
				mobileTab.setVisibility(View.VISIBLE);
				setTabsVisible(true);
				highlightNetworkTab(lastAccessNetwork);
				if (debug)System.out.println("last_clicked_netbutton:");
				if (debug)System.out.println(lastAccessNetwork);
				currentNetId = lastAccessNetwork;
				refreshView(lastAccessNetwork);
				selectedNetwork = lastAccessNetwork;
			}
			else
			{
				lastAccessNetwork = selectedNetwork;
				tetherMode =  1;
				usbTetherTab.setVisibility(View.VISIBLE);
				mobileTab.setVisibility(View.GONE);
				setTabsVisible(false);

				if(lastTetherNetwork == 0)//never clicked, default to wifi tethering
				{
					lastTetherNetwork = 6;
				}
				highlightNetworkTab(lastTetherNetwork);
				if (debug)System.out.println("last_clicked_tethbutton:");
				if (debug)System.out.println(lastTetherNetwork);
				currentNetId = lastTetherNetwork;
				refreshView(lastTetherNetwork);
				selectedNetwork = lastTetherNetwork;

			}
		}
		});
        // Start-up selection: refreshView(1) runs unless the activity was opened from a
        // notification. Then selectNetworkButton clicks the tab of the notification's network or
        // of the last saved one, which rebuilds again.
        mobileTab.setBackgroundResource(DrawableIds.tabSelected);
        Bundle extras = getIntent().getExtras();
        if (extras == null ||
				extras.getInt("type_notif") != 1)
		refreshView(currentNetId);
		setTabsVisible(true);
        if(extras !=null && extras.getInt("type_notif") == 1)
        {
        	// Opened from a notification: show its network

        	int  nid = extras.getInt("network_id");
        	int rid = extras.getInt("rule_id");
        	if(nid >0 && nid <20)
        	selectNetworkButton(nid);
        }else
        {
        	int nid = getLastDisplayedId();
         	if(nid >0 && nid <20)
        	selectNetworkButton(nid);
        }

        LinearLayout pageView = (LinearLayout)findViewById(ViewIds.pageView);

    	RelativeLayout bottom_view = (RelativeLayout)findViewById(ViewIds.bottomView);
    	RelativeLayout strip_view = (RelativeLayout)findViewById(ViewIds.stripView);
        // Swipe actions
        pageView.setOnTouchListener(new SwipeGestureListener(this) {
            @Override
            public void onSwipeLeft() {
                // Swipe left (next); bluetooth access is followed by wifi tethering
                int netId = currentNetId;
                // Swiping left steps 1, 2, 3, 6, 7, 8: 3 jumps to 6, and 8 is the end.
                if(netId == 3)
                {
                	selectNetworkButton(6);
                	refreshView(6);
                	if (debug)System.out.println("page_view "+"Onswipeleft "+6);
                }
                else if(netId < 8)
                {
                	selectNetworkButton(netId+1);
                	refreshView(netId+1);
					if (debug)System.out.println("page_view "+"Onswipeleft "+netId);
				}
            }

            @Override
            public void onSwipeRight() {
                // Swipe right (previous); wifi tethering is preceded by bluetooth access
              int netId = currentNetId;
              // Swiping right steps back 8, 7, 6, 3, 2, 1: 6 jumps to 3, and 1 is the end.
              if(netId == 6)
              {
              	selectNetworkButton(3);
            	refreshView(3);
            	if (debug)System.out.println("page_view "+"Onswipeleft "+3);
              }
              else if(netId > 1)
            {
            	selectNetworkButton(netId-1);
            	refreshView(netId-1);
				if (debug)System.out.println("OnswipeRight "+netId);
            }
            }
            });


        // The bottom and strip views repeat the page view's stepping in conditional-expression
        // form.
        bottom_view.setOnTouchListener(new SwipeGestureListener(this) {
            @Override
            public void onSwipeLeft() {
                // Swipe left (next)
                int netId = currentNetId;
                // Same stepping as the page view: 3 is followed by 6.
                if(netId < 8)
                 {
                	 selectNetworkButton(netId == 3 ? 6 : netId+1);
                  	refreshView(netId == 3 ? 6 : netId+1);
					if (debug)System.out.println(" bottom_view "+"Onswipeleft "+netId);
                 }
            }

            @Override
            public void onSwipeRight() {
                // Swipe right (previous)
                int netId = currentNetId;
	           if(netId > 1)
	           {
            	selectNetworkButton(netId == 6 ? 3 : netId- 1);
            	refreshView(netId == 6 ? 3 : netId-1);
				if (debug)System.out.println("OnswipeRight "+netId);
	           }
            }
            });

        strip_view.setOnTouchListener(new SwipeGestureListener(this) {
            @Override
            public void onSwipeLeft() {
                // Swipe left (next)
                int netId = currentNetId;
                // Same stepping as the page view: 3 is followed by 6.
                if(netId < 8)
                {
                	selectNetworkButton(netId == 3 ? 6 : netId+1);
                	refreshView(netId == 3 ? 6 : netId+1);
					if (debug)System.out.println(" bottom_view "+"Onswipeleft "+netId);
                }
            }

            @Override
            public void onSwipeRight() {
                // Swipe right (previous)
            int netId = currentNetId;
            if(netId > 1)
            {
            	selectNetworkButton(netId == 6 ? 3 : netId-1);
            	refreshView(netId == 6 ? 3 : netId-1);
				if (debug)System.out.println("OnswipeRight "+netId);
            }
            }
            });
        // Start-up is done: the spinner is hidden and touches are accepted again.
        spinner.setVisibility(View.GONE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu)
    {
    	// Closing the options menu panel rebuilds the page of the network on screen.
    	super.onPanelClosed(featureId, menu);
    	refreshView(currentNetId);
    }
    /**
     * Opens the system settings of the given network.
     *
     * @return true when the settings screen could not be opened
     */
    public boolean  openNetworkSettings(int iNetType)
    {
    	// Mobile opens the phone app's settings by explicit component, wifi the network picker,
    	// bluetooth the bluetooth settings, and tethering ids the TetherSettings screen. An id
    	// matching none of these opens nothing and returns false, which the caller treats as
    	// success.
    	boolean rValue = false;

    	if(iNetType == 1)
    	{
    		try
    		{
    			Intent mIntent= new Intent();
    		     mIntent.setClassName("com.android.phone", "com.android.phone.Settings");
    		     startActivity(mIntent);

    		}
    		catch ( Exception e1)
    		{
    			e1.printStackTrace();
				rValue = true;
    		}
    	}
    	else if(iNetType == 2)
    	{
    		try
    		{
    			Intent mIntent= new Intent("android.net.wifi.PICK_WIFI_NETWORK");
    		     startActivity(mIntent);
    		}
    		catch ( Exception e1)
    		{
    			e1.printStackTrace();
    			rValue = true;
    		}
    	}
		else if(iNetType == 3)
		{
			try
			{
				if(adPending)
					onBeforeRuleAction();
				Intent mIntent= new Intent("android.settings.BLUETOOTH_SETTINGS");
				startActivity(mIntent);
			}
			catch ( Exception e1)
			{
				e1.printStackTrace();
				rValue = true;
			}
		}
    	// Tethering settings direct
    		else if(netMonitor.isTethering(iNetType))
    		{
    			try
    			{
					if(adPending)
						onBeforeRuleAction();
    				Intent mIntent= new Intent();
    			    mIntent.setClassName("com.android.settings", "com.android.settings.TetherSettings");
    			    startActivity(mIntent);

    			}
    			catch (Exception e1)
    			{
    				e1.printStackTrace();
    				rValue = true;
    			}

    		}
    	return(rValue);
    }

    public void selectNetworkButton(int iNetId)
    {

    	ToggleButton tetherToggle  = (ToggleButton)findViewById(ViewIds.tetherToggle);

    	// Sets the mode toggle first, which fires its listener when the mode changes, then clicks
    	// the tab so that its handler selects and rebuilds the network. Callers that also call
    	// refreshView rebuild once more.
    	if(netMonitor.isTethering(iNetId))
    	{
    		tetherToggle.setChecked(false);
    	}
    	else
    	{
    		tetherToggle.setChecked(true);
    	}


    	if(iNetId == 1)
     	{
         	final RelativeLayout vBtn = (RelativeLayout)findViewById(ViewIds.mobileTab);
         	vBtn.performClick();
    	}
    	else if(iNetId == 7)
    	{
        	final RelativeLayout vBtn = (RelativeLayout)findViewById(ViewIds.usbTetherTab);
        	vBtn.performClick();

    	}
    	else if(iNetId == 2)
    	{
        	final RelativeLayout vBtn = (RelativeLayout)findViewById(ViewIds.wifiTab);
        	vBtn.performClick();

    	}
    	else if(iNetId == 3)
    	{
        	final RelativeLayout vBtn = (RelativeLayout)findViewById(ViewIds.bluetoothTab);
        	vBtn.performClick();
    	}
    	else if(iNetId == 6)
    	{
        	final RelativeLayout vBtn = (RelativeLayout)findViewById(ViewIds.wifiTetherTab);
        	vBtn.performClick();

    	}
    	else if(iNetId == 8)
    	{
        	final RelativeLayout vBtn = (RelativeLayout)findViewById(ViewIds.bluetoothTetherTab);
        	vBtn.performClick();
    	}
    }
    public void resetNetworkButtons(int iNetId)
    {
    	// Counterpart of highlightNetworkTab with the same mapping from id to tab, 4 sharing the
    	// usb tab; unknown ids leave every tab as it is.
    	if(iNetId == 1)
    	{
         	final RelativeLayout vBtn = (RelativeLayout)findViewById(ViewIds.mobileTab);
         	vBtn.setBackgroundResource(DrawableIds.tabNormal);

    	}
    	else if(iNetId == 2)
    	{
        	final RelativeLayout vBtn = (RelativeLayout)findViewById(ViewIds.wifiTab);
        	vBtn.setBackgroundResource(DrawableIds.tabNormal);
    	}
		else if(iNetId == 6)
		{
			final RelativeLayout vBtn = (RelativeLayout)findViewById(ViewIds.wifiTetherTab);
			vBtn.setBackgroundResource(DrawableIds.tabNormal);
		}
		else if(iNetId == 3)
		{
			final RelativeLayout vBtn = (RelativeLayout)findViewById(ViewIds.bluetoothTab);
			vBtn.setBackgroundResource(DrawableIds.tabNormal);
		}
    	else if(iNetId == 8)
    	{
        	final RelativeLayout vBtn = (RelativeLayout)findViewById(ViewIds.bluetoothTetherTab);
        	vBtn.setBackgroundResource(DrawableIds.tabNormal);
    	}
		else if(iNetId == 7 || iNetId == 4)
		{
			final RelativeLayout vBtn = (RelativeLayout)findViewById(ViewIds.usbTetherTab);
			vBtn.setBackgroundResource(DrawableIds.tabNormal);
		}

	}
	public  void refreshView(int iNetId)
	{
        // Rebuilds one network's page in order: reload from storage, the settings button
        // (INVISIBLE for mobile, so the layout doesn't shift), the rows, the label, the connection
        // line and the rule count. It doesn't set currentNetId; callers do.
        ruleManager.reloadList(iNetId);
        // The network settings button is hidden for the mobile network
        Button netSettings = (Button)findViewById(ViewIds.networkSettingsButton);
        if(iNetId == 1)
        {
        	netSettings.setVisibility(View.INVISIBLE);
		}
		else
		{
            netSettings.setVisibility(View.VISIBLE);
	    }
		clearRuleRows();
		addNetworkRules(iNetId);
        updateNetworkLabel(iNetId);
        updateConnectionStatus(iNetId);
        updateRuleCountLabel();
	}

	public void updateRuleCountLabel()
	{
		TextView info = (TextView)findViewById(ViewIds.ruleCountLabel);
		if(info != null)
		{
			// ruleCount is the total over all networks, so this may read '2 built-in Rules' while
			// the page shows none.
			info.setText(ruleCount+" built-in Rules");
			info.setTextColor(Color.WHITE);
		}
	}
public void addNetworkRules(int iNetId)
{
   // Iterating a CopyOnWriteArrayList walks a snapshot, even though addRuleRow reloads the list
   // for every row. Rows are added with exists true, so nothing is stored again.
   CopyOnWriteArrayList<FirewallRule> lRuleList = ruleManager.getRuleList(iNetId);
if(lRuleList != null && lRuleList.size() >0)
{
	for(FirewallRule gRule : lRuleList)
	{
		addRuleRow(gRule,true);
	}

}

}
}
