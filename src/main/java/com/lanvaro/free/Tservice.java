/*
 * Runs a long-lived Android service that owns one Preferences, one NetworkMonitor and one
 * RuleManager, and drives them from a single dynamically registered broadcast receiver. onCreate
 * builds these objects once, moves the service to the foreground, and registers the receiver for
 * system connectivity, tethering and power actions and for the app's own rule-command actions. It
 * then creates a rule list for each network type and refreshes them all. Most broadcasts mark
 * network types as changed in NetworkMonitor, refresh the rules of connected types and remove the
 * running rules of disconnected ones, then announce a view update. onStartCommand stops the
 * service after a boot start when no rule is active, and onDestroy unregisters the receiver.
 */
package com.lanvaro.free;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.os.BaseBundle;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.widget.Toast;

public class Tservice extends Service {

	/**
	 * Set to this instance on the first onCreate; the null check there makes the whole setup run
	 * once per instance, and the receiver uses it as its Context for Toasts and for the calls into
	 * Preferences.
	 */
	Service service = null;

	/**
	 * Created and registered in onCreate, then unregistered in onDestroy.
	 */
	BroadcastReceiver receiver = null;

	/**
	 * Its type constants (USB_TETHER, NETWORK_WIFI and the others) are the keys that select a rule
	 * list in ruleManager, so both objects must agree on them.
	 */
	public NetworkMonitor networkState = null;

	/**
	 * Only read in the shown code; when true, received actions and lifecycle steps are echoed as
	 * Toasts and console lines.
	 */
	boolean debugMode = false;

	boolean notifyEnabled = false;

	/**
	 * Builds the foreground notification, reads interface byte counters, parses rule strings, and
	 * applies or removes per-app output rules.
	 */
	public Preferences firewall = null;
	Constants networkTypes = null;

	public RuleManager ruleManager = null;

	boolean kernelSupported = false;
	/**
	 * Cached once from firewall.isRooted(); every per-app rule branch requires it, so when it is
	 * false neither applyAppQosAsync nor disableOutputRules is ever reached.
	 */
	boolean postRulesEnabled = false;

	/**
	 * Called from most receiver branches and again at the end of onReceive, so most actions
	 * produce two of these broadcasts. This action is not in the receiver's own filter, so it
	 * cannot trigger the receiver again.
	 */
	protected void sendViewUpdateBroadcast() {

		Intent intent = new Intent("BW_RULER.TCONFIG.UPDATE_VIEW");
		intent.setAction("BW_RULER.TCONFIG.UPDATE_VIEW");
		sendBroadcast(intent);

	}

	/**
	 * Returns a bare Binder that exposes no interface, so a bound client gets a handle and no
	 * methods; all control goes through broadcasts.
	 */
	@Override
	public IBinder onBind(Intent arg0) {

		if (debugMode) {
			Toast.makeText(getApplicationContext(), "Service bound", Toast.LENGTH_SHORT).show();
		}
		return new Binder();

	}

	/**
	 * Everything below runs only while service is null, so a repeated call on the same instance
	 * does nothing.
	 */
	public void onCreate() {
		int SDK_INT = android.os.Build.VERSION.SDK_INT;

		if (service == null) {

			service = this;

			firewall = new Preferences();

			// Run as a foreground service with a notification
			if (SDK_INT >= Build.VERSION_CODES.O) {
				if (SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
					// From Android 14 on, startForeground must be given a foreground service type,
					// and special-use is passed here. 10001 is the id the notification is posted
					// under. Below Android O the service is not made foreground at all.
					service.startForeground(10001, firewall.buildNotification(service), ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
				}
				else {
					service.startForeground(10001, firewall.buildNotification(service));
				}
			}

			System.out.println("Started Service");

			networkTypes = new Constants();
			// Appends "/files/" with a trailing slash to the parent of the files directory; for a
			// parent of /data/data/app this gives /data/data/app/files/, and that path is passed
			// to both Preferences and RuleManager.
			String filesPath = getApplicationContext().getFilesDir().getParent().concat("/files/");
			networkState = new NetworkMonitor(getBaseContext());
			// The data directory is set before isSupported, isRooted and the RuleManager
			// constructor run, so each of them already sees the path.
			firewall.setDataDir(filesPath);
			kernelSupported = firewall.isSupported();
			postRulesEnabled = firewall.isRooted();
			// RuleManager is handed the same NetworkMonitor and Preferences instances, so state
			// marked here is the state it reads.
			ruleManager = new RuleManager(filesPath, networkState, firewall, getApplicationContext());

			receiver = new BroadcastReceiver() {
				// Set to 1 on power connect and cleared only by a disconnect that follows one, so
				// the unplug Toast fires at most once for each connect and disconnect pair.
				int powerConnected = 0;

				@Override
				public void onReceive(Context context, Intent intent) {

					if (debugMode) {
						Toast.makeText(service, intent.getAction(), Toast.LENGTH_SHORT).show();
					}

					if (intent.getAction().equalsIgnoreCase("android.intent.action.ACTION_POWER_CONNECTED"))
					{
						powerConnected = 1;
					}
					else if (intent.getAction().equalsIgnoreCase("android.intent.action.ACTION_POWER_DISCONNECTED"))
					{
						if (powerConnected == 1) {

							powerConnected = 0;
							if (debugMode) {
								Toast.makeText(service, "USB UNPLUG", Toast.LENGTH_SHORT).show();
							}

						}
					}
					else if (intent.getAction().equalsIgnoreCase("android.bluetooth.adapter.action.STATE_CHANGED"))
					{
						// A Bluetooth adapter change only marks the Bluetooth types as changed; no
						// rule is started or stopped here.
						networkState.markChanged(networkState.BLUETOOTH_TETHER);
						networkState.markChanged(networkState.NETWORK_BLUETOOTH);
						sendViewUpdateBroadcast();

					}
					else if (intent.getAction().equalsIgnoreCase("android.net.conn.TETHER_STATE_CHANGED"))
					{
						// Marks both tether types, the Bluetooth network and type 4 as changed
						// before the connection checks below, then reconciles the USB and
						// Bluetooth tether rules.
						networkState.markChanged(networkState.BLUETOOTH_TETHER);
						networkState.markChanged(networkState.NETWORK_BLUETOOTH);
						networkState.markChanged(4);
						networkState.markChanged(networkState.USB_TETHER);

						// Each type is reconciled the same way: if it is connected its rules are
						// refreshed, and if not its running rules are removed, so rules stop
						// running once the link is gone.
						if (networkState.isConnected(networkState.USB_TETHER)) {

							ruleManager.refreshRules(networkState.USB_TETHER, false);

						}
						else
						{

							ruleManager.removeRunning(networkState.USB_TETHER);

						}
						if (networkState.isConnected(networkState.BLUETOOTH_TETHER)) {
							ruleManager.refreshRules(networkState.BLUETOOTH_TETHER, false);
						}
						else
						{
							ruleManager.removeRunning(networkState.BLUETOOTH_TETHER);

						}

						sendViewUpdateBroadcast();

					}
					else if (intent.getAction().equalsIgnoreCase("android.net.wifi.WIFI_AP_STATE_CHANGED")
							|| intent.getAction().equalsIgnoreCase("android.net.wifi.WIFI_STATE_CHANGED"))
					{
						// give the interface time to settle before checking its state
						try {
							// No Handler is passed to registerReceiver, so onReceive runs on the
							// main thread and this sleep holds that thread for the full second.
							Thread.sleep(1000L);
						} catch (InterruptedException ex) {
							// An interruption is only printed; the state checks below still run.
							ex.printStackTrace();
						}

						networkState.markChanged(networkState.WIFI_TETHER);
						networkState.markChanged(networkState.NETWORK_WIFI);

						if (networkState.isConnected(networkState.WIFI_TETHER)) {
							ruleManager.refreshRules(networkState.WIFI_TETHER, false);
						}
						else
						{
							ruleManager.removeRunning(networkState.WIFI_TETHER);
						}
						if (networkState.isConnected(networkState.NETWORK_WIFI)) {
							ruleManager.refreshRules(networkState.NETWORK_WIFI, false);
						}
						else
						{
							ruleManager.removeRunning(networkState.NETWORK_WIFI);
						}

					}

					else if (intent.getAction().equalsIgnoreCase("android.net.conn.CONNECTIVITY_CHANGE"))
					{

						// A connectivity change reconciles mobile, Wi-Fi and Wi-Fi tether in that
						// order, then reapplies the per-app rules for the active network.
						networkState.markChanged(networkState.NETWORK_MOBILE);
						networkState.markChanged(networkState.NETWORK_WIFI);
						networkState.markChanged(networkState.WIFI_TETHER);

						if (networkState.isConnected(networkState.NETWORK_MOBILE)) {

							ruleManager.refreshRules(networkState.NETWORK_MOBILE, false);

						}
						else
						{

							ruleManager.removeRunning(networkState.NETWORK_MOBILE);

						}

						if (networkState.isConnected(networkState.NETWORK_WIFI)) {
							if (debugMode)
								System.out.println("manager.WIFI_NETWORK_ID");

							ruleManager.refreshRules(networkState.NETWORK_WIFI, false);

						}

						else
						{
							if (debugMode)
								System.out.println("manager.WIFI_NETWORK_ID Stop");
							ruleManager.removeRunning(networkState.NETWORK_WIFI);

						}
						if (networkState.isConnected(networkState.WIFI_TETHER)) {

							ruleManager.refreshRules(networkState.WIFI_TETHER, false);
						}
						else
						{

							ruleManager.removeRunning(networkState.WIFI_TETHER);

						}

						int networkType = networkState.getActiveId();

						// Per-app rules concern only mobile or Wi-Fi as the active network; an id
						// of 0 or less, or any other type, skips this block.
						if (networkType > 0 && (networkType == networkState.NETWORK_MOBILE || networkType == networkState.NETWORK_WIFI)) {
							String interfaceName = networkState.getInterfaceName(networkType);

							// With root and the firewall preference active, per-app rules are
							// applied asynchronously on the active interface. With root but the
							// preference inactive, they are cleared. Without root, nothing
							// happens. The same decision is repeated for FW_DO and at the end of
							// onCreate.
							if (postRulesEnabled && firewall.isFirewallActive(service.getBaseContext())) {
								firewall.applyAppQosAsync(service.getBaseContext(), networkType, interfaceName);
							}
							else if (postRulesEnabled) {
								//remove all filters
								firewall.disableOutputRules(service.getBaseContext(), networkType, interfaceName);
							}

						}

						sendViewUpdateBroadcast();
					}

					else if (intent.getAction().equalsIgnoreCase("BW_RULER_PRO.BW_RULER_STOP_SERVICE")) {

						// Only running rules are removed; the service itself keeps running.
						ruleManager.removeAllRunning();

						if (debugMode) {
							Toast.makeText(service, "Stopping Service", Toast.LENGTH_SHORT).show();
						}

						if (debugMode)
							System.out.println(">>>>>>>>>>>>> Tethering-Service Stopped 1<<<<<<<<<<<<<");

					}
					else if (intent.getAction().equalsIgnoreCase("BW_RULER_PRO.BW_RULER_START_SERVICE")) {

						ruleManager.refreshAll();

						if (debugMode) {
							Toast.makeText(service, "restarting Service", Toast.LENGTH_SHORT).show();
						}
						if (debugMode)
							System.out.println(">>>>>>>>>>>>> Tethering-Service started 1<<<<<<<<<<<<<");

					}
					else if (intent.getAction().equalsIgnoreCase("BW_RULER_PRO.BW_RULER_STOP_RULE")) {

						BaseBundle extras_rule = intent.getExtras();
						// A missing extra reads as 0, which then names network type 0 and rule 0.
						int netType = extras_rule.getInt("network_id");
						int id = extras_rule.getInt("rule_id");

						// The running instance is removed first; the stored rule is then given
						// state 0 and its network's list is saved.
						ruleManager.removeRule(netType, id);

						FirewallRule newrule = ruleManager.findRule(netType, id);

						newrule.state = 0;

						ruleManager.saveRules(netType);

					}
					else if (intent.getAction().equalsIgnoreCase("BW_RULER_PRO.BW_RULER_RUN_RULE")) {

						BaseBundle extras_rule = intent.getExtras();
						int netType = extras_rule.getInt("network_id");
						int id = extras_rule.getInt("rule_id");
						boolean restart = extras_rule.getBoolean("restart");

						// The stored rule is set to state 1 and saved before its baseline is read.
						// The restart flag zeroes lastUsed, so startTime below is copied from 0.
						FirewallRule newrule = ruleManager.findRule(netType, id);

						newrule.state = 1;
						if (restart) {
							newrule.lastUsed = 0;
						}

						ruleManager.saveRules(netType);
						//read bytes
						if (networkState.isTethering(newrule.type)) {
							if (networkState.getInterfaceName(netType) != null) {
								newrule.baseline = firewall.getBytesForType(context, networkState.getInterfaceName(netType), netType, true);
							}
							else {

								newrule.baseline = -1;

							}

						} else {
							if (networkState.getInterfaceName(netType) != null) {
								newrule.baseline = firewall.getBytesForType(context, networkState.getInterfaceName(netType), netType, false);
							}
							else {

								newrule.baseline = -1;

							}

						}

						// startTime is copied from lastUsed, and state is set to 1 again just
						// before the rule is started.
						newrule.startTime = newrule.lastUsed;
						newrule.state = 1;
						ruleManager.startRule(newrule);

					}

					else if (intent.getAction().equalsIgnoreCase("BW_RULER.TCONFIG.RESTART_WAN")) {

						// The restart proceeds only if Wi-Fi, mobile or Bluetooth has an active
						// rule (firstActiveId above 0).
						if (ruleManager.firstActiveId(networkState.NETWORK_WIFI) > 0
								|| ruleManager.firstActiveId(networkState.NETWORK_MOBILE) > 0
								|| ruleManager.firstActiveId(networkState.NETWORK_BLUETOOTH) > 0) {
							// restart the connected network below
						}
						else {

							// With no active rule, only the active network's rule is notified. The
							// return leaves onReceive, so the final view broadcast at its end is
							// skipped on this path.
							int id = networkState.getActiveId();

							if (id > 0) ruleManager.notifyRule(id);

							sendViewUpdateBroadcast();

							return;
						}

						// Only the first connected network, checked in the order Wi-Fi, mobile,
						// Bluetooth, is restarted. Its running rules are removed before the
						// refresh, so they are rebuilt from the stored list.
						if (networkState.isConnected(networkState.NETWORK_WIFI)) {

							ruleManager.removeRunning(networkState.NETWORK_WIFI);
							ruleManager.refreshRules(networkState.NETWORK_WIFI, false);

						}
						else if (networkState.isConnected(networkState.NETWORK_MOBILE)) {

							ruleManager.removeRunning(networkState.NETWORK_MOBILE);
							ruleManager.refreshRules(networkState.NETWORK_MOBILE, false);

						}
						else if (networkState.isConnected(networkState.NETWORK_BLUETOOTH)) {

							ruleManager.removeRunning(networkState.NETWORK_BLUETOOTH);
							ruleManager.refreshRules(networkState.NETWORK_BLUETOOTH, false);

						}

					}
					else if (intent.getAction().equalsIgnoreCase("BW_RULER_PRO.BW_RULER_ADD_RULE")) {
						BaseBundle extras_rule = intent.getExtras();
						if (debugMode)
							System.out.println("BW_RULER_PRO.BW_RULER_ADD_RULE");
						String rule_str = extras_rule.getString("rule_str");
						// The rule's network type comes from the parsed string, not from an extra,
						// and that type selects the tethering flag, the interface and the target
						// list.
						FirewallRule newrule = firewall.parseRuleStats(rule_str);
						if (networkState.isTethering(newrule.type)) {
							newrule.baseline = firewall.getBytesForType(context, networkState.getInterfaceName(newrule.type), newrule.type, true);
						}
						else {
							newrule.baseline = firewall.getBytesForType(context, networkState.getInterfaceName(newrule.type), newrule.type, false);

						}
						newrule.startTime = newrule.lastUsed;
						// A priority of 0 means none was given, so the rule is placed just before
						// the last index; for example, a last index of 5 gives priority 4.
						if (newrule.priority == 0) {
							newrule.priority = networkState.getLastIndex(newrule.type) - 1;

						}
						ruleManager.addRule(newrule.type, newrule, true);

						ruleManager.saveRules(newrule.type);
						// The rule is stored and saved in every case, but it is started only when
						// the parsed state is 1.
						if (newrule.state == 1) {
							ruleManager.startRule(newrule);
						}

					}

					else if (intent.getAction().equalsIgnoreCase("BW_RULER_PRO.BW_RULER_REM_RULE")) {
						BaseBundle extras_rule = intent.getExtras();
						if (debugMode)
							System.out.println("BW_RULER_PRO.BW_RULER_REM_RULE");
						int netType = extras_rule.getInt("network_id");
						int id = extras_rule.getInt("rule_id");
						// The running instance is removed first; removeRuleById then removes the
						// stored rule with its flag set to true.
						ruleManager.removeRule(netType, id);
						if (debugMode) System.out.println("rule id");
						if (debugMode) System.out.println(netType);
						if (debugMode) System.out.println(id);

						ruleManager.removeRuleById(netType, id, true);

					}

					else if (intent.getAction().equalsIgnoreCase("BW_RULER_PRO.BW_RULER_UPDATE_RULE")) {

						BaseBundle extras_rule = intent.getExtras();
						String rule_str = extras_rule.getString("rule_str");
						FirewallRule updated_rule = firewall.parseRuleStats(rule_str);

						// A warnEnabled of 1 clears every forced state before the update is
						// applied.
						if (updated_rule.warnEnabled == 1)
						{
							ruleManager.clearAllForced();
						}

						// The running copy is updated only when the new state is above 0; the
						// stored rule is always updated and saved.
						if (updated_rule.state > 0) {
							ruleManager.updateRunningRule(updated_rule, updated_rule.type, updated_rule.ruleId);
						}

						ruleManager.updateRule(updated_rule, updated_rule.type, updated_rule.ruleId);

						ruleManager.saveRules(updated_rule.type);

						sendViewUpdateBroadcast();

					}

					else if (intent.getAction().equalsIgnoreCase("BW_RULER_PRO.BW_RULER_DISABLE_RULE")) {
						BaseBundle extras_rule = intent.getExtras();
						int netType = extras_rule.getInt("network_id");
						int id = extras_rule.getInt("rule_id");
						// The running instance is removed and the rule is stopped; this branch
						// does not call saveRules.
						ruleManager.removeRule(netType, id);
						ruleManager.stopRule(netType, id);
						sendViewUpdateBroadcast();

					}

					else if (intent.getAction().equalsIgnoreCase("BW_RULER_PRO.BW_RULER_REM_ALL")) {
						if (debugMode) System.out.println("BW_RULER_PRO.BW_RULER_REM_ALL");
						// Running rules are removed before the stored lists are cleared, so
						// nothing keeps running for rules that no longer exist.
						ruleManager.removeAllRunning();
						ruleManager.removeAllRules();
						sendViewUpdateBroadcast();

					}
					else if (intent.getAction().equalsIgnoreCase("BW_RULER_PRO.BW_RULER_STOP_ALL")) {
						if (debugMode) System.out.println("BW_RULER_PRO.BW_RULER_STOP_ALL");
						// Stops only the running rules; the stored rules stay as they are.
						ruleManager.removeAllRunning();
						sendViewUpdateBroadcast();

					}
					else if (intent.getAction().equalsIgnoreCase("BW_RULER_PRO.BW_RULER_ZEROSPEED_ALL")) {
						if (debugMode) System.out.println("BW_RULER_PRO.BW_RULER_ZEROSPEED_ALL");
						ruleManager.resetAll();
						sendViewUpdateBroadcast();

					}

					else if (intent.getAction().equalsIgnoreCase("BW_RULER_PRO.BW_RULER_DISABLE_ALL")) {
						if (debugMode) System.out.println("BW_RULER_PRO.BW_RULER_DISABLE_ALL");
						// Running rules are removed first, and then stopAll is called for the
						// stored rules.
						ruleManager.removeAllRunning();
						ruleManager.stopAll();
						sendViewUpdateBroadcast();

					}

					else if (intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")) {
						System.out.println("android.intent.action.BOOT_COMPLETED");

						Intent i = new Intent(context, Tservice.class);
						// The started_by_boot extra tells onStartCommand to stop the service again
						// if no rule is active.
						i.putExtra("started_by_boot", true);
						context.startService(i);

					}

					else if (intent.getAction().equalsIgnoreCase("BW_RULER_PRO.BW_RULER_STOP_NETWORK_RULES")) {
						BaseBundle extras_rule = intent.getExtras();
						int netType = extras_rule.getInt("network_id");

						// Removes the running rules of a single network type; a missing network_id
						// extra reads as 0.
						ruleManager.removeRunning(netType);

					}
					else if (intent.getAction().equalsIgnoreCase("BW_RULER.APPS.FW_DO")) {

						// Reapplies or clears the per-app rules for the active network, using the
						// same rule as the connectivity branch.
						int networkType = networkState.getActiveId();

						if (networkType > 0 && (networkType == networkState.NETWORK_MOBILE || networkType == networkState.NETWORK_WIFI)) {
							String interfaceName = networkState.getInterfaceName(networkType);

							if (postRulesEnabled && firewall.isFirewallActive(service.getBaseContext())) {
								firewall.applyAppQosAsync(service.getBaseContext(), networkType, interfaceName);
							}
							else if (postRulesEnabled) {
								//remove all filters
								firewall.disableOutputRules(service.getBaseContext(), networkType, interfaceName);
							}
						}

					}

					else if (intent.getAction().equalsIgnoreCase("BW_RULER.APPS.FW_ENABLE")) {

						BaseBundle extras_rule = intent.getExtras();
						int enable = extras_rule.getInt("enable");

						// Only stores the int value under BWR_FW_ACTIVE; no rules are applied or
						// removed in this branch.
						firewall.putPrefInt(service.getBaseContext(), "BWR_FW_ACTIVE", enable);

					}

					// Runs for every action that does not return early, including the power and
					// battery actions that have no branch of their own.
					sendViewUpdateBroadcast();
				}
			};

			// Register for Broadcasts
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

			// From Android 13, a dynamically registered receiver must declare whether it is
			// exported, and it is declared not exported here. On older versions, senders must hold
			// the package-scoped permission named here.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(receiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
			}

			// create a rule list for every network type
			ruleManager.createList(networkState.USB_TETHER);
			ruleManager.createList(networkState.WIFI_TETHER);
			ruleManager.createList(networkState.BLUETOOTH_TETHER);
			ruleManager.createList(networkState.NETWORK_MOBILE);
			ruleManager.createList(networkState.NETWORK_WIFI);
			ruleManager.createList(4);
			ruleManager.createList(networkState.NETWORK_BLUETOOTH);

			// These types are marked changed before the refreshes, and mobile, Wi-Fi and Bluetooth
			// are marked again after them.
			networkState.markChanged(networkState.BLUETOOTH_TETHER);
			networkState.markChanged(networkState.USB_TETHER);
			networkState.markChanged(networkState.NETWORK_MOBILE);
			networkState.markChanged(networkState.WIFI_TETHER);

			ruleManager.refreshRules(networkState.USB_TETHER, false);
			ruleManager.refreshRules(networkState.WIFI_TETHER, false);
			ruleManager.refreshRules(networkState.NETWORK_MOBILE, false);
			ruleManager.refreshRules(networkState.BLUETOOTH_TETHER, false);
			ruleManager.refreshRules(networkState.NETWORK_WIFI, false);
			ruleManager.refreshRules(networkState.NETWORK_BLUETOOTH, false);

			networkState.markChanged(networkState.NETWORK_MOBILE);
			networkState.markChanged(networkState.NETWORK_WIFI);
			networkState.markChanged(networkState.NETWORK_BLUETOOTH);

			int id = networkState.getActiveId();

			if (id > 0) {

				// When the active network is neither mobile nor Wi-Fi, onCreate returns without
				// applying or clearing any per-app rule.
				if (id != networkState.NETWORK_MOBILE && id != networkState.NETWORK_WIFI) {
					return;
				}

				System.out.println("firewall rules ");

				String interfaceName = networkState.getInterfaceName(id);

				if (postRulesEnabled && firewall.isFirewallActive(service.getBaseContext())) {
					firewall.applyAppQosAsync(service.getBaseContext(), id, interfaceName);

					System.out.println("Setting POST firewall rules ");

				}
				else
				if (postRulesEnabled) {
					//remove all filters
					firewall.disableOutputRules(service.getBaseContext(), id, interfaceName);

				}

			}

		}

	}

	public void onDestroy() {

		if (debugMode) {

			System.out.println(">>>>>>>>>>>>> Tethering-Service destroy! <<<<<<<<<<<<<");

		}
		// Balances the registerReceiver call in onCreate.
		unregisterReceiver(receiver);

		super.onDestroy();
	}

	// Stops the service again when it was started at boot and no rules are active.
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (debugMode) {

			System.out.println(">>>>>>>>>>>>> Tethering-Service started<<<<<<<<<<<<<");
		}

		// On a START_STICKY restart the system passes a null intent, so the boot check is skipped
		// and the service stays up.
		if (intent != null && intent.getBooleanExtra("started_by_boot", false)) {

			// Counts the active rules across all lists; with none, the notification is sent with
			// null content and false, and the service stops itself.
			int actives = ruleManager.countActiveAll();
			if (actives == 0) {
				//stop service if no rules running
				System.out.println("Service stopped  from boot");
				firewall.sendNotification(getApplicationContext(), null, false);
				stopSelf();
			}

		}

		// START_STICKY is passed in place of the incoming flags, and START_STICKY is returned, so
		// the system recreates the service after killing it.
		super.onStartCommand(intent, Service.START_STICKY, startId);

		return Service.START_STICKY;
	}

}
