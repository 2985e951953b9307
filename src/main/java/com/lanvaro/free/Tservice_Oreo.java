/*
 * Runs as a scheduled job that, once started, sets up a network monitor and a rule manager and
 * registers one broadcast receiver that keeps per-network rule sets in step with connectivity,
 * tethering and command broadcasts. onStartJob keeps the job parameters and calls startMonitoring,
 * which does its setup only while service is still null, so a second start on the same instance
 * reuses the existing receiver and manager. For each event the receiver marks network types as
 * changed in the monitor, then refreshes or removes that type's running rules depending on whether
 * it is connected, and finally broadcasts an update-view action. scheduleJob queues job id 100,
 * which hasPendingJob looks for, and stopReceiverJob and onStopJob unregister the receiver.
 */
package com.lanvaro.free;

import android.annotation.TargetApi;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BaseBundle;
import android.os.Build;
import android.widget.Toast;

import java.util.Objects;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Tservice_Oreo extends JobService {
	/**
	 * Set to this on the first startMonitoring call; it is both the run-once guard and the context
	 * the receiver uses for toasts and preference calls.
	 */
	Service service = null;
	BroadcastReceiver receiver =null;
	/**
	 * Kept from onStartJob so that stopReceiverJob can hand it back to jobFinished.
	 */
	JobParameters jobParams;

	public NetworkMonitor stateStore = null;
	boolean verbose = false;
	public Preferences prefs= null;
	Constants constants = null;
	public RuleManager ruleManager= null;
	boolean kernelSupported = false;
	boolean rooted = false;

	/**
	 * Walks every pending job of this app and matches id 100, the same id scheduleJob builds; an
	 * empty list or no match gives false.
	 */
	private boolean hasPendingJob() {
		JobScheduler js = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
		for (JobInfo job : js.getAllPendingJobs()) {
			if (job.getId() == 100) {
				return true;
			}
		}

		return false;
	}
	/**
	 * Called after most receiver branches and again at the end of every onReceive, so many events
	 * send this update-view broadcast twice.
	 */
	protected void sendUpdateBroadcast()
	{
		Intent intent = new Intent("BW_RULER.TCONFIG.UPDATE_VIEW");
		intent.setAction("BW_RULER.TCONFIG.UPDATE_VIEW");
		sendBroadcast(intent);
	}

    public void startMonitoring()
	{
		// Only the first call builds state and registers the receiver; later onStartJob calls on
		// this instance do nothing here.
		if(service == null) {
			service = this;

			if(verbose)
				Toast.makeText(this, "Starting Service", Toast.LENGTH_SHORT).show();
			  
			prefs = new Preferences();
			constants = new Constants();


			// Parent of the files directory with "/files/" appended, trailing slash included;
			// passed to prefs and to RuleManager.
			String dataDir = getApplicationContext().getFilesDir().getParent().concat("/files/");


            stateStore = new NetworkMonitor(getBaseContext());

			prefs.setDataDir(dataDir);
			// Both flags are read once; rooted gates every firewall call in the receiver, so a
			// change in root state is not seen while this instance keeps running.
			kernelSupported=prefs.isSupported();
			rooted=prefs.isRooted();


			ruleManager = new RuleManager(dataDir,stateStore,prefs,getApplicationContext());

	    
	        receiver = new BroadcastReceiver() {
				// Set to 1 by power-connected and back to 0 by the next power-disconnected, so the
				// unplug toast shows only for a disconnect that follows a connect seen here.
				int unplugState = 0;

				@Override
			    public void onReceive(Context context, Intent intent) {
					if(verbose)
						 System.out.println(intent.getAction());
					if(verbose)
					  Toast.makeText(service,intent.getAction(), Toast.LENGTH_SHORT).show();
					// Power-connected skips all branches and lands in the final else; every other
					// action is matched case-insensitively, one branch per action.
					if(!intent.getAction().equalsIgnoreCase("android.intent.action.ACTION_POWER_CONNECTED")) {
						if (intent.getAction().equalsIgnoreCase("android.intent.action.ACTION_POWER_DISCONNECTED") && unplugState == 1) {
							unplugState = 0;
							if (verbose)
								Toast.makeText(service, "USB UNPLUG", Toast.LENGTH_SHORT).show();

						} else if (intent.getAction().equalsIgnoreCase("android.bluetooth.adapter.action.STATE_CHANGED")) {
							stateStore.markChanged(8);
							stateStore.markChanged(3);

							sendUpdateBroadcast();
						} else if (intent.getAction().equalsIgnoreCase("android.net.conn.TETHER_STATE_CHANGED")) {
							stateStore.markChanged(8);
							stateStore.markChanged(3);
							stateStore.markChanged(4);
							stateStore.markChanged(7);

							// Same pattern for every marked type: if connected, refreshRules with
							// false; otherwise removeRunning, so rules run only on types the
							// monitor reports as up.
							if (stateStore.isConnected(7))
								ruleManager.refreshRules(7, false);
							else
								ruleManager.removeRunning(7);

							if (stateStore.isConnected(8))
								ruleManager.refreshRules(8, false);
							else
								ruleManager.removeRunning(8);

							sendUpdateBroadcast();
						} else if (intent.getAction().equalsIgnoreCase("android.net.wifi.WIFI_AP_STATE_CHANGED") ||
								intent.getAction().equalsIgnoreCase("android.net.wifi.WIFI_STATE_CHANGED")) {
							try {
								// onReceive runs on the main thread because no handler is given at
								// registration, so this one-second pause blocks it before the new
								// state is read.
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							stateStore.markChanged(6);
							stateStore.markChanged(2);


							if (stateStore.isConnected(6))
								ruleManager.refreshRules(6, false);
							else
								ruleManager.removeRunning(6);


							if (stateStore.isConnected(2))
								ruleManager.refreshRules(2, false);
							else
								ruleManager.removeRunning(2);

						} else if (intent.getAction().equalsIgnoreCase("android.net.conn.CONNECTIVITY_CHANGE")) {
							stateStore.markChanged(1);
							stateStore.markChanged(2);
							stateStore.markChanged(6);

							if (stateStore.isConnected(1))
								ruleManager.refreshRules(1, false);
							else
								ruleManager.removeRunning(1);

							if (stateStore.isConnected(2)) {
								if (verbose)
									System.out.println("manager.WIFI_NETWORK_ID");
								ruleManager.refreshRules(2, false);
							} else {
								if (verbose)
									System.out.println("manager.WIFI_NETWORK_ID Stop");
								ruleManager.removeRunning(2);
							}

							if (stateStore.isConnected(6))
								ruleManager.refreshRules(6, false);
							else
								ruleManager.removeRunning(6);


							// Only active ids 1 and 2 go on to the firewall step; any other id, or
							// 0, skips it.
							int networkId = stateStore.getActiveId();

							if (networkId > 0 && ((networkId == 1) || (networkId == 2))) {
								String interfaceName = stateStore.getInterfaceName(networkId);

								// Rooted with the firewall active applies app QoS asynchronously
								// on the interface; rooted but inactive disables output rules;
								// without root nothing is done. The same choice is made in the
								// FW_DO branch and at the end of startMonitoring.
								if (rooted && prefs.isFirewallActive(service.getBaseContext())) {
									prefs.applyAppQosAsync(service.getBaseContext(), networkId, interfaceName);
								} else {
									if (rooted) {
										prefs.disableOutputRules(service.getBaseContext(), networkId, interfaceName);
									}
								}


							}
							sendUpdateBroadcast();
						} else if (intent.getAction().equalsIgnoreCase("BW_RULER_PRO.BW_RULER_STOP_SERVICE")) {
							ruleManager.removeAllRunning();
							if (verbose)
								Toast.makeText(service, "Stopping Service", Toast.LENGTH_SHORT).show();
							if (verbose)
								System.out.println(">>>>>>>>>>>>> Tethering-Service Stopped 1<<<<<<<<<<<<<");

						} else if (intent.getAction().equalsIgnoreCase("BW_RULER_PRO.BW_RULER_START_SERVICE")) {
							ruleManager.refreshAll();
							if (verbose)
								Toast.makeText(service, "restarting Service", Toast.LENGTH_SHORT).show();
							if (verbose)
								System.out.println(">>>>>>>>>>>>> Tethering-Service started 1<<<<<<<<<<<<<");
						} else if (intent.getAction().equalsIgnoreCase("BW_RULER_PRO.BW_RULER_STOP_RULE")) {
							// getInt returns 0 when a key is absent, so missing extras address
							// network 0 and rule 0.
							BaseBundle extras = intent.getExtras();
							int network_type = extras.getInt("network_id");
							int rule_id = extras.getInt("rule_id");


							ruleManager.removeRule(network_type, rule_id);


							// After removeRule, the stored rule with the same ids gets state 0 and
							// the type's rules are saved, so the stopped state is written out.
							ruleManager.findRule(network_type, rule_id).state = 0;


							ruleManager.saveRules(network_type);

						} else if (intent.getAction().equalsIgnoreCase("BW_RULER_PRO.BW_RULER_RUN_RULE")) {
							BaseBundle extras = intent.getExtras();
							int network_type = extras.getInt("network_id");
							int rule_id = extras.getInt("rule_id");
							// With restart true, lastUsed becomes 0 and startTime is copied from
							// it below, so counting starts again from zero.
							boolean restart = extras.getBoolean("restart");


							FirewallRule aRule = ruleManager.findRule(network_type, rule_id);



							aRule.state = 1;
							if (restart)
								aRule.lastUsed = 0;


							ruleManager.saveRules(network_type);

							// The baseline is the byte count on the network's interface, read with
							// the tethering flag chosen by the rule's type; -1 stands for no
							// baseline when the type has no interface name.
							if (stateStore.isTethering(aRule.type)) {
								if (stateStore.getInterfaceName(network_type) != null)
									aRule.baseline = prefs.getBytesForType(context, stateStore.getInterfaceName(network_type), network_type, true);
								else
									aRule.baseline = -1;
							} else {
								if (stateStore.getInterfaceName(network_type) != null)
									aRule.baseline = prefs.getBytesForType(context, stateStore.getInterfaceName(network_type), network_type, false);
								else
									aRule.baseline = -1;
							}
							// startTime takes lastUsed after the restart step, so the rule resumes
							// from its last recorded point unless restart reset it to 0.
							aRule.startTime = aRule.lastUsed;


							aRule.state = 1;


							ruleManager.startRule(aRule);

						} else if (intent.getAction().equalsIgnoreCase("BW_RULER.TCONFIG.RESTART_WAN")) {
							// If types 2, 1 and 3 all have firstActiveId of 0 or less, only the
							// active network's rule is notified and the method returns, skipping
							// the trailing update broadcast. Otherwise only the first connected
							// type in the order 2, 1, 3 has its rules removed and refreshed.
							if (ruleManager.firstActiveId(2) <= 0 &&
									ruleManager.firstActiveId(1) <= 0
							&& ruleManager.firstActiveId(3) <= 0){
								int networkId = stateStore.getActiveId();
								if (networkId > 0)
									ruleManager.notifyRule(networkId);
								sendUpdateBroadcast();
								return;
							}

							if (stateStore.isConnected(2)) {
								ruleManager.removeRunning(2);
								ruleManager.refreshRules(2, false);
							} else if (stateStore.isConnected(1)) {
								ruleManager.removeRunning(1);
								ruleManager.refreshRules(1, false);
							}else if (stateStore.isConnected(3)) {
								ruleManager.removeRunning(3);
								ruleManager.refreshRules(3, false);
							}

						} else if (intent.getAction().equalsIgnoreCase("BW_RULER_PRO.BW_RULER_ADD_RULE")) {
							BaseBundle extras = intent.getExtras();



								if (verbose)
									System.out.println("BW_RULER_PRO.BW_RULER_ADD_RULE");
								String rule_str = extras.getString("rule_str");
								// The rule, type included, comes from the string extra; the
								// baseline is taken on that type's interface using the same
								// tethering choice as RUN_RULE.
								FirewallRule aRule = prefs.parseRuleStats(rule_str);


								if (stateStore.isTethering(aRule.type)) {
									aRule.baseline = prefs.getBytesForType(context, stateStore.getInterfaceName(aRule.type), aRule.type, true);
								} else {
									aRule.baseline = prefs.getBytesForType(context, stateStore.getInterfaceName(aRule.type), aRule.type, false);
								}
								aRule.startTime = aRule.lastUsed;
								// A priority of 0 is replaced by the type's last index minus one;
								// for example, a last index of 5 gives priority 4.
								if (aRule.priority == 0)
									aRule.priority = stateStore.getLastIndex(aRule.type) - 1;
								// Added and saved first, then started only when the parsed state
								// is 1.
								ruleManager.addRule(aRule.type, aRule, true);
								ruleManager.saveRules(aRule.type);
								if (aRule.state == 1)
									ruleManager.startRule(aRule);



						} else if (intent.getAction().equalsIgnoreCase("BW_RULER_PRO.BW_RULER_REM_RULE")) {
							BaseBundle extras = intent.getExtras();



								if (verbose)
									System.out.println("BW_RULER_PRO.BW_RULER_REM_RULE");
								int network_id = extras.getInt("network_id");
								int rule_id = extras.getInt("rule_id");
								ruleManager.removeRule(network_id, rule_id);
								if (verbose)
									System.out.println("rule id");
								if (verbose)
									System.out.println(network_id);
								if (verbose)
									System.out.println(rule_id);
								// After removeRule, removeRuleById is called with the same ids and
								// true.
								ruleManager.removeRuleById(network_id, rule_id, true);



						} else if (intent.getAction().equalsIgnoreCase("BW_RULER_PRO.BW_RULER_UPDATE_RULE")) {
							BaseBundle extras = intent.getExtras();


								String rule_str = extras.getString("rule_str");

								FirewallRule aRule = prefs.parseRuleStats(rule_str);

								// A warnEnabled of 1 clears every forced flag first; the running
								// copy is updated only when state is above 0, while the stored
								// copy is always updated and saved.
								if (aRule.warnEnabled == 1) {
									ruleManager.clearAllForced();
								}

								if (aRule.state > 0)
									ruleManager.updateRunningRule(aRule, aRule.type, aRule.ruleId);
								ruleManager.updateRule(aRule, aRule.type, aRule.ruleId);
								ruleManager.saveRules(aRule.type);
								sendUpdateBroadcast();


						}else if (intent.getAction().equalsIgnoreCase("BW_RULER_PRO.BW_RULER_DISABLE_RULE")) {
							BaseBundle extras = intent.getExtras();


								int network_id = extras.getInt("network_id");
								int rule_id = extras.getInt("rule_id");
								// removeRule then stopRule for the given ids; unlike STOP_RULE
								// nothing is saved in this branch.
								ruleManager.removeRule(network_id, rule_id);
								ruleManager.stopRule(network_id, rule_id);
								sendUpdateBroadcast();

						} else if (intent.getAction().equalsIgnoreCase("BW_RULER_PRO.BW_RULER_REM_ALL")) {


								if (verbose)
									System.out.println("BW_RULER_PRO.BW_RULER_REM_ALL");
								// REM_ALL removes running rules and all rules; STOP_ALL below only
								// removes running rules; DISABLE_ALL also calls stopAll.
								ruleManager.removeAllRunning();
								ruleManager.removeAllRules();
								sendUpdateBroadcast();

						} else if (intent.getAction().equalsIgnoreCase("BW_RULER_PRO.BW_RULER_STOP_ALL")) {



								if (verbose)
									System.out.println("BW_RULER_PRO.BW_RULER_STOP_ALL");
								ruleManager.removeAllRunning();
								sendUpdateBroadcast();



						} else if (intent.getAction().equalsIgnoreCase("BW_RULER_PRO.BW_RULER_ZEROSPEED_ALL")) {



								if (verbose)
									System.out.println("BW_RULER_PRO.BW_RULER_ZEROSPEED_ALL");
								ruleManager.resetAll();
								sendUpdateBroadcast();



						} else if (intent.getAction().equalsIgnoreCase("BW_RULER_PRO.BW_RULER_DISABLE_ALL")) {


								if (verbose)
									System.out.println("BW_RULER_PRO.BW_RULER_DISABLE_ALL");
								ruleManager.removeAllRunning();
								ruleManager.stopAll();
								sendUpdateBroadcast();


						} else if (intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")) {


								if (verbose)
									System.out.println("BW_RULER_PRO.BW_RULER_STOP_ALL");
								// A fresh instance is used only to build and submit job id 100;
								// scheduleJob takes everything else from the receiver's context
								// and getClass.
								new Tservice_Oreo().scheduleJob(context);

						} else if (intent.getAction().equalsIgnoreCase("BW_RULER_PRO.BW_RULER_STOP_NETWORK_RULES")) {


								// Unlike the other branches this reads extras straight from the
								// intent and acts on whatever network_id it holds.
								int networkId = intent.getExtras().getInt("network_id");
								ruleManager.removeRunning(networkId);



						} else if (intent.getAction().equalsIgnoreCase("android.intent.action.MY_PACKAGE_REPLACED")) {

							// Unregisters and finishes the job, but only while job 100 is still
							// pending.
							stopReceiverJob();

						} else if (intent.getAction().equalsIgnoreCase("BW_RULER.APPS.FW_DO")) {
							int networkId = stateStore.getActiveId();
							if (networkId > 0 && ((networkId == 1) || (networkId == 2))) {
								String interfaceName = stateStore.getInterfaceName(networkId);

								if (rooted && prefs.isFirewallActive(service.getBaseContext())) {
									prefs.applyAppQosAsync(service.getBaseContext(), networkId, interfaceName);
								} else {
									if (rooted) {
										prefs.disableOutputRules(service.getBaseContext(), networkId, interfaceName);
									}
								}


							}
						} else if (intent.getAction().equalsIgnoreCase("BW_RULER.APPS.FW_ENABLE")) {
							// Only stores the value under BWR_FW_ACTIVE; the rules themselves are
							// applied or disabled by FW_DO, which reads that state through
							// isFirewallActive.
							int active = intent.getExtras().getInt("enable");
							prefs.putPrefInt(service.getBaseContext(), "BWR_FW_ACTIVE", active);
						}

					} else {
						unplugState = 1;
					}
					// Runs for every action, power-connected included.
					sendUpdateBroadcast();

		        }
		    };

	        // Lists every action handled above, plus USB, battery and ACL strings that no branch
	        // matches, which lead only to the trailing update broadcast.
	        IntentFilter filter = new IntentFilter();
		    filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		    filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");

		    filter.addAction("UsbManager.ACTION_USB_STATE");
		    filter.addAction("UsbManager.ACTION_USB_DEVICE_DETACHED");
		    filter.addAction("UsbManager.ACTION_USB_DEVICE_ATTACHED");
		    filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
		    filter.addAction("BluetoothDevice.ACTION_ACL_CONNECTED");
		 
		    filter.addAction("UsbManager.ACTION_USB_ACCESSORY_ATTACHED");
		    filter.addAction("android.intent.ACTION_BATTERY_CHANGED");
		 
		    filter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
		    filter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
		    
		    filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");           
		  
		    filter.addAction("android.net.conn.TETHER_STATE_CHANGED");
		       filter.addAction("BW_RULER_PRO.BW_RULER_STOP_SERVICE");
			   filter.addAction("BW_RULER_PRO.BW_RULER_START_SERVICE");
			   filter.addAction("BW_RULER_PRO.BW_RULER_STOP_RULE");
			   filter.addAction("BW_RULER_PRO.BW_RULER_RUN_RULE");
			   filter.addAction("BW_RULER_PRO.BW_RULER_ADD_RULE");
			   filter.addAction("BW_RULER_PRO.BW_RULER_REM_RULE");
			   filter.addAction("BW_RULER_PRO.BW_RULER_UPDATE_RULE");
			   filter.addAction("BW_RULER_PRO.BW_RULER_STOP_ALL");
			   filter.addAction("BW_RULER_PRO.BW_RULER_DISABLE_ALL");
			   filter.addAction("BW_RULER_PRO.BW_RULER_DISABLE_RULE");
			   filter.addAction("BW_RULER_PRO.BW_RULER_REM_ALL");
				filter.addAction("android.intent.action.BOOT_COMPLETED");
				filter.addAction("BW_RULER.TCONFIG.RESTART_WAN");
				filter.addAction("BW_RULER.APPS.FW_DO");
				filter.addAction("BW_RULER.APPS.FW_ENABLE");
				filter.addAction("BW_RULER_PRO.BW_RULER_ZEROSPEED_ALL");
				filter.addAction("BW_RULER_PRO.BW_RULER_STOP_NETWORK_RULES");
				filter.addAction("android.intent.action.MY_PACKAGE_REPLACED");

			   // From Tiramisu on the receiver is registered as not exported; before that, only
			   // senders holding the package-specific permission can reach it.
			   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				   registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			   } else {
				   registerReceiver(receiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
			   }

			// rule lists per network type
			ruleManager.createList(7);
			// A list is created for each of the seven types before any refreshRules call runs on
			// them.
			ruleManager.createList(6);
			ruleManager.createList(8);
			ruleManager.createList(1);
			ruleManager.createList(2);
			ruleManager.createList(4);
			ruleManager.createList(3);

			// Types 8, 7, 1 and 6 are marked changed before the first refresh; type 4 gets a list
			// but is not refreshed here.
			stateStore.markChanged(8);
			stateStore.markChanged(7);
			stateStore.markChanged(1);
			stateStore.markChanged(6);

			ruleManager.refreshRules(7, false);
			ruleManager.refreshRules(6, false);
			ruleManager.refreshRules(1, false);
			ruleManager.refreshRules(8, false);
			ruleManager.refreshRules(2, false);
			ruleManager.refreshRules(3, false);

			// Types 1, 2 and 3 are marked changed again after the initial refresh.
			stateStore.markChanged(1);
			stateStore.markChanged(2);
			stateStore.markChanged(3);

			int networkId = stateStore.getActiveId();

	   // Same firewall choice as in the receiver, applied once at startup to the active id when it
	   // is 1 or 2.
	   if(networkId > 0 && ((networkId == 1) || (networkId == 2))) {
		   System.out.println("firewall rules ");

		   String interfaceName = stateStore.getInterfaceName(networkId);

			  if(rooted && prefs.isFirewallActive(service.getBaseContext()))
				{
					prefs.applyAppQosAsync(service.getBaseContext(), networkId, interfaceName);
				}
			  else{
				  if(rooted){
				          	prefs.disableOutputRules(service.getBaseContext(), networkId,interfaceName);
				  }
			  }
		   }

		}

	}


	public void stopReceiverJob()
	{
		// With no pending job 100 this does nothing and the receiver stays registered.
		if(hasPendingJob())
		{
			unregisterReceiver(receiver);
			jobFinished(jobParams, false);
		}
	}


	public void scheduleJob(Context context) {

		ComponentName serviceComponent = new ComponentName(context, this.getClass());
		// Id 100, with a minimum latency and an override deadline of 1 ms, so the job is due
		// almost at once.
		JobInfo.Builder builder = new JobInfo.Builder(100, serviceComponent);
		builder.setMinimumLatency(1);
		builder.setOverrideDeadline(1);

		JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		jobScheduler.schedule(builder.build());
	}

	@Override
	public boolean onStartJob(JobParameters params) {
		jobParams = params;
		startMonitoring();
		// Returning true tells the scheduler the work continues after this call, so the job stays
		// running until jobFinished is called or the system stops it.
		return true;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		System.out.println("stop_service ");
		 // The receiver is unregistered and nulled, but service stays set, so a later
		 // startMonitoring on this instance does not register again; returning true asks the
		 // scheduler to reschedule the job.
		 if(receiver!=null) {
			 unregisterReceiver(receiver);
			 receiver = null;
		 }
		return true;
	}
}
